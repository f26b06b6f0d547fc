// Stand-in for Google Play services: why a GoogleApiClient could not connect, and how the user
// may resolve it. The local games service always connects, so it never makes one.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
    private final int mStatusCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int statusCode, PendingIntent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mStatusCode;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    /**
     * Starts the resolution's activity; its result comes back to the activity's onActivityResult
     * with the given request code.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
