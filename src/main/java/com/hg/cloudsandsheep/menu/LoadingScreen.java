/*
 * Shows a loading panel with blinking dots and walks a fixed, timer-driven sequence of steps. The
 * steps preload textures, trigger ads when the screen was opened from a pasture, create the
 * pasture when none was given, and then either hand off to the pasture transition or show the
 * Google+ friend list. In the Google+ case the panel then switches to a start view with a play
 * button and, for an existing pasture, a score box. Tapping play, or a Google+ state change to 0
 * while the friend list is shown, calls progressToGame, which animates the screen out and queues
 * the scene replacement. Both factories set their fields before init(), because init builds the
 * panel first and then the text and button, which read those fields.
 */
package com.hg.cloudsandsheep.menu;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineOut;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition.CCTransitionScene;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.cocos2dextensions.ComboAction;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.googleplus.GooglePlusController.IGooglePluseStateObserver;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;
import java.util.Random;

public class LoadingScreen extends CCScene implements CCTargetedTouchDelegate, IGooglePluseStateObserver {

	/**
	 * Compared against the squared drag distance (dx*dx + dy*dy), so 400 means a finger that moves
	 * more than 20 units away from the press point cancels the press.
	 */
	public static final float TOUCH_TAP_LIMIT = 400;

	/**
	 * update() advances one step only after more than 0.1 s has built up. With steps 0 to 16, the
	 * sequence takes at least about 1.7 s, plus any time spent waiting in step 13.
	 */
	private static final float MIN_TIME_PER_DOT = 0.1f;

	/**
	 * Shifts the panel 30 units below the vertical centre of the screen.
	 */
	private static final float OFFSET_Y = -30;

	/**
	 * Used with POS_BUTTON_X to put the play button 27 units in from the panel's right edge when
	 * the button is a child of the panel.
	 */
	private static final float PANEL_WIDTH = 303f;

	private static final float POS_BUTTON_Y = 29;
	private static final float POS_BUTTON_X = 27;

	/**
	 * The loading text plus three dot widths is scaled down to fit this width. For example, a
	 * total of 350 gives mMainNode a scale of 280/350 = 0.8.
	 */
	private static final float ALLOWED_WIDTH = 280f;

	private static final int TEXT_START_GAME = R.string.T_MENU_START;

	private static final float ANIM_TIME = 0.25f;
	/**
	 * Step 16 polls the loading label for this tag to learn when the scale-out action has
	 * finished.
	 */
	private static final int TAG_ANIM_SCALEOUT = 42;
	private static final int TAG_ANIM_SCALEIN = 43;

	/**
	 * Width of the score node. SCORE_BOX_BORDER is the bottom padding below the total score, and
	 * SCORE_BOX_TOP is extra height added above the header.
	 */
	private static final float SCORE_BOX_WIDTH = 246;
	private static final float SCORE_BOX_BORDER = 25;
	private static final float SCORE_BOX_TOP = 100;

	private static final int NUMBER_OF_SMALL_CLOUDS = 16;

	private static final int[] LOADING_TEXTS = {
		R.string.T_MENU_LOADING_01,
		R.string.T_MENU_LOADING_02,
		R.string.T_MENU_LOADING_03,
		R.string.T_MENU_LOADING_04,
		R.string.T_MENU_LOADING_05,
		R.string.T_MENU_LOADING_06,
		R.string.T_MENU_LOADING_07,
		R.string.T_MENU_LOADING_08,
		R.string.T_MENU_LOADING_09,
		R.string.T_MENU_LOADING_10,
		R.string.T_MENU_LOADING_11,
	};

	/**
	 * Marks the press scale-up action, so scaleButtonUp does not start a second one and
	 * endScaleOnButtons can stop it.
	 */
	protected static final int TAG_BUTTON_ANIM = 44;

	private MainGroup mActivity;
	private Constants mConstants;

	private CCLayerColor mFullLayer;
	private CCNode mMainNode;

	private LabelTTF mTextMain;
	private LabelTTF[] mDots;
	private LabelTTF mTextStart;
	private CCSprite mPanel;

	private CCScaleTo mScaleOutTextLoading;
	private CCScaleTo mScaleInTextStart;
	private CCFadeIn mFadeInButtonStart;

	private PastureScene mPasture;
	private CCSprite mButtonPlay;
	/**
	 * GL-space point where the current press began. ccTouchMoved measures drag distance from it.
	 */
	protected CGPoint mTouchStart = new CGPoint();
	protected static final int TOUCH_UNDEFINED = 0;
	protected static final int TOUCH_BUTTON = 1;
	/**
	 * TOUCH_BUTTON only while a press that started on the play button is still a tap. Every
	 * cancel, end or long drag resets it to TOUCH_UNDEFINED.
	 */
	protected int mTouchState = TOUCH_UNDEFINED;
	private CCNode mScoreNode;

	private CCTransitionScene mTransition;

	/**
	 * Index of the next step in update(). mTime holds the seconds since the last step.
	 */
	private int mStep = 0;
	private float mTime = 0;

