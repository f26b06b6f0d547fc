package com.hg.cloudsandsheep;

import static com.hg.cloudsandsheep.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.background.Plane;
import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.objects.Gift;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemBall;
import com.hg.cloudsandsheep.objects.ItemCampfire;
import com.hg.cloudsandsheep.objects.ItemFireworks;
import com.hg.cloudsandsheep.objects.ItemGoal;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.PlaneStar;
import com.hg.cloudsandsheep.objects.SkyFrameSupply;
import com.hg.cloudsandsheep.objects.fx.HappyPointFx;
import com.hg.cloudsandsheep.objects.fx.ParticleExplosionNode;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.player.PopupScene;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The items: each placed as the shop places it (its ShopItem's targetArea) or as the
 * game spawns it, and doing what its code says with the sheep, the player and the weather; a
 * plane's star tapped; then the items' rules and their save and read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class ItemsTest {

	/** Shop ids (ItemPack0 and ItemPack5). */
	private static final int BALL = 2;
	private static final int CAMPFIRE = 9;
	private static final int GRAMOPHONE = 13;
	private static final int POOL = 19;
	private static final int RING_OF_FIRE = 23;
	private static final int TRAMPOLINE = 27;
	private static final int FIREWORKS = 48;
	private static final int SLOT_MACHINE = 49;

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

	/** Places the shop item as the shop does (its targetArea) and answers its sprite. */
	private ItemSprite place(int id, float x, float y) {
		mPasture.camera.setCenterX(x);
		int before = mPasture.getPastureObjects().size();
		assertTrue(ItemContainer.getInstance().getItemById(id).targetArea(mPasture, mPasture.itemFrameSupply, x, y));
		mGame.frames(1);
		for (int i = before; i < mPasture.getPastureObjects().size(); i++) {
			IPastureObject object = mPasture.getPastureObjects().get(i);
			if (object instanceof ItemSprite) {
				return (ItemSprite) object;
			}
		}
		throw new AssertionError("nothing placed");
	}

	private List<ItemSprite> items(Class<?> kind) {
		List<ItemSprite> items = new ArrayList<ItemSprite>();
		for (IPastureObject object : mPasture.getPastureObjects()) {
			if (object instanceof ItemSprite && kind.isInstance(((ItemSprite) object).gameItem)) {
				items.add((ItemSprite) object);
			}
		}
		return items;
	}

	private Sheep sheep(int index) {
		return mPasture.mSheep.get(index);
	}

	/**
	 * A sheep standing or walking on the ground and following no plan of its own (not asleep,
	 * not with a mate).
	 */
	private Sheep freeSheep() {
		for (int i = 0; i < 1200; i++) {
			for (Sheep sheep : mPasture.mSheep) {
				if (sheep.parent() != null && sheep.mMind.mPlan == null
						&& (sheep.isIdling() || sheep.isMovingOnGround())) {
					return sheep;
				}
			}
			mGame.frames(1);
		}
		throw new AssertionError("no free sheep");
	}

	/** The x at the depth y farthest from the sheep and from the props near that depth. */
	private float clearX(float y) {
		float best = 1000f;
		float bestRoom = -1f;
		for (float x = 300f; x <= mPasture.getPastureWidth() - 300f; x += 20f) {
			float room = Float.MAX_VALUE;
			for (Sheep sheep : mPasture.mSheep) {
				room = Math.min(room, Math.abs(sheep.getWorldPosition().x - x));
			}
			for (IPastureObject object : mPasture.getPastureObjects()) {
				if (object instanceof PropSprite && Math.abs(((PropSprite) object).getWorldPosition().y - y) < 100f) {
					room = Math.min(room, Math.abs(((PropSprite) object).getWorldPosition().x - x));
				}
			}
			if (room > bestRoom) {
				bestRoom = room;
				best = x;
			}
		}
		return best;
	}

	/** Screen pixels (origin top-left) of a point of the scene. */
	private float[] screen(float sceneX, float sceneY) {
		return new float[] { sceneX, mPasture.getViewPortSize().height - sceneY };
	}

	/** The player taps the item (the middle of its box). */
	private void tapItem(ItemSprite item) {
		CGPoint p = item.getScreenPosition();
		float[] s = screen(p.x, p.y + 0.4f * item.contentSize().height * item.scaleY());
		mGame.tap(s[0], s[1]);
	}

	/** The player drags the sheep and lets it fall onto the item, dx beside its middle. */
	private void drop(Sheep sheep, ItemSprite item, float dx) {
		CGPoint p = sheep.getScreenPosition();
		float[] from = screen(p.x, p.y + sheep.getSizeOnScreen().height * sheep.getTouchAnchorY());
		CGPoint q = item.getScreenPosition();
		float[] to = screen(q.x + dx, q.y);
		mGame.drag(from[0], from[1], to[0], to[1], 0.5f);
	}

	/**
	 * The sheep walks to the world point until the condition holds, for at most the time; it is
	 * sent off (whatever its plan), and again each second while it follows no plan of its own (it
	 * may stop to graze: then it is sent on, its plan given up).
	 */
	private boolean walkUntil(Sheep sheep, float x, float y, float seconds, java.util.function.BooleanSupplier done) {
		for (int i = 0; i < Math.round(seconds * 20); i++) {
			if (i % 20 == 0 && (i == 0 || sheep.isEating() || sheep.isDrinking()) && !done.getAsBoolean()) {
				sheep.mMind.reset();
			}
			if (i % 20 == 0 && sheep.mMind.mPlan == null && !done.getAsBoolean()) {
				sheep.setTarget(x, y);
			}
			if (mGame.runningScene() instanceof PopupScene) {
				mGame.key(KeyEvent.KEYCODE_BACK);
			}
			mGame.frames(3);
			if (done.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	private static void setField(Object object, String name, Object value) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(object, value);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	// ----------------------- jobs ------------------------- //

	@Test
	public void ballKickedBySheep() {
		Sheep sheep = freeSheep();
		CGPoint at = sheep.getWorldPosition();
		ItemSprite ball = place(BALL, at.x + 60, at.y);
		float x = ball.getWorldPosition().x;
		float y = ball.getWorldPosition().y;
		// the sheep walks through the ball and kicks it away (or the other one, passing by, does)
		assertTrue(walkUntil(sheep, x + 60, y, 30f,
				() -> Math.hypot(ball.getWorldPosition().x - x, ball.getWorldPosition().y - y) > 20));
	}

	@Test
	public void goalScored() {
		// the soccer stadium, as a new pasture of its scenario is made, builds its two goals
		mPasture = mGame.playIn(mGame.newPasture(PastureScene.SCENARIO_SOCCER));
		List<ItemSprite> goals = items(ItemGoal.class);
		assertEquals(2, goals.size());
		ItemSprite left = goals.get(0).getWorldPosition().x < goals.get(1).getWorldPosition().x ? goals.get(0) : goals.get(1);
		ItemGoal goal = (ItemGoal) left.gameItem;
		// the player kicks a ball into the left goal (another ball, should a sheep in the way
		// take the touch or stop the ball)
		boolean scored = false;
		for (int t = 0; t < 3 && !scored; t++) {
			ItemSprite ball = place(BALL, 90, left.getWorldPosition().y + 20);
			mPasture.camera.setCenterX(0);
			mGame.frames(1);
			CGPoint p = ball.getScreenPosition();
			float[] s = screen(p.x, p.y + 15);
			mGame.drag(s[0], s[1], s[0] - 80, s[1], 0.1f);
			for (int i = 0; i < 30 && !scored; i++) {
				mGame.frames(2);
				scored = (Float) field(goal, "mRecentGoalTime") > 0;
			}
		}
		assertTrue(scored);
	}

	@Test
	public void fireworksLaunched() {
		ItemSprite box = place(FIREWORKS, 1000, 60);
		ItemFireworks fireworks = (ItemFireworks) box.gameItem;
		assertEquals(3, ((List<?>) field(fireworks, "mAmmo")).size());
		tapItem(box);
		// a rocket flies up out of the box
		assertEquals(1, mPasture.generalTracker.getRocketList().size());
		assertEquals(2, ((List<?>) field(fireworks, "mAmmo")).size());
		boolean exploded = false;
		for (int i = 0; i < 50 && !exploded; i++) {
			mGame.frames(3);
			exploded = explosions() > 0;
		}
		// and bursts in the sky
		assertTrue(exploded);
		play(3f);
		assertEquals(0, mPasture.generalTracker.getRocketList().size());
	}

	private int explosions() {
		int n = 0;
		for (CCNode node : mPasture.children()) {
			if (node instanceof ParticleExplosionNode) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void slotMachinePlayedWithItsPrize() {
		Sheep sheep = freeSheep();
		CGPoint at = sheep.getWorldPosition();
		ItemSprite machine = place(SLOT_MACHINE, at.x + 100, at.y);
		ItemSlotMachine slots = (ItemSlotMachine) machine.gameItem;
		assertEquals(ItemSlotMachine.MAX_CHARGES, field(slots, "mCharges"));
		// a sheep comes near the machine: it steps to its side and plays
		CGPoint m = machine.getWorldPosition();
		assertTrue(walkUntil(sheep, m.x - 30, m.y, 40f,
				() -> (Integer) field(slots, "mCharges") < ItemSlotMachine.MAX_CHARGES));
		assertFalse(slots.isUsable());
		// the reels stop and the sheep gets the prize shown over the machine
		boolean won = false;
		for (int i = 0; i < 100 && !won; i++) {
			play(0.1f);
			won = field(slots, "mPrizeSprite") != null;
		}
		assertTrue(won);
	}

	@Test
	public void trampolineUsedBySheep() {
		Sheep sheep = sheep(0);
		CGPoint at = sheep.getWorldPosition();
		ItemSprite trampoline = place(TRAMPOLINE, at.x + 100, at.y);
		ItemTrampoline item = (ItemTrampoline) trampoline.gameItem;
		// a sheep dropped on the trampoline bounces on it (unless the other one got on first); a
		// drop that does not get there is tried again
		for (int t = 0; t < 3 && field(item, "owner") == null; t++) {
			drop(sheep, trampoline, -30);
			for (int i = 0; i < 30 && field(item, "owner") != sheep; i++) {
				mGame.frames(3);
			}
		}
		assertTrue(mPasture.mSheep.contains(field(item, "owner")));
	}

	@Test
	public void poolUsedBySheep() {
		Sheep sheep = sheep(0);
		CGPoint at = sheep.getWorldPosition();
		ItemSprite pool = place(POOL, at.x + 120, at.y);
		ItemPool item = (ItemPool) pool.gameItem;
		// a sheep dropped into the pool sits in the water (unless the other one got in first); a
		// drop that does not get there is tried again
		for (int t = 0; t < 3 && item.getCarried() == null; t++) {
			drop(sheep, pool, 10);
			for (int i = 0; i < 100 && (item.getCarried() == null || !item.getCarried().isPooled()); i++) {
				mGame.frames(3);
			}
		}
		assertNotNull(item.getCarried());
		assertTrue(item.getCarried().isPooled());
	}

	@Test
	public void campfireLitByLightningWarms() {
		Sheep sheep = freeSheep();
		CGPoint at = sheep.getWorldPosition();
		ItemSprite fire = place(CAMPFIRE, at.x + 100, at.y);
		ItemCampfire campfire = (ItemCampfire) fire.gameItem;
		// a new campfire is cold until lightning lights it (its sign tells so)
		assertTrue(campfire.getBenefitsFromLightning());
		CGPoint f = fire.getWorldPosition();
		Cloud cloud = new Cloud(mPasture, new SkyFrameSupply());
		mPasture.addCloud(cloud, f.x, f.y + 7, 16, true);
		mGame.frames(1);
		CGPoint c = cloud.getScreenPosition();
		float[] s = screen(c.x, c.y + cloud.contentSize().height * cloud.getFaceOffsetY());
		mGame.press(s[0], s[1], 0.6f);
		for (int i = 0; i < 20 && campfire.getBenefitsFromLightning(); i++) {
			mGame.frames(3);
		}
		assertFalse(campfire.getBenefitsFromLightning());
		assertTrue(mPasture.signManager.isSignSolved(SignManager.SIGN_CAMPFIRE));
		// a sheep beside the fire is warm
		assertTrue(walkUntil(sheep, f.x - 30, f.y, 30f, () -> sheep.mInSunray));
	}

	@Test
	public void gramophoneMakesSheepDance() {
		Sheep sheep = freeSheep();
		CGPoint at = sheep.getWorldPosition();
		ItemSprite gramophone = place(GRAMOPHONE, at.x + 80, at.y);
		// the player winds it up: the music plays
		tapItem(gramophone);
		play(1f);
		assertTrue(((ItemGramophone) gramophone.gameItem).isActive());
		// a sheep within the music dances
		CGPoint g = gramophone.getWorldPosition();
		assertTrue(walkUntil(sheep, g.x - 40, g.y, 30f, () -> sheep.isDancing()));
	}

	@Test
	public void giftGivesItsReward() {
		int points = mPasture.hud.getHappyPoints();
		// the player opens a gift: it shrinks away and lets out its happy points (its roll gives a
		// cake instead, 1 in 40, and a sheep or prop in front may take the tap: then another gift)
		ItemSprite sprite = null;
		List<HappyPointFx> collectibles = new ArrayList<HappyPointFx>();
		for (int i = 0; i < 5 && collectibles.isEmpty(); i++) {
			Gift gift = new Gift(mPasture.itemFrameSupply);
			gift.setReward(5);
			mPasture.spawnItem(mPasture.camera.getCenterX() + 60 * i, 80, gift);
			sprite = gift.getItemSprite();
			mGame.frames(1);
			tapItem(sprite);
			play(1f);
			collectibles.addAll(mPasture.getCollectibles());
		}
		assertFalse(mPasture.getPastureObjects().contains(sprite));
		assertEquals(5, collectibles.size());
		play(2f);
		// tapped (the middle of the star), each happy point reaches the HUD
		for (HappyPointFx point : collectibles) {
			float[] s = screen(point.position.x, point.position.y + 0.5f * point.contentSize().height);
			mGame.tap(s[0], s[1]);
		}
		play(1f);
		assertEquals(points + 5, mPasture.hud.getHappyPoints());
	}

	@Test
	public void planeStarTappedGivesHappyPoint() {
		Plane plane = null;
		for (IPastureObject object : mPasture.getPastureObjects()) {
			if (object instanceof Plane) {
				plane = (Plane) object;
			}
		}
		assertNotNull(plane);
		// the plane's next pass brings stars (the countdown to it is over)
		setField(plane, "mTimeToNextStars", 0f);
		PlaneStar star = null;
		for (int i = 0; i < 120 && star == null; i++) {
			play(0.5f);
			if (plane.hasBanner()) {
				continue;
			}
			for (PlaneStar s : (PlaneStar[]) field(plane, "mPlaneStars")) {
				if (s != null && !s.isDissolving()) {
					star = s;
				}
			}
		}
		assertNotNull(star);
		int points = mPasture.hud.getHappyPoints();
		// the camera follows the plane until the star is on screen, then the player taps it
		boolean tapped = false;
		for (int i = 0; i < 1500 && !tapped; i++) {
			mPasture.camera.setCenterX(plane.getScreenPosition().x - mPasture.getViewPortSize().width / 2 + mPasture.camera.getCenterX());
			mGame.frames(1);
			CGPoint w = star.convertToWindowSpace(new CGPoint());
			if (w.x > 20 && w.x < mPasture.getViewPortSize().width - 80) {
				CGPoint middle = new CGPoint();
				middle.set(star.contentSize().width / 2, star.contentSize().height / 2);
				CGPoint c = star.convertToWindowSpace(middle);
				mGame.tap(c.x, c.y);
				tapped = true;
			}
		}
		assertTrue(tapped);
		assertTrue(star.isDissolving());
		assertEquals(points + 1, mPasture.hud.getHappyPoints());
	}

	// ----------------------- rules ------------------------- //

	@Test
	public void itemsSurviveSaveAndRead() {
		float x = 1000;
		place(BALL, x - 300, 40);
		ItemSprite fire = place(CAMPFIRE, x - 150, 160);
		ItemSprite machine = place(SLOT_MACHINE, x, 60);
		ItemSprite box = place(FIREWORKS, x + 150, 160);
		place(POOL, x + 300, 60);
		place(TRAMPOLINE, x - 450, 120);
		Gift gift = new Gift(mPasture.itemFrameSupply);
		gift.setReward(7);
		mPasture.spawnItem(x + 450, 120, gift);
		// states of their own: a lit fire, a machine played twice, a box with one rocket gone
		fire.strikeByLightning(mPasture.lightningController.createFlashId(), 0, 1);
		setField(machine.gameItem, "mCharges", 5);
		tapItem(box);
		// and a ring of fire that rain has put out
		ItemRingOfFire ring = (ItemRingOfFire) place(RING_OF_FIRE, x + 600, 60).gameItem;
		for (int i = 0; i < 150 && ring.isOn(); i++) {
			ring.tickShadow(0, true, 0f, 0);
			mGame.frames(1);
		}
		assertFalse(ring.isOn());
		play(1f);
		List<String> before = describe(mPasture);

		MainGroup main = mGame.activity();
		PastureScene copy = new PastureScene(main, main.getConstants(), 0);
		try {
			copy.readSaveGame(mPasture.writeSaveGame());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		assertEquals(before, describe(copy));
	}

	/** The items of a pasture: type, place and the state each keeps in its save. */
	private static List<String> describe(PastureScene pasture) {
		List<String> items = new ArrayList<String>();
		for (IPastureObject object : pasture.getPastureObjects()) {
			if (!(object instanceof ItemSprite)) {
				continue;
			}
			ItemSprite sprite = (ItemSprite) object;
			Object item = sprite.gameItem;
			String state = "";
			if (item instanceof ItemCampfire) {
				state = ((ItemCampfire) item).getBenefitsFromLightning() ? "cold" : "lit";
			} else if (item instanceof ItemSlotMachine) {
				state = "charges " + field(item, "mCharges");
			} else if (item instanceof ItemFireworks) {
				state = "rockets " + ((List<?>) field(item, "mAmmo")).size();
			} else if (item instanceof ItemRingOfFire) {
				state = ((ItemRingOfFire) item).isOn() ? "on" : "off";
			} else if (item instanceof Gift) {
				state = "reward " + field(item, "mReward");
			}
			items.add(String.format("%s at %.1f,%.1f %s", item.getClass().getSimpleName(), sprite.getWorldPosition().x,
					sprite.getWorldPosition().y, state));
		}
		java.util.Collections.sort(items);
		return items;
	}

	@Test
	public void goalCountsOnlyLowLiveBallsOnceInAWhile() {
		mPasture = mGame.playIn(mGame.newPasture(PastureScene.SCENARIO_SOCCER));
		ItemSprite left = items(ItemGoal.class).get(0);
		if (left.getWorldPosition().x > mPasture.getPastureWidth() / 2) {
			left = items(ItemGoal.class).get(1);
		}
		ItemGoal goal = (ItemGoal) left.gameItem;
		ItemGoal.GoalArea net = (ItemGoal.GoalArea) field(goal, "mGoalArea");
		ItemSprite ball = place(BALL, 200, 60);
		ItemBall item = (ItemBall) ball.gameItem;
		// a ball at the goal line: too high, spent, and then low and live
		ball.getWorldPosition().set(10, left.getWorldPosition().y + 20);
		setField(item, "power", 2f);
		item.setHeight(100);
		net.onCollide(ball);
		assertEquals(0f, (Float) field(goal, "mRecentGoalTime"), 0f);
		item.setHeight(0);
		setField(item, "power", 0f);
		net.onCollide(ball);
		assertEquals(0f, (Float) field(goal, "mRecentGoalTime"), 0f);
		setField(item, "power", 2f);
		net.onCollide(ball);
		assertEquals(1.75f, (Float) field(goal, "mRecentGoalTime"), 0f);
		// the ball bouncing in the net does not score again until the lockout is over
		mGame.waitSeconds(0.5f);
		float lockout = (Float) field(goal, "mRecentGoalTime");
		net.onCollide(ball);
		assertEquals(lockout, (Float) field(goal, "mRecentGoalTime"), 0f);
		mGame.waitSeconds(1.5f);
		ball.getWorldPosition().set(10, left.getWorldPosition().y + 20);
		setField(item, "power", 2f);
		net.onCollide(ball);
		assertEquals(1.75f, (Float) field(goal, "mRecentGoalTime"), 0f);
		// the stadium builds its goals anew when it is read, two and no more
		PastureScene copy = new PastureScene(mGame.activity(), mGame.activity().getConstants(), 0);
		try {
			copy.readSaveGame(mPasture.writeSaveGame());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		int goals = 0;
		for (IPastureObject object : copy.getPastureObjects()) {
			if (object instanceof ItemSprite && ((ItemSprite) object).gameItem instanceof ItemGoal) {
				goals++;
			}
		}
		assertEquals(2, goals);
	}

	/** A thunder or rain cloud over the world point, held by the player until it strikes or rains. */
	private Cloud holdCloud(float x, float y, int level, float seconds) {
		mPasture.camera.setCenterX(x);
		Cloud cloud = new Cloud(mPasture, new SkyFrameSupply());
		mPasture.addCloud(cloud, x, y, level, true);
		mGame.frames(1);
		CGPoint c = cloud.getScreenPosition();
		float[] s = screen(c.x, c.y + cloud.contentSize().height * cloud.getFaceOffsetY());
		mGame.press(s[0], s[1], seconds);
		return cloud;
	}

	@Test
	public void rainPutsTheCampfireOutAndLightningLightsItAgain() {
		ItemSprite fire = place(CAMPFIRE, 1000, 100);
		ItemCampfire campfire = (ItemCampfire) fire.gameItem;
		fire.strikeByLightning(mPasture.lightningController.createFlashId(), 0, 1);
		play(1f);
		assertFalse(campfire.getBenefitsFromLightning());
		// a few seconds of rain on it put it out
		CGPoint f = fire.getWorldPosition();
		holdCloud(f.x, f.y + 11, 8, 2f);
		for (int i = 0; i < 60 && !campfire.getBenefitsFromLightning(); i++) {
			play(0.1f);
		}
		assertTrue(campfire.getBenefitsFromLightning());
		// the next bolt lights it again
		play(5f);
		fire.strikeByLightning(mPasture.lightningController.createFlashId(), 0, 1);
		play(1f);
		assertFalse(campfire.getBenefitsFromLightning());
	}

	@Test
	public void lightningRodDrawsOnlyBoltsInItsRange() {
		Sheep sheep = sheep(0);
		CGPoint at = sheep.getWorldPosition();
		ItemSprite rod = place(16, at.x + 250, at.y);
		assertTrue(Math.abs(rod.getWorldPosition().x - at.x) > 135);
		holdCloud(at.x, at.y + 7, 16, 0.6f);
		boolean struck = false;
		for (int i = 0; i < 20 && !struck; i++) {
			mGame.frames(3);
			struck = sheep.isStruckByLightning();
		}
		// the rod is too far: the bolt hits the sheep under the cloud
		assertTrue(struck);
	}

	@Test
	public void slotMachineChargesForHappyPointsAndPaysStars() {
		// away from the sheep (which would play it) and from props in front (which would take taps)
		ItemSprite machine = place(SLOT_MACHINE, clearX(80), 80);
		ItemSlotMachine slots = (ItemSlotMachine) machine.gameItem;
		// full: a tap charges nothing
		mPasture.hud.addHappyPoints(2);
		play(1f);
		tapItem(machine);
		assertEquals(ItemSlotMachine.MAX_CHARGES, field(slots, "mCharges"));
		assertEquals(2, mPasture.hud.getHappyPoints());
		// one charge costs one happy point; without points none is bought
		setField(slots, "mCharges", 5);
		tapItem(machine);
		assertEquals(6, field(slots, "mCharges"));
		assertEquals(1, mPasture.hud.getHappyPoints());
		tapItem(machine);
		tapItem(machine);
		assertEquals(7, field(slots, "mCharges"));
		assertEquals(0, mPasture.hud.getHappyPoints());
		setField(slots, "mCharges", 3);
		tapItem(machine);
		assertEquals(3, field(slots, "mCharges"));
		// the star prize pays three happy points, the jackpot seven
		int[] paid = new int[2];
		int[] ids = { 13, 14 };
		for (int k = 0; k < 2; k++) {
			for (Object prize : (List<?>) field(slots, "mPrizes")) {
				if ((Integer) field(prize, "itemId") == ids[k]) {
					setField(slots, "mWinner", prize);
				}
			}
			int before = mPasture.getCollectibles().size();
			slots.handPrizeToSheep(sheep(0));
			paid[k] = mPasture.getCollectibles().size() - before;
			assertFalse(slots.isUsable());
			play(6f);
		}
		assertEquals(3, paid[0]);
		assertEquals(7, paid[1]);
	}

	@Test
	public void lightningFiresAllRocketsAndTheBoxGoes() {
		ItemSprite box = place(FIREWORKS, 1000, 60);
		box.strikeByLightning(mPasture.lightningController.createFlashId(), 0, 1);
		assertEquals(3, mPasture.generalTracker.getRocketList().size());
		play(1f);
		assertFalse(mPasture.getPastureObjects().contains(box));
		assertNull(box.parent());
	}
}
