/*
 * Runs a bee hive whose honey level (0 to 1) picks the hive frame and sets how much food it offers
 * sheep. While the guard swarm sits at the hive, a consume call sets mScareMode. The next update
 * then sends bees after the nearest eating sheep, clears mGuardBees and enters SHEEP_CHASING. The
 * guards recover at RECOVER_BEE_RATE, play the appear animation and return to GUARDED. A tap,
 * lightning or enough rain instead sends out a big swarm (SCARED_OFF) that lasts until
 * returnScaredBees is called. Recruiter bees spawn every 3 s while fewer than 3 flower bees are
 * connected, and refill adds delivered honey.
 */
package com.hg.cloudsandsheep.objects.props;

import android.util.FloatMath;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.objects.specials.HiveBees;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Bee hive. Guard bees defend the honey against eating sheep.
 */
public class BeeHiveProp extends ProtoProp {
    //=========================================================================================
    private static final float BEE_DANGER_VALUE = 1f;
    //=========================================================================================
    /**
     * Consume rate.
     */
    private static final float HONEY_CONSUME = 0.2f;
    /**
     * The minimum honey value that counts.
     */
    private static final float HONEY_MIN_VALUE = 0.05f;
    
    private static final float HEIGHT = 66;
    private static final float WIDTH = 63;
    /**
     * Maximum bees that can be attached for getting flowers at the same time.
     */
    private static final int MAX_FLOWER_BEES = 3;
    
    
    /**
     * Fraction of honey added per delivered unit.
     */
    private static final float DELIVER_BEE_AMOUNT = 1f / 10f;
    /**
     * Rate that the guard bees will increase per sec
     */
    public static final float RECOVER_BEE_RATE = 0.2f;
    /**
     * Duration of the big scared swarm.
     */
    private static final float SCARE_DURATION = 10f;
    /**
     * Position of the hive entrance within the sprite.
     */
    public static final float OFFSET_HOLE_Y = 20;
    /**
     * The hole offsets are in the sprite's content coordinates; they place the reappearing swarm
     * and give the base point for getAccessPoint.
     */
    public static final float OFFSET_HOLE_X = 42;
    /**
     * Y offset of the hive from the sprite y = 0
     */
    public static final float OFFSET_Y = 16;
    /**
     * Radius of the hive in the game world
     */
    private static final float HIVE_RADIUS = 15;
    
    
    
    /**
     * Bee spawn interval for tending to flowers.
     */
    private static final float BEE_SPAWN_INTERVAL = 3f;

    /**
     * The state goes GUARDED to SHEEP_CHASING to GUARDS_REAPPEAR and back to GUARDED, or to
     * SCARED_OFF and back to GUARDED through returnScaredBees.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_GUARDED = 1;
    private static final int STATE_SHEEP_CHASING = 2;
    private static final int STATE_GUARDS_REAPPEAR = 3;
    private static final int STATE_SCARED_OFF = 4;

    /**
     * This is a recovery meter from 0 to 1; getFoodSupply treats any value below 1 as unguarded.
     */
    private float mGuardBees;
    /**
     * The swarm timer advances 10 units per second and gives both the swarm frame index and the
     * phase of its wobble.
     */
    private float mSwarmTimer;
    private CCSpriteFrame[] mSwarmFrames;
    private CCSpriteFrame[] mSwarmAppearFrames;
    private CCSpriteFrame[] mHiveFrames;
    private CCSprite mSwarmSprite;
    /**
     * A value of -1 makes the first updateFrame always set a frame.
     */
    private int mCurrentIndex = -1;
    private int mSwarmFrameIndex;
    /**
     * Rain raises this by 0.2 per second, and it falls at the same rate while the hive is not in
     * shadow; reaching 1 scares the bees.
     */
    private float mWater = 0f; //How much the hive has been wetted.
    private float mHoney; // Honey amount; selects the hive frame.
    
    /**
     * The first recruiter bees leave 1 s after spawning, then every BEE_SPAWN_INTERVAL.
     */
    private float mBeeSpawnTimer = 1;
    
