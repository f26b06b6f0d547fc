package app.player;

import android.util.SparseArray;
import app.actions.Sheep;
import cloud.Carrier;
import app.cloud.CircleBody;
import app.cloud.Hittable;
import app.cloud.ImpactPuff;
import app.cloud.SaveableNode;
import app.cloud.Steerable;
import cloud.Target;
import display.Overlay;
import effects.EffectFactory;
import app.events.ActionEffect;
import app.events.SoundManager;
import app.game.CollisionGrid;
import app.game.GameWorld;
import app.game.Locatable;
import manager.ActionManager;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import java.io.DataOutputStream;
import java.io.IOException;

public class PlayerSprite extends CCSprite implements SaveableNode, Locatable, Steerable, CircleBody.CollisionListener, ActionEffect, Hittable {
    private static float DEFAULT_OFFSET = 3.0F;
    public static float brakeFactor = 1.5F;
    public static float MAX_SPEED = 150.0F;
    private float fadeTimer;
    private boolean facingLocked;
    private ActionManager.ActionRecord currentFrame;
    private ActionManager.ActionRecord pendingState;
    private ActionManager.ActionRecord heldItem;
    private ActionManager.ActionRecord nextAction;
    public float[][] frameOffsets;
    private long startTime;
    private CCSprite bodySprite;
    private CCSprite shadowSprite;
    private CCSprite shadowSprite2;
    private CCSprite bodyContainer;
    private CCSprite backSprite;
    private CCNode anchorNode;
    private Overlay overlay;
    private CGGeometry.CGPoint position;
    private CGGeometry.CGPoint position2;
    private CGGeometry.CGPoint anchor;
    private CGGeometry.CGPoint lastPosition;
    private CGGeometry.CGPoint dragVector;
    private CGGeometry.CGPoint dragLastPos;
    private float dashTimer;
    private float windPower;
    int facing;
    int state;
    Sheep hitTarget;
    private boolean actionDone;
    private boolean invulnerable;
    GameWorld world;
    private CCSpriteFrame frame;
    private CCSpriteFrame frameA;
    private CCSpriteFrame frameB;
    private int phase;
    private float anchorY;
    private float tiltAngle;
    private float cooldown;
    private float velocityX;
    private float accelY;
    private float blendX;
    private float blendY;
    private float dragScale;
    boolean canFire;
    private EffectFactory effectHandle;
    private float threshold;
    private float idleTimer2;
    private int facing2;
    private boolean airborne;
    private SparseArray<ActionManager.ActionRecord> frameTable;
    private int mode;
    private float actionTimer;
    private float actionEndTime;
    CollisionGrid.BodyType animState;
    private float baseRadius;
    float ageSeconds;
    float deltaLimit;
    private CGGeometry.CGPoint lastPoint;
    private float dodgeTimer;
    private boolean isPaused;
    private boolean frameFlag;
    private float idleDelay;
    private int attachCount;
    private float[] weights;
    private float chargeTime;
    private float leapProgress;
    private float airTimeLeft;
    private CGGeometry.CGPoint savedPoint;
    private float chargeLevel;
    private boolean grounded;
    private boolean canMove;
    private float distanceTravelled;
    private CGGeometry.CGPoint hitPoint;
    private int contactCount;
    private boolean collided;
    private boolean wasHit;
    boolean needsRedraw;
    private float dashPower;
    private float dashTaper;
    private float burstTimer;
    private boolean attackFlag;
    ActionManager assets;
    final StateMachine actorData;
    Carrier carrier;

    /** 객체별로 하나만 만들어 두고 값만 복사한다. */
    private void copyState(ActionManager.ActionRecord data) {
        // Built once with an infinite first value and then only overwritten field by field. The
        // same object is passed to queueAction in states 21 and 30, so it must not be replaced
        // here.
        if (this.currentFrame == null) {
            this.currentFrame = new ActionManager.ActionRecord(Float.POSITIVE_INFINITY, true, false);
        }
        ActionManager.ActionRecord action = this.currentFrame;
        action.kind = data.kind;
        action.level = data.level;
        action.offset = data.offset;
        action.count = data.count;
        action.rate = data.rate;
        action.scale = data.scale;
        action.weight = data.weight;
        action.origin = data.origin;
        action.limit = data.limit;
        action.extent = data.extent;
        action.owner = data.owner;
        action.option = data.option;
        action.marker = data.marker;
        action.setting = data.setting;
    }

