package app.player;

import android.util.SparseArray;
import actions.ActionManager;
import app.cloud.Hittable;
import app.cloud.SaveableNode;
import cloud.StatusBar;
import app.cloud.Steerable;
import app.config.Animator;
import app.effects.BaseSprite;
import app.events.ActionEffect;
import app.game.GameWorld;
import app.game.Locatable;
import hud.Indicator;
import app.actions.Sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

// This file holds one section of the PlayerSprite class. Members used here but declared elsewhere:
//   private int mapAnimationId(int id)
//   private void clearActiveTags()
//   private void resetPositions()
//   private void cancelAction(int id)
//   private void resetLayout()
//   private void scheduleEffect(int a, int b)
//   private void queueAction(ActionManager.ActionRecord action, int time)
//   private void stopActionAt(int id, boolean flag)
//   private void stopAction(ActionManager.ActionRecord action, boolean flag)
//   private int[][] getPathTable()
//   private int[][] getFrameTable()
//   private ActionManager.ActionRecord resolveFrame()
//   private void updateSpawnTimers(float dt)
//   private void onStateChanged(int from, int to)
//   private float clampAngle(float angle)
//   private void playEffects(int id)
//   private boolean handleTransition(int from, int to)
//   public void applyAnimationSet(ActionManager.ActionRecord action)
//   public boolean isBusy()
//   public void updateDepth()
//   public void moveTo(float x, float y)
//   public void syncPosition()
//   public float getStunTime()
public class PlayerSprite extends CCSprite implements SaveableNode, Locatable, Steerable, StatusBar.ActionListener, ActionEffect, Hittable {

    public static float moveSpeed = 150.0F;
    private boolean facingLocked;
    private ActionManager.ActionRecord baseAction;
    private Animator animator2;
    private ActionManager.ActionRecord pendingState;
    private int burstCount;
    private ActionManager.ActionRecord heldItem;
    private int frameIndex;
    private long lastUpdateTime;
    private float[][] gridWeights;
    private int frameCounter;
    private CCSprite bodySprite;
    private CCSprite shadowSprite;
    private CCSprite shadowSprite2;
    private CCSprite tailSprite;
    private CCSprite bodyContainer;
    private CCSprite backSprite;
    private CCNode overlayNode;
    private CCSprite bodySprite2;
    private BaseSprite animator3;
    private Indicator indicator;
    private boolean active;
    private CGGeometry.CGPoint position2;
    private CGGeometry.CGPoint baseline;
    private CGGeometry.CGPoint aimPoint;
    private CGGeometry.CGPoint lastPosition;
    private float dragElapsed;
    private float tiltAngle;
    private float attachTo;
    int facing;
    int state;
    Sheep hitTarget;
    private boolean actionDone;
    private boolean invulnerable;
    boolean hasHit;
    GameWorld world;
    private CCSpriteFrame frameA;
    private CCSpriteFrame frameB;
    private boolean hasFrames;
    private int phase;
    private float stateTime;
    private float scale;
    private float idleTimer;
    private float dashTimer;
    private float dragY;
    private float velocityX;
    private float accelY;
    private float anchorX;
    private float cooldown;
    boolean needsRender;
    private String animationName;
    private float actionTick;
    private int facing2;
    private float alphaValue;
    private SparseArray<ActionManager.ActionRecord> frameTable;
    private CGGeometry.CGPoint basePoint;
    private float actionTimer;
    private float burnAmount;
    private float fearTimer;
    private float cooldownTimer;
    float ageSeconds;
    private float opacity;
    private int maxAlpha;
    private ActionManager.ActionRecord currentAction;
    private boolean isPaused;
    private float actionEndTime;
    private int attachCount;
    private float aiTimer;
    private float aiDelay;
    private float baseRadius;
    private Locatable lastCollider;
    private float dodgeTimer;
    private float dodgeSpeed;
    private float dragScale;
    private CGGeometry.CGPoint anchor;
    private float chargeLevel;
    private boolean collided;
    private boolean isExposed;
    private boolean canMove;
    private boolean wasHit;
    boolean attackQueued;
    private int bounceCount;
    private float burstTimer;
    private float leapProgress;
    private int canChangeTo;
    private boolean airborne;
    private boolean needsRedraw;
    ActionManager assets;
    final StateMachine actorData;

