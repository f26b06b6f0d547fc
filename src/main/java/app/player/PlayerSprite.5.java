package app.player;

import android.util.SparseArray;

import app.actions.Sheep;
import app.events.ActionEffect;
import app.cloud.ActorNode;
import app.cloud.Hittable;
import app.cloud.Holdable;
import app.game.Locatable;
import app.cloud.Mount;
import app.cloud.NodeObject;
import app.cloud.Seat;
import app.cloud.SpeedGauge;
import app.cloud.StatusBar;
import app.cloud.Transporter;
import app.game.GameWorld;
import app.cloud.Steerable;
import app.manager.ActionManager;
import app.cloud.SaveableNode;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import java.util.List;

public class PlayerSprite extends CCSprite implements Hittable, Steerable, Locatable, StatusBar.ActionListener, SaveableNode, ActionEffect {
   private float chargePower;
   private ActionManager.ActionRecord currentFrame;
   private int attachCount;
   private ActionManager.ActionRecord currentFrame2;
   private long startTime;
   private int frameCounter;
   private CCSprite bodySprite;
   private CCSprite bodyContainer;
   private CCNode anchorNode;
   private boolean actionDone;
   private CGGeometry.CGPoint position;
   private CGGeometry.CGPoint position2;
   private float tiltAngle;
   private float velocityX;
   int facing;
   int state;
   Sheep hitTarget;
   private boolean wasHit;
   GameWorld world;
   private int tiltMode;
   private float stateTime;
   private float dragY;
   private float timer;
   private float moveSpeed;
   private float verticalSpeed;
   private float directionX;
   private float directionY;
   boolean paused;
   private String animName;
   private float hoverPhase;
   private float idleTimer;
   private int facing2;
   private SparseArray<ActionManager.ActionRecord> frameTable;
   private int lastFacing2;
   private float actionTimer;
   private float baseRadius;
   private int pendingCount;
   private FocusTarget focusTarget;
   private float[] weights;
   private float blendX;
   private Steerable linkedSteerable;
   private float dodgeTimer;
   private float dashTimer;
   private int delayedAction;
   private boolean blocked;
   boolean attackQueued;
   boolean needsRedraw;
   boolean animationFinished;
   ActionManager assets;
   final StateMachine actorData;

