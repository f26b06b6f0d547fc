package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.menu.ProfileScene;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.AndroidBookProp;
import com.hg.cloudsandsheep.objects.props.AndroidMusicProp;
import com.hg.cloudsandsheep.objects.props.AndroidTabletProp;
import com.hg.cloudsandsheep.objects.props.AndroidTvProp;
import com.hg.cloudsandsheep.objects.props.BeeHiveProp;
import com.hg.cloudsandsheep.objects.props.CakeProp;
import com.hg.cloudsandsheep.objects.props.CandyProp;
import com.hg.cloudsandsheep.objects.props.EdibleProp;
import com.hg.cloudsandsheep.objects.props.FlowerProp;
import com.hg.cloudsandsheep.objects.props.GrassProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.PuddleProp;
import com.hg.cloudsandsheep.objects.props.PumpkinProp;
import com.hg.cloudsandsheep.objects.props.RaspberryBushProp;
import com.hg.cloudsandsheep.objects.props.RoseBouquetProp;
import com.hg.cloudsandsheep.objects.props.SeedProp;
import com.hg.cloudsandsheep.objects.props.SurpriseCakeProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.objects.specials.HiveBees;
import com.hg.cloudsandsheep.player.PopupScene;
import com.hg.cloudsandsheep.scenes.MapGenerator;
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
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.actions.FallenLog;
import app.actions.FruitTree;
import app.actions.IdleController;
import app.actions.ItemDropper;
import app.actions.Lamp;
import app.actions.Seedling;
import app.cloud.CircleBody;

