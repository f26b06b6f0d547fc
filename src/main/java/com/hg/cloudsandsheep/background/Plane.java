/*
 * Flies a background biplane across the pasture, either towing an animated banner or carrying up
 * to three PlaneStar children. The constructor builds the body and propeller sprites, attaches the
 * banner and adds the node to the scene. Each frame, update advances an x coordinate at a speed
 * set by the mode, wraps it back behind the start once the world position passes mLength
 * (switching modes there), derives the flight height from a sine of that x, and converts the
 * result to screen space through the scene camera. The engine loop sound follows the node's enter,
 * exit and cleanup lifecycle. write and read persist mode, timer, positions and the star bitfield
 * in one fixed order.
 */
package com.hg.cloudsandsheep.background;

import android.util.FloatMath;
import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.PlaneStar;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * The Plane class holds the Plane entity shown at the background.
 * It takes care of picking up its own sound. 
 */
public class Plane extends CCNode implements ISoundObject, IPastureObject {
    /**
     * Duration of one frame in animations of CCSpriteFrames.
     */
    private static final float ANIMATION_STEP_DURATION = 0.13f;
    
    /**
     * Duration of one frame in the plane body animations.
     */
    private static final float PLANE_ANIMATION_STEP_DURATION = 0.325f;

    /**
     * Speed of the plane in pixels per second.
     */
    private static final float PLANE_SPEED = 75.0f;
    /**
     * In star mode the plane flies twice as fast, 150 pixels per second.
     */
    private static final float PLANE_SPEED_STARS = PLANE_SPEED * 2.0f;
    
    /**
     * Editable size of graphics.
     */
    private static final float GFX_WIDTH = 333.0f;
    /**
     * Star x positions are measured back from the right edge of the body: slot i sits at width -
     * 75 - i * 40.
     */
    private static final float GFX_STAR_OFFSET = 75.0f;
    private static final float GFX_STAR_GAP = 40.0f;
    
    /**
     * Amount in pixels it shall start outside the screen, when being created.
     */
    private static final float START_POINT_OFFSET = -750.0f;
    
    /**
     * Bounds in seconds for mTimeToNextStars; once it has run out, the next wrap of the flight
     * path switches to star mode.
     */
    private static final float MIN_TIME_BETWEEN_STAR_MODES = 150;
    private static final float MAX_TIME_BETWEEN_STAR_MODES = 210;
    
    /**
     * Divisor applied to the x position before taking the sine, so one full up-and-down wave spans
     * 2 * pi * 75, about 471 pixels of flight.
     */
    public static final float SINE_MODIEFIER = 75.0f;
    
    /**
     * The variance in height change
     */
    public static final float VARIANCE_FLIGHT_HEIGHT = 10.0f;
    
    /**
     * The offset to change from scene position to world position.
     */
    private static final float FLIGHT_HEIGHT_OFFSET = 100.0f;
    
    /**
     * Both mode values are only compared for equality against mMode, never used as numbers.
     */
    public static final int BANNER_MODE = 651325;
    public static final int STAR_MODE = 951324868;
    
    /**
     * Current mode.
     */
    private int mMode;
    
    /**
     * x-position.
     */
    private float mPlanePositionX = 0.0f;
    
    /**
     * Current sine variance factor of the flight height.
     */
    private float mVarianceFactor;    
    
    /**
     * Current world height
     */
    private float mFlightHeight;
    
    /**
     * If true, the variance to the sine wave is rising/ascending, if false falling/descending.
     */
    private boolean isAscending;    
    
    /**
     * Length to fly
     */
    private float mLength;
    
    /**
     * Max flight height
     */
    private float maxFlightHeight;

    /**
     * Audio player of the engine roar.
     */
    private AbstractAudioPlayer mLoop = null;
    
    /**
     * Screen and world positions of the plane.
     */
    private CGPoint mScreenPosition; 
    private CGPoint mWorldPosition;

    private PastureScene mScene;
    private CCSprite mPlane;
    private CCSprite mPropeller;
    private CCSprite mBanner;
    
    /**
     * The star data, the size three array and the bitfield
     */
    private PlaneStar [] mPlaneStars;
    /**
     * Bit i set means star slot i is still present; 0x7 marks all three. When every bit is
     * cleared, the next wrap returns the plane to banner mode.
     */
    private byte mStarByte = 0;

