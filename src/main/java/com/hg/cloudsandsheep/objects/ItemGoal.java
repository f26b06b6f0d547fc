package com.hg.cloudsandsheep.objects;


import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A goal built from a front post (mSprite), a back post placed deeper on the pasture, and a bar
 * between their tops. Goals are counted by a GoalArea registered in the ground collision grid.
 */
public class ItemGoal extends AbstractItem {
	
	/**
	 * The right goal is the left one mirrored through negative x scales.
	 */
	public static final int GOAL_LEFT = 0, GOAL_RIGHT = 1;
	
	public static final float GFX_WIDTH = 54.5f, GFX_HEIGHT = 105.5f;
	/**
	 * The goal area centre sits 20 above the goal's world y. Registration and
	 * GoalArea.getWorldPosition() both use this offset and must agree.
	 */
	private static final float OFFSET_GOALAREA_Y = 20;
	
	private static final float GOAL_BAR_OFFSET_Y = -2.5f;
	/**
	 * Unscaled bar length: the bar is scaled by distance / 66, so a 132-unit gap between the post
	 * tops gives scaleY 2.
	 */
	private static final float GOAL_BAR_LENGTH = 66;

	/** If no sound was played in this time, the next goal will result in a cheering by the crowd */
	private static final float TIME_TO_WAIT_FOR_NEXT_CHEER = 3;
	/**
	 * A lockout so that an object bouncing in and out of the net scores only once per 1.75 s.
	 */
	private static final float TIME_TO_WAIT_FOR_NEXT_GOAL = 1.75f;
	private GoalArea mGoalArea;
	private int mGoalDirection; 
	private ItemGraphics mFrameSupply;
	private PastureScene mScene;
	private CCSprite mGoalFront, mGoalBack, mGoalBar;
	/** Collision info of the goal area in the collision grid. It is used to remove the
	 * collision area from the collision grid again. */
	private CollisionChecker.CollisionInfoExtended mGoalAreaChunk = CollisionChecker.JUST_SPAWNED_EXT;
	/** Recent time will tell if the last goal happened so recent that the scoring
	 * is inhibited */
	private float mRecentGoalTime;
	private float mTimeToNextSound;
	
	private float mGoalBackY;
	// the following is for calculating the rotation of the goal bar
	private float mBarDistanceX, mBarDistanceY, mBarDistanceComplete;
	private float mAngleGoalBar;
	private float mScaleGoalBar;
	private float mScaleGoalBack;
	CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
	
	public ItemGoal(PastureScene scene, ItemGraphics frameSupply, int goalDirection) {
		this.mScene = scene;
		this.mFrameSupply = frameSupply;
		this.mGoalDirection = goalDirection;
		this.mRecentGoalTime = 0;
		this.mTimeToNextSound = 0;
		// Goals are not moved by tornadoes.
		this.mCanBeStruckByTornado = false;
	}
	
