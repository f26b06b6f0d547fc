/*
 * Runs each bat as a state machine that update steps once per frame. A placed bat glides to its
 * drop point, then wanders and searches every 3 seconds for the nearest ready star. It flies to
 * the star, carries it toward the haunted house and fades into it, handing over its cargo. The
 * velocity, timer and height fields are shared by all states, so each transition resets what the
 * next state reads. steerToward, wander and the released flight move worldPosition and height, and
 * forcePositionUpdate maps them to the screen. placeAt, called directly or through read, adds the
 * bat to the scene, and write and read keep the same field order so a saved bat resumes in a
 * matching state.
 */
package com.hg.cloudsandsheep.objects.specials;

import app.actions.ItemDropper;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.fx.HappyPointFx;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The Halloween bat of the haunted house (PastureScene.hauntedHouse). It flies out to a point on
 * the pasture, looks for a happy point that is ready, steals its star and carries it back to the
 * house, which drops what the bats bring when it is tapped. A tap on a bat chases it away; one
 * carrying a star gives the star's happy points first.
 */
public class HalloweenBat extends CCSprite implements IPastureObject, CCTouchDelegateProtocol.CCTargetedTouchDelegate, ISoundObject {

    /**
     * Values of state that update switches on and that write stores; STATE_INACTIVE falls to the
     * default case, so an inactive bat does nothing further.
     */
    private static final int STATE_INACTIVE = -1;
    private static final int STATE_SEARCHING = 0;
    private static final int STATE_APPROACHING = 1;
    private static final int STATE_ATTACHED = 2;
    private static final int STATE_RELEASED = 3;
    private static final int STATE_DRAGGING = 4;
    private static final int STATE_FADING = 5;
    private static final int STATE_CREATED = 6;
    /**
     * Vertical offset added to a star's height when approaching, so the bat stops 5 units below
     * it; spawnOrbiters subtracts it again, so the burst starts 7 units above the bat.
     */
    private static final int max_height = -5;

    /**
     * Position on the pasture floor; y sets both the depth scale in updateScale and the draw order
     * as -round(y).
     */
    private final CGGeometry.CGPoint worldPosition;
    private final CGGeometry.CGPoint screenPos;
    private final CGGeometry.CGSize size;
    /**
     * Point the bat steers to while dragging; placeAt fills it with the placement point only if it
     * is still (0, 0), so a value restored by read is kept.
     */
    private final CGGeometry.CGPoint dragPos;
    /**
     * Per-second movement shared by steering, wandering and the released flight; in the released
     * flight y is the climb rate of height rather than floor speed.
     */
    private final CGGeometry.CGPoint velocity;
    /**
     * Random-walk acceleration used only by wander, so the horizontal speed drifts smoothly
     * instead of jumping.
     */
    private final CGGeometry.CGPoint drift;

    private PastureScene world;
    private ItemGraphics textures;
    private HappyPointFx target;
    private CCSprite sprite;
    private CCSpriteFrame[] frames;
    private int state;
    /**
     * Reused per state: counts down to the next search while searching, and counts up elapsed
     * seconds while released, dragging or fading.
     */
    private float timer;
    /**
     * Height above the floor in screen units, added on top of the camera position after scaling by
     * baseScale.
     */
    private float height;
    /**
     * Floor y the bat is pulled back to while wandering, chosen at random in [0, pasture height)
     * by placeAt.
     */
    private float wanderCenter;
    private float frameTimer;
    private int frameIndex;
    private float baseScale;
    /**
     * Happy points the carried star is worth; set by attachTo and cleared by completeFeeding.
     */
    private int cargo;
    /**
     * Set once the bat is in the haunted house's item list, which update does lazily because the
     * house may appear after the bat.
     */
    private boolean registered;
    /**
     * Horizontal drop point beside the house, picked once by chase; any negative value means it
     * has not been chosen yet.
     */
    private float targetX;