    /**
     * Bees that are attached to flowers
     */
    private ArrayList<HiveBees> mFlowerBees;
    
    /**
     * This holds either the swarm chasing a sheep or the big scared swarm, whichever was spawned
     * last.
     */
    private HiveBees mScaredBees;
    /**
     * Hive id for connection to hive internal bees.
     */
    private int mHiveId;
    /**
     * consume only sets this flag; the search for a sheep to chase runs in the next update.
     */
    private boolean mScareMode = false;
    /**
     * State of the hive.
     */
    private int mState = STATE_NONE;
    //=========================================================================================
    /**
     * Position relative to sprite position to access the hive
     */
    private CGGeometry.CGPoint mAccessPoint = null;
    private CCSpriteFrame mShadowFrame;
    //=========================================================================================
    
    public BeeHiveProp(ItemGraphics framesupply, PropSprite sprite) {
        super(sprite, true);
        mSwarmFrames = framesupply.getBeehiveSwarmFrames();
        mSwarmAppearFrames = framesupply.getBeehiveSwarmAppearFrames();
        mHiveFrames = framesupply.getBeehiveFrames();
        // The last frame is the full hive, which matches the starting honey of 1.
        setDefaultFrame(mHiveFrames[mHiveFrames.length-1]);
        mCurrentIndex = -1;
        mHoney = 1;
        mFlowerBees = new ArrayList<HiveBees>();
        mShadowFrame = framesupply.getBeehiveShadow();
        mState = STATE_GUARDED;
    }
    
    @Override
    public void onSpawn() {
        super.onSpawn();
        // The squared radius is kept alongside the radius and must match it.
        mSprite.mRadius = HIVE_RADIUS;
        mSprite.mSquareRadius = HIVE_RADIUS * HIVE_RADIUS;
        
        mSwarmSprite = CCSprite.spriteWithSpriteFrame(mSwarmFrames[0]);
        // The swarm starts at the sprite's centre, drawn above the hive (z 1) and hidden until
        // update shows it.
        mSwarmSprite.setPosition(mSprite.contentSize().width * 0.5f, mSprite.contentSize().height * 0.5f);
        mSprite.addChild(mSwarmSprite, 1);
        mSwarmSprite.setVisible(false);
        mSprite.scheduleUpdate();
        mSprite.mScene.addBeeHive(mSprite);
        
        /*
         *  Shadow down here.
         */
        
        mSprite.setAnchorPoint(0.5f, 0.2f);
        mSprite.addShadow(mShadowFrame, 0.5f, 0.2f, 0xff);
        mSprite.setShadowScaleFactor(1f);
        // The random 0 to 50 start sets a starting phase for the swarm animation and wobble.
        mSwarmTimer = mSprite.mScene.random.nextFloat() * 50f;
        updateFrame();
    }
    
    
    @Override
    public void onDespawn() {
        /*
         *   Disconnect bee - make them idle on despawn.
         */
        int bees = mFlowerBees.size();
        // A hive id of -1 detaches the bees from this hive before the list is dropped.
        for (int i = 0; i < bees; i++ ){
            mFlowerBees.get(i).setHiveId(-1);
        }
        mFlowerBees.clear();
        /*
         * make bees idle on despawn.
         */
        if (mScaredBees != null) {
            mScaredBees.setHiveId(-1);
        }
        super.onDespawn();
    }
    
    private void updateFrame(){
        // Example: with 5 frames and honey 0.6, floor(0.6 * 4) = 2; a full hive gives 4. The clamp
        // keeps the index in range if honey ever exceeds 1.
        int newframe = (int) FloatMath.floor(mHoney *(mHiveFrames.length - 1));
        if (newframe >= mHiveFrames.length) { 
            newframe = mHiveFrames.length - 1;
        }
        if (newframe != mCurrentIndex) {
            /*
             * Change frame
             */
            mCurrentIndex = newframe;
            // The stored sprite frame is updated together with the displayed one so the two stay
            // the same.
            mSprite.mSpriteFrame = mHiveFrames[mCurrentIndex];
            mSprite.setDisplayFrame(mHiveFrames[mCurrentIndex]);
        }
    }
    