/**
 * The props and the pasture's map: their jobs played from the launcher activity, then the rules
 * they rest on (eating and regrowing, puddles, seeds, free places, saving).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class PropsTest {

	/** Shop id of the surprise cake (ItemPack5). */
	private static final int ITEM_SURPRISE_CAKE = 46;

	private GameDriver mGame;
	private PastureScene mPasture;

	@Before
	public void start() {
		mGame = new GameDriver().start().waitSeconds(2);
	}

	@After
	public void stop() {
		mGame.stop();
	}

	private PastureScene enterPasture() {
		mPasture = mGame.enterPasture();
		return mPasture;
	}

	/**
	 * Lets the pasture run for about the time; a popup that opens meanwhile (a hint's sign) is
	 * closed. Answers the time the pasture ran, which is the time its props were updated.
	 */
	private float play(float seconds) {
		float start = mPasture.getPlayTime();
		for (int i = 0; i < Math.max(1, Math.round(seconds * 10)); i++) {
			if (mGame.runningScene() instanceof PopupScene) {
				mGame.key(KeyEvent.KEYCODE_BACK);
			}
			mGame.waitSeconds(0.1f);
		}
		return mPasture.getPlayTime() - start;
	}

	private List<PropSprite> props() {
		List<PropSprite> props = new ArrayList<PropSprite>();
		for (IPastureObject object : mPasture.getPastureObjects()) {
			if (object instanceof PropSprite) {
				props.add((PropSprite) object);
			}
		}
		return props;
	}

	private int count(Class<? extends ProtoProp> kind) {
		int n = 0;
		for (PropSprite sprite : props()) {
			if (sprite.prop.getClass() == kind) {
				n++;
			}
		}
		return n;
	}

	private PropSprite first(Class<? extends ProtoProp> kind) {
		for (PropSprite sprite : props()) {
			if (sprite.prop.getClass() == kind) {
				return sprite;
			}
		}
		return null;
	}

	/**
	 * A sheep of the flock standing idle, following no plan; the flock has just eaten and drunk
	 * its fill, so that none is busy with food or water. A sheep walking somewhere (it may walk
	 * for half a minute) is stopped where it stands: its walk's target is set there.
	 */
	private Sheep idleSheep() {
		for (Sheep sheep : mPasture.mSheep) {
			sheep.mMind.mNeedFood = -50f;
			sheep.mMind.mNeedDrink = -50f;
		}
		for (int i = 0; i < 1200; i++) {
			for (Sheep sheep : mPasture.mSheep) {
				if (sheep.parent() == null || sheep.mMind.mPlan != null) {
					continue;
				}
				if (sheep.isMovingOnGround()) {
					sheep.setTarget(sheep.getWorldPosition().x, sheep.getWorldPosition().y);
				}
				if (sheep.isIdling()) {
					return sheep;
				}
			}
			mGame.frames(1);
		}
		throw new AssertionError("no idle sheep");
	}

	/**
	 * Puts the prop down in front of the idle sheep, within the reach the sheep eats and drinks
	 * from (half the prop's width and 20 more), and the sheep, hungry or thirsty now, takes it
	 * (as its plan has it do with food or water at hand). Answers the prop's sprite.
	 */
	private PropSprite serve(Sheep sheep, MapGenerator.IPropGenerator generator, boolean drink) {
		PropSprite sprite = new PropSprite(mPasture);
		ProtoProp prop = generator.generate(sprite);
		float dx = 0.85f * (0.5f * prop.getDefaultFrame().rect().size.width + 20f);
		CGPoint s = sheep.getWorldPosition();
		float x = s.x + dx < mPasture.getPastureWidth() - 30f ? s.x + dx : s.x - dx;
		sprite.spawnAt(x, s.y, prop);
		mPasture.addProp(sprite);
		take(sheep, sprite, drink);
		return sprite;
	}

	private void take(Sheep sheep, PropSprite sprite, boolean drink) {
		if (drink) {
			sheep.mMind.mNeedDrink = 80f;
		} else {
			sheep.mMind.mNeedFood = 80f;
		}
		sheep.setConsumeObject(sprite);
		assertSame(sprite, sheep.getHitTarget());
		assertTrue(drink ? sheep.isDrinking() : sheep.isEating());
	}

	/** Taps the prop where the player sees it (screen pixels, origin top left). */
	private void tapProp(PropSprite sprite) {
		CGPoint p = sprite.getScreenPosition();
		float height = mPasture.getViewPortSize().height;
		mGame.tap(p.x, height - (p.y + 0.5f * sprite.getSizeOnScreen().height));
	}

	private static boolean shown(GameDriver game, String prefix) {
		for (GameDriver.Item item : game.items()) {
			if (item.node instanceof PropSprite && item.what != null && item.what.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	// ----------------------- the jobs ------------------------- //

	@Test
	public void newPastureHasGrassFlowersAndOtherProps() {
		enterPasture();
		assertTrue(count(GrassProp.class) >= 10);
		assertTrue(count(FlowerProp.class) >= 3);
		// two mushrooms (a sheep may have eaten one up already)
		assertTrue(count(FallenLog.class) >= 1 && count(FallenLog.class) <= 2);
		assertEquals(1, count(PuddleProp.class));
		assertTrue(count(IdleController.class) >= 1);
		for (PropSprite sprite : props()) {
			CGPoint p = sprite.getWorldPosition();
			assertTrue(p.x > 0 && p.x < mPasture.getPastureWidth() && p.y > 0 && p.y < mPasture.getPastureHeight());
			assertSame(mPasture, sprite.parent());
		}
		assertTrue(shown(mGame, "grass_"));
		assertTrue(shown(mGame, "flower_"));
	}

	@Test
	public void hungrySheepEatsGrassThatShrinksAndRegrows() {
		enterPasture();
		Sheep sheep = idleSheep();
		PropSprite grass = serve(sheep, sprite -> new GrassProp(sprite, 1), false);
		// a meal of three seconds takes 60 of its 100: it is short then
		for (int i = 0; i < 60 && grass.prop.getFoodSupply() > 45f; i++) {
			play(0.1f);
		}
		float left = grass.prop.getFoodSupply();
		assertTrue(left <= 45f);
		assertEquals("grass_02_short.png", grass.displayedFrame().name());
		assertTrue(sheep.mMind.mNeedFood < 80f);
		// once the sheep has had its fill, the grass grows back (by 1 a second)
		sheep.mMind.mNeedFood = -50f;
		boolean grew = false;
		for (int i = 0; i < 60 && !grew; i++) {
			play(0.1f);
			left = Math.min(left, grass.prop.getFoodSupply());
			grew = grass.prop.getFoodSupply() >= left + 1f;
		}
		assertTrue(grew);
	}

	@Test
	public void thirstySheepDrinksFromAPuddle() {
		enterPasture();
		Sheep sheep = idleSheep();
		PropSprite puddle = serve(sheep, sprite -> {
			PuddleProp water = new PuddleProp(sprite);
			water.setWater(100f);
			return water;
		}, true);
		float played = play(1);
		// 15 a second (or more, when the other sheep drinks too)
		assertTrue(puddle.prop.getWaterSupply() <= 100f - 14f * played);
		assertTrue(sheep.mMind.mNeedDrink < 80f);
	}

	@Test
	public void hiveBeesChaseASheepThatComesNear() {
		enterPasture();
		Sheep sheep = idleSheep();
		// the hive is put down in front of the sheep (as the shop's hive does, at a free place),
		// and the sheep, hungry, eats of the honey
		PropSprite hive = serve(sheep, sprite -> new BeeHiveProp(mPasture.itemFrameSupply, sprite), false);
		assertSame(hive, mPasture.getBeeHiveById(((BeeHiveProp) hive.prop).getHiveId()));
		assertTrue(((BeeHiveProp) hive.prop).isProtectedByBees());
		// the guards go for the eating sheep nearest the hive (this one, or another grazing nearer)
		Sheep stung = null;
		for (int i = 0; i < 10 && stung == null; i++) {
			play(0.1f);
			for (Sheep other : mPasture.mSheep) {
				stung = other.mMind.mBeeStung > 0f ? other : stung;
			}
		}
		assertNotNull(stung);
		assertFalse(((BeeHiveProp) hive.prop).isProtectedByBees());
		// the angry swarm flies after it
		play(1);
		boolean chased = false;
		for (IPastureObject object : mPasture.getPastureObjects()) {
			if (object instanceof HiveBees) {
				CGPoint b = ((HiveBees) object).getScreenPosition();
				CGPoint s = stung.getScreenPosition();
				chased |= Math.abs(b.x - s.x) < 40f && Math.abs(b.y - s.y) < 60f;
			}
		}
		assertTrue(chased);
	}

	@Test
	public void surpriseCakeHidesASheepAndLetsItOut() throws IOException {
		enterPasture();
		Sheep sheep = idleSheep();
		assertTrue(ItemContainer.getInstance().getItemById(ITEM_SURPRISE_CAKE).targetSheep(mPasture,
				mPasture.itemFrameSupply, sheep));
		PropSprite cake = first(SurpriseCakeProp.class);
		SurpriseCakeProp prop = (SurpriseCakeProp) cake.prop;
		mGame.waitSeconds(1);
		assertSame(sheep, prop.getSheep());
		assertNull(sheep.parent());
		assertFalse(prop.isEdible());
		tapProp(cake);
		// saved while the sheep pops out, it loads as a cake that can be eaten
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		cake.write(new DataOutputStream(bytes));
		PropSprite copy = new PropSprite(mPasture);
		assertTrue(copy.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		float food = copy.prop.getFoodSupply();
		copy.prop.consume(1f);
		assertTrue(copy.prop.getFoodSupply() < food);
		// the sheep pops out of the cake, jumps and is back on the pasture
		for (int i = 0; i < 30 && sheep.parent() == null; i++) {
			mGame.waitSeconds(0.25f);
		}
		assertSame(mPasture, sheep.parent());
		assertTrue(prop.isEdible());
		assertNull(prop.getSheep());
	}

	@Test
	public void propsSurviveSaveAndResume() {
		enterPasture();
		TreeMap<String, float[]> before = supplies();
		mGame.key(KeyEvent.KEYCODE_BACK).waitSeconds(1);
		mGame.tap("pause_button_menu.png").waitSeconds(1);
		mGame.restart().waitSeconds(2);
		mGame.tap("Start").waitSeconds(1);
		assertTrue(mGame.runningScene() instanceof ProfileScene);
		mGame.tap(130, 200);
		for (int i = 0; i < 300 && mGame.activity().getPastureScene() == null; i++) {
			mGame.frames(1);
		}
		mPasture = mGame.activity().getPastureScene();
		TreeMap<String, float[]> after = supplies();
		assertEquals(before.keySet(), after.keySet());
		for (String prop : before.keySet()) {
			// eaten, drunk and grown only as much as the moments before the save and after the
			// resume allowed
			assertEquals(prop, before.get(prop)[0], after.get(prop)[0], 10f);
			assertEquals(prop, before.get(prop)[1], after.get(prop)[1], 10f);
		}
		for (PropSprite sprite : props()) {
			assertSame(mPasture, sprite.parent());
		}
	}

	/** The props of the pasture by type and place, with their food and water. */
	private TreeMap<String, float[]> supplies() {
		TreeMap<String, float[]> supplies = new TreeMap<String, float[]>();
		for (PropSprite sprite : props()) {
			// (not by frame: grass eaten or grown past the half shows another)
			String place = String.format("%d %s at %.1f,%.1f", sprite.prop.getType(),
					sprite.prop.getClass().getSimpleName(), sprite.getWorldPosition().x, sprite.getWorldPosition().y);
			supplies.put(place, new float[] { sprite.prop.getFoodSupply(), sprite.prop.getWaterSupply() });
		}
		return supplies;
	}

	private static String place(PropSprite sprite) {
		// (the haunted house shows no frame outside the Halloween pasture)
		String frame = sprite.displayedFrame() == null ? "no frame" : sprite.displayedFrame().name();
		return String.format("%d %s %s at %.1f,%.1f", sprite.prop.getType(),
				sprite.prop.getClass().getSimpleName(), frame, sprite.getWorldPosition().x,
				sprite.getWorldPosition().y);
	}

	// ----------------------- the rules ------------------------- //

	/**
	 * Sows a prop of the generator at a free place away from the sheep. The flock has just been
	 * fed and watered, so that no sheep eats or drinks of it meanwhile.
	 */
	private PropSprite sow(MapGenerator.IPropGenerator generator) {
		for (Sheep sheep : mPasture.mSheep) {
			sheep.mMind.mNeedFood = -100f;
			sheep.mMind.mNeedDrink = -100f;
		}
		List<PropSprite> before = props();
		// as far from the sheep as the pasture allows, so that none comes by either
		float x = 0f;
		float far = -1f;
		for (float cx = 100f; cx < mPasture.getPastureWidth() - 100f; cx += 100f) {
			float near = Float.MAX_VALUE;
			for (Sheep sheep : mPasture.mSheep) {
				near = Math.min(near, Math.abs(sheep.getWorldPosition().x - cx));
			}
			if (near > far) {
				far = near;
				x = cx;
			}
		}
		float y = 0.5f * mPasture.getPastureHeight();
		int sown = 0;
		for (float radius = 100f; sown == 0 && radius < 1000f; radius *= 2f) {
			sown = mPasture.getMapGenerator().spreadSeeds(x, y, radius, generator, 1);
		}
		assertEquals(1, sown);
		// its first frame (a new prop's first update counts as rain) is over before the test
		mGame.frames(1);
		for (PropSprite sprite : props()) {
			if (!before.contains(sprite)) {
				return sprite;
			}
		}
		throw new AssertionError("nothing sown");
	}

	/** A cloud's rain on the prop: the shade circle of a raining cloud stands over it. */
	private CircleBody rainOver(PropSprite sprite) {
		CircleBody rain = new CircleBody(mPasture, 60f);
		rain.setSticky(true);
		rain.moveTo(sprite.getWorldPosition().x, sprite.getWorldPosition().y);
		return rain;
	}

	@Test
	public void grassIsEatenDownRegrowsAndGrowsFasterInRain() {
		enterPasture();
		PropSprite grass = sow(sprite -> new GrassProp(sprite, 2));
		String full = grass.displayedFrame().name();
		grass.prop.consume(1f);
		assertEquals(80f, grass.prop.getFoodSupply(), 0.01f);
		assertEquals(full, grass.displayedFrame().name());
		grass.prop.consume(2f);
		assertEquals(40f, grass.prop.getFoodSupply(), 0.01f);
		assertEquals(full.replace(".png", "_short.png"), grass.displayedFrame().name());
		grass.prop.consume(5f);
		assertEquals(0f, grass.prop.getFoodSupply(), 0.01f);
		// it stays on the pasture and grows back by 1 a second
		float played = play(2);
		assertEquals(played, grass.prop.getFoodSupply(), 0.1f);
		assertTrue(mPasture.getPastureObjects().contains(grass));
		// rain adds 10 a second
		float before = grass.prop.getFoodSupply();
		CircleBody rain = rainOver(grass);
		played = play(2);
		rain.release();
		assertEquals(before + 11f * played, grass.prop.getFoodSupply(), 0.5f);
		// and it never grows over full
		grass.prop.rain(20f);
		assertEquals(100f, grass.prop.getFoodSupply(), 0.01f);
		assertEquals(full, grass.displayedFrame().name());
	}

	@Test
	public void puddleIsFilledByRainDrainsAndIsDrunkDry() {
		enterPasture();
		PropSprite puddle = sow(sprite -> new PuddleProp(sprite));
		float start = puddle.prop.getWaterSupply();
		assertEquals(10f, start, 0.5f);
		CircleBody rain = rainOver(puddle);
		float played = play(2);
		rain.release();
		assertEquals(start + (11f - 0.25f) * played, puddle.prop.getWaterSupply(), 0.5f);
		// it dries slowly in the sun
		float before = puddle.prop.getWaterSupply();
		played = play(2);
		assertEquals(before - 0.25f * played, puddle.prop.getWaterSupply(), 0.05f);
		puddle.prop.rain(20f);
		assertEquals(100f, puddle.prop.getWaterSupply(), 0.01f);
		// drinking takes 15 a second; at 10 or less it is empty and goes
		puddle.prop.consume(2f);
		assertEquals(70f, puddle.prop.getWaterSupply(), 0.5f);
		puddle.prop.consume(4f);
		assertEquals(0f, puddle.prop.getWaterSupply(), 0.01f);
		play(1);
		assertFalse(mPasture.getPastureObjects().contains(puddle));
		assertNull(puddle.parent());
	}

	@Test
	public void grassSeedGrowsSoonerInRain() {
		enterPasture();
		PropSprite wet = sow(sprite -> new SeedProp(sprite, 3));
		PropSprite dry = sow(sprite -> new SeedProp(sprite, 4));
		CircleBody rain = rainOver(wet);
		play(1.5f);
		rain.release();
		assertTrue(wet.prop instanceof GrassProp);
		assertTrue(dry.prop instanceof SeedProp);
		assertTrue(mPasture.getPastureObjects().contains(wet));
	}

	@Test
	public void bestPropPointAvoidsSolidPropsAndStaysOnThePasture() {
		enterPasture();
		MapGenerator map = mPasture.getMapGenerator();
		CGPoint p = new CGPoint();
		// outside the pasture: moved onto it
		map.makeBestPropPoint(-50f, mPasture.getPastureHeight() + 50f, 70f, p);
		assertTrue(p.x > 0 && p.x < mPasture.getPastureWidth());
		assertTrue(p.y > 0 && p.y < mPasture.getPastureHeight());
		// on a solid cake: a place beside it, clear of it
		PropSprite cake = sow(sprite -> new CakeProp(mPasture.itemFrameSupply, sprite, 100f));
		CGPoint c = cake.getWorldPosition();
		assertTrue(map.makeBestPropPoint(c.x, c.y, 70f, p));
		float dx = p.x - c.x;
		float dy = 2f * (p.y - c.y);
		assertTrue(Math.sqrt(dx * dx + dy * dy) >= cake.getRadius());
		// no room within the radius: the point itself, and false
		assertFalse(map.makeBestPropPoint(c.x, c.y, 1f, p));
		assertEquals(c.x, p.x, 0.01f);
		assertEquals(c.y, p.y, 0.01f);
	}

	@Test
	public void propsWriteAndReadBack() throws IOException {
		enterPasture();
		List<PropSprite> sprites = props();
		// every other kind a save game knows, besides those of a new pasture
		ItemGraphics frames = mPasture.itemFrameSupply;
		MapGenerator.IPropGenerator[] kinds = {
			sprite -> new SeedProp(sprite, 7),
			sprite -> new FlowerProp(sprite, 8, true),
			sprite -> new Seedling(sprite),
			sprite -> new CakeProp(frames, sprite, 120f),
			sprite -> new RaspberryBushProp(frames, sprite),
			sprite -> {
				FruitTree tree = new FruitTree(sprite);
				tree.setTreeType(3);
				return tree;
			},
			sprite -> {
				FruitTree.Fruit pear = new FruitTree.Fruit(sprite);
				pear.setKind(4);
				return pear;
			},
			sprite -> new RoseBouquetProp(frames, sprite),
			sprite -> new CandyProp(frames, sprite, 75f, CandyProp.POISON_FACTOR),
			sprite -> new PumpkinProp(frames, sprite, 150f),
			sprite -> new ItemDropper(frames, sprite),
			sprite -> new Lamp(sprite),
			sprite -> new BeeHiveProp(frames, sprite),
			sprite -> new SurpriseCakeProp(frames, sprite, 350f),
			sprite -> new AndroidMusicProp(frames, sprite),
			sprite -> new AndroidBookProp(frames, sprite),
			sprite -> new AndroidTabletProp(frames, sprite),
			sprite -> new AndroidTvProp(frames, sprite)
		};
		for (MapGenerator.IPropGenerator kind : kinds) {
			sprites.add(sow(kind));
		}
		PropSprite grass = first(GrassProp.class);
		grass.prop.consume(2f);
		for (PropSprite sprite : sprites) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			sprite.write(new DataOutputStream(bytes));
			PropSprite copy = new PropSprite(mPasture);
			assertTrue(copy.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
			assertEquals(place(sprite), place(copy));
			assertEquals(sprite.prop.getFoodSupply(), copy.prop.getFoodSupply(), 0f);
			assertEquals(sprite.prop.getWaterSupply(), copy.prop.getWaterSupply(), 0f);
			assertEquals(sprite.prop.getClass(), copy.prop.getClass());
			assertSame(mPasture, copy.parent());
		}
		// a block of an unknown prop type reads as nothing
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeFloat(100f);
		out.writeFloat(100f);
		out.writeInt(5);
		out.writeShort(99);
		PropSprite unknown = new PropSprite(mPasture);
		assertFalse(unknown.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		assertNull(unknown.parent());
	}

	@Test
	public void weatherReachesProps() {
		enterPasture();
		PropSprite cake = sow(sprite -> new CakeProp(mPasture.itemFrameSupply, sprite, 100f));
		assertFalse(cake.prop.getBenefitsFromLightning());
		CircleBody rain = rainOver(cake);
		play(1.5f);
		rain.release();
		// the rain put the candle out; lightning lights it again
		assertTrue(cake.prop.getBenefitsFromLightning());
		cake.strikeByLightning(1, 2, 1);
		assertFalse(cake.prop.getBenefitsFromLightning());
		// a tornado blows it away
		cake.strikeByTornado();
		play(1);
		assertFalse(mPasture.getPastureObjects().contains(cake));
		assertNull(cake.parent());
		// lightning strikes a mushroom down
		PropSprite mushroom = first(FallenLog.class);
		mushroom.strikeByLightning(2, 2, 1);
		assertEquals(0f, mushroom.prop.getFoodSupply(), 0.01f);
		assertTrue(((EdibleProp) mushroom.prop).getPoisonFactor() > 0f);
		play(1);
		assertFalse(mPasture.getPastureObjects().contains(mushroom));
	}
}
