/*
 * Variant of the shop bubble with its own frame, the same sponsor text in both labels, a longer
 * display time and a different start item in the shop; show(), animations and touch registration
 * come from ShopBubble.
 */
package com.hg.cloudsandsheep.player;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ShopItem;

public class ShopBubbleFree extends ShopBubble {

	public ShopBubbleFree(PastureScene scene) {
		super(scene);
		CCSpriteFrame sf = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("speech2.png");
		setDisplayFrame(sf);
		String txt = ResHandler.getString(R.string.T_SHOP_NAME_SPONSORPAY);
		for (int i = 0; i < SHOP_BUBBLE_TEXT_COUNT; i++) {
			// Each label is cast back to LabelTTF to replace its text, so whichever label show()
			// picks reads the same.
			LabelTTF l = (LabelTTF)mShopBubbleLabels[i];
			l.setString(txt);
		}
	}
	
	/**
	 * Seven-second delay read by the update() below; the base class's delay field is private, so
	 * update() is repeated here.
	 */
	private float SHOP_BUBBLE_DELAY = 7f;
	@Override
	public void update(float dt) {
		mShopBubbleTime += dt;
		
		/*
		 * The time logic is in this function, not with an action,
		 * because the time is reset by show().
		 */
		if (visible() && numberOfRunningActions() == 0 && mShopBubbleTime > SHOP_BUBBLE_DELAY) {
			hide();
		}
	}
	
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		
		boolean swallowsTouch = false;
		CGGeometry.CGPoint location = touch.locationInView();
		location.set(CCDirector.sharedDirector().convertToGL(location));
		location.set(convertToNodeSpace(location));
		
		if (visible()) {
			if (location.x > 3f && location.y > 5f && location.x < 156f && location.y < 45f) {
				mScene.qBar.selectSlot(0);
				ShopItem selectedItem = mScene.qBar.getShopAccessItem();
				mScene.shopGui.getCategorySelect().setOldSelectedItemAny(selectedItem.getId());
				mScene.shopGui.openShop();
				// Same hit box and shop setup as the base class, but the shop starts on the item
				// with id 1020.
				mScene.shopGui.startWithItem(
						ItemContainer.getInstance().getItemById(1020));
				swallowsTouch = true;
			}
		}
		
		return swallowsTouch;		
	}
}
