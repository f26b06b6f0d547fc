package app.player;

import android.util.SparseArray;
import app.actions.Sheep;
import animation.ActionManager;
import app.cloud.ActorNode;
import app.cloud.FlingPlayer;
import app.cloud.Hittable;
import app.cloud.SaveableNode;
import cloud.StatusBar;
import app.cloud.Steerable;
import app.config.Animator;
import app.effects.BaseSprite;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.GameWorld;
import app.game.Locatable;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

public class PlayerSprite extends CCSprite implements SaveableNode, Locatable, Steerable, StatusBar.ActionListener, ActionEffect, Hittable {

  public static float moveDamping = 0.8f;
  public static float accelFactor = 0.2f;
  public static float attackRange = 50f;
  public static float baseSpeed2 = 50f;
  private ActionManager.ActionRecord currentFrame;
  private BaseSprite baseSprite;
  private ActionManager.ActionRecord pendingState;
  private int canChangeTo;
  private ActionManager.ActionRecord heldItem;
  private ActionManager.ActionRecord currentFrame2;
  public float[][] frameOffsets;
  private int frameIndex;
  private long startTime;
  private float[][] gridWeights;
  private int frameCounter;
  private CCSprite bodySprite;
  private CCSprite overlaySprite;
  private CCSprite bodyContainer;
  private CCSprite shadowSprite;
  private Animator animator3;
  private boolean active;
  private CGGeometry.CGPoint position;
  private CGGeometry.CGPoint position2;
  private CGGeometry.CGPoint baseline;
  private CGGeometry.CGPoint dragLastPos;
  private CGGeometry.CGPoint aimPoint;
  private float baseRadius;
  private float attachTo;
  int state;
  Sheep hitTarget;
  private boolean actionDone;
  GameWorld world;
  private CCSpriteFrame frame;
  private int phase;
  private float stateTime;
  private float scale;
  private float threshold;
  private float cooldown;
  private float velocityX;
  private float dragY;
  private float anchorX;
  private float anchorY;
  private float idleTimer2;
  private int facing2;
  private int lastAttackId;
  private int comboCount;
  private float alphaValue;
  private SparseArray<ActionManager.ActionRecord> frameTable;
  private int mode;
  private CGGeometry.CGPoint basePoint;
  private float dragScale;
  float ageSeconds;
  float deltaLimit;
  private int attachCount;
  private Effect[] effects;
  private float[] weights;
  private float chargeTimer;
  private float chargeLevel;
  private float burstTimer;
  private boolean airborne;
  private float cooldown2;
  private boolean wasHit;
  boolean canFire;
  boolean attackQueued;
  private float tiltAngle;
  private float dashTimer;
  ActionManager assets;
  final StateMachine actorData;

  /**
   * Runs the three-stage slide (states 37, 38, 39); any other state returns without moving or
   * syncing the sprite.
   */
  private void stepSlide(float dt) {
    // A grabbed fling body is moved to the position from before this step, so it trails the player
    // by one frame.
    ActorNode node = actorData.grabbedActor;
    if (node != null && node.body instanceof FlingPlayer) {
      ((FlingPlayer) node.body).moveTo(position2.x, position2.y);
    }
    switch (state) {
      case 37:
        // idleTimer2 falls by 200 per second and is added along the direction of travel: while
        // positive it speeds the slide up, once negative it slows it. Starting at 100, it reaches
        // zero after 0.5 s.
        idleTimer2 -= 200f * dt;
        if (velocityX > 0) {
          velocityX += idleTimer2 * dt;
        } else if (velocityX < 0) {
          velocityX -= idleTimer2 * dt;
        }
        position2.x += velocityX * dt;
        // Stage 37 ends as soon as the push turns into drag.
        if (idleTimer2 < 0) {
          changeState(38);
        } else if (position2.x < 20f || position2.x > world.getWidth() - 20f) {
          dashForward();
        }
        break;
      case 38:
        idleTimer2 -= 200f * dt;
        if (velocityX > 0) {
          // From stage 38 on, drag stops at zero speed instead of reversing the slide.
          velocityX += idleTimer2 * dt;
          if (velocityX < 0) {
            velocityX = 0f;
          }
        } else if (velocityX < 0) {
          velocityX -= idleTimer2 * dt;
          if (velocityX > 0) {
            velocityX = 0f;
          }
        }
        if (actionDone && stateTime > 0.25f) {
          actionDone = false;
        }
        position2.x += velocityX * dt;
        // Below 15 px/s the slide enters its last stage.
        if (Math.abs(velocityX) < 15f) {
          changeState(39);
        } else if (position2.x < 20f || position2.x > world.getWidth() - 20f) {
          dashForward();
        }
        break;
      case 39:
        idleTimer2 -= 200f * dt;
        if (velocityX > 0) {
          velocityX += idleTimer2 * dt;
          if (velocityX < 0) {
            velocityX = 0f;
          }
        } else if (velocityX < 0) {
          velocityX -= idleTimer2 * dt;
          if (velocityX > 0) {
            velocityX = 0f;
          }
        }
        position2.x += velocityX * dt;
        // The exact zero test works because the clamps above set velocityX to 0 rather than
        // letting it cross zero.
        if (Math.abs(velocityX) == 0.0f) {
          dragY = 0f;
          dashForward();
        } else if (position2.x < 20f || position2.x > world.getWidth() - 20f) {
          dashForward();
        }
        break;
      default:
        return;
    }
    syncPosition();
  }

