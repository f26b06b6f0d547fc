/*
 * Drives one sheep on the pasture: a CCSprite with several child part sprites, plus a ground
 * shadow that lives in the scene's shadow layer. Each update advances timers, touch momentum,
 * collision reactions, weather contact and the SheepMind, then runs a per-state handler chosen by
 * the integer state field. changeState runs exit work in handleTransition and entry work in the
 * two-argument changeState. Animations are records from frameTable that are composed into the
 * shared currentFrame, deferred through queueAction and started by applyPendingChanges at the end
 * of update. Touch drags become throws through ring buffers of recent movement, and write and read
 * store position, name, affection, age, mind data and a state snapshot in a fixed order.
 */
package com.hg.cloudsandsheep.objects.sheep;

import android.util.SparseArray;
import app.cloud.CircleBody;
import app.cloud.ResultListener;
import app.effects.AnimatedFadeSprite;
import app.effects.BaseSprite;
import app.effects.FadingSprite;
import app.player.CloudEntity;
import app.player.Growth;
import app.player.TimerNode;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.objects.AbstractItem;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSled;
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

import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.props.BeeHiveProp;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.saves.SaveGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import android.util.Log;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.CoreTypes.NSObject;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import java.io.IOException;
import java.util.HashSet;

/**
 * The scene, the ground collision grid and the touch handler all reach the same object through
 * these interfaces. The sheep registers with the grid under type 0 in forcePositionUpdate and the
 * landing entry, and cleanup removes it with the info the grid returned last.
 */
