package app.player;

import android.util.SparseArray;
import app.actions.Sheep;
import app.actions.SheepBehavior;
import app.actions.SheepEffect;
import app.actions.SheepTimedAction;
import app.anim.AnimationLibrary;
import app.anim.AnimationLibrary.ActionRecord;
import app.cloud.AssetProvider;
import app.cloud.CarrierPet;
import app.cloud.CircleBody;
import app.cloud.FeedingSpot;
import app.cloud.GameObject;
import app.cloud.Hittable;
import app.cloud.Interaction;
import app.cloud.Launcher;
import app.cloud.RestingSpot;
import app.cloud.SaveableNode;
import app.cloud.Steerable;
import app.cloud.Tether;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.factory.EffectFactory;
import app.game.CollisionGrid;
import app.game.GameWorld;
import app.game.Locatable;
import app.particles.ParticleEmitter;
import app.physics.PhysicsBody;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import java.util.HashSet;

/**
 * Player sprite driven by numeric states. handleTransition runs the exit work for the state being
 * left, and frameTable maps animation numbers to their records.
 */
public class PlayerSprite extends CCSprite implements SaveableNode, Locatable, Steerable, CircleBody.CollisionListener, ActionEffect, Hittable {
    private static HashSet<Integer> stateSet;
    public static float defaultRadius = 50.0F;
    private ActionRecord composedRecord;
    private ActionRecord pendingRecord;
    private int tickCounter;
    private ActionRecord activeRecord;
    public float[][] frameOffsets;
    private int frameIndex;
    private long startTime;
    private int frameCounter;
    private CCSprite bodySprite;
    private CCSprite overlaySprite;
    private CCSprite shadowSprite;
    private CCSprite accessorySprite;
    private CCSprite accessorySprite2;
    private CCNode anchorNode;
    private PhysicsBody body;
    private boolean primed;
    private boolean settled;
    int sizeType;
    private CGGeometry.CGPoint savedPosition;
    private CGGeometry.CGPoint worldPosition;
    private CGGeometry.CGPoint targetPosition;
    private CGGeometry.CGPoint startPosition;
    private CGGeometry.CGPoint velocity;
    private CGGeometry.CGPoint offset;
    private float rotationSpeed;
    private float tiltAngle;
    private float bobPhase;
    int state;
    Sheep hitTarget;
    private boolean actionDone;
    private boolean invulnerable;
    boolean hasHit;
    GameWorld world;
    private CCSpriteFrame frame;
    private CCSpriteFrame frameA;
    private CCSpriteFrame bodyFrame;
    private CCSpriteFrame overlayFrame;
    private CCSpriteFrame deadFrame;
    private float speedFactor;
    private float sizeFactor;
    private float bounceHeight;
    private float wobbleTime;
    private float wobbleAmount;
    private float fadeAmount;
    private EffectFactory effectHandle;
    private float restDelay;
    private float launchPower;
    private int emotion;
    private int targetId;
    private int lastTargetId;
    private float restTimer;
    private SparseArray<ActionRecord> frameTable;
    private int displayedEmotion;
    private HashSet<Integer> activeTags;
    private CGGeometry.CGPoint dragStart;
    private CGGeometry.CGPoint dragEnd;
    private float elevation;
    private float pendingShiftX;
    CollisionGrid.BodyType bodyType;
    private float lifeTime;
    float elapsedTime;
    private boolean fullFrameShown;
    private Effect[] soundEffects;
    private float[] soundStartTimes;
    private float currentSpeed;
    private float driftX;
    private float driftY;
    private float turnRate;
    private CGGeometry.CGPoint lastPosition;
    private boolean energized;
    private float idleTime;
    private int idleCount;
    private boolean dragged;
    boolean pushed;
    boolean landed;
    boolean wasLifted;
    private float glow;
    private int bounceCount;
    private boolean transitionHandled;
    AnimationLibrary animations;
    final StateMachine actorManager;
    final PlayerMovement movement;
    AssetProvider animator;

