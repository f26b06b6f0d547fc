// Stand-in for Play Billing (com.android.billingclient.api): a purchase, its JSON and signature. The
// stand-in's store sells nothing, so it never hands one out; these are the members the back-end reads.
package com.android.billingclient.api;

public abstract class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    public abstract String getOriginalJson();

    public abstract String getSignature();

    public abstract int getPurchaseState();

    public abstract String getPurchaseToken();

    public abstract boolean isAcknowledged();
}
