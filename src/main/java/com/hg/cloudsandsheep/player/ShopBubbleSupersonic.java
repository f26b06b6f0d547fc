/*
 * Countdown bubble offering a rewarded ad: a stretched background, two edge sprites, an OK button,
 * a caption, a reward label and a highlight bar that shrinks as the display time runs out. show()
 * registers the observer with the main object's supersonic connector the first time, signals the
 * connector, rebuilds the reward label, resets the bar and grows the bubble in. update() shrinks
 * the bar over fifteen seconds and then shrinks the bubble out, while tapping the button hides it
 * and asks the connector to show the ad now. The observer's ads-available callback can call
 * show(), and cleanup() unregisters it.
 */
package com.hg.cloudsandsheep.player;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.SupersonicConnector;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.cocos2dextensions.StretchBox;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemPackMoney;

public class ShopBubbleSupersonic extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	private PastureScene mScene;

	private CCSprite mTopSprite;
	private CCSprite mLeftSprite;

	private CCSprite mButton;
	
	private CCLabelTTF mLabelBottom;
	private CGGeometry.CGSize mTextSize;
	private StretchBox mBgBar;
	private StretchBox mHighlightBar;
	
	private CCAction mActionIn;
	private CCAction mActionOut;
	private CCAction mActionBounce;
	
	/** @see #update(float) */
	private float mShopBubbleTime;

	private final static float BUBBLE_DURATION = 15f;

	/**
	 * Set on a button tap and cleared by show(), so taps during the shrink-out cannot call
	 * showNow() again.
	 */
	private boolean mTouchBlocked;
	
	/**
	 * True once show() has registered mObserver; cleanup() unregisters only then.
	 */
	private boolean mIsObserving;
	
	public ShopBubbleSupersonic(PastureScene scene) {
		super();
		
		mScene = scene;

		init();
        
		// size of the stretch box
		CGGeometry.CGSize size = new CGGeometry.CGSize();
		size.height = 102f;
		size.width = 300f;
		// The node is 278 by 102 while the background is 300 wide with its top-right corner at
		// (300, 102), so it extends 22 units past the node's top-right anchor.
		setContentSize(size.width - 22, size.height);
		setAnchorPoint(1f, 1f);
		
		mLeftSprite = CCSprite.spriteWithSpriteFrameName("speech3b.png");
		mLeftSprite.setPosition(0f, 0.5f*size.height);
		mLeftSprite.setAnchorPoint(0f, 0.5f);
		addChild(mLeftSprite, 5);
		
		mTopSprite = CCSprite.spriteWithSpriteFrameName("speech3c.png");
		mTopSprite.setPosition(0.5f*size.width, size.height);
		mTopSprite.setAnchorPoint(0.5f, 1f);
		addChild(mTopSprite, 10);
		
		StretchBox s = new StretchBox();
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("speech3.png");
		s.initWithFrame(frame, size);
		s.setPosition(size.width, size.height);
		s.setAnchorPoint(1f, 1f);
		addChild(s, -5);
		
		mButton = CCSprite.spriteWithSpriteFrameName("shop_button_ok1.png");
		// The button's right edge sits 47 units inside the right edge, its centre at (102 + 13.5)
		// / 2 = 57.75 up.
		mButton.setPosition(size.width - 47f - 0.5f*mButton.contentSize().width,
				0.5f*(size.height + 13.5f));
		
		addChild(mButton, 50);

		String text = ResHandler.getString(R.string.T_SUPERSONIC_TEXT_01);
		String rewardstr = "123";
		mTextSize = new CGGeometry.CGSize();
		// The text area is the 300-unit width less 94 units of margin, the button and a 5-unit
		// gap, and the 102-unit height less bar and margins: 102 - 13.5 - 27 - 23 = 38.5.
		mTextSize.width = size.width - 94f - mButton.contentSize().width - 5f;
		mTextSize.height = size.height - 13.5f - 27f - 23f;

		Typeface tf = Typeface.DEFAULT;
		
		LabelTTF label;
		label = LabelTTF.labelRect(text, mTextSize.width, mTextSize.height*0.34f, Paint.Align.CENTER, tf , 12);
		label.setAnchorPoint(0.5f, 0f);
		// The caption is anchored at its bottom and the reward label at its top on this same
		// point, 36.5 + 0.75 * 38.5 ≈ 65.4 up, so the caption sits above it and the reward label
		// below.
		label.setPosition(47f + 0.5f*mTextSize.width, 36.5f + 0.75f*mTextSize.height );
		label.setColor(ShopBubble.TEXT_COLOR_R, ShopBubble.TEXT_COLOR_G, ShopBubble.TEXT_COLOR_B);
		mLabelBottom = LabelTTF.labelRect(rewardstr, mTextSize.width, mTextSize.height*0.66f, Paint.Align.CENTER, tf , 24);
		mLabelBottom.setAnchorPoint(0.5f, 1f);
		mLabelBottom.setPosition(label.position);
		mLabelBottom.setColor(ShopBubble.TEXT_COLOR_R, ShopBubble.TEXT_COLOR_G, ShopBubble.TEXT_COLOR_B);
		addChild(label, 45);
		addChild(mLabelBottom, 47);
		
		CCSpriteFrame barcolorframe = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"speech_bar1.png");
		CCSpriteFrame barbgframe = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"speech_bar2.png");
		CGGeometry.CGSize barsize = new CGGeometry.CGSize();
		// Both bars are 206 by 13.5 at (47, 23); the highlight bar lies over the background bar
		// and, anchored at its left, loses width from the right.
		barsize.width = size.width - 94f;
		barsize.height = 13.5f;
		mBgBar = new StretchBox();
		mBgBar.initWithFrame(barbgframe, barsize);
		mBgBar.setPosition(47f, 23f);
		mBgBar.setAnchorPoint(0f, 0f);
		addChild(mBgBar, 3);
		mHighlightBar = new StretchBox();
		mHighlightBar.initWithFrame(barcolorframe, barsize);
		mHighlightBar.setPosition(mBgBar.position);
		mHighlightBar.setAnchorPoint(0f, 0f);
		addChild(mHighlightBar, 4);
        

        CCActionInterval.CCScaleTo in1  = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 1.1f);
		CCActionInterval.CCScaleTo in2  = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1f);
		CCActionInterval.CCScaleTo out1 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.4f, 0f);
		CCActionInterval.CCScaleTo bnc1 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.1f);
		CCActionInterval.CCScaleTo bnc2 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1f);
		CCActionInstant.CCHide hide = CCActionInstant.CCHide.action(CCActionInstant.CCHide.class);
		CCActionInstant.CCShow show = CCActionInstant.CCShow.action(CCActionInstant.CCShow.class);

        mActionIn = CCActionInterval.CCSequence.actions(show, in1, in2);
		mActionOut = CCActionInterval.CCSequence.actions(out1, hide);
		mActionBounce = CCActionInterval.CCSequence.actions(bnc1, bnc2);

		
		setVisible(false);
	}

	private SupersonicConnector.SupersonicObserver mObserver = new SupersonicConnector.SupersonicObserver() {
		@Override
		public void onSupersonicCurrencyChange() {
			
			// Currency changes go to the money pack award for the current pasture, skipped when
			// the scene has no main object.
			if( mScene.getMain() != null) 
			{
				ItemPackMoney.triggerSupersonicAward(mScene.getMain(), mScene.getMain().getPastureId());
			}
		}

		@Override
		public void onSupersonicAdsAvailable() {

			if(mScene.getMain().hasShowAds() && 
					!mScene.hud.isShopBubbleVisible() &&
					!mScene.getMain().hasParentalLock() &&
					mScene.getMain().supersonic.shouldShowBrandNow()){
				show();
			}			
		}
	};
	
	public SupersonicConnector.SupersonicObserver getObserverInstance(){
		return mObserver;
	}
	
	/**
	 * Shows the shop bubble, if it isn't visible yet
	 */
	public void show(){
		
		// start observing the connector once
		if(!mIsObserving && mScene.getMain() != null){
			mIsObserving = true;
			mScene.getMain().supersonic.registerObserver(mObserver);
		}
		
		// Unlike ShopBubble only the ads flag is checked; a bubble already visible is left alone
		// and its timer is not reset.
		if(!visible_ && mScene.getMain().hasShowAds()){
			mShopBubbleTime = 0f;
			mTouchBlocked = false;
			
			mScene.getMain().supersonic.signalBrandShowing();
			
			setReward(mScene.getMain().supersonic.getAvailableReward());
			
			// The bar is reset together with the grow-in; setScaleX(1) undoes the squash update()
			// applies near the end.
			if (numberOfRunningActions() == 0) {
					mHighlightBar.setPosition(mBgBar.position);
					mHighlightBar.setContentSize(mBgBar.contentSize());
					mHighlightBar.setScaleX(1f);
					runAction(mActionIn);
			}
		}
		
	}

	protected void hide() {
		runAction(mActionOut);
	}
	
	/** @see ShopBubble#update(float)*/
	@Override
	public void update(float dt) {
		if(visible_){
			mShopBubbleTime += dt;
		
			// Time accrues only while visible; after fifteen seconds the shrink-out starts once no
			// action runs, before that the highlight keeps the remaining fraction of the bar, so
			// at 7.5 seconds a 206-wide bar is 103 wide.
			if (mShopBubbleTime > BUBBLE_DURATION) {
				if (numberOfRunningActions() == 0) {
					hide();
				}
			} else {
				float newWidth = mBgBar.contentSize().width;
				newWidth *= 1f - mShopBubbleTime / BUBBLE_DURATION;
				// Below 7 units the width stays 7 and the bar is squashed instead, shifted right
				// by up to 1.5; a computed 3.5 gives scale 0.5 and shift 0.75.
				if (newWidth < 7f) {
					float f = newWidth / 7f;
					newWidth = 7f;
					mHighlightBar.setScaleX(f);
					f = 1.5f * (1f - f);
					mHighlightBar.setPosition(mBgBar.position.x + f, mBgBar.position.y);
				}
				mHighlightBar.setContentSize(newWidth, mHighlightBar.contentSize().height);
			}
		}
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher dispatcher = CCTouchDispatcher.sharedDispatcher();
		dispatcher.addTargetedDelegate(this, -5, true);
	}
	
	@Override
	public void onExit() {
		CCTouchDispatcher dispatcher = CCTouchDispatcher.sharedDispatcher();
		dispatcher.removeDelegate(this);
		super.onExit();
	}

	
	@Override
	public void cleanup() {
		if(mIsObserving){
			mScene.getMain().supersonic.unregisterObserver(mObserver);
		}
		super.cleanup();
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		boolean swallow = false;
		if (visible_ && !mTouchBlocked) {
			CGGeometry.CGPoint l = touch.locationInView();
			l.set(CCDirector.sharedDirector().convertToGL(l));
			// Converted into the button's own space, so only the button's rectangle counts, not
			// the whole bubble.
			l.set(mButton.convertToNodeSpace(l));
			if (0f < l.x && 0f < l.y && l.x < mButton.contentSize().width && l.y < mButton.contentSize().height) {
				mTouchBlocked = true;
				hide();
				
				// Hides first and blocks further taps, then asks the connector to show the ad at
				// once and swallows the touch.
				mScene.getMain().supersonic.showNow();
				swallow = true;
			}
		}
		return swallow;
	}
	
	@Override
	public void ccTouchMoved(UITouch touch) {
		// empty
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		// empty
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// empty
	}
	
	public void setReward(int reward) {
		CCLabelTTF old = mLabelBottom;
		// A reward of 50 reads "50", a space and the happy-stars text.
		String rewardstr = reward + " " + ResHandler.getString(R.string.T_SHOP_HAPPY_STARS);
		Typeface tf = Typeface.DEFAULT;
		mLabelBottom = LabelTTF.labelRect(rewardstr, mTextSize.width, mTextSize.height*0.66f, 
				Paint.Align.CENTER, tf , 24);
		mLabelBottom.setAnchorPoint(0.5f, 1f);
		mLabelBottom.setPosition(old.position);
		mLabelBottom.setColor(ShopBubble.TEXT_COLOR_R,
				ShopBubble.TEXT_COLOR_G, ShopBubble.TEXT_COLOR_B);
		// The new label is added at the old one's position and z order before the old one is
		// removed with cleanup; mLabelBottom already points to the new label.
		addChild(mLabelBottom, 47);
		old.removeFromParentAndCleanup(true);
		
	}
}
