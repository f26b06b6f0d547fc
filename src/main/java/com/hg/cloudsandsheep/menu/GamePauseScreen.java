/*
 * The in-game pause popup, with four buttons along the bottom of a panel shown over a dimmed
 * pasture. init builds the dim layer, the panel and the buttons. When the player is signed in to
 * Google+, onEnter shows the friend list, bounces the panel to the right and prepares a move-out
 * action. Play, the back key and Google+ state 0 all close the screen through startHideActions,
 * which mIsClosing guards. If the friend list is shown, it is rolled out and the panel slides
 * left, and update pops the scene once the friend list's tag-42 action has finished.
 */
package com.hg.cloudsandsheep.menu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.googleplus.GameHelper;
import com.hg.cloudsandsheep.googleplus.GooglePlusController;
import com.hg.cloudsandsheep.googleplus.GpFriendListNode;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

public class GamePauseScreen extends MenuPopup implements CCTouchDelegateProtocol.CCTargetedTouchDelegate, GooglePlusController.IGooglePluseStateObserver {

	protected static final int BUTTON_MENU = 0x00;
	protected static final int BUTTON_OPTIONS = 0x01;
	protected static final int BUTTON_STATISTICS = 0x02;
	protected static final int BUTTON_PLAY = 0x03;
	
	/**
	 * The button constants double as indices into mButtonList and as the values matched against
	 * mTouchedButton, so the add order in init must follow them.
	 */
	protected static final int BUTTON_COUNT = 4;
	
	private static final float BACKGROUND_WIDTH = 207f;
	protected static final float SHADOW_PADDING_X = 104f;
	protected static final float BUTTON_PADDING_X = 7f;
	protected static final float BUTTON_PADDING_Y = 3f;
	
	/**
	 * Set by the first startHideActions call so that repeated back presses or state changes start
	 * only one close; init resets it.
	 */
	private boolean mIsClosing = false;
	
	private CCSprite mButtonMenu;
	private CCSprite mButtonOptions;
	private CCSprite mButtonStatistics;
	private CCSprite mButtonPlay;
	
	/**
	 * Built in onEnter only when signed in, and used by startHideActions when it rolls out the
	 * friend list.
	 */
	private CCActionInterval.CCMoveTo mActionBgMoveOut = null;
	
	public GamePauseScreen(MainGroup main, CCScene oldScene,
			MenuGraphics frameSupply, Constants constants, String title) {
		super(main, oldScene, frameSupply, constants, title);
	}
	
	@Override
	public void init() {
		super.sceneInit();
		
		mIsClosing = false;
		
		HapticLayer.getInstance().playDefaultButton();
		
		mButtonList = new ArrayList<CCSprite>();
		CGGeometry.CGSize size;
		// Background dim
		CCLayer.CCLayerColor greyLayer = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new CCTypes.ccColor4B(0, 0, 0, 124), CCDirector.sharedDirector().winSize().width, CCDirector.sharedDirector().winSize().height);
		greyLayer.setAnchorPoint(0f, 0f);
		addChild(greyLayer, -100);
		
