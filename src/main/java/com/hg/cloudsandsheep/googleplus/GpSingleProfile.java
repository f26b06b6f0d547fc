package com.hg.cloudsandsheep.googleplus;

import android.graphics.Paint;

import com.google.android.gms.games.Player;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.menu.MenuGraphics;

/**
 * Visual representation of a single profile in the score list
 *
 */
public class GpSingleProfile extends CCNode {
    /**
     * Background sprite of the entry
     */
    private CCSprite mBackground;
    /**
     * total width of background graphics in pixels
     */
    public static final float GFX_WIDTH_BACKGROUND = 154f;
    /**
     * total height of background graphics in pixels
     */
    public static final float GFX_HEIGHT_BACKGROUND = 45f;
    /**
     * picture position in button
     */
    private static final float POS_PICTURE_X = 8.5f;
    /**
     * picture position in button
     */
    private static final float POS_PICTURE_Y = 11.5f;
    /**
     * font size of user name label
     */
    private static final int FONT_SIZE = 14;
    /**
     * font size for "connect"-label on facebook button
     */
    private static final int FONT_SIZE_BUTTON = 12;
    /**
     * minimal expected score a user might have
     */
    private static final int MIN_SELF_SCORE = 0;
    /**
     * user name label position
     */
    private static final float POS_LABELNAME_X = 44f;
    /**
     * user name label position
     */
    private static final float POS_LABELNAME_Y = 27f;
    /**
     * action label position
     */
    private static final float POS_LABELACTION_X = 34f;
    /**
     * action label position
     */
    private static final float POS_LABELACTION_Y = 3f;
    /**
     * user score label position
     */
    private static final float POS_LABELLEVEL_X = -10f;
    /**
     * user score label position
     */
    private static final float POS_LABELLEVEL_Y = 8f;
    /**
     * button position
     */
    private static final float POS_BUTTON_X = 7f;
    /**
     * button position
     */
    private static final float POS_BUTTON_Y = 6f;
    /**
     * x position of label that displays the user rank
     */
    private static final float POS_LABELRANK_X1 = 9.5f;
    /**
     * x position of label that displays the user rank
     */
    private static final float POS_LABELRANK_X2 = 12f;
    /**
     * x position of label that displays the user rank
     */
    private static final float POS_LABELRANK_X3 = 15f;
    /**
     * y position of label that displays the user rank
     */
    private static final float POS_LABELRANK_Y = 4.5f;
    /**
     * x position of background graphics for user rank
     */
    private static final float POS_BGRANK_X = 39f;
    /**
     * y position of background graphics for user rank
     */
    private static final float POS_BGRANK_Y = 4f;
    /**
     * constant width of label that displays the user name
     */
    private static final float TEXT_WIDTH_NAME = 80f;

    /**
     * constant width of label that displays the user rank
     */
    private static final float TEXT_WIDTH_RANK = 20f;

    /**
     * constant height of label that displays the user name
     */
    private static final float TEXT_HEIGHT_NAME = 17f;

    /**
     * constant height of label that displays the user rank
     */
    private static final float TEXT_HEIGHT_RANK = 15f;
    /**
     * constant height of label that displays the user level
     */
    private static final float TEXT_HEIGHT_LEVEL = 17f;
    /**
     * constant width of label that displays the user level
     */
    private static final float TEXT_WIDTH_LEVEL = 60f;
    /**
     * dimensions for text that the "connect"-button has
     */
    private static final float TEXT_WIDTH_ACTION = 68f;
    /**
     * dimensions for text that the "connect"-button has
     */
    private static final float TEXT_HEIGHT_ACTION = 16f;
    /**
     * Label that displays the user's name
     */
    private LabelTTF mLabelName;

    /**
     * Label that displays the user's level
     */
    private LabelTTF mLabelLevel;
    /**
     * Label that displays the user's rank
     */
    private LabelTTF mLabelRank;


    /**
     * Text that the "connect"-button has
     */
    private LabelTTF mActionText;

    /**
     * user name that the user has chosen
     */
    private String mUserName = "";

    /**
     * current outline color
     */
    private CCTypes.ccColor3B mCurrentColorOutline = new CCTypes.ccColor3B();

    /**
     * current color
     */
    private CCTypes.ccColor3B mCurrentColor = new CCTypes.ccColor3B();

    /**
     * Supplier of the profile entry graphics
     */
    private MenuGraphics mFrameSupply;

    /**
     * Object that is used to access various resources of the game
     */
    private Constants mConstants;

    /**
     * player id
     */
    private String mUid;

    /**
     * user's raw leaderboard score
     */
    private long mUserLevelNumber;

    /**
     * user's leaderboard rank
     */
    private long mUserRank;

