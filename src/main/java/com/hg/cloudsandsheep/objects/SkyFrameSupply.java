package com.hg.cloudsandsheep.objects;

import android.util.SparseArray;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.TextureWatch;

import java.util.ArrayList;

/**
 * Frames and state animations of the sky: the cloud bodies by size category, their tilt frames
 * while dragged, the lightning bolt and the cloud shadow, and the segments of a sunray. The
 * frames live in the cloud sheets, which are loaded here.
 */
public class SkyFrameSupply {

	/** State keys of the cloud animations, as the cloud runs them. */
	public static final int ACTION_THUNDER_WARNING = 2;
	public static final int ACTION_STRIKE = 3;
	public static final int ACTION_BOLT = 4;
	public static final int ACTION_RAIN = 5;

	private static final String[] SMALL_CLOUDS = { "cloud_s01_01.png", "cloud_s01_02.png", "cloud_s01_03.png",
			"cloud_s01_04.png", "cloud_s01_05.png", "cloud_s01_06.png", "cloud_s01_07.png" };
	private static final String[] PAIR_CLOUDS = { "cloud_s02_01.png", "cloud_s02_02.png", "cloud_s02_03.png" };

	/** Tilt frames per size category 4, 8 and 16: index 0..2 tilt left 1..3, 3..5 tilt right 1..3. */
	private static final String[] TILT_4 = { "cloud_s04_1_left1.png", "cloud_s04_1_left2.png", "cloud_s04_1_left3.png",
			"cloud_s04_1_right1.png", "cloud_s04_1_right2.png", "cloud_s04_1_right3.png" };
	private static final String[] TILT_8 = { "cloud_s08_1_left1.png", "cloud_s08_1_left2.png", "cloud_s08_1_left3.png",
			"cloud_s08_1_right1.png", "cloud_s08_1_right2.png", "cloud_s08_1_right3.png" };
	private static final String[] TILT_16 = { "cloud_s16_left1.png", "cloud_s16_left2.png", "cloud_s16_left3.png",
			"cloud_s16_right1.png", "cloud_s16_right2.png", "cloud_s16_right3.png" };

	private static final String[] SUNRAY_EDGES = { "sunray_edge1.png", "sunray_edge2.png" };
	/** Two layers of five segments, row-major. */
	private static final String[] SUNRAY_RINGS = { "sunray_ring1_01.png", "sunray_ring1_02.png", "sunray_ring1_03.png",
			"sunray_ring1_04.png", "sunray_ring1_05.png", "sunray_ring2_01.png", "sunray_ring2_02.png",
			"sunray_ring2_03.png", "sunray_ring2_04.png", "sunray_ring2_05.png" };

	private final CCSpriteFrameCache mCache;

	/**
	 * An animation a cloud runs for one of its states. Each run makes a fresh action tagged with the
	 * state key, so the cloud can stop it by that tag.
	 */
	public abstract static class StateAction {
		public final int tag;
		/** Seconds until the animation has done its work (0 for one that loops). */
		public final float duration;

		StateAction(int tag, float duration) {
			this.tag = tag;
			this.duration = duration;
		}

		protected abstract CCAction create();

		public void run(CCNode target) {
			CCAction action = create();
			action.setTag(tag);
			target.runAction(action);
		}
	}

	public SkyFrameSupply() {
		TextureWatch.getInstance().load(TextureWatch.ID_CLOUDS);
		mCache = CCSpriteFrameCache.sharedSpriteFrameCache();
	}

	/**
	 * The body of a cloud of the size category (1, 2, 4, 8, 16); the seed picks the variant of the
	 * small ones.
	 */
	public CCSpriteFrame frameFor(int sizeCategory, int seed) {
		switch (sizeCategory) {
		case 1:
			return mCache.spriteFrameByName(SMALL_CLOUDS[seed % SMALL_CLOUDS.length]);
		case 2:
			return mCache.spriteFrameByName(PAIR_CLOUDS[seed % PAIR_CLOUDS.length]);
		case 4:
			return mCache.spriteFrameByName("cloud_s04_1_normal.png");
		case 8:
			return mCache.spriteFrameByName("cloud_s08_1_normal.png");
		default:
			return mCache.spriteFrameByName("cloud_s16_normal.png");
		}
	}