    /**
     * 행동 변경.
     * @param prevState 이전상태
     * @param nextState 현재상태
     */
    private void changeState(int prevState, int nextState) {
        int dir = -1;
        // Only states 1 and 33 break out of this switch to the shared tail that queues a fresh
        // default action. Every other case returns, so adding a new case that should get the
        // default action must break, not return.
        switch (nextState) {
            case 1:
                updateSoundState();
                // Raises idleDelay to at least half a second but never lowers a longer one.
                if (idleDelay < 0.5F) {
                    idleDelay = 0.5F;
                }
                break;

            case 2:
                updateSoundState();
                heldItem = null;
                chooseFrame(prevState != 2);
                // Gives a cooldown from 1 up to, but not including, 2 seconds.
                cooldown = world.random.nextFloat() * 1.0F + 1.0F;
                return;

            case 3:
                actorData.locked = true;
                clearOverlay();
                actionDone = true;
                updateDisplayFrames();
                setPaused(true);
                return;

            case 4:
                actorData.release();
                // Re-entering 4 from 4 only releases actorData and keeps the running animation and
                // timers.
                if (prevState == 4) {
                    return;
                }
                attackFlag = true;
                actionDone = true;
                actionEndTime = 0.0F;
                dashTimer = 0.0F;
                // Takes the full charge path when coming from any state other than 1, 33, 2 or 19,
                // or when chargeTime is above 0.15. Setting chargeTime to infinity keeps later
                // entries on this path until something else lowers it.
                if (prevState != 1 && prevState != 33 && prevState != 2 && prevState != 19 || chargeTime > 0.15F) {
                    clearActiveTags();
                    applyAnimationSet(createActionRecord());
                    frameA = assets.frames.getRestFrameA();
                    frameB = assets.frames.getRestFrameB();
                    scheduleEffect(7, 30);  // 충전
                    setAnimMode(4);
                    isPaused = true;
                    chargeTime = Float.POSITIVE_INFINITY;
                    return;
                }
                // Tags are cleared and the sprite paused only while something is held. The rest
                // frames are applied either way.
                if (heldItem != null) {
                    clearActiveTags();
                    isPaused = true;
                }
                applyAnimationSet(createActionRecord());
                frameA = assets.frames.getRestFrameA();
                frameB = assets.frames.getRestFrameB();
                setAnimMode(4);
                return;

            case 5:
                actorData.locked = true;
                pendingState = null;
                clearOverlay();
                updateDisplayFrames();
                setPaused(true);
                return;

            case 6: {
                actorData.locked = true;
                actionDone = false;
                stopActionAt(8, true);
                stopActionAt(62, true);
                // The grid returns the body type to keep, so animState must be replaced with the
                // returned value.
                animState = world.grid.update(this, animState, 0);
                // As elsewhere, isBusy selects the alternate effect id, here 61 instead of 10.
                scheduleEffect(isBusy() ? 61 : 10, 30);
                dashTimer = 0.0F;
                setRotation(0.0F);
                boolean right = facing == 1;
                world.spawnParticles(position2.x, position2.y, -5.0F, right, 2, false, 1.0F);
                world.spawnParticles(position2.x, position2.y, -5.0F, right, 3, true, 1.0F);
                playEffect(SoundManager.tailshotSheepLandSounds, 0, 0.5F, 60);
                EffectFactory effect = EffectFactory.create(-1, -1, 16, 3, 0.0F);
                effect.start();
                return;
            }

            case 7:
            case 8:
            case 9:
                clearOverlay();
                handleTailshot(prevState, nextState);
                return;

            case 10:
            case 11:
                handleAttack(prevState, nextState);
                return;

            case 12:
                clearOverlay();
                if (phase != 0) {
                    phase = 0;
                }
                actionDone = true;
                actorData.reset();
                applyAnimationSet(createActionRecord());
                return;

            case 13:
                if (prevState != 13) {
                    playEffect(SoundManager.eatingSounds, 1, 0.5F, 30);
                    applyAnimationSet(createActionRecord());
                    scheduleEffect(resolveCode(), 30);
                }
                // hitTarget must be non-null on entering this state. dir starts at -1 and becomes
                // 1 only when the target is strictly to the right, so equal x faces left.
                if (hitTarget.getPosition().x > position2.x) {
                    dir = 1;
                }
                if (dir != facing) {
                    facing = dir;
                    updateDepth();
                }
                return;

            case 14: {
                ImpactPuff puff = actorData.puff;
                // Only detaches the puff if it is owned by this sprite, so a puff held by another
                // sprite is left alone.
                if (puff != null && puff.getOwner() == this) {
                    actorData.puff.setOwner(null);
                    actorData.puff = null;
                }
                clearOverlay();
                actionDone = true;
                phase = 0;
                ActionManager.ActionRecord pending = this.pendingState;
                if (pending != null) {
                    stopAction(pending, true);
                    this.pendingState = null;
                }
                scheduleEffect(isBusy() ? 68 : 25, 50);
                return;
            }

            case 15:
                world.detach(this, true);
                return;

            case 16: {
                actionDone = true;
                applyAnimationSet(frameTable.get(1));
                pendingState = null;
                PlayerSprite leader = actorData.leader;
                // No sound when there is no leader, when this sprite is its own leader, or when
                // the leader is defending.
                if (leader != null && leader != this && !leader.isInDefendState()) {
                    playEffect(SoundManager.kissSounds, 0, 0.75F, 60);
                }
                return;
            }

            case 18:
                scheduleEffect(21, 30);
                return;

            case 19:
                cooldown = 0.0F;
                return;

            case 20:
                actionDone = true;
                applyAnimationSet(createActionRecord());
                if (isBusy()) {
                    scheduleEffect(67, 30);
                    return;
                }
                scheduleEffect(23, 30);
                return;

            case 21:
                stopActionAt(23, false);
                stopActionAt(67, false);
                rollSpawnDelay();
                startEffect(10);
                applyAnimationSet(createActionRecord());
                prepareFrame(24);
                if (isBusy()) {
                    applyFrameById(56);
                }
                queueAction(currentFrame, 30);
                return;

            case 22:
                actionDone = true;
                stopActionAt(8, true);
                stopActionAt(62, true);
                scheduleEffect(isBusy() ? 61 : 10, 30);
                return;

            case 23:
                if (prevState != 23) {
                    playEffect(SoundManager.munchSounds, 1, 0.5F, 30);
                    applyAnimationSet(createActionRecord());
                    scheduleEffect(22, 30);
                }
                // Same facing rule as state 13: strictly right of us faces right, otherwise left.
                // updateDepth runs only on an actual flip.
                if (hitTarget.getPosition().x > position2.x) {
                    dir = 1;
                }
                if (dir != facing) {
                    facing = dir;
                    updateDepth();
                }
                return;

            case 24:
                attackFlag = true;
                facingLocked = true;
                actorData.locked = true;
                playEffect(SoundManager.happyPointSounds, 1, 0.5F, 60);
                setPaused(true);
                return;

            case 25:
                if (prevState == 2) {
                    stopActionAt(3, true);
                }
                playEffect(SoundManager.happyPointSounds, 1, 0.5F, 60);
                actionDone = true;
                actorData.locked = true;
                return;

            case 26: {
                actorData.locked = true;
                // Sets the deadline DEFAULT_OFFSET (3) seconds past the current age.
                deltaLimit = ageSeconds + DEFAULT_OFFSET;
                cooldown = 0.0F;
                playEffect(SoundManager.thunderSounds, 1, 0.5F, 60);
                EffectFactory effect = EffectFactory.create(-1, -1, 108, 2, 0.0F);
                effect.start();
                return;
            }

            case 27:
                cooldown = 0.5F;
                actionDone = true;
                applyAnimationSet(createActionRecord());
                frameA = assets.frames.getRestFrameA();
                frameB = assets.frames.getRestFrameB();
                scheduleEffect(7, 30);  // 충전
                actorData.reset();
                return;

            case 28:
                actionDone = true;
                actorData.locked = true;
                applyAnimationSet(createActionRecord());
                actorData.reset();
                return;

            case 29: {
                actorData.reset();
                actionDone = true;
                actorData.locked = true;
                fadeTimer = 3.0F;
                int growthId = isBusy() ? 92 : 91;
                applyAnimationSet(frameTable.get(growthId));
                scheduleEffect(growthId, 30);
                cooldown = 0.0F;
                setPaused(true);
                return;
            }

            case 30:
                actionDone = true;
                invulnerable = true;
                actorData.locked = true;
                cooldown = 0.0F;
                actionTimer = 4.0F;
                shadowSprite2.setVisible(false);
                // facing2 doubles as the mode value here. A value of 2 selects frame 30, anything
                // else frame 26.
                mode = facing2;
                prepareFrame(58);
                if (facing2 == 2) {
                    applyFrameById(30);
                } else {
                    applyFrameById(26);
                }
                // The shared currentFrame is queued first and then applied as the animation set,
                // so both refer to the same record.
                queueAction(currentFrame, 30);
                applyAnimationSet(currentFrame);
                return;

            case 31:
                actionDone = true;
                actorData.locked = true;
                if (isBusy()) {
                    scheduleEffect(94, 30);
                } else {
                    scheduleEffect(93, 30);
                }
                setPaused(true);
                return;

            case 32: {
                actionDone = true;
                cooldown = 4.0F;
                applyPush(1.6666666F, 6);
                world.cameraShake.trigger();
                // A left roll gives 95, or 96 when busy. A right roll gives 97 whether busy or
                // not.
                boolean left = world.random.nextBoolean();
                int hh = left ? 95 : 97;
                if (isBusy()) {
                    hh = left ? 96 : 97;
                }
                scheduleEffect(hh, 30);
                return;
            }

            case 33:
                updateSoundState();
                if (idleDelay < 0.5F) {
                    idleDelay = 0.5F;
                }
                break;

            case 34:
                actionDone = true;
                actorData.locked = true;
                return;

            case 35:
                actorData.locked = true;
                actionDone = true;
                if (isBusy()) {
                    scheduleEffect(94, 30);
                } else {
                    scheduleEffect(93, 30);
                }
                setPaused(true);
                return;

            case 36:
                attackFlag = true;
                actorData.reset();
                actionDone = true;
                actorData.locked = true;
                applyAnimationSet(frameTable.get(101));
                scheduleEffect(101, 30);
                cooldown = 0.0F;
                threshold = 0.0F;
                setPaused(true);
                return;

            case 37:
            case 38:
            case 39:
                handleSled(prevState, nextState);
                return;

            case 40:
                actionDone = true;
                invulnerable = true;
                actorData.locked = true;
                cooldown = 0.0F;
                shadowSprite2.setVisible(false);
                return;

            case 41:
                attackFlag = true;
                facingLocked = false;
                actorData.locked = true;
                actionDone = true;
                playEffect(SoundManager.surpriseCakeJumpSounds, 1, 0.5F, 60);
                setPaused(true);
                scheduleEffect(118, 30);
                return;

            case 42:
                actionDone = true;
                actorData.locked = true;
                cooldown = 0.0F;
                return;

            default:
                return;
        }

        // 정지 상태(1, 33): 기본 액션을 새로 걸어준다
        mode = facing2;
        nextAction = createActionRecord();
        queueAction(nextAction, 30);
        applyAnimationSet(nextAction);
        heldItem = null;
        pendingState = null;
        attachCount = 0;
    }

