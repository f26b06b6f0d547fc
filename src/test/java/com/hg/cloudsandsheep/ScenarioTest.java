package com.hg.cloudsandsheep;

import static com.hg.cloudsandsheep.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.background.BackgroundLayer;
import com.hg.cloudsandsheep.background.Bus;
import com.hg.cloudsandsheep.background.Rainbow;
import com.hg.cloudsandsheep.background.SoccerRow;
import com.hg.cloudsandsheep.background.Train;
import com.hg.cloudsandsheep.background.Vulcano;
import com.hg.cloudsandsheep.background.WindMill;
import com.hg.cloudsandsheep.background.WinterBear;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.specials.HalloweenBat;
import com.hg.cloudsandsheep.player.PopupScene;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The scenarios played from the launcher: each land shows its background rows and its
 * special, Halloween's bats take a star and pay it out when tapped, and a scenario survives a save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class ScenarioTest {

	private GameDriver mGame;

	@Before
	public void start() {
		mGame = new GameDriver().start().waitSeconds(2);
		// the loading screen loads the pasture's sheets on the way to the first pasture
		mGame.tap("Start").waitSeconds(5).closePopups();
	}

	@After
	public void stop() {
		mGame.stop();
	}

	/** The first node shown on screen that is, or lies in, a node of the type. */
	private GameDriver.Item shown(Class<?> type) {
		for (GameDriver.Item item : mGame.items()) {
			for (CCNode node = item.node; node != null; node = node.parent()) {
				if (type.isInstance(node)) {
					return item;
				}
			}
		}
		return null;
	}

	private static int count(PastureScene pasture, Class<?> type) {
		int count = 0;
		for (IPastureObject object : pasture.getPastureObjects()) {
			if (type.isInstance(object)) {
				count++;
			}
		}
		return count;
	}

	// ----------------------- the jobs ------------------------- //

	@Test
	public void eachScenarioShowsItsBackgroundAndItsSpecial() {
		Object[][] specials = { { 9, WindMill.class }, { 10, Vulcano.class }, { 11, Rainbow.class },
				{ 12, SoccerRow.class }, { 14, Train.class }, { 14, WinterBear.class }, { 15, Bus.class } };
		for (Object[] special : specials) {
			int scenario = (Integer) special[0];
			PastureScene pasture = mGame.newPasture(scenario);
			assertEquals(scenario, pasture.getScenario());
			assertEquals(4, count(pasture, BackgroundLayer.class));
			assertNotNull("background of " + scenario, shown(BackgroundLayer.class));
			// somewhere along the pasture, as the player scrolls it
			GameDriver.Item item = null;
			for (float x = 0; item == null && x <= pasture.getPastureWidth(); x += 200) {
				pasture.camera.setCenterX(x);
				mGame.frames(2);
				item = shown((Class<?>) special[1]);
			}
			assertNotNull(special[1] + " in " + scenario, item);
		}
	}

	/**
	 * Plays the pasture until the condition holds or the seconds of game time have passed; the
	 * popups that open meanwhile are closed by the Back key, so no tap lands on a bat.
	 */
	private boolean playUntil(PastureScene pasture, float seconds, BooleanSupplier condition) {
		float end = pasture.getPlayTime() + seconds;
		while (!condition.getAsBoolean()) {
			if (pasture.getPlayTime() > end) {
				return false;
			}
			if (mGame.waitSeconds(0.25f).runningScene() instanceof PopupScene) {
				mGame.closePopupsByKey();
			}
		}
		return true;
	}

	/** A field of the bat, which has no getter for it. */
	private static Object of(HalloweenBat bat, String name) {
		try {
			return field(bat, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static HalloweenBat carrier(List<HalloweenBat> bats) {
		for (HalloweenBat bat : bats) {
			if (bat.hasStar()) {
				return bat;
			}
		}
		return null;
	}

	@Test
	public void halloweenBatsFlyCarryTheirStarAndDropItWhenTapped() throws Exception {
		PastureScene pasture = mGame.newPasture(PastureScene.SCENARIO_HALLOWEEN);
		mGame.closePopupsByKey();
		assertNotNull(pasture.hauntedHouse);
		List<HalloweenBat> bats = pasture.hauntedHouse.getBats();
		// the house sends out a bat, which flies to its point of the pasture and looks about there
		assertTrue(playUntil(pasture, 60, () -> !bats.isEmpty()));
		assertNotNull("a bat flies", shown(HalloweenBat.class));
		// now and then a happy point lies under each bat that looks about, till one comes down
		// and takes its star
		float[] next = { 0 };
		assertTrue("a bat takes a star", playUntil(pasture, 120, () -> {
			if (pasture.getPlayTime() > next[0]) {
				next[0] = pasture.getPlayTime() + 4;
				for (HalloweenBat bat : bats) {
					if ((Integer) of(bat, "state") == 0) {
						CGPoint p = (CGPoint) of(bat, "worldPosition");
						// on the pasture, where the camera can show it
						float x = Math.max(50, Math.min(pasture.getPastureWidth() - 50, p.x));
						pasture.spawnHappyPointOnWorld(x, p.y, 10);
					}
				}
			}
			return carrier(bats) != null;
		}));
		// on its way home with the star the player taps it: it drops the star's points and flies off
		HalloweenBat bat = carrier(bats);
		int cargo = (Integer) of(bat, "cargo");
		int points = pasture.hud.getHappyPoints();
		pasture.camera.setCenterX(((CGPoint) of(bat, "worldPosition")).x);
		mGame.frames(1);
		GameDriver.Item item = null;
		for (GameDriver.Item i : mGame.items()) {
			if (i.node == bat) {
				item = i;
			}
		}
		assertNotNull(item);
		mGame.tap(item.centerX(), item.centerY());
		assertEquals(3, of(bat, "state"));
		assertTrue("the HUD gains the star", pasture.hud.getHappyPoints() >= points + cargo);
		assertTrue("the bat flies off", playUntil(pasture, 5, () -> !pasture.getPastureObjects().contains(bat)));
		assertFalse(bats.contains(bat));
	}

	@Test
	public void theScenarioSurvivesASaveAndResume() throws Exception {
		// a Halloween pasture is saved into slot 0 by the game's own save
		PastureScene halloween = mGame.newPasture(PastureScene.SCENARIO_HALLOWEEN);
		Field scene = MainGroup.class.getDeclaredField("mPastureScene");
		scene.setAccessible(true);
		scene.set(mGame.activity(), halloween);
		mGame.activity().leavePasture();
		mGame.restart().waitSeconds(2);
		mGame.tap("Start").waitSeconds(1);
		mGame.tap("1").waitSeconds(5);
		PastureScene pasture = mGame.activity().getPastureScene();
		assertEquals(PastureScene.SCENARIO_HALLOWEEN, pasture.getScenario());
		assertEquals(4, count(pasture, BackgroundLayer.class));
		assertNotNull(pasture.hauntedHouse);
		assertTrue(count(pasture, HalloweenBat.class) > 0);
	}
}