	@Override
	public void onSpawn() {
		
		// set-up sprite 
		mSprite.scheduleUpdate();
		mSprite.setContentSize(GFX_WIDTH, GFX_HEIGHT);
		// Objects whose height offset is above 82 pass over the goal area without scoring.
		mSprite.mCollisionHeight = 82; // FIXME magic number
		mSprite.mSolid = true;
		
		// generate and spawn the goal area object
		if (mGoalArea == null) {
			// Kept across respawns so that the same object can be removed from the grid.
			mGoalArea = new GoalArea();
		}
		
		// set-up the visuals
		CCSpriteFrame frame = mFrameSupply.getGoalPile();
		mGoalFront = CCSprite.spriteWithSpriteFrame(frame); 
		mGoalFront.setPosition(GFX_WIDTH*0.5f, 0);
		mGoalFront.setAnchorPoint(0.5f, 0);
		mSprite.addChild(mGoalFront, 2);
		
		// set-up the shadow layer
		CCSpriteFrame shadowFrame = mFrameSupply.getShadowFrame();
		CCSprite tmp = CCSprite.spriteWithSpriteFrame(shadowFrame);
		tmp.setAnchorPoint(1, 0);
		tmp.setPosition(5, -8);
		tmp.setOpacityModifyRGB(true);
		tmp.setOpacity(50);		
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.addChild(tmp);
		
		// flip depending on number of goal. 0: left goal, 1: right goal
		if (mGoalDirection == GOAL_RIGHT) {
			mGoalFront.setScaleX(-1);
			tmp.setScaleX(-1);
			tmp.setPosition(-5, -8);
		}
	
		// back part of the goal, placed further behind on the pasture
		mGoalBack = CCSprite.spriteWithSpriteFrame(frame);
		mGoalBack.setAnchorPoint(0.5f, 0);
		float	
			worldX = mSprite.mWorldPosition.x
		,	differenceY = mScene.getPastureHeight() * 2.0f / 5.0f; // FIXME green magic number
		mGoalBackY = mSprite.mWorldPosition.y + differenceY;
		mScene.camera.worldToScene(worldX, mGoalBackY, mPointBuf);
		mGoalBack.setPosition(mPointBuf.x, mPointBuf.y);
		
		// depth depends on the world-y-coordinate:
		float worldCoordinateCheckDepth = mGoalBackY;
		
		// scale depends on the depth, like in onScaleUpdate():
		mScaleGoalBack = 1.1f - 0.25f * worldCoordinateCheckDepth / mScene.getPastureHeight();
		mGoalBack.setScale(mScaleGoalBack);
		// Added to the scene rather than to mSprite, so onDespawn() has to remove it separately. A
		// deeper y gives a lower z, which draws it further behind.
		mScene.addChild(mGoalBack, -Math.round(worldCoordinateCheckDepth));
		
		// differs:
		if (mGoalDirection == GOAL_RIGHT) {
			// Mirrors the post while keeping its depth scale.
			mGoalBack.setScaleX(-1.0f * mScaleGoalBack);
		}
		
		// add shadow to the back of the goal too
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(shadowFrame); 
		shadow.setAnchorPoint(0, 0);
		shadow.setOpacityModifyRGB(true);
		shadow.setOpacity(50);
		shadow.setPosition(0, 2); // TODO empirical
		shadow.setScaleY(mSprite.mShadowExtraScaling);
		
		mGoalBack.addChild(shadow, -1);

		// bar from front to the back goal, will be rotated, and scaled accordingly to the distance between goal front and goal back
		frame = mFrameSupply.getGoalBar();
		mGoalBar = CCSprite.spriteWithSpriteFrame(frame); 
		mGoalBar.setAnchorPoint(0.5f, 0);
		mGoalBar.setPosition((GFX_WIDTH*0.5f), GFX_HEIGHT - 2.5f); // empirical offset from top of the front
		// scale bar according to distance between both goals:
		mScaleGoalBar = calculateBarScaleFactor();
		mGoalBar.setScaleY(mScaleGoalBar);
		// rotate
		mAngleGoalBar = calculateBarAngle();
		mGoalBar.setRotation(mAngleGoalBar);
		// z -1 under the front post draws the bar behind it.
		mGoalFront.addChild(mGoalBar, -1);

		//  add goal area to the collision grid
		CollisionChecker.SecondaryLayer shadowLayer = mScene.collisionCheckerGround.getShadowLayer();
		// The returned chunk is kept so that onDespawn() can take the area out of the grid again.
		mGoalAreaChunk = shadowLayer.positionUpdate(mGoalArea
				, mSprite.getWorldPosition().x
				, mSprite.getWorldPosition().y + OFFSET_GOALAREA_Y
				, mGoalArea.GOAL_RADIUS
				, 0
				, null);
	}

	@Override
	public void onDespawn() {
		super.onDespawn();
		mGoalBack.removeFromParentAndCleanup(true);
		if (mGoalAreaChunk != null) {
			mSprite.mScene.collisionCheckerGround.remove(mGoalArea, mGoalAreaChunk, 1);
		}
	}
	
	/** See {@link #mAngleGoalBar} for more information.
	 * Calculates how much the goal bar shall rotate so that it bridges between the front
	 * and the back part of the goal. */
	private float calculateBarAngle(){
		// asin gives -90 to 90 degrees, so the result lies between 0 and 180. Only the vertical
		// part sets the angle. If both tops coincide, the ratio is 0/0.
		double radians = Math.asin(this.mBarDistanceY / this.mBarDistanceComplete);
		float angle = (float) Math.toDegrees(radians);
		angle += 90; // this is a constant offset due to the fact that the original sprite has a different angle from the beginning on
		return angle;
	}
	
