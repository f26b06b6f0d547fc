package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;

/**
 * Base of the interstitial ad back-ends. InterstitialManager creates a back-end for each
 * configured module and calls the public methods; a back-end does the SDK's part in the do... and
 * has... methods and reports through InterstitialManager's fire methods.
 */
public abstract class AbstractInterstitialBackend {

    /** The module's name in the configuration; every report carries it. */
    protected final String moduleIdentifier;
    /** The back-end's kind, for the logs. */
    protected String pluginName = "AbstractInterstitialBackend";
    protected boolean debugLogsEnabled = false;
    protected boolean initialized = false;

    public AbstractInterstitialBackend(String moduleIdentifier, HashMap<String, String> properties) {
        this.moduleIdentifier = moduleIdentifier;
    }

    public void init() {
        initialized = true;
        if (debugLogsEnabled) {
            FrameworkWrapper.logDebug(pluginName + "(" + moduleIdentifier + "): init()\n" +
                    "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
    }

    public void dispose() {
    }

    /**
     * Asks for an ad. A back-end that holds one already reports it at once; a request the SDK
     * refuses is reported as failed.
     */
    public void requestInterstitial() {
        if (hasInterstitialReady()) {
            notifyInterstitialReceived();
            return;
        }
        if (doRequestInterstitial() == InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_FAILED) {
            notifyInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_INTERNAL);
        }
    }

    /**
     * Shows the ready ad. Without one (or when the SDK cannot show it) the show is reported as
     * dismissed at once, so whoever waits for it goes on.
     */
    public void showInterstitial() {
        if (!hasInterstitialReady() || !doShowInterstitial()) {
            InterstitialManager.fireOnInterstitialDismissed(moduleIdentifier);
        }
    }

    public boolean isInterstitialReady() {
        return hasInterstitialReady();
    }

    protected abstract InterstitialManager.InterstitialRequestStatus doRequestInterstitial();

    protected abstract boolean doShowInterstitial();

    protected abstract boolean hasInterstitialReady();

    /** The reward the ready ad gives; 0 for a plain interstitial. */
    protected int getRewardAmount() {
        return 0;
    }

    protected void notifyInterstitialReceived() {
        int reward = getRewardAmount();
        if (reward > 0) {
            InterstitialManager.fireOnRewardedInterstitialReceived(moduleIdentifier, reward);
        } else {
            InterstitialManager.fireOnInterstitialReceived(moduleIdentifier);
        }
    }

    protected void notifyInterstitialFailed(InterstitialManager.InterstitialErrors reason) {
        InterstitialManager.fireOnFailedToReceiveInterstitial(moduleIdentifier, reason);
    }
}
