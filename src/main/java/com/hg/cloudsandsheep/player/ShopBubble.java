/*
 * Speech-bubble sprite that pops up with one of two prepared text labels, hides itself after a
 * delay and opens the shop when its text area is tapped. show() picks a random label, resets the
 * shared timer mShopBubbleTime and starts a grow-in or bounce animation. update() adds each
 * frame's time to that timer and, once the delay has passed with no animation running, runs the
 * shrink-out sequence. Touches reach ccTouchBegan only between onEnter and onExit, where the
 * bubble adds itself to and removes itself from the touch dispatcher.
 */
package com.hg.cloudsandsheep.player;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ShopItem;

public class ShopBubble extends CCSprite implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	protected PastureScene mScene;

	protected CCActionInterval.CCSequence mShopBubbleIn;
	protected CCActionInterval.CCSequence mShopBubbleOut;
	protected CCActionInterval.CCSequence mShopBubbleBounce;
	/**
	 * Declared as CCSprite but filled with LabelTTF instances; show() leaves exactly one of them
	 * visible.
	 */
	protected CCSprite[] mShopBubbleLabels;
	
	/** @see #update(float) */
	protected float mShopBubbleTime = 0f;
	
	/**
	 * Seconds the bubble stays up before update() hides it; being private, a subclass that needs
	 * another delay has to repeat update() with its own field.
	 */
	private float SHOP_BUBBLE_DELAY = 3f;
	
	protected final static float SHOP_BUBBLE_TEXT_WIDTH = 105f;
	protected final static float SHOP_BUBBLE_TEXT_HEIGHT = 35f;
	protected final static int SHOP_BUBBLE_TEXT_COUNT = 2;
	public final static int TEXT_COLOR_R = 90;
	public final static int TEXT_COLOR_G = 60;
	public final static int TEXT_COLOR_B = 0;

	public ShopBubble(PastureScene scene) {
		mScene = scene;
		initWithSpriteFrameName("speech.png");
		
		// With the top-right corner as anchor, scaling grows and shrinks the bubble toward that
		// corner; it starts hidden at scale 0, the state the grow-in sequence starts from.
		setAnchorPoint(1f, 1f);
		setScale(0f);
		setVisible(false);
		
		LabelTTF infoLabel;
		mShopBubbleLabels = new LabelTTF[SHOP_BUBBLE_TEXT_COUNT];
		for (int i = 0; i < SHOP_BUBBLE_TEXT_COUNT; i++) {
			// The string id is offset by i, so the second text's resource id must directly follow
			// NEW_SHOPBUBBLE_TXT_01.
			infoLabel = LabelTTF.labelRect(ResHandler.getString(
					R.string.NEW_SHOPBUBBLE_TXT_01 + i), SHOP_BUBBLE_TEXT_WIDTH,
					SHOP_BUBBLE_TEXT_HEIGHT, Paint.Align.LEFT, 
					Typeface.DEFAULT_BOLD, 16);
			infoLabel.setAnchorPoint(0, 0);
			// Centres the label in a 35-unit band starting 9 units up; a label 19 high sits at 9 +
			// (35 - 19) / 2 = 17.
			infoLabel.setPosition(47f,
					9f + (SHOP_BUBBLE_TEXT_HEIGHT - infoLabel.contentSize().height)/2f);
			infoLabel.setColor(TEXT_COLOR_R, TEXT_COLOR_G, TEXT_COLOR_B);
			infoLabel.setVisible(false);
			mShopBubbleLabels[i] = infoLabel;
			addChild(infoLabel);
		}

        CCActionInterval.CCScaleTo in1  = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 1.1f);
		CCActionInterval.CCScaleTo in2  = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1f);
		CCActionInterval.CCScaleTo out1 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.4f, 0f);
		CCActionInterval.CCScaleTo bnc1 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.1f);
		CCActionInterval.CCScaleTo bnc2 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1f);
		CCActionInstant.CCHide hide = CCActionInstant.CCHide.action(CCActionInstant.CCHide.class);
		CCActionInstant.CCShow show = CCActionInstant.CCShow.action(CCActionInstant.CCShow.class);

        // Each sequence is built once and reused; show() and update() start one only while no
        // action is running.
        mShopBubbleIn = CCActionInterval.CCSequence.actions(show, in1, in2);
		mShopBubbleOut = CCActionInterval.CCSequence.actions(out1, hide);
		mShopBubbleBounce = CCActionInterval.CCSequence.actions(bnc1, bnc2);
		
	}
	protected void hide() {
		runAction(mShopBubbleOut);
	}
	
	/**
	 * Shows the shop bubble, if it isn't visible yet
	 */
	public void show(){
		// Nothing happens while the bubble is visible, which includes the whole shrink-out,
		// because its hide step comes last.
		if(!visible() && mScene.getMain().iapHelper.isBillingSupported() && mScene.flockPermissions.getPermissionShopIcon()){
			// choose a label
			for (int i = 0; i < SHOP_BUBBLE_TEXT_COUNT; i++) {
				mShopBubbleLabels[i].setVisible(false);
			}
			int r = mScene.random.nextInt(SHOP_BUBBLE_TEXT_COUNT);
			mShopBubbleLabels[r].setVisible(true);
			
			mShopBubbleTime = 0f;
			
			// While an animation runs only the label and timer change; a bubble already at full
			// size bounces, any other grows in.
			if (numberOfRunningActions() == 0) {
				if (scale() == 1f) {
					runAction(mShopBubbleBounce);
				} else {
					runAction(mShopBubbleIn);
				}
			}
		}
		
	}
	
	/**
	 * Called by the cocos2d framework. Hides the bubble once its delay
	 * has passed.
	 * 
	 *  @param dt elapsed time in seconds
	 *  */
	@Override
	public void update(float dt) {
		// The timer also runs while hidden; its value matters only after show() has set it back to
		// zero.
		mShopBubbleTime += dt;
		
		/*
		 * The time logic is in this function, not with an action,
		 * because the time is reset by show().
		 */
		if (visible() && numberOfRunningActions() == 0 && mShopBubbleTime > SHOP_BUBBLE_DELAY) {
			hide();
		}
	}
	/**
	 * Opens the shop when the bubble is touched
	 */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		
		boolean swallowsTouch = false;
		CGGeometry.CGPoint location = touch.locationInView();
		// View coordinates become GL coordinates and then bubble space, so the hit box below does
		// not depend on where the bubble sits.
		location.set(CCDirector.sharedDirector().convertToGL(location));
		location.set(convertToNodeSpace(location));
		
		if (visible()) {
			// A touch at (80, 20) in bubble space opens the shop; one at (2, 20) falls through.
			if (location.x > 3f && location.y > 5f && location.x < 156f && location.y < 45f) {
				// Selects the first quick-bar slot and records its shop access item as the
				// previous selection before the shop opens on the item with id 1004.
				mScene.qBar.selectSlot(0);
				ShopItem selectedItem = mScene.qBar.getShopAccessItem();
				mScene.shopGui.getCategorySelect().setOldSelectedItemAny(selectedItem.getId());
				mScene.shopGui.openShop();
				mScene.shopGui.startWithItem(
						ItemContainer.getInstance().getItemById(1004));
				swallowsTouch = true;
			}
		}
		
		return swallowsTouch;		
	}
	
	@Override
	public void ccTouchMoved(UITouch touch) {
		
	}
	
	@Override
	public void ccTouchEnded(UITouch touch) {
		
	}
	
	@Override
	public void ccTouchCancelled(UITouch touch) {
		
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// Registered as swallowing, so a touch claimed by returning true is not passed on to
		// lower-priority delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -5, true);
	}
	
	@Override
	public void onExit() {
		super.onExit();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}
}
