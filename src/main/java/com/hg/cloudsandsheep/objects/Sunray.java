/*
 * A sunray on the pasture: a ring of five segments drawn on two layers that fade against each
 * other. Clouds hide segments, bodies in reach get a contact callback, and the ray may spawn a
 * seedling prop. placeRing (or read, which calls it) adds the node and its separately parented
 * centre sprite to the scene. It also registers the node on the ground shadow layer and
 * pointTarget on the sky shadow layer. Clouds reaching pointTarget set bits in hitMask between
 * updates. Each update then ages the ray, fades hidden segments, pulses and fades both layers,
 * runs the spawn timer, and removes the ray once age passes lifetime. cleanup undoes both
 * registrations.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import app.actions.Seedling;
import app.cloud.CircleBody;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Pulsing ring of five segments on two crossfading layers. Clouds hide segments, bodies get
 * contact callbacks (warmth), and it may spawn a seedling prop.
 */
public class Sunray extends CCNode implements IPastureObject, ICollisionObject {
	
	private PastureScene game;
	private SkyFrameSupply frameSource;
	
	/**
	 * Indexed [layer][segment]; both layers of a segment share one segmentAlpha entry.
	 */
	CCSprite[][] ringSprites = new CCSprite[2][5];
	CCSprite[] edgeSprites = new CCSprite[2];
	CCSprite centerSprite;
	
	/**
	 * Visibility of each segment from 0 (hidden by a cloud) to 1, stepped by updateAlpha from
	 * hitMask.
	 */
	private float[] segmentAlpha = new float[5]; 
	
	/**
	 * origin is the world position, renderPos the scene position from the camera, and hitPoint
	 * receives the prop spawn point.
	 */
	protected CGPoint origin = new CGPoint();
	CGPoint hitCenter = new CGPoint();
	protected CGPoint renderPos = new CGPoint();
	protected CGPoint hitPoint = new CGPoint();
	
	private float baseScale = 1;
	private float scaleFactor = 1;
	
	
	protected float age = 0f;
	
	/**
	 * Duration of this child
	 */
	protected float lifetime = 0f;
	
	/**
	 * The time until its object spawns another child.
	 */
	protected float spawnTimer = 100000000;
	
	private boolean fadedOut = false;
	
	/**
	 * getRadius and getSquareRadius report these to the ground shadow layer.
	 */
	float reach = 3 * 30, reachSq = 90 * 90;
	/**
	 * One bit per segment, set by markHitSegments and cleared at the end of each update after
	 * updateAlpha has used it.
	 */
	protected int hitMask = 0;
	private float avgAlpha = 1;
	
	/**
	 * 0 while the level runs, 1 once levelEnding is seen, and 2 after layer 0 has been hidden; in
	 * phase 2 layer 0's alpha is forced to 0.
	 */
	private int phase = 0;
	
	protected CollisionChecker.CollisionInfoExtended handleA = null;
	CollisionChecker.CollisionInfoExtended handleB = null;

	/**
	 * Sits on the sky shadow layer at hitCenter with radius 90, and passes only clouds on to
	 * markHitSegments.
	 */
	protected ICollisionObject pointTarget = new ICollisionObject() {
		public boolean isSolid() {return false;}
		public void onCollide(ICollisionObject colliding) {
			if(!(colliding instanceof Cloud))
				return;
			markHitSegments((Cloud)colliding);
		}
		public CGPoint getWorldPosition() {return hitCenter;}
		public int getCollisionType() {return 0;}
		public float getCollisionHeight() {return 0;}
		public float getSquareRadius() {return 90*90;}
		public float getRadius() {return 90;}
	};
	
	public Sunray(PastureScene aGame, SkyFrameSupply ringSource) {
		game = aGame;
		if(game.levelEnding)
			phase = 2;
		frameSource = ringSource;
	}
	
	private CCSprite makeSprite(CCSpriteFrame frame) {
		CCSprite result = CCSprite.spriteWithSpriteFrame(frame);
		result.setAnchorPoint(0.5f, 0);
		result.setScaleX(baseScale);
		result.setScaleY(scaleFactor);
		return result;
	}
	
