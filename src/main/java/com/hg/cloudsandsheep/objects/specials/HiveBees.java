/*
 * Simulates one bee group on the pasture as a state machine that advances once per frame in
 * update. A normal group spawns and drifts idly, then flies to the nearest flower or rose bouquet
 * with enough food. It fills mSated while feeding, flies back to its hive, shrinks, refills the
 * hive, then grows back and starts over. A scared group flies away and later returns to the hive,
 * and an angry group follows a sheep for a set time before going home. World coordinates reach the
 * screen through the scene camera, scale and z order follow world y, and write and read persist
 * the group, with read spawning it again through spawnAt.
 */
package com.hg.cloudsandsheep.objects.specials;

import android.util.FloatMath;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.BeeHiveProp;
import com.hg.cloudsandsheep.objects.props.FlowerProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.RoseBouquetProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class HiveBees extends CCNode implements IPastureObject, ISoundObject {
	/**
	 * Added to mSated per second while feeding, so filling from 0 to 1 takes about 3.3 seconds.
	 */
	private static final float	SATING_SPEED				= 0.3f;
	/**
	 * A flower or bouquet must report at least this much food to be chosen as a target and to stay
	 * one.
	 */
	private static final float	FOOD_SUPPLY_REQUIRED		= 25f;
	/**
	 * World units per second; clamps idle speed and is the constant speed used by flyToTarget.
	 */
	private static final float	SPEED_LIMIT					= 45f;
	/**
	 * Vertical offset of the sprite inside this node, so the bees hover above their world point.
	 */
	private static final float	BASIC_FLY_HEIGHT			= 4f;
	/**
	 * Seconds a scared group waits at its flight target; transformToBigGroup also subtracts it
	 * from scaredTime.
	 */
	private static final float	SCARED_WAIT_DURATION		= 2f;

	/**
	 * States 0 to 9 form the foraging cycle; STATE_LOST is entered when mHiveId resolves to no
	 * hive.
	 */
	private static final int	STATE_SPAWN					= 0;
	private static final int	STATE_IDLE					= 1;
	private static final int	STATE_VISIT					= 2;
	private static final int	STATE_FEED					= 3;
	private static final int	STATE_RETURN				= 4;
	private static final int	STATE_DELIVER				= 5;
	private static final int	STATE_RESET					= 6;
	private static final int	STATE_SHRINK				= 7;
	private static final int	STATE_WAIT					= 8;
	private static final int	STATE_GROW					= 9;
	private static final int	STATE_LOST					= 42;

	/**
	 * States used only by groups with mScaredBeesGroup set.
	 */
	private static final int	STATE_SCARED_FLIGHT			= 80;
	private static final int	STATE_SCARED_RETURN			= 81;
	private static final int	STATE_SCARED_WAIT			= 82;
	private static final int	STATE_ANGRY_CHASE			= 83;

	/*
	 * Marks a bee group that is not (or no longer) part of the scene.
	 */
	private static final int	STATE_INVALID				= -1;

	private CGGeometry.CGPoint	mWorldPosition				= new CGGeometry.CGPoint();
	private CGGeometry.CGPoint	mScreenPos					= new CGGeometry.CGPoint();
	private CGGeometry.CGSize	mScreenSize					= new CGGeometry.CGSize();
	private float				mScaleFactor;

	/**
	 * Written first by write; read treats STATE_INVALID as "do not create this group".
	 */
	private int					mState						= STATE_INVALID;
	/**
	 * Nectar fill level, from 0 up to about 1; handed to the hive's refill after shrinking and
	 * then cleared.
	 */
	float						mSated;
	/**
	 * Shared destination point: the spawn and scared flight target, the idle vertical goal, and
	 * the hive position on a scared return.
	 */
	private CGGeometry.CGPoint	mIdlePoint					= new CGGeometry.CGPoint();
	private CGGeometry.CGPoint	mSpeed						= new CGGeometry.CGPoint();
	private CGGeometry.CGPoint	mAccel						= new CGGeometry.CGPoint();

	/**
	 * Saved id of the hive; mHive is resolved from it lazily in update.
	 */
	private int					mHiveId						= -1;
	private BeeHiveProp			mHive;
	private PropSprite			mTarget;

	/**
	 * Meaning depends on the state: search countdown, deliver, shrink, wait, grow and lost timers,
	 * scared wait, or remaining chase time.
	 */
	private float				mTimer;

	private PastureScene		mScene;

	private CCSprite			mSprite;
	private CCSpriteFrame[]		mBeeFrames;
	private int					mFrameIndex;
	/**
	 * Drives the frame animation at 10 frames per second and the sine wobble.
	 */
	private float				mLifeTimer;

	/**
	 * Scared groups never call connectBees and skip resetIdle when spawned.
	 */
	boolean						mScaredBeesGroup			= false;

	Sheep						mSheep;

	public HiveBees(PastureScene scene, ItemGraphics itemGraphics) {
		mScene = scene;
		mBeeFrames = itemGraphics.getBeehiveBeesFrames();

		mLifeTimer = 0;
	}

	/**
	 * Builds a new sprite and adds this node to the scene, so the group is only added once per
	 * call. The z order uses y clamped to the pasture height: with height 300 and y 350 the depth
	 * is -299.
	 */
	public void spawnAt(float worldx, float worldy) {
		mWorldPosition.x = worldx;
		mWorldPosition.y = worldy;

		mFrameIndex = 0;

		init();
		mSprite = CCSprite.spriteWithSpriteFrame(mBeeFrames[mFrameIndex]);
		mSprite.setAnchorPoint(0.5f, 0f);
		// update later overwrites this position with the wobble offset, so this placement lasts
		// only until the first frame.
		mSprite.setPosition(mSprite.contentSize().width * 0.5f, BASIC_FLY_HEIGHT);

		addChild(mSprite, 1);
		setContentSize(mSprite.contentSize());

		forcePositionUpdate();
		forceScaleUpdate();

		final int depth;
		if (mWorldPosition.y > mScene.getPastureHeight()) {
			depth = -Math.round(mScene.getPastureHeight()) + 1;
		} else {
			depth = -Math.round(mWorldPosition.y) + 1;
		}
		mScene.addChild(this, depth);

		mState = STATE_SPAWN;
		mTimer = 1f;

		if (!mScaredBeesGroup)
			resetIdle();
	}

	/**
	 * Uses mSprite, so spawnAt must run first. Flight distance is (scaredTime - 2) / 2 * 45;
	 * scaredTime 6 gives 90 units. If both borders would be crossed, the group flies to the
	 * farther one: at x 100 on width 500 it goes right by 400 and lands at 500. If one border
	 * would be crossed, it flies the other way; otherwise the side is random. A scaredTime of 0
	 * keeps the current idle point.
	 */
	public void transformToBigGroup(float scaredTime) {
		mScaredBeesGroup = true;

		if (scaredTime > 0f) {

			float distance = (scaredTime - SCARED_WAIT_DURATION) / 2f * SPEED_LIMIT;
			boolean borderLeft = false;
			boolean borderRight = false;

			if (mWorldPosition.x + distance > mScene.getPastureWidth())
				borderRight = true;
			if (mWorldPosition.x - distance < 0f)
				borderLeft = true;

			if (borderLeft && borderRight) {
				float left = mWorldPosition.x;
				float right = mScene.getPastureWidth() - mWorldPosition.x;
				if (left > right)
					distance = -left;
				else
					distance = right;
			} else if (borderLeft || borderRight) {
				if (borderRight) {
					distance = -distance;
				}
			} else {
				if (mScene.random.nextBoolean())
					distance = -distance;
			}

			float target_y = mScene.random.nextFloat() * mScene.getPastureHeight();

			mIdlePoint.x = mWorldPosition.x + distance;
			mIdlePoint.y = target_y;
		}
		mState = STATE_SCARED_FLIGHT;

		mFrameIndex = 0;
		mBeeFrames = mScene.itemFrameSupply.getBeehiveSwarmFrames();
		mSprite.setDisplayFrame(mBeeFrames[mFrameIndex]);
	}

	/**
	 * The empty frame hides the bees, and update skips animation while chasing. Setting
	 * mFrameIndex to -1 makes the first animated frame after the chase differ from it, so the
	 * swarm frame is redrawn.
	 */
	public void attachToSheep(Sheep sheep, float duration) {
		mScaredBeesGroup = true;

		mFrameIndex = -1;
		mBeeFrames = mScene.itemFrameSupply.getBeehiveSwarmFrames();
		mSprite.setDisplayFrame(mScene.itemFrameSupply.getEmptyFrame());

		mSheep = sheep;
		mTimer = duration;
		mState = STATE_ANGRY_CHASE;
	}

	/**
	 * Squares a uniform value in [-1, 1] and keeps its sign, so offsets cluster near the current x
	 * and reach at most half the pasture width. For example, a random 0.25 gives 0.5, then 0.25,
	 * so x moves by 0.125 times the width before clamping.
	 */
	private void resetIdle() {
		mIdlePoint.y = mScene.getPastureHeight() * mScene.random.nextFloat();
		float xrnd = 1f - 2f * mScene.random.nextFloat();
		if (xrnd < 0f) {
			xrnd = -xrnd * xrnd;
		} else {
			xrnd = xrnd * xrnd;
		}
		mIdlePoint.x = mWorldPosition.x + 0.5f * xrnd * mScene.getPastureWidth();

		if (mIdlePoint.x < 0f) {
			mIdlePoint.x = 0f;
		}
		if (mIdlePoint.x > mScene.getPastureWidth()) {
			mIdlePoint.x = mScene.getPastureWidth();
		}
	}

	/**
	 * Clearing mHive makes the next update look the hive up by this id again.
	 */
	public void setHiveId(int id) {
		mHiveId = id;
		mHive = null;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	/**
	 * mScreenPos is the same object that getScreenPosition returns, so callers see updated values.
	 */
	@Override
	public void forcePositionUpdate() {
		mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPos);
		setPosition(mScreenPos.x, mScreenPos.y);
	}

	/**
	 * Scale is 1.1 at y 0 and 0.85 at the pasture height; mScreenSize is the content size times
	 * that scale.
	 */
	public void forceScaleUpdate() {
		mScaleFactor = 1.1f - 0.25f * mWorldPosition.y / mScene.getPastureHeight();
		setScale(mScaleFactor);
		mScreenSize.width = contentSize().width * mScaleFactor;
		mScreenSize.height = contentSize().height * mScaleFactor;
	}

	@Override
	public int getSaveKey() {
		return 24;
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mScreenPos;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		return mScreenSize;
	}

	/**
	 * With the state set to invalid, a later write records it and read then returns false instead
	 * of spawning.
	 */
	private void destroy() {
		mState = STATE_INVALID;
		mScene.removePastureObject(this);
		removeFromParentAndCleanup(true);
		if (mHive != null) {
			mHive.disconnectBees(this);
		}
	}

	/**
	 * Looks only at the collision chunk for the current x (y 0), using element 1 of that chunk.
	 * Among flowers and bouquets with at least 25 food, it keeps the smallest squared distance.
	 * The starting bound of 3,000,000 ignores anything beyond about 1732 units, and null means no
	 * target was found.
	 */
	private PropSprite findTarget() {
		PropSprite result = null;
		float value = 3000f * 1000f;

		@SuppressWarnings("unchecked")
		ArrayList<ICollisionObject> chunk = (ArrayList<ICollisionObject>) mScene.collisionCheckerGround.getChunkFor(
				mWorldPosition.x, 0).get(1);

		int n = chunk.size();
		for (int i = 0; i < n; i++) {
			ICollisionObject obj = chunk.get(i);
			if (obj instanceof PropSprite) {
				PropSprite sprite = (PropSprite) obj;

				if ((sprite.prop instanceof FlowerProp || sprite.prop instanceof RoseBouquetProp)) {
					if (sprite.prop.getFoodSupply() < FOOD_SUPPLY_REQUIRED)
						continue;

					float dx = mWorldPosition.x - sprite.getWorldPosition().x;
					float dy = mWorldPosition.y - sprite.getWorldPosition().y;
					float curVal = dx * dx + dy * dy;
					if (curVal < value) {
						result = sprite;
						value = curVal;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Acceleration takes a random step each call and builds up across calls; horizontal speed is
	 * clamped to ±45. Vertical speed equals the remaining distance, so a gap of 30 moves at 30 per
	 * second and a gap of 100 at 45. Within 2 units the y snaps to the goal.
	 */
	private void idleMovement(float dt) {
		// random horizontal drift, vertical approach to the idle point
		mAccel.x += 10f * (mScene.random.nextFloat() - 0.5f) * dt;
		mSpeed.x += mAccel.x * dt;
		mSpeed.x = Math.max(-SPEED_LIMIT, Math.min(mSpeed.x, SPEED_LIMIT));

		mSpeed.y = mIdlePoint.y - mWorldPosition.y;
		if (-2f < mSpeed.y && mSpeed.y < 2f) {
			mWorldPosition.y = mIdlePoint.y;
			mSpeed.y = 0f;
		} else {
			mSpeed.y = Math.max(-SPEED_LIMIT, Math.min(mSpeed.y, SPEED_LIMIT));
		}

		mWorldPosition.x += mSpeed.x * dt;
		mWorldPosition.y += mSpeed.y * dt;
	}

	/**
	 * Returns true without moving once within 2 units on both axes. Otherwise it moves at
	 * SPEED_LIMIT toward the target: dx 30 and dy 40 give distance 50, factor 0.9 and speed (27,
	 * 36).
	 */
	private boolean flyToTarget(float dt, float targetx, float targety) {
		float dx = targetx - mWorldPosition.x;
		float dy = targety - mWorldPosition.y;

		if (-2f < dx && dx < 2f && -2f < dy && dy < 2f) {
			return true;
		} else {
			float factor = SPEED_LIMIT / FloatMath.sqrt(dx * dx + dy * dy);

			if (factor == 0f || Float.isInfinite(factor)) {
				mSpeed.x = 0f;
				mSpeed.y = 0f;
			} else {
				mSpeed.x = dx * factor;
				mSpeed.y = dy * factor;
			}

			mWorldPosition.x += mSpeed.x * dt;
			mWorldPosition.y += mSpeed.y * dt;

			forcePositionUpdate();
		}
		return false;
	}

	/**
	 * The target is the hive sprite position shifted by the access point's x. On arrival the group
	 * delivers with a 0.2 second timer.
	 */
	private void moveToHive(float dt) {
		if (mHive == null) {
			idleMovement(dt);
		}

		float targetx = mHive.getSprite().getWorldPosition().x + mHive.getAccessPoint().x;
		float targety = mHive.getSprite().getWorldPosition().y;

		if (flyToTarget(dt, targetx, targety)) {
			mState = STATE_DELIVER;
			mTimer = 0.2f;
		}
	}

	/**
	 * Each frame runs in this order: animation, hive lookup, one state step, then the z order
	 * update.
	 */
	@Override
	public void update(float dt) {
		if (mState != STATE_ANGRY_CHASE) {
			mLifeTimer += dt;

			// Advances 10 frames per second and wraps over the frame count.
			int newFrameIndex = (int) (mLifeTimer * 10f) % mBeeFrames.length;
			if (newFrameIndex != mFrameIndex) {
				mFrameIndex = newFrameIndex;
				mSprite.setDisplayFrame(mBeeFrames[mFrameIndex]);
			}

			// Wobble of up to ±2 units; while delivering it is scaled by mTimer and fades from 0.4
			// to 0, and it is zeroed while shrinking or growing.
			float animX = 2f * FloatMath.sin(mLifeTimer * 3f);
			float animY = 2f * FloatMath.sin(mLifeTimer * 5f);

			if (mState == STATE_DELIVER) {
				animX *= mTimer;
				animY *= mTimer;
			} else if (mState == STATE_SHRINK || mState == STATE_GROW) {
				animX = 0f;
				animY = 0f;
			}

			mSprite.setPosition(animX, BASIC_FLY_HEIGHT + animY);
		}

		// The lookup repeats every frame until the hive is found. A missing hive starts the 0.25
		// second lost fade, and finding it later revives the group.
		if (mHive == null) {
			// search for the hive!
			PropSprite sprite = mScene.getBeeHiveById(mHiveId);
			if (sprite != null) {
				mHive = (BeeHiveProp) sprite.prop;
				if (!mScaredBeesGroup)
					mHive.connectBees(this);
				if (mState == STATE_LOST) {
					if (mScaredBeesGroup)
						mState = STATE_SCARED_FLIGHT;
					else
						mState = STATE_SPAWN;
					forceScaleUpdate();
				}
			} else if (mState != STATE_LOST) {
				mState = STATE_LOST;
				mTimer = 0.25f;
			}
		}

		// depth management
		final int origDepth = -Math.round(mWorldPosition.y) + 1;

		switch (mState) {
			case STATE_SPAWN:
				if (flyToTarget(dt, mIdlePoint.x, mIdlePoint.y)) {
					mState = STATE_IDLE;
					mTimer = 0f;
				}
				break;
			case STATE_IDLE:
				// Leaving the pasture horizontally switches to STATE_RETURN, but the rest of this
				// case still runs this frame.
				if (mWorldPosition.x < 0f || mWorldPosition.x > mScene.getPastureWidth()) {
					mState = STATE_RETURN;
				}

				// Searches every 3 seconds; a search frame does no idle movement.
				mTimer -= dt;
				if (mTimer < 0f) {
					mTimer = 3f;
					mTarget = findTarget();
					if (mTarget != null) {
						mState = STATE_VISIT;
					}
				} else {
					idleMovement(dt);
				}
				break;
			case STATE_VISIT:
				if (mTarget == null || mTarget.prop.getFoodSupply() < FOOD_SUPPLY_REQUIRED) {
					mState = STATE_IDLE;
					mTimer = 0f;
				} else {
					CGGeometry.CGPoint targetPos = mTarget.getWorldPosition();
					if (flyToTarget(dt, targetPos.x, targetPos.y)) {
						mState = STATE_FEED;
					}
				}
				break;
			case STATE_FEED:
				mSated += SATING_SPEED * dt;
				if (mSated >= 1f) {
					mState = STATE_RETURN;
				} else if (mTarget.prop.getFoodSupply() < FOOD_SUPPLY_REQUIRED) {
					mState = STATE_IDLE;
					mIdlePoint.y = mWorldPosition.y;
					mTimer = 0f;
				}
				break;
			case STATE_RETURN:
				moveToHive(dt);
				break;
			case STATE_DELIVER:
				mTimer -= dt;
				if (mTimer <= 0f) {
					// Scales the sprite to 0 over 1 second; the 3 second timer delays the refill
					// past that.
					mState = STATE_SHRINK;
					CCActionInterval.CCScaleTo action = CCActionInterval.CCScaleTo.actionWithDuration(
							CCActionInterval.CCScaleTo.class, 1.0f, 0f);
					mSprite.runAction(action);
					mTimer = 3.0f;
				}
				break;
			case STATE_SHRINK:
				mTimer -= dt;
				if (mTimer <= 0f) {
					// Hands over the collected amount and then waits a random 0 to 3 seconds
					// before growing back.
					mHive.refill(mSated);
					mSated = 0f;
					mState = STATE_WAIT;
					mTimer = 3f * mScene.random.nextFloat();
				}
				break;
			case STATE_WAIT:
				mTimer -= dt;
				if (mTimer <= 0f) {
					mState = STATE_GROW;
					mTimer = 1f;
					CCActionInterval.CCScaleTo action = CCActionInterval.CCScaleTo.actionWithDuration(
							CCActionInterval.CCScaleTo.class, 1.0f, 1f);
					mSprite.runAction(action);
				}
				break;
			case STATE_GROW:
				mTimer -= dt;
				if (mTimer <= 0f) {
					mState = STATE_RESET;
				}
				break;
			case STATE_RESET:
				// A new idle point is picked around the current position, which is the hive after
				// a delivery.
				mState = STATE_SPAWN;
				mTimer = 0f;
				resetIdle();
				break;
			case STATE_LOST:
				mTimer -= dt;
				// Scale follows min(1, 4 * timer): 0.25 gives 1 and 0.125 gives 0.5; the group is
				// destroyed once the timer drops below 0.
				setScale(Math.min(1f, mTimer * 4f));
				if (mTimer < 0f) {
					destroy();
				}
				break;
			case STATE_SCARED_FLIGHT:
				if (flyToTarget(dt, mIdlePoint.x, mIdlePoint.y)) {
					mState = STATE_SCARED_WAIT;
					mTimer = SCARED_WAIT_DURATION;
				}
				break;
			case STATE_SCARED_WAIT:
				mTimer -= dt;
				// Waits until the timer has run out and the hive is known.
				if (mTimer <= 0f && mHive != null) {
					mState = STATE_SCARED_RETURN;
					mIdlePoint.set(mHive.getSprite().getWorldPosition());
				}
				break;
			case STATE_SCARED_RETURN:
				if (flyToTarget(dt, mIdlePoint.x, mIdlePoint.y)) {
					if (mHive != null) {
						mHive.returnScaredBees();
					}
					destroy();
				}
				break;
			// Copies the sheep's position each frame; when time runs out, the return starts from
			// the sheep toward the hive.
			case STATE_ANGRY_CHASE:
				mTimer -= dt;
				if (mTimer <= 0f) {
					mState = STATE_SCARED_RETURN;
					mWorldPosition.set(mSheep.getWorldPosition());
					mIdlePoint.set(mHive.getSprite().getWorldPosition());
				} else {
					mWorldPosition.set(mSheep.getWorldPosition());
					mIdlePoint.set(mWorldPosition);
				}
				break;
		}

		// depth management
		final int newDepth = -Math.round(mWorldPosition.y) + 1;
		// The update runs only when rounded y changes. Lost groups are skipped, so
		// forceScaleUpdate does not override their fade scale.
		if (newDepth != origDepth && mState != STATE_LOST) {
			forceScaleUpdate();
			mScene.reorderChild(this, newDepth);
		}
	}

	/**
	 * No sound is held, so there is nothing to release.
	 */
	@Override
	public void releaseSound(AbstractAudioPlayer sound) {
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(mState);
		stream.writeInt(mHiveId);

		stream.writeFloat(mWorldPosition.x);
		stream.writeFloat(mWorldPosition.y);

		stream.writeFloat(mIdlePoint.x);
		stream.writeFloat(mIdlePoint.y);

		stream.writeFloat(mLifeTimer);
		stream.writeFloat(mSated);

		stream.writeFloat(mTimer);
		stream.writeBoolean(mScaredBeesGroup);

	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		boolean created = true;

		int state = stream.readInt();

		mHiveId = stream.readInt();

		mWorldPosition.x = stream.readFloat();
		mWorldPosition.y = stream.readFloat();

		mIdlePoint.x = stream.readFloat();
		mIdlePoint.y = stream.readFloat();

		mLifeTimer = stream.readFloat();
		mSated = stream.readFloat();

		mTimer = stream.readFloat();
		mScaredBeesGroup = stream.readBoolean();

		final boolean createMe = state != STATE_INVALID;
		if (createMe) {
			spawnAt(mWorldPosition.x, mWorldPosition.y);
			if (mScaredBeesGroup)
				transformToBigGroup(0f);
		} else {
			created = false;
		}

		return created;
	}

}
