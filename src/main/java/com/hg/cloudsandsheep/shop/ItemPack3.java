/*
 * Registers four shop items and defines how each acts on the pasture: a pumpkin and a candy placed
 * as props, a broom used on one sheep, and a ball dropped as an item. All four share unlock type 5
 * with counter 13. The two prop items ask the map generator for a placement point near the touch
 * and end the use with false when none is found. The broom's result comes from the sheep. Each
 * successful use plays a haptic effect, and the candy and broom also record a challenge success.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.ItemBallHalloween;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.CandyProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.PumpkinProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

public class ItemPack3 {

	public static void enable() {
		ItemContainer sCon = ItemContainer.getInstance();

		sCon.addItem(new BallHalloween(), 3, 160);
		sCon.addItem(new Broom(), 1, 160);
		sCon.addItem(new Candy(), 2, 100);
		sCon.addItem(new Pumpkin(), 2, 120);
		
	}

	public static class Pumpkin extends ShopItem {
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
		Pumpkin() {
			mPrice = 10;
			mControlType = 1;
			mId = 39;
			mNameResId = R.string.T_ITEM_NAME_PUMPKIN;
			mDescResId = R.string.T_ITEM_DESC_PUMPKIN;
			mDefaultFrameName = "shop1_pumpkin.png";
			mUnlockType = 5;
			mUnlockCounter = 13;
		}
		
		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frameSupply, float xPosWorld, float yPosWorld) {
			// A false result ends the use before any prop is built, so nothing is spawned and no
			// haptic plays.
			boolean pointFound = pasture.getMapGenerator().makeBestPropPoint(xPosWorld, yPosWorld, 70f, mPointBuf);
			if (!pointFound)
				return false;
			
			float dropPointX = mPointBuf.x;
			float dropPointY = mPointBuf.y;

			// The prop receives its PropSprite when it is constructed; the sprite is then placed
			// with spawnAt and only after that added to the pasture.
			PropSprite propSprite = new PropSprite(pasture);
			
			ProtoProp pumpkin = new PumpkinProp(frameSupply, propSprite, 150.0f);
			
			propSprite.spawnAt(dropPointX, dropPointY, pumpkin);
			pasture.addProp(propSprite);
			
			HapticPlayer.createWithEffectId(26, 12, 12,
					4, 0.0f).play();

			return true;
		}
	}

	public static class Candy extends ShopItem {
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
		Candy() {
			mPrice = 6;
			mControlType = 1;
			mId = 38;
			mNameResId = R.string.T_ITEM_NAME_CANDY;
			mDescResId = R.string.T_ITEM_DESC_CANDY;
			mDefaultFrameName = "shop1_candy.png";
			mUnlockType = 5;
			mUnlockCounter = 13;
		}
		
		@Override
		public boolean targetArea(PastureScene pasture, ItemGraphics frameSupply, float xPosWorld, float yPosWorld) {
			boolean pointFound = pasture.getMapGenerator().makeBestPropPoint(xPosWorld, yPosWorld, 70f, mPointBuf);
			if (!pointFound)
				return false;
			
			float dropPointX = mPointBuf.x;
			float dropPointY = mPointBuf.y;

			PropSprite propSprite = new PropSprite(pasture);
			
			// Follows the pumpkin's path with 75 instead of 150 and an extra
			// CandyProp.POISON_FACTOR argument, and also records challenge 68.
			ProtoProp candy = new CandyProp(frameSupply, propSprite, 75.0f, CandyProp.POISON_FACTOR);
			
			propSprite.spawnAt(dropPointX, dropPointY, candy);
			pasture.addProp(propSprite);
			
			HapticPlayer.createWithEffectId(26, 12, 12,
					4, 0.0f).play();

			pasture.challengeController.addSuccess(68);

			return true;
		}
	}

	public static class Broom extends ShopItem {
		Broom() {
			mPrice = 5;
			mControlType = 2;
			mId = 37;
			mNameResId = R.string.T_ITEM_NAME_BROOM;
			mDescResId = R.string.T_ITEM_DESC_BROOM;
			mDefaultFrameName = "shop1_witch.png";
			mUnlockType = 5;
			mUnlockCounter = 13;
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics frameSupply, Sheep sheep) {
			
			// This is applied before the broom check and whatever its result, so the sheep is
			// affected even when triggerItemBroom fails.
			sheep.triggerItem(0, 1, 5);
			
			boolean success = sheep.triggerItemBroom(frameSupply);
			
			// The haptic, challenge 70 and witch sound happen only on success, and a failed broom
			// use returns false to the caller.
			if (success) {
				HapticPlayer.createWithEffectId(26, 7, 7,
						4, 0.0f).play();

				scene.challengeController.addSuccess(70);
				Sounds.getInstance().playSoundRandom(Sounds.LIST_WITCH, false, sheep, 1f, 0.0f, 90);
			}
			
			return success;
		}
	}
	
	public static class BallHalloween extends ShopItem {
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
		BallHalloween() {
			mPrice = 10;
			mControlType = 1;
			mId = 36;
			mNameResId = R.string.T_ITEM_NAME_BALL_VOODOO;
			mDescResId = R.string.T_ITEM_DESC_BALL_VOODOO;
			mDefaultFrameName = "shop1_ball3.png";
			mUnlockType = 5;
			mUnlockCounter = 13;
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics frameSupply, float xPosWorld, float yPosWorld) {
			scene.getMapGenerator().makeBestPropPoint(xPosWorld, yPosWorld, 70f, mPointBuf);
			float dropPointX = mPointBuf.x;
			float dropPointY = mPointBuf.y;
			
			// The ball enters the scene through spawnItem as an item, not through addProp like the
			// pumpkin and candy.
			ItemBallHalloween ball = new ItemBallHalloween(frameSupply); 
			scene.spawnItem(dropPointX, dropPointY, ball);
			
			HapticPlayer.createWithEffectId(26, 12, 12,
					4, 0.0f).play();

			return true;
		}
	}
}
