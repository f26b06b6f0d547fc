/*
 * Shows a help panel with a picture, a text label, a page number and a Next button, and puts the
 * Back button directly on the scene. Touches come through a targeted delegate registered in
 * onEnter. A press on a button enlarges it and vibrates. Dragging too far drops the press, and
 * releasing carries it out. Back and the device back key both queue one transition to the menu
 * scene, guarded by mIsLeaving.
 */
package com.hg.cloudsandsheep.menu;

import android.graphics.Paint.Align;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

/**
 * The help: pages of a picture and a text on a panel. Next turns to the following page (after the
 * last, the first again); Back returns to the main menu.
 */
public class HelpMenuScreen extends CCScene implements CCTargetedTouchDelegate {

	/**
	 * The page count comes from this array, and showPage uses the same index to choose the
	 * picture.
	 */
	private static final int[] PAGE_TEXTS = {
		R.string.T_HELP_01,
		R.string.T_HELP_02,
		R.string.T_HELP_03,
		R.string.T_HELP_04,
	};

	/**
	 * Squared, because it is compared with dx² + dy². A drag beyond 30 units drops a press without
	 * a square root.
	 */
	private static final float TOUCH_TAP_LIMIT = 30f * 30f;
	/**
	 * Lets scale() stop a running scale animation on a button before it starts the next one.
	 */
	private static final int TAG_SCALE = 43;
	private static final float BUTTON_PADDING = 27.5f;
	private static final float TEXT_WIDTH = 200f;
	private static final float TEXT_HEIGHT = 150f;

	/**
	 * mTouchState holds the id of the pressed button, or -1 when none is pressed. The ids also
	 * bound the loop in ccTouchBegan and select the sprite in getTouchable.
	 */
	private static final int TOUCH_UNDEFINED = -1;
	private static final int TOUCH_NEXT = 0;
	private static final int TOUCH_BACK = 1;

	private MainGroup mMain;
	private Constants mConstants;
	private MenuGraphics mFrameSupply;
	private MenuBackground mBackground;

	private CCSprite mPanel;
	private CCSprite mPicture;
	private LabelTTF mText;
	private LabelTTF mPageNumber;
	private CCSprite mButtonNext;
	private CCSprite mButtonBack;

	private int mPage = 0;
	private int mTouchState = TOUCH_UNDEFINED;
	private CGPoint mTouchStart = new CGPoint();
	private boolean mIsLeaving = false;

	public static HelpMenuScreen create(MainGroup main, Constants constants, MenuGraphics frameSupply,
			MenuBackground background) {
		HelpMenuScreen result = new HelpMenuScreen();
		result.mMain = main;
		result.mConstants = constants;
		result.mFrameSupply = frameSupply;
		result.mBackground = background;
		// Runs after the fields are set, because init reads mFrameSupply and mConstants.
		result.init();
		return result;
	}

	@Override
	public void init() {
		super.init();
		CGSize winSize = CCDirector.sharedDirector().winSize();

		mPanel = CCSprite.spriteWithSpriteFrame(mFrameSupply.getHelpPanel());
		mPanel.setAnchorPoint(0.5f, 0.5f);
		mPanel.setPosition(0.5f * winSize.width, 0.55f * winSize.height);
		addChild(mPanel, 10);
		CGSize size = mPanel.contentSize();

		mPicture = CCSprite.spriteWithSpriteFrame(mFrameSupply.getHelpPicture(0));
		mPicture.setAnchorPoint(0.5f, 0.5f);
		mPicture.setPosition(0.22f * size.width, 0.55f * size.height);
		mPanel.addChild(mPicture, 1);

		// The fixed 200×150 rect stays the same whichever page text setString puts in.
		mText = LabelTTF.labelRect("", TEXT_WIDTH, TEXT_HEIGHT, Align.LEFT, mConstants.fontRegular, 16,
				new ccColor3B(0, 0, 0));
		mText.setAnchorPoint(0f, 0.5f);
		mText.setPosition(0.42f * size.width, 0.55f * size.height);
		mPanel.addChild(mText, 1);

		mPageNumber = LabelTTF.labelWithString("", mConstants.fontBold, 16, new ccColor3B(0, 0, 0));
		mPageNumber.setAnchorPoint(0.5f, 0f);
		mPageNumber.setPosition(0.5f * size.width, 8f);
		mPanel.addChild(mPageNumber, 1);

		mButtonNext = CCSprite.spriteWithSpriteFrame(mFrameSupply.getHelpButtonNext());
		mButtonNext.setAnchorPoint(0.5f, 0.5f);
		mButtonNext.setPosition(size.width - BUTTON_PADDING, BUTTON_PADDING);
		mPanel.addChild(mButtonNext, 2);

		mButtonBack = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuButtonBack());
		mButtonBack.setAnchorPoint(0.5f, 0.5f);
		mButtonBack.setPosition(BUTTON_PADDING, BUTTON_PADDING);
		// Back sits on the scene, not the panel, so its padding is measured from the screen
		// corner. Its z of 100 keeps it above the panel at 10.
		addChild(mButtonBack, 100);

