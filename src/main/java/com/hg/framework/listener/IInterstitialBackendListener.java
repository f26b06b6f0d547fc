package com.hg.framework.listener;

import com.hg.framework.manager.InterstitialManager;

/**
 * Hears what the interstitial back-ends report through InterstitialManager. Each call names the
 * module that reports.
 */
public interface IInterstitialBackendListener {
    public void onInterstitialReceived(String backendName);

    public void onRewardedInterstitialReceived(String backendName, int maxRewardValue);

    public void onFailedToReceiveInterstitial(String backendName, InterstitialManager.InterstitialErrors reason);

    public void onPresentInterstitial(String backendName);

    public void onInterstitialDismissed(String backendName);

    public void onRewardedInterstitialFinished(String backendName, int reward);

    public void onLeaveApplication(String backendName);
}