   private void updateSpecialState(float dt) {
      int currentState = this.state;
      // State 42 waits for a Transporter node to become ready, then returns to state 1 before
      // release. Any other content leaves it waiting.
      if(currentState != 42) {
         float drift = 0.0F;
         switch(currentState) {
         case 27:
         case 28:
            // States 27 and 28 end when timer runs out, but never while paused. Ending falls
            // through to changeState(1) after the switch.
            if(!this.paused && (this.timer -= dt) <= 0.0F) {
               break;
            }
            return;
         case 29:
            if(this.tiltMode != 0) {
               this.updateTilt(dt);
               // Rotation is amplified 1.25x and mirrored when facing left.
               float tiltFactor = this.facing == -1 ? -1.25F : 1.25F;
               this.anchorNode.setRotation(tiltFactor * this.tiltAngle);
            } else if(this.tiltAngle != 0.0F) {
               this.tiltAngle = 0.0F;
               this.setRotation(0.0F);
               this.anchorNode.setRotation(0.0F);
            }

            if((this.chargePower = ((ChargeNode)this.anchorNode).getPower()) > 0.0F) {
               this.timer += dt;
               // Animations 91 and 92 swap on each finish depending on isBusy.
               if(this.animationFinished) {
                  if(this.isBusy()) {
                     this.stopActionAt(91, false);
                     this.queueActionAt(92, 30);
                     this.doNextAction(92);
                  } else {
                     this.stopActionAt(92, false);
                     this.queueActionAt(91, 30);
                     this.doNextAction(91);
                  }
               }

               // Ease the height towards the charge-dependent target
               float target = Math.min(this.timer * 10.0F, this.chargePower * 20.0F);
               float current = this.actionTimer;
               if(current < target) {
                  if(!((this.actionTimer = current + dt * 10.0F) > target)) {
                     this.syncPosition();
                     return;
                  }
               } else {
                  // When height already equals the target, syncPosition is skipped.
                  if(!(current > target)) {
                     return;
                  }
                  if(!((this.actionTimer = current - dt * 10.0F) < target)) {
                     this.syncPosition();
                     return;
                  }
               }
               this.actionTimer = target;
               this.syncPosition();
               return;
            }

            // Once power drops, timer is reset to 0 and counts down. The state is left only after
            // 0.5 s without power: to 3 while tilting, otherwise to 5.
            if(this.timer > 0.0F) {
               this.timer = 0.0F;
            }
            if((this.timer -= dt) < -0.5F) {
               if(this.tiltMode != 0) {
                  this.changeState(3);
                  return;
               }
               this.changeState(5);
               return;
            }
            return;
         case 30:
            // Height oscillates between 2.5 and 5.5.
            this.actionTimer = (float)Math.sin((this.timer += dt) * 2.0F) * 1.5F + 4.0F;
            this.actorData.intensity = 1.0F;
            // After 30 s the actor jumps 87.5 units ahead in its facing direction. The push
            // applies only if the jump actually left state 30.
            if(this.stateTime >= 30.0F) {
               CGGeometry.CGPoint point = this.position2;
               float x = point.x;
               this.jumpTo(null, 1, this.facing == 1 ? x + 87.5F : x - 87.5F, point.y, 0.0F);
               if(this.state != 30) {
                  this.applyPush(5.0F, 7);
                  return;
               }
            }
            return;
         case 31: {
            // Gravity acts at 20% strength during this arc.
            float speed = this.verticalSpeed -= this.world.getGravity() * 0.2F * dt;
            // Height is clamped at 0, but landing is checked below against timer, which holds the
            // landing height for this arc.
            if((this.actionTimer += speed * dt) < 0.0F) {
               this.actionTimer = 0.0F;
            }

            // Move towards the target point on both axes without overshooting
            CGGeometry.CGPoint current = this.position2;
            CGGeometry.CGPoint target = this.position;
            float x = current.x;
            if(x < target.x) {
               current.x = x + this.moveSpeed * dt * this.directionX;
               if(current.x > target.x) {
                  current.x = target.x;
               }
            } else if(x > target.x) {
               current.x = x - this.moveSpeed * dt * this.directionX;
               if(current.x < target.x) {
                  current.x = target.x;
               }
            }

            // Depth is recomputed only when the rounded row changes, not on every vertical step.
            int previousRow = Math.round(current.y);
            current = this.position2;
            target = this.position;
            float y = current.y;
            if(y < target.y) {
               current.y = y + this.moveSpeed * dt * this.directionY;
               if(current.y > target.y) {
                  current.y = target.y;
               }
            } else if(y > target.y) {
               current.y = y - this.moveSpeed * dt * this.directionY;
               if(current.y < target.y) {
                  current.y = target.y;
               }
            }

            this.syncPosition();
            if(Math.round(this.position2.y) != previousRow) {
               this.updateDepth();
            }

            // Landing counts only while falling. It snaps to the target point, then picks a
            // follow-up in a fixed order: an unlocked Seat, then a SpeedGauge that accepts the
            // bounce, then a Mount, else state 5. A landing height of 0 means ground, which goes
            // to state 6.
            if(this.verticalSpeed < 0.0F) {
               float height = this.actionTimer;
               float ground = this.timer;
               if(height <= ground) {
                  this.actionTimer = ground;
                  this.position2.set(this.position);
                  if(this.timer > 0.0F) {
                     ActorNode node = this.actorData.node;
                     if(node.content instanceof Seat && !node.isLocked()) {
                        this.sitDown();
                        return;
                     }
                     ActorNode gaugeNode = this.actorData.node;
                     if(gaugeNode.content instanceof SpeedGauge && this.tryBounce(gaugeNode, 0.0F, -600.0F)) {
                        return;
                     }
                     if(this.actorData.node.content instanceof Mount) {
                        this.mount();
                        return;
                     }
                     this.changeState(5);
                     return;
                  }
                  this.changeState(6);
                  return;
               }
            }
            return;
         }
         case 32: {
            // The first push fires as soon as timer is at or below 0, then repeats every 4 s.
            if((this.timer -= dt) <= 0.0F) {
               this.applyPush(1.6666666F, 6);
               this.timer = 4.0F;
            }

            // Each finished animation swaps to the partner of the playing pair, 95/96 or 97/98, by
            // isBusy.
            if(this.animationFinished) {
               if(this.isBusy()) {
                  if(this.isPlaying(this.frameTable.get(95))) {
                     this.stopActionAt(95, false);
                     this.queueActionAt(96, 30);
                  } else {
                     this.stopActionAt(97, false);
                     this.queueActionAt(98, 30);
                  }
               } else if(this.isPlaying(this.frameTable.get(96))) {
                  this.stopActionAt(96, false);
                  this.queueActionAt(95, 30);
               } else {
                  this.stopActionAt(98, false);
                  this.queueActionAt(97, 30);
               }
               this.animationFinished = false;
            }

            StateMachine machine = this.actorData;
            // Node content must be Holdable here. The state ends on a drop below offsetY -70,
            // after 15 s, or when holding stops.
            if(!(machine.offsetY < -70.0F) && !(this.stateTime > 15.0F) && ((Holdable)machine.node.content).isHolding()) {
               return;
            }
            this.changeState(33);
            return;
         }
         case 33:
            this.updateMode(dt);
            // The animation set is rebuilt only when nothing is pending and the last one finished.
            // lastFacing2 records the facing2 it was built for.
            if(this.pendingCount == 0 && this.animationFinished) {
               this.stopAnimationSet(this.currentFrame2, false);
               this.lastFacing2 = this.facing2;
               this.queueAction(this.currentFrame2 = this.resolveFrame(), 30);
               this.applyAnimationSet(this.currentFrame2);
               this.animationFinished = false;
            }
            this.updateSwing(dt);
            this.updatePhysics(dt);
            // After 5 s this also falls through to changeState(1).
            if(this.stateTime >= 5.0F) {
               break;
            }
            return;
         case 34: {
            float dirX = this.directionX;
            if(dirX != 0.0F || this.directionY != 0.0F) {
               CGGeometry.CGPoint point = this.position2;
               float x = point.x;
               float speed = this.moveSpeed;
               point.x = x + speed * 0.1F * dirX * dt;
               point.y += speed * 0.1F * this.directionY * dt;
            }

            float elapsed = this.stateTime;
            // During the first 0.09 s vertical speed is damped by 10% per update. Height is kept
            // at 10 or more.
            if(elapsed < 0.09F) {
               float damped = this.verticalSpeed *= 0.9F;
               if((this.actionTimer *= damped * dt) < 10.0F) {
                  this.actionTimer = 10.0F;
               }
            } else {
               if(!(elapsed < 0.18F)) {
                  // At 0.18 s the speed stored in timer becomes the launch speed. The gauge is
                  // reset and the actor leaves for state 5.
                  this.verticalSpeed = this.timer;
                  ((SpeedGauge)this.actorData.node.content).setLevel(0.0F);
                  this.changeState(5);
                  this.applyPush(0.5F, 10);
                  return;
               }
               // Rises linearly from 10 to 20 over the second 0.09 s. At elapsed 0.135 it is 15,
               // so the gauge level below is 5.
               this.actionTimer = (elapsed - 0.09F) * 10.0F / 0.09F + 10.0F;
            }
            ((SpeedGauge)this.actorData.node.content).setLevel(20.0F - this.actionTimer);
            this.syncPosition();
            return;
         }
         case 35: {
            // Over 0.2 s, height is 40p plus a hump of (1 - (p - 0.7)²) * 13.2. At p = 0 that is
            // 6.732; at p = 1 it is 40 + 12.012 = 52.012.
            float progress = Math.min(1.0F, this.stateTime / 0.2F);
            float base = this.actionTimer = progress * 40.0F;
            float offset = progress - 0.7F;
            this.actionTimer = base + (1.0F - offset * offset) * 0.33F * 40.0F;
            this.position2.x += this.moveSpeed * dt;
            this.syncPosition();
            if(this.stateTime >= 0.2F) {
               this.verticalSpeed = 200.0F;
               this.world.effects.trigger(29);
               this.changeState(5);
               return;
            }
            return;
         }
         case 36:
            if(this.tiltMode != 0) {
               this.updateTilt(dt);
            } else if(this.tiltAngle != 0.0F) {
               this.tiltAngle = 0.0F;
               this.setRotation(0.0F);
            }

            if(((HoverNode)this.anchorNode).isActive()) {
               float elapsed = this.timer += dt;
               // While tilting, there is no bobbing and drift stays 0, so position only resyncs.
               if(this.tiltMode == 0) {
                  this.hoverPhase += dt;
                  // Hover height bobs around a target that rises over time
                  float target = Math.min(elapsed * 10.0F, 75.0F) + (float)Math.sin(this.hoverPhase) * 5.0F;
                  float current = this.actionTimer;
                  if(current < target) {
                     if((this.actionTimer = current + dt * 10.0F) > target) {
                        this.actionTimer = target;
                     }
                     this.syncPosition();
                  } else if(current > target) {
                     if((this.actionTimer = current - dt * 10.0F) < target) {
                        this.actionTimer = target;
                     }
                     this.syncPosition();
                  }

                  // Drift is applied per update and is not scaled by dt. Facing follows its sign;
                  // a drift of exactly 0 keeps the current facing.
                  drift = (float)Math.cos(this.hoverPhase) * 3.5F;
                  if(drift < 0.0F) {
                     this.facing = -1;
                     this.updateDepth();
                  } else if(drift > 0.0F) {
                     this.facing = 1;
                     this.updateDepth();
                  }
               }
               CGGeometry.CGPoint point = this.position2;
               point.set(point.x + drift, point.y);
               this.syncPosition();
               return;
            }

            // Same 0.5 s grace period as state 29 once the hover node stops being active.
            if(this.timer > 0.0F) {
               this.timer = 0.0F;
            }
            if((this.timer -= dt) < -0.5F) {
               if(this.tiltMode != 0) {
                  this.changeState(3);
                  return;
               }
               this.changeState(5);
               return;
            }
            return;
         default:
            return;
         }
         this.changeState(1);
      } else {
         NodeObject content = this.actorData.node.content;
         if(!(content instanceof Transporter)) {
            return;
         }
         Transporter transporter = (Transporter)content;
         if(transporter.isReady()) {
            this.changeState(1);
            transporter.release(this);
         }
      }
   }