	/**
	 * Save slot passed to createPasture in initPasture. It stays -1 when the screen is built from
	 * an existing pasture, because then no pasture is created.
	 */
	int mTargetSlot = -1;

	/**
	 * mShowInterstitial and mShowScore are both true only when created through createWithPasture.
	 */
	private boolean mShowInterstitial = false;
	private boolean mShowScore = false;
	/**
	 * Set by initPasture: true when a pasture already existed, which makes startTransition use
	 * TransitionLoadingPop instead of TransitionLoadingToPasture.
	 */
	private boolean mLevelProgress;
	/**
	 * Makes progressToGame run its body at most once, even if both a tap and a Google+ callback
	 * arrive.
	 */
	private boolean mIsClosing = false;

	/**
	 * Set once the friend list has been shown. onGooglePlusStateChanged ignores state changes
	 * until then.
	 */
	private boolean mFacebookStage = false;

	/**
	 * Opens a new game from a save slot. No pasture exists yet, so step 14 creates it, and no ads
	 * or score box are shown.
	 */
	public static LoadingScreen createWithTargetSlot (int saveSlot, MainGroup activity, Constants constants) {
		LoadingScreen result = new LoadingScreen();

		result.mConstants = constants;
		result.mTargetSlot = saveSlot;
		result.mActivity = activity;
		result.mShowInterstitial = false;
		result.mShowScore = false;
		result.init();

		return result;
	}

	/**
	 * Returns to a running pasture. Ads are triggered, the score box is shown if the Google+ path
	 * is taken, and the transition pops back to the given pasture.
	 */
	public static LoadingScreen createWithPasture (PastureScene pasture) {
		LoadingScreen result = new LoadingScreen();

		result.mPasture = pasture;
		result.mActivity = pasture.getMain();
		result.mConstants = pasture.constants;
		result.mShowInterstitial = true;
		result.mShowScore = true;
		result.init();

		return result;
	}

	public MainGroup getMain () {
		return mActivity;
	}

	/**
	 * Builds the loading label, three dots and the hidden start label inside mMainNode, then
	 * attaches that node to mPanel. initPanel must already have run, because the node's position
	 * is taken from the panel's size.
	 */
	private void initText() {
		mMainNode = CCNode.node(CCNode.class);
		// Math.random() is below 1, so the index ranges from 0 to 10 and never reaches the array
		// length.
		int loadingText = LOADING_TEXTS[(int)(Math.random()*LOADING_TEXTS.length)];

		String text;

		CCTypes.ccColor3B colorBlack = new CCTypes.ccColor3B(0,0,0);
		CCTypes.ccColor3B colorText = new CCTypes.ccColor3B(255, 244, 100);

		text = ResHandler.getString(loadingText);
		int textSize = 24;
		mTextMain = LabelTTF.labelWithString(text, mConstants.fontBold, textSize, colorBlack);
		mTextMain.setAnchorPoint(0.5f, 0.5f);
		mTextMain.setColor(colorText);
		{
			// The black copy sits at offset (1,-1) and z -1 behind its parent, forming a drop
			// shadow. Anchor 0,0 aligns it with the parent's own content box.
			LabelTTF shadowText = LabelTTF.labelWithString(text, mConstants.fontBold, textSize, null);
			shadowText.setColor(colorBlack);
			shadowText.setPosition(1, -1);
			shadowText.setOpacityModifyRGB(true);
			shadowText.setAnchorPoint(0,0);
			mTextMain.addChild(shadowText, -1);
		}
		mMainNode.addChild(mTextMain,2);


		mDots = new LabelTTF[3];
		int i;
		for (i=0; i < mDots.length; i++) {
			mDots[i] = LabelTTF.labelWithString(".", mConstants.fontBold, textSize, colorBlack);
			mDots[i].setColor(colorText);
			LabelTTF shadowDot = LabelTTF.labelWithString(".", mConstants.fontBold, textSize, null);
			shadowDot.setColor(colorBlack);
			shadowDot.setPosition(1,-1);
			shadowDot.setAnchorPoint(0,0);
			mDots[i].addChild(shadowDot, -1);
		}

		float mainTextW = mTextMain.contentSize().width;
		float dotW = mDots[0].contentSize().width;
		// Example: main text 200 wide and dots 8 wide give 224, which fits, so no scaling is
		// applied.
		float width = mainTextW + 3*dotW;
		if (width > ALLOWED_WIDTH) {
			float scale = ALLOWED_WIDTH/width;
			mMainNode.setScale(scale);
		}

		text = ResHandler.getString(TEXT_START_GAME);
		textSize = 32;
		mTextStart = LabelTTF.labelWithString(text, mConstants.fontRegular, textSize, colorBlack);
		mTextStart.setAnchorPoint(0.5f, 0.5f);
		mTextStart.setColor(colorText);
		{
			LabelTTF shadowText = LabelTTF.labelWithString(text, mConstants.fontRegular, textSize, null);
			shadowText.setColor(colorBlack);
			shadowText.setPosition(1, -1);
			shadowText.setOpacityModifyRGB(true);
			shadowText.setAnchorPoint(0,0);
			mTextStart.addChild(shadowText, -1);
		}
		mTextStart.setVisible(false);
		// Horizontal scale 0 keeps the label flat even once made visible, until mScaleInTextStart
		// grows it to 1,1.
		mTextStart.setScaleX(0);
		mTextStart.setScaleY(1);
		mMainNode.addChild(mTextStart,2);

		float x=0;
		float y=0;

		mTextMain.setPosition(x,y);
		mTextStart.setPosition(x,y);
		// The main label is centred at x 0, so its right edge is at half its width. The dots
		// follow 3 units after that, each dotW+1 apart. For example, width 200 and dotW 8 give
		// 103, 112 and 121.
		x+=mainTextW*0.5f+3;
		for (i=0; i < mDots.length; i++) {
			mDots[i].setPosition(x,y);
			x+=dotW+1;
			mMainNode.addChild(mDots[i],3 + i);
		}

		CGSize size = mPanel.contentSize();
		// Centres the text horizontally on the panel at 30% of the panel's height.
		mMainNode.setPosition(size.width*0.5f, size.height*0.3f);
		mPanel.addChild(mMainNode, 5);

		initAnimations();
		initPlayButton();
	}