    /**
     * Seconds left before star mode may start; update counts it down in both modes.
     */
    private float mTimeToNextStars;
    
    /**
     * Animations
     */
    private ArrayList<CCSpriteFrame> mPlaneAnimationAscending;
    private ArrayList<CCSpriteFrame> mPlaneAnimationDescending;
    
    private Random mRandom;

    /**
     * Constructs a new Plane object.
     */
    public Plane(PastureScene scene) {
        init();
        mScene = scene;
        this.setPosition(0, 0);
        // The flight path length is the pasture width plus 750; for a width of 1000 the plane
        // wraps once its world x passes 1750.
        mLength = mScene.getPastureWidth() - START_POINT_OFFSET;
        // The first flight starts at the left half-width, so the plane is already over the pasture
        // rather than 750 pixels outside it.
        mPlanePositionX = -(mScene.getPastureWidth() * 0.5f);
        
        mMode = BANNER_MODE;
        mBanner = null;
        mRandom = scene.random;
        mFlightHeight = 0.0f;
        mPlaneStars = new PlaneStar[3];
        mTimeToNextStars = 0;
        mWorldPosition = new CGPoint();
        mWorldPosition.set(0,0);
        
        mStarByte = 0;
        isAscending = true;

        CCSpriteFrameCache spriteFrameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
        
        mPlane = CCSprite.spriteWithSpriteFrameName("airplane_01.png");
        mPlane.setAnchorPoint(0f, 0f);
        
        float scale = 1.0f;

        mPlane.setScale(scale);
        this.setContentSize(mPlane.contentSize());
        this.setAnchorPoint(0.5f, 0.0f);
        
        // Highest on-screen y the plane may take, keeping its top below the window minus the ad
        // height; updateScreenPosition clamps to this value.
        maxFlightHeight = CCDirector.sharedDirector().winSize().height - this.contentSize().height - mScene.getAdHeight();

        mPlaneAnimationAscending = new ArrayList<CCSpriteFrame>();
        mPlaneAnimationDescending = new ArrayList<CCSpriteFrame>();

        CCSpriteFrame frame1 = spriteFrameCache.spriteFrameByName("airplane_01.png");
        CCSpriteFrame frame2 = spriteFrameCache.spriteFrameByName("airplane_02.png");
        CCSpriteFrame frame3 = spriteFrameCache.spriteFrameByName("airplane_03.png");
        
        // Both climb and dive animations start on frame 2, the shared middle pose, and end on
        // frame 3 or frame 1 respectively.
        mPlaneAnimationAscending.add(frame2);
        mPlaneAnimationAscending.add(frame3);
        
        mPlaneAnimationDescending.add(frame2);
        mPlaneAnimationDescending.add(frame1);
        
        addChild(mPlane, 2);
        
        mPropeller = CCSprite.spriteWithSpriteFrameName("airplane_01p.png");
        mPropeller.setAnchorPoint(0f, 0f);
        mPropeller.setScale(scale);
        ArrayList<CCSpriteFrame> frames = null;

        frames = new ArrayList<CCSpriteFrame>();        
        frames.add(spriteFrameCache.spriteFrameByName("airplane_01p.png"));
        frames.add(spriteFrameCache.spriteFrameByName("airplane_02p.png"));
        frames.add(spriteFrameCache.spriteFrameByName("airplane_03p.png"));
        
        // The propeller cycles three frames at 0.13 s each, a 0.39 s loop that runs for the node's
        // whole life.
        CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class, frames, ANIMATION_STEP_DURATION);
        CCAnimate animate = CCActionInterval.CCAnimate.actionWithAnimation(CCAnimate.class, animation);
        CCRepeatForever repeat = CCAction.CCRepeatForever.actionWithAction(CCRepeatForever.class, animate);
        mPropeller.runAction(repeat);
        
        addChild(mPropeller, 3);
        
        // mMode was set to BANNER_MODE just above, so construction always takes the banner branch.
        switch(mMode) {
        case STAR_MODE:
            addStars();
            break;
        case BANNER_MODE:
        default:
            addBanner();
        }
        