public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject, ISoundObject,
		CircleBody.CollisionListener, ResultListener {


	// Advances the active animator and drops it once it has finished.
	private void updateHeldTarget(float dt) {
	  Animator current = activeAnimator;
	  if (current == null) {
	    return;
	  }
	  // advance gets this sheep so the animator can move it. A false result clears the field, but
	  // the local reference has still been advanced this frame.
	  boolean isActive = current.advance(dt, this);
	  if (!isActive) {
	    activeAnimator = null;
	  }
	  // needsRedraw is set by setAnimator and cleared only by clearRedraw. While it stays set, an
	  // idle (1) or walking (2) sheep is moved to state 27 on every frame it is found in either of
	  // those states.
	  if (needsRedraw) {
	    int currentState = state;
	    if (currentState != 27 && (currentState == 1 || currentState == 2)) {
	      changeState(27);
	    }
	  }
	}

	// Restores the current state from a stream.
	private void readNetState(DataInputStream in) throws IOException {
	  // The first int is the code saveState wrote, which folds the live states into 1, 2, 5, 6,
	  // 21, 29 or 36. Each code reads exactly the floats saveState wrote after it, so the two
	  // methods must change together.
	  int currentState = in.readInt();
	  if (currentState != 2) {
	    if (currentState == 21) {
	      changeState(21);
	      // The plan set here is cast to PlanSleep on the next line, which then takes the saved
	      // sleep progress.
	      mMind.setPlan(5);
	      ((PlanSleep) mMind.mPlan).setProgress(in.readFloat());
	    } else if (currentState != 29) {
	      if (currentState != 36) {
	        if (currentState != 5) {
	          if (currentState == 6) {
	            // Code 6 covers landing and the tail-shot states. They restart as a landing with a
	            // random sideways speed in [0, 0.5) and read nothing more.
	            velocityX = mScene.random.nextFloat() * 0.5F;
	            changeState(6);
	          }
	        } else {
	          // The four floats come in saveState's order: sideways speed, vertical speed, the
	          // tilt shift heightVelocity and the height.
	          velocityX = in.readFloat();
	          accelY = in.readFloat();
	          heightVelocity = in.readFloat();
	          height = in.readFloat();
	          changeState(5);
	        }
	      } else {
	        // A negative saved time is what the broom state leaves once its timer has stopped, so
	        // the sheep restarts idle instead.
	        float value = in.readFloat();
	        if (value >= 0.0F) {
	          // triggerItemBroom enters state 36 and creates the TimerNode that the saved time is
	          // written back into.
	          triggerItemBroom(animator);
	          cooldown = value;
	          ((TimerNode) anchorNode).setTimer(value);
	          // Height is 10 per saved second, capped at 75, plus 5·sin of the saved time. For
	          // example, a saved 3 gives 30 + 5·sin 3 ≈ 30.7.
	          height = Math.min(75.0F, cooldown * 10.0F) + (float) Math.sin(value) * 5.0F;
	          forcePositionUpdate();
	        } else {
	          changeState(1);
	        }
	      }
	    } else {
	      float value = in.readFloat();
	      if (value >= 0.0F) {
	        // triggerItemBalloons enters state 29 and attaches the Growth node. The node's
	        // restored time then sets its stage, which becomes growthRate.
	        triggerItemBalloons(animator);
	        cooldown = value;
	        ((Growth) anchorNode).setTime(value);
	        growthRate = ((Growth) anchorNode).getStage();
	        // Height is the smaller of 20 per stage and 10 per saved second. For example, stage 2
	        // and time 3 give min(40, 30) = 30.
	        height = Math.min(growthRate * 20.0F, cooldown * 10.0F);
	        forcePositionUpdate();
	      } else {
	        changeState(1);
	      }
	    }
	  } else {
	    // Code 2 carries the walk destination, so the sheep resumes walking there through
	    // moveToWithSmoothing.
	    setTarget(in.readFloat(), in.readFloat());
	  }
	}

	// Picks a new random sound cooldown and plays the sleeping sounds.
	private void rollSpawnDelay() {
	  // The next sleeping sound comes 7 to 12 seconds later. State 21 counts soundCooldown down
	  // and calls this again when it reaches zero.
	  soundCooldown = mScene.random.nextFloat() * 5.0F + 7.0F;
	  int distance = Sounds.getInstance().calculatePriority(this, 50);
	  playSound(Sounds.LIST_SLEEPING, 1, 0.5F, distance);
	}

	// Creates the overlay effect for the given id without a time limit.
	private void startEffect(int i) {
	  // Infinite means the overlay is not timed out by this class. Id 10 builds a FadingSprite,
	  // which is not given the duration at all.
	  float duration = Float.POSITIVE_INFINITY;

	  createEffect(i, duration);
	}

	// Attaches the pet to the given gauge node if it is close enough.
	private boolean tryKnockback(ItemSprite with, float dx, float dy) {
	  // A sheep already bouncing on a trampoline (state 34) is not taken again.
	  if (state == 34) {
	    return false;
	  }

	  CGGeometry.CGPoint targetPosition = with.getWorldPosition();
	  float x = targetPosition.x - position.x;
	  float y = targetPosition.y - position.y;
	  if (state == 5) {
	    // While flying (state 5), a trampoline more than 20 units ahead in the direction of travel
	    // is skipped.
	    if ((velocityX > 0.0F && x > 20.0F) || (velocityX < 0.0F && x < -20.0F)) {
	      return false;
	    }
	  }

	  // Only a trampoline within 40 units (squared distance 1600) catches the sheep.
	  if (x * x + y * y > 1600.0F) {
	    return false;
	  }

	  // cooldown becomes the launch speed 0.18 s into state 34. For example, the -600 used on
	  // landing from a jump gives 450, and the -275 floor from a fall gives 206.25.
	  cooldown = -0.75F * dy;
	  heightVelocity = 0.0F;
	  // dragY 1 and dragRange 0 make state 34 drift only sideways, at a tenth of velocityX per
	  // second.
	  dragY = 1.0F;
	  dragRange = 0.0F;
	  // The rounded y before the snap decides whether the draw order needs refreshing afterwards.
	  int oldPosition = Math.round(position.y);
	  position.set(with.getWorldPosition());
	  // The sheep stands 11 world units below the trampoline's centre.
	  position.y += -11.0F;
	  forcePositionUpdate();
	  if (oldPosition != Math.round(position.y)) {
	    updateDepth();
	  }

	  mMind.target = with;
	  // the trampoline the bounce (state 34) presses
	  mMind.mInteractItem = with;
	  // The state changes before velocityX and accelY are assigned below, so the assigned values
	  // are the ones state 34 starts with.
	  changeState(34);

	  ItemTrampoline gauge = (ItemTrampoline) with.gameItem;
	  // If the trampoline takes this sheep, a sideways speed under 180 is dropped to zero so it
	  // bounces in place, and a faster one releases it again. If it refuses, the speed is raised
	  // to 180 in its own sign, or toward the facing side when it was zero.
	  if (gauge.tryAttach(this)) {
	    if (Math.abs(dx) < 180.0F) {
	      dx = 0.0F;
	    } else {
	      gauge.releaseOwner(this);
	    }
	  } else if (Math.abs(dx) < 180.0F) {
	    dx = Math.signum(dx) * 180.0F;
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
	  // Any existing overlay is refreshed first. The field is then replaced, or left as it is for
	  // ids this method does not build.
	  if (overlaySprite != null) {
	    clearOverlay();
	  }

	  // Ids 5 and 6 build an AnimatedFadeSprite that takes the wind into account. Id 10 builds a
	  // FadingSprite facing the sheep's way. Any other id only refreshes the old overlay and
	  // returns.
	  if (i != 5) {
	    if (i != 6) {
	      if (i != 10) {
	        return;
	      }
	      overlaySprite = new FadingSprite(mScene.getFxFrameSupply(), facing == 1);
	      addChild(overlaySprite, 2);
	      return;
	    }
	  }

	  // The effect is flipped unless the wind blows against the facing direction.
	  if (mScene.getWindSpeed() <= 0.0F || facing != -1) {
	    if (mScene.getWindSpeed() >= 0.0F || facing != 1) {
	      overlaySprite = new AnimatedFadeSprite(mScene.getFxFrameSupply(), duration, true, mMind.speed != 0.0F);
	      addChild(overlaySprite, 2);
	      return;
	    }
	  }

	  // Reached when the wind is positive and the sheep faces -1, or the wind is negative and it
	  // faces 1. The overlay is then built with its third argument false. The last argument is
	  // whether the mind's speed is non-zero.
	  overlaySprite = new AnimatedFadeSprite(mScene.getFxFrameSupply(), duration, false, mMind.speed != 0.0F);
	  addChild(overlaySprite, 2);
	}

	// Swaps some animation ids for their alternatives while busy.
	private int mapAnimationId(int i) {
	  // While drenched, ids 54 and 55 become 66 and 60. Every other id, and every id while dry,
	  // passes through unchanged.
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
	  // In cocos2d, stopActionByTag removes one matching action per call, so the loop repeats
	  // until no action with the tag remains.
	  while (sprite.getActionByTag(tag) != null) {
	    sprite.stopActionByTag(tag);
	  }
	}

	// Applies the animation set stored under the given id.
	private void playEffectAt(int i) {
	  // applyAnimationSet only stores the record's frames and default part positions. They reach
	  // the sprites once applyPendingChanges runs with frameFlag set.
	  applyAnimationSet(frameTable.get(i));
	}

	// Queues and plays the busy or idle animation set.
	private void updateDisplayFrames() {
	  // Record 62 is used while drenched and record 8 otherwise. It is queued at priority 30 and
	  // its frames are stored.
	  int i = 62;
	  if (!isDrenched()) {
	    i = 8;
	  }

	  scheduleEffect(i, 30);
	  playEffectAt(i);

	  // baseRadius counts up in state 3 and is made infinite when the state 4 charge pose is set.
	  // Above 0.25, shadowSprite switches to the large shadow frame.
	  if (baseRadius > 0.25F) {
	    shadowSprite.setDisplayFrame(assets.sprites.largeShadowFrame());
	  }
	}

	// Moves 50 units ahead in the facing direction.
	private void dashForward() {
	  // startMove with mode 1 sets cooldown to zero, so the jump (state 31) lands on the ground 50
	  // units ahead at the same y.
	  float offset = facing == 1 ? 50.0F : -50.0F;
	  startMove(null, 1, position.x + offset, position.y, 0.0F);
	}

	// Stops all tracked tagged actions on the sprite and its parts.
	private void clearActiveTags() {
	  // Each tracked tag is stopped on this sprite and on shadowSprite, extraSprite, tailSprite
	  // and bodySprite.
	  for (int tag : activeTags) {
	    stopActionsByTag(this, tag);
	    stopActionsByTag(shadowSprite, tag);
	    stopActionsByTag(extraSprite, tag);
	    stopActionsByTag(tailSprite, tag);
	    stopActionsByTag(bodySprite, tag);
	  }

	  activeTags.clear();

	  // Both flags make the next applyPendingChanges restore the stored display frames and reset
	  // the tail layout.
	  frameFlag = true;
	  isPaused = true;
	}

	private void resetPhase() {
	  // Fades out the sound in effect slot 1.
	  cancelAction(1);
	}

	// True if the record carries any of the low five flag bits.
	private boolean hasCollisionFlag(SheepGraphics.SheepAnimation e) {
	  // Equivalent to (tag & 31) != 0. runAnimationSet tracks such records in activeTags so that
	  // clearActiveTags can stop them later.
	  int flag = e.tag;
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

	  // placeSprites and setSpritePosition take an infinite x as a request for the mood-based
	  // default, so the origin points here decide between an explicit and a default placement.
	  placeSprites(headPoint);
	  shadowSprite.setRotation(0.0F);
	  setSpritePosition(homeOffset);
	  bodySprite.setRotation(0.0F);
	  extraSprite.setScale(1.0F);

	  // The sprite's own rotation goes back to the current tilt rather than to zero.
	  setRotation(tiltAngle);
	}

	// Stops the effect in the given slot, if any.
	private void cancelAction(int i) {
	  // Works on the three sound slots: the player in slot i is set to fade out, and updateEffects
	  // empties the slot once the fade reports FADE_GONE. i must be 0, 1 or 2.
	  AbstractAudioPlayer e = effects[i];
	  if (e != null) {
	    e.setFade(AbstractAudioPlayer.FADE_OUT);
	  }
	}

	// Checks whether an action with the record's tag is running or tracked.
	private boolean isActionRunning(SheepGraphics.SheepAnimation e) {
	  // A record counts as running if an action with its tag is on this sprite or its tag is still
	  // in activeTags. runAnimationSet uses this to avoid starting the same record twice.
	  if (getActionByTag(e.tag) != null) {
	    return true;
	  }
	  return activeTags.contains(e.tag);
	}

	private void resetLayout() {
	  // Puts tailSprite back at (35, 35) with a centred anchor. applyPendingChanges calls this
	  // whenever isPaused is set.
	  tailSprite.setPosition(35.0F, 35.0F);
	  tailSprite.setAnchorPoint(0.5F, 0.5F);
	}

	// Queues the animation set stored under the given id with a priority.
	private void scheduleEffect(int i, int i1) {
	  // i1 is the priority handed to queueAction. A waiting record with a higher priority stays
	  // instead.
	  queueAction(frameTable.get(i), i1);
	}

	// Restores the stored display frames of the sprite and its parts.
	private void applyDisplayFrames() {
	  // Null fields are skipped, so a part keeps its current frame when the last applied record
	  // had none for it. tailFrame is shown on shadowSprite, tailPartFrame on tailSprite and
	  // deadFrame on extraSprite.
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
	  // Only one record waits at a time. A new one replaces the waiting one when its priority is
	  // equal or higher. For example, a waiting 50 blocks a new 30, but a waiting 30 is replaced
	  // by another 30.
	  if (currentAction != null) {
	    if (currentAction.priority > i) {
	      return;
	    }
	  }

	  // The priority is written into the shared record itself, so a record queued twice carries
	  // the last priority given.
	  e.priority = i;
	  currentAction = e;
	}

	// Reacts to the last collider once it is at or above the pet's height.
	private void updateTargetCollision() {
	  // Called from tick only in states 5 and 6, where onCollide keeps only colliders higher than
	  // the sheep. The field is cleared at the end whether or not anything happened.
	  ICollisionObject with = lastCollider;
	  if (with != null) {
	    if (with.getCollisionHeight() >= height) {
	      if (lastCollider instanceof ItemSprite) {
	        ItemSprite node = (ItemSprite) lastCollider;
	        AbstractItem actor = node.gameItem;
	        // A pool: the sheep jumps into it when inside its radius and nobody is carried.
	        // Otherwise it hops to a point radius + 40 away on its own side.
	        if (actor instanceof ItemPool) {
	          CGGeometry.CGPoint p = node.getWorldPosition();

	          float offX = p.x - position.x;
	          float offY = p.y - position.y;
	          float len = (float) Math.sqrt(offX * offX + offY * offY);

	          float radius = node.getRadius();

	          // startMove mode 0 with wait 14 makes cooldown 14 the landing height in state 31.
	          // The landing then finds the pool as the interaction item and sits the sheep down.
	          if (!(len > radius) && ((ItemPool) node.gameItem).getCarried() == null) {
	            startMove(node, 0, p.x, p.y, 14.0F);
	          } else {
	            // If both offsets are 0, choose a random horizontal offset.
	            if (offX == 0.0F && offY == 0.0F) {
	              // nextFloat() + 0.5 lies in [0.5, 1.5). Values above 1 become 0.5 minus the
	              // value, in (-1, -0.5), so offX is at least 0.5 away from zero with a random
	              // sign.
	              offX = mScene.random.nextFloat() + 0.5F;
	              if (offX > 1.0F) {
	                offX = 0.5F - offX;
	              }
	              len = Math.abs(offX);
	            }

	            // Step back to a point just outside the node's radius.
	            float reach = radius + 40.0F;
	            // The y step is halved. For example, radius 20 with offX 0 and offY 30 gives reach
	            // 60, len 30 and ty = p.y - 30.
	            float ty = p.y - reach * 0.5F * offY / len;
	            float tx = Math.max(0.0F, Math.min(p.x - reach * offX / len, mScene.getPastureWidth()));
	            ty = Math.max(0.0F, Math.min(ty, mScene.getPastureHeight()));

	            mMind.target = null;
	            // The hop is taken only when the new point lies farther from the item than the
	            // sheep does now on at least one axis.
	            if (Math.abs(p.x - tx) > Math.abs(offX) || Math.abs(p.y - ty) > Math.abs(offY)) {
	              startMove(node, 1, tx, ty, 0.0F);
	            }
	          }
	        } else if (actor instanceof ItemTrampoline) {
	          // Only a falling sheep (accelY negative) is caught by a trampoline. The speed passed
	          // on is at least 275 downward: min(speedY, -275).
	          float speedY = accelY;
	          if (speedY < 0.0F) {
	            tryKnockback(node, velocityX, speedY > -275.0F ? -275.0F : speedY);
	          }
	        }
	      }
	    }

	    lastCollider = null;
	  }
	}

	// Runs the record's actions and frames on the sprite and its parts.
	private void runAnimationSet(SheepGraphics.SheepAnimation e) {
	  // A record that is already running or tracked is not restarted, so queueing the same looping
	  // record again leaves it undisturbed.
	  if (isActionRunning(e)) {
	    return;
	  }
	  if (hasCollisionFlag(e)) {
	    activeTags.add(e.tag);
	  }

	  // applyFrame only sets frames. The per-part action lists travel with the record into the
	  // SheepAction built below.
	  applyFrame(this, e.body, e.selfFrame);
	  applyFrame(shadowSprite, e.head, e.shadowFrame);
	  applyFrame(bodySprite, e.tail, e.bodyFrame);
	  applyFrame(tailSprite, e.eyes, e.tailFrame);
	  applyFrame(extraSprite, e.headFx, e.extraFrame);

	  if (e.placePoint != null) {
	    placeSprites(e.placePoint);
	  }
	  if (e.spritePoint != null) {
	    setSpritePosition(e.spritePoint);
	  }

	  // One SheepAction with the record's tag drives all five nodes, so stopping that tag on this
	  // sprite stops the SheepAction.
	  SheepAction anchor = new SheepAction();
	  anchor.setTag(e.tag);
	  anchor.setNodes(this, bodySprite, shadowSprite, extraSprite, tailSprite);
	  anchor.setActionLists(e);
	  runAction(anchor);

	  // tailSprite is shown on every start. extraSprite's visibility comes from the record.
	  tailSprite.setVisible(true);
	  extraSprite.setVisible(e.visible);
	}

	/**
	 * Only collaborators are stored here. The sprites and frames are made later in init, which
	 * uses mScene and assets set in this constructor.
	 */
	public Sheep(SheepGraphics actionManager, ItemGraphics assetProvider, PastureScene scene, int index) {
		assets = actionManager;
		mScene = scene;

		mMind = new SheepMind(this);
		// initStateSet fills the static ANIM_IDS set once; later sheep find it already built.
		initStateSet();

		actionHandler = new ActionHandler(this);

		this.index = index;

		animator = assetProvider;

		// For each affection source id, fxMap keeps the age until which that source is damped (see
		// changeAffection).
		fxMap = new SparseArray<Float>();
	}

	/**
	 * State 12 (lightning hit) ends once stateTime passes this value with a hit record pending.
	 * The spread to neighbours fires after HIT_SPEED_SCALE × RECOIL_SCALE = 0.16 s.
	 */
	public static float HIT_SPEED_SCALE = 0.8F;

	public static float RECOIL_SCALE = 0.2F;

	/**
	 * Radius around the sheep in which a lightning hit spreads to other sheep, props and items.
	 */
	public static float NEAR_DISTANCE = 50.0F;

	/**
	 * A squared speed in units per second. 250000 is 500 units per second: faster drags add their
	 * vertical part to pushStrength without the cap.
	 */
	public static float SQUARED_RANGE = 250000.0F;

	/**
	 * Added to the touch's height below the sprite's base to form pushTimer in onTouchTap.
	 */
	public static float SMALL_OFFSET = 25.0F;

	/**
	 * updateMomentum caps pushStrength for slow drags at pushTimer × TIME_SCALE.
	 */
	public static float TIME_SCALE;

	/**
	 * The states for which isBusy2 reports true, filled once by initStateSet.
	 */
	private static HashSet<Integer> ANIM_IDS;

	/**
	 * Seconds between entering state 26 and the self-strike in alertNearby.
	 */
	private static float DEFAULT_OFFSET = 3.0F;

	/**
	 * Seconds between alerts to nearby sheep in state 26.
	 */
	private static float SPEED_DECAY = 0.5F;

	/**
	 * Deceleration per second while rolling in state 10.
	 */
	public static float WALK_SPEED = 50.0F;

	/**
	 * Rolling in state 10 stops (state 11) once the speed drops below this.
	 */
	public static float FLEE_RANGE = 200.0F;

	/**
	 * Multiplies the pull when a tail-shot is released into a shot (state 7 to 8).
	 */
	public static float PANIC_MULTIPLIER = 1.5F;

	/**
	 * Added to the shot speed against the pull's sign. For example, swayTime -100 gives 100 × 1.5
	 * + 150 = 300.
	 */
	public static float MAX_SPEED = 150.0F;

	/**
	 * Stage of the balloon Growth node in state 29. The hover height is capped at 20 per stage.
	 */
	private float growthRate;

	/**
	 * Set on entering the hop (state 24) and cleared once its landing effect has spawned in
	 * updateReturn.
	 */
	private boolean hasTarget;

	/**
	 * Shared scratch record rebuilt in place by resolveFrame, prepareFrame and mergeFrames. Any
	 * field holding it sees later rebuilds.
	 */
	private SheepGraphics.SheepAnimation currentFrame;

	/**
	 * Animator set by setAnimator and advanced each update until it reports done.
	 */
	private Animator activeAnimator;

	/**
	 * The one-shot or pose record chosen by the current state's handler. Several handlers take
	 * null to mean their first step has not run yet.
	 */
	private SheepGraphics.SheepAnimation pendingState;

	/**
	 * Lightning hit type stored on a strike and passed on when the hit spreads.
	 */
	private int canChangeTo;

	/**
	 * The looping walk or idle base record, kept so it can be stopped or its tag cleared when
	 * replaced.
	 */
	private SheepGraphics.SheepAnimation heldItem;

	/**
	 * Idle base record built on entering state 1 or 33 and rebuilt on rain in state 1.
	 */
	private SheepGraphics.SheepAnimation queuedFrame;

	/**
	 * Default placement for shadowSprite. It is made from SheepGraphics.origin in resetPositions
	 * and overwritten by copyItemPositions.
	 */
	private CGGeometry.CGPoint headPoint;

	/**
	 * Default placement for bodySprite, made and overwritten like headPoint.
	 */
	private CGGeometry.CGPoint homeOffset;

	/**
	 * Ring buffer of the last five touch drags, each {dx, dy, seconds since the previous drag}.
	 * recordVelocity writes it and launch reads it.
	 */
	public float[][] partValues = new float[5][3];

	/**
	 * Number of drag samples recorded. A tap resets it to 0, and recordVelocity keeps it bounded.
	 */
	private int frameCounter = 0;

	/**
	 * Wall-clock millis of the last drag sample, used to time the next one.
	 */
	private long startTime = 0L;

	/**
	 * Ring buffer of per-frame screen movement while held, written in updateSwing and summed by
	 * sumRecentWeights for the throw speed.
	 */
	private float[][] savedPartValues = new float[5][3];

	/**
	 * Newest slot in savedPartValues.
	 */
	private int frameIndex = 0;

	/**
	 * Child at z -1, positioned by setSpritePosition.
	 */
	private CCSprite bodySprite = null;

	/**
	 * Child at z 2 that carries tailSprite and extraSprite as its own children; placeSprites moves
	 * it.
	 */
	private CCSprite shadowSprite = null;

	/**
	 * Ground shadow added to the scene's shadow layer in init, so cleanup removes it separately.
	 * updateShadow fades and shrinks it with height.
	 */
	private CCSprite outlineSprite = null;

	/**
	 * Child of shadowSprite. resetLayout places it.
	 */
	private CCSprite tailSprite = null;

	/**
	 * Child at z -2, shown only during the tail-shot charge (state 7). It holds backSprite.
	 */
	private CCSprite bodyContainer = null;

	/**
	 * Child of bodyContainer, stretched in state 7 from the body toward the finger.
	 */
	private CCSprite backSprite = null;

	/**
	 * Item node attached for the current special state (balloons, broom, sled, item animation).
	 * That state's exit removes it.
	 */
	private CCNode anchorNode = null;

	/**
	 * Child of shadowSprite, anchored at its corner.
	 */
	private CCSprite extraSprite = null;

	/**
	 * Weather or sleep overlay made by createEffect and dropped by notifyOverlay once enabled.
	 */
	private BaseSprite overlaySprite = null;

	/**
	 * Name label made by setName, shown only while nameVisible and isVisibleState both hold.
	 */
	private LabelTTF tooltip = null;

	/**
	 * Set by setInputBlocked. While true, a tap plays no shocked sound.
	 */
	private boolean detached = false;

	/**
	 * Sheep type 0 to 7. It also selects the SheepGraphics set and the hitMatrix row.
	 */
	int index = -1;

	/**
	 * Destination in world units for walking and for jumps in state 31. It is not the drawn
	 * position.
	 */
	private CGGeometry.CGPoint renderPosition = new CGGeometry.CGPoint();

	/**
	 * World position. y also sets the draw order (z = -round(y)) and the depth scale.
	 */
	private CGGeometry.CGPoint position = new CGGeometry.CGPoint();

	/**
	 * Screen point of the sprite's base at the moment of the tap. Drag offsets are measured from
	 * it.
	 */
	private CGGeometry.CGPoint lastPosition = new CGGeometry.CGPoint();

	/**
	 * Screen point where updateSwing places the held sprite. On a tap it first takes the world
	 * position.
	 */
	private CGGeometry.CGPoint moveTarget = new CGGeometry.CGPoint();

	/**
	 * Lagging x that the tilt follows while held. chooseRandomTarget also uses it as a scratch
	 * target.
	 */
	private CGGeometry.CGPoint startPosition = new CGGeometry.CGPoint();

	/**
	 * Walking velocity per second set by updateAimVector. The held branch of forcePositionUpdate
	 * also writes a screen point into it.
	 */
	private CGGeometry.CGPoint offsetPoint = new CGGeometry.CGPoint();

	/**
	 * Copy of lastPosition taken on each tap.
	 */
	private CGGeometry.CGPoint scratchPoint = new CGGeometry.CGPoint();

	/**
	 * Smoothed speed at which startPosition catches up with the held sprite.
	 */
	private float tiltSpeed = 0.0F;

	/**
	 * Depth scale times baseScale, as last applied by applyFacingScale.
	 */
	private float currentScale = 0.0F;

	/**
	 * Rotation in degrees, limited by clampTilt.
	 */
	private float tiltAngle = 0.0F;

	/**
	 * Fixed 1.1 factor for the ground shadow size and a few offsets.
	 */
	private float scaleLimit = 1.1F;

	/**
	 * -1 or 1. -1 draws the sprite unmirrored (see applyFacingScale), and 1 is the way a positive
	 * velocityX turns it.
	 */
	int facing = -1;

	/**
	 * Current behaviour state; updateState dispatches on it every frame.
	 */
	int state = 0;

	/**
	 * The prop being eaten from or drunk from in states 13 and 23.
	 */
	PropSprite hitTarget = null;

	/**
	 * True only in states 30 and 40, where an item places the sprite. tick then skips contact
	 * handling, and forcePositionUpdate skips the grid update.
	 */
	private boolean held = false;

	/**
	 * Set by many state entries. While true, onCollide ignores contacts, and isSolid reports false
	 * unless pushing is set.
	 */
	private boolean thrown = false;

	/**
	 * While false, updateDepth and updateDive do nothing. State 38 clears it after 0.25 s, and
	 * handleTransition sets it again when leaving state 1 or 33.
	 */
	boolean enabled = true;

	public PastureScene mScene = null;

	/**
	 * Stored frames for this sprite and its parts. applyAnimationSet fills them, and
	 * applyDisplayFrames pushes them to the sprites when frameFlag is set.
	 */
	private CCSpriteFrame frame = null;

	private CCSpriteFrame tailPartFrame = null;

	private CCSpriteFrame bodyFrame = null;

	private CCSpriteFrame tailFrame = null;

	private CCSpriteFrame deadFrame = null;

	/**
	 * Applied to tailSprite's visibility when isPaused is handled; activate sets it.
	 */
	private boolean hasFrames = false;

	/**
	 * Touch phase: 0 not held, 1 held, 2 released and waiting for launch in updateMomentum.
	 */
	private int phase = 0;

	/**
	 * Seconds since the last state change; changeState resets it.
	 */
	private float stateTime = 0.0F;

	/**
	 * 0.66 for lambs. Growing (state 25) raises it to 1.
	 */
	private float baseScale = 0.66F;

	/**
	 * Countdown to the next random walk in updateDive, scaled by mood.
	 */
	private float idleTimer = 0.0F;

	/**
	 * Countdown in updateAttack that alternates a walk accent animation with a random 1 to 8 s
	 * pause.
	 */
	private float dashTimer = 0.0F;

	/**
	 * Per-state timer or value: walk re-aim time, landing height in state 31, launch speed in
	 * state 34, item timers and more.
	 */
	private float cooldown = 0.0F;

	/**
	 * Horizontal speed in world units per second.
	 */
	private float velocityX = 0.0F;

	/**
	 * Vertical speed of the height while airborne, or the arc speed of a jump.
	 */
	private float accelY = 0.0F;

	/**
	 * Absolute direction cosine on x of the current jump, set by startMove. In state 34 it is the
	 * sideways drift factor.
	 */
	private float dragY = 0.0F;

	/**
	 * Absolute direction cosine on y of the current jump, set by startMove.
	 */
	private float dragRange = 0.0F;

	/**
	 * Screen x of the last tap.
	 */
	private float anchorX = 0.0F;

	/**
	 * Screen y of the last tap.
	 */
	private float anchorY = 0.0F;

	boolean needsRedraw = false;

	/**
	 * Haptic player that is stopped when state 26 ends.
	 */
	private HapticPlayer attachment = null;

	/**
	 * The sheep's name, trimmed by setName and saved.
	 */
	private String animName = "";

	/**
	 * Falls by 200 per second while sledding (states 37 to 39) and serves as the bob phase in
	 * state 36.
	 */
	private float restTimer = 0.0F;

	private float restDuration = 0.0F;

	/**
	 * Mood: 0 neutral, 1 happy, 2 angry. updateSoundState derives it from alphaValue.
	 */
	private int restCount = 0;

	/**
	 * Set whenever affection changes, so that the next updateSoundState re-evaluates the mood
	 * once.
	 */
	private boolean grounded = false;

	/**
	 * Flash id of the current lightning strike. Spread hits skip sheep that carry the same id.
	 */
	private int targetId = -1;

	/**
	 * Remaining spread count of the current strike. Each spread passes on one less.
	 */
	private int targetCount = 0;

	/**
	 * Affection score clamped to [-20, 30]. Above 9 makes the sheep happy, below -9 angry.
	 */
	private float alphaValue = 0.0F;

	/**
	 * Animation records by id, filled from assets in init and again in growUp.
	 */
	private SparseArray<SheepGraphics.SheepAnimation> frameTable = new SparseArray<>();

	/**
	 * Mood value the current idle set was built for; getPathTable selects on it.
	 */
	private int tagCounter = 0;

	/**
	 * Tags of started records whose tag carries any of the low five bits.
	 */
	private HashSet<Integer> activeTags = new HashSet<>();

	/**
	 * Screen position. syncPositions adds heightVelocity and the height to it, so callers take
	 * those off first.
	 */
	private CGGeometry.CGPoint basePoint = new CGGeometry.CGPoint();

	/**
	 * Screen-space correction folded into the drag totals while charging the tail-shot (state 7).
	 */
	private CGGeometry.CGPoint baseOffset = new CGGeometry.CGPoint();

	/**
	 * Height above the ground in screen units.
	 */
	private float height = 0.0F;

	/**
	 * Horizontal screen shift caused by the tilt while held, added to basePoint.x by
	 * syncPositions.
	 */
	private float heightVelocity = 0.0F;

	/**
	 * Grid info returned by positionUpdate, kept so the grid can move and remove this sheep in the
	 * same chunk.
	 */
	CollisionChecker.CollisionInfoExtended focusTarget = CollisionChecker.JUST_SPAWNED_EXT;

	private float actionTimer = 0.0F;

	/**
	 * Countdown to the next spawned effect particle (condition puffs or intensity effects).
	 */
	private float effectCountdown = 0.0F;

	/**
	 * Jumps to 2 during the entrance and counts down between rain-touch bursts in
	 * updateSpawnTimers.
	 */
	private float cooldownTimer = 0.0F;

	/**
	 * How long rain touch (soundPlaying) has lasted without a break.
	 */
	private float waitTimer = 0.0F;

	/**
	 * Seconds lived. It is saved, and it is the clock for affection damping and sound slot ages.
	 */
	public float ageSeconds = 0.0F;

	/**
	 * Strength from 0 to 1 of the condition tint in flashColor.
	 */
	float ageLimit = 0.0F;

	/**
	 * Age at which state 26 strikes the sheep itself.
	 */
	private float dischargeTime = 0.0F;

	private float fadeTimer = 0.0F;

	/**
	 * Smoothed tint brightness kept by flashColor.
	 */
	private int opacity = 255;

	/**
	 * Pull position when the charge sound last played or was checked.
	 */
	private CGGeometry.CGPoint lastPoint = new CGGeometry.CGPoint();

	/**
	 * Distance rolled in state 10. Challenge 28 is credited once it reaches 200.
	 */
	private float lastPointTime = 0.0F;

	/**
	 * The single record waiting to start. applyPendingChanges runs it and clears it.
	 */
	private SheepGraphics.SheepAnimation currentAction = null;

	/**
	 * Request for applyPendingChanges to reset the tail layout and visibility.
	 */
	private boolean isPaused = false;

	/**
	 * Request for applyPendingChanges to reapply the stored frames.
	 */
	private boolean frameFlag = false;

	/**
	 * Deadline for the random idle action, or for the steps of states 9 and 11.
	 */
	private float actionEndTime = -2.0F;

	/**
	 * 1 while a random idle action runs, 0 between them.
	 */
	private int actionCount = 0;

	/**
	 * PathTrack for walking, created on the first moveToWithSmoothing.
	 */
	private PathTrack partner = null;

	/**
	 * Total sideways screen drag since the tap.
	 */
	private float swayTime = 0.0F;

	/**
	 * Total vertical screen drag since the tap.
	 */
	private float swayAmount = 0.0F;

	/**
	 * Three sound slots. playSound starts a sound only in an empty slot, and updateEffects or
	 * releaseSound empty them.
	 */
	private AbstractAudioPlayer[] effects = new AbstractAudioPlayer[]{null, null, null};

	/**
	 * Age at which each slot's sound started. updateEffects frees slots older than 5 s.
	 */
	private float[] effectTimers = new float[effects.length];

	/**
	 * Timer reused for several things: hold time before a drag or lift, time in state 3 before the
	 * large shadow, and infinity once the charge pose is set.
	 */
	private float baseRadius = 0.0F;

	/**
	 * Contact saved by onCollide for tick or updateTargetCollision to act on once.
	 */
	private ICollisionObject lastCollider = null;

	/**
	 * Set on a tap that lands behind the sheep. A further drag back then starts the tail-shot
	 * (state 7).
	 */
	private boolean colliding = false;

	/**
	 * The touch's height below the sprite's base plus SMALL_OFFSET. It also limits the tilt radius
	 * while held.
	 */
	private float pushTimer = 0.0F;

	/**
	 * Lift speed while held, bounded by pushStrength.
	 */
	private float pushX = 0.0F;

	/**
	 * Lift acceleration while held, growing by 500 per second.
	 */
	private float pushY = 0.0F;

	/**
	 * Drag accumulated since the last update, consumed by updateMomentum.
	 */
	private CGGeometry.CGPoint pushPoint = new CGGeometry.CGPoint();

	/**
	 * Target lift while held, grown by vertical drags.
	 */
	private float pushStrength = 0.0F;

	/**
	 * Set when movement happened since the last swing update, asking updateSwing to move the
	 * sprite. A lightning hit's end and handleTransition also check it.
	 */
	private boolean pushing = false;

	/**
	 * Set on each lightning strike: false for a direct hit (type 0), true otherwise.
	 */
	private boolean canPush = true;

	/**
	 * Time toward the next push-apart step. Steps come between 0.3 and 0.6 s apart because of the
	 * random negative start.
	 */
	private float restAngle = 0.0F;

	/**
	 * Sum of the offsets to solid contacts gathered by onCollide; tick steps away from their
	 * average.
	 */
	private CGGeometry.CGPoint restPoint = new CGGeometry.CGPoint();

	/**
	 * Number of solid contacts summed in restPoint.
	 */
	private int sleepStage = 0;

	private boolean awake = true;

	/**
	 * Countdown to the next sleeping sound.
	 */
	private float soundCooldown = 0.0F;

	/**
	 * Shade hits reported this frame by tickShadow; -1 means warmth from sun or fire.
	 */
	private int soundCount = 0;

	/**
	 * Set when rain touched the sheep this frame.
	 */
	private boolean soundPlaying = false;

	/**
	 * Set from soundPlaying in updateHitState and consumed by state handlers that rebuild their
	 * animation for rain.
	 */
	boolean jumpLocked = false;

	/**
	 * Set in updateHitState while shaded; also set when a pool or sled is taken while the mind is
	 * not ready.
	 */
	boolean walkLocked = false;

	/**
	 * Set in updateHitState while warmed (soundCount -1).
	 */
	boolean eatLocked = false;

	/**
	 * Set when the wetness blend crosses 0.5 either way.
	 */
	boolean sleepLocked = false;

	/**
	 * Newest hit time reported to tickShadow this frame. updateSpawnTimers uses it to spread rain
	 * bursts and then zeroes it.
	 */
	private float jumpTimer = 0.0F;

	/**
	 * Id reported with that newest hit.
	 */
	private int jumpCount = 0;

	/**
	 * Largest sideways drag rate per second seen while held; getState compares it with -25.
	 */
	private float landX = 0.0F;

	/**
	 * Smallest sideways drag rate per second seen while held.
	 */
	private float landY = 0.0F;

	/**
	 * Count of scheduleUpdate calls not yet matched by unscheduleUpdate.
	 */
	private int landCount = 0;

	/**
	 * Reported by isPaused(). Set by several state entries and setPaused, and cleared at every
	 * transition.
	 */
	private boolean landed = false;

	/**
	 * Reported by hasLeftPerson and cleared in updateRandomAction.
	 */
	private boolean falling = false;

	/**
	 * Graphics set for the current type, replaced in growUp and read.
	 */
	SheepGraphics assets;

	public final SheepMind mMind;

	final ActionHandler actionHandler;

	/**
	 * Item graphics used for attachments: balloons, broom and the sled sprite.
	 */
	ItemGraphics animator;

    SparseArray<Float> fxMap;


	// ---- Members com.hg callers use (from PlayerSprite.8, .9 and .10; fields unified onto the
	// names above: their position2 is position, their position is renderPosition, their
	// actionTimer is height, their inputIndex is index). ----

	/** Set by the plans while the sheep walks about without a goal. */
	public boolean mIdleWalking = false;

	/** Set while the sheep stands in a sun ray. */
	public boolean mInSunray = false;

	/**
	 * Whether the player wants the name label shown.
	 */
	private boolean nameVisible = false;

	/** Why the sheep died (see die()). */
	private int deathReason = 0;

	/**
	 * Object that started the yellow highlight. highlightStart tints only when none is set.
	 */
	private Object highlighter = null;

	/**
	 * Returns the live point, not a copy, so a caller that changes it moves the sheep.
	 */
	public CGGeometry.CGPoint getWorldPosition() {
		return position;
	}

	/**
	 * Returns the live screen point, which already includes the tilt shift and the height offset.
	 */
	public CGGeometry.CGPoint getScreenPosition() {
		return basePoint;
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
		// Types 0, 1, 4 and 5 are lambs; growUp turns them into 2, 3, 6 and 7.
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
		// The sheep is repositioned only when the height really changes.
		if (f != this.height) {
			this.height = f;
			forcePositionUpdate();
		}
	}

	public String getName() {
		return this.animName;
	}

	public boolean setName(String str) {
		// null is treated like an empty name.
		if (str == null) {
			str = "";
		}
		this.animName = str.trim();
		// An empty or blank name removes the label entirely and returns false, leaving animName
		// empty.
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
			// The label is a child at z 100, above the parts, at a fixed point (52, 60) in the
			// sheep's own space.
			this.tooltip = LabelTTF.labelWithString("" + this.animName, mScene.constants.fontBold, 12, new ccColor3B(0, 0, 0));
			this.tooltip.setAnchorPoint(0.5f, 0.5f);
			this.tooltip.setPosition(52.0f, 60.0f);
			this.tooltip.setVisible(this.nameVisible);
			addChild(this.tooltip, 100);
		} else {
			this.tooltip.setString(this.animName);
		}
		// Types with gender 1 get a light blue label, all others a pink one.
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

	/** Lying down to sleep (state 20, then 21). */
	public boolean isFallingAsleep() {
		return state == 20;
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
		// State 28 is entered first. resolveFrame then rebuilds currentFrame for the mood, record
		// i is merged on top, and the result is queued at priority 30.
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
		// A given node becomes a child at z 2 and the anchorNode that the exit from state 28
		// removes. A null node still clears anchorNode.
		if (node != null) {
			addChild(node, 2);
		}
		this.anchorNode = node;
	}

	public boolean triggerItemBalloons(ItemGraphics asset) {
		// Entering state 29 resets the mind and sets growthRate to 3. The Growth node sits behind
		// the parts at z -5, at (52, 65).
		changeState(29);
		CCNode node = Growth.create(this, asset);
		addChild(node, -5);
		node.setPosition(52.0f, 65.0f);
		this.anchorNode = node;
		return true;
	}

	public boolean triggerItemBroom(ItemGraphics asset) {
		// Entering 36 starts broom record 101. While the TimerNode behind the parts is active,
		// state 36 keeps hovering.
		changeState(36);
		TimerNode timerNode = TimerNode.create(this, asset);
		addChild(timerNode, -5);
		this.anchorNode = timerNode;
		return true;
	}

	public void triggerItemSurpriseCake() {
		// State 40 keeps the sheep held inside the cake. A running animator is detached and user
		// control ended before the touch is released.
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
		// Only a sheep still in the cake (state 40) is put back idle on the ground.
		if (this.state == 40) {
			changeState(1);
			height = 0.0f;
		}
	}

	public void startSlotMachine(ItemSprite node) {
		// Items other than slot machines are ignored.
		if (!(node.gameItem instanceof ItemSlotMachine)) {
			return;
		}
		((ItemSlotMachine) node.gameItem).gamble(this);
		this.mMind.mInteractItem = node;

		int dir;

		// The sheep faces the machine. State 42 then waits in updateSpecialState until a prize is
		// available.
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
			// The prop must lie more sideways than in depth: |dy| must be under a third of |dx|.
			if ((Math.abs(dx) * 0.33f) > Math.abs(dy)) {
				this.hitTarget = prop;
				// Food wins when the prop offers more food than water; otherwise the sheep drinks
				// (state 23).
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
		// Within 50 units of either pasture edge, the stand point moves to the other side of the
		// prop.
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
		// The tint is applied only for the first highlighter; a second one just takes over the
		// field.
		if (highlighter == null) {
			setColor(255, 255, 160);
		}
		highlighter = by;
	}

	public void highlightStop() {
		highlighter = null;
		setColor(255, 255, 255);
	}





	/** Affection change, damped per source: a source counts fully once every 19.8 s. */
	public void changeAffection(float push, int sourceId) {
		float amount = 0.0f;
		// A small flock counts kindness twice.
		if (push > 0.0f && this.mScene.sheepTracker.getFlockSize() < 3) {
			push *= 2.0f;
		}
		{
			// Source 0 is never damped. For other sources, fxMap holds the age until which the
			// source is damped. For example, a second push 10 s after the first leaves 9.8 s, so
			// remaining is 0.163 and the push is scaled by 1 − 0.027 ≈ 0.973.
			if (sourceId != 0) {
				Float expiry = this.fxMap.get(sourceId);
				if (expiry == null || expiry <= this.ageSeconds) {
					this.fxMap.put(sourceId, Float.valueOf(this.ageSeconds + 19.800001f));
					amount = push;
				} else {
					float remaining = (expiry - this.ageSeconds) / 60.0f;
					push *= 1.0f - remaining * remaining;
					// A damped push smaller than 1 in size is dropped and leaves the expiry
					// unchanged. A larger one moves the expiry 19.8 s further, capped at 60 s from
					// now.
					if (Math.abs(push) >= 1.0f) {
						this.fxMap.put(sourceId, Float.valueOf(Math.min(this.ageSeconds + 60.0f, expiry.floatValue() + 19.800001f)));
						amount = push;
					}
				}
			} else {
				amount = push;
			}
			// The total is clamped to [-20, 30]. grounded makes the next updateSoundState check
			// the mood again.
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
		// All types other than 0 go to the mind unchanged.
		mMind.handleInput(type, direction, value);
	}

	public boolean isHappy() {
		return restCount == 1;
	}

	public boolean isAngry() {
		return restCount == 2;
	}

	/** What items read of the sheep's needs (SheepMind.getNeed: 1 health ... 5 warmth ... 7 love). */
	public float getNeed(int id) {
		return this.mMind.getNeed(id);
	}

	// ---- merged from PlayerSprite.2 ----
    private void tick(float delta) {
        // A sheep held by an item (states 30, 40) gets no contact reactions and no push-apart.
        if (this.held) {
            return;
        }
        // In flight and landing (states 5, 6) only item contacts are handled, through
        // updateTargetCollision.
        switch (this.state) {
            case 5:
            case 6:
                updateTargetCollision();
                return;
            default:
                // restAngle counts time toward the next push-apart step.
                this.restAngle += delta;
                if (this.lastCollider != null) {
                    // Each branch that returns has already handled the contact. Branches that
                    // break fall through to the push handling below with lastCollider cleared.
                    switch (this.mMind.classify(this.lastCollider)) {
                        // Case 1 starts eating from the prop (state 13) and drops the push-apart
                        // sums, so the sheep stays put.
                        case 1:
                            if (this.state != 13) {
                                this.hitTarget = (PropSprite) this.lastCollider;
                                changeState(13);
                                this.lastCollider = null;
                                this.restPoint.x = 0.0f;
                                this.restPoint.y = 0.0f;
                                this.sleepStage = 0;
                                return;
                            }
                            break;
                        // Case 2 walks toward the partner or lines up with it for kissing.
                        case 2:
                            updateChase();
                            break;
                        // Case 3 starts drinking from the prop, like case 1 does for food.
                        case 3:
                            if (this.state != 23) {
                                this.hitTarget = (PropSprite) this.lastCollider;
                                changeState(23);
                                this.lastCollider = null;
                                this.restPoint.x = 0.0f;
                                this.restPoint.y = 0.0f;
                                this.sleepStage = 0;
                                return;
                            }
                            break;
                        // Case 5 lets the sheep chase the contact if it lies within the mind's
                        // range.
                        case 5:
                            reactTo(this.lastCollider);
                            this.lastCollider = null;
                            return;
                        // Case 6 jumps onto the contact with landing height 14. The landing then
                        // acts on the item type: pool, trampoline or sled.
                        case 6:
                            startMove(this.lastCollider, 0, this.lastCollider.getWorldPosition().x, this.lastCollider.getWorldPosition().y, 14.0f);
                            this.lastCollider = null;
                            return;
                        // Case 7 starts dancing unless the sheep already dances.
                        case 7:
                            if (this.state != 32) {
                                changeState(32);
                            }
                            this.lastCollider = null;
                            return;
                        // Case 8 jumps at the item with landing height 20.
                        case 8:
                            startMove((ItemSprite) this.lastCollider, 0, this.lastCollider.getWorldPosition().x, this.lastCollider.getWorldPosition().y, 20.0f);
                            this.lastCollider = null;
                            return;
                        // Case 9 starts plan 10 with the contact as its object, but only when no
                        // plan is pending.
                        case 9:
                            if (this.mMind.pending == 0) {
                                this.mMind.setPlan(10);
                                this.mMind.mPlan.setPlanObject(this.lastCollider);
                                this.mMind.mPlan.start(0.0f);
                            }
                            this.lastCollider = null;
                            return;
                        // Case 10 is a toy sheep contact: updateTarget may claim it and start
                        // state 16. The push sums are then cleared.
                        case 10:
                            updateTarget();
                            this.restPoint.x = 0.0f;
                            this.restPoint.y = 0.0f;
                            this.sleepStage = 0;
                            break;
                        // Case 12 is a sled: its speed is reset and the sheep jumps on with
                        // landing height 4. The landing then attaches it through
                        // tryAttachLauncher.
                        case 12:
                            ItemSprite knockActor = (ItemSprite) this.lastCollider;
                            if (knockActor.gameItem instanceof ItemSled) {
                                ((ItemSled) knockActor.gameItem).resetVelocity();
                            }
                            startMove(knockActor, 0, this.lastCollider.getWorldPosition().x, this.lastCollider.getWorldPosition().y, 4.0f);
                            this.lastCollider = null;
                            this.restPoint.x = 0.0f;
                            this.restPoint.y = 0.0f;
                            this.sleepStage = 0;
                            return;
                        // Case 13 starts plan 13 with the contact, again only when no plan is
                        // pending.
                        case 13:
                            if (this.mMind.pending == 0) {
                                this.mMind.setPlan(13);
                                this.mMind.mPlan.setPlanObject(this.lastCollider);
                                this.mMind.mPlan.start(0.0f);
                            }
                            this.lastCollider = null;
                            return;
                        default:
                            break;
                    }
                    this.lastCollider = null;
                }
                // sleepStage counts the solid contacts gathered by onCollide; with none there is
                // nothing to push away from.
                if (this.sleepStage == 0) {
                    return;
                }
                switch (this.state) {
                    // A shot or rolling sheep that bumps into something solid stops and stands up
                    // (state 11).
                    case 8:
                    case 10:
                        this.restPoint.x = 0.0f;
                        this.restPoint.y = 0.0f;
                        this.sleepStage = 0;
                        changeState(11);
                        return;
                    // A sledding sheep hops off ahead.
                    case 37:
                    case 38:
                    case 39:
                        this.restPoint.x = 0.0f;
                        this.restPoint.y = 0.0f;
                        this.sleepStage = 0;
                        dashForward();
                        return;
                    default:
                        if (this.restAngle < 0.3f) {
                            this.restPoint.x = 0.0f;
                            this.restPoint.y = 0.0f;
                            this.sleepStage = 0;
                            return;
                        }
                        // A non-zero mind result ends the push-apart. Result 1 while walking
                        // becomes a short pause (19) with a fresh mood animation for 0.6 s.
                        int result = this.mMind.getResult();
                        if (result != 0) {
                            this.restPoint.x = 0.0f;
                            this.restPoint.y = 0.0f;
                            this.sleepStage = 0;
                            // renderPosition is copied before changeState(19) and written back
                            // afterwards, so the rest point survives the state change.
                            if (result == 1 && this.state == 2) {
                                float x = this.renderPosition.x;
                                float y = this.renderPosition.y;
                                changeState(19);
                                this.tagCounter = this.restCount;
                                this.heldItem = resolveFrame();
                                queueAction(this.heldItem, 30);
                                applyAnimationSet(this.heldItem);
                                this.cooldown = 0.6f;
                                this.renderPosition.set(x, y);
                            }
                            return;
                        }
                        this.restAngle = (-this.mScene.random.nextFloat()) * 0.3f;
                        // This is the average push per contact. sleepStage is non-zero here
                        // because of the early return above.
                        float dx = this.restPoint.x / this.sleepStage;
                        float dy = this.restPoint.y / this.sleepStage;
                        float magnitude = (float) Math.sqrt((dx * dx) + (dy * dy));
                        if (magnitude <= 0.0f) {
                            dx = 0.5f - this.mScene.random.nextFloat();
                            dy = 0.5f - this.mScene.random.nextFloat();
                            magnitude = (float) Math.sqrt((dx * dx) + (dy * dy));
                        }
                        if (magnitude > 0.0f) {
                            // Step away from the pushing contacts, with a little jitter
                            float nudgeX = this.position.x - ((dx / magnitude) * 30.0f);
                            float nudgeY = this.position.y - ((dy / magnitude) * 27.0f);
                            // nextInt(5) - 2 adds jitter of -2 to +2. Only ty is clamped to [0,
                            // worldHeight]; tx may leave the mScene.
                            float tx = nudgeX + this.mScene.random.nextInt(5) + (-2.0f);
                            float ty = Math.max(0.0f, Math.min(nudgeY + this.mScene.random.nextInt(5) + (-2.0f), this.mScene.getPastureHeight()));
                            // A mostly vertical step is widened so the sideways distance equals
                            // the vertical one. For example, tx 3 to the right and ty 20 up make
                            // tx 20 to the right.
                            if (Math.abs(tx - this.position.x) < Math.abs(ty - this.position.y)) {
                                float ox = this.position.x;
                                float dist = Math.abs(ty - this.position.y);
                                tx = (tx - ox) < 0.0f ? ox - dist : ox + dist;
                            }
                            this.mMind.clearPending();
                            // In states 13 and 21 the sprite does not move, but pending mMind
                            // moves are still cleared.
                            if (this.state != 13 && this.state != 21) {
                                moveToWithSmoothing(tx, ty, false);
                            }
                        }
                        this.restPoint.x = 0.0f;
                        this.restPoint.y = 0.0f;
                        this.sleepStage = 0;
                        return;
                }
        }
    }
    private void applyFrame(CCSprite ccSprite, List<CCAction> results, CCSpriteFrame frame) {
        // A null frame leaves the sprite's current frame in place.
        if (frame != null) {
            ccSprite.setDisplayFrame(frame);
        }
    }
    private void updateMomentum(float dt) {
        // pushPoint holds the drag since the last update. Dividing its squared length twice by dt
        // gives a squared speed per second.
        float distanceSq = (this.pushPoint.x * this.pushPoint.x) + (this.pushPoint.y * this.pushPoint.y);
        // A zero or negative frame time is replaced by 0.01 to keep the division finite.
        if (dt <= 0.0f) {
            dt = 0.01f;
        }
        float speedSq = (distanceSq / dt) / dt;
        // Fast drags, over 500 per second, add their vertical part to pushStrength, which is
        // floored at 0.
        if (speedSq > SQUARED_RANGE) {
            this.pushStrength += this.pushPoint.y;
            if (this.pushStrength <= 0.0f) {
                this.pushStrength = 0.0f;
            }
        } else if (this.pushStrength < this.pushTimer * TIME_SCALE) {
            // Slow drags only charge up to the cap
            this.pushStrength += this.pushPoint.y;
            this.pushStrength = Math.max(0.0f, Math.min(this.pushStrength, this.pushTimer * TIME_SCALE));
        }
        // Each delta is consumed once, and pushing frameTable that some movement happened since the
        // drag began.
        if (this.pushPoint.x != 0.0f || this.pushPoint.y != 0.0f) {
            this.pushing = true;
            this.pushPoint.x = 0.0f;
            this.pushPoint.y = 0.0f;
        }
        // Called on every update; launch() returns at once unless phase is 2.
        launch();
    }
    private void stopActionAt(int tag, boolean last) {
        stopAction(this.frameTable.get(tag), last);
    }
    private void updateChase() {
        // Kissing sheep don't move again for the chase.
        if (isKissing()) {
            return;
        }
        Sheep chaseTarget = this.mMind.mSignificantOther;
        if (chaseTarget == null) {
            return;
        }
        float y = this.position.y;
        float partnerY = chaseTarget.position.y;
        // The sheep further back (larger y) does not walk. It matches a kissing partner's facing
        // and enters state 16 straight away.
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
            // The front sheep walks to a spot 15 units beside the partner on its own side and 9
            // below it. For example, a partner at (100, 50) and a sheep at x 80 give (85, 41).
            float x = this.position.x;
            float partnerX = chaseTarget.position.x;
            float targetX = partnerX + (x < partnerX ? -15.0f : 15.0f);
            float targetY = partnerY + -9.0f;
            // Further than 2 units from the spot, the walk continues; it is only started while
            // already walking (state 2), and a kissing partner is turned to match.
            if (!(Math.abs(targetX - x) <= 2.0f) || !(Math.abs(targetY - this.position.y) <= 2.0f)) {
                if (this.state == 2) {
                    moveToWithSmoothing(targetX, targetY, false);
                    Sheep partner = this.mMind.mSignificantOther;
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
            // At the spot the sheep turns toward the partner's x, and the partner takes the same
            // facing before state 16 starts.
            if (this.facing == 1 && this.position.x > this.mMind.mSignificantOther.position.x) {
                this.facing = -1;
                updateDepth();
            } else if (this.facing == -1 && this.position.x < this.mMind.mSignificantOther.position.x) {
                this.facing = 1;
                updateDepth();
            }
            Sheep partner = this.mMind.mSignificantOther;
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
    private void stopAction(SheepGraphics.SheepAnimation record, boolean last) {
        // A record still waiting in currentAction has not started yet, so cancelling the deferral
        // is the whole job.
        if (this.currentAction == record) {
            this.currentAction = null;
            return;
        }
        // last asks the next applyPendingChanges to restore the stored frames and the tail layout.
        this.frameFlag |= last;
        this.isPaused |= last;
        // The tag is stopped only on this sprite. clearTag also stops it on the part sprites.
        stopActionByTag(record.tag);
        this.activeTags.remove(Integer.valueOf(record.tag));
    }
    /**
     * Does nothing for a tag that is not active. Otherwise the tag is stopped on this node and all
     * four child sprites, since tagged assets may run on any of them.
     */
    private void clearTag(int i) {
        if (this.activeTags.contains(Integer.valueOf(i))) {
            this.activeTags.remove(Integer.valueOf(i));
            stopActionsByTag(this, i);
            stopActionsByTag(this.shadowSprite, i);
            stopActionsByTag(this.bodyContainer, i);
            stopActionsByTag(this.tailSprite, i);
            stopActionsByTag(this.bodySprite, i);
        }
    }
    /**
     * restCount is 0 for none, 1 when alphaValue > 9 and 2 when alphaValue < -9. Switching
     * between 1 and 2 first stops the running loop and returns to 0; the other loop starts on a
     * later dirty update.
     */
    private void updateSoundState() {
        if (!this.grounded) {
            return;
        }
        // grounded is consumed, so the mood is checked once per affection change.
        this.grounded = false;
        if (this.alphaValue > 9.0f) {
            if (this.restCount == 0) {
                this.restCount = 1;
                return;
            } else if (this.restCount == 2) {
                this.restCount = 0;
            } else {
                return;
            }
        } else if (this.alphaValue < -9.0f) {
            if (this.restCount == 0) {
                this.restCount = 2;
                return;
            } else if (this.restCount == 1) {
                this.restCount = 0;
            } else {
                return;
            }
        } else if (this.restCount == 2) {
            this.restCount = 0;
        } else if (this.restCount == 1) {
            this.restCount = 0;
        } else {
            return;
        }
    }
    private void applyPendingChanges(float dt) {
        // Runs at the end of update, so the requests made during the frame take effect together:
        // layout first, then stored frames, then the one waiting record.
        if (this.isPaused) {
            this.tailSprite.setVisible(this.hasFrames);
            resetLayout();
        }
        if (this.frameFlag) {
            applyDisplayFrames();
        }
        this.isPaused = false;
        this.frameFlag = false;
        if (this.currentAction != null) {
            runAnimationSet(this.currentAction);
            this.currentAction = null;
        }
    }
    private void launch() {
        if (this.phase != 2) {
            return;
        }
        // Letting go ends the hold (phase 0) and clears the per-hold trackers before the release
        // is handled by state.
        this.actionTimer = 0.0f;
        this.phase = 0;
        this.jumpTimer = 0.0f;
        this.landX = 0.0f;
        switch (this.state) {
            // Letting go in state 4 (tapped, not dragged) plays the shocked sound only while the
            // name is shown. The state is left as it is.
            case 4:
                if (this.nameVisible) {
                    playSound(Sounds.LIST_SHEEP_SHOCKED, 0, 1.0f, 60);
                }
                return;
            case 7:
                // A tail-shot pulled back against the facing direction fires (state 8). Any other
                // release goes idle.
                if ((this.facing == 1 && this.swayTime < 0.0f) || (this.facing == -1 && this.swayTime > 0.0f)) {
                    float fling = this.swayTime;
                    this.velocityX = ((-fling) * PANIC_MULTIPLIER) - (Math.signum(fling) * MAX_SPEED);
                    changeState(8);
                } else {
                    changeState(1);
                }
                return;
            // Balloon, broom and cake-jump states keep their own motion after release.
            case 29:
            case 36:
            case 41:
                return;
            default:
                break;
        }
        boolean launching;
        // Above 5 units the sheep flies (state 5) from the world point under its screen base.
        // launching is true only when it was not already flying, which counts as a throw.
        if (getScreenOffsetY() > 5.0f) {
            this.mScene.camera.sceneToWorld(this.basePoint.x - this.heightVelocity, this.basePoint.y - this.height, this.position);
            launching = this.state != 5;
            changeState(5);
        } else {
            // Near the ground the sheep is set down and lands (state 6).
            this.height = 0.0f;
            changeState(6);
            launching = false;
        }
        // frameCounter points one past the newest drag sample, so stepping back one reads it. At 0
        // it reads slot 0.
        if (this.frameCounter > 0) {
            this.frameCounter--;
        }
        float offsetX = this.partValues[this.frameCounter % this.partValues.length][0];
        float offsetY = this.partValues[this.frameCounter % this.partValues.length][1];
        // Walk back to the most recent non-zero movement sample
        int index = 1;
        while (index < this.partValues.length && offsetX == 0.0f && offsetY == 0.0f) {
            int previous = (this.frameCounter - index) % this.partValues.length;
            if (previous < 0) {
                break;
            }
            offsetX = this.partValues[previous][0];
            offsetY = this.partValues[previous][1];
            index++;
        }
        // momentum sums the screen movement and time over recent frames while held. Adding 0.012 s
        // keeps the division finite.
        float[] momentum = sumRecentWeights();
        float momentumScalar = (float) Math.sqrt((momentum[0] * momentum[0]) + (momentum[1] * momentum[1]));
        momentum[2] += 0.012f;
        // normalizedForce is the window's speed per second with a floor of 5 units, times 0.5. For
        // example, 40 units over 0.188 s give 40 × 0.5 / 0.2 = 100.
        float normalizedForce = Math.max(5.0f, momentumScalar) * 50.0f * 0.01f / momentum[2];
        float forceX;
        float forceY;
        // A window moving less than 2 units yields no throw speed.
        if (momentumScalar < 2.0f) {
            forceX = 0.0f;
            forceY = 0.0f;
        } else {
            float offsetMagnitude = (float) Math.sqrt((offsetX * offsetX) + (offsetY * offsetY));
            if (offsetMagnitude == 0.0f) {
                offsetMagnitude = 1.0f;
            }
            float directionY = offsetY / offsetMagnitude;
            // The direction is 80 % the last drag sample and 20 % the recent movement direction.
            forceX = offsetX / offsetMagnitude * 0.8f + momentum[0] * 0.2f / momentumScalar;
            forceY = directionY * 0.8f + momentum[1] * 0.2f / momentumScalar;
        }
        // Sideways speed is capped at ±750 and vertical speed at ±375.
        this.velocityX = forceX * normalizedForce;
        if (this.velocityX >= 750.0f) {
            this.velocityX = 750.0f;
        }
        if (this.velocityX <= -750.0f) {
            this.velocityX = -750.0f;
        }
        this.accelY = forceY * normalizedForce;
        if (this.accelY >= 375.0f) {
            this.accelY = 375.0f;
        }
        if (this.accelY <= -375.0f) {
            this.accelY = -375.0f;
        }
        int oldFacing = this.facing;
        if (this.velocityX > 0.0f) {
            this.facing = 1;
        } else if (this.velocityX < 0.0f) {
            this.facing = -1;
        }
        if (oldFacing != this.facing) {
            updateDepth();
        }
        // Any noticeable speed plays the flying sound and raises affection, damped per 19.8 s
        // through source 5.
        if (Math.abs(this.velocityX) + Math.abs(this.accelY) > 1.5f) {
            playSound(Sounds.LIST_SHEEP_FLYING, 1, 1.0f, 60);
            changeAffection(5.0f, 5);
        } else if (getScreenOffsetY() > 30.0f) {
            playSound(Sounds.LIST_SHEEP_FALLING, 1, 1.0f, 60);
        } else {
            playSound(Sounds.LIST_SHEEP_FALLING, 1, 1.0f, 60);
        }
        if (launching) {
            // A throw counts for challenge 1 (throw sheep).
            this.mScene.challengeController.addSuccess(1);
            // Only throws faster than 125 horizontally finish the mMind step.
            if (Math.abs(this.velocityX) > 125.0f) {
                this.mMind.finishStep();
            }
        }
    }
    private void updateRunning(float dt) {
        // A happy sheep in mind stages 1, 2 or 6 loses 5 affection per second.
        if (this.alphaValue > 9.0f) {
            int stage = this.mMind.stage;
            if (stage == 1 || stage == 2 || stage == 6) {
                changeAffection(dt * -5.0f, 0);
            }
        }
        updateSoundState();
    }
    private void release() {
        // The references are dropped before the frameTable are disposed, so no disposed record stays
        // reachable from here.
        this.currentFrame = null;
        this.heldItem = null;
        this.assets.dispose(this.frameTable, this.mScene);
    }
    private void updateHitState(float dt) {
        this.jumpLocked = this.soundPlaying;
        float previousBlend = this.mMind.blend;
        // Rates are per second: +0.2 while hit, otherwise a slow decay that is slowest at
        // soundCount >= 2 and fastest in state 10.
        float blendRate = this.jumpLocked ? 0.2f : this.soundCount >= 2 ? -0.001f : this.state == 10 ? -0.03f : -0.01f;
        this.mMind.blend = blendRate * dt + previousBlend;
        // Warmth (soundCount -1) or being in the air dries the blend by a further 0.2 per second.
        if (this.soundCount == -1 || this.height > 0.0f) {
            this.mMind.blend += dt * (-0.2f);
        }
        // The blend is clamped to [0, 1]; isDrenched treats 0.5 and above as wet.
        this.mMind.blend = Math.max(0.0f, Math.min(this.mMind.blend, 1.0f));
        float offset = 0.1f;
        // Crossing the midpoint pushes the blend a bit further and posts an event
        if (previousBlend < 0.5f && this.mMind.blend >= 0.5f) {
            this.mMind.blend += offset;
            this.sleepLocked = true;
            this.mScene.challengeController.addSuccess(12);
            if (isHighlighted()) {
                this.mScene.challengeController.addSuccess(21);
            }
        } else if (previousBlend >= 0.5f && this.mMind.blend < 0.5f) {
            this.mMind.blend -= offset;
            this.sleepLocked = true;
            this.mScene.challengeController.addSuccess(15);
        }
        // soundPlaying and soundCount last for one update only and must be set again before the next
        // one.
        this.soundPlaying = false;
        // Lightning (state 12) keeps full brightness. Otherwise two or more shade hits give 215
        // and one gives 235.
        int colorValue = this.state == 12 ? 255 : this.soundCount >= 2 ? 215 : this.soundCount >= 1 ? 235 : 255;
        flashColor(colorValue, dt);
        this.walkLocked = colorValue != 255;
        this.eatLocked = this.soundCount == -1;
        // warmth (a sunray or a campfire, soundCount -1) is what the mind's heat need feels
        this.mInSunray = this.eatLocked;
        this.soundCount = 0;
    }
    private void alertNearby(float dt) {
        // Once ageSeconds passes dischargeTime, the charge discharges: a new flash strikes the sheep
        // itself and spreads one step to its neighbours.
        if (this.ageSeconds > this.dischargeTime) {
            strikeByLightning(this.mScene.random.nextInt(Integer.MAX_VALUE), 2, 0);
        } else {
            this.cooldown -= dt;
            if (this.cooldown < 0.0f) {
                this.cooldown = SPEED_DECAY;
                // Every 0.5 s, the sheep in the grid chunks one chunk left of, at and right of
                // this sheep's x are alerted; reactTo decides whether each one chases.
                ArrayList<ICollisionObject> nearby = new ArrayList<>();
                CollisionChecker grid = this.mScene.collisionCheckerGround;
                float gridSize = grid.getChunkSize();
                nearby.addAll(grid.getChunkFor(this.position.x - gridSize, 0).get(0));
                nearby.addAll(grid.getChunkFor(this.position.x, 0).get(0));
                nearby.addAll(grid.getChunkFor(this.position.x + gridSize, 0).get(0));
                Iterator<ICollisionObject> nit = nearby.iterator();
                while (nit.hasNext()) {
                    ICollisionObject target = nit.next();
                    if (target instanceof Sheep) {
                        ((Sheep) target).reactTo(this);
                    }
                }
            }
        }
    }
    private void updateAimVector() {
        // offsetPoint becomes the walking velocity toward the PathTrack's point: the unit
        // direction scaled by speed × 30 on x and speed × 27 on y. For example, speed 1 toward a
        // point 30 right and 40 up gives (18, 21.6).
        float dx = this.partner.x - this.position.x;
        float dy = this.partner.y - this.position.y;
        float length = (float) Math.sqrt((dx * dx) + (dy * dy));
        float speed = this.mMind.getSpeed();
        this.offsetPoint.set(((speed * 30.0f) * dx) / length, ((speed * 27.0f) * dy) / length);
    }
    private void applyFacingScale() {
        // Sprites further up the screen are drawn smaller
        float depthScale = 1.1f - ((0.25f * this.position.y) / this.mScene.getPastureHeight());
        // y 0 gives 1.1 and y at the pasture height gives 0.85. For example, a lamb with base
        // scale 0.66 at y 0 is drawn at 0.726.
        this.currentScale = depthScale * this.baseScale;
        // Facing -1 uses the positive scale and facing 1 the mirrored one. The tooltip is
        // flipped with the sprite when present.
        if (this.facing == -1) {
            setScaleX(this.currentScale);
            if (this.tooltip != null) {
                this.tooltip.setScaleX(this.currentScale);
            }
        } else {
            setScaleX(-this.currentScale);
            if (this.tooltip != null) {
                this.tooltip.setScaleX(-this.currentScale);
            }
        }
        setScaleY(this.currentScale);
        // shadowSprite is scaled by 1 / baseScale, so its parts are drawn at the depth scale only,
        // whatever baseScale is.
        this.shadowSprite.setScale(1.0f / this.baseScale);
        updateShadow();
    }

	// ---- merged from PlayerSprite.3 ----
    private void updateSwing(float dt) {
        // Places the held sprite at the drag point, eases a sideways tilt from its movement and
        // records the movement for the throw. Called while held (state 3), while rising in flight
        // and in state 33.
        float prevY = position.y;

        // landX keeps the largest and landY the smallest sideways drag rate per second while held.
        landX = Math.max((lastPosition.x + swayTime - moveTarget.x) / dt, landX);
        landY = Math.min((lastPosition.x + swayTime - moveTarget.x) / dt, landY);
        
        CGGeometry.CGPoint pos = basePoint;
        float bx = pos.x;
        float by = pos.y;
        
        if (phase == 1) {
        	float limit = pushStrength;
        	float speed = pushX;
        	// Speed grows while below both scaleLimit × 75 and pushStrength, with pushY rising by
        	// 500 per second; above pushStrength it is clamped. pushing asks the block below to
        	// recompute the aim point.
        	if (speed < scaleLimit * 75 && speed < limit) {
        		pushY += 500.0f * dt;
        		speed += pushY * dt;
        		pushX = speed;
        		pushing = true;
        	} else if(speed > limit) {
        		speed = limit;
        		pushX = speed;
            	pushY = 0;
        		pushing = true;
        	} else {
        		pushY = 0;        		
        	}
        } else {
        	pushY = 0;
        }
        
        boolean invalidPos = false;

        if (pushing && phase == 1) {
            pushing = false;
            // overflow is the part of the lift not reached yet.
            float overflow = Math.max(0, pushStrength - pushX);
            float span = swayAmount - overflow;

            // The held point is the tap point plus the drag, lowered by the unreached lift
            // (overflow) and by pushX.
            moveTarget.set(lastPosition.x + swayTime, lastPosition.y + span - pushX);

            // Screen y is kept within [0, pasture screen height]. The part cut off is added to
            // overflow.
            if (moveTarget.y > mScene.getPastureScreenHeight()) {
                overflow += (moveTarget.y - mScene.getPastureScreenHeight());
                moveTarget.y = mScene.getPastureScreenHeight();
            }
            else {
                float below = moveTarget.y;
	            if (below < 0) {
	                moveTarget.y = 0;
	                overflow += below;
	            }
            }
            mScene.camera.sceneToWorld(moveTarget.x, moveTarget.y, position);
	
	        // The two steps give height = max(5, overflow − pushTimer). For example, overflow 40
	        // and pushTimer 20 give 20.
	        height = overflow + 5;
	        height = Math.max(5, getScreenOffsetY() - 5 - pushTimer);

            basePoint.set(moveTarget);
            
            invalidPos = true;
            updateShadow();
        }

        float diff = (pos.x - startPosition.x);
        
        if (!invalidPos)
        	diff -= heightVelocity;
        
        // startPosition.x trails the sprite, and diff is the gap the tilt is built from.
        tiltSpeed = tiltSpeed * 0.85f + diff * dt * 10 * 0.15f;
        startPosition.x += tiltSpeed;
        startPosition.y = pos.y;

        // clampTilt limits the angle and softens it beyond 30 degrees.
        float angle = clampTilt(diff * (1 - 10 * dt));

        if (Math.abs(angle) > 1 || Math.abs(tiltAngle) > 1) {
            // tilts the player while it moves sideways
            if ( Math.abs(tiltAngle - angle) > 30 ) {
                // A change of more than 30 degrees is eased 5 % per frame instead of snapped.
                tiltAngle = tiltAngle * 0.95f + angle * 0.05f;
            } else {
                tiltAngle = angle;
            }

            setRotation(tiltAngle);
            // basePoint still carries the heightVelocity and height offsets that syncPositions added
            // last time. They come off before heightVelocity changes, or each frame would add them
            // again and the sprite would drift.
            if (!invalidPos) {
                basePoint.y -= getScreenOffsetY();
                basePoint.x -= heightVelocity;
            }
            float reach = Math.min(height, pushTimer + 5);
            // The tilt swings the sprite about a point below it. The sideways shift is −sin(angle)
            // × (min(height, pushTimer + 5) + half the width).
            heightVelocity = -(float) Math.sin((float) Math.toRadians(tiltAngle)) * (reach + contentSize().width / 2);
            invalidPos = true;
        } else if (heightVelocity != 0 ) {
            if (!invalidPos) {
                basePoint.y -= height;
                basePoint.x -= heightVelocity;
            }
            heightVelocity = 0;
            invalidPos = true;
        }

        if (invalidPos) {
            syncPositions();
        }

        // frameIndex wraps after frameCounter. The modulo keeps the index within savedPartValues even
        // if frameCounter is larger.
        frameIndex++;
        if (frameIndex > frameCounter) {
            frameIndex = 0;
        }

        // ring buffer of recent movement deltas and frame times
        float[] curData = savedPartValues[frameIndex % savedPartValues.length];

        curData[0] = pos.x - bx;
        curData[1] = pos.y - by;
        curData[2] = dt;

        if ( Math.round(prevY) != Math.round(position.y) ) {
            updateDepth();
        }
    }
    private void updateAttack(float dt, SheepGraphics.SheepAnimation action) {
    	// When dashTimer runs out, an idle slot queues the accent record for its duration, and a
    	// running accent is stopped, followed by a 1 to 8 s wait.
    	dashTimer -= dt;
    	if (dashTimer <= 0) {
           if (heldItem == null) {
                queueAction(action, 30);
                resetLayout();
                heldItem = action;
                dashTimer = action.duration;
            }
            else {
            	stopAction(heldItem, true);
            	heldItem = null;
            	dashTimer = mScene.random.nextFloat() * 7 + 1;
            }
        }
    }
    private void updateIdleSwing(float dt) {

        // On the way down, the lift animation is swapped once for record 9, or 59 while drenched.
        if (pendingState == null) {
            pendingState = frameTable.get(isDrenched() ? 59 : 9);
            stopActionAt(8, true);
            stopActionAt(62, true);
            queueAction(pendingState, 30);
        }

        // tilt towards the direction of the current velocity
        float d = (float)Math.sqrt(velocityX*velocityX + accelY*accelY);
        // (at the top of a straight throw both are 0: no tilt, not 0/0)
        float t = d == 0 ? 0 : -(float) Math.toDegrees( Math.asin(velocityX / d) );
        t = clampTilt(t);

        if (t != tiltAngle) {
            // The tilt moves 1 % per frame toward the angle of the velocity.
            tiltAngle = tiltAngle * 0.99f + t * 0.01f;
            setRotation(tiltAngle);

            float a = heightVelocity;
            float reach = Math.min(getScreenOffsetY(), pushTimer + 5);
            heightVelocity = -(float) Math.sin((float) Math.toRadians(tiltAngle)) * (reach + contentSize().width / 2);

            // basePoint loses the old shift and the height before syncPositions adds both back.
            if (a != heightVelocity) {
                basePoint.x -= a;
                basePoint.y -= getScreenOffsetY();
				syncPositions();
            }
        }
    }
    private void activate(int newState) {
    	// Sets hasFrames, so the next isPaused handling shows tailSprite.
    	hasFrames = true;
    }
    private void updateFlight(float dt) {
        // Vertical speed loses gravity every second. Sideways speed decays by 40 per second toward
        // zero without crossing it.
        accelY = (accelY - mScene.getGravity() * dt);

        // horizontal velocity decays towards zero
        if (velocityX > 0) {
        	velocityX -= 40.0f * dt;
        	if (velocityX < 0) {
                velocityX = 0;
            }
        } else if (velocityX < 0) {
        	velocityX += 40.0f * dt;
        	if (velocityX > 0) {
                velocityX = 0;
            }
        }

        position.x += velocityX * dt;
        height += accelY * dt;

        // Rising uses the swing tilt; falling tilts along the velocity.
        if (accelY > 0) {
            updateSwing(dt);
        }
        else {
            updateIdleSwing(dt);
        }

        // Reaching the ground lands the sheep (state 6), whose entry updates the grid and plays
        // the landing effects.
        if (getScreenOffsetY() <= 0) {
            height = 0;
            changeState(6);
        }

        forcePositionUpdate();
        updateShadow();
    }
    private void updateTimers(float dt) {
        // Particle spawns and the overlay update run after the state logic each frame.
        updateSpawn(dt);
        updateSpawnTimers(dt);
        notifyOverlay();
    }
    private void placeSprites(CGGeometry.CGPoint shift2) {
        float x, y;
        // An infinite x means no explicit position. The point then comes from restCount, or for
        // other values is blended by alphaValue.
        if (Float.isInfinite(shift2.x)) {
            switch (restCount) {
                case 1:
                    x = 38f;
                    y = 40f;
                    break;
                case 2:
                    x = 36.5f;
                    y = 30f;
                    break;
                default:
                    if (alphaValue > 0f) {
                        // Neutral mood blends between the happy point and the centre. For example,
                        // alphaValue 4.5 gives f 0.5 and (37.75, 37.5).
                        float f = Math.min(alphaValue / 9f, 1);
                        x = 37.5f * f + 38f * (1 - f);
                        y = 35f * f + 40f * (1 - f);
                    }
                    else if (alphaValue < 0f) {
                        float f = Math.min(alphaValue / -9f, 1);
                        x = 37.5f * f + 36.5f * (1 - f);
                        y = 35f * f + 30f * (1 - f);
                    }
                    else {
                        x = 37.5f;
                        y = 35f;
                    }
            }
            shadowSprite.setPosition(x, y);
        }
        else {
            x = shift2.x;
            y = shift2.y;
            shadowSprite.setPosition(x, y);
        }
    }
    private void checkHit() {
    	if (baseScale == 1)
    		return;
    	
        // Players in state 1 or 2 for over 15 s move to state 25; nothing changes while baseScale is
        // exactly 1.
        if ((state == 1 || state == 2) && ageSeconds > 15) {
            // ageSeconds is the sheep's whole age, not time in the state, so a lamb older than 15
            // s grows on its next idle or walking frame.
            changeState(25);
        }
    }
    private void updateReturn(float dt) {
    	updateRandomAction(dt);
    	
        // f counts 0.13 s steps. The height −7(f² − 9f + 11.25) is positive between f 1.5 and 7.5
        // and peaks at 63 at f 4.5; it is floored at 0.
        float f = stateTime / 0.13f;
        float height = this.height = Math.max((f*f - 9*f + 11.25f) * -7, 0);

        // hasTarget is cleared so the impact spawns once, 15 units towards facing.
        if (f > 5 && hasTarget) {
        	float shift = facing == 1 ? 15 : -15;

        	mScene.spawnSimpleFx(position.x + shift, position.y, height, false, 3, true, 1.0f);
        	
        	hasTarget = false;
        }
        
        // The hop ends after 1.3 s (f 10).
        if (f > 10) {
            changeState(1);
            return;
        }

        updateShadow();
        forcePositionUpdate();
    }
    private void updateEntrance(float dt) {
        // baseRadius counts time in state 4. After 0.15 s the charge pose is set once, and
        // baseRadius is made infinite so it is not set again.
        if (!Float.isInfinite(baseRadius)) {
        	float f = baseRadius;
        	if (f > 0.15f) {
	            clearActiveTags();
	            this.applyAnimationSet(resolveFrame()); 
	            frame = assets.spriteFrames.getPrimaryFrame();
	        	tailPartFrame = assets.spriteFrames.getSecondaryFrame();
	            scheduleEffect(7, 30);
	            activate(4);
	            isPaused = true;
	            // infinity marks the entrance as done
	            f = Float.POSITIVE_INFINITY;
        	} else {
        		f += dt;
        	}
            baseRadius = f;
        }
        
        // Between 1 and 2 s the tint flickers once: cooldownTimer jumps to 2, so this runs a
        // single time.
        cooldownTimer += dt;
        if (cooldownTimer > 1 && cooldownTimer < 2) {
            cooldownTimer = 2;
            flashColor((color().b == 235 ? 255 : 235), dt);
        }
    }
    private void refreshIndicator() {
        if (tooltip == null) {
            return;
        }
        // The name shows only while the player enabled it and the sheep is in a state where
        // isVisibleState holds.
        tooltip.setVisible(!nameVisible || !isVisibleState() ? false : true);
    }
    private void updateRandomAction(float dt) {
    	actionEndTime -= dt;
    	if (actionEndTime <= 0) {
    		actionEndTime = mScene.random.nextFloat() * 3 + 2;
	    	falling = false;
        	// actionCount flips each time the timer runs out, so expiries alternate between
        	// stopping the current action and picking a new one.
        	if (actionCount != 0) {
        		actionCount = 0;
	    		
	            // stop and reset the nameVisible action
        		SheepGraphics.SheepAnimation rec = pendingState;
                if (rec != null) {
                    stopAction(rec, true);
                    resetPositions();
                    resetLayout();
                    pendingState = null;            
                    cancelAction(0);
                }
        	} else {
        		actionCount = 1;
        		
        		int[][] poses = getPathTable();
        		int[][] poses2 = getFrameTable();

        		// weighted random pick: entries are {action, weight}
        		int randAction = -1;
        		switch (mMind.getMode()) {
	        		case 2:
	                case 5:
	                case 6:
	                case 8:
	                case 10:
	                case 12:
	                case 13:
	                	// only the second table is used
	                	int randWeightSum = 0;
	                	for(int i = 0; i < poses2.length; i++) {
	                        randWeightSum += poses2[i][1];
	                	}
			        	// The pick subtracts weights until the draw goes negative. For example,
			        	// weights 2 and 3 with a draw of 3 pick the second entry. nextInt needs a
			        	// positive total.
			        	int reverseRandAction = mScene.random.nextInt(randWeightSum);
			            for(int i = 0; i < poses2.length; i++) {
			                reverseRandAction -= poses2[i][1];
			                if (reverseRandAction < 0) {
			                	randAction = poses2[i][0];
			                    break;
			                }
			            }
	                	break;
		            case 15:
			            // Mode 15 picks nothing and checks again in 5 s; actionCount is already 1,
			            // so that expiry takes the stopping branch.
			            actionEndTime = 5;
	                	return;
	                default:
	                	int randWeightSum2 = 0;
	                	for(int i = 0; i < poses.length + poses2.length; i++) {
		                	randWeightSum2 += (i < poses.length) ? poses[i][1] : poses2[i-poses.length][1];
	                	}
			        	int reverseRandAction2 = mScene.random.nextInt(randWeightSum2);
			            for(int i = 0; i < poses.length + poses2.length; i++) {
			                reverseRandAction2 -= (i < poses.length) ? poses[i][1] : poses2[i-poses.length][1];
			                if (reverseRandAction2 < 0) {
			                	randAction = (i < poses.length) ? poses[i][0] : poses2[i-poses.length][0];
			                    break;
			                }
			            }
	                    break;
        		}
		        
        		// onStateEffect plays sounds, changes affection or changes state for some action
        		// ids before the record is shown.
        		onStateEffect(randAction);
        		
		        // Drenched variants are applied through mapAnimationId.
		        int r = mapAnimationId(randAction);		        

                pendingState = frameTable.get(r);

                // An infinite duration keeps the 2–5 s wait set above, so only finite assets time
                // the next switch.
                if (!Float.isInfinite(pendingState.duration)) {
                	actionEndTime = pendingState.duration;
                }
                
                resetLayout();
                queueAction(pendingState, 30);
        	}
        }
    }
    private boolean isVisibleState() {
        // Airborne, hidden, dying, item-carried and tail-shot states (8 to 11) hide the name.
        return state != 3 && state != 29 && state != 40 && state != 5 && state != 6 && state != 14 && state != 15
        		&& state != 35 && state != 36 && (state < 8 || state > 11);
    }
    private void updateDive(float dt) {
        // Only idle (1) and after-kiss (17) reach this, through updateState's breaks.
        if (!enabled) {
        	return;
        }
    	
        // idleTimer is drawn as 15 to 21 s, shortened for good mood and lengthened for bad. For
        // example, mood 35 scales it by 1 − 10 × 0.75 / 25 = 0.7.
        if (idleTimer <= 0) {
        	// stateTime > dt skips the first frame after a state change.
        	if (stateTime > dt) {
	            idleTimer = mScene.random.nextFloat() * 6 + 15;
	            if (mMind.mood > 50) {
	            	idleTimer *= 0.25f;
	            } else if (mMind.mood > 25) {
	           		idleTimer *= 1 - ((mMind.mood-25)*0.75f)/25f;
	            } else if (mMind.mood < -50) {
	        		idleTimer *= 3;
	            } else if (mMind.mood < -25) {
	            	idleTimer *= 1 + ((-mMind.mood-25)*2f)/25f;
	        	}
	        	pickNewTarget();
        	}
        }
    	idleTimer -= dt;
    }
    private void pickNewTarget() {
        CGGeometry.CGSize size = contentSize();

        float fixed1 = size.width/2;
        float fixed2 = mScene.getPastureWidth()-fixed1;
        float deltax = size.width;
        float deltay = mScene.getPastureHeight();
        float dx1 = mScene.getPastureWidth()/2;
        float dy1 = mScene.getPastureHeight()/2;
        
        // At an edge the sheep heads inward; otherwise the direction on each axis is random.
        float dir1 = (position.x == fixed1 ? 1 : (position.x == fixed2 ? -1 : (mScene.random.nextBoolean() ? 1 : -1)));
        float dir2 = (position.y == 0 ? 1 : (position.y == deltay ? -1 : (mScene.random.nextBoolean() ? 1 : -1)));
        
        // The sideways distance is one sprite width plus up to half the pasture width, then
        // clamped to keep half a width from the sides.
        float random1 = deltax + (mScene.random.nextFloat() * dx1);
        float targetX = position.x + dir1 * random1;
        targetX = targetX < fixed1 ? fixed1 : targetX;
        targetX = targetX > fixed2 ? fixed2 : targetX;
        
        // The vertical range is the sideways distance actually covered, capped at half the pasture
        // height and spread both ways. For example, moving 100 sideways allows up to ±100 in y.
        float random2 = (targetX - position.x) / dir1;
        random2 = random2 > dy1 ? dy1 : random2;
		
        float random3 = mScene.random.nextFloat() * random2 * 2 - random2;
        float targetY = position.y + dir2 * random3;
        targetY = targetY < 0 ? 0 : targetY;
        targetY = targetY > deltay ? deltay : targetY;

        setTarget(targetX, targetY);
    }
    private void notifyOverlay() {
        if (overlaySprite != null) {
        	overlaySprite.configure(this.facing, mScene.getWindSpeed(), mMind.effectLevel != 0);
            if (overlaySprite.isEnabled()) {
                // Once enabled, overlaySprite is released and no longer configured.
                overlaySprite = null;
            }
        }
    }    
    private CCSprite makeSprite(CCSpriteFrame frame, float ax, float ay) {
        CCSprite result = CCSprite.spriteWithSpriteFrame(frame);
        result.setAnchorPoint(ax, ay);
        result.setHonorParentTransform(7);
        return result;
    }
    private void flashColor(int maxAlphaTarget, float dt) {
    	int prevAlpha = opacity;
    	// opacity eases toward the target brightness. For example, 255 toward 215 at dt 0.02 gives
    	// 255 × 0.88 + 215 × 0.12 ≈ 250.
    	int tint = (int) (prevAlpha * (0.9f - dt) + maxAlphaTarget * (0.1f + dt));
    	opacity = tint;
    	float prevOpacity = ageLimit;
    	float step = dt * 2;
    	if (prevOpacity < 1 - step) {
    		ageLimit = prevOpacity + step;
    	} else {
    		ageLimit = 1;
    	}
    	
    	int nr, nr2, nr4;
    	
		// At the low point with full ageLimit, green stays near 98 % and blue drops to 60 % of
		// tint.
		if (mMind.condition < -50f) {
	        // sc lies between -2 and 0, so the channels only darken. At full ageLimit this red
	        // channel drops to 80 % of tint at the low point.
	        float sc = (float) Math.sin(ageSeconds * 4) - 1;
    		nr = ((int) (10 * sc * ageLimit) + 100) * tint / 100;
    		nr2 = ((int) (1 * sc * ageLimit) + 100) * tint / 100;
    		nr4 = tint * ((int) (sc * 20 * ageLimit) + 100) / 100;
    	} else if (mMind.temperature < -50f) {
	        float sc = (float) Math.sin(ageSeconds * 4) - 1;
    		nr = ((int) (6 * sc * ageLimit) + 100) * tint / 100;
    		nr2 = ((int) (sc * 3 * ageLimit) + 100) * tint / 100;
    		nr4 = tint * 100 / 100;
    	} else if (mMind.temperature > 50f) {
	        float sc = (float) Math.sin(ageSeconds * 4) - 1;
    		nr = tint * 100 / 100;
    		nr2 = ((int) (3 * sc * ageLimit) + 100) * tint / 100;
    		nr4 = tint * ((int) (sc * 6 * ageLimit) + 100) / 100;
    	} else {
    		// no tint: fade the effect out
    		if (ageLimit > step + 0) {
    			ageLimit -= step;
    		} else {
    			ageLimit = 0;
    		}
    		nr = tint;
    		nr2 = tint;
    		nr4 = tint;
    	}
    	
    	// Colours are set only when the brightness changed or a tint is still active; otherwise
    	// the parts keep their colours.
    	if (prevAlpha != opacity || prevOpacity > 0f) {
            setColor(nr, nr2, nr4);
            shadowSprite.setColor(nr, nr2, nr4);
            bodySprite.setColor(nr, nr2, nr4);
            extraSprite.setColor(nr, nr2, nr4);
            bodyContainer.setColor(nr, nr2, nr4);
            backSprite.setColor(nr, nr2, nr4);
            tailSprite.setColor(nr, nr2, nr4);
    	}
    }
    private void updateSpawn(float dt) {
    	// Poor condition (below -50) spawns effect 11 beside the sheep. The gap is 2 + condition /
    	// 50 plus 0.25 to 0.5 s; for example, condition -75 gives 0.75 to 1.0 s.
    	if (mMind.condition < -50) {
	        effectCountdown -= dt;
	        if (effectCountdown < 0) {
	    		float dx = mScene.random.nextFloat() * 20 - 35;
	    		dx = facing == 1 ? -dx : dx;
	    		float dy = shadowSprite.position.y - 15 + mScene.random.nextFloat() * 20;
	        	mScene.spawnSimpleFx(position.x + dx, position.y, height + dy, facing == 1, 11, true, 1.0f);
		        effectCountdown = (2 + mMind.condition/50.0f)
		        			+ 0.25f
		        			+ mScene.random.nextFloat() * 0.25f;
    		}
    	}
    }
    // shadow fades and shrinks with height
    private void updateShadow() {
    	// At ground level the shadow has ageLimit 50 and full baseScale; at getMaxHeight() it is down
    	// to 35 and 0.75 baseScale.
    	float value = Math.max(0, -(15/mScene.getViewPortSize().height) * height + 50);
    	outlineSprite.setOpacity(Math.round(value));
    	value = Math.max(0, -(0.25f/mScene.getViewPortSize().height) * height + 1);
        // Facing 1 mirrors the shadow on x, like the sprite.
        float xScale = facing == -1 ? scaleLimit : -scaleLimit;
        outlineSprite.setScaleX(value * xScale);
        outlineSprite.setScaleY(value * scaleLimit);
    }
    /**
     * Adds heightVelocity to x and getScreenOffsetY() to y of basePoint, so every caller removes the
     * previous offsets first. The shadow gets only the horizontal shift and stays near the ground.
     */
    private void syncPositions() {
    	outlineSprite.setPosition(basePoint.x + heightVelocity, basePoint.y + -2.5f);
        
        basePoint.set(basePoint.x + heightVelocity, basePoint.y + getScreenOffsetY());
        // The sprite sits 2.2 units below basePoint (2 × scaleLimit).
        super.setPosition(basePoint.x, basePoint.y + (-2) * scaleLimit);
    }
    private void changeState(int nextState) {
        int prev = state;
        // State 15 is final. Once the sheep has entered it and been removed, no further change is
        // accepted.
        if (prev == 15) {
        	return;
        }
        // Any waiting record is dropped, so the new state's entry decides what plays.
        currentAction = null;
        // handleTransition runs the exit work. When it returns true, every tracked animation is
        // stopped and the parts are reset.
        if (handleTransition(prev, nextState)) {
            clearActiveTags();
            resetPositions();
            activate(nextState);

            isPaused = true;
        }
        held = false;
        thrown = false;
        // busy (no plans) only while the new state says so
        mMind.mIsBusy = false;
        int oldState = state;
        state = nextState;
        stateTime = 0;
        jumpLocked = false;
        refreshIndicator();
        // The two-argument overload runs the entry work after state and stateTime are already set.
        changeState(oldState, nextState);
	}

	// ---- merged from PlayerSprite.4 ----
  private void stepSlide(float dt) {
    // A grabbed fling body is moved to the renderPosition from before this step, so it trails the player
    // by one frame.
    ItemSprite node = mMind.mInteractItem;
    if (node != null && node.gameItem instanceof ItemSled) {
      ((ItemSled) node.gameItem).moveTo(position.x, position.y);
    }
    switch (state) {
      case 37:
        // restTimer falls by 200 per second and is added along the direction of travel: while
        // positive it speeds the slide up, once negative it slows it. Starting at 100, it reaches
        // zero after 0.5 s.
        restTimer -= 200f * dt;
        if (velocityX > 0) {
          velocityX += restTimer * dt;
        } else if (velocityX < 0) {
          velocityX -= restTimer * dt;
        }
        position.x += velocityX * dt;
        if (restTimer < 0) {
          // Once the boost is used up (restTimer negative) the slide slows (38). Within 20 units
          // of either edge the sheep hops off ahead.
          changeState(38);
        } else if (position.x < 20f || position.x > mScene.getPastureWidth() - 20f) {
          dashForward();
        }
        break;
      case 38:
        restTimer -= 200f * dt;
        if (velocityX > 0) {
          velocityX += restTimer * dt;
          if (velocityX < 0) {
            velocityX = 0f;
          }
        } else if (velocityX < 0) {
          velocityX -= restTimer * dt;
          if (velocityX > 0) {
            velocityX = 0f;
          }
        }
        // After 0.25 s in state 38, enabled is cleared, which stops depth updates and random
        // walks.
        if (enabled && stateTime > 0.25f) {
          enabled = false;
        }
        position.x += velocityX * dt;
        // Below 15 units per second the slide enters its last phase (39), which ends with a hop
        // once stopped.
        if (Math.abs(velocityX) < 15f) {
          changeState(39);
        } else if (position.x < 20f || position.x > mScene.getPastureWidth() - 20f) {
          dashForward();
        }
        break;
      case 39:
        restTimer -= 200f * dt;
        if (velocityX > 0) {
          velocityX += restTimer * dt;
          if (velocityX < 0) {
            velocityX = 0f;
          }
        } else if (velocityX < 0) {
          velocityX -= restTimer * dt;
          if (velocityX > 0) {
            velocityX = 0f;
          }
        }
        position.x += velocityX * dt;
        if (Math.abs(velocityX) == 0.0f) {
          dragY = 0f;
          dashForward();
        } else if (position.x < 20f || position.x > mScene.getPastureWidth() - 20f) {
          dashForward();
        }
        break;
      default:
        return;
    }
    forcePositionUpdate();
  }
  private void clearOverlay() {
    // The overlay is asked to refresh. The field stays set until notifyOverlay drops it.
    if (overlaySprite != null) {
      overlaySprite.refresh();
    }
  }
  private void setSpritePosition(CGGeometry.CGPoint pt) {
    // An infinite x selects the default offset for the current facing.
    if (Float.isInfinite(pt.x)) {
      float px = 80f;
      float py = 25f;
      switch (restCount) {
        case 1:
          px = 79f;
          py = 31f;
          break;
        case 2:
          px = 79f;
          py = 23f;
          break;
        default:
          if (alphaValue > 0.0f) {
            // For example, alphaValue 4.5 gives factor 0.5 and (79.5, 28). A neutral 0 keeps (80,
            // 25).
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
   * tick's update. While the mScene is paused, effects in state 0 are frozen. State 3 frees the
   * slot after its last render.
   */
  private void updateEffects() {
    for (int i = 0; i < effects.length; i++) {
      AbstractAudioPlayer fx = effects[i];
      if (fx != null) {
        if (ageSeconds - effectTimers[i] > 5f) {
          effects[i] = null;
        }
        if (fx.getFade() == AbstractAudioPlayer.FADE_GONE) {
          effects[i] = null;
        }
      }
    }
  }
  private void chooseRandomTarget() {
    // Runs only after 0.25 s in state 4 while not held. The sheep steps away from the tap point.
    if (phase != 0 || !(stateTime > 0.25f)) {
      return;
    }
    CGGeometry.CGSize sz = contentSize();
    float minX = sz.width / 2f;
    float maxX = mScene.getPastureWidth() - minX;
    float minY = 0f;
    float maxY = mScene.getPastureHeight();
    float dirX = anchorX - basePoint.x >= 0f ? -1f : 1f;
    float dirY = anchorY - sz.height / 2f - basePoint.y >= 0f ? -1f : 1f;
    // The sideways distance is half a width plus up to 15, the vertical up to 30. A mostly
    // vertical step gets a full width added sideways.
    float offX = dirX * (mScene.random.nextFloat() * 15f + sz.width / 2f);
    float offY = dirY * (mScene.random.nextFloat() * 15f * 2f);
    if (Math.abs(offX) < Math.abs(offY)) {
      offX += sz.width;
    }
    float tx = basePoint.x + offX;
    float ty = basePoint.y + offY;
    // The clamps keep the target at least half a sprite width from the side edges and inside the
    // mScene height. The target is then snapped to terrain through startPosition.
    if (tx > maxX) tx = maxX;
    if (tx < minX) tx = minX;
    if (ty > maxY) ty = maxY;
    if (ty < minY) ty = minY;
    startPosition.set(tx, ty);
    setTarget(startPosition.x, startPosition.y);
  }
  private void updateState(float dt) {
    switch (state) {
      // When rain hits an idle sheep between random actions, the idle set is rebuilt for the
      // current mood.
      case 1:
        updateRunning(dt);
        if (actionCount == 0 && jumpLocked) {
          stopAction(queuedFrame, false);
          tagCounter = restCount;
          queuedFrame = resolveFrame();
          queueAction(queuedFrame, 30);
          applyAnimationSet(queuedFrame);
          jumpLocked = false;
        }
        updateRandomAction(dt);
        break;
      case 2:
        // When rain hits a walking sheep with no accent running, the walk animation is rebuilt
        // once.
        if (heldItem == null && jumpLocked) {
          stopAction(queuedFrame, false);
          updateIdleAnimation(true);
          jumpLocked = false;
        }
        updatePosition(dt);
        updateRunning(dt);
        return;
      case 3:
        // Held in the air, the swing runs only while the touch is still down.
        if (phase != 0) {
          updateSwing(dt);
        }
        if (baseRadius > 0.25f) {
          shadowSprite.setDisplayFrame(assets.sheet.getDefaultFrame());
          baseRadius = Float.NEGATIVE_INFINITY;
        } else {
          baseRadius += dt;
        }
        // Rain while held swaps the held animation through updateDisplayFrames.
        if (jumpLocked) {
          jumpLocked = false;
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
        // Landing waits for record 10's duration. Outside the bounds, setTarget clamps x so the
        // sheep walks back in; otherwise it goes idle.
        if (stateTime < frameTable.get(10).duration) {
          return;
        }
        frame = resolveFrame().selfFrame;
        stopActionAt(10, true);
        stopActionAt(61, true);
        if (!isInsideBounds(position.x)) setTarget(position.x, position.y);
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
        if (pendingState == null || !(stateTime > HIT_SPEED_SCALE)) {
          if (stateTime > HIT_SPEED_SCALE * RECOIL_SCALE && targetCount > 0) {
            for (ICollisionObject obj : mScene.collisionCheckerGround.externalCollision(position.x, position.y, NEAR_DISTANCE, 1.0f, 0)) {
              // Players sharing this targetId are skipped, so one attack does not hit its own
              // side twice.
              if (obj instanceof Sheep && ((Sheep) obj).targetId != targetId) {
                ((Sheep) obj).strikeByLightning(targetId, targetCount - 1, canChangeTo);
              }
            }
            for (ICollisionObject obj : mScene.collisionCheckerGround.externalCollision(position.x, position.y, NEAR_DISTANCE, 1.0f, 1)) {
              if (obj instanceof PropSprite) {
                ((PropSprite) obj).strikeByLightning(targetId, targetCount - 1, canChangeTo);
              }
              if (obj instanceof ItemSprite) {
                ((ItemSprite) obj).strikeByLightning(targetId, targetCount - 1, canChangeTo);
              }
            }
            // Zeroing targetCount makes the sweep fire only once per attack. Targets receive
            // targetCount - 1.
            targetCount = 0;
          }
          return;
        }
        // When the hit ends, a panic sound and mind effect 9 follow if pushing is set.
        stopAction(pendingState, true);
        changeState(1);
        if (pushing) {
          playSound(Sounds.LIST_SHEEP_PANIC, 0, 0.8f, 60);
          mMind.showEffect(9);
        }
        return;
      case 13:
        // Eating reduces the prop's supply through consume and raises affection 0.5 per second. It
        // ends after 3 s or when food runs out, moving to state 18.
        hitTarget.prop.consume(dt);
        changeAffection(dt * 0.5f, 0);
        if (stateTime > 3.0f || hitTarget.prop.getFoodSupply() <= 0.0f) {
          changeState(18);
        }
        return;
      case 14:
        // Dying (14) waits for record 25. State 15 then removes the sheep.
        if (stateTime > frameTable.get(25).duration) {
          changeState(15);
        }
        return;
      case 16:
        Sheep ringTarget = mMind.mSignificantOther;
        if (ringTarget == null && getToySheep() == null) {
          changeState(1);
          return;
        }
        // During the first 3 s the pair holds still. While the partner is not kissing yet, the
        // timer stays at the start.
        if (!(stateTime > 3.0f)) {
          if (stateTime <= dt) {
            if (ringTarget != null && ringTarget.state != 16) {
              stateTime = 0.0f;
            }
            return;
          }
          if (pendingState == null) {
            float tty;
            if (ringTarget != null && getToySheep() == null) {
              tty = ringTarget.position.y;
            } else if (getToySheep() != null && ringTarget == null) {
              tty = getToySheep().getItemSprite().getWorldPosition().y;
            } else {
              tty = 0.0f;
            }
            // The kiss pose looks up or down depending on whether the target lies in front
            // (smaller y).
            if (tty < position.y) {
              pendingState = isDrenched() ? frameTable.get(70) : frameTable.get(20);
            } else {
              pendingState = isDrenched() ? frameTable.get(69) : frameTable.get(19);
            }
            queueAction(pendingState, 30);
          }
          return;
        }
        // The kiss ends in a birth cloud between the two (CloudEntity), which brings the lamb
        // once a cloud of the sky is brought to it; not when the flock has 100 sheep.
        if (ringTarget != null && ringTarget.state == 16 && mScene.sheepTracker.getFlockSize() < 100) {
          new CloudEntity(mScene, mScene.getFxFrameSupply()).initAt((position.x + ringTarget.position.x) / 2f, (position.y + ringTarget.position.y) / 2f, scaleLimit);
        }
        changeState(17);
        return;
      case 17:
        if (pendingState == null) {
          int r = mScene.random.nextInt(2);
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
        // The short pause (19) ends once no random action runs and its cooldown has passed.
        if (actionCount == 0 && stateTime > cooldown) {
          changeState(2);
        } else {
          updateRandomAction(dt);
        }
        return;
      case 20:
        // Lying down plays record 23, then sleep (21) begins.
        if (stateTime < frameTable.get(23).duration) {
          return;
        }
        changeState(21);
        return;
      case 21:
        // Rain during sleep rebuilds sleep record 24, with 56 merged while drenched.
        if (jumpLocked) {
          jumpLocked = false;
          stopAction(currentFrame, false);
          prepareFrame(24);
          if (isDrenched()) {
            applyFrameById(56);
          }
          queueAction(currentFrame, 30);
        }
        soundCooldown -= dt;
        if (soundCooldown <= 0.0f) {
          rollSpawnDelay();
        }
        mMind.slowDown(0.2F);
        return;
      case 22:
        if (stateTime < frameTable.get(10).duration) {
          return;
        }
        frame = resolveFrame().selfFrame;
        stopActionAt(10, true);
        stopActionAt(61, true);
        changeState(1);
        return;
      case 23:
        hitTarget.prop.consume(dt);
        changeAffection(dt * 0.5f, 0);
        if (hitTarget.prop.getWaterSupply() <= 0.0f) {
          changeState(1);
        } else if (stateTime > 3.0f) {
          // While mMind.timer is negative, stateTime is set back to 1.0, so the state is
          // checked again two seconds later.
          if (mMind.timer < 0.0f) {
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
          // Growth starts after 0.5 s at 1.5 per second, so going from 0 to full baseScale takes about
          // 0.67 s.
          baseScale += dt * 1.5f;
          if (baseScale >= 1.0f) {
            baseScale = 1.0f;
            growUp();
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
        updateSpecialState(dt);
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
    updateDive(dt);
  }
  private int[][] getPathTable() {
    switch (tagCounter) {
      case 0:
        return SheepGraphics.firstModePaths;
      case 1:
        // A flock of fewer than 3 selects the small path table. Unknown modes fall back to
        // defaultPaths.
        if (mScene.sheepTracker.getFlockSize() < 3) {
          return SheepGraphics.secondModeFewPaths;
        }
        return SheepGraphics.secondModeManyPaths;
      case 2:
        return SheepGraphics.thirdModePaths;
    }
    return SheepGraphics.defaultPaths;
  }

	// ---- merged from PlayerSprite.5 ----
   private void updateSpecialState(float dt) {
      int currentState = this.state;
      // State 42 waits for a ItemSlotMachine node to become ready, then returns to state 1 before
      // release. Any other content leaves it waiting.
      if(currentState != 42) {
         float drift = 0.0F;
         switch(currentState) {
         case 27:
         case 28:
            // States 27 and 28 end when cooldown runs out, but never while needsRedraw. Ending falls
            // through to changeState(1) after the switch.
            if(!this.needsRedraw && (this.cooldown -= dt) <= 0.0F) {
               break;
            }
            return;
         case 29:
            if(this.phase != 0) {
               this.updateIdleSwing(dt);
               // The balloon node rotates 1.25 times the sprite's tilt, sign-flipped by facing.
               float tiltFactor = this.facing == -1 ? -1.25F : 1.25F;
               this.anchorNode.setRotation(tiltFactor * this.tiltAngle);
            } else if(this.tiltAngle != 0.0F) {
               this.tiltAngle = 0.0F;
               this.setRotation(0.0F);
               this.anchorNode.setRotation(0.0F);
            }

            if((this.growthRate = ((Growth)this.anchorNode).getStage()) > 0.0F) {
               this.cooldown += dt;
               // In shade, the balloon animation swaps between 91 and 92 according to the drench
               // state.
               if(this.walkLocked) {
                  if(this.isDrenched()) {
                     this.stopActionAt(91, false);
                     this.scheduleEffect(92, 30);
                     this.playEffectAt(92);
                  } else {
                     this.stopActionAt(92, false);
                     this.scheduleEffect(91, 30);
                     this.playEffectAt(91);
                  }
               }

               // Ease the height towards the charge-dependent target
               float target = Math.min(this.cooldown * 10.0F, this.growthRate * 20.0F);
               float current = this.height;
               if(current < target) {
                  if(!((this.height = current + dt * 10.0F) > target)) {
                     this.forcePositionUpdate();
                     return;
                  }
               } else {
                  if(!(current > target)) {
                     return;
                  }
                  if(!((this.height = current - dt * 10.0F) < target)) {
                     this.forcePositionUpdate();
                     return;
                  }
               }
               this.height = target;
               this.forcePositionUpdate();
               return;
            }

            // Once power drops, cooldown is reset to 0 and counts down. The state is left only after
            // 0.5 s without power: to 3 while tilting, otherwise to 5.
            if(this.cooldown > 0.0F) {
               this.cooldown = 0.0F;
            }
            if((this.cooldown -= dt) < -0.5F) {
               if(this.phase != 0) {
                  this.changeState(3);
                  return;
               }
               this.changeState(5);
               return;
            }
            return;
         case 30:
            // In the pool (30) the height bobs between 2.5 and 5.5 with a period of π s. After 30
            // s the sheep jumps 87.5 units ahead out of the pool.
            this.height = (float)Math.sin((this.cooldown += dt) * 2.0F) * 1.5F + 4.0F;
            this.mMind.intensity = 1.0F;
            if(this.stateTime >= 30.0F) {
               CGGeometry.CGPoint point = this.position;
               float x = point.x;
               this.startMove(null, 1, this.facing == 1 ? x + 87.5F : x - 87.5F, point.y, 0.0F);
               // Affection through source 7 counts only once the jump has started.
               if(this.state != 30) {
                  this.changeAffection(5.0F, 7);
                  return;
               }
            }
            return;
         case 31: {
            // The jump arc feels gravity at a fifth of its strength.
            float speed = this.accelY -= this.mScene.getGravity() * 0.2F * dt;
            // Height is clamped at 0, but landing is checked below against cooldown, which holds the
            // landing height for this arc.
            if((this.height += speed * dt) < 0.0F) {
               this.height = 0.0F;
            }

            // Move towards the target point on both axes without overshooting
            CGGeometry.CGPoint current = this.position;
            CGGeometry.CGPoint target = this.renderPosition;
            float x = current.x;
            if(x < target.x) {
               // Each axis moves at velocityX (100) times its direction cosine, clamped at the
               // target.
               current.x = x + this.velocityX * dt * this.dragY;
               if(current.x > target.x) {
                  current.x = target.x;
               }
            } else if(x > target.x) {
               current.x = x - this.velocityX * dt * this.dragY;
               if(current.x < target.x) {
                  current.x = target.x;
               }
            }

            int previousRow = Math.round(current.y);
            current = this.position;
            target = this.renderPosition;
            float y = current.y;
            if(y < target.y) {
               current.y = y + this.velocityX * dt * this.dragRange;
               if(current.y > target.y) {
                  current.y = target.y;
               }
            } else if(y > target.y) {
               current.y = y - this.velocityX * dt * this.dragRange;
               if(current.y < target.y) {
                  current.y = target.y;
               }
            }

            this.forcePositionUpdate();
            if(Math.round(this.position.y) != previousRow) {
               this.updateDepth();
            }

            // Landing counts only while falling. It snaps to the target point, then picks a
            // follow-up in a fixed order: an unlocked ItemPool, then a ItemTrampoline that accepts the
            // bounce, then a ItemSled, else state 5. A landing height of 0 means ground, which goes
            // to state 6.
            if(this.accelY < 0.0F) {
               float height = this.height;
               float ground = this.cooldown;
               if(height <= ground) {
                  this.height = ground;
                  this.position.set(this.renderPosition);
                  if(this.cooldown > 0.0F) {
                     ItemSprite node = this.mMind.mInteractItem;
                     if(node.gameItem instanceof ItemPool && ((ItemPool) node.gameItem).getCarried() == null) {
                        this.sitDown();
                        return;
                     }
                     ItemSprite gaugeNode = this.mMind.mInteractItem;
                     if(gaugeNode.gameItem instanceof ItemTrampoline && this.tryKnockback(gaugeNode, 0.0F, -600.0F)) {
                        return;
                     }
                     if(this.mMind.mInteractItem.gameItem instanceof ItemSled) {
                        this.tryAttachLauncher();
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
            // The first push fires as soon as cooldown is at or below 0, then repeats every 4 s.
            if((this.cooldown -= dt) <= 0.0F) {
               this.changeAffection(1.6666666F, 6);
               this.cooldown = 4.0F;
            }

            if(this.walkLocked) {
               if(this.isDrenched()) {
                  if(this.isActionRunning(this.frameTable.get(95))) {
                     this.stopActionAt(95, false);
                     this.scheduleEffect(96, 30);
                  } else {
                     this.stopActionAt(97, false);
                     this.scheduleEffect(98, 30);
                  }
               } else if(this.isActionRunning(this.frameTable.get(96))) {
                  this.stopActionAt(96, false);
                  this.scheduleEffect(95, 30);
               } else {
                  this.stopActionAt(98, false);
                  this.scheduleEffect(97, 30);
               }
               this.walkLocked = false;
            }

            SheepMind machine = this.mMind;
            // Node content must be ItemGramophone here. The state ends on a drop below offsetY -70,
            // after 15 s, or when holding stops.
            if(!(machine.offsetY < -70.0F) && !(this.stateTime > 15.0F) && ((ItemGramophone)machine.mInteractItem.gameItem).isActive()) {
               return;
            }
            this.changeState(33);
            return;
         }
         case 33:
            this.updateMode(dt);
            // The animation set is rebuilt only when nothing is pending and the last one finished.
            // tagCounter records the restCount it was built for.
            if(this.actionCount == 0 && this.walkLocked) {
               this.stopAction(this.heldItem, false);
               this.tagCounter = this.restCount;
               this.queueAction(this.heldItem = this.resolveFrame(), 30);
               this.applyAnimationSet(this.heldItem);
               this.walkLocked = false;
            }
            this.updateSwing(dt);
            this.updateFlight(dt);
            if(this.stateTime >= 5.0F) {
               break;
            }
            return;
         case 34: {
            float dirX = this.dragY;
            if(dirX != 0.0F || this.dragRange != 0.0F) {
               CGGeometry.CGPoint point = this.position;
               float x = point.x;
               float speed = this.velocityX;
               point.x = x + speed * 0.1F * dirX * dt;
               point.y += speed * 0.1F * this.dragRange * dt;
            }

            float elapsed = this.stateTime;
            if(elapsed < 0.09F) {
               // For the first 0.09 s the sheep sinks into the trampoline: speed is damped 10 %
               // per frame, height is multiplied by it, and height is floored at 10.
               float damped = this.accelY *= 0.9F;
               if((this.height *= damped * dt) < 10.0F) {
                  this.height = 10.0F;
               }
            } else {
               if(!(elapsed < 0.18F)) {
                  // At 0.18 s the speed stored in cooldown becomes the launch speed. The gauge is
                  // reset and the actor leaves for state 5.
                  this.accelY = this.cooldown;
                  ((ItemTrampoline)this.mMind.mInteractItem.gameItem).setLevel(0.0F);
                  this.changeState(5);
                  this.changeAffection(0.5F, 10);
                  return;
               }
               // Between 0.09 and 0.18 s the height rises linearly from 10 to 20. The trampoline
               // level follows 20 minus the height, so it is pressed while the sheep is low.
               this.height = (elapsed - 0.09F) * 10.0F / 0.09F + 10.0F;
            }
            ((ItemTrampoline)this.mMind.mInteractItem.gameItem).setLevel(20.0F - this.height);
            this.forcePositionUpdate();
            return;
         }
         case 35: {
            // Over 0.2 s the height rises to 40 plus an arc. For example, at 0.1 s progress 0.5
            // gives 20 + 0.96 × 13.2 ≈ 32.7.
            float progress = Math.min(1.0F, this.stateTime / 0.2F);
            float base = this.height = progress * 40.0F;
            float offset = progress - 0.7F;
            this.height = base + (1.0F - offset * offset) * 0.33F * 40.0F;
            this.position.x += this.velocityX * dt;
            this.forcePositionUpdate();
            if(this.stateTime >= 0.2F) {
               this.accelY = 200.0F;
               this.mScene.challengeController.addSuccess(29);
               this.changeState(5);
               return;
            }
            return;
         }
         case 36:
            if(this.phase != 0) {
               this.updateIdleSwing(dt);
            } else if(this.tiltAngle != 0.0F) {
               this.tiltAngle = 0.0F;
               this.setRotation(0.0F);
            }

            if(((TimerNode)this.anchorNode).isActive()) {
               float elapsed = this.cooldown += dt;
               // While tilting, there is no bobbing and drift stays 0, so renderPosition only resyncs.
               if(this.phase == 0) {
                  this.restTimer += dt;
                  // Hover height bobs around a target that rises over time
                  float target = Math.min(elapsed * 10.0F, 75.0F) + (float)Math.sin(this.restTimer) * 5.0F;
                  float current = this.height;
                  if(current < target) {
                     if((this.height = current + dt * 10.0F) > target) {
                        this.height = target;
                     }
                     this.forcePositionUpdate();
                  } else if(current > target) {
                     if((this.height = current - dt * 10.0F) < target) {
                        this.height = target;
                     }
                     this.forcePositionUpdate();
                  }

                  // The sideways drift is 3.5 × cos of the bob phase per frame, and the sheep
                  // faces the way it drifts.
                  drift = (float)Math.cos(this.restTimer) * 3.5F;
                  if(drift < 0.0F) {
                     this.facing = -1;
                     this.updateDepth();
                  } else if(drift > 0.0F) {
                     this.facing = 1;
                     this.updateDepth();
                  }
               }
               CGGeometry.CGPoint point = this.position;
               point.set(point.x + drift, point.y);
               this.forcePositionUpdate();
               return;
            }

            if(this.cooldown > 0.0F) {
               this.cooldown = 0.0F;
            }
            if((this.cooldown -= dt) < -0.5F) {
               if(this.phase != 0) {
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
         AbstractItem content = this.mMind.mInteractItem.gameItem;
         if(!(content instanceof ItemSlotMachine)) {
            return;
         }
         ItemSlotMachine transporter = (ItemSlotMachine)content;
         if(transporter.isPrizeAvailable()) {
            this.changeState(1);
            transporter.handPrizeToSheep(this);
         }
      }
   }
   private void blendFrames(int first, int second) {
      // mergeFrames builds the result into currentFrame, and callers read it from there.
      SheepGraphics.SheepAnimation base = this.frameTable.get(first);
      SheepGraphics.SheepAnimation overlay = this.frameTable.get(second);
      this.mergeFrames(base, overlay);
   }
   private void updateSquash(float dt) {
      // Cake jump: height −10(f² − 6f − 3.25) with f in 0.13 s steps. For example, f 3 gives
      // 122.5, and the height returns to 0 at f 6.5.
      float progress = this.stateTime / 0.13F;
      this.height = (progress * progress - progress * 6.0F - 3.25F) * -10.0F;
      if(this.height < 0.0F) {
         this.height = 0.0F;
      }

      // The jump ends at f 9, about 1.17 s.
      if(progress > 9.0F) {
         this.changeState(1);
      } else {
         this.updateShadow();
         this.forcePositionUpdate();
      }

   }
   private int[][] getFrameTable() {
      int[][] table;
      // Kinds without a case, such as 11, use DEFAULT_FRAMES. Kind 14 switches tables by restCount.
      switch(this.mMind.getKind()) {
      case 2:
         table = SheepGraphics.KIND_2_FRAMES;
         break;
      case 3:
         table = SheepGraphics.KIND_3_FRAMES;
         break;
      case 4:
         table = SheepGraphics.KIND_4_FRAMES;
         break;
      case 5:
         table = SheepGraphics.KIND_5_FRAMES;
         break;
      case 6:
         table = SheepGraphics.KIND_6_FRAMES;
         break;
      case 7:
         table = SheepGraphics.KIND_7_FRAMES;
         break;
      case 8:
         table = SheepGraphics.KIND_8_FRAMES;
         break;
      case 9:
         table = SheepGraphics.KIND_9_FRAMES;
         break;
      case 10:
         table = SheepGraphics.KIND_10_FRAMES;
         break;
      case 12:
         table = SheepGraphics.KIND_12_FRAMES;
         break;
      case 13:
         table = SheepGraphics.KIND_13_FRAMES;
         break;
      case 14:
         if(this.restCount == 2) {
            table = SheepGraphics.KIND_14_ALT_FRAMES;
         } else {
            table = SheepGraphics.KIND_14_FRAMES;
         }
         break;
      case 15:
         table = SheepGraphics.KIND_15_FRAMES;
         break;
      default:
         table = SheepGraphics.DEFAULT_FRAMES;
      }

      return table;
   }
   // Copies the base record into currentFrame, then overrides every part the overlay sets
   private void mergeFrames(SheepGraphics.SheepAnimation base, SheepGraphics.SheepAnimation overlay) {
      copyState(base);
      // duration and tag come from the base, so the composed record keeps the base's timing and
      // stop tag.
      this.currentFrame.duration = base.duration;
      this.currentFrame.tag = base.tag;
      mergeFrame(overlay);
   }
   private void updateFacing() {
      int direction;
      // Faces the PathTrack's target x; an equal x keeps the current facing.
      if(this.partner.targetX > this.position.x) {
         direction = 1;
      } else if(this.partner.targetX == this.position.x) {
         direction = this.facing;
      } else {
         direction = -1;
      }

      if(this.facing != direction) {
         this.facing = direction;
         this.updateDepth();
      }

   }

	// ---- merged from PlayerSprite.6 ----
	private void updateMovement(float dt) {
		switch (this.state) {
		case 7: {
			// Charging the tail-shot (7): the pull is limited to 1.5 widths, and pulling past 1.2
			// times that limit marks a bounce.
			float teleportThreshold = 1.2f;
			float dx = this.swayTime;
			boolean isBounce;
			if (this.facing == -1) {
				isBounce = dx > contentSize().width * 1.5f * teleportThreshold;
				dx = Math.min(this.swayTime, contentSize().width * 1.5f);
			} else if (this.facing == 1) {
				isBounce = dx < -contentSize().width * 1.5f * teleportThreshold;
				dx = Math.max(this.swayTime, -contentSize().width * 1.5f);
			} else {
				isBounce = false;
			}

			CGGeometry.CGPoint aspaceAP = this.bodyContainer.anchorPoint();
			CGGeometry.CGSize aspaceSize = this.bodyContainer.contentSize();
			CGGeometry.CGSize cspaceSize = this.contentSize();
			CGGeometry.CGSize sspaceSize = this.bodySprite.contentSize();
			float spriteOffsetY = 0.75f;
			float offsetYWorld = this.swayAmount - this.anchorY + this.moveTarget.y
					+ aspaceAP.y * cspaceSize.height * spriteOffsetY;

			float dist = (float) Math.sqrt(dx * dx + offsetYWorld * offsetYWorld);
			// The container tilts by half the pull angle, held within ±8 degrees. Beyond ±25 it
			// also counts as a bounce.
			float angle = (float) Math.toDegrees(-Math.asin(offsetYWorld / dist)) * 0.5f;
			if ((this.facing == -1 && dx < -cspaceSize.width * 0.5f) || (this.facing == 1 && dx > cspaceSize.width * 0.5f)) {
				angle = 0;
			}
			if (angle > 8) {
				isBounce |= angle > 25;
				angle = 8;
			} else if (angle < -8) {
				isBounce |= angle < -25;
				angle = -8;
			}
			this.bodyContainer.setRotation(angle);
			this.backSprite.setRotation(angle);

			// Turning back takes priority over bouncing
			if (this.facing == -1 && this.swayTime < -this.contentSize().width * 0.1f
					|| this.facing == 1 && this.swayTime > this.contentSize().width * 0.1f) {
				this.phase = 0;
				this.changeState(1);
				return;
			}

			// Without a bounce, the back sprite stretches from the body toward the finger. Its x
			// scale is the distance over a quarter of its width.
			if (!isBounce) {
				float tailxLocal = this.anchorX - this.moveTarget.x;
				float tailyLocal = this.anchorY - this.moveTarget.y;
				float offX = cspaceSize.width * aspaceAP.x + (1 - aspaceAP.x) * aspaceSize.width * Math.abs(dx) / dist;
				float offY = cspaceSize.height * aspaceAP.y + (1 - aspaceAP.y) * aspaceSize.height * offsetYWorld / dist;

				float worldX = (this.facing == 1 ? -dx - tailxLocal + sspaceSize.width * 0.5f
						: dx + tailxLocal + sspaceSize.width * 0.5f) - offX;
				float worldY = offsetYWorld + tailyLocal - offY;
				float scaleX = worldX > 0
						? (float) Math.sqrt(worldX * worldX + worldY * worldY) / (this.backSprite.contentSize().width * 0.25f)
						: 0;

				this.backSprite.setScaleX(scaleX);
				if (scaleX > 2) {
					this.backSprite.setScaleY(2 / scaleX);
				} else {
					this.backSprite.setScaleY(1);
				}
				// The body placement uses a floor of 0.25, so the body does not fold onto the
				// startPosition when the back sprite is collapsed.
				float scaleX2 = Math.max(0.25f, scaleX);
				double angleRad = Math.toRadians(angle);
				float baseX = (float) (cspaceSize.width * aspaceAP.x
						+ (1 - aspaceAP.x) * aspaceSize.width * Math.cos(angleRad));
				float baseY = (float) (aspaceAP.y * cspaceSize.height
						- (1 - aspaceAP.x) * aspaceSize.width * Math.sin(angleRad));
				float stretchX = this.backSprite.contentSize().width * scaleX2 * 0.25f - sspaceSize.width * 0.25f;
				float stretchY = scaleX2 * this.backSprite.contentSize().width * 0.25f - sspaceSize.width * 0.25f;
				float raisedY = (float) (baseY - stretchY * Math.sin(angleRad * 2));
				this.bodySprite.setPosition((float) (baseX + stretchX * Math.cos(angleRad * 2)),
						(float) (raisedY - sspaceSize.height * 0.05f * Math.cos(angleRad * 2)));

				// The charge sound in slot 1 may play for 1.5 s; after that the slot is freed.
				if (this.effects[1] != null) {
					if (this.effects[1].isPlaying() && this.ageSeconds - this.effectTimers[1] < 1.5f) {
						this.lastPoint.set(this.swayTime, this.swayAmount);
						return;
					}
					this.effects[1] = null;
					return;
				}
				float moveX = this.swayTime - this.lastPoint.x;
				float moveY = this.swayAmount - this.lastPoint.y;
				// A new charge sound plays once the pull has moved more than 10 units since
				// lastPoint.
				if (Math.abs(moveX * moveX + moveY * moveY) > 100) {
					playSound(Sounds.LIST_TAILSHOT_CHARGE, 1, 1f, 90);
				}
				return;
			}

			// A bounce with too little pull, less than half a width behind, cancels into idle
			// instead of shooting.
			if ((this.facing == -1 && this.swayTime < this.contentSize().width * 0.5f)
					|| (this.facing == 1 && this.swayTime > -this.contentSize().width * 0.5f)) {
				this.phase = 0;
				this.changeState(1);
				return;
			}
			this.changeState(9);
			// Short pulls shorten the launch. An swayTime of 50 gives 0.15 s instead of 0.3 s.
			this.actionEndTime = 0.3f;
			if (Math.abs(this.swayTime) < 100) {
				this.actionEndTime *= Math.abs(this.swayTime) / 100;
			}
			pendingState = null;
			this.phase = 0;
			return;
		}
		case 8:
			// Shot (8): the sheep flies for 0.13 × |velocityX| / 200 s before rolling (10). For
			// example, a speed of 300 gives 0.195 s.
			if (stateTime >= Math.abs(velocityX * 0.005f) * 0.13f) {
				changeState(10);
			}
			position.x += velocityX * dt;
			break;
		case 9:
			// Snap-back (9): before actionEndTime the sheep slides back at 560 per second. Then
			// record 15 (71 drenched) plays with a puff, and when it ends the sheep stands up
			// (11).
			if (stateTime >= actionEndTime) {
				if (pendingState == null) {
					stopActionAt(14, false);
					stopActionAt(65, false);
					pendingState = isDrenched() ? frameTable.get(71) : frameTable.get(15);
					queueAction(pendingState, 30);
					actionEndTime = stateTime + pendingState.duration;
					float off = facing == 1 ? -25f : 25f;
					mScene.spawnSimpleFx(position.x + off, position.y, 5, facing == 1, 4, false, 1f);
					break;
				}
				if (pendingState != frameTable.get(15) && pendingState != frameTable.get(71)) {
					break;
				}
				resetPositions();
				changeState(11);
				velocityX = 0;
				break;
			}
			if (pendingState == null) {
				float f3 = this.facing == 1 ? -560 : 560;
				position.x += f3 * dt;
				forcePositionUpdate();
			}
			break;
		case 10:
			// The assignments inside the condition do the deceleration. Speed moves toward zero by
			// WALK_SPEED per second and is clamped at zero instead of reversing.
			if ((this.velocityX > 0 && (this.velocityX -= WALK_SPEED * dt) < 0) ||
				(this.velocityX < 0 && (this.velocityX += WALK_SPEED * dt) > 0)) {
				this.velocityX = 0;
			}

			this.position.x += this.velocityX * dt;

			if (this.lastPointTime < 200) {
				this.lastPointTime += Math.abs(this.velocityX * dt);
				if (this.lastPointTime >= 200) {
					this.mScene.challengeController.addSuccess(28);
				}
			}
			if (Math.abs(this.velocityX) < FLEE_RANGE) {
				this.changeState(11);
			} else if (this.position.x < 20.0f || this.position.x > this.mScene.getPastureWidth() - 20.0f) {
				this.changeState(11);
				this.mScene.challengeController.addSuccess(26);
			}
			break;
		case 11:
			// Standing up (11): after record 12, record 13 (64) plays for a time that grows with
			// the roll speed, then record 10 (61), and the sheep goes idle.
			if (this.stateTime >= frameTable.get(12).duration) {
				float baseTime;
				float extraTime;
				if (this.pendingState == null) {
					this.pendingState = isDrenched() ? frameTable.get(64) : frameTable.get(13);
					stopActionAt(12, false);
					stopActionAt(63, false);
					queueAction(this.pendingState, 30);
					baseTime = stateTime + Math.abs(velocityX) * 0.02f + 0.3f;
					extraTime = mScene.random.nextFloat() * 0.5f;
				} else {
					if (!(stateTime >= actionEndTime)
							|| pendingState != frameTable.get(13) && pendingState != frameTable.get(64)) {
						if (stateTime >= actionEndTime
								&& (pendingState == frameTable.get(10) || pendingState == frameTable.get(61))) {
							changeState(1);
						}
						return;
					}
					pendingState = isDrenched() ? frameTable.get(61) : frameTable.get(10);
					stopActionAt(13, false);
					stopActionAt(64, false);
					queueAction(this.pendingState, 30);
					resetPositions();
					this.bodySprite.setDisplayFrame(resolveFrame().bodyFrame);
					baseTime = this.stateTime;
					extraTime = this.pendingState.duration;
				}
				actionEndTime = baseTime + extraTime;
			}
			return;
		default:
			return;
		}

		forcePositionUpdate();
	}
	private void applyFrameById(int i) {
		mergeFrame(this.frameTable.get(i));
	}
	private void updatePosition(float dt) {
		// Walking ends, going idle, when the destination equals the position exactly.
		if (this.renderPosition.x == this.position.x && this.renderPosition.y == this.position.y) {
			changeState(1);
		} else {
			float py = this.position.y;
			float px = this.position.x;

			float toTargetX = this.partner.targetX - px;
			float toTargetY = this.partner.targetY - py;
			// One step along offsetPoint, the walking velocity.
			this.position.set(px + this.offsetPoint.x * dt, this.offsetPoint.y * dt + py);
			float newToTargetX = this.partner.targetX - this.position.x;
			float newToTargetY = this.partner.targetY - this.position.y;
			// If the step increased the distance to the target, the target was overshot. The step
			// is undone and the next target is tried. If there is none, a3 stays true and the
			// sprite snaps to its final renderPosition.
			boolean a3 = (double) (toTargetX * toTargetX + toTargetY * toTargetY)
					< newToTargetX * newToTargetX + newToTargetY * newToTargetY;
			if (a3) {
				this.position.set(this.position.x - this.offsetPoint.x * dt,
						this.position.y - this.offsetPoint.y * dt);
				a3 = !this.partner.advance();

				if (!a3) {
					updateFacing();
				}
				this.cooldown = -1.0f;
			}
			if (a3) {
				this.position.set(this.renderPosition);
				boolean b = false;
				Sheep partner = this.mMind.mSignificantOther;
				if (partner != null) {
					float xdiff = Math.abs(this.position.x - partner.position.x);
					float ydiff = Math.abs(this.position.y - this.mMind.mSignificantOther.position.y);

					// Arriving 12 to 18 units beside the partner and 7.2 to 10.8 apart in y counts
					// as the kiss spot: 15 and 9, each ±20 %.
					if (12 <= xdiff && xdiff <= 18
							&& 7.2000003F <= ydiff && ydiff <= 10.8F) {

						int restCount = this.facing;
						Sheep other = this.mMind.mSignificantOther;
						boolean isInFront = (this.position.y < other.position.y) ? this.position.x < other.position.x
								: other.position.x < this.position.x;
						int facing = isInFront ? 1 : -1;
						// Both sprites get the same facing, derived from their relative renderPosition,
						// before entering state 16.
						if (restCount != facing || other.facing != facing) {
							this.facing = facing;
							other.facing = facing;
							updateDepth();
							this.mMind.mSignificantOther.updateDepth();
						}

						changeState(16);
					} else {
						changeState(1);
						this.mMind.clearPartner();
					}
					b = true;
				}
				if (!b) {
					changeState(1);
				}
			}
			forcePositionUpdate();
			if (Math.round(py) != Math.round(this.position.y)) {
				updateDepth();
			}
		}

		// After the first frame, a walk accent is chosen by mind state and mood. Mind states 2,
		// 10, 15, 6, 12 and 13 get none.
		if (this.stateTime > dt) {
			SheepGraphics.SheepAnimation action = this.frameTable.get(4);
			switch (this.mMind.getState()) {
			case 2:
			case 10:
			case 15:
			case 6:
			case 12:
			case 13:
				action = null;
				break;
			case 5:
				action = this.frameTable.get(6);
				break;
			case 8:
				action = this.frameTable.get(50);
				break;
			default:
				if (this.tagCounter == 1) {
					action = this.frameTable.get(29);
				} else if (this.tagCounter == 2) {
					action = this.frameTable.get(32);
				}
				break;
			}

			if (action != null) {
				updateAttack(dt, action);
			}
		}

		// A negative cooldown, set on reaching a path point, re-aims at once; otherwise the aim is
		// refreshed every 1 to 2 s.
		if (this.cooldown < 0.0f) {
			this.cooldown = this.mScene.random.nextFloat() * 1.0f + 1.0f;
			updateAimVector();
		} else {
			this.cooldown -= dt;
		}
	}
	/**
	 * The result is built in layers on a copy of record 1. The busy override is applied, then
	 * either the actor-state override or the restCount override. Later merges win for every non-null
	 * field. The returned record is the shared currentFrame, and it is rebuilt on each call.
	 */
	private SheepGraphics.SheepAnimation resolveFrame() {
		prepareFrame(1);

		if (this.isDrenched()) {
			applyFrameById(58);
		}

		// The mind is refreshed before its state is read for the override.
		this.mMind.refresh();

		switch (this.mMind.getState()) {
		case 2:
			applyFrameById(74);
			break;
		case 8:
			applyFrameById(49);
			break;
		case 10:
			applyFrameById(72);
			break;
		case 15:
			applyFrameById(115);
			break;
		case 5:
			applyFrameById(78);
			break;
		case 6:
			applyFrameById(76);
			break;
		case 12:
			applyFrameById(82);
			break;
		case 13:
			applyFrameById(80);
			break;
		default:
			switch (this.restCount) {
			case 1:
				applyFrameById(26);
				break;
			case 2:
				applyFrameById(30);
				break;
			}
			break;
		}

		return this.currentFrame;
	}
	/**
	 * Only non-null parts override. The head's actions and frame are replaced as a group, and the
	 * eyes and head effects (with their visibility) are only taken together with the head.
	 */
		private void mergeFrame(SheepGraphics.SheepAnimation actionRecord2) {
		if (actionRecord2.body != null) {
			this.currentFrame.body = actionRecord2.body;
		}
		if (actionRecord2.selfFrame != null) {
			this.currentFrame.selfFrame = actionRecord2.selfFrame;
		}
		if (actionRecord2.tail != null) {
			this.currentFrame.tail = actionRecord2.tail;
		}
		if (actionRecord2.bodyFrame != null) {
			this.currentFrame.bodyFrame = actionRecord2.bodyFrame;
		}
		if (actionRecord2.head != null || actionRecord2.shadowFrame != null) {
			this.currentFrame.head = actionRecord2.head;
			this.currentFrame.shadowFrame = actionRecord2.shadowFrame;
			if (actionRecord2.eyes != null || actionRecord2.tailFrame != null) {
				this.currentFrame.eyes = actionRecord2.eyes;
				this.currentFrame.tailFrame = actionRecord2.tailFrame;
			}
			if (actionRecord2.headFx != null || actionRecord2.extraFrame != null) {
				this.currentFrame.headFx = actionRecord2.headFx;
				this.currentFrame.extraFrame = actionRecord2.extraFrame;
				this.currentFrame.visible = actionRecord2.visible;
			}
		}
		if (actionRecord2.placePoint != null) {
			this.currentFrame.placePoint = actionRecord2.placePoint;
		}
		if (actionRecord2.spritePoint != null) {
			this.currentFrame.spritePoint = actionRecord2.spritePoint;
		}
	}
	// Adds an animated sprite that wanders across this node and removes itself after a delay
	private void addMovingAnimation() {
		// A CCAnimate over the asset frames, at 0.13 s per frame, loops forever on the new sprite.
		CCSpriteFrame[] frames = this.assets.sprites.animationFrames();
		CCAnimation animation = CCAnimation.animation(CCAnimation.class);
		animation.setDelay(0.13F);
		for (int i = 0; i < frames.length; i++) {
			animation.addFrame(frames[i]);
		}
		CCSprite sprite = CCSprite.spriteWithSpriteFrame(frames[0]);
		sprite.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animation, false)));
		// This instant action removes its target when it starts, which ends the sprite after the
		// delay.
		CCActionInstant removeSelf = new CCActionInstant() {
			@Override
			public void startWithTarget(NSObject object) {
				super.startWithTarget(object);
				if (object instanceof CCNode) {
					((CCNode) object).removeFromParentAndCleanup(true);
				}
			}
		};
		// The delay is the mind's effectDuration divided by 0.2, five times that value.
		sprite.runAction(CCActionInterval.CCSequence.actionOne(CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class,
				this.mMind.effectDuration / 0.2F), removeSelf));
		float width = contentSize().width;
		float height = contentSize().height;
		float midY = 0.5F * height;
		sprite.setPosition(width * 0.5F, midY);
		CCActionInterval.CCMoveTo to = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class,
				1.0F, 0.2F * width, midY);
		CCActionInterval.CCMoveTo to1 = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class,
				1.0F, 0.75F * width, midY);
		CCActionInterval.CCMoveTo to2 = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class,
				1.0F, width * 0.45F, height * 0.4F);
		// The sprite moves between three points inside the sheep's content box, one second per
		// leg, seven legs in all.
		sprite.runAction(CCActionInterval.CCSequence.actions(to, to1, to2, to1, to2, to, to2));
		addChild(sprite, 10);
	}
	private void updateSpawnTimers(float dt) {
		this.effectCountdown -= dt;
		if (this.effectCountdown < 0 && this.mMind.intensity > 0.5f) {
			float xpos = this.mScene.random.nextFloat() * 50 + -25;
			float ypos = this.mScene.random.nextFloat() * 10 + 20;
			if (this.height > 0) {
				this.mScene.spawnSimpleFx(this.position.x + xpos, this.position.y, this.height + ypos + 5, false, 9, true, 1.0f);
			}

			// Higher intensity spawns more often. An intensity of 0.75 gives a gap of 0.75 to 1.0
			// s. The timer resets even when height prevents the spawn.
			this.effectCountdown = 2 - this.mMind.intensity * 2 + 0.25f + this.mScene.random.nextFloat() * 0.25f;
		}

		this.cooldownTimer -= dt;

		if (this.soundPlaying) {
			this.waitTimer += dt;
		} else {
			this.waitTimer = 0;
		}

		// Bursts begin after soundPlaying has been held for 0.75 s, then repeat every 0.25 to 0.5 s.
		if (this.waitTimer > 0.75f && this.cooldownTimer < 0) {
			float xpos;
			// With a jumpCount of 1 the offsets start at -25 and spread right. Otherwise they
			// start at 25 and spread left. jumpTimer scales the spread.
			if (this.jumpCount == 1) {
				xpos = this.mScene.random.nextFloat() * 50 * this.jumpTimer + -25;
			} else {
				xpos = 25 - this.mScene.random.nextFloat() * 50 * this.jumpTimer;
			}

			float ypos = this.mScene.random.nextFloat() * 10 + 20;
			this.mScene.spawnSimpleFx(this.position.x + xpos, this.position.y, ypos, false, 13, true, 0.5f);

			this.cooldownTimer = this.mScene.random.nextFloat() * 0.25f + 0.25f;
		}

		this.jumpTimer = 0;
		this.jumpCount = 0;
	}
	private void prepareFrame(int i) {
		// Starts currentFrame as a copy of record i; later merges override parts of it.
		copyState(this.frameTable.get(i));
	}
	private int resolveCode() {
		// The eating animation id that the entry to state 13 schedules.
		return 18;
	}

	// ---- merged from PlayerSprite.7 ----
    /** 객체별로 하나만 만들어 두고 값만 복사한다. */
    private void copyState(SheepGraphics.SheepAnimation data) {
        if (this.currentFrame == null) {
            // duration, tag and priority are not copied. mergeFrames sets duration and tag when it
            // needs the base's values.
            this.currentFrame = new SheepGraphics.SheepAnimation(Float.POSITIVE_INFINITY, true, false);
        }
        SheepGraphics.SheepAnimation action = this.currentFrame;
        action.body = data.body;
        action.tail = data.tail;
        action.head = data.head;
        action.headFx = data.headFx;
        action.eyes = data.eyes;
        action.selfFrame = data.selfFrame;
        action.tailFrame = data.tailFrame;
        action.shadowFrame = data.shadowFrame;
        action.bodyFrame = data.bodyFrame;
        action.extraFrame = data.extraFrame;
        action.placePoint = data.placePoint;
        action.spritePoint = data.spritePoint;
        action.visible = data.visible;
        action.loop = data.loop;
    }
    /**
     * 행동 변경.
     * @param prevState 이전상태
     * @param nextState 현재상태
     */
    private void changeState(int prevState, int nextState) {
        // dir stays -1 unless the prop being eaten or drunk lies to the right.
        int dir = -1;
        switch (nextState) {
            case 1:
                updateSoundState();
                // Raises actionEndTime to at least half a second but never lowers a longer one.
                if (actionEndTime < 0.5F) {
                    actionEndTime = 0.5F;
                }
                break;

            case 2:
                updateSoundState();
                heldItem = null;
                // The walk animation is rebuilt only when the sheep was not already walking. The
                // walk re-aims in 1 to 2 s.
                updateIdleAnimation(prevState != 2);
                cooldown = mScene.random.nextFloat() * 1.0F + 1.0F;
                return;

            case 3:
                // Held (3): busy, thrown so contacts are ignored, and paused so that isPaused
                // reports true.
                mMind.mIsBusy = true;
                clearOverlay();
                thrown = true;
                updateDisplayFrames();
                setPaused(true);
                return;

            case 4:
                mMind.release();
                // Re-entering 4 from 4 only releases mMind and keeps the running animation and
                // timers.
                if (prevState == 4) {
                    return;
                }
                landed = true;
                thrown = true;
                heightVelocity = 0.0F;
                tiltSpeed = 0.0F;
                // Takes the full charge path when coming from any state other than 1, 33, 2 or 19,
                // or when baseRadius is above 0.15. Setting baseRadius to infinity keeps later
                // entries on this path until something else lowers it.
                if (prevState != 1 && prevState != 33 && prevState != 2 && prevState != 19 || baseRadius > 0.15F) {
                    clearActiveTags();
                    applyAnimationSet(resolveFrame());
                    tailPartFrame = assets.frames.getRestFrameA();
                    bodyFrame = assets.frames.getRestFrameB();
                    scheduleEffect(7, 30);  // 충전
                    setAnimMode(4);
                    isPaused = true;
                    baseRadius = Float.POSITIVE_INFINITY;
                    return;
                }
                if (heldItem != null) {
                    clearActiveTags();
                    isPaused = true;
                }
                applyAnimationSet(resolveFrame());
                tailPartFrame = assets.frames.getRestFrameA();
                bodyFrame = assets.frames.getRestFrameB();
                setAnimMode(4);
                return;

            case 5:
                mMind.mIsBusy = true;
                pendingState = null;
                clearOverlay();
                updateDisplayFrames();
                setPaused(true);
                return;

            case 6: {
                mMind.mIsBusy = true;
                thrown = false;
                stopActionAt(8, true);
                stopActionAt(62, true);
                // The grid returns the body type to keep, so focusTarget must be replaced with the
                // returned value.
                focusTarget = mScene.collisionCheckerGround.positionUpdate(this, focusTarget, 0);
                // Landing plays record 10 (61 drenched), two ground puffs, the landing sound and a
                // haptic effect.
                scheduleEffect(isDrenched() ? 61 : 10, 30);
                tiltSpeed = 0.0F;
                setRotation(0.0F);
                boolean right = facing == 1;
                mScene.spawnSimpleFx(position.x, position.y, -5.0F, right, 2, false, 1.0F);
                mScene.spawnSimpleFx(position.x, position.y, -5.0F, right, 3, true, 1.0F);
                playSound(Sounds.LIST_TAILSHOT_SHEEP_LAND, 0, 0.5F, 60);
                HapticPlayer effect = HapticPlayer.createWithEffectId(-1, -1, 16, 3, 0.0F);
                effect.play();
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
                thrown = true;
                // A hit resets the mind and shows the mood frame. strikeByLightning then queues
                // the hit record.
                mMind.reset();
                applyAnimationSet(resolveFrame());
                return;

            case 13:
                if (prevState != 13) {
                    playSound(Sounds.LIST_EATING, 1, 0.5F, 30);
                    applyAnimationSet(resolveFrame());
                    scheduleEffect(resolveCode(), 30);
                }
                // The sheep turns toward the prop it eats from.
                if (hitTarget.getWorldPosition().x > position.x) {
                    dir = 1;
                }
                if (dir != facing) {
                    facing = dir;
                    updateDepth();
                }
                return;

            case 14: {
                // Dying releases a toy sheep this sheep owned and plays record 25 (68 drenched) at
                // priority 50, above the usual 30.
                ItemToySheep puff = getToySheep();
                if (puff != null && puff.getOwner() == this) {
                    puff.setOwner(null);
                    mMind.mInteractItem = null;
                }
                clearOverlay();
                thrown = true;
                phase = 0;
                SheepGraphics.SheepAnimation pending = this.pendingState;
                if (pending != null) {
                    stopAction(pending, true);
                    this.pendingState = null;
                }
                scheduleEffect(isDrenched() ? 68 : 25, 50);
                return;
            }

            case 15:
                // Entering 15 removes the sheep from the scene, and changeState accepts nothing
                // after 15.
                mScene.removeSheep(this, true);
                return;

            case 16: {
                thrown = true;
                applyAnimationSet(frameTable.get(1));
                pendingState = null;
                Sheep leader = mMind.mSignificantOther;
                // The kiss sound plays only while the partner is not kissing yet, so a pair plays
                // it once.
                if (leader != null && leader != this && !leader.isKissing()) {
                    playSound(Sounds.LIST_KISSES, 0, 0.75F, 60);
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
                thrown = true;
                applyAnimationSet(resolveFrame());
                if (isDrenched()) {
                    scheduleEffect(67, 30);
                    return;
                }
                scheduleEffect(23, 30);
                return;

            case 21:
                stopActionAt(23, false);
                stopActionAt(67, false);
                // Sleeping rolls the first sound delay, adds the untimed sleep overlay and queues
                // record 24.
                rollSpawnDelay();
                startEffect(10);
                applyAnimationSet(resolveFrame());
                prepareFrame(24);
                if (isDrenched()) {
                    applyFrameById(56);
                }
                queueAction(currentFrame, 30);
                return;

            case 22:
                thrown = true;
                stopActionAt(8, true);
                stopActionAt(62, true);
                scheduleEffect(isDrenched() ? 61 : 10, 30);
                return;

            case 23:
                if (prevState != 23) {
                    playSound(Sounds.LIST_SNORT, 1, 0.5F, 30);
                    applyAnimationSet(resolveFrame());
                    scheduleEffect(22, 30);
                }
                if (hitTarget.getWorldPosition().x > position.x) {
                    dir = 1;
                }
                if (dir != facing) {
                    facing = dir;
                    updateDepth();
                }
                return;

            case 24:
                landed = true;
                hasTarget = true;
                mMind.mIsBusy = true;
                playSound(Sounds.LIST_GAIN_HAPPY_POINTS, 1, 0.5F, 60);
                setPaused(true);
                return;

            case 25:
                if (prevState == 2) {
                    stopActionAt(3, true);
                }
                playSound(Sounds.LIST_GAIN_HAPPY_POINTS, 1, 0.5F, 60);
                thrown = true;
                mMind.mIsBusy = true;
                return;

            case 26: {
                mMind.mIsBusy = true;
                // The sheep strikes itself DEFAULT_OFFSET (3) seconds later. cooldown 0 alerts its
                // neighbours on the next frame.
                dischargeTime = ageSeconds + DEFAULT_OFFSET;
                cooldown = 0.0F;
                playSound(Sounds.LIST_THUNDER, 1, 0.5F, 60);
                HapticPlayer effect = HapticPlayer.createWithEffectId(-1, -1, 108, 2, 0.0F);
                effect.play();
                return;
            }

            case 27:
                cooldown = 0.5F;
                thrown = true;
                applyAnimationSet(resolveFrame());
                tailPartFrame = assets.frames.getRestFrameA();
                bodyFrame = assets.frames.getRestFrameB();
                scheduleEffect(7, 30);  // 충전
                mMind.reset();
                return;

            case 28:
                thrown = true;
                mMind.mIsBusy = true;
                applyAnimationSet(resolveFrame());
                mMind.reset();
                return;

            case 29: {
                mMind.reset();
                thrown = true;
                mMind.mIsBusy = true;
                growthRate = 3.0F;
                int growthId = isDrenched() ? 92 : 91;
                applyAnimationSet(frameTable.get(growthId));
                scheduleEffect(growthId, 30);
                cooldown = 0.0F;
                setPaused(true);
                return;
            }

            case 30:
                thrown = true;
                held = true;
                mMind.mIsBusy = true;
                cooldown = 0.0F;
                height = 4.0F;
                outlineSprite.setVisible(false);
                // restCount doubles as the tagCounter value here. A value of 2 selects frame 30, anything
                // else frame 26.
                tagCounter = restCount;
                prepareFrame(58);
                if (restCount == 2) {
                    applyFrameById(30);
                } else {
                    applyFrameById(26);
                }
                queueAction(currentFrame, 30);
                applyAnimationSet(currentFrame);
                return;

            case 31:
                thrown = true;
                mMind.mIsBusy = true;
                if (isDrenched()) {
                    scheduleEffect(94, 30);
                } else {
                    scheduleEffect(93, 30);
                }
                setPaused(true);
                return;

            case 32: {
                thrown = true;
                cooldown = 4.0F;
                changeAffection(1.6666666F, 6);
                // The dance starts on a random side. While drenched the first side uses 96 and the
                // other keeps 97.
                boolean left = mScene.random.nextBoolean();
                int hh = left ? 95 : 97;
                if (isDrenched()) {
                    hh = left ? 96 : 97;
                }
                scheduleEffect(hh, 30);
                return;
            }

            case 33:
                updateSoundState();
                if (actionEndTime < 0.5F) {
                    actionEndTime = 0.5F;
                }
                break;

            case 34:
                thrown = true;
                mMind.mIsBusy = true;
                return;

            case 35:
                mMind.mIsBusy = true;
                thrown = true;
                if (isDrenched()) {
                    scheduleEffect(94, 30);
                } else {
                    scheduleEffect(93, 30);
                }
                setPaused(true);
                return;

            case 36:
                landed = true;
                mMind.reset();
                thrown = true;
                mMind.mIsBusy = true;
                applyAnimationSet(frameTable.get(101));
                scheduleEffect(101, 30);
                cooldown = 0.0F;
                restTimer = 0.0F;
                setPaused(true);
                return;

            case 37:
            case 38:
            case 39:
                handleSled(prevState, nextState);
                return;

            case 40:
                thrown = true;
                held = true;
                mMind.mIsBusy = true;
                cooldown = 0.0F;
                outlineSprite.setVisible(false);
                return;

            case 41:
                landed = true;
                hasTarget = false;
                mMind.mIsBusy = true;
                thrown = true;
                playSound(Sounds.LIST_SURPRISE_CAKE_JUMP, 1, 0.5F, 60);
                setPaused(true);
                scheduleEffect(118, 30);
                return;

            case 42:
                thrown = true;
                mMind.mIsBusy = true;
                cooldown = 0.0F;
                return;

            default:
                return;
        }

        // 정지 상태(1, 33): 기본 액션을 새로 걸어준다
        tagCounter = restCount;
        queuedFrame = resolveFrame();
        queueAction(queuedFrame, 30);
        applyAnimationSet(queuedFrame);
        heldItem = null;
        pendingState = null;
        actionCount = 0;
    }
    /** -180~180 으로 자르고, 30도를 넘는 부분은 1/10 로 줄인다. */
    private float clampTilt(float angle) {
        if (angle > 180.0F) {
            angle = 180.0F;
        }
        if (angle < -180.0F) {
            angle = -180.0F;
        }
        // For example, 60 becomes 30 + 30 / 10 = 33, and 180 becomes 45.
        if (Math.abs(angle) > 30.0F) {
            if (angle < 0.0F) {
                angle = (angle + 30.0F) / 10.0F + -30.0F;
            } else {
                angle = (angle - 30.0F) / 10.0F + 30.0F;
            }
        }
        return angle;
    }
    private void saveState(DataOutputStream dos) throws IOException {
        // Held (3) is saved as flying (5), the landing and tail-shot states as 6, and every
        // unlisted state as idle (1).
        switch (state) {
            case 2:
                dos.writeInt(2);
                dos.writeFloat(renderPosition.x);
                dos.writeFloat(renderPosition.y);
                break;

            case 3:
            case 5:
                dos.writeInt(5);
                dos.writeFloat(velocityX);
                dos.writeFloat(accelY);
                dos.writeFloat(heightVelocity);
                dos.writeFloat(height);
                break;

            case 21: {
                dos.writeInt(21);
                float progress = 0.0F;
                Plan currentPhase = mMind.mPlan;
                if (currentPhase instanceof PlanSleep) {
                    progress = ((PlanSleep) currentPhase).getProgress();
                }
                dos.writeFloat(progress);
                break;
            }

            case 29:
                dos.writeInt(29);
                // For balloons the Growth node's time is saved when the node is present, otherwise
                // cooldown.
                if (anchorNode instanceof Growth) {
                    dos.writeFloat(((Growth) anchorNode).getTime());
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
    private void handleAttack(int prevState, int nextState) {
        lastPointTime = 0.0F;
        // Only states 10 (roll) and 11 (stand up) are handled; any other next state only resets
        // the roll distance.
        if (nextState != 10) {
            if (nextState == 11) {
                thrown = true;
                pendingState = null;
                // A puff at height 20 marks the end of a roll.
                if (prevState == 10) {
                    mScene.spawnSimpleFx(position.x, position.y, 20.0F, false, 2, true, 1.0F);
                }
                scheduleEffect(isDrenched() ? 63 : 12, 30);
                playSound(Sounds.LIST_TAILSHOT_SHEEP_LAND, 0, 0.5F, 60);
                HapticPlayer.createWithEffectId(-1, -1, 16, 3, 0.0F).play();
                boolean right = facing == 1;
                mScene.spawnSimpleFx(position.x, position.y, -5.0F, right, 3, false, 1.0F);
            }
        } else {
            // Rolling hides bodySprite and shadowSprite, with shadowSprite's children, and plays
            // record 11.
            bodySprite.setVisible(false);
            shadowSprite.setVisible(false);
            scheduleEffect(11, 30);
        }
    }
    private void handleSled(int prevState, int nextState) {
        int animId;
        switch (nextState) {
            case 37: {
                thrown = true;
                mMind.mIsBusy = true;
                int driveId;
                if (isDrenched()) {
                    driveId = 110;
                } else {
                    driveId = 109;
                }
                applyAnimationSet(frameTable.get(driveId));
                scheduleEffect(driveId, 30);
                restDuration = 100.0F;
                // Starting the slide sets 175 per second toward the facing side and raises
                // affection through source 11.
                if (facing == 1) {
                    velocityX = 175.0F;
                } else if (facing == -1) {
                    velocityX = -175.0F;
                }
                Sounds.getInstance().playSoundRandom(Sounds.LIST_SLEDGE_DRIVE, false, this, 1.0F, 0.0F, Sounds.getInstance().calculatePriority(this, 60));
                changeAffection(1.6666666F, 11);
                return;
            }
            case 38:
                thrown = true;
                mMind.mIsBusy = true;
                if (isDrenched()) {
                    animId = 112;
                    break;
                }
                animId = 111;
                break;
            case 39:
                mMind.mIsBusy = true;
                if (isDrenched()) {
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
    private void handleTailshot(int prevState, int nextState) {
        switch (nextState) {
            case 7: {
                thrown = true;
                // The charge pose swaps in the charge frames, or their busy variants while
                // drenched. It shows the container with the stretchable back sprite and places it
                // by the asset's charge anchor.
                CCSpriteFrame bodyFrame = assets.frames.getChargeBodyFrame();
                CCSpriteFrame overlayFrame = assets.frames.getChargeOverlayFrame();
                if (isDrenched()) {
                    bodyFrame = assets.frames.getBusyChargeBodyFrame();
                    overlayFrame = assets.frames.getBusyChargeOverlayFrame();
                }
                bodyContainer.setVisible(true);
                backSprite.setVisible(true);
                backSprite.setDisplayFrame(assets.frames.getChargeBackFrame());
                CGGeometry.CGPoint dp = assets.frames.getChargeAnchor();
                CGGeometry.CGSize size = contentSize();
                bodyContainer.setAnchorPoint(dp.x, dp.y);
                // The lastPosition is a fraction of the content size. For example, an lastPosition of (0.5,
                // 0.25) on a 40 x 80 sprite places the container at (20, 20).
                bodyContainer.setPosition(dp.x * size.width, dp.y * size.height);
                bodyContainer.setDisplayFrame(overlayFrame);
                bodyContainer.setRotation(0.0F);
                frame = bodyFrame;
                bodyFrame = assets.frames.getChargeFrameB();
                tailPartFrame = assets.frames.getChargeFrameA();
                // frameFlag makes the next applyPendingChanges show the stored frames.
                frameFlag = true;
                playSound(Sounds.LIST_TAILSHOT_CHARGE, 1, 1.0F, 90);
                break;
            }
            case 8: {
                // Firing hides the body and the head layer, shows the shot frame, and raises
                // affection through source 3.
                thrown = false;
                bodySprite.setVisible(false);
                shadowSprite.setVisible(false);
                frame = assets.frames.getShotFrame();
                if (isDrenched()) {
                    frame = assets.frames.getBusyShotFrame();
                }
                frameFlag = true;
                playSound(Sounds.LIST_TAILSHOT_SHOOT, 2, 1.0F, 90);
                HapticPlayer.createWithEffectId(-1, 26, 100, 6, 0.0F).play();
                changeAffection(5.0F, 3);
                // 발사체는 바라보는 반대쪽으로 살짝 밀어서 생성
                float add = facing == 1 ? -20.0F : 20.0F;
                boolean orient = facing == 1;
                mScene.spawnSimpleFx(position.x + add, position.y, 5.0F, orient, 4, false, 1.0F);
                break;
            }
            case 9:
                // A snap-back lowers affection through source 4.
                thrown = true;
                scheduleEffect(isDrenched() ? 65 : 14, 30);
                playSound(Sounds.LIST_TAILSHOT_SNAPBACK, 2, 1.0F, 90);
                HapticPlayer.createWithEffectId(-1, -1, 74, 6, 0.0F).play();
                changeAffection(-5.0F, 4);
                break;
            case 10:
                thrown = false;
                break;
            default:
                break;
        }
    }
    /**
     * AbstractAudioPlayer states 36, 44 and 55 break to the shared jump tail, and all others return. 44 also
     * sets landed before the jump.
     */
    private void onStateEffect(int effectState) {
        switch (effectState) {
            case 46:
                playSound(Sounds.LIST_SHEEP_SHOCKED, 0, 0.75F, 30);
                return;
            case 84:
            case 85:
                // Ids 84 and 85 start state 26.
                changeState(26);
                return;
            case 34:
                playSound(Sounds.LIST_ITEM_ON_GROUND, 0, 0.5F, 30);
                return;
            case 35:
                playSound(Sounds.LIST_HAPPY_POINT_JUMP, 0, 0.5F, 30);
                changeAffection(1.6666666F, 0);
                return;
            case 42:
                landed = true;
                return;
            case 43:
                landed = true;
                playSound(Sounds.LIST_TRAMPOLINE_JUMP, 0, 0.5F, 30);
                changeAffection(1.6666666F, 0);
                return;
            case 44:
                landed = true;
                break;
            case 36:
            case 55:
                break;
            case 51:
                playSound(Sounds.LIST_SHEEP_HAPPY, 0, 0.25F, 30);
                return;
            case 52:
                playSound(Sounds.LIST_SHEEP_UNHAPPY, 0, 0.25F, 30);
                return;
            case 53:
                playSound(Sounds.LIST_SHEEP_HAPPY, 0, 0.5F, 30);
                return;
            case 54:
                playSound(Sounds.LIST_SHEEP_ANGRY, 0, 0.5F, 30);
                return;
            default:
                return;
        }
        // 36, 44, 55: 점프 소리와 함께 아래로 민다
        playSound(Sounds.LIST_SLEDGE_JUMP, 0, 0.5F, 30);
        float push;
        // Id 55 also starts the hop (24) and pushes twice as far down.
        if (effectState == 55) {
            changeState(24);
            push = -3.3333333F;
        } else {
            push = -1.6666666F;
        }
        changeAffection(push, 0);
    }
    private void startMove(ICollisionObject target, int moveMode, float x, float y, float waitTime) {
        // A sheep already jumping (state 31) keeps its current jump.
        if (state == 31) {
            return;
        }
        // Mode 0 makes the target the mind's current target, and only mode-0 jumps at an item set
        // the interaction item.
        if (mMind.target != target && moveMode == 0) {
            mMind.target = target;
        }
        // An item jumped at is what the landing (state 31) acts on.
        if (moveMode == 0 && target instanceof ItemSprite) {
            mMind.mInteractItem = (ItemSprite) target;
        }
        renderPosition.x = x;
        renderPosition.y = y;
        int dir = 1;
        // cooldown becomes waitTime for tagCounter 0 and zero for tagCounter 1. Any other tagCounter keeps the
        // current cooldown.
        if (moveMode != 0) {
            if (moveMode == 1) {
                cooldown = 0.0F;
            }
        } else {
            cooldown = waitTime;
        }
        float timer = height;
        float wait = cooldown;
        // accelY is dropped to zero when its sign conflicts with the timer: positive while
        // height is past cooldown, or negative while height is short of it.
        if (timer > wait && accelY > 0.0F || timer < wait && accelY < 0.0F) {
            accelY = 0.0F;
        }
        // The horizontal jump speed is fixed at 100 units per second.
        velocityX = 100.0F;
        float dx = x - position.x;
        float dy = y - position.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Avoids dividing by zero when already at the point. Both blend effectTimers then come out as
        // 0.
        if (distance == 0.0F) {
            distance = 1.0F;
        }
        // These are the absolute direction cosines, and their squares sum to 1. For example, dx 30
        // and dy -40 give a distance of 50, with dragY 0.6 and dragRange 0.8.
        dragY = Math.abs(dx / distance);
        dragRange = Math.abs(dy / distance);
        float factor = height < cooldown ? 0.11000001F : 0.089999996F;
        // Example: speed factor 1, distance 50, height below cooldown gives 1 * 50 / 100 *
        // 0.11 = 0.055. Otherwise the factor is 0.09, giving 0.045.
        accelY = mScene.getGravity() * distance / velocityX * factor;
        // 상태 전환이 값을 덮어쓰므로 보관했다가 되돌린다
        float savedVelocity = velocityX;
        float savedAccel = accelY;
        changeState(31);
        velocityX = savedVelocity;
        accelY = savedAccel;
        renderPosition.x = x;
        renderPosition.y = y;
        // The sheep turns toward the jump target; a purely vertical jump keeps its facing.
        int current = facing;
        if (dx < 0.0F) {
            dir = -1;
        } else if (!(dx > 0.0F)) {
            dir = current;
        }
        if (dir != current) {
            facing = dir;
            updateDepth();
        }
    }

	// ---- merged from PlayerSprite.8 ----
    // Exit work for the state being left, depending on the state that follows.
    private boolean handleTransition(int previous, int next) {
        boolean changed = false;
        // landed is cleared on every transition, and entries that need it set it again.
        landed = false;
        boolean handled = true;
        switch (previous) {
            case 1:
                // Going to 4 carries stateTime into baseRadius and returns false. Going to 19,
                // 24, 26 or 41 also returns false, and any other next state returns true.
                if (next != 4) {
                    if (next != 19 && next != 24 && next != 26 && next != 41) {
                        changed = true;
                    }
                    break;
                }
                baseRadius = stateTime;
                break;
            case 2:
                if (next != 2) {
                    // updateAttack may have stopped the walk's accent and left none.
                    if (heldItem != null) clearTag(heldItem.id);
                    this.renderPosition.set(position);
                }
                if (next == 4) {
                    baseRadius = stateTime;
                    return changed;
                }
                return true;
            case 3:
                mMind.mUserInteraction = false;
                // Moving between 3 and 5 keeps the tilt and the pending horizontal shift. Any
                // other exit folds heightVelocity into position.x once and zeroes it, so the
                // shift is never applied twice.
                if (next != 5) {
                    stopActionAt(8, true);
                    stopActionAt(62, true);
                    tiltAngle = 0.0F;
                    position.x += heightVelocity;
                    heightVelocity = 0.0F;
                }
                this.pushTimer = 0.0F;
                pushX = 0.0F;
                setPaused(false);
                return changed;
            case 4:
                if (next != 3 && next != 5) {
                    tiltAngle = 0.0F;
                }
                if (next != 4) {
                    changed = true;
                }
                applyAnimationSet(resolveFrame());
                tailPartFrame = assets.frames.getAccentFrame();
                tailFrame = assets.frames.getOverlayFrame();
                return changed;
            case 5:
                mMind.mUserInteraction = false;
                // Going from 5 to 3 cancels tagged assets only when a tag matches record 9 or 59.
                // That path returns false; every other exit returns true.
                if (next == 3) {
                    if (activeTags.contains(frameTable.get(9).id) || activeTags.contains(frameTable.get(59).id)) {
                        clearActiveTags();
                    }
                    stopActionAt(9, true);
                    stopActionAt(59, true);
                    handled = false;
                } else {
                    stopActionAt(9, true);
                    stopActionAt(8, true);
                    stopActionAt(59, true);
                    stopActionAt(62, true);
                    tiltAngle = 0.0F;
                    position.x += heightVelocity;
                    heightVelocity = 0.0F;
                }
                pendingState = null;
                setPaused(false);
                return handled;
            case 6:
                // Leaving a landing fades out all three sound slots.
                mMind.mUserInteraction = false;
                if (next != 1) {
                    applyAnimationSet(resolveFrame());
                }
                stopActionAt(10, true);
                stopActionAt(61, true);
                cancelAction(0);
                cancelAction(1);
                cancelAction(2);
                return true;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return handleShowState(previous, next);
            case 12:
                // After a hit while pushing is set, the mind gets a speed boost of 15 for types 2,
                // 3, 6 and 7 and 30 for others, plus acceleration 25.
                if (pushing) {
                    mMind.applySpeed(isHeavyType(index) ? 15.0F : 30.0F);
                    mMind.applyAcceleration(25.0F);
                }
                // An overlay with id 5 plays for 3 to 7 s.
                createEffect(5, (float) Math.random() * 4.0F + 3.0F);
                cancelAction(0);
                return true;
            case 13:
            case 23:
                {
                    // Eating at a bee hive whose bees are out counts for challenge 88 (honey harvest).
                    ProtoProp behavior = hitTarget.prop;
                    if (behavior instanceof BeeHiveProp && !((BeeHiveProp) behavior).isProtectedByBees()) {
                        mScene.challengeController.addSuccess(88);
                    }
                    // Switching between eating and drinking keeps the prop; any other next state
                    // drops it.
                    if (next != 13 && next != 23) {
                        hitTarget = null;
                        changed = true;
                    } else if (next != previous) {
                        changed = true;
                    }
                    cancelAction(1);
                    return changed;
                }
            case 14:
                return changed;
            case 16:
                {
                    cancelAction(0);
                    ItemToySheep tether = getToySheep();
                    if (tether != null) {
                        if (tether.getOwner() == this) {
                            tether.setOwner(null);
                            mMind.mInteractItem = null;
                        }
                        mMind.mUserInteraction = false;
                    }
                    return true;
                }
            case 17:
                {
                    // Leaving the kiss clears this sheep's link, and the partner's link only when
                    // it points back here.
                    SheepMind machine = mMind;
                    Sheep partner = machine.mSignificantOther;
                    if (partner != null) {
                        SheepMind partnerMachine = partner.mMind;
                        if (partnerMachine.mSignificantOther == this) {
                            partnerMachine.mSignificantOther = null;
                        }
                        machine.mUserInteraction = false;
                        machine.mSignificantOther = null;
                    }
                    return true;
                }
            case 19:
                // Leaving the pause (19) adds a short wandering sprite effect.
                addMovingAnimation();
                return true;
            case 20:
                // Going on to 21 keeps assets 23 and 67 running and returns false.
                if (next != 21) {
                    frame = resolveFrame().selfFrame;
                    stopActionAt(23, true);
                    stopActionAt(67, true);
                    return true;
                }
                return changed;
            case 21:
                resetPhase();
                updateDisplayFrames();
                return true;
            case 22:
                if (next != 1) {
                    applyAnimationSet(resolveFrame());
                }
                stopActionAt(10, true);
                stopActionAt(61, true);
                return true;
            case 24:
                if (next == 1) {
                    handled = false;
                }
                height = 0.0F;
                resetPositions();
                mMind.mUserInteraction = false;
                setPaused(false);
                return handled;
            case 25:
                mMind.mUserInteraction = false;
                // If growing was interrupted, the sheep finishes growing at once.
                if (baseScale < 1.0F) {
                    baseScale = 1.0F;
                    growUp();
                    applyFacingScale();
                }
                return true;
            case 26:
                {
                    if (next == 1) {
                        handled = false;
                    }
                    resetPositions();
                    mMind.mUserInteraction = false;
                    HapticPlayer effect = this.attachment;
                    if (effect != null) {
                        effect.stop();
                        this.attachment = null;
                    }
                    return handled;
                }
            case 28:
                {
                    mMind.mUserInteraction = false;
                    CCNode node = this.anchorNode;
                    if (node != null) {
                        node.removeFromParentAndCleanup(true);
                    }
                    return true;
                }
            case 29:
                mMind.mUserInteraction = false;
                stopActionAt(91, true);
                stopActionAt(92, true);
                if (next != 4 && next != 3 && next != 5) {
                    height = 0.0F;
                }
                this.anchorNode.removeFromParentAndCleanup(true);
                setPaused(false);
                return true;
            case 30:
                {
                    mMind.mUserInteraction = false;
                    height = 0.0F;
                    thrown = false;
                    ((ItemPool) mMind.mInteractItem.gameItem).setCarried(null);
                    // The pool's carried slot was emptied above. The link is dropped only when it
                    // is a pool.
                    ItemSprite interaction = mMind.mInteractItem;
                    if (interaction != null && interaction.gameItem instanceof ItemPool) {
                        mMind.mInteractItem = null;
                    }
                    outlineSprite.setVisible(true);
                    changeAffection(0.0F, 7);
                    return true;
                }
            case 31:
                mMind.mUserInteraction = false;
                height = 0.0F;
                dashTimer = 0.0F;
                cooldown = 0.0F;
                setPaused(false);
                return true;
            case 32:
                {
                    mScene.hud.refresh();
                    held = false;
                    stopActionAt(95, true);
                    stopActionAt(96, true);
                    stopActionAt(97, true);
                    stopActionAt(98, true);
                    ItemSprite interaction = mMind.mInteractItem;
                    if (interaction != null && interaction.gameItem instanceof ItemGramophone) {
                        mMind.mInteractItem = null;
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
                baseRadius = stateTime;
                break;
            case 34:
                {
                    mMind.mUserInteraction = false;
                    if (next != 5) {
                        height = 0.0F;
                    }
                    ItemSprite interaction = mMind.mInteractItem;
                    if (interaction != null && interaction.gameItem instanceof ItemTrampoline) {
                        mMind.mInteractItem = null;
                    }
                    return true;
                }
            case 35:
                mMind.mUserInteraction = false;
                if (next != 5) {
                    height = 0.0F;
                }
                setPaused(false);
                return true;
            case 36:
                mMind.mUserInteraction = false;
                stopActionAt(101, true);
                if (next != 4 && next != 3 && next != 5) {
                    height = 0.0F;
                }
                this.anchorNode.removeFromParentAndCleanup(true);
                setPaused(false);
                // Leaving the broom restores the mood base record.
                queueAction(heldItem = resolveFrame(), 30);
                applyAnimationSet(heldItem);
                return true;
            case 37:
            case 38:
            case 39:
                return handleLaunchTransition(previous, next);
            case 40:
                mMind.mUserInteraction = false;
                thrown = false;
                outlineSprite.setVisible(true);
                changeAffection(10.0F, 12);
                return true;
            case 41:
                if (next == 1) {
                    handled = false;
                }
                height = 0.0F;
                resetPositions();
                mMind.mUserInteraction = false;
                setPaused(false);
                held = false;
                return handled;
            case 42:
                mMind.mUserInteraction = false;
                held = false;
                return true;
            default:
                return true;
        }
        cancelAction(1);
        enabled = true;
        return changed;
    }
    private boolean handleLaunchTransition(int previous, int next) {
        boolean handled = true;
        switch (previous) {
            case 37:
                held = false;
                // Moving between 37, 38 and 39 keeps the launcher attached and returns false, with
                // no animation change. Any other exit detaches it at the current mScene position,
                // removes the anchor sprite and sends notification 75.
                if (next != 38 && next != 39) {
                    restDuration = 0.0F;
                    mMind.mUserInteraction = false;
                    height = 0.0F;
                    thrown = false;
                    AbstractItem target = mMind.mInteractItem != null ? mMind.mInteractItem.gameItem : null;
                    if (target instanceof ItemSled) {
                        ItemSled launcher = (ItemSled) target;
                        launcher.setHeldItem(null);
                        launcher.moveTo(position.x, position.y);
                        anchorNode.removeFromParentAndCleanup(true);
                        anchorNode = null;
                    }
                    ItemSprite interaction = mMind.mInteractItem;
                    if (interaction != null && interaction.gameItem instanceof ItemSled) {
                        mMind.mInteractItem = null;
                    }
                    outlineSprite.setVisible(true);
                    changeAffection(0.0F, 11);
                    mScene.challengeController.addSuccess(75);
                    break;
                }
                return false;
            case 38:
                held = false;
                if (next != 38 && next != 39) {
                    restDuration = 0.0F;
                    mMind.mUserInteraction = false;
                    height = 0.0F;
                    thrown = false;
                    ItemSprite current = mMind.mInteractItem;
                    if (current != null) {
                        AbstractItem target = current.gameItem;
                        if (target instanceof ItemSled) {
                            ItemSled launcher = (ItemSled) target;
                            launcher.setHeldItem(null);
                            launcher.moveTo(position.x, position.y);
                            anchorNode.removeFromParentAndCleanup(true);
                            anchorNode = null;
                        }
                    }
                    ItemSprite interaction = mMind.mInteractItem;
                    if (interaction != null && interaction.gameItem instanceof ItemSled) {
                        mMind.mInteractItem = null;
                    }
                    outlineSprite.setVisible(true);
                    changeAffection(0.0F, 11);
                    mScene.challengeController.addSuccess(75);
                    break;
                }
                return false;
            case 39:
                {
                    held = false;
                    mMind.mUserInteraction = false;
                    restDuration = 0.0F;
                    thrown = false;
                    AbstractItem target = mMind.mInteractItem != null ? mMind.mInteractItem.gameItem : null;
                    if (target instanceof ItemSled) {
                        ItemSled launcher = (ItemSled) target;
                        launcher.setHeldItem(null);
                        launcher.moveTo(position.x, position.y);
                        anchorNode.removeFromParentAndCleanup(true);
                        anchorNode = null;
                        mMind.mInteractItem = null;
                    }
                    outlineSprite.setVisible(true);
                    mScene.challengeController.addSuccess(75);
                    changeAffection(0.0F, 11);
                    break;
                }
            default:
                return handled;
        }
        queueAction(heldItem = resolveFrame(), 30);
        applyAnimationSet(heldItem);
        return handled;
    }
    private void chaseTarget(ICollisionObject target) {
        // Disabled or item-held sheep do not chase.
        if (!mMind.disabled && !held) {
            playSound(Sounds.LIST_BREEDING, 0, 0.8F, 60);
            // Mode 9 (chasing) walks to the target.
            mMind.setMode(9);
            setTarget(target.getWorldPosition().x, target.getWorldPosition().y);
        }
    }
    private boolean handleShowState(int previous, int next) {
        boolean changed = false;
        boolean handled = true;
        switch (previous) {
            case 7:
                // Leaving the charge hides the tail and the container and restores the mood frame.
                // Moving on to 8 or 9 returns false, so the running animations continue.
                tailSprite.setVisible(false);
                bodyContainer.setVisible(false);
                applyAnimationSet(resolveFrame());
                if (next != 8 && next != 9) {
                    changed = true;
                }
                break;
            case 8:
                // Leaving the shot shows the parts again with the stored frames. A following
                // stand-up (11) gets a new 10 to 30 s accent timer.
                this.bodySprite.setVisible(true);
                shadowSprite.setVisible(true);
                setDisplayFrame(frame);
                shadowSprite.setDisplayFrame(tailFrame);
                this.bodySprite.setDisplayFrame(bodyFrame);
                isPaused = true;
                if (next != 11) {
                    changed = true;
                }
                if (next == 11) {
                    dashTimer = mScene.random.nextFloat() * 20.0F + 10.0F;
                }
                break;
            case 9:
                shadowSprite.setVisible(true);
                this.bodySprite.setVisible(true);
                stopActionAt(14, true);
                stopActionAt(65, true);
                if (next != 11) {
                    changed = true;
                }
                break;
            case 10:
                shadowSprite.setVisible(true);
                this.bodySprite.setVisible(true);
                applyAnimationSet(resolveFrame());
                stopActionAt(11, next != 11);
                // dashTimer becomes 25 times the time spent rolling.
                dashTimer = stateTime * 25.0F;
                return handled;
            case 11:
                applyAnimationSet(resolveFrame());
                stopActionAt(10, false);
                stopActionAt(61, false);
                stopActionAt(13, true);
                stopActionAt(64, true);
                this.bodySprite.setDisplayFrame(assets.frames.getBodyFrame());
                cancelAction(0);
                cancelAction(1);
                cancelAction(2);
                return handled;
            default:
                return handled;
        }
        handled = changed;
        return handled;
    }
    private void tryMountCarrier() {
        // A sheep already in the pool is not mounted again. A refusing pool sends the sheep idle
        // and drops the link.
        if (state == 30) {
            return;
        }
        if (((ItemPool) mMind.mInteractItem.gameItem).setCarried(this)) {
            if (!mMind.isReady()) {
                walkLocked = true;
            }
            mMind.intensity = 1.0F;
            changeState(30);
            ((ItemPool) mMind.mInteractItem.gameItem).startCarrying();
            changeAffection(5.0F, 7);
            ItemSprite interaction = mMind.mInteractItem;
            if (interaction == null) {
                return;
            }
            // The sheep sits at the pool's position, 4 above the ground.
            position.set(interaction.getWorldPosition());
            height = 4.0F;
        } else {
            ItemSprite interaction = mMind.mInteractItem;
            if (interaction != null && interaction.gameItem instanceof ItemPool) {
                mMind.mInteractItem = null;
            }
            changeState(1);
        }
    }
    private void growUp() {
        // Each lamb type becomes the type two higher.
        switch (index) {
            case 0:
                index = 2;
                break;
            case 1:
                index = 3;
                break;
            case 4:
                index = 6;
                break;
            case 5:
                index = 7;
                break;
        }
        baseScale = 1.0F;
        // The grown type has its own frames.
        assets = new SheepGraphics(index);
        // The table is emptied before refilling, so no lamb record stays in it.
        frameTable.clear();
        assets.fillAnimations(frameTable);
        applyFacingScale();
    }
    // Young types use their own call sounds at half volume and skip the deep ones.
    private void playSound(int[] sounds, int slot, float volume, int range) {
        if (isBaby()) {
            if (sounds != Sounds.LIST_HUNGRY && sounds != Sounds.LIST_OVERHEATED && sounds != Sounds.LIST_SHIVERING && sounds != Sounds.LIST_POISONED) {
                if (sounds == Sounds.LIST_SNEEZE || sounds == Sounds.LIST_DRINKING) {
                    return;
                }
            } else {
                sounds = Sounds.LIST_BABY_SHEEP;
                volume *= 0.5F;
            }
        }
        AbstractAudioPlayer[] effects = this.effects;
        // A new sound starts only in an empty slot. A slot holding a player, playing or not, keeps
        // it until updateEffects or releaseSound empties it.
        int empty = effects[slot] == null ? 1 : 0;
        if ((empty != 0 || !effects[slot].isPlaying() ? empty : 0) != 0) {
            this.effects[slot] = null;
            Sounds manager = Sounds.getInstance();
            AbstractAudioPlayer effect = manager.playSoundRandom(sounds, false, this, volume, 0.0F, manager.calculatePriority(this, range));
            if (effect != null) {
                this.effects[slot] = effect;
                // The start age lets updateEffects free the slot after 5 s.
                effectTimers[slot] = ageSeconds;
            }
        }
    }
    private void tryAttachLauncher() {
        int current = state;
        // A sheep already sledding is not attached again.
        if (current != 37 && current != 38 && current != 39) {
            if (((ItemSled) mMind.mInteractItem.gameItem).setHeldItem(this)) {
                if (!mMind.isReady()) {
                    walkLocked = true;
                }
                mMind.intensity = 1.0F;
                ItemSprite interaction = mMind.mInteractItem;
                if (interaction == null) {
                    return;
                }
                if ((ItemSled) interaction.gameItem == null) {
                    return;
                }
                // The carry sprite sits behind this sprite's children at z -5, scratchPoint by (40,
                // 32.5). It becomes anchorNode, which the launcher exits remove.
                CCSprite sprite = CCSprite.spriteWithSpriteFrame(animator.getSled());
                addChild(sprite, -5);
                sprite.setPosition(40.0F, 32.5F);
                anchorNode = sprite;
                height = 4.0F;
                // The ground shadow is hidden before the state change to 37.
                outlineSprite.setVisible(false);
                changeState(37);
            } else {
                ItemSprite interaction = mMind.mInteractItem;
                if (interaction != null && interaction.gameItem instanceof ItemSled) {
                    mMind.mInteractItem = null;
                }
                changeState(1);
            }
        }
    }
    private static void initStateSet() {
        // The set is static and shared by all sheep, filled only the first time a sheep is built.
        if (ANIM_IDS == null) {
            ANIM_IDS = new HashSet<>();
            int[] states = {2, 1, 13, 18, 20, 12, 17, 23, 33};
            for (int i = 0; i < 9; i++) {
                int value = states[i];
                ANIM_IDS.add(value);
            }
        }
    }
    public void addEnergy(float amount) {
        mMind.energy += amount;
    }
    public void extendRest() {
        // Raises affection to at least 15, enough to count as happy, without lowering a higher
        // value.
        if (alphaValue < 15.0F) {
            alphaValue = 15.0F;
        }
    }
    /**
     * Rebuilds the idle animation from restCount, mode and intensity. Later steps override earlier
     * ones: restCount layer, then partner record, then mode layer, then the intensity extra.
     */
    void updateIdleAnimation(boolean flag) {
        // No rebuild during the short pause (19).
        if (state == 19) {
            return;
        }
        SheepGraphics.SheepAnimation previous = this.heldItem;
        // The old id is taken before heldItem is replaced, so the animation stopped below is
        // the previous one.
        int previousId = previous == null ? -1 : previous.id;
        SheepGraphics.SheepAnimation record = frameTable.get(3);
        int currentEmotion = this.restCount;
        if (currentEmotion == 1) {
            blendFrames(3, 27);
            record = currentFrame;
        } else if (currentEmotion == 2) {
            blendFrames(3, 31);
            record = currentFrame;
        }
        mMind.updateMode();
        // Outside mode 2, a partner replaces the restCount record with record 6.
        if (mMind.getMode() != 2 && mMind.mSignificantOther != null) {
            record = frameTable.get(6);
        }
        int mode = mMind.getMode();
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
                // The displayed restCount is updated only when the mode adds no layer.
                tagCounter = this.restCount;
                break;
        }
        if (layer != -1) {
            blendFrames(3, layer);
            record = currentFrame;
        }
        // At intensity 0.5 or more, record 57 is added. It is overlaid onto the composed record,
        // or combined with a table record into currentFrame.
        if (mMind.intensity >= 0.5F) {
            SheepGraphics.SheepAnimation extra = frameTable.get(57);
            if (record == currentFrame) {
                mergeFrame(extra);
            } else {
                mergeFrames(record, extra);
                record = currentFrame;
            }
        }
        clearTag(previousId);
        this.heldItem = record;
        applyAnimationSet(record);
        queueAction(this.heldItem, 30);
        // frame is cleared so that applyDisplayFrames does not put an old frame back on this
        // sprite.
        frame = null;
    }
    public void startChasing(ICollisionObject target) {
        SheepMind machine = mMind;
        if (!machine.disabled && !held) {
            machine.updateMode();
            chaseTarget(target);
            updateChaseAnimation();
        }
    }
    public void applyAnimationSet(SheepGraphics.SheepAnimation record) {
        // Only stores frames and default part positions. The sprites change when
        // applyDisplayFrames runs with frameFlag, or when the record starts in runAnimationSet.
        tailFrame = record.shadowFrame;
        frame = record.selfFrame;
        bodyFrame = record.bodyFrame;
        tailPartFrame = record.tailFrame;
        deadFrame = record.extraFrame;
        copyItemPositions(record);
    }
    public boolean isReady() {
        return mMind.isReady();
    }

	// ---- merged from PlayerSprite.9 ----
    /** The toy sheep this sheep loves (its sprite is the mind's interact item), or null. */
    private ItemToySheep getToySheep() {
        ItemSprite item = mMind.mInteractItem;
        return item != null && item.gameItem instanceof ItemToySheep ? (ItemToySheep) item.gameItem : null;
    }
    public boolean isPaused() {
        return this.landed;
    }
    public void updateTarget() {
        // Kissing sheep and a mind with no time left ignore toy contacts.
        if (isKissing() || this.mMind.timeLeft <= 0.0f) {
            return;
        }
        ItemToySheep puff = null;
        ICollisionObject lastCollider = this.lastCollider;
        if (lastCollider instanceof ItemToySheep.CollisionArea) {
            ItemSprite body = ((ItemToySheep.CollisionArea) lastCollider).getCollisionObject();
            float dx = body.getWorldPosition().x - getWorldPosition().x;
            float dy = (body.getWorldPosition().y - getWorldPosition().y) * 2.0f;
            // dy is doubled, which flattens the reach vertically. The toy counts within squared
            // distance 1000, about 31.6 units.
            float distSq = dx * dx + dy * dy;
            // With no queued target and no pending puff, this call switches mMind to state 11
            // and freezes its tween instead of claiming the puff.
            if (getToySheep() == null) {
                if (this.mMind.stateId != 11) {
                    this.mMind.mInteractItem = body;
                    this.mMind.transition(11);
                }
            } else {
                if (!(distSq <= 1.0E3f)) {
                    puff = null;
                } else {
                    puff = (ItemToySheep) body.gameItem;
                }
            }
        } else if (this.state != 16) {
            ItemToySheep pending = getToySheep();
            if (pending == null || pending.getItemSprite() == this.lastCollider) {
                puff = (ItemToySheep) ((ItemSprite) this.lastCollider).gameItem;
            }
        }
        if (puff != null) {
            // A toy that already has an owner is not taken, and the link is dropped.
            if (puff.hasOwner()) {
                this.mMind.mInteractItem = null;
                return;
            }
            this.mMind.mInteractItem = puff.getItemSprite();
            puff.setOwner(this);
            changeState(16);
        }
    }
    public void reactTo(ICollisionObject other) {
        float x = getWorldPosition().x - other.getWorldPosition().x;
        float y = getWorldPosition().y - other.getWorldPosition().y;
        // The chase range is mind parameter 9 times 500. For example, 0.2 gives 100 units.
        float range = this.mMind.params[9] * 500.0f;
        if (x * x + y * y < range * range) {
            startChasing(other);
        }
    }
    public boolean isInLureState() {
        int i = this.state;
        return i == 29 || i == 36;
    }
    /**
     * The whole sprite width centred on x must lie within 0 and the mScene width; touching either
     * edge still counts as inside.
     */
    public boolean isInsideBounds(float x) {
        float left = x - (contentSize().width / 2.0f);
        float right = x + (contentSize().width / 2.0f);
        if (left < 0.0f) {
            return false;
        }
        if (right > this.mScene.getPastureWidth()) {
            return false;
        }
        return true;
    }
    public void pulseScale() {
        // Tag 0 marks a running pulse, so repeated calls don't stack baseScale assets. The pulse
        // scales by 1.15 by 0.85 over 0.13 s and back over another 0.13 s.
        if (getActionByTag(0) == null) {
            CCActionInterval.CCScaleBy scaleBy = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.13f, 1.15f, 0.85f);
            CCAction pulse = CCActionInterval.CCSequence.actions(scaleBy, scaleBy.reverse());
            pulse.setTag(0);
            runAction(pulse);
        }
    }
    public boolean isMoodNeutral() {
        return this.restCount == 0;
    }
    public boolean canAct(int i) {
        int i2 = this.state;
        // States 3, 5, 28, 34, 40, 14 and 15 cannot act; otherwise column 1 of the type's
        // hitMatrix row decides.
        if (i2 == 3 || i2 == 5 || i2 == 28 || i2 == 34 || i2 == 40 || i2 == 14 || i2 == 15) {
            return false;
        }
        return hitMatrix[i][1];
    }
    public boolean canInteract(int i) {
        return hitMatrix[i][0];
    }
    public boolean hasLeftPerson() {
        return this.falling;
    }
    public void setSpeedScale(float f) {
        this.mMind.speedScale = f;
    }
    public boolean canUseInput() {
        return hitMatrix[this.index][4];
    }
    public boolean isInBusyState() {
        int i = this.state;
        return i == 2 || i == 10 || i == 19;
    }
    public boolean canEat(int i) {
        return hitMatrix[i][4];
    }
    void setPaused(boolean z) {
        this.landed = z;
    }
    public boolean canStepTo(int i) {
        return hitMatrix[i][3];
    }
    public boolean isOffScreenLeft() {
        return this.mMind.offsetX < -50.0f;
    }
    public boolean canFlee(int i) {
        return hitMatrix[i][2];
    }
    public boolean isInState30() {
        return this.state == 30;
    }
    // Stores the movement delta and elapsed seconds in a ring buffer.
    public void recordVelocity(float dx, float dy) {
        float elapsed = ((float) (System.currentTimeMillis() - this.startTime)) / 1000.0f;
        this.startTime = System.currentTimeMillis();
        float[][] history = this.partValues;
        int slot = this.frameCounter;
        history[slot % history.length][0] = dx;
        history[slot % history.length][1] = dy;
        history[slot % history.length][2] = elapsed;
        this.frameCounter++;
        int next = this.frameCounter;
        // Subtracting one full buffer length leaves frameCounter modulo length unchanged, so the
        // next write lands in the same ring slot while the counter stays bounded.
        if (next > history.length * 100) {
            this.frameCounter = next - history.length;
        }
    }
    public boolean isInState31() {
        return this.state == 31;
    }
    @Override
    public void onTouchDragBy(float f, float f2) {
        // Drags are ignored unless the sheep is held (phase not 0).
        if (this.phase == 0) {
            return;
        }
        recordVelocity(f, f2);
        this.swayTime += f;
        this.swayAmount += f2;
        this.pushPoint.x += f;
        this.pushPoint.y += f2;
        // While tapped (4) after a tap behind the sheep, a drag back by more than a fifth of its
        // width starts the tail-shot (7). A small drag near the start keeps waiting.
        if (this.state == 4) {
            if (this.colliding) {
                CGGeometry.CGSize s = contentSize();
                if ((this.facing == -1 && this.swayTime > s.width * 0.2f) || (this.facing == 1 && this.swayTime < (-s.width) * 0.2f)) {
                    changeState(7);
                    return;
                } else if (Math.abs(this.swayAmount) < s.height * 0.2f && ((this.facing == -1 && this.swayTime > (-s.width) * 0.1f) || (this.facing == 1 && this.swayTime < s.width * 0.1f))) {
                    return;
                } else {
                    this.colliding = false;
                }
            }
            // A drag of 9 units or more (squared 81) otherwise lifts the sheep (3); baseRadius
            // keeps how long it was held before.
            if (this.swayTime * this.swayTime + this.swayAmount * this.swayAmount >= 81.0f) {
                this.baseRadius = this.stateTime;
                this.mMind.startBurst();
                changeState(3);
            }
        }
    }
    public void copyItemPositions(SheepGraphics.SheepAnimation record) {
        // headPoint and homeOffset are made in resetPositions, which must have run first.
        if (record.placePoint != null) {
            this.headPoint.set(record.placePoint);
        }
        if (record.spritePoint != null) {
            this.homeOffset.set(record.spritePoint);
        }
    }
    @Override
    public void cleanup() {
        super.cleanup();
        this.mMind.clearAll();
        this.actionHandler.stopAll();
        this.mScene.collisionCheckerGround.remove(this, this.focusTarget, 0);
        // outlineSprite is a child of the scene layer, not of this sprite, so it has to be removed
        // here.
        this.outlineSprite.removeFromParentAndCleanup(true);
    }
    @Override
    public int getCollisionType() {
        return 1;
    }
    /**
     * The sheep dies: state 14, then 15 leaves a tomb stone. The cause (ItemTombStone's death
     * reason) comes from what the sheep suffered most: -1 lightning, 3 poison, 4 thirst, 2 hunger,
     * 1 heat, 0 cold.
     */
    public void die() {
        if (this.state == 14 || this.state == 15) {
            return;
        }
        if (isStruckByLightning()) {
            this.deathReason = -1;
        } else if (isPoisoned()) {
            this.deathReason = 3;
        } else if (this.mMind.mNeedDrink >= 100.0f) {
            this.deathReason = 4;
        } else if (this.mMind.mNeedFood >= 100.0f) {
            this.deathReason = 2;
        } else if (this.mMind.mNeedHeat < 0.0f) {
            this.deathReason = 1;
        } else {
            this.deathReason = 0;
        }
        // The mind is cleared after the state change.
        changeState(14);
        this.mMind.clearAll();
    }
    public int getDeathReason() {
        return this.deathReason;
    }
    public void setInputBlocked(boolean z) {
        this.detached = z;
    }
    @Override
    public int getState() {
        // Returns 1 only left of centre with landX below -25, or right of centre with
        // jumpTimer above 25, and never in states 7 to 9.
        if (((this.basePoint.x >= this.mScene.getViewPortSize().width / 2.0f || this.landX >= -25.0f) && (this.basePoint.x <= this.mScene.getViewPortSize().width / 2.0f || this.jumpTimer <= 25.0f)) || isInStates7To9()) {
            return 0;
        }
        return 1;
    }
    public boolean isInStates7To9() {
        int i = this.state;
        return i == 7 || i == 8 || i == 9;
    }
    @Override
    public float getTouchRating(float x, float y) {
        CGGeometry.CGPoint point = this.basePoint;
        CGGeometry.CGSize s = getSizeOnScreen();
        float dx = x - point.x;
        float rawDy = y - point.y;
        // The touch centre moves up with height. For example, at height 40 it is 0.7 of the
        // sprite's height up.
        float friction = s.height * getTouchAnchorY();
        float dy = rawDy - friction;
        float distSq = (dx * dx) + ((dy * dy) * 2.0f);
        // The sheep is hit within half its width, with y distance weighted by √2.
        if (distSq < (s.width * s.width) / 4.0f) {
            return distSq;
        }
        // On balloons, a touch within 40 of the balloon node, with y weighted, snaps the balloon
        // time even though the sheep itself is not hit.
        if (this.state == 29) {
            float knotDy = dy - 65.0f;
            float dxSq = dx * dx;
            float knotDySq = knotDy * knotDy;
            float margin = (dxSq + (2.0f * knotDySq)) - 1600.0f;
            if (margin < 0.0f && this.anchorNode != null && (this.anchorNode instanceof Growth)) {
                ((Growth) this.anchorNode).snapTime();
            }
        }
        return Float.POSITIVE_INFINITY;
    }
    public void strikeByLightning(int itemId, int combo, int hitType) {
        // Types that cannot act, and sheep in states that cannot act, are not hit.
        if (!canAct(this.index)) {
            return;
        }
        // Only sheep on the ground or in the pool are hit; a sheep in the air is missed.
        if (this.height <= 0.0f || this.state == 30) {
            this.mScene.lightningController.informSheepStrike(itemId);
            // hitType 0 becomes 2, and 2 becomes 3 with a mind effect. Others pass through
            // unchanged and are stored for the spread.
            if (hitType == 0) {
                this.canChangeTo = 2;
            } else if (hitType == 2) {
                this.mMind.applyEffect(9, 0.5f);
                this.canChangeTo = 3;
            } else {
                this.canChangeTo = hitType;
            }
            if (hitType == 0) {
                this.canPush = false;
            } else {
                this.canPush = true;
            }
            // Rolling thunder (8) and electric dreams (19).
            if (this.state == 10 || this.state == 8) {
                this.mScene.challengeController.addSuccess(8);
            }
            if (isSleeping()) {
                this.mScene.challengeController.addSuccess(19);
            }
            changeState(12);
            // The hit setup runs only if the state really became 12.
            if (this.state == 12) {
                this.targetId = itemId;
                this.targetCount = combo;
                if (this.heldItem != null) {
                    stopAction(this.heldItem, false);
                }
                if (this.pendingState != null) {
                    stopAction(this.pendingState, false);
                }
                this.actionCount = 1;
                this.heldItem = null;
                // An angry sheep hit directly (type 0) plays record 86; otherwise 16 or 17 is
                // chosen at random.
                this.pendingState = hitType == 0 && this.restCount == 2 ? this.frameTable.get(86) : this.mScene.random.nextBoolean() ? this.frameTable.get(16) : this.frameTable.get(17);
                queueAction(this.pendingState, 30);
                this.actionEndTime = 0.3f + (this.mScene.random.nextFloat() * 0.3f);
                playSound(Sounds.LIST_SHEEP_HIT_BY_LIGHTNING, 2, 0.5f, 60);
                HapticPlayer.createWithEffectId(-1, -1, 78, 7, 0.0f).play();
                // Adult types get a mind offset: −50 for a direct hit, which returns before the
                // affection loss, or +10 otherwise.
                if (canEat(this.index)) {
                    if (hitType == 0) {
                        this.mMind.offsetY -= 50.0f;
                        return;
                    } else {
                        this.mMind.offsetY += 10.0f;
                    }
                }
                changeAffection(-5.0f, 1);
            }
        }
    }
    public void updateDepth() {
        if (this.enabled) {
            // The draw order follows −round(y), so sheep lower on screen are drawn in front.
            this.mScene.reorderChild(this, -Math.round(this.position.y));
            applyFacingScale();
        }
    }
    public boolean isBusy2() {
        return ANIM_IDS.contains(Integer.valueOf(this.state));
    }
    public int getMood() {
        return this.restCount;
    }
    public void moveToWithSmoothing(float x, float y, boolean smooth) {
        this.renderPosition.set(x, y);
        float width = contentSize().width;
        // x is clamped so half the width stays inside the pasture; y is not clamped here.
        this.renderPosition.x = Math.max(width / 2.0f, Math.min(x, this.mScene.getPastureWidth() - width / 2.0f));
        if (this.partner == null) {
            this.partner = new PathTrack(this);
        }
        if (smooth) {
            // smooth has the PathTrack plan a path from the current position; otherwise the track
            // snaps to the destination.
            this.partner.trackPath(this.position.x, this.position.y, this.renderPosition.x, this.renderPosition.y);
        } else {
            this.partner.snapTo(this.renderPosition.x, this.renderPosition.y);
        }
        updateAimVector();
        int previousState = this.state;
        // Within half a unit the sheep just stands (1). From idle it pauses first (19), and from
        // other states it walks (2).
        if (Math.abs(this.renderPosition.x - this.position.x) < 0.5f && Math.abs(this.renderPosition.y - this.position.y) < 0.5f) {
            changeState(1);
        } else if (previousState == 1) {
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
        super.init();
        this.state = 1;
        this.actionEndTime = 0.5f;
        this.hasFrames = true;
        this.idleTimer = 0.0f;
        // mScene must be set before init, since it is used here and below.
        this.dashTimer = (this.mScene.random.nextFloat() * 7.0f) + 1.0f;
        setAnchorPoint(0.5f, 0.0f);
        // release disposes the records held from before; then the sprites are built and the table
        // is filled.
        release();
        this.outlineSprite = makeSprite(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shadow1_3_normal.png"), 0.5f, 0.0f);
        this.outlineSprite.setOpacity(50);
        this.outlineSprite.setOpacityModifyRGB(true);
        this.bodySprite = makeSprite(this.assets.frames.getIdleFrame(), 0.5f, 0.5f);
        this.shadowSprite = makeSprite(this.assets.frames.getWalkFrame(), 0.5f, 0.5f);
        this.tailSprite = makeSprite(this.assets.frames.getSitFrame(), 0.5f, 0.5f);
        this.bodyContainer = makeSprite(this.assets.frames.getBlankFrame(), 0.5f, 0.5f);
        this.backSprite = makeSprite(this.assets.frames.getBlankFrame(), 0.5f, 0.5f);
        this.backSprite.setVisible(false);
        // backSprite sits inside bodyContainer, behind it. Both stay hidden until the charge.
        this.bodyContainer.addChild(this.backSprite, -1);
        this.backSprite.setPosition(92.0f, 30.0f);
        this.bodyContainer.setVisible(false);
        this.extraSprite = makeSprite(this.assets.frames.getBlankFrame(), 0.0f, 0.0f);
        resetLayout();
        // tailSprite and extraSprite are children of shadowSprite, so placeSprites moves them with
        // it.
        this.shadowSprite.addChild(this.tailSprite);
        this.shadowSprite.addChild(this.extraSprite);
        this.actionHandler.start();
        this.assets.fillAnimations(this.frameTable);
        addChild(this.bodySprite, -1);
        addChild(this.bodyContainer, -2);
        addChild(this.shadowSprite, 2);
        // outlineSprite goes to the scene's shadow layer, not under the sheep, so cleanup has to
        // remove it separately.
        this.mScene.addChild(this.outlineSprite, this.mScene.getShadowLayerZ());
    }

	// ---- merged from PlayerSprite.10 ----
	public static final int BOUNCE_NONE = -1;
	@Override
	public float getCollisionHeight()
	{
		return 0.0F;
	}
	/**
	 * Keeps the newest hit time with its id. BOUNCE_NONE (-1) is sticky: once the count is -1, any
	 * incoming count is forced to -1, and an incoming -1 resets the count to -1 even if it had
	 * grown. Counts and the touched flag only build up while height is below the mScene limit.
	 */
	@Override
	public void tickShadow(int bounces, boolean touched, float lastUpdteHitTime, int id)
	{
		// jumpTimer keeps the latest hit time seen this frame, with its id in jumpCount;
		// updateSpawnTimers reads both and zeroes them.
		if (jumpTimer < lastUpdteHitTime)
		{
			jumpTimer = lastUpdteHitTime;
			jumpCount = id;
		}
		if (soundCount == BOUNCE_NONE) {
			bounces = BOUNCE_NONE;
		}
		if (height < mScene.getViewPortSize().height)
		{
			soundCount += bounces;
			soundPlaying |= touched;
		}
		if (bounces == BOUNCE_NONE) {
			soundCount = BOUNCE_NONE;
		}
	}
	public PropSprite getHitTarget()
	{
		if ((state == 13) || (state == 23)) {
			return hitTarget;
		}
		return null;
	}
	@Override
	public float getSquareRadius()
	{
		return 400.0F;
	}
	public void enterState22()
	{
		changeState(22);
	}
	@Override
	public void onTouchRelease()
	{
		// Release marks phase 2. The next updateMomentum calls launch, which throws the sheep or
		// sets it down.
		if (phase == 1) {
			phase = 2;
		}
	}
	public void releaseFromFling()
	{
		// Only while sledding: drops the sled sprite and link, shows the ground shadow and goes
		// idle.
		if ((state == 37) || (state == 38) || (state == 39))
		{
			height = 0;
			anchorNode.removeFromParentAndCleanup(true);
			anchorNode = null;

			if ((mMind.mInteractItem != null) && ((mMind.mInteractItem.gameItem instanceof ItemSled))) {
				mMind.mInteractItem = null;
			}
			outlineSprite.setVisible(true);
			changeState(1);
		}
	}
	public boolean isInState33()
	{
		return state == 33;
	}
	@Override
	public boolean isDone()
	{
		// The touch handler keeps routing drags while the sheep is held.
		return phase != 0;
	}
	@Override
	public void onEnter() {
		
		super.onEnter();
		
		// Update runs while the sheep is in the scene; onExit also releases any touch.
		scheduleUpdate();
	}
	@Override
	public void onExit() {
		
		super.onExit();
		
		unscheduleUpdate();
		
		onTouchRelease();
	}
	@Override
	public void onCollide(ICollisionObject other)
	{
		// Collisions are ignored while thrown or caught by a machine. In states 5 and 6,
		// only a collider with more elevation than height is recorded.
		if (thrown) {
			return;
		}
		if (mMind.machineCaught()) {
			return;
		}

		if ((state == 5) || (state == 6))
		{
			if (other.getCollisionHeight() > height) {
				lastCollider = other;
			}
			return;
		}

		// Bumping another sheep: a landing one knocks this one down (11) with an affection loss. A
		// shot, snapping or rolling one does the same unless this sheep is already down, and when
		// both are rolling the other stops too. Sheep on balloons or broom end the handling.
		if (((other instanceof Sheep)) && (canStepTo(index)))
		{
			Sheep playerSprite = (Sheep) other;
			int otherState = playerSprite.state;
			if (otherState == 5) {
				return;
			}
			if (otherState == 6)
			{
				if (state != 11)
				{
					mScene.challengeController.addSuccess(25);

					changeAffection(-5.0F, 2);
					changeState(11);
					velocityX = 0.0F;
				}
			}
			else if ((otherState == 29) || (otherState == 36))
			{
				return;
			}
			else if ((otherState == 8) || (otherState == 9) || (otherState == 10))
			{
				if ((otherState == 10) && ((state == 10) || (state == 8)))
				{
					playerSprite.changeState(11);
					mScene.challengeController.addSuccess(32);
				}
				if ((otherState != 9) && (state != 11))
				{
					mScene.challengeController.addSuccess(6);
					if ((state == 10) || (state == 8))
					{
						playerSprite.changeState(11);
						mScene.challengeController.addSuccess(32);
					}
				}
				if (state != 11)
				{
					changeAffection(-5.0F, 2);
					changeState(11);
				}
			}
		}

		// Eating, sleeping, drinking, hopping, cake-jumping and charging sheep do not react to
		// pushes.
		if ((state == 13) || (state == 21) || (state == 23) || (state == 24) || (state == 41) || (state == 26)) {
			return;
		}

		// While walking to a plan target, contacts near that target (within its radius plus 400,
		// with y halved) are ignored.
		if (this.state == 2)
		{
			ICollisionObject target = this.mMind.mPlan != null ? this.mMind.mPlan.getPlanObject() : null;
			if ((target != null) && (other != target))
			{
				CGGeometry.CGPoint pos = target.getWorldPosition();
				float px = pos.x - this.position.x;
				float py = (pos.y - this.position.y) / 2.0F;

				float targetDist = px * px + py * py;

				if (targetDist < target.getSquareRadius() + 400.0F) {
					return;
				}
			}
		}
		// The mind's last touched object goes straight to tick.
		if (other == this.mMind.lastTouched)
		{
			this.lastCollider = other;
			return;
		}
		if (other.isSolid())
		{
			this.sleepStage += 1;

			CGGeometry.CGPoint pos = other.getWorldPosition();
			this.restPoint.x += pos.x - this.position.x;
			this.restPoint.y += pos.y - this.position.y;
			if (((this.state == 10) || (this.state == 8)) && ((other instanceof PropSprite)) && (((PropSprite) other).isDragging())) {
				this.mScene.challengeController.addSuccess(26);
			}
		}
		else if (((this.state == 10) || (this.state == 8)) && ((other instanceof PropSprite)) && (((PropSprite) other).isDragging()))
		{
			this.mScene.challengeController.addSuccess(26);
			this.sleepStage += 1;
		}
		// registerHit decides whether the contact is kept for tick to classify.
		if (this.mMind.registerHit(other) != 0) {
			this.lastCollider = other;
		}
	}
	// Sums the most recent weight frames of the ring buffer
	public float[] sumRecentWeights()
	{
		// frameIndex is the newest slot. Before the buffer has wrapped, only frameIndex + 1
		// slots are summed. With 4 slots and frameIndex 5, the rows read are 1, 0, 3, 2. Every
		// row must hold at least three weights.
		int FRAME_LEN = Math.min(frameIndex + 1, savedPartValues.length);
		float[] weights = { 0.0F, 0.0F, 0.0F };
		for (int i = 0; i < FRAME_LEN; i++)
		{
			// frameIndex - i never goes below zero because i stays at or below frameIndex, so
			// the modulo never sees a negative value.
			int k = (frameIndex - i) % savedPartValues.length;
			float[] frame_weights = savedPartValues[k];
			weights[0] += frame_weights[0];
			weights[1] += frame_weights[1];
			weights[2] += frame_weights[2];
		}
		return weights;
	}
	public void spawnAsClone(Sheep creator, int type, float eatDelay)
	{
		// The clone takes the creator's position and affection. The mind state is copied by
		// writing it to bytes and reading it back.
		initWithSpriteFrame(assets.frameCache.getDefaultFrame());

		resetPositions();

		position.set(creator.position);
		this.forcePositionUpdate();
		this.baseScale = 1.0F;
		this.alphaValue = creator.alphaValue;

		// Copy the creator's actor data by serializing it
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			creator.mMind.writeState(dos);

			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			DataInputStream dis = new DataInputStream(bais);

			this.mMind.readState(dis);

		}
		catch (IOException e)
		{
			// Ignore
		}

		// A positive eatDelay starts the clone in the air at that height, facing 1.
		if (eatDelay > 0.0F)
		{
			this.facing = 1;
			height = eatDelay;
			changeState(5);
		}

		Log.d("C&S", "PropSprite '" + this.animName + "' spawned as clone!");

		updateShadow();
	}
	/**
	 * The field order here must match read() exactly. The actor data is written as a block with a
	 * short length and tag 11 in front, so load can skip a block whose tag it does not recognise.
	 */
	@Override
	public void write(DataOutputStream dos)
			throws IOException
	{
		// index goes first because read needs it to load the graphics before anything else.
		dos.writeInt(this.index);

		dos.writeFloat(this.position.x);
		dos.writeFloat(this.position.y);

		dos.writeUTF(this.animName);

		dos.writeBoolean(this.nameVisible);

		dos.writeFloat(this.alphaValue);

		dos.writeFloat(this.ageSeconds);

		// Write actor data
		ByteArrayOutputStream steerBaos = new ByteArrayOutputStream();
		DataOutputStream steerDos = new DataOutputStream(steerBaos);

		this.mMind.writeState(steerDos);

		byte[] steerBytes = steerBaos.toByteArray();

		dos.writeShort(steerBytes.length);
		dos.writeShort(11);
		dos.write(steerBytes);

		this.saveState(dos);
	}
	public SheepMind getStateMachine()
	{
		return this.mMind;
	}
	public void placeAt(float px, float py)
	{
		initWithSpriteFrame(assets.frameCache.getDefaultFrame());

		resetPositions();
		this.baseScale = 1.0F;

		position.set(px, py);
		float boundsW = contentSize().width;
		// x is clamped to keep half the width inside. For example, width 60 on a pasture 1000 wide
		// keeps x in [30, 970].
		position.x = Math.max(boundsW / 2.0F, Math.min(position.x, mScene.getPastureWidth() - boundsW / 2.0F));

		renderPosition.set(position);
		this.forcePositionUpdate();
	}
	public void spawnAt(float px, float py, float eatDelay)
	{
		initWithSpriteFrame(assets.frameCache.getDefaultFrame());

		resetPositions();
		position.set(px, py);

		float boundsW = contentSize().width;
		position.x = Math.max(boundsW / 2.0F, Math.min(position.x, mScene.getPastureWidth() - boundsW / 2.0F));
		// Spawned sprites start at baseScale 0.66, while placeAt() uses 1. Both clamp x so that half
		// the width stays inside the mScene. Grown-up sheep (a new pasture's, resurrected,
		// traded) start full size, as read() has them.
		this.baseScale = isBaby() ? 0.66F : 1.0F;
		this.renderPosition.set(position);
		this.forcePositionUpdate();

		if (eatDelay > 0.0F)
		{
			facing = 1;
			height = eatDelay;
			changeState(5);
		}

		updateShadow();
	}
	@Override
	public void forcePositionUpdate()
	{
		// held: carried by an item (pool, cake) that places the sprite itself.
		if (held)
		{
			mScene.camera.worldToScene(position.x, position.y, basePoint);
			basePoint.set(basePoint.x + heightVelocity, basePoint.y + getScreenOffsetY());
		}
		else if (phase == 0)
		{
			mScene.camera.worldToScene(position.x, position.y, basePoint);
			// The grid position is refreshed on the ground (phase 0) and in the drag branches.
			// Sheep held by an item are not moved in the grid.
			focusTarget = mScene.collisionCheckerGround.positionUpdate(this, focusTarget, 0);
			syncPositions();
		}
		else if (state == 7)
		{
			mScene.camera.worldToScene(position.x, position.y, basePoint);
			focusTarget = mScene.collisionCheckerGround.positionUpdate(this, focusTarget, 0);
			syncPositions();
			// Replace the previous drag offset with the current one
			swayTime -= baseOffset.x;
			swayAmount -= baseOffset.y;
			baseOffset.set(lastPosition.x - basePoint.x, lastPosition.y - basePoint.y);
			swayTime += baseOffset.x;
			swayAmount += baseOffset.y;
		}
		else
		{
			// While held, the screen point of the world position is compared with basePoint. The
			// sideways difference is added to the drag and taken off lastPosition, so moveTarget.x
			// stays the same.
			mScene.camera.worldToScene(position.x, position.y, offsetPoint);
			float dx = basePoint.x - offsetPoint.x;
			swayTime += dx;
			pushPoint.x += dx;
			lastPosition.x -= dx;
			focusTarget = mScene.collisionCheckerGround.positionUpdate(this, focusTarget, 0);
		}
	}
	@Override
	public void scheduleUpdate()
	{
		// Calls are counted, so the update stays scheduled until every caller has unscheduled.
		if (landCount == 0) {
			super.scheduleUpdate();
		}
		landCount += 1;
	}
	@Override
	public float getRadius()
	{
		return 20.0F;
	}
	public void playRandomAction()
	{
		// Only types with the input column set, and a mind with energy left, can charge.
		if (!(canUseInput() && (this.mMind.energy > 0.0F))) {
			return;
		}
		// State 26 is entered first, and any random idle action is stopped before the pose is
		// chosen.
		changeState(26);
		if (actionCount != 0)
		{
			actionCount = 0;
			if (pendingState != null)
			{
				stopAction(pendingState, true);
				resetPositions();
				resetLayout();
				pendingState = null;

				cancelAction(0);
			}
		}
		int id;

		// restCount 0 picks 84 or 85 at random, 2 picks 84, and any other value picks 85.
		int dir = this.restCount;
		if (dir == 0) {
			id = mScene.random.nextInt(2) == 0 ? 85 : 84;
		} else if (dir == 2) {
			id = 84;
		} else {
			id = 85;
		}
		pendingState = frameTable.get(id);
		if (!Float.isInfinite(pendingState.duration)) {
			actionEndTime = pendingState.duration;
		}
		resetLayout();
		queueAction(pendingState, 30);
	}
	/** A tornado passing over the sheep throws it. */
	@Override
	public void strikeByTornado()
	{
		startFall();
	}
	public void startFall()
	{
		// A busy mind blocks the throw; otherwise the sheep flies up with speed 1500.
		if (mMind.mIsBusy) {
			return;
		}
		changeState(5);
		accelY = 1500.0F;
	}
	public float getBaseScale()
	{
		return 0.35F;
	}
	@Override
	public void unscheduleUpdate() {
		// Unscheduled only when the count reaches zero; extra calls keep it at zero.
		if (--landCount <= 0) {
			super.unscheduleUpdate();
			landCount = 0;
		}
	}
	@Override
	public void update(float dt) {
		// Order matters: age and timers, touch momentum, contacts, weather, the mind, the state
		// handler, sound slots, and last the animation requests made during this frame.
		ageSeconds += dt;

		checkHit();

		stateTime += dt;

		actionHandler.advance(dt);
		// The stun timer falls by 0.2 per second.
		if (mMind.stunTimer > 0.0F) {
			mMind.stunTimer -= 0.2F * dt;
		}
		updateMomentum(dt);

		tick(dt);

		updateHitState(dt);

		updateHeldTarget(dt);

		mMind.tickState(dt);

		// drenchTime is not counted down here in state 33, where updateMode does it.
		if (state != 33 && drenchTime > 0.0F) {
			drenchTime -= dt;
		}

		updateState(dt);

		updateEffects();

		applyPendingChanges(dt);

		updateTimers(dt);
	}
	@Override
	public boolean read(DataInputStream dis)
			throws IOException
	{
		// index is read first because assets depends on it, and placeAt() needs assets for
		// the default frame. mScene must already be set before this runs.
		this.index = dis.readInt();
		this.assets = new SheepGraphics(this.index);
		// init uses assets and mScene, and placeAt then needs the frames init loaded.
		init();

		float px = dis.readFloat();
		float py = dis.readFloat();

		this.animName = dis.readUTF();

		this.nameVisible = dis.readBoolean();

		placeAt(px, py);

		setName(this.animName);

		// placeAt sets full scale, so lambs are set back to 0.66.
		if (isBaby()) {
			this.baseScale = 0.66F;
		}
		// The sheep joins the scene at its depth before the rest of the record is read.
		mScene.addChild(this, -Math.round(py));
		updateDepth();

		this.alphaValue = dis.readFloat();

		this.ageSeconds = dis.readFloat();

		// The mind block has a stored length; it is read into a buffer of that size and parsed
		// only when its tag is 11.
		short steerLen = dis.readShort();
		short steerId = dis.readShort();

		byte[] steerBytes = new byte[steerLen];

		dis.read(steerBytes);

		if (steerId == 11)
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(steerBytes);
			DataInputStream actorDis = new DataInputStream(bais);

			this.mMind.readState(actorDis);
		}

		// The state snapshot comes last, after the mind is restored.
		readNetState(dis);

		return true;
	}
	@Override
	public boolean onTouchTap(float px, float py)
	{
		// A tap while already held is refused. Dying, dead, item-animation and cake states cannot
		// be picked up.
		if (this.phase != 0) {
			return false;
		}
		switch (this.state)
		{
			case 14:
			case 15:
			case 28:
			case 40:
				return false;
		}

		HapticLayer.getInstance().playDefaultButton();
		this.mMind.clearTouch();
		this.colliding = false;
		this.anchorX = px;
		this.anchorY = py;
		// This is the gap between the touch and the sprite's base, shifted by SMALL_OFFSET. For
		// states 29 and 36 and for airborne grabs it becomes the starting charge.
		this.pushTimer = (SMALL_OFFSET + this.basePoint.y - py);
		if ((this.state == 29) || (this.state == 36))
		{
			// lastPosition is the sprite's base on the ground below it, so the drag is measured
			// from there.
			this.lastPosition.set(this.basePoint.x, this.basePoint.y - getScreenOffsetY());

			this.swayTime = 0.0F;
			this.pushStrength = (this.swayAmount = getScreenOffsetY() + this.pushTimer);
		}
		else if ((this.state == 5) || (this.state == 3) || (this.height > 0.0F))
		{
			this.lastPosition.set(this.basePoint.x, this.basePoint.y - getScreenOffsetY());

			this.swayTime = 0.0F;
			this.pushStrength = (this.swayAmount = getScreenOffsetY() + this.pushTimer);
			// Catching a lamb younger than 2 s counts for challenge 16 and unlocks a fixed
			// achievement.
			if ((isBaby()) && (this.ageSeconds < 2.0F))
			{
				this.mScene.challengeController.addSuccess(16);

				this.mScene.unlockAchievement("CgkIzeTH_OgZEAIQEw");
			}
			// A sheep grabbed in the air or while flying goes straight to held (3).
			changeState(3);
		}
		else
		{
			this.lastPosition.set(this.basePoint.x, this.basePoint.y - getScreenOffsetY());
			if (canInteract(this.index))
			{
				// The sprite flips only when the touch lies more than scaleLimit * 10 behind its
				// facing direction.
				if (this.facing == -1) {
					this.colliding = ((this.anchorX - this.lastPosition.x > this.scaleLimit * 10.0F));
				} else if (this.facing == 1) {
					this.colliding = ((this.anchorX - this.lastPosition.x < this.scaleLimit * -10.0F));
				}
			}
			// Interrupting eating, drinking or kissing costs affection.
			if ((this.state == 13) || (this.state == 23) || (this.state == 16)) {
				changeAffection(-5.0F, 9);
			}
			// On the ground the tap enters state 4 with the drag totals zeroed.
			changeState(4);
			this.swayTime = 0.0F;
			this.swayAmount = 0.0F;
			this.pushStrength = 0.0F;
		}
		// Each new hold starts with an empty drag history.
		this.frameCounter = 0;
		this.startTime = System.currentTimeMillis();
		this.scratchPoint.set(this.lastPosition);
		this.tiltSpeed = 0.0F;
		this.phase = 1;
		this.moveTarget.set(this.position);
		if (!this.detached) {
			playSound(Sounds.LIST_SHEEP_SHOCKED, 0, 1.0F, 60);
		}
		return true;
	}
	public void detachFromGrid()
	{
		// The grid link is reset to the just-spawned marker, as for a new sheep, and x is capped
		// at the pasture width.
		this.focusTarget = CollisionChecker.JUST_SPAWNED_EXT;

		if (this.position.x > this.mScene.getPastureWidth()) {
			this.position.x = this.mScene.getPastureWidth();
		}
		this.mMind.reset();
	}
	public void useToggleSwitch(ItemSprite node)
	{
		// Only a ring of fire works. A lit ring gives warmth input when need 5 is under 50.
		if (!(node.gameItem instanceof ItemRingOfFire)) {
			return;
		}
		ItemRingOfFire toggleSwitch = (ItemRingOfFire) node.gameItem;
		this.mMind.mInteractItem = node;
		this.velocityX = 150.0F;
		if (toggleSwitch.isOn())
		{
			if (mMind.getNeed(5) < 50.0F) {
				mMind.handleInput(5, 1, 5);
			}
		}
		// The sheep faces the ring and jumps toward it at 150 per second (state 35).
		int dir = this.position.x - node.getWorldPosition().x < 0.0F ? 1 : -1;
		if (this.facing != dir)
		{
			this.facing = dir;
			updateDepth();
		}
		if (this.facing == -1) {
			this.velocityX *= -1.0F;
		}
		changeState(35);
	}
	@Override
	public void onTouchCancel() {
		
	}
	public boolean isInterruptible()
	{
		// A busy mind, or any held, thrown, rolling, item or jumping state, cannot be interrupted.
		if (this.mMind.mIsBusy) {
			return false;
		}
		return (this.state != 3) && (this.state != 4) && (this.state != 5) && (this.state != 10) && (this.state != 28) && (this.state != 34) && (this.state != 30) && (this.state != 31);
	}
	@Override
	public boolean isSolid()
	{
		// a sheep that takes part in collisions (not thrown, carried or hidden) is solid: balls
		// bounce off it and the flock nudges apart
		return pushing || !thrown;
	}
	public void setAnimator(Animator sprite)
	{
		// needsRedraw makes updateHeldTarget put an idle or walking sheep into state 27 until
		// clearRedraw is called.
		needsRedraw = true;
		activeAnimator = sprite;
	}
	public void endState30()
	{
		if (state == 30)
		{
			changeState(1);
			height = 0.0F;
		}
	}
	public void enterState20()
	{
		changeState(20);
	}
	@Override
	public void releaseSound(AbstractAudioPlayer effect)
	{
		// Every slot holding this player is emptied.
		for (int i = 0; i < this.effects.length; i++) {
			if (this.effects[i] == effect) {
				this.effects[i] = null;
			}
		}
	}
	public void clearRedraw()
	{
		this.needsRedraw = false;
	}


	// ---- com.hg members with no app counterpart, written from their callers and the states ----

	/** Rows: sheep type 0..7; columns: interact, act, flee, step, eat/charge (adults only). */
	private static final boolean[][] hitMatrix = {
			{ true, true, true, true, false }, { true, true, true, true, false },
			{ true, true, true, true, true }, { true, true, true, true, true },
			{ true, true, true, true, false }, { true, true, true, true, false },
			{ true, true, true, true, true }, { true, true, true, true, true } };

	/** Seconds the sheep stays drenched (rain, water pump, pool). */
	private float drenchTime = 0.0F;

	@Override
	public int getSaveKey() {
		return SaveGame.KEY_SHEEP;
	}

	public boolean isDrenched() {
		// wet from rain: the blend rises while it rains on the sheep (updateHitState)
		return drenchTime > 0.0F || mMind.blend >= 0.5F;
	}

	public void setDrenched(float seconds) {
		// A shorter wetness never replaces a longer one.
		drenchTime = Math.max(drenchTime, seconds);
	}

	/** Only adults love, and not while dying, dead, hidden or carried. */
	public boolean canLove(int type) {
		// Out-of-range types are rejected before the table lookup.
		return type >= 0 && type < hitMatrix.length && hitMatrix[type][4] && state != 14 && state != 15 && state != 40 && state != 30;
	}

	public boolean canChargeFlash() {
		return canUseInput();
	}

	/** Touches land this far up the sheep (a fraction of its height), higher while it is lifted. */
	public float getTouchAnchorY() {
		return 0.5F + Math.min(height, 100.0F) / 200.0F;
	}

	public boolean isPoisoned() {
		return mMind.mPoisoned > 0.0F;
	}

	public boolean inflictWithBees(CCSprite bees) {
		// Stings set the mind's sting timer to 20 and cost affection through source 9; the result
		// is true.
		mMind.mBeeStung = 20.0F;
		changeAffection(-5.0F, 9);
		return true;
	}

	public boolean isLookingIntoCamera() {
		SheepGraphics.SheepAnimation record = currentFrame;
		return record != null && (record.id == 42 || record.id == 43 || record.id == 44);
	}

	/** Leaves the paddling pool (state 30 ends as its exit code says) when the pool goes away. */
	public void leavePool() {
		if (isPooled()) {
			changeState(1);
		}
	}

	/** In a paddling pool (carried, state 30, by an ItemPool). */
	public boolean isPooled() {
		return state == 30 && mMind.mInteractItem != null && mMind.mInteractItem.gameItem instanceof ItemPool;
	}

	/** Jumping at a target (states 31 and 35). */
	public boolean isPouncing() {
		return state == 31 || state == 35;
	}

	private boolean isHeavyType(int type) {
		// Types 2, 3, 6 and 7, for which isBaby is false.
		return type == 2 || type == 3 || type == 6 || type == 7;
	}

	private boolean isHighlighted() {
		return highlighter != null;
	}

	/** Ends the user's control of the sheep. */
	private void stopControl() {
		mMind.mUserInteraction = false;
		phase = 0;
	}

	private void setAnimMode(int mode) {
		mMind.setMode(mode);
	}

	private void updateMode(float dt) {
		// Used in state 33, where update skips the drenchTime countdown.
		mMind.updateMode();
		if (drenchTime > 0.0F) {
			drenchTime -= dt;
		}
	}

	/** Sits on the seat the mind holds: the pool takes the sheep (state 30, carried) or not. */
	private void sitDown() {
		tryMountCarrier();
	}

	private void updateChaseAnimation() {
		// Record 3, or 6 while drenched, is queued for the chase walk.
		scheduleEffect(isDrenched() ? 6 : 3, 30);
	}
}
