package app.player;

import android.util.SparseArray;
import app.cloud.ActorNode;
import actors.ActorSlot;
import app.cloud.FlingPlayer;
import app.cloud.Hittable;
import app.cloud.SaveableNode;
import actors.StatusBar;
import app.cloud.Steerable;
import animation.ActionManager;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.CollisionGrid;
import app.game.GameWorld;
import app.game.Locatable;
import objects.Interactable;
import physics.Trajectory;
import ui.Indicator;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PlayerSprite extends CCSprite
        implements SaveableNode, Locatable, Steerable, StatusBar.ActionListener, ActionEffect, Hittable {

    public static float moveDamping = 0.8f;
    public static float accelFactor = 0.2f;
    public static float attackRange = 50.0f;
    public static float maxDragSpeedSq = 250000.0f;
    public static float baseSpeed = 25.0f;
    public static float chargeCapFactor;
    private static HashSet<Integer> busyStates;
    private static float defaultOffset = 3.0f;
    private static float alertInterval = 0.5f;
    public static float fastSpeed = 50.0f;
    public static float brakeFactor = 1.5f;
    public static float brakeSpeed = 150.0f;

    private ActionManager.ActionRecord pendingRecord;
    private int stateCounter;
    private ActionManager.ActionRecord activeRecord;
    public float[][] moveHistory;
    private int historyIndex;
    private long timestamp;
    private float[][] gridWeights;
    private CCSprite bodySprite;
    private CCSprite shadowSprite;
    private CCSprite tailSprite;
    private CCSprite overlaySprite;
    private Indicator indicator;
    private boolean playShockSound;
    private CGGeometry.CGPoint restPosition;
    private CGGeometry.CGPoint position;
    private CGGeometry.CGPoint startPoint;
    private CGGeometry.CGPoint endPoint;
    private CGGeometry.CGPoint aimVector;
    private float currentScale;
    int facing;
    int state;
    Interactable hitTarget;
    private boolean actionDone;
    private boolean locked;
    boolean selected;
    GameWorld world;
    private CCSpriteFrame defaultFrame;
    private CCSpriteFrame alternateFrame;
    private boolean tailVisible;
    private int dragPhase;
    private float baseScale;
    private float idleTimer;
    private float cooldown;
    private float velocityX;
    private float velocityY;
    boolean refreshPending;
    private float elapsed;
    private int footstepMode;
    private boolean footstepDirty;
    private int stepCount;
    private float climbSpeed;
    private SparseArray<ActionManager.ActionRecord> records;
    private int savedFootstepMode;
    private HashSet<Integer> activeTags;
    private CGGeometry.CGPoint grabPoint;
    private float liftHeight;
    private float liftOffsetX;
    private float holdTime;
    float ageSeconds;
    float maxAge;
    private CGGeometry.CGPoint dropPoint;
    private ActionManager.ActionRecord deferredRecord;
    private boolean layoutDirty;
    private boolean framesDirty;
    private FocusTarget focusTarget;
    private float flingVelocity;
    private float flingTime;
    private Effect[] effects;
    private float[] weights;
    private float baseRadius;
    private Locatable pendingContact;
    private float chargeCapacity;
    private CGGeometry.CGPoint dragDelta;
    private float chargeLevel;
    private boolean dragMoved;
    private float contactTimer;
    private CGGeometry.CGPoint contactPush;
    private int contactCount;
    private int shadeLevel;
    private boolean hitPending;
    boolean hitActive;
    boolean tinted;
    boolean shadeCleared;
    boolean blendFlipped;
    private float dragDistance;
    private float dragDuration;
    private boolean attached;
    private boolean released;
    ActionManager actionManager;
    final StateMachine controller;
    ActorSlot slot;

    /**
     * Runs once per frame. States 5 and 6 are the two flight states set by launch(), so they only
     * test for target collisions and ignore contacts and pushes.
     */
    private void tick(float delta) {
        if (this.actionDone) {
            return;
        }
        switch (this.state) {
            case 5:
            case 6:
                updateTargetCollision();
                return;
            default:
                this.contactTimer += delta;
                if (this.pendingContact != null) {
                    // Each branch that returns has already handled the contact. Branches that
                    // break fall through to the push handling below with pendingContact cleared.
                    switch (this.controller.classify(this.pendingContact)) {
                        case 1:
                            if (this.state != 13) {
                                this.hitTarget = (Interactable) this.pendingContact;
                                changeState(13);
                                this.pendingContact = null;
                                this.contactPush.x = 0.0f;
                                this.contactPush.y = 0.0f;
                                this.contactCount = 0;
                                return;
                            }
                            break;
                        case 2:
                            updateChase();
                            break;
                        case 3:
                            if (this.state != 23) {
                                this.hitTarget = (Interactable) this.pendingContact;
                                changeState(23);
                                this.pendingContact = null;
                                this.contactPush.x = 0.0f;
                                this.contactPush.y = 0.0f;
                                this.contactCount = 0;
                                return;
                            }
                            break;
                        case 5:
                            startAction(this.pendingContact);
                            this.pendingContact = null;
                            return;
                        case 6:
                            moveTowards(this.controller.owner, 0, this.pendingContact.getPosition().x, this.pendingContact.getPosition().y, 14.0f);
                            this.pendingContact = null;
                            return;
                        case 7:
                            if (this.state != 32) {
                                changeState(32);
                            }
                            this.pendingContact = null;
                            return;
                        case 8:
                            moveTowards((ActorNode) this.pendingContact, 0, this.pendingContact.getPosition().x, this.pendingContact.getPosition().y, 20.0f);
                            this.pendingContact = null;
                            return;
                        case 9:
                            if (this.controller.pending == 0) {
                                this.controller.setState(10);
                                this.controller.holder.setDelay(0.0f);
                                this.controller.holder.bind(this.pendingContact);
                            }
                            this.pendingContact = null;
                            return;
                        case 10:
                            updateTarget();
                            this.contactPush.x = 0.0f;
                            this.contactPush.y = 0.0f;
                            this.contactCount = 0;
                            break;
                        case 12:
                            ActorNode knockActor = (ActorNode) this.pendingContact;
                            if (knockActor.actor instanceof FlingPlayer) {
                                ((FlingPlayer) knockActor.actor).resetVelocity();
                            }
                            moveTowards(knockActor, 0, this.pendingContact.getPosition().x, this.pendingContact.getPosition().y, 4.0f);
                            this.pendingContact = null;
                            this.contactPush.x = 0.0f;
                            this.contactPush.y = 0.0f;
                            this.contactCount = 0;
                            return;
                        case 13:
                            if (this.controller.pending == 0) {
                                this.controller.setState(13);
                                this.controller.holder.setDelay(0.0f);
                                this.controller.holder.bind(this.pendingContact);
                            }
                            this.pendingContact = null;
                            return;
                        default:
                            break;
                    }
                    this.pendingContact = null;
                }
                if (this.contactCount == 0) {
                    return;
                }
                switch (this.state) {
                    case 8:
                    case 10:
                        this.contactPush.x = 0.0f;
                        this.contactPush.y = 0.0f;
                        this.contactCount = 0;
                        changeState(11);
                        return;
                    case 37:
                    case 38:
                    case 39:
                        this.contactPush.x = 0.0f;
                        this.contactPush.y = 0.0f;
                        this.contactCount = 0;
                        dashForward();
                        return;
                    default:
                        // Pushes gathered within 0.3 s of the last nudge are thrown away, so a
                        // crowd cannot shove the sprite every frame.
                        if (this.contactTimer < 0.3f) {
                            this.contactPush.x = 0.0f;
                            this.contactPush.y = 0.0f;
                            this.contactCount = 0;
                            return;
                        }
                        int result = this.controller.getResult();
                        if (result != 0) {
                            this.contactPush.x = 0.0f;
                            this.contactPush.y = 0.0f;
                            this.contactCount = 0;
                            // restPosition is copied before changeState(19) and written back
                            // afterwards, so the rest point survives the state change.
                            if (result == 1 && this.state == 2) {
                                float x = this.restPosition.x;
                                float y = this.restPosition.y;
                                changeState(19);
                                this.savedFootstepMode = this.footstepMode;
                                this.activeRecord = resolveFrame();
                                queueAction(this.activeRecord, 30);
                                applyAnimationSet(this.activeRecord);
                                this.cooldown = 0.6f;
                                this.restPosition.set(x, y);
                            }
                            return;
                        }
                        // The timer restarts at a random value in [-0.3, 0]. Together with the 0.3
                        // s gate above, this spaces nudges 0.3 to 0.6 s apart and keeps neighbours
                        // out of step.
                        this.contactTimer = (-this.world.random.nextFloat()) * 0.3f;
                        // This is the average push per contact. contactCount is non-zero here
                        // because of the early return above.
                        float dx = this.contactPush.x / this.contactCount;
                        float dy = this.contactPush.y / this.contactCount;
                        float magnitude = (float) Math.sqrt((dx * dx) + (dy * dy));
                        // Balanced pushes cancel to zero. A random direction in [-0.5, 0.5] per
                        // axis is used instead, so the sprite still moves.
                        if (magnitude <= 0.0f) {
                            dx = 0.5f - this.world.random.nextFloat();
                            dy = 0.5f - this.world.random.nextFloat();
                            magnitude = (float) Math.sqrt((dx * dx) + (dy * dy));
                        }
                        if (magnitude > 0.0f) {
                            // Step away from the pushing contacts, with a little jitter
                            float nudgeX = this.position.x - ((dx / magnitude) * 30.0f);
                            float nudgeY = this.position.y - ((dy / magnitude) * 27.0f);
                            // nextInt(5) - 2 adds jitter of -2 to +2. Only ty is clamped to [0,
                            // worldHeight]; tx may leave the world.
                            float tx = nudgeX + this.world.random.nextInt(5) + (-2.0f);
                            float ty = Math.max(0.0f, Math.min(nudgeY + this.world.random.nextInt(5) + (-2.0f), this.world.getWorldHeight()));
                            // The horizontal step is stretched to at least the vertical distance,
                            // keeping its sign (zero counts as positive). For example, ox 100, tx
                            // 101 and a vertical distance of 20 give tx 120.
                            if (Math.abs(tx - this.position.x) < Math.abs(ty - this.position.y)) {
                                float ox = this.position.x;
                                float dist = Math.abs(ty - this.position.y);
                                tx = (tx - ox) < 0.0f ? ox - dist : ox + dist;
                            }
                            this.controller.clearPending();
                            // In states 13 and 21 the sprite does not move, but pending controller
                            // moves are still cleared.
                            if (this.state != 13 && this.state != 21) {
                                moveToWithSmoothing(tx, ty, false);
                            }
                        }
                        this.contactPush.x = 0.0f;
                        this.contactPush.y = 0.0f;
                        this.contactCount = 0;
                        return;
                }
        }
    }

    private void applyFrame(CCSprite ccSprite, List<CCAction> results, CCSpriteFrame frame) {
        if (frame != null) {
            ccSprite.setDisplayFrame(frame);
        }
    }

    private void updateMomentum(float dt) {
        // Squared speed is distance² / dt². Example: a delta of (3, 4) over dt 0.01 gives 25 /
        // 0.0001 = 250000, which equals maxDragSpeedSq (500 units/s) and so counts as slow.
        float distanceSq = (this.dragDelta.x * this.dragDelta.x) + (this.dragDelta.y * this.dragDelta.y);
        // A zero or negative dt is replaced by 0.01 so the division cannot blow up.
        if (dt <= 0.0f) {
            dt = 0.01f;
        }
        float speedSq = (distanceSq / dt) / dt;
        if (speedSq > maxDragSpeedSq) {
            // Fast drags add to the charge with only a floor of 0 and no upper cap.
            this.chargeLevel += this.dragDelta.y;
            if (this.chargeLevel <= 0.0f) {
                this.chargeLevel = 0.0f;
            }
        } else if (this.chargeLevel < this.chargeCapacity * chargeCapFactor) {
            // Slow drags only charge up to the cap
            this.chargeLevel += this.dragDelta.y;
            this.chargeLevel = Math.max(0.0f, Math.min(this.chargeLevel, this.chargeCapacity * chargeCapFactor));
        }
        // Each delta is consumed once, and dragMoved records that some movement happened since the
        // drag began.
        if (this.dragDelta.x != 0.0f || this.dragDelta.y != 0.0f) {
            this.dragMoved = true;
            this.dragDelta.x = 0.0f;
            this.dragDelta.y = 0.0f;
        }
        // Called on every update; launch() returns at once unless dragPhase is 2.
        launch();
    }

    private void stopActionAt(int tag, boolean last) {
        stopAction(this.records.get(tag), last);
    }

    private void updateChase() {
        if (isInDefendState()) {
            return;
        }
        PlayerSprite chaseTarget = this.controller.partner;
        if (chaseTarget == null) {
            return;
        }
        float y = this.position.y;
        float partnerY = chaseTarget.position.y;
        // This sprite leads unless it is below its partner, or level with it while the partner is
        // already in state 16. A leader only copies the facing of a partner in state 16.
        if (!(y < partnerY) && (y != partnerY || chaseTarget.state != 16)) {
            if (this.state == 16) {
                return;
            }
            if (chaseTarget.state == 16) {
                int partnerFacing = chaseTarget.facing;
                if (partnerFacing != this.facing) {
                    this.facing = partnerFacing;
                    updateDepth();
                }
            }
        } else {
            float x = this.position.x;
            float partnerX = chaseTarget.position.x;
            // A follower targets a spot 15 units to its own side of the partner and 9 units lower,
            // with a tolerance of 2 units on each axis.
            float targetX = partnerX + (x < partnerX ? -15.0f : 15.0f);
            float targetY = partnerY + -9.0f;
            if (!(Math.abs(targetX - x) <= 2.0f) || !(Math.abs(targetY - this.position.y) <= 2.0f)) {
                // The follower only walks to its spot while in state 2. In other states it waits
                // until it is in place.
                if (this.state == 2) {
                    moveToWithSmoothing(targetX, targetY, false);
                    PlayerSprite partner = this.controller.partner;
                    if (partner.state == 16) {
                        int face = this.facing;
                        if (partner.facing != face) {
                            partner.facing = face;
                            partner.updateDepth();
                        }
                        return;
                    }
                }
                return;
            }
            if (this.facing == 1 && this.position.x > this.controller.partner.position.x) {
                this.facing = -1;
                updateDepth();
            } else if (this.facing == -1 && this.position.x < this.controller.partner.position.x) {
                this.facing = 1;
                updateDepth();
            }
            PlayerSprite partner = this.controller.partner;
            if (partner.facing != this.facing) {
                partner.facing = this.facing;
                partner.updateDepth();
            }
            if (this.state == 16) {
                return;
            }
        }
        changeState(16);
    }

    private void stopAction(ActionManager.ActionRecord record, boolean last) {
        // A record still waiting in deferredRecord has not started yet, so cancelling the deferral
        // is the whole job.
        if (this.deferredRecord == record) {
            this.deferredRecord = null;
            return;
        }
        // The flags are OR-ed so that an earlier stop asking for a refresh is not undone.
        // applyPendingChanges consumes them.
        this.framesDirty |= last;
        this.layoutDirty |= last;
        stopActionByTag(record.tag);
        this.activeTags.remove(Integer.valueOf(record.tag));
    }

    /**
     * Does nothing for a tag that is not active. Otherwise the tag is stopped on this node and all
     * four child sprites, since tagged actions may run on any of them.
     */
    private void clearTag(int i) {
        if (this.activeTags.contains(Integer.valueOf(i))) {
            this.activeTags.remove(Integer.valueOf(i));
            stopActionsByTag(this, i);
            stopActionsByTag(this.shadowSprite, i);
            stopActionsByTag(this.overlaySprite, i);
            stopActionsByTag(this.tailSprite, i);
            stopActionsByTag(this.bodySprite, i);
        }
    }

    /**
     * footstepMode is 0 for none, 1 when climbSpeed > 9 and 2 when climbSpeed < -9. Switching
     * between 1 and 2 first stops the running loop and returns to 0; the other loop starts on a
     * later dirty update.
     */
    private void updateSoundState() {
        if (!this.footstepDirty) {
            return;
        }
        this.footstepDirty = false;
        if (this.climbSpeed > 9.0f) {
            if (this.footstepMode == 0) {
                this.footstepMode = 1;
                this.world.footsteps.reset();
                this.world.footsteps.startFast();
                return;
            } else if (this.footstepMode == 2) {
                this.footstepMode = 0;
                this.world.footsteps.stopSlow();
            } else {
                return;
            }
        } else if (this.climbSpeed < -9.0f) {
            if (this.footstepMode == 0) {
                this.footstepMode = 2;
                this.world.footsteps.reset();
                this.world.footsteps.startSlow();
                return;
            } else if (this.footstepMode == 1) {
                this.footstepMode = 0;
                this.world.footsteps.stopFast();
            } else {
                return;
            }
        } else if (this.footstepMode == 2) {
            this.footstepMode = 0;
            this.world.footsteps.stopSlow();
        } else if (this.footstepMode == 1) {
            this.footstepMode = 0;
            this.world.footsteps.stopFast();
        } else {
            return;
        }
        // apply() is reached only after a stop. Start paths return before it.
        this.world.footsteps.apply();
    }

    private void applyPendingChanges(float dt) {
        if (this.layoutDirty) {
            this.tailSprite.setVisible(this.tailVisible);
            resetLayout();
        }
        if (this.framesDirty) {
            applyDisplayFrames();
        }
        this.layoutDirty = false;
        this.framesDirty = false;
        // The deferred record starts only after layout and frames are refreshed, so it begins from
        // the updated sprites.
        if (this.deferredRecord != null) {
            runActionSequence(this.deferredRecord);
            this.deferredRecord = null;
        }
    }

    private void launch() {
        // The drag fields are reset before any state check, so a single release launches at most
        // once.
        if (this.dragPhase != 2) {
            return;
        }
        this.holdTime = 0.0f;
        this.dragPhase = 0;
        this.dragDistance = 0.0f;
        this.dragDuration = 0.0f;
        switch (this.state) {
            case 4:
                if (this.playShockSound) {
                    playEffect(SoundManager.shockedSounds, 0, 1.0f, 60);
                }
                return;
            case 7:
                if ((this.facing == 1 && this.flingVelocity < 0.0f) || (this.facing == -1 && this.flingVelocity > 0.0f)) {
                    float fling = this.flingVelocity;
                    // Releasing against the facing direction brakes. Example: fling -100 while
                    // facing 1 gives 100 * 1.5 + 150 = 300, then state 8.
                    this.velocityX = ((-fling) * brakeFactor) - (Math.signum(fling) * brakeSpeed);
                    changeState(8);
                } else {
                    changeState(1);
                }
                return;
            case 29:
            case 36:
            case 41:
                return;
            default:
                break;
        }
        boolean launching;
        // Past 5 s of stun the sprite is thrown (state 5) from the grab point less its lift
        // offsets. Otherwise it is dropped (state 6) with no lift and no trajectory.
        if (getStunTime() > 5.0f) {
            this.world.mapper.map(this.grabPoint.x - this.liftOffsetX, this.grabPoint.y - this.liftHeight, this.position);
            // A trajectory is started only on entering state 5, not when it was already 5.
            launching = this.state != 5;
            changeState(5);
        } else {
            this.liftHeight = 0.0f;
            changeState(6);
            launching = false;
        }
        // The index is stepped back to the last written sample, never below 0.
        if (this.historyIndex > 0) {
            this.historyIndex--;
        }
        float offsetX = this.moveHistory[this.historyIndex % this.moveHistory.length][0];
        float offsetY = this.moveHistory[this.historyIndex % this.moveHistory.length][1];
        // Walk back to the most recent non-zero movement sample
        int index = 1;
        while (index < this.moveHistory.length && offsetX == 0.0f && offsetY == 0.0f) {
            // Java's % keeps the sign, so a negative result means history before index 0; the walk
            // stops there instead of wrapping.
            int previous = (this.historyIndex - index) % this.moveHistory.length;
            if (previous < 0) {
                break;
            }
            offsetX = this.moveHistory[previous][0];
            offsetY = this.moveHistory[previous][1];
            index++;
        }
        float[] momentum = getVelocitySum();
        float momentumScalar = (float) Math.sqrt((momentum[0] * momentum[0]) + (momentum[1] * momentum[1]));
        // The 0.012 added to momentum[2] keeps the divisor above zero. Example: magnitude 10 with
        // momentum[2] 0.088 gives max(5, 10) * 0.5 / 0.1 = 50.
        momentum[2] += 0.012f;
        float normalizedForce = Math.max(5.0f, momentumScalar) * 50.0f * 0.01f / momentum[2];
        float forceX;
        float forceY;
        // Momentum under 2 gives no throw velocity at all.
        if (momentumScalar < 2.0f) {
            forceX = 0.0f;
            forceY = 0.0f;
        } else {
            float offsetMagnitude = (float) Math.sqrt((offsetX * offsetX) + (offsetY * offsetY));
            if (offsetMagnitude == 0.0f) {
                offsetMagnitude = 1.0f;
            }
            float directionY = offsetY / offsetMagnitude;
            // Direction is 80% the last non-zero movement and 20% the summed momentum. A zero
            // offset is divided by 1 to avoid NaN.
            forceX = offsetX / offsetMagnitude * 0.8f + momentum[0] * 0.2f / momentumScalar;
            forceY = directionY * 0.8f + momentum[1] * 0.2f / momentumScalar;
        }
        this.velocityX = forceX * normalizedForce;
        // Horizontal speed is capped at ±750 and vertical at half that, ±375.
        if (this.velocityX >= 750.0f) {
            this.velocityX = 750.0f;
        }
        if (this.velocityX <= -750.0f) {
            this.velocityX = -750.0f;
        }
        this.velocityY = forceY * normalizedForce;
        if (this.velocityY >= 375.0f) {
            this.velocityY = 375.0f;
        }
        if (this.velocityY <= -375.0f) {
            this.velocityY = -375.0f;
        }
        int oldFacing = this.facing;
        // A zero velocityX keeps the current facing.
        if (this.velocityX > 0.0f) {
            this.facing = 1;
        } else if (this.velocityX < 0.0f) {
            this.facing = -1;
        }
        if (oldFacing != this.facing) {
            updateDepth();
        }
        if (Math.abs(this.velocityX) + Math.abs(this.velocityY) > 1.5f) {
            playEffect(SoundManager.flyingSounds, 1, 1.0f, 60);
            applyPush(5.0f, 5);
        } else if (getStunTime() > 30.0f) {
            playEffect(SoundManager.flyingSoundsB, 1, 1.0f, 60);
        } else {
            playEffect(SoundManager.flyingSoundsB, 1, 1.0f, 60);
        }
        if (launching) {
            Trajectory trajectory = this.world.trajectory;
            trajectory.launch(this.velocityX, this.velocityY, this.position.x, this.position.y, this.liftHeight);
            // Only throws faster than 125 horizontally finish the controller step.
            if (Math.abs(this.velocityX) > 125.0f) {
                this.controller.finishStep();
            }
        }
    }

    private void updateRunning(float dt) {
        if (this.climbSpeed > 9.0f) {
            int stage = this.controller.stage;
            if (stage == 1 || stage == 2 || stage == 6) {
                applyPush(dt * -5.0f, 0);
            }
        }
        updateSoundState();
    }

    private void release() {
        // The references are dropped before the records are disposed, so no disposed record stays
        // reachable from here.
        this.pendingRecord = null;
        this.activeRecord = null;
        this.actionManager.dispose(this.records, this.world);
    }

    private void updateHitState(float dt) {
        this.hitActive = this.hitPending;
        float previousBlend = this.controller.blend;
        // Rates are per second: +0.2 while hit, otherwise a slow decay that is slowest at
        // shadeLevel >= 2 and fastest in state 10.
        float blendRate = this.hitActive ? 0.2f : this.shadeLevel >= 2 ? -0.001f : this.state == 10 ? -0.03f : -0.01f;
        this.controller.blend = blendRate * dt + previousBlend;
        if (this.shadeLevel == -1 || this.liftHeight > 0.0f) {
            this.controller.blend += dt * (-0.2f);
        }
        // The 0.1 offset below is added after this clamp, so blend can briefly reach 1.1 or -0.1
        // until the next update clamps it. Example: 0.45 rising to 0.52 becomes 0.62, and must
        // fall below 0.5 before posting event 15.
        this.controller.blend = Math.max(0.0f, Math.min(this.controller.blend, 1.0f));
        float offset = 0.1f;
        // Crossing the midpoint pushes the blend a bit further and posts an event
        if (previousBlend < 0.5f && this.controller.blend >= 0.5f) {
            this.controller.blend += offset;
            this.blendFlipped = true;
            this.world.events.post(12);
            if (isHighlighted()) {
                this.world.events.post(21);
            }
        } else if (previousBlend >= 0.5f && this.controller.blend < 0.5f) {
            this.controller.blend -= offset;
            this.blendFlipped = true;
            this.world.events.post(15);
        }
        // hitPending and shadeLevel last for one update only and must be set again before the next
        // one.
        this.hitPending = false;
        // 255 means untinted. The footsteps pause when the tint ends and resume when it begins.
        int colorValue = this.state == 12 ? 255 : this.shadeLevel >= 2 ? 215 : this.shadeLevel >= 1 ? 235 : 255;
        applyColor(colorValue, dt);
        boolean wasTinted = this.tinted;
        this.tinted = colorValue != 255;
        if (wasTinted && !this.tinted) {
            this.world.footsteps.pause();
        } else if (!wasTinted && this.tinted) {
            this.world.footsteps.resume();
        }
        this.shadeCleared = this.shadeLevel == -1;
        this.shadeLevel = 0;
    }

    private void alertNearby(float dt) {
        // Once ageSeconds passes maxAge, the alert turns into a tap at the cursor.
        if (this.ageSeconds > this.maxAge) {
            onTap(this.world.getCursorX(), this.world.getCursorY(), 0);
        } else {
            this.cooldown -= dt;
            if (this.cooldown < 0.0f) {
                // Neighbours are alerted at most every alertInterval (0.5 s), scanning the grid
                // cells left of, at and right of the sprite.
                this.cooldown = alertInterval;
                ArrayList<Locatable> nearby = new ArrayList<>();
                CollisionGrid grid = this.world.collisionGrid;
                float gridSize = grid.getCellSize();
                nearby.addAll(grid.query(this.position.x - gridSize, 0).get(0));
                nearby.addAll(grid.query(this.position.x, 0).get(0));
                nearby.addAll(grid.query(this.position.x + gridSize, 0).get(0));
                Iterator<Locatable> nit = nearby.iterator();
                while (nit.hasNext()) {
                    Locatable target = nit.next();
                    if (target instanceof PlayerSprite) {
                        ((PlayerSprite) target).reactTo(this);
                    }
                }
            }
        }
    }

    private void updateAimVector() {
        float dx = this.focusTarget.x - this.position.x;
        float dy = this.focusTarget.y - this.position.y;
        float length = (float) Math.sqrt((dx * dx) + (dy * dy));
        float speed = this.controller.getSpeed();
        // Like the nudge in tick(), the aim uses 30 horizontally and 27 vertically per unit of
        // speed.
        this.aimVector.set(((speed * 30.0f) * dx) / length, ((speed * 27.0f) * dy) / length);
    }

    private void applyFacingScale() {
        // Sprites further up the screen are drawn smaller
        float depthScale = 1.1f - ((0.25f * this.position.y) / this.world.getWorldHeight());
        this.currentScale = depthScale * this.baseScale;
        // Facing -1 uses the positive scale and facing 1 the mirrored one. The indicator is
        // flipped with the sprite when present.
        if (this.facing == -1) {
            setScaleX(this.currentScale);
            if (this.indicator != null) {
                this.indicator.setScaleX(this.currentScale);
            }
        } else {
            setScaleX(-this.currentScale);
            if (this.indicator != null) {
                this.indicator.setScaleX(-this.currentScale);
            }
        }
        setScaleY(this.currentScale);
        this.shadowSprite.setScale(1.0f / this.baseScale);
        updateShadow();
    }

}