        mScreenPosition = new CGPoint();
        // The first switch to star mode can come no sooner than 150 to 210 seconds after creation.
        calculateNextStarTime();
        // The plane is placed four z levels below the shadow layer, so it draws behind that layer.
        mScene.addChild(this, mScene.getShadowLayerZ() - 3 - 1);
    }

    private void calculateNextStarTime() {
        // Uniform in [150, 210) seconds; for example, nextFloat() = 0.5 gives 150 + 0.5 * 60 =
        // 180.
        mTimeToNextStars = MIN_TIME_BETWEEN_STAR_MODES + mRandom.nextFloat() * (MAX_TIME_BETWEEN_STAR_MODES - MIN_TIME_BETWEEN_STAR_MODES);
    }
    
    public float getFlightHeight() {
        return mFlightHeight;
    }
    
    /**
     * Adds the stars set in the bitfield, if it is not star mode it does nothing.
     */
    private void addStars() {
        // Any existing children of the body are dropped, together with the slot references, so a
        // repeated call cannot stack duplicate stars.
        if (mMode == STAR_MODE) {
            if (!mPlane.children().isEmpty()) {
                mPlane.removeAllChildrenWithCleanup(true);
                
                for (int i = 0; i < mPlaneStars.length; ++i) {
                    mPlaneStars[i] = null;
                }
                
            }

            // Star mode restarts the countdown, so after the stars are gone the banner lasts at
            // least another 150 seconds.
            calculateNextStarTime();
            
            // A star is created only for each set bit. For example, mStarByte 0b101 yields stars
            // in slots 2 and 0. Each star's y centres it half its own height above the body's
            // middle.
            for (int i = 2; i >= 0; --i) {
                if ((mStarByte & 1 << i) != 0) { 
                    PlaneStar star = PlaneStar.createPlaneStar(mScene, this);
                    star.setPosition(mPlane.contentSize().width - GFX_STAR_OFFSET - i * GFX_STAR_GAP, mPlane.contentSize().height / 2.0f + star.contentSize().height / 2.0f);
                    star.setAnchorPoint(0.5f, 0.5f);
                    mPlaneStars[i] = star;
                    mPlane.addChild(star, 1);
                }                
            }            
            // addStars removed the banner with the other children; clearing the reference lets
            // addBanner build a new one later.
            mBanner = null;
        }
    }
    
    public void StarDissolved(PlaneStar ps) {
        for (int i = 0; i < mPlaneStars.length; ++i) {
            if (mPlaneStars[i] == ps) {
                // Subtracts the slot's bit, which clears it when it is set; at zero the next wrap
                // in update switches back to banner mode.
                mStarByte -= 1 << i;
            }
        }        
    }

    /**
     * Adds the one banner.
     */
    private void addBanner() {
        // Once a banner exists, repeated calls have no effect; update relies on this when it calls
        // addBanner on every wrap while in banner mode.
        if (mMode == BANNER_MODE && mBanner == null) {
            ArrayList<CCSpriteFrame> frames = null;
            
            // Stars are taken out of the touch dispatcher before removal, so touches no longer
            // reach them after they leave the node tree.
            for (CCNode obj : mPlane.children()){
                if (obj instanceof PlaneStar) {
                    PlaneStar star = (PlaneStar)obj;
                    if (star.isAddedToTouchDispatcher()) {
                        star.removeFromTouchDispatcher();
                    }
                }
            }
            mPlane.removeAllChildrenWithCleanup(true);            
            mMode = BANNER_MODE;
            
            CCSpriteFrameCache spriteFrameCache = CCSpriteFrameCache.sharedSpriteFrameCache();

            mBanner = CCSprite.spriteWithSpriteFrameName("airplane_banner01.png");
            mBanner.setAnchorPoint(0f, 0f);

            frames = new ArrayList<CCSpriteFrame>();        
            frames.add(spriteFrameCache.spriteFrameByName("airplane_banner01.png"));
            frames.add(spriteFrameCache.spriteFrameByName("airplane_banner02.png"));
            frames.add(spriteFrameCache.spriteFrameByName("airplane_banner03.png"));
            frames.add(spriteFrameCache.spriteFrameByName("airplane_banner04.png"));
            frames.add(spriteFrameCache.spriteFrameByName("airplane_banner05.png"));
            frames.add(spriteFrameCache.spriteFrameByName("airplane_banner06.png"));
            frames.add(spriteFrameCache.spriteFrameByName("airplane_banner07.png"));
            frames.add(spriteFrameCache.spriteFrameByName("airplane_banner08.png"));
            
            // Eight banner frames at 0.1 s each give a 0.8 s loop.
            CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.1f);
            CCAnimate animate = CCActionInterval.CCAnimate.actionWithAnimation(CCAnimate.class, animation);
            CCRepeatForever repeat = CCAction.CCRepeatForever.actionWithAction(CCRepeatForever.class, animate);
            mBanner.runAction(repeat);
            
            mPlane.addChild(mBanner);            
        }
    }
    
    /* (non-Javadoc)
     * @see com.hg.android.cocos2d.CCNode#update(float)
     */
    @Override
    public void update(float delta) {            
        mTimeToNextStars -= delta;
        if (mMode == BANNER_MODE) {
            mPlanePositionX += PLANE_SPEED * delta;
        }
        else {
            mPlanePositionX += PLANE_SPEED_STARS * delta;
            
            // Only star mode updates its stars, and stars that are dissolving are skipped.
            for (int i = 0; i < mPlaneStars.length; ++i) {
                PlaneStar ps = mPlaneStars[i];
                if (ps != null && !ps.isDissolving()) {
                    ps.update(delta);
                }
            }
        }
        
        // The wrap test uses the world position from the previous frame, because mWorldPosition is
        // recomputed further down.
        if (mWorldPosition.x > mLength) {
            // Resets to -333 - 750 = -1083, fully behind the start. maxFlightHeight is recomputed
            // in case the window or ad height has changed.
            mPlanePositionX = -GFX_WIDTH + START_POINT_OFFSET; 
            maxFlightHeight = CCDirector.sharedDirector().winSize().height - this.contentSize().height - mScene.getAdHeight();
            // A wrap in banner mode with an expired timer switches to star mode with all three
            // stars. Otherwise, a star flight whose bitfield is empty returns to the banner.
            if (mMode == BANNER_MODE && mTimeToNextStars <= 0) {                
                mMode = STAR_MODE;
                mStarByte = 0x7;
                addStars();
            }
            else { 
                if (mStarByte == 0) {
                    mMode = BANNER_MODE;
                    mStarByte = 0;
                    addBanner();
                }
            }
        }

        // Sine of x / 75 in [-1, 1]; it drives both the height variance and the climb or dive
        // pose.
        float sinModifier = FloatMath.sin(mPlanePositionX / SINE_MODIEFIER);

        boolean oldIsAscending = isAscending;
        
        // The pose is swapped only when the direction of the sine changes, at its peaks and
        // troughs, so the two-frame animation is not restarted on every frame.
        if (oldIsAscending != mVarianceFactor < sinModifier){
            if (mVarianceFactor < sinModifier) {
                isAscending = true;
            } else 
                isAscending = false;
            
            updatePlaneAnimation();
        }      
        mVarianceFactor = sinModifier;
        
        // The height swings between 20 and 0 pixels below the pasture screen height; sin = 1 gives
        // exactly that height, and sin = -1 gives 20 below it.
        mFlightHeight = mScene.getPastureScreenHeight() - VARIANCE_FLIGHT_HEIGHT + mVarianceFactor * VARIANCE_FLIGHT_HEIGHT;
                           
        // World x is the body's right edge: the path x plus the sprite offset plus its scaled
        // width.
        mWorldPosition.set(mPlanePositionX + mPlane.position.x + mPlane.scale()*mPlane.contentSize().width, mFlightHeight);
        updateScreenPosition();
        setPosition(mScreenPosition);

        if (mLoop != null) {
            mLoop.updateSoundPosition();
        }
    }
    
    public float getHeightOffset(){    
        // Same offset as used for mFlightHeight, in the range -20 to 0.
        return mVarianceFactor * VARIANCE_FLIGHT_HEIGHT - VARIANCE_FLIGHT_HEIGHT;
    }
    
    private void updatePlaneAnimation(){
                
        ArrayList<CCSpriteFrame> planeAnimation = null;
        if (isAscending) {
            planeAnimation = mPlaneAnimationAscending;
        } else {
            planeAnimation = mPlaneAnimationDescending;
        }

        // Two frames at 0.325 s play once, not repeated, leaving the plane in the climb or dive
        // pose. Earlier actions on the body are stopped so the two animations never overlap.
        CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class, planeAnimation, PLANE_ANIMATION_STEP_DURATION);
        CCAnimate animate = CCActionInterval.CCAnimate.actionWithAnimation(CCAnimate.class, animation, false);
        mPlane.stopAllActions();
        mPlane.runAction(animate);
    }
    
    private void updateScreenPosition() {
        // World height is raised by 100 to reach scene height and clamped to maxFlightHeight. The
        // camera then writes the result into the shared mScreenPosition object.
        float yPos = mWorldPosition.y + FLIGHT_HEIGHT_OFFSET;
        if (yPos > maxFlightHeight) {
            yPos = maxFlightHeight;
        }
        mScene.camera.worldToScene(mWorldPosition.x, yPos, mScreenPosition);
    }

    private void resumeLoop() {
        if (mLoop != null) {
            mLoop.resume();
        } else {
            // The loop is created once and then paused and resumed. The plane is passed as its
            // ISoundObject, which lets updateSoundPosition in update keep the sound following it.
            mLoop = Sounds.getInstance().playSoundRandom(Sounds.LIST_BIPLANE_LOOP, true, this, 1.0f, 0.0f, 70);
        }
    }

    private void pauseLoop() {
        if (mLoop != null) {
            mLoop.pause();
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        resumeLoop();
        // Updates run only while the node is in the scene, and onExit unschedules them together
        // with pausing the sound.
        scheduleUpdate();
    }

    @Override
    public void onExit() {
        super.onExit();
        pauseLoop();
        unscheduleUpdate();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The loop is stopped and cleared here, so a later resumeLoop would start a new one.
        if (mLoop != null) {
             mLoop.stop();
             mLoop = null;
        }
    }

    @Override
    public CGPoint getScreenPosition() {
        // Returns the live object that updateScreenPosition overwrites, not a copy.
        return mScreenPosition;
    }

    @Override
    public void releaseSound(AbstractAudioPlayer sound) {
    }

    @Override
    public void forcePositionUpdate() {
        // Recomputes screen placement from the stored world position without moving the plane
        // along its path.
        updateScreenPosition();
        setPosition(mScreenPosition);
    }

    @Override
    public int getSaveKey() {
        return 25;
    }

    @Override
    public CGSize getSizeOnScreen() {
        return mPlane.contentSize();
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        try {
            // Field order must match read: mode flag, timer, world x, world y, path x, star byte.
            // A write failure is logged, not rethrown.
            out.writeBoolean(mMode == BANNER_MODE);
            out.writeFloat(mTimeToNextStars);
            out.writeFloat(mWorldPosition.x);
            out.writeFloat(mWorldPosition.y);
            out.writeFloat(mPlanePositionX);
            out.writeByte(mStarByte);
        } catch (IOException e) {
            Log.e("C+S", "error saving plane");
        }
    }
    
    public float getPlanePositionX(){
    	return mPlanePositionX;
    }

    @Override
    public boolean read(DataInputStream in) throws IOException {
        try{
            // True restores banner mode, false restores star mode. Only star mode rebuilds its
            // children, from the loaded bitfield.
            mMode = in.readBoolean() ? BANNER_MODE : STAR_MODE;
            mTimeToNextStars = in.readFloat();
            mWorldPosition.x = in.readFloat();
            mWorldPosition.y = in.readFloat();
            mPlanePositionX = in.readFloat();
            mStarByte = in.readByte();
        } catch (IOException e){
            Log.e("C+S", "error loading plane");
            // A failed read returns false after some fields may already have been overwritten.
            return false;
        }
        
        if (mMode == STAR_MODE) {
            mMode = STAR_MODE;
            addStars();    
        }
        return true;
    }

	public boolean hasBanner() {
		return mMode == BANNER_MODE;
	}
}
