// Stand-in for the AdColony SDK (com.adcolony.sdk, obfuscated names as the framework calls them):
// the interstitial listener (AdColonyInterstitialListener).
package com.adcolony.sdk;

public abstract class k_2 {
    /** onClosed(ad) */
    public void d(j_2 ad) {
    }

    /** onExpiring(ad) */
    public void e(j_2 ad) {
    }

    /** onOpened(ad) */
    public void h(j_2 ad) {
    }

    /** onRequestFilled(ad) */
    public abstract void i(j_2 ad);

    /** onRequestNotFilled(zone) */
    public void j(n_2 zone) {
    }
}
