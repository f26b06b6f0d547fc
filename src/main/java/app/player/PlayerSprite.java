package app.player;

import android.util.SparseArray;
import cloud.Actor;
import app.cloud.ActorNode;
import app.cloud.AssetProvider;
import app.cloud.CarrierPet;
import app.game.CollisionGrid;
import app.cloud.Hittable;
import app.cloud.SaveableNode;
import app.cloud.SpeedGauge;
import app.cloud.Steerable;
import app.config.Animator;
import control.ActionManager;
import app.effects.AnimatedFadeSprite;
import app.effects.BaseSprite;
import app.effects.FadingSprite;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import extras.Attachment;
import game.FocusModes;
import app.game.GameWorld;
import app.game.Locatable;
import states.StateHandler;
import ui.TooltipLabelFactory;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;

public class PlayerSprite extends CCSprite implements SaveableNode, Locatable, Steerable, CollisionGrid.CollisionListener, ActionEffect, Hittable {


	// Advances the active animator and drops it once it has finished.
	private void updateHeldTarget(float dt) {
	  Animator current = activeAnimator;
	  if (current == null) {
	    return;
	  }
	  boolean isActive = current.advance(dt, this);
	  if (!isActive) {
	    activeAnimator = null;
	  }
	  if (needsRedraw) {
	    int currentState = state;
	    // This holds only for states 1 and 2, and it runs even on the tick the animator finishes.
	    if (currentState != 27 && (currentState == 1 || currentState == 2)) {
	      changeState(27);
	    }
	  }
	}

	// Restores the current state from a stream.
	private void readNetState(DataInputStream in) throws IOException {
	  // The values read after the state int depend on the state: 2 reads two floats, 21, 29 and 36
	  // read one, 5 reads four in the order below, and every other state, 6 included, reads none.
	  // The writing side must use the same layout.
	  int currentState = in.readInt();
	  if (currentState != 2) {
	    if (currentState == 21) {
	      changeState(21);
	      actorData.setState(5);
	      ((Draggable) actorData.owner).setOffset(in.readFloat());
	    } else if (currentState != 29) {
	      if (currentState != 36) {
	        if (currentState != 5) {
	          if (currentState == 6) {
	            // State 6 reads nothing more and picks a fresh speed in [0, 0.5).
	            velocityX = world.random.nextFloat() * 0.5F;
	            changeState(6);
	          }
	        } else {
	          velocityX = in.readFloat();
	          accelY = in.readFloat();
	          heightVelocity = in.readFloat();
	          height = in.readFloat();
	          changeState(5);
	        }
	      } else {
	        float value = in.readFloat();
	        // A negative value means the node is gone and the pet falls back to state 1.
	        if (value >= 0.0F) {
	          attachInteractionNode(animator);
	          cooldown = value;
	          ((TimerNode) anchorNode).setProgress(value);
	          // e.g. a value of 2 gives min(75, 20) + sin(2) * 5, about 24.5.
	          height = Math.min(75.0F, cooldown * 10.0F) + (float) Math.sin(value) * 5.0F;
	          syncPosition();
	        } else {
	          changeState(1);
	        }
	      }
	    } else {
	      float value = in.readFloat();
	      if (value >= 0.0F) {
	        attachFoodNode(animator);
	        cooldown = value;
	        ((Chain) anchorNode).setGrowth(value);
	        growthRate = ((Chain) anchorNode).getGrowthRate();
	        // Height is capped by the growth rate, e.g. rate 2 and cooldown 5 give min(40, 50) =
	        // 40.
	        height = Math.min(growthRate * 20.0F, cooldown * 10.0F);
	        syncPosition();
	      } else {
	        changeState(1);
	      }
	    }
	  } else {
	    moveTo(in.readFloat(), in.readFloat());
	  }
	}

	// Picks a new random sound cooldown and plays the sleeping sounds.
	private void rollSpawnDelay() {
	  // The delay falls in [7, 12) seconds.
	  soundCooldown = world.random.nextFloat() * 5.0F + 7.0F;
	  int distance = SoundManager.getInstance().getDistanceFactor(this, 50);
	  playEffect(SoundManager.sleepingSounds, 1, 0.5F, distance);
	}