   /**
    * Both ids must be present in frameTable, because the base record is read without a null check.
    */
   private void blendFrames(int first, int second) {
      ActionManager.ActionRecord base = this.frameTable.get(first);
      ActionManager.ActionRecord overlay = this.frameTable.get(second);
      this.mergeFrames(base, overlay);
   }

   private void updateSquash(float dt) {
      float progress = this.stateTime / 0.13F;
      // This equals -10p² + 60p + 32.5. It starts at 32.5 and peaks at 122.5 when p = 3 (stateTime
      // 0.39). It falls to 0 at p = 6.5 (0.845 s) and is clamped there until the state ends after
      // p = 9 (about 1.17 s).
      this.actionTimer = (progress * progress - progress * 6.0F - 3.25F) * -10.0F;
      if(this.actionTimer < 0.0F) {
         this.actionTimer = 0.0F;
      }

      if(progress > 9.0F) {
         this.changeState(1);
      } else {
         this.updateShadow();
         this.syncPosition();
      }

   }

   private int[][] getFrameTable() {
      int[][] table;
      // Kinds without a case, such as 11, use DEFAULT_FRAMES. Kind 14 switches tables by facing2.
      switch(this.actorData.getKind()) {
      case 2:
         table = ActionManager.KIND_2_FRAMES;
         break;
      case 3:
         table = ActionManager.KIND_3_FRAMES;
         break;
      case 4:
         table = ActionManager.KIND_4_FRAMES;
         break;
      case 5:
         table = ActionManager.KIND_5_FRAMES;
         break;
      case 6:
         table = ActionManager.KIND_6_FRAMES;
         break;
      case 7:
         table = ActionManager.KIND_7_FRAMES;
         break;
      case 8:
         table = ActionManager.KIND_8_FRAMES;
         break;
      case 9:
         table = ActionManager.KIND_9_FRAMES;
         break;
      case 10:
         table = ActionManager.KIND_10_FRAMES;
         break;
      case 12:
         table = ActionManager.KIND_12_FRAMES;
         break;
      case 13:
         table = ActionManager.KIND_13_FRAMES;
         break;
      case 14:
         if(this.facing2 == 2) {
            table = ActionManager.KIND_14_ALT_FRAMES;
         } else {
            table = ActionManager.KIND_14_FRAMES;
         }
         break;
      case 15:
         table = ActionManager.KIND_15_FRAMES;
         break;
      default:
         table = ActionManager.DEFAULT_FRAMES;
      }

      return table;
   }

