/*
 * Holds one purchasable item and converts it to and from JSON. fromJson reads an item definition,
 * parsePrice then fills in the store price, its decimal amount and the currency, and toJson writes
 * every field back under snake_case keys, including real_price.
 */
package net.dravivan.cloud.sdk.item;

import android.text.TextUtils;

import org.json.JSONObject;

public class ItemPurchase {
	public String id;
	public String categoryKey;
	public String productId;
	public String productType;
	public int itemCount;
	public String itemName;
	public String price;
	public String realPrice;
	public String currency;
	public String imagePath;
	public String unitType;
	public boolean exchangeable;

	public ItemPurchase() {
	}

	/**
	 * Fields not passed in start as not exchangeable, with an empty image path and unit type.
	 */
	public ItemPurchase(String id, String categoryKey, String productId,
			String productType, int itemCount, String itemName, String price,
			String realPrice, String currency) {
		this.id = id;
		this.categoryKey = categoryKey;
		this.productId = productId;
		this.productType = productType;
		this.itemCount = itemCount;
		this.itemName = itemName;
		this.price = price;
		this.realPrice = realPrice;
		this.currency = currency;
		this.exchangeable = false;
		this.imagePath = "";
		this.unitType = "";
	}

	/**
	 * Returns null when a required key is missing or of the wrong type: id, product_id,
	 * product_type, item_count, item_name, image_path or unit_type; category_key, price and
	 * exchangeable fall back to empty or false.
	 */
	public static ItemPurchase fromJson(JSONObject json) {
		try {
            ItemPurchase item = new ItemPurchase();
            item.id = json.getString("id");
            item.categoryKey = json.has("category_key") ? json.getString("category_key"): "";
            item.productId = json.getString("product_id");
            item.productType = json.getString("product_type");
            item.itemCount = json.getInt("item_count");
            item.itemName = json.getString("item_name");
            item.price = json.has("price") ? json.getString("price") : "";
            item.realPrice = "";
            // The currency starts as JPY and realPrice starts empty until parsePrice replaces
            // them.
            item.currency = "JPY";
            item.exchangeable = json.has("exchangeable") ? json.getBoolean("exchangeable") : false;
            item.imagePath = json.getString("image_path");
            item.unitType = json.getString("unit_type");
            return item;
        } catch (Exception e) {
            return null;
        }
    }

	/**
	 * Stops at the first failure, so a missing price leaves every field as it was; otherwise
	 * realPrice is empty when price_amount_micros is absent or unreadable, and currency is empty
	 * when price_currency_code is absent.
	 */
	public void parsePrice(JSONObject json){
		String priceAmountMicros = "";
		try {
			this.price = json.getString("price");
			priceAmountMicros = json.has("price_amount_micros")?json.getString("price_amount_micros"):"";
			if(TextUtils.isEmpty(priceAmountMicros)){
				this.realPrice = "";
			}else{
				try{
					float amountMicros = Float.parseFloat(priceAmountMicros);
					// Micros are millionths of the unit, so for example 1200000 becomes 1.2 and is
					// written with six decimals as 1.200000.
					amountMicros = amountMicros/1000000;
					this.realPrice = String.format("%.6f",amountMicros);
				}catch(Exception ee){
					this.realPrice = "";
				}
			}
			this.currency = json.has("price_currency_code")?json.getString("price_currency_code"):"";
		} catch (Exception e) {
		}
	}

	public static JSONObject toJson(ItemPurchase purchase) {
		try {
			JSONObject json = new JSONObject();
			json.put("id", purchase.id);
			json.put("category_key", purchase.categoryKey);
			json.put("product_id", purchase.productId);
			json.put("product_type", purchase.productType);
			// itemCount and exchangeable go in as a number and a boolean; every other field goes
			// in as it is stored.
			json.put("item_count", purchase.itemCount);
			json.put("item_name", purchase.itemName);
			json.put("price", purchase.price);
			json.put("real_price", purchase.realPrice);
			json.put("currency", purchase.currency);
			json.put("exchangeable", purchase.exchangeable);
			json.put("image_path", purchase.imagePath);
			json.put("unit_type", purchase.unitType);
			return json;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ItemPurchase [");
		builder.append("id=").append(id).append(", ");
		builder.append("categoryKey=").append(categoryKey).append(", ");
		builder.append("productId=").append(productId).append(", ");
		builder.append("productType=").append(productType).append(", ");
		builder.append("itemCount=").append(itemCount).append(", ");
		builder.append("itemName=").append(itemName).append(", ");
		builder.append("price=").append(price).append(", ");
		builder.append("realPrice=").append(realPrice).append(", ");
		builder.append("currency=").append(currency).append(", ");
		// The image path and unit type are labelled with a leading underscore, and exchangeable is
		// not included.
		builder.append("_imagePath=").append(imagePath).append(", ");
		builder.append("_unitType=").append(unitType);
		builder.append("]");
		return builder.toString();
	}
	

}