	// Creates the overlay effect for the given id without a time limit.
	private void startEffect(int i) {
	  // An infinite duration keeps the effect until it is replaced or cleared.
	  float duration = Float.POSITIVE_INFINITY;

	  createEffect(i, duration);
	}

	// Attaches the pet to the given gauge node if it is close enough.
	private boolean tryKnockback(ActorNode with, float dx, float dy) {
	  // Already attached in state 34, so a second gauge contact is ignored.
	  if (state == 34) {
	    return false;
	  }

	  CGGeometry.CGPoint targetPosition = with.getPosition();
	  float x = targetPosition.x - position.x;
	  float y = targetPosition.y - position.y;
	  // In state 5 a gauge more than 20 units ahead in the direction of travel is rejected, so the
	  // pet only latches onto gauges beside or behind it.
	  if (state == 5) {
	    if ((velocityX > 0.0F && x > 20.0F) || (velocityX < 0.0F && x < -20.0F)) {
	      return false;
	    }
	  }

	  // 1600 is 40 squared, so only gauges within 40 units are taken.
	  if (x * x + y * y > 1600.0F) {
	    return false;
	  }

	  // The caller passes a dy of -275 or lower, so this is positive, e.g. dy = -275 gives a
	  // cooldown of 206.25.
	  cooldown = -0.75F * dy;
	  heightVelocity = 0.0F;
	  dragY = 1.0F;
	  dragRange = 0.0F;
	  // Depth is only re-sorted when the rounded y actually changes after snapping 11 units below
	  // the gauge.
	  int oldPosition = Math.round(position.y);
	  position.set(with.getPosition());
	  position.y += -11.0F;
	  syncPosition();
	  if (oldPosition != Math.round(position.y)) {
	    updateDepth();
	  }

	  actorData.target = with;
	  changeState(34);

	  SpeedGauge gauge = (SpeedGauge) with.actor;
	  // When the gauge takes the pet, a small dx becomes 0 so it stays put, while a dx of 180 or
	  // more releases it again.
	  if (gauge.tryAttach(this)) {
	    if (Math.abs(dx) < 180.0F) {
	      dx = 0.0F;
	    } else {
	      gauge.releaseOwner(this);
	    }
	  } else if (Math.abs(dx) < 180.0F) {
	    // A free pet is pushed away at 180 or more, e.g. dx = 90 becomes 180 and dx = -30 becomes
	    // -180.
	    dx = Math.signum(dx) * 180.0F;
	    // signum(0) is 0, so a dx of exactly 0 takes its sign from the facing direction instead.
	    if (dx == 0.0F) {
	      if (facing == 1) {
	        dx = 180.0F;
	      } else {
	        dx = -180.0F;
	      }
	    }
	  }

	  velocityX = dx;
	  accelY = dy;
	  actorData.moveBy(2, 2, 2);

	  return true;
	}

	// Replaces the overlay effect shown on top of the sprite.
	private void createEffect(int i, float duration) {
	  if (overlaySprite != null) {
	    clearOverlay();
	  }

	  // Only ids 5, 6 and 10 create an overlay, and any other id leaves the sprite with none after
	  // clearing.
	  if (i != 5) {
	    if (i != 6) {
	      if (i != 10) {
	        return;
	      }
	      overlaySprite = new FadingSprite(world.getSpriteParent(), facing == 1);
	      addChild(overlaySprite, 2);
	      return;
	    }
	  }

	  // The effect is flipped unless the wind blows against the facing direction.
	  if (world.getWindSpeed() <= 0.0F || facing != -1) {
	    if (world.getWindSpeed() >= 0.0F || facing != 1) {
	      overlaySprite = new AnimatedFadeSprite(world.getSpriteParent(), duration, true, actorData.speed != 0.0F);
	      addChild(overlaySprite, 2);
	      return;
	    }
	  }

	  overlaySprite = new AnimatedFadeSprite(world.getSpriteParent(), duration, false, actorData.speed != 0.0F);
	  addChild(overlaySprite, 2);
	}

