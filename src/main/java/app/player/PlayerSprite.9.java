/*
 * Controls one on-screen actor through an integer `state` field that `changeState` moves between
 * numbered modes. Taps, drags, moves, pushes and node attachments mostly switch `state`, queue
 * frame records from `frameTable` through `queueAction`, and set timers such as `cooldown`,
 * `actionTimer` and `actionEndTime`. Predicate methods read `state`, `facing2` or a `hitMatrix`
 * row so that callers can gate those entry points. Shared game services (random source, sound,
 * music, input state, trackers) come from `world`, and tween and target bookkeeping go through
 * `actorData`. `init` must run before the other calls, because it builds the child sprites and
 * starts `actionHandler`; `cleanup` undoes that registration.
 */
package app.player;

import android.util.SparseArray;
import app.actions.Sheep;
import app.anim.ActionManager;
import app.cloud.ActorNode;
import app.cloud.AssetProvider;
import app.cloud.CircleBody;
import app.cloud.Hittable;
import app.cloud.ImpactPuff;
import app.cloud.SaveableNode;
import app.cloud.Steerable;
import app.config.Animator;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.fx.EffectFactory;
import app.game.CollisionGrid;
import app.game.GameWorld;
import app.game.Locatable;
import app.ui.TooltipLabelFactory;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import java.util.HashSet;