	/** See {@link #mScaleGoalBar} for more information. <br><br>
	 * Calculates how much the goal bar shall be scaled so that it spans from the front
	 * of the goal to the back of the goal. */
	private float calculateBarScaleFactor(){
		// This overwrites mPointBuf, which GoalArea.getWorldPosition() also returns, so earlier
		// results in it must not be held across this call.
		mScene.camera.worldToScene(mSprite.mWorldPosition.x, mGoalBackY, mPointBuf);
		final float
		  sourceTopX		= mSprite.mScreenPosition.x
		, targetTopX        = mPointBuf.x
		, sourceTopY        = mSprite.mScreenPosition.y + mSprite.mScaleFactor * GFX_HEIGHT
		, targetTopY        = mPointBuf.y      + mScaleGoalBack * GFX_HEIGHT
		, difToTarget       = this.mBarDistanceX = sourceTopX - targetTopX
		, differenceY       = this.mBarDistanceY = sourceTopY - targetTopY
		, differenceXSquare = difToTarget * difToTarget
		, differenceYSquare = differenceY * differenceY;
		
		// For example, tops 39.6 apart in x and 52.8 in y are 66 apart, giving scale 1.
		this.mBarDistanceComplete = (float) Math.sqrt(differenceXSquare + differenceYSquare);
		float result = this.mBarDistanceComplete / GOAL_BAR_LENGTH;
		
		return result;
	}
	
	@Override
	public void onScaleUpdate() {
		float qScalingFactor = mSprite.mWorldPosition.y;
    	// nets further in front are drawn over those that are further behind, so take the y position as the value	
		mScene.reorderChild(mSprite, -Math.round(qScalingFactor));
		mSprite.mScaleFactor = 1.1f - 0.25f * qScalingFactor / mScene.getPastureHeight();
		mSprite.setScale(mSprite.mScaleFactor);
	}
	 
	@Override
	public void update(float dt) {
		// reduce the time since the last goal:
		this.mRecentGoalTime -= dt;
		this.mTimeToNextSound -= dt;
		if (this.mRecentGoalTime < 0) {
			this.mRecentGoalTime = 0;
		}
	}
	
	@Override
	public void onPositionUpdate() {
		// mGoalBack's position has to be in the scene, not in the world! otherwise, it will be scaled even when affected by the pasture's w-rotation!
		// special case: the goal back's depth matters.
		mScene.camera.worldToScene(mSprite.mWorldPosition.x, mGoalBackY, mPointBuf);
		mGoalBack.setPosition(mPointBuf.x, mPointBuf.y);
		
		// dynamically scale the goal bar
		mScaleGoalBar = calculateBarScaleFactor();
		mGoalBar.setScaleY(mScaleGoalBar);
		// rotate
		mAngleGoalBar = calculateBarAngle();
		mGoalBar.setRotation(mAngleGoalBar);
	}
	
	/** This method shall be called when the ball or a sheep hits the goal. <br>
	 * This method checks if the last goal was too recent, i.e. if the ball or sheep are bouncing into
	 * and out the goal again and again.<br>
	 * @param achievementID the id of the success. <br>
	 * Every id (or also type) must be known to the challengeController: 
	 * 62: sheep, 63: ball, 64: ball after it touched a sheep.<br>
	 * The success is only added if there is no recent other goal.
	 */
	private void onGoalHit(int achievementID) {
		// Scores only after the lockout has run out.
		if (!(this.mRecentGoalTime > 0)) {
			this.mRecentGoalTime = TIME_TO_WAIT_FOR_NEXT_GOAL;
			mScene.challengeController.addSuccess(achievementID);
			// avoid unneccessary plays of the sound:
			// ... sounds are played if no sounds play recently:
			if (this.mTimeToNextSound <= 0) {
				Sounds.getInstance().playSoundRandom(Sounds.LIST_STADIUM, false, null, 1, 0, 90);
				this.mTimeToNextSound = TIME_TO_WAIT_FOR_NEXT_CHEER;
			}
		}
	}
	
