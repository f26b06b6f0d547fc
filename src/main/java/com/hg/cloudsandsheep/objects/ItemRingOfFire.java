/*
 * Runs a fire ring that hits wear down and lightning relights. Forced hits reported through
 * tickShadow set a flag, and update turns that flag into progress on timer; reaching 1 switches
 * the ring off, while frames without a hit let a lit ring's timer fall back. setOn swaps between
 * looping flame animations with a campfire sound loop and still unlit frames, and keeps the ground
 * indicator in step. The front sprite lives in a separate scene node that onPositionUpdate and the
 * scale callbacks keep aligned, and a CollisionArea keeps the ring registered with the ground
 * collision checker.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A burning ring that sheep jump through. Its front half stands in its own node on the scene, so
 * that a jumping sheep passes between the back and the front. Rain puts the fire out; lightning
 * lights it again.
 */
public class ItemRingOfFire extends AbstractItem implements ISoundObject {

	// progress towards switching off, from 0 to 1
	private float timer = 0;
	
	private CCAction.CCRepeatForever onAnimation;
	private CCAction.CCRepeatForever offAnimation;
	
	private CCSprite frontSprite;
	private CCSprite backSprite;
	private CCSprite indicator;
	
	private CCNode container;
	
	/**
	 * Set by tickShadow and cleared by the next update, so several hits in one frame count once.
	 */
	private boolean hitPending;
	private boolean on = true;
	
	private CollisionArea body;
	/**
	 * Handle for the ground checker, replaced on each position update and passed back when the
	 * area is removed.
	 */
	private CollisionChecker.CollisionInfoExtended state = CollisionChecker.JUST_SPAWNED_EXT;
	
	/**
	 * Looping campfire sound, set while the ring is lit and cleared when it goes out or despawns.
	 */
	private AbstractAudioPlayer timerHandle = null;

	private ItemGraphics game;
	
	public ItemRingOfFire(ItemGraphics game) {
		this.game = game;
	}
	
	/**
	 * A lit ring shows a half-scale flare at opacity 128 beneath it; an unlit ring shows a plain
	 * shadow at opacity 50.
	 */
	private void updateIndicator() {
		
		if (on) {
			indicator.setDisplayFrame(game.getCampfireFlare());
			indicator.setScale(0.5f);
			indicator.setOpacity(128);
		}
		else {
			indicator.setDisplayFrame(game.getShadowFrame());
			indicator.setScale(1.0f);
			indicator.setOpacity(50);
		}
	}
	
	/**
	 * Before onSpawn has built the sprites only the flag is stored; onSpawn then applies it.
	 */
	private void setOn(boolean on) {
		
		this.on = on;
		
		if (frontSprite == null) {
			return;
		}
		
		if (on) {
			frontSprite.stopActionByTag(1);
			backSprite.stopActionByTag(1);
			
			// The two looping animations are built on first use and reused; both carry tag 1,
			// which the stopActionByTag calls above remove before they restart.
			if (onAnimation == null) {
				onAnimation = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(
						CCActionInterval.CCAnimate.class, game.getRingFrontOn(), false));
				onAnimation.setTag(1);
			
				offAnimation = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(
					CCActionInterval.CCAnimate.class, game.getRingBackOn(), false));
				offAnimation.setTag(1);
			}
			
			frontSprite.runAction(onAnimation);
			backSprite.runAction(offAnimation);
			
