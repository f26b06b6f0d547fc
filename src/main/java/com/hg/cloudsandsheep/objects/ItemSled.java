/*
 * Models a sled on the pasture that the player grabs, drags and flings, and that a sheep can ride.
 * The touch callbacks only change the state field and add up drag deltas. update runs each frame
 * while the sprite is scheduled and calls updateFling first, which records drag samples in a ring
 * buffer and turns them into a launch on release. When no grab is active, update moves the height
 * under gravity and slides the sled with decaying speeds, bouncing it off the pasture edges.
 * setHeldItem hides the sled and stops its updates while a sheep rides, and shows it again when
 * the sheep drops it.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.sheep.Sheep;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// a sled: the player drags and flings it; a sheep can take it and ride (the sled then hides)
public class ItemSled extends AbstractItem {

	// sled model
	protected float speed;
	protected CCSprite body;
	protected CCSprite shadow;
	
	/**
	 * The riding sheep, retained in setHeldItem; while it is set the sled is hidden and gets no
	 * update calls.
	 */
	protected Sheep heldItem;
	/**
	 * Ground indicator inside the sprite's shadow node; onPositionUpdate shrinks it as the sled
	 * rises.
	 */
	protected CCSprite flingIndicator;
	
	// push force and velocity
	protected float velocityX, velocityY;
	/**
	 * pushX and pushY are sliding speeds in world units per second, which update adds to the world
	 * position; pushXVelocity and pushYVelocity are added to them and decay toward zero.
	 */
	protected float pushX = 0, pushXVelocity = 0;
	protected float pushY = 0, pushYVelocity = 0;
	
	/**
	 * Vertical speed of height: positive means rising, and update subtracts the scene gravity from
	 * it each frame.
	 */
	protected float gravity = 0;
	
	/**
	 * Set true only by a fling that has a direction; while it is false, update caps the slide
	 * speed at 100 across and 50 in depth. A bounce off an edge clears it.
	 */
	protected boolean grounded = false;
	
	protected float idleTimer = 0;
	protected float stunTimer = 0;
	/**
	 * Counts down each frame; strikeByTornado does nothing while it is positive.
	 */
	protected float jumpCooldown = 0;

	// facing direction: 1 = right, -1 = left
	protected int facing = -1;
	
	/**
	 * State 0 is idle, 1 is grab pending, 2 is dragging and 3 is released. See tryGrab,
	 * onTouchDragBy, onTouchRelease and updateFling.
	 */
	protected int state = 0;
	
	/**
	 * Drag point in scene coordinates; the drag deltas move it, and it is converted to a world
	 * position each frame.
	 */
	protected CGGeometry.CGPoint touchPoint = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint tmpPoint = new CGGeometry.CGPoint();
	
	/**
	 * Ring buffer of the last five drag frames as (dx, dy, lift, dt); historyIndex counts every
	 * record, so historyIndex modulo 5 is the next slot.
	 */
	protected float[][] history = new float[5][4];
	protected int historyIndex = 0;
	
	// height above ground
	protected float height = 0;
	/**
	 * Seconds left before a grab with no drag call is released by updateFling; tryGrab and
	 * onTouchDragBy reset it to 3.
	 */
	protected float graceTimer = 3.0f;
	
	protected ItemGraphics game;
	
	public ItemSled(ItemGraphics game) {
		this.game = game;
	}

	public Sheep getHeldItem() {
		
		return heldItem;
	}

	public boolean isIdle() {
		
		return stunTimer <= 0 && heldItem == null && state == 0;
	}
	
	/**
	 * Returns false only when no grab is active, which lets update run the sliding physics;
	 * otherwise this method uses up the frame.
	 */
	protected boolean updateFling(float dt) {
		
		if (state == 1) { 
			state = 0;
		}
		
		if (state == 0) {
			return false;
		}
		
		graceTimer -= dt;
		// After 3 s without a drag call the grab ends as if the touch had been released, and the
		// launch below runs in the same frame.
		if (graceTimer < 0 && state != 0) {
			onTouchRelease();
		}
		
		if (state == 3) { // released
			state = 0;
			
			// compute average velocity
			int range = Math.min(historyIndex, history.length);
			float avgX = velocityX;
			float avgY = velocityY;
			float avgZ = 0;
			
			for (int i = 0; i < range; i++) {
				avgX += history[i][0];
				avgY += history[i][1];
				avgZ += history[i][2];
				dt += history[i][3];
			}
			
			if (dt > 0) {
				speed = (float)Math.sqrt(avgX * avgX + avgY * avgY + avgZ * avgZ) / dt;
				avgZ /= dt;
			}
			else {
				speed = 0;
				avgZ = 0;
			}
			
			// If the touch stood still before release, the direction comes from the newest record
			// that moved; a negative index stops the search before the first record when fewer
			// than five exist.
			for (int i = 0; i < history.length && velocityX == 0 && velocityY == 0; i++) {
				// check most recent velocity records and use them, if the touch is held
				// until release, the last records can be (0, 0)
				int index = ((historyIndex - 1 - i) % history.length);
				if (index < 0) {
					break;
				}
				velocityX = history[index][0];
				velocityY = history[index][1];
			}
			
			float dist = (float)Math.sqrt(velocityX * velocityX + velocityY * velocityY);
			float dir = speed;
			
			// fling actor
			if (!(dist <= 0) && !(dir <= 0)) {
				grounded = true;
				pushX = dir * 0.3f * velocityX / dist;
				pushY = dir * 0.15f * velocityY / dist;
			} 
			else {
				grounded = false;
				pushX = 2.5f - mSprite.mScene.random.nextFloat() * 5.0f;
				pushY = 2.5f - mSprite.mScene.random.nextFloat() * 5.0f;
			}
			
			// The upward launch speed is 0.3 of the lift rate.
			gravity = avgZ * 0.3f;
			
			pushXVelocity = pushX * 0.25f;
			pushYVelocity = pushY * 0.25f;
			
			// reset collision
			if (height > 0) {
				// A lifted sled stays non-solid until update lands it at height 0.
				mSprite.mSolid = false;
			}
			
			return true;
		}
		
		if (dt > 0) {
			history[historyIndex % history.length][0] = velocityX;
			history[historyIndex % history.length][1] = velocityY;
			history[historyIndex % history.length][2] = 0;
			history[historyIndex % history.length][3] = dt;
			historyIndex++;
			
			float last = speed;
			float hypot = (float)Math.hypot(velocityX, velocityY);
			float dist = hypot / dt;
			
			// Smoothed drag speed; values below 1 count as standing still.
			speed = 0.3f * last + 0.7f * dist;
			
			if (speed < 1) {
				speed = 0;
			}
	        
			// check that velocity was set at all
	        if (velocityX != 0 || velocityY != 0) { 
	        	touchPoint.x += velocityX;
	        	
	        	// lift actor
	        	if ((!(dist < 600) && !(height + velocityY < 0)) || !(touchPoint.y + velocityY <= mSprite.mScene.getPastureHeight())) {
	        		height += velocityY;
	        		history[(historyIndex - 1) % history.length][1] = 0;
	        		history[(historyIndex - 1) % history.length][2] = velocityY;
	        	}
	        	else {
	        		touchPoint.y += velocityY;
	        	}
	        	
	        	// move actor between [0, world size] interval
	        	mSprite.mScene.camera.sceneToWorld(touchPoint.x, touchPoint.y, tmpPoint);
	        	
	        	// The position is clamped to the pasture; a change in the rounded world y means a
	        	// new depth row, so scale and z order are refreshed.
	        	float newX = Math.max(0, Math.min(tmpPoint.x, mSprite.mScene.getPastureWidth()));
	        	float newY = Math.max(0, Math.min(tmpPoint.y, mSprite.mScene.getPastureHeight()));
	
	        	mSprite.mWorldPosition.x = newX;
	        	
	        	int newGroup = Math.round(mSprite.mWorldPosition.y);
	        	
	        	mSprite.mWorldPosition.y = newY;
	        	
	        	mSprite.forcePositionUpdate();
	        	
	        	if (newGroup != Math.round(mSprite.mWorldPosition.y)) {
	        		mSprite.forceScaleUpdate();
	        	}
	        }
	        
	        // The deltas are per frame, so the next onTouchDragBy calls start from zero.
	        velocityX = 0;
	        velocityY = 0;
		}
		
		return true;
	}
	
	public boolean setHeldItem(Sheep item) {
		
		// Baby sheep can't take it. The method returns true only when the rider changes.
		if (item != null && item.isBaby()) {
			return false;
		}
		
		// When a sheep takes the sled, it is retained and mirrored to face its own direction, and
		// the sled hides and stops updating, so its fling and slide halt during the ride.
		if (heldItem == null && item != null) {
			heldItem = item;
			heldItem.retain();
			
			if (heldItem.getDirection() == 1) {
				heldItem.setScaleX(-1);
				facing = 1;
			}
			else {
				heldItem.setScaleX(1);
				facing = -1;
			}
			heldItem.setScaleY(1);
			
			idleTimer = 0;
			
			mSprite.setVisible(false);
			mSprite.unscheduleUpdate();

			return true;
		}
		else if (item == null && heldItem != null) {
			
			// Dropping stuns for 5 s, and isIdle stays false until that runs out. The rider is
			// not told: it lets go itself (leaving its sled states calls setHeldItem(null)).
			stunTimer = 5.0f;
			
			// The sled is shown again, facing the way the rider faced.
			if (heldItem.getDirection() == -1) { // left
				facing = -1;
				heldItem.setScaleX(1);
				mSprite.setScaleX(1);
			}
			else { // right
				facing = 1;
				heldItem.setScaleX(-1);
				mSprite.setScaleX(-1);
			}
			
			heldItem = null;

			mSprite.setVisible(true);
			mSprite.scheduleUpdate();
			
			return true;
		}
			
		return false;
	}
	
	public void moveTo(float x, float y) {
		
		mSprite.mWorldPosition.x = x;
		mSprite.mWorldPosition.y = y;
		
		mSprite.forcePositionUpdate();
	}
	
	/**
	 * Height is kept, so a lifted sled still falls, because update applies gravity while height is
	 * above 0.
	 */
	public void resetVelocity() {
		
		pushX = 0;
		pushXVelocity = 0;

		pushY = 0;
		pushYVelocity = 0;
		
		gravity = 0;
		
		idleTimer = 0;
	}
	
	@Override // returns squared distance to overlapped target or INFINITY
	public float getTouchRating(float x, float y) {
		
		CGGeometry.CGPoint origin = mSprite.position;
		CGGeometry.CGSize size = mSprite.contentSize();
		// The hit centre sits 12% of the content height above the anchor, and depth offsets count
		// double. Example: with the 65 by 65 content, a touch 10 across and 20 up gives dy 12.2
		// and a rating of about 398, inside the box because |dy| is under 32.5.
		float halfHeight = size.height * 0.12f;
		
		float dx = x - origin.x;
		float dy = y - origin.y - halfHeight;
		
		float distance = dx * dx + dy * dy * 2;
		
		if (Math.abs(dx) < size.width && Math.abs(dy) < size.height * 0.5f) {
			return distance;
		}
		return Float.POSITIVE_INFINITY;
	}

	@Override
	public short getType() {
		
		// Save type code; ItemSprite.read builds an ItemSled for 17.
		return 17;
	}

	@Override
	public void onDespawn() {
		// nothing
	}
	
	@Override
	public void onTouchDragBy(float dx, float dy) {
		
		graceTimer = 3.0f;
		// The first movement turns a pending grab into a drag.
		if (state == 1) {
			state = 2;
		}

		if (state != 0) {
			velocityX += dx;
			velocityY += dy;
		}
	}
	
	@Override
	public void onTouchRelease() {
		
		// updateFling launches the sled on its next frame.
		if (state != 0) {
			state = 3;
		}
	}
	
	/** The pasture hands a touch over once: it grabs the sled at once (a grab and its repeat). */
	@Override
	public boolean onTouchTap(float x, float y) {
		return tryGrab(x, y) && tryGrab(x, y);
	}

	/**
	 * A first call at a new point makes the grab pending and restarts the history; a second call
	 * at the same point starts the drag from the sprite's scene position with speed zeroed.
	 * Returns false while a drag or release is in progress.
	 */
	private boolean tryGrab(float x, float y) {
		
		if (state == 0 || state == 1) { 
			if (state == 1 && (touchPoint.x != x || touchPoint.y != y)) {
				state = 0; // reset
			}
			
			if (state == 0) {
				state = 1;
				touchPoint.set(x, y);
				
				historyIndex = 0;
			}
			else if (state == 1) {
				state = 2;
				velocityX = 0;
				velocityY = 0;
				speed = 0;
				
				touchPoint.set(mSprite.position);
			}
			
			graceTimer = 3.0f;
			
			return true;
		}
		return false;
	}
	
	public void resetBounce(){
		speed = 0;
	}

	@Override
	public boolean isSolid() {
		
		// Solid while dragged or released, and while above the ground.
		return (state != 0 && state != 1) || height > 0;
	}

	@Override
	public void onPositionUpdate() {
		
		// Body and shadow sprite rise with height while the ground indicator shrinks: height 150
		// gives scale 0.5, and 270 or more gives the floor of 0.1.
		float y = height + 32.5f;
		
		shadow.setPosition(32.5f, y);
		body.setPosition(32.5f, y);
		
		if (height > 0) {
			float scale = 1.0f - (height / 300);
			
			if (scale < 0.1f) {
				scale = 0.1f;
			}
			
			flingIndicator.setScale(scale);
		}
		else {
			flingIndicator.setScale(1);
		}
	}

	@Override
	public void onScaleUpdate() {
		
		super.onScaleUpdate();
		
		// Mirrors the sprite so it faces right when facing is 1.
		mSprite.setScaleX(facing == -1 ? 1 : -1);
	}

	@Override
	public void onSpawn() {

		CCSpriteFrame shadowFrame = game.getSledShadow();
		body = CCSprite.spriteWithSpriteFrame(game.getSled());
		shadow = CCSprite.spriteWithSpriteFrame(shadowFrame);
		
		shadow.setPosition(18.5f, 18.5f);
		body.setPosition(18.5f, 18.5f);
		
		mSprite.addChild(body, 2);
		mSprite.addChild(shadow, 1);
		
		// A non-zero radius stops ItemSprite.spawnAt from using half the content width; layer 0
		// files the sled in the grid with the sheep.
		mSprite.mRadius = 52;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		
		mSprite.mSolid = true;
		mSprite.mCollisionLayer = 0;
		mSprite.mCollisionType = 1;
		
		mSprite.scheduleUpdate();
		
		flingIndicator = CCSprite.spriteWithSpriteFrame(game.getShadowFrame());
		flingIndicator.setAnchorPoint(0.5f, 0.1f);
		flingIndicator.setOpacity(50);
		flingIndicator.setOpacityModifyRGB(true);
		flingIndicator.setContentSize(61, 61);
		
		mSprite.mShadowExtraScaling = 1.0f;
		// ItemSprite adds this shadow node to the scene's shadow layer after onSpawn.
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.addChild(flingIndicator);

		mSprite.setContentSize(65, 65);
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		
		// facing direction
		dos.writeInt(facing);
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		
		facing = dis.readInt();
	}

	@Override
	public void strikeByTornado() {
		
		// Strikes within 2 s of the last one are ignored; the sideways push is 5000 with a random
		// sign, and only a sled below height 150 is thrown upward.
		if (jumpCooldown > 0) {
			return;
		}
		
		pushXVelocity = 10000 * 0.5f;
		
		if (!mSprite.mScene.random.nextBoolean()) {
			pushXVelocity *= -1;
		}
		
		if (height < 150) {
			gravity = 1000;
		}
		
		jumpCooldown = 2.0f;
	}

	@Override
	public void update(float dt) {
		
		// Both timers count down every frame, even while a drag uses up the frame.
		stunTimer -= dt;
		jumpCooldown -= dt;
		
		if (updateFling(dt)) {
			return;
		}
		
		idleTimer -= dt;
		
		boolean moving = false;
		
		// Height moves at the gravity speed; touching down ends the fall and makes the sprite
		// solid again.
		if (height > 0 || gravity > 0) {
			gravity -= mSprite.mScene.getGravity() * dt;
			height += gravity * dt;
			
			if (height <= 0) {
				height = 0;
				gravity = 0;
				mSprite.mSolid = true;
			}
			moving = true;
		}
		
		// check that actor is moving
		if (Math.abs(pushX) > 0.01f || Math.abs(pushXVelocity) > 0.01f) {
			moving = true;
			
			// move actor by X velocity
			pushX += pushXVelocity * dt;
			if (pushX > 0) {
				pushX -= 10000 * dt * dt / 2;
				if (pushX < 0) {
					pushX = 0;
				}
			}
			else if (pushX < 0) {
				pushX += 10000 * dt * dt / 2;
				if (pushX > 0) {
					pushX = 0;
				}
			}
			
			if (!grounded) {
				pushX = Math.max(-100, Math.min(pushX, 100));
			}
			
			// modify X velocity
			if (pushXVelocity > 0.01f) {
				pushXVelocity -= 5000 * dt;
				if (pushXVelocity < 0) {
					pushXVelocity = 0;
				}
			}
			else if (pushXVelocity < 0.01f) {
				pushXVelocity += 5000 * dt;
				if (pushXVelocity > 0) {
					pushXVelocity = 0;
				}
			}
			else {
				pushXVelocity = 0;
			}
		}
		
		// check that actor is moving
		if (Math.abs(pushY) > 0.01f || Math.abs(pushYVelocity) > 0.01f) {
			moving = true;
			
			// move actor by Y velocity
			pushY += pushYVelocity * dt;
			if (pushY > 0) {
				pushY -= 14000 * dt * dt / 2;
				if (pushY < 0) {
					pushY = 0;
				}
			}
			else if (pushY < 0) {
				pushY += 14000 * dt * dt / 2;
				if (pushY > 0) {
					pushY = 0;
				}
			}
			
			if (!grounded) {
				pushY = Math.max(-50, Math.min(pushY, 50));
			}
			
			// modify Y velocity
			if (pushYVelocity > 0.01f) {
				pushYVelocity -= 7000 * dt;
				if (pushYVelocity < 0) {
					pushYVelocity = 0;
				}
			}
			else if (pushYVelocity < 0.01f) {
				pushYVelocity += 7000 * dt;
				if (pushYVelocity > 0) {
					pushYVelocity = 0;
				}
			}
			else {
				pushYVelocity = 0;
			}
		}
		
		if (moving) {
			// Facing changes only above a speed of 5, so a slow drift keeps the last direction.
			if (pushX > 5) {
				facing = 1;
				mSprite.setScaleX(-1);
			}
			else if (pushX < -5) {
				facing = -1;
				mSprite.setScaleX(1);
			}
			
			if (!(Math.abs(pushX) >= 5) && (!(Math.abs(pushX) < 5) || !(Math.abs(pushY) < 2.5f))) {
				int direction = (int)Math.signum(pushX);
			}
				
						
			CGGeometry.CGPoint points = mSprite.mWorldPosition;
			
			float x = points.x;
			float y = points.y;
			
			int previousZ = Math.round(y);
			
			float newX = x + pushX * dt;
			float newY = y + pushY * dt;

			// A step that would leave the open interval (0, width) is not taken; the push reverses
			// instead, so the sled bounces off the edge.
			if (0 < newX && newX < mSprite.mScene.getPastureWidth()) {
				mSprite.mWorldPosition.x = newX;
			}
			else {
				pushX = -pushX;
				pushXVelocity = -pushXVelocity;
				grounded = false;
			}
			
			if (0 < newY && newY < mSprite.mScene.getPastureHeight()) {
				mSprite.mWorldPosition.y = newY;
				
				// Crossing into a new depth row refreshes scale and z order.
				if (previousZ != Math.round(newY)) {
					mSprite.forceScaleUpdate();
				}
			}
			else {
				pushY = -pushY;
				pushYVelocity = -pushYVelocity;
				grounded = false;
			}
			
			mSprite.forcePositionUpdate();
		}
	}
}