    @Override
    public float getFoodSupply() {
        // Nearly empty honey offers nothing, an unguarded hive offers 150, and a guarded one
        // offers honey * 25, so 12.5 at half honey.
        if (mHoney < HONEY_MIN_VALUE) {
            return 0;
        }
        if (mGuardBees <1f) {
            // returns highest value if no protection from bees.
            return 150f;
        }
        return mHoney * 25f;
    }
    
    @Override
    public float getFoodFactor() {
        return 15f;
    }
    
    
    @Override
    public float getFlowerFactor() {
        return 1f;
    }


   
    private void scareSheep() {
        /*
         * Goal find eating sheep (nearest)
         */
        Sheep offender = null;
        // The starting best value is a squared distance, so only eating sheep closer than
        // sqrt(3000), about 54.8 units, can be chosen.
        float val = 3000;
        // Scans the ground collision lists returned for the hive's x and rows -1, 0 and 1, keeping
        // the eating sheep with the smallest squared distance.
        for (int row = -1; row <= 1; row++){
            @SuppressWarnings("unchecked")
            ArrayList<ICollisionObject> sheeplist = (ArrayList<ICollisionObject>) mSprite.mScene.collisionCheckerGround.getChunkFor(mSprite.mWorldPosition.x, row).get(0);
            int max = sheeplist.size();
            for (int i = 0; i < max; i++) {
                ICollisionObject cobj = sheeplist.get(i);
                if (cobj instanceof Sheep) {
                    Sheep current = (Sheep)cobj;
                    if (current.isEating()) {
                        float dx = (mSprite.mWorldPosition.x - current.getWorldPosition().x);
                        float dy = (mSprite.mWorldPosition.y - current.getWorldPosition().y);
                        float curval = (dx * dx + dy * dy);
                        if (curval < val) {
                            val = curval;
                            offender = current;
                        }
                    }
                }
            }
        }
        
        // If no eating sheep is in range nothing changes; the hive stays GUARDED and the next
        // consume sets the flag again.
        if (offender != null) {
            
            int prio = Sounds.getInstance().calculatePriority(offender, 60);
            Sounds.getInstance().playSoundRandom(Sounds.LIST_BEE_SWARM, false, offender, 1.0f, 0, prio);
            offender.inflictWithBees(mSprite);
            
            /*
             * Reset protection
             */
            mGuardBees = 0;
            /*
             * scare off
             */
            mState = STATE_SHEEP_CHASING;
            /*
             * send the scared bees after the sheep
             */
            mScaredBees = mSprite.mScene.spawnHiveBees (mSprite.mWorldPosition.x, mSprite.mWorldPosition.y);
            mScaredBees.setHiveId(mHiveId);
            mScaredBees.attachToSheep(offender, 5f);
        }
    }
    
    private void startGuardAppear() {
        // A reappear already under way, or a guard already in place, is not restarted.
        if (mState == STATE_GUARDS_REAPPEAR || mState == STATE_GUARDED) {
            return;
        }

        mState = STATE_GUARDS_REAPPEAR;
        mSwarmTimer = 0f;
        mSwarmFrameIndex = 0;
        mSwarmSprite.setDisplayFrame(mSwarmAppearFrames[0]);
        mSwarmSprite.setVisible(true);
    }

    private void scareBees() {
        // This acts only once until returnScaredBees runs. From SHEEP_CHASING it replaces the
        // reference to the chasing swarm, and recovery stops because update only adds to
        // mGuardBees in SHEEP_CHASING.
        if (mState != STATE_SCARED_OFF) {
            mState = STATE_SCARED_OFF;
            mScaredBees = mSprite.mScene.spawnHiveBees (mSprite.mWorldPosition.x, mSprite.mWorldPosition.y);
            mScaredBees.setHiveId(mHiveId);
            mScaredBees.transformToBigGroup(SCARE_DURATION);
            int prio = Sounds.getInstance().calculatePriority(mSprite, 60);
            Sounds.getInstance().playSoundRandom(Sounds.LIST_BEE_SWARM, false, mSprite, 1.0f, 0, prio);
        }
    }
    
