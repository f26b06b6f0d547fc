/*
 * Each tick, update runs updateGraze and then spawnGrazer, while the touch callbacks only set
 * flags that updateGraze acts on. onTouchTap zeroes the drag sum, onTouchDragBy cancels the tap
 * after too much movement, and onTouchRelease either arms a session, fades the music out, or ends
 * the start phase at once. A session ends in finishGraze when the music fades to nothing, when the
 * player releases the sound, or after a 20 second timeout if sound is off. None of this state is
 * saved: read clears active and write writes nothing.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.cocos2dextensions.ComboAction;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A gramophone. Tapping toggles a music session. First the box and crank animations and the
 * start sound run. After grazeTimer runs out, the music and the horn animation begin, and the
 * music area (radius 100) is filed in the ground grid: sheep in it dance. Notes fly out of the
 * horn while its animation runs.
 */
public class ItemGramophone extends AbstractItem implements ISoundObject {
    
    /**
     * Non-solid circle sensor of type 0 with radius 100, centred on the item's world position. Its
     * own onCollide does nothing, so any reaction belongs to the objects that meet it.
     */
    public class CollisionArea implements ICollisionObject {
        
        CollisionArea() {
        }

        @Override
        public void onCollide(ICollisionObject other) {
        }

        @Override
        public float getCollisionHeight() {
            return 0.0f;
        }

        @Override
        public float getSquareRadius() {
            // 10000 is the 100 radius squared, matching getRadius.
            return 10000.0f;
        }

        @Override
        public int getCollisionType() {
            return 0;
        }
        
        @Override
        public CGPoint getWorldPosition() {
            return mSprite.mWorldPosition;
        }
        
        @Override
        public boolean isSolid() {
            return false;
        }

        @Override
        public float getRadius() {
            return 100.0f;
        }
        
        public ItemSprite getCollisionObject() { return mSprite; }
        
    }
    
    /**
     * Created once in onSpawn and reused for every session's grid filing.
     */
    private CollisionArea sensor;
    
    /** Timer for next grazing event. */
    private float grazeTimer = 0.5f;
    /**
     * Seconds until the next note sprite may launch; reset to 0.5 after each launch.
     */
    private float spawnTimer = 0.5f;
    /** Timer after which the eating animation shall cease. */
    private float idleTimer = Float.POSITIVE_INFINITY;
    /** Timer after which the current grazing session times out. */
    private float timeoutTimer = Float.POSITIVE_INFINITY;

    /** Sprites for grass. */
    private CCSprite[] grassSprites;
    
    /** Movement vector taken during touch interactions. */
    private float dragX = 0.0f;
    /**
     * dragX and dragY sum the finger movement since the last tap; dragX set to infinity marks the
     * tap as cancelled.
     */
    private float dragY = 0.0f;
    
    /** Whether the animals is currently beginning to start
     *  its eating routine. */
    private boolean active = false;
    
    /**
     * Grid filing of the sensor, replaced by what positionUpdate returns and passed back on
     * removal.
     */
    private CollisionChecker.CollisionInfoExtended pendingAction = CollisionChecker.JUST_SPAWNED_EXT;
    
    /**
     * Music player of the running session; non-null stops updateGraze from repeating the start
     * phase.
     */
    private AbstractAudioPlayer minigame;
    
    private PastureScene layer = null;

    private ItemGraphics assets;

    /**
     * Per onSpawn, bodySprite is the box, backSprite the crank and eyeSprite the horn; the frames
     * below keep their still images for when animations stop.
     */
    private CCSprite bodySprite = null, backSprite = null, eyeSprite = null;
    
    private CCSpriteFrame bodyFrame = null;
    private CCSpriteFrame backFrame = null;
    private CCSpriteFrame eyeFrame = null;
    
    private CCSprite shadowSprite = null;
    
