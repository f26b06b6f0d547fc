package com.hg.cloudsandsheep;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.BillingManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game's name for the framework's Google Play billing back-end
 * (com.hg.framework.BillingBackendGooglePlay): one store under two names. It starts the
 * framework's billing module through BillingManager, hands IapHelper's requests to it and tells
 * its observers what the module answers. A delivered purchase is handed back to the module
 * (consumed, or acknowledged for a managed item) as soon as its observers have been told of it.
 */
public class BillingBackendGooglePlay implements BillingManager.IBillingListener {

    /** The billing module of configuration.plist ("framework" -> "modules"). */
    public static final String MODULE = "GooglePlay";

    /** What the store answers. The module name is the one the game gave init(). */
    public interface BillingObserver {
        public void onInAppPurchaseSupported(String moduleName, boolean isSupported);

        public void onReceivedItemInformation(String moduleName, String itemIdentifier, String localizedTitle, String localizedPrice);

        public void onReceivedItemInformationFinished(String moduleName);

        /** orderId: the developer payload the purchase was requested with. */
        public void onCompleteTransaction(String moduleName, String itemIdentifier, String orderId);

        /** orderId: null, a restored purchase carries no payload. */
        public void onRestoreTransaction(String moduleName, String itemIdentifier, String orderId);

        public void onFailedTransaction(String moduleName, String itemIdentifier, int errorCode);
    }

    private String mModName = "";
    private Handler mHandler;
    private final ArrayList<BillingObserver> mObservers = new ArrayList<BillingObserver>();
    /** The payload of each purchase under way, by item. */
    private final HashMap<String, String> mPayloads = new HashMap<String, String>();

    /**
     * Starts the billing module; its purchase flows start from the activity.
     *
     * @param observer an observer to register at once; null for none
     * @param handler the thread the observers are told on; null for the UI thread
     */
    public void init(MainGroup activity, String modName, BillingObserver observer, Handler handler) {
        FrameworkWrapper.setActivity(activity);
        mModName = modName;
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        if (observer != null) {
            registerObserver(observer);
        }
        BillingManager.registerListener(this);
        BillingManager.init(MODULE);
    }

    public void dispose(String modName) {
        BillingManager.unregisterListener(this);
        BillingManager.dispose(MODULE);
    }

    public void registerObserver(BillingObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterObserver(BillingObserver observer) {
        mObservers.remove(observer);
    }

    public void isBillingSupported(String modName) {
        BillingManager.isBillingSupported(MODULE);
    }

    public void addItemId(String modName, String itemId, boolean consumable) {
        BillingManager.addItem(MODULE, itemId, consumable);
    }

    public void requestItemInformation(String modName) {
        BillingManager.requestItemInformation(MODULE);
    }

    public void requestPurchase(String modName, String itemId, String developerPayload) {
        mPayloads.put(itemId, developerPayload);
        BillingManager.requestPurchase(MODULE, itemId);
    }

    public void requestRestoreTransactions(String modName) {
        BillingManager.requestRestoreTransactions(MODULE);
    }

    /** Play Billing answers through its listeners; no activity result comes to the store. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // ----------------------- the module's answers ------------------------- //

    @Override
    public void onInAppPurchaseSupported(String backendName, final boolean supported) {
        if (MODULE.equals(backendName)) {
            tell(new Tell() {
                public void to(BillingObserver observer) {
                    observer.onInAppPurchaseSupported(mModName, supported);
                }
            });
        }
    }

    @Override
    public void onCreateNativeItemInformation(String backendName, final String identifier, final String name, final String price) {
        if (MODULE.equals(backendName)) {
            tell(new Tell() {
                public void to(BillingObserver observer) {
                    observer.onReceivedItemInformation(mModName, identifier, name, price);
                }
            });
        }
    }

    @Override
    public void onReceivedItemInformation(String backendName) {
        if (MODULE.equals(backendName)) {
            tell(new Tell() {
                public void to(BillingObserver observer) {
                    observer.onReceivedItemInformationFinished(mModName);
                }
            });
        }
    }

    @Override
    public void onRequestPurchaseSuccess(String backendName, final String identifier, int quantity) {
        if (MODULE.equals(backendName)) {
            final String payload = mPayloads.remove(identifier);
            BillingManager.consumePurchase(MODULE, identifier);
            tell(new Tell() {
                public void to(BillingObserver observer) {
                    observer.onCompleteTransaction(mModName, identifier, payload);
                }
            });
        }
    }

    @Override
    public void onTransactionRestored(String backendName, final String identifier, int quantity) {
        if (MODULE.equals(backendName)) {
            BillingManager.consumePurchase(MODULE, identifier);
            tell(new Tell() {
                public void to(BillingObserver observer) {
                    observer.onRestoreTransaction(mModName, identifier, null);
                }
            });
        }
    }

    /**
     * A failure that names no item is no failed purchase: the module reports one when a restore
     * finds nothing while no purchase was started. It is not passed on.
     */
    @Override
    public void onRequestPurchaseFailure(String backendName, final String identifier, final int error) {
        if (MODULE.equals(backendName) && identifier != null) {
            mPayloads.remove(identifier);
            tell(new Tell() {
                public void to(BillingObserver observer) {
                    observer.onFailedTransaction(mModName, identifier, error);
                }
            });
        }
    }

    private interface Tell {
        void to(BillingObserver observer);
    }

    /** Tells every observer, on the observers' thread. */
    private void tell(final Tell tell) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BillingObserver observer : new ArrayList<BillingObserver>(mObservers)) {
                    tell.to(observer);
                }
            }
        });
    }
}