	// Swaps some animation ids for their alternatives while busy.
	private int mapAnimationId(int i) {
	  if (isBusy()) {

	    if (i == 54) {
	      i = 66;
	    } else if (i == 55) {
	      i = 60;
	    }
	  }

	  return i;
	}

	// Stops every action with the given tag on the sprite.
	private void stopActionsByTag(CCSprite sprite, int tag) {
	  // Several actions can share a tag and each call stops one, so this loops until none is left.
	  while (sprite.getActionByTag(tag) != null) {
	    sprite.stopActionByTag(tag);
	  }
	}

	// Applies the animation set stored under the given id.
	private void playEffectAt(int i) {
	  applyAnimationSet(frameTable.get(i));
	}

	// Queues and plays the busy or idle animation set.
	private void updateDisplayFrames() {
	  int i = 62;
	  if (!isBusy()) {
	    i = 8;
	  }

	  // Priority 30 only replaces a queued record whose priority is 30 or lower.
	  scheduleEffect(i, 30);
	  playEffectAt(i);

	  // The shadow is only ever enlarged here and is never set back to the small frame.
	  if (baseRadius > 0.25F) {
	    shadowSprite.setDisplayFrame(assets.sprites.largeShadowFrame());
	  }
	}

	// Moves 50 units ahead in the facing direction.
	private void dashForward() {
	  float offset = facing == 1 ? 50.0F : -50.0F;
	  moveTowards(null, 1, position.x + offset, position.y, 0.0F);
	}

	// Stops all tracked tagged actions on the sprite and its parts.
	private void clearActiveTags() {
	  // A tagged action may run on any part, so every part is searched for each tag.
	  for (int tag : activeTags) {
	    stopActionsByTag(this, tag);
	    stopActionsByTag(shadowSprite, tag);
	    stopActionsByTag(extraSprite, tag);
	    stopActionsByTag(tailSprite, tag);
	    stopActionsByTag(bodySprite, tag);
	  }

	  activeTags.clear();

	  frameFlag = true;
	  isPaused = true;
	}

	private void resetPhase() {
	  cancelAction(1);
	}

	// True if the record carries any of the low five flag bits.
	private boolean hasCollisionFlag(ActionManager.ActionRecord e) {
	  int flag = e.tag;
	  // Same as (flag & 31) != 0, e.g. tag 32 gives false and tag 33 gives true.
	  return (flag & 1) != 0 ||
	          (flag & 2) != 0 ||
	          (flag & 4) != 0 ||
	          (flag & 8) != 0 ||
	          (flag & 16) != 0;
	}

	// Puts the parts back to their default placement, rotation and scale.
	private void resetPositions() {
	  // Both points are made once from ActionManager.origin and reused on later calls.
	  if (headPoint == null) {
	    headPoint = new CGGeometry.CGPoint();
	    headPoint.set(ActionManager.origin);

	    homeOffset = new CGGeometry.CGPoint();
	    homeOffset.set(ActionManager.origin);
	  }

	  placeSprites(headPoint);
	  shadowSprite.setRotation(0.0F);
	  setSpritePosition(homeOffset);
	  bodySprite.setRotation(0.0F);
	  extraSprite.setScale(1.0F);

	  // The sprite itself goes back to its tilt, not to 0 as the parts do.
	  setRotation(tiltAngle);
	}

	// Stops the effect in the given slot, if any.
	private void cancelAction(int i) {
	  // The slot must be 0 to 2, the size of effects.
	  Effect e = effects[i];
	  if (e != null) {
	    e.stop(2);
	  }
	}

	// Checks whether an action with the record's tag is running or tracked.
	private boolean isActionRunning(ActionManager.ActionRecord e) {
	  if (getActionByTag(e.tag) != null) {
	    return true;
	  }
	  // Tags in activeTags count as running even when no action with that tag is attached to the
	  // sprite itself.
	  return activeTags.contains(e.tag);
	}

	private void resetLayout() {
	  tailSprite.setPosition(35.0F, 35.0F);
	  tailSprite.setAnchorPoint(0.5F, 0.5F);
	}

