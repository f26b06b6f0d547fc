package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The logic of an item placed on the pasture. Its node is the ItemSprite in mSprite, which is set
 * before onSpawn and carries the world and screen position, the collision values and the shadow.
 * The sprite calls the hooks below: onSpawn once it is placed, onPositionUpdate every frame,
 * onScaleUpdate when the item's depth changes, update while the sprite's update is scheduled,
 * onShow/onHide when the sprite enters or leaves the running scene and onDespawn when it is
 * cleaned up. Touches, shade, rain, lightning and tornadoes reach the item through its sprite.
 */
public abstract class AbstractItem {

	/** the node of this item; set by ItemSprite.spawnAt before onSpawn. */
	protected ItemSprite mSprite;

	/** false for items that a tornado leaves alone. */
	public boolean mCanBeStruckByTornado = true;

	public ItemSprite getItemSprite() {
		return mSprite;
	}

	/** Builds the item's sprites and sets its collision values. */
	public void onSpawn() {
	}

	/** The item leaves the pasture. */
	public void onDespawn() {
	}

	/** The sprite's screen position was updated (every frame). */
	public void onPositionUpdate() {
	}

	/**
	 * The item's depth changed: items further back are drawn behind and smaller, y = 0 gives
	 * scale 1.1 and the far edge of the pasture 0.85.
	 */
	public void onScaleUpdate() {
		float y = mSprite.mWorldPosition.y;
		mSprite.mScene.reorderChild(mSprite, -Math.round(y) + mSprite.mZOrderOffset);
		mSprite.mScaleFactor = 1.1f - 0.25f * y / mSprite.mScene.getPastureHeight();
		mSprite.setScale(mSprite.mScaleFactor);
		if (mSprite.mShadow != null) {
			mSprite.mShadow.setScaleX(mSprite.mScaleFactor);
			mSprite.mShadow.setScaleY(mSprite.mScaleFactor * mSprite.mShadowExtraScaling);
		}
	}

	public void update(float dt) {
	}

	/** The item's sprite entered the running scene. */
	public void onShow() {
	}

	/** The item's sprite left the running scene (removed, or the pasture paused). */
	public void onHide() {
	}

	/** A touch began on the item; true takes the touch. */
	public boolean onTouchTap(float x, float y) {
		return false;
	}

	public void onTouchDragBy(float dx, float dy) {
	}

	public void onTouchRelease() {
	}

	/**
	 * Squared distance of a touch (scene coordinates) from the middle of the item, the vertical
	 * offset counting double; infinity outside the item's box.
	 */
	public float getTouchRating(float x, float y) {
		CGGeometry.CGPoint pos = mSprite.mScreenPosition;
		CGGeometry.CGSize size = mSprite.contentSize();
		float w = size.width * mSprite.scaleX();
		float h = size.height * mSprite.scaleY();
		float dx = x - pos.x;
		float dy = y - pos.y - h * 0.5f;
		if (Math.abs(dx) < w * 0.5f && Math.abs(dy) < h * 0.5f) {
			return dx * dx + dy * dy * 2;
		}
		return Float.POSITIVE_INFINITY;
	}

	/**
	 * Shade or rain over the item, once per frame and shape: hits is the number of shapes
	 * (-1 for sun or fire), isRaining whether the shape rains on it.
	 */
	public void tickShadow(int hits, boolean isRaining, float coverage, int direction) {
	}

	public void strikeByLightning(int flashID, int flashCharge, int source) {
	}

	/** true for items that a charged sheep may go to (lightning does them good). */
	public boolean getBenefitsFromLightning() {
		return false;
	}

	/** A tornado passes over the item (only when mCanBeStruckByTornado). */
	public void strikeByTornado() {
	}

	/** An object of the ground collision grid overlaps the item. */
	public void onCollide(ICollisionObject other) {
	}

	/** The item shrinks away (3 scale units a second) and then leaves the pasture. */
	public void dieAndShrink() {
		mSprite.mShrinking = true;
		mSprite.scheduleUpdate();
	}

	/** Whether the item blocks and hits others; by default the sprite's mSolid. */
	public boolean isSolid() {
		return mSprite.mSolid;
	}

	/** the item type, saved with the item (ItemSprite.read makes the item anew from it). */
	public abstract short getType();

	public abstract void write(DataOutputStream out) throws IOException;

	public abstract void read(DataInputStream in) throws IOException;
}