    /**
     * Only stores collaborators and zeroed vectors; no sprite frame is set until placeAt.
     */
    public HalloweenBat( PastureScene gameWorld, ItemGraphics assetProvider ) {
        this.worldPosition = new CGGeometry.CGPoint();
        this.screenPos = new CGGeometry.CGPoint();
        this.size = new CGGeometry.CGSize();
        this.dragPos = new CGGeometry.CGPoint();
        this.state = STATE_INACTIVE;
        this.timer = 0.0F;
        this.velocity = new CGGeometry.CGPoint();
        this.drift = new CGGeometry.CGPoint();
        this.cargo = 0;
        this.registered = false;
        this.targetX = -1.0F;
        this.world = gameWorld;
        this.textures = assetProvider;
    }

    /**
     * Bursts five dissolving stars from the bat's current spot, spaced 2π/5 radians apart, drawn
     * at half scale and centred on their anchor.
     */
    private void spawnOrbiters() {
        CGGeometry.CGPoint spawnPos = new CGGeometry.CGPoint();
        spawnPos.set( worldPosition );
        HappyPointFx[] spawned = new HappyPointFx[5];
        // five items spread evenly around a circle, the first one pointing up
        float currentAngle = ( float ) ( 1.5707963267948966 - 1.2566371F );
        for ( int i = 0; i < 5; i++ ) {
            spawned[i] = HappyPointFx.createDisolvingStar( world, i * 1.2566371F + currentAngle );
            // Start height 2 + (height - max_height) equals height + 7, so the burst appears at
            // the bat rather than on the floor.
            spawned[i].spawn( spawnPos.x, spawnPos.y, 2.0F + (height - max_height), false, false, 1.0F );
            spawned[i].setScale( spawned[i].scale() * 0.5F );
            spawned[i].setAnchorPoint( 0.5F, 0.5F );
        }
    }

    /**
     * Picks the ready collectible whose target point is closest on the floor, comparing squared
     * distances so no square root is needed.
     */
    private HappyPointFx findNearestTarget() {
        ArrayList<HappyPointFx> snacks = world.getCollectibles();
        int count = snacks.size();
        // 62500 is 250 squared, so stars 250 or more units away are ignored, and null comes back
        // when none is closer.
        float bestDist = 62500.0F;
        HappyPointFx nearest = null;
        for ( int i = 0; i < count; i++ ) {
            HappyPointFx snack = snacks.get( i );
            CGGeometry.CGPoint target = snack.getTarget();
            if ( target != null && snack.isReady() ) {
                float dx = target.x - worldPosition.x;
                float dy = target.y - worldPosition.y;
                float sq = dx * dx + dy * dy;
                if ( sq < bestDist ) {
                    bestDist = sq;
                    nearest = snack;
                }
            }
        }
        return nearest;
    }

    /**
     * Moves the bat one frame toward a floor point and height, returning true only when all three
     * axes are within 2 units; height is snapped exactly on arrival, x and y are not.
     */
    private boolean steerToward( float dt, float targetX, float targetY, float targetZ ) {
        final float THRESHOLD = 2.0F;
        final float HEIGHT_STEP = 60.0F;
        final float MAX_SPEED = 60.0F;
        float dx = targetX - worldPosition.x;
        float dy = targetY - worldPosition.y;
        float dz = targetZ - height;
        boolean zArrived = (-THRESHOLD < dz && dz < THRESHOLD);
        if ( zArrived ) {
            height = targetZ;
        } else {
            // dz divided by its own magnitude is ±1, so height moves at a constant 60 units per
            // second; dz cannot be zero here because the branch above catches it.
            float step = (dz * HEIGHT_STEP) / Math.abs(dz);
            height += step * dt;
        }
        boolean horizArrived = (-THRESHOLD < dx && dx < THRESHOLD)
                && (-THRESHOLD < dy && dy < THRESHOLD);
        if ( horizArrived && zArrived ) {
            return true;
        }
        // Dividing by length/60 scales the offset to a speed of exactly 60: for dx = 30 and dy =
        // 40 the length is 50, dist is 0.833 and velocity becomes (36, 48).
        float dist = ( float ) Math.sqrt(dx * dx + dy * dy) / MAX_SPEED;
        if ( dist != 0.0F ) {
            velocity.x = dx / dist;
            velocity.y = dy / dist;
        } else {
            velocity.x = 0.0F;
            velocity.y = 0.0F;
        }
        worldPosition.x += velocity.x * dt;
        worldPosition.y += velocity.y * dt;
        forcePositionUpdate();
        return false;
    }

