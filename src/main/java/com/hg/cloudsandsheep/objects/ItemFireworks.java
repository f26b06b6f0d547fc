package com.hg.cloudsandsheep.objects;

import android.util.Pair;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Fireworks box that launches its rockets when tapped or struck by lightning.
 */
public class ItemFireworks extends AbstractItem {
	
	/** Empirical dimensions: total size of box and rockets combined. */
	private static final float GFX_WIDTH = 47f, GFX_HEIGHT = 29f;
	/** Radius determines how the object can be moved and spawned. */
	private static final float RADIUS_MAX=100f+8;

	/** Maximum amount of rockets to fire. */
	private static final int MAX_AMMO = 3;
	/**
	 * Compared against the squared drag distance, so 400 allows about 20 units of movement before
	 * a touch stops counting as a tap.
	 */
	private static final float TOUCH_TAP_TOLERANCE = 400;
	
	/**
	 * Off: normal box. Set for destruction: the next update() calls dieAndShrink() once. Active:
	 * update() does nothing more.
	 */
	private static final int KILL_SWITCH_OFF = -1;
	private static final int KILL_SWITCH_ACTIVE = 1;
	private static final int KILL_SWITCH_SET_FOR_DESTRUCTION = 0;
	
	/**
	 * Rain adds dt to mWater each rainy update, so one second of rain takes four dry seconds to
	 * drain.
	 */
	private static final float WATER_BURN_PER_SECOND = 1/4f;
	private static final int TAG_ANIM_BOUNCE = 0;
	/**
	 * The only state written by write() and restored by read(); if it is 0 at spawn, only a fading
	 * shadow is built.
	 */
	private int mCurrentAmmo = MAX_AMMO;
	private ItemGraphics mFrameSupply;
	private PastureScene mScene = null;
	private CCSprite mBoxBack, mBoxFront;
	private float mWater = 0;
	/** List of rockets that are still in the box. Index for correct color. */
	Vector<Pair<CCSprite, Integer>> mAmmo = new Vector<Pair<CCSprite, Integer>>(); 
	/**
	 * mDragX becomes infinite once a drag leaves the tolerance, which cancels the tap until the
	 * next onTouchTap().
	 */
	private float mDragX=0, mDragY=0;
	private int mKillSwitch = KILL_SWITCH_OFF;
	private boolean mRain = false;
	
	public ItemFireworks(PastureScene scene, ItemGraphics frameSupply) {
		this.mScene = scene;
		this.mFrameSupply = frameSupply;
	}
	
	@Override
	public void onCollide(ICollisionObject other) {
	}

	@Override
	public void onSpawn() {
		mSprite.mCollisionLayer = 1 ; // FIXME magic number
		mSprite.mSolid = true;
		
		// A box saved with no rockets left is not rebuilt; it shows a shadow and removes itself on
		// the first update.
		if ( mCurrentAmmo == 0 ) {
			// empty box: spawn only a shadow and remove the item
			initSelfDestruction();
		} else {
			initBox();
			initRockets();
		}
	}
	
	/** Displays only a shadow and marks the item to be shrunk and removed
	 * on the next update.
	 */
	void initSelfDestruction() {
		
		mSprite.setContentSize(GFX_WIDTH, GFX_HEIGHT);
		
		CCSprite tmp;
		CCSpriteFrame frame = mFrameSupply.getEmptyFrame();
		
		tmp = CCSprite.spriteWithSpriteFrame(frame);
		tmp.setScaleX(1.5f);
		tmp.setScaleY(1.5f);
		tmp.setAnchorPoint(0.5f, 0.35f);  
		tmp.setPosition(0,0);
		tmp.setOpacity(50);
		
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.addChild(tmp);
		mSprite.mShadowExtraScaling = 1.000f;
		
		mKillSwitch = KILL_SWITCH_SET_FOR_DESTRUCTION;

		// update() must run so that the kill switch can trigger dieAndShrink().
		mSprite.scheduleUpdate();
	}

	void initBox() {

		mSprite.setContentSize(GFX_WIDTH, GFX_HEIGHT);
		
		CCSprite tmp;
		
		// front of box
		mBoxFront = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFireworksFront());
		mBoxFront.setAnchorPoint(0.5f, 0);
		mBoxFront.setPosition(GFX_WIDTH*0.5f, 0);
		mSprite.addChild(mBoxFront, 1);
		
