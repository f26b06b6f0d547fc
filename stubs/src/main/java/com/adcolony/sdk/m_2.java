// Stand-in for the AdColony SDK (com.adcolony.sdk, obfuscated names as the framework calls them):
// the reward listener (AdColonyRewardListener).
package com.adcolony.sdk;

public interface m_2 {
    /** onReward(reward) */
    void a(l_2 reward);
}
