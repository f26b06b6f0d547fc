/*
 * Builds and runs the main menu scene: a hill with a dancing sheep, a sign whose two labels start
 * the game or open help, and a set of small buttons that pop in with scale actions. init creates
 * every node and records each tappable node in mTouchables under a touch id. The touch callbacks
 * hit-test that map, arm one id in mTouchState on press, disarm it if the finger drifts, and run
 * its action on release. A per-frame update drives random eye blinks and a deferred sign-in
 * question. The animHill methods slide hill and sign for transitions to other menu scenes, which
 * share the MenuBackground layer handed to them.
 */
package com.hg.cloudsandsheep.menu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineOut;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCRotateTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.ComboAction;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.googleplus.GameHelper;
import com.hg.cloudsandsheep.googleplus.GooglePlusController.IGooglePluseStateObserver;
import com.hg.cloudsandsheep.googleplus.GpButton;
import com.hg.cloudsandsheep.googleplus.GpLoginQuestionScreen;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.util.HashMap;
import java.util.Random;

/**
 * Registered with the shared touch dispatcher only between onEnter and onExit, and as a sign-in
 * state observer between init and cleanup, so both registrations follow the scene's lifetime.
 */
public class MainMenuScene extends CCScene implements CCTargetedTouchDelegate, 
															IGooglePluseStateObserver {
	
	/**
	 * Pixel size of the sheep head frame; used only to turn the head's pixel anchor into
	 * fractions.
	 */
	private static final float GRAPHICS_WIDTH_HEAD = 488f;
	private static final float GRAPHICS_HEIGHT_HEAD = 390f;
	
	private static final float MENU_HILL_PADDING_X = -40f;
	private static final float MENU_HILL_PADDING_Y = 0f;
	
	private static final float MENU_SHEEP_HEAD_PADDING_X = 167.5f;
	private static final float MENU_SHEEP_HEAD_PADDING_Y = 135f;
	
	private static final float MENU_SHEEP_BODY_PADDING_X = -42f;
	private static final float MENU_SHEEP_BODY_PADDING_Y = 15f;
	
	/**
	 * The shadow sits at this offset on the hill, and the body is placed relative to it: body x =
	 * -42 + 104 = 62, y = 15 + 24 = 39.
	 */
	private static final float MENU_SHEEP_SHADOW_PADDING_X = 104f;
	private static final float MENU_SHEEP_SHADOW_PADDING_Y = 24f;
	
	/**
	 * Each init*Button helper adds twice this, 55 points, to the running offset, and corner and
	 * top buttons sit this far in from the screen edge.
	 */
	private static final float MENU_BUTTON_PADDING_X = 27.5f;
	private static final float MENU_BUTTON_PADDING_Y = 26.5f;
	
	private static final float MENU_BUTTON_LOGIN_PADDING_X = 80.5f;
	private static final float MENU_BUTTON_LOGIN_PADDING_Y = 26f;
	
	/**
	 * Hit area of the small buttons: setContentSize overrides the frame size, and onPress tests
	 * touches against it.
	 */
	private static final float BUTTON_HEIGHT = 43f;
	private static final float BUTTON_WIDTH = 45f;
	
	private static final float MENU_BANNER_BLUESTACKS_PADDING_X = 11.25f;
	private static final float MENU_BANNER_BLUESTACKS_PADDING_Y = 5.375f;
		
	private static final float SIGN_LABEL_START_WIDTH = 184f;
	private static final float SIGN_LABEL_START_HEIGHT = 70.5f;
	private static final float SIGN_LABEL_START_ANCHOR_X = 110f;
	private static final float SIGN_LABEL_START_ANCHOR_Y = 180f;
	
	private static final float SIGN_LABEL_HELP_WIDTH = 160f;
	private static final float SIGN_LABEL_HELP_HEIGHT = 60f;
	private static final float SIGN_LABEL_HELP_ANCHOR_X = 107.5f;
	private static final float SIGN_LABEL_HELP_ANCHOR_Y = 80.5f;
	
	private static final float SHEEP_HEAD_ANCHOR_X = 335f;
	private static final float SHEEP_HEAD_ANCHOR_Y = 270f;
	
	/**
	 * Shadow labels are drawn this far right and down from their label.
	 */
	private static final float SHADOW_OFFSET_LABELS = 3f;
	
	/**
	 * Blink gaps are drawn uniformly from MIN to MIN + VAR, so between 2 and 5 seconds.
	 */
	private static final float TIME_TO_NEXT_BLINK_ANIM_VAR = 3f;
	private static final float TIME_TO_NEXT_BLINK_ANIM_MIN = 2f;
	/**
	 * Squared distance, compared with dx*dx + dy*dy so no square root is needed: moving more than
	 * 30 points from the press point disarms it.
	 */
	private static final float TOUCH_TAP_LIMIT = 30f * 30f;
	
	/**
	 * Tags let the blink check and the scale-in and scale-away helpers find or stop only their own
	 * action on a node.
	 */
	private static final int TAG_ANIM = 42;
	private static final int TAG_SCALE = 43;
	
	/**
	 * Touch ids serve as keys of mTouchables and as values of mTouchState; TOUCH_UNDEFINED means
	 * nothing is armed.
	 */
	public static final int TOUCH_MENU_BUTTON_LOGIN = 2;
	private static final int TOUCH_MENU_BUTTON_ACHIEVEMENTS = 7;
	private static final int TOUCH_MENU_BUTTON_LEADERBOARDS = 8;
	
	private static final int TOUCH_MENU_SHEEP = 3;
	
	private static final int TOUCH_MENU_HELP = 1;
	private static final int TOUCH_MENU_START = 0;
	private static final int TOUCH_UNDEFINED = -1;
	
	private static final int TOUCH_MENU_BUTTON_OPTIONS = 5;
	private static final int TOUCH_MENU_BUTTON_FACEBOOK = 6;
	private static final int TOUCH_MENU_BUTTON_YOUTUBE = 9;
	
	static final CCTypes.ccColor4B GRADIENT_SKY_TOP = new CCTypes.ccColor4B(140, 180, 255, 255);
	static final CCTypes.ccColor4B GRADIENT_SKY_BOTTOM = new CCTypes.ccColor4B(230, 240, 255, 255);
	static final CCTypes.ccColor4B GRADIENT_PASTURE_TOP = new CCTypes.ccColor4B(172, 234, 1, 255);
	static final CCTypes.ccColor4B GRADIENT_PASTURE_BOTTOM = new CCTypes.ccColor4B(76, 186, 3, 255);
    
	/**
	 * Maps each touch id to the node that is hit-tested for it and scaled while it is armed.
	 */
	private HashMap<Integer, CCSprite> mTouchables;
    
	private GpButton mButtonLogin;
    
    private CCSprite mSign;
    private CCLabelTTF mSignLabelStart;
    private CCLabelTTF mSignLabelHelp;
    
    private CCSprite mHill;
    
    private CCSprite mSheepHead;
    private CCSprite mSheepBody;
    private CCSprite mSheepEyes;
    private CCSprite mSheepShadow;
    private CCSprite mIconController;
        
    /**
     * Window size cached in init; button and sign positions are computed from it once.
     */
    private CGSize mScreenSize;
    
    private CCActionInterval.CCAnimate mEyeAnimBlinking;
    private CCAction.CCRepeatForever mBodyAnimDancing;
    
    /**
     * Seconds until the next automatic blink, counted down in update.
     */
    private float mTimer;
    
    private CCSprite mButtonOptions;
    private CCSprite mButtonFacebook;
    private CCSprite mButtonYoutube;
    private CCSprite mButtonAchievements;
    private CCSprite mButtonLeaderboards;
    
    private MenuBackground mBackground;
    
    /**
     * GL-space point where the armed touch began, overwritten in place on each new press.
     */
    private CGPoint mTouchStart;
    /**
     * Touch id armed by ccTouchBegan, or TOUCH_UNDEFINED; only one id can be armed at a time, and
     * ccTouchBegan ignores new presses until it is reset.
     */
    private int mTouchState;
    
    private MainGroup mMainActivity;
    private MenuGraphics mFrameSupply;
    /**
     * Set at construction, so the first sign-in question also waits a full pause after the scene
     * is created.
     */
    private long mGpQuestionTime = SystemClock.uptimeMillis();
    /**
     * Set in onEnterTransitionDidFinish and consumed in update, which pushes the question scene.
     */
    private boolean mAskGpQuestion = false;
    
    private Constants mConstants;
    private Random mRandom;
    

    /**
     * Only stores dependencies; nodes are built in init, which createWithActivity calls right
     * after.
     */
    public MainMenuScene(MainGroup activity, MenuGraphics frameSupply, Constants constants, Random random) {
    	mFrameSupply = frameSupply;
    	mMainActivity = activity;
    	mConstants = constants;
    	mRandom = random;
    }
    
	public HashMap<Integer, CCSprite> getTouchables() {
		return mTouchables;
	}
	
	/**
	 * Wires in the shared MenuGraphics instance and runs init, so callers get a fully built scene.
	 */
	public static MainMenuScene createWithActivity(MainGroup activity, Constants constants, Random random) {        
        MenuGraphics frameSupply = MenuGraphics.getInstance();
        
        MainMenuScene result = new MainMenuScene(activity, frameSupply, constants, random);
        result.init();
        
        return result;
    }
	
	@Override
    public void init() {
        super.init();
        
        // A null random source is allowed and replaced here, before initAnimations draws the first
        // blink delay from it.
        if (mRandom == null) {
        	mRandom = new Random();
        }
        
        // Textures are loaded before any sprite below is created from the supplied frames.
        mFrameSupply.loadTextures();
        
        mTouchStart = new CGPoint();
        mTouchState = TOUCH_UNDEFINED;
        
		// Must exist before the init* helpers run, since each registers its node here.
		mTouchables = new HashMap<Integer, CCSprite>();
        
        mScreenSize = CCDirector.sharedDirector().winSize();
        
        // add layer for drawing background
        mBackground = MenuBackground.create(mFrameSupply);
        
        // Animations are built first because initHillAndSheep starts the body dance action.
        initAnimations();
        initHillAndSheep();
        initMenuSign();
        

        //------ button layout ------//
        int padding = 0;
        // top left
        padding = initButtonOptions(padding);
        // Each helper places its button at the offset it receives and returns the offset for the
        // next one, so the left row gets centres at x = 27.5, 82.5 and 137.5.
        padding = initButtonFacebook(padding);
        padding = initButtonYoutube(padding);
        // top right
        padding = 0;
        // The right-hand row restarts at 0 and grows leftwards from the top-right corner; the
        // login slot is wider than the others.
        padding = initButtonLogin(padding);
        padding = initButtonAchievement(padding);
        padding = initButtonLeaderboards(padding);
        padding = initIconController(padding);
       
        // Registering here and calling the handler once with the current state sets the login
        // button's look and the sign-in-only icons, which must already be built above; cleanup
        // removes the registration.
        mMainActivity.googlePlusHelper.registerObserver(this);
        onGooglePlusStateChanged(mMainActivity.googlePlusHelper.getCurrentState());
    }

	private void initAnimations() {
        // Uniform delay in [2, 5) seconds before the first blink.
        mTimer = (mRandom.nextFloat() * TIME_TO_NEXT_BLINK_ANIM_VAR) + TIME_TO_NEXT_BLINK_ANIM_MIN;
        
        // Built once and reused for every blink; startEyeAnimation checks the tag so the same
        // action does not run twice at once.
        mEyeAnimBlinking = CCActionInterval.CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getAnimMenuSheepBlinking(), false);
        mEyeAnimBlinking.setTag(TAG_ANIM);
        
        CCActionInterval.CCAnimate dancing = CCActionInterval.CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getAnimMenuSheepDancing(), false);
        // The body frame animation loops forever once started.
        mBodyAnimDancing = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, dancing);
        
        mEyeAnimBlinking.setTag(TAG_ANIM);
	}
	
	private void initHillAndSheep() {
		mHill = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuHill());
		mHill.setAnchorPoint(0, 0);
		mHill.setPosition(MENU_HILL_PADDING_X, MENU_HILL_PADDING_Y);
		
		mSheepShadow = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSheepShadow());
		mSheepShadow.setAnchorPoint(0, 0);
		mSheepShadow.setPosition(MENU_SHEEP_SHADOW_PADDING_X, MENU_SHEEP_SHADOW_PADDING_Y);
		
		mSheepBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSheepBodyDefault());
		mSheepBody.setAnchorPoint(0, 0);
		mSheepBody.setPosition(MENU_SHEEP_BODY_PADDING_X + MENU_SHEEP_SHADOW_PADDING_X, MENU_SHEEP_BODY_PADDING_Y + MENU_SHEEP_SHADOW_PADDING_Y);
		
		mSheepHead = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSheepHead());
		// Anchor as fractions of the frame, 335/488 ≈ 0.686 and 270/390 ≈ 0.692, which is the
		// pivot the head rotates around.
		mSheepHead.setAnchorPoint(SHEEP_HEAD_ANCHOR_X / GRAPHICS_WIDTH_HEAD, SHEEP_HEAD_ANCHOR_Y / GRAPHICS_HEIGHT_HEAD);
		mSheepHead.setPosition(MENU_SHEEP_HEAD_PADDING_X, MENU_SHEEP_HEAD_PADDING_Y);
		
		mSheepEyes = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSheepEyesOpen());
		mSheepEyes.setAnchorPoint(0, 0);
		mSheepEyes.setPosition(0f,0f);
		

		// Scene graph: hill holds shadow and body, body holds head, head holds eyes, so moving or
		// scaling the hill carries the whole sheep and moving the body carries head and eyes.
		addChild(mHill, 50);
			mHill.addChild(mSheepShadow, 10);
			mHill.addChild(mSheepBody, 10);
				mSheepBody.addChild(mSheepHead, 10);
					mSheepHead.addChild(mSheepEyes, 10);
		
		// The body sprite is the sheep's hit area; a press on it only triggers a blink, it never
		// arms a touch state.
		mTouchables.put(TOUCH_MENU_SHEEP, mSheepBody);

        startDancingAnimations();
        
        // scale on small screens
        float scaleFactor = CCDirector.sharedDirector().winSize().width / 480f;
        if (scaleFactor < 1f) {
        	mHill.setScale(scaleFactor);
        }
	}
	
	private void startDancingAnimations() {
		startDancingAnimBody();
    	startDancingAnimHead();
	}
	
	private void startDancingAnimHead() {
		if (mSheepHead != null) {
			
			// Each bounce step lasts 0.14851485 s, so the eight-step sequence totals about 1.188
			// s, the same as the four 0.2970297 s rotation steps and the shadow sway, keeping them
			// in step.
			CCMoveBy before = CCActionInterval.CCMoveBy.actionWithDuration(CCMoveBy.class, 0.14851485f, -6f, 0f);
			CCEaseSineOut bounce =  CCActionEase.CCEaseSineOut.actionWithAction(
										CCEaseSineOut.class, 
														CCActionInterval.CCMoveBy.actionWithDuration(CCMoveBy.class, 0.14851485f, -8f, -2f));
			CCMoveBy after = CCActionInterval.CCMoveBy.actionWithDuration(CCMoveBy.class, 0.14851485f, 7.5f, 0f);
			CCEaseSineOut bounce2 = CCActionEase.CCEaseSineOut.actionWithAction(CCEaseSineOut.class, 
					  										CCActionInterval.CCMoveBy.actionWithDuration(CCMoveBy.class, 0.14851485f, 7.5f, -5f));
			// Every move is followed by its reverse, so one pass returns the head to where it
			// started and the loop does not drift.
			CCRepeatForever bounceRepeat = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, 
														CCActionInterval.CCSequence.actions(
																before, bounce, bounce.reverse(), before.reverse(),
																after, bounce2, bounce2.reverse(), after.reverse()));
			
			CCEaseSineOut leftSide = (CCEaseSineOut)CCActionEase.CCEaseSineOut.actionWithAction(
					CCEaseSineOut.class, CCActionInterval.CCRotateTo.actionWithDuration(CCRotateTo.class, 
					0.2970297f, -8f));
			
			CCEaseSineIn middle = (CCEaseSineIn)CCActionEase.CCEaseSineIn.actionWithAction(
					CCEaseSineIn.class, CCActionInterval.CCRotateTo.actionWithDuration(CCRotateTo.class, 
					0.2970297f, 0f));
			CCEaseSineOut rightSide = (CCEaseSineOut)CCActionEase.CCEaseSineOut.actionWithAction(
					CCEaseSineOut.class, CCActionInterval.CCRotateTo.actionWithDuration(CCRotateTo.class, 
					0.2970297f, 8f));
															
			// RotateTo is absolute: the head swings to -8, back to 0, to 8, back to 0 degrees.
			CCRepeatForever rotateRepeat = CCAction.CCRepeatForever.actionWithAction(
																	CCAction.CCRepeatForever.class, 
																	CCActionInterval.CCSequence.actions(
																				leftSide, middle, rightSide, middle));
			
			// Both forever-loops are handed with their target to ComboAction, and the head runs
			// that one action.
			ComboAction idleDance = ComboAction.actionWithTwo(ComboAction.class, 
												mSheepHead, bounceRepeat, 
												mSheepHead, rotateRepeat);
			mSheepHead.runAction(idleDance);
		}
	}
	
	private void startDancingAnimBody() {
		if (mSheepBody != null) {
			// The sway below runs on the shadow; the body is a child of the hill, not of the
			// shadow, so it keeps its place while the shadow moves left-down and back, then
			// right-down and back.
			mSheepBody.runAction(mBodyAnimDancing);
			
			CCActionInterval.CCMoveBy moveLeft = CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.2970297f, -5f, -1f);
			CCActionInterval.CCMoveBy moveRight = CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.2970297f, 5f, -1f);
			CCSequence sequence = CCActionInterval.CCSequence.actions(moveLeft, 
																	  moveLeft.reverse(), 
																	  moveRight, 
																	  moveRight.reverse());
			
			CCRepeatForever moveRepeat = CCAction.CCRepeatForever.actionWithAction(
																			CCAction.CCRepeatForever.class, 
																			sequence);
			mSheepShadow.runAction(moveRepeat);
		}
	}
	
	private void startEyeAnimation() {
		// Skipped while a blink tagged TAG_ANIM is still running on the eyes, so a tap on the
		// sheep during a blink does not restart it.
		if (mSheepEyes != null && mEyeAnimBlinking != null && 
				mSheepEyes.getActionByTag(TAG_ANIM) == null) {
			mSheepEyes.runAction(mEyeAnimBlinking);
		}
	}
	
	@Override
	public void cleanup() {
		super.cleanup();	

		// Pairs with the observer registration at the end of init.
		mMainActivity.googlePlusHelper.unregisterObserver(this);	
	}
	
	private CCSprite initCornerButton(int startOffset, CCSpriteFrame icon) {
		CCSprite button = CCSprite.spriteWithSpriteFrame(icon);
		button.setAnchorPoint(0.5f, 0.5f);
		// x grows from the left edge by the offset and y is fixed, e.g. offset 55 gives centre
		// (82.5, 26.5).
		button.setPosition(startOffset + MENU_BUTTON_PADDING_X, MENU_BUTTON_PADDING_Y);
		addChild(button, 100);
		
		// The shadow is added before the content size is forced to 45 by 43, which sets the hit
		// area regardless of the frame size.
		initButtonShadow(icon, button);
		button.setContentSize(BUTTON_WIDTH, BUTTON_HEIGHT);
		// Buttons start at scale 0, invisible until startScaleNormal grows them after the enter
		// transition.
		button.setScale(0);
		
		return button;
	}
	
	private CCSprite initTopButton(int startOffset, CCSpriteFrame icon) {
		CCSprite button = CCSprite.spriteWithSpriteFrame(icon);
		button.setAnchorPoint(0.5f, 0.5f);
		// Mirrors initCornerButton from the top-right: offset 160 gives centre (width - 187.5,
		// height - 26.5).
		button.setPosition(mScreenSize.width - startOffset - MENU_BUTTON_PADDING_X, 
								mScreenSize.height - MENU_BUTTON_PADDING_Y);
		addChild(button, 100);
		
		initButtonShadow(icon, button);
		button.setContentSize(BUTTON_WIDTH, BUTTON_HEIGHT);
		button.setScale(0);
		
		return button;
	}
	
	private CCSprite initButtonShadow(CCSpriteFrame icon, CCSprite button) {
		// A black copy of the same frame at opacity 120 of 255, 1 point left and 2 down; z -1
		// draws it under the button, and as a child it scales and hides with it.
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(icon);
		shadow.setAnchorPoint(0, 0);
		shadow.setPosition(-1f, -2f);
		shadow.setColor(0, 0, 0);
		shadow.setOpacity(120);
		
		button.addChild(shadow, -1);
		return shadow;
	}
	
	private int initButtonLogin(int startOffset) {
        
        mButtonLogin = new GpButton(this, mFrameSupply, mConstants);
        mButtonLogin.init();
        mButtonLogin.setAnchorPoint(0.5f, 0.5f);
        // Compound += on an int narrows 80.5f to 80, so the centre is at width - 80; the second +=
        // gives 80 + 80.5 = 160.5, narrowed to the returned 160. Achievements then sit at width -
        // 187.5, leaderboards at width - 242.5 and the controller icon at width - 297.5.
        startOffset += MENU_BUTTON_LOGIN_PADDING_X;
        mButtonLogin.setPosition(mScreenSize.width - startOffset, 
        						 mScreenSize.height - MENU_BUTTON_LOGIN_PADDING_Y);
        addChild(mButtonLogin, 100);
        
        initButtonShadow(mFrameSupply.getFacebookFrameButtonLogin(), mButtonLogin);
        
        // Wider hit area than the round buttons: 154 by 45.
        mButtonLogin.setContentSize(154f, 45f);
        mButtonLogin.setScale(0);
        
        // onGooglePlusStateChanged later reads this entry back from the map and casts it to
        // GpButton.
        mTouchables.put(TOUCH_MENU_BUTTON_LOGIN, mButtonLogin);
        
        startOffset += MENU_BUTTON_LOGIN_PADDING_X;
        
        return startOffset;
	}
	
	/**
	 * Each of these helpers creates a button, registers it under its id and returns the offset
	 * advanced by 55.
	 */
	private int initButtonOptions(int startOffset) {
		mButtonOptions = initCornerButton(startOffset, mFrameSupply.getPauseButtonOptions());
		mTouchables.put(TOUCH_MENU_BUTTON_OPTIONS, mButtonOptions);
		
		startOffset += MENU_BUTTON_PADDING_X * 2f;
		return startOffset;
	}
	
	private int initButtonFacebook(int startOffset) {
		mButtonFacebook = initCornerButton(startOffset, mFrameSupply.getMenuButtonFacebook());
		mTouchables.put(TOUCH_MENU_BUTTON_FACEBOOK, mButtonFacebook);
		
		startOffset += MENU_BUTTON_PADDING_X * 2f;
		return startOffset;
	}
	
	private int initButtonYoutube(int startOffset) {
		mButtonYoutube = initCornerButton(startOffset, mFrameSupply.getMenuButtonYoutube());
		mTouchables.put(TOUCH_MENU_BUTTON_YOUTUBE, mButtonYoutube);
		
		startOffset += MENU_BUTTON_PADDING_X * 2f;
		return startOffset;
	}
	
	private int initButtonAchievement(int startOffset) {
		mButtonAchievements = initTopButton(startOffset, mFrameSupply.getMenuButtonAchievements());
		mTouchables.put(TOUCH_MENU_BUTTON_ACHIEVEMENTS, mButtonAchievements);
		
		startOffset += MENU_BUTTON_PADDING_X * 2f;
		return startOffset;
	}
	
	private int initButtonLeaderboards(int startOffset) {
		mButtonLeaderboards = initTopButton(startOffset, mFrameSupply.getMenuButtonLeaderboards());
		mTouchables.put(TOUCH_MENU_BUTTON_LEADERBOARDS, mButtonLeaderboards);
		
		startOffset += MENU_BUTTON_PADDING_X * 2f;
		return startOffset;
	}
	
	private int initIconController(int startOffset) {		
		// Looked up by frame name in the sprite frame cache, unlike the other buttons; it is not
		// added to mTouchables, so it never reacts to touches, and it gets no shadow.
		mIconController = CCSprite.spriteWithSpriteFrameName("menu_controller.png");
		mIconController.setAnchorPoint(0.5f, 0.5f);
		mIconController.setPosition(mScreenSize.width - startOffset - MENU_BUTTON_PADDING_X, 
								mScreenSize.height - MENU_BUTTON_PADDING_Y);
		addChild(mIconController, 100);
		
		mIconController.setScale(0);
		
		startOffset += MENU_BUTTON_PADDING_X * 2f;
		return startOffset;
	}
	
	private void initMenuSign() {
		mSign = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSign());
		// Anchored at its bottom-right corner on the screen's bottom-right, so the animHill
		// methods slide it by moving that corner.
		mSign.setAnchorPoint(1, 0);
		mSign.setPosition(mScreenSize.width, 0);
		addChild(mSign, 500);
		
		initLabels();
	}
	
	private void initLabels() {		
        CCTypes.ccColor3B color = new ccColor3B(0, 0, 0);
        
	    Typeface typeFace = mConstants.fontMainMenuSign;
		
		String textStart = ResHandler.getString(R.string.T_MENU_START);
		String textHelp = ResHandler.getString(R.string.T_MENU_HELP);
	    
	    // The label is created black and recoloured below; its shadow copy is built without a
	    // colour argument and tinted black at opacity 100.
	    mSignLabelStart = 
	    		(CCLabelTTF) LabelTTF.labelRect(textStart, SIGN_LABEL_START_WIDTH, SIGN_LABEL_START_HEIGHT, 
	    						Align.CENTER, typeFace, 48, color);
		mSignLabelStart.setAnchorPoint(0.5f, 0.5f);
		mSignLabelStart.setPosition(SIGN_LABEL_START_ANCHOR_X, SIGN_LABEL_START_ANCHOR_Y);
		mSignLabelStart.setColor(255, 251, 190);
		// The two labels tilt slightly in opposite directions; their shadows are children, so they
		// tilt with them.
		mSignLabelStart.setRotation(-3.75f);
		
		CCSprite shadowTitle = LabelTTF.labelRect(textStart, SIGN_LABEL_START_WIDTH, SIGN_LABEL_START_HEIGHT, 
	    						Align.CENTER, typeFace, 48);
		shadowTitle.setAnchorPoint(0, 0);
		// A child's position is in the label's local space and the anchor is 0,0, so the shadow
		// sits 3 right and 3 down of the label text.
		shadowTitle.setPosition(SHADOW_OFFSET_LABELS, -SHADOW_OFFSET_LABELS);
		shadowTitle.setColor(0, 0, 0);
		shadowTitle.setOpacity(100);	
		
		
	    mSignLabelHelp = 
	    		(CCLabelTTF) LabelTTF.labelRect(textHelp, SIGN_LABEL_HELP_WIDTH, SIGN_LABEL_HELP_HEIGHT, 
	    						Align.CENTER, typeFace, 48, color);
	    mSignLabelHelp.setAnchorPoint(0.5f, 0.5f);
		mSignLabelHelp.setPosition(SIGN_LABEL_HELP_ANCHOR_X, SIGN_LABEL_HELP_ANCHOR_Y);
		mSignLabelHelp.setColor(255, 251, 190);
		mSignLabelHelp.setRotation(2f);
		
		CCSprite shadowHelp = LabelTTF.labelRect(textHelp, SIGN_LABEL_HELP_WIDTH, SIGN_LABEL_HELP_HEIGHT, 
	    						Align.CENTER, typeFace, 48);
		shadowHelp.setAnchorPoint(0, 0);
		shadowHelp.setPosition(SHADOW_OFFSET_LABELS, -SHADOW_OFFSET_LABELS);
		shadowHelp.setColor(0, 0, 0);
		shadowHelp.setOpacity(100);

		mSign.addChild(mSignLabelStart , 10);
			mSignLabelStart.addChild(shadowTitle, -1);
		mSign.addChild(mSignLabelHelp, 15);
			mSignLabelHelp.addChild(shadowHelp, -1);
			
		// The labels, not the sign, are the hit areas, tested by onPress in their rotated local
		// space.
		mTouchables.put(TOUCH_MENU_START, mSignLabelStart);
		mTouchables.put(TOUCH_MENU_HELP, mSignLabelHelp);
	}
	
	@Override
	public void update(float dt) {
		// Counts down the blink timer each frame; update is scheduled only between onEnter and
		// onExit.
		mTimer -= dt;
		updateEyeAnimation(dt);
		// Asked from here, once the scene change that showed the menu is over.
		if (mAskGpQuestion && CCDirector.sharedDirector().runningScene() == this) {
			// Cleared before pushing, so each request shows the question once.
			mAskGpQuestion = false;
			GpLoginQuestionScreen question = new GpLoginQuestionScreen(this, mFrameSupply);
			question.init();
			CCDirector.sharedDirector().pushScene(question);
		}
	}
	
	private void updateEyeAnimation(float dt) {
		// Resets only after firing, so a long frame that drives mTimer well below zero still
		// causes a single blink.
		if (mTimer <= 0) {
			startEyeAnimation();
			mTimer = (mRandom.nextFloat() * TIME_TO_NEXT_BLINK_ANIM_VAR) + TIME_TO_NEXT_BLINK_ANIM_MIN;
		}	
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		// Priority 0 with swallowing: a touch this scene claims by returning true in ccTouchBegan
		// is not passed to other targeted delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		scheduleUpdate();
		
		// Slides hill and sign back home, undoing any animHillSideways or animHillLeftwards run
		// before leaving.
		animHillBack(0.5f);
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		
		// Reclaims the shared background that a pushed menu scene may have taken as its child.
		onAcquireBackground();
		
		if (mButtonOptions != null) {
			startScaleNormal(mButtonOptions);
		}
		if (mButtonLogin != null) {
			startScaleNormal(mButtonLogin);
		}
		if (mButtonFacebook != null) {
			startScaleNormal(mButtonFacebook);
		}
		if (mButtonYoutube != null) {
			startScaleNormal(mButtonYoutube);
		}
		// The sign-in-only icons are scaled in only when the helper reports signed in; otherwise
		// the question may be queued. With a pause of 60 s, for example, it is requested only if
		// at least 60000 ms have passed since the last request or since construction.
		GameHelper gh = mMainActivity.googlePlusHelper.getHelper();
		if (gh != null && gh.isSignedIn()) {
			if (mButtonAchievements != null) {
				startScaleNormal(mButtonAchievements);
			}
			if (mButtonLeaderboards != null) {
				startScaleNormal(mButtonLeaderboards);
			}
			if (mIconController != null) {
				startScaleNormal(mIconController);
			}
		} else if (SystemClock.uptimeMillis() - mGpQuestionTime >= mConstants.pauseBetweenGooglePlusQuestion * 1000L) {
			// Not signed in: ask again at most once per pauseBetweenGooglePlusQuestion seconds.
			mGpQuestionTime = SystemClock.uptimeMillis();
			mAskGpQuestion = true;
		}
	}
	
	public void onAcquireBackground() {
		// A node has one parent, so the background is detached from whichever scene holds it,
		// without cleanup so its running actions continue, and added at z -1 behind everything.
		if (mBackground.parent() != this) {
			mBackground.removeFromParentAndCleanup(false);
			addChild(mBackground, -1);
		}
	}
	
	@Override
	public void onExit() {
		super.onExit();
		
		// Undoes onEnter's registration and scheduling, so while another scene is pushed over this
		// one it gets no touches or updates.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();
	}
	
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// A new press is ignored while another touch is armed.
		if (mTouchState == TOUCH_UNDEFINED) {
			CGPoint touchPoint = touch.locationInView();
			// Converted to GL coordinates, the space onPress and ccTouchMoved work in.
			touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
			mTouchStart.set(touchPoint);
			
			// HashMap order decides which node wins when several overlap; the first hit that arms
			// a button ends the loop.
			for (int key : mTouchables.keySet()) {
				CCSprite sprite = mTouchables.get(key);
				if (onPress(sprite, touchPoint)) {
					// A sheep hit only blinks and continues, so a button overlapping the sheep can
					// still be armed by the same press.
					if (key == TOUCH_MENU_SHEEP) {
						startEyeAnimation();
						continue;
					} else { // Not sheep
						// the login button is inactive while the user is signed in to google play
						if (key == TOUCH_MENU_BUTTON_LOGIN) {
							int buttonState = mMainActivity.googlePlusHelper.getCurrentState();
							// State 1 is the signed-in value also handled in
							// onGooglePlusStateChanged; the touch is claimed but nothing is armed
							// or scaled.
							if (buttonState == 1) {
								// already signed in, swallow the touch
								return true;
							}
						}
						mTouchState = key;
						// Armed buttons grow to 1.1 and give haptic feedback on press as well as
						// on release.
						startScaleUp(sprite);
						HapticLayer.getInstance().playDefaultButton();
					}
					return true;
				}
			}
			// No button was hit: returning false lets the dispatcher offer the touch to other
			// delegates.
			mTouchState = TOUCH_UNDEFINED;
		}
		
		return false;
	}
	
	private boolean onPress(CCSprite sprite, CGPoint touchPoint) {
		// Hit test in the node's local space, so its position, anchor, scale and rotation are all
		// taken into account; bounds are inclusive, from 0 to the content size.
		CGPoint convertedPoint = sprite.convertToNodeSpace(touchPoint);
		float width = sprite.contentSize().width;
		float height = sprite.contentSize().height;

		return 0f <= convertedPoint.x && convertedPoint.x <= width 
				&& 0f <= convertedPoint.y && convertedPoint.y <= height;
	}
	
	@Override
	public void ccTouchMoved(UITouch touch) {		
		if (mTouchState != TOUCH_UNDEFINED) {
			CGPoint touchPoint = touch.locationInView();
			touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
			float deltaX = touchPoint.x - mTouchStart.x;
			float deltaY = touchPoint.y - mTouchStart.y;
			
			// Example: a drift of (20, 25) gives 400 + 625 = 1025 > 900, so the button shrinks
			// back and the release does nothing.
			if (deltaX * deltaX + deltaY * deltaY > TOUCH_TAP_LIMIT) {
				startScaleDown(mTouchables.get(mTouchState));
				mTouchState = TOUCH_UNDEFINED;
			}
		}
	}
	
	@Override
	public void ccTouchEnded(UITouch touch) {
		
		if (mTouchState != TOUCH_UNDEFINED) {
			boolean playVibra = true;
			// Only the armed id's action runs; the finger need not lift over the button, since
			// only drift distance disarms it.
			switch (mTouchState) {
			case TOUCH_MENU_START:
				onStartGame();
				break;
			case TOUCH_MENU_HELP:
				onStartHelp();
				break;
			case TOUCH_MENU_BUTTON_LOGIN:
				onTouchedButtonLogin();
				break;
			case TOUCH_MENU_BUTTON_OPTIONS:
				onTouchedButtonOptions();
				break;
			case TOUCH_MENU_BUTTON_FACEBOOK:
				onTouchedButtonFacebook();
				break;
			case TOUCH_MENU_BUTTON_YOUTUBE:
				onTouchedButtonYoutube();
				break;
			case TOUCH_MENU_BUTTON_ACHIEVEMENTS:
				onTouchedButtonAchievements();
				break;
			case TOUCH_MENU_BUTTON_LEADERBOARDS:
				onTouchedButtonLeaderboards();
				break;
			default:
				// An id with no action here skips the release haptic.
				playVibra = false;
			}				
			
			if (playVibra) {
				HapticLayer.getInstance().playDefaultButton();
			}
			
			// Cleared after the action so the next press can arm.
			mTouchState = TOUCH_UNDEFINED;
		}
	}
	
	private void onStartGame() {
		// Shrinks the label back from its pressed 1.1 scale before leaving.
		startScaleDown(mSignLabelStart);
		
		// With a savegame the player goes to profile selection; without one, the background loop
		// fades out and a white fade leads straight to the loading screen for slot 0.
		if (mMainActivity.savegameHasAny()) {
			// The scene push is queued on the GL view's event queue rather than done inside this
			// touch callback.
			CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
				
				@Override
				public void run() {
					// The same MenuBackground is handed over, which is why onAcquireBackground
					// re-parents it when this scene is shown again.
					ProfileScene scene = ProfileScene.create(mMainActivity, mConstants, mFrameSupply, mBackground);
					MenuTransitions.TransitionMainToProfile menuTransition = 
							MenuTransitions.TransitionMainToProfile.createWithScenes(MainMenuScene.this, scene, 0.5f);
					CCDirector.sharedDirector().pushScene(menuTransition);
				}
			});
		} else {
			mBackground.fadeOutLoop();
			
			CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
				
				@Override
				public void run() {	
					CCTransition.CCTransitionFade scene = 
							CCTransition.CCTransitionFade.transitionWithDuration(
									CCTransition.CCTransitionFade.class, 0.5f, 
									LoadingScreen.createWithTargetSlot(0, mMainActivity, mConstants), 
									new ccColor3B(255, 255, 255));
					CCDirector.sharedDirector().pushScene(scene);
				}
			});
		}
	}

	private void onStartHelp() {
		startScaleDown(mSignLabelHelp);
		
		CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
			
			@Override
			public void run() {
				// Help also receives the shared background and is reached through a 0.5 s menu
				// transition.
				HelpMenuScreen scene = HelpMenuScreen.create(mMainActivity, mConstants, mFrameSupply, mBackground);
				MenuTransitions.TransitionMainToHelp menuTransition = 
						MenuTransitions.TransitionMainToHelp.createWithScenes(MainMenuScene.this, scene, 0.5f);
				CCDirector.sharedDirector().pushScene(menuTransition);
			}
		});
	}
	
	public void onTouchedButtonAchievements() {
		
		startScaleDown(mButtonAchievements);
		mMainActivity.googlePlusHelper.showAchievementList();
		
	}
	
	public void onTouchedButtonLeaderboards() {
		
		startScaleDown(mButtonLeaderboards);
		mMainActivity.googlePlusHelper.showLeaderboards();
		
	}
	
	public void onTouchedButtonLogin() {
		GameHelper gh = mMainActivity.googlePlusHelper.getHelper();
		// Sign-in starts only when no helper exists or it reports signed out; a tracking event
		// with a single LOGINS entry is sent first.
		if (gh == null || !gh.isSignedIn()) {
	        HashMap<String, String> login = new HashMap<String, String>();
	        String tracked = "Logged in on facebook button!";
	        login.put("LOGINS", tracked);
	        mMainActivity.trackEvent("EVENT_GOOGLEPLUS", login);
			startScaleDown(mButtonLogin);
			mMainActivity.googlePlusHelper.beginUserInitiatedSignIn();
		}
	}
	
	public void onTouchedButtonFacebook() {
		startScaleDown(mButtonFacebook);
		// The link comes from a string resource and opens in whatever app handles ACTION_VIEW for
		// that URI.
		String facebookUrl = mMainActivity.getResources().getString(R.string.url_facebook);
		mMainActivity.startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
	}
	
	public void onTouchedButtonYoutube() {
		startScaleDown(mButtonYoutube);
		String youtubeUrl = mMainActivity.getResources().getString(R.string.url_youtube);
		mMainActivity.startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl)));
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onTouchedButtonOptions() {
		startScaleDown(mButtonOptions);
		
		// Menu calls run on the Android UI thread through runOnUiThread, not on the thread that
		// delivers touches.
		MainGroup.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// API 14 or later
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					
					// Devices with a hardware menu key get the classic options menu; others, and
					// API 11 to 13, get the action bar.
					if (ViewConfiguration.get(mMainActivity).hasPermanentMenuKey()) {
						openOldOptionsMenu();
					} else {
						openActionBar();
					}
				}
				// API between 11 and 13
				else if (Build.VERSION.SDK_INT >= 11) {
					openActionBar();
				}
				// API <= 10
				else {
					openOldOptionsMenu();
				}				
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void openActionBar() {
		MainGroup.getInstance().onRequestActionBar();
		
		// This Handler is created inside the UI-thread runnable, so it posts to the main looper;
		// the options menu is invalidated 200 ms after the action bar is requested.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MainGroup.getInstance().invalidateOptionsMenu();
			}
		}, 200);
	}
	
	@SuppressWarnings("deprecation")
	private void openOldOptionsMenu() {
		// open the classic options menu after a short delay
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MainGroup.getInstance().openOptionsMenu();
			}
		}, 300);
	}
	
	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch only scales an armed button back to normal; its action does not run.
		if (mTouchState != TOUCH_UNDEFINED) {
			startScaleDown(mTouchables.get(mTouchState));
			mTouchState = TOUCH_UNDEFINED;
		}
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		// Key releases within 200 ms of the last touch are ignored.
		if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() >= 200L) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
								
				// only handle back if there is no other ui shown
				if (MainGroup.getInstance().isActionBarShowing()) {
					MainGroup.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							MainGroup.getInstance().hideActionBar();
						}
					});					
				} else {
										
					String questionText = ResHandler.getString(R.string.T_MENU_EXIT_QUESTION);
					// The quit question is pushed as its own scene, so this scene's onExit removes
					// its touch delegate while the question shows.
					QuitGameScreen screen = 
							new QuitGameScreen(mMainActivity, this, mFrameSupply, mConstants, questionText);
					screen.init();
					CCDirector.sharedDirector().pushScene(screen);
				}
			}			
		}
	}
	
	public MenuGraphics getMenuGraphics() {
		return mFrameSupply;
	}
	
	private void startScaleUp(CCSprite sprite) {
		// Unlike the TAG_SCALE helpers, this stops every action on the sprite, including any
		// pending scale-in or scale-away.
		CCScaleTo scale = CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.1f);
		sprite.stopAllActions();
		sprite.runAction(scale);
	}
	
	private void startScaleDown(CCSprite sprite) {
		// Returns to scale 1 in 0.1 s, the normal size after a press.
		CCScaleTo scale = CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1f);
		sprite.stopAllActions();
		sprite.runAction(scale);
	}
	
	// ----------------------- getters ------------------------- //
	
	public Constants getConstants() {
		return mConstants;
	}
	
	public CGSize getScreenSize() {
		return mScreenSize;
	}
	
	public MenuBackground getBackground() {
		return mBackground;
	}
	
	public void animHillSideways(float duration) {
		// The hill moves to (-40 - 343, -80) = (-383, -80); the sign, anchored at its right edge,
		// moves to (width + 343, -80), off the right side.
		float hillWidth = 343f;
		float hillHeight = -80f;
		CCEaseSineIn easeHill = (CCEaseSineIn) CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, 
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 
												duration, 
												MENU_HILL_PADDING_X - hillWidth, 
												MENU_HILL_PADDING_Y + hillHeight));
		mHill.runAction(easeHill);
		
		CCEaseSineIn easeSign = (CCEaseSineIn) CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, 
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 
												duration, 
												mScreenSize.width + hillWidth, 
												hillHeight));
		mSign.runAction(easeSign);
	}
	
	public void animHillLeftwards(float duration) {
		// Shifts the hill one screen width left; the sign's right edge goes to x = 0, so the sign
		// ends just off the left side.
		float hillWidth = mScreenSize.width;
		float hillHeight = 0;
		CCEaseSineInOut easeHill = (CCEaseSineInOut) CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, 
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 
												duration, 
												MENU_HILL_PADDING_X - hillWidth, 
												MENU_HILL_PADDING_Y + hillHeight));
		mHill.runAction(easeHill);
		
		CCEaseSineInOut easeSign = (CCEaseSineInOut) CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, 
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 
												duration, 
												-hillWidth + mScreenSize.width, 
												hillHeight));
		mSign.runAction(easeSign);
	}
	
	public void animHillBack(float duration) {
		// Running slides are stopped first so an earlier move does not keep acting after the
		// return move starts.
		mSign.stopAllActions();
		mHill.stopAllActions();
		float signWidth = mScreenSize.width;
		CCEaseSineInOut easeSign = (CCEaseSineInOut) CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, 
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 
												duration, 
												signWidth, 
												0));
		mSign.runAction(easeSign);
		
		CCEaseSineInOut easeHill = (CCEaseSineInOut) CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, 
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 
												duration, 
												MENU_HILL_PADDING_X, 
												MENU_HILL_PADDING_Y));
		mHill.runAction(easeHill);					
	}
	
	/**
	 * Staggered delays make login, achievements and leaderboards leave after 0.15, 0.1 and 0.05 s,
	 * the others at once.
	 */
	public void hideExtraButtons() {

		if (mButtonOptions != null) {
			startScaleAway(mButtonOptions, 0f);
		}
		if (mButtonLogin != null) {
			startScaleAway(mButtonLogin, 0.15f);
		}
		if (mButtonFacebook != null) {
			startScaleAway(mButtonFacebook, 0f);
		}
		if (mButtonYoutube != null) {
			startScaleAway(mButtonYoutube, 0f);
		}
		if (mButtonAchievements != null) {
			startScaleAway(mButtonAchievements, 0.1f);
		}
		if (mButtonLeaderboards != null) {
			startScaleAway(mButtonLeaderboards, 0.05f);
		}
		if (mIconController != null) {
			startScaleAway(mIconController, 0f);
		}
	}
	
	private void startScaleNormal(CCNode sprite) {
		// Undoes the CCHide at the end of startScaleAway; stopping the tagged action first keeps a
		// pending scale-away from hiding the node after this scale-in.
		sprite.setVisible(true);
		sprite.stopActionByTag(TAG_SCALE);
		CCScaleTo scaleNormal = CCActionInterval.CCScaleTo.actionWithDuration(
				CCScaleTo.class, 0.1f, 1f);
		scaleNormal.setTag(TAG_SCALE);
		sprite.runAction(scaleNormal);
	}
	
	/**
	 * Shrinks to 0 over 0.3 s and then hides, after an optional delay; the whole sequence is
	 * tagged TAG_SCALE so startScaleNormal can cancel it midway.
	 */
	private void startScaleAway(CCNode sprite, float delay) {
		sprite.stopActionByTag(TAG_SCALE);
		
		CCScaleTo scaleNormal = CCActionInterval.CCScaleTo.actionWithDuration(
				CCScaleTo.class, 0.3f, 0f);
		
		CCHide hide = CCActionInstant.CCHide.action(CCHide.class);
		CCSequence sequence = null;
		if (delay > 0f) {
			CCDelayTime wait = CCActionInterval.CCDelayTime.actionWithDuration(
					CCDelayTime.class, delay);
			sequence = CCActionInterval.CCSequence.actions(wait, scaleNormal, hide);
		} else {
			sequence = CCActionInterval.CCSequence.actions(scaleNormal, hide);	
		}
		sequence.setTag(TAG_SCALE);
		sprite.runAction(sequence);
	}
	
	/**
	 * Called after state of google play services changes
	 * 
	 */
	@Override
	public void onGooglePlusStateChanged(int state) {
		//update change in login button
		CCSprite icon;
		GpButton fbIcon;
		// The login node is read from mTouchables and cast, so it must be the GpButton registered
		// by initButtonLogin before the first call from init.
		icon = mTouchables.get(TOUCH_MENU_BUTTON_LOGIN);
		fbIcon = (GpButton)icon;
		fbIcon.updateAppearance(state);
		
		// State 0 hides the sign-in-only icons with the same stagger as hideExtraButtons, state 1
		// scales them in, and any other state only updates the login button's look.
		switch (state) {
		case 0: // not signed in
			
			if (mButtonAchievements != null) {
				startScaleAway(mButtonAchievements, 0.1f);
			}
			if (mButtonLeaderboards != null) {
				startScaleAway(mButtonLeaderboards, 0.05f);
			}
			if (mIconController != null) {
				startScaleAway(mIconController, 0f);
			}
			
			break;
						
		case 1: // signed in

			if (mButtonAchievements != null) {
				startScaleNormal(mButtonAchievements);
			}
			if (mButtonLeaderboards != null) {
				startScaleNormal(mButtonLeaderboards);
			}
			if (mIconController != null) {
				startScaleNormal(mIconController);
			}
			
			break;
			
		default:
		}
		
	}
	
	public MainGroup getMainActivity() {
		return mMainActivity;
	}
}
