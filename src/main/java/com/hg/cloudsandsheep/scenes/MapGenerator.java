package com.hg.cloudsandsheep.scenes;

import app.actions.FallenLog;
import app.actions.IdleController;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.props.FlowerProp;
import com.hg.cloudsandsheep.objects.props.GrassProp;
import com.hg.cloudsandsheep.objects.props.PropFrameSupply;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.PuddleProp;

import java.util.ArrayList;

/**
 * The map of the pasture's props: lays out a new pasture (scenery of the scenario, grass,
 * flowers, a few mushrooms and a puddle), and finds free places for the props the player puts
 * down. Its PropFrameSupply loads the prop sheet when the generator is made, so the scene makes
 * it before anything asks for prop frames (the backgrounds of some scenarios use them too).
 */
public class MapGenerator {

	/**
	 * Makes the prop of a new PropSprite (for example a seed of the kind the shop item sells).
	 */
	public interface IPropGenerator {
		ProtoProp generate(PropSprite sprite);
	}

	/** Scenery tables of getSceneryFrames. */
	public static final int SCENERY_STUMPS = 0;
	public static final int SCENERY_STONES = 1;
	public static final int SCENERY_STONES_SMALL = 2;
	public static final int SCENERY_LOGS = 3;
	public static final int SCENERY_ODDS_FIELD = 4;
	public static final int SCENERY_ODDS_FARM = 5;
	public static final int SCENERY_ODDS_ROCK = 6;
	public static final int SCENERY_ODDS_WOOD = 7;
	public static final int SCENERY_ODDS_NATIVE_AMERICAN = 8;
	public static final int SCENERY_ODDS_PLAINS = 9;
	public static final int SCENERY_ODDS_PLAINS_STONES = 10;
	public static final int SCENERY_ODDS_JUNGLE = 11;
	public static final int SCENERY_ODDS_CASTLE = 12;

	/** Props keep this far from the pasture's left and right ends. */
	private static final float BORDER_X = 30f;
	/** ... and from its front and back edges. */
	private static final float BORDER_Y = 10f;
	/** Free room a new prop needs around it, besides the radius of its neighbours. */
	private static final float PROP_SPACING = 15f;
	/** y distances count twice, as the ground is seen at a flat angle. */
	private static final float Y_FACTOR = 2f;
	/** Rings and points per ring that makeBestPropPoint tries around the wanted point. */
	private static final int SEARCH_RINGS = 7;
	private static final int SEARCH_POINTS = 12;
	/** Tries per seed that spreadSeeds makes to find a free place. */
	private static final int SEED_TRIES = 10;

	/** Food and poison of a mushroom. */
	private static final float MUSHROOM_FOOD = 40f;
	private static final float MUSHROOM_POISON = 1f;

	/** Props of a new pasture, per 100 units of pasture width. */
	private static final float GRASS_PER_100 = 1.2f;
	private static final float FLOWERS_PER_100 = 0.4f;
	private static final float SCENERY_PER_100 = 0.5f;
	private static final int MUSHROOMS = 2;
	private static final int PUDDLES = 1;

	private final PastureScene mScene;
	private final PropFrameSupply mFrameSupply;
	private final CGPoint mPointBuf = new CGPoint();

	public MapGenerator(PastureScene scene) {
		mScene = scene;
		mFrameSupply = new PropFrameSupply();
	}

	public PropFrameSupply getFrameSupply() {
		return mFrameSupply;
	}

	// ----------------------- free places ------------------------- //

	private float clampX(float x) {
		return Math.max(BORDER_X, Math.min(mScene.getPastureWidth() - BORDER_X, x));
	}

	private float clampY(float y) {
		return Math.max(BORDER_Y, Math.min(mScene.getPastureHeight() - BORDER_Y, y));
	}

	/**
	 * The distance by which the point misses the props and items around it: negative when it lies
	 * on one. Only solid ones count unless all is set.
	 */
	private float clearance(float x, float y, float room, boolean all) {
		float best = Float.POSITIVE_INFINITY;
		for (int i = -1; i <= 1; i++) {
			ArrayList<ICollisionObject> chunk = mScene.collisionCheckerGround.getChunkFor(x, i).get(1);
			for (int k = 0, n = chunk.size(); k < n; k++) {
				ICollisionObject obj = chunk.get(k);
				if (!all && !obj.isSolid()) {
					continue;
				}
				CGPoint p = obj.getWorldPosition();
				float dx = p.x - x;
				float dy = (p.y - y) * Y_FACTOR;
				float d = (float) Math.sqrt(dx * dx + dy * dy) - obj.getRadius() - room;
				if (d < best) {
					best = d;
				}
			}
		}
		return best;
	}

