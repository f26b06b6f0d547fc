/*
 * Flies a biplane across the scene that either tows an animated banner or carries up to three
 * tappable TapSpawner riders. Each update advances travel at a speed set by the mode, takes a sine
 * of it for the bobbing height, projects that point through the scene camera and places the node
 * there. A mode can change only when the plane passes the wrap limit and restarts from the left.
 * At that point the banner gives way to riders once the respawn timer has run out, and riders give
 * way to the banner once bannerMask is empty. State goes through save and load, and a looping
 * engine sound follows the node through enter, exit and cleanup.
 */
package app.scenery;

import android.util.Log;

import app.cloud.SaveableNode;
import app.cloud.TapSpawner;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.GameWorld;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class Airplane extends CCNode implements ActionEffect, SaveableNode {

	private CCSprite body;
	private CCSprite propeller;
	private CCSprite banner;
	private Random random;
	
	private GameWorld scene;
	
	/**
	 * Sine of travel/75, so always in -1 to 1; it drives both the bob height and which wing frames
	 * play.
	 */
	private float wave;
	
	private float travel = 0.0f;
	/**
	 * X position past which the plane wraps back; it is set to the level width plus 750.
	 */
	private float leftLimit;
	
	private int state = 0;
	
	private float maxY;
	private float baseY;
	
	/**
	 * Rider slots indexed by bit number in bannerMask; a null slot holds no rider.
	 */
	private TapSpawner[] planes;
	
	/**
	 * True while wave is rising; it selects framesA, otherwise framesB.
	 */
	private boolean useFirstFrames;
	private ArrayList<CCSpriteFrame> framesA;
	private ArrayList<CCSpriteFrame> framesB;
	
	/**
	 * Distinct marker values for state; only equality against them is tested.
	 */
	private static final int BANNERMODE = 651325;
	private static final int TAPMODE = 951324868;
	
	/**
	 * Counts down on every update in both modes; banner mode switches to riders only at a wrap
	 * after it has reached zero or below.
	 */
	private float respawnTimer;
	private CGGeometry.CGPoint currentPos;
	/**
	 * Bit i set means rider slot i is occupied; 7 fills all three slots.
	 */
	private byte bannerMask;
	/**
	 * Camera-projected position, reused for every placement and returned by getRenderPosition, so
	 * callers see it change in place.
	 */
	private CGGeometry.CGPoint targetPoint;

	private Effect listener = null;
	
	public Airplane(GameWorld s){
		init();
		scene = s;
		this.setPosition(0, 0);
		leftLimit = scene.getLevelWidth() - -750.0f;
		// Travel starts half a level width left of the origin.
		this.travel = -scene.getLevelWidth() * 0.5f;
		state = BANNERMODE;
		banner = null;
		random = scene.random;
		baseY = 0.0f;
		planes = new TapSpawner[3];
		respawnTimer = 0;
		currentPos = new CGGeometry.CGPoint();
		currentPos.set(0.0f, 0.0f);
		bannerMask = 0;
		
		final CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		
		useFirstFrames = true;
		body = CCSprite.spriteWithSpriteFrameName("airplane_01.png");
		body.setAnchorPoint(0, 0);
		body.setScale(1f);
		this.setContentSize(body.contentSize());
		this.setAnchorPoint(0.5f, 0);
		
		// Highest allowed target y, keeping the plane's height below the top inset; it is
		// recomputed at each wrap.
		maxY = CCDirector.sharedDirector().winSize().height - this.contentSize().height - scene.getTopInset();
		
		framesA = new ArrayList<CCSpriteFrame>();
		framesB = new ArrayList<CCSpriteFrame>();
		
		CCSpriteFrame f1 = cache.spriteFrameByName("airplane_01.png");
		CCSpriteFrame f2 = cache.spriteFrameByName("airplane_02.png");
		CCSpriteFrame f3 = cache.spriteFrameByName("airplane_03.png");
		// Both sequences start on frame 2 and end on frame 3 for a rising wave or frame 1 for a
		// falling one.
		framesA.add(f2);
		framesA.add(f3);
		framesB.add(f2);
		framesB.add(f1);
		
		this.addChild(body, 2);
		
		propeller = CCSprite.spriteWithSpriteFrameName("airplane_01p.png");
		propeller.setAnchorPoint(0, 0);
		propeller.setScale(1f);
		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
		frames.add(cache.spriteFrameByName("airplane_01p.png"));
		frames.add(cache.spriteFrameByName("airplane_02p.png"));
		frames.add(cache.spriteFrameByName("airplane_03p.png"));
		// The propeller loops three frames at 0.13 s each, independent of the body animation.
		propeller.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
						CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.13f))));
		
		this.addChild(propeller, 3);
		if (state != TAPMODE){
			showBanner();
		}else{
			showPlanes();	
		}
		targetPoint = new CGGeometry.CGPoint(); 

		resetRespawnTimer();
		
		// Adds itself four below the scene's top z order.
		scene.addChild(this, scene.getMaxZOrder() - 3 - 1);
		
	}
	
	private void showBanner() {
		// Does nothing outside banner mode or while a banner already exists, so repeated calls add
		// nothing.
		if (this.state != BANNERMODE) return;
		if (this.banner == null) {
			// Any rider still active is burst before all of the body's children are removed.
			for (CCNode c: body.children()) {
				if (c instanceof TapSpawner && ((TapSpawner) c).isActive()) {
					((TapSpawner) c).onBurst();
				}
			}
			
			body.removeAllChildrenWithCleanup(true);
			this.state = BANNERMODE;
			final CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
			banner = CCSprite.spriteWithSpriteFrameName("airplane_banner01.png");
			banner.setAnchorPoint(0f, 0f);
			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
			frames.add(cache.spriteFrameByName("airplane_banner01.png"));
			frames.add(cache.spriteFrameByName("airplane_banner02.png"));
			frames.add(cache.spriteFrameByName("airplane_banner03.png"));
			frames.add(cache.spriteFrameByName("airplane_banner04.png"));
			frames.add(cache.spriteFrameByName("airplane_banner05.png"));
			frames.add(cache.spriteFrameByName("airplane_banner06.png"));
			frames.add(cache.spriteFrameByName("airplane_banner07.png"));
			frames.add(cache.spriteFrameByName("airplane_banner08.png"));
			
			// Eight banner frames loop forever at 0.1 s each.
			CCAction.CCRepeatForever repAnim = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
					CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
								CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.1f)
							)
						);  
			banner.runAction(repAnim);
			body.addChild(banner);
		} 
	}

	private void showPlanes(){
		if (this.state != TAPMODE) return;
		
		// Clears old riders or banner, and empties the slots, before rebuilding from bannerMask.
		if (!body.children().isEmpty()){
			body.removeAllChildrenWithCleanup(true);
			for (int i=0; i<planes.length; i++){
				planes[i] = null;
			}
		}
		resetRespawnTimer();
		
		// Slot i sits i*40 left of a point 75 in from the body's right edge; with a body 300 wide,
		// slots 0, 1 and 2 land at x 225, 185 and 145. The y is half the body height plus half the
		// rider height.
		for (int i= 2; i>= 0; i--) {
			if ((bannerMask & (1<<i)) != 0) {
				TapSpawner plane = TapSpawner.create(scene, this);
				plane.setPosition(this.body.contentSize().width - 75 - i * 40,
						this.body.contentSize().height / 2f + plane.contentSize().height / 2f);
				plane.setAnchorPoint(0.5f, 0.5f);
				planes[i] = plane;
				body.addChild(plane, 1);
			}
		}
		// Dropping the banner reference lets showBanner build a new one later.
		banner = null;
	}
	
	private void resetRespawnTimer() {
		// Range is 150 up to but not including 210, in the same units as delta.
		respawnTimer = random.nextFloat()*60 + 150;
	}
	
	/**
	 * Clears the mask bit of each slot holding place; once the mask is 0, the next wrap returns to
	 * banner mode.
	 */
	public void removePlane(TapSpawner place){
		for (int i=0; i<planes.length; i++){
			if (planes[i] == place)
				bannerMask -= 1 << i;
		}
	}
	
	public float getAltitude(){
		// Because wave spans -1 to 1, the altitude spans -20 to 0.
		return wave*10 - 10; 
	}
	
	public float getTravel(){
		return this.travel;
	}
	
	@Override
	public int getType(){
		return 25;
	}
	
	@Override
	public CGGeometry.CGPoint getRenderPosition() {
		return targetPoint;
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
		if (listener != null) {
			listener.release();
			listener = null;
		}
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		acquireListener();
		scheduleUpdate();
	}
	
	@Override
	public void onExit() {
		super.onExit();
		releaseListener();
		unscheduleUpdate();
	}
	
	@Override
	public void save(DataOutputStream out) {
		try {
			out.writeBoolean(state == BANNERMODE);
			out.writeFloat(respawnTimer);
			out.writeFloat(currentPos.x);
			out.writeFloat(currentPos.y);
			out.writeFloat(travel);
			out.writeByte(bannerMask);

		} catch (IOException e) {
			Log.e("C+S", "error saving plane");
		}
	}
	
	@Override
	public boolean load(DataInputStream in) {
		try {
			// On a read failure the method returns false, and any fields read so far are already
			// overwritten.
			state = (in.readBoolean()? BANNERMODE : TAPMODE);
			respawnTimer = in.readFloat();
			currentPos.x = in.readFloat();
			currentPos.y = in.readFloat();
			travel = in.readFloat();
			bannerMask = in.readByte();
		} catch (IOException e) {
			Log.e("C+S", "error loading plane");
			return false;
		}
		// Tap mode rebuilds riders from the loaded mask; banner mode keeps whatever the body
		// already shows.
		if (state == TAPMODE) {
			state = TAPMODE;
			showPlanes();
		}
		return true;
	}

	@Override
	public void syncPosition() {
		updateTarget();
		this.setPosition(targetPoint);
	}
	
	@Override
	public void update(float delta) {
		respawnTimer -= delta;
		// Riders fly twice as fast, 150 per unit of delta against 75 with the banner, and only
		// riders not yet spawned are ticked here.
		if (state != BANNERMODE){
			travel += delta * 150;
			for (int i=0; i<planes.length;i++){
				if (planes[i] != null && !planes[i].isSpawned()) {
					planes[i].update(delta);
				}	
			}
		}else{
			travel += delta * 75;
		}
		
		// Past the limit, travel restarts at -1083 and maxY is recomputed from the current window
		// size and inset.
		if (currentPos.x > leftLimit){
			// reorder at right side
			travel = -1083;
			maxY = CCDirector.sharedDirector().winSize().height - this.contentSize().height - scene.getTopInset();
			// Banner mode with an expired timer switches to riders with all three slots filled.
			// Otherwise an empty mask returns to banner mode. While already in banner mode the
			// mask is 0 and showBanner returns early because the banner exists, so the plane keeps
			// its banner.
			if (state == BANNERMODE && respawnTimer <= 0) {
				state = TAPMODE;
				bannerMask = 7;
				showPlanes();
			} else if (bannerMask == 0) {
				state = BANNERMODE;
				bannerMask = 0;
				showBanner();
			}
		}
		float oldWave = wave;
		wave =  (float)Math.sin(travel/75.0f);
		// Wing frames restart only when the wave changes direction. For example, travel going from
		// 0 to 10 raises wave from 0 to about 0.13, which picks framesA.
		if (useFirstFrames != (oldWave < wave)) {
			useFirstFrames = (oldWave < wave);
			updateAnimation();
		}
		
		// The bob keeps baseY between flightHeight minus 20 and flightHeight.
		baseY = scene.getFlightHeight() - 10 + wave*10;
		// The x adds the body's scaled width to travel, so it follows the plane's right end.
		currentPos.set(travel + body.position.x + body.scale()*body.contentSize().width, baseY);
		updateTarget();
		this.setPosition(targetPoint);
		
		if (listener != null) {
			listener.updatePosition();
		}
	}
	
	private void updateAnimation(){
		ArrayList<CCSpriteFrame> frames = (useFirstFrames? framesA : framesB);
		// Each set plays once at 0.325 s per frame without restoring the original frame, so the
		// last wing pose stays.
		CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.325f);
		CCActionInterval.CCAnimate animAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim, false);
		body.stopAllActions();
		body.runAction(animAction);
	}
	
	private void updateTarget(){
		// The target sits 100 above the bob height, capped at maxY, and the scene camera projects
		// it into targetPoint.
		float targetY = currentPos.y + 100.0f;
		if (targetY > maxY) targetY = maxY;
			scene.camera.project(currentPos.x, targetY, targetPoint);
	}

	public boolean isBannerMode() {
		return state == BANNERMODE;
	}
	
	@Override
	public void onEffectFinished(Effect listener) {
		// nothing to do currently
	}
	/**
	 * Resumes a sound kept from an earlier exit, otherwise starts a random pick from the biplane
	 * loop sounds.
	 */
	private void acquireListener() {
		if (this.listener != null) {
			listener.resume();
		} else {
			this.listener = SoundManager.getInstance().playRandom(SoundManager.biplaneLoopSounds, true, this, 1f, 0f, 70);			
		}
	}
	
	/**
	 * Pauses rather than releases, so re-entering resumes the same sound; cleanup releases it.
	 */
	private void releaseListener() {
		if (listener != null) {
			listener.pause();
		}
	}

	
	@Override
	public CGGeometry.CGSize getSize() {
		return body.contentSize();
	}
	

}