    /** -180~180 으로 자르고, 30도를 넘는 부분은 1/10 로 줄인다. */
    private float clampTilt(float angle) {
        if (angle > 180.0F) {
            angle = 180.0F;
        }
        if (angle < -180.0F) {
            angle = -180.0F;
        }
        if (Math.abs(angle) > 30.0F) {
            if (angle < 0.0F) {
                angle = (angle + 30.0F) / 10.0F + -30.0F;
            } else {
                angle = (angle - 30.0F) / 10.0F + 30.0F;
            }
        }
        return angle;
    }

    /**
     * The first int is the saved state code and decides how many floats follow. States 3 and 5
     * both save as 5 with four floats, and states 6 to 11 all save as 6 with no payload. Any state
     * not listed saves as 1 with nothing after it.
     */
    private void saveState(DataOutputStream dos) throws IOException {
        switch (state) {
            case 2:
                dos.writeInt(2);
                dos.writeFloat(position.x);
                dos.writeFloat(position.y);
                break;

            case 3:
            case 5:
                dos.writeInt(5);
                dos.writeFloat(velocityX);
                dos.writeFloat(accelY);
                dos.writeFloat(actionEndTime);
                dos.writeFloat(actionTimer);
                break;

            case 21: {
                dos.writeInt(21);
                float progress = 0.0F;
                Phase currentPhase = actorData.phase;
                // Writes 0 when the current phase is not Draggable, so the float count stays the
                // same either way.
                if (currentPhase instanceof Draggable) {
                    progress = ((Draggable) currentPhase).getProgress();
                }
                dos.writeFloat(progress);
                break;
            }

            case 29:
                dos.writeInt(29);
                // The one float is Growth progress when anchorNode is a Growth, otherwise the
                // cooldown. Both share the same slot.
                if (anchorNode instanceof Growth) {
                    dos.writeFloat(((Growth) anchorNode).getProgress());
                } else {
                    dos.writeFloat(cooldown);
                }
                break;

            case 36:
                dos.writeInt(36);
                dos.writeFloat(cooldown);
                break;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                dos.writeInt(6);
                break;

            default:
                dos.writeInt(1);
                break;
        }
    }