    // Exit work for the state being left, depending on the state that follows.
    private boolean handleTransition(int previous, int next) {
        boolean changed = false;
        transitionHandled = false;
        boolean handled = true;
        switch (previous) {
            case 1:
                // Going to 4 carries speedFactor into currentSpeed and returns false. Going to 19,
                // 24, 26 or 41 also returns false, and any other next state returns true.
                if (next != 4) {
                    if (next != 19 && next != 24 && next != 26 && next != 41) {
                        changed = true;
                    }
                    break;
                }
                currentSpeed = speedFactor;
                break;
            case 2:
                // Staying in 2 keeps the running animation and the saved position. Leaving 2 for 4
                // returns false, and any other target returns true.
                if (next != 2) {
                    stopAnimationById(activeRecord.id);
                    this.savedPosition.set(worldPosition);
                }
                if (next == 4) {
                    currentSpeed = speedFactor;
                    return changed;
                }
                return true;
            case 3:
                actorManager.engaged = false;
                // Moving between 3 and 5 keeps the tilt and the pending horizontal shift. Any
                // other exit folds pendingShiftX into worldPosition.x once and zeroes it, so the
                // shift is never applied twice.
                if (next != 5) {
                    stopAnimation(8, true);
                    stopAnimation(62, true);
                    tiltAngle = 0.0F;
                    worldPosition.x += pendingShiftX;
                    pendingShiftX = 0.0F;
                }
                this.driftX = 0.0F;
                driftY = 0.0F;
                setHeld(false);
                return changed;
            case 4:
                if (next != 3 && next != 5) {
                    tiltAngle = 0.0F;
                }
                if (next != 4) {
                    changed = true;
                }
                applyAnimationSet(resolveRecord());
                frameA = animations.frames.getAccentFrame();
                overlayFrame = animations.frames.getOverlayFrame();
                return changed;
            case 5:
                actorManager.engaged = false;
                // Going from 5 to 3 cancels tagged actions only when a tag matches record 9 or 59.
                // That path returns false; every other exit returns true.
                if (next == 3) {
                    if (activeTags.contains(frameTable.get(9).id) || activeTags.contains(frameTable.get(59).id)) {
                        cancelTaggedActions();
                    }
                    stopAnimation(9, true);
                    stopAnimation(59, true);
                    handled = false;
                } else {
                    stopAnimation(9, true);
                    stopAnimation(8, true);
                    stopAnimation(59, true);
                    stopAnimation(62, true);
                    tiltAngle = 0.0F;
                    worldPosition.x += pendingShiftX;
                    pendingShiftX = 0.0F;
                }
                pendingRecord = null;
                setHeld(false);
                return handled;
            case 6:
                actorManager.engaged = false;
                if (next != 1) {
                    applyAnimationSet(resolveRecord());
                }
                stopAnimation(10, true);
                stopAnimation(61, true);
                resetChannel(0);
                resetChannel(1);
                resetChannel(2);
                return true;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return handleShowState(previous, next);
            case 12:
                if (energized) {
                    // Heavy types get half the boost of the others, 15 against 30.
                    actorManager.applySpeed(isHeavyType(sizeType) ? 15.0F : 30.0F);
                    actorManager.applyAcceleration(25.0F);
                }
                // Timer 5 gets a random value in [3, 7).
                startTimer(5, (float) Math.random() * 4.0F + 3.0F);
                resetChannel(0);
                world.targets.release(targetId);
                return true;
            case 13:
            case 23:
                {
                    if (actorManager.showsHitEffect) {
                        world.particles.emit(25, hitTarget.getCenter().x, hitTarget.getCenter().y, 20.0F);
                    }
                    if (hitTarget.behavior instanceof SheepEffect) {
                        ParticleEmitter particles = world.particles;
                        CGGeometry.CGPoint position = worldPosition;
                        particles.emit(10, position.x, position.y, elevation + 20.0F);
                    }
                    SheepBehavior behavior = hitTarget.behavior;
                    if (behavior instanceof SheepTimedAction && !((SheepTimedAction) behavior).isFinished()) {
                        world.notifications.send(88);
                    }
                    // hitTarget survives a move between 13 and 23, since both states use it. It is
                    // cleared on any other exit. Re-entering the same state returns false.
                    if (next != 13 && next != 23) {
                        hitTarget = null;
                        changed = true;
                    } else if (next != previous) {
                        changed = true;
                    }
                    resetChannel(1);
                    return changed;
                }
            case 14:
                return changed;
            case 16:
                {
                    resetChannel(0);
                    ParticleEmitter particles = world.particles;
                    CGGeometry.CGPoint position = worldPosition;
                    particles.emit(24, position.x, position.y, elevation * 20.0F);
                    // The tether is released only when this sprite owns it. engaged is cleared
                    // whenever any tether exists.
                    Tether tether = actorManager.tether;
                    if (tether != null) {
                        if (tether.getOwner() == this) {
                            actorManager.tether.setOwner(null);
                            actorManager.tether = null;
                        }
                        actorManager.engaged = false;
                    }
                    return true;
                }
            case 17:
                {
                    StateMachine machine = actorManager;
                    PlayerSprite partner = machine.partner;
                    // The partner's back-link is cleared only if it points at this sprite, so a
                    // partner already paired elsewhere keeps its link.
                    if (partner != null) {
                        StateMachine partnerMachine = partner.actorManager;
                        if (partnerMachine.partner == this) {
                            partnerMachine.partner = null;
                        }
                        machine.engaged = false;
                        machine.partner = null;
                    }
                    return true;
                }
            case 19:
                finishJump();
                return true;
            case 20:
                // Going on to 21 keeps animations 23 and 67 running and returns false.
                if (next != 21) {
                    frame = resolveRecord().mainFrame;
                    stopAnimation(23, true);
                    stopAnimation(67, true);
                    return true;
                }
                return changed;
            case 21:
                resetAnimations();
                updateFrames();
                return true;
            case 22:
                if (next != 1) {
                    applyAnimationSet(resolveRecord());
                }
                stopAnimation(10, true);
                stopAnimation(61, true);
                return true;
            case 24:
                if (next == 1) {
                    handled = false;
                }
                elevation = 0.0F;
                restorePose();
                actorManager.engaged = false;
                setHeld(false);
                return handled;
            case 25:
                actorManager.engaged = false;
                if (sizeFactor < 1.0F) {
                    sizeFactor = 1.0F;
                    growUp();
                    applySizeFactor();
                }
                return true;
            case 26:
                {
                    if (next == 1) {
                        handled = false;
                    }
                    restorePose();
                    actorManager.engaged = false;
                    EffectFactory effect = this.effectHandle;
                    if (effect != null) {
                        effect.dispose();
                        this.effectHandle = null;
                    }
                    return handled;
                }
            case 28:
                {
                    actorManager.engaged = false;
                    CCNode node = this.anchorNode;
                    if (node != null) {
                        node.removeFromParentAndCleanup(true);
                    }
                    return true;
                }
            case 29:
                actorManager.engaged = false;
                stopAnimation(91, true);
                stopAnimation(92, true);
                // Elevation is kept only when the next state is 3, 4 or 5.
                if (next != 4 && next != 3 && next != 5) {
                    elevation = 0.0F;
                }
                this.anchorNode.removeFromParentAndCleanup(true);
                setHeld(false);
                return true;
            case 30:
                {
                    actorManager.engaged = false;
                    elevation = 0.0F;
                    invulnerable = false;
                    ((CarrierPet) actorManager.interaction.target).setCarried(null);
                    Interaction interaction = actorManager.interaction;
                    if (interaction != null && interaction.target instanceof CarrierPet) {
                        actorManager.interaction = null;
                    }
                    shadowSprite.setVisible(true);
                    applyPush(0.0F, 7);
                    return true;
                }
            case 31:
                actorManager.engaged = false;
                elevation = 0.0F;
                wobbleTime = 0.0F;
                wobbleAmount = 0.0F;
                setHeld(false);
                return true;
            case 32:
                {
                    world.hud.refresh();
                    actionDone = false;
                    stopAnimation(95, true);
                    stopAnimation(96, true);
                    stopAnimation(97, true);
                    stopAnimation(98, true);
                    Interaction interaction = actorManager.interaction;
                    if (interaction != null && interaction.target instanceof FeedingSpot) {
                        actorManager.interaction = null;
                    }
                    return true;
                }
            case 33:
                if (next != 4) {
                    if (next != 19 && next != 24 && next != 26 && next != 41) {
                        changed = true;
                    }
                    break;
                }
                currentSpeed = speedFactor;
                break;
            case 34:
                {
                    actorManager.engaged = false;
                    if (next != 5) {
                        elevation = 0.0F;
                    }
                    Interaction interaction = actorManager.interaction;
                    if (interaction != null && interaction.target instanceof RestingSpot) {
                        actorManager.interaction = null;
                    }
                    return true;
                }
            case 35:
                actorManager.engaged = false;
                if (next != 5) {
                    elevation = 0.0F;
                }
                setHeld(false);
                return true;
            case 36:
                actorManager.engaged = false;
                stopAnimation(101, true);
                if (next != 4 && next != 3 && next != 5) {
                    elevation = 0.0F;
                }
                this.anchorNode.removeFromParentAndCleanup(true);
                setHeld(false);
                playAnimation(activeRecord = resolveRecord(), 30);
                applyAnimationSet(activeRecord);
                return true;
            case 37:
            case 38:
            case 39:
                return handleLaunchTransition(previous, next);
            case 40:
                actorManager.engaged = false;
                invulnerable = false;
                shadowSprite.setVisible(true);
                applyPush(10.0F, 12);
                return true;
            case 41:
                if (next == 1) {
                    handled = false;
                }
                elevation = 0.0F;
                restorePose();
                actorManager.engaged = false;
                setHeld(false);
                actionDone = false;
                return handled;
            case 42:
                actorManager.engaged = false;
                actionDone = false;
                return true;
            default:
                return true;
        }
        // Shared exit for states 1 and 33 only. Every other case returns from inside the switch.
        resetChannel(1);
        hasHit = true;
        return changed;
    }