	/**
	 * Finds the free place nearest to (x, y), at most radius away, where a prop can be put down:
	 * on the pasture and off every solid prop or item. The place goes into result; when there is
	 * none, result holds (x, y) moved onto the pasture and the answer is false.
	 */
	public boolean makeBestPropPoint(float x, float y, float radius, CGPoint result) {
		float cx = clampX(x);
		float cy = clampY(y);
		result.set(cx, cy);
		if (clearance(cx, cy, PROP_SPACING, false) >= 0) {
			return true;
		}
		for (int ring = 1; ring <= SEARCH_RINGS; ring++) {
			float r = radius * ring / SEARCH_RINGS;
			float bestDist = Float.POSITIVE_INFINITY;
			for (int i = 0; i < SEARCH_POINTS; i++) {
				double a = 2 * Math.PI * i / SEARCH_POINTS;
				float px = clampX(x + r * (float) Math.cos(a));
				float py = clampY(y + r * (float) Math.sin(a) / Y_FACTOR);
				if (clearance(px, py, PROP_SPACING, false) >= 0) {
					float dx = px - x;
					float dy = (py - y) * Y_FACTOR;
					float dist = dx * dx + dy * dy;
					if (dist < bestDist) {
						bestDist = dist;
						result.set(px, py);
					}
				}
			}
			if (bestDist != Float.POSITIVE_INFINITY) {
				return true;
			}
		}
		result.set(cx, cy);
		return false;
	}

	/**
	 * Sows up to count props of the generator at random free places within radius of (x, y),
	 * away from every other prop and item; answers how many were sown.
	 */
	public int spreadSeeds(float x, float y, float radius, IPropGenerator generator, int count) {
		int sown = 0;
		for (int s = 0; s < count; s++) {
			for (int t = 0; t < SEED_TRIES; t++) {
				double a = 2 * Math.PI * mScene.random.nextFloat();
				float r = radius * (float) Math.sqrt(mScene.random.nextFloat());
				float px = clampX(x + r * (float) Math.cos(a));
				float py = clampY(y + r * (float) Math.sin(a) / Y_FACTOR);
				if (clearance(px, py, PROP_SPACING, true) >= 0) {
					PropSprite sprite = new PropSprite(mScene);
					sprite.spawnAt(px, py, generator.generate(sprite));
					mScene.addProp(sprite);
					sown++;
					break;
				}
			}
		}
		return sown;
	}

	// ----------------------- the props ------------------------- //

	/**
	 * The frames of one scenery table (see SCENERY_...).
	 */
	public CCSpriteFrame[] getSceneryFrames(int table) {
		switch (table) {
		case SCENERY_STUMPS:
			return mFrameSupply.getStumps();
		case SCENERY_STONES:
			return mFrameSupply.getStones();
		case SCENERY_STONES_SMALL:
			return mFrameSupply.getStonesSmall();
		case SCENERY_LOGS:
			return mFrameSupply.getLogs();
		case SCENERY_ODDS_FIELD:
			return mFrameSupply.getOddsField();
		case SCENERY_ODDS_FARM:
			return mFrameSupply.getOddsFarm();
		case SCENERY_ODDS_ROCK:
			return mFrameSupply.getOddsRock();
		case SCENERY_ODDS_WOOD:
			return mFrameSupply.getOddsWood();
		case SCENERY_ODDS_NATIVE_AMERICAN:
			return mFrameSupply.getOddsNativeAmerican();
		case SCENERY_ODDS_PLAINS:
			return mFrameSupply.getOddsPlains();
		case SCENERY_ODDS_PLAINS_STONES:
			return mFrameSupply.getOddsPlainsStones();
		case SCENERY_ODDS_JUNGLE:
			return mFrameSupply.getOddsJungle();
		case SCENERY_ODDS_CASTLE:
			return mFrameSupply.getOddsCastle();
		default:
			return mFrameSupply.getStones();
		}
	}

	/**
	 * A poisonous mushroom; its look follows the seed.
	 */
	public FallenLog createMushroom(PropSprite sprite, int seed) {
		CCSpriteFrame[] frames = mFrameSupply.getMushrooms();
		FallenLog mushroom = new FallenLog(sprite, MUSHROOM_FOOD, null, MUSHROOM_POISON);
		mushroom.setSeed(seed);
		mushroom.setDefaultFrame(frames[seed % frames.length]);
		return mushroom;
	}

