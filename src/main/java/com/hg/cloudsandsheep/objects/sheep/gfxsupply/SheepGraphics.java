/*
 * Builds the sprite frames and animations of one sheep type from names in the shared cocos2d frame
 * cache. The constructor fixes a name prefix from the type. frame() appends a part and pose to it,
 * and show() wraps the frames it finds in a single animate action. fillAnimations maps each
 * animation id through bodyPose and headPose to body, head, eyes and tail actions and stores them
 * in the caller's table. The weighted idle tables and the Frames getters serve the sheep directly,
 * and dispose empties the table again.
 */
package com.hg.cloudsandsheep.objects.sheep.gfxsupply;

import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;
import java.util.List;

/**
 * Sprite frames and animations of one sheep type (0..7: +1 female, +2 adult, +4 black), from the
 * sheep sheets. Written from its callers (SheepAction and Sheep). Frame names are
 * "sheep_{white|black}_{lamb|adult}_{part}_{pose}.png", listed in /work/notes/SHEEP_FRAMES.md.
 * The sheep's parts (Sheep field names): the sheep sprite itself is the body, bodySprite the tail,
 * shadowSprite the head, tailSprite the eyes, extraSprite the head effects.
 */
public class SheepGraphics implements ISheepConstants {

	/** Default placement of the parts relative to the body. */
	public static final CGGeometry.CGPoint origin = CGGeometry.CGPointMake(0.0f, 0.0f);

	// Idle tables: {animation id, weight}, picked by weighted chance while the sheep stands.
	public static final int[][] DEFAULT_FRAMES = { { ID_ANIMATION_IDLE_BLINKING, 3 }, { ID_ANIMATION_IDLE_SNIFF, 2 },
			{ ID_ANIMATION_IDLE_LOOKING_LEFT, 1 }, { ID_ANIMATION_IDLE_LOOKING_RIGHT, 1 },
			{ ID_ANIMATION_IDLE_LOOKING_CAMERA, 1 }, { ID_ANIMATION_IDLE_MAEH_DEFAULT, 1 } };
	/**
	 * The numbers in these names match the condition codes of SheepMind.getState (2 hungry, 5
	 * loving, 6 thirsty, 8 tired, 10 poisoned, 12 shivering, 13 overheated). With weights 2 and 1,
	 * the first animation gets 2 of 3 picks.
	 */
	public static final int[][] KIND_2_FRAMES = { { ID_ANIMATION_IDLE_HUNGRY, 2 }, { ID_ANIMATION_HUNGRY, 1 } };
	/**
	 * These entries hold the very same array object as DEFAULT_FRAMES, not copies.
	 */
	public static final int[][] KIND_3_FRAMES = DEFAULT_FRAMES;
	public static final int[][] KIND_4_FRAMES = DEFAULT_FRAMES;
	public static final int[][] KIND_5_FRAMES = { { ID_ANIMATION_IDLE_LOVING, 2 }, { ID_ANIMATION_LOVING, 1 } };
	public static final int[][] KIND_6_FRAMES = { { ID_ANIMATION_IDLE_THIRSTY, 2 }, { ID_ANIMATION_THIRSTY, 1 } };
	public static final int[][] KIND_7_FRAMES = DEFAULT_FRAMES;
	public static final int[][] KIND_8_FRAMES = { { ID_ANIMATION_IDLE_TIRED, 2 }, { ID_ANIMATION_IDLE_BLINKING_TIRED, 1 } };
	public static final int[][] KIND_9_FRAMES = DEFAULT_FRAMES;
	public static final int[][] KIND_10_FRAMES = { { ID_ANIMATION_POISONED, 1 } };
	public static final int[][] KIND_12_FRAMES = { { ID_ANIMATION_SHIVERING, 2 }, { ID_ANIMATION_IDLE_SNEEZE, 1 } };
	public static final int[][] KIND_13_FRAMES = { { ID_ANIMATION_IDLE_OVERHEATED, 2 }, { ID_ANIMATION_OVERHEATED, 1 } };
	public static final int[][] KIND_14_FRAMES = { { ID_ANIMATION_IDLE_MAEH_HAPPY, 1 }, { ID_ANIMATION_IDLE_LOOKING_CAMERA_HAPPY, 1 } };
	/**
	 * The angry counterpart of KIND_14_FRAMES, with equal weights for each.
	 */
	public static final int[][] KIND_14_ALT_FRAMES = { { ID_ANIMATION_IDLE_MAEH_ANGRY, 1 }, { ID_ANIMATION_IDLE_LOOKING_CAMERA_ANGRY, 1 } };
	public static final int[][] KIND_15_FRAMES = DEFAULT_FRAMES;
	/**
	 * More names for existing tables; only secondModePaths is a table of its own.
	 */
	public static final int[][] defaultPaths = DEFAULT_FRAMES;
	public static final int[][] firstModePaths = DEFAULT_FRAMES;
	/**
	 * Blinking has weight 2 against 1 for the paranoid look, so it gets two thirds of the picks.
	 */
	public static final int[][] secondModePaths = { { ID_ANIMATION_IDLE_LOOKING_PARANOID, 1 }, { ID_ANIMATION_IDLE_BLINKING, 2 } };
	public static final int[][] secondModeFewPaths = secondModePaths;
	public static final int[][] secondModeManyPaths = secondModePaths;
	public static final int[][] thirdModePaths = DEFAULT_FRAMES;