    /**
     * Exit work for the launcher states 37 to 39. Whenever the launcher is detached, the current
     * record is replayed on channel 30.
     */
    private boolean handleLaunchTransition(int previous, int next) {
        boolean handled = true;
        switch (previous) {
            case 37:
                actionDone = false;
                // Moving between 37, 38 and 39 keeps the launcher attached and returns false, with
                // no animation change. Any other exit detaches it at the current world position,
                // removes the anchor sprite and sends notification 75.
                if (next != 38 && next != 39) {
                    launchPower = 0.0F;
                    actorManager.engaged = false;
                    elevation = 0.0F;
                    invulnerable = false;
                    GameObject target = actorManager.interaction.target;
                    if (target instanceof Launcher) {
                        Launcher launcher = (Launcher) target;
                        launcher.attach(null);
                        CGGeometry.CGPoint position = worldPosition;
                        launcher.setOrigin(position.x, position.y);
                        anchorNode.removeFromParentAndCleanup(true);
                        anchorNode = null;
                    }
                    Interaction interaction = actorManager.interaction;
                    if (interaction != null && interaction.target instanceof Launcher) {
                        actorManager.interaction = null;
                    }
                    shadowSprite.setVisible(true);
                    applyPush(0.0F, 11);
                    world.notifications.send(75);
                    break;
                }
                return false;
            case 38:
                actionDone = false;
                if (next != 38 && next != 39) {
                    launchPower = 0.0F;
                    actorManager.engaged = false;
                    elevation = 0.0F;
                    invulnerable = false;
                    Interaction current = actorManager.interaction;
                    if (current != null) {
                        GameObject target = current.target;
                        if (target instanceof Launcher) {
                            Launcher launcher = (Launcher) target;
                            launcher.attach(null);
                            CGGeometry.CGPoint position = worldPosition;
                            launcher.setOrigin(position.x, position.y);
                            anchorNode.removeFromParentAndCleanup(true);
                            anchorNode = null;
                        }
                    }
                    Interaction interaction = actorManager.interaction;
                    if (interaction != null && interaction.target instanceof Launcher) {
                        actorManager.interaction = null;
                    }
                    shadowSprite.setVisible(true);
                    applyPush(0.0F, 11);
                    world.notifications.send(75);
                    break;
                }
                return false;
            case 39:
                {
                    actionDone = false;
                    actorManager.engaged = false;
                    launchPower = 0.0F;
                    invulnerable = false;
                    GameObject target = actorManager.interaction.target;
                    if (target instanceof Launcher) {
                        Launcher launcher = (Launcher) target;
                        launcher.attach(null);
                        CGGeometry.CGPoint position = worldPosition;
                        launcher.setOrigin(position.x, position.y);
                        anchorNode.removeFromParentAndCleanup(true);
                        anchorNode = null;
                        actorManager.interaction = null;
                    }
                    shadowSprite.setVisible(true);
                    world.notifications.send(75);
                    applyPush(0.0F, 11);
                    break;
                }
            default:
                return handled;
        }
        playAnimation(activeRecord = resolveRecord(), 30);
        applyAnimationSet(activeRecord);
        return handled;
    }

