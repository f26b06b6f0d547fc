package com.hg.cloudsandsheep.objects.sheep;

import com.hg.cloudsandsheep.objects.AbstractItem;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The mind of a sheep: its needs, its mood and the plan it follows. Written from its callers (the
 * plans, Sheep and the save game, key SHEEPMIND = 11). A need above zero means the sheep wants it;
 * needs stay within -100..100.
 */
public class SheepMind {
	/** Plan ids used with setPlan: 1 guess intent, 3 follow a partner, 5 sleep, 13 slot machine. */
	public static final int PLAN_NONE = 0;
	public static final int PLAN_GUESS_INTENT = 1;
	public static final int PLAN_FOLLOW = 3;
	public static final int PLAN_SLEEP = 5;
	public static final int PLAN_SLOT_MACHINE = 13;

	private final Sheep mSheep;

	public float mNeedFood = 0.0f;
	public float mNeedDrink = 0.0f;
	public float mNeedHeat = 0.0f;
	public float mNeedSocial = 0.0f;
	public float mNeedCharged = 0.0f;

	public Plan mPlan = null;
	private int mPlanId = PLAN_NONE;
	/** Seconds a need may stay at its limit before the sheep dies. */
	private static final float SUFFERING_DEATH = 120.0f;
	private float mSuffering = 0.0f;
	/** Seconds until the idle sheep looks for something to do. */
	private float mThinkDelay = 2.0f;

	public Sheep mSignificantOther = null;
	public ItemSprite mInteractItem = null;
	public boolean mIsBusy = false;
	public boolean mUserInteraction = false;

	// What the sheep's own code reads and writes on its mind.
	public float mood = 0.0f;
	public float condition = 0.0f;
	public float temperature = 0.0f;
	public float energy = 0.0f;
	public float intensity = 0.0f;
	public float stunTimer = 0.0f;
	public float speed = 0.0f;
	public float speedScale = 1.0f;
	public float panicSpeed = Float.POSITIVE_INFINITY;
	public float fleeSpeed = Float.POSITIVE_INFINITY;
	public float blend = 0.0f;
	public float timer = 0.0f;
	public float timeLeft = 0.0f;
	public float offsetX = 0.0f;
	public float offsetY = 0.0f;
	public float effectLevel = 0.0f;
	public float effectDuration = 0.0f;
	public int pending = 0;
	public int stage = 0;
	public int stateId = 0;
	public boolean disabled = false;
	public ICollisionObject target = null;
	public ICollisionObject lastTouched = null;
	public float[] params = new float[16];
	private int mMode = 0;
	private int mResult = 0;

	public SheepMind(Sheep sheep) {
		mSheep = sheep;
	}

	public void setPlan(int id) {
		if (mPlan != null) {
			mPlan.end();
		}
		mPlanId = id;
		switch (id) {
			case PLAN_NONE:
				mPlan = null;
				break;
			case PLAN_SLEEP:
				mPlan = new PlanSleep(mSheep);
				break;
			case PLAN_SLOT_MACHINE:
				mPlan = new PlanSlotMachine(mSheep);
				break;
			default:
				// Follow (3) and the item plans (10, 11, 12) have no class of their own; the
				// guess-intent plan stands in for them.
				mPlan = new PlanGuessIntent(mSheep);
				break;
		}
	}

	public int getPlanId() {
		return mPlanId;
	}

	/** Two sheep that want company pair up: each follows the other. */
	public static void setupSnuggleCharge(Sheep a, Sheep b) {
		a.mMind.mSignificantOther = b;
		b.mMind.mSignificantOther = a;
		b.mMind.setPlan(PLAN_FOLLOW);
		b.mMind.mPlan.start(0.0f);
	}

