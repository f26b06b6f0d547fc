// Stand-in for the AdColony SDK (com.adcolony.sdk, obfuscated names as the framework calls them):
// a filled interstitial (AdColonyInterstitial). The stand-in never fills one, so none is made.
package com.adcolony.sdk;

public class j_2 {
    private j_2() {
    }

    /** show() */
    public boolean Q() {
        return false;
    }
}
