package com.hg.framework.manager.billing;

import org.json.JSONObject;

/**
 * An item of a billing back-end: its store id, whether it is consumed after each purchase, and
 * what the store told about it (name, price, the store's own details object).
 */
public class ItemData {
    private final String itemIdentifier;
    private final boolean consumable;
    private String itemName = null;
    private String itemPriceString = null;
    private Object skuDetails = null;

    public ItemData(String itemIdentifier, boolean consumable) {
        this.itemIdentifier = itemIdentifier;
        this.consumable = consumable;
    }

    public String getItemIdentifier() {
        return itemIdentifier;
    }

    public boolean isConsumable() {
        return consumable;
    }

    /** The store's name of the item; its id until the store has told it. */
    public String getItemName() {
        return itemName != null ? itemName : itemIdentifier;
    }

    /** The price as the store shows it, in the player's currency; null while unknown. */
    public String getItemPriceString() {
        return itemPriceString;
    }

    /** The store's details object, which the back-end needs to sell the item; null until told. */
    public Object getSKUDetails() {
        return skuDetails;
    }

    /** Takes the store's answer: its JSON ("title", "price") and details object. */
    public void updateFromJsonObjectWithSKU(JSONObject json, Object details) {
        itemName = json.optString("title", itemName);
        itemPriceString = json.optString("price", itemPriceString);
        skuDetails = details;
    }
}