	/** The part lists one animation runs (SheepAction), plus the frames and placement it shows. */
	public static class SheepAnimation {
		public List<CCAction> body;
		public List<CCAction> tail;
		public List<CCAction> head;
		public List<CCAction> headFx;
		public List<CCAction> eyes;
		public CCSpriteFrame selfFrame;
		public CCSpriteFrame tailFrame;
		public CCSpriteFrame shadowFrame;
		public CCSpriteFrame bodyFrame;
		public CCSpriteFrame extraFrame;
		public CGGeometry.CGPoint placePoint;
		public CGGeometry.CGPoint spritePoint;
		public boolean visible;
		public boolean loop;
		public int id;
		public int tag;
		public int priority;
		public float duration;

		/**
		 * Only duration, visible and loop are set here. The action lists and frames stay null, and
		 * id, tag and priority stay 0, until fillAnimations or a caller fills them.
		 */
		public SheepAnimation(float duration, boolean visible, boolean loop) {
			this.duration = duration;
			this.visible = visible;
			this.loop = loop;
		}
	}

	/** The frame getters the sheep asks for; frames, frameCache, sprites, spriteFrames and sheet are all this. */
	public class Frames {
		/**
		 * Each getter looks its frame up in the cache on every call. Several share a name:
		 * getDefaultFrame, getBodyFrame and getPrimaryFrame all give body "standing".
		 */
		public CCSpriteFrame getDefaultFrame() { return frame("body", "standing"); }
		public CCSpriteFrame getIdleFrame() { return frame("tail", "normal"); }
		public CCSpriteFrame getWalkFrame() { return frame("head", "normal"); }
		public CCSpriteFrame getSitFrame() { return frame("eyes", "open"); }
		/**
		 * The blank and large-shadow frames skip mPrefix, so every sheep type gets the same ones.
		 */
		public CCSpriteFrame getBlankFrame() { return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png"); }
		public CCSpriteFrame getBodyFrame() { return frame("body", "standing"); }
		public CCSpriteFrame getRestFrameA() { return frame("body", "lying"); }
		public CCSpriteFrame getRestFrameB() { return frame("head", "sleeping"); }
		public CCSpriteFrame getShotFrame() { return frame("body", "rolled"); }
		public CCSpriteFrame getBusyShotFrame() { return frame("body", "rolled_drenched"); }
		public CCSpriteFrame getOverlayFrame() { return frame("headfx", "stars"); }
		public CCSpriteFrame getAccentFrame() { return frame("headfx", "sweat"); }
		public CCSpriteFrame getChargeFrameA() { return frame("body", "charged"); }
		public CCSpriteFrame getChargeFrameB() { return frame("head", "charged"); }
		public CCSpriteFrame getChargeBodyFrame() { return frame("body", "charged"); }
		public CCSpriteFrame getBusyChargeBodyFrame() { return frame("body", "charged_drenched"); }
		public CCSpriteFrame getChargeOverlayFrame() { return frame("headfx", "sparks"); }
		public CCSpriteFrame getBusyChargeOverlayFrame() { return frame("headfx", "sparks_drenched"); }
		public CCSpriteFrame getChargeBackFrame() { return frame("tail", "charged"); }
		/**
		 * A new point on each call, for the centre of the sprite.
		 */
		public CGGeometry.CGPoint getChargeAnchor() { return CGGeometry.CGPointMake(0.5f, 0.5f); }
		public CCSpriteFrame getPrimaryFrame() { return frame("body", "standing"); }
		public CCSpriteFrame getSecondaryFrame() { return frame("tail", "normal"); }
		public CCSpriteFrame largeShadowFrame() { return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shadow1_3_normal.png"); }
		/**
		 * The same two walking frames that fillAnimations loops for walking ids.
		 */
		public CCSpriteFrame[] animationFrames() { return new CCSpriteFrame[] { frame("body", "walking01"), frame("body", "walking02") }; }
	}

	private final String mPrefix;
	/**
	 * All five fields name this single Frames instance.
	 */
	public final Frames frames = new Frames();
	public final Frames frameCache = frames;
	public final Frames sprites = frames;
	public final Frames spriteFrames = frames;
	public final Frames sheet = frames;

	/** type: the sheep type 0..7. */
	public SheepGraphics(int type) {
		// Bit 4 picks the colour and bit 2 the age; bit 1 never enters the name. Type 6 (binary
		// 110) gives "sheep_black_adult_", and type 5 (101) gives "sheep_black_lamb_". Female and
		// male sheep of the same colour and age share their frames.
		mPrefix = "sheep_" + (type >= 4 ? "black" : "white") + "_" + ((type & 2) != 0 ? "adult" : "lamb") + "_";
	}

	private CCSpriteFrame frame(String part, String pose) {
		// For type 0 with part "body" and pose "standing", this asks for
		// "sheep_white_lamb_body_standing.png".
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(mPrefix + part + "_" + pose + ".png");
	}

	/**
	 * Null frames are dropped, so a pose missing from the cache only shortens the animation.
	 */
	private List<CCAction> show(CCSpriteFrame... f) {
		ArrayList<CCSpriteFrame> list = new ArrayList<>();
		for (CCSpriteFrame x : f) {
			if (x != null) {
				list.add(x);
			}
		}
		ArrayList<CCAction> actions = new ArrayList<>();
		// With nothing left, the caller gets an empty list, not null, and that part shows no
		// action.
		if (list.isEmpty()) {
			return actions;
		}
		// Each frame shows for 0.2 s, so the two walking frames make a 0.4 s cycle.
		CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, list, 0.2f);
		actions.add(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim, false));
		return actions;
	}

