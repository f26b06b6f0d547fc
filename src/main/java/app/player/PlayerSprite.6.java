package app.player;

import android.util.SparseArray;
import app.actions.Hurtable;
import app.actions.Interruptible;
import app.actions.Sheep;
import app.actions.SheepBehavior;
import app.cloud.CircleBody;
import app.cloud.Hittable;
import app.cloud.SaveableNode;
import app.cloud.Steerable;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.GameWorld;
import app.game.Locatable;
import app.manager.ActionManager;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

public class PlayerSprite extends CCSprite implements
		SaveableNode, Locatable, Steerable,
		CircleBody.CollisionListener, ActionEffect, Hittable {

	// Deceleration applied to the horizontal velocity while sliding
	public static float baseSpeed2 = 50.0F;
	public static float chaseRange = 200.0F;
	private ActionManager.ActionRecord currentFrame;
	private ActionManager.ActionRecord pendingState;
	private int frameCounter;
	private long startTime;
	private int frameIndex;
	private CCSprite bodySprite;
	private CCSprite bodyContainer;
	private CCSprite backSprite;
	private CCNode anchorNode;
	private CCSprite bodySprite2;
	private boolean active;
	private CGGeometry.CGPoint position;
	private CGGeometry.CGPoint position2;
	private CGGeometry.CGPoint baseline;
	private CGGeometry.CGPoint anchor;
	private CGGeometry.CGPoint aimVector;
	int facing;
	int state;
	Sheep hitTarget;
	private boolean actionDone;
	GameWorld world;
	private int phase;
	private float stateTime;
	private float cooldown;
	private float velocityX;
	private float anchorX;
	private float anchorY;
	boolean needsRedraw;
	private float dragScale;
	private int facing2;
	private boolean grounded;
	private SparseArray<ActionManager.ActionRecord> frameTable;
	private int mode;
	private float actionTimer;
	private float threshold;
	private float fearTimer;
	private float effectCountdown;
	private float fadeTimer;
	float ageSeconds;
	private CGGeometry.CGPoint lastPoint;
	private float distanceTravelled;
	private float actionEndTime;
	private FocusTarget focusTarget;
	private float aiTimer;
	private float aiDelay;
	private Effect[] effects;
	private float[] weights;
	private float dodgeTimer;
	private Locatable lastCollider;
	private float baseRadius;
	private float chargeLevel;
	private CGGeometry.CGPoint dragLastPos;
	private float idleTimer2;
	private boolean collided;
	private int bounceCount;
	private boolean wasHit;
	boolean canFire;
	boolean landed;
	boolean ready;
	private float chargeTimer;
	private int burstCount;
	private int bounceCount2;
	ActionManager actions;
	final StateMachine actorData;

	private void updateMovement(float dt) {
		switch (this.state) {
		case 7: {
			float teleportThreshold = 1.2f;
			float dx = this.aiTimer;
			boolean isBounce;
			if (this.facing == -1) {
				// The pull may reach 1.2 times the clamp range before it counts as a bounce. With
				// a width of 40 the clamp is 60 and a bounce starts beyond 72.
				isBounce = dx > contentSize().width * 1.5f * teleportThreshold;
				dx = Math.min(this.aiTimer, contentSize().width * 1.5f);
			} else if (this.facing == 1) {
				isBounce = dx < -contentSize().width * 1.5f * teleportThreshold;
				dx = Math.max(this.aiTimer, -contentSize().width * 1.5f);
			} else {
				isBounce = false;
			}

			CGGeometry.CGPoint aspaceAP = this.bodyContainer.anchorPoint();
			CGGeometry.CGSize aspaceSize = this.bodyContainer.contentSize();
			CGGeometry.CGSize cspaceSize = this.contentSize();
			CGGeometry.CGSize sspaceSize = this.bodySprite.contentSize();
			float spriteOffsetY = 0.75f;
			float offsetYWorld = this.aiDelay - this.anchorY + this.baseline.y
					+ aspaceAP.y * cspaceSize.height * spriteOffsetY;

			float dist = (float) Math.sqrt(dx * dx + offsetYWorld * offsetYWorld);
			// The tilt is half the elevation angle of the pull, in degrees.
			float angle = (float) Math.toDegrees(-Math.asin(offsetYWorld / dist)) * 0.5f;
			// Once the pull is more than half a width toward the facing side, the tilt is dropped.
			if ((this.facing == -1 && dx < -cspaceSize.width * 0.5f) || (this.facing == 1 && dx > cspaceSize.width * 0.5f)) {
				angle = 0;
			}
			// The tilt is capped at ±8 degrees. A raw angle beyond ±25 also counts as a bounce.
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
			if (this.facing == -1 && this.aiTimer < -this.contentSize().width * 0.1f
					|| this.facing == 1 && this.aiTimer > this.contentSize().width * 0.1f) {
				this.phase = 0;
				this.changeState(1);
				return;
			}

			if (!isBounce) {
				float tailxLocal = this.anchorX - this.baseline.x;
				float tailyLocal = this.anchorY - this.baseline.y;
				float offX = cspaceSize.width * aspaceAP.x + (1 - aspaceAP.x) * aspaceSize.width * Math.abs(dx) / dist;
				float offY = cspaceSize.height * aspaceAP.y + (1 - aspaceAP.y) * aspaceSize.height * offsetYWorld / dist;

				float worldX = (this.facing == 1 ? -dx - tailxLocal + sspaceSize.width * 0.5f
						: dx + tailxLocal + sspaceSize.width * 0.5f) - offX;
				float worldY = offsetYWorld + tailyLocal - offY;
				// A non-positive worldX gives a scale of 0, which collapses the back sprite
				// horizontally. The stretch is measured against a quarter of the back sprite's
				// width.
				float scaleX = worldX > 0
						? (float) Math.sqrt(worldX * worldX + worldY * worldY) / (this.backSprite.contentSize().width * 0.25f)
						: 0;

				this.backSprite.setScaleX(scaleX);
				// Past a 2x stretch the height shrinks so that scaleX * scaleY stays at 2. A
				// scaleX of 4 gives a scaleY of 0.5.
				if (scaleX > 2) {
					this.backSprite.setScaleY(2 / scaleX);
				} else {
					this.backSprite.setScaleY(1);
				}
				// The body placement uses a floor of 0.25, so the body does not fold onto the
				// anchor when the back sprite is collapsed.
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

				// While the charge sound plays and is less than 1.5 s old, lastPoint keeps
				// tracking the pull so the sound is not retriggered. Once it expires, the slot is
				// cleared and the next frame checks movement again.
				if (this.effects[1] != null) {
					if (this.effects[1].isPlaying() && this.ageSeconds - this.weights[1] < 1.5f) {
						this.lastPoint.set(this.aiTimer, this.aiDelay);
						return;
					}
					this.effects[1] = null;
					return;
				}
				float moveX = this.aiTimer - this.lastPoint.x;
				float moveY = this.aiDelay - this.lastPoint.y;
				// A move of more than 10 units since lastPoint (more than 100 squared) plays the
				// charge sound.
				if (Math.abs(moveX * moveX + moveY * moveY) > 100) {
					playEffect(SoundManager.tailshotChargeSounds, 1, 1f, 90);
				}
				return;
			}

			if ((this.facing == -1 && this.aiTimer < this.contentSize().width * 0.5f)
					|| (this.facing == 1 && this.aiTimer > -this.contentSize().width * 0.5f)) {
				this.phase = 0;
				this.changeState(1);
				return;
			}
			this.changeState(9);
			// Short pulls shorten the launch. An aiTimer of 50 gives 0.15 s instead of 0.3 s.
			this.actionEndTime = 0.3f;
			if (Math.abs(this.aiTimer) < 100) {
				this.actionEndTime *= Math.abs(this.aiTimer) / 100;
			}
			pendingState = null;
			this.phase = 0;
			return;
		}
		case 8:
			// State 8 lasts |velocityX| * 0.005 * 0.13 seconds, so a velocityX of 400 gives 0.26
			// s.
			if (stateTime >= Math.abs(velocityX * 0.005f) * 0.13f) {
				changeState(10);
			}
			position2.x += velocityX * dt;
			break;
		case 9:
			if (stateTime >= actionEndTime) {
				// On the first expiry a landing action is queued, the end time is extended by its
				// duration, and an effect is spawned 25 units away on the side opposite the
				// facing. On a later expiry the state only ends if that landing action is still
				// pending.
				if (pendingState == null) {
					stopActionAt(14, false);
					stopActionAt(65, false);
					pendingState = isBusy() ? frameTable.get(71) : frameTable.get(15);
					queueAction(pendingState, 30);
					actionEndTime = stateTime + pendingState.duration;
					float off = facing == 1 ? -25f : 25f;
					world.spawnEffect(position2.x + off, position2.y, 5, facing == 1, 4, false, 1f);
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
				// Until the landing action is queued, the sprite slides at 560 units/s against its
				// facing.
				float f3 = this.facing == 1 ? -560 : 560;
				position2.x += f3 * dt;
				syncPosition();
			}
			break;
		case 10:
			// The assignments inside the condition do the deceleration. Speed moves toward zero by
			// baseSpeed2 per second and is clamped at zero instead of reversing.
			if ((this.velocityX > 0 && (this.velocityX -= baseSpeed2 * dt) < 0) ||
				(this.velocityX < 0 && (this.velocityX += baseSpeed2 * dt) > 0)) {
				this.velocityX = 0;
			}

			this.position2.x += this.velocityX * dt;

			// Stat 28 is recorded once, when the slide first totals 200 units. The guard then
			// stops further accumulation.
			if (this.distanceTravelled < 200) {
				this.distanceTravelled += Math.abs(this.velocityX * dt);
				if (this.distanceTravelled >= 200) {
					this.world.stats.record(28);
				}
			}
			if (Math.abs(this.velocityX) < chaseRange) {
				this.changeState(11);
			} else if (this.position2.x < 20.0f || this.position2.x > this.world.arenaWidth() - 20.0f) {
				this.changeState(11);
				this.world.stats.record(26);
			}
			break;
		case 11:
			// State 11 runs in two stages after record 12's duration. First the recovery action is
			// queued. When that ends, the final action is queued, and its end returns the sprite
			// to state 1.
			if (this.stateTime >= frameTable.get(12).duration) {
				float baseTime;
				float extraTime;
				if (this.pendingState == null) {
					this.pendingState = isBusy() ? frameTable.get(64) : frameTable.get(13);
					stopActionAt(12, false);
					stopActionAt(63, false);
					queueAction(this.pendingState, 30);
					// Faster slides recover longer. A velocityX of 100 gives 2.3 s after now, plus
					// up to 0.5 s at random.
					baseTime = stateTime + Math.abs(velocityX) * 0.02f + 0.3f;
					extraTime = world.random.nextFloat() * 0.5f;
				} else {
					if (!(stateTime >= actionEndTime)
							|| pendingState != frameTable.get(13) && pendingState != frameTable.get(64)) {
						if (stateTime >= actionEndTime
								&& (pendingState == frameTable.get(10) || pendingState == frameTable.get(61))) {
							changeState(1);
						}
						return;
					}
					pendingState = isBusy() ? frameTable.get(61) : frameTable.get(10);
					stopActionAt(13, false);
					stopActionAt(64, false);
					queueAction(this.pendingState, 30);
					resetPositions();
					this.bodySprite.setDisplayFrame(resolveFrame().displayFrame);
					baseTime = this.stateTime;
					extraTime = this.pendingState.duration;
				}
				actionEndTime = baseTime + extraTime;
			}
			return;
		default:
			return;
		}

		syncPosition();
	}

	private void applyFrameById(int i) {
		mergeFrame(this.frameTable.get(i));
	}

	private void updatePosition(float dt) {
		if (this.position.x == this.position2.x && this.position.y == this.position2.y) {
			changeState(1);
		} else {
			float py = this.position2.y;
			float px = this.position2.x;

			float toTargetX = this.focusTarget.targetX - px;
			float toTargetY = this.focusTarget.targetY - py;
			this.position2.set(px + this.aimVector.x * dt, this.aimVector.y * dt + py);
			float newToTargetX = this.focusTarget.targetX - this.position2.x;
			float newToTargetY = this.focusTarget.targetY - this.position2.y;
			// If the step increased the distance to the target, the target was overshot. The step
			// is undone and the next target is tried. If there is none, a3 stays true and the
			// sprite snaps to its final position.
			boolean a3 = (double) (toTargetX * toTargetX + toTargetY * toTargetY)
					< newToTargetX * newToTargetX + newToTargetY * newToTargetY;
			if (a3) {
				this.position2.set(this.position2.x - this.aimVector.x * dt,
						this.position2.y - this.aimVector.y * dt);
				a3 = !this.focusTarget.advance();

				if (!a3) {
					updateFacing();
				}
				// A negative cooldown makes the aim vector recompute this same frame.
				this.cooldown = -1.0f;
			}
			if (a3) {
				this.position2.set(this.position);
				boolean b = false;
				PlayerSprite partner = this.actorData.partner;
				if (partner != null) {
					float xdiff = Math.abs(this.position2.x - partner.position2.x);
					float ydiff = Math.abs(this.position2.y - this.actorData.partner.position2.y);

					// Pairing needs a horizontal gap of 15±20% (12 to 18) and a vertical gap of
					// 9±20% (7.2 to 10.8). Otherwise the partner is cleared.
					if (12 <= xdiff && xdiff <= 18
							&& 7.2000003F <= ydiff && ydiff <= 10.8F) {

						int facing2 = this.facing;
						PlayerSprite other = this.actorData.partner;
						boolean isInFront = (this.position2.y < other.position2.y) ? this.position2.x < other.position2.x
								: other.position2.x < this.position2.x;
						int facing = isInFront ? 1 : -1;
						// Both sprites get the same facing, derived from their relative position,
						// before entering state 16.
						if (facing2 != facing || other.facing != facing) {
							this.facing = facing;
							other.facing = facing;
							updateDepth();
							this.actorData.partner.updateDepth();
						}

						changeState(16);
					} else {
						changeState(1);
						this.actorData.clearPartner();
					}
					b = true;
				}
				if (!b) {
					changeState(1);
				}
			}
			syncPosition();
			// Depth is only re-sorted when the rounded y changes.
			if (Math.round(py) != Math.round(this.position2.y)) {
				updateDepth();
			}
		}

		// The attack update is skipped on the first frame of a state.
		if (this.stateTime > dt) {
			ActionManager.ActionRecord action = this.frameTable.get(4);
			switch (this.actorData.getState()) {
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
				if (this.mode == 1) {
					action = this.frameTable.get(29);
				} else if (this.mode == 2) {
					action = this.frameTable.get(32);
				}
				break;
			}

			if (action != null) {
				updateAttack(dt, action);
			}
		}

		if (this.cooldown < 0.0f) {
			// The aim is refreshed at random intervals in the range [1, 2) seconds.
			this.cooldown = this.world.random.nextFloat() * 1.0f + 1.0f;
			updateAimVector();
		} else {
			this.cooldown -= dt;
		}
	}

	/**
	 * The result is built in layers on a copy of record 1. The busy override is applied, then
	 * either the actor-state override or the facing2 override. Later merges win for every non-null
	 * field. The returned record is the shared currentFrame, and it is rebuilt on each call.
	 */
	private ActionManager.ActionRecord resolveFrame() {
		prepareFrame(1);

		if (this.isBusy()) {
			applyFrameById(58);
		}

		this.actorData.refresh();

		switch (this.actorData.getState()) {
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
			switch (this.facing2) {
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
	 * Only non-null fields override. The layer fields are replaced as a group, so a record with a
	 * layer but no layerActions clears the layerActions. The sub-layer fields are only taken
	 * together with a layer.
	 */
	private void mergeFrame(ActionManager.ActionRecord actionRecord2) {
		if (actionRecord2.actions != null) {
			this.currentFrame.actions = actionRecord2.actions;
		}
		if (actionRecord2.frame != null) {
			this.currentFrame.frame = actionRecord2.frame;
		}
		if (actionRecord2.backActions != null) {
			this.currentFrame.backActions = actionRecord2.backActions;
		}
		if (actionRecord2.layerActions != null || actionRecord2.layer != null) {
			this.currentFrame.layerActions = actionRecord2.layerActions;
			this.currentFrame.layer = actionRecord2.layer;
			if (actionRecord2.layerFrame != null) {
				this.currentFrame.layerFrame = actionRecord2.layerFrame;
			}
			if (actionRecord2.subLayerActions != null || actionRecord2.subLayer != null) {
				this.currentFrame.subLayer = actionRecord2.subLayer;
				this.currentFrame.subLayerActions = actionRecord2.subLayerActions;
				this.currentFrame.subLayerFlag = actionRecord2.subLayerFlag;
			}
		}
		if (actionRecord2.anchor != null) {
			this.currentFrame.anchor = actionRecord2.anchor;
		}
		if (actionRecord2.loopActions != null) {
			this.currentFrame.loopActions = actionRecord2.loopActions;
		}
		if (actionRecord2.displayFrame != null) {
			this.currentFrame.displayFrame = actionRecord2.displayFrame;
		}
		if (actionRecord2.offset != null) {
			this.currentFrame.offset = actionRecord2.offset;
		}
	}

	// Adds an animated sprite that wanders across this node and removes itself after a delay
	private void addMovingAnimation() {
		// frames[0] is read below, so an empty frame array throws.
		CCSpriteFrame[] frames = this.world.sprites.animationFrames();
		CCAnimation animation = CCAnimation.animation(CCAnimation.class);
		animation.setDelay(0.13F);
		for (int i = 0; i < frames.length; i++) {
			animation.addFrame(frames[i]);
		}
		CCSprite sprite = CCSprite.spriteWithSpriteFrame(frames[0]);
		sprite.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animation, false)));
		CCActionInstant removeSelf = new CCActionInstant() {
			@Override
			public void startWithTarget(NSObject object) {
				super.startWithTarget(object);
				if (object instanceof CCNode) {
					((CCNode) object).removeFromParentAndCleanup(true);
				}
			}
		};
		sprite.runAction(CCActionInterval.CCSequence.actionOne(CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class,
				this.actorData.effectDuration / 0.2F), removeSelf));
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
		// The path is seven 1 s moves, 7 s in total. A shorter lifetime removes the sprite partway
		// along the path.
		sprite.runAction(CCActionInterval.CCSequence.actions(to, to1, to2, to1, to2, to, to2));
		addChild(sprite, 10);
	}

	private void updateSpawnTimers(float dt) {
		this.fearTimer -= dt;
		if (this.fearTimer < 0 && this.actorData.intensity > 0.5f) {
			float xpos = this.world.random.nextFloat() * 50 + -25;
			float ypos = this.world.random.nextFloat() * 10 + 20;
			if (this.actionTimer > 0) {
				this.world.spawnRisingEffect(this.position2.x + xpos, this.position2.y, this.actionTimer + ypos + 5);
			}

			// Higher intensity spawns more often. An intensity of 0.75 gives a gap of 0.75 to 1.0
			// s. The timer resets even when actionTimer prevents the spawn.
			this.fearTimer = 2 - this.actorData.intensity * 2 + 0.25f + this.world.random.nextFloat() * 0.25f;
		}

		this.effectCountdown -= dt;

		if (this.canFire) {
			this.fadeTimer += dt;
		} else {
			this.fadeTimer = 0;
		}

		// Bursts begin after canFire has been held for 0.75 s, then repeat every 0.25 to 0.5 s.
		if (this.fadeTimer > 0.75f && this.effectCountdown < 0) {
			float xpos;
			// With a burstCount of 1 the offsets start at -25 and spread right. Otherwise they
			// start at 25 and spread left. chargeTimer scales the spread.
			if (this.burstCount == 1) {
				xpos = this.world.random.nextFloat() * 50 * this.chargeTimer + -25;
			} else {
				xpos = 25 - this.world.random.nextFloat() * 50 * this.chargeTimer;
			}

			float ypos = this.world.random.nextFloat() * 10 + 20;
			this.world.spawnEffect(this.position2.x + xpos, this.position2.y, ypos, false, 13, true, 0.5f);

			this.effectCountdown = this.world.random.nextFloat() * 0.25f + 0.25f;
		}

		// Both values are cleared every frame, so callers must set them again before each call.
		this.chargeTimer = 0;
		this.burstCount = 0;
	}

	private void prepareFrame(int i) {
		// The record is copied rather than merged, which resets currentFrame before the overrides
		// are applied.
		copyFrame(this.frameTable.get(i));
	}

	private int resolveCode() {
		SheepBehavior behavior = this.hitTarget.behavior;
		if (behavior instanceof Interruptible && !((Interruptible) behavior).isActive()) {
			boolean hurtable = this.hitTarget.behavior instanceof Hurtable;
		}
		return 18;
	}
}