    /**
     * State 10 hides the body and its shadow. State 11 is the landing, and it emits the burst only
     * when coming straight from 10.
     */
    private void handleAttack(int prevState, int nextState) {
        dodgeTimer = 0.0F;
        if (nextState != 10) {
            if (nextState == 11) {
                actionDone = true;
                pendingState = null;
                if (prevState == 10) {
                    world.particles.emit(2, position2.x, position2.y, 20.0F);
                }
                scheduleEffect(isBusy() ? 63 : 12, 30);
                playEffect(SoundManager.tailshotSheepLandSounds, 0, 0.5F, 60);
                EffectFactory.create(-1, -1, 16, 3, 0.0F).start();
                boolean right = facing == 1;
                world.spawnParticles(position2.x, position2.y, -5.0F, right, 3, false, 1.0F);
            }
        } else {
            bodySprite.setVisible(false);
            shadowSprite.setVisible(false);
            scheduleEffect(11, 30);
        }
    }

    /**
     * Picks the sled animation id. The same id is used for both the animation set and the
     * scheduled effect, with the higher id of each pair chosen when busy.
     */
    private void handleSled(int prevState, int nextState) {
        int animId;
        switch (nextState) {
            case 37: {
                actionDone = true;
                actorData.locked = true;
                int driveId;
                if (isBusy()) {
                    driveId = 110;
                } else {
                    driveId = 109;
                }
                applyAnimationSet(frameTable.get(driveId));
                scheduleEffect(driveId, 30);
                idleTimer2 = 100.0F;
                if (facing == 1) {
                    // velocityX is set only for facing 1 or -1. Any other facing value leaves the
                    // previous velocity in place.
                    velocityX = 175.0F;
                } else if (facing == -1) {
                    velocityX = -175.0F;
                }
                SoundManager.getInstance().playRandom(SoundManager.sledgeDriveOffSounds, false, this, 1.0F, 0.0F, SoundManager.getInstance().getDistanceFactor(this, 60));
                applyPush(1.6666666F, 11);
                return;
            }
            case 38:
                actionDone = true;
                actorData.locked = true;
                if (isBusy()) {
                    animId = 112;
                    break;
                }
                animId = 111;
                break;
            case 39:
                actorData.locked = true;
                if (isBusy()) {
                    animId = 114;
                    break;
                }
                animId = 113;
                break;
            default:
                return;
        }
        applyAnimationSet(frameTable.get(animId));
        scheduleEffect(animId, 30);
    }

