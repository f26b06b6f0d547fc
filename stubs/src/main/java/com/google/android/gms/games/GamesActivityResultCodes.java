// Stand-in for Google Play services: result codes the Play games screens return to
// onActivityResult.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    /** The player signed out inside a games screen; the client has to connect again. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