    private void updateSwing(float dt) {
        float prevY = position2.y;

        burstTimer = Math.max((baseline.x + aiTimer - aimPoint.x) / dt, burstTimer);
        leapProgress = Math.min((baseline.x + aiTimer - aimPoint.x) / dt, leapProgress);
        
        CGGeometry.CGPoint pos = basePoint;
        float bx = pos.x;
        float by = pos.y;
        
        if (phase == 1) {
        	float limit = chargeLevel;
        	float speed = dodgeSpeed;
        	// Speed grows while below both attachTo × 75 and chargeLevel, with dragScale rising by
        	// 500 per second; above chargeLevel it is clamped. collided asks the block below to
        	// recompute the aim point.
        	if (speed < attachTo * 75 && speed < limit) {
        		dragScale += 500.0f * dt;
        		speed += dragScale * dt;
        		dodgeSpeed = speed;
        		collided = true;
        	} else if(speed > limit) {
        		speed = limit;
        		dodgeSpeed = speed;
            	dragScale = 0;
        		collided = true;
        	} else {
        		dragScale = 0;        		
        	}
        } else {
        	dragScale = 0;
        }
        
        boolean invalidPos = false;

        if (collided && phase == 1) {
            collided = false;
            float overflow = Math.max(0, chargeLevel - dodgeSpeed);
            float span = aiDelay - overflow;

            aimPoint.set(baseline.x + aiTimer, baseline.y + span - dodgeSpeed);

            // Clamping to the screen moves the excess into overflow; a clamp at the bottom adds
            // the negative y, reducing overflow.
            if (aimPoint.y > world.getScreenTop()) {
                overflow += (aimPoint.y - world.getScreenTop());
                aimPoint.y = world.getScreenTop();
            }
            else {
                float below = aimPoint.y;
	            if (below < 0) {
	                aimPoint.y = 0;
	                overflow += below;
	            }
            }
            world.positionMapper.toWorld(aimPoint.x, aimPoint.y, position2);
	
	        actionTimer = overflow + 5;
	        actionTimer = Math.max(5, getStunTime() - 5 - dodgeTimer);

            basePoint.set(aimPoint);
            
            invalidPos = true;
            updateShadow();
        }

        float diff = (pos.x - lastPosition.x);
        
        if (!invalidPos)
        	diff -= burnAmount;
        
        // Exponential smoothing: 85 % of the previous drag plus 15 % of the new step.
        dragElapsed = dragElapsed * 0.85f + diff * dt * 10 * 0.15f;
        lastPosition.x += dragElapsed;
        lastPosition.y = pos.y;

        float angle = clampAngle(diff * (1 - 10 * dt));

        if (Math.abs(angle) > 1 || Math.abs(tiltAngle) > 1) {
            // tilts the player while it moves sideways
            if ( Math.abs(tiltAngle - angle) > 30 ) {
                tiltAngle = tiltAngle * 0.95f + angle * 0.05f;
            } else {
                tiltAngle = angle;
            }

            setRotation(tiltAngle);
            // basePoint still carries the burnAmount and height offsets that syncPositions added
            // last time. They come off before burnAmount changes, or each frame would add them
            // again and the sprite would drift.
            if (!invalidPos) {
                basePoint.y -= getStunTime();
                basePoint.x -= burnAmount;
            }
            float reach = Math.min(actionTimer, dodgeTimer + 5);
            // The sprite is rotated, so the body is shifted sideways by the sine of the tilt times
            // its reach. A 30° tilt with reach 5 and width 40 gives -0.5 × (5 + 20) = -12.5.
            burnAmount = -(float) Math.sin((float) Math.toRadians(tiltAngle)) * (reach + contentSize().width / 2);
            invalidPos = true;
        } else if (burnAmount != 0 ) {
            if (!invalidPos) {
                basePoint.y -= actionTimer;
                basePoint.x -= burnAmount;
            }
            burnAmount = 0;
            invalidPos = true;
        }

        if (invalidPos) {
            syncPositions();
        }

        // frameCounter wraps after frameIndex. The modulo keeps the index within gridWeights even
        // if frameIndex is larger.
        frameCounter++;
        if (frameCounter > frameIndex) {
            frameCounter = 0;
        }

        // ring buffer of recent movement deltas and frame times
        float[] curData = gridWeights[frameCounter % gridWeights.length];

        curData[0] = pos.x - bx;
        curData[1] = pos.y - by;
        curData[2] = dt;

        // Depth is recomputed only when the rounded y changes.
        if ( Math.round(prevY) != Math.round(position2.y) ) {
            updateDepth();
        }
    }