    /**
     * Tail shot steps: 7 charges, 8 fires, 9 reloads.
     */
    private void handleTailshot(int prevState, int nextState) {
        switch (nextState) {
            case 7: {
                actionDone = true;
                CCSpriteFrame bodyFrame = assets.frames.getChargeBodyFrame();
                CCSpriteFrame overlayFrame = assets.frames.getChargeOverlayFrame();
                if (isBusy()) {
                    bodyFrame = assets.frames.getBusyChargeBodyFrame();
                    overlayFrame = assets.frames.getBusyChargeOverlayFrame();
                }
                bodyContainer.setVisible(true);
                backSprite.setVisible(true);
                backSprite.setDisplayFrame(assets.frames.getChargeBackFrame());
                CGGeometry.CGPoint dp = assets.frames.getChargeAnchor();
                CGGeometry.CGSize size = contentSize();
                bodyContainer.setAnchorPoint(dp.x, dp.y);
                // The anchor is a fraction of the content size. For example, an anchor of (0.5,
                // 0.25) on a 40 x 80 sprite places the container at (20, 20).
                bodyContainer.setPosition(dp.x * size.width, dp.y * size.height);
                bodyContainer.setDisplayFrame(overlayFrame);
                bodyContainer.setRotation(0.0F);
                frame = bodyFrame;
                frameB = assets.frames.getChargeFrameB();
                frameA = assets.frames.getChargeFrameA();
                frameFlag = true;
                playEffect(SoundManager.tailshotChargeSounds, 1, 1.0F, 90);
                break;
            }
            case 8: {
                actionDone = false;
                bodySprite.setVisible(false);
                shadowSprite.setVisible(false);
                frame = assets.frames.getShotFrame();
                if (isBusy()) {
                    frame = assets.frames.getBusyShotFrame();
                }
                frameFlag = true;
                playEffect(SoundManager.tailshotShootSounds, 2, 1.0F, 90);
                EffectFactory.create(-1, 26, 100, 6, 0.0F).start();
                // Firing pushes with +5, and reloading in state 9 pushes back with -5.
                applyPush(5.0F, 3);
                // 발사체는 바라보는 반대쪽으로 살짝 밀어서 생성
                float add = facing == 1 ? -20.0F : 20.0F;
                boolean orient = facing == 1;
                world.spawnParticles(position2.x + add, position2.y, 5.0F, orient, 4, false, 1.0F);
                break;
            }
            case 9:
                actionDone = true;
                scheduleEffect(isBusy() ? 65 : 14, 30);
                playEffect(SoundManager.tailshotReloadSounds, 2, 1.0F, 90);
                EffectFactory.create(-1, -1, 74, 6, 0.0F).start();
                applyPush(-5.0F, 4);
                break;
            case 10:
                actionDone = false;
                break;
            default:
                break;
        }
    }