    private void chaseTarget(Locatable target) {
        if (!actorManager.disabled && !actionDone) {
            playSound(SoundManager.chaseSounds, 0, 0.8F, 60);
            // The navigator is reset before it gets the target and the speed. Its speed comes from
            // the entry for mode 9, the mode just set.
            actorManager.navigator.reset();
            actorManager.setMode(9);
            actorManager.navigator.setTarget(target);
            actorManager.navigator.setSpeed(actorManager.modeSpeeds[9]);
        }
    }

    /**
     * Exit work for states 7 to 11. Cases that break return true only when the next state is
     * outside their own follow-on set.
     */
    private boolean handleShowState(int previous, int next) {
        boolean changed = false;
        boolean handled = true;
        switch (previous) {
            case 7:
                accessorySprite.setVisible(false);
                accessorySprite2.setVisible(false);
                applyAnimationSet(resolveRecord());
                // Going on to 8 or 9 returns false.
                if (next != 8 && next != 9) {
                    changed = true;
                }
                break;
            case 8:
                this.bodySprite.setVisible(true);
                overlaySprite.setVisible(true);
                setDisplayFrame(frame);
                overlaySprite.setDisplayFrame(overlayFrame);
                this.bodySprite.setDisplayFrame(bodyFrame);
                fullFrameShown = true;
                if (next != 11) {
                    changed = true;
                }
                // Entering 11 from 8 sets a random wobble time in [10, 30).
                if (next == 11) {
                    wobbleTime = world.random.nextFloat() * 20.0F + 10.0F;
                }
                break;
            case 9:
                overlaySprite.setVisible(true);
                this.bodySprite.setVisible(true);
                stopAnimation(14, true);
                stopAnimation(65, true);
                if (next != 11) {
                    changed = true;
                }
                break;
            case 10:
                overlaySprite.setVisible(true);
                this.bodySprite.setVisible(true);
                applyAnimationSet(resolveRecord());
                // The last argument is false only when entering 11.
                stopAnimation(11, next != 11);
                // Wobble time scales with the speed factor, so a factor of 1.2 gives 30.
                wobbleTime = speedFactor * 25.0F;
                return handled;
            case 11:
                applyAnimationSet(resolveRecord());
                stopAnimation(10, false);
                stopAnimation(61, false);
                stopAnimation(13, true);
                stopAnimation(64, true);
                this.bodySprite.setDisplayFrame(animations.frames.getBodyFrame());
                resetChannel(0);
                resetChannel(1);
                resetChannel(2);
                return handled;
            default:
                return handled;
        }
        handled = changed;
        return handled;
    }