  private void clearOverlay() {
    if (animator3 != null) {
      animator3.refresh();
    }
  }

  private void setSpritePosition(CGGeometry.CGPoint pt) {
    // An infinite x selects the default offset for the current facing.
    if (Float.isInfinite(pt.x)) {
      float px = 80f;
      float py = 25f;
      switch (facing2) {
        case 1:
          px = 79f;
          py = 31f;
          break;
        case 2:
          px = 79f;
          py = 23f;
          break;
        default:
          // Between the two facings, alphaValue blends toward the facing-0 offset, reaching it at
          // |alphaValue| >= 9. For example, alphaValue 4.5 gives factor 0.5 and (79.5, 28). Zero
          // keeps (80, 25).
          if (alphaValue > 0.0f) {
            float factor = Math.min(alphaValue / 9f, 1f);
            px = factor * 80f + (1f - factor) * 79f;
            py = factor * 25f + (1f - factor) * 31f;
          } else if (alphaValue < 0.0f) {
            float factor = Math.min(alphaValue / -9f, 1f);
            px = factor * 80f + (1f - factor) * 79f;
            py = factor * 25f + (1f - factor) * 23f;
          }
          break;
      }
      bodySprite.setPosition(px, py);
    } else {
      bodySprite.setPosition(pt.x, pt.y);
    }
  }

  /**
   * An effect older than 5 s is removed from its slot, but the local reference still gets this
   * tick's update. While the world is paused, effects in state 0 are frozen. State 3 frees the
   * slot after its last render.
   */
  private void updateEffects() {
    for (int i = 0; i < effects.length; i++) {
      Effect fx = effects[i];
      if (fx != null) {
        if (ageSeconds - weights[i] > 5f) {
          effects[i] = null;
        }
        if (!world.paused || fx.getState() != 0) {
          fx.update();
          fx.render();
          if (fx.getState() == 3) {
            effects[i] = null;
          }
        }
      }
    }
  }

  private void chooseRandomTarget() {
    // Only retargets in phase 0, and only after 0.25 s in the current state.
    if (phase != 0 || !(stateTime > 0.25f)) {
      return;
    }
    CGGeometry.CGSize sz = contentSize();
    float minX = sz.width / 2f;
    float maxX = world.getWidth() - minX;
    float minY = 0f;
    float maxY = world.getHeight();
    // Each direction points away from the anchor's side of basePoint.
    float dirX = anchorX - basePoint.x >= 0f ? -1f : 1f;
    float dirY = anchorY - sz.height / 2f - basePoint.y >= 0f ? -1f : 1f;
    float offX = dirX * (world.random.nextFloat() * 15f + sz.width / 2f);
    float offY = dirY * (world.random.nextFloat() * 15f * 2f);
    // When the vertical jitter is larger than the horizontal one, a full sprite width is added to
    // x.
    if (Math.abs(offX) < Math.abs(offY)) {
      offX += sz.width;
    }
    float tx = basePoint.x + offX;
    float ty = basePoint.y + offY;
    // The clamps keep the target at least half a sprite width from the side edges and inside the
    // world height. The target is then snapped to terrain through aimPoint.
    if (tx > maxX) tx = maxX;
    if (tx < minX) tx = minX;
    if (ty > maxY) ty = maxY;
    if (ty < minY) ty = minY;
    world.terrain.snap(tx, ty, aimPoint);
    moveTo(aimPoint.x, aimPoint.y);
  }