    /**
     * true if this entry belongs to the signed-in player
     */
    private boolean mIsSignedInUser;

    /**
     * Starts with the default picture frame. The real image is loaded later from the URI tag set
     * in initPicture.
     */
    private GpUserPicture mPicture;

    /**
     * background that displays the user rank
     */
    private CCSprite mBackgroundRank;
    /**
     * main group of the game
     */
    private MainGroup mMain;
    /**
     * Frozen copy from setData, read by initPicture after the score buffer is closed.
     */
    private Player mPlayer;

    /**
     * Constructor
     *
     * @param main game main
     * @param frameSupply menu graphics holder
     * @param constants game data
     */
    public GpSingleProfile(MainGroup main, MenuGraphics frameSupply, Constants constants) {
        mFrameSupply = frameSupply;
        mConstants = constants;
        mMain = main;
    }

    /**
     * Must follow setData: the labels use the stored name, score and rank, and initPicture
     * dereferences mPlayer. The signed-in player gets the logged-in frame, others the green one.
     */
    public void init(boolean isActivePlayer) {
        super.init();
        this.mIsSignedInUser = isActivePlayer;
        setAnchorPoint(0.5f, 0.5f);
        setPosition(0, GFX_HEIGHT_BACKGROUND * 0.5f);
        setContentSize(GFX_WIDTH_BACKGROUND, GFX_HEIGHT_BACKGROUND);

        CCSpriteFrame bgFrame;
        if (isActivePlayer) {
            bgFrame = mFrameSupply.getFacebookFrameButtonLoggedIn();
        } else {
            bgFrame = mFrameSupply.getFacebookFrameButtonProfileGreen();
        }
        mBackground = CCSprite.spriteWithSpriteFrame(bgFrame);
        // Children hang off the background anchored at its lower-left corner, so the POS_
        // constants are pixel offsets from the row's lower-left corner.
        mBackground.setAnchorPoint(0, 0);
        mBackground.setPosition(0, 0);
        addChild(mBackground);

        initPicture();
        initName();
        initRank();
        initLevelNumber();
    }

    /**
     * Initiates a text label that displays the user's level number in the profile list node
     */
    private void initLevelNumber() {
        String desiredString = Long.toString(mUserLevelNumber);
        // createText reads mCurrentColor and mCurrentColorOutline, so these must be set right
        // before each label is made.
        mCurrentColor.set(255, 255, 255);
        mCurrentColorOutline.set(150, 134, 88);
        mLabelLevel = createText(desiredString, FONT_SIZE, TEXT_WIDTH_LEVEL, TEXT_HEIGHT_LEVEL, 0.0f, Paint.Align.RIGHT);
        // Replaces the anchor set by createText. The right edge sits at 144 (154 - 10); with a
        // 17-pixel-high label the centre is at 8 + 8.5 = 16.5, which keeps the bottom at y 8.
        mLabelLevel.setAnchorPoint(1.0f, 0.5f);
        CGGeometry.CGSize labSize = mLabelLevel.contentSize();
        mLabelLevel.setPosition(GFX_WIDTH_BACKGROUND - 10, POS_LABELLEVEL_Y + labSize.height * 0.5f);
        mBackground.addChild(mLabelLevel);
        createTextShadow(desiredString, FONT_SIZE, TEXT_WIDTH_LEVEL, TEXT_HEIGHT_LEVEL, 0.0f, Paint.Align.RIGHT, mLabelLevel);
    }

    /**
     * Initiates a text label that displays the user's rank in the profile list node
     */
    private void initRank() {
        // The rank frame and the label x use the same digit thresholds: under 10, 10 to 99, and
        // everything else. Ranks of 1000 or more share the three-digit frame.
        CCSpriteFrame bgRank = chooseRankBackground(mUserRank);
        mBackgroundRank = CCSprite.spriteWithSpriteFrame(bgRank);
        mBackgroundRank.setAnchorPoint(0, 0);
        mBackgroundRank.setPosition(POS_BGRANK_X, POS_BGRANK_Y);
        mBackground.addChild(mBackgroundRank);

        mCurrentColor.set(255, 255, 255);
        mCurrentColorOutline.set(192, 174, 123);
        String rank = Long.toString(mUserRank);
        mLabelRank = LabelTTF.labelRect(rank, TEXT_WIDTH_RANK, TEXT_HEIGHT_RANK, Paint.Align.CENTER, mConstants.fontRegular, FONT_SIZE);
        mLabelRank.setColor(mCurrentColor);
        // Centre-bottom anchor, so the chosen x is the text's horizontal centre inside the rank
        // frame.
        mLabelRank.setAnchorPoint(0.5f, 0.0f);
        mBackgroundRank.addChild(mLabelRank);
        float x = POS_LABELRANK_X3;
        if (mUserRank < 10) {
            x = POS_LABELRANK_X1;
        } else if (mUserRank >= 10 && mUserRank < 100) {
            x = POS_LABELRANK_X2;
        }
        mLabelRank.setPosition(x, POS_LABELRANK_Y);
    }

