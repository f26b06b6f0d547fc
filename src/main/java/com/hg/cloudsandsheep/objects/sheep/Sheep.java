package com.hg.cloudsandsheep.objects.sheep;

import android.util.SparseArray;
import app.effects.AnimatedFadeSprite;
import app.effects.BaseSprite;
import app.effects.FadingSprite;
import app.player.Growth;
import app.player.TimerNode;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.objects.AbstractItem;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject, ISoundObject {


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
	      mMind.setPlan(5);
	      ((Draggable) mMind.owner).setOffset(in.readFloat());
	    } else if (currentState != 29) {
	      if (currentState != 36) {
	        if (currentState != 5) {
	          if (currentState == 6) {
	            // State 6 reads nothing more and picks a fresh speed in [0, 0.5).
	            velocityX = mScene.random.nextFloat() * 0.5F;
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
	          triggerItemBroom(animator);
	          cooldown = value;
	          ((TimerNode) anchorNode).setProgress(value);
	          // e.g. a value of 2 gives min(75, 20) + sin(2) * 5, about 24.5.
	          height = Math.min(75.0F, cooldown * 10.0F) + (float) Math.sin(value) * 5.0F;
	          forcePositionUpdate();
	        } else {
	          changeState(1);
	        }
	      }
	    } else {
	      float value = in.readFloat();
	      if (value >= 0.0F) {
	        triggerItemBalloons(animator);
	        cooldown = value;
	        ((Growth) anchorNode).setGrowth(value);
	        growthRate = ((Growth) anchorNode).getGrowthRate();
	        // Height is capped by the growth rate, e.g. rate 2 and cooldown 5 give min(40, 50) =
	        // 40.
	        height = Math.min(growthRate * 20.0F, cooldown * 10.0F);
	        forcePositionUpdate();
	      } else {
	        changeState(1);
	      }
	    }
	  } else {
	    setTarget(in.readFloat(), in.readFloat());
	  }
	}

	// Picks a new random sound cooldown and plays the sleeping sounds.
	private void rollSpawnDelay() {
	  // The delay falls in [7, 12) seconds.
	  soundCooldown = mScene.random.nextFloat() * 5.0F + 7.0F;
	  int distance = Sounds.getInstance().calculatePriority(this, 50);
	  playEffect(Sounds.LIST_SLEEPING, 1, 0.5F, distance);
	}

	// Creates the overlay effect for the given id without a time limit.
	private void startEffect(int i) {
	  // An infinite duration keeps the effect until it is replaced or cleared.
	  float duration = Float.POSITIVE_INFINITY;

	  createEffect(i, duration);
	}

	// Attaches the pet to the given gauge node if it is close enough.
	private boolean tryKnockback(ItemSprite with, float dx, float dy) {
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
	  forcePositionUpdate();
	  if (oldPosition != Math.round(position.y)) {
	    updateDepth();
	  }

	  mMind.target = with;
	  changeState(34);

	  ItemTrampoline gauge = (ItemTrampoline) with.gameItem;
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
	  mMind.moveBy(2, 2, 2);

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
	      overlaySprite = new FadingSprite(mScene.getSpriteParent(), facing == 1);
	      addChild(overlaySprite, 2);
	      return;
	    }
	  }

	  // The effect is flipped unless the wind blows against the facing direction.
	  if (mScene.getWindSpeed() <= 0.0F || facing != -1) {
	    if (mScene.getWindSpeed() >= 0.0F || facing != 1) {
	      overlaySprite = new AnimatedFadeSprite(mScene.getSpriteParent(), duration, true, mMind.speed != 0.0F);
	      addChild(overlaySprite, 2);
	      return;
	    }
	  }

	  overlaySprite = new AnimatedFadeSprite(mScene.getSpriteParent(), duration, false, mMind.speed != 0.0F);
	  addChild(overlaySprite, 2);
	}

	// Swaps some animation ids for their alternatives while busy.
	private int mapAnimationId(int i) {
	  if (isDrenched()) {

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
	  if (!isDrenched()) {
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
	private boolean hasCollisionFlag(SheepGraphics.SheepAnimation e) {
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
	  // Both points are made once from SheepGraphics.origin and reused on later calls.
	  if (headPoint == null) {
	    headPoint = new CGGeometry.CGPoint();
	    headPoint.set(SheepGraphics.origin);

	    homeOffset = new CGGeometry.CGPoint();
	    homeOffset.set(SheepGraphics.origin);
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
	  AbstractAudioPlayer e = effects[i];
	  if (e != null) {
	    e.stop(2);
	  }
	}

	// Checks whether an action with the record's tag is running or tracked.
	private boolean isActionRunning(SheepGraphics.SheepAnimation e) {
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
	private void queueAction(SheepGraphics.SheepAnimation e, int i) {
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
	  ICollisionObject with = lastCollider;
	  if (with != null) {
	    if (with.getCollisionHeight() >= height) {
	      if (lastCollider instanceof ItemSprite) {
	        ItemSprite node = (ItemSprite) lastCollider;
	        AbstractItem actor = node.gameItem;
	        if (actor instanceof ItemPool) {
	          CGGeometry.CGPoint p = node.getPosition();

	          float offX = p.x - position.x;
	          float offY = p.y - position.y;
	          float len = (float) Math.sqrt(offX * offX + offY * offY);

	          float radius = node.getRadius();

	          // The pet walks onto a carrier only when inside its radius and the carrier holds
	          // nothing, otherwise it backs off.
	          if (!(len > radius) && ((ItemPool) node.gameItem).getCarried() == null) {
	            moveTowards(node, 0, p.x, p.y, 14.0F);
	          } else {
	            // If both offsets are 0, choose a random horizontal offset.
	            if (offX == 0.0F && offY == 0.0F) {
	              // This gives a value in [0.5, 1.5), and values above 1 are folded to (-1, -0.5],
	              // so the length is never 0.
	              offX = mScene.random.nextFloat() + 0.5F;
	              if (offX > 1.0F) {
	                offX = 0.5F - offX;
	              }
	              len = Math.abs(offX);
	            }

	            // Step back to a point just outside the node's radius.
	            float reach = radius + 40.0F;
	            float ty = p.y - reach * 0.5F * offY / len;
	            float tx = Math.max(0.0F, Math.min(p.x - reach * offX / len, mScene.getPastureWidth()));
	            ty = Math.max(0.0F, Math.min(ty, mScene.getPastureHeight()));

	            mMind.target = null;
	            // The pet only moves if the new point lies farther from the node than it does now
	            // on either axis.
	            if (Math.abs(p.x - tx) > Math.abs(offX) || Math.abs(p.y - ty) > Math.abs(offY)) {
	              moveTowards(node, 1, tx, ty, 0.0F);
	            }
	          }
	        } else if (actor instanceof ItemTrampoline) {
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
	private void runAnimationSet(SheepGraphics.SheepAnimation e) {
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

	  SheepAction anchor = new SheepAction();
	  anchor.setTag(e.tag);
	  anchor.bind(this, bodySprite, shadowSprite, extraSprite, tailSprite);
	  anchor.setRecord(e);
	  runAction(anchor);

	  // The tail is always shown, and the extra part follows the record.
	  tailSprite.setVisible(true);
	  extraSprite.setVisible(e.visible);
	}

	public Sheep(SheepGraphics actionManager, ItemGraphics assetProvider, PastureScene scene, int index) {
		assets = actionManager;
		mScene = scene;

		mMind = new SheepMind(this);
		initIdSet();

		actionHandler = new ActionHandler(this);

		this.index = index;
	    // Building a sprite resets the mScene's shared timers.
	    mScene.timers.reset();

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

	private SheepGraphics.SheepAnimation currentFrame;

	private Animator activeAnimator;

	private SheepGraphics.SheepAnimation pendingState;

	private int canChangeTo;

	private SheepGraphics.SheepAnimation heldItem;

	private SheepGraphics.SheepAnimation queuedFrame;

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

	private LabelTTF tooltip = null;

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

	public PastureScene mScene = null;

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

	private SparseArray<SheepGraphics.SheepAnimation> frameTable = new SparseArray<>();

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

	public float ageSeconds = 0.0F;

	float ageLimit = 0.0F;

	private float fadeTimer = 0.0F;

	private int opacity = 255;

	private CGGeometry.CGPoint lastPoint = new CGGeometry.CGPoint();

	private float lastPointTime = 0.0F;

	private SheepGraphics.SheepAnimation currentAction = null;

	private boolean isPaused = false;

	private boolean frameFlag = false;

	private float actionEndTime = -2.0F;

	private int actionCount = 0;

	private Partner partner = null;

	private float swayTime = 0.0F;

	private float swayAmount = 0.0F;

	private AbstractAudioPlayer[] effects = new AbstractAudioPlayer[]{null, null, null};

	/**
	 * Kept the same length as effects so a slot index fits both arrays.
	 */
	private float[] effectTimers = new float[effects.length];

	private float baseRadius = 0.0F;

	private ICollisionObject lastCollider = null;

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

	SheepGraphics assets;

	public final SheepMind mMind;

	final ActionHandler actionHandler;

	ItemGraphics animator;

    SparseArray<Float> fxMap;


	// ---- Members com.hg callers use (from PlayerSprite.8, .9 and .10; fields unified onto the
	// names above: their position2 is position, their position is renderPosition, their
	// actionTimer is height, their inputIndex is index). ----

	/** Set by the plans while the sheep walks about without a goal. */
	public boolean mIdleWalking = false;

	/** Set while the sheep stands in a sun ray. */
	public boolean mInSunray = false;

	private boolean nameVisible = false;

	private Object highlighter = null;

	public CGGeometry.CGPoint getWorldPosition() {
		return position;
	}

	public CGGeometry.CGPoint getScreenPosition() {
		return renderPosition;
	}

	public CGGeometry.CGSize getSizeOnScreen() {
		return contentSize();
	}

	public int getDirection() {
		return facing;
	}

	/** Sheep type 0..7: +1 female, +2 adult, +4 black. */
	public int getType() {
		return index;
	}

	/** 1 male, 2 female (even types are male). */
	public int getGender() {
		switch (this.index) {
			case 0:
			case 2:
			case 4:
			case 6:
				return 1;
			case 1:
			case 3:
			case 5:
			case 7:
				return 2;
		}
		return 0;
	}

	public boolean isBaby() {
		return index < 2 || index == 4 || index == 5;
	}

	public boolean isBlack() {
		return index >= 4 && index <= 7;
	}

	public float getScreenOffsetY() {
		return height;
	}

	/** The height above the ground; ActionTradeSheep lifts the sheep with it. */
	public void setScreenOffsetY(float f) {
		if (f != this.height) {
			this.height = f;
			forcePositionUpdate();
		}
	}

	public String getName() {
		return this.animName;
	}

	public boolean setName(String str) {
		if (str == null) {
			str = "";
		}
		this.animName = str.trim();
		if (this.animName.equals("")) {
			this.nameVisible = false;
			if (this.tooltip != null) {
				this.tooltip.setVisible(false);
				this.tooltip.removeFromParentAndCleanup(true);
				this.tooltip = null;
			}
			return false;
		}
		if (this.tooltip == null) {
			this.tooltip = LabelTTF.labelWithString("" + this.animName, mScene.constants.fontBold, 12);
			this.tooltip.setAnchorPoint(0.5f, 0.5f);
			this.tooltip.setPosition(52.0f, 60.0f);
			this.tooltip.setVisible(this.nameVisible);
			addChild(this.tooltip, 100);
		} else {
			this.tooltip.setString(this.animName);
		}
		if (getGender() == 1) {
			this.tooltip.setColor(150, 225, 255);
		} else {
			this.tooltip.setColor(255, 200, 255);
		}
		return true;
	}

	public void setNameVisible(boolean visible) {
		this.nameVisible = visible;
		if (this.tooltip != null) {
			this.tooltip.setVisible(visible);
		}
	}

	public boolean isNameVisible() {
		return this.nameVisible;
	}

	public boolean isIdling() {
		return state == 1;
	}

	public boolean isMovingOnGround() {
		return state == 2 || state == 19;
	}

	public boolean isEating() {
		return state == 13 || state == 18;
	}

	public boolean isDrinking() {
		return state == 23;
	}

	public boolean showsChewingAnimation() {
		SheepGraphics.SheepAnimation record = frameTable.get(21);
		boolean sameAction = (currentFrame != null) && (currentFrame == record);
		return (state == 13) || (state == 18) || (sameAction);
	}

	public boolean isSleeping() {
		return state == 21;
	}

	public boolean isKissing() {
		return state == 16 || state == 17;
	}

	public boolean isDancing() {
		return state == 32;
	}

	public boolean isSledding() {
		return state == 37 || state == 38 || state == 39;
	}

	public boolean isWitch() {
		return state == 36;
	}

	public boolean isJumpingOutOfCake() {
		return state == 41;
	}

	public boolean isStruckByLightning() {
		return state == 12;
	}

	public boolean isRolling() {
		return state == 10;
	}

	public boolean isRollingOnHit() {
		return state == 10 || state == 8;
	}

	public boolean isFlying() {
		return state == 5 || state == 29 || state == 36;
	}

	public boolean isGambling() {
		return state == 42;
	}

	public void triggerItemAnimation(int i, CCNode node) {
		triggerItemAnimation(i, node, 0.0f);
	}

	/**
	 * The cooldown comes from the animation's duration. An infinite duration becomes a random 0.5
	 * to 3.5 seconds, and a finite positive minDuration raises it to at least that value.
	 */
	public void triggerItemAnimation(int i, CCNode node, float minDuration) {
		changeState(28);
		copyState(resolveFrame());
		applyFrameById(i);
		queueAction(this.currentFrame, 30);
		this.cooldown = this.frameTable.get(i).duration;
		if (Float.isInfinite(this.cooldown)) {
			this.cooldown = this.mScene.random.nextFloat() * 3.0f + 0.5f;
		}
		if (!Float.isInfinite(minDuration) && minDuration > 0.0f) {
			this.cooldown = Math.max(this.cooldown, minDuration);
		}
		if (node != null) {
			addChild(node, 2);
		}
		// A null node still replaces anchorNode, which clears any earlier anchor.
		this.anchorNode = node;
	}

	public boolean triggerItemBalloons(ItemGraphics asset) {
		changeState(29);
		CCNode node = Growth.create(this, asset);
		addChild(node, -5);
		node.setPosition(52.0f, 65.0f);
		this.anchorNode = node;
		return true;
	}

	public boolean triggerItemBroom(ItemGraphics asset) {
		changeState(36);
		TimerNode timerNode = TimerNode.create(this, asset);
		addChild(timerNode, -5);
		this.anchorNode = timerNode;
		return true;
	}

	public void triggerItemSurpriseCake() {
		changeState(40);
		if (this.activeAnimator != null) {
			this.activeAnimator.detach(this);
			this.activeAnimator = null;
			stopControl();
		}
		onTouchRelease();
	}

	public void triggerItemSurpriseCakeEnd() {
		changeState(41);
	}

	public void cakeEmergencyExit() {
		// Only state 40 is cancelled; any other state is left alone.
		if (this.state == 40) {
			changeState(1);
			height = 0.0f;
		}
	}

	public void startSlotMachine(ItemSprite node) {
		if (!(node.gameItem instanceof ItemSlotMachine)) {
			return;
		}
		((ItemSlotMachine) node.gameItem).gamble(this);
		this.mMind.mInteractItem = node;

		int dir;

		if (this.position.x - node.getWorldPosition().x < 0.0F) {
			dir = 1;
		} else {
			dir = -1;
		}
		if (this.facing != dir) {
			this.facing = dir;
			updateDepth();
		}
		changeState(42);
	}

	public void setTarget(float x, float y) {
		moveToWithSmoothing(x, y, false);
	}

	public void setConsumeObject(PropSprite prop) {
		CGGeometry.CGPoint point = prop.getWorldPosition();
		float dx = point.x - this.position.x;
		float dy = point.y - this.position.y;
		// reach is half the prop's width plus 20. With a width of 40, reach is 40, so |dx| must be
		// at least 30 and the point must fall inside an ellipse squashed to a quarter of reach
		// vertically.
		float reach = (prop.contentSize().width / 2.0f) + 20.0f;
		if (Math.abs(dx) >= 0.75f * reach && (dx * dx) + (dy * dy * 2.0f * 2.0f) <= reach * reach) {
			// Only a mostly horizontal approach, with |dy| under a third of |dx|, picks the target.
			if ((Math.abs(dx) * 0.33f) > Math.abs(dy)) {
				this.hitTarget = prop;
				changeState(prop.prop.getFoodSupply() > this.hitTarget.prop.getWaterSupply() ? 13 : 23);
			}
		}
	}

	public void setTargetProp(PropSprite prop) {
		CGGeometry.CGPoint pos = prop.getWorldPosition();
		float px;
		if (position.x > pos.x) {
			// The sheep stands on its own side of the prop, a distance of (half width + 20) * 0.8
			// away. For a prop 60 wide that is (30 + 20) * 0.8 = 40.
			px = pos.x + (prop.contentSize().width / 2.0F + 20.0F) * 0.8F;
		} else {
			px = pos.x - (prop.contentSize().width / 2.0F + 20.0F) * 0.8F;
		}
		// Within 50 of either world edge it switches to the other side. The new x is not checked
		// again.
		if (px <= 50.0F) {
			px = pos.x + (prop.contentSize().width / 2.0F + 20.0F) * 0.8F;
		} else if (px >= this.mScene.getPastureWidth() - 50.0F) {
			px = pos.x - (prop.contentSize().width / 2.0F + 20.0F) * 0.8F;
		}
		setTarget(px, pos.y);
	}

	/** A sheep that has not been dragged (phase 0) can be highlighted by an item's control. */
	public boolean highlightAllowed() {
		return phase == 0 && state != 14 && state != 15 && state != 40;
	}

	public void highlightStart(Object by) {
		if (highlighter == null) {
			setColor(255, 255, 160);
		}
		highlighter = by;
	}

	public void highlightStop() {
		highlighter = null;
		setColor(255, 255, 255);
	}

	@Override
	public void releaseSound(AbstractAudioPlayer sound) {
	}


	PropSprite hitTarget;


	/** Affection change, damped per source: a source counts fully once every 19.8 s. */
	public void changeAffection(float push, int sourceId) {
		float amount = 0.0f;
		if (push > 0.0f && this.mScene.getSheepTotal() + this.mScene.population.getCurrent() < this.mScene.population.getLimit() + 3 && this.mScene.slots.get(3).getKind() != 6) {
			push *= 2.0f;
		}
		if (this.mScene.inputState.isHolding()) {
			if (sourceId != 0) {
				Float expiry = this.fxMap.get(sourceId);
				if (expiry == null || expiry <= this.ageSeconds) {
					this.fxMap.put(sourceId, Float.valueOf(this.ageSeconds + 19.800001f));
					amount = push;
				} else {
					float remaining = (expiry - this.ageSeconds) / 60.0f;
					push *= 1.0f - remaining * remaining;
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
			grounded = true;
		}
	}

	/**
	 * Type 0 is a horizontal push: direction 1 gives +5, direction 2 gives -5, and any other
	 * direction is ignored. All other types go to the mind.
	 */
	public void triggerItem(int type, int direction, int value) {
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
			changeAffection(push, 0);
			return;
		}
		mMind.handleInput(type, direction, value);
	}

	public boolean isHappy() {
		return restCount == 1;
	}

	public boolean isAngry() {
		return restCount == 2;
	}

	public float getNeed(int id) {
		switch (id) {
			case 1:
				return this.mMind.panicSpeed;
			case 5:
				return this.mMind.fleeSpeed;
		}
		return Float.POSITIVE_INFINITY;
	}

}