		// back of box
		mBoxBack = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFireworksBack());
		mBoxBack.setAnchorPoint(0.5f, 0);
		mBoxBack.setPosition(GFX_WIDTH*0.5f, 0);
		// Rockets are children of the back at z 1, and the front sits at z 1 above the back's -2,
		// so the front covers the lower part of the rockets.
		mSprite.addChild(mBoxBack, -2); 
		
		mSprite.mRadius = RADIUS_MAX;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		
		tmp = CCSprite.spriteWithSpriteFrame(mFrameSupply.getShadowFrame());
		tmp.setScaleX(1.5f);
		tmp.setScaleY(1.5f);
		tmp.setAnchorPoint(0.5f, 0.35f);  
		tmp.setPosition(0,0);
		tmp.setOpacity(50);
		
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.addChild(tmp);
		mSprite.mShadowExtraScaling = 1.000f;
		
		mSprite.scheduleUpdate();
	}
	
	/** Adds rockets to the box. Each rocket is given a color that no other rocket
	 * in the box has. */
	void initRockets() {
		// create collection of rocket variants
		Vector<Integer> rocketColorTypes = new Vector<Integer>();
		int i;
		for (i = 0; i < mCurrentAmmo; i++) {
			rocketColorTypes.add(i);
		}

		// add rockets to the box until it is as full as telling mCurrentAmmo states
		for (i = -1; i < mCurrentAmmo - 1; i++) {
			// The list shrinks by one per rocket, so its size always equals the rockets still to
			// place and is never 0 here.
			int randomRocketColorIndex = mScene.random.nextInt(rocketColorTypes.size());
			CCSprite aRocket = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFireworksRocketFrame(rocketColorTypes.elementAt(randomRocketColorIndex)));
			aRocket.setAnchorPoint(0.5f, 0.5f);
			// position rockets in the box, and make them look
			// like they emerge from a basket
			CGGeometry.CGSize rocketSize = aRocket.contentSize();
			float
			rocketRotation = aRocket.rotation(), // rotation - looks as if they are in a basket, crossing each other
			posX = mBoxBack.contentSize().width * 0.5f           // place rocket within the box horizontally
			,      posY = mBoxBack.contentSize().height * 0.5f    // place rocket within the box vertically
			+ rocketSize.height * 0.25f  // rocket is looking out...
			+ 2.5f; 			 // ...a little bit
			
			// the middle rocket only gets a small shift:
			if (i != 0) {
					// place rocket always 25% right of the one before
					posX += rocketSize.width * 0.25f * i;
	               	// place more rockets more to the right, since their rotations are also a bit more to the right
					posX += i * 2.5f;
			} else {
				posX += rocketSize.width * 0.075f;
			}
	
			aRocket.setPosition(posX,  posY);
			aRocket.setRotation(rocketRotation + i * 30);
			mBoxBack.addChild(aRocket, 1); // OPTIMIZE maybe create a sprite batch for these
			mAmmo.add(new Pair<CCSprite, Integer>(aRocket, rocketColorTypes.elementAt(randomRocketColorIndex)));
			// make sure no color is used twice:
			rocketColorTypes.remove(randomRocketColorIndex);
		}
	}
	
	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}
	
	@Override
	public void onDespawn() {
	}

	@Override
	public void update(float dt) {
		// After destruction has started, rain and water are no longer tracked.
		if (mKillSwitch == KILL_SWITCH_ACTIVE) {
		} else
		if (mKillSwitch == KILL_SWITCH_SET_FOR_DESTRUCTION) {
			dieAndShrink();
			// Switching to active keeps dieAndShrink() from being called again on later updates.
			mKillSwitch = KILL_SWITCH_ACTIVE;
		} else
		if (this.mRain) {
			// The rain flag is collected by tickShadow() between updates and is consumed here once
			// per update.
			this.mRain = false;
			rain(dt); 
		} else
		if (this.mWater > 0) {
			this.mWater -= WATER_BURN_PER_SECOND * dt;
			if (this.mWater < 0) {
				this.mWater = 0;
			}
		}
	}
	
	@Override
	public void tickShadow(int HMax, boolean isRaining, float coverage, int direction) {
		// accumulate raining state (it flickers, so using |= avoids the flicker)
		mRain |= isRaining; 
	}
	
	
	/** Adds rain to the fireworks. */
	public void rain(float dt) {
		// Negative time steps add no water.
		if (dt >= 0) {
			this.mWater += dt;
		}
	}
	
	public float getWorldPositionX() {
		return this.mSprite.mWorldPosition.x;
	}
	
	public float getWorldPositionY() {
		return this.mSprite.mWorldPosition.y;
	}
	
	@Override
	public short getType() {
		return 18;
	}
	
	@Override
	public void write(DataOutputStream out) throws IOException {
		// read() must consume exactly what write() produces, in the same order.
		out.writeInt(mCurrentAmmo);
	}
	
	@Override
	public void read(DataInputStream in) throws IOException {
		mCurrentAmmo = in.readInt();
	}
	
	@Override
	public boolean getBenefitsFromLightning() {
		return true;
	}
	
	@Override
	public void strikeByLightning(int flashID, int flashCharge, int source) {
		// reset current water count
		this.mWater = 0;
		// bonus for firing with lightning:
		if (this.mCurrentAmmo > 0) {
			mScene.challengeController.addSuccess(81);
		}
		fireAllAmmo();
	}

	@Override
	public boolean onTouchTap(float x, float y) {
		// Starting a new touch clears the infinite marker left by a cancelled drag.
		mDragX=0;
		mDragY=0;
		return true;
	}
	
	@Override
	public void onTouchDragBy(float dx, float dy) {
		if (!Float.isInfinite(mDragX)) {
			mDragX += dx;
			mDragY += dy;
			
			// reset if too far movement...
			if (mDragX*mDragX + mDragY*mDragY > TOUCH_TAP_TOLERANCE) {
				mDragX = Float.POSITIVE_INFINITY;
			}		
		}
	}

	@Override
	public void onTouchRelease() {
		// A release after a drag beyond the tolerance neither bounces nor launches.
		if (!Float.isInfinite(mDragX)) {
			bounceOnTap();
			HapticLayer.getInstance().playDefaultButton();
			launchRocket();
		}	
	}
	
	/** Reaction on tapping the fireworks box / the rockets */
	private void bounceOnTap() {
		// A new bounce starts only when neither the sprite nor its shadow is still running one, so
		// taps cannot stack scale changes.
		if (mSprite.getActionByTag(TAG_ANIM_BOUNCE) == null && mSprite.mShadow.getActionByTag(TAG_ANIM_BOUNCE) == null) {
			CCActionInterval.CCScaleBy scaleAct = CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class,
					0.15f, 1.000f, 0.900f);
			CCActionInterval.CCSequence scaleSeq = CCActionInterval.CCSequence.actions(scaleAct, scaleAct.reverse());
			scaleSeq.setTag(TAG_ANIM_BOUNCE);
			mSprite.runAction(scaleSeq);
			CCActionInterval.CCScaleBy shadowScaleAct = CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class,
					0.15f, 1.000f, 0.800f);
			CCActionInterval.CCSequence shadowScaleSeq = CCActionInterval.CCSequence.actions(shadowScaleAct, shadowScaleAct.reverse());
			shadowScaleSeq.setTag(TAG_ANIM_BOUNCE);
			mSprite.mShadow.runAction(shadowScaleSeq);
		}
	}

	/** If there is at least one rocket left, a random rocket will be launched from
	 * the box. If this was the last rocket, the box disappears. */
	void launchRocket() {

		// mAmmo holds one entry per remaining rocket, so nextInt() gets a positive bound only when
		// mCurrentAmmo is non-zero.
		if (mCurrentAmmo != 0) {
			int currentRocketIndex = mScene.random.nextInt(mAmmo.size());
			CCSprite rocketSample = mAmmo.elementAt(currentRocketIndex).first;
			Rocket aRocket;
			aRocket = new Rocket(mScene, mFrameSupply, rocketSample.rotation(), mAmmo.elementAt(currentRocketIndex).second);
			
			// show the rocket at the place where it was in the box before (but at correct w-depth)
			CGGeometry.CGPoint rocketWorldPos = new CGGeometry.CGPoint();
			float sceneX, sceneY;
			sceneX = mSprite.position.x + mBoxBack.position.x + rocketSample.position.x - GFX_WIDTH;
			sceneY = mSprite.position.y + mBoxBack.position.y + rocketSample.position.y;
			mScene.camera.sceneToWorld(sceneX, sceneY, rocketWorldPos);
			// is scaleFactor always the proper z-position of an early spawned rocket? maybe there is another culprit?
			aRocket.spawnAt(rocketWorldPos.x, rocketWorldPos.y, mSprite.mScaleFactor);

			rocketSample.removeFromParentAndCleanup(true); // FIXME is this necessary?
			mAmmo.remove(currentRocketIndex);

			mCurrentAmmo--;
			// The last launch removes the box directly, without going through the kill switch.
			if (mCurrentAmmo == 0) {
				dieAndShrink();
			}
		}
	}
	
	/** fire all ammo at once...<br> Used when the box is struck by lightning. */
	void fireAllAmmo() {
		// n is read once because launchRocket() shrinks mAmmo. Testing i < mAmmo.size() with 3
		// rockets would fire only 2.
		int i, n = mAmmo.size();
		for (i = 0; i < n; i++) {
			launchRocket();
		}
	}
	
}