    /**
     * Mounts the carrier in the current interaction and enters state 30. If the carrier refuses,
     * the interaction is cleared and the state returns to 1.
     */
    private void tryMountCarrier() {
        // Already carried, so the carrier is not asked a second time.
        if (state == 30) {
            return;
        }
        if (((CarrierPet) actorManager.interaction.target).setCarried(this)) {
            if (!actorManager.isReady()) {
                wasLifted = true;
            }
            actorManager.intensity = 1.0F;
            changeState(30);
            ((CarrierPet) actorManager.interaction.target).startCarrying();
            applyPush(5.0F, 7);
            Interaction interaction = actorManager.interaction;
            if (interaction == null) {
                return;
            }
            // Snaps onto the interaction point 4 units up, but only while an interaction is still
            // set after the state change.
            worldPosition.set(interaction.getPoint());
            elevation = 4.0F;
        } else {
            Interaction interaction = actorManager.interaction;
            if (interaction != null && interaction.target instanceof CarrierPet) {
                actorManager.interaction = null;
            }
            changeState(1);
        }
    }

    /**
     * Maps each young type to its grown type: 0 to 2, 1 to 3, 4 to 6 and 5 to 7. These are the
     * same young types isYoung accepts. Other types keep their type, but the size factor is still
     * reset to 1.
     */
    private void growUp() {
        switch (sizeType) {
            case 0:
                sizeType = 2;
                break;
            case 1:
                sizeType = 3;
                break;
            case 4:
                sizeType = 6;
                break;
            case 5:
                sizeType = 7;
                break;
        }
        sizeFactor = 1.0F;
        applySizeFactor();
        refreshAppearance();
    }