	/**
	 * The odds and ends that stand around on the pasture of a scenario (the table of the
	 * background's theme): 0 field, 1 plains, 2 and 3 rocks, 4 Native American camp, 5 and 9
	 * wood, 6 farm, 7 castle, 8 and 10 jungle; the others have none.
	 */
	private int getOddsTable(int scenario) {
		switch (scenario) {
		case 0:
			return SCENERY_ODDS_FIELD;
		case 1:
			return SCENERY_ODDS_PLAINS;
		case 2:
		case 3:
			return SCENERY_ODDS_ROCK;
		case 4:
			return SCENERY_ODDS_NATIVE_AMERICAN;
		case 5:
		case 9:
			return SCENERY_ODDS_WOOD;
		case 6:
			return SCENERY_ODDS_FARM;
		case 7:
			return SCENERY_ODDS_CASTLE;
		case 8:
		case 10:
			return SCENERY_ODDS_JUNGLE;
		default:
			return -1;
		}
	}

	// ----------------------- a new pasture ------------------------- //

	/**
	 * A random free place on the pasture for a prop with the given room around it, or null.
	 */
	private CGPoint randomFreePoint(float room) {
		for (int t = 0; t < 20; t++) {
			float x = BORDER_X + mScene.random.nextFloat() * (mScene.getPastureWidth() - 2 * BORDER_X);
			float y = BORDER_Y + mScene.random.nextFloat() * (mScene.getPastureHeight() - 2 * BORDER_Y);
			if (clearance(x, y, room, true) >= 0) {
				mPointBuf.set(x, y);
				return mPointBuf;
			}
		}
		return null;
	}

	private void place(CGPoint p, PropSprite sprite, ProtoProp prop) {
		sprite.spawnAt(p.x, p.y, prop);
		mScene.addProp(sprite);
	}

	private void placeScenery(int table, float room) {
		CCSpriteFrame[] frames = getSceneryFrames(table);
		if (frames.length == 0) {
			return;
		}
		CGPoint p = randomFreePoint(room);
		if (p != null) {
			PropSprite sprite = new PropSprite(mScene);
			IdleController scenery = new IdleController(sprite);
			scenery.setScenery(table, mScene.random.nextInt(frames.length));
			place(p, sprite, scenery);
		}
	}

	/**
	 * Lays out the props of a new pasture of the scenario: scenery first (stumps, stones, a log
	 * and the scenario's odds and ends), then grass and flowers between them, a few mushrooms and
	 * a puddle.
	 */
	public void createNewPasture(int scenario) {
		float hundreds = mScene.getPastureWidth() / 100f;
		int scenery = Math.max(1, Math.round(SCENERY_PER_100 * hundreds));
		int odds = getOddsTable(scenario);
		for (int i = 0; i < scenery; i++) {
			int table;
			if (odds >= 0 && i % 2 == 0) {
				table = odds;
			} else {
				table = SCENERY_STUMPS + mScene.random.nextInt(SCENERY_LOGS + 1);
			}
			placeScenery(table, 40f);
		}
		if (odds == SCENERY_ODDS_PLAINS) {
			placeScenery(SCENERY_ODDS_PLAINS_STONES, 20f);
		}
		int grass = Math.round(GRASS_PER_100 * hundreds);
		for (int i = 0; i < grass; i++) {
			CGPoint p = randomFreePoint(PROP_SPACING);
			if (p != null) {
				PropSprite sprite = new PropSprite(mScene);
				place(p, sprite, new GrassProp(sprite, mScene.random.nextInt(99991)));
			}
		}
		int flowers = Math.round(FLOWERS_PER_100 * hundreds);
		for (int i = 0; i < flowers; i++) {
			CGPoint p = randomFreePoint(PROP_SPACING);
			if (p != null) {
				PropSprite sprite = new PropSprite(mScene);
				place(p, sprite, new FlowerProp(sprite, mScene.random.nextInt(99991), false));
			}
		}
		for (int i = 0; i < MUSHROOMS; i++) {
			CGPoint p = randomFreePoint(PROP_SPACING);
			if (p != null) {
				PropSprite sprite = new PropSprite(mScene);
				place(p, sprite, createMushroom(sprite, mScene.random.nextInt(99991)));
			}
		}
		for (int i = 0; i < PUDDLES; i++) {
			CGPoint p = randomFreePoint(30f);
			if (p != null) {
				PropSprite sprite = new PropSprite(mScene);
				PuddleProp puddle = new PuddleProp(sprite);
				puddle.setWater(100);
				place(p, sprite, puddle);
			}
		}
	}
}