		mBackgroundSprite = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseBackground());
		mBackgroundSprite.setAnchorPoint(0.5f, 0.5f);
		
		size = CCDirector.sharedDirector().winSize();
		mBackgroundSprite.setPosition(0.5f * size.width, 0.5f * size.height);
		addChild(mBackgroundSprite, 100);
		
		mButtonMenu = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonMenu());
		mButtonMenu.setAnchorPoint(0.5f, 0.5f);
		
		mButtonOptions = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonOptions());
		mButtonOptions.setAnchorPoint(0.5f, 0.5f);
		
		mButtonStatistics = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonStats());
		mButtonStatistics.setAnchorPoint(0.5f, 0.5f);
		
		mButtonPlay = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonPlay());
		mButtonPlay.setAnchorPoint(0.5f, 0.5f);
		
		mButtonList.add(mButtonMenu);
		mButtonList.add(mButtonOptions);
		mButtonList.add(mButtonStatistics);
		mButtonList.add(mButtonPlay);
		
		// Spread the buttons evenly along the bottom of the background
		CCSprite button;
		float x, y;
		for (int i = 0; i < BUTTON_COUNT; i++) {
			button = mButtonList.get(i);
			// Step is 200/4 = 50, plus a padding of 7, so x is 28.5, 78.5, 128.5 and 178.5 for
			// menu, options, statistics and play, all at y 25.5.
			x = 21.5f + i * 200f / BUTTON_COUNT;
			x += BUTTON_PADDING_X;
			y = 25.5f;
			button.setPosition(x, y);
		}
		
		mBackgroundSprite.addChild(mButtonMenu, 10);
		mBackgroundSprite.addChild(mButtonOptions, 11);
		mBackgroundSprite.addChild(mButtonStatistics, 12);
		mBackgroundSprite.addChild(mButtonPlay, 13);
		
		initSheepShadow();
		initSheep();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		mMain.googlePlusHelper.registerObserver(this);
		
		final GameHelper gh = mMain.googlePlusHelper.getHelper();
		if (gh != null && gh.isSignedIn()) {
			// The cast needs the parent scene to be a PastureScene; the list height is the window
			// height minus its ad height.
			PastureScene pScene = (PastureScene) mParentScene;
			float winHeight = CCDirector.sharedDirector().winSize().height;
			mMain.googlePlusHelper.showFriendList(this, mFrameSupply, mConstants, winHeight - pScene.getAdHeight());
			
			// Move the pause panel aside to make room for the friend list
			CCActionInterval.CCMoveTo moveBackgroundIn = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.5f, 
					 0.5f * (CCDirector.sharedDirector().winSize().width + 179f), mBackgroundSprite.position.y);
			CCActionEase.CCEaseBounceOut easeIn = (CCActionEase.CCEaseBounceOut) CCActionEase.CCEaseBounceOut.actionWithAction(CCActionEase.CCEaseBounceOut.class, moveBackgroundIn);
			
			// The target is computed now from the panel's current y; x = -0.5 × window width moves
			// the panel's centre off the left edge.
			mActionBgMoveOut = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.25f, 
								-0.5f * CCDirector.sharedDirector().winSize().width, mBackgroundSprite.position.y);
			mBackgroundSprite.runAction(easeIn);
		}
	}
	
	@Override
	public void onExit() {
		// Unregistering first keeps state callbacks from reaching a screen that is leaving.
		mMain.googlePlusHelper.unregisterObserver(this);
		super.onExit();
	}

	@Override
	protected void initSheepShadow() {
		mSheepShadow = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepShadow());
		mSheepShadow.setAnchorPoint(0.5f, 0.5f);
		// Centred at x 104, at height 14 + 35 + 14 = 63 within the panel.
		mSheepShadow.setPosition(SHADOW_PADDING_X, 14f + 35f + 14f);
		mSheepShadow.setOpacity(50);
		mBackgroundSprite.addChild(mSheepShadow, 5);
	}
	
	@Override
	public void ccTouchEnded(UITouch e) {
		if (mTouchState != 0) {
			HapticLayer.getInstance().playDefaultButton();
			endScaleOnButtons();
			
			switch (mTouchedButton) {
				case BUTTON_PLAY:
				{
					startHideActions();
					break;
				}
				
				case BUTTON_STATISTICS:
				{
					// Only from the pasture; from any other scene the press does nothing. The
					// friend list is hidden because this scene is replaced.
					if (mParentScene instanceof PastureScene)  {
						mMain.googlePlusHelper.hideFriendList();
						PastureScene scene = (PastureScene) mParentScene;
						StatisticsScreen screen = new StatisticsScreen(scene, false);
						screen.init();
						CCDirector.sharedDirector().replaceScene(screen);
					}
					break;
				}
				
				case BUTTON_OPTIONS:
				{
					// Opening the Android menu or action bar is posted to the UI thread.
					MainGroup.getInstance().runOnUiThread(new Runnable() {
						
						@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						@Override
						public void run() {
							// API 14+ uses the action bar unless the device has a menu key; API
							// 11–13 always uses it; older versions use the classic options menu.
							if (Build.VERSION.SDK_INT >= 14) {
								if (!ViewConfiguration.get(mMain).hasPermanentMenuKey()) {
									openActionBar();
								} else {
									openOldOptionsMenu();
								}
							} else if (Build.VERSION.SDK_INT >= 11) {
								openActionBar();
							} else {
								openOldOptionsMenu();
							}
						}
					});
					
					break;
				}
				
				case BUTTON_MENU:
				{
					// Popping and applying the switch at once makes the pasture the running scene,
					// so the transition to the main menu replaces the pasture rather than this
					// popup.
					CCDirector.sharedDirector().popScene();
					CCDirector.sharedDirector().setNextScene();
					MainGroup main = ((PastureScene)mParentScene).getMain();
					
					MenuTransitions.TransitionPopScene transition = MenuTransitions.TransitionPastureToMain.createWithScene(main.getMenuScene(), 0.5f);
					CCDirector.sharedDirector().replaceScene(transition);
					
					break;
				}
			}
			mTouchState = 0;
		}
	}
	
	@SuppressLint("NewApi")
	private void openActionBar() {
		MainGroup.getInstance().onRequestActionBar();
		// Calls invalidateOptionsMenu 200 ms after requesting the action bar.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MainGroup.getInstance().invalidateOptionsMenu();
			}
		}, 200);
	}

	private void openOldOptionsMenu() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Opens the classic options menu after a 300 ms delay.
				MainGroup.getInstance().openOptionsMenu();
			}
		}, 300);
	}
	
	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first hides a visible action bar, and closes the pause screen only when no
			// action bar is shown.
			if (MainGroup.getInstance().isActionBarShowing()) {
				MainGroup.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						MainGroup.getInstance().hideActionBar();
					}
				});
			} else {
				startHideActions();
			}
		}
	}

	/**
	 * Closes the pause screen, rolling out the friend list first when it is shown.
	 */
	private void startHideActions() {
		if (!mIsClosing) {
			mIsClosing = true;
			boolean gpend = false;
			if (mMain.googlePlusHelper.getHelper() != null) {
				if (mMain.googlePlusHelper.getHelper().isSignedIn()) {
					
					GpFriendListNode friendlist = mMain.googlePlusHelper.getFriendListNode();
					// Rolls out only when the friend list is a child of this screen and has no
					// tag-42 action running; otherwise the scene is popped at once.
					if (friendlist != null && friendlist.parent() == this && friendlist.getActionByTag(42) == null) {
						gpend = true;
						friendlist.rollOut();
						mBackgroundSprite.runAction(mActionBgMoveOut);
						// Polls the friend list each frame in update until its roll-out ends.
						scheduleUpdate();
					}
				}
			}
			if (!gpend) {
				CCDirector.sharedDirector().popScene();
			}
		}
	}
	
	@Override
	public void update(float dt) {
		// Once the tag-42 action is gone, polling stops and the pause scene is popped.
		if (mMain.googlePlusHelper.getFriendListNode().getActionByTag(42) == null) {
			unscheduleUpdate();
			CCDirector.sharedDirector().popScene();
		}
	}

	@Override
	public void onGooglePlusStateChanged(int newstate) {
		// State 0 closes the screen the same way as the play button.
		if (newstate == 0) {
			startHideActions();
		}
		
	}
}