    /**
     * Effect states 36, 44 and 55 break to the shared jump tail, and all others return. 44 also
     * sets attackFlag before the jump.
     */
    private void onStateEffect(int effectState) {
        switch (effectState) {
            case 46:
                playEffect(SoundManager.scareSounds, 0, 0.75F, 30);
                return;
            case 84:
            case 85:
                applyActionState(26);
                return;
            case 34:
                playEffect(SoundManager.bumpSounds, 0, 0.5F, 30);
                return;
            case 35:
                playEffect(SoundManager.hopSounds, 0, 0.5F, 30);
                applyPush(1.6666666F, 0);
                return;
            case 42:
                attackFlag = true;
                return;
            case 43:
                attackFlag = true;
                playEffect(SoundManager.landSounds, 0, 0.5F, 30);
                applyPush(1.6666666F, 0);
                return;
            case 44:
                attackFlag = true;
                break;
            case 36:
            case 55:
                break;
            case 51:
                playEffect(SoundManager.squeakSounds, 0, 0.25F, 30);
                return;
            case 52:
                playEffect(SoundManager.bleatSounds, 0, 0.25F, 30);
                return;
            case 53:
                playEffect(SoundManager.baaSounds, 0, 0.5F, 30);
                return;
            case 54:
                playEffect(SoundManager.grumbleSounds, 0, 0.5F, 30);
                return;
            default:
                return;
        }
        // 36, 44, 55: 점프 소리와 함께 아래로 민다
        playEffect(SoundManager.jumpSounds, 0, 0.5F, 30);
        float push;
        // State 55 also switches to action state 24 and pushes twice as hard: -3.33 against -1.67.
        if (effectState == 55) {
            applyActionState(24);
            push = -3.3333333F;
        } else {
            push = -1.6666666F;
        }
        applyPush(push, 0);
    }