	// Queues the animation set stored under the given id with a priority.
	private void scheduleEffect(int i, int i1) {
	  queueAction(frameTable.get(i), i1);
	}

	// Restores the stored display frames of the sprite and its parts.
	private void applyDisplayFrames() {
	  if (frame != null) {
	    setDisplayFrame(frame);
	  }

	  if (tailFrame != null) {
	    shadowSprite.setDisplayFrame(tailFrame);
	  }

	  if (tailPartFrame != null) {
	    tailSprite.setDisplayFrame(tailPartFrame);
	  }

	  if (bodyFrame != null) {
	    bodySprite.setDisplayFrame(bodyFrame);
	  }

	  if (deadFrame != null) {
	    extraSprite.setDisplayFrame(deadFrame);
	  }
	}

	// Keeps the queued record unless one with a higher priority is waiting.
	private void queueAction(ActionManager.ActionRecord e, int i) {
	  if (currentAction != null) {
	    // An equal priority replaces the record, and a rejected record keeps its old priority
	    // field.
	    if (currentAction.priority > i) {
	      return;
	    }
	  }

	  e.priority = i;
	  currentAction = e;
	}

	// Reacts to the last collider once it is at or above the pet's height.
	private void updateTargetCollision() {
	  Locatable with = lastCollider;
	  if (with != null) {
	    if (with.getElevation() >= height) {
	      if (lastCollider instanceof ActorNode) {
	        ActorNode node = (ActorNode) lastCollider;
	        Actor actor = node.actor;
	        if (actor instanceof CarrierPet) {
	          CGGeometry.CGPoint p = node.getPosition();

	          float offX = p.x - position.x;
	          float offY = p.y - position.y;
	          float len = (float) Math.sqrt(offX * offX + offY * offY);

	          float radius = node.getRadius();

	          // The pet walks onto a carrier only when inside its radius and the carrier holds
	          // nothing, otherwise it backs off.
	          if (!(len > radius) && ((CarrierPet) node.actor).getCarried() == null) {
	            moveTowards(node, 0, p.x, p.y, 14.0F);
	          } else {
	            // If both offsets are 0, choose a random horizontal offset.
	            if (offX == 0.0F && offY == 0.0F) {
	              // This gives a value in [0.5, 1.5), and values above 1 are folded to (-1, -0.5],
	              // so the length is never 0.
	              offX = world.random.nextFloat() + 0.5F;
	              if (offX > 1.0F) {
	                offX = 0.5F - offX;
	              }
	              len = Math.abs(offX);
	            }

	            // Step back to a point just outside the node's radius.
	            float reach = radius + 40.0F;
	            float ty = p.y - reach * 0.5F * offY / len;
	            float tx = Math.max(0.0F, Math.min(p.x - reach * offX / len, world.getWidth()));
	            ty = Math.max(0.0F, Math.min(ty, world.getHeight()));

	            actorData.target = null;
	            // The pet only moves if the new point lies farther from the node than it does now
	            // on either axis.
	            if (Math.abs(p.x - tx) > Math.abs(offX) || Math.abs(p.y - ty) > Math.abs(offY)) {
	              moveTowards(node, 1, tx, ty, 0.0F);
	            }
	          }
	        } else if (actor instanceof SpeedGauge) {
	          float speedY = accelY;
	          if (speedY < 0.0F) {
	            // The fall speed is floored to at least 275 downward, e.g. -100 becomes -275 while
	            // -400 stays.
	            tryKnockback(node, velocityX, speedY > -275.0F ? -275.0F : speedY);
	          }
	        }
	      }
	    }

	    // The collider is used up after one call whether or not it triggered anything.
	    lastCollider = null;
	  }
	}

