package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * A shop item held in a slot of the quick bar. Using it buys it: it is used only when it is
 * available and its price is at most the happy points, and the price is subtracted once the
 * item took.
 */
public class QuickslotItem {

	/** z of the sprite that follows the finger, over the pasture and under the bars. */
	private static final int CONTROL_SPRITE_Z = 95;

	private QuickBar mBar;
	private ShopItem mItem;

	public QuickslotItem(QuickBar bar, ShopItem item) {
		mBar = bar;
		mItem = item;
	}

	public ShopItem getItem() {
		return mItem;
	}

	public PastureScene getScene() {
		return mBar.getScene();
	}

	/**
	 * The sprite that follows the finger: the given one shows this item again, or a new one is
	 * made; either way it lies on the pasture scene.
	 */
	public CCSprite prepareControlSprite(CCSprite sprite) {
		PastureScene scene = getScene();
		if (sprite == null) {
			sprite = CCSprite.spriteWithSpriteFrame(mItem.getIcon());
		} else {
			sprite.setDisplayFrame(mItem.getIcon());
		}
		if (sprite.parent() != scene) {
			sprite.removeFromParentAndCleanup(false);
			scene.addChild(sprite, CONTROL_SPRITE_Z);
		}
		sprite.stopAllActions();
		sprite.setVisible(true);
		sprite.setScale(1.5f);
		sprite.setColor(255, 255, 255);
		return sprite;
	}

	/**
	 * Uses the item at a world point; true when it took (and was paid for).
	 */
	public boolean targetOnArea(CGPoint worldPoint) {
		if (!canBuy()) {
			return false;
		}
		PastureScene scene = getScene();
		int price = mItem.getPrice();
		if (mItem.targetArea(scene, scene.itemFrameSupply, worldPoint.x, worldPoint.y)) {
			pay(price);
			return true;
		}
		return false;
	}

	/**
	 * Uses the item on a sheep; true when it took (and was paid for).
	 */
	public boolean targetOnSheep(Sheep sheep) {
		if (!canBuy()) {
			return false;
		}
		PastureScene scene = getScene();
		int price = mItem.getPrice();
		if (mItem.targetSheep(scene, scene.itemFrameSupply, sheep)) {
			pay(price);
			return true;
		}
		return false;
	}

	/**
	 * An item is bought when it is available and its price is at most the happy points. A
	 * refused item brings up the shop bubble.
	 */
	private boolean canBuy() {
		PastureScene scene = getScene();
		if (mItem.isAvailable() && mItem.getPrice() <= scene.hud.getHappyPoints()) {
			return true;
		}
		Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_CANNOT_BUY, false, null, 1.0f, 0.5f, 90);
		scene.hud.showShopBubble();
		return false;
	}

	private void pay(int price) {
		getScene().hud.subtractHappyPoints(price);
		Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_BUY, false, null, 1.0f, 0.5f, 90);
		mBar.onItemUsed(mItem);
	}
}