public class PlayerSprite
        extends CCSprite
        implements SaveableNode, Locatable, Steerable,
        CircleBody.CollisionListener, ActionEffect, Hittable {
    public static float baseSpeed = 25.0f;
    public static float baseSpeed2;
    /**
     * State ids for which `isBusy2` reports true; it is separate from the fixed list in
     * `isInBusyState`.
     */
    private static HashSet<Integer> busyStates;
    private static float hitStun = 0.5f;
    public static float chaseRange = 50.0f;
    public static float brakeFactor = 200.0f;
    public static float glideTime = 1.5f;
    private float maxAlpha;
    private boolean frameFlag;
    private ActionManager.ActionRecord currentFrame;
    private Animator animator2;
    private ActionManager.ActionRecord pendingState;
    private int canChangeTo;
    private ActionManager.ActionRecord heldItem;
    private CGGeometry.CGPoint headRenderPos;
    private CGGeometry.CGPoint inputOffset;
    /**
     * Ring buffer written by `recordVelocity`, one row per move as {dx, dy, elapsed seconds}, so
     * each row needs at least three entries.
     */
    public float[][] frameOffsets;
    /**
     * Count of rows written, wrapped by `recordVelocity` so it stays bounded while keeping its
     * slot modulo the buffer length.
     */
    private int frameIndex;
    /**
     * Wall-clock milliseconds of the last `recordVelocity` call, used to time the next row.
     */
    private long startTime;
    private float[][] offsetTable;
    private CCSprite bodySprite;
    private CCSprite shadowSprite;
    private CCSprite shadowSprite2;
    private CCSprite tailSprite;
    private CCSprite bodyContainer;
    private CCSprite backSprite;
    private CCNode anchorNode;
    private CCSprite bodySprite2;
    private TooltipLabelFactory indicator;
    private boolean active;
    private boolean finished;
    int inputIndex;
    /**
     * Target point set by `moveToWithSmoothing` and clamped to the world width.
     */
    private CGGeometry.CGPoint position;
    /**
     * Current position, returned by `isActive2` and used for distance tests and depth ordering.
     */
    private CGGeometry.CGPoint position2;
    int facing;
    /**
     * Current mode id; `changeState` may refuse a switch, so `onTap` re-reads it after asking for
     * state 12.
     */
    int state;
    Sheep hitTarget;
    private boolean collisionLocked;
    private boolean invulnerable;
    GameWorld world;
    private CCSpriteFrame firstFrame;
    private CCSpriteFrame secondFrame;
    private CCSpriteFrame thirdFrame;
    private CCSpriteFrame fourthFrame;
    private boolean hasFrames;
    private int phase;
    private float stateTime;
    private float scale;
    private float idleTimer;
    private float dashTimer;
    private float cooldown;
    private float followTimer;
    private float fadeTimer;
    private float fadeTimer2;
    boolean canEat;
    private EffectFactory effectHandle;
    private String bubbleText;
    private float soundTimer;
    private int facing2;
    private boolean grounded;
    private int lastAttackId;
    private int comboCount;
    /**
     * Running push total from `applyPush`, kept within -20 to 30.
     */
    private float alphaValue;
    /**
     * Frame records by id: `attachNodeTimed` looks up its own id, and `onTap` uses 16, 17 and 86.
     */
    private SparseArray<ActionManager.ActionRecord> frameTable;
    private CGGeometry.CGPoint basePoint;
    private CGGeometry.CGPoint endPos;
    private float actionTimer;
    CollisionGrid.BodyType animState;
    private float effectTimer;
    private float effectTimer2;
    private float effectTimer3;
    private float effectCountdown;
    float ageSeconds;
    float runtimeA;
    private float chargeProgress;
    private int eventCounter;
    private CGGeometry.CGPoint homeOffset;
    private float rippleRadius;
    private ActionManager.ActionRecord currentAction;
    private boolean frameTransition;
    private boolean pendingTouch;
    private float actionEndTime;
    private int attachCount;
    private PathTrack focusTarget;
    /**
     * Horizontal drag accumulated by `moveBy`; with `aiDelay` it decides when a state-4 drag
     * becomes state 3 or 7.
     */
    private float aiTimer;
    private float aiDelay;
    private Effect[] effects;
    private float[] effectAmplitude;
    private float baseRadius;
    private Locatable lastCollider;
    private boolean faceLeft;
    private float ttl;
    private float lifeTime;
    private CGGeometry.CGPoint anchor;
    private boolean dodging;
    private boolean airborne;
    private int effectIndex;
    private boolean facingLocked;
    boolean flyFlag;
    boolean facingLeft;
    private float burstTimer;
    private float leapProgress;
    private int bounceCount;
    private boolean isExposed;
    private boolean attackFlag;
    ActionManager actionManager;
    final Arena actorData;
    final Timeline actionHandler;
    /**
     * Per push-source expiry times, in `ageSeconds`, used by `applyPush` to weaken repeated
     * pushes.
     */
    SparseArray<Float> fxMap;

    public void attachNodeAt(int i, CCNode node) {
        // With a zero minimum, the hold time comes only from the frame record or its random
        // fallback.
        attachNodeTimed(i, node, 0.0f);
    }

    public boolean isInState23() {
        return this.state == 23;
    }

    public void attachNodeTimed(int i, CCNode node, float minDuration) {
        // Enters state 28, applies frame `i` and queues it, then derives how long to hold it.
        changeState(28);
        copyState(resolveFrame());
        applyFrameById(i);
        queueAction(this.currentFrame, 30);
        this.cooldown = this.frameTable.get(i).duration;
        // A record with infinite duration gets a random hold of 0.5 to 3.5 seconds instead.
        if (Float.isInfinite(this.cooldown)) {
            this.cooldown = this.world.random.nextFloat() * 3.0f + 0.5f;
        }
        // The minimum only lengthens the hold: duration 1.0 with minDuration 2.0 gives 2.0, while
        // infinite or non-positive minimums are ignored.
        if (!Float.isInfinite(minDuration) && minDuration > 0.0f) {
            this.cooldown = Math.max(this.cooldown, minDuration);
        }
        if (node != null) {
            addChild(node, 2);
        }
        // Replaced even when `node` is null, so a null argument drops the reference to any earlier
        // anchor node.
        this.anchorNode = node;
    }


    /**
     * State 13 is one of the two states `checkLure` can choose.
     */
    public boolean isInRestState() {
        int i = this.state;
        return i == 13 || i == 18;
    }

    public boolean attachInteractionNode(AssetProvider asset) {
        // Puts a `Chain` behind the sprite at (52, 65); in state 29, `computeOffset` tests touches
        // near that height to call its `snapTime`.
        changeState(29);
        CCNode node = Chain.create(this, asset);
        addChild(node, -5);
        node.setPosition(52.0f, 65.0f);
        this.anchorNode = node;
        return true;
    }

    public boolean isPaused() {
        return this.isExposed;
    }

    public boolean attachFoodNode(AssetProvider asset) {
        // Together with state 29, this is what `isInLureState` reports.
        changeState(36);
        TimerNode timerNode = TimerNode.create(this, asset);
        addChild(timerNode, -5);
        this.anchorNode = timerNode;
        return true;
    }

    public boolean isInState42() {
        return this.state == 42;
    }

    public void releaseTether() {
        // State 40 is left again only through `cancelEatState`; the animator is detached and
        // control stopped only if one is attached.
        changeState(40);
        if (this.animator2 != null) {
            this.animator2.detach(this);
            this.animator2 = null;
            stopControl();
        }
        reset();
    }


    public boolean isMoodAngry() {
        return this.facing2 == 1;
    }

    /**
     * Looks at the last collider and may make its puff the pending target, entering defend state
     * 16, which stops later calls until that state ends.
     */
    public void updateTarget() {
        if (isInDefendState() || this.actorData.timeLeft <= 0.0f) {
            return;
        }
        ImpactPuff puff = null;
        Locatable lastCollider = this.lastCollider;
        if (lastCollider instanceof ImpactPuff.ImpactBody) {
            ActorNode body = ((ImpactPuff.ImpactBody) lastCollider).getBody();
            // Vertical gaps count double: a body 20 right and 10 above gives dx 20, dy 20, distSq
            // 800.
            float dx = body.isActive2().x - isActive2().x;
            float dy = (body.isActive2().y - isActive2().y) * 2.0f;
            float distSq = dx * dx + dy * dy;
            // With no queued target and no pending puff, the puff is only recorded and `actorData`
            // is moved to state 11 with zero tween speed; this sprite's own state is not changed
            // here.
            if (this.actorData.queuedTarget == null && this.actorData.pendingPuff == null) {
                if (this.actorData.stateId != 11) {
                    this.actorData.pendingPuff = (ImpactPuff) body.attached;
                    this.actorData.tween.clear();
                    this.actorData.transition(11);
                    this.actorData.tween.setSpeed(0.0f);
                }
            } else {
                // Otherwise the puff is taken only within squared distance 1000, so the 800
                // example qualifies.
                if (!(distSq <= 1.0E3f)) {
                    puff = null;
                } else {
                    puff = (ImpactPuff) body.attached;
                }
            }
        } else if (this.state != 16) {
            // Outside the impact-body case, and unless already in state 16, the collider's
            // attached puff becomes the candidate when nothing is pending or the pending puff
            // passes this check.
            ImpactPuff pending = this.actorData.pendingPuff;
            if (pending == null || pending.isActive2() == this.lastCollider) {
                puff = (ImpactPuff) ((ActorNode) this.lastCollider).attached;
            }
        }
        if (puff != null) {
            // A puff that already has an owner also cancels the current pending puff.
            if (puff.hasOwner()) {
                this.actorData.pendingPuff = null;
                return;
            }
            this.actorData.pendingPuff = puff;
            changeState(16);
        }
    }

    public void moveToWithSmoothingStub() {
        changeState(41);
    }

    public boolean isIdle() {
        return this.state == 1;
    }

    public void reactTo(Locatable other) {
        float x = isActive2().x - other.isActive2().x;
        float y = isActive2().y - other.isActive2().y;
        // Reaction radius scales with `params[9]`: 0.1 gives 50, so another actor 30 right and 30
        // up (squared 1800 < 2500) triggers `startAction`.
        float range = this.actorData.params[9] * 500.0f;
        if (x * x + y * y < range * range) {
            startAction(other);
        }
    }

    public boolean isInLureState() {
        int i = this.state;
        return i == 29 || i == 36;
    }

    public boolean isInsideBounds(float x) {
        // `x` is taken as the sprite centre: with width 40 and x 15, the left edge is -5, so the
        // result is false.
        float left = x - (contentSize().width / 2.0f);
        float right = x + (contentSize().width / 2.0f);
        if (left < 0.0f) {
            return false;
        }
        if (right > this.world.getWidth()) {
            return false;
        }
        return true;
    }

    public void pulseScale() {
        // Tag 0 marks the running pulse, so calls during a pulse do not stack a second one.
        if (getActionByTag(0) == null) {
            // Scales by 1.15 horizontally and 0.85 vertically over 0.13 s; the reversed step then
            // restores the size, for 0.26 s in all.
            CCActionInterval.CCScaleBy scaleBy = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.13f, 1.15f, 0.85f);
            CCAction pulse = CCActionInterval.CCSequence.actions(scaleBy, scaleBy.reverse());
            pulse.setTag(0);
            runAction(pulse);
        }
    }

    public boolean isMoodNeutral() {
        return this.facing2 == 0;
    }

    public void spawnAt(float x, float y, float speed) {
        // Resets to the walk frame and puts both current and target position at the clamped spawn
        // point, so no movement is pending.
        initWithSpriteFrame(this.actionManager.frames.getWalkFrame());
        resetPositions();
        position2.set(x, y);
        float width = contentSize().width;
        position2.x = this.world.clampPoint(position2.x, position2.y, width / 2.0f, width / 2.0f);
        scale = 1.0f;
        position.set(position2);
        syncPosition();
        // A positive speed starts the sprite in state 5 facing right, with the speed stored in
        // `actionTimer`; otherwise the state is left unchanged.
        if (speed > 0.0f) {
            facing = 1;
            actionTimer = speed;
            changeState(5);
        }
        updateShadow();
    }

    public void cancelEatState() {
        // Only leaves state 40, the state `releaseTether` sets.
        if (this.state == 40) {
            changeState(1);
            actionTimer = 0.0f;
        }
    }

    public boolean isInState41() {
        return this.state == 41;
    }


    public boolean canAct(int i) {
        int i2 = this.state;
        // These states block any action regardless of the matrix.
        if (i2 == 3 || i2 == 5 || i2 == 28 || i2 == 34 || i2 == 40 || i2 == 14 || i2 == 15) {
            return false;
        }
        // `hitMatrix` rows are indexed by input index; column 0 gates `canInteract`, 1 `canAct`, 2
        // `canFlee`, 3 `canStepTo`, and 4 `canEat` and `canUseInput`.
        return hitMatrix[i][1];
    }

    public boolean isInDefendState() {
        int i = this.state;
        return i == 16 || i == 17;
    }

    public void checkLure(Sheep sheep) {
        CGGeometry.CGPoint point = sheep.isActive2();
        float dx = point.x - this.position2.x;
        float dy = point.y - this.position2.y;
        // The sheep must be at least 0.75 of its reach to the side, inside an ellipse where
        // vertical gaps count four times in the squared distance, and mostly level.
        float reach = (sheep.contentSize().width / 2.0f) + 20.0f;
        // Example: sheep width 40 gives reach 40; dx 35, dy 5 passes, since 35 ≥ 30, 1225 + 100 ≤
        // 1600, and 35 × 0.33 = 11.55 > 5.
        if (Math.abs(dx) >= 0.75f * reach && (dx * dx) + (dy * dy * 2.0f * 2.0f) <= reach * reach) {
            if ((Math.abs(dx) * 0.33f) > Math.abs(dy)) {
                this.hitTarget = sheep;
                // Chooses state 13 or 23 by comparing two behaviour values of the same sheep.
                changeState(sheep.behavior.getValueH() > this.hitTarget.behavior.getValueM() ? 13 : 23);
            }
        }
    }


    public boolean canInteract(int i) {
        // Disabled world input overrides the matrix.
        if (!this.world.inputState.isEnabled()) {
            return false;
        }
        return hitMatrix[i][0];
    }

    public boolean hasLeftPerson() {
        return this.attackFlag;
    }

    public void setSpeedScale(float f) {
        this.actorData.speedScale = f;
    }


    public boolean canUseInput() {
        return hitMatrix[this.inputIndex][4];
    }

    public boolean isInBusyState() {
        int i = this.state;
        return i == 2 || i == 10 || i == 19;
    }

    public boolean isSelected() {
        return this.active;
    }

    public boolean canEat(int i) {
        return hitMatrix[i][4];
    }

    void setPaused(boolean z) {
        this.isExposed = z;
        if (z) {
            this.world.musicPlayer.pause();
        } else {
            this.world.musicPlayer.resume();
        }
    }


    public boolean canStepTo(int i) {
        return hitMatrix[i][3];
    }

    public boolean isOffScreenLeft() {
        return this.actorData.offsetX < -50.0f;
    }


    public boolean canFlee(int i) {
        return hitMatrix[i][2];
    }

    public boolean isInState30() {
        return this.state == 30;
    }

    // Stores the movement delta and elapsed seconds in a ring buffer.
    public void recordVelocity(float dx, float dy) {
        // The first call measures from whatever `startTime` held before.
        float elapsed = ((float) (System.currentTimeMillis() - this.startTime)) / 1000.0f;
        this.startTime = System.currentTimeMillis();
        float[][] history = this.frameOffsets;
        int slot = this.frameIndex;
        history[slot % history.length][0] = dx;
        history[slot % history.length][1] = dy;
        history[slot % history.length][2] = elapsed;
        this.frameIndex++;
        int next = this.frameIndex;
        // Subtracting one buffer length keeps the slot unchanged: with length 10, counter 1001
        // becomes 991, and both map to slot 1.
        if (next > history.length * 100) {
            this.frameIndex = next - history.length;
        }
    }

    public void applyPush(float push, int sourceId) {
        float amount = 0.0f;
        // Positive pushes double while sheep plus current population is below the limit plus 3 and
        // slot 3 is not of kind 6.
        if (push > 0.0f && this.world.getSheepTotal() + this.world.population.getCurrent() < this.world.population.getLimit() + 3 && this.world.slots.get(3).getKind() != 6) {
            push *= 2.0f;
        }
        // Pushes count only while input is held.
        if (this.world.inputState.isHolding()) {
            if (sourceId != 0) {
                Float expiry = this.fxMap.get(sourceId);
                if (expiry == null || expiry <= this.ageSeconds) {
                    // A new or expired source gets its full push and an expiry 19.8 seconds ahead.
                    this.fxMap.put(sourceId, Float.valueOf(this.ageSeconds + 19.800001f));
                    amount = push;
                } else {
                    // Repeated pushes from the same source weaken while its previous one is still recent.
                    float remaining = (expiry - this.ageSeconds) / 60.0f;
                    // Example: expiry 15 seconds ahead gives remaining 0.25, so the push is scaled
                    // by 1 - 0.0625 = 0.9375.
                    push *= 1.0f - remaining * remaining;
                    // Weakened pushes below magnitude 1 are dropped and leave the expiry alone;
                    // larger ones extend it by 19.8 seconds, capped at 60 seconds ahead.
                    if (Math.abs(push) >= 1.0f) {
                        this.fxMap.put(sourceId, Float.valueOf(Math.min(this.ageSeconds + 60.0f, expiry.floatValue() + 19.800001f)));
                        amount = push;
                    }
                }
            } else {
                amount = push;
            }
            this.alphaValue += amount;
            if (this.alphaValue > 30.0f) {
                this.alphaValue = 30.0f;
            }
            if (this.alphaValue < -20.0f) {
                this.alphaValue = -20.0f;
            }
            // Set whenever input is held, even if the push was dropped.
            grounded = true;
        }
    }

    public boolean isInState31() {
        return this.state == 31;
    }

    public void setMoveSpeed(float f) {
        // Re-syncs the position only when the speed actually changes.
        if (f != this.actionTimer) {
            this.actionTimer = f;
            syncPosition();
        }
    }

    public boolean isInState10Or8() {
        int i = this.state;
        return i == 10 || i == 8;
    }

    public boolean setBubbleText(String str) {
        // Null is treated as empty text.
        if (str == null) {
            str = "";
        }
        this.bubbleText = str.trim();
        // Text that is empty after trimming also deselects the sprite and discards the indicator,
        // returning false.
        if (this.bubbleText.equals("")) {
            this.active = false;
            if (this.indicator != null) {
                this.indicator.setVisible(false);
                this.indicator.removeFromParentAndCleanup(true);
                this.indicator = null;
            }
            return false;
        }
        if (this.indicator == null) {
            this.indicator = TooltipLabelFactory.create("" + this.bubbleText, this.world.fonts.defaultFont, 12, new CCTypes.ccColor3B(0, 0, 0));
            this.indicator.setAnchorPoint(0.5f, 0.5f);
            this.indicator.setPosition(52.0f, 60.0f);
            // A new indicator is visible only if the sprite is already selected.
            this.indicator.setVisible(this.active);
            applyFacingScale();
            addChild(this.indicator, 100);
        } else {
            this.indicator.setString(this.bubbleText);
        }
        // The colour is reapplied on every call from the current layer, for new and reused
        // indicators alike.
        if (getLayer() == 1) {
            this.indicator.setColor(150, 225, 255);
        } else {
            this.indicator.setColor(255, 200, 255);
        }
        return true;
    }


    @Override
    public CGGeometry.CGPoint getRenderPosition() {
        return this.basePoint;
    }

    public boolean isInState10() {
        return this.state == 10;
    }

    public void setBubbleShown(boolean active) {
        // Music starts or stops only on a real change, but sound 27 plays on every call that shows
        // the bubble.
        if (this.active != active) {
            if (active) {
                this.world.musicPlayer.start();
            } else {
                this.world.musicPlayer.stop();
            }
        }
        this.active = active;
        if (this.active) {
            this.world.sfx.play(27);
        }
        refreshState();
    }

    @Override
    public void moveBy(float f, float f2) {
        // Drags are ignored while `phase` is 0.
        if (this.phase == 0) {
            return;
        }
        recordVelocity(f, f2);
        this.aiTimer += f;
        this.aiDelay += f2;
        this.anchor.x += f;
        this.anchor.y += f2;
        // In state 4 the accumulated drag decides the outcome: when `faceLeft` is set, moving
        // against `facing` by more than 20% of the width switches to state 7.
        if (this.state == 4) {
            if (this.faceLeft) {
                CGGeometry.CGSize s = contentSize();
                if ((this.facing == -1 && this.aiTimer > s.width * 0.2f) || (this.facing == 1 && this.aiTimer < (-s.width) * 0.2f)) {
                    changeState(7);
                    return;
                } else if (Math.abs(this.aiDelay) < s.height * 0.2f && ((this.facing == -1 && this.aiTimer > (-s.width) * 0.1f) || (this.facing == 1 && this.aiTimer < s.width * 0.1f))) {
                    return;
                } else {
                    this.faceLeft = false;
                }
            }
            // Once the drag reaches length 9 (dx 6, dy 7 gives 85 ≥ 81), `stateTime` is kept in
            // `baseRadius`, a burst starts and the state becomes 3.
            if (this.aiTimer * this.aiTimer + this.aiDelay * this.aiDelay >= 81.0f) {
                this.baseRadius = this.stateTime;
                this.actorData.startBurst();
                changeState(3);
            }
        }
    }


    public void copyItemPositions(ActionManager.ActionRecord record) {
        // Null points keep the previous values.
        if (record.startPoint != null) {
            this.headRenderPos.set(record.startPoint);
        }
        if (record.endPoint != null) {
            this.inputOffset.set(record.endPoint);
        }
    }

    public boolean isInStates37To39() {
        int i = this.state;
        return i == 37 || i == 38 || i == 39;
    }

    public boolean isInState21() {
        return this.state == 21;
    }

    @Override
    public void cleanup() {
        // `shadowSprite2` was added to the scene layer rather than to this sprite, so it has to be
        // removed explicitly.
        super.cleanup();
        this.actorData.clearAll();
        this.actionHandler.stopAll();
        this.world.trackers.unregister(this, this.animState, 0);
        this.shadowSprite2.removeFromParentAndCleanup(true);
    }

    @Override
    public CGGeometry.CGPoint isActive2() {
        return this.position2;
    }


    @Override
    public int getType() {
        return 1;
    }

    void updateMoodIcons() {
        // Runs once per entry: while already in state 14 or 15, the call does nothing.
        if (this.state == 14 || this.state == 15) {
            return;
        }
        changeState(14);
        this.actorData.clearAll();
        // Only the first matching mood track plays, checked in the order special, angry (`facing2`
        // 1), neutral (`facing2` 0).
        if (isSpecialMode()) {
            this.world.musicPlayer.playSpecialMood();
        } else if (isMoodAngry()) {
            this.world.musicPlayer.playAngryMood();
        } else if (isMoodNeutral()) {
            this.world.musicPlayer.playNeutralMood();
        }
        if (this.active) {
            this.world.musicPlayer.stop();
        }
        if (this.actorData.getCurrentId() == 12) {
            this.world.musicPlayer.playStateTwelve();
        }
        if (this.actorData.getCurrentId() == 13) {
            this.world.musicPlayer.playStateThirteen();
        }
        if (this.facingLeft) {
            this.world.musicPlayer.playFacingLeft();
        }
    }

    public boolean isInState12() {
        return this.state == 12;
    }

    public void setInputBlocked(boolean z) {
        this.finished = z;
    }

    @Override
    public int getState() {
        // Returns 1 only outside states 7–9, and only when the sprite is left of screen centre
        // with `leapProgress` below -25, or right of centre with `burstTimer` above 25; exactly at
        // centre gives 0.
        if (((this.basePoint.x >= this.world.getScreenSize().width / 2.0f || this.leapProgress >= -25.0f) && (this.basePoint.x <= this.world.getScreenSize().width / 2.0f || this.burstTimer <= 25.0f)) || isInStates7To9()) {
            return 0;
        }
        return 1;
    }

    public boolean isInStates7To9() {
        int i = this.state;
        return i == 7 || i == 8 || i == 9;
    }


    @Override
    public float computeOffset(float x, float y) {
        CGGeometry.CGPoint point = this.basePoint;
        CGGeometry.CGSize s = getSize();
        float dx = x - point.x;
        float rawDy = y - point.y;
        float friction = s.height * getFriction();
        float dy = rawDy - friction;
        // Vertical gaps weigh double: with width 60 the limit is 900, so dx 20 and dy 10 give 400
        // + 200 = 600 and the point hits.
        float distSq = (dx * dx) + ((dy * dy) * 2.0f);
        if (distSq < (s.width * s.width) / 4.0f) {
            return distSq;
        }
        // A miss in state 29 still checks a region 65 units higher with squared limit 1600, where
        // the chain node sits, and calls `snapTime` there.
        if (this.state == 29) {
            float knotDy = dy - 65.0f;
            float dxSq = dx * dx;
            float knotDySq = knotDy * knotDy;
            float margin = (dxSq + (2.0f * knotDySq)) - 1600.0f;
            if (margin < 0.0f && this.anchorNode != null && (this.anchorNode instanceof Chain)) {
                ((Chain) this.anchorNode).snapTime();
            }
        }
        return Float.POSITIVE_INFINITY;
    }

    public boolean isInStates2Or19() {
        int i = this.state;
        return i == 2 || i == 19;
    }

    public void onTap(int itemId, int combo, int hitType) {
        if (!canAct(this.inputIndex)) {
            return;
        }
        // Acts only when no move speed is pending or in state 30.
        if (this.actionTimer <= 0.0f || this.state == 30) {
            this.world.statusBar.onItem(itemId);
            // Hit type 0 is stored as 2, type 2 as 3 with effect 9, and any other type as it is.
            if (hitType == 0) {
                this.canChangeTo = 2;
            } else if (hitType == 2) {
                this.actorData.applyEffect(9, 0.5f);
                this.canChangeTo = 3;
            } else {
                this.canChangeTo = hitType;
            }
            if (hitType == 0) {
                this.airborne = false;
            } else {
                this.airborne = true;
            }
            if (this.state == 10 || this.state == 8) {
                this.world.sfx.play(8);
                this.world.logEvent("ACHIEVEMENT_ID_PLACEHOLDER");
            }
            if (isInState21()) {
                this.world.sfx.play(19);
            }
            changeState(12);
            // `changeState` may refuse state 12; the rest runs only if the switch took effect.
            if (this.state == 12) {
                this.lastAttackId = itemId;
                this.comboCount = combo;
                if (this.heldItem != null) {
                    stopAction(this.heldItem, false);
                }
                if (this.pendingState != null) {
                    stopAction(this.pendingState, false);
                }
                this.attachCount = 1;
                this.heldItem = null;
                // Mood 2 with hit type 0 uses frame 86; otherwise frame 16 or 17 is picked at
                // random.
                this.pendingState = hitType == 0 && this.facing2 == 2 ? this.frameTable.get(86) : this.world.random.nextBoolean() ? this.frameTable.get(16) : this.frameTable.get(17);
                queueAction(this.pendingState, 30);
                // Holds for 0.3 to 0.6 seconds.
                this.actionEndTime = 0.3f + (this.world.random.nextFloat() * 0.3f);
                playEffect(SoundManager.sheepHitByLightningSounds, 2, 0.5f, 60);
                EffectFactory.create(-1, -1, 78, 7, 0.0f).play();
                if (canEat(this.inputIndex)) {
                    // When `canEat` allows, type 0 lowers `offsetY` by 50 and returns before the
                    // push; other types raise it by 10 and fall through.
                    if (hitType == 0) {
                        this.actorData.offsetY -= 50.0f;
                        return;
                    } else {
                        this.actorData.offsetY += 10.0f;
                    }
                }
                // Source id 1 means repeated taps are weakened by the `fxMap` expiry rule in
                // `applyPush`.
                applyPush(-5.0f, 1);
            }
        }
    }

    public void updateDepth() {
        if (!this.invulnerable) {
            // Lower y is drawn in front: y 120.4 gives z -120.
            this.world.reorderChild(this, -Math.round(this.position2.y));
            applyFacingScale();
        }
    }

    public boolean isInState36() {
        return this.state == 36;
    }

    public boolean isBusy2() {
        return busyStates.contains(Integer.valueOf(this.state));
    }

    public void moveTo(float x, float y) {
        moveToWithSmoothing(x, y, true);
    }

    public int getMood() {
        return this.facing2;
    }

    public void moveToWithSmoothing(float x, float y, boolean smooth) {
        this.position.set(x, y);
        float width = contentSize().width;
        // Only x is clamped, keeping half the width as a margin from the edges.
        this.position.x = this.world.clampPoint(x, y, width / 2.0f, width / 2.0f);
        if (this.focusTarget == null) {
            // The path tracker is created on first use and reused afterwards.
            this.focusTarget = new PathTrack(this);
        }
        if (smooth) {
            this.focusTarget.trackPath(this.position2.x, this.position2.y, this.position.x, this.position.y);
        } else {
            this.focusTarget.snapTo(this.position.x, this.position.y);
        }
        updateAimVector();
        int previousState = this.state;
        // Within half a unit on both axes, the sprite counts as arrived and goes idle.
        if (Math.abs(this.position.x - this.position2.x) < 0.5f && Math.abs(this.position.y - this.position2.y) < 0.5f) {
            changeState(1);
        } else if (previousState == 1) {
            // Leaving idle passes through state 19; a sprite already moving changes its facing and
            // stays in 2.
            changeState(19);
        } else {
            updateFacing();
            if (previousState != 2) {
                changeState(2);
            }
        }
    }

    @Override
    public void init() {
        // Needs `world` and `actionManager` set beforehand, since the sprites, random timers and
        // scene layer all come from them.
        super.init();
        this.state = 1;
        this.actionEndTime = 0.5f;
        this.hasFrames = true;
        this.idleTimer = 0.0f;
        // Random value from 1 to 8.
        this.dashTimer = (this.world.random.nextFloat() * 7.0f) + 1.0f;
        setAnchorPoint(0.5f, 0.0f);
        release();
        this.shadowSprite2 = createSprite(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shadow1_3_normal.png"), 0.5f, 0.0f);
        this.shadowSprite2.setOpacity(50);
        this.shadowSprite2.setOpacityModifyRGB(true);
        this.bodySprite = createSprite(this.actionManager.frames.getIdleFrame(), 0.5f, 0.5f);
        this.shadowSprite = createSprite(this.actionManager.frames.getWalkFrame(), 0.5f, 0.5f);
        this.tailSprite = createSprite(this.actionManager.frames.getSitFrame(), 0.5f, 0.5f);
        this.bodyContainer = createSprite(this.actionManager.frames.getBlankFrame(), 0.5f, 0.5f);
        this.backSprite = createSprite(this.actionManager.frames.getBlankFrame(), 0.5f, 0.5f);
        this.backSprite.setVisible(false);
        // `backSprite` is nested in the hidden `bodyContainer`, so it is drawn only when both are
        // visible.
        this.bodyContainer.addChild(this.backSprite, -1);
        this.backSprite.setPosition(92.0f, 30.0f);
        this.bodyContainer.setVisible(false);
        this.bodySprite2 = createSprite(this.actionManager.frames.getBlankFrame(), 0.0f, 0.0f);
        resetLayout();
        this.shadowSprite.addChild(this.tailSprite);
        this.shadowSprite.addChild(this.bodySprite2);
        this.actionHandler.start();
        // `bodyContainer` (z -2) sits behind `bodySprite` (-1), and `shadowSprite` (2) sits in
        // front, carrying `tailSprite` and `bodySprite2`.
        addChild(this.bodySprite, -1);
        addChild(this.bodyContainer, -2);
        addChild(this.shadowSprite, 2);
        // Added to the scene layer with z taken from the x position, so `cleanup` must remove it
        // separately.
        this.world.sceneLayer.addChild(this.shadowSprite2, (int) this.position2.x);
    }

}
