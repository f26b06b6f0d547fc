// Stand-in for the AdColony SDK (com.adcolony.sdk, obfuscated names as the framework calls them):
// a zone (AdColonyZone).
package com.adcolony.sdk;

public class n_2 {
    n_2() {
    }

    /** getRewardAmount(): the stand-in's zones give no rewards. */
    public int j() {
        return 0;
    }
}
