// Stand-in for the AdColony SDK (com.adcolony.sdk, obfuscated names as the framework calls them):
// the SDK's entry point (AdColony). It is configured and takes requests, but never fills an ad:
// every interstitial request is answered "not filled" on the main thread.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

public class a_2 {
    private static final ArrayList<String> zones = new ArrayList<String>();
    private static boolean configured = false;

    /** configure(activity, options, appId, zoneIds) */
    public static boolean j(Activity activity, f_2 options, String appId, String... zoneIds) {
        if (activity == null || appId == null || zoneIds == null) {
            return false;
        }
        zones.addAll(Arrays.asList(zoneIds));
        configured = true;
        return true;
    }

    /** setRewardListener(listener): no ad is ever shown, so no reward is ever given. */
    public static boolean s(m_2 listener) {
        return configured;
    }

    /** requestInterstitial(zoneId, listener): false when the SDK cannot take the request. */
    public static boolean q(final String zoneId, final k_2 listener) {
        if (!configured || !zones.contains(zoneId)) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.j(new n_2());
            }
        });
        return true;
    }

    /** getZone(zoneId): null for a zone the SDK was not configured with. */
    public static n_2 o(String zoneId) {
        return configured && zones.contains(zoneId) ? new n_2() : null;
    }

    /** getSDKVersion() */
    public static String n() {
        return "stand-in";
    }
}
