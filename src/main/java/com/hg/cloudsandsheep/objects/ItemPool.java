/*
 * Builds a pool from layered sprites and lets one grown sheep sit in it. setCarried moves the
 * sheep between the scene and the pool's own node, placing it between the water's back and front
 * layers and starting this node's per-frame update, which bobs the sheep. Passing null moves the
 * sheep back to the scene and stops the update. startCarrying plays the splash animation and
 * sound, and onDespawn asks a carried sheep to leave first.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A paddling pool that can carry one Sheep as its own child, bobbing it while carried.
 */
public class ItemPool extends AbstractItem implements ISoundObject {
	private CCSprite head;

	private CCSprite body;
	private CCSprite legLeft;
	private CCSprite legRight;
	private CCSprite tail;
	private CCActionInterval.CCAnimate walkAnimation;
	private Sheep carried = null;
	private float bobPhase = 0;
	private ItemGraphics assets;

	public ItemPool(ItemGraphics assets) {
		super();
		this.assets = assets;
	}

	/**
	 * Sets collision and size for the 140 by 65 pool, with a radius of half its width (70, squared
	 * 4900), then stacks the layers; all share the offset y = -14 so they line up as one image.
	 */
	private void buildSprites() {
		final float Y = -14;
		mSprite.setContentSize(140, 65);
		mSprite.mSolid = true;
		mSprite.mRadius = 70;
		mSprite.mSqRadius = 70 * 70;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionType = 0;
		mSprite.mZOrderOffset = -10;

		head = CCSprite.spriteWithSpriteFrame(assets.getPoolBack());
		head.setAnchorPoint(0, 0);
		body = CCSprite.spriteWithSpriteFrame(assets.getPoolFront());
		body.setAnchorPoint(0, 0);
		legLeft = CCSprite.spriteWithSpriteFrame(assets.getPoolWaterBack());
		legLeft.setAnchorPoint(0, 0);
		legRight = CCSprite.spriteWithSpriteFrame(assets.getPoolWaterFront());
		legRight.setAnchorPoint(0, 0);
		// The splash shows no frame until its animation runs.
		tail = CCSprite.spriteWithSpriteFrame(assets.getEmptyFrame());
		tail.setAnchorPoint(0, 0);

		head.setPosition(0, Y);
		legLeft.setPosition(0, Y);
		legRight.setPosition(0, Y);
		tail.setPosition(0, Y);
		body.setPosition(0, Y);

		// The carried sheep is added at z 10, between the water's back (2) and its front (13).
		mSprite.addChild(head, 1);
		mSprite.addChild(legLeft, 2);
		mSprite.addChild(legRight, 13);
		mSprite.addChild(tail, 14);
		mSprite.addChild(body, 15);

		// The water's front eases down 1.5 units and back, 0.75 s each way, forever.
		legRight.runAction(
				(CCAction.CCRepeatForever)
				CCAction.CCRepeatForever.actionWithAction(
						CCAction.CCRepeatForever.class,
						CCActionInterval.CCSequence.actions(
								CCActionEase.actionWithAction(
										CCActionEase.CCEaseSineInOut.class,
										(CCActionInterval.CCMoveBy)
										CCActionInterval.CCMoveTo.actionWithDuration(
												CCActionInterval.CCMoveBy.class,
												0.75f,
												0, -1.5f)), 
										CCActionEase.actionWithAction(
												CCActionEase.CCEaseSineInOut.class,
												(CCActionInterval.CCMoveBy)
												CCActionInterval.CCMoveTo.actionWithDuration(
														CCActionInterval.CCMoveBy.class,
														0.75f,
														0, -1.5f).reverse()))));

		// Built once and reused by startCarrying, so each splash runs this same action object.
		walkAnimation = (CCActionInterval.CCAnimate)
				CCActionInterval.CCAnimate.actionWithAnimation(
						CCActionInterval.CCAnimate.class,
						assets.getPoolSplashAnimation(), 
						false);
		// startCarrying checks tag 42 on the splash, so the splash animation and its sound do not
		// restart while running.
		walkAnimation.setTag(42);
	}