    /**
     * eatAnim carries tag 200, checked by spawnGrazer, updateGraze and stopMouthAnim; mainAction
     * carries tag 100, checked by updateGraze and stopEating.
     */
    private CCAction.CCRepeatForever eatAnim = null;
    private CCAction.CCRepeatForever walkAnim = null;
    private CCAction.CCRepeatForever idleAnim = null;
    private ComboAction mainAction = null;

    private CCNode shadowNode = null;
    
    /**
     * Only stores references; sprites and animations are built in onSpawn.
     */
    public ItemGramophone(PastureScene layer, ItemGraphics assets) {
        this.layer = layer;
        active = false;
        this.assets = assets;
    }
    
    /**
     * While the eating animation runs, launches the next idle grass sprite
     * with movement and scale actions.
     * @param dt The delta time
     * @param size The number of grass sprites to check
     */
    private void spawnGrazer(float dt, int size) {
        int i;
        CCSpriteFrame frame;
        float s, d, x, y, a, r, t, x1, y1;
        boolean flip;
        CCActionInterval move1, move2, move3, move4, move5;
        CCActionInterval scale1, scale2;
        CCSequence m, sc;
        CCAction spawn;
        
        // Notes launch only while the horn animation (tag 200) runs, so none fly during the start
        // phase.
        if (eyeSprite.getActionByTag(200) == null)
            return;
        spawnTimer -= dt;
        // Finds the first sprite with no tag 300 action, meaning idle. At most one launches per
        // call. If all 10 are busy, spawnTimer keeps falling below zero, so the next sprite that
        // frees up launches at once.
        for (i = 0; i < size; ++i) {
            if (grassSprites[i].getActionByTag(300) == null) {
                if (spawnTimer > 0.0f)
                    return;
                
                spawnTimer = 0.5f;
                // nextInt(6) picks one of six note frames, 0 to 5.
                a = layer.random.nextInt(6);
                frame = (CCSpriteFrame) assets.getGramophoneNotes().get((int)a);
                grassSprites[i].setDisplayFrame(frame);
                s = mSprite.scale();
                flip = layer.random.nextBoolean();
                r = layer.random.nextFloat() * 7.0f;
                t = layer.random.nextFloat() * 7.0f;
                // One flip drives both axes, so the start point lies up and right or down and left
                // of (53.25, 55.5), at most 7 units off per axis.
                x1 = flip ? r + 53.25f : 53.25f - r;
                y1 = flip ? t + 55.5f : 55.5f - t;
                grassSprites[i].setPosition(x1, y1);
                // Dividing by the item scale s makes the note start near-invisible whatever the
                // item's own scale is.
                grassSprites[i].setScale(0.01f / s);

                // Set up action that moves sprite in a zigzag and scales it up and down again
                a = layer.random.nextFloat();
                // d falls in [0.5, 1) seconds and a in [4, 9).
                d = a * 0.5f + 0.5f;
                a = layer.random.nextFloat();
                a = a * 5.0f + 4.0f;
                x = 2.0f * a;     y = a;
                // The class argument is CCMoveBy, so each step is an offset. The x steps 2a, -a,
                // 3a, -2a, 4a give a zigzag with a net 6a right and 5a up over 3d seconds. With a
                // = 5 and d = 0.8, the note ends 30 right and 25 up after 2.4 s.
                move1 = CCMoveTo.actionWithDuration(CCMoveBy.class, d / 2, x, y);
                x = -1.0f * a;
                move2 = CCMoveTo.actionWithDuration(CCMoveBy.class, d / 2, x, y);
                x = 3.0f * a;
                move3 = CCMoveTo.actionWithDuration(CCMoveBy.class, d / 2, x, y);
                x = -2.0f * a;
                move4 = CCMoveTo.actionWithDuration(CCMoveBy.class, d / 2, x, y);
                x = 4.0f * a;
                move5 = CCMoveTo.actionWithDuration(CCMoveBy.class, d, x, y);
                m = CCSequence.actions(move1, move2, move3, move4, move5);
                
                // Scaling grows to 1.25/s and shrinks back to 0.01/s, each over 1.25d. With d =
                // 0.8 that is 2.0 s in total, shorter than the 2.4 s move.
                a = 0.01f / s;
                d *= 1.25f;
                x = 1.25f / s;
                scale1 = CCScaleTo.actionWithDuration(CCScaleTo.class, d, x);
                scale2 = CCScaleTo.actionWithDuration(CCScaleTo.class, d, a);
                sc = CCSequence.actions(scale1, scale2);
                
                spawn = ComboAction.actionWithTwo(ComboAction.class, grassSprites[i], m,
                                           grassSprites[i], sc);
                // Tag 300 marks the sprite busy until this combined action is gone.
                spawn.setTag(300);
                grassSprites[i].runAction(spawn);
                return;
            }
        }
    }
    