    /**
     * Initiates the user picture in the profile list node
     */
    private void initPicture() {
        CCSpriteFrame frame = mFrameSupply.getFacebookFrameDefaultPicture();
        mPicture = new GpUserPicture();
        mPicture.init();
        mPicture.setDisplayFrame(frame);
        mPicture.setAnchorPoint(0, 0);
        mPicture.setPosition(POS_PICTURE_X, POS_PICTURE_Y);
        mBackground.addChild(mPicture);
        // Players without an icon keep the default frame, since no URI tag is set for them.
        if (mPlayer.hasIconImage()) {
            mPicture.setUriTag(mPlayer.getIconImageUri());
        }
    }

    public GpUserPicture getUserPicture() {
        return mPicture;
    }

    /**
     * Initiates a user name text label for the profile list node
     */
    private void initName() {
        // An empty name adds no label and leaves mLabelName null.
        if (mUserName.length() > 0) {
            mCurrentColor.set(255, 255, 255);
            mCurrentColorOutline.set(150, 134, 88);
            mLabelName = createText(mUserName, FONT_SIZE, TEXT_WIDTH_NAME, TEXT_HEIGHT_NAME, 0.0f, Paint.Align.LEFT);
            mLabelName.setPosition(POS_LABELNAME_X, POS_LABELNAME_Y);
            mBackground.addChild(mLabelName);
            createTextShadow(mUserName, FONT_SIZE, TEXT_WIDTH_NAME, TEXT_HEIGHT_NAME, 0.0f, Paint.Align.LEFT, mLabelName);
        }
    }

    private LabelTTF createText(String text, int fontSize, float textWidth, float textHeight, float anchorX, Paint.Align align) {
        // Drawn with the current outline colour; the shadow copy made below has no outline.
        LabelTTF result = LabelTTF.labelRect(text, textWidth, textHeight, align, mConstants.fontRegular, fontSize, mCurrentColorOutline);
        result.setAnchorPoint(anchorX, 0.0f);
        result.setColor(mCurrentColor);
        return result;
    }

    private LabelTTF createTextShadow(String text, int fontSize, float textWidth, float textHeight, float anchorX, Paint.Align align, LabelTTF parentText) {
        LabelTTF result = LabelTTF.labelRect(text, textWidth, textHeight, align, mConstants.fontRegular, fontSize);
        result.setAnchorPoint(anchorX, 0.0f);
        // Offset 1.5 right and 1.5 down from the label, at opacity 64 of 255 (about a quarter). Z
        // -1 draws it behind its parent label.
        result.setPosition(1.5f, -1.5f);
        result.setColor(0, 0, 0);
        result.setOpacity(64);
        parentText.addChild(result, -1);
        return result;
    }

    /**
     * Switches the background to the green profile frame
     */
    public void setSelf() {
        // Uses the same green frame that init gives to rows of other players.
        CCSpriteFrame backgroundFrame = mFrameSupply.getFacebookFrameButtonProfileGreen();
        mBackground.setDisplayFrame(backgroundFrame);
    }

    public String getUserId() {
        return mUid;
    }

    /**
     * Sets the data for this entry in the profile list node
     *
     * @param player   player that holds the score
     * @param name     display name of the player
     * @param rawScore user's raw score
     * @param rank     user's rank
     */
    public void setData(Player player, String name, long rawScore, long rank) {
        // freeze() gives an immutable copy that stays valid after the leaderboard buffer is
        // closed. The id is also read here, before the close.
        mPlayer = player.freeze();
        mUid = player.getPlayerId();
        mUserName = name;
        mUserLevelNumber = rawScore;
        mUserRank = rank;
    }

    /**
     * Choose background graphics depending on the number of digits that is needed to display the rank
     *
     * @param rank users rank
     * @return graphical background image for the user rank
     */
    public CCSpriteFrame chooseRankBackground(long rank) {
        CCSpriteFrame desiredFrame;
        // Same thresholds as the rank label x in initRank. Any rank below 10, including zero or
        // negative values, gets the one-digit frame.
        if (rank < 10) {
            desiredFrame = mFrameSupply.getFacebookFrameRankBg1();
        } else if (rank >= 10 && rank < 100) {
            desiredFrame = mFrameSupply.getFacebookFrameRankBg2();
        } else {
            desiredFrame = mFrameSupply.getFacebookFrameRankBg3();
        }
        return desiredFrame;
    }

    public long getUserRank() {
        return mUserRank;
    }
}