	@Override
	public short getType() {
		return -1;
	}
	
	@Override
	public void write(DataOutputStream out) throws IOException {
		// maybe also write other states
	}
	
	@Override
	public void read(DataInputStream in) throws IOException {
		
	}	

	/** This class describes the area of the net that defines if a goal happened or not...<br>
	 * Accordingly, it is asked by the CollisionChecker adding it to the collision grid.
	 */
	public class GoalArea implements ICollisionObject {
		
		/**
		 * A radius of 23 gives a squared radius of 529.
		 */
		final float GOAL_RADIUS = 23, GOAL_SQ_RADIUS = GOAL_RADIUS * GOAL_RADIUS;
		
		GoalArea() {
		}
		
		@Override
		public int getCollisionType() {
			return 0;
		}

		@Override
		public boolean isSolid() {
			return false;
		}

		@Override
		public float getCollisionHeight() {
			return mSprite.mCollisionHeight;
		}

		@Override
		public float getSquareRadius() {
			return GOAL_SQ_RADIUS;
		}

		@Override
		public float getRadius() {
			return GOAL_RADIUS;
		}
		
		@Override
		public CGGeometry.CGPoint getWorldPosition() {
			// Returns the shared buffer, so the caller must copy the point before the next call
			// that fills mPointBuf.
			mPointBuf.set(mSprite.mWorldPosition.x, mSprite.mWorldPosition.y + OFFSET_GOALAREA_Y);
			return mPointBuf;
		}
		
		@Override
		public void onCollide(ICollisionObject obj){
			if (obj instanceof Sheep || obj instanceof ItemSprite) {
				float xPos = obj.getWorldPosition().x; // FIXME not suitable for more objects than sheep or ball, is it?
								
				float yPos; 
				if (obj instanceof Sheep) {
					Sheep object = (Sheep) obj;
					// No "collision" when the object is above the net! "yPos" of the object is in the air right above the ground...
					yPos = object.getScreenOffsetY();
					// A sheep above the net height does not score.
					if (!(mSprite.mCollisionHeight < yPos)) {
						if (mGoalDirection == GOAL_LEFT) {
							// add goal point if x position of object < 0: this case also happens when the object penetrates the net (wobbles)
							if (xPos - object.contentSize().width * 0.5f <= 0 && object.getDirection() == -1 && object.isRollingOnHit()) {
								onGoalHit(	62); 
							}
						} else if (mGoalDirection == GOAL_RIGHT) {
							if (xPos + object.contentSize().width * 0.5f >= mScene.getPastureWidth() && object.getDirection() == 1 && object.isRollingOnHit()) {
								onGoalHit(	62); 
							}
						}
					}
					
				} else if (obj instanceof ItemSprite) {
					ItemSprite itemSprite = (ItemSprite) obj;
					if (itemSprite.gameItem instanceof ItemBall) {
						ItemBall ball = (ItemBall) itemSprite.gameItem;
						yPos = ball.getHeightOffset();
		
						if (!(mSprite.mCollisionHeight < yPos)) {
							if (mGoalDirection == GOAL_LEFT) {															
								// A ball scores once its x is within 18.5 of the left pasture edge
								// and it still has energy.
								if (xPos - 18.5f <= 0) {
									if (ball.getEnergy() > 0) {
										// 63 is a ball goal; 64 is a goal after the ball touched a
										// sheep. The achievement unlock below runs even during the
										// goal lockout.
										if (ball.getLastCollSheep() == null) onGoalHit(	63);
										else onGoalHit(	64); 
										mScene.unlockAchievement("CgkIzeTH_OgZEAIQFg"); // unlock trickshot achievement
									}
								}
							} else if (mGoalDirection == GOAL_RIGHT) {
								if (xPos + 18.5f >= mScene.getPastureWidth()) {
									if (ball.getEnergy() > 0) {
										if (ball.getLastCollSheep() == null) onGoalHit(	63);
										else onGoalHit(	64);
										mScene.unlockAchievement("CgkIzeTH_OgZEAIQFg");
									}
								}
							}
						}
					}
				}
			}
		}
		
		/** returns the goal associated with this area */
		public ItemSprite getGoal() {
			return mSprite;
		}

	}
}