    /**
     * Notifies a minigame instance.
     * @param effect The effect to finish, maybe <code>null</code>.
     */
    private void notifyMinigame(AbstractAudioPlayer effect) {
        // A tap during the music only starts a fade. updateGraze then ends the session when the
        // fade reports FADE_GONE, so the music is not cut off abruptly.
        if (effect == null)
            return;
        
        effect.setFade(AbstractAudioPlayer.FADE_OUT);
    }
    
    /**
     * Creates the animations for the object.
     */
    private void createAnimations() {
        // Runs on every onSpawn. mainAction pairs the box and crank loops so one tag start or stop
        // handles both.
        CCAnimate action;
        
        // Create idle animation
        action = CCAnimate.actionWithAnimation(CCAnimate.class, assets.getGramophoneBoxAnimation());
        idleAnim = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, action);
        
        // Create walk animation
        action = CCAnimate.actionWithAnimation(CCAnimate.class, assets.getGramophoneCrankAnimation());
        walkAnim = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, action);
        
        // Create eat animation
        action = CCAnimate.actionWithAnimation(CCAnimate.class, assets.getGramophoneHornAnimation());
        eatAnim = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, action);
        eatAnim.setTag(200);
        
        // Create spawn action
        mainAction = ComboAction.actionWithTwo(ComboAction.class, bodySprite, idleAnim, backSprite, walkAnim);
        mainAction.setTag(100);
    }
    
    /**
     * The shadow is built from the box frame alone: black at opacity 50, offset (2, -3), in a node
     * sized like the item, 71 by 74.
     */
    private void createShadow(CCSpriteFrame bodyFrame, CCSpriteFrame backFrame,
                              CCSpriteFrame eyeFrame) {

        // Create shadow node
        shadowNode = CCNode.node(CCNode.class);
        addShadowSprite(shadowSprite, bodyFrame);

        mSprite.mShadow = CCNode.node(CCNode.class);
        mSprite.mShadow.setContentSize(71.0f, 74.0f);
        mSprite.mShadow.addChild(shadowNode);
        mSprite.mShadowExtraScaling = 1.0f;
    }
        
    /**
     * Adds a shadow sprite with the given frame to the shadow node.
     * @param parent Not used
     * @param frame The specific image used for the shadow
     */
    private void addShadowSprite(CCSprite parent, CCSpriteFrame frame) {
        CCSprite s;
        
        s = CCSprite.spriteWithSpriteFrame(frame);
        s.setColor(0, 0, 0);
        s.setOpacity(50);
        s.setOpacityModifyRGB(true);
        s.setAnchorPoint(0.5f, 0.0f);
        s.setPosition(2.0f, -3.0f);
        shadowNode.addChild(s);
    }
    
    /**
     * Starts the music and the grazing session and registers the sensor.
     */
    private void startGraze() {
        // Reset so the next session again waits 0.5 s before its music.
        grazeTimer = 0.5f;
        if (minigame == null) {
            minigame = Sounds.getInstance().playSoundRandom(Sounds.LIST_MUSIC_GRAMOPHONE, false, this, 1.0f, 0.0f, 90);
        }
        // Without sound the music cannot end the session, so a 20 s timeout is armed. The infinity
        // check keeps an already running countdown.
        if (!Sounds.getInstance().isSoundEnabled()
         && Float.isInfinite(timeoutTimer))
            timeoutTimer = 20.0f;
        // Files the sensor in ground layer 1; the returned info is kept for removal.
        pendingAction = mSprite.mScene.collisionCheckerGround.positionUpdate(sensor, pendingAction, 1);
    }
    
    /**
     * Stops the eating animation.
     */
    private void stopEating() {
        // Restores the still box and crank frames only if the combined animation was running.
        if (bodySprite.getActionByTag(100) != null) {
            bodySprite.stopActionByTag(100);
            bodySprite.setDisplayFrame(bodyFrame);
            backSprite.setDisplayFrame(backFrame);
        }
    }
    
    /**
     * Stops the grazing mode of the animal entirely.
     */
    private void finishGraze() {
        Sounds.getInstance().playSoundRandom(Sounds.LIST_GRAMOPHONE_STOP, false, this, 1.0f, 0.0f, 90);
        if (minigame != null) {
            minigame.stop();
            minigame = null;
        }
        active = false;
        // Box, crank and horn keep animating for one more second, until updateGraze's idle branch
        // stops them.
        idleTimer = 1.0f;
        timeoutTimer = Float.POSITIVE_INFINITY;
        // Takes the sensor out of the grid, ending the music area.
        mSprite.mScene.collisionCheckerGround.remove(sensor, pendingAction, 1);
    }

    /**
     * Stops the mouth animation on the sprite.
     */
    private void stopMouthAnim() {
        if (eyeSprite.getActionByTag(200) != null) {
            eyeSprite.stopActionByTag(200);
            eyeSprite.setDisplayFrame(eyeFrame);
        }
    }

    private void updateGraze(float dt) {
        if (!active) {
            if (!Float.isInfinite(idleTimer)) {
                idleTimer -= dt;
                if (idleTimer <= 0.0f) {
                    stopEating();
                    stopMouthAnim();
                    idleTimer = Float.POSITIVE_INFINITY;
                }
            }
            return;
        } else if (active && minigame == null) {
            grazeTimer -= dt;
            // The combined animation and start sound run once per session; later ticks find tag
            // 100 already running.
            if (bodySprite.getActionByTag(100) == null) {
                bodySprite.runAction(mainAction);
                Sounds.getInstance().playSoundRandom(Sounds.LIST_GRAMOPHONE_START, false, this, 1.0f, 0.0f, 90);
            }
            // With dt = 1/60, the 0.5 s grazeTimer expires after about 30 ticks. startGraze then
            // sets minigame, which ends this branch.
            if (grazeTimer <= 0.0f) {
                startGraze();
                // Stops a still-running horn loop before eatAnim is run again.
                if (eyeSprite.getActionByTag(200) != null)
                    eyeSprite.stopActionByTag(200);
                eyeSprite.runAction(eatAnim);
            }
        }
        
        // Counts down only with sound disabled. At dt = 1/60, the 20 s timeout runs out after 1200
        // ticks.
        if (!Sounds.getInstance().isSoundEnabled()) {
            timeoutTimer -= dt;
            if (timeoutTimer <= 0.0F) {
                timeoutTimer = Float.POSITIVE_INFINITY;
                finishGraze();
            }
        }
        
        // Try to update the minigame phase
        if (minigame != null) {
            // The fade and the positional sound both advance once per tick.
            minigame.updateSoundFadeOut();
            minigame.updateSoundPosition();
            // A music faded out to the end ends the session.
            if (minigame.getFade() == AbstractAudioPlayer.FADE_GONE)
                finishGraze();
        }
    }
    
    /**
     * True from the releasing tap until finishGraze, including the start phase before the music.
     */
    public boolean isActive() {
        return active;
    }
    
    @Override
    public CGPoint getScreenPosition() {
        return mSprite.mScreenPosition;
    }
    
    @Override
    public short getType() {
        return 7;
    }

    @Override
    public void onDespawn() {
        super.onDespawn();
    
        // Stops the music without the stop sound that finishGraze plays.
        active = false;
        if (pendingAction != null)
            mSprite.mScene.collisionCheckerGround.remove(sensor, pendingAction, 1);
        if (minigame != null) {
            minigame.stop();
            minigame = null;
        }
    }

    /**
     * onHide and onShow pause and resume the music player only; the timers keep their values.
     */
    @Override
    public void onHide() {
        if (minigame != null)
            minigame.pause();
    }

    @Override
    public void onShow() {
        if (minigame != null)
            minigame.resume();
    }

    @Override
    public void onSpawn() {
        CCSprite child;
        CCSpriteFrame frame;
        super.onSpawn();
        // Set parameters
        mSprite.mCollisionLayer = 1;
        mSprite.mCollisionType = 0;
        mSprite.mSolid = true;
        mSprite.scheduleUpdate();
        mSprite.setContentSize(71, 74);
        if (sensor == null)
            sensor = new CollisionArea();
        
        // Box
        frame = assets.getGramophoneBox();
        bodySprite = CCSprite.spriteWithSpriteFrame(frame);
        bodyFrame = frame;
        bodySprite.setAnchorPoint(0.0f, 0.0f);
        mSprite.addChild(bodySprite, 1);
        // Crank
        frame = assets.getGramophoneCrank();
        backSprite = CCSprite.spriteWithSpriteFrame(frame);
        backFrame = frame;
        backSprite.setAnchorPoint(0.0f, 0.0f);
        mSprite.addChild(backSprite, 2);
        // Horn
        frame = assets.getGramophoneHorn();
        eyeSprite = CCSprite.spriteWithSpriteFrame(frame);
        eyeFrame = frame;
        eyeSprite.setAnchorPoint(0.0f, 0.0f);
        mSprite.addChild(eyeSprite, 5);
        // The ten note sprites start with the empty frame and get z 10 to 19, above the horn at 5.
        // They are created once and then reused.
        if (grassSprites == null) {
            frame = assets.getEmptyFrame();
            grassSprites = new CCSprite[10];
            for (int i = 0; i < 10; ++i) {
                child = CCSprite.spriteWithSpriteFrame(frame);
                grassSprites[i] = child;
                mSprite.addChild(child, i + 10);
            }
        }
        createAnimations();
        createShadow(bodyFrame, backFrame, eyeFrame);
    }

    @Override
    public void onTouchDragBy(float x, float y) {
        // Ignore further movement once the tap has been cancelled
        if (Float.isInfinite(dragX))
            return;
        // Movement is summed, not measured from a fixed point.
        dragX += x;
        dragY += y;
        // Cancel the tap if the finger moved too far
        if (dragX * dragX + dragY * dragY > 400)
            dragX = Float.POSITIVE_INFINITY;
    }

    @Override
    public void onTouchRelease() {
        if (Float.isInfinite(dragX))
            return;
        // Give haptic feedback when tapped
        HapticLayer.getInstance().playDefaultButton();
        
        // Start grazing at next tick
        if (active) {
            if (minigame != null) {
                notifyMinigame(minigame);
            } else
                finishGraze();
        } else
            active = true;
    }
    
    @Override
    public boolean onTouchTap(float x, float y) {
        dragX = 0;
        dragY = 0;
        return true;
    }

    @Override
    public void read(DataInputStream input) {
        // The stream is not read, so a loaded gramophone is always idle; write writes nothing to
        // match.
        active = false;
    }
    
    @Override
    public void update(float dt) {
        super.update(dt);
        // updateGraze comes first, so a horn animation started this tick already lets spawnGrazer
        // launch notes.
        updateGraze(dt);
        spawnGrazer(dt, 10);
    }
    
    @Override
    public void write(DataOutputStream output) {
    
    }

    @Override
    public void releaseSound(AbstractAudioPlayer minigame_) {
        if (minigame_ == minigame) {
            // The field is cleared before finishGraze, so finishGraze does not call stop on the
            // player being released.
            minigame = null;
            finishGraze();
        }
    }
}
