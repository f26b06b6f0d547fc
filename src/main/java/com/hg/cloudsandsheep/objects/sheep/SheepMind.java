package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.AbstractItem;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemCampfire;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Sunray;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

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
	/** Wakefulness: a rested sheep has 100; it falls asleep once it reaches 0 (SLEEPY). */
	public float energy = 100.0f;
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
			case PLAN_FOLLOW:
				mPlan = new PlanFollow(mSheep);
				break;
			case PLAN_SLEEP:
				mPlan = new PlanSleep(mSheep);
				break;
			case PLAN_SLOT_MACHINE:
				mPlan = new PlanSlotMachine(mSheep);
				break;
			default:
				// The item plans (10, 11, 12) have no class of their own; the guess-intent plan
				// stands in for them.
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
		// (waiting in the kiss for a partner who is not there yet is no kiss)
		if (mSheep.isKissing() && (mSignificantOther == null || mSignificantOther.isKissing())) {
			mNeedSocial = clamp(mNeedSocial - dt * 20.0f);
		}
		speed = Math.max(0.0f, speed - 5.0f * dt);
		mPoisoned = Math.max(0.0f, mPoisoned - dt);
		mBeeStung = Math.max(0.0f, mBeeStung - dt);
		energy = Math.max(-100.0f, Math.min(100.0f, energy + (mSheep.isSleeping() ? 5.0f : -AWAKE_TIREDNESS) * dt));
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
				if (energy <= SLEEPY) {
					// a tired sheep lies down where it stands and sleeps (PlanSleep wakes it)
					mSheep.enterState20();
					setPlan(PLAN_SLEEP);
					mPlan.start(0.0f);
					return;
				}
				mThinkDelay -= dt;
				if (mThinkDelay <= 0.0f) {
					mThinkDelay = 1.0f + mSheep.mScene.random.nextFloat() * 3.0f;
					setPlan(PLAN_GUESS_INTENT);
					Plan close = mPlan.start(0.0f) == 0 ? mPlan : null;
					int kind = pressingNeed();
					if (close == null || (kind != 0 && ((PlanGuessIntent) close).getAction() != kind)) {
						// what is close by does not meet the most pressing need: go for what does
						mPlan = null;
						mPlanId = PLAN_NONE;
						if (seek(kind)) {
							if (close != null) {
								close.end();
							}
						} else if (close != null) {
							mPlan = close;
							mPlanId = PLAN_GUESS_INTENT;
						} else {
							walkSomewhere();
						}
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

	/** Wakefulness lost per second awake, and the level at which the sheep falls asleep. */
	private static final float AWAKE_TIREDNESS = 0.5f;
	private static final float SLEEPY = 0.0f;
	/** A need over this sends the sheep across the pasture to what meets it (seek). */
	private static final float NEED_PRESSING = 50.0f;

	/**
	 * Nothing close by meets the most pressing need (PlanGuessIntent found nothing, or something
	 * else): that need (kind, from pressingNeed) sends the sheep towards the nearest thing on the
	 * pasture that meets it: grass
	 * or fruit for hunger, water for thirst, a sunray or a campfire for cold (once there, the next
	 * plan, PlanGuessIntent, takes it up), an adult of the other gender who wants company too (the
	 * two pair up at once, PlanFollow). False when no need presses or nothing meets it.
	 */
	private boolean seek(int kind) {
		if (kind == 0) {
			return false;
		}
		PastureScene scene = mSheep.mScene;
		CGGeometry.CGPoint me = mSheep.getWorldPosition();
		IPastureObject best = null;
		float bestDistance = Float.MAX_VALUE;
		for (IPastureObject object : scene.getPastureObjects()) {
			boolean meets = false;
			if (object instanceof PropSprite) {
				ProtoProp prop = ((PropSprite) object).prop;
				meets = (kind == 1 && prop.getFoodSupply() > 0.0f) || (kind == 3 && prop.getWaterSupply() > 0.0f);
			} else if (object instanceof ItemSprite) {
				meets = kind == 4 && ((ItemSprite) object).gameItem instanceof ItemCampfire;
			} else if (object instanceof Sunray) {
				meets = kind == 4;
			} else if (object instanceof Sheep && object != mSheep) {
				Sheep other = (Sheep) object;
				meets = kind == 2 && other.getGender() != mSheep.getGender() && other.canLove(other.getType())
						&& other.mMind.mNeedSocial > 0.0f && !other.mMind.mIsBusy && !other.mMind.mUserInteraction;
			}
			if (meets) {
				CGGeometry.CGPoint p = ((ICollisionObject) object).getWorldPosition();
				float d = (p.x - me.x) * (p.x - me.x) + (p.y - me.y) * (p.y - me.y);
				if (d < bestDistance) {
					bestDistance = d;
					best = object;
				}
			}
		}
		if (best == null) {
			return false;
		}
		if (best instanceof PropSprite) {
			// within reach it takes it up at once (as PlanGuessIntent does once there), else it
			// walks there
			mSheep.setConsumeObject((PropSprite) best);
			if (!mSheep.isEating() && !mSheep.isDrinking()) {
				mSheep.setTargetProp((PropSprite) best);
			}
		} else if (best instanceof Sheep) {
			// the two want each other: they pair up and go to each other (PlanFollow)
			mSignificantOther = (Sheep) best;
			setPlan(PLAN_FOLLOW);
			mPlan.start(0.0f);
			setupSnuggleCharge(mSheep, (Sheep) best);
		} else {
			// somewhere in the warmth, on the near side; each try another spot (a log in the way
			// nudges the sheep back, and the next try takes another line)
			CGGeometry.CGPoint p = ((ICollisionObject) best).getWorldPosition();
			float dx = (me.x < p.x ? -30.0f : 30.0f) + (scene.random.nextFloat() - 0.5f) * 40.0f;
			float dy = (scene.random.nextFloat() - 0.5f) * 40.0f;
			mSheep.setTarget(p.x + dx, Math.max(0.0f, Math.min(p.y + dy, scene.getPastureHeight())));
		}
		return true;
	}

	/** The kind of the most pressing need over NEED_PRESSING (as PlanGuessIntent's actions: 1 food, 3 water, 4 warmth, 2 company); 0 when none presses. */
	private int pressingNeed() {
		float need = NEED_PRESSING;
		int kind = 0;
		if (mNeedFood > need) {
			need = mNeedFood;
			kind = 1;
		}
		if (mNeedDrink > need) {
			need = mNeedDrink;
			kind = 3;
		}
		if (mNeedHeat > need) {
			need = mNeedHeat;
			kind = 4;
		}
		if (mNeedSocial > need && mSheep.canLove(mSheep.getType())) {
			kind = 2;
		}
		return kind;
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

	/**
	 * What an item does to the sheep (Sheep.triggerItem; its type 0, affection, stays with the
	 * sheep). Types as getNeed: 1 health, 2 poison, 3 drink, 4 food, 5 warmth, 6 wakefulness, 7
	 * love. Modes: 1 gives the value (a meal feeds, a hot water bottle warms), 2 takes it away, 3
	 * and 5 set the quantity to the value, 4 takes that share (percent) of it away.
	 */
	public void handleInput(int type, int mode, int value) {
		switch (type) {
			case 1: {
				// health is what the worst need leaves: restoring it meets the needs
				float health = change(getNeed(1), mode, value);
				float worst = Math.max(0.0f, 100.0f - health);
				mNeedFood = Math.min(mNeedFood, worst);
				mNeedDrink = Math.min(mNeedDrink, worst);
				mNeedHeat = Math.max(-worst, Math.min(mNeedHeat, worst));
				break;
			}
			case 2: mPoisoned = Math.max(0.0f, change(mPoisoned, mode, value)); break;
			case 3: mNeedDrink = clamp(-change(-mNeedDrink, mode, value)); break;
			case 4: mNeedFood = clamp(-change(-mNeedFood, mode, value)); break;
			case 5: mNeedHeat = clamp(-change(-mNeedHeat, mode, value)); break;
			case 6: energy = clamp(change(energy, mode, value)); break;
			case 7: mNeedSocial = clamp(change(mNeedSocial, mode, value)); break;
			default: break;
		}
	}

	private static float change(float quantity, int mode, float value) {
		switch (mode) {
			case 1: return quantity + value;
			case 2: return quantity - value;
			case 3:
			case 5: return value;
			case 4: return quantity * (1.0f - value / 100.0f);
			default: return quantity;
		}
	}

	/**
	 * The sheep's needs as items read them (Sheep.getNeed): 1 health (100 less the worst need), 2
	 * poison (seconds left), 3 drink and 4 food (100 full, -100 parched or starving), 5 warmth
	 * (over 50 too hot, under -50 too cold), 6 wakefulness, 7 love (the wish for company).
	 */
	public float getNeed(int id) {
		switch (id) {
			case 1: return 100.0f - Math.max(0.0f, Math.max(Math.max(mNeedFood, mNeedDrink), Math.abs(mNeedHeat)));
			case 2: return mPoisoned;
			case 3: return -mNeedDrink;
			case 4: return -mNeedFood;
			case 5: return -mNeedHeat;
			case 6: return energy;
			case 7: return mNeedSocial;
			default: return 0.0f;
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

	/** The step's result, once: reading it spends it. */
	public int getResult() {
		int result = mResult;
		mResult = 0;
		return result;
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
