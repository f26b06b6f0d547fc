/*
 * Registers four shop items with the shared ItemContainer and defines what each does when used:
 * scissors applied to one sheep, a goblet whose price follows the flock size, and a toy sheep and
 * a soccer ball dropped onto the pasture. enable() builds one instance of each and hands it to
 * addItem with two numbers. Each constructor fills the ShopItem fields (price, control type, id,
 * name and description resources, shop frame, unlock rule). The onChange overrides update
 * availability or price from the scene, and every target method acts on the PastureScene, plays a
 * haptic effect and returns true.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.ItemBallSoccer;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.player.signs.Sign;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;

public class ItemPack2 {

	/**
	 * New instances are made on every call, so per-instance state such as the goblet's price lives
	 * on the object that ItemContainer keeps.
	 */
	public static void enable() {
		ItemContainer sCon = ItemContainer.getInstance();
		
		sCon.addItem(new Scissors(), 1, 20);
		sCon.addItem(new InstantHeal(), 1, 40);
		sCon.addItem(new BallSoccer(), 3, 150);
		sCon.addItem(new ToySheep(), 3, 60);
		
	}
	
	/**
	 * The three X/Y pairs are the scissors' positions for the first, second and third cut: pose 1
	 * is set directly in targetSheep, and poses 2 and 3 are set by the two instant actions inside
	 * the sequence.
	 */
	public static class Scissors extends ShopItem {
		public static final float SCISSOR_POSITION_X_1 = 85.0f;
		public static final float SCISSOR_POSITION_X_2 = 88.0f;
		public static final float SCISSOR_POSITION_X_3 = 84.0f;

		public static final float SCISSOR_POSITION_Y_1 = 45.0f;
		public static final float SCISSOR_POSITION_Y_2 = 20.0f;
		public static final float SCISSOR_POSITION_Y_3 = 30.0f;
		
		public Scissors() {
			mPrice = 2;
			mControlType = 2;
			mId = 32;
			mNameResId = R.string.T_ITEM_NAME_SCISSORS;
			mDescResId = R.string.T_ITEM_DESC_SCISSORS;
			mDefaultFrameName = "shop1_scissors.png";
			mUnlockType = 0;
			mAvailable = false;
		}

		/**
		 * No shop rule unlocks the scissors; the shearing hint (sign 34, unlocked once the shop is
		 * open and the sky has no big clouds) asks the player to use them, so they are available on
		 * a pasture from then on.
		 */
		@Override
		public void onChange(PastureScene pasture) {
			Sign shearing = pasture.signManager.getSign(SignManager.SIGN_SHEARING);
			setAvailable(shearing != null && shearing.getState() != Sign.STATE_LOCKED);
		}

		@Override
		public boolean targetSheep(PastureScene pasture, ItemGraphics frameSupply, Sheep sheep) {
			CCSprite scissorSprite = CCSprite.spriteWithSpriteFrame(frameSupply.getScissorsUntouched());
			CCActionInterval.CCAnimate scissorAnimation = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, frameSupply.getScissorsAnimation(), false);
			CCActionInterval.CCScaleTo smallAnim = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.065f, 0f);
			CCActionInterval.CCScaleTo lastSmallAnim = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.13f, 0f);
			CCActionInterval.CCScaleTo biggerAnim = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.065f, 1f);
			// The pose change runs in startWithTarget, which the sequence calls when it reaches
			// this step; targets that are not CCSprite are left alone.
			CCActionInstant scissors2Outdated = new CCActionInstant() {
				@Override
				public void startWithTarget(NSObject aTarget) {
					super.startWithTarget(aTarget);
					if (aTarget instanceof CCSprite) {
						((CCSprite) aTarget).setRotation(60.0f);
						((CCSprite) aTarget).setPosition(SCISSOR_POSITION_X_2, SCISSOR_POSITION_Y_2);
					}
				}
			};
			CCActionInstant scissors3Outdated = new CCActionInstant() {
				@Override
				public void startWithTarget(NSObject aTarget) {
					super.startWithTarget(aTarget);
					if (aTarget instanceof CCSprite) {
						((CCSprite) aTarget).setRotation(30.0f);
						((CCSprite) aTarget).setPosition(SCISSOR_POSITION_X_3, SCISSOR_POSITION_Y_3);
					}
				}
			};
			final CCActionInterval.CCDelayTime waitAnim = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.13f);

			// Three cuts are played. The first cut plays at pose 1, then the sprite shrinks to 0
			// in 0.065 s, jumps to pose 2 (60 degrees), stays hidden for 0.13 s and grows back in
			// 0.065 s. The second cut, the shrink, pose 3 (30 degrees), the wait and the grow
			// follow the same way. The third cut ends with a slower 0.13 s shrink that leaves the
			// sprite at scale 0. Each pose jump happens while the scale is 0, so the jump is not
			// seen.
			CCActionInterval.CCSequence scissorsAnimQueue = CCActionInterval.CCSequence.actions(scissorAnimation, smallAnim,
					scissors2Outdated, waitAnim, biggerAnim, scissorAnimation, smallAnim,
					scissors3Outdated, waitAnim, biggerAnim, scissorAnimation, lastSmallAnim);

			// The sheep gets the sprite with animation id 100 before the sprite's actions and
			// position are set. Shearing then adds a wool node for this sheep, records challenge
			// 53 and solves sign 34 at the sheep's world position.
			sheep.triggerItemAnimation(100, (CCSprite) scissorSprite);
			pasture.addWoolNode(sheep);
			pasture.challengeController.addSuccess(53);
			pasture.signManager.solveSign(34,
					sheep.getWorldPosition().x, sheep.getWorldPosition().y, 20.0f);
			
			scissorSprite.runAction(scissorsAnimQueue);
			// A centre anchor makes the later 60 and 30 degree rotations turn around the sprite's
			// middle; this position is pose 1, the start of the sequence.
			scissorSprite.setAnchorPoint(0.5f, 0.5f);
			scissorSprite.setPosition(SCISSOR_POSITION_X_1, SCISSOR_POSITION_Y_1);

			HapticPlayer.createWithEffectId(26, 7, 7,
					4, 0.0f).play();
			
			// Returns true without any check, while Broom in ItemPack3 passes back the sheep's
			// result instead.
			return true;
		}
	}
	
	public static class InstantHeal extends ShopItem {
		InstantHeal() {
			mPrice = 10;
			mControlType = 5;
			mId = 33;
			mNameResId = R.string.T_ITEM_NAME_GOBLET;
			mDescResId = R.string.T_ITEM_DESC_GOBLET;
			mDefaultFrameName = "shop1_goblet.png";
			mUnlockType = 0;
			mAvailable = false;
		}
		
		@Override
		public void onChange(PastureScene scene) {
			// The price is 10 per sheep, an empty flock is charged like one sheep, and the cap is
			// 999. For example, 7 sheep give 70, 0 sheep give 10, and 120 sheep give 1200, which
			// is cut to 999.
			int sheepCount = scene.sheepTracker.getFlockSize();
			if (sheepCount == 0) {
				mPrice = 10;
			} else {
				mPrice = sheepCount * 10;
			}
			if (mPrice > 999)
				mPrice = 999;
		}
		
		@Override
		public boolean isAvailable() {
			return super.isAvailable();
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics frameSupply, float xPosWorld, float yPosWorld) {
			// The coordinates are not used; the goblet action is spawned and run on the scene
			// under tag 99, the same tag the tornado action in ItemPack4 uses.
			ActionGobletOfLife goblet = new ActionGobletOfLife(scene, frameSupply);
			goblet.spawn();
			goblet.setTag(99);
			scene.runAction(goblet);

			HapticPlayer.createWithEffectId(26, 44, 44,
					4, 0.0f).play();

			return true;
		}

		@Override
		public boolean triggerBySlotMachine(PastureScene pasture, ItemGraphics frameSupply, Sheep userSheep, ItemSlotMachine machine) {
			// A slot-machine win reuses targetArea with the machine's item sprite position, and
			// userSheep is not used. Since targetArea ignores the position, the effect is the same
			// as a normal use.
			return targetArea(pasture, frameSupply, machine.getItemSprite().getWorldPosition().x, machine.getItemSprite().getWorldPosition().y);
		}

	}

	public static class ToySheep extends ShopItem {
		/**
		 * Output buffer for makeBestPropPoint, reused on every drop so no point is allocated per
		 * use; its coordinates are copied to locals right after the call.
		 */
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
		ToySheep() {
			mPrice = 25;
			mControlType = 1;
			mId = 34;
			mNameResId = R.string.T_ITEM_NAME_TOY_SHEEP;
			mDescResId = R.string.T_ITEM_DESC_TOY_SHEEP;
			mDefaultFrameName = "shop1_plushsheep.png";
			mUnlockType = 0;
			mAvailable = false;
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics frameSupply, float xPosWorld, float yPosWorld) {
			scene.getMapGenerator().makeBestPropPoint(xPosWorld, yPosWorld, 70f, mPointBuf);
			float dropPointX = mPointBuf.x;
			float dropPointY = mPointBuf.y;
			ItemToySheep ball = new ItemToySheep(scene, frameSupply);
			scene.spawnItem(dropPointX, dropPointY, ball);
			
			scene.challengeController.addSuccess(56);

			HapticPlayer.createWithEffectId(26, 12, 12,
					4, 0.0f).play();

			return true;
		}
	}
	
	public static class BallSoccer extends ShopItem {
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
		BallSoccer() {
			mPrice = 10;
			mControlType = 1;
			mId = 35;
			mNameResId = R.string.T_ITEM_NAME_BALL_SOCCER;
			mDescResId = R.string.T_ITEM_DESC_BALL_SOCCER;
			mDefaultFrameName = "shop1_ball2.png";
			// The soccer ball is the only item in this file with unlock type 5 and an unlock
			// counter (12); the other three use unlock type 0.
			mUnlockType = 5;
			mUnlockCounter = 12;
			mAvailable = false;
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics frameSupply, float xPosWorld, float yPosWorld) {
			scene.getMapGenerator().makeBestPropPoint(xPosWorld, yPosWorld, 70f, mPointBuf);
			float dropPointX = mPointBuf.x;
			float dropPointY = mPointBuf.y;
			
			
			// Unlike the toy sheep, the ball is built from the graphics alone, without the scene,
			// and no challenge success is recorded.
			ItemBallSoccer ball = new ItemBallSoccer(frameSupply); 
			scene.spawnItem(dropPointX, dropPointY, ball);
			
			HapticPlayer.createWithEffectId(26, 12, 12,
					4, 0.0f).play();

			return true;
		}
	}
}