	/**
	 * Places the play button hidden and fully transparent. ccTouchBegan needs it visible, so it
	 * cannot be pressed before changeToStartView shows it.
	 */
	private void initPlayButton() {
		mButtonPlay = CCSprite.spriteWithSpriteFrameName("pause_shop_button_play.png");
		mButtonPlay.setAnchorPoint(0.5f, 0.5f);
		float winwidth = CCDirector.sharedDirector().winSize().width;
		float panelmax = 482f;

		float posx;
		// Without a score box and on screens wider than 482, the button rides on the panel.
		// Otherwise it is added to the scene at z 75, 27 units in from the screen's right edge.
		if (!(mShowScore) && panelmax < winwidth) { // adjust the button pos depending on the screen width
			posx = PANEL_WIDTH-POS_BUTTON_X;
			mPanel.addChild(mButtonPlay);
		}
		else {
			posx = winwidth - POS_BUTTON_X;
			addChild(mButtonPlay,75);
		}
		mButtonPlay.setPosition(posx, POS_BUTTON_Y);

		mButtonPlay.setOpacity(0);
		mButtonPlay.setVisible(false);
	}

	private void initAnimations () {
		// Shrinks only the x scale to 0, the mirror of the start label's starting state. Each of
		// these action objects is run only once.
		mScaleOutTextLoading = CCScaleTo.actionWithDuration(CCScaleTo.class, ANIM_TIME, 0,1);
		mScaleOutTextLoading.setTag(TAG_ANIM_SCALEOUT);
		mScaleInTextStart = CCScaleTo.actionWithDuration(CCScaleTo.class, ANIM_TIME, 1,1);
		mScaleInTextStart.setTag(TAG_ANIM_SCALEIN);
		mFadeInButtonStart = CCFadeIn.actionWithDuration(CCFadeIn.class, ANIM_TIME);
	}

	/**
	 * Called in step 14, after the texture loads and any ad wait, so a new pasture is created only
	 * late in the sequence.
	 */
	private void initPasture() {
		if (mPasture == null) {
			mPasture = mActivity.createPasture(mTargetSlot);
			mLevelProgress = false;
		} else {
			mLevelProgress = true;
		}
	}

	/**
	 * Adds the panel at z 4, above the white full-screen layer at z 1, with a faint shadow and a
	 * sheep sprite as children.
	 */
	private void initPanel() {
		CGSize screenSize = CCDirector.sharedDirector().winSize();
		mPanel = CCSprite.spriteWithSpriteFrameName("pause_panel.png");
		mPanel.setAnchorPoint(0.5f, 0.3f);
		mPanel.setPosition(screenSize.width*0.5f, screenSize.height*0.5f + OFFSET_Y);
		addChild(mPanel,4);

		CGSize size = mPanel.contentSize();
		CCSprite shadow = CCSprite.spriteWithSpriteFrameName("pause_shadow.png");
		shadow.setPosition(size.width*0.5f, 65);
		shadow.setOpacity(50);
		shadow.setScale(0.8f);
		mPanel.addChild(shadow);

		CCSprite sheep = CCSprite.spriteWithSpriteFrameName("popupsheep01.png");
		sheep.setPosition(size.width*0.5f, 115);
		mPanel.addChild(sheep);
	}