	/** The body pose an animation id shows. */
	private String bodyPose(int id) {
		switch (id) {
			// Bare numbers are ids that have no named constant here; they get the walking body
			// like the named ones.
			case ID_ANIMATION_WALKING: case ID_ANIMATION_WALKING_BLINKING: case ID_ANIMATION_IDLE_WALKING_LOVING:
			case 73: case 75: case 77: case 79: case ID_ANIMATION_WALKING_OVERHEATED: case 83: case 116:
				return "walking01";
			// 56 is also in headPose's sleeping list, so that id pairs the lying body with the
			// sleeping head.
			case ID_ANIMATION_ACTION_GO_TO_SLEEP: case ID_ANIMATION_ACTION_SLEEP: case ID_ANIMATION_ACTION_GO_TO_SLEEP_DRENCHED: case 56:
				return "lying";
			case ID_ANIMATION_ACTION_PICKED_UP: case ID_ANIMATION_ACTION_PICKED_UP_DRENCHED: case ID_ANIMATION_ACTION_FLYING:
				return "hanging";
			case ID_ANIMATION_ACTION_DYING: case ID_ANIMATION_ACTION_DYING_DRENCHED:
				return "dying";
			case ID_ANIMATION_ACTION_ROLL: case ID_ANIMATION_ACTION_ROLL_END_START: case ID_ANIMATION_ACTION_ROLL_END_MAIN:
			case ID_ANIMATION_ACTION_ROLL_END_START_DRENCHED: case ID_ANIMATION_ACTION_ROLL_END_MAIN_DRENCHED:
				return "rolled";
			case ID_ANIMATION_ACTION_DANCING1: case ID_ANIMATION_ACTION_DANCING2: case ID_ANIMATION_ACTION_DANCING_DRENCHED1: case ID_ANIMATION_ACTION_DANCING_DRENCHED2:
				return "dancing";
			default:
				return "standing";
		}
	}