	public Sheep getCarried() {
		return carried;
	}

	/**
	 * Takes a sheep into the pool, or with null lets the carried one out. Returns true only when
	 * that changed something; it returns false for a baby, for a second sheep while one is
	 * carried, or for null when the pool is empty.
	 */
	public boolean setCarried(Sheep sprite) {
		// A baby sheep cannot be carried.
		if (sprite != null
				&& ((Sheep) sprite).isBaby()) {
			return false;
		}

		if (carried == null
				&& sprite != null) {
			mSprite.mScene.challengeController.addSuccess(61);
			this.carried = (Sheep) sprite;

			CCNode physicsNode = mSprite;

			// The sheep is retained before removal and removed without cleanup, so its running
			// actions survive the move between parents.
			this.carried.retain();
			this.carried.removeFromParentAndCleanup(false);
			physicsNode.addChild(carried, 10);
			// x = 70 is half the pool's width, centring the sheep; scale x of -1 mirrors it when
			// its direction is 1.
			this.carried.setPosition(70, 4);
			if (this.carried.getDirection() == 1) {
				this.carried.setScaleX(-1);
			} else {
				this.carried.setScaleX(1);
			}
			this.carried.setScaleY(1);

			bobPhase = 0;
			physicsNode.scheduleUpdate();
			return true;
		} else if (sprite == null
				&& carried != null) {
			CCNode currentParent = carried;

			currentParent.retain();
			carried.removeFromParentAndCleanup(false);
			// Back on the scene, the sheep takes a z-order of minus its rounded world y, so higher
			// sheep draw further back. It also takes the pool's scale, since it no longer inherits
			// it, and its direction again sets the sign of scale x.
			int z = -Math.round(carried.getWorldPosition().y);
			mSprite.mScene.addChild(carried, z);
			carried.forcePositionUpdate();
			if (carried.getDirection() == 1) {
				this.carried.setScaleX(-mSprite.scale());
			} else {
				this.carried.setScaleX(mSprite.scale());
			}
			this.carried.setScaleY(mSprite.scale());
			this.carried = null;
			mSprite.unscheduleUpdate();
			return true;
		}
		return false;
	}

	public void startCarrying() {
		if (tail.getActionByTag(42) == null) {
			tail.runAction(walkAnimation);

			Sounds.getInstance().playSoundRandom(
					Sounds.LIST_PADDLING_POOL_SPLASH,
					false,
					this,
					0.5f, 0, 60);
		}
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mSprite.mScreenPosition;
	}

	@Override
	public short getType() {
		return 6;
	}

	@Override
	public void onSpawn() {
		buildSprites();
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(assets.getShadowFrame());
		shadow.setAnchorPoint(0.47f, 0.25f);
		shadow.setScaleX(3.4f);
		shadow.setScaleY(2.2f);
		shadow.setOpacity(50);
		shadow.setPosition(0, -10);
		this.mSprite.mShadow = CCNode.node(CCNode.class);
		this.mSprite.mShadow.addChild(shadow);
	}

	@Override
	public void read(DataInputStream dis) {
	}

	@Override
	public void onDespawn() {
		// A carried sheep is told to leave the pool before the pool leaves the scene.
		if (carried != null) {
			carried.leavePool();
		}
		super.onDespawn();
	}

	/**
	 * Runs only while a sheep is carried, since setCarried schedules and unschedules it. y = 4 +
	 * 1.5 sin(2t) rises to 5.5 at t ≈ 0.785 s and repeats every π ≈ 3.14 s.
	 */
	@Override
	public void update(float dt) {
		if (carried != null) {
			bobPhase += dt;
			carried.setPosition(70, (float) Math.sin(bobPhase * 2) * 1.5f + 4);
		}
	}

	@Override
	public void write(DataOutputStream dos) {
	}

	@Override
	public void releaseSound(AbstractAudioPlayer effect) {
	}
}
