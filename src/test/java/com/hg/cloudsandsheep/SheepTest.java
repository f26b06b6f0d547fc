package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.googleplus.GpLoginQuestionScreen;
import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemTombStone;
import com.hg.cloudsandsheep.objects.SkyFrameSupply;
import com.hg.cloudsandsheep.objects.Sunray;
import com.hg.cloudsandsheep.objects.props.GrassProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.PuddleProp;
import com.hg.cloudsandsheep.objects.sheep.ActionTradeSheep;
import com.hg.cloudsandsheep.objects.sheep.PlanGuessIntent;
import com.hg.cloudsandsheep.objects.sheep.PlanSleep;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.player.PopupScene;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.player.CloudEntity;

/**
 * The pasture and its sheep: a new pasture's flock walking, grazing and sleeping,
 * dragging and tapping a sheep, needs that send it to food, water, warmth and company, breeding
 * and a lamb growing up, death, the tomb stone and resurrection, and the flock across leaving and
 * resuming; then the rules they rest on: plan choice by the needs, state changes, a sheep's save
 * and read, and what a touch picks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class SheepTest {

	private GameDriver mGame;
	private PastureScene mPasture;

	@Before
	public void start() {
		mGame = new GameDriver().start().waitSeconds(2);
		mPasture = mGame.enterPasture();
	}

	@After
	public void stop() {
		mGame.stop();
	}

	private void play(float seconds) {
		mGame.play(seconds);
	}

	private interface Condition {
		boolean holds();
	}

	/** Plays until the condition holds, at most the time; answers whether it came. */
	private boolean playUntil(float seconds, Condition condition) {
		for (int i = 0; i < Math.round(seconds * 10); i++) {
			if (condition.holds()) {
				return true;
			}
			play(0.1f);
		}
		return condition.holds();
	}

	private Sheep sheep(int i) {
		return mPasture.mSheep.get(i);
	}

	/** A sheep that wants nothing: fed, watered, warm, not lonely and rested. */
	private static void content(Sheep sheep) {
		sheep.mMind.mNeedFood = -100f;
		sheep.mMind.mNeedDrink = -100f;
		sheep.mMind.mNeedHeat = 0f;
		sheep.mMind.mNeedSocial = -100f;
		sheep.mMind.energy = 100f;
	}

	/** Screen pixels (origin top left) of the middle of the node as the player sees it. */
	private GameDriver.Item shown(Object node) {
		for (GameDriver.Item item : mGame.items()) {
			if (item.node == node) {
				return item;
			}
		}
		throw new AssertionError("not shown: " + node);
	}

	/** The camera goes to the world x (as the player scrolls there). */
	private void look(float x) {
		mPasture.camera.setCenterX(x);
		mGame.frames(2);
	}

	private static void setField(Object object, String name, float value) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.setFloat(object, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static float distance(CGPoint a, float x, float y) {
		return (float) Math.hypot(a.x - x, a.y - y);
	}

	private <T> List<T> objects(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (IPastureObject object : mPasture.getPastureObjects()) {
			if (type.isInstance(object)) {
				list.add(type.cast(object));
			}
		}
		return list;
	}

	private PropSprite putProp(float x, float y, PropSprite sprite, com.hg.cloudsandsheep.objects.props.ProtoProp prop) {
		sprite.spawnAt(x, y, prop);
		mPasture.addProp(sprite);
		return sprite;
	}

	/** x on the pasture the distance from the sheep, on the side with room. */
	private float beside(Sheep sheep, float distance) {
		float x = sheep.getWorldPosition().x;
		return x + distance < mPasture.getPastureWidth() - 40f ? x + distance : x - distance;
	}

	// ----------------------- the jobs ------------------------- //

	@Test
	public void newPastureSheepWalkGrazeAndSleepAsTimePasses() {
		// the flock of a new pasture: a ram and a ewe, grown up and named
		assertEquals(2, mPasture.mSheep.size());
		assertEquals(1, sheep(0).getGender());
		assertEquals(2, sheep(1).getGender());
		assertFalse(sheep(0).isBaby() || sheep(1).isBaby());
		assertFalse(sheep(0).getName().isEmpty() || sheep(0).getName().equals(sheep(1).getName()));
		float[] startX = { sheep(0).getWorldPosition().x, sheep(1).getWorldPosition().x };
		boolean walked = false;
		boolean grazed = false;
		boolean slept = false;
		// wakefulness lasts some 200 s; hunger soon sends the sheep to the grass
		for (int i = 0; i < 2800 && !(walked && grazed && slept); i++) {
			play(0.1f);
			for (int s = 0; s < 2; s++) {
				walked |= sheep(s).isMovingOnGround() && Math.abs(sheep(s).getWorldPosition().x - startX[s]) > 30f;
				grazed |= sheep(s).isEating();
				slept |= sheep(s).isSleeping();
			}
		}
		assertTrue(walked);
		assertTrue(grazed);
		assertTrue(slept);
		// the sheep stand where the player sees them: the sprite follows the world position
		look(sheep(0).getWorldPosition().x);
		GameDriver.Item item = shown(sheep(0));
		CGPoint screen = sheep(0).getScreenPosition();
		assertEquals(screen.x, item.centerX(), 1f);
		assertTrue(item.left >= 0 && item.left + item.width <= 800);
	}

	@Test
	public void dragASheepAndDropIt() {
		Sheep sheep = sheep(0);
		content(sheep);
		look(sheep.getWorldPosition().x);
		float cameraX = mPasture.camera.getCenterX();
		float[] finger = fingerOn(sheep);
		CGPoint from = new CGPoint();
		from.set(sheep.getWorldPosition());
		// lifted by the finger 150 pixels up and 100 across: the sheep hangs from it, dropped it falls
		mGame.drag(finger[0], finger[1], finger[0] + 100f, finger[1] - 150f, 0.5f);
		assertEquals(cameraX, mPasture.camera.getCenterX(), 0.01f);
		assertTrue(sheep.isFlying());
		assertTrue(sheep.getScreenOffsetY() > 40f);
		assertTrue(playUntil(3f, () -> !sheep.isFlying()));
		assertEquals(0f, sheep.getScreenOffsetY(), 0.01f);
		// it landed further right and further back, and goes on with its life
		assertTrue(sheep.getWorldPosition().x > from.x + 60f);
		assertTrue(sheep.getWorldPosition().y > from.y + 20f);
		assertTrue(playUntil(3f, () -> sheep.isIdling() || sheep.isMovingOnGround()));
		// flung hard to the side with room, it lands and walks on: it may stumble once at a
		// lightning rod in its way, but then steps back from one as any sheep does
		look(sheep.getWorldPosition().x);
		finger = fingerOn(sheep);
		float side = Math.signum(beside(sheep, 300f) - sheep.getWorldPosition().x);
		mGame.drag(finger[0], finger[1], finger[0] + side * 150f, finger[1] - 50f, 0.1f);
		assertTrue(playUntil(5f, () -> !sheep.isFlying() && sheep.getScreenOffsetY() == 0f));
		assertTrue(playUntil(5f, () -> sheep.isIdling() || sheep.isMovingOnGround()));
		CGPoint at = new CGPoint();
		at.set(sheep.getWorldPosition());
		for (float x : new float[] { 40f, 100f }) {
			assertTrue(ItemContainer.getInstance().getItemById(16).targetArea(mPasture, mPasture.itemFrameSupply,
					at.x + side * x, at.y));
		}
		sheep.moveToWithSmoothing(at.x + side * 160f, at.y, true);
		float ahead = 0f;
		float progress = 0f;
		for (int i = 0; i < 80 && progress > ahead - 15f && progress < 150f; i++) {
			play(0.1f);
			progress = (sheep.getWorldPosition().x - at.x) * side;
			ahead = Math.max(ahead, progress);
		}
		assertTrue(progress < ahead - 15f);
	}

	@Test
	public void tapASheep() {
		Sheep sheep = sheep(0);
		content(sheep);
		look(sheep.getWorldPosition().x);
		float cameraX = mPasture.camera.getCenterX();
		CGPoint from = new CGPoint();
		from.set(sheep.getWorldPosition());
		float[] finger = fingerOn(sheep);
		// the finger holds the sheep (a tap does not scroll the pasture) ...
		mGame.tap(finger[0], finger[1]);
		assertEquals(cameraX, mPasture.camera.getCenterX(), 0.01f);
		assertFalse(sheep.isInterruptible());
		// ... and it startles and steps aside, staying on the ground
		assertTrue(playUntil(2f, () -> sheep.isMovingOnGround()));
		assertTrue(playUntil(2f, () -> distance(sheep.getWorldPosition(), from.x, from.y) > 10f));
		assertEquals(0f, sheep.getScreenOffsetY(), 0.01f);
	}

	@Test
	public void aSheepTurnsToTheGrassItEats() {
		Sheep ram = sheep(0);
		content(ram);
		ram.placeAt(400f, 100f);
		PropSprite far = new PropSprite(mPasture);
		putProp(1200f, 100f, far, new GrassProp(far, 1));
		float reach = far.contentSize().width / 2f + 20f;
		for (int side : new int[] { 1, -1 }) {
			PropSprite grass = new PropSprite(mPasture);
			putProp(400f + side * 0.9f * reach, 100f, grass, new GrassProp(grass, 1));
			ram.setConsumeObject(grass);
			assertTrue(ram.isEating());
			// the sprite is mirrored to face the grass
			assertTrue(side * ram.scaleX() < 0f);
		}
	}

	@Test
	public void aChargedSheepDischargesOnlyAfterItsDelay() {
		Sheep sheep = sheep(0);
		content(sheep);
		play(1f);
		sheep.playRandomAction();
		play(1f);
		assertFalse(sheep.isStruckByLightning());
		assertTrue(playUntil(4f, () -> sheep.isStruckByLightning()));
	}

	@Test
	public void needsRiseAndTheSheepSeekFoodWaterWarmthAndCompany() {
		Sheep ram = sheep(0);
		Sheep ewe = sheep(1);
		content(ram);
		content(ewe);
		play(2f);
		// as time passes the sheep grow hungry, thirsty, cold and lonely (unless eating or drinking)
		assertTrue(ram.mMind.mNeedFood > -100f || ram.isEating());
		assertTrue(ram.mMind.mNeedDrink > -100f || ram.isDrinking());
		assertTrue(ram.mMind.mNeedHeat > 0f && ram.mMind.mNeedSocial > -100f);

		// a hungry ram finds grass, a thirsty ewe a puddle (put down a stretch away; the two far apart)
		content(ram);
		content(ewe);
		ram.placeAt(400f, 100f);
		ewe.placeAt(1400f, 100f);
		PropSprite grassSprite = new PropSprite(mPasture);
		putProp(beside(ram, 200f), ram.getWorldPosition().y, grassSprite, new GrassProp(grassSprite, 1));
		PropSprite puddleSprite = new PropSprite(mPasture);
		PuddleProp puddle = new PuddleProp(puddleSprite);
		puddle.setWater(100f);
		putProp(beside(ewe, 200f), ewe.getWorldPosition().y, puddleSprite, puddle);
		ram.mMind.mNeedFood = 80f;
		ewe.mMind.mNeedDrink = 80f;
		boolean ate = false;
		boolean atWater = false;
		for (int i = 0; i < 1200 && !(ate && atWater); i++) {
			play(0.1f);
			ate |= ram.isEating();
			// (the drinking itself: PropsTest)
			atWater |= ewe.isDrinking() || distance(ewe.getWorldPosition(), puddleSprite.getWorldPosition().x,
					puddleSprite.getWorldPosition().y) < 50f;
		}
		assertTrue(ate);
		assertTrue(atWater);
		assertTrue(playUntil(20f, () -> ram.mMind.mNeedFood < 50f));

		// a cold ram walks into a sunray and warms up
		content(ram);
		content(ewe);
		ram.mMind.mNeedHeat = 80f;
		Sunray ray = new Sunray(mPasture, new SkyFrameSupply());
		ray.placeRing(beside(ram, 250f), ram.getWorldPosition().y, 90f);
		mPasture.addPastureObject(ray);
		assertTrue(playUntil(60f, () -> ram.mInSunray));
		assertTrue(playUntil(60f, () -> ram.mMind.mNeedHeat < 50f));

		// lonely, the two go to each other and kiss
		content(ram);
		content(ewe);
		ram.mMind.mNeedSocial = 80f;
		ewe.mMind.mNeedSocial = 80f;
		assertTrue(playUntil(180f, () -> ram.isKissing() && ewe.isKissing()));
	}

	@Test
	public void sheepBreedAndTheLambGrowsUp() {
		Sheep ram = sheep(0);
		Sheep ewe = sheep(1);
		content(ram);
		content(ewe);
		ram.mMind.mNeedSocial = 80f;
		ewe.mMind.mNeedSocial = 80f;
		assertTrue(playUntil(180f, () -> !objects(CloudEntity.class).isEmpty()));
		CloudEntity birthCloud = objects(CloudEntity.class).get(0);
		// the birth cloud rises to the sky and wants a cloud: the player brings one
		boolean born = false;
		for (int tries = 0; tries < 10 && !born; tries++) {
			CGPoint at = birthCloud.getWorldPosition();
			look(at.x);
			Cloud cloud = null;
			for (Cloud c : objects(Cloud.class)) {
				if (c.isFree() && Math.abs(c.getScreenPosition().x - 400f) < 380f
						&& (cloud == null || Math.abs(c.getWorldPosition().x - at.x) < Math.abs(cloud.getWorldPosition().x - at.x))) {
					cloud = c;
				}
			}
			try {
				float[] finger = fingerOn(cloud);
				float toY = mPasture.getViewPortSize().height - (at.y + mPasture.getSkyScreenOffsetY()) - 10f;
				mGame.drag(finger[0], finger[1], 400f, toY, 1f);
			} catch (AssertionError covered) {
				// no free cloud in view, or one another object covers: the sky moves on, try again
			}
			born = playUntil(3f, () -> mPasture.mSheep.size() == 3);
		}
		assertTrue(born);
		Sheep lamb = mPasture.mSheep.get(2);
		assertTrue(lamb.isBaby());
		assertEquals(3, mPasture.sheepTracker.getFlockSize());
		// the lamb grows up after a quarter of a minute, into the grown-up of its gender and colour
		int gender = lamb.getGender();
		boolean black = lamb.isBlack();
		assertTrue(playUntil(25f, () -> !lamb.isBaby()));
		assertEquals(gender, lamb.getGender());
		assertEquals(black, lamb.isBlack());
		assertSame(lamb, mPasture.mSheep.get(2));
	}

	@Test
	public void sheepDiesLeavesATombStoneAndIsResurrectedWhenPaid() {
		Sheep sheep = sheep(0);
		String name = sheep.getName();
		int type = sheep.getType();
		// parched for nearly two minutes
		content(sheep);
		sheep.mMind.mNeedDrink = 100f;
		setField(sheep.mMind, "mSuffering", 119.5f);
		assertTrue(playUntil(5f, () -> sheep.parent() == null));
		assertEquals(1, mPasture.mSheep.size());
		List<ItemTombStone> stones = mPasture.getPastureTombstones();
		assertEquals(1, stones.size());
		ItemTombStone stone = stones.get(0);
		assertEquals(name, stone.getSheepName());
		assertEquals(4, stone.getDeathReason());
		// the stone shows once the sheep's parts have risen to the sky
		assertTrue(playUntil(15f, () -> stone.getSprite().visible()));

		// the happy points the death left are collected; then the player has 7 more than the price
		assertTrue(playUntil(20f, () -> mPasture.getCollectibles().isEmpty()));
		int price = mPasture.sheepTracker.getPriceForNewSheep();
		mPasture.hud.addHappyPoints(price + 7 - mPasture.hud.getHappyPoints());
		look(stone.getSprite().getWorldPosition().x);
		float[] finger = fingerOn(stone.getSprite());
		mGame.tap(finger[0], finger[1]);
		// the popup opens (it takes taps once it stands)
		mGame.waitSeconds(2f);
		assertTrue(mGame.runningScene() instanceof PopupScene);
		assertNotNull(mGame.find(name));
		assertNotNull(mGame.find("Died of thirst"));
		mGame.tap("sign_gravestone_button2.png");
		assertTrue(playUntil(8f, () -> mPasture.mSheep.size() == 2));
		Sheep back = mPasture.mSheep.get(1);
		assertEquals(name, back.getName());
		assertEquals(type, back.getType());
		assertEquals(7, mPasture.hud.getHappyPoints());
		assertTrue(playUntil(3f, () -> mPasture.getPastureTombstones().isEmpty()));
		assertTrue(playUntil(5f, () -> back.getScreenOffsetY() == 0f && !back.isFlying()));
	}

	@Test
	public void leaveAndResumeBringsTheSameSheepBack() {
		Sheep sleeper = sheep(0);
		content(sleeper);
		sleeper.mMind.energy = 0f;
		assertTrue(playUntil(30f, () -> sleeper.isSleeping()));
		// and a lamb, young enough to be one still when the pasture is back
		mPasture.birthSheep(mPasture.getPastureWidth() / 2f, 50f, 0f, 16);
		play(1f);
		List<String> before = describe(mPasture);
		float[] ages = new float[3];
		for (int i = 0; i < 3; i++) {
			ages[i] = sheep(i).ageSeconds;
		}
		mGame.key(KeyEvent.KEYCODE_BACK);
		mGame.tap("pause_button_menu.png");
		// the main menu may ask about Google Play first: the player dismisses the question
		for (int i = 0; i < 3; i++) {
			if (mGame.waitSeconds(1).runningScene() instanceof GpLoginQuestionScreen) {
				mGame.key(KeyEvent.KEYCODE_BACK);
			}
		}
		mGame.tap("Start");
		mGame.waitSeconds(1);
		mGame.tap(130, 200);
		for (int i = 0; i < 20 && (mGame.activity().getPastureScene() == null
				|| mGame.activity().getPastureScene() == mPasture); i++) {
			mGame.waitSeconds(0.5f);
		}
		PastureScene resumed = mGame.activity().getPastureScene();
		assertNotSame(mPasture, resumed);
		mPasture = mGame.playIn(resumed);
		assertEquals(before, describe(resumed));
		for (int i = 0; i < 3; i++) {
			assertTrue(resumed.mSheep.get(i).ageSeconds >= ages[i]);
			assertTrue(resumed.mSheep.get(i).ageSeconds < ages[i] + 15f);
		}
		assertTrue(resumed.mSheep.get(0).isSleeping());
	}

	/** Name, gender, type and sleep of each sheep (sleep lasts long enough to outlive a save). */
	private static List<String> describe(PastureScene pasture) {
		List<String> list = new ArrayList<String>();
		for (Sheep sheep : pasture.mSheep) {
			list.add(sheep.getName() + " " + sheep.getGender() + " " + sheep.getType() + " "
					+ (sheep.isSleeping() ? "asleep" : "awake"));
		}
		return list;
	}

	// ----------------------- the rules ------------------------- //

	@Test
	public void planChoiceFollowsTheNeeds() {
		Sheep ram = sheep(0);
		Sheep ewe = sheep(1);
		content(ram);
		content(ewe);
		// grass right beside the ram
		PropSprite grassSprite = new PropSprite(mPasture);
		putProp(beside(ram, 40f), ram.getWorldPosition().y, grassSprite, new GrassProp(grassSprite, 1));
		// a hungry sheep goes to eat it
		ram.mMind.mNeedFood = 10f;
		PlanGuessIntent plan = new PlanGuessIntent(ram);
		assertEquals(0, plan.start(0f));
		assertEquals(1, plan.getAction());
		assertTrue(((PropSprite) plan.getPlanObject()).prop.getFoodSupply() > 0f);
		// a lonely ram close to a lonely ewe goes to her first
		ram.mMind.mNeedFood = -100f;
		ewe.placeAt(ram.getWorldPosition().x + (grassSprite.getWorldPosition().x > ram.getWorldPosition().x ? -30f : 30f),
				ram.getWorldPosition().y);
		ram.mMind.mNeedSocial = 10f;
		ewe.mMind.mNeedSocial = 10f;
		plan = new PlanGuessIntent(ram);
		assertEquals(0, plan.start(0f));
		assertEquals(2, plan.getAction());
		assertSame(ewe, plan.getPlanObject());
		// ... but not when she does not want company: then the grass
		ewe.mMind.mNeedSocial = -10f;
		plan = new PlanGuessIntent(ram);
		assertEquals(0, plan.start(0f));
		assertEquals(1, plan.getAction());
	}

	@Test
	public void tiredSheepSleepsWhereItStandsAndWakesRested() {
		Sheep sheep = sheep(0);
		content(sheep);
		// wakefulness drains while awake (half a point a second)
		float energy = sheep.mMind.energy;
		play(4f);
		assertEquals(energy - 2f, sheep.mMind.energy, 0.3f);
		sheep.mMind.energy = 0f;
		assertTrue(playUntil(30f, () -> sheep.isFallingAsleep() || sheep.isSleeping()));
		assertTrue(sheep.mMind.mPlan instanceof PlanSleep);
		CGPoint at = new CGPoint();
		at.set(sheep.getWorldPosition());
		assertTrue(playUntil(5f, () -> sheep.isSleeping()));
		// a sleeping sheep stays where it lay, and wakes after half a minute, rested
		play(20f);
		assertTrue(sheep.isSleeping());
		assertEquals(0f, distance(sheep.getWorldPosition(), at.x, at.y), 0.5f);
		assertTrue(playUntil(15f, () -> !sheep.isSleeping()));
		assertEquals(100f, sheep.mMind.energy, 5f);
		assertTrue(playUntil(5f, () -> sheep.isIdling() || sheep.isMovingOnGround() || sheep.isEating()));
	}

	@Test
	public void deathComesFromTheNeedHeldAtItsLimit() {
		Sheep a = sheep(0);
		Sheep b = sheep(1);
		content(a);
		content(b);
		// starving, but eating in time (the need leaves its limit): no death
		a.mMind.mNeedFood = 100f;
		setField(a.mMind, "mSuffering", 119f);
		a.mMind.mNeedFood = 99f;
		play(2f);
		assertSame(mPasture, a.parent());
		// freezing to the end: the tomb stone tells of the cold
		b.mMind.mNeedHeat = 100f;
		setField(b.mMind, "mSuffering", 119.5f);
		assertTrue(playUntil(5f, () -> b.parent() == null));
		assertEquals(0, mPasture.getPastureTombstones().get(0).getDeathReason());
		// a sheep dies once: dying again changes nothing
		assertEquals(1, mPasture.mSheep.size());
		b.die();
		assertEquals(1, mPasture.getPastureTombstones().size());
	}

	@Test
	public void itemsChangeTheNeedsAsTheyReadThem() {
		Sheep sheep = sheep(0);
		content(sheep);
		sheep.mMind.mNeedFood = 60f;
		// an apple feeds (food up by 50): hunger 60 becomes 10
		sheep.triggerItem(4, 1, 50);
		assertEquals(10f, sheep.mMind.mNeedFood, 0.01f);
		assertEquals(-10f, sheep.getNeed(4), 0.01f);
		// ice cubes cool a hot sheep, a hot water bottle warms a cold one
		sheep.mMind.mNeedHeat = -70f;
		assertTrue(sheep.getNeed(5) > 50f);
		sheep.triggerItem(5, 2, 75);
		assertEquals(-5f, sheep.getNeed(5), 0.01f);
		sheep.triggerItem(5, 1, 25);
		assertEquals(20f, sheep.getNeed(5), 0.01f);
		// the goblet of life restores health (all needs met)
		sheep.mMind.mNeedDrink = 90f;
		assertEquals(10f, sheep.getNeed(1), 0.01f);
		sheep.triggerItem(1, 3, 100);
		assertEquals(100f, sheep.getNeed(1), 0.01f);
		assertTrue(sheep.mMind.mNeedDrink <= 0f && sheep.mMind.mNeedFood <= 0f);
		// hypnosis goggles (wakefulness set to -90) put it to sleep
		sheep.triggerItem(6, 5, -90);
		assertEquals(-90f, sheep.getNeed(6), 0.01f);
		assertTrue(playUntil(30f, () -> sheep.isSleeping()));
	}

	@Test
	public void aSheepThrownStraightUpLandsWhereItRose() {
		// the tornado throws sheep straight up (startFall): at the top the sheep stands still in the air
		Sheep sheep = sheep(0);
		content(sheep);
		CGPoint from = new CGPoint();
		from.set(sheep.getWorldPosition());
		sheep.startFall();
		assertTrue(playUntil(1f, () -> sheep.getScreenOffsetY() > 100f));
		assertTrue(playUntil(10f, () -> sheep.getScreenOffsetY() == 0f && !sheep.isFlying()));
		assertEquals(from.x, sheep.getWorldPosition().x, 20f);
		assertEquals(from.y, sheep.getWorldPosition().y, 20f);
	}

	@Test
	public void traderSwapsTheGenderKeepsTheNameAndDropsTheSheepBack() {
		Sheep ram = sheep(0);
		content(ram);
		String name = ram.getName();
		mPasture.runAction(new ActionTradeSheep(mPasture, mPasture.itemFrameSupply, ram));
		assertTrue(playUntil(10f, () -> ram.parent() == null));
		Sheep traded = mPasture.mSheep.get(1);
		assertEquals(name, traded.getName());
		assertEquals(2, traded.getGender());
		assertFalse(traded.isBaby());
		// it comes down from where the trade lifted it
		assertTrue(traded.isFlying());
		assertTrue(playUntil(5f, () -> traded.getScreenOffsetY() == 0f && !traded.isFlying()));
	}

	@Test
	public void sheepSurvivesItsSaveAndRead() throws IOException {
		mPasture.birthSheep(mPasture.getPastureWidth() / 2f, 80f, 0f, 16);
		Sheep lamb = mPasture.mSheep.get(2);
		// a lamb read back is still a lamb
		Sheep lambCopy = reread(lamb);
		assertTrue(lambCopy.isBaby());
		assertEquals(lamb.getGender(), lambCopy.getGender());
		Sheep sleeper = sheep(0);
		content(sleeper);
		sleeper.mMind.energy = 0f;
		assertTrue(playUntil(30f, () -> sleeper.isSleeping()));
		play(3f);
		sleeper.setName("Dolly");
		sleeper.setNameVisible(true);
		sleeper.mMind.mNeedHeat = 33f;

		Sheep copy = reread(sleeper);
		assertEquals(sleeper.getType(), copy.getType());
		assertEquals("Dolly", copy.getName());
		assertTrue(copy.isNameVisible());
		assertEquals(sleeper.getWorldPosition().x, copy.getWorldPosition().x, 0.01f);
		assertEquals(sleeper.getWorldPosition().y, copy.getWorldPosition().y, 0.01f);
		assertEquals(sleeper.ageSeconds, copy.ageSeconds, 0.01f);
		assertEquals(sleeper.mMind.mNeedHeat, copy.mMind.mNeedHeat, 0.01f);
		assertEquals(sleeper.mMind.energy, copy.mMind.energy, 0.01f);
		// asleep, with the sleep it has had
		assertTrue(copy.isSleeping());
		assertEquals(((PlanSleep) sleeper.mMind.mPlan).getProgress(), ((PlanSleep) copy.mMind.mPlan).getProgress(), 0.001f);

		// grown-ups do not grow again
		Set<Integer> types = new HashSet<Integer>();
		for (int i = 0; i < 40; i++) {
			play(0.5f);
			types.add(copy.getType());
		}
		assertEquals(1, types.size());
	}

	/**
	 * Where the player's finger takes the object (screen pixels, origin top left): a point of its
	 * picture where it rates the touch best of all the pasture's objects.
	 */
	private float[] fingerOn(IInteractiveObject target) {
		GameDriver.Item item = shown(target);
		float height = mPasture.getViewPortSize().height;
		for (float fy = 0.5f; fy > 0.05f; fy -= 0.1f) {
			for (float fx = 0.5f; fx > 0.05f; fx -= 0.1f) {
				for (int side = -1; side <= 1; side += 2) {
					float x = item.centerX() + side * (0.5f - fx) * item.width;
					float y = item.top + (1f - fy) * item.height;
					float own = target.getTouchRating(x, height - y);
					boolean best = !Float.isInfinite(own);
					for (IPastureObject object : mPasture.getPastureObjects()) {
						best &= object == target || !(object instanceof IInteractiveObject)
								|| ((IInteractiveObject) object).getTouchRating(x, height - y) > own;
					}
					if (best) {
						return new float[] { x, y };
					}
				}
			}
		}
		throw new AssertionError("the finger cannot take " + target);
	}

	/** A screen y (top left origin) at x where no pasture object takes a touch. */
	private float free(float x) {
		float height = mPasture.getViewPortSize().height;
		for (float y = 200f; y < height - 20f; y += 10f) {
			boolean taken = false;
			for (IPastureObject object : mPasture.getPastureObjects()) {
				taken |= object instanceof IInteractiveObject
						&& !Float.isInfinite(((IInteractiveObject) object).getTouchRating(x, height - y));
			}
			if (!taken) {
				return y;
			}
		}
		throw new AssertionError("no free place");
	}

	private Sheep reread(Sheep sheep) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		sheep.write(new DataOutputStream(bytes));
		Sheep copy = new Sheep(new SheepGraphics(0), mPasture.itemFrameSupply, mPasture, 0);
		assertTrue(copy.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		return copy;
	}

	/** Whether nothing a finger takes but the sheep (a prop, an item, a cloud) is within 100 of the world point. */
	private boolean clear(float x, float y) {
		for (IPastureObject object : mPasture.getPastureObjects()) {
			if (object instanceof IInteractiveObject && !(object instanceof Sheep)
					&& distance(((ICollisionObject) object).getWorldPosition(), x, y) < 100f) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void aTouchTakesTheSheepNearestTheFingerOrScrolls() {
		Sheep ram = sheep(0);
		Sheep ewe = sheep(1);
		content(ram);
		content(ewe);
		// a spot on the ground with nothing else the finger could take
		float middle = mPasture.getPastureWidth() / 2f;
		float x = middle;
		for (float d = 20f; d < 400f && !clear(x, 60f); d += 20f) {
			x = clear(middle - d, 60f) ? middle - d : middle + d;
		}
		ram.placeAt(x, 60f);
		ewe.placeAt(x + 30f, 60f);
		look(x);
		// the finger on the ram's middle, which the ewe half covers: the ram is taken (it startles)
		GameDriver.Item item = shown(ram);
		mGame.tap(item.centerX() - 5f, item.centerY());
		assertFalse(ram.isInterruptible());
		assertTrue(ewe.isInterruptible());
		// collision: both overlap at the ram's place, only the ram further off
		List<ICollisionObject> near = new ArrayList<ICollisionObject>(
				mPasture.collisionCheckerGround.externalCollision(x - 25f, 60f, 10f, 1f, 0));
		assertTrue(near.contains(ram));
		assertFalse(near.contains(ewe));
		near = new ArrayList<ICollisionObject>(mPasture.collisionCheckerGround.externalCollision(x + 15f, 60f, 10f, 1f, 0));
		assertTrue(near.contains(ram) && near.contains(ewe));
		play(2f);
		// a finger where no object is scrolls the pasture
		float cameraX = mPasture.camera.getCenterX();
		float y = free(600f);
		mGame.drag(600f, y, 400f, y, 0.5f);
		assertEquals(cameraX + 200f, mPasture.camera.getCenterX(), 10f);
	}
}
