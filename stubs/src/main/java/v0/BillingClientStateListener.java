// Stand-in for Play Billing, under the obfuscated package name v0 that the framework imports:
// the connection to the store.
package v0;

import com.android.billingclient.api.BillingResult;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