	/**
	 * The outline colour is passed as labelWithString's fourth argument, the same slot initText
	 * fills with black or null. The optional shadow is the same offset black copy at z -1.
	 */
	private LabelTTF makeText (String text, int textSize, ccColor3B color, ccColor3B outline, boolean shadow) {
		LabelTTF result = LabelTTF.labelWithString(text, mConstants.fontBold, textSize, outline);
		result.setColor(color);
		if (shadow) {
			ccColor3B colorBlack = new ccColor3B(0,0,0);
			LabelTTF shadowText = LabelTTF.labelWithString(text, mConstants.fontBold, textSize, null);
			shadowText.setColor(colorBlack);
			shadowText.setPosition(1, -1);
			shadowText.setOpacityModifyRGB(true);
			shadowText.setAnchorPoint(0,0);
			result.addChild(shadowText, -1);
		}
		return result;
	}

	/**
	 * Builds the score background from seven sprites sized to mScoreNode's content size, so
	 * initScoreStuff must set that size first. Negative z orders keep every piece behind the
	 * labels, which were added at z 0.
	 */
	private void initScorePanel () {
		CGSize boxsize = mScoreNode.contentSize();

		CCSprite top = CCSprite.spriteWithSpriteFrameName("score_panel01.png");
		CCSprite left = CCSprite.spriteWithSpriteFrameName("score_panel02.png");
		CCSprite center = CCSprite.spriteWithSpriteFrameName("score_panel03.png");
		CCSprite right = CCSprite.spriteWithSpriteFrameName("score_panel04.png");

		CCSprite bottomleft = CCSprite.spriteWithSpriteFrameName ("score_panel05.png");
		CCSprite bottomcenter = CCSprite.spriteWithSpriteFrameName ("score_panel06.png");
		CCSprite bottomright = CCSprite.spriteWithSpriteFrameName ("score_panel07.png");

		// The stretchable pieces are scaled as if they were 25 units across. For example, width
		// 246 gives scaleW = (246+6-50)/25 = 8.08, and a content height of 260 gives scaleH =
		// (260+6-125)/25 = 5.64.
		float scaleH = (boxsize.height+6-SCORE_BOX_TOP-SCORE_BOX_BORDER)/25f;
		float scaleW = (boxsize.width+6-SCORE_BOX_BORDER*2)/25f;
		top.setAnchorPoint(0, 1);
		top.setPosition(0,boxsize.height);
		left.setAnchorPoint(0, 0);
		left.setPosition(0,22);
		left.setScaleY(scaleH);
		center.setAnchorPoint(0,0);
		center.setPosition(22,22);
		center.setScaleX(scaleW);
		center.setScaleY(scaleH);
		right.setAnchorPoint(1, 0);
		right.setPosition(boxsize.width,22);
		right.setScaleY(scaleH);
		bottomleft.setAnchorPoint(0, 0);
		bottomleft.setPosition(0,0);
		bottomcenter.setAnchorPoint(0,0);
		bottomcenter.setPosition(22,0);
		bottomcenter.setScaleX(scaleW);
		bottomright.setAnchorPoint(1, 0);
		bottomright.setPosition(boxsize.width,0);

		mScoreNode.addChild(top,-1);
		mScoreNode.addChild(left,-20);
		mScoreNode.addChild(right,-21);
		mScoreNode.addChild(center,-40);
		mScoreNode.addChild(bottomleft,-11);
		mScoreNode.addChild(bottomright,-10);
		mScoreNode.addChild(bottomcenter,-39);
	}

