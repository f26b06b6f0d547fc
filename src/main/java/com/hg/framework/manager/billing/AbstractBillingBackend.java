package com.hg.framework.manager.billing;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;

/**
 * Base of the billing back-ends. BillingManager creates a back-end for each configured billing
 * module and calls its requests; the back-end answers through BillingManager's fire methods.
 *
 * The items come from the module's settings: billingmanager.managed.item.0, .1, ... are items
 * that stay owned once bought, billingmanager.unmanaged.item.0, .1, ... are consumed after each
 * purchase (both lists end at the first missing index); addItem adds more. This game's item ids
 * are the store's product ids, so an item's native identifier (the game's) and its item
 * identifier (the store's) are the same text.
 */
public abstract class AbstractBillingBackend {

    public static final String SETTING_MANAGED_ITEM = "billingmanager.managed.item";
    public static final String SETTING_UNMANAGED_ITEM = "billingmanager.unmanaged.item";

    /** The module's name in the configuration; every report carries it. */
    protected final String backendName;
    /** The items by item identifier. */
    protected final HashMap<String, ItemData> items = new HashMap<String, ItemData>();

    public AbstractBillingBackend(String backendName, HashMap<String, String> settings) {
        this.backendName = backendName;
        readItems(settings, SETTING_MANAGED_ITEM, false);
        readItems(settings, SETTING_UNMANAGED_ITEM, true);
    }

    private void readItems(HashMap<String, String> settings, String key, boolean consumable) {
        for (int i = 0;; i++) {
            String itemIdentifier = FrameworkWrapper.getStringProperty(key + "." + i, settings, null);
            if (itemIdentifier == null) {
                break;
            }
            items.put(itemIdentifier, new ItemData(itemIdentifier, consumable));
        }
    }

    public abstract void init();

    public abstract void dispose();

    /** Answers through BillingManager.fireOnInAppPurchaseSupported. */
    public abstract void isBillingSupported();

    public abstract void requestItemInformation();

    public abstract void requestPurchase(String identifier);

    public abstract void requestRestoreTransactions();

    /** Hands on a purchase that has been delivered: consumed or, for a managed item, acknowledged. */
    public abstract void consumePurchase(String identifier);

    /** Adds an item the settings do not list; a listed item keeps the kind its settings give. */
    public void addItem(String identifier, boolean consumable) {
        String itemIdentifier = getItemIdentifier(identifier);
        if (!items.containsKey(itemIdentifier)) {
            items.put(itemIdentifier, new ItemData(itemIdentifier, consumable));
        }
    }

    public boolean hasItem(String identifier) {
        return items.containsKey(getItemIdentifier(identifier));
    }

    protected String getItemIdentifier(String nativeIdentifier) {
        return nativeIdentifier;
    }

    protected String getNativeIdentifier(String itemIdentifier) {
        return itemIdentifier;
    }

    protected boolean isConsumeableItem(String itemIdentifier) {
        ItemData item = items.get(itemIdentifier);
        return item != null && item.isConsumable();
    }

    /** The back-end's kind and items, for the logs. */
    protected void appendPluginInfo(StringBuilder sb) {
        sb.append("    Plugin: ");
        sb.append(getClass().getSimpleName());
        sb.append("\n");
        for (ItemData item : items.values()) {
            sb.append("    Item: ");
            sb.append(item.getItemIdentifier());
            sb.append(item.isConsumable() ? " (consumable)\n" : " (managed)\n");
        }
    }
}