	private void createSprites() {
		// Create preset sprites
		ArrayList<CCSpriteFrame> aarray = frameSource.getEdgeFrames();
		for(int i = 0; i < edgeSprites.length; i++) {
			edgeSprites[i] = makeSprite(aarray.get(i));
			addChild(edgeSprites[i]);
			edgeSprites[i].setPosition(156.5f, 0);
		}
		ArrayList<CCSpriteFrame> darray = frameSource.getRingFrames();
		int len2 = ringSprites[0].length;
		for(int i2 = 0; i2 < ringSprites.length; i2++)
			for(int i = 0; i < len2; i++) {
				ringSprites[i2][i] = makeSprite(darray.get(i2 * len2 + i));
				addChild(ringSprites[i2][i]);
				ringSprites[i2][i].setPosition(156.5f, 0);
			}
		
		centerSprite = makeSprite(frameSource.getCenterFrame());
		centerSprite.setAnchorPoint(0.5f, 0.5f);
		centerSprite.setScale(baseScale);
	}
	
	private void updateFade(float dt) {
		// A sine pulse for layer 0 between 0 and 254, with layer 1 at 255 minus it: at age pi/2
		// layer 0 is 254 and layer 1 is 1.
		int alpha = Math.round(127 * (float)Math.sin(age)) + 127;
		if(phase == 2)
			alpha = 0;
		int alpha2 = 255 - alpha;
		
		// A linear fade over the first and last half second scales both layers and sets the centre
		// sprite directly. For example, at age 0.25 both layers are halved and the centre is
		// round(127.5) = 128.
		if(age > lifetime - 0.5f || age < 0.5f) {
			float fade;
			if(age < 0.5f)
				fade = age / 0.5f;
			else
				fade = (lifetime - age) / 0.5f;
			if(fade < 0)
				fade = 0;
			alpha = Math.round(alpha * fade);
			alpha2 = Math.round(alpha2 * fade);
			centerSprite.setOpacity(Math.round(fade * 255));
		} else {
			// The first frame after the fade-in sets the centre to full opacity once; after that
			// the centre keeps the opacity updateAlpha gives it, since updateAlpha runs first.
			if(!fadedOut) {
				fadedOut = true;
				centerSprite.setOpacity(255);
			}
		}
		
		edgeSprites[0].setOpacity(alpha);
		edgeSprites[1].setOpacity(alpha2);
		
		for(int i = 0; i < ringSprites[0].length; i++) {
			if(segmentAlpha[i] < 1) {
				ringSprites[0][i].setOpacity((int)(alpha * segmentAlpha[i]));
				ringSprites[1][i].setOpacity((int)(alpha2 * segmentAlpha[i]));
			} else {
				ringSprites[0][i].setOpacity(alpha);
				ringSprites[1][i].setOpacity(alpha2);
			}
		}
		
		// Layer 0 is hidden only when its pulse is at 10 or below, close to invisible.
		if(phase == 1 && alpha <= 10) {
			phase = 2;
			edgeSprites[0].setVisible(false);
			for(int i = 0; i < ringSprites[0].length; i++)
				ringSprites[0][i].setVisible(false);
		}
	}
	
	private void updateAlpha(float dt) {
		float sum = 0;
		// A segment in hitMask loses 3 per second and the others gain 3, so a full hide or reveal
		// takes a third of a second.
		for(int i = 0; i < 5; i++) {
			if((hitMask & (1 << i)) != 0) {
				if(segmentAlpha[i] > 0) {
					segmentAlpha[i] -= dt * 3;
					if(segmentAlpha[i] < 0)
						segmentAlpha[i] = 0;
				}
			} else {
				if(segmentAlpha[i] < 1) {
					segmentAlpha[i] += dt * 3;
					if(segmentAlpha[i] > 1)
						segmentAlpha[i] = 1;
				}
			}
			sum += segmentAlpha[i];
		}
		avgAlpha = sum / 5;
		
		// Runs from 127 with every segment hidden to 255 with none hidden.
		centerSprite.setOpacity((int)(128 * avgAlpha) + 127);
	}
	
