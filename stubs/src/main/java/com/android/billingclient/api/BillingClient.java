// Stand-in for Play Billing (com.android.billingclient.api): the client of a store in which nothing
// was ever bought. It connects at once; a details query lists each product asked for, by its id and
// without a price; every purchase flow ends as not bought (the player backs out: USER_CANCELED);
// the owned-purchases query finds none. Answers come on the main thread, as the library's do.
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

        /**
         * This stub ignores the call; the library needs it before it supports pending purchases.
         */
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
        // This stub answers inside startConnection, before it returns; the library reports setup
        // later on the main thread.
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
        // Every flow here ends as USER_CANCELED with a null list, whatever the product; the
        // library gives the store's real outcome.
        post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    /** The owned purchases of a product type (the library's queryPurchasesAsync). */
    public void f(String skuType, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> purchases = new ArrayList<Purchase>();
        post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        // This stub answers ITEM_NOT_OWNED for every token; the library consumes a purchase the
        // user owns.
        post(() -> consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED)));
    }

    private void post(Runnable answer) {
        handler.post(answer);
    }
}