  /**
   * Per-state tick. Only states 1 and 17 break through to finishUpdate; every other case returns
   * first.
   */
  private void updateState(float dt) {
    switch (state) {
      case 1:
        updateRunning(dt);
        // A queued attack is only started when nothing is attached, and it stays queued until
        // then.
        if (attachCount == 0 && attackQueued) {
          stopAction(currentFrame2, false);
          mode = facing2;
          currentFrame2 = resolveFrame();
          queueAction(currentFrame2, 30);
          applyAnimationSet(currentFrame2);
          attackQueued = false;
        }
        updateRandomAction(dt);
        break;
      case 2:
        if (heldItem == null && attackQueued) {
          stopAction(currentFrame2, false);
          chooseFrame(true);
          attackQueued = false;
        }
        updatePosition(dt);
        updateRunning(dt);
        return;
      case 3:
        if (phase != 0) {
          updateSwing(dt);
        }
        if (chargeTimer > 0.25f) {
          overlaySprite.setDisplayFrame(assets.sheet.getDefaultFrame());
          // Negative infinity keeps the timer from passing 0.25 again, so the default frame is
          // restored once per entry.
          chargeTimer = Float.NEGATIVE_INFINITY;
        } else {
          chargeTimer += dt;
        }
        if (attackQueued) {
          attackQueued = false;
          stopActionAt(8, false);
          stopActionAt(62, false);
          updateDisplayFrames();
        }
        return;
      case 4:
        updateEntrance(dt);
        chooseRandomTarget();
        return;
      case 5:
        updateFlight(dt);
        return;
      case 6:
        if (stateTime < frameTable.get(10).duration) {
          return;
        }
        frame = resolveFrame().frame;
        stopActionAt(10, true);
        stopActionAt(61, true);
        if (!isInsideBounds(position2.x)) moveTo(position2.x, position2.y);
        else changeState(1);
        return;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
        updateMovement(dt);
        return;
      case 12:
        // With the default values, the hit sweep runs once stateTime passes 0.8 * 0.2 = 0.16 s.
        // The state ends after 0.8 s, once pendingState is set.
        if (pendingState == null || !(stateTime > moveDamping)) {
          if (stateTime > moveDamping * accelFactor && comboCount > 0) {
            for (Locatable obj : world.grid.query(position2.x, position2.y, attackRange, 1.0f, 0)) {
              // Players sharing this lastAttackId are skipped, so one attack does not hit its own
              // side twice.
              if (obj instanceof PlayerSprite && ((PlayerSprite) obj).lastAttackId != lastAttackId) {
                ((PlayerSprite) obj).onTap(lastAttackId, comboCount - 1, canChangeTo);
              }
            }
            for (Locatable obj : world.grid.query(position2.x, position2.y, attackRange, 1.0f, 1)) {
              if (obj instanceof Sheep) {
                ((Sheep) obj).behavior.onHit(lastAttackId, comboCount - 1, canChangeTo);
              }
              if (obj instanceof ActorNode) {
                ((ActorNode) obj).onHit(lastAttackId, comboCount - 1, canChangeTo);
              }
            }
            // Zeroing comboCount makes the sweep fire only once per attack. Targets receive
            // comboCount - 1.
            comboCount = 0;
          }
          return;
        }
        stopAction(pendingState, true);
        changeState(1);
        if (airborne) {
          playEffect(SoundManager.panicSounds, 0, 0.8f, 60);
          actorData.showEffect(9);
          actorData.focus.setTarget(this);
          actorData.focus.setStrength(1.0f);
        }
        return;
      case 13:
        hitTarget.behavior.update(dt);
        applyPush(dt * 0.5f, 0);
        if (stateTime > 3.0f || hitTarget.behavior.getProgress() <= 0.0f) {
          changeState(18);
        }
        return;
      case 14:
        if (stateTime > frameTable.get(25).duration) {
          changeState(15);
        }
        return;
      case 16:
        PlayerSprite ringTarget = actorData.partner;
        if (ringTarget == null && actorData.tether == null) {
          changeState(1);
          return;
        }
        if (!(stateTime > 3.0f)) {
          // On the first tick, stateTime is reset until the partner has also entered state 16, so
          // both wait together.
          if (stateTime <= dt) {
            if (ringTarget != null && ringTarget.state != 16) {
              stateTime = 0.0f;
            }
            return;
          }
          if (pendingState == null) {
            float tty;
            if (ringTarget != null && actorData.tether == null) {
              tty = ringTarget.position2.y;
            } else if (actorData.tether != null && ringTarget == null) {
              tty = actorData.tether.getAnchor().getPosition().y;
            } else {
              tty = 0.0f;
            }
            // Picks the frame by whether the partner or tether anchor lies below this player.
            if (tty < position2.y) {
              pendingState = isBusy() ? frameTable.get(70) : frameTable.get(20);
            } else {
              pendingState = isBusy() ? frameTable.get(69) : frameTable.get(19);
            }
            queueAction(pendingState, 30);
          }
          return;
        }
        // The burst is skipped when 100 or more particles are live.
        if (ringTarget != null && ringTarget.state == 16 && world.particles.count() < 100) {
          world.spawnBurst((position2.x + ringTarget.position2.x) / 2f, (position2.y + ringTarget.position2.y) / 2f, attachTo);
        }
        changeState(17);
        return;
      case 17:
        if (pendingState == null) {
          int r = world.random.nextInt(2);
          if (r == 0) pendingState = frameTable.get(44);
          else if (r == 1) pendingState = frameTable.get(45);
          queueAction(pendingState, 30);
        }
        if (stateTime > 3.0f) {
          changeState(1);
        }
        break;
      case 18:
        if (stateTime > 2.5f) {
          changeState(1);
        }
        return;
      case 19:
        if (attachCount == 0 && stateTime > cooldown) {
          changeState(2);
        } else {
          updateRandomAction(dt);
        }
        return;
      case 20:
        if (stateTime < frameTable.get(23).duration) {
          return;
        }
        changeState(21);
        return;
      case 21:
        if (attackQueued) {
          attackQueued = false;
          stopAction(currentFrame, false);
          prepareFrame(24);
          if (isBusy()) {
            applyFrameById(56);
          }
          queueAction(currentFrame, 30);
        }
        cooldown2 -= dt;
        if (cooldown2 <= 0.0f) {
          rollSpawnDelay();
        }
        actorData.slowDown(0.2F);
        return;
      case 22:
        if (stateTime < frameTable.get(10).duration) {
          return;
        }
        frame = resolveFrame().frame;
        stopActionAt(10, true);
        stopActionAt(61, true);
        changeState(1);
        return;
      case 23:
        hitTarget.behavior.update(dt);
        applyPush(dt * 0.5f, 0);
        if (hitTarget.behavior.getStrength() <= 0.0f) {
          changeState(1);
        } else if (stateTime > 3.0f) {
          // While actorData.timer is negative, stateTime is set back to 1.0, so the state is
          // checked again two seconds later.
          if (actorData.timer < 0.0f) {
            stateTime = 1.0f;
          } else {
            changeState(1);
          }
        }
        return;
      case 24:
        updateReturn(dt);
        return;
      case 25:
        if (stateTime > 0.5f) {
          // Growth starts after 0.5 s at 1.5 per second, so going from 0 to full scale takes about
          // 0.67 s.
          scale += dt * 1.5f;
          if (scale >= 1.0f) {
            scale = 1.0f;
            advanceStage();
            changeState(1);
          }
          applyFacingScale();
        }
        return;
      case 26:
        alertNearby(dt);
        return;
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 40:
      case 42:
        updateState2(dt);
        return;
      case 37:
      case 38:
      case 39:
        stepSlide(dt);
        return;
      case 41:
        updateSquash(dt);
        return;
      default:
        return;
    }
    finishUpdate(dt);
  }

  private int[][] getPathTable() {
    switch (mode) {
      case 0:
        return ActionManager.firstModePaths;
      case 1:
        // With rules enabled, fewer than 3 roster plus reserve entries select the small path
        // table. Unknown modes fall back to defaultPaths.
        if (world.rules.isEnabled()) {
          if (world.roster.size() + world.getReserveCount() < 3) {
            return ActionManager.secondModeFewPaths;
          }
          return ActionManager.secondModeManyPaths;
        }
        return ActionManager.secondModePaths;
      case 2:
        return ActionManager.thirdModePaths;
    }
    return ActionManager.defaultPaths;
  }

}