	/** Per frame: needs rise, what the sheep does satisfies them, and the plan runs. */
	public void tickState(float dt) {
		mNeedFood = clamp(mNeedFood + dt * 0.5f);
		mNeedDrink = clamp(mNeedDrink + dt * 0.6f);
		if (!mSheep.isBaby()) {
			mNeedSocial = clamp(mNeedSocial + dt * 0.3f);
		}
		mNeedHeat = clamp(mNeedHeat + dt * (mSheep.mInSunray ? -5.0f : 0.2f));
		mNeedCharged = clamp(mNeedCharged + dt * 0.1f);
		if (mSheep.isEating()) {
			mNeedFood = clamp(mNeedFood - dt * 10.0f);
		}
		if (mSheep.isDrinking()) {
			mNeedDrink = clamp(mNeedDrink - dt * 10.0f);
		}
		if (mSheep.isKissing()) {
			mNeedSocial = clamp(mNeedSocial - dt * 20.0f);
		}
		speed = Math.max(0.0f, speed - 5.0f * dt);
		mPoisoned = Math.max(0.0f, mPoisoned - dt);
		mBeeStung = Math.max(0.0f, mBeeStung - dt);
		energy = Math.max(-100.0f, Math.min(100.0f, energy + (mSheep.isSleeping() ? 5.0f : -0.1f) * dt));
		condition = -(Math.max(mNeedFood, mNeedDrink));
		temperature = -mNeedHeat;
		mood = Math.min(100.0f, Math.max(-100.0f, 50.0f - (mNeedFood + mNeedDrink + mNeedSocial) / 3.0f));
		// A sheep left starving, parched, freezing or overheated at the limit dies after a while.
		if (Math.max(mNeedFood, mNeedDrink) >= 100.0f || Math.abs(mNeedHeat) >= 100.0f) {
			mSuffering += dt;
			if (mSuffering > SUFFERING_DEATH) {
				mSuffering = 0.0f;
				mSheep.die();
				return;
			}
		} else {
			mSuffering = 0.0f;
		}

		if (mUserInteraction || mIsBusy) {
			return;
		}
		if (mPlan == null) {
			if (mSheep.isIdling()) {
				mThinkDelay -= dt;
				if (mThinkDelay <= 0.0f) {
					mThinkDelay = 1.0f + mSheep.mScene.random.nextFloat() * 3.0f;
					setPlan(PLAN_GUESS_INTENT);
					if (mPlan.start(0.0f) != 0) {
						mPlan = null;
						mPlanId = PLAN_NONE;
						walkSomewhere();
					}
				}
			}
			return;
		}
		int result = mPlan.update(dt);
		if (result != 0) {
			mPlan.end();
			mPlan = null;
			mPlanId = PLAN_NONE;
		}
	}

	private void walkSomewhere() {
		float x = mSheep.getWorldPosition().x + (mSheep.mScene.random.nextFloat() - 0.5f) * 200.0f;
		float y = mSheep.getWorldPosition().y + (mSheep.mScene.random.nextFloat() - 0.5f) * 60.0f;
		x = Math.max(20.0f, Math.min(x, mSheep.mScene.getPastureWidth() - 20.0f));
		y = Math.max(0.0f, Math.min(y, mSheep.mScene.getPastureHeight()));
		mSheep.setTarget(x, y);
	}

	private static float clamp(float v) {
		return Math.max(-100.0f, Math.min(100.0f, v));
	}

	/** A collision reported by the sheep; the plan decides whether it stops (2). */
	public int registerHit(ICollisionObject other) {
		lastTouched = other;
		if (classifyItem(other) != 0) {
			// an item the sheep takes part in (classify) is taken up at once
			return 1;
		}
		if (mPlan != null) {
			return mPlan.handleCollision();
		}
		return 0;
	}

	/** What the sheep ran into: 1 food, 3 water (props with supply), 2 a partner, the items (classifyItem), else 0. */
	public int classify(ICollisionObject other) {
		if (other instanceof PropSprite) {
			PropSprite prop = (PropSprite) other;
			if (mNeedFood > 0.0f && prop.prop.getFoodSupply() > 0.0f) {
				return 1;
			}
			if (mNeedDrink > 0.0f && prop.prop.getWaterSupply() > 0.0f) {
				return 3;
			}
		} else if (other instanceof Sheep && other == mSignificantOther) {
			return 2;
		}
		int item = classifyItem(other);
		if (item == 7) {
			// the gramophone the sheep dances to (Sheep state 32 reads it)
			mInteractItem = ((ItemGramophone.CollisionArea) other).getCollisionObject();
		}
		return item;
	}

	/**
	 * The items a sheep takes part in when it runs into them (the answers of classify that
	 * Sheep acts on): 6 a free pool (it jumps in), 7 the music of a playing gramophone (it
	 * dances), 8 a trampoline (it jumps on), 13 the area of a slot machine that can be played (it
	 * plays); else 0. A sheep busy with an item (pool, dance, bounce) meets nothing (thrown).
	 */
	private int classifyItem(ICollisionObject other) {
		if (other instanceof ItemGramophone.CollisionArea) {
			ItemSprite gramophone = ((ItemGramophone.CollisionArea) other).getCollisionObject();
			if (((ItemGramophone) gramophone.gameItem).isActive()) {
				return 7;
			}
		} else if (other instanceof ItemSlotMachine.CollisionArea) {
			ItemSprite machine = ((ItemSlotMachine.CollisionArea) other).getCollisionObject();
			if (((ItemSlotMachine) machine.gameItem).isUsable()) {
				return 13;
			}
		} else if (other instanceof ItemSprite) {
			AbstractItem item = ((ItemSprite) other).gameItem;
			if (item instanceof ItemPool && ((ItemPool) item).getCarried() == null) {
				return 6;
			}
			if (item instanceof ItemTrampoline) {
				return 8;
			}
		}
		return 0;
	}