    /**
     * Idle flight: x speed follows a random walk clamped to ±60 per second, while y is pulled back
     * toward wanderCenter.
     */
    private void wander( float dt ) {
        final float HORIZONTAL_ACCEL = 10.0F;
        final float SPEED_LIMIT = 60.0F;
        final float Y_DEADZONE = 2.0F;
        drift.x += (world.random.nextFloat() - 0.5F) * HORIZONTAL_ACCEL * dt;
        velocity.x += drift.x * dt;
        velocity.x = Math.max(-SPEED_LIMIT, Math.min(velocity.x, SPEED_LIMIT));
        // Using the remaining gap as the speed closes a dt-sized fraction of it each frame, so the
        // bat slows as it nears; within 2 units it snaps and stops.
        float fromCenterY = wanderCenter - worldPosition.y;
        velocity.y = fromCenterY;
        boolean settled = (-Y_DEADZONE < fromCenterY && fromCenterY < Y_DEADZONE);
        if ( settled ) {
            worldPosition.y = wanderCenter;
            velocity.y = 0.0F;
        } else {
            velocity.y = Math.max(-SPEED_LIMIT, Math.min(velocity.y, SPEED_LIMIT));
        }
        worldPosition.x += velocity.x * dt;
        worldPosition.y += velocity.y * dt;
        forcePositionUpdate();
    }

    /**
     * Carries the star toward the haunted house; with no house the bat just wanders and keeps its
     * cargo.
     */
    private void chase( float dt ) {
        if ( world.hauntedHouse == null ) {
            wander( dt );
            return;
        }
        // Chosen only once, so every frame steers to the same point beside the house owner instead
        // of a new random one.
        if ( targetX < 0.0F ) {
            ItemDropper dropper = world.hauntedHouse;
            float ownerX = dropper.getOwner().mWorldPosition.x;
            float randomOffset = world.hauntedHouse.randomOffset();
            targetX = ownerX + randomOffset;
        }
        ItemDropper dropper = world.hauntedHouse;
        float ownerY = dropper.getOwner().mWorldPosition.y;
        // The target height is the full pasture screen height, so the bat climbs while it flies;
        // arrival hands over to fadeOut.
        float curveY = world.getPastureScreenHeight();
        boolean arrived = steerToward( dt, targetX, ownerY, curveY );
        if ( arrived ) {
            Sounds.getInstance().playSoundRandom( Sounds.LIST_BAT,
                    false, this, 0.5F, 0.0F, 30 );
            state = STATE_FADING;
            timer = 0.0F;
        }
    }

    /**
     * Starts the flee flight after a tap, with a random sideways speed and an upward speed chosen
     * so the total is always 90 per second.
     */
    private void launch() {
        final float PUFF_SPEED = 90.0F;
        state = STATE_RELEASED;
        timer = 0.0F;
        velocity.x = ( 1.0F - world.random.nextFloat() * 2.0F ) * 60.0F;
        // Example: velocity.x = 54 gives velocity.y = sqrt(8100 - 2916) = 72; |velocity.x| is at
        // most 60, so the root's argument stays positive.
        float diag = PUFF_SPEED * PUFF_SPEED;
        velocity.y = ( float ) Math.sqrt( diag - velocity.x * velocity.x );
        world.challengeController.addSuccess( 66 );
        Sounds.getInstance().playSoundRandom( Sounds.LIST_BAT,
                false, this , 1.0F, 0.0F, 90 );
    }

    /**
     * Pays out a tapped bat's star: burst effect, star sprite removed, HUD points and one
     * challenge success per point, then cargo cleared so nothing is also delivered to the house.
     */
    private void completeFeeding() {
        spawnOrbiters();
        sprite.removeFromParentAndCleanup( true );
        world.hud.addHappyPoints( cargo );
        int i;
        for ( i = 0; i < cargo; i++ ) {
            world.challengeController.addSuccess( 14 );
        }
        world.incrementAchievement( "ACHIEVEMENT_ID_PLACEHOLDER", cargo );
        cargo = 0;
        AbstractAudioPlayer effect = Sounds.getInstance().playSoundRandom( Sounds.LIST_GAIN_HAPPY_POINTS,
                false, this,  1.0F, 0.0F, 87 );
        // A null sound result skips the position update.
        if ( effect != null ) {
            effect.updateSoundPosition();
        }
        world.challengeController.addSuccess( 67 );
    }

