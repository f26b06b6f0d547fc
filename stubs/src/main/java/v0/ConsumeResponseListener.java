// Stand-in for Play Billing, under the obfuscated package name v0 that the framework imports:
// answer of consumeAsync.
package v0;

import com.android.billingclient.api.BillingResult;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