	// Runs the record's actions and frames on the sprite and its parts.
	private void runAnimationSet(ActionManager.ActionRecord e) {
	  // A running record is not restarted, which keeps the animation from resetting every frame.
	  if (isActionRunning(e)) {
	    return;
	  }
	  // Only records with one of the low five tag bits are tracked, so only those are stopped by
	  // clearActiveTags.
	  if (hasCollisionFlag(e)) {
	    activeTags.add(e.tag);
	  }

	  applyFrame(this, e.selfActions, e.selfFrame);
	  applyFrame(shadowSprite, e.shadowActions, e.shadowFrame);
	  applyFrame(bodySprite, e.bodyActions, e.bodyFrame);
	  applyFrame(tailSprite, e.tailActions, e.tailFrame);
	  applyFrame(extraSprite, e.extraActions, e.extraFrame);

	  if (e.placePoint != null) {
	    placeSprites(e.placePoint);
	  }
	  if (e.spritePoint != null) {
	    setSpritePosition(e.spritePoint);
	  }

	  Anchor anchor = new Anchor();
	  anchor.setTag(e.tag);
	  anchor.bind(this, bodySprite, shadowSprite, extraSprite, tailSprite);
	  anchor.setRecord(e);
	  runAction(anchor);

	  // The tail is always shown, and the extra part follows the record.
	  tailSprite.setVisible(true);
	  extraSprite.setVisible(e.visible);
	}

	public PlayerSprite(ActionManager actionManager, AssetProvider assetProvider, GameWorld gameWorld, int index) {
		assets = actionManager;
		world = gameWorld;

		actorData = new StateMachine(this);
		initIdSet();

		actionHandler = new ActionHandler(this);

		this.index = index;
	    // Building a sprite resets the world's shared timers.
	    world.timers.reset();

		animator = assetProvider;

		fxMap = new SparseArray<Float>();

		// Set last so code checking this flag sees a fully built sprite.
		initializing = false;
	}

	public static float HIT_SPEED_SCALE = 0.8F;

	public static float RECOIL_SCALE = 0.2F;

	public static float NEAR_DISTANCE = 50.0F;

	/**
	 * 500 units, squared.
	 */
	public static float SQUARED_RANGE = 250000.0F;

	public static float SMALL_OFFSET = 25.0F;

	public static float TIME_SCALE;

	private static HashSet<Integer> ANIM_IDS;

	private static float DEFAULT_OFFSET = 3.0F;

	private static float SPEED_DECAY = 0.5F;

	public static float WALK_SPEED = 50.0F;

	public static float FLEE_RANGE = 200.0F;

	public static float PANIC_MULTIPLIER = 1.5F;

	public static float MAX_SPEED = 150.0F;

	private float growthRate;

	private boolean hasTarget;

	private ActionManager.ActionRecord currentFrame;

	private Animator activeAnimator;

	private ActionManager.ActionRecord pendingState;

	private int canChangeTo;

	private ActionManager.ActionRecord heldItem;

	private ActionManager.ActionRecord queuedFrame;

	private CGGeometry.CGPoint headPoint;

	private CGGeometry.CGPoint homeOffset;

	public float[][] partValues = new float[5][3];

	private int frameCounter = 0;

	private long startTime = 0L;

	private float[][] savedPartValues = new float[5][3];

	private int frameIndex = 0;

	private CCSprite bodySprite = null;

	private CCSprite shadowSprite = null;

	private CCSprite outlineSprite = null;

	private CCSprite tailSprite = null;

	private CCSprite bodyContainer = null;

	private CCSprite backSprite = null;

	private CCNode anchorNode = null;

	private CCSprite extraSprite = null;

	private BaseSprite overlaySprite = null;

	private TooltipLabelFactory tooltip = null;

	private boolean initializing = true;

	private boolean detached = false;

	int index = -1;

	private CGGeometry.CGPoint renderPosition = new CGGeometry.CGPoint();

	private CGGeometry.CGPoint position = new CGGeometry.CGPoint();

	private CGGeometry.CGPoint lastPosition = new CGGeometry.CGPoint();

	private CGGeometry.CGPoint moveTarget = new CGGeometry.CGPoint();

	private CGGeometry.CGPoint startPosition = new CGGeometry.CGPoint();

	private CGGeometry.CGPoint offsetPoint = new CGGeometry.CGPoint();

	private CGGeometry.CGPoint scratchPoint = new CGGeometry.CGPoint();

