package com.hg.cloudsandsheep.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

/**
 * Signs the player in to Google Play games through a GoogleApiClient and reports the outcome to
 * one listener. The first sign-in is started by the user. After a successful one the helper
 * connects again by itself on every onStart until the player signs out; that choice is kept in the
 * activity's preferences. A connection problem that Play services can resolve is shown to the
 * user only during a user-started sign-in, and its answer comes back with the sign-in request code.
 * The games screens (achievements, leaderboards) are started by the caller with the UI request
 * code.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GameHelper";

    /** Client flag: the Play games API. */
    public static final int CLIENT_GAMES = 1;

    private static final String PREFS_NAME = "GameHelper";
    private static final String PREF_SIGNED_IN = "signedIn";

    public interface GameHelperListener {
        /** A sign-in failed or was cancelled; the player is signed out. */
        void onSignInFailed();

        /** The player is signed in and the API client is connected. */
        void onSignInSucceeded();

        /** The player signed out inside a games screen. signOut() does not call this. */
        void onSignOut();

        /** A games screen started with the UI request code has closed. */
        void onClosedUI();

        /** onStop is about to disconnect from Play services. */
        void onPlayServicesWillStop();
    }

    private Activity mActivity;
    private final int mClients;
    private final int mRequestSignIn;
    private final int mRequestUi;
    private GoogleApiClient mApiClient;
    private GameHelperListener mListener;
    /** A user-started sign-in whose outcome is not reported yet. */
    private boolean mUserInitiated;
    /** A resolution is shown; its answer comes through onActivityResult. */
    private boolean mResolving;

    public GameHelper(Activity activity, int clients, int requestSignIn, int requestUi) {
        mActivity = activity;
        mClients = clients;
        mRequestSignIn = requestSignIn;
        mRequestUi = requestUi;
    }

    /**
     * Builds the API client with the requested clients. Call once, before anything else.
     */
    public void setup(GameHelperListener listener) {
        if (mApiClient != null) {
            throw new IllegalStateException("GameHelper: setup() called twice");
        }
        mListener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
        if ((mClients & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
        }
        mApiClient = builder.build();
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    public boolean isSignedIn() {
        return mApiClient != null && mApiClient.isConnected();
    }

    /**
     * Connects when the player stayed signed in, or when a sign-in he started is still open.
     */
    public void onStart(Activity activity) {
        mActivity = activity;
        if (mResolving || mApiClient.isConnected() || mApiClient.isConnecting()) {
            return;
        }
        if (mUserInitiated || isSignInRemembered()) {
            mApiClient.connect();
        }
    }

    public void onStop() {
        mListener.onPlayServicesWillStop();
        mApiClient.disconnect();
    }

    /**
     * When already signed in, the listener hears of it again at once.
     */
    public void beginUserInitiatedSignIn() {
        if (mApiClient.isConnected()) {
            mListener.onSignInSucceeded();
            return;
        }
        mUserInitiated = true;
        if (!mResolving && !mApiClient.isConnecting()) {
            mApiClient.connect();
        }
    }

    /**
     * The caller updates its own state; the listener is not called.
     */
    public void signOut() {
        mUserInitiated = false;
        rememberSignIn(false);
        if (mApiClient.isConnected()) {
            Games.signOut(mApiClient);
        }
        mApiClient.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mRequestSignIn) {
            mResolving = false;
            if (resultCode == Activity.RESULT_OK) {
                if (!mApiClient.isConnected() && !mApiClient.isConnecting()) {
                    mApiClient.connect();
                }
            } else {
                // Cancelled or failed: no automatic sign-in until the player signs in again.
                rememberSignIn(false);
                signInFailed();
            }
        } else if (requestCode == mRequestUi) {
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                // The player signed out inside the games screen.
                rememberSignIn(false);
                mApiClient.disconnect();
                mListener.onSignOut();
            }
            mListener.onClosedUI();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mUserInitiated = false;
        rememberSignIn(true);
        mListener.onSignInSucceeded();
    }

    /** Play services lost the connection; connect again, and onConnected reports it. */
    @Override
    public void onConnectionSuspended(int cause) {
        mApiClient.connect();
    }

    /**
     * Only a user-started sign-in shows the resolution; an automatic one just fails.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (mUserInitiated && result.hasResolution()) {
            try {
                mResolving = true;
                result.startResolutionForResult(mActivity, mRequestSignIn);
                return;
            } catch (IntentSender.SendIntentException e) {
                mResolving = false;
                Log.w(TAG, "sign-in resolution could not be started", e);
            }
        }
        Log.w(TAG, "sign-in failed, error " + result.getErrorCode());
        signInFailed();
    }

    private void signInFailed() {
        mUserInitiated = false;
        mListener.onSignInFailed();
    }

    private boolean isSignInRemembered() {
        return mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREF_SIGNED_IN, false);
    }

    private void rememberSignIn(boolean signedIn) {
        mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_SIGNED_IN, signedIn).apply();
    }
}
