package com.hg.cloudsandsheep;

import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.manager.InterstitialManager;

/**
 * The game's rich ad: a full-screen interstitial from the framework's interstitial module.
 * prepare() asks for one, trigger() shows it once it is ready; the loading screen and the in-game
 * countdown follow the state in between (ready, failed, done). Without a ready ad, trigger() ends
 * at once, so nobody waits for an ad that is not there.
 *
 * The module's back-ends report under their own names (the meta config's back-ends under
 * theirs), so every report counts for the request under way. With more than one back-end in the
 * meta config a failure of the first one counts as the request's failure, though the meta config
 * then tries another: an ad that comes in after that is kept by its back-end for the next
 * prepare().
 */
public class RichAdHelper implements IInterstitialBackendListener {

    /** The interstitial module of configuration.plist ("framework" -> "modules"). */
    public static final String MODULE = "Interstitial";

    private static final int IDLE = 0;
    private static final int REQUESTED = 1;
    private static final int READY = 2;
    private static final int FAILED = 3;
    private static final int SHOWING = 4;
    private static final int DONE = 5;

    private int mState = IDLE;

    public RichAdHelper() {
        InterstitialManager.init(MODULE);
        InterstitialManager.registerBackendListener(this);
    }

    /** Stops listening; the helper is not used afterwards (the ads were removed). */
    public void release() {
        InterstitialManager.unregisterBackendListener(this);
        mState = IDLE;
    }

    /** Asks for an ad, unless one is asked for or ready already. */
    public void prepare() {
        if (mState == REQUESTED || mState == READY || mState == SHOWING) {
            return;
        }
        // The state is set first: a module that cannot ask answers at once.
        mState = REQUESTED;
        InterstitialManager.requestInterstitial(MODULE);
    }

    /** Shows the ready ad; without one the rich ad is done at once. */
    public void trigger() {
        if (isInterstitialReady()) {
            mState = SHOWING;
            InterstitialManager.showInterstitial(MODULE);
        } else if (mState != SHOWING) {
            mState = DONE;
        }
    }

    /** The ad was shown and closed, or there was none to show. */
    public boolean isDone() {
        return mState == DONE;
    }

    /** Back to the start; an ad that comes in later is kept by its back-end. */
    public void forget() {
        mState = IDLE;
    }

    public boolean didInterstitialFail() {
        return mState == FAILED;
    }

    public boolean isInterstitialReady() {
        if (mState == REQUESTED && InterstitialManager.isInterstitialReady(MODULE)) {
            mState = READY;
        }
        return mState == READY;
    }

    // ----------------------- what the back-ends report ------------------------- //

    @Override
    public void onInterstitialReceived(String backendName) {
        if (mState == REQUESTED) {
            mState = READY;
        }
    }

    @Override
    public void onRewardedInterstitialReceived(String backendName, int maxRewardValue) {
        onInterstitialReceived(backendName);
    }

    @Override
    public void onFailedToReceiveInterstitial(String backendName, InterstitialManager.InterstitialErrors reason) {
        if (mState == REQUESTED) {
            mState = FAILED;
        }
    }

    @Override
    public void onPresentInterstitial(String backendName) {
    }

    @Override
    public void onInterstitialDismissed(String backendName) {
        if (mState == SHOWING) {
            mState = DONE;
        }
    }

    /** The game gives nothing for watching its ads. */
    @Override
    public void onRewardedInterstitialFinished(String backendName, int reward) {
    }

    @Override
    public void onLeaveApplication(String backendName) {
    }
}