	/** Item effects on the needs: type 1..5 food, drink, heat, social, charge; mode 1 adds, 2 takes. */
	public void handleInput(int type, int mode, int value) {
		float v = mode == 2 ? -value : value;
		switch (type) {
			case 1: mNeedFood = clamp(mNeedFood - v); break;
			case 2: mNeedDrink = clamp(mNeedDrink - v); break;
			case 3: mNeedHeat = clamp(mNeedHeat - v); break;
			case 4: mNeedSocial = clamp(mNeedSocial - v); break;
			case 5: mNeedCharged = clamp(mNeedCharged - v); break;
			default: break;
		}
	}

	public void moveBy(int food, int drink, int social) {
		mNeedFood = clamp(mNeedFood + food);
		mNeedDrink = clamp(mNeedDrink + drink);
		mNeedSocial = clamp(mNeedSocial + social);
	}

	public void reset() {
		if (mPlan != null) {
			mPlan.end();
		}
		mPlan = null;
		mPlanId = PLAN_NONE;
		target = null;
	}

	public void clearAll() {
		reset();
		mSignificantOther = null;
		mInteractItem = null;
		mIsBusy = false;
		mUserInteraction = false;
	}

	public void clearPartner() {
		mSignificantOther = null;
	}

	public void clearTouch() {
		mUserInteraction = false;
		lastTouched = null;
	}

	public void clearPending() {
		pending = 0;
	}

	public void release() {
		mIsBusy = false;
	}

	public void refresh() {
		mThinkDelay = 0.0f;
	}

	public boolean isReady() {
		return mPlan == null && !mIsBusy;
	}

	/** Seconds left of poisoning and of bee stings. */
	public float mPoisoned = 0.0f;
	public float mBeeStung = 0.0f;

	/**
	 * The condition the idle and walking animations show: 2 hungry, 5 loving, 6 thirsty, 8 tired,
	 * 10 poisoned, 12 shivering, 13 overheated, 15 bee-stung, 0 none (setMode overrides it).
	 */
	public int getState() {
		if (mMode != 0) {
			return mMode;
		}
		if (mBeeStung > 0.0f) {
			return 15;
		}
		if (mPoisoned > 0.0f) {
			return 10;
		}
		if (mNeedDrink > 50.0f && mNeedDrink >= mNeedFood) {
			return 6;
		}
		if (mNeedFood > 50.0f) {
			return 2;
		}
		if (mNeedHeat > 50.0f) {
			return 12;
		}
		if (mNeedHeat < -50.0f) {
			return 13;
		}
		if (energy < -50.0f) {
			return 8;
		}
		if (mNeedSocial > 50.0f && mSignificantOther != null) {
			return 5;
		}
		return 0;
	}

	public int getMode() {
		return getState();
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void updateMode() {
		if (mMode != 0 && mSignificantOther == null) {
			mMode = 0;
		}
	}

	public int getKind() {
		return getState();
	}

	public int getResult() {
		return mResult;
	}

	public void finishStep() {
		mResult = 1;
	}

	public void transition(int plan) {
		setPlan(plan);
		mPlan.start(0.0f);
	}

	public void startBurst() {
		mNeedCharged = 0.0f;
	}

	/** A sleeping sheep calms down: its excitement stays at most the factor. */
	public void slowDown(float factor) {
		intensity = Math.min(intensity, factor);
	}

	/** Walking speed in steps of 30 points a second: 1, more while a fright (speed) lasts. */
	public float getSpeed() {
		return (1.0f + speed / 30.0f) * speedScale;
	}

	public void applySpeed(float s) {
		speed += s;
	}

	public void applyAcceleration(float a) {
		intensity = Math.min(1.0f, intensity + a / 100.0f);
	}

	public void applyEffect(int id, float level) {
		effectLevel = level;
		stateId = id;
	}

	public void showEffect(int id) {
		stateId = id;
	}

	public boolean machineCaught() {
		return mPlan instanceof PlanSlotMachine;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeFloat(mNeedFood);
		out.writeFloat(mNeedDrink);
		out.writeFloat(mNeedHeat);
		out.writeFloat(mNeedSocial);
		out.writeFloat(mNeedCharged);
		out.writeFloat(energy);
	}

	public void read(DataInputStream in) throws IOException {
		mNeedFood = in.readFloat();
		mNeedDrink = in.readFloat();
		mNeedHeat = in.readFloat();
		mNeedSocial = in.readFloat();
		mNeedCharged = in.readFloat();
		energy = in.readFloat();
	}

	public void writeState(DataOutputStream out) throws IOException {
		write(out);
	}

	public void readState(DataInputStream in) throws IOException {
		read(in);
	}
}
