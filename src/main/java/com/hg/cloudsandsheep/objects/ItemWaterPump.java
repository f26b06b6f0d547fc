/*
 * Places a water pump on the pasture that fills a puddle when tapped. A touch counts only when no
 * handle animation is running and the finger moves less than 20 units before release. Release then
 * swings the handle and its shadow, plays a pump sound and a haptic tick, and sets a trigger flag.
 * update() counts 0.75 s after the trigger, shows an effect and then spawns a new puddle prop or
 * refills the one it still holds. The pump saves no state of its own.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.PuddleProp;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Water pump as seen on the pastures. Pump up water
 * to create a water puddle.
 *
 */
public class ItemWaterPump extends AbstractItem implements ISoundObject {
	private static final float GFX_HANDLE_ANCHOR_X = 12;
	private static final float GFX_HANDLE_ANCHOR_Y = 42;
	private static final float GFX_WIDTH = 42;
	private static final float GFX_HEIGHT = 51;
	private static final float ANGLE_BASE = 10;
	private static final float ANGLE_MAX = 30;
	private static final float ANGLE_MIN = 0;
	/**
	 * Compared with the squared drag distance, so the limit is 20 units.
	 */
	private static final float TOUCH_TAP_TOLERANCE = 400;
	/**
	 * Marks the handle rotation so onTouchTap() can tell an animation is still running.
	 */
	private static final int HANDLE_ACTION_TAG = 42;
	private boolean mTriggered = false;
	private CCSprite mHandle;
	private CCSprite mHandleShadow;
	/**
	 * The last puddle spawned; reused for refills while it is still attached to the scene.
	 */
	private PropSprite mPuddle = null;
	private float mTimer = 0;
	private ItemGraphics mFrameSupply;
	/**
	 * Drag sum since the last accepted tap; set to positive infinity once the limit is passed,
	 * which marks the touch as a drag.
	 */
	private float mDragX = 0;
	private float mDragY = 0;

	public ItemWaterPump(ItemGraphics frameSupply) {
		super();
		mFrameSupply = frameSupply;
	}
	
	@Override
	public void onSpawn() {
		mSprite.mCollisionLayer = 1;
		mSprite.mSolid = false;
		mSprite.scheduleUpdate();
		mSprite.setContentSize(GFX_WIDTH, GFX_HEIGHT);
		
		CCSpriteFrame mainFrame = mFrameSupply.getPumpMain();
		CCSpriteFrame handleFrame = mFrameSupply.getPumpHandle();
		
		CCSprite pump = CCSprite.spriteWithSpriteFrame(mainFrame);
		pump.setPosition(GFX_WIDTH/2, 0);
		pump.setAnchorPoint(0.5f, 0);
		mSprite.addChild(pump, 1);
		
		mHandle = CCSprite.spriteWithSpriteFrame(handleFrame);
		// Anchor fractions 12/42 and 42/51 put the pivot at pixel (12, 42) of the pump, the same
		// point as the position, so the handle rotates around that joint.
		mHandle.setAnchorPoint((GFX_HANDLE_ANCHOR_X/GFX_WIDTH), GFX_HANDLE_ANCHOR_Y/GFX_HEIGHT);
		mHandle.setPosition(GFX_HANDLE_ANCHOR_X, GFX_HANDLE_ANCHOR_Y);
		mHandle.setRotation(ANGLE_BASE);
		mSprite.addChild(mHandle, 5);

		CCSprite shadow = CCSprite.spriteWithSpriteFrame(mainFrame);
		shadow.setColor(0, 0, 0);
		shadow.setOpacity(50);
		shadow.setOpacityModifyRGB(true);
		// The shadow reuses the pump frame, tinted black at 50 opacity; the handle shadow below is
		// its child and swings with it.
		mSprite.mShadow = shadow;
		
		mHandleShadow = CCSprite.spriteWithSpriteFrame(handleFrame);
		mHandleShadow.setAnchorPoint((GFX_HANDLE_ANCHOR_X/GFX_WIDTH), GFX_HANDLE_ANCHOR_Y/GFX_HEIGHT);
		mHandleShadow.setPosition(GFX_HANDLE_ANCHOR_X, GFX_HANDLE_ANCHOR_Y);
		mHandleShadow.setRotation(ANGLE_BASE);
		mHandleShadow.setColor(0, 0, 0);
		mHandleShadow.setOpacity(50);
		mHandleShadow.setOpacityModifyRGB(true);
		mSprite.mShadow.addChild(mHandleShadow);
	}
	