    // Young types use their own call sounds at half volume and skip the deep ones.
    private void playSound(int[] sounds, int slot, float volume, int range) {
        // Young types swap the four call sets for the young call set at half volume, so 0.8
        // becomes 0.4. Deep sounds are dropped for them, and every other set plays unchanged.
        if (isYoung()) {
            if (sounds != SoundManager.callSoundsA && sounds != SoundManager.callSoundsB && sounds != SoundManager.callSoundsC && sounds != SoundManager.callSoundsD) {
                if (sounds == SoundManager.deepSoundsA || sounds == SoundManager.deepSoundsB) {
                    return;
                }
            } else {
                sounds = SoundManager.youngCallSounds;
                volume *= 0.5F;
            }
        }
        Effect[] effects = this.soundEffects;
        // A sound starts only while the slot holds no effect. Each slot keeps at most one effect,
        // and its start time is recorded only when the manager actually returned one.
        int empty = effects[slot] == null ? 1 : 0;
        if ((empty != 0 || !effects[slot].isActive() ? empty : 0) != 0) {
            this.soundEffects[slot] = null;
            SoundManager manager = SoundManager.instance();
            Effect effect = manager.play(sounds, false, this, volume, 0.0F, manager.distanceFactor(this, range));
            if (effect != null) {
                this.soundEffects[slot] = effect;
                soundStartTimes[slot] = elapsedTime;
            }
        }
    }

    /**
     * Attaches to the launcher in the current interaction and enters state 37. A refusal clears
     * the interaction and returns to state 1.
     */
    private void tryAttachLauncher() {
        int current = state;
        // Skipped while already in a launcher state.
        if (current != 37 && current != 38 && current != 39) {
            if (((Launcher) actorManager.interaction.target).attach(this)) {
                if (!actorManager.isReady()) {
                    wasLifted = true;
                }
                actorManager.intensity = 1.0F;
                Interaction interaction = actorManager.interaction;
                if (interaction == null) {
                    return;
                }
                if ((Launcher) interaction.target == null) {
                    return;
                }
                // The carry sprite sits behind this sprite's children at z -5, offset by (40,
                // 32.5). It becomes anchorNode, which the launcher exits remove.
                CCSprite sprite = CCSprite.spriteWithSpriteFrame(animator.getCarryFrame());
                addChild(sprite, -5);
                sprite.setPosition(40.0F, 32.5F);
                anchorNode = sprite;
                elevation = 4.0F;
                // Carry mode is entered before the state change to 37.
                enterCarryMode();
                changeState(37);
            } else {
                Interaction interaction = actorManager.interaction;
                if (interaction != null && interaction.target instanceof Launcher) {
                    actorManager.interaction = null;
                }
                changeState(1);
            }
        }
    }

    /**
     * Built lazily, only once.
     */
    private static void initStateSet() {
        if (stateSet == null) {
            stateSet = new HashSet<>();
            int[] states = {2, 1, 13, 18, 20, 12, 17, 23, 33};
            // The bound matches the nine entries of states. Adding a state means raising it too.
            for (int i = 0; i < 9; i++) {
                int value = states[i];
                stateSet.add(value);
            }
        }
    }

    public void addEnergy(float amount) {
        actorManager.energy += amount;
    }

    public void extendRest() {
        // Only raises the timer and never shortens it: 4 becomes 15, while 20 stays 20.
        if (restTimer < 15.0F) {
            restTimer = 15.0F;
        }
    }