    private void updateAttack(float dt, ActionManager.ActionRecord action) {
    	dashTimer -= dt;
    	// With nothing held, the action starts and runs for its duration. With one held, it is
    	// stopped and the next start waits 1 to 8 s.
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
            	dashTimer = world.random.nextFloat() * 7 + 1;
            }
        }
    }
  
    private void updateIdleSwing(float dt) {

        // Picks the pose once: 59 when busy, otherwise 9, after stopping 8 and 62.
        if (pendingState == null) {
            pendingState = frameTable.get(isBusy() ? 59 : 9);
            stopActionAt(8, true);
            stopActionAt(62, true);
            queueAction(pendingState, 30);
        }

        // tilt towards the direction of the current velocity
        float d = (float)Math.sqrt(velocityX*velocityX + accelY*accelY);
        float t = -(float) Math.toDegrees( Math.asin(velocityX / d) );
        t = clampAngle(t);

        if (t != tiltAngle) {
            tiltAngle = tiltAngle * 0.99f + t * 0.01f;
            setRotation(tiltAngle);

            float a = burnAmount;
            float reach = Math.min(getStunTime(), dodgeTimer + 5);
            burnAmount = -(float) Math.sin((float) Math.toRadians(tiltAngle)) * (reach + contentSize().width / 2);

            // As in updateSwing, the old offsets come off basePoint before syncPositions adds the
            // new ones.
            if (a != burnAmount) {
                basePoint.x -= a;
                basePoint.y -= getStunTime();
				syncPositions();
            }
        }
    }

    private void activate(int newState) {
    	hasFrames = true;
    }

    private void updateFlight(float dt) {
        // Gravity lowers the vertical speed each step; positive speed takes the rising path,
        // otherwise the falling one.
        accelY = (accelY - world.getGravity() * dt);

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

        position2.x += velocityX * dt;
        actionTimer += accelY * dt;

        if (accelY > 0) {
            updateSwing(dt);
        }
        else {
            updateIdleSwing(dt);
        }

        // Reaching the ground ends the flight in state 6 with the height reset.
        if (getStunTime() <= 0) {
            actionTimer = 0;
            changeState(6);
        }

        syncPosition();
        updateShadow();
    }

    private void updateTimers(float dt) {
        updateSpawn(dt);
        updateSpawnTimers(dt);
        notifyOverlay();
    }

    private void placeSprites(CGGeometry.CGPoint shift2) {
        float x, y;
        // An infinite x means no explicit position. The point then comes from facing2, or for
        // other values is blended by alphaValue.
        if (Float.isInfinite(shift2.x)) {
            switch (facing2) {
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
                        // alphaValue of 9 or more gives the facing-1 spot fully; 4.5 gives x 37.75
                        // and y 37.5.
                        float f = Math.min(alphaValue / 9f, 1);
                        x = 37.5f * f + 38f * (1 - f);
                        y = 35f * f + 40f * (1 - f);
                    }
                    else if (alphaValue < 0f) {
                        // Mirrors the branch above towards the facing-2 spot for negative
                        // alphaValue.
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
    	if (scale == 1)
    		return;
    	
        // Players in state 1 or 2 for over 15 s move to state 25; nothing changes while scale is
        // exactly 1.
        if ((state == 1 || state == 2) && ageSeconds > 15) {
            changeState(25);
        }
    }

    private void updateReturn(float dt) {
    	updateRandomAction(dt);
    	
        // The height curve is -7·(f² − 9f + 11.25), floored at 0. It is positive only for f
        // between 1.5 and 7.5 and peaks at 63 when f is 4.5, about 0.585 s of stateTime.
        float f = stateTime / 0.13f;
        float height = actionTimer = Math.max((f*f - 9*f + 11.25f) * -7, 0);

        // facingLocked is cleared so the impact spawns once, 15 units towards facing.
        if (f > 5 && facingLocked) {
        	float shift = facing == 1 ? 15 : -15;

        	world.spawnImpactEffect(position2.x + shift, position2.y, height);
        	
        	facingLocked = false;
        }
        
        if (f > 10) {
            changeState(1);
            return;
        }

        updateShadow();
        syncPosition();
    }

    private void updateEntrance(float dt) {
        // baseRadius counts seconds. The setup runs once when it passes 0.15.
        if (!Float.isInfinite(baseRadius)) {
        	float f = baseRadius;
        	if (f > 0.15f) {
	            clearActiveTags();
	            this.applyAnimationSet(resolveFrame()); 
	            frameA = assets.spriteFrames.getPrimaryFrame();
	        	frameB = assets.spriteFrames.getSecondaryFrame();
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
        
        cooldownTimer += dt;
        // Jumping to 2 makes the flash run for a single frame. The target alternates between 235
        // and 255 depending on the current blue.
        if (cooldownTimer > 1 && cooldownTimer < 2) {
            cooldownTimer = 2;
            flashColor((color().b == 235 ? 255 : 235), dt);
        }
    }

    private void refreshIndicator() {
        if (indicator == null) {
            return;
        }
        indicator.setVisible(!active || !isVisibleState() ? false : true);
    }
    
    private void updateRandomAction(float dt) {
    	actionEndTime -= dt;
    	if (actionEndTime <= 0) {
    		actionEndTime = world.random.nextFloat() * 3 + 2;
	    	needsRedraw = false;
        	// attachCount flips each time the timer runs out, so expiries alternate between
        	// stopping the current action and picking a new one.
        	if (attachCount != 0) {
        		attachCount = 0;
	    		
	            // stop and reset the active action
        		ActionManager.ActionRecord rec = pendingState;
                if (rec != null) {
                    stopAction(rec, true);
                    resetPositions();
                    resetLayout();
                    pendingState = null;            
                    cancelAction(0);
                }
        	} else {
        		attachCount = 1;
        		
        		int[][] poses = getPathTable();
        		int[][] poses2 = getFrameTable();

        		// weighted random pick: entries are {action, weight}
        		int randAction = -1;
        		switch (actorData.getMode()) {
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
			        	// The total weight must be positive for nextInt. The draw is walked down
			        	// the weights until it goes negative: weights {3, 1} give the first entry
			        	// for draws 0–2 and the second for draw 3.
			        	int reverseRandAction = world.random.nextInt(randWeightSum);
			            for(int i = 0; i < poses2.length; i++) {
			                reverseRandAction -= poses2[i][1];
			                if (reverseRandAction < 0) {
			                	randAction = poses2[i][0];
			                    break;
			                }
			            }
	                	break;
		            case 15:
			            // Mode 15 picks nothing and checks again in 5 s; attachCount is already 1,
			            // so that expiry takes the stopping branch.
			            actionEndTime = 5;
	                	return;
	                default:
	                	int randWeightSum2 = 0;
	                	// Both tables are treated as one list; indices from poses.length on read
	                	// from poses2.
	                	for(int i = 0; i < poses.length + poses2.length; i++) {
		                	randWeightSum2 += (i < poses.length) ? poses[i][1] : poses2[i-poses.length][1];
	                	}
			        	int reverseRandAction2 = world.random.nextInt(randWeightSum2);
			            for(int i = 0; i < poses.length + poses2.length; i++) {
			                reverseRandAction2 -= (i < poses.length) ? poses[i][1] : poses2[i-poses.length][1];
			                if (reverseRandAction2 < 0) {
			                	randAction = (i < poses.length) ? poses[i][0] : poses2[i-poses.length][0];
			                    break;
			                }
			            }
	                    break;
        		}
		        
        		playEffects(randAction);
        		
		        int r = mapAnimationId(randAction);		        

                pendingState = frameTable.get(r);

                // An infinite duration keeps the 2–5 s wait set above, so only finite actions time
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
        // States 8 to 11 inclusive are also hidden.
        return state != 3 && state != 29 && state != 40 && state != 5 && state != 6 && state != 14 && state != 15
        		&& state != 35 && state != 36 && (state < 8 || state > 11);
    }
    
    private void updateDive(float dt) {
        if (!hasHit) {
        	return;
        }
    	
        if (idleTimer <= 0) {
        	// Skips the first frame after a state change, while stateTime is still no more than
        	// one step.
        	if (stateTime > dt) {
	            idleTimer = world.random.nextFloat() * 6 + 15;
	            if (actorData.mood > 50) {
	            	idleTimer *= 0.25f;
	            } else if (actorData.mood > 25) {
	           		// Scales linearly from 1 at mood 25 to 0.25 at mood 50, meeting the branch
	           		// above. Mood 37.5 gives 1 − 9.375/25 = 0.625.
	           		idleTimer *= 1 - ((actorData.mood-25)*0.75f)/25f;
	            } else if (actorData.mood < -50) {
	        		idleTimer *= 3;
	            } else if (actorData.mood < -25) {
	            	// Scales from 1 at mood -25 to 3 at mood -50, meeting the branch above; mood
	            	// -37.5 gives 2. The base wait of 15–21 s thus ends up between 3.75 s and 63
	            	// s.
	            	idleTimer *= 1 + ((-actorData.mood-25)*2f)/25f;
	        	}
	        	pickNewTarget();
        	}
        }
    	idleTimer -= dt;
    }
    
    private void pickNewTarget() {
        CGGeometry.CGSize size = contentSize();

        float fixed1 = size.width/2;
        float fixed2 = world.getFieldWidth()-fixed1;
        float deltax = size.width;
        float deltay = world.getFieldHeight();
        float dx1 = world.getFieldWidth()/2;
        float dy1 = world.getFieldHeight()/2;
        
        // At an edge the direction points back into the field; elsewhere it is random. Y uses 0
        // and the field height as its edges.
        float dir1 = (position2.x == fixed1 ? 1 : (position2.x == fixed2 ? -1 : (world.random.nextBoolean() ? 1 : -1)));
        float dir2 = (position2.y == 0 ? 1 : (position2.y == deltay ? -1 : (world.random.nextBoolean() ? 1 : -1)));
        
        float random1 = deltax + (world.random.nextFloat() * dx1);
        float targetX = position2.x + dir1 * random1;
        targetX = targetX < fixed1 ? fixed1 : targetX;
        targetX = targetX > fixed2 ? fixed2 : targetX;
        
        // The vertical step is bounded by the horizontal distance actually travelled, capped at
        // half the field height. If targetX was clamped back to the current x, y does not change.
        float random2 = (targetX - position2.x) / dir1;
        random2 = random2 > dy1 ? dy1 : random2;
		
        float random3 = world.random.nextFloat() * random2 * 2 - random2;
        float targetY = position2.y + dir2 * random3;
        targetY = targetY < 0 ? 0 : targetY;
        targetY = targetY > deltay ? deltay : targetY;

        moveTo(targetX, targetY);
    }
    
    private void notifyOverlay() {
        if (animator3 != null) {
        	animator3.configure(this.facing, world.getScale(), actorData.effectLevel != 0);
            if (animator3.isEnabled()) {
                // Once enabled, animator3 is released and no longer configured.
                animator3 = null;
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
    	int prevAlpha = maxAlpha;
    	// The blend weights (0.9 − dt) and (0.1 + dt) sum to 1. At dt 0 a current 235 moving
    	// towards 255 becomes 237.
    	int tint = (int) (prevAlpha * (0.9f - dt) + maxAlphaTarget * (0.1f + dt));
    	maxAlpha = tint;
    	float prevOpacity = opacity;
    	float step = dt * 2;
    	if (prevOpacity < 1 - step) {
    		opacity = prevOpacity + step;
    	} else {
    		opacity = 1;
    	}
    	
    	int nr, nr2, nr4;
    	
		if (actorData.condition < -50f) {
	        // sc lies between -2 and 0, so the channels only darken. At full opacity this red
	        // channel drops to 80 % of tint at the low point.
	        float sc = (float) Math.sin(ageSeconds * 4) - 1;
    		nr = ((int) (10 * sc * opacity) + 100) * tint / 100;
    		nr2 = ((int) (1 * sc * opacity) + 100) * tint / 100;
    		nr4 = tint * ((int) (sc * 20 * opacity) + 100) / 100;
    	} else if (actorData.temperature < -50f) {
	        float sc = (float) Math.sin(ageSeconds * 4) - 1;
    		nr = ((int) (6 * sc * opacity) + 100) * tint / 100;
    		nr2 = ((int) (sc * 3 * opacity) + 100) * tint / 100;
    		nr4 = tint * 100 / 100;
    	} else if (actorData.temperature > 50f) {
	        float sc = (float) Math.sin(ageSeconds * 4) - 1;
    		nr = tint * 100 / 100;
    		nr2 = ((int) (3 * sc * opacity) + 100) * tint / 100;
    		nr4 = tint * ((int) (sc * 6 * opacity) + 100) / 100;
    	} else {
    		// no tint: fade the effect out
    		if (opacity > step + 0) {
    			opacity -= step;
    		} else {
    			opacity = 0;
    		}
    		nr = tint;
    		nr2 = tint;
    		nr4 = tint;
    	}
    	
    	// Colors go to every part only while the tint is moving or an effect was still showing.
    	if (prevAlpha != maxAlpha || prevOpacity > 0f) {
            setColor(nr, nr2, nr4);
            shadowSprite.setColor(nr, nr2, nr4);
            bodySprite.setColor(nr, nr2, nr4);
            bodySprite2.setColor(nr, nr2, nr4);
            bodyContainer.setColor(nr, nr2, nr4);
            backSprite.setColor(nr, nr2, nr4);
            tailSprite.setColor(nr, nr2, nr4);
    	}
    }

    private void updateSpawn(float dt) {
    	if (actorData.condition < -50) {
	        fearTimer -= dt;
	        if (fearTimer < 0) {
	    		// dx lies between -35 and -15 and is mirrored when facing is 1.
	    		float dx = world.random.nextFloat() * 20 - 35;
	    		dx = facing == 1 ? -dx : dx;
	    		float dy = shadowSprite.position.y - 15 + world.random.nextFloat() * 20;
	        	world.spawnConditionEffect(position2.x + dx, position2.y, actionTimer + dy);
		        // condition is below -50 here, so 2 + condition/50 is under 1. At condition -75
		        // the next spawn comes after 0.75 to 1.0 s.
		        fearTimer = (2 + actorData.condition/50.0f)
		        			+ 0.25f
		        			+ world.random.nextFloat() * 0.25f;
    		}
    	}
    }

    // shadow fades and shrinks with height
    private void updateShadow() {
    	// At ground level the shadow has opacity 50 and full scale; at getMaxHeight() it is down
    	// to 35 and 0.75 scale.
    	float value = Math.max(0, -(15/world.getMaxHeight()) * actionTimer + 50);
    	shadowSprite2.setOpacity(Math.round(value));
    	value = Math.max(0, -(0.25f/world.getMaxHeight()) * actionTimer + 1);
        // Mirrored with facing so the shadow matches the sprite.
        float xScale = facing == -1 ? attachTo : -attachTo;
        shadowSprite2.setScaleX(value * xScale);
        shadowSprite2.setScaleY(value * attachTo);
    }

    /**
     * Adds burnAmount to x and getStunTime() to y of basePoint, so every caller removes the
     * previous offsets first. The shadow gets only the horizontal shift and stays near the ground.
     */
    private void syncPositions() {
    	shadowSprite2.setPosition(basePoint.x + burnAmount, basePoint.y + -2.5f);
        
        basePoint.set(basePoint.x + burnAmount, basePoint.y + getStunTime());
        super.setPosition(basePoint.x, basePoint.y + (-2) * attachTo);
    }

    private void changeState(int nextState) {
        int prev = state;
        // State 15 is final: no change leaves it.
        if (prev == 15) {
        	return;
        }
        currentAction = null;
        // Tags and positions are reset only when handleTransition accepts; the state fields below
        // are reset in every case.
        if (handleTransition(prev, nextState)) {
            clearActiveTags();
            resetPositions();
            activate(nextState);

            isPaused = true;
        }
        actionDone = false;
        invulnerable = false;
        int oldState = state;
        state = nextState;
        stateTime = 0;
        attackQueued = false;
        refreshIndicator();
        onStateChanged(oldState, nextState);
	}
}