    /**
     * Takes over a star by storing its value, removing the collectible from the world list and the
     * scene, and adding an animated star sprite behind the bat; collectible is null when read
     * restores a bat, so then only the sprite is rebuilt.
     */
    private void attachTo( HappyPointFx collectible, int carried ) {
        final float CELL_WIDTH = 42.0F;
        final float CELL_HEIGHT = 2.0F;
        final float FRAME_DELAY = 0.12F;

        cargo = carried;
        if ( collectible != null ) {
            collectible.markCollected();
            world.removeCollectible( collectible );
            collectible.removeFromParentAndCleanup( true );
        }
        frames = world.getFxFrameSupply().getFx( 9 );
        frameIndex = 0;
        // Starts the frame countdown at the same 0.12 s delay that update reloads while attached.
        frameTimer = FRAME_DELAY;
        sprite = CCSprite.spriteWithSpriteFrame( frames[0] );
        // The star sprite sits at (42, 2) in the bat's node space, at z -1 so the bat is drawn
        // over it.
        sprite.setPosition( CELL_WIDTH, CELL_HEIGHT );
        addChild( sprite, -1 );
    }

    /**
     * Shrinks the arrived bat into the house over at most one second, lowering height and scale by
     * the same remaining fraction, then gives the cargo to the house and removes the bat.
     */
    private void fadeOut( float dt ) {
        final float FADE_DURATION = 1.0F;
        final float MIN_HEIGHT = 50.0F;

        timer += dt;
        // The height test can end the fade early: with a screen height of 400, height reaches 50
        // when remain is 0.125, at timer 0.875.
        if ( timer >= FADE_DURATION || height <= MIN_HEIGHT ) {
            world.hauntedHouse.addPending( cargo );
            destroy();
            return;
        }
        float remain = 1.0F - timer / FADE_DURATION;
        height = world.getPastureScreenHeight() * remain;
        forcePositionUpdate();
        setScale( baseScale * remain );
    }

    /**
     * Takes the bat out of the world's object list, the scene and the house's item list, marking
     * it inactive first.
     */
    private void destroy() {
        state = STATE_INACTIVE;
        world.removePastureObject( this );
        removeFromParentAndCleanup( true );
        if ( world.hauntedHouse != null ) {
            world.hauntedHouse.removeItem( this );
        }
    }

    /**
     * Recomputes the depth scale from floor y and the hit box used by ccTouchBegan; while
     * dragging, the drawn scale grows with timer during the first second.
     */
    public void updateScale() {
        final float NEW_TARGET_DELAY = 1.0F;

        // y = 0 gives 1.1 and y = pasture height gives 0.85, so bats further back appear smaller.
        baseScale = 1.1F - worldPosition.y * 0.25F / world.getPastureHeight();
        float s = baseScale;
        if ( state == STATE_DRAGGING ) {
            if ( timer < NEW_TARGET_DELAY ) {
                s = baseScale * timer / NEW_TARGET_DELAY;
            }
        }
        setScale( s );
        // size uses baseScale, not the growing scale, so the hit box is full size even while the
        // bat is still growing in.
        size.width = contentSize().width * baseScale;
        size.height = contentSize().height * baseScale;
    }

    public boolean hasStar() {
        return cargo > 0;
    }

    /**
     * Acts only while already dragging: records the new destination and restarts the grow-in from
     * height 50 and scale 0 with timer at 0.
     */
    public void dragTo( float x, float y ) {
        if ( state != STATE_DRAGGING ) {
            return;
        }
        dragPos.x = x;
        dragPos.y = y;
        state = STATE_DRAGGING;
        timer = 0.0F;
        height = 50.0F;
        forcePositionUpdate();
        setScale( 0.0F );
    }

