package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import app.cloud.CircleBody;
import app.cloud.ResultListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The node of an item on the pasture (its logic is the AbstractItem in gameItem). The node is
 * anchored at its bottom centre, which stands at the item's world position; its shadow node
 * lies in the scene's shadow layer. The sprite files itself in the ground collision grid, passes
 * touches, collisions, shade, lightning and tornadoes on to its item, and is the item's block in
 * the save game (key KEY_ITEM: x, y, the item type, then the item's own data).
 */
public class ItemSprite extends CCNode
		implements IPastureObject, ICollisionObject, IInteractiveObject, CircleBody.CollisionListener, ResultListener {

	public final PastureScene mScene;
	public AbstractItem gameItem;

	public final CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	public final CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();

	/** layer of the ground collision grid: 0 with the sheep, 1 with the props. */
	public int mCollisionLayer = 1;
	public int mCollisionType = 0;
	/** 0 until the item sets it; then half the content width is taken. */
	public float mRadius = 0;
	public float mSqRadius = 0;
	/** objects higher above the ground than this pass over the item. */
	public float mCollisionHeight = 0;
	public boolean mSolid = false;

	/** the item's shadow, added to the scene's shadow layer after onSpawn; may stay null. */
	public CCNode mShadow = null;
	/** vertical scale of the shadow relative to the item (the shadow lies flat). */
	public float mShadowExtraScaling = 0.5f;
	/** depth scale of the item: 1.1 at the front edge of the pasture, 0.85 at the far edge. */
	public float mScaleFactor = 1.0f;
	/** added to the z order, which is -round(world y). */
	public int mZOrderOffset = 0;
	/** set by AbstractItem.dieAndShrink: the sprite shrinks and then leaves the pasture. */
	boolean mShrinking = false;

	private CollisionChecker.CollisionInfoExtended mCollisionInfo = CollisionChecker.JUST_SPAWNED_EXT;

	public ItemSprite(PastureScene scene) {
		mScene = scene;
	}

	/**
	 * Places the item at the world position, builds it (onSpawn) and adds it to the scene and
	 * to the pasture's objects.
	 */
	public void spawnAt(float x, float y, AbstractItem item) {
		gameItem = item;
		item.mSprite = this;
		setAnchorPoint(0.5f, 0);
		mWorldPosition.set(x, y);
		mScene.camera.worldToScene(x, y, mScreenPosition);
		setPosition(mScreenPosition.x, mScreenPosition.y);
		mScaleFactor = 1.1f - 0.25f * y / mScene.getPastureHeight();
		setScale(mScaleFactor);

		item.onSpawn();

		if (mRadius == 0) {
			mRadius = contentSize().width / 2;
			mSqRadius = mRadius * mRadius;
		}
		mScene.addChild(this, -Math.round(y) + mZOrderOffset);
		if (mShadow != null) {
			mScene.addChild(mShadow, mScene.getShadowLayerZ());
		}
		item.onScaleUpdate();
		forcePositionUpdate();
		mScene.addPastureObject(this);
	}

	/** The item's depth changed (its world y moved to another row): scale and z order anew. */
	public void forceScaleUpdate() {
		gameItem.onScaleUpdate();
	}

	@Override
	public void forcePositionUpdate() {
		mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPosition);
		setPosition(mScreenPosition.x, mScreenPosition.y);
		if (mShadow != null) {
			mShadow.setPosition(mScreenPosition.x, mScreenPosition.y);
		}
		if (parent() != null) {
			mCollisionInfo = mScene.collisionCheckerGround.positionUpdate(this, mCollisionInfo, mCollisionLayer);
		}
		gameItem.onPositionUpdate();
	}

	@Override
	public void update(float dt) {
		if (mShrinking) {
			float s = scale() - 3.0f * dt;
			if (s <= 0) {
				mShrinking = false;
				mScene.removePastureObject(this);
				removeFromParentAndCleanup(true);
				return;
			}
			setScale(s);
			if (mShadow != null) {
				mShadow.setScale(s);
			}
		}
		gameItem.update(dt);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		gameItem.onShow();
	}

	@Override
	public void onExit() {
		gameItem.onHide();
		super.onExit();
	}

	/**
	 * The item leaves the pasture: it despawns, and the sprite leaves the collision grid and
	 * takes its shadow along.
	 */
	@Override
	public void cleanup() {
		gameItem.onDespawn();
		mScene.collisionCheckerGround.remove(this, mCollisionInfo, mCollisionLayer);
		mCollisionInfo = CollisionChecker.JUST_SPAWNED_EXT;
		if (mShadow != null) {
			mShadow.removeFromParentAndCleanup(true);
		}
		super.cleanup();
	}

	// ----------------------- weather ------------------------- //

	/** Shade or rain of a shape above the item. */
	@Override
	public void tickShadow(int hits, boolean isRaining, float coverage, int direction) {
		gameItem.tickShadow(hits, isRaining, coverage, direction);
	}

	public void strikeByLightning(int flashID, int flashCharge, int source) {
		gameItem.strikeByLightning(flashID, flashCharge, source);
	}

	public void strikeByTornado() {
		if (gameItem.mCanBeStruckByTornado) {
			gameItem.strikeByTornado();
		}
	}

	// ----------------------- touches ------------------------- //

	@Override
	public boolean onTouchTap(float x, float y) {
		return gameItem.onTouchTap(x, y);
	}

	@Override
	public void onTouchDragBy(float dx, float dy) {
		gameItem.onTouchDragBy(dx, dy);
	}

	@Override
	public void onTouchRelease() {
		gameItem.onTouchRelease();
	}

	/** A cancelled touch ends without a release, so it counts as no tap. */
	@Override
	public void onTouchCancel() {
	}

	/** A hidden item (a sled a sheep rides) cannot be touched. */
	@Override
	public float getTouchRating(float x, float y) {
		if (!visible()) {
			return Float.POSITIVE_INFINITY;
		}
		return gameItem.getTouchRating(x, y);
	}

	@Override
	public int getState() {
		return 0;
	}

	@Override
	public boolean isDone() {
		return false;
	}

	// ----------------------- collisions ------------------------- //

	@Override
	public CGGeometry.CGPoint getWorldPosition() {
		return mWorldPosition;
	}

	@Override
	public float getSquareRadius() {
		return mSqRadius;
	}

	@Override
	public float getRadius() {
		return mRadius;
	}

	@Override
	public float getCollisionHeight() {
		return mCollisionHeight;
	}

	@Override
	public int getCollisionType() {
		return mCollisionType;
	}

	@Override
	public boolean isSolid() {
		return gameItem.isSolid();
	}

	@Override
	public void onCollide(ICollisionObject other) {
		gameItem.onCollide(other);
	}

	// ----------------------- pasture object ------------------------- //

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mScreenPosition;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		return contentSize();
	}

	@Override
	public int getSaveKey() {
		return SaveGame.KEY_ITEM;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeFloat(mWorldPosition.x);
		out.writeFloat(mWorldPosition.y);
		out.writeShort(gameItem.getType());
		gameItem.write(out);
	}

	/**
	 * Makes the item anew from its type and places it; false for a type that is not saved
	 * (the goals, which the soccer pasture builds itself).
	 */
	@Override
	public boolean read(DataInputStream in) throws IOException {
		float x = in.readFloat();
		float y = in.readFloat();
		short type = in.readShort();
		ItemGraphics frames = mScene.itemFrameSupply;
		AbstractItem item;
		switch (type) {
		case 1:
			item = new ItemBall(frames);
			break;
		case 2:
			item = new ItemWaterPump(frames);
			break;
		case 3:
			item = new ItemSunshade(frames);
			break;
		case 4:
			item = new ItemCampfire(mScene, frames);
			break;
		case 5:
			item = new ItemLightningRod(frames);
			break;
		case 6:
			item = new ItemPool(frames);
			break;
		case 7:
			item = new ItemGramophone(mScene, frames);
			break;
		case 9:
			item = new ItemTrampoline(frames);
			break;
		case 10:
			item = new ItemRingOfFire(frames);
			break;
		case 11:
			item = new Gift(frames);
			break;
		case 14:
			item = new ItemToySheep(mScene, frames);
			break;
		case 15:
			item = new ItemBallSoccer(frames);
			break;
		case 16:
			item = new ItemBallHalloween(frames);
			break;
		case 17:
			item = new ItemSled(frames);
			break;
		case 18:
			item = new ItemFireworks(mScene, frames);
			break;
		case 19:
			item = new ItemSlotMachine(frames);
			break;
		case ItemTombStone.TYPE:
			item = new ItemTombStone(mScene, frames, 0, 0, "");
			break;
		default:
			return false;
		}
		item.read(in);
		spawnAt(x, y, item);
		return true;
	}
}
