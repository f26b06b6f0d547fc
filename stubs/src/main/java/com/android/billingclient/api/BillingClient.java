// Stand-in for Play Billing (com.android.billingclient.api): the client of a store in which nothing
// was ever bought. It connects at once; a details query lists each product asked for, by its id and
// without a price; every purchase flow ends as not bought (the player backs out: USER_CANCELED);
// the owned-purchases query finds none. Answers come on the main thread, as the library's do.
// Only tests switch it to a paid store (see paidStore); nothing in the game does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import v0.AcknowledgePurchaseParams;
import v0.BillingClientStateListener;
import v0.ConsumeParams;
import v0.ConsumeResponseListener;
import v0.PurchasesUpdatedListener;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /**
     * A store in which purchases go through: each one is signed with sign() and kept as owned until
     * it is consumed.
     */
    public static abstract class PaidStore {
        final ArrayList<Purchase> owned = new ArrayList<Purchase>();
        private int nextToken = 0;

        /** The Base64 SHA1withRSA signature of a purchase's JSON, as the store signs it. */
        public abstract String sign(String originalJson);

        Purchase findByToken(String purchaseToken) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchase;
                }
            }
            return null;
        }

        boolean owns(String sku) {
            for (Purchase purchase : owned) {
                if (purchase.getSku().equals(sku)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Test-only switch. Null, as in the game, is the store in which nothing was ever bought; a test
     * that sets a PaidStore here makes purchases go through (and sets it back to null afterwards).
     */
    public static PaidStore paidStore = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /** The store is local, so the connection is set up at once. */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        if (!connected) {
            post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        try {
            for (String sku : params.skus) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.type);
                json.put("title", sku);
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final String sku = params.skuDetails.getSku();
        final PaidStore store = paidStore;
        if (store == null) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else if (store.owns(sku)) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null));
        } else {
            store.nextToken++;
            String token = "token." + sku + "." + store.nextToken;
            String json;
            try {
                JSONObject o = new JSONObject();
                o.put("orderId", "order." + store.nextToken);
                o.put("packageName", activity.getPackageName());
                o.put("productId", sku);
                o.put("purchaseTime", System.currentTimeMillis());
                o.put("purchaseState", 0);
                o.put("purchaseToken", token);
                o.put("acknowledged", false);
                json = o.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Purchase purchase = new Purchase(json, store.sign(json), sku, token);
            store.owned.add(purchase);
            final List<Purchase> purchases = new ArrayList<Purchase>();
            purchases.add(purchase);
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    /** The owned purchases of a product type (the library's queryPurchasesAsync). */
    public void f(String skuType, final PurchasesResponseListener purchasesListener) {
        final PaidStore store = paidStore;
        final List<Purchase> purchases = new ArrayList<Purchase>();
        if (store != null) {
            purchases.addAll(store.owned);
        }
        post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        final PaidStore store = paidStore;
        Purchase purchase = store == null ? null : store.findByToken(token);
        final int code;
        if (purchase != null) {
            store.owned.remove(purchase);
            code = BillingResponseCode.OK;
        } else {
            code = BillingResponseCode.ITEM_NOT_OWNED;
        }
        post(() -> consumeListener.onConsumeResponse(new BillingResult(code), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        final PaidStore store = paidStore;
        Purchase purchase = store == null ? null : store.findByToken(params.getPurchaseToken());
        final int code;
        if (purchase != null) {
            purchase.acknowledged = true;
            code = BillingResponseCode.OK;
        } else {
            code = BillingResponseCode.ITEM_NOT_OWNED;
        }
        post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    private void post(Runnable answer) {
        handler.post(answer);
    }
}