    /**
     * Sets the bat up at a floor point and adds it to the world; in any scenario other than 13 it
     * only gets a frame and STATE_CREATED, so update destroys it and read reports failure.
     */
    public void placeAt( float x, float y ) {
        float nextScale;
        if ( world.getScenario() != 13 ) {
            initWithSpriteFrame( textures.getHalloweenBat() );
            state = STATE_CREATED;
            return;
        }
        worldPosition.x = x;
        worldPosition.y = y;
        // With dragPos equal to the placement point, the first dragging update arrives at once and
        // switches to searching.
        if ( dragPos.x == 0.0F && dragPos.y == 0.0F ) {
            dragPos.x = x;
            dragPos.y = y;
        }
        height = world.getPastureScreenHeight();
        initWithSpriteFrame( textures.getHalloweenBat() );
        setAnchorPoint( 0.5F, 0.0F );
        // Two endless actions: the flap animation, and a rock that eases from -3 to +3 degrees and
        // back, 0.5 s each way.
        runAction( CCAction.CCRepeatForever.actionWithAction(
                CCAction.CCRepeatForever.class,
                CCActionInterval.CCAnimate.actionWithAnimation(
                        CCActionInterval.CCAnimate.class,
                        textures.getHalloweenBatAnimation(),
                        false ) ) );
        setRotation( -3.0F );
        runAction( CCAction.CCRepeatForever.actionWithAction(
                CCAction.CCRepeatForever.class,
                CCActionInterval.CCSequence.actions(
                        CCActionEase.actionWithAction( CCActionEase.CCEaseSineInOut.class,
                                CCActionInterval.CCRotateBy.actionWithDuration(
                                        CCActionInterval.CCRotateBy.class,
                                        0.5F,
                                        6.0F ) ),
                        CCActionEase.actionWithAction( CCActionEase.CCEaseSineInOut.class,
                                CCActionInterval.CCRotateBy.actionWithDuration(
                                        CCActionInterval.CCRotateBy.class,
                                        0.5F,
                                        -6.0F ) ) ) ) );
        forcePositionUpdate();
        updateScale();
        // Draw order is -round(y) with y capped at the pasture height, so a bat placed beyond the
        // back edge layers like one on it.
        float anchorY = worldPosition.y;
        if ( anchorY > world.getPastureHeight() ) {
            nextScale = world.getPastureHeight();
            anchorY = nextScale;
        }
        int layerZ = -Math.round( anchorY );
        world.addChild( this, layerZ );
        // timer 1 skips the grow-in, so a placed bat shows at full scale at once.
        state = STATE_DRAGGING;
        timer = 1.0F;
        wanderCenter = world.getPastureHeight() * world.random.nextFloat();
    }

    @Override
    public CGGeometry.CGPoint getScreenPosition() {
        return screenPos;
    }

    @Override
    public int getSaveKey() {
        return SaveGame.KEY_HALLOWEEN_BAT;
    }

    /**
     * Taps count only while searching, approaching, attached or dragging; a hit inside the scaled
     * box chases the bat off, paying out its star first if it carries one.
     */
    @Override
    public boolean ccTouchBegan( UITouch touch ) {
        CGGeometry.CGPoint tapPos;
        boolean s = false;
        if ( state == STATE_SEARCHING || state == STATE_ATTACHED ) {
            s = true;
        } else if ( state == STATE_APPROACHING ) {
            s = true;
        } else if ( state == STATE_DRAGGING ) {
            s = true;
        } if ( s ) {
            CCDirector director = CCDirector.sharedDirector();
            tapPos = director.convertToGL( touch.locationInView() );
            tapPos = convertToNodeSpace( tapPos );
            if ( 0.0f <= tapPos.x && tapPos.x <= size.width ) {
                if ( 0.0f <= tapPos.y && tapPos.y <= size.height ) {
                    HapticLayer.getInstance().playDefaultButton();
                    // completeFeeding must come before launch, because launch sets the released
                    // state and the attached check would no longer match.
                    if ( state == STATE_ATTACHED ) {
                        completeFeeding();
                    }
                    launch();
                }
            }
        }
        // Returning false never claims the touch, so other delegates still receive it and this bat
        // gets no moved, ended or cancelled calls for it.
        return false;
    }

    @Override
    public void ccTouchMoved( UITouch touch ) {

    }

