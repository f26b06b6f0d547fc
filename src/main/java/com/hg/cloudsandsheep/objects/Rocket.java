/*
 * A firework rocket in the pasture. After construction, `spawnAt` places it in world space, adds
 * it to the scene and tracker, starts the flame loop and plays a launch sound. Each scheduled
 * `update` moves it through its state machine: while flying it climbs with decaying speed and a
 * steady rotation drift until its height reaches the sky offset captured at spawn. It then
 * explodes, which plays a sound, runs the explosion animation, bursts particles in a random colour
 * and replaces nearby clouds with exploding copies. Once the explosion animation ends, the rocket
 * removes itself, and `cleanup` unregisters it from the tracker.
 */
package com.hg.cloudsandsheep.objects;


import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Rocket extends CCNode implements IPastureObject, ISoundObject {
    /**
     * Speed starts at 10, drops by 0.15 per update and is floored at 2.5. Reaching the floor takes
     * (10 − 2.5) / 0.15 = 50 updates. The change is per update, not scaled by `dt`.
     */
    private static final float ROCKET_INITIAL_FLYING_SPEED = 10f;

    private final static float ROCKET_SPEED_ALTERATION = -0.15f;

    private final static float ROCKET_MINIMAL_FLYING_SPEED = 2.5f;

    /**
     * While flying, rotation changes by `ROTATION_ADJUSTMENT` degrees per update only if the
     * result stays strictly under 45 in magnitude. For example, 40 → 41 → 42 → 43 → 44 and then
     * stops.
     */
    private final static float MAX_ROTATION = 45;

    private final static float ROTATION_ADJUSTMENT = 1;

    /**
     * The tags identify running actions; the explosion tag is polled in `STATE_EXPLODING` to
     * detect when the animation has finished.
     */
    private static int TAG_FLYING_ANIMATION = 1313;

    private static int TAG_EXPLODING_ANIMATION = 1337;

    /** Radius in which clouds are destroyed */
    final static private float SEARCH_RADIUS = 75.0f;

    /** Number of collision chunks searched in each direction */
    final static private int MAX_SEARCH_RANGE = 2;

    /**
     * `STATE_UNKNOWN` is set by `init`, so `update` does nothing until `spawnAt` switches to
     * `STATE_FLYING`.
     */
    static private final int STATE_UNKNOWN = -1;

    static private final int STATE_FLYING = 0;

    static private final int STATE_EXPLODING = 1;

    static private final int STATE_DONE = 2;

    /** The colors for fire work firelights */
    static private final CCTypes.ccColor3B[] EXPLOSION_COLORS = {
            new CCTypes.ccColor3B(255, 255, 0), new CCTypes.ccColor3B(255, 0, 0),
            new CCTypes.ccColor3B(0, 255, 0), new CCTypes.ccColor3B(0, 0, 255), };

    /**
     * The speed the rocket currently flies with
     */
    private float mCurrentFlyingSpeed = ROCKET_INITIAL_FLYING_SPEED;

    PastureScene mScene = null;

    CCSprite mRocketSprite;

    CCSprite mFlameSprite;
    
    /** The current state. */
    private int mState = STATE_UNKNOWN;

    /** the height above the ground */
    private float mHeight = 0f;

    /** The direction vector */
    private CGPoint mDirectionVector = new CGPoint();

    /** Adjustment of the rotation */
    private float mRotationAdjustment = 0;

    private ItemGraphics mFrameSupply;

    /** The world position of this rocket. */
    private CGPoint mWorldPosition;
    
    /** The screen position of this rocket. */
    private CGPoint mScreenPosition;

    /**
     * The height above the ground at which the rocket explodes
     */
    private float mDetonationHeight = 0;

    /**
     * Both timers grow in `update`; `mTimeInState` is reset only through `setState`.
     */
    float mTimeInExistence = 0f;

    float mTimeInState = 0;

    /**
     * Creates a new rocket
     * 
     * @param scene
     * @param frameSupply
     * @param rotation
     *            rotation
     * @param frameno
     *            rocket frame number
     */
    public Rocket(PastureScene scene, ItemGraphics frameSupply, float rotation, int frameno) {
        super();

        init();

        mScene = scene;
        mFrameSupply = frameSupply;
        mWorldPosition = new CGPoint();
        mScreenPosition = new CGPoint();
        initRocket(frameno);

        // The sign of `rotation` picks the drift: positive adds 1 degree per flying update,
        // negative subtracts 1, zero leaves the rocket straight.
        setRotation(rotation);
        mDirectionVector.x = (float) Math.cos(rotation);
        mDirectionVector.y = (float) Math.sin(rotation);

        if (rotation > 0) {
            mRotationAdjustment = ROTATION_ADJUSTMENT;
        } else if (rotation < 0) {
            mRotationAdjustment = -ROTATION_ADJUSTMENT;
        } else {
            // No rotation
            mRotationAdjustment = 0;
        }

    }

    /**
     * The flame starts on an empty frame and only becomes visible when `startFlying` runs its
     * animation.
     */
    void initRocket(int frameno) {
        mRocketSprite = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFireworksRocketFrame(frameno));

        mRocketSprite.setAnchorPoint(0.5f, 0.5f);
        addChild(mRocketSprite, 1);

        mFlameSprite = CCSprite.spriteWithSpriteFrame(mFrameSupply.getEmptyFrame());
        mFlameSprite.setAnchorPoint(0.5f, 0.5f);

        addChild(mFlameSprite, 1);

    }

    /**
     * Spawns this rocket at the given world position.
     * 
     * @param worldx
     * @param worldy
     * @param scale
     */
    public void spawnAt(float worldx, float worldy, float scale) {

        // The world position is stored and immediately mapped to the screen, so the node is placed
        // correctly before it joins the scene.
        mWorldPosition.x = worldx;
        mWorldPosition.y = worldy + 1;
        setScale(scale);

        forcePositionUpdate();

        // Detonation height is sampled once here; later sky scrolling does not change when this
        // rocket explodes.
        mDetonationHeight = mScene.getSkyScreenOffsetY();
        int i = 0;
        // The z-order is the negated world y, clamped at the pasture height. For example, y = 120
        // gives z = −120, so objects further up are drawn behind lower ones.
        if (mWorldPosition.y > mScene.getPastureHeight()) {
            i = -Math.round(mScene.getPastureHeight());
        } else {
            i = -Math.round(mWorldPosition.y);
        }

        mScene.addChild(this, i);

        // Paired with `removeRocket` in `cleanup`.
        mScene.generalTracker.addRocket(this);

        startFlying();
        mState = STATE_FLYING;

        int priority = Sounds.getInstance().calculatePriority(this, 40);
        Sounds.getInstance().playSoundRandom(Sounds.LIST_FIREWORKS_START, false, this, 1f, 0f, priority);
    }

    @Override
    public void init() {
        super.init();

        setState(STATE_UNKNOWN);

    }

    @Override
    public void onEnter() {

        super.onEnter();

        // `update` runs each frame only while the node is in a running scene; `onExit` stops it.
        scheduleUpdate();
    }

    @Override
    public void onExit() {
        super.onExit();

        unscheduleUpdate();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Called by `removeFromParentAndCleanup(true)` once the explosion finishes, so the tracker
        // drops the rocket when it leaves the scene.
        mScene.generalTracker.removeRocket(this);
    }

    public void setState(int nextState) {
        mState = nextState;
        mTimeInState = 0;
    }

    public void update(float dt) {

        mTimeInExistence += dt;
        mTimeInState += dt;

        // The state step runs before the position sync, so the node shows this frame's movement.
        updateStateBased(dt);

        forcePositionUpdate();
        
    }

    public void updateStateBased(float dt) {

        switch (mState) {
            case STATE_FLYING:
                if (mHeight < mDetonationHeight) {
                    float currentRotation = rotation();
                    if (Math.abs(mRotationAdjustment + currentRotation) < MAX_ROTATION) {
                        setRotation(mRotationAdjustment + currentRotation);
                    }
                    // Converts cocos2d's clockwise degrees into a heading. Rotation 0 gives angle
                    // 90°, moving straight up (x 0, y 1). Rotation 30 gives 60°, so x ≈ 0.5 and y
                    // ≈ 0.87, and the rocket moves up and right. Horizontal movement changes the
                    // world x; vertical movement changes only `mHeight`.
                    float angle = (float) Math.toRadians(90 - rotation());
                    mDirectionVector.x = (float) Math.cos(angle);
                    mDirectionVector.y = (float) Math.sin(angle);

                    mWorldPosition.x += mDirectionVector.x * mCurrentFlyingSpeed;
                    mHeight += mDirectionVector.y * mCurrentFlyingSpeed;

                    mCurrentFlyingSpeed += ROCKET_SPEED_ALTERATION;
                    if (mCurrentFlyingSpeed < ROCKET_MINIMAL_FLYING_SPEED) {
                        mCurrentFlyingSpeed = ROCKET_MINIMAL_FLYING_SPEED;
                    }
                } else {
                    explode();
                }
                break;

            case STATE_EXPLODING:
                // cocos2d drops finished actions from a node, so a null lookup means the explosion
                // animation has completed.
                if (mRocketSprite.getActionByTag(TAG_EXPLODING_ANIMATION) == null) {
                    mState = STATE_DONE;
                    removeFromParentAndCleanup(true);
                }
                break;
        }
    }

    /**
     * Starts the rockets flight
     */
    void startFlying() {

        // The flame loops forever under `TAG_FLYING_ANIMATION` until `explode` stops it.
        CCAnimate flyingAnimation = CCAnimate.actionWithAnimation(
                CCAnimate.class, mFrameSupply.getRocketFlameFrames(), false);

        CCAction.CCRepeatForever repeatFlying = CCAction.CCRepeatForever.actionWithAction(
                CCAction.CCRepeatForever.class, flyingAnimation);
        repeatFlying.setTag(TAG_FLYING_ANIMATION);

        mFlameSprite.runAction(repeatFlying);

    }

    /**
     * Explode this rocket.
     */
    void explode() {

        // Rotation is reset so the explosion animation is drawn upright.
        setRotation(0);
        int priority = Sounds.getInstance().calculatePriority(this, 40);
        Sounds.getInstance().playSoundRandom(Sounds.LIST_FIREWORKS_EXPLODE, false, this, 1f, 0f, priority);

        int colorRandom = mScene.random.nextInt(EXPLOSION_COLORS.length);

        CCAnimate leExplosion = CCAnimate.actionWithAnimation(
                CCAnimate.class, mFrameSupply.getRocketExplosionAnimation(), false);

        leExplosion.setTag(TAG_EXPLODING_ANIMATION);

        mFlameSprite.stopAllActions();
        mFlameSprite.removeFromParentAndCleanup(true);

        mRocketSprite.stopAllActions();
        mRocketSprite.runAction(leExplosion);

        // Particles cover a full 360° with a random radius between 35 and 45; the colour is one of
        // the four `EXPLOSION_COLORS`.
        float particleRadius = 360;
        float radiusRandom = 35f + mScene.random.nextFloat() * 10f;

        mScene.mParticleEffectManager.createParticleExplosionAt(
                mWorldPosition.x + contentSize().width * 0.5f, mWorldPosition.y
                        - contentSize().height * 0.5f, mHeight, EXPLOSION_COLORS[colorRandom],
                particleRadius, radiusRandom);

        destroyClouds();

        // The state is assigned directly, so `mTimeInState` keeps counting from the flying phase.
        mState = STATE_EXPLODING;
    }

    /**
     * Destroy clouds around the explosion. Insubstantial substitutes for the clouds are displayed
     * for visual effect.
     */
    void destroyClouds() {

        int rangeStart = 0;
        int rangeEnd = MAX_SEARCH_RANGE;
        float searchRangeSquared = SEARCH_RADIUS * SEARCH_RADIUS;

        ArrayList<Cloud> clearableClouds = new ArrayList<Cloud>();

        float worldPositionX = mWorldPosition.x;
        float worldPositionY = mWorldPosition.y;

        for (int index = rangeStart; index <= rangeEnd; index++) {
            ArrayList<ICollisionObject> clouds = (ArrayList) mScene.collisionCheckerSky.getChunkFor(
                    worldPositionX, index).get(0);

            ArrayList<ICollisionObject> clouds2 = (ArrayList) mScene.collisionCheckerSky.getChunkFor(
                    worldPositionX, -index).get(0);

            int k = 0;
            int size = clouds.size();
            while (k < size) {
                if (checkValidity(clouds.get(k))) {
                    CGPoint p = clouds.get(k).getWorldPosition();
                    float diffx = p.x - worldPositionX;
                    float diffy = p.y - worldPositionY;

                    float dist = diffx * diffx + diffy * diffy;
                    if (dist < searchRangeSquared) {
                        if (!clearableClouds.contains((Cloud) clouds.get(k))) {
                            clearableClouds.add((Cloud) clouds.get(k));
                        }
                    }
                }
                k++;
            }

            // Offset 0 and −0 are the same chunk, so the mirrored list is scanned only for
            // positive offsets.
            if (index > 0) {
                k = 0;
                size = clouds2.size();
                while (k < size) {

                    if (checkValidity(clouds2.get(k))) {
                        CGPoint p = clouds2.get(k).getWorldPosition();
                        float diffx = p.x - worldPositionX;
                        float diffy = p.y - worldPositionY;

                        float dist = diffx * diffx + diffy * diffy;
                        if (dist < searchRangeSquared) {
                            if (!clearableClouds.contains((Cloud) clouds2.get(k))) {
                                clearableClouds.add((Cloud) clouds2.get(k));
                            }
                        }
                    }
                    k++;
                }
            }
        }

        // Collection happens before any removal, so `removeCloud` never alters the chunk lists
        // while they are being iterated. Each removed cloud is replaced by an `ExplodingCloud` of
        // the same size category at the same world position.
        int i = clearableClouds.size() - 1;
        while (i >= 0) {
            Cloud aCloud = clearableClouds.get(i);

            int size = aCloud.getSizeCategory();
            CGPoint zPosition = aCloud.getWorldPosition();
            mScene.removeCloud(aCloud, true);

            ExplodingCloud testExCloud = new ExplodingCloud(mScene, mFrameSupply, size);
            testExCloud.spawnAt(zPosition.x, zPosition.y);

            mScene.challengeController.addSuccess(82);

            if (size == 16) {
                mScene.challengeController.addSuccess(13);
            }

            i--;
        }
    }

    /**
     * Only `Cloud` instances pass, which keeps the casts to `Cloud` in `destroyClouds` valid.
     */
    private boolean checkValidity(ICollisionObject coll) {
        if (coll instanceof Cloud) {
            return true;
        }
        return false;
    }

    @Override
    public CGPoint getScreenPosition() {
        return mScreenPosition;
    }

    @Override
    public void write(DataOutputStream stream) throws IOException {
        
    }

    @Override
    public boolean read(DataInputStream stream) throws IOException {
        return false;
    }

    @Override
    public CGSize getSizeOnScreen() {
        return contentSize();
    }

    @Override
    public void forcePositionUpdate() {
        mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPosition);
        setPosition(mScreenPosition.x, mScreenPosition.y + mHeight);
    }

    @Override
    public int getSaveKey() {
        return 0;
    }

    @Override
    public void releaseSound(AbstractAudioPlayer sound) {
    }

    /**
     * True only between `explode` and self-removal; it is false again after the state becomes
     * `STATE_DONE`.
     */
    public boolean isExploding() {
        return mState == STATE_EXPLODING;
    }

}
