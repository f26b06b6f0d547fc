package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Short-lived cloud that plays one explosion animation at a world position and then removes itself
 * from the scene. It is never saved: write stores nothing and read returns false.
 */
public class ExplodingCloud
	extends CCNode
	implements IPastureObject {
	
	/** 
	 * reference to the PastureScene.
	 */
	PastureScene					mScene								= null;
	
	/**
	 * a reference to the FrameSupply.
	 */
	private ItemGraphics	mFrameSupply;
	
	/**
	 * the cloud sprite.
	 */
	CCSprite 							mCloudSprite;
	
	/**
	 * the world position.
	 */
	private CGGeometry.CGPoint				mWorldPosition;
	
	/**
	 * the screen position.
	 */
	private CGGeometry.CGPoint 			mScreenPosition;
	
	private int 					mCloudType								= -1;
	
	/**
	 * Tag on the explosion action. updateStateBased looks it up to tell when the animation has
	 * finished.
	 */
	private static int 		TAG_EXPLODING_ANIMATION		= 1337;
	private static final int 		STATE_UNKNOWN							= -1;
	private static final int 		STATE_EXPLODING						= 0;
	private static final int 		STATE_DONE								= 1;
	
	
	
	/**
	 * the current state of the cloud.
	 */
	private int 					mState										= STATE_UNKNOWN;
	
	/**
	 * the current height offset of the cloud above its screen position.
	 */
	private float					mHeight										= 0;
	
	private final static float	BIG_CLOUD_OFFSET_Y				= 33;
	
	/**
	 * the current time of the cloud in existence.
	 */
	float									mTimeInExistence							= 0;
	
	/**
	 * the current time of the cloud in the current state.
	 */
	float									mTimeInState									= 0;
	
		

	/**
	 * constructor.
	 * @param scene a reference to the PastureScene.
	 * @param frameSupply a reference to the FrameSupply.
	 * @param cloudType the cloud type.
	 */
	public ExplodingCloud(PastureScene scene, ItemGraphics frameSupply, 
			int cloudType) {
		// Runs before the fields below are set. It must only touch the state fields through
		// setState.
		this.init();
		mScene			= scene;
		mFrameSupply= frameSupply;
		mWorldPosition	= new CGGeometry.CGPoint();
		mScreenPosition	= new CGGeometry.CGPoint();
		mCloudType= cloudType;
		initCloud();
	}
	
	/**
	 * inits the cloud.
	 */
	void initCloud() {
		// Starts on an empty frame, so nothing shows until explode runs the animation.
		mCloudSprite =  CCSprite.spriteWithSpriteFrame(mFrameSupply
				.getEmptyFrame());
		mCloudSprite.setAnchorPoint(0.5f, 0.5f);
		this.addChild(mCloudSprite, 1);
	}
	
	/**
	 * spawns the cloud at a given position.
	 * @param worldx world x position.
	 * @param worldy world y position.
	 */
	public void spawnAt(float worldx, float worldy) {
		mWorldPosition.x= worldx;
		// Stored y is one above the given value. Scale and depth below both use this shifted
		// value.
		mWorldPosition.y= worldy + 1;
		
		float scale= 1.1f;
		// Farther clouds (larger y) are drawn smaller. With pasture height 400 and y 200, scale =
		// 1.1 - 0.25*200/400 = 0.975. At y 0 it is 1.1, and at y equal to the pasture height it is
		// 0.85.
		scale-= 0.25f * mWorldPosition.y / mScene.getPastureHeight();
		
		mCloudSprite.setScale(scale);
		mHeight= mScene.getSkyScreenOffsetY();
		
		// Types 4, 8 and 16 are the big clouds. Keep this list in step with the switch in explode.
		switch(mCloudType) {
			case 4:
			case 8:
			case 16:
				//add big cloud offset.
				mHeight+= BIG_CLOUD_OFFSET_Y;
				break;
		}
		
		this.setAnchorPoint(0.5f, 0.5f);
		
		// mHeight must be final before this call, because the node's position adds it to the
		// screen y.
		forcePositionUpdate();
		
		int depth;
		// Larger y gives a lower z-order, so farther clouds draw behind nearer ones. Clouds past
		// the pasture's far edge are clamped to that edge's depth.
		if(mWorldPosition.y> mScene.getPastureHeight())
			depth= -Math.round(mScene.getPastureHeight());
		else
			depth= -Math.round(mWorldPosition.y);
		
		mScene.addChild(this, depth);
		explode();
	}
	
	/**
	 * makes the cloud explode.
	 */
	void explode() {
		CCAnimation anim= null;
		
		switch(mCloudType) {
			case 4:
				anim= mFrameSupply.getCloudExplosionFramesWhite();
				break;
			case 8:
				anim= mFrameSupply.getCloudExplosionFramesGrey();
				break;
			case 16:
				anim= mFrameSupply.getCloudExplosionFramesBlack();
				break;
			default:
				anim= mFrameSupply.getCloudExplosionFramesSmall();
				break;
		}
		
		CCActionInterval.CCAnimate leExplosion= CCActionInterval.CCAnimate.actionWithAnimation(
				CCActionInterval.CCAnimate.class, anim, false);
		leExplosion.setTag(TAG_EXPLODING_ANIMATION);
		// Clears any earlier action so only this animation carries the tag.
		mCloudSprite.stopAllActions();
		mCloudSprite.runAction(leExplosion);
		// Set directly rather than via setState, so mTimeInState is not reset here.
		mState= STATE_EXPLODING;
	}

	@Override
	public void init() {
		super.init();
		setState(STATE_UNKNOWN);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// Updates run only while the node is in a running scene; spawnAt's addChild brings that
		// about.
		this.scheduleUpdate();
	}
	
	@Override
	public void onExit() {
		super.onExit();
		this.unscheduleUpdate();
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
	}
	
	/**
	 * sets the given state.
	 * @param nextState the next state.
	 */
	public void setState(int nextState) {
		mState= nextState;
		mTimeInState= 0.0f;
	}
	
	@Override
	public void update(float dt) {
		//update the times.
		mTimeInExistence+= dt;
		mTimeInState+= dt;
		
		//update state based stuff.
		updateStateBased(dt);
		
		//force an update of the screen offsets.
		forcePositionUpdate();
	}
	
	/**
	 * updates the state dependent stuff.
	 * @param dt the delta time since the last update.
	 */
	public void updateStateBased(float dt) {
		switch(mState) {
			case STATE_EXPLODING:
				//check whether the animation is still running.
				if(mCloudSprite.getActionByTag(TAG_EXPLODING_ANIMATION)== null) {
					// Marking DONE first keeps later calls from removing the node a second time.
					mState= STATE_DONE;
					this.removeFromParentAndCleanup(true);
				}
				break;
		}
	}
	
	@Override
	public int getSaveKey(){return 0;}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mScreenPosition;
	}
	
	@Override
	public void write(DataOutputStream os) throws IOException {
	}

	@Override
	public boolean read(DataInputStream is) throws IOException {
		return false;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		return this.contentSize();
	}
	
	@Override
	public void forcePositionUpdate() {
		//determine the screen offsets.
		mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y,
				mScreenPosition);
		//set the new position accounting for the sky screen offset.
		this.setPosition(mScreenPosition.x, mScreenPosition.y+ mHeight);
	}

}
