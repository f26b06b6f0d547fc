package com.hg.framework.manager;

import com.hg.framework.BillingBackendGooglePlay;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.billing.AbstractBillingBackend;
import com.hg.framework.manager.billing.BillingError;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The framework's in-app purchases. Each billing module of the configuration is one back-end,
 * made by init(module) from the module's settings ("plugin" names its class). Requests go to the
 * module named; the back-ends' answers go to every registered listener, with the module's name,
 * on the thread the back-end answers on.
 */
public class BillingManager {

    /** Hears the billing back-ends' answers. */
    public interface IBillingListener {
        public void onInAppPurchaseSupported(String backendName, boolean supported);

        public void onCreateNativeItemInformation(String backendName, String identifier, String name, String price);

        public void onReceivedItemInformation(String backendName);

        public void onRequestPurchaseSuccess(String backendName, String identifier, int quantity);

        public void onTransactionRestored(String backendName, String identifier, int quantity);

        public void onRequestPurchaseFailure(String backendName, String identifier, int error);
    }

    /** The callback object id from FrameworkWrapperPlatform.startup(); -1 until then. */
    private static int callbackObject = -1;
    private static HashMap<String, AbstractBillingBackend> backends = new HashMap<String, AbstractBillingBackend>();
    private static CopyOnWriteArrayList<IBillingListener> listeners = new CopyOnWriteArrayList<IBillingListener>();

    public static void configure(int callbackObjectId) {
        callbackObject = callbackObjectId;
    }

    /**
     * Makes and starts the back-end of a module; a module that is running already stays as it is.
     * A module the configuration lacks, or whose settings its back-end refuses (no developer key,
     * no items), is left out (and logged): billing is then unsupported for it.
     */
    public static void init(String moduleIdentifier) {
        if (callbackObject < 0) {
            FrameworkWrapper.logError("BillingManager: init(" + moduleIdentifier + ") before configure()");
            return;
        }
        if (backends.containsKey(moduleIdentifier)) {
            return;
        }
        HashMap<String, String> settings = FrameworkWrapper.getModuleSettings(moduleIdentifier);
        if (settings == null) {
            FrameworkWrapper.logError("BillingManager: no module " + moduleIdentifier + " in the configuration");
            return;
        }
        String plugin = settings.get("plugin");
        AbstractBillingBackend backend;
        try {
            if ("BillingBackendGooglePlay".equals(plugin)) {
                backend = new BillingBackendGooglePlay(moduleIdentifier, settings);
            } else {
                FrameworkWrapper.logError("BillingManager: module " + moduleIdentifier + " has no billing plugin (" + plugin + ")");
                return;
            }
        } catch (IllegalArgumentException e) {
            // The back-end has logged what its settings lack.
            return;
        }
        backends.put(moduleIdentifier, backend);
        backend.init();
    }

    public static void dispose(String moduleIdentifier) {
        AbstractBillingBackend backend = backends.remove(moduleIdentifier);
        if (backend != null) {
            backend.dispose();
        }
    }

    public static void isBillingSupported(String moduleIdentifier) {
        AbstractBillingBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.isBillingSupported();
        } else {
            fireOnInAppPurchaseSupported(moduleIdentifier, false);
        }
    }

    public static void requestItemInformation(String moduleIdentifier) {
        AbstractBillingBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.requestItemInformation();
        } else {
            fireOnReceivedItemInformation(moduleIdentifier);
        }
    }

    public static void requestPurchase(String moduleIdentifier, String identifier) {
        AbstractBillingBackend backend = backends.get(moduleIdentifier);
        if (backend == null) {
            fireOnRequestPurchaseFailure(moduleIdentifier, identifier, BillingError.ERROR_BILLING_UNAVAILABLE);
        } else if (!backend.hasItem(identifier)) {
            FrameworkWrapper.logError("BillingManager: " + moduleIdentifier + " does not sell " + identifier);
            fireOnRequestPurchaseFailure(moduleIdentifier, identifier, BillingError.ERROR_ITEM_UNAVAILABLE);
        } else {
            backend.requestPurchase(identifier);
        }
    }

    public static void requestRestoreTransactions(String moduleIdentifier) {
        AbstractBillingBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.requestRestoreTransactions();
        }
    }

    /** To be called once a purchase or restored transaction has been delivered. */
    public static void consumePurchase(String moduleIdentifier, String identifier) {
        AbstractBillingBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.consumePurchase(identifier);
        }
    }

    public static void addItem(String moduleIdentifier, String identifier, boolean consumable) {
        AbstractBillingBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.addItem(identifier, consumable);
        }
    }

    public static void registerListener(IBillingListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void unregisterListener(IBillingListener listener) {
        listeners.remove(listener);
    }

    // Answers may come from a worker thread (the support check), and listeners may register or
    // unregister while they are told: the list is copied on each change.

    public static void fireOnInAppPurchaseSupported(String backendName, boolean supported) {
        for (IBillingListener listener : listeners) {
            listener.onInAppPurchaseSupported(backendName, supported);
        }
    }

    public static void fireCreateNativeItemInformation(String backendName, String identifier, String name, String price) {
        for (IBillingListener listener : listeners) {
            listener.onCreateNativeItemInformation(backendName, identifier, name, price);
        }
    }

    public static void fireOnReceivedItemInformation(String backendName) {
        for (IBillingListener listener : listeners) {
            listener.onReceivedItemInformation(backendName);
        }
    }

    public static void fireOnRequestPurchaseSuccess(String backendName, String identifier, int quantity) {
        for (IBillingListener listener : listeners) {
            listener.onRequestPurchaseSuccess(backendName, identifier, quantity);
        }
    }

    public static void fireOnTransactionRestored(String backendName, String identifier, int quantity) {
        for (IBillingListener listener : listeners) {
            listener.onTransactionRestored(backendName, identifier, quantity);
        }
    }

    public static void fireOnRequestPurchaseFailure(String backendName, String identifier, int error) {
        for (IBillingListener listener : listeners) {
            listener.onRequestPurchaseFailure(backendName, identifier, error);
        }
    }
}
