/*
 * Drives a pasture ball that the player can grab, drag and throw, and that rolls, bounces and
 * knocks into solid objects. A touch moves state from 0 (idle) to 1 (pressed), 2 (dragging) and 3
 * (released). While held, updateFlight follows the drag, and on release it turns the recorded
 * moves into a throw. Once idle, update runs gravity, speed and acceleration, all scaled by a
 * power that drains each second. onCollide pushes the ball off what it hits and feeds sheep
 * affection and challenge success.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ItemBall extends AbstractItem {
	protected float speed;
	protected CCSprite baseSprite, spinSprite, shadowSprite;

	/**
	 * Last sheep struck; striking a different sheep next adds challenge success and clears it.
	 */
	protected Sheep grabbedActor;
	protected float pushX, pushY, angle = 0, speedX = 0, accelX = 0, speedY = 0, accelY = 0, verticalSpeed = 0;
	protected boolean airborne = false;
	protected float cooldown = 0, power = 0;
	protected int state = 0;
	protected CGPoint dragStart = new CGPoint();
	protected CGPoint tmpPoint = new CGPoint();
	/**
	 * Ring buffer of the last five drag steps: x push, y push, push moved into height, and the
	 * step's dt.
	 */
	protected float[][] history = new float[5][4];
	protected int historyCount = 0;
	/**
	 * timeout restarts at 3 seconds on each touch; when it runs out the ball is released as if let
	 * go.
	 */
	protected float height = 0, timeout = 3.0F;
	protected ItemGraphics host;
	
	public ItemBall(ItemGraphics host) {
		super();
		this.host = host;
	}
	
	public float getEnergy() {
		return power;
	}

	public float getHeightOffset() {
		return height + 18.5F;
	}
	
	public Sheep getLastCollSheep() {
		return grabbedActor;
	}
	
	/**
	 * Returns true while the ball is held or has just been thrown, so update skips its physics
	 * that frame.
	 */
	protected boolean updateFlight(float dt) {
		// a press that was not continued before this update is dropped
		if(state == 1)
			state = 0;
		if(state == 0)
			return false;
		timeout -= dt;
		if(timeout < 0 && state != 0)
			onTouchRelease();
		
		// Throw: average the buffered steps over their total time. Five steps of push (10, 0) at
		// 0.016 s plus this 0.016 s frame give speed 50 / 0.096 ≈ 521, so power 2 and speedX ≈
		// 156.
		if(state == 3) {
			state = 0;
			float totalX = pushX;
			float totalY = pushY;
			float totalZ = 0;
			float t = dt;
			for(int i = 0, e = Math.min(historyCount, history.length); i < e; ++i) {
				totalX += history[i][0];
				totalY += history[i][1];
				totalZ += history[i][2];
				t += history[i][3];
			}
			float lift;
			if(t > 0) {
				speed = (float) Math.sqrt(totalX * totalX + totalY * totalY + totalZ * totalZ) / t;
				lift = totalZ / t;
			}
			else {
				speed = 0;
				lift = 0;
			}
			
			// With no push this frame, the direction comes from the newest buffered step that
			// moved.
			for(int i = 0, e = history.length; i < e && pushX == 0 && pushY == 0; ++i) {
				int whichIndex = (historyCount - 1 - i) % history.length;
				if(whichIndex < 0)
					break;
				pushX = history[whichIndex][0];
				pushY = history[whichIndex][1];
			}
			
			float dd = (float) Math.sqrt(pushX * pushX + pushY * pushY);
			
			// A throw with no direction or speed only nudges the ball on the ground by up to 2.5
			// either way.
			if(dd <= 0 || speed <= 0) {
				airborne = false;
				speedX = 2.5F - mSprite.mScene.random.nextFloat() * 5.0F;
				speedY = 2.5F - mSprite.mScene.random.nextFloat() * 5.0F;
			}
			else {
				airborne = true;
				speedX = speed * 0.3F * pushX / dd;
				speedY = speed * 0.15F * pushY / dd;
			}
			
			verticalSpeed = lift * 0.3F;
			
			accelX = 0.25F * speedX;
			accelY = 0.25F * speedY;
			
			// update drains power by 1 per second, so a harder throw keeps the ball moving longer.
			if(speed > 3200)
				power = 5;
			else if(speed > 1600)
				power = 4;
			else if(speed > 800)
				power = 3;
			else if(speed > 400)
				power = 2;
			else
				power = 1;
			
			return true;
		}
		
		// Dragging: record this frame's push, then smooth speed as 30% old plus 70% of this
		// frame's rate.
		if(dt > 0) {
			int index = historyCount % history.length;
			history[index][0] = pushX;
			history[index][1] = pushY;
			history[index][2] = 0;
			history[index][3] = dt;
			++historyCount;
			
			float cur = (float) Math.hypot(pushX, pushY) / dt;
			speed = speed * 0.3F + cur * 0.7F;
			
			if(speed < 1)
				speed = 0;
			
			if(pushX != 0 || pushY != 0) {
				dragStart.x += pushX;
				// A flick of 600 or more per second that keeps height at or above zero, or a drag
				// past the pasture's top, changes height instead of y; it is stored as lift so the
				// throw turns it into verticalSpeed.
				if(cur >= 600 && height + pushY >= 0 || dragStart.y + pushY > mSprite.mScene.getPastureHeight()) {
					height += pushY;
					history[index][1] = 0;
					history[index][2] = pushY;
				}
				else
					dragStart.y += pushY;
				mSprite.mScene.camera.sceneToWorld(dragStart.x, dragStart.y, tmpPoint);
				float nx = tmpPoint.x, ny = tmpPoint.y;
				
				int meOldY = Math.round(mSprite.mWorldPosition.y);

				// dragStart is in scene coordinates; the world point it maps to is clamped to the
				// pasture.
				mSprite.mWorldPosition.x = Math.max(0, Math.min(nx, mSprite.mScene.getPastureWidth()));
				mSprite.mWorldPosition.y = Math.max(0, Math.min(ny, mSprite.mScene.getPastureHeight()));
				angle += 3.0F * pushX;
				spinSprite.setRotation(angle);
				mSprite.forcePositionUpdate();
				
				if(meOldY != Math.round(mSprite.mWorldPosition.y)) {
					mSprite.forceScaleUpdate();
				}
			}
			
			pushX = 0;
			pushY = 0;
		}
		return true;
	}
	
	public void setHeight(float value) {
		height = value;
	}

	@Override
	public short getType() {
		return 1;
	}

	@Override
	public boolean isSolid() {
		return (state != 0 && state != 1) || (height > 0);
	}

	@Override
	public void onCollide(ICollisionObject with) {
		// Hits are ignored during the 0.05 s cooldown, against non-solid objects, while the ball
		// is in the air, and for sheep whose screen offset y is 20 or more.
		if(cooldown > 0)
			return;
		if(!with.isSolid())
			return;
		if(height > 0)
			return;
		Sheep target = null;
		if(with instanceof Sheep) {
			target = (Sheep) with;
			if(target.getScreenOffsetY() >= 20.0F)
				return;
			if(grabbedActor == null)
				grabbedActor = target;
			else if(grabbedActor != target) {
				mSprite.mScene.challengeController.addSuccess(60);
				grabbedActor = null;
			}
		}
		else
			grabbedActor = null;
		
		CGPoint hisp = with.getWorldPosition();
		CGPoint meep = mSprite.mWorldPosition;
		
		// The y offset is doubled. Offsets past 5 in x (3 in y) are folded so a deeper overlap
		// pushes harder, down to a floor: dx = 8 gives 7, dx = 12 gives 5.
		float dx = meep.x - hisp.x, dy = (meep.y - hisp.y) * 2;
		
		if(dx > 5)
			dx = Math.max(5, 15 - dx);
		else if(dx < -5)
			dx = Math.min(-5, -15 - dx);
		
		if(dy > 3)
			dy = Math.max(3, 10 - dy);
		else if(dy < -3)
			dy = Math.min(-3, -10 - dy);
		
		float dd = (float) Math.sqrt(dx * dx + dy * dy);
		
		if(dd < 0.01F)
			return;
		
		cooldown = 0.05F;
		speedX = 0;
		speedY = 0;
		airborne = false;
		
		// Each hit costs 0.25 power; a spent ball struck by a sheep is recharged to 3.
		if(power > 0)
			power -= 0.25F;
		else if(target != null) {
			power = 3.0F;
		}
		
		// The push adds 25000 in x and 15000 in y along the unit offset, each clamped to ±1000.
		float xx = Math.max(-1000, Math.min(accelX += (dx / dd) * 25000, 1000));
		accelX = xx;
		accelY = Math.max(-1000, Math.min(accelY + (dy / dd) * 15000, 1000));
		
		if(target != null && !target.isDone())
			target.changeAffection(1.0F, 8);
	}

	@Override
	public void onPositionUpdate() {
		// The sprites sit at the 18.5 centre of the 37 × 37 content, raised by height. The shadow
		// shrinks with height: 150 gives 0.5, with a floor of 0.1 from 270 up.
		float mod = 18.5F + height;
		spinSprite.setPosition(18.5F, mod);
		baseSprite.setPosition(18.5F, mod);
		float scale = height > 0 ? 1.0F - height / 300 : 1.0F;
		if(scale < 0.1F)
			scale = 0.1F;
		shadowSprite.setScale(scale);
	}

	@Override
	public void onSpawn() {
		CCSpriteFrame spinFrame = host.getBall();
		
		baseSprite = CCSprite.spriteWithSpriteFrame(host.getBallShade());
		spinSprite = CCSprite.spriteWithSpriteFrame(spinFrame);
		spinSprite.setRotation(mSprite.mScene.random.nextFloat() * 180.0F);
		
		spinSprite.setPosition(18.5F, 18.5F);
		baseSprite.setPosition(18.5F, 18.5F);
		
		mSprite.addChild(baseSprite, 2);
		mSprite.addChild(spinSprite, 1);

		mSprite.mCollisionLayer = 0;
		mSprite.mRadius = 10.0f;
		mSprite.mSqRadius = 10.0F * 10.0F;
		
		mSprite.scheduleUpdate();
		
		shadowSprite = CCSprite.spriteWithSpriteFrame(spinFrame);
		shadowSprite.setAnchorPoint(0.5f, 0.5f);
		shadowSprite.setColor(0, 0, 0);
		shadowSprite.setOpacity(50);
		shadowSprite.setOpacityModifyRGB(true);
		
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.addChild(shadowSprite);
		mSprite.setContentSize(18.5F * 2, 18.5F * 2);
	}

	@Override
	public void onTouchDragBy(float dx, float dy) {
		timeout = 3.0F;
		if(state == 1)
			state = 2;
		if(state != 0) {
			pushX += dx;
			pushY += dy;
		}
	}

	@Override
	public void onTouchRelease() {
		if(state != 0)
			state = 3;
	}

	/** The pasture hands a touch over once: it grabs the ball at once (a press and its repeat). */
	@Override
	public boolean onTouchTap(float x, float y) {
		// The first press moves state 0 to 1 and stores the point, and the second, at the same
		// point, moves 1 to 2, so a tap grabs the ball at once. Returns false while the ball is
		// already dragged or released.
		return press(x, y) && press(x, y);
	}

	private boolean press(float x, float y) {
		if(state != 0 && state != 1)
			return false;
		if(state == 1 && (dragStart.x != x || dragStart.y != y))
			state = 0;
		// started a drag
		if(state == 0) {
			state = 1;
			dragStart.set(x, y);
			historyCount = 0;
		}
		// continued the drag
		else if(state == 1) {
			state = 2;
			speed = 0;
			pushX = 0;
			pushY = 0;
			dragStart.set(mSprite.mScreenPosition);
		}
		timeout = 3.0F;
		return true;
	}

	public void resetPower() {
		speed = 0;
	}
	
	@Override
	public void read(DataInputStream in) {
	}

	@Override
	public void strikeByTornado() {
		// A tornado kicks the ball up at 1000 with power 1 unless it flies at 150 or higher.
		if(height < 150) {
			verticalSpeed = 1000;
			power = 1;
		}
	}

	@Override
	public void write(DataOutputStream out) {
	}

	@Override
	public void update(float d) {
		if(updateFlight(d))
			return;
		
		cooldown -= d;
		
		boolean vertical = false;
		
		// Height follows gravity. On landing, verticalSpeed flips at half size: −120 becomes 60
		// and plays a haptic effect, while −40 becomes 20 and the ball rests.
		if(height > 0 || verticalSpeed > 0) {
			verticalSpeed -= mSprite.mScene.getGravity() * d;
			height += verticalSpeed * d;
			// Bounces keep half the speed. Under 25 it rests, and over 40 a haptic
			// effect is spawned.
			if(height <= 0) {
				height = 0;
				verticalSpeed *= -0.5F;
				if(verticalSpeed < 25) {
					verticalSpeed = 0;
				}
				if(verticalSpeed > 40) {
					HapticPlayer.createWithEffectId(-1, -1, 8, 1, 0).play();
				}
			}
			vertical = true;
		}
		
		// sm, capped at 1, scales all movement, so the ball slows in its last second of power.
		// Once power is gone and the ball is not falling, it stops and forgets the last sheep.
		float sm = Math.min(power -= d * 1.0F, 1);
		if(sm <= 0 && !vertical) {
			grabbedActor = null;
			return;
		}
		
		// Speed takes the acceleration, then loses 750·d² toward zero without crossing it. On the
		// ground it is capped at 100 in x and 50 in y, and acceleration decays by 750 per second.
		if(Math.abs(speedX) > 0.01F || Math.abs(accelX) > 0.01F) {
			speedX = speedX + accelX * d;
			if(speedX > 0) {
				speedX -= 750 * d * d;
				if(speedX < 0)
					speedX = 0;
			}
			else if(speedX < 0) {
				speedX += 750 * d * d;
				if(speedX > 0)
					speedX = 0;
			}
			
			if(!airborne)
				speedX = Math.max(-100, Math.min(speedX, 100));
			
			if(accelX > 0.01F) {
				accelX -= 750 * d;
				if(accelX < 0)
					accelX = 0;
			}
			else if(accelX < 0.01F) {
				accelX += 750 * d;
				if(accelX > 0)
					accelX = 0;
			}
			else
				accelX = 0;
			vertical = true;
		}
		
		if(Math.abs(speedY) > 0.01F || Math.abs(accelY) > 0.01F) {
			speedY = speedY + accelY * d;
			if(speedY > 0) {
				speedY -= 750 * d * d;
				if(speedY < 0)
					speedY = 0;
			}
			else if(speedY < 0) {
				speedY += 750 * d * d;
				if(speedY > 0)
					speedY = 0;
			}
			
			if(!airborne)
				speedY = Math.max(-50, Math.min(speedY, 50));
			
			if(accelY > 0.01F) {
				accelY -= 750 * d;
				if(accelY < 0)
					accelY = 0;
			}
			else if(accelY < 0.01F) {
				accelY += 750 * d;
				if(accelY > 0)
					accelY = 0;
			}
			else
				accelY = 0;
			vertical = true;
		}
		if(vertical) {
			// Spin follows speedX, except when the ball moves mainly in y; then it turns by
			// speedY, in speedX's direction or forward when speedX is zero.
			if(Math.abs(speedX) >= 5 || (Math.abs(speedX) < 5 && Math.abs(speedY) < 2.5F))
				angle += 3.0F * speedX * d * sm;
			else
				angle += (Math.signum(speedX) != 0 ? Math.signum(speedX) : 1) * 2.0F * Math.abs(speedY) * 3.0F * d * sm;
			spinSprite.setRotation(angle);
			CGPoint self = mSprite.mWorldPosition;
			float ax = self.x, ay = self.y;
			
			int meOldY = Math.round(ay);

			ax += speedX * d * sm;
			ay += speedY * d * sm;
			// A step that would leave the pasture is not taken: speed and acceleration reverse and
			// the ball lands, and in x the last sheep is cleared too.
			if(0 < ax && ax < mSprite.mScene.getPastureWidth()) {
				mSprite.mWorldPosition.x = ax;
			}
			else {
				airborne = false;
				speedX = -speedX;
				accelX = -accelX;
				grabbedActor = null;
			}
			if(0 < ay && ay < mSprite.mScene.getPastureHeight()) {
				mSprite.mWorldPosition.y = ay;
				if(meOldY != Math.round(ay))
					mSprite.forceScaleUpdate();
			}
			else {
				airborne = false;
				speedY = -speedY;
				accelY = -accelY;
			}
			
			mSprite.forcePositionUpdate();
		}
	}
}
