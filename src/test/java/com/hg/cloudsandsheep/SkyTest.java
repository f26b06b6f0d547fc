package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemLightningRod;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.SkyFrameSupply;
import com.hg.cloudsandsheep.objects.Sunray;
import com.hg.cloudsandsheep.objects.props.GrassProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The sky: clouds dragged, merged and split by the player, rain that wets sheep and
 * grows grass, lightning on sheep and on a lightning rod, sunrays that warm; then the rules of
 * merging, splitting, rain and lightning charge, and the sky's save and resume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class SkyTest {

	/** Shop id of the lightning rod (ItemPack0). */
	private static final int ITEM_LIGHTNING_ROD = 16;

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

	// ----------------------- the sky ------------------------- //

	private List<Cloud> clouds() {
		List<Cloud> clouds = new ArrayList<Cloud>();
		for (IPastureObject object : mPasture.getPastureObjects()) {
			if (object instanceof Cloud) {
				clouds.add((Cloud) object);
			}
		}
		return clouds;
	}

	private int cloudUnits() {
		int units = 0;
		for (Cloud cloud : clouds()) {
			units += cloud.getLevel();
		}
		return units;
	}

	/** The sky's own clouds leave it, so that only a test's clouds meet (clouds blow in later). */
	private void clearSky() {
		for (Cloud cloud : clouds()) {
			mPasture.removeCloud(cloud, false);
		}
	}

	/**
	 * A cloud of the level in the sky over the world point, and the camera on it (the state a
	 * test starts from; the sky itself makes its clouds as it likes).
	 */
	private Cloud cloudAt(float x, float y, int level) {
		mPasture.camera.setCenterX(x);
		Cloud cloud = new Cloud(mPasture, new SkyFrameSupply());
		mPasture.addCloud(cloud, x, y, level, true);
		mGame.frames(1);
		return cloud;
	}

	/** Where a finger takes the cloud, in screen pixels (origin top-left). */
	private float[] grip(Cloud cloud) {
		CGPoint p = cloud.getScreenPosition();
		float y = p.y + cloud.contentSize().height * cloud.getFaceOffsetY();
		return new float[] { p.x, mPasture.getViewPortSize().height - y };
	}

	/** The player holds a finger still on the cloud: it rains, or it thunders and strikes. */
	private void hold(Cloud cloud) {
		hold(cloud, 0.6f);
	}

	/** A longer hold: a rain cloud rains three times as long as it was held (at least 3 s). */
	private void hold(Cloud cloud, float seconds) {
		float[] p = grip(cloud);
		mGame.press(p[0], p[1], seconds);
	}

	private Sheep sheep(int index) {
		return mPasture.mSheep.get(index);
	}

	// ----------------------- jobs ------------------------- //

	@Test
	public void dragCloud() {
		// one of the sky's clouds, the one nearest the middle of the pasture
		Cloud cloud = clouds().get(0);
		for (Cloud other : clouds()) {
			if (Math.abs(other.getWorldPosition().x - 1000) < Math.abs(cloud.getWorldPosition().x - 1000)) {
				cloud = other;
			}
		}
		mPasture.camera.setCenterX(cloud.getWorldPosition().x);
		mGame.frames(1);
		float x = cloud.getWorldPosition().x;
		float y = cloud.getWorldPosition().y;
		// 20 nearer, or farther for a cloud near the front
		float dy = y > 40 ? 20 : -20;
		float[] p = grip(cloud);
		mGame.drag(p[0], p[1], p[0] + 150, p[1] + dy, 1f);
		// it follows the finger (150 to the right), the wind adds a little
		assertEquals(x + 150, cloud.getWorldPosition().x, 30);
		assertEquals(y - dy, cloud.getWorldPosition().y, 5);
		assertTrue(cloud.isFree());
	}

	@Test
	public void mergeTwoClouds() {
		clearSky();
		Cloud a = cloudAt(1000, 80, 1);
		Cloud b = cloudAt(1000, 80, 1);
		mGame.frames(1);
		a.getWorldPosition().set(850, 80);
		b.getWorldPosition().set(1150, 120);
		int units = cloudUnits();
		play(3f);
		// the player drags one onto the other (once more if the wind carried it past)
		for (int i = 0; i < 3 && b.parent() != null; i++) {
			steer(a, b.getWorldPosition().x, b.getWorldPosition().y);
			play(0.5f);
		}
		// the dragged cloud took the other in
		assertEquals(2, a.getLevel());
		assertFalse(mPasture.getPastureObjects().contains(b));
		assertNull(b.parent());
		assertEquals(units, cloudUnits());
	}

	@Test
	public void theSkysCloudsGatherIntoAThunderCloud() {
		// the player drags the sky's own clouds onto its biggest, the nearest first, a screen's
		// third at a time
		for (int i = 0; i < 100 && biggestCloud().getLevel() < 16; i++) {
			Cloud storm = biggestCloud();
			Cloud next = null;
			for (Cloud cloud : clouds()) {
				float x = cloud.getWorldPosition().x;
				if (cloud != storm && x > 50 && x < mPasture.getPastureWidth() - 50 && (next == null
						|| Math.abs(x - storm.getWorldPosition().x) < Math.abs(next.getWorldPosition().x - storm.getWorldPosition().x))) {
					next = cloud;
				}
			}
			if (next == null) {
				play(5f);
				continue;
			}
			CGPoint from = next.getWorldPosition();
			float dx = Math.max(-300, Math.min(300, storm.getWorldPosition().x - from.x));
			mPasture.camera.setCenterX(from.x + dx / 2);
			mGame.frames(1);
			steer(next, from.x + dx, storm.getWorldPosition().y);
			play(0.5f);
		}
		// a thunder cloud
		assertTrue(describe(mPasture).toString(), biggestCloud().getLevel() >= 16);
	}

	private Cloud biggestCloud() {
		Cloud biggest = null;
		for (Cloud cloud : clouds()) {
			if (biggest == null || cloud.getLevel() > biggest.getLevel()) {
				biggest = cloud;
			}
		}
		return biggest;
	}

	@Test
	public void splitCloud() {
		clearSky();
		Cloud cloud = cloudAt(1000, 100, 6);
		play(3f);
		int count = clouds().size();
		int units = cloudUnits();
		float[] p = grip(cloud);
		// a shake: the grab becomes a drag, then four strokes to and fro
		mGame.dragPath(0.1f, p[0], p[1], p[0] + 20, p[1], p[0] + 90, p[1], p[0] + 20, p[1], p[0] + 90, p[1],
				p[0] + 20, p[1], p[0] + 90, p[1]);
		play(0.5f);
		assertTrue(clouds().size() >= count + 1);
		assertTrue(cloud.getLevel() < 6);
		assertEquals(units, cloudUnits());
	}

	@Test
	public void rainWetsSheep() {
		Sheep sheep = sheep(0);
		CGPoint at = sheep.getWorldPosition();
		Cloud cloud = cloudAt(at.x, at.y + 11, 8);
		assertFalse(sheep.isDrenched());
		hold(cloud, 2f);
		// the player keeps the raining cloud over the sheep as it walks
		for (int i = 0; i < 20 && !sheep.isDrenched(); i++) {
			steer(cloud, sheep.getWorldPosition().x, sheep.getWorldPosition().y + 11);
			play(0.2f);
		}
		assertTrue(sheep.isDrenched());
	}

	/**
	 * The player drags the cloud (a finger put on it, moved, held still and lifted, so that it
	 * is not flung) until it floats over the world point.
	 */
	private void steer(Cloud cloud, float x, float y) {
		float dx = x - cloud.getWorldPosition().x;
		float dy = y - cloud.getWorldPosition().y;
		if (dx * dx + dy * dy < 25f) {
			return;
		}
		float[] p = grip(cloud);
		// the grab turns into a drag after 10 points
		float sx = dx >= 0 ? 12 : -12;
		mGame.dragPath(0.2f, p[0], p[1], p[0] + sx, p[1], p[0] + dx, p[1] - dy, p[0] + dx, p[1] - dy);
	}

	@Test
	public void rainGrowsGrass() {
		// a tuft of grass far from the sheep, which would graze it
		PropSprite grass = null;
		float farthest = 0;
		for (IPastureObject object : mPasture.getPastureObjects()) {
			// (not at the pasture's ends, where the camera stops and the cloud would be under the
			// quick bar at the screen's edge)
			if (object instanceof PropSprite && ((PropSprite) object).prop.getClass() == GrassProp.class
					&& Math.abs(((PropSprite) object).getWorldPosition().x - 1000) < 500) {
				float near = Float.MAX_VALUE;
				for (Sheep sheep : mPasture.mSheep) {
					near = Math.min(near, Math.abs(sheep.getWorldPosition().x - ((PropSprite) object).getWorldPosition().x));
				}
				if (near > farthest) {
					farthest = near;
					grass = (PropSprite) object;
				}
			}
		}
		assertNotNull(grass);
		// eaten down to a fifth
		grass.prop.consume(4f);
		float eaten = grass.prop.getFoodSupply();
		assertTrue(eaten < 50f);
		CGPoint at = grass.getWorldPosition();
		Cloud cloud = cloudAt(at.x, at.y + 11, 8);
		hold(cloud);
		play(2f);
		// by itself grass grows 1 a second; under the rain ten times as fast
		assertTrue(grass.prop.getFoodSupply() - eaten > 8f);
	}

	@Test
	public void lightningStrikesSheep() {
		Sheep sheep = sheep(0);
		CGPoint at = sheep.getWorldPosition();
		Cloud cloud = cloudAt(at.x, at.y + 7, 16);
		hold(cloud);
		boolean struck = false;
		for (int i = 0; i < 20 && !struck; i++) {
			mGame.frames(3);
			struck = sheep.isStruckByLightning();
		}
		assertTrue(struck);
		// it still floats in the sky
		assertTrue(mPasture.getPastureObjects().contains(cloud));
	}

	@Test
	public void lightningStrikesRod() {
		Sheep sheep = sheep(0);
		CGPoint at = sheep.getWorldPosition();
		mPasture.camera.setCenterX(at.x);
		assertTrue(ItemContainer.getInstance().getItemById(ITEM_LIGHTNING_ROD).targetArea(mPasture,
				mPasture.itemFrameSupply, at.x + 60, at.y));
		ItemSprite rod = items(ItemLightningRod.class).get(0);
		CCSprite rodSprite = firstSprite(rod);
		Cloud cloud = cloudAt(at.x, at.y + 7, 16);
		hold(cloud);
		boolean flashed = false;
		for (int i = 0; i < 20 && !flashed; i++) {
			mGame.frames(3);
			flashed = rodSprite.displayedFrame().name().startsWith("items1_lightningrod0");
			assertFalse(sheep.isStruckByLightning());
		}
		// the rod took the bolt, the sheep under the cloud none
		assertTrue(flashed);
	}

	@Test
	public void sunrayAppearsAndWarms() {
		Sunray sunray = null;
		for (int i = 0; i < 70 && sunray == null; i++) {
			play(1f);
			sunray = mPasture.getSunrayNearest(0, 0);
		}
		assertNotNull(sunray);
		// the player carries a sheep over to the sunray, and it walks into the light (while the
		// ray lasts; a later ray does as well)
		Sheep sheep = sheep(0);
		boolean warm = false;
		for (int i = 0; i < 300 && !warm; i++) {
			sunray = mPasture.getSunrayNearest(0, 0);
			if (sunray != null && i % 5 == 0) {
				CGPoint ray = sunray.getWorldPosition();
				carry(sheep, ray.x);
				sheep.setTarget(ray.x, ray.y);
			}
			play(0.1f);
			warm = sheep.mInSunray;
		}
		assertTrue(warm);
		float heat = sheep.mMind.mNeedHeat;
		play(1f);
		// warmth satisfies the heat need
		assertTrue(sheep.mMind.mNeedHeat < heat);
	}

	/** The player drags the sheep sideways until it is near the world x (a sheep far off). */
	private void carry(Sheep sheep, float x) {
		float h = mPasture.getViewPortSize().height;
		for (int leg = 0; Math.abs(x - sheep.getWorldPosition().x) > 100 && leg < 5; leg++) {
			mPasture.camera.setCenterX(sheep.getWorldPosition().x);
			mGame.frames(1);
			CGPoint p = sheep.getScreenPosition();
			float y = h - (p.y + sheep.getSizeOnScreen().height * sheep.getTouchAnchorY());
			float step = Math.max(-300, Math.min(300, x - sheep.getWorldPosition().x));
			mGame.drag(p.x, y, p.x + step, y, 0.5f);
			play(1f);
		}
	}

	// ----------------------- rules ------------------------- //

	/** Two clouds of the levels, touching, in the sky at the world point. */
	private Cloud[] pair(float x, float y, int levelA, int levelB) {
		Cloud a = cloudAt(x - 15, y, levelA);
		Cloud b = cloudAt(x + 15, y, levelB);
		return new Cloud[] { a, b };
	}

	private boolean inSky(Cloud cloud) {
		return mPasture.getPastureObjects().contains(cloud);
	}

	@Test
	public void idleCloudsMergeOnlyBelowTheIdleLimit() {
		clearSky();
		Cloud[] small = pair(600, 60, 1, 2);
		Cloud[] big = pair(1400, 160, Cloud.idleMergeLimit, Cloud.idleMergeLimit);
		play(5f);
		// small clouds that touch drift together and merge by themselves
		assertTrue(inSky(small[0]) != inSky(small[1]));
		Cloud merged = inSky(small[0]) ? small[0] : small[1];
		assertEquals(3, merged.getLevel());
		// clouds at the idle limit stay apart unless the player brings them together
		assertTrue(inSky(big[0]) && inSky(big[1]));
		assertEquals(Cloud.idleMergeLimit, big[0].getLevel());
		assertEquals(Cloud.idleMergeLimit, big[1].getLevel());
	}

	@Test
	public void draggedCloudsMergeBelowTheDragLimitOnly() {
		clearSky();
		Cloud thunder = cloudAt(700, 100, 16);
		Cloud big = cloudAt(1300, 100, 8);
		Cloud a = cloudAt(1000, 40, 4);
		Cloud b = cloudAt(1000, 180, 4);
		mPasture.camera.setCenterX(1000);
		play(3f);
		// a level-8 cloud takes a dragged level 4 (below the drag limit 16)...
		for (int i = 0; i < 3 && inSky(a) && inSky(big); i++) {
			steer(a, big.getWorldPosition().x, big.getWorldPosition().y);
			play(1f);
		}
		assertEquals(12, inSky(a) ? a.getLevel() : big.getLevel());
		// ...but a cloud of 16 takes nothing
		for (int i = 0; i < 2; i++) {
			steer(b, thunder.getWorldPosition().x, thunder.getWorldPosition().y);
			play(1f);
		}
		assertTrue(inSky(b) && inSky(thunder));
		assertEquals(16, thunder.getLevel());
		assertEquals(4, b.getLevel());
	}

	/** A shake of the cloud: a grab, then four strokes to and fro. */
	private void shake(Cloud cloud) {
		float[] p = grip(cloud);
		mGame.dragPath(0.1f, p[0], p[1], p[0] + 20, p[1], p[0] + 90, p[1], p[0] + 20, p[1], p[0] + 90, p[1],
				p[0] + 20, p[1], p[0] + 90, p[1]);
	}

	@Test
	public void splitPiecesStayBelowTheOldSizeAndUnitCloudsDoNotSplit() {
		clearSky();
		Cloud unit = cloudAt(600, 100, 1);
		Cloud rainy = cloudAt(1400, 100, 8);
		play(3f);
		int count = clouds().size();
		shake(unit);
		play(0.5f);
		assertEquals(count, clouds().size());
		assertEquals(1, unit.getLevel());

		List<Cloud> before = clouds();
		shake(rainy);
		play(0.5f);
		List<Cloud> pieces = clouds();
		pieces.removeAll(before);
		pieces.add(rainy);
		// two to four pieces, each under the old size category, together as big as before
		assertTrue(pieces.size() >= Cloud.minSplitPieces && pieces.size() <= Cloud.maxSplitPieces);
		int units = 0;
		for (Cloud piece : pieces) {
			assertTrue(piece.getLevel() < 8);
			units += piece.getLevel();
		}
		assertEquals(8, units);
	}

	@Test
	public void onlyRainCloudsRainAndOnlyThunderCloudsStrike() {
		Sheep sheep = sheep(0);
		CGPoint at = sheep.getWorldPosition();
		Cloud cloud = cloudAt(at.x, at.y + 11, 4);
		hold(cloud);
		for (int i = 0; i < 15; i++) {
			steer(cloud, sheep.getWorldPosition().x, sheep.getWorldPosition().y + 11);
			play(0.2f);
			assertFalse(sheep.isDrenched());
			assertFalse(sheep.isStruckByLightning());
		}
		// rain falls from a stage-8 cloud, and it does not strike
		Cloud rain = cloudAt(sheep.getWorldPosition().x, sheep.getWorldPosition().y + 11, 8);
		hold(rain, 2f);
		for (int i = 0; i < 20 && !sheep.isDrenched(); i++) {
			steer(rain, sheep.getWorldPosition().x, sheep.getWorldPosition().y + 11);
			play(0.2f);
			assertFalse(sheep.isStruckByLightning());
		}
		assertTrue(sheep.isDrenched());
	}

	@Test
	public void struckSheepPassesTheChargeOnUntilItIsSpent() {
		Sheep a = sheep(0);
		Sheep b = sheep(1);
		// two sheep side by side, within reach of the strike that passes on
		b.getWorldPosition().set(a.getWorldPosition().x + 30, a.getWorldPosition().y);
		b.forcePositionUpdate();
		mGame.frames(2);
		// a cloud's strike carries its charge: the struck sheep hits the one beside it
		a.strikeByLightning(mPasture.lightningController.createFlashId(), Cloud.strikeCharge, 1);
		boolean passed = false;
		for (int i = 0; i < 20 && !passed; i++) {
			mGame.frames(2);
			passed = b.isStruckByLightning();
		}
		assertTrue(passed);
		play(2f);
		assertFalse(a.isStruckByLightning());
		assertFalse(b.isStruckByLightning());
		// a spent strike stops at the sheep it hit
		b.getWorldPosition().set(a.getWorldPosition().x + 30, a.getWorldPosition().y);
		b.forcePositionUpdate();
		mGame.frames(2);
		a.strikeByLightning(mPasture.lightningController.createFlashId(), 0, 1);
		assertTrue(a.isStruckByLightning());
		for (int i = 0; i < 20; i++) {
			mGame.frames(2);
			assertFalse(b.isStruckByLightning());
		}
	}

	@Test
	public void skySurvivesSaveAndRead() {
		Cloud cloud = cloudAt(900, 120, 8);
		hold(cloud);
		play(1f);
		Sunray sunray = null;
		for (int i = 0; i < 70 && sunray == null; i++) {
			play(1f);
			sunray = mPasture.getSunrayNearest(0, 0);
		}
		assertNotNull(sunray);
		List<String> sky = describe(mPasture);
		byte[] save = mPasture.writeSaveGame();

		MainGroup main = mGame.activity();
		PastureScene copy = new PastureScene(main, main.getConstants(), 0);
		try {
			copy.readSaveGame(save);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		assertEquals(sky, describe(copy));
		Sunray read = copy.getSunrayNearest(0, 0);
		assertEquals(sunray.getWorldPosition().x, read.getWorldPosition().x, 0f);
		assertEquals(sunray.getWorldPosition().y, read.getWorldPosition().y, 0f);
	}

	/** The clouds of a pasture: level and place, and whether it rains. */
	private static List<String> describe(PastureScene pasture) {
		List<String> sky = new ArrayList<String>();
		for (IPastureObject object : pasture.getPastureObjects()) {
			if (object instanceof Cloud) {
				Cloud cloud = (Cloud) object;
				sky.add(String.format("%d at %.1f,%.1f", cloud.getLevel(), cloud.getWorldPosition().x,
						cloud.getWorldPosition().y));
			}
		}
		java.util.Collections.sort(sky);
		return sky;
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

	private static CCSprite firstSprite(CCNode node) {
		for (CCNode child : node.children()) {
			if (child instanceof CCSprite) {
				return (CCSprite) child;
			}
		}
		return null;
	}
}