   // Copies the base record into currentFrame, then overrides every part the overlay sets
   private void mergeFrames(ActionManager.ActionRecord base, ActionManager.ActionRecord overlay) {
      // currentFrame is created once and then reused. Every merge overwrites it in place and
      // shares the base and overlay lists by reference. Its initial duration is replaced by
      // base.duration right away.
      if(this.currentFrame == null) {
         this.currentFrame = new ActionManager.ActionRecord(Float.POSITIVE_INFINITY, true, false);
      }

      this.currentFrame.duration = base.duration;
      this.currentFrame.startActions = base.startActions;
      this.currentFrame.startFrame = base.startFrame;
      this.currentFrame.loopActions = base.loopActions;
      this.currentFrame.midFrame = base.midFrame;
      this.currentFrame.midActions = base.midActions;
      this.currentFrame.midData = base.midData;
      this.currentFrame.offset = base.offset;
      this.currentFrame.endActions = base.endActions;
      this.currentFrame.endFrame = base.endFrame;
      this.currentFrame.tag = base.tag;
      this.currentFrame.tailActions = base.tailActions;
      this.currentFrame.tailData = base.tailData;
      this.currentFrame.tailMode = base.tailMode;
      List<CCAction> actions;
      if(overlay.startActions != null) {
         actions = overlay.startActions;
         this.currentFrame.startActions = actions;
      }

      if(overlay.startFrame != null) {
         this.currentFrame.startFrame = overlay.startFrame;
      }

      if(overlay.loopActions != null) {
         actions = overlay.loopActions;
         this.currentFrame.loopActions = actions;
      }

      // Mid actions and mid data are replaced together, so an overlay with only midData clears
      // midActions. Tail fields follow only when the overlay also sets mid fields.
      if(overlay.midActions != null || overlay.midData != null) {
         actions = overlay.midActions;
         this.currentFrame.midActions = actions;
         this.currentFrame.midData = overlay.midData;
         if(overlay.midFrame != null) {
            this.currentFrame.midFrame = overlay.midFrame;
         }

         if(overlay.tailActions != null || overlay.tailData != null) {
            this.currentFrame.tailData = overlay.tailData;
            actions = overlay.tailActions;
            this.currentFrame.tailActions = actions;
            this.currentFrame.tailMode = overlay.tailMode;
         }
      }

      if(overlay.offset != null) {
         this.currentFrame.offset = overlay.offset;
      }

      if(overlay.endActions != null) {
         actions = overlay.endActions;
         this.currentFrame.endActions = actions;
      }

      if(overlay.endFrame != null) {
         this.currentFrame.endFrame = overlay.endFrame;
      }
   }

   private void updateFacing() {
      int direction;
      // An equal x keeps the current facing. Depth is updated only on an actual change.
      if(this.focusTarget.targetX > this.position2.x) {
         direction = 1;
      } else if(this.focusTarget.targetX == this.position2.x) {
         direction = this.facing;
      } else {
         direction = -1;
      }

      if(this.facing != direction) {
         this.facing = direction;
         this.updateDepth();
      }

   }
}