    /**
     * Rebuilds the idle animation from emotion, mode and intensity. Later steps override earlier
     * ones: emotion layer, then partner record, then mode layer, then the intensity extra.
     */
    void updateIdleAnimation(boolean flag) {
        // Left untouched during state 19.
        if (state == 19) {
            return;
        }
        ActionRecord previous = this.activeRecord;
        // The old id is taken before activeRecord is replaced, so the animation stopped below is
        // the previous one.
        int previousId = previous == null ? -1 : previous.id;
        ActionRecord record = frameTable.get(3);
        int currentEmotion = this.emotion;
        if (currentEmotion == 1) {
            composeRecord(3, 27);
            record = composedRecord;
        } else if (currentEmotion == 2) {
            composeRecord(3, 31);
            record = composedRecord;
        }
        actorManager.updateMode();
        // Outside mode 2, a partner replaces the emotion record with record 6.
        if (actorManager.getMode() != 2 && actorManager.partner != null) {
            record = frameTable.get(6);
        }
        int mode = actorManager.getMode();
        int layer = -1;
        switch (mode) {
            case 2:
                layer = 75;
                break;
            case 8:
                layer = 49;
                break;
            case 10:
                layer = 73;
                break;
            case 15:
                layer = 116;
                break;
            case 5:
                layer = 79;
                break;
            case 6:
                layer = 77;
                break;
            case 12:
                layer = 83;
                break;
            case 13:
                layer = 81;
                break;
            default:
                // The displayed emotion is updated only when the mode adds no layer.
                displayedEmotion = this.emotion;
                break;
        }
        if (layer != -1) {
            composeRecord(3, layer);
            record = composedRecord;
        }
        // At intensity 0.5 or more, record 57 is added. It is overlaid onto the composed record,
        // or combined with a table record into composedRecord.
        if (actorManager.intensity >= 0.5F) {
            ActionRecord extra = frameTable.get(57);
            if (record == composedRecord) {
                overlayRecord(extra);
            } else {
                combineRecords(record, extra);
                record = composedRecord;
            }
        }
        stopAnimationById(previousId);
        this.activeRecord = record;
        applyAnimationSet(record);
        playAnimation(this.activeRecord, 30);
        frame = null;
    }

    public void startChasing(Locatable target) {
        // Raises the alert level and updates the mode before chasing. Both are skipped while
        // disabled or after the action is done.
        StateMachine machine = actorManager;
        if (!machine.disabled && !actionDone) {
            machine.alertLevel = 1.0F;
            machine.updateMode();
            chaseTarget(target);
            updateChaseAnimation();
        }
    }

    public boolean isStrongEmotion() {
        return emotion == 2;
    }

    /**
     * record must not be null. All five frames and the item positions are taken from it together.
     */
    public void applyAnimationSet(ActionRecord record) {
        overlayFrame = record.overlayFrame;
        frame = record.mainFrame;
        bodyFrame = record.bodyFrame;
        frameA = record.accentFrame;
        deadFrame = record.extraFrame;
        copyItemPositions(record);
    }

    /**
     * Young types are 0, 1, 4 and 5. growUp moves them to 2, 3, 6 and 7.
     */
    public boolean isYoung() {
        int type = sizeType;
        return type == 0 || type == 1 || type == 4 || type == 5;
    }

    /**
     * Variant types are 4 to 7, both young and grown.
     */
    public boolean isVariantType() {
        int type = sizeType;
        return type == 4 || type == 5 || type == 6 || type == 7;
    }

    public boolean isFeeding() {
        return state == 32;
    }

    /**
     * Type 0 is a horizontal push: direction 1 gives +5, direction 2 gives -5, and any other
     * direction is ignored. All other types go to the state machine.
     */
    public void onInput(int type, int direction, int value) {
        if (type == 0) {
            float push;
            if (direction != 1) {
                if (direction != 2) {
                    return;
                }
                push = -5.0F;
            } else {
                push = 5.0F;
            }
            applyPush(push, 0);
            return;
        }
        actorManager.handleInput(type, direction, value);
    }

    public boolean isReady() {
        return actorManager.isReady();
    }
}