	/**
	 * Called only from changeToStartView, when a pasture exists. It builds the score box labels
	 * from the pasture's current score and flock size.
	 */
	private void initScoreStuff() {
		int score = mPasture.levelControl.calculateCurrentScore();
		mPasture.levelControl.getLevel();
		int sheepcount = mPasture.sheepTracker.getFlockSize();
		// score is 10 points per level plus 5 points per sheep
		int levelnum = ((score - sheepcount*5)/10);
		if (levelnum < 1) levelnum = 1;

		mScoreNode = CCNode.node(CCNode.class);
		ccColor3B colorBlack = new ccColor3B(0,0,0);
		ccColor3B colorText = new ccColor3B(255,255,255);
		ccColor3B colorHead = new ccColor3B(255,244,100);

		String text = ResHandler.getString(R.string.T_SCORE_TOTAL_SCORE);
		int headSize = 24;
		int totalSize = 32;

		LabelTTF header = makeText(text,headSize,colorHead,colorBlack,true);
		header.setAnchorPoint(0.5f, 0);
		mScoreNode.addChild(header);

		float anchorX = 0.5f;

		String lvl_text = ResHandler.getString(R.string.T_STATISTICS_HEADLINE);
		StringBuffer lvlbuf = new StringBuffer(lvl_text);
		lvlbuf.append(" ");
		lvlbuf.append(levelnum);
		lvlbuf.append(" x ");
		lvlbuf.append(10);

		int textSize = 18;
		LabelTTF lvl = makeText(lvlbuf.toString(),textSize,colorText,colorBlack, false);
		lvl.setAnchorPoint(anchorX, 1);
		mScoreNode.addChild(lvl);

		StringBuffer sheeptext = new StringBuffer();
		sheeptext.append(ResHandler.getString(R.string.T_STATISTICS_BONUS_SHEEP).toUpperCase());
		sheeptext.append(": ");
		sheeptext.append(sheepcount);
		sheeptext.append(" x ");
		sheeptext.append(5);
		LabelTTF shp = makeText(sheeptext.toString(),textSize,colorText,colorBlack, false);
		shp.setAnchorPoint(anchorX, 1);
		mScoreNode.addChild(shp);

		StringBuffer scoretext = new StringBuffer();
		scoretext.append(score);
		LabelTTF scr = makeText(scoretext.toString(),totalSize,colorHead,colorBlack,true);
		scr.setAnchorPoint(anchorX, 1);
		mScoreNode.addChild(scr);

		// Labels are stacked upward from the bottom border. The total, bonus and level labels are
		// anchored at their tops, so each posy is a top edge, with half a bonus-label height as
		// the gap. The header sits 5 units above them, anchored at its bottom.
		float posx = SCORE_BOX_WIDTH*0.5f;
		float posy = SCORE_BOX_BORDER;
		float extraheight = shp.contentSize().height * 0.5f;
		posy += scr.contentSize().height;
		scr.setPosition(posx, posy);

		posy += shp.contentSize().height + extraheight;
		shp.setPosition(posx, posy);

		posy += lvl.contentSize().height + extraheight;
		lvl.setPosition(posx, posy);

		posy += 5;
		header.setPosition(posx, posy);

		posy += header.contentSize().height;
		// The height is the header's top edge plus SCORE_BOX_TOP, and initScorePanel sizes the
		// background from it.
		mScoreNode.setContentSize(SCORE_BOX_WIDTH, SCORE_BOX_TOP+posy);

		CGSize size = CCDirector.sharedDirector().winSize();
		mScoreNode.setAnchorPoint(0.5f, 0.5f);
		// Same x that startGooglePlusTransition moves the panel to, so the score box takes the
		// panel's place. It starts at scale 0 and changeToStartView scales it in.
		mScoreNode.setPosition((size.width + 179) * 0.5f, size.height*0.5f);
		addChild(mScoreNode,70);

		mScoreNode.setScale(0);
		initScorePanel();
	}

	/**
	 * Resets the step counter and closing flag, then adds an opaque white layer at z 1 as the
	 * backdrop before building the panel and text.
	 */
	@Override
	public void init() {
		super.init();
		mStep = 0;

		mIsClosing = false;

		mFullLayer = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new ccColor4B(255, 255, 255, 255));
		addChild(mFullLayer,1);


