/*
 * Wraps a GameHelper for Play Games sign-in, achievements and a single leaderboard, and keeps a
 * sign-in state that it pushes to registered observers. A user-started sign-in is posted to the UI
 * thread. GameHelper reports the outcome through onSignInSucceeded, onSignInFailed or onSignOut,
 * and each sets mSignInState and calls triggerStateUpdate, which notifies observers on the GL
 * thread. init must run first, because every other call checks mGameHelper for null and otherwise
 * does nothing. The class also starts picture downloads through GpDownloadImageTask and keeps one
 * friend-list node that it reuses across scenes.
 */
package com.hg.cloudsandsheep.googleplus;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.hg.android.cocos2d.CCScene;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.menu.MenuGraphics;

import java.util.ArrayList;
import java.util.List;

public class GooglePlusController implements GameHelper.GameHelperListener {

    private final String LEADERBOARD_ID = "YOUR_LEADERBOARD_ID";
    private MainGroup mMain;
    /**
     * registerObserver keeps duplicates out of this list, and triggerStateUpdate notifies the
     * entries from last to first.
     */
    List<IGooglePluseStateObserver> mObservers;
    public static final int STATE_USER_OFF = 0;
    public static final int STATE_USER_SIGNEDIN = 1;
    public static final int STATE_USER_CONNECTING = 2;
    public static final int STATE_USER_DISCONNECTING = 3;
    
    int mSignInState = STATE_USER_OFF;
    /**
     * Achievement ids already sent during this sign-in, so that repeated unlock calls make one API
     * request each; triggerStateUpdate clears it once the state is off, so the ids are sent again
     * after the next sign-in.
     */
    ArrayList<String> mUnlockAchievementList;
    
    /**
     * Set only by a user-started sign-in, so the next successful sign-in submits a score of 0
     * exactly once; sign-ins GameHelper starts on its own leave it false.
     */
    boolean mSendScoreZero = false;
    
    // The game helper object. This class is mainly a wrapper around this object.
    GameHelper mGameHelper;
    
    /**
     * When true, the next showFriendList builds a new node instead of reusing mFriendListNode,
     * then clears the flag.
     */
    private boolean mFriendListRecreate = false;
    private GpFriendListNode mFriendListNode;
    
    public interface IGooglePluseStateObserver {
        void onGooglePlusStateChanged(int newState);
    }
    
    public GooglePlusController(MainGroup activity) {
        mMain = activity;
        mObservers = new ArrayList<IGooglePluseStateObserver>();
        mUnlockAchievementList = new ArrayList<String>();
    }
    
    public void registerObserver(IGooglePluseStateObserver o) {
        if (!mObservers.contains(o)) {
            mObservers.add(o);
        }
    }
    
    public void unregisterObserver(IGooglePluseStateObserver o) {
        mObservers.remove(o);
    }
    
    public void init() {
        // The null check makes repeated init calls harmless; 9002 is also the request code that
        // the achievement and leaderboard screens below are started with.
        if (mGameHelper == null) {
            // Create the Google Api Client with access to Games
            mGameHelper = new GameHelper(mMain, GameHelper.CLIENT_GAMES, 9001, 9002);
            mGameHelper.setup(this);
        }
    }
    
    public GameHelper getHelper() {
        return mGameHelper;
    }
    
