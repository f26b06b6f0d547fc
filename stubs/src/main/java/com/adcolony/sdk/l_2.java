// Stand-in for the AdColony SDK (com.adcolony.sdk, obfuscated names as the framework calls them):
// a reward (AdColonyReward). The stand-in shows no ads, so it gives none.
package com.adcolony.sdk;

public class l_2 {
    private l_2() {
    }

    /** getRewardAmount() */
    public int a() {
        return 0;
    }

    /** getZoneID() */
    public String b() {
        return null;
    }
}