		initPanel();
		initText();
	}

	@Override
	public void cleanup() {
		// Stops the menu loop of the menu scene's background when this scene is cleaned up.
		mActivity.getMenuScene().getBackground().stopMenuLoop();
		super.cleanup();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Registers at priority 0 with swallowing on, so touches claimed by ccTouchBegan are not
		// passed to other targeted delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);

		// Only when returning from a pasture, the ad is animated away on the Android UI thread.
		// onExit animates it back under the same condition.
		if (mPasture != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.adAnimateDisappear();
				}
			});
		}
		mActivity.googlePlusHelper.registerObserver(this);
	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		// Steps start only after the enter transition finishes, so no texture loading or ad
		// triggering happens during it.
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		mActivity.googlePlusHelper.unregisterObserver(this);
		unscheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);

		if (mPasture != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.adAnimateAppear();
				}
			});
		}
		super.onExit();
	}

	@Override
	public void update(float dt) {

		mTime += dt;
		if ( mTime > MIN_TIME_PER_DOT) {
			mTime = 0;
			TextureWatch tw = TextureWatch.getInstance();
			switch (mStep) {
			// The first step hides the third dot and, when coming from a pasture, triggers the
			// interstitial.
			case 0:
				mDots[2].setVisible(false);
				if (mShowInterstitial)
					mActivity.triggerInterstitial();
				mStep++;
				break;
			// Steps 0 to 11 cycle the dots: hide the 3rd, 2nd and 1st, then show the 1st, 2nd and
			// 3rd, twice. Texture loads are spread over these ticks, one per tick.
			case 1:
				tw.load(3);
				mDots[1].setVisible(false);
				mStep++;
				break;
			case 2:
				mDots[0].setVisible(false);
				mStep++;
				break;
			case 3:
				tw.load(5);
				mDots[0].setVisible(true);
				mStep++;
				break;
			case 4:
				tw.load(1);
				mDots[1].setVisible(true);
				mStep++;
				break;
			case 5:
				tw.load(6);
				mDots[2].setVisible(true);
				mStep++;
				break;
			case 6:
				tw.load(4);
				mDots[2].setVisible(false);
				mStep++;
				break;
			case 7:
				tw.load(13);
				mDots[1].setVisible(false);
				mStep++;
				break;
			case 8:
				tw.load(7);
				mDots[0].setVisible(false);
				mStep++;
				break;
			case 9:
				tw.load(8);
				mDots[0].setVisible(true);
				mStep++;
				break;
			case 10:
				tw.load(17);
				mDots[1].setVisible(true);
				mStep++;
				break;
			case 11:
				mDots[2].setVisible(true);
				mStep++;
				break;
			case 12:
				mDots[2].setVisible(false);
				if (mShowInterstitial)
					mActivity.richAdTrigger();
				mStep++;
				break;
			case 13:
				// wait for the rich ad to finish when one may be shown
				if (!mShowInterstitial || mActivity.richAdHelper == null || (!mActivity.hasShowAds())) {
					mStep++;
					break;
				}
				// Polled each 0.1 s. The sequence stays on step 13 until the rich ad reports done.
				if (mActivity.richAdHelper.isDone()) {
					mStep++;
				}
				break;
			case 14:
				initPasture();
				mStep++;
				break;
			case 15:
				mDots[1].setVisible(false);
				// Signed-in players get the friend list and start view. Otherwise the transition
				// starts at once, and its unscheduleUpdate stops further steps.
				if (mActivity.googlePlusHelper.getHelper() != null && mActivity.googlePlusHelper.getHelper().isSignedIn()) {
					startGooglePlusTransition();
				} else {
					startTransition();
				}
				// mStep still moves to 16 below, but after startTransition no further update runs.
				if (mShowInterstitial && mActivity.richAdHelper != null) {
					mActivity.richAdHelper.forget();
				}
				mStep++;
				break;
			case 16:
				// Reached only on the Google+ path. It waits until the loading label's scale-out
				// action is no longer running before swapping in the start view.
				if (mTextMain.getActionByTag(TAG_ANIM_SCALEOUT) == null) {
					changeToStartView();
					mStep++;
				}
				break;
			default:
				break;
			}
		}
	}



	/**
	 * Shows the start label and play button with their prepared actions. For a pasture with a
	 * score, it builds the score box here and eases it in from scale 0.
	 */
	private void changeToStartView () {
		mTextStart.setVisible(true);
		mTextStart.runAction(mScaleInTextStart);
		mButtonPlay.setVisible(true);
		mButtonPlay.setOpacityModifyRGB(true);
		mButtonPlay.runAction(mFadeInButtonStart);
		if (mShowScore && mPasture != null) {
			initScoreStuff();
			CCScaleTo scalein = CCScaleTo.actionWithDuration(CCScaleTo.class, ANIM_TIME, 1);
			mScoreNode.runAction(CCEaseSineOut.actionWithAction(CCEaseSineOut.class, scalein));
		}
		// Clears any fit-to-width scale from initText, because the start label now replaces the
		// loading text.
		mMainNode.setScale(1);
	}

	private void deactivateDots() {
		for (int i=0; i < mDots.length; i++) {
			mDots[i].setVisible(false);
		}
	}

	/**
	 * Shrinks the loading text, hides the dots and slides the panel to x = (width+179)/2 over 0.5
	 * s. With a score box, the panel also shrinks to 0.1 and hides, leaving that spot to the score
	 * node. The friend list is then shown with this screen as its owner.
	 */
	private void startGooglePlusTransition() {
		mFacebookStage = true;

		mTextMain.runAction(mScaleOutTextLoading);
		deactivateDots();

		CGSize winSize = CCDirector.sharedDirector().winSize();
		CCMoveTo moveinpanl = CCMoveTo.actionWithDuration(CCMoveTo.class, 0.5f,
				(winSize.width + 179) * 0.5f, mPanel.position.y);
		mPanel.runAction(moveinpanl);

		if (mShowScore) {
			CCScaleTo scaledown = CCScaleTo.actionWithDuration(CCScaleTo.class, ANIM_TIME, 0.1f);
			CCHide hide = CCHide.action(CCHide.class);
			CCSequence seq = CCSequence.actionOne(scaledown, hide);
			mPanel.runAction(seq);
		}

		MenuGraphics frameSupply = MenuGraphics.getInstance();
		mActivity.googlePlusHelper.setFriendListRecreate();
		mActivity.googlePlusHelper.showFriendList(this, frameSupply, mConstants, winSize.height);
		mActivity.googlePlusHelper.setFriendListRecreate();
	}

	/**
	 * The scene replacement is queued onto the GL view's thread. The update step sequence is
	 * unscheduled immediately, before the queued event runs. Either transition takes 1.5 s and
	 * receives this screen and the pasture.
	 */
	private void startTransition() {
		CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				if (mLevelProgress) {
					mTransition = MenuTransitions.TransitionLoadingPop.transitionWithDuration(MenuTransitions.TransitionLoadingPop.class, 1.5f, mPasture, LoadingScreen.this);
				} else {
					mTransition = MenuTransitions.TransitionLoadingToPasture.transitionWithDuration(MenuTransitions.TransitionLoadingToPasture.class, 1.5f, mPasture, LoadingScreen.this);
				}
				CCDirector.sharedDirector().replaceScene(mTransition);
			}
		});
		unscheduleUpdate();
	}

	/**
	 * Opens two white half-screen layers covered in clouds like curtains. It hides the full white
	 * layer so the scene behind shows through the gap, scatters small clouds that drift apart, and
	 * drops the panel off the bottom of the screen in a third of the duration.
	 */
	public void startOpening(float duration) {
		CGSize screenSize = CCDirector.sharedDirector().winSize();

		CCLayerColor left = CCLayerColor.layerWithColor(CCLayerColor.class, new ccColor4B(255, 255, 255, 255), 0.5f * screenSize.width, screenSize.height);
		CCLayerColor right = CCLayerColor.layerWithColor(CCLayerColor.class, new ccColor4B(255, 255, 255, 255), 0.5f * screenSize.width, screenSize.height);

		right.setPosition(0.5f * screenSize.width, 0);

		CCSprite spriteL;
		CCSprite spriteR;

		float y = -50;

		String[] names = { "loading_clouds_1.png", "loading_clouds_2.png", "loading_clouds_3.png" };
		String name;

		Random rnd = new Random();
		// Stacks cloud rows from y = -50 until the screen is covered. Each right-hand sprite uses
		// the same frame, anchored at its top at height minus y, so the right column mirrors the
		// left one vertically.
		while (y < screenSize.height) {
			name = names[rnd.nextInt(names.length)];
			spriteL = CCSprite.spriteWithSpriteFrameName(name);
			spriteR = CCSprite.spriteWithSpriteFrameName(name);

			spriteL.setAnchorPoint(0.5f, 0);
			spriteL.setPosition(0.5f * screenSize.width, y);
			left.addChild(spriteL);

			spriteR.setAnchorPoint(0.5f, 1);
			spriteR.setPosition(0, screenSize.height - y);

			right.addChild(spriteR);

			// Rows overlap by 20%. For example, sprites 100 high advance y by 80 per row.
			y += 0.8f * spriteL.contentSize().height;
		}

		addChild(left);
		addChild(right);

		mFullLayer.setVisible(false);

		CCMoveTo moveL = CCMoveTo.actionWithDuration(CCMoveTo.class, duration, -1.1f * screenSize.width, 0);
		CCMoveTo moveR = CCMoveTo.actionWithDuration(CCMoveTo.class, duration, 2.1f * screenSize.width, 0);

		CCEaseSineIn easeL = CCEaseSineIn.actionWithAction(CCEaseSineIn.class, moveL);
		CCEaseSineIn easeR = CCEaseSineIn.actionWithAction(CCEaseSineIn.class, moveR);

		// One combined action drives both halves. It is run on the left layer only, with the right
		// layer passed into it.
		ComboAction combo = ComboAction.actionWithTwo(ComboAction.class, left, easeL, right, easeR);

		left.runAction(combo);


		String[] smallNames = { "loading_cloud_large_1.png", "loading_cloud_large_2.png", "loading_cloud_large_3.png" ,
				"loading_cloud_small_1.png", "loading_cloud_small_2.png", "loading_cloud_small_3.png",
				"loading_cloud_small_4.png", };

		for (int i=0; i < NUMBER_OF_SMALL_CLOUDS; i++) {
			name = smallNames[rnd.nextInt(smallNames.length)];
			CCSprite sprite = CCSprite.spriteWithSpriteFrameName(name);

			// Clouds start in the middle band of the screen, from 40% to 60% of its width. For
			// example, on a 480-wide screen nextFloat 0.5 gives x = 240. Even-indexed clouds move
			// right by 0.7 of the width and odd ones move left.
			float sp_x = (0.4f + 0.2f * rnd.nextFloat()) * screenSize.width;
			float sp_y = rnd.nextFloat() * screenSize.height;


			sprite.setPosition(sp_x, sp_y);

			CCMoveBy move;
			if (i%2 == 0) {
				move = CCMoveBy.actionWithDuration(CCMoveBy.class, duration, 0.7f * screenSize.width, 0);
			} else {
				move = CCMoveBy.actionWithDuration(CCMoveBy.class, duration, -0.7f * screenSize.width, 0);
			}
			CCEaseSineIn ease = CCEaseSineIn.actionWithAction(CCEaseSineIn.class, move);
			sprite.runAction(ease);

			addChild(sprite,2);
		}

		CCMoveBy panelMove = CCMoveBy.actionWithDuration(CCMoveBy.class, duration*0.33f, 0, -screenSize.height);
		mPanel.runAction(panelMove);
	}

	/**
	 * Rolls out the friend list if one exists, fades the play button, and slides the score box to
	 * one box width past the right screen edge before starting the transition.
	 */
	private void progressToGame() {

		if (!mIsClosing) {
			mIsClosing = true;

			if (mActivity.googlePlusHelper.getFriendListNode() != null) {
				mActivity.googlePlusHelper.getFriendListNode().rollOut();
			}

			CCFadeOut fadeOut = CCFadeOut.actionWithDuration(CCFadeOut.class, ANIM_TIME);
			mButtonPlay.stopAllActions();
			mButtonPlay.runAction(fadeOut);


			if (mScoreNode != null) {
				float target_x = CCDirector.sharedDirector().winSize().width + SCORE_BOX_WIDTH;
				CCMoveTo moveout = CCMoveTo.actionWithDuration(CCMoveTo.class, ANIM_TIME, target_x, mScoreNode.position.y);
				mScoreNode.runAction(CCEaseSineIn.actionWithAction(CCEaseSineIn.class, moveout));
			}
			startTransition();
		}
	}

	@Override
	public boolean ccKeyDown(KeyEvent e, int keyCode) {
		// Returns false, so key presses are not handled here.
		return false;
	}

	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {
	}


	/**
	 * @param pos position which is tested for press, relative to the button's parent node
	 */
	protected boolean onPress (CCNode button, CGPoint pos) {
		// Hit test on the node's unscaled content box, offset by its anchor, with edges excluded.
		// Example: a 50-wide button at x 276 with anchor 0.5 accepts x strictly between 251 and
		// 301.
		float width = button.contentSize().width;
		float height = button.contentSize().height;
		return (pos.x > button.position.x - button.anchorPoint().x*width
				&& pos.x < button.position.x + (1- button.anchorPoint().x)*width
				&& pos.y > button.position.y - button.anchorPoint().y*height
				&& pos.y < button.position.y + (1- button.anchorPoint().y)*height);
	}

	@Override
	public boolean ccTouchBegan(UITouch e) {
		boolean result = false;
		// The touch is converted from view to GL coordinates and then into the button's parent
		// space, because the button may be on the panel or on the scene. True is returned only on
		// a hit, so only those touches get the later moved and ended events.
		if (mTouchState == TOUCH_UNDEFINED && mButtonPlay.visible()) {
			CGPoint viewLoc = e.locationInView();
			CGPoint glPos = CCDirector.sharedDirector().convertToGL(viewLoc);
			final CGPoint nodeRelatedPos = mButtonPlay.parent().convertToNodeSpace(glPos);
			mTouchStart.set(glPos);

			boolean touchedPlay = onPress(mButtonPlay, nodeRelatedPos);

			if (touchedPlay) {
				mTouchState = TOUCH_BUTTON;
				scaleButtonUp(mButtonPlay);
				HapticLayer.getInstance().playDefaultButton();
				result = true;
			} else {
				mTouchState = TOUCH_UNDEFINED;
			}
		}
		return result;
	}

	@Override
	public void ccTouchMoved(UITouch e) {
		if (mTouchState != TOUCH_UNDEFINED) {
			CGPoint viewLoc = e.locationInView();
			CGPoint glPos = CCDirector.sharedDirector().convertToGL(viewLoc);
			float dx = glPos.x - mTouchStart.x;
			float dy = glPos.y - mTouchStart.y;
			// A drag beyond the tap limit drops the press state, so lifting the finger afterwards
			// does not start the game.
			if (mTouchState == TOUCH_BUTTON && (dx * dx + dy * dy) > TOUCH_TAP_LIMIT) {
				scaleButtonDown(mButtonPlay);
				mTouchState = TOUCH_UNDEFINED;
			}
		}
	}

	@Override
	public void ccTouchEnded(UITouch e) {
		// Only a touch still in TOUCH_BUTTON leads to progressToGame.
		if (mTouchState != TOUCH_UNDEFINED) {
			HapticLayer.getInstance().playDefaultButton();
			scaleButtonDown(mButtonPlay);
			if (mTouchState == TOUCH_BUTTON) {
				progressToGame();
			}
			mTouchState = TOUCH_UNDEFINED;
		}
	}

	@Override
	public void ccTouchCancelled(UITouch e) {
		// A cancelled touch only scales the pressed button back; it does not lead into the game.
		if (mTouchState != TOUCH_UNDEFINED) {
			scaleButtonDown(mButtonPlay);
			mTouchState = TOUCH_UNDEFINED;
		}
	}


	/**
	 * Stops each button's tagged press animation and scales it back to 1.
	 */
	public void endScaleOnButtons (ArrayList<CCNode> buttons) {
		for (CCNode button : buttons) {
			button.stopActionByTag(TAG_BUTTON_ANIM);
			scaleButtonDown(button);
		}
	}

	public void scaleButtonUp(CCNode button) {
		// The check keeps repeated presses from stacking scale-ups. The button grows to 1.1 over
		// 0.1 s.
		if (button.getActionByTag(TAG_BUTTON_ANIM)==null) {
			CCScaleTo buttonScale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.1f);
			buttonScale.setTag(TAG_BUTTON_ANIM);
			button.runAction(buttonScale);
		}
	}

	public void scaleButtonDown(CCNode button) {
		// Untagged, so it does not block a later scaleButtonUp. It returns the node to scale 1
		// over 0.1 s.
		CCScaleTo buttonScale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.0f);
		button.runAction(buttonScale);
	}

	@Override
	public void onGooglePlusStateChanged(int newstate) {
		// Only after startGooglePlusTransition has shown the friend list does a new state of 0
		// continue into the game, the same as tapping play.
		if (mFacebookStage && newstate == 0) {
			progressToGame();
		}
	}


}