    /**
     * Ignored while in state 31, which this method itself enters. The target is adopted only for
     * moveMode 0.
     */
    private void startMove(Target target, int moveMode, float x, float y, float waitTime) {
        if (state == 31) {
            return;
        }
        if (actorData.target != target && moveMode == 0) {
            actorData.target = target;
        }
        position.x = x;
        position.y = y;
        int dir = 1;
        // cooldown becomes waitTime for mode 0 and zero for mode 1. Any other mode keeps the
        // current cooldown.
        if (moveMode != 0) {
            if (moveMode == 1) {
                cooldown = 0.0F;
            }
        } else {
            cooldown = waitTime;
        }
        float timer = actionTimer;
        float wait = cooldown;
        // accelY is dropped to zero when its sign conflicts with the timer: positive while
        // actionTimer is past cooldown, or negative while actionTimer is short of it.
        if (timer > wait && accelY > 0.0F || timer < wait && accelY < 0.0F) {
            accelY = 0.0F;
        }
        velocityX = 100.0F;
        float dx = x - position2.x;
        float dy = y - position2.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Avoids dividing by zero when already at the point. Both blend weights then come out as
        // 0.
        if (distance == 0.0F) {
            distance = 1.0F;
        }
        // These are the absolute direction cosines, and their squares sum to 1. For example, dx 30
        // and dy -40 give a distance of 50, with blendX 0.6 and blendY 0.8.
        blendX = Math.abs(dx / distance);
        blendY = Math.abs(dy / distance);
        float factor = actionTimer < cooldown ? 0.11000001F : 0.089999996F;
        // Example: speed factor 1, distance 50, actionTimer below cooldown gives 1 * 50 / 100 *
        // 0.11 = 0.055. Otherwise the factor is 0.09, giving 0.045.
        accelY = world.getSpeedFactor() * distance / velocityX * factor;
        // 상태 전환이 값을 덮어쓰므로 보관했다가 되돌린다
        float savedVelocity = velocityX;
        float savedAccel = accelY;
        applyActionState(31);
        velocityX = savedVelocity;
        accelY = savedAccel;
        // The target point is also written again after the transition, alongside the restored
        // speed values.
        position.x = x;
        position.y = y;
        int current = facing;
        // A dx of exactly 0 keeps the current facing.
        if (dx < 0.0F) {
            dir = -1;
        } else if (!(dx > 0.0F)) {
            dir = current;
        }
        // Facing changes only after the transition to 31, and updateDepth runs only when the
        // direction really flips.
        if (dir != current) {
            facing = dir;
            updateDepth();
        }
    }
}
