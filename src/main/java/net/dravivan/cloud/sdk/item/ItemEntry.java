package net.dravivan.cloud.sdk.item;

/**
 * One item of an ItemStore response: the item record that ItemPurchase models.
 */
public class ItemEntry extends ItemPurchase {
}
