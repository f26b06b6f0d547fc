/*
 * Grows a cloud on the pasture, lets the player drag it, pulls a nearby free Cloud toward it and
 * merges the two into a newborn sheep. initAt places the node, registers it with the scene and
 * starts growth; update then drives an integer state machine through growing, seeking, merging
 * (8), birth, exit and removal (6). Touch callbacks only record touchState and push deltas, which
 * applyMovement consumes once per update. Position is kept in world coordinates;
 * forcePositionUpdate maps it to screenPos and keeps the sky collision grid's zone in step, and
 * cleanup hands that zone back to deregister. write and read persist position, scale and whether
 * the cloud is still alive.
 */
package app.player;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;

import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import app.effects.EffectFrames;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class CloudEntity extends CCNode implements IInteractiveObject, ICollisionObject, ISoundObject, IPastureObject {

	/**
	 * Untextured yellow fan drawn additively around the merging cloud; it rotates, widens and
	 * fades on its own schedule and removes itself once fully transparent.
	 */
	public static class Swirl extends CCNode implements CCProtocols.CCRGBAProtocol {
		
		/**
		 * Radius the inner vertices are pushed out to; it grows every update and is clamped there
		 * to between radius and 2000.
		 */
		protected float spread = 0;
		/**
		 * Drawing alpha, also exposed as opacity on a 0–255 scale; the starting 0.3 reports as
		 * round(76.5) = 77.
		 */
		protected float alpha = 0.3f;
		protected float radius;
		
		/**
		 * Direct buffer handed to glVertexPointer; update rewrites some of its vertices in place
		 * each frame.
		 */
		protected FloatBuffer buffer;
		/**
		 * Unscaled copy of the layout; update multiplies its unit-circle entries by the current
		 * radius, so scaling never compounds from frame to frame.
		 */
		protected float[] baseVerts;
		
		protected Swirl() {
			// Lays out a triangle fan: a centre vertex at the origin followed by 11 segments of
			// four vertices each, 90 floats or 45 vertices. Eleven segments of d radians cover 11
			// × 0.5711987 ≈ 6.2832, a full turn, and each segment's second vertex sits one third
			// of a segment (0.19039957 = d/3) past its start.
			radius = 35 * CCMacros.CC_CONTENT_SCALE_FACTOR();
			spread = 1.5f * radius;
			int r = 11;
			// angular width of one segment
			float d = 0.5711987f;
			float x0, y0, x1, y1, x3, y3;
			
			x0 = (float) Math.cos(0);
			y0 = (float) Math.sin(0);
			
			// Two floats for the centre plus 11 × 4 × 2 for the segments.
			float[] verts = new float[r * 4 * 2 + 2];
			baseVerts = new float[verts.length];
			verts[0] = 0;
			verts[1] = 0;
			baseVerts[0] = 0;
			baseVerts[1] = 0;
			for (int i = 0; i < r; i++) {
				float start = i * d;
				x1 = (float) Math.cos(0.19039957f + start);
				y1 = (float) Math.sin(0.19039957f + start);
				x3 = (float) Math.cos(start + d);
				y3 = (float) Math.sin(start + d);
				// Vertices 0 and 1 are unit directions that update scales by the growing spread,
				// while 2 and 3 stay fixed at radius; vertex 0 reuses the previous segment's end
				// so consecutive segments join.
				setVertex(verts, i, 0, x0, y0);
				setVertex(verts, i, 1, x1, y1);
				setVertex(verts, i, 2, x1 * radius, y1 * radius);
				setVertex(verts, i, 3, x3 * radius, y3 * radius);
				x0 = x3;
				y0 = y3;
			}
			
			buffer = toFloatBuffer(verts);
		}
			
		protected FloatBuffer toFloatBuffer(float[] a) {
			// GL reads this memory through a native pointer, so the buffer is direct and in native
			// byte order, and it is rewound so drawing starts at the first float.
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(a.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			FloatBuffer floatBuf = byteBuf.asFloatBuffer();
			floatBuf.put(a);
			((Buffer) floatBuf).position(0);
			return floatBuf;
		}
		
		protected void setVertex(float[] a, int index, int vert, float x, float y) {
			// Skips the two centre floats, then eight floats per segment and two per vertex:
			// segment 2, vertex 3 gives (2·4 + 3)·2 + 2 = 24.
			index = (index * 4 + vert) * 2 + 2;
			a[index + 0] = x;
			a[index + 1] = y;
			baseVerts[index + 0] = x;
			baseVerts[index + 1] = y;
		}
		
		/* (non-Javadoc)
		 * @see com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol#color()
		 */
		@Override
		public CCTypes.ccColor3B color() {
			return null;
		}

		/* (non-Javadoc)
		 * @see com.hg.android.cocos2d.CCNode#draw()
		 */
		@Override
		public void draw() {
			// Texturing and per-vertex colour are switched off so the fan takes the flat
			// glColor4f, and the SRC_ALPHA, ONE blend adds its light onto whatever lies below.
			GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);
			GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE);
			
			GLES10.glColor4f(1, 1, 0, alpha);
			GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, buffer);
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_FAN, 0, baseVerts.length / 2);
			
			// Puts back white colour, the premultiplied-alpha blend and the client states and
			// texture switched off above, for the sprites drawn after this node.
			GLES10.glColor4f(1, 1, 1, 1);
			GLES10.glBlendFunc(GLES10.GL_ONE,  GLES10.GL_ONE_MINUS_SRC_ALPHA);
			GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		}
		
		/* (non-Javadoc)
		 * @see com.hg.android.cocos2d.CCNode#onEnter()
		 */
		@Override
		public void onEnter() {
			// Rotation, widening and fading all happen in update, so the update callback runs only
			// while the node is in a running scene.
			super.onEnter();
			scheduleUpdate();
		}

		/* (non-Javadoc)
		 * @see com.hg.android.cocos2d.CCNode#onExit()
		 */
		@Override
		public void onExit() {
			super.onExit();
			unscheduleUpdate();
		}
		
		/* (non-Javadoc)
		 * @see com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol#opacity()
		 */
		@Override
		public int opacity() {
			return Math.round(alpha * 255);
		}

		/* (non-Javadoc)
		 * @see com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol#setColor(com.hg.android.cocos2d.CCTypes.ccColor3B)
		 */
		@Override
		public void setColor(CCTypes.ccColor3B color) {
		}

		/* (non-Javadoc)
		 * @see com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol#setColor(int, int, int)
		 */
		@Override
		public void setColor(int red, int green, int blue) {
		}

		/* (non-Javadoc)
		 * @see com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol#setOpacity(int)
		 */
		@Override
		public void setOpacity(int opacity) {
			// Inverse of opacity(): 255 maps back to alpha 1.
			alpha = opacity / 255f;
		}

		/* (non-Javadoc)
		 * @see com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol#setOpacityModifyRGB(boolean)
		 */
		@Override
		public void setOpacityModifyRGB(boolean opacity) {
		}

		/* (non-Javadoc)
		 * @see com.hg.android.cocos2d.CCNode#update(float)
		 */
		@Override
		public void update(float dt) {
			// Turns at −30 degrees per second and widens by 450 points (times the content scale)
			// per second. Alpha drops 0.07 per second, so from 0.3 the swirl lasts about 4.3 s
			// before removing itself.
			this.setRotation(rotation() + -30f * dt);
			spread += CCMacros.CC_CONTENT_SCALE_FACTOR() * 450f * dt;
			final float finalAlpha = -0.07f;
			alpha += finalAlpha * dt;
			if (alpha < 0) {
				alpha = 0;
				unscheduleUpdate();
				removeFromParentAndCleanup(true);
			}
			
			// With content scale 1, radius is 35 and spread starts at 52.5; one second later
			// spread is 502.5, and past 2000 the vertices stop moving outward.
			float scaledRadius = Math.max(radius, Math.min(spread, 2000));
			
			// update radius
			for (int i = 0; i < 11; i++) {
				// Same offset setVertex uses for vertex 0, with index + 2 being vertex 1; only
				// these two inner vertices move, 2 and 3 keep the radius set in the constructor.
				int index = i * 4 * 2 + 2;
				buffer.put(index + 0 + 0, baseVerts[index + 0 + 0] * scaledRadius);
				buffer.put(index + 0 + 1, baseVerts[index + 0 + 1] * scaledRadius);
				buffer.put(index + 2 + 0, baseVerts[index + 2 + 0] * scaledRadius);
				buffer.put(index + 2 + 1, baseVerts[index + 2 + 1] * scaledRadius);
			}
			((Buffer) buffer).position(0);
		}
		
	}

	/**
	 * Seconds each frame of the idle loop stays on screen before advanceFrame steps on.
	 */
	private static final float TIME_PER_FRAME = 0.1f;

	/**
	 * Named constants cover states 1 to 4 only; update and write also use the literals 5
	 * (STATE_EXIT + 1), 6, 7 and 8.
	 */
	private static final int STATE_GROW = 1;

	private static final int STATE_SEEK = 2;

	private static final int STATE_BIRTH = 3;

	private static final int STATE_EXIT = 4;

	private final PastureScene world;

	/**
	 * World-space location: saved by write, used for collision queries, and where the sheep is
	 * born.
	 */
	private CGGeometry.CGPoint position = new CGGeometry.CGPoint();

	/**
	 * Scene coordinates derived from position by the camera, refreshed only in
	 * forcePositionUpdate.
	 */
	private CGGeometry.CGPoint screenPos = new CGGeometry.CGPoint();

	/**
	 * Main sprite, created by the first beginGrowing and reused afterwards; parent of eye and of
	 * the nine spark sprites.
	 */
	private CCSprite body;

	private CCSprite eye;

	/**
	 * Base scale the body returns to; set by initAt and overwritten by updateDepth whenever a drag
	 * changes the rounded y.
	 */
	private float scale = 1;
	
	/**
	 * Non-null only after startMerge; forcePositionUpdate keeps it placed over the cloud.
	 */
	private Swirl swirl = null;

	private int state = 0;
	
	/**
	 * Vertical offset of the body inside the node: 35 when growth starts, rising until it reaches
	 * the scene's sky offset.
	 */
	private float baseY = 0;

	private float velocityY = 0;
	
	/**
	 * Seconds spent in the current state; most transitions reset it, but entering STATE_EXIT does
	 * not.
	 */
	private float stateTime = 0;

	/**
	 * Throttles seekTarget(false) to once per 0.1 s while no target is held.
	 */
	private float seekTime = 0;
	
	private int frameIndex = 0;

	private float frameTime = 0;

	/**
	 * Cloud being pulled in; cleared in startMerge after the scene removes it.
	 */
	private Cloud target;

	/**
	 * Copied from the target in startMerge; 16 and above selects the black sprites, and the ranges
	 * below 4, 8–15 and 16 and up pick the merge overlay.
	 */
	private int level;

	/**
	 * Loop played by advanceFrame, fetched once in the constructor.
	 */
	private CCSpriteFrame[] frames;
	
	/**
	 * Last cell info returned by the sky grid; each positionUpdate and the final remove must
	 * receive the current value.
	 */
	private CollisionChecker.CollisionInfoExtended zone = CollisionChecker.JUST_SPAWNED_EXT;
	
	private AbstractAudioPlayer effect;
	
	/**
	 * Nine spark sprites under body; a running action tagged 42 marks one as busy.
	 */
	private CCSprite[] fxSprites;
	
	/**
	 * Position and scale are set before init and beginGrowing, which read them. The z order
	 * −round(y) draws clouds with larger y behind those with smaller y, and forcePositionUpdate
	 * runs last so screenPos and the grid entry exist before the first update.
	 */
	public void initAt(float x, float y, float scale) {
		position.set(x, y);
		this.scale = scale;
		init();
		world.addChild(this, -Math.round(y));
		world.addPastureObject(this);
		beginGrowing();
		
		scheduleUpdate();
		forcePositionUpdate();
	}

	public CloudEntity(PastureScene world, EffectFrames frames) {
		// Only stores references; no sprites exist until initAt.
		this.world = world;
		this.frames = frames.getFx(7);
	}
	
	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return screenPos;
	}
	
	@Override
	public int getSaveKey() {
		return 7;
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCNode#cleanup()
	 */
	@Override
	public void cleanup() {
		// Leaves the pasture list, the update schedule and the sky grid; the grid removal needs
		// the zone last returned by positionUpdate.
		super.cleanup();
		world.removePastureObject(this);
		unscheduleUpdate();
		world.collisionCheckerSky.remove(this, zone, 1);
	}

	private void advanceFrame(float dt) {
		// Steps at most one frame per call and carries the remainder: with frameTime 0 and dt
		// 0.25, one step leaves frameTime 0.15, so the next call steps again. The index wraps at
		// frames.length.
		frameTime += dt;
		if (frameTime > TIME_PER_FRAME) {
			frameTime -= TIME_PER_FRAME;
			frameIndex = (frameIndex + 1) % frames.length;
			body.setDisplayFrame(frames[frameIndex]);
		}
	}
	
	/**
	 * Starts a sparkle on the first idle effect sprite.
	 * @param maxCount the number of effect sprites to consider
	 */
	private void emitSparks(int maxCount) {
		// At most one spark starts per call. Sparks are children of body, so their position is
		// body-local and their scales are divided by the body's current scale: at body scale 0.5
		// the spark grows to 2.5, which shows as 1.25.
		for (int i = 0; i < maxCount; i++) {
			if (fxSprites[i].getActionByTag(42) != null) {
				continue;
			}
			final CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
			final CCSpriteFrame frame = cache.spriteFrameByName("fx03_01.png");
			fxSprites[i].setDisplayFrame(frame);
			float bodyScale = body.scale();
			CGGeometry.CGSize s = body.contentSize();
			float x = (s.width * world.random.nextFloat());
			float y = (s.height * world.random.nextFloat());
			fxSprites[i].setPosition(x, y);
			fxSprites[i].setScale(0.01f / bodyScale);
			float sfxDuration = 0.1f + world.random.nextFloat() * 0.2f;
			CCAction action = CCActionInterval.CCSequence.actions(
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, sfxDuration, 1.25f / bodyScale),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, sfxDuration, 0.01f / bodyScale)
					);
			// Tag 42 is how this loop and merge state 8 recognise a sprite that is still
			// sparkling.
			action.setTag(42);
			fxSprites[i].runAction(action);
			break;
		}
	}
	
	private void playBirthAnimation() {
		// Runs two actions in parallel: the eye pops from 0.2 to full size and plays its blink
		// frames, while the body pulses, waits 0.7 s and plays birth frames ending on an empty
		// frame. Each animation is built once and then fetched from the shared cache by name; the
		// black and normal body variants use different names so both can be cached.
		state = STATE_BIRTH;
		stateTime = 0;
		final CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		final CCAnimationCache aniCache = CCAnimationCache.sharedAnimationCache();
		String[] names;
		CCAnimation animation;
		CCSpriteFrame frame = cache.spriteFrameByName("cloud_birth_e01.png");
		CCSprite eyeSprite = eye;
		// The eye is created on the first birth and reinitialised on later ones.
		if (eyeSprite == null) {
			eyeSprite = eye = CCSprite.spriteWithSpriteFrame(frame);
			body.addChild(eyeSprite);
		} else {
			eyeSprite.initWithSpriteFrame(frame);
			eye.setVisible(true);
		}
		eyeSprite.setPosition(body.contentSize().width / 2, body.contentSize().height / 2);
		animation = aniCache.animationByName("cloud_birth_eyes");
		if (animation == null) {
			names = new String[] {"cloud_birth_e01.png", "cloud_birth_e02.png", "cloud_birth_e03.png", "cloud_birth_e04.png",
					"cloud_birth_e05.png", "cloud_birth_e06.png", "cloud_birth_e07.png", "empty.png"};
			ArrayList<CCSpriteFrame> frames2 = new ArrayList<CCSpriteFrame>(names.length);
			for (String name : names) {
				CCSpriteFrame frame2 = cache.spriteFrameByName(name);
				frames2.add(frame2);
			}
			animation = CCAnimation.animationWithFrames(CCAnimation.class, frames2, 0.1f);
			aniCache.addAnimation(animation, "cloud_birth_eyes");
		}
		// 0.2 × 5 brings the eye to 1.0 in 0.1 s; the 1.2 bump and its reverse return it to 1.0
		// before the eight 0.1 s frames play.
		eye.setScale(0.2f);
		CCActionInterval.CCScaleBy scaleBy1 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.1f, 5f);
		CCActionInterval.CCScaleBy scaleBy2 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.05f, 1.2f);
		CCActionInterval.CCAnimate action2 = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animation);
		CCActionInterval action0 = CCActionInterval.CCSequence.actions(scaleBy1, scaleBy2, scaleBy2.reverse(), action2);
		eyeSprite.runAction(action0);

		String animationName = (level >= 16 ? "black_cloud_birth_start" : "cloud_birth_start");
		animation = aniCache.animationByName(animationName);
		if (animation == null) {
			names = level >= 16
					? new String[] {"black_cloud_birth1_01.png", "black_cloud_birth1_02.png", "black_cloud_birth1_03.png", "black_cloud_birth1_04.png",
							"black_cloud_birth1_05.png", "black_cloud_birth1_06.png", "black_cloud_birth1_07.png",
							"empty.png"}
					: new String[] {"cloud_birth1_01.png", "cloud_birth1_02.png", "cloud_birth1_03.png", "cloud_birth1_04.png", 
					"cloud_birth1_05.png", "cloud_birth1_06.png", "cloud_birth1_07.png", "empty.png"};
			ArrayList<CCSpriteFrame> frames3 = new ArrayList<CCSpriteFrame>(names.length);
			for (String name : names) {
				CCSpriteFrame frame3 = cache.spriteFrameByName(name);
				frames3.add(frame3);
			}
			animation = CCAnimation.animationWithFrames(CCAnimation.class, frames3, 0.1f);
			aniCache.addAnimation(animation, animationName);
		}
		CCActionInterval.CCAnimate action3 = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animation);
		// A new scale action is built for the body instead of reusing the one already placed in
		// the eye's sequence.
		scaleBy2 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.05f, 1.2f);
		CCActionInterval.CCDelayTime delay = CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.7f);
		// The body sequence lasts 0.05 + 0.05 + 0.7 + 0.8 = 1.6 s, while update moves on to
		// STATE_EXIT 0.8 s in and removes the node once stateTime reaches 1.5.
		CCAction action = CCActionInterval.CCSequence.actions(scaleBy2, scaleBy2.reverse(), delay, action3);
		body.runAction(action);
	}
	
	private void updateDepth() {
		// Re-sorts draw order and shrinks the cloud with depth: scale = 1.1 − 0.25·y/height, so y
		// 0 gives 1.1, mid-pasture 0.975 and the far edge 0.85.
		float y = position.y;
		world.reorderChild(this, -Math.round(y));
		scale = 1.1f;
		scale -= y * 0.25f / world.getPastureHeight();
		body.setScale(scale);
	}
	
	private void startMerge() {
		// Entered from STATE_SEEK once the target is within 20 units. level is read from target
		// before removeCloud and the null assignment below, since the body frame and overlay
		// choice depend on it.
		state = 8; // Only displays until we finish animation in STATE_BIRTH
		stateTime = 0;

		consumeItem();

		swirl = new Swirl();
		swirl.init();
		// Same offset forcePositionUpdate applies, so the swirl stays put if the cloud is
		// repositioned.
		swirl.setPosition(screenPos.x + 0, screenPos.y + baseY + 25 * scale);
		swirl.setAnchorPoint(0.5f, 0.5f);
		swirl.setScale(scale);
		world.addChild(swirl, 80 - 1); // under the goblet's sunburst (80), over the pasture

		final CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		final CCAnimationCache aniCache = CCAnimationCache.sharedAnimationCache();
		CCSpriteFrame frame;
		CCSprite sprite;
		String[] names;
		CCAnimation animation;
		CCAction action;
		level = target.getLevel();
		frame = (level >= 16 ? cache.spriteFrameByName("cloud_s16_normal.png") : cache.spriteFrameByName("cloud_s04_1_normal.png"));
		body.setDisplayFrame(frame);
		body.setScale(scale);
		// From here the body is anchored at its bottom centre and placed 30·scale below baseY,
		// unlike the centred anchor used while growing.
		body.setAnchorPoint(0.5f,  0);
		body.setPosition(contentSize().width / 2, baseY - 30 * scale);
		
		world.removeCloud(target, true);
		target = null;
		
		CCSpriteFrame emptySpriteFrame = cache.spriteFrameByName("empty.png");
		String animationName;
		// Levels 4–7 get no overlay; below 4 plays merge1, 8–15 merge2 and 16 and up merge3, each
		// seven frames at 0.1 s.
		if (level < 4 || level >= 8) {
			sprite = CCSprite.spriteWithSpriteFrame(emptySpriteFrame);
			if (level < 8) { 
				names = new String[] {"cloud_merge1_02.png", "cloud_merge1_03.png", "cloud_merge1_04.png", "cloud_merge1_05.png",
						"cloud_merge1_06.png", "cloud_merge1_07.png", "cloud_merge1_08.png"};
				animationName = "cloud_birth_merge1";
			} else if (level < 16) {
				names = new String[] {"cloud_merge2_02.png", "cloud_merge2_03.png", "cloud_merge2_04.png", "cloud_merge2_05.png",
						"cloud_merge2_06.png", "cloud_merge2_07.png", "cloud_merge2_08.png"};
				animationName = "cloud_birth_merge2";
			} else {
				names = new String[] {"cloud_merge3_02.png", "cloud_merge3_03.png", "cloud_merge3_04.png", "cloud_merge3_05.png",
						"cloud_merge3_06.png", "cloud_merge3_07.png", "cloud_merge3_08.png"};
				animationName = "cloud_birth_merge3";
			}
			animation = aniCache.animationByName(animationName);
			if (animation == null) {
				ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(names.length);
				for (String name : names) {
					CCSpriteFrame frame4 = cache.spriteFrameByName(name);
					frames.add(frame4);
				}
				animation = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.1f);
				aniCache.addAnimation(animation, animationName);
			}
			body.addChild(sprite);
			action = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animation);
			sprite.runAction(action);
			sprite.setPosition(body.contentSize().width / 2, body.contentSize().height / 2);
		}
		float delay = 0.25f;
		float delay2 = 0.35f;
		float delay3 = 0.5f;
		float x1 = 1.05f, x2 = 0.95f;
		// Each pulse stretches to 1.05 wide and 0.95 tall and back, slowing step by step: 2·0.5 +
		// 2·0.7 + 1.0 = 3.4 s for the whole wobble.
		CCActionInterval.CCScaleBy pulse1 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, delay, x1, x2);
		CCActionInterval.CCScaleBy pulse2 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, delay2, x1, x2);
		CCActionInterval.CCScaleBy pulse3 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, delay3, x1, x2);
		CCAction action2 = CCActionInterval.CCSequence.actions(
				pulse1, pulse1.reverse(),
				pulse1, pulse1.reverse(),
				pulse2, pulse2.reverse(),
				pulse2, pulse2.reverse(),
				pulse3, pulse3.reverse()
				);
		action2.setTag(0);
		body.runAction(action2);
		Sounds sm = Sounds.getInstance();
		int distance = sm.calculatePriority(this, 80);
		effect = sm.playSoundRandom(Sounds.LIST_BREEDING, false, this, 1f, 0, distance);
	}
	
	private void beginGrowing() {
		// Creates the body on first use or reinitialises it, then scales it from 0.01 up to 1.25 ×
		// scale over 0.8 s and settles at 1 × scale over 0.2 s. The node's content size is copied
		// from the first body frame, and later placements use its half width as the horizontal
		// centre.
		state = STATE_GROW;
		stateTime = 0;
		
		CCSprite sprite;
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		CCSpriteFrame frame = cache.spriteFrameByName("fx03_01.png");

		sprite = body;
		if (sprite == null) {
			body = CCSprite.spriteWithSpriteFrame(frame);
			sprite = body;
			addChild(sprite);
			setContentSize(body.contentSize());
		} else {
			sprite.initWithSpriteFrame(frame);
			if (eye != null) {
				eye.setVisible(true);
			}
		}
		
		sprite.setAnchorPoint(0.5f, 0.5f);
		sprite.setScale(scale * 1);
		sprite.setOpacity(255);
		
		velocityY = 0;
		baseY = 35;
		sprite.setPosition(contentSize().width / 2, baseY);
		
		// The nine spark sprites are made once and stay attached to body; emitSparks and state 8
		// reuse them.
		if (fxSprites == null) {
			CCSpriteFrame emptySpriteFrame = cache.spriteFrameByName("empty.png");
			fxSprites = new CCSprite[9];
			for (int i = 0; i < fxSprites.length; i++) {
				fxSprites[i] = CCSprite.spriteWithSpriteFrame(emptySpriteFrame);
				body.addChild(fxSprites[i]);
			}
		}

		CCAction action = CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.8f, scale * 1.25f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f, scale * 1));
		body.setScale(0.01f);
		body.runAction(action);
	}
	
	@Override
	public boolean onTouchTap(float x, float y) {
		// touchState 0 is idle, 1 tapped, 2 held or dragging, 3 released but not yet applied. A
		// first tap moves 0 to 1, a second one before the next update moves 1 to 2, and from 2 or
		// 3 a tap is declined; only growing or seeking clouds accept taps.
		if (state != STATE_GROW && state != STATE_SEEK) return false;
		if (touchState == 0) {
			touchState = 1;
			return true;
		}
		if (touchState == 1) {
			touchState = 2;
			return true;
		}
		return false;
	}
	
	@Override
	public void onTouchDragBy(float dx, float dy) {
		// A drag promotes a pending tap to 2. Deltas replace rather than add to earlier ones, so
		// only the last drag before update moves the cloud.
		if (touchState == 1) touchState = 2;
		if (touchState == 0) return;
		pushX = dx;
		pushY = dy;
	}
	
	private void applyMovement() {
		// A tap still at 1 when update runs falls back to 0 without moving anything.
		if (touchState == 1) {
			touchState = 0;
		}
		if (touchState == 0) {
			return;
		}
		if (state != STATE_GROW && state != STATE_SEEK) return;
		if (pushX != 0 || pushY != 0) {
			boolean shiftedDepth = false;
			
			float fakeX = position.x + pushX;
			float fakeY = position.y + pushY;
			int roundY = Math.round(position.y);
			// The push is added and clamped to the pasture: at x 10 a push of −30 gives −20,
			// clamped to 0.
			position.x = Math.max(0, Math.min(fakeX, (float) world.getPastureWidth()));
			position.y = Math.max(0, Math.min(fakeY, (float) world.getPastureHeight()));

			// Position the sprite
			forcePositionUpdate();

			// Draw order and depth scale only change when the rounded y does, so purely horizontal
			// drags skip updateDepth.
			if (roundY != Math.round(position.y)) {
				shiftedDepth = true;
			}

			// Update depth
			if (shiftedDepth) {
				updateDepth();
			}
		}
		// A released drag ends here, after its final push has been applied.
		if (touchState == 3) {
			touchState = 0;
		}
		pushY = pushX = 0;
	}
	
	private void seekTarget(boolean init) {
		// Picks the closest Cloud returned by the sky grid query, comparing squared distances.
		// Free clouds qualify at any distance the query returns; a dragged cloud only within 20
		// units (squared 400). release() is called on the winner, and with init false and nothing
		// found target keeps its value.
		if (init) {
			state = STATE_SEEK;
			stateTime = 0;
			target = null;
			seekTime = 0;
		}

		CollisionChecker grid = world.collisionCheckerSky;
		ArrayList<ICollisionObject> collidables = grid.externalCollision(position.x, position.y, 75, 1, 0);
		float closest = Float.MAX_VALUE;
		Cloud actualClosest = null;
		for (ICollisionObject locatable : collidables) {
			if (locatable instanceof Cloud) {
				CGGeometry.CGPoint point;
				float dist;
				Cloud creature = (Cloud) locatable;
				if (creature.isFree()) {
					point = locatable.getWorldPosition();
					float dx = point.x - position.x;
					float dy = point.y - position.y;
					dist = dx * dx + dy * dy;
					if (dist < closest) {
						closest = dist;
						actualClosest = (Cloud) locatable;
					}
				} else if (creature.isDragged()) {
					point = locatable.getWorldPosition();
					float dx = point.x - position.x;
					float dy = point.y - position.y;
					dist = dx * dx + dy * dy;
					if (dist < 20 * 20 && dist < closest) {
						closest = dist;
						actualClosest = (Cloud) locatable;
					}
				}
			}
		}
		if (actualClosest != null) {
			target = actualClosest;
			actualClosest.release();
		}
	}
	
	@Override
	public boolean isSolid() {
		return false;
	}
	
	@Override
	public int getCollisionType() {
		return 0;
	}

	@Override
	public int getState() {
		return 1;
	}
	
	@Override
	public float getTouchRating(float x, float y) {
		// Measures from the screen position lifted by baseY and counts vertical offset twice,
		// giving an ellipse narrower in y than in x. Inside (width/2)² the value itself is
		// returned: width 100, dx 30, dy 20 gives 900 + 800 = 1700 < 2500; otherwise infinity.
		CGGeometry.CGPoint point = screenPos;
		CGGeometry.CGSize s = body.contentSize();
		float dx = x - point.x;
		float dy = y - point.y - baseY;
		float dist = dx * dx + 2 * dy * dy;
		if (dist < s.width * s.width / 4) {
			return dist;
		} else {
			return Float.POSITIVE_INFINITY;
		}
	}
	
	@Override
	public void onCollide(ICollisionObject locatable) {
	}

	@Override
	public void onTouchRelease() {
		// Release only ends a drag, leaving state 3 for applyMovement to clear.
		if (touchState == 2) {
			touchState = 3;
		}
	}
	
	@Override
	public boolean isDone() {
		// True while a touch is held, dragged, or released but not yet applied.
		return touchState != 0 && touchState != 1;
	}

	@Override
	public void onTouchCancel() {
		touchState = 0;
	}
	
	@Override
	public float getCollisionHeight() {
		return 0;
	}

	@Override
	public float getSquareRadius() {
		// 400 is the square of the 20 returned by getRadius.
		return 400;
	}
	/**
	 * Latest drag deltas in world units, applied and zeroed by applyMovement.
	 */
	private float pushX, pushY;
	
	private int touchState = 0;
	
	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		return body.contentSize();
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// Writes x, y, scale and an alive flag in the order read consumes them; the flag is false
		// in STATE_EXIT, its follow-up 5 and removal state 6.
		out.writeFloat(position.x);
		out.writeFloat(position.y);
		out.writeFloat(scale);
		out.writeBoolean(!(state == 6
				|| state == 6
				|| state == STATE_EXIT
				|| state == STATE_EXIT + 1));
	}
	
	@Override
	public boolean read(DataInputStream in) throws IOException {
		float x = in.readFloat();
		float y = in.readFloat();
		float scale = in.readFloat();
		// All three floats and the flag are read either way, so the stream advances by the same
		// amount. A live cloud is rebuilt by initAt and then skips growing: the grow action is
		// stopped, the body sits at the sky offset and seeking starts at once.
		if (in.readBoolean()) {
			initAt(x, y, scale);
			baseY = world.getSkyScreenOffsetY();
			body.stopAllActions();
			body.setScale(scale * 1);
			seekTarget(true);
			body.setPosition(contentSize().width/ 2, baseY);
			return true;
		} else {
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.hg.cloudsandsheep.scenes.ICollisionObject#getWorldPosition()
	 */
	@Override
	public CGGeometry.CGPoint getWorldPosition() {
		return position;
	}
	
	@Override
	public void forcePositionUpdate() {
		// Every change to position must be followed by this call so screenPos, the swirl and the
		// grid agree; the returned zone replaces the old one because cleanup and the next call
		// pass it back.
		world.camera.worldToScene(position.x, position.y, screenPos);
		setPosition(screenPos);
		if (swirl != null) {
			swirl.setPosition(screenPos.x + 0, screenPos.y + baseY + 25 * scale);
		}
		
		// Re-add to collision grid
		zone = world.collisionCheckerSky.positionUpdate(this, zone, 1); 
	}
	
	@Override
	public void update(float dt) {
		updateEffect(dt);
		
		stateTime += dt;
		switch (state) {
		case STATE_BIRTH:
			// stateTime was reset by playBirthAnimation, so the sheep is born 0.8 s into it, one
			// unit further along y than the cloud; the flock sign is solved once the flock reaches
			// five.
			if (stateTime < 0.8f) return;
			eye.setVisible(false);
			state = STATE_EXIT;
			world.birthSheep(position.x, position.y + 1, baseY, level);
			if (world.sheepTracker.getFlockSize() >= 5) {
				world.signManager.solveSign(SignManager.SIGN_FLOCK, position.x, position.y, baseY + 20);
			}
			consumeItem();
			
			Sounds sm = Sounds.getInstance();
			int distance = sm.calculatePriority(this, 80);
			effect = sm.playSoundRandom(Sounds.LIST_BABY_SHEEP_FALLING, false, this, 1f, 0, distance);
			return;
		case STATE_GROW:
			// The first 0.4 s only let the grow action play. Then baseY accelerates at 9 per
			// second squared, about 35 + 4.5·t², so covering 100 more units takes roughly 4.7 s;
			// on reaching the sky offset it is clamped and seeking begins, while the rest of this
			// call still places the body and applies drags.
			if (stateTime < 0.4f) return;
			advanceFrame(dt);
			velocityY += 9 * dt;
			
			baseY += velocityY * dt;
			if (baseY >= world.getSkyScreenOffsetY()) {
				baseY = world.getSkyScreenOffsetY();
				seekTarget(true);
			}
			
			body.setPosition(contentSize().width / 2, baseY);
			applyMovement();
			return;
		case STATE_SEEK:
			applyMovement();
			advanceFrame(dt);
			if (target != null) {
				// dx and dy point from the target toward this cloud, so after normalising the
				// target is pulled in at 300 per second across and 200 along y: a target 100 units
				// to the left moves 5 units right in a 1/60 s frame. dist is above 20 here, so the
				// division is never by zero.
				float dx = position.x - target.position.x;
				float dy = position.y - target.position.y;
				float dist = (float) Math.sqrt(dx * dx + dy * dy);
				if (dist > 20) {
					dx /= dist;
					dy /= dist;
					target.position.x += dx * 300 * dt;
					target.position.y += dy * 200 * dt;
				} else {
					// Start merging
					startMerge();
				}
			} else {
				// Without a target the grid is re-queried every 0.1 s.
				seekTime += dt;
				if (seekTime > 0.1f) {
					seekTime = 0;
					seekTarget(false);
				}
			}
			emitSparks(3);
			// For the first π seconds the body breathes between 0.75 and 1.25 of scale; then 1 +
			// 2(π − t) shrinks it from 1 to 0 over half a second, after which any held target is
			// unlocked and the cloud goes to removal state 6.
			if (stateTime < (float) Math.PI) {
				body.setScale(scale * (1 + 0.25f * (float) (Math.sin(stateTime * 6))));
			} else {
				body.setScale(scale *  (1 + 2 * ((float) Math.PI - stateTime)));
				if (stateTime > (float) Math.PI + 0.5f) {
					body.setScale(0);
					if (target != null) {
						target.unlockMerge();
					}
					stateTime = 0; 
					state = 6;
				} else {
					return;
				}
			}
			return;
		case STATE_EXIT:
			// stateTime was not reset on entering this state, so the 1.5 s count runs from the
			// start of the birth animation, about 0.7 s after the sheep appears.
			if (stateTime < 1.5f) return;
			removeFromParentAndCleanup(true);
			state = STATE_EXIT + 1;
			stateTime = 0;
			break;
		case STATE_EXIT + 1:
			// State 5 lasts a single update before becoming 6.
			state = 6;
			return;
			
		case 7: // fade out
			// Fades opacity linearly: 0.375 s in it is round(0.5 × 255) = 128, and past 0.75 s it
			// is set to 0 and the state becomes 6.
			advanceFrame(dt);
			float talkTime = 0.75f;
			if (stateTime > talkTime) {
				state = 6;
				body.setOpacity(0);
				return;
			}
			body.setOpacity(Math.round((1 - stateTime/talkTime) * 255));
			break;
		case 8: // merging, with sparkles, until the birth animation starts
			// Starts at most one spark per update on the first idle of all nine sprites, at
			// body-local x 35–105 and y 30–60, without the body-scale correction emitSparks
			// applies. After 2.5 s the birth animation takes over.
			for (int i = 0; i < 9; i++) {
				if (fxSprites[i].getActionByTag(42) != null) {
					continue;
				}
				final CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
				final CCSpriteFrame frame = cache.spriteFrameByName("fx03_01.png");
				fxSprites[i].setDisplayFrame(frame);
				float x = world.random.nextFloat() * 70 + 35;
				float y = world.random.nextFloat() * 30 + 30;
				fxSprites[i].setPosition(x, y);
				fxSprites[i].setScale(0.01f);
				float sfxDuration = 0.1f + world.random.nextFloat() * 0.2f;
				CCAction action = CCActionInterval.CCSequence.actions(
						CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, sfxDuration, 1.25f),
						CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, sfxDuration, 0.01f)
						);
				action.setTag(42);
				fxSprites[i].runAction(action);
				break;
			}
			if (stateTime > 2.5f) {
				playBirthAnimation();
			}
			return;
		case 6: // removed
			removeFromParentAndCleanup(true);
			return;
		}
	}

	@Override
	public void releaseSound(AbstractAudioPlayer effect) {
	}
	
	private void updateEffect(float dt) {
		if (effect != null && effect.isPlaying()) {
			effect.pause();
			effect.resume();
		}
	}
	
	private void consumeItem() {
		// A new sheep is what the tutorial's sign asks for; solved, it shows its check mark here.
		world.signManager.solveSign(SignManager.SIGN_NEW_SHEEP, position.x, position.y, baseY + 20);
	}

	@Override
	public float getRadius() {
		return 20;
	}
}