	/**
	 * The body tilted by the sway counter: positive tilts left, negative right, 0 is upright. Only
	 * the categories 4, 8 and 16 tilt.
	 */
	public CCSpriteFrame tiltFrame(int sizeCategory, int sway) {
		String[] names;
		switch (sizeCategory) {
		case 4:
			names = TILT_4;
			break;
		case 8:
			names = TILT_8;
			break;
		case 16:
			names = TILT_16;
			break;
		default:
			return frameFor(sizeCategory, 0);
		}
		if (sway == 0) {
			return frameFor(sizeCategory, 0);
		}
		int step = Math.min(3, Math.abs(sway));
		return mCache.spriteFrameByName(names[(sway > 0 ? 0 : 3) + step - 1]);
	}

	/** The lightning bolt, hanging down from its top centre. */
	public CCSpriteFrame boltFrame() {
		return mCache.spriteFrameByName("cloud_lightning.png");
	}

	public CCSpriteFrame shadowFrame() {
		return mCache.spriteFrameByName("cloud_shadow.png");
	}

	/**
	 * Fills the cloud's animations by state key: the thunder warning and the strike of a
	 * thundercloud, the bolt, and the rain wobble.
	 */
	public void fillActions(SparseArray<StateAction> actions) {
		actions.put(ACTION_THUNDER_WARNING, new StateAction(ACTION_THUNDER_WARNING, 0.8f) {
			@Override
			protected CCAction create() {
				// The cloud shakes twice before it strikes.
				return CCActionInterval.CCSequence.actions(rotate(0.1f, -4f), rotate(0.2f, 8f), rotate(0.1f, -4f),
						rotate(0.1f, -4f), rotate(0.2f, 8f), rotate(0.1f, -4f));
			}
		});
		actions.put(ACTION_STRIKE, new StateAction(ACTION_STRIKE, 0.6f) {
			@Override
			protected CCAction create() {
				// Swells while the bolt comes down, and settles when it hits.
				CCActionInterval.CCScaleBy swell = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.3f, 1.1f, 0.9f);
				return CCActionInterval.CCSequence.actions(swell, swell.reverse());
			}
		});
		actions.put(ACTION_BOLT, new StateAction(ACTION_BOLT, 0.6f) {
			@Override
			protected CCAction create() {
				// Shoots down from the cloud, flickers and is gone.
				CCActionInterval.CCScaleTo down = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1f, 1f);
				CCActionInterval.CCDelayTime hold = CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.4f);
				CCActionInterval.CCScaleTo up = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 0.5f, 0f);
				return CCActionInterval.CCSequence.actions(down, hold, up, CCAction.action(CCActionInstant.CCHide.class));
			}
		});
		actions.put(ACTION_RAIN, new StateAction(ACTION_RAIN, 0f) {
			@Override
			protected CCAction create() {
				// Breathes slowly while it rains.
				CCActionInterval.CCScaleBy wobble = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.5f, 1.03f, 0.97f);
				return CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
						CCActionInterval.CCSequence.actions(wobble, wobble.reverse()));
			}
		});
	}

	private static CCActionInterval.CCRotateBy rotate(float duration, float angle) {
		return CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class, duration, angle);
	}

	/** The two edge layers of a sunray. */
	public ArrayList<CCSpriteFrame> getEdgeFrames() {
		return frames(SUNRAY_EDGES);
	}

	/** The five segments of each of the two layers of a sunray, layer by layer. */
	public ArrayList<CCSpriteFrame> getRingFrames() {
		return frames(SUNRAY_RINGS);
	}

	/** The warm spot a sunray makes on the ground. */
	public CCSpriteFrame getCenterFrame() {
		return mCache.spriteFrameByName("sunray_center.png");
	}

	private ArrayList<CCSpriteFrame> frames(String[] names) {
		ArrayList<CCSpriteFrame> result = new ArrayList<CCSpriteFrame>(names.length);
		for (String name : names) {
			result.add(mCache.spriteFrameByName(name));
		}
		return result;
	}
}