	private void updateSpawn(float dt) {
		spawnTimer -= dt;
		// After firing, the timer restarts at lifetime*2, which is longer than the whole life, so
		// it cannot fire again before the ray is removed.
		if(spawnTimer < 0) {
			spawnTimer = lifetime * 2;
			float xD = origin.x, yD = origin.y;
			// When makeBestPropPoint returns true, the spot it wrote into hitPoint is used;
			// otherwise nothing spawns but the timer has still restarted.
			if(game.getMapGenerator().makeBestPropPoint(xD, yD, 45, hitPoint)) {
				xD = hitPoint.x;
				yD = hitPoint.y;
				PropSprite spawn = new PropSprite(game);
				ProtoProp behavior = new Seedling(spawn);
				spawn.spawnAt(xD, yD, behavior);
				behavior.rain(game.random.nextBoolean() ? 6 : -1);
				game.addProp(spawn);
			}
		}
	}
	
	void markHitSegments(Cloud colliding) {
		// Clouds below level 2 never hide segments.
		if(colliding.getLevel() < 2)
			return;
		CGPoint p3 = colliding.getWorldPosition();
		float s = colliding.getRadius();
		// The cloud centre must lie within half its radius of hitCenter vertically.
		if(Math.abs((p3.y - hitCenter.y) * 2) > s)
			return;
		
		float dx = p3.x - hitCenter.x;
		// a and b are the cloud's left and right edges as x offsets from hitCenter. The five
		// segments are 36-unit spans from -90 to 90 on the same axis.
		float a = dx - s, b = dx + s;
		
		float ang = -90;
		
		int step = ringSprites[0].length;
		float seg = 180f / step;
		float segSpace = Math.min(seg * 0.5f, s * 0.5f);
		// mark every segment the creature covers or reaches into
		for(int i = 0; i < step; i++) {
			// A segment is marked if the cloud spans it fully, its left edge falls inside it short
			// of the last segSpace, or its right edge falls inside it past the first segSpace. For
			// example, with radius 40 right above hitCenter: a=-40, b=40, segSpace=18, which marks
			// segments 1, 2 and 3 (hitMask 0b01110).
			if(a < ang && b > ang + seg ||
					ang < a && a < ang + seg - segSpace ||
					ang + segSpace < b && b < ang + seg)
				hitMask |= 1 << i;
			ang += seg;
		}
	}
	
	/**
	 * Check if circles of the bubbles collide with the rings.
	 */
	protected void checkCollision(ICollisionObject other) {
		
		// When the segments are a quarter visible or less on average, no contact is reported.
		if(avgAlpha < 0.25f)
			return;
		
		CGPoint p3 = other.getWorldPosition();
		float r3 = other.getRadius();
		float dx = p3.x - origin.x;
		
		float sdisFz = 4;
		// Stretching dy by 4 makes the reach an ellipse 90 wide but only 22.5 deep.
		float dy = (p3.y - origin.y) * sdisFz;
		
		boolean activate = false;
		switch(other.getCollisionType()) {
		case 0: {
			// circle
			float r4 = other.getSquareRadius();
			float dis = dx*dx + dy*dy;
			// When getSquareRadius is getRadius squared, the second test is (reach + r3)^2,
			// meaning the two circles overlap.
			if(dis < reachSq || dis < reachSq + reach*2*r3 + r4)
				activate = true;
		} break;
		case 1: {
			// The body is hit if origin lies within r3 of its centre horizontally, or if the gap
			// from its nearer edge is within reach. For example, r3=10, dx=95, dy=0 gives 85, and
			// 7225 < 8100.
			if(Math.abs(dy) >= reach)
				break;
			if(Math.abs(dx) < r3)
				activate = true;
			else if(Math.abs(dx) < reach + r3) {
				float sx = 1;
				if(dx < 0)
					sx = -1;
				else if(dx == 0)
					sx = 0;
				
				dx -= sx * r3;
				if(dx*dx + dy*dy < reachSq)
					activate = true;
			}
		} break;
		}
		
		if(activate)
			((CircleBody.CollisionListener)other).tickShadow(-1, false, 0, 0);
	}
	