    public void beginUserInitiatedSignIn() {
        // The state and the score flag are set on the calling thread before the UI post, so
        // getCurrentState reports connecting at once; observers hear nothing until GameHelper
        // calls back.
        mSignInState = STATE_USER_CONNECTING;
        mSendScoreZero = true;
        mMain.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (mGameHelper != null) {
                    mGameHelper.beginUserInitiatedSignIn();
                }
            }
        });
    }
    
    public void signOut() {
        mMain.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // State is reset inside the UI runnable, before signOut, so observers notified
                // afterward see STATE_USER_OFF.
                mSignInState = STATE_USER_OFF;
                if (mGameHelper != null) {
                    mGameHelper.signOut();
                }
                triggerStateUpdate();
            }
        });
    }

    /**
     * Only one runnable is posted, and it reads mSignInState when it runs on the GL thread, so
     * observers get the latest state rather than the state at posting time.
     */
    void triggerStateUpdate() {
        if (mSignInState == STATE_USER_OFF) {
            mUnlockAchievementList.clear();
        }
        // With no observers nothing is posted, so an observer registered later must read
        // getCurrentState itself.
        if (mObservers.size() > 0) {
            mMain.runOnGlThread(new Runnable() {
                
                @Override
                public void run() {
                    // Walking backward lets an observer unregister itself during its callback:
                    // removing index i shifts only later entries, which were already visited.
                    for (int i = mObservers.size()-1; i >= 0; --i) {
                        mObservers.get(i).onGooglePlusStateChanged(mSignInState);
                    }
                }
            });
        }
    }
    
    @Override
    public void onSignInFailed() {
        mSignInState = STATE_USER_OFF;
        triggerStateUpdate();
    }

    @Override
    public void onSignInSucceeded() {
        mSignInState = STATE_USER_SIGNEDIN;
        triggerStateUpdate();
        // The zero score is sent after observers are scheduled, and only while mSendScoreZero is
        // set by beginUserInitiatedSignIn.
        if (mSendScoreZero ) {
            mSendScoreZero = false;
            submitScore(0);
        }
    }

    @Override
    public void onSignOut() {
        mSignInState = STATE_USER_OFF;
        triggerStateUpdate();
    }
    
    @Override
    public void onClosedUI() { }
    
    @Override
    public void onPlayServicesWillStop() { }

    public void onStop() {
        if (mGameHelper != null) {
            mGameHelper.onStop();
        }
    }

    public void onStart(Activity act) {
        if (mGameHelper != null) {
            mGameHelper.onStart(act);
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mGameHelper != null) {
            mGameHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public int getCurrentState() {
        return mSignInState;
    }
    
    /**
     * Calls made while signed out are dropped, not queued, and the id is not cached, so it is sent
     * once the player signs in and calls again.
     */
    public void unlockAchievement (String id) {
        if (mGameHelper != null && mGameHelper.isSignedIn()) {
            if (!mUnlockAchievementList.contains(id)) {
                Games.Achievements.unlock(mGameHelper.getApiClient(), id);
                mUnlockAchievementList.add(id);
            }
        }
    }

    /**
     * No cache here: each call sends numSteps again, so calling twice with 3 adds 6 steps.
     */
    public void incrementAchievement(String id, int numSteps) {
        if (mGameHelper != null && mGameHelper.isSignedIn()) {
            Games.Achievements.increment(mGameHelper.getApiClient(), id, numSteps);
        }
    }
    
    public void loadPlayerCenteredScores(ResultCallback<Leaderboards.LoadScoresResult> listener) {
        if (mGameHelper != null && mGameHelper.isSignedIn()) {
            // Asks for up to 25 all-time social entries centered on the player; when not signed in
            // the listener is never called.
            PendingResult<Leaderboards.LoadScoresResult> r =
                    Games.Leaderboards.loadPlayerCenteredScores(mGameHelper.getApiClient(),
                            LEADERBOARD_ID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 25);
            r.setResultCallback(listener);
        }
    }
    
    /**
     * The list is copied into an array because execute takes varargs; one task handles every
     * picture.
     */
    public void chainLoadPictures(List<GpUserPicture> pictures) {
        GpUserPicture[] picarray = new GpUserPicture[pictures.size()];
        for (int i = 0; i < picarray.length; ++i) {
            picarray[i] = pictures.get(i);
        }
        GpDownloadImageTask downloadTask = new GpDownloadImageTask();
        downloadTask.setMain(mMain);
        downloadTask.execute(picarray);
    }
    
    /**
     * Not signed in means the score is silently dropped.
     */
    public void submitScore(long score) {
        if (mGameHelper != null && mGameHelper.isSignedIn()) {
            Games.Leaderboards.submitScore(mGameHelper.getApiClient(), LEADERBOARD_ID, score);
        }
    }
    
    public void showAchievementList() {
        if (mGameHelper != null && mGameHelper.isSignedIn()) {
            mMain.runOnUiThread( new Runnable() {

                @Override
                public void run() {
                    Intent intent = Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient());
                    mMain.startActivityForResult(intent, 9002);
                }
            });
        }
    }
    
    /**
     * The intent opens the leaderboard given by LEADERBOARD_ID and is built on the UI thread
     * inside the posted runnable.
     */
    public void showLeaderboards() {
        if (mGameHelper != null && mGameHelper.isSignedIn()) {

            mMain.runOnUiThread( new Runnable() {

                @Override
                public void run() {
                    Intent intent = Games.Leaderboards.getLeaderboardIntent(mGameHelper.getApiClient(), LEADERBOARD_ID);
                    mMain.startActivityForResult(intent, 9002);
                }
            });
        }
    }

    /**
     * Static so GpButton can use it without a controller; a picture with no URI tag is left
     * unchanged.
     */
    public static void createPictureFromUrlString(MainGroup main, GpUserPicture result) {

        if (result.getUriTag() != null) {
            GpDownloadImageTask downloadTask = new GpDownloadImageTask();
            downloadTask.setMain(main);
            downloadTask.execute(result);
            result.setAnchorPoint(0, 0);
        }
    }

    public void setFriendListRecreate() {
        mFriendListRecreate  = true;
    }
    
    public GpFriendListNode getFriendListNode() {
        return mFriendListNode;
    }
    
    /**
     * rollOut is skipped when the node has no parent, that is, when it is not in a scene.
     */
    public void hideFriendList() {
        if (mFriendListNode != null) {
            if (mFriendListNode.parent() != null) {
                mFriendListNode.rollOut();
            }
        }
    }
    
    public void showFriendList(CCScene scene, MenuGraphics frameSupply, Constants constants, float contentLength) {

        // A cached node is moved to the new scene instead of rebuilt, keeping its contents; z
        // order 100 puts it above scene children with lower z.
        if (mFriendListNode == null || mFriendListRecreate) {
            mFriendListNode = new GpFriendListNode(scene, frameSupply, constants, contentLength);
            mFriendListNode.init();
            mFriendListRecreate = false;
        } else {
            mFriendListNode.setScene(scene);
        }
        mFriendListNode.rollIn();
        scene.addChild(mFriendListNode, 100);
    }
    
}
