/*
 * Registers five shop items and defines their effects. The tornado runs as a scene action at the
 * touch point. The sled is dropped as an item and is offered only in one scenario. Ice cubes, a
 * hot water bottle and hypnosis goggles are applied to one sheep. Each sheep item passes the sheep
 * an animation id and then changes it through triggerItem; the ice cubes and bottle pick the
 * amount from the sheep's need 5. Every use plays a haptic effect and returns true.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemSled;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

public class ItemPack4 {

	public static void enable() {
		ItemContainer sCon = ItemContainer.getInstance();

		sCon.addItem(new IceCubes(), 1, 120);
		sCon.addItem(new HypnosisGoggles(), 1, 140);
		sCon.addItem(new Sled(), 3, 130);
		sCon.addItem(new HotWaterBottle(), 1, 110);
		sCon.addItem(new Tornado(), 3, 10);
	}

	public static class Tornado extends ShopItem {

		Tornado() {
			mPrice = 5;
			// The tornado is the only item in this file that starts available and sets no unlock
			// type or counter.
			mControlType = 6;
			mId = 42;
			mNameResId = R.string.T_ITEM_NAME_TORNADO;
			mDescResId = R.string.T_ITEM_DESC_TORNADO;
			mDefaultFrameName = "shop1_tornado.png";
			mAvailable = true;
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics frameSupply, float xPosWorld, float yPosWorld) {
			// The tornado starts at the touch coordinates and runs on the scene under tag 99, the
			// same tag as the goblet action in ItemPack2; challenge 78 is recorded on every use.
			CCAction tornado = new ActionTornado(scene, frameSupply, xPosWorld, yPosWorld);
			tornado.setTag(99);
			scene.runAction(tornado);
			
			
			scene.challengeController.addSuccess(78);

			HapticPlayer.createWithEffectId(26, 91, 91,
					4, 0.0f).play();

			return true;
		}
	}
	
	public static class Sled extends ShopItem {
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
		/**
		 * Starts true, so isAvailable reports false until an onChange call has seen scenario 14.
		 */
		private boolean mLockedByScenario = true;
		public Sled() {
			mPrice = 15;
			mControlType = 1;
			mId = 41;
			mNameResId = R.string.T_ITEM_NAME_SLED;
			mDescResId = R.string.T_ITEM_DESC_SLED;
			mDefaultFrameName = "shop1_sled.png";
			mUnlockType = 6;
			mUnlockCounter = 14;
			mAvailable = false;
		}
		
		@Override
		public boolean isAvailable() {
			// The scenario lock is checked before the base rule: outside scenario 14 the sled is
			// unavailable, whatever the base check would return.
			if (mLockedByScenario)
				return false;
			return super.isAvailable();
		}
		
		@Override
		public void onChange(PastureScene scene) {
			// The base onChange runs first, so its updates still happen before the lock is
			// recomputed.
			super.onChange(scene);
			// sleds are only offered while scenario 14 is active
			mLockedByScenario = scene.getScenario() != 14;
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics frameSupply, float xPosWorld, float yPosWorld) {
			scene.getMapGenerator().makeBestPropPoint(xPosWorld, yPosWorld, 70f, mPointBuf);
			float dropPointX = mPointBuf.x;
			float dropPointY = mPointBuf.y;
			
			ItemSled sled = new ItemSled(frameSupply); 
			scene.spawnItem(dropPointX, dropPointY, sled);
			
			HapticPlayer.createWithEffectId(26, 12, 12,
					4, 0.0f).play();

			return true;
		}
	}

	public static class IceCubes extends ShopItem {
		public IceCubes() {
			mPrice = 3;
			mControlType = 2;
			mId = 45;
			mNameResId = R.string.T_ITEM_NAME_ICE_CUBES;
			mDescResId = R.string.T_ITEM_DESC_ICE_CUBES;
			mDefaultFrameName = "shop1_icecubes.png";
			mAvailable = false;
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics frameSupply, Sheep sheep) {
			// The sprite starts from the empty frame and gets its look from ActionIceCubes. It is
			// anchored at its corner at (0, 0) rather than centred like the hot water bottle.
			CCSprite icecubeSprite = CCSprite.spriteWithSpriteFrame(frameSupply.getEmptyFrame());

			if (sheep.isDrenched()) {
				sheep.triggerItemAnimation(108, (CCSprite) icecubeSprite);
			} else {
				sheep.triggerItemAnimation(107, (CCSprite) icecubeSprite);
			}
			
			// A sheep whose need 5 is above 50 gets amount 75, any other sheep gets 25. For
			// example, a need of 80 gives 75 and exactly 50 gives 25. HotWaterBottle mirrors this
			// with second argument 1 and a threshold of -50.
			if (sheep.getNeed(5) > 50.0f) {
				sheep.triggerItem(5, 2, 75);
			} else {
				sheep.triggerItem(5, 2, 25);
			}
			icecubeSprite.runAction(ActionIceCubes.action(ActionIceCubes.class));
			icecubeSprite.setAnchorPoint(0, 0);
			icecubeSprite.setPosition(0, 0);
			
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ICE_CUBES, false, sheep, 1f, 0.0f, 60);

			HapticPlayer.createWithEffectId(26, 41, 41,
					4, 0.0f).play();

			return true;
		}
	}
	
	public static class HotWaterBottle extends ShopItem {
		public HotWaterBottle() {
			mPrice = 3;
			mControlType = 2;
			mId = 43;
			mNameResId = R.string.T_ITEM_NAME_HOT_WATER_BOTTLE;
			mDescResId = R.string.T_ITEM_DESC_HOT_WATER_BOTTLE;
			mDefaultFrameName = "shop1_hot_water_bottle.png";
			mAvailable = false;
		}

		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics frameSupply,
				Sheep sheep) {
			CCSprite waterbottleSprite = CCSprite.spriteWithSpriteFrame(frameSupply.getEmptyFrame());
			// The bottle animation plays once, then the sprite shrinks to 0 over 0.26 s, twice as
			// long as the scissors' final shrink.
			CCActionInterval.CCAnimate waterbottleAnimation = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, frameSupply.getHotWaterBottleAnimation(), false);
			CCActionInterval.CCScaleTo lastSmallAnim = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.26f, 0f);			
			CCActionInterval.CCSequence waterbottleAnimQueue = CCActionInterval.CCSequence.actions(waterbottleAnimation, lastSmallAnim);
			
			if (sheep.isDrenched()) {
				sheep.triggerItemAnimation(106, (CCSprite) waterbottleSprite);
			} else {
				sheep.triggerItemAnimation(105, (CCSprite) waterbottleSprite);
			}
			// Below -50 the amount is 75, otherwise 25: a need of -80 gives 75, and exactly -50
			// gives 25.
			if (sheep.getNeed(5) < -50.0f) {
				sheep.triggerItem(5, 1, 75);
			} else {
				sheep.triggerItem(5, 1, 25);
			}
			
			waterbottleSprite.runAction(waterbottleAnimQueue);
			waterbottleSprite.setAnchorPoint(0.5f, 0.5f);
			waterbottleSprite.setPosition(64, 34);
			
			Sounds.getInstance().playSoundRandom(Sounds.LIST_HOT_WATER_BOTTLE, false, sheep, 1f, 0.0f, 60);

			HapticPlayer.createWithEffectId(26, 12, 12,
					4, 0.0f).play();

			return true;
		}
	}
	
	public static class HypnosisGoggles extends ShopItem {
		public HypnosisGoggles() {
			mPrice = 3;
			mControlType = 2;
			mId = 40;
			mNameResId = R.string.T_ITEM_NAME_HYPNO_GLASSES;
			mDescResId = R.string.T_ITEM_DESC_HYPNO_GLASSES;
			mDefaultFrameName = "shop1_hypnosis.png";
			mUnlockType = 5;
			mUnlockCounter = 14;
			mAvailable = false;
		}

		@Override
		public boolean targetSheep(PastureScene pasture, ItemGraphics frameSupply,
				Sheep sheep) {
			// No sprite goes with animation 103, unlike the ice cubes and bottle, and the
			// triggerItem amount here is negative (-90).
			sheep.triggerItemAnimation(103, null);
			sheep.triggerItem(6, 5, -90);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_HYPNO_GLASSES, false, sheep, 1f, 0.0f, 60);

			HapticPlayer.createWithEffectId(26, 56, 56,
					4, 0.0f).play();

			return true;
		}
	}
}