    public void returnScaredBees() {
        if (mState == STATE_SCARED_OFF) {
            mState = STATE_GUARDED;
            // The swarm phase restarts at a random point from 0 to 42.
            mSwarmTimer = mSprite.mScene.random.nextFloat() * 42f;
            mScaredBees = null;
        }
    }
    
    @Override
    public boolean update(float dt) {
        // Consume water.
        if (mWater > 0 && !mSprite.mInShadow) {
            // The water only dries in the sun.
            mWater -= dt * HONEY_CONSUME;
        }

        if (mState == STATE_SHEEP_CHASING) {
            // At 0.2 per second, recovery from 0 to 1 takes 5 s; each consume during the chase
            // sets it back to 0.
            mGuardBees += dt * RECOVER_BEE_RATE;
            if (mGuardBees > 1) {
                mGuardBees = 1;
                startGuardAppear();
            }
        }
        
        // Recruiter bees are only spawned while fewer than MAX_FLOWER_BEES are connected.
        if (mFlowerBees.size() < MAX_FLOWER_BEES) {
            /*
             *  recruiter bees
             */
            mBeeSpawnTimer -= dt;
            if (mBeeSpawnTimer < 0) {
                mBeeSpawnTimer = BEE_SPAWN_INTERVAL;
                HiveBees bees = mSprite.mScene.spawnHiveBees (mSprite.mWorldPosition.x, mSprite.mWorldPosition.y);
                bees.setHiveId(mHiveId);
            }
        }
        
        if (mState == STATE_GUARDS_REAPPEAR) {
            /*
             * Add swarm on top
             */
            mSwarmSprite.setVisible(true);
            mSwarmSprite.setPosition(OFFSET_HOLE_X, OFFSET_HOLE_Y);
            
            // Plays the appear frames at 10 per second. After the last one, the timer reset starts
            // the guard wobble at phase 0. Setting the frame index to -1 forces the first guard
            // frame to be set.
            mSwarmTimer +=dt * 10f;
            if (mSwarmTimer >= mSwarmAppearFrames.length) {
                mSwarmTimer = 0;
                mState = STATE_GUARDED;
                mSwarmFrameIndex = -1;
            }else {
                int swarmindex = ((int)mSwarmTimer)%mSwarmAppearFrames.length;
                
                if (swarmindex != mSwarmFrameIndex) {
                    mSwarmFrameIndex = swarmindex;
                    mSwarmSprite.setDisplayFrame(mSwarmAppearFrames[mSwarmFrameIndex]);
                }
                
            }
        }else if (mState == STATE_GUARDED) {
            mSwarmSprite.setVisible(true);
            mSwarmTimer +=dt * 10f;
            int swarmindex = ((int)mSwarmTimer)%mSwarmFrames.length;
            
            if (swarmindex != mSwarmFrameIndex) {
                mSwarmFrameIndex = swarmindex;
                mSwarmSprite.setDisplayFrame(mSwarmFrames[mSwarmFrameIndex]);
            }
            // The swarm wobbles around (31.5, 33). At timer 0 it sits at (42, 20), the hive hole,
            // where the reappear animation left it; y then swings from 20 up to 46.
            float maxx = 10.5f;
            float maxy = -13f;
            float now_x = 31.5f + FloatMath.cos(mSwarmTimer * 0.13f) * (maxx);
            float now_y = 33f + FloatMath.cos(mSwarmTimer * 0.05f) * (maxy);
            mSwarmSprite.setPosition (now_x, now_y);
        }else {
            // While chasing or scared off, the guard swarm is not drawn.
            mSwarmSprite.setVisible(false);
        }
        
        
        
        
        if (mScareMode) {
            mScareMode = false;
            scareSheep();
        }
        
        return true;
    }
    