	@Override
	public void update(float delta) {
		if (mTriggered) {
			mTimer += delta;
			// The 0.75 s wait is longer than the 0.5 s handle swing, so water appears after the
			// handle returns.
			if (mTimer > 0.75f) {
				mTriggered = false;
				mTimer = 0;
				mSprite.mScene.spawnSimpleFx(mSprite.mWorldPosition.x + GFX_WIDTH/2 * mSprite.mScaleFactor, mSprite.mWorldPosition.y, 0, false, 16, false, 1.0f);
				// A puddle with no parent has left the scene, so a new one is spawned; otherwise
				// the kept puddle is topped up to 100.
				if (mPuddle == null || mPuddle.parent() == null) {
					spawnWaterPuddle();
				} else {
					if (mPuddle.prop instanceof PuddleProp) {
						((PuddleProp)mPuddle.prop).setWater(100);
					}
				}
			}
		}
	}
	
	/**
	 * Add a water puddle to the scene. Keep a reference to the
	 * prop in order to refill it when triggered again.
	 * 
	 */
	private void spawnWaterPuddle() {
		// The new puddle sits 10.5 units right of the pump's horizontal centre.
		float posX = mSprite.mWorldPosition.x + GFX_WIDTH/2 + 10.5f;
		float posY = mSprite.mWorldPosition.y;
		
		mPuddle = new PropSprite(mSprite.mScene);
		PuddleProp puddleProp = new PuddleProp(mPuddle);
		puddleProp.setWater(100);
		mPuddle.spawnAt(posX, posY, puddleProp);
		puddleProp.rain(-1);
		mSprite.mScene.addProp(mPuddle);
		mSprite.mScene.challengeController.addSuccess(4);
		mSprite.mScene.incrementAchievement("CgkIzeTH_OgZEAIQEQ", 1);
	}
	/**
	 * animate the handle
	 * @param handle
	 */
	private void startRotation(CCSprite handle) {
		CCActionInterval.CCRotateTo rot1;
		CCActionInterval.CCRotateTo rot2;
		CCActionInterval.CCRotateTo rot3;
		CCActionInterval.CCSequence seq;
		
		// Swings up to 30 degrees, down to 0, then back to the 10 degree rest angle: 0.5 s in
		// total.
		rot1 = CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, 0.2f, ANGLE_MAX);
		rot2 = CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, 0.2f, ANGLE_MIN);
		rot3 = CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, 0.1f, ANGLE_BASE);
		
		seq = CCActionInterval.CCSequence.actions(rot1, rot2, rot3);
		seq.setTag(HANDLE_ACTION_TAG);
		handle.runAction(seq);
	}

	@Override
	public boolean onTouchTap(float x, float y) {
		// While the swing runs the tap is refused and the drag sum is left as is.
		if (mHandle.getActionByTag(HANDLE_ACTION_TAG) != null) {
			// animation already running
			return false;
		} else {
			mDragX = 0;
			mDragY = 0;
			return true;
		}
	}

	@Override
	public void onTouchDragBy(float deltaX, float deltaY) {
		if (!Float.isInfinite(mDragX)) {
			mDragX += deltaX;
			mDragY += deltaY;
			// Example: a drag of 15 by 15 gives 450, above 400, so the touch becomes a drag.
			if ((mDragX * mDragX) + (mDragY * mDragY) > TOUCH_TAP_TOLERANCE) {
				mDragX = Float.POSITIVE_INFINITY;
			}
		}
	}

	@Override
	public void onTouchRelease() {
		// A touch marked as a drag releases without pumping.
		if (!Float.isInfinite(mDragX)) {
			startRotation(mHandle);
			startRotation(mHandleShadow);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_WATERING_PUMP, false, this, 1.0f, 0.0f, 90);
			HapticLayer.getInstance().playDefaultButton();
			mTriggered  = true;
		}
	}

	@Override
	public short getType() {
		// Fixed item type code for the pump.
		return 2;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		// nothing to do
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		// nothing to do
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mSprite.mScreenPosition;
	}

	@Override
	public void releaseSound(AbstractAudioPlayer instance) {
	}

}
