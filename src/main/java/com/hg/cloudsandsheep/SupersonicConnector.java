package com.hg.cloudsandsheep;

import android.os.SystemClock;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The Supersonic offer wall: players earn stars for offers, and a branded banner
 * (ShopBubbleSupersonic) points to the wall now and then - first after
 * Constants.durationBeforeFirstSupersonic seconds of play, then at most every
 * Constants.durationBetweenSupersonicBrand seconds, and only while the wall has offers.
 *
 * The Supersonic SDK is not part of this game, so the wall never has offers: the banner is never
 * due, no reward is offered, no stars are earned, and opening the wall tells the player that
 * there is nothing on offer.
 */
public class SupersonicConnector {

    public interface SupersonicObserver {
        /** The wall has offers now. */
        public void onSupersonicAdsAvailable();

        /** Stars were earned; getUnclaimedStars() holds them until confirmClaim(). */
        public void onSupersonicCurrencyChange();
    }

    private final MainGroup mMain;
    private final ArrayList<SupersonicObserver> mObservers = new ArrayList<SupersonicObserver>();
    /** Whether the wall has offers; without the SDK it never has. */
    private final boolean mAdsAvailable = false;
    private final long mStartTime;
    private long mLastBrandTime = -1;

    public SupersonicConnector(MainGroup main) {
        mMain = main;
        mStartTime = SystemClock.uptimeMillis();
    }

    public void registerObserver(SupersonicObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterObserver(SupersonicObserver observer) {
        mObservers.remove(observer);
    }

    /** Stars earned on the wall and not yet credited: none, as nothing is ever earned. */
    public int getUnclaimedStars() {
        return 0;
    }

    /** The unclaimed stars have been credited. */
    public void confirmClaim() {
    }

    /** The stars the wall's best offer gives: none without offers. */
    public int getAvailableReward() {
        return 0;
    }

    public boolean shouldShowBrandNow() {
        if (!mAdsAvailable) {
            return false;
        }
        Constants constants = mMain.getConstants();
        long now = SystemClock.uptimeMillis();
        if (now - mStartTime < constants.durationBeforeFirstSupersonic * 1000L) {
            return false;
        }
        return mLastBrandTime < 0 || now - mLastBrandTime >= constants.durationBetweenSupersonicBrand * 1000L;
    }

    /** The banner is being shown now; the next one waits its time. */
    public void signalBrandShowing() {
        mLastBrandTime = SystemClock.uptimeMillis();
    }

    /** Opens the wall, which has nothing on offer. */
    public void showNow() {
        mMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mMain, mMain.getResources().getString(R.string.T_OFFERWALL_NO_OFFERS), Toast.LENGTH_LONG).show();
            }
        });
    }
}
