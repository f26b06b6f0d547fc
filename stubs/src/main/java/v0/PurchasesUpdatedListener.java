// Stand-in for Play Billing, under the obfuscated package name v0 that the framework imports:
// the end of a purchase flow.
package v0;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