		showPage(0);
	}

	private void showPage(int page) {
		mPage = page;
		mPicture.setDisplayFrame(mFrameSupply.getHelpPicture(page));
		mText.setString(ResHandler.getString(PAGE_TEXTS[page]));
		// For example, index 2 shows "3/4".
		mPageNumber.setString((page + 1) + "/" + PAGE_TEXTS.length);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// When the background is attached elsewhere, it is detached without cleanup so its actions
		// keep running. It is then placed at z -1, behind the panel.
		if (mBackground.parent() != this) {
			mBackground.removeFromParentAndCleanup(false);
			addChild(mBackground, -1);
		}
		// Priority 0 and swallowing true: a touch that ccTouchBegan claims goes to no other
		// delegate.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	private boolean onPress(CCSprite sprite, CGPoint touchPoint) {
		// Tests in the sprite's local space, so the panel offset and scale are taken into account.
		// The bounds are inclusive.
		CGPoint p = sprite.convertToNodeSpace(touchPoint);
		CGSize size = sprite.contentSize();
		return 0f <= p.x && p.x <= size.width && 0f <= p.y && p.y <= size.height;
	}

	private CCSprite getTouchable(int id) {
		return (id == TOUCH_NEXT) ? mButtonNext : mButtonBack;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// Only one press is tracked at a time. Further touches, and any touch after leaving
		// starts, are refused and so not swallowed.
		if (mTouchState != TOUCH_UNDEFINED || mIsLeaving) {
			return false;
		}
		CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		mTouchStart.set(touchPoint);
		// Next is tested before Back.
		for (int id = TOUCH_NEXT; id <= TOUCH_BACK; id++) {
			CCSprite button = getTouchable(id);
			if (onPress(button, touchPoint)) {
				mTouchState = id;
				scale(button, 1.1f);
				HapticLayer.getInstance().playDefaultButton();
				return true;
			}
		}
		return false;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		if (mTouchState != TOUCH_UNDEFINED) {
			CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(touch.locationInView());
			float dx = touchPoint.x - mTouchStart.x;
			float dy = touchPoint.y - mTouchStart.y;
			// For example, a start at (100,100) and a move to (120,125) give 400 + 625 = 1025 >
			// 900. The press is dropped and the release does nothing.
			if (dx * dx + dy * dy > TOUCH_TAP_LIMIT) {
				scale(getTouchable(mTouchState), 1f);
				mTouchState = TOUCH_UNDEFINED;
			}
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (mTouchState == TOUCH_UNDEFINED) {
			return;
		}
		int id = mTouchState;
		// The state is cleared before acting, so a later end or cancel for the same touch finds
		// nothing pressed.
		mTouchState = TOUCH_UNDEFINED;
		scale(getTouchable(id), 1f);
		HapticLayer.getInstance().playDefaultButton();
		if (id == TOUCH_NEXT) {
			// The modulo wraps around: from index 3 of 4, Next goes to index 0.
			showPage((mPage + 1) % PAGE_TEXTS.length);
		} else {
			goBack();
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		if (mTouchState != TOUCH_UNDEFINED) {
			scale(getTouchable(mTouchState), 1f);
			mTouchState = TOUCH_UNDEFINED;
		}
	}

	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
	}

	private void goBack() {
		if (mIsLeaving) {
			return;
		}
		mIsLeaving = true;
		// The scene replacement is queued on the GL view instead of running inside the touch or
		// key callback.
		CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				CCDirector.sharedDirector().replaceScene(
						MenuTransitions.TransitionPopScene.createWithScene(mMain.getMenuScene(), 0.5f));
			}
		});
	}

	private void scale(CCSprite sprite, float scale) {
		sprite.stopActionByTag(TAG_SCALE);
		CCScaleTo action = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, scale);
		action.setTag(TAG_SCALE);
		sprite.runAction(action);
	}
}
