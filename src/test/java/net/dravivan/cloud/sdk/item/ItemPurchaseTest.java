/*
 * Tests the item records. fromJson reads the item keys and gives "" for the optional ones that are
 * absent. parsePrice takes the display price, and derives the real price from the micros and the
 * currency code. toJson writes real_price and currency, but fromJson does not read them back; they
 * return as "" and JPY. A missing required key makes fromJson return null. ItemStore reads null
 * and missing values as "".
 */
package net.dravivan.cloud.sdk.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Item records: the item JSON, the store's price JSON, and the response holder. */
@RunWith(RobolectricTestRunner.class)
public class ItemPurchaseTest {
    static final String ITEM = "{\"id\":\"7\",\"product_id\":\"coins_100\",\"product_type\":\"inapp\",\"item_count\":100,"
            + "\"item_name\":\"100 coins\",\"exchangeable\":true,\"image_path\":\"img/coins.png\",\"unit_type\":\"coin\"}";

    @Test
    public void anItemRoundTripsThroughJsonWithItsStorePrice() throws Exception {
        ItemPurchase item = ItemPurchase.fromJson(new JSONObject(ITEM));
        assertEquals("coins_100", item.productId);
        assertEquals(100, item.itemCount);
        // category_key and price are not in ITEM; both read back as "".
        assertEquals("", item.categoryKey);
        assertEquals("", item.price);
        assertEquals(true, item.exchangeable);

        item.parsePrice(new JSONObject("{\"price\":\"$1.20\",\"price_amount_micros\":\"1200000\",\"price_currency_code\":\"USD\"}"));
        assertEquals("$1.20", item.price);
        // 1200000 micros divided by one million is 1.2, written with six decimals as "1.200000".
        assertEquals("1.200000", item.realPrice);
        assertEquals("USD", item.currency);

        JSONObject json = ItemPurchase.toJson(item);
        assertEquals("1.200000", json.getString("real_price"));
        assertEquals("USD", json.getString("currency"));
        ItemPurchase back = ItemPurchase.fromJson(json);
        // The round trip keeps every field except realPrice and currency, which come back as ""
        // and "JPY" even though toJson wrote them.
        assertEquals(item.toString().replace("realPrice=1.200000, currency=USD", "realPrice=, currency=JPY"), back.toString());
    }

    @Test
    public void anItemWithoutARequiredKeyIsNullAndAPriceWithoutMicrosHasNoRealPrice() throws Exception {
        JSONObject json = new JSONObject(ITEM);
        json.remove("unit_type");
        // unit_type is required: without it the whole item is null rather than defaulted.
        assertNull(ItemPurchase.fromJson(json));

        ItemPurchase item = ItemPurchase.fromJson(new JSONObject(ITEM));
        // With no price_amount_micros, both realPrice and currency stay "", even though the
        // currency code could be known from other keys.
        item.parsePrice(new JSONObject("{\"price\":\"¥120\"}"));
        assertEquals("", item.realPrice);
        assertEquals("", item.currency);
    }

    @Test
    public void theStoreKeepsValuesAndItems() {
        ItemStore store = new ItemStore();
        // Storing null and asking for a key never stored both read back as "".
        store.putValue("status", null);
        assertEquals("", store.getValue("status"));
        assertEquals("", store.getValue("missing"));
        ItemEntry entry = new ItemEntry();
        store.addItem(entry);
        assertEquals(entry, store.getItems().get(0));
    }
}
