package com.hg.cloudsandsheep.menu;

import android.graphics.Paint.Align;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.util.ArrayList;

/**
 * A popup pushed over another scene, which stays visible (dimmed) below it: a panel with a title,
 * a sheep and a row of buttons. The default panel asks a question with a Cancel (button 0) and an
 * OK button (button 1); subclasses act on the pressed button in ccTouchEnded. Back pops the popup.
 */
public abstract class MenuPopup extends CCScene implements CCTargetedTouchDelegate {

	/** Squared distance a press may drift before it is dropped. */
	private static final float TOUCH_TAP_LIMIT = 30f * 30f;
	private static final int TAG_BUTTON_SCALE = 44;

	private static final int TITLE_FONT_SIZE = 20;
	private static final float TITLE_WIDTH = 190f;
	private static final float TITLE_HEIGHT = 50f;
	private static final float BUTTON_Y = 25.5f;
	private static final float SHEEP_Y = 60f;

	protected MainGroup mMain;
	protected CCScene mParentScene;
	protected MenuGraphics mFrameSupply;
	protected Constants mConstants;
	protected String mTitle;

	protected CCSprite mBackgroundSprite;
	protected CCSprite mSheepShadow;
	protected ArrayList<CCSprite> mButtonList;

	/** 0 while no button is pressed, else 1; mTouchedButton is then the pressed button's index. */
	protected int mTouchState = 0;
	protected int mTouchedButton = -1;
	private CGPoint mTouchStart = new CGPoint();

	public MenuPopup(MainGroup main, CCScene oldScene, MenuGraphics frameSupply, Constants constants, String title) {
		mMain = main;
		mParentScene = oldScene;
		mFrameSupply = frameSupply;
		mConstants = constants;
		mTitle = title;
	}

	public MainGroup getMain() {
		return mMain;
	}

	/** The scene's own init, for subclasses that build a panel of their own. */
	protected void sceneInit() {
		super.init();
	}

	/**
	 * Builds the default panel: the title as a question, the sheep, Cancel and OK.
	 */
	@Override
	public void init() {
		sceneInit();
		mButtonList = new ArrayList<CCSprite>();

		CGSize winSize = CCDirector.sharedDirector().winSize();
		CCLayerColor greyLayer = CCLayerColor.layerWithColor(CCLayerColor.class, new ccColor4B(0, 0, 0, 124),
				winSize.width, winSize.height);
		addChild(greyLayer, -100);

		mBackgroundSprite = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseBackground());
		mBackgroundSprite.setAnchorPoint(0.5f, 0.5f);
		mBackgroundSprite.setPosition(0.5f * winSize.width, 0.5f * winSize.height);
		addChild(mBackgroundSprite, 100);
		CGSize size = mBackgroundSprite.contentSize();

		LabelTTF title = LabelTTF.labelRect(mTitle, TITLE_WIDTH, TITLE_HEIGHT, Align.CENTER, mConstants.fontBold,
				TITLE_FONT_SIZE, new ccColor3B(0, 0, 0));
		title.setAnchorPoint(0.5f, 0f);
		title.setPosition(0.5f * size.width, size.height + 4f);
		title.setColor(255, 244, 100);
		mBackgroundSprite.addChild(title, 20);

		CCSprite cancel = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonCancel());
		CCSprite ok = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonOk());
		mButtonList.add(cancel);
		mButtonList.add(ok);
		for (int i = 0; i < mButtonList.size(); i++) {
			CCSprite button = mButtonList.get(i);
			button.setAnchorPoint(0.5f, 0.5f);
			// Cancel a quarter in from the left, OK a quarter in from the right.
			button.setPosition((0.25f + 0.5f * i) * size.width, BUTTON_Y);
			mBackgroundSprite.addChild(button, 10 + i);
		}
		addButtonText(cancel, ResHandler.getString(R.string.T_MENU_BACK));
		addButtonText(ok, ResHandler.getString(R.string.T_MENU_OK));

		initSheepShadow();
		initSheep();
	}

	private void addButtonText(CCSprite button, String text) {
		LabelTTF label = LabelTTF.labelWithString(text, mConstants.fontRegular, 14, new ccColor3B(0, 0, 0));
		label.setAnchorPoint(0.5f, 1f);
		label.setPosition(0.5f * button.contentSize().width, 0f);
		button.addChild(label, 1);
	}

	/**
	 * The default panel has no shadow of its own: a subclass that wants one sets mSheepShadow here.
	 */
	protected void initSheepShadow() {
	}

	/**
	 * Stands the sheep on its shadow, or on the middle of the panel when there is none.
	 */
	protected void initSheep() {
		CCSprite sheep = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheep());
		sheep.setAnchorPoint(0.5f, 0f);
		if (mSheepShadow != null) {
			sheep.setPosition(mSheepShadow.position.x, mSheepShadow.position.y);
		} else {
			sheep.setPosition(0.5f * mBackgroundSprite.contentSize().width, SHEEP_Y);
		}
		mBackgroundSprite.addChild(sheep, 6);
	}

	/**
	 * The scene below is drawn first, so the popup lies over it.
	 */
	@Override
	public void visit() {
		if (mParentScene != null) {
			mParentScene.visit();
		}
		super.visit();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	/**
	 * The popup is modal: it takes every touch, and arms the button under it, if any.
	 */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (mTouchState == 0) {
			CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(touch.locationInView());
			mTouchStart.set(touchPoint);
			for (int i = 0; i < mButtonList.size(); i++) {
				CCSprite button = mButtonList.get(i);
				if (button.visible() && onPress(button, touchPoint)) {
					mTouchedButton = i;
					mTouchState = 1;
					scaleButtonUp(button);
					HapticLayer.getInstance().playDefaultButton();
					break;
				}
			}
		}
		return true;
	}

	private boolean onPress(CCSprite button, CGPoint touchPoint) {
		CGPoint p = button.convertToNodeSpace(touchPoint);
		CGSize size = button.contentSize();
		return 0f <= p.x && p.x <= size.width && 0f <= p.y && p.y <= size.height;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		if (mTouchState != 0) {
			CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(touch.locationInView());
			float dx = touchPoint.x - mTouchStart.x;
			float dy = touchPoint.y - mTouchStart.y;
			if (dx * dx + dy * dy > TOUCH_TAP_LIMIT) {
				endScaleOnButtons();
				mTouchState = 0;
			}
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (mTouchState != 0) {
			endScaleOnButtons();
			mTouchState = 0;
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		if (mTouchState != 0) {
			endScaleOnButtons();
			mTouchState = 0;
		}
	}

	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CCDirector.sharedDirector().popScene();
		}
	}

	private void scaleButtonUp(CCSprite button) {
		button.stopActionByTag(TAG_BUTTON_SCALE);
		CCScaleTo scale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.1f);
		scale.setTag(TAG_BUTTON_SCALE);
		button.runAction(scale);
	}

	protected void endScaleOnButtons() {
		for (CCSprite button : mButtonList) {
			button.stopActionByTag(TAG_BUTTON_SCALE);
			CCScaleTo scale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1f);
			scale.setTag(TAG_BUTTON_SCALE);
			button.runAction(scale);
		}
	}
}