    @Override
    public void ccTouchEnded( UITouch touch ) {

    }

    @Override
    public void ccTouchCancelled( UITouch touch ) {

    }

    /**
     * Frame updates and touch delivery run only while the bat is in the running scene, and the
     * delegate does not swallow touches.
     */
    @Override
    public void onEnter() {
        super.onEnter();
        scheduleUpdate();
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(
                this, -25706, false );
    }

    /**
     * Undoes onEnter before the base exit, so no touch or update reaches a bat that has left the
     * scene.
     */
    @Override
    public void onExit() {
        CCTouchDispatcher.sharedDispatcher().removeDelegate( this );
        unscheduleUpdate();
        super.onExit();
    }

    /**
     * Saves state, floor position and wanderCenter, then cargo for an attached bat or the
     * destination for a dragging one; read consumes the same fields in the same order.
     */
    @Override
    public void write( DataOutputStream out ) throws IOException {
        out.writeInt( state );
        out.writeFloat( worldPosition.x );
        out.writeFloat( worldPosition.y );
        out.writeFloat( wanderCenter );
        switch( state ) {
            case STATE_ATTACHED:
                out.writeInt( cargo );
                break;
            case STATE_DRAGGING:
                out.writeFloat( dragPos.x );
                out.writeFloat( dragPos.y );
                break;
            default:
        }
    }

    @Override
    public CGGeometry.CGSize getSizeOnScreen() {
        return size;
    }

    /**
     * Maps the floor position to the scene and lifts the sprite by height times baseScale, so a
     * bat at the back rises less on screen for the same height.
     */
    @Override
    public void forcePositionUpdate() {
        world.camera.worldToScene( worldPosition.x, worldPosition.y, screenPos );
        setPosition( screenPos.x, screenPos.y + height * baseScale );
    }

    /**
     * Frame driver: removes bats far off either side, registers with the house once it exists,
     * runs the current state's step, and re-sorts the draw order when the rounded floor y changes.
     */
    @Override
    public void update( float dt ) {
        float nextHeight;
        int layerNow;
         // The margin is one viewport width beyond each pasture edge; the switch below still runs,
         // and the inactive state takes its default case.
         if ( worldPosition.x < -world.getViewPortSize().width
                 || worldPosition.x > ( world.getPastureWidth() + world.getViewPortSize().width ) ) {
             state = STATE_INACTIVE;
             destroy();
         }
         if ( !registered && world.hauntedHouse != null ) {
             registered = true;
             world.hauntedHouse.addItem( this );
         }
         // Taken before moving, so a change in rounded y can be detected after the state step.
         int oldLayer = -Math.round( worldPosition.y );
         switch ( state ) {
             case STATE_SEARCHING:
                 timer = timer - dt;
                 // A search runs every 3 seconds, and on that frame the bat does not wander.
                 if ( timer < 0.0F ) {
                     timer = 3.0F;
                     target = findNearestTarget();
                     if ( target != null && target.isReady() ) {
                         state = STATE_APPROACHING;
                     }
                 } else {
                     wander( dt );
                 }
                 break;
             case STATE_APPROACHING :
                 // If the star was taken or stopped being ready on the way, timer 0 makes the bat
                 // search again on the next frame.
                 if ( target == null || !target.isReady() ) {
                     timer = 0.0F;
                     state = STATE_SEARCHING;
                 } else {
                     boolean arrived = steerToward( dt,
                             target.getTarget().x,
                             target.getTarget().y,
                             target.getHeight() + max_height );
                     if ( arrived ) {
                         state = STATE_ATTACHED;
                         attachTo( target, target.getCount() );
                         target = null;
                     }
                 }
                 break;
             case STATE_ATTACHED:
                 chase( dt );
                 frameTimer = frameTimer - dt;
                 // Cycles the carried-star frames every 0.12 s, wrapping with the modulo.
                 if ( frameTimer <= 0.0F ) {
                     frameTimer = 0.12F;
                     frameIndex = frameIndex + 1;
                     int i = frameIndex;
                     frameIndex = i % frames.length;
                     sprite.setDisplayFrame( frames[frameIndex] );
                 }
                 break;
             case STATE_RELEASED:
                 timer = timer + dt;
                 // For one second the bat climbs at velocity.y and drifts sideways while shrinking
                 // linearly from baseScale to zero, and then it is removed.
                 if ( timer < 1.0F ) {
                     height += dt * velocity.y;
                     worldPosition.x += dt * velocity.x;
                     forcePositionUpdate();
                     float puffScale = 1.0F - timer;
                     puffScale *= baseScale;
                     setScale( puffScale );
                 } else {
                     destroy();
                 }
                 break;
             case STATE_DRAGGING:
                 timer = timer + dt;
                 // Passing the current height keeps the vertical check satisfied, so only reaching
                 // dragPos on the floor ends dragging; the bat then makes its first search after
                 // 0.25 s.
                 boolean setBack = steerToward( dt, dragPos.x, dragPos.y, height );
                 if ( setBack ) {
                     timer = 0.25F;
                     state = STATE_SEARCHING;
                 } else {
                      if ( timer < 1.0F ) {
                          float yPos = world.getPastureScreenHeight();
                          // Height rises linearly from 50 to screen height minus 5 over the first
                          // second: with a screen height of 300 and timer 0.5 it is 245 × 0.5 + 50
                          // = 172.5.
                          nextHeight = ( yPos + max_height - 50.0F ) * timer / 1.0F + 50.0F;
                          height = nextHeight;
                          nextHeight = baseScale * timer / 1.0F;
                          setScale( nextHeight );
                      } else {
                          height = world.getPastureScreenHeight();
                          setScale( baseScale );
                      }
                 }
                 break;
             case STATE_FADING :
                 fadeOut( dt );
                 break;
             case STATE_CREATED:
                 destroy();
                 break;
             default:
         }
         // A larger floor y gives a lower z, so bats further back are drawn behind nearer ones,
         // and their scale is refreshed at the same time.
         layerNow = -Math.round( worldPosition.y );
         if ( layerNow != oldLayer ) {
             updateScale();
             this.world.reorderChild( this, layerNow );
         }
    }