    /*
     * Return true while the guard swarm sits at the hive
     */
    public boolean isProtectedByBees() {
        return mState == STATE_GUARDED;
    }
    
    @Override
    public void consume(float rate) {
        // Example: rate 1 removes 0.2 honey, and anything below 0.05 snaps to 0. During a chase
        // this also restarts guard recovery; when guarded it arms the scare; in GUARDS_REAPPEAR or
        // SCARED_OFF only honey changes.
        mHoney -= HONEY_CONSUME * rate;
        if (mHoney < HONEY_MIN_VALUE) {
            mHoney = 0;
        }
        if (mState == STATE_SHEEP_CHASING) {
            mGuardBees = 0;
        }else if (isProtectedByBees()) {
            mScareMode = true;
        }
        updateFrame();
    }
    
    
    @Override
    public void strikeByLightning(int flashID, int amount, int lightningcharge) {
        scareBees();        
        
    }
    
    @Override
    public void rain(float dt) {
        // Water grows by 0.2 per second of rain, so 5 s of rain reaches 1, resets the water and
        // scares the bees.
        mWater += HONEY_CONSUME * dt;
        if (mWater >= 1f) {
            mWater = 0;
            scareBees();
        }
    }
    
    @Override
    public boolean onTouchTap(float x, float y){
        scareBees();
        // Scares the bees and reports the tap as handled without calling the base class.
        return true;
    }
    
    @Override
    public int getType() {
        return 22;
    }
    
    @Override
    public void write(DataOutputStream stream) throws IOException {
        // Fields are written after the base data in a fixed order, and read must take them back in
        // the same order.
        super.write(stream);
        stream.writeFloat(mGuardBees);
        stream.writeFloat(mHoney);
        stream.writeInt (mHiveId);
        stream.writeInt(mState);
    }
    
    @Override
    public void read(DataInputStream stream) throws IOException {
        super.read(stream);
        mGuardBees = stream.readFloat();
        mHoney = stream.readFloat();
        mHiveId = stream.readInt();
        mState = stream.readInt();
        
        switch (mState) {
        case STATE_GUARDED:
        case STATE_SCARED_OFF:
            break;
        default:
            break;
        }
        
    }
    
    
    @Override
    public boolean getBenefitsFromLightning(){
        // The hive benefits from lightning only while the guard swarm is present.
        return isProtectedByBees();
    }
    
    public void setHiveId(int id) {
        mHiveId = id;
    }
    
    public int getHiveId() {
        return mHiveId;
    }

    public void connectBees(HiveBees bees) {
        /*
         * connect flower
         */
        if (mFlowerBees.size() < MAX_FLOWER_BEES) {
            // Bees beyond the limit of 3 are not kept; they are given hive id -1 through
            // disconnectBees.
            mFlowerBees.add(bees);
        }else {
            disconnectBees(bees);
        }
    }
    
    public void disconnectBees(HiveBees bees) {
        // If the bees are not in the list, remove changes nothing, but their hive id is still set
        // to -1.
        mFlowerBees.remove(bees);
        bees.setHiveId(-1);
    }

    public PropSprite getSprite() {
        return mSprite;
    }


    public void refill(float sated) {
        // Example: sated 1 adds 0.1 honey, and the total is capped at 1.
        mHoney += DELIVER_BEE_AMOUNT * sated;
        if (mHoney > 1) {
            mHoney = 1;
        }
        updateFrame();
    }
    
    public CGGeometry.CGPoint getAccessPoint() {
        // Computed once and cached, relative to the anchor. With anchor x 0.5 and content width w,
        // x = 42 - 0.5w; later changes to the anchor or size are not picked up.
        if (mAccessPoint == null) {
            mAccessPoint = new CGGeometry.CGPoint();
            mAccessPoint.x = OFFSET_HOLE_X - mSprite.contentSize().width * mSprite.anchorPoint().x;
            mAccessPoint.y = OFFSET_HOLE_Y - mSprite.contentSize().height * mSprite.anchorPoint().y;
        }
        return mAccessPoint;
    }
}