	private float tiltSpeed = 0.0F;

	private float tiltAngle = 0.0F;

	private float scaleLimit = 1.1F;

	int facing = -1;

	int state = 0;

	StateHandler stateHandler = null;

	private boolean held = false;

	private boolean thrown = false;

	boolean enabled = true;

	GameWorld world = null;

	private CCSpriteFrame frame = null;

	private CCSpriteFrame tailPartFrame = null;

	private CCSpriteFrame bodyFrame = null;

	private CCSpriteFrame tailFrame = null;

	private CCSpriteFrame deadFrame = null;

	private boolean hasFrames = false;

	private int phase = 0;

	private float stateTime = 0.0F;

	private float baseScale = 0.66F;

	private float idleTimer = 0.0F;

	private float dashTimer = 0.0F;

	private float cooldown = 0.0F;

	private float velocityX = 0.0F;

	private float accelY = 0.0F;

	private float dragY = 0.0F;

	private float dragRange = 0.0F;

	private float anchorX = 0.0F;

	private float anchorY = 0.0F;

	boolean needsRedraw = false;

	private Attachment attachment = null;

	private String animName = "";

	private float restTimer = 0.0F;

	private float restDuration = 0.0F;

	private int restCount = 0;

	private boolean grounded = false;

	private int targetId = -1;

	private int targetCount = 0;

	private float alphaValue = 0.0F;

	private SparseArray<ActionManager.ActionRecord> frameTable = new SparseArray<>();

	private int tagCounter = 0;

	private HashSet<Integer> activeTags = new HashSet<>();

	private CGGeometry.CGPoint basePoint = new CGGeometry.CGPoint();

	private CGGeometry.CGPoint baseOffset = new CGGeometry.CGPoint();

	private float height = 0.0F;

	private float heightVelocity = 0.0F;

	FocusModes.FocusTarget focusTarget = FocusModes.DEFAULT;

	private float actionTimer = 0.0F;

	private float threshold = 0.0F;

	private float effectCountdown = 0.0F;

	private float cooldownTimer = 0.0F;

	private float waitTimer = 0.0F;

	float ageSeconds = 0.0F;

	float ageLimit = 0.0F;

	private float fadeTimer = 0.0F;

	private int opacity = 255;

	private CGGeometry.CGPoint lastPoint = new CGGeometry.CGPoint();

	private float lastPointTime = 0.0F;

	private ActionManager.ActionRecord currentAction = null;

	private boolean isPaused = false;

	private boolean frameFlag = false;

	private float actionEndTime = -2.0F;

	private int actionCount = 0;

	private Partner partner = null;

	private float swayTime = 0.0F;

	private float swayAmount = 0.0F;

	private Effect[] effects = new Effect[]{null, null, null};

	/**
	 * Kept the same length as effects so a slot index fits both arrays.
	 */
	private float[] effectTimers = new float[effects.length];

	private float baseRadius = 0.0F;

	private Locatable lastCollider = null;

	private boolean colliding = false;

	private float pushTimer = 0.0F;

	private float pushX = 0.0F;

	private float pushY = 0.0F;

	private CGGeometry.CGPoint pushPoint = new CGGeometry.CGPoint();

	private float pushStrength = 0.0F;

	private boolean pushing = false;

	private boolean canPush = true;

	private float restAngle = 0.0F;

	private CGGeometry.CGPoint restPoint = new CGGeometry.CGPoint();

	private int sleepStage = 0;

	private boolean awake = true;

	private float soundCooldown = 0.0F;

	private int soundCount = 0;

	private boolean soundPlaying = false;

	boolean jumpLocked = false;

	boolean walkLocked = false;

	boolean eatLocked = false;

	boolean sleepLocked = false;

	private float jumpTimer = 0.0F;

	private int jumpCount = 0;

	private float landX = 0.0F;

	private float landY = 0.0F;

	private int landCount = 0;

	private boolean landed = false;

	private boolean falling = false;

	ActionManager assets;

	final StateMachine actorData;

	final ActionHandler actionHandler;

	AssetProvider animator;

    SparseArray<Float> fxMap;

}