	/** The head pose an animation id shows. */
	private String headPose(int id) {
		switch (id) {
			case ID_ANIMATION_ACTION_EATING: case ID_ANIMATION_ACTION_CHEWING:
				return "eating";
			case ID_ANIMATION_ACTION_DRINKING:
				return "drinking";
			case ID_ANIMATION_ACTION_GO_TO_SLEEP: case ID_ANIMATION_ACTION_SLEEP: case ID_ANIMATION_ACTION_GO_TO_SLEEP_DRENCHED: case 56:
				return "sleeping";
			case ID_ANIMATION_ACTION_KISSING_FRONT: case ID_ANIMATION_ACTION_KISSING_BACK: case ID_ANIMATION_ACTION_KISSING_FRONT_DRENCHED: case ID_ANIMATION_ACTION_KISSING_BACK_DRENCHED:
				return "kissing";
			case ID_ANIMATION_HAPPY_STANDING_HEAD: case ID_ANIMATION_IDLE_MAEH_HAPPY: case ID_ANIMATION_IDLE_LOOKING_CAMERA_HAPPY: case ID_ANIMATION_CHARGE_HAPPY:
				return "happy";
			case ID_ANIMATION_ANGRY_STANDING_HEAD: case ID_ANIMATION_ANGRY_BLINKING: case ID_ANIMATION_IDLE_MAEH_ANGRY: case ID_ANIMATION_IDLE_LOOKING_CAMERA_ANGRY:
			case ID_ANIMATION_CHARGE_ANGRY: case ID_ANIMATION_TRIGGERED_LIGHTNING_ANGRY:
				return "angry";
			case ID_ANIMATION_IDLE_LOOKING_CAMERA:
				return "camera";
			default:
				return "normal";
		}
	}

	/** Builds the animation of every id 1..118 into the sheep's table. */
	public void fillAnimations(SparseArray<SheepAnimation> table) {
		// Covers 118 ids; put replaces any entry the table already holds under the same id.
		for (int id = 1; id <= 118; id++) {
			// Walking-body ids, standing and sleep loop with infinite duration. Every other id
			// gets a 1.5 s one-shot. Each entry starts with visible false.
			boolean loop = bodyPose(id).startsWith("walking") || id == ID_ANIMATION_STANDING || id == ID_ANIMATION_ACTION_SLEEP;
			SheepAnimation a = new SheepAnimation(loop ? Float.POSITIVE_INFINITY : 1.5f, false, loop);
			a.id = id;
			a.tag = id;
			String body = bodyPose(id);
			// Only the walking pose has two frames; each other body pose is a single frame.
			if (body.equals("walking01")) {
				a.body = show(frame("body", "walking01"), frame("body", "walking02"));
			} else {
				a.body = show(frame("body", body));
			}
			a.head = show(frame("head", headPose(id)));
			// Any id with the sleeping head pose also alternates its eyes between open and closed,
			// just like the blinking ids.
			boolean closed = id == ID_ANIMATION_IDLE_BLINKING || id == ID_ANIMATION_WALKING_BLINKING || id == ID_ANIMATION_ANGRY_BLINKING
					|| id == ID_ANIMATION_IDLE_BLINKING_TIRED || headPose(id).equals("sleeping");
			a.eyes = closed ? show(frame("eyes", "open"), frame("eyes", "closed")) : show(frame("eyes", "open"));
			a.tail = show(frame("tail", "normal"));
			// Unlike the other lists, which are empty at worst, headFx is left null, so readers
			// must check it before use.
			a.headFx = null;
			table.put(id, a);
		}
	}

	/** The sheep is gone: its table is dropped. */
	public void dispose(SparseArray<SheepAnimation> table, PastureScene scene) {
		// Clearing drops every animation the sheep held; SheepGraphics keeps no reference to the
		// table.
		table.clear();
	}
}
