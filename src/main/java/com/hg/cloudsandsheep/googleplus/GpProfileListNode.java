package com.hg.cloudsandsheep.googleplus;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.menu.LoadingScreen;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.menu.MenuGraphics;
import com.hg.cloudsandsheep.menu.MenuPopup;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

/**
 * Used to represent the scrollable list of player-centered leaderboard scores
 *
 */
public class GpProfileListNode extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
    /**
     * Set only once scores are loaded. It is true when the stacked profiles are taller than the
     * parent, which lets a drag turn into a scroll.
     */
    private boolean mCanScroll = false;
    /** Scene that is used to look up the game main */
    private CCScene mScene;
    /** Factory for graphics */
    private MenuGraphics mFrameSupply;
    /** Object that is used to access various resources of the game */
    private Constants mConstants;
    /** Parent height must be saved to calculate the scroll range */
    private float mParentHeight;
    /** The mScrollY value changes depending on the user's swipe */
    private float mScrollY;
    /** Start position of current touch interaction event */
    protected CGGeometry.CGPoint mTouchStart = new CGGeometry.CGPoint();
    /** Touch state constant: none (means there is no touch interaction) */
    protected static final int TOUCH_UNDEFINED = 0;
    /** Touch state constant: currently scrolling the view */
    protected static final int TOUCH_SCROLL = 1;
    /** Touch state constant: currently starting interaction on profile */
    protected static final int TOUCH_PROFILE = 2;
    /** Current touch state */
    protected int mTouchState = TOUCH_UNDEFINED;
    /** Tag for button scale up/down animations */
    protected static final int TAG_BUTTON_ANIM = 42;
    /** How much can the touch point move until touch motion actually counts as movement */
    public static final float TOUCH_TAP_LIMIT = 400f;
    /** total width of this node in pixels */
    private float mWidth = GpSingleProfile.GFX_WIDTH_BACKGROUND;
    /** total height of this node in pixels */
    private float mHeight = 0;
    /** array list that contains the profiles of the listed players */
    private ArrayList<GpSingleProfile> mProfiles = new ArrayList<GpSingleProfile>();
    /** value that is used to separate different score entries from each other */
    private static final float HEIGHT_BETWEEN_PROFILES = 3f;
    /** profile index of the pressed button */
    protected int mTouchedButton;
    /**
     * Receives the scroll fraction from update() to place its scrollbar.
     */
    private GpFriendListNode mParentListNode;

    /**
     * Constructor
     * @param scene containing the profile list
     * @param frameSupply which is used to request the game graphics
     * @param constants included contants, resources and data
     * @param parentHeight of the node which contains this node
     * @param node holding this node for scrollbar positioning
     */
    public GpProfileListNode(CCScene scene, MenuGraphics frameSupply, Constants constants, float parentHeight, GpFriendListNode node) {
        mScene = scene;
        mFrameSupply = frameSupply;
        mConstants = constants;
        mParentHeight = parentHeight;
        mParentListNode = node;
    }

    /**
     * Starts with a single row's height as the content size. The real height is set once the
     * player-centered scores arrive through the callback.
     */
    @Override
    public void init() {
        super.init();
        setContentSize(mWidth, GpSingleProfile.GFX_HEIGHT_BACKGROUND);
        // The list starts empty, so the first load is a refresh.
        refreshList();
    }

    /**
     * Requests loading data again and refreshes the currently displayed list with new data.
     */
    public void refreshList() {
        final MainGroup curMain = getCorrectMain();
        curMain.googlePlusHelper.loadPlayerCenteredScores(new ResultCallback<Leaderboards.LoadScoresResult>() {
            @Override
            public void onResult(final Leaderboards.LoadScoresResult result) {
                curMain.runOnGlThread(new Runnable() {
                    @Override
                    public void run() {
                        // The buffer is closed after initFriendProfiles has read it, whether or not
                        // the status was OK. Player data kept past this point comes from the frozen
                        // copy made in GpSingleProfile.setData.
                        LeaderboardScoreBuffer scores = result.getScores();
                        if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                            // Old rows are removed and the list is emptied only on success, so a failed
                            // reload leaves the current list on screen.
                            for(int i = mProfiles.size() - 1; i >= 0; i--) {
                                mProfiles.get(i).removeFromParentAndCleanup(true);
                            }
                            mProfiles.clear();
                            // initFriendProfiles accumulates the height again from zero.
                            mHeight = 0;
                            initFriendProfiles(result.getLeaderboard(), scores);
                        }
                        if (scores != null) {
                            scores.close();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null when the scene is none of the four listed types.
     */
    private MainGroup getCorrectMain() {
        MainGroup curMain;
        if (mScene instanceof PastureScene) {
            curMain = ((PastureScene) mScene).getMain();
        } else if (mScene instanceof MenuPopup) {
            curMain = ((MenuPopup) mScene).getMain();
        } else if (mScene instanceof MainMenuScene) {
            curMain = ((MainMenuScene) mScene).getMainActivity();
        } else if (mScene instanceof LoadingScreen) {
            curMain = ((LoadingScreen) mScene).getMain();
        } else {
            Log.e("C&S", "FbProfileListNode#getCorrectMain() - called for wrong specialization of CCScene");
            curMain = null;
        }
        return curMain;
    }

    private void initFriendProfiles(Leaderboard board, LeaderboardScoreBuffer scores) {
        final MainGroup curMain = getCorrectMain();

        int listSize = scores.getCount();

        // createProfile reverses the index, so i = count-1 reads buffer entry 0 and profiles are
        // appended in buffer order. Each row adds 45, plus a 3-pixel gap except after the last:
        // three scores add 3*45 + 2*3 = 141.
        for(int i = listSize - 1; i >= 0; i--) {
            createProfile(curMain, i, scores);
            mHeight += GpSingleProfile.GFX_HEIGHT_BACKGROUND;
            if(i != 0) {
                mHeight += HEIGHT_BETWEEN_PROFILES;
            }
        }

        // Bubble sort by rank, ascending. The remove/add pair swaps neighbours i-1 and i. The
        // strict comparison keeps equal ranks in buffer order, and passes repeat until one makes
        // no swap.
        int n = mProfiles.size();
        boolean isSwapped = false;
        do {
            isSwapped = false;
            for(int i = 1; i < n; i++) {
                GpSingleProfile profI = mProfiles.get(i);
                GpSingleProfile profK = mProfiles.get(i - 1);
                if (profI.getUserRank() < profK.getUserRank()) {
                    mProfiles.remove(i-1);
                    mProfiles.add(i, profK);
                    isSwapped = true;
                }
            }
        } while(isSwapped);

        // Row nodes are built and attached through runOnGlThread. The content size and mCanScroll
        // below are set before that posted work runs.
        curMain.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                GameHelper gh = curMain.googlePlusHelper.getHelper();
                // Without a game helper no rows are attached and no pictures are loaded, although
                // the height already counts them.
                if(gh != null) {
                    String currentPlayerId = Games.Players.getCurrentPlayerId(gh.getApiClient());
                    ArrayList<GpUserPicture> pics = new ArrayList<GpUserPicture>();
                    // Rows are placed from the last (highest rank number) upward in 48-pixel
                    // steps, so the best rank ends up on top. Three rows sit at y = 22.5, 70.5 and
                    // 118.5 in reverse rank order.
                    float curY = GpSingleProfile.GFX_HEIGHT_BACKGROUND / 2f;
                    for (int i = mProfiles.size() - 1; i >= 0; i--) {
                        GpSingleProfile curProfile = mProfiles.get(i);
                        readyProfile(curProfile, currentPlayerId, curY);
                        curY += GpSingleProfile.GFX_HEIGHT_BACKGROUND + HEIGHT_BETWEEN_PROFILES;
                        pics.add(curProfile.getUserPicture());
                    }
                    // Pictures are queued in placement order, bottom row first.
                    curMain.googlePlusHelper.chainLoadPictures(pics);
                }
            }
        });

        mCanScroll = mHeight > mParentHeight;
        setContentSize(mWidth, mHeight);
    }

    /**
     * Creates a profile for the user
     * @param main game main
     * @param userIndex user's index in score list
     */
    private void createProfile(MainGroup main, int userIndex, LeaderboardScoreBuffer scores) {
        // Maps the reversed loop index back to the buffer: with 5 scores, userIndex 4 reads entry
        // 0.
        int scoreIndex = scores.getCount() - 1 - userIndex;
        LeaderboardScore info = scores.get(scoreIndex);
        GpSingleProfile curProfile = new GpSingleProfile(main, mFrameSupply, mConstants);
        Player player = info.getScoreHolder();
        curProfile.setData(player, info.getScoreHolderDisplayName(), info.getRawScore(), info.getRank());
        mProfiles.add(curProfile);
    }

    private void readyProfile(GpSingleProfile curProfile, String currentPlayer, float y) {
        // Only the row whose player id matches the signed-in player is marked as active. The
        // position set here replaces the one GpSingleProfile.init sets.
        curProfile.init(curProfile.getUserId().equals(currentPlayer));
        curProfile.setAnchorPoint(0.5f, 0.5f);
        curProfile.setPosition(mWidth * 0.5f, y);
        addChild(curProfile);
    }

    /**
     * Used to determine which profile is meant upon touching the screen
     * @param buttons the buttons to check for touch event
     * @param pos position input
     * @return index of the button that is supposed to be activated, -1 if no button was pressed
     */
    protected int getTouchedButton(ArrayList<GpSingleProfile> buttons, CGPoint pos) {
        // Scans from the last row and returns -1 when the point hits no row.
        int touched = -1;
        for(int i = buttons.size() - 1; i >= 0; i--) {
            GpSingleProfile button = buttons.get(i);
            if(onPress(button, pos)) {
                touched = buttons.indexOf(button);
                break;
            }
        }
        return touched;
    }
    /**
     * Hit test in the parent's coordinate space, using position, anchor and unscaled content size.
     * The 1.04 press scale does not enlarge the area, and points exactly on an edge miss.
     */
    protected boolean onPress(CCNode button, CGPoint pos) {
        float width = button.contentSize().width;
        float height = button.contentSize().height;
        return (pos.x > button.position.x - button.anchorPoint().x * width
                && pos.x < button.position.x + (1 - button.anchorPoint().x) * width
                && pos.y > button.position.y - button.anchorPoint().y * height
                && pos.y < button.position.y + (1 - button.anchorPoint().y) * height);
    }

    @Override
    public boolean ccTouchBegan(UITouch e) {
        boolean handled = false;
        // The touch is claimed only when it starts on a row. Because claimed touches are
        // swallowed, touches on empty space stay available to other delegates. mTouchStart is kept
        // in GL coordinates so later deltas are unaffected by this node scrolling.
        if(mTouchState == TOUCH_UNDEFINED) {
            CGPoint viewLoc = e.locationInView();
            CGPoint glPos = CCDirector.sharedDirector().convertToGL(viewLoc);
            CGPoint nodeRelatedPos = convertToNodeSpace(glPos);
            mTouchStart.set(glPos);
            mTouchedButton = getTouchedButton(mProfiles, nodeRelatedPos);
            if(mTouchedButton != -1) {
                handled = true;
                mTouchState = TOUCH_PROFILE;
                scaleButtonUp(mProfiles.get(mTouchedButton));
            } else {
                mTouchState = TOUCH_UNDEFINED;
            }
        }
        return handled;
    }

    @Override
    public void ccTouchMoved(UITouch e) {
        if(mTouchState != TOUCH_UNDEFINED) {
            CGPoint viewLoc = e.locationInView();
            CGPoint glPos = CCDirector.sharedDirector().convertToGL(viewLoc);
            float dx = glPos.x - mTouchStart.x;
            float dy = glPos.y - mTouchStart.y;
            if(mTouchState == TOUCH_PROFILE) {
                // TOUCH_TAP_LIMIT is compared with the squared distance, so 400 means a 20-pixel
                // radius before a press becomes a drag.
                if(dx*dx + dy*dy > TOUCH_TAP_LIMIT) {
                    endScaleOnButtons(mProfiles);
                    // Moving past the limit always cancels the press. It becomes a scroll only
                    // when the list is taller than the parent, with the start point and pending
                    // scroll reset here.
                    if(mCanScroll) {
                        mTouchStart = glPos;
                        mScrollY = 0;
                        mTouchState = TOUCH_SCROLL;
                    } else {
                        mTouchState = TOUCH_UNDEFINED;
                    }
                }
            } else if(mTouchState == TOUCH_SCROLL) {
                    // Deltas accumulate in mScrollY until the next update() consumes them, so
                    // several moves within one frame are not lost.
                    mScrollY += dy;
                    mTouchStart = glPos;
            }
        }
    }
    @Override
    public void ccTouchEnded(UITouch e) {
        if(mTouchState != TOUCH_UNDEFINED) {
            // Every row is scaled back down, not only the pressed one.
            endScaleOnButtons(mProfiles);
            if(mTouchState == TOUCH_PROFILE) {
            }
            mScrollY = 0;
            mTouchState = TOUCH_UNDEFINED;
        }
    }
    @Override
    public void ccTouchCancelled(UITouch e) {
        // A cancelled touch is handled exactly like an ended one.
        ccTouchEnded(e);
    }
    public void endScaleOnButtons(ArrayList<GpSingleProfile> buttons) {
        for(int i = buttons.size() - 1; i >= 0; i--) {
            GpSingleProfile button = buttons.get(i);
            // The tagged scale-up is stopped before the untagged scale-down starts, so the two
            // scale actions never run together.
            button.stopActionByTag(TAG_BUTTON_ANIM);
            scaleButtonDown(button);
        }
    }
    public void scaleButtonUp(CCNode button) {
        // A row already scaling up under the tag is not given a second scale-up.
        if (button.getActionByTag(TAG_BUTTON_ANIM) == null) {
            CCActionInterval.CCScaleTo buttonScale;
            buttonScale = (CCActionInterval.CCScaleTo) CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,
                    0.1f, 1.04f);
            buttonScale.setTag(TAG_BUTTON_ANIM);
            button.runAction(buttonScale);
        }
    }
    public void scaleButtonDown(CCNode button) {
        CCActionInterval.CCScaleTo buttonScale;
        buttonScale = (CCActionInterval.CCScaleTo) CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,
                0.1f, 1.00f);
        button.runAction(buttonScale);
    }
    @Override
    public void onEnter() {
        super.onEnter();
        scheduleUpdate();
        // Registers at priority 0 with swallowing on. onExit removes the delegate so no touches
        // arrive after the node leaves the scene.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
    }
    @Override
    public void onExit() {
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        unscheduleUpdate();
        super.onExit();
    }
    @Override
    public void update(float dt) {
        // Moves the node by the accumulated drag, keeping its y within [mParentHeight, mHeight].
        if(mTouchState == TOUCH_SCROLL) {
            float curPosX = position.x;
            float curPosY = position.y;
            float nextY = curPosY + mScrollY;
            if (nextY >= mParentHeight && nextY <= mHeight) {
                setPosition(curPosX, nextY);
            } else if (nextY < mParentHeight) {
                setPosition(curPosX, mParentHeight);
            } else if (nextY > mHeight) {
                setPosition(curPosX, mHeight);
            }
            // With mHeight 300, mParentHeight 200 and nextY 250, the fraction is 0.5 and the bar
            // gets 0.5; nextY equal to mParentHeight gives 1. The scrollSpace check skips lists
            // that fit, avoiding a zero or negative divisor.
            float scrollSpace = mHeight - mParentHeight;
            if(scrollSpace > 0) {
                float heightPercentage = (nextY - mParentHeight)/scrollSpace;
                mParentListNode.updateBarPosition(1 - heightPercentage);
            }
            // Cleared each frame, so one drag delta moves the node only once.
            mScrollY = 0;
        }
    }
}