			startTimer();
		}
		else {
			frontSprite.stopAllActions();
			backSprite.stopAllActions();
			
			frontSprite.setDisplayFrame(game.getRingFrontOff());
			backSprite.setDisplayFrame(game.getRingBackOff());
			
			stopTimer();
		}
		updateIndicator();
	}
	
	private void startTimer() {
		
		// The null check keeps a second loop from starting when setOn(true) runs on a ring that is
		// already lit.
		if (timerHandle == null) {
			timerHandle = Sounds.getInstance().playSoundRandom(Sounds.LIST_CAMPFIRE_LOOP, true, this, 0.15f, 0, 30);
		}
	}
	
	private void stopTimer() {
		
		if (timerHandle != null) {
			Sounds.getInstance().stopLoop(timerHandle);
			timerHandle = null;
		}
	}
	
	private void refreshTimer() {
		
		if (timerHandle != null) {
			timerHandle.updateSoundPosition();
		}
	}

	public boolean isOn() {
		
		return on;
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		
		return mSprite.getScreenPosition();
	}
	
	@Override
	public boolean getBenefitsFromLightning() {
		
		return !on;
	}

	@Override
	public short getType() {
		
		return 10;
	}
	
	@Override
	public void onDespawn() {
		
		mSprite.mScene.removeChild(container, true);
		
		if (state != null) {
			mSprite.mScene.collisionCheckerGround.remove(body, state, 1);
		}
		
		stopTimer();
	}

	/**
	 * Only a forced hit counts; a call with force false leaves an earlier pending hit in place.
	 */
	@Override
	public void tickShadow(int fromType, boolean force, float dir, int collisionType) {
		
		hitPending |= force;
	}

	/**
	 * Hiding stops per-frame updates, so timer neither grows nor decays until onShow schedules
	 * them again.
	 */
	@Override
	public void onHide() {
		
		mSprite.unscheduleUpdate();
	}

	/**
	 * Moves the front node with the ring and reports the new position to the ground collision
	 * checker.
	 */
	@Override
	public void onPositionUpdate() {
		
		container.setPosition(mSprite.position);
		
		state = mSprite.mScene.collisionCheckerGround.positionUpdate(body, state, 1);
	}

	@Override
	public void onScaleUpdate() {
		
		super.onScaleUpdate();
		container.setScale(mSprite.mScaleFactor);
		
		// Higher world y draws further back: y = 100.4 gives -98. onSpawn uses the same
		// formula, and the two must match.
		int zOrder = -Math.round(mSprite.mWorldPosition.y) + 2;
		mSprite.mScene.reorderChild(container, zOrder);
	}

	@Override
	public void onShow() {
		
		mSprite.scheduleUpdate();
	}

	@Override
	public void onSpawn() {
		
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionType = 0;
		
		mSprite.mRadius = 5f;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		
		mSprite.mSolid = true;
		
		if (body == null) {
			body = new CollisionArea();
		}
		
		frontSprite = CCSprite.spriteWithSpriteFrame(game.getRingFrontOff());
		frontSprite.setAnchorPoint(0, 0);
		
		backSprite = CCSprite.spriteWithSpriteFrame(game.getRingBackOff());
		backSprite.setAnchorPoint(0, 0);
		
		frontSprite.setPosition(0, 0);
		backSprite.setPosition(0, 0);
		
		mSprite.setContentSize(50, 110);
		
		// The back sprite moves with the item's sprite, while the front sits in a container on
		// the scene with its own z-order.
		mSprite.addChild(backSprite, 1);
		
		container = CCNode.node(CCNode.class);
		container.setAnchorPoint(0.5f, 0);
		container.setContentSize(50, 110);
		
		container.addChild(frontSprite, 1);
		
		int zOrder = -Math.round(mSprite.mWorldPosition.y) + 2;
		mSprite.mScene.addChild(container, zOrder);
		
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.setAnchorPoint(0.5f, 0);
		mSprite.mShadow.setContentSize(32, 1);
		
		mSprite.mShadowExtraScaling = 1.0f;
		
		indicator = CCSprite.spriteWithSpriteFrame(game.getShadowFrame());
		mSprite.mShadow.addChild(indicator, 1);
		indicator.setAnchorPoint(0.5f, 1);
		indicator.setPosition(16, 8);
		
		// A ring that starts lit runs setOn to start its animations and sound. An unlit one, as
		// after read, needs only the indicator, since its sprites were just created showing the
		// off frames.
		boolean on = this.on;
		
		if (on) {
			setOn(on);
		}
		else {
			updateIndicator();
		}
	}

	/**
	 * Saves only timer; read rebuilds the lit state from it.
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		
		dos.writeFloat(timer);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		
		timer = dis.readFloat();
		// Only a stored timer of 1 or more restores the switch off.
		boolean on = !(timer >= 1);
		setOn(on);
	}
	
	@Override
	public void releaseSound(AbstractAudioPlayer effect) {
	}
	
	/**
	 * Any strike clears the timer; an unlit ring is also relit and unlocks an achievement.
	 */
	@Override
	public void strikeByLightning(int flashID, int flashCharge, int source) {
		
		timer = 0;
	
		if (!on) {
			setOn(true);
			mSprite.mScene.unlockAchievement("CgkIzeTH_OgZEAIQBg");
		}
	}

	/**
	 * While hits keep arriving, timer grows by half of dt, so about 2 s of hit frames take a fresh
	 * ring from 0 to 1 and switch it off. Without a hit, a lit ring loses a quarter of dt, so a
	 * timer of 0.5 falls to 0 in 2 s. An unlit ring's timer stays at 1 until lightning resets it.
	 */
	@Override
	public void update(float dt) {
		
		// Rescaling every frame keeps the separate front node at the ring's current scale.
		container.setScale(mSprite.scale());
		
		refreshTimer();
		
		if (hitPending) {
			hitPending = false;
			timer += dt * 0.5f;
			
			if (timer >= 1) {
				timer = 1;
				if (on) {
					setOn(false);
					mSprite.mScene.unlockAchievement("CgkIzeTH_OgZEAIQBQ");
				}
			}
		}
		else if (on && timer > 0) {
			timer -= dt * 0.25f;
			if (timer < 0) {
				timer = 0;
			}
		}
	}
	
	
	/**
	 * Ground collision body for the ring: a non-solid circle of radius 30 (square 900) at the
	 * ring's world position, whose onCollide does nothing.
	 */
	public class CollisionArea implements ICollisionObject {

		CollisionArea() {
			// nothing
		}

		public ItemSprite getCollisionObject() {
			
			return mSprite;
		}

		@Override
		public CGGeometry.CGPoint getWorldPosition() {
			
			return mSprite.mWorldPosition;
		}

		@Override
		public float getCollisionHeight() {
			
			return 0;
		}

		@Override
		public float getSquareRadius() {
			
			return 900;
		}

		@Override
		public int getCollisionType() {
			return 0;
		}

		@Override
		public void onCollide(ICollisionObject body) {
			// nothing			
		}

		@Override
		public float getRadius() {
			
			return 30;
		}

		@Override
		public boolean isSolid() {
			
			return false;
		}
	}
}