    /**
     * Restores a bat saved by write and returns whether it should stay in the world; inactive,
     * created and released bats are not restored.
     */
    @Override
    public boolean read( DataInputStream in ) throws IOException {
        boolean s = true;
        int stored;
        int groupCount = 0;

        stored = in.readInt();

        worldPosition.x = in.readFloat();
        worldPosition.y = in.readFloat();
        wanderCenter = in.readFloat();

        // Extra fields are read only for the attached and dragging states, matching what write
        // stored.
        switch( stored ) {
            case STATE_INACTIVE:
            case STATE_CREATED:
                s = false;
                state = STATE_INACTIVE;
                break;
            case STATE_RELEASED:
                s = false;
                state = STATE_INACTIVE;
                break;
            case STATE_ATTACHED:
                groupCount = in.readInt();
                break;
            case STATE_DRAGGING:
                dragPos.x = in.readFloat();
                dragPos.y = in.readFloat();
                break;
            default:
        }
        if ( s ) {
            // placeAt leaves the state as dragging, or as created outside scenario 13, and in that
            // case the bat is dropped.
            placeAt( worldPosition.x, worldPosition.y );
            if ( state == STATE_CREATED ) {
                return false;
            } else {
                // A stored approach becomes a search because the target star is not saved; other
                // stored states fall through with the dragging state placeAt set.
                switch ( stored ) {
                    case STATE_APPROACHING:
                    case STATE_SEARCHING:
                        state = STATE_SEARCHING;
                        break;
                    case STATE_DRAGGING:
                        state = STATE_DRAGGING;
                        // dragTo restarts the grow-in, then timer and height are overwritten so
                        // the restored bat appears at full size and height.
                        dragTo( dragPos.x, dragPos.y );
                        timer = 1.0F;
                        height = world.getPastureScreenHeight();
                        break;
                    case STATE_ATTACHED:
                        state = STATE_ATTACHED;
                        // No collectible is passed, so only the carried-star sprite and the cargo
                        // value are rebuilt.
                        attachTo( null, groupCount );
                        break;
                    default:
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void releaseSound( AbstractAudioPlayer sound ) {
    }
}