	public void placeRing(float x, float y, float dur) {
		// Setup values
		lifetime = dur;
		origin.set(x, y);
		
		age = 0f;
		
		init();
		setAnchorPoint(0.5f, 0);
		final float baseScaleX = 1.1f;
		// Horizontal scale falls from 1.1 at y 0 to 0.85 at the pasture height; scaleFactor is 1
		// at a sky offset of 200.
		baseScale = baseScaleX - origin.y * 0.25f / game.getPastureHeight();
		scaleFactor = game.getSkyScreenOffsetY() / 200f;
		// The centre sprite joins the scene itself rather than this node, which is why cleanup
		// removes it separately.
		int zTxt = -Math.round(y), zSpr = zTxt;
		game.addChild(this, zTxt);
		createSprites();
		setContentSize(250, contentSize().height);

		game.addChild(centerSprite, zSpr);
		
		handleA = game.collisionCheckerGround.getShadowLayer().positionUpdate(this, x, y, reach, 0, null);
		hitCenter.set(x + 31.5f, y);
		handleB = game.collisionCheckerSky.getShadowLayer().positionUpdate(pointTarget, x, y, 90, 0, null);
		
		// Positions centerSprite, so it must come after createSprites.
		forcePositionUpdate();
		
		// The 0.75*lifetime start fires once, at three quarters of the life; the lifetime*2 start
		// outlasts the ray.
		if(game.getScenario() == 14)
			spawnTimer = lifetime * 0.75f;
		else
			spawnTimer = lifetime * 2;
	}
	
	@Override
	public int getSaveKey() {
		return 4;
	}
	
	@Override
	public void onCollide(ICollisionObject other) {
		if(other instanceof CircleBody.CollisionListener)
			checkCollision(other);
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
		game.removePastureObject(this);
		centerSprite.removeFromParentAndCleanup(true);
		
		game.collisionCheckerGround.getShadowLayer().remove(this, handleA);
		game.collisionCheckerSky.getShadowLayer().remove(pointTarget, handleB);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}
	
	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();
	}
	
	@Override
	public void write(DataOutputStream stream) throws IOException {
		// The order must match read: x, y, lifetime, age, spawnTimer.
		stream.writeFloat(origin.x);
		stream.writeFloat(origin.y);
		stream.writeFloat(lifetime);
		stream.writeFloat(age);
		stream.writeFloat(spawnTimer);
	}
	
	@Override
	public CGSize getSizeOnScreen() {
		return contentSize();
	}
	
	@Override
	/**
	 * Transforms the grid position into view coordinates and places
	 * the ring and its center sprite there.
	 */
	public void forcePositionUpdate() {
		game.camera.worldToScene(origin.x, origin.y, renderPos);
		setPosition(renderPos);
		centerSprite.setPosition(renderPos);
	}
	
	@Override
	public CGPoint getScreenPosition() {
		return position;
	}
	
	@Override
	public CGPoint getWorldPosition() {
		return origin;
	}
	
	@Override
	public boolean isSolid() {return false;}
	
	@Override
	public int getCollisionType() {
		return 0;
	}

	@Override
	public float getCollisionHeight() {
		return 0;
	}

	@Override
	public float getSquareRadius() {
		return reachSq;
	}

	@Override
	public float getRadius() {
		return reach;
	}
	
	@Override
	public void update(float dt) {
		if(phase == 0 && game.levelEnding)
			phase = 1;
		
		age += dt;
		updateAlpha(dt);
		updateFade(dt);
		updateSpawn(dt);
		
		if(age > lifetime) {
			removeFromParentAndCleanup(true);
		}
		// Cleared after use, so the next update sees only clouds reported since this one.
		hitMask = 0;
	}
	
	@Override
	public boolean read(DataInputStream stream) throws IOException {
		float x = stream.readFloat();
		float y = stream.readFloat();
		float lifetime = stream.readFloat();
		float age = stream.readFloat();
		
		// placeRing resets age and spawnTimer, so the stored values are applied after it.
		placeRing(x, y, lifetime);
		this.age = age;
		
		try {
			spawnTimer = stream.readFloat();
		} catch(EOFException ex) {
			// saves without a stored spawn timer
			spawnTimer = this.age * 2;
		}
		
		return true;
	}
}
