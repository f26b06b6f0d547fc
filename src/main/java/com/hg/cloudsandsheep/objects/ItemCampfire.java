package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import app.cloud.CircleBody;
import app.cloud.CircleBody.CollisionListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A campfire: while it burns it warms everything in range (the shade listeners get a warm
 * contact, like from a sunray). Rain puts it out; lightning lights it again. Only the burning
 * flag is saved and loaded; everything else is rebuilt by onSpawn and update.
 */
public class ItemCampfire extends AbstractItem implements ISoundObject {
	/*** Fire animations. ***/
	private CCRepeatForever moveLoop;
	private CCRepeatForever scaleLoop;

	// world this item is part of
	private PastureScene world;

	// effect range for clouds
	private float radius;
	/**
	 * Always radius * radius (60 * 60 = 3600 after init), so range tests compare squared distances
	 * without a square root.
	 */
	private float radiusSquared;

	// node containing the sprite pair
	private CCNode holder;

	// outer sprite showing the magnet
	private CCSprite magnetSprite;

	// true if the magnet is on
	private boolean active;

	// inner sprite forming the glow
	private CCSprite glowSprite;

	// stores the shadow which is animated
	private CCSprite shadowSprite;

	// current alpha channel of the inner sprite
	private int alpha;

	// Sensor registered with the world to find actors in range.
	protected ICollisionObject target = new ICollisionObject(){
		@Override public boolean isSolid() { return false; }
		@Override public float getCollisionHeight() { return 0; }
		@Override public int getCollisionType() { return 0; }
		@Override public float getSquareRadius() { return 3600f; }
		@Override public void onCollide(ICollisionObject target) {
			// Only CollisionListener targets are forwarded, because applyMagnet casts the target
			// to CollisionListener when it touches.
			if (target instanceof CollisionListener) applyMagnet(target);
		}
		// The sensor reports this item's own center, so the range test follows the node as it
		// moves.
		@Override public CGPoint getWorldPosition() { return mSprite.mWorldPosition; }
		@Override public float getRadius() { return 60f; }
	};
	// where the sensor is filed in the shadow layer, for its removal
	private CollisionChecker.CollisionInfoExtended targetInfo;

	private boolean hit;
	private float cooldown;
    private AbstractAudioPlayer pendingTask;
    private AbstractAudioPlayer expiryTask;
	private ItemGraphics assets;

	/*** Access coordinates for non-template code. ***/
	public float getWorldPositionX() {
		return mSprite.mWorldPosition.x;
	}

	public float getWorldPositionY() {
		return mSprite.mWorldPosition.y;
	}

	/**
	 * Create fully initialized item.
	 * 
	 * @param world - {@link PastureScene} containing this item.
	 */
	public ItemCampfire(PastureScene world, ItemGraphics assets) {
	    this.assets = assets;
		// link to world
		this.world = world;

		// default values
		radius = 0;
		radiusSquared = 0;
		holder = null;
		magnetSprite = null;
		active = true;
		glowSprite = null;
		shadowSprite = null;
		cooldown = 0;
		// Starts at 128, the level where fadeIn stops, so an item that starts active shows the
		// glow at once without fading in.
		alpha = 128;
		hit = false;
		pendingTask = null;
		expiryTask = null;

		// a campfire starts unlit until the campfire sign (19) is solved, which lightning does
		if (!world.signManager.isSignSolved(19)) {
			active = false;
		}
	}

	/**
	 * Create sprite for the fire.
	 */
	private void createMagnet() {
	    magnetSprite = CCSprite.spriteWithSpriteFrame(assets.getCampfireFire());
	    /*** Fire animations. ***/
	    CCRepeatForever magnetAnim  = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCAnimate.class, assets.getCampfireFireAnimation()));
		magnetSprite.setAnchorPoint(0, 5.0f / 28.0f);
		magnetSprite.setPosition(0f, 10);
		mSprite.addChild(magnetSprite, 5);

		// start animation
		magnetSprite.runAction(magnetAnim);
	}

	/**
	 * Slowly activate/fade in the sprite.
	 * 
	 * @param dT - time since the last update cycle
	 */
	private void fadeIn(float dT) {
		// reached full alpha?
		if (alpha >= 128) return;

		// increase alpha value
		glowSprite.setVisible(true);
		// Alpha rises by 100 per second, rounded each frame: at dT = 0.0167 that is round(1.67) =
		// 2. A frame shorter than 0.005 s adds nothing.
		alpha += Math.round(100 * dT);
		// Alpha can step past 128 (127 + 2 = 129). Opacity then keeps its last value, and the next
		// call returns early.
		if (alpha <= 128) {
			glowSprite.setOpacity(alpha);
		}
	}

	/**
	 * Slowly deactivate/fade out the sprite.
	 * 
	 * @param dT - time since the last update cycle
	 */
	private void fadeOut(float dT) {
		// reached zero alpha already?
		if (!glowSprite.visible()) return;

		// decrease alpha value
		alpha -= Math.round(100 * dT);
		if (alpha > 0.0f) {
			glowSprite.setOpacity(alpha);
		} else {
			glowSprite.setVisible(false);
		}
	}

	/**
	 * Create the glowing sprite shown when active.
	 */
	private void createGlow() {
		// create sprite
		glowSprite = CCSprite.spriteWithSpriteFrame(assets.getCampfireFlare());
		glowSprite.setAnchorPoint(1.0f / 2.0f, 1);
		glowSprite.setPosition(19.5f, 14.299999f);
		glowSprite.setOpacity(128);
		// Opacity also scales the color, so the glow darkens as it fades.
		glowSprite.setOpacityModifyRGB(true);
	}

	/**
	 * Create the container node and the sprites presenting an inactive item.
	 * @param icon frame of shadow sprite
	 */
	private void createHolder(CCSpriteFrame icon) {
		// create shadow
		shadowSprite = CCSprite.spriteWithSpriteFrame(icon);
		shadowSprite.setColor(0, 0, 0);
		shadowSprite.setOpacity(50);
		shadowSprite.setOpacityModifyRGB(true);
		shadowSprite.setAnchorPoint(0, 0);
		shadowSprite.setPosition(2, -2);

		// create holder node
		holder = CCNode.node(CCNode.class);
		// -30.5 is half the 61 px content width, which centers the holder on the node.
		holder.setPosition(-30.5f, 0);
		holder.addChild(shadowSprite, 5);

		// create glow sprite
		createGlow();

		// prepare body
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.setContentSize(61, 22);
		mSprite.mShadow.addChild(holder);
		mSprite.mShadowExtraScaling = 1.0f;
	}

	/**
	 * Create actions.
	 */
	private void startAnimations() {
		// floating motion of the shadow, tag is 100
		moveLoop = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(
		        CCMoveTo.actionWithDuration(CCMoveTo.class, 0.52f, -1, -2),
				CCMoveTo.actionWithDuration(CCMoveTo.class, 0.52f, 2, -2)));
		// updateAnimations checks tag 100 to tell whether the loops are already running.
		moveLoop.setTag(100);

		// rescaling motion of the glow, tag is 200
		scaleLoop = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence
		        .actions(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.26f, 0.95f),
				        CCScaleTo.actionWithDuration(CCScaleTo.class, 0.26f, 1.0f)));
		scaleLoop.setTag(200);

		// attach glow sprite to the holder
		holder.addChild(glowSprite, 1);
	}

	/**
	 * Shrink magnet sprite.
	 * 
	 * @param dT - time since the last update cycle
	 */
	private void shrinkMagnet(float dT) {
		// stop an active rescale animation
		magnetSprite.stopActionByTag(400);

		// prepare new action
		CCAction rescale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.25f, 1, 0); // action, tag set to 300
		rescale.setTag(300);
		magnetSprite.runAction(rescale);
	}

	/**
	 * Grow magnet sprite.
	 * 
	 * @param dT - time since the last update cycle
	 */
	private void growMagnet(float dT) {
		// stop an active rescale animation
		magnetSprite.stopActionByTag(300);

		// prepare new action
		CCAction rescale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.25f, 1, 1); // action, tag set to 400
		rescale.setTag(400);
		magnetSprite.runAction(rescale);
	}

	/**
	 * Start pulsing sound effect.
	 */
	private void startPulseTask() {
		// The null check keeps a second looping pulse sound from starting while one is still held.
		if (pendingTask == null) {
			pendingTask = Sounds.getInstance().playSoundRandom(Sounds.LIST_CAMPFIRE_LOOP,
			        true, this, 0.25f, 0, 30);
		}
	}

	/**
	 * Cancel pulsing sound effect.
	 */
	private void cancelTask() {
        // Clears the reference after stopping it, so startPulseTask can start a new loop later.
        if (pendingTask != null) {
            Sounds.getInstance().stopLoop(pendingTask);
            pendingTask = null;
        }
	}

	/**
	 * Update visuals to handle fade-in / fade-out and creation.
	 * 
	 * @param dT - time since the last update cycle
	 */
	private void updateVisual(float dT) {
		if (active) {
			fadeIn(dT);
			// The magnet sprite is created lazily on the first active update and is grown right
			// away.
			if (magnetSprite == null) {
				createMagnet();
				growMagnet(dT);
			}
		} else {
			fadeOut(dT);
			// Leaving the active state drops the sprite and stops the pulse loop. A later
			// activation creates the sprite again.
			if (magnetSprite != null) {
				magnetSprite.removeFromParentAndCleanup(true);
				magnetSprite = null;
				cancelTask();
			}
		}
	}

	/**
	 * Update sound effects.
	 */
	private void updateTasks() {
		if (pendingTask != null) {
			pendingTask.updateSoundPosition();
		}
		if (expiryTask != null) {
			expiryTask.updateSoundPosition();
			// A finished expiry sound is released, so updateExpiry can start another one later.
			if (!expiryTask.isPlaying()) expiryTask = null;
		}
	}

	/**
	 * Update animation state.
	 */
	private void updateAnimations() {
		if (active) {
			// Tag 100 is missing on the first active frame and after stopAllActions while
			// inactive, so the stored loops are run again.
			if (shadowSprite.getActionByTag(100) == null) {
				if (moveLoop == null) startAnimations();
				shadowSprite.runAction(moveLoop);
				glowSprite.runAction(scaleLoop);
			}
		} else {
			shadowSprite.stopAllActions();
			glowSprite.stopAllActions();
		}
	}

	/**
	 * Warms what stands in an elliptic area around the center of the item.
	 */
	protected void applyMagnet(ICollisionObject target) {
		if (!active) return;

		// get coordinates of both objects
		CGPoint other = target.getWorldPosition();
		float otherRotation = target.getRadius();

		// calculate difference in both dimensions
		float dX = other.x - mSprite.mWorldPosition.x;
		// The vertical offset counts four times, so the range is an ellipse four times wider than
		// tall: radius 60 reaches 60 px across but 15 px up or down.
		float dY = (other.y - mSprite.mWorldPosition.y) * 4;

		// flag to know if they touch
		boolean touch = true;

		// check intersection based on shape type
		switch (target.getCollisionType()) {
		case 0: {
			float otherRadius = target.getSquareRadius();
			// test center distance vs sum of radii
			float dist = dX * dX + dY * dY;
			// A target with rotation 0 and radius 0 touches when dist < 3600, that is within 60 px
			// horizontally.
			if (dist < radiusSquared
			        || dist < radiusSquared + radius * 2 * otherRotation + otherRadius)
				break; // we have a touch
			touch = false; // no touch, not within the range
			break; }
		// Shape 1 first requires the scaled vertical offset to be under radius, then checks the
		// horizontal offset against getRotation().
		case 1: {
			// test distance of the center line
			if (Math.abs(dY) < radius) {
				int side = dX < 0 ? -1 : (dX == 0 ? 0 : 1);

				// check overlap distances for the ends
				if (Math.abs(dX) < otherRotation || (Math.abs(dX) < radius + otherRotation)
				        && (dX - side * otherRotation) * (dX - side * otherRotation)
				                + dY * dY < radiusSquared) break; // we have a touch
			}
			touch = false; // no touch, outside or within range but not connected to the center line
			break; }
		// Unknown shape types never count as a touch.
		default:
			touch = false; // no touch on unknown shape
		}

		// touch actor with one of our abilities if touched
		if (touch) {
			((CollisionListener) target).tickShadow(-1, false, 0.0f, 0);
		}
	}

	/**
	 * Precondition: magnetSprite is non-null. cooldown collects hit time, and negative dT is
	 * ignored. After more than 2 s the put-out sound starts once and the sprite shrinks. At scaleY
	 * <= 0.2 the item turns inactive.
	 */
	public void updateExpiry(float dT) {
		// add to time if no effect is performed
		if (dT >= 0) cooldown += dT;

		// activate after some time
		if (cooldown > 2) {
			// start effect
			if (expiryTask == null) {
			    Sounds sm = Sounds.getInstance();
			    int factor = sm.calculatePriority(this, 30);
				expiryTask = sm.playSoundRandom(Sounds.LIST_CAMPFIRE_PUT_OUT, false, this, 0.5f, 0, factor);
			}
			// stop effect
			if (magnetSprite.scaleY() <= 0.2f) {
				active = false;
			} else if (magnetSprite.getActionByTag(300) == null) {
				shrinkMagnet(dT);
				mSprite.mScene.unlockAchievement("YOUR_ACHIEVEMENT_ID_1");
			}
		}
	}

	/****************************************************************************************
	 *  Callbacks for AbstractItem.
	 ***************************************************************************************/

	@Override
	public CGPoint getScreenPosition() {
		return mSprite.mScreenPosition;
	}

	@Override
	public boolean getBenefitsFromLightning() {
		return !active;
	}

	@Override
	public short getType() {
		return 4;
	}

	@Override
	public void onCollide(ICollisionObject actor) {
		if (actor instanceof CollisionListener) applyMagnet(actor);
	}

	@Override
	public void onDespawn() {
		cancelTask();
		if (targetInfo != null) {
			mSprite.mScene.collisionCheckerGround.getShadowLayer().remove(target, targetInfo);
		}
	}

	@Override
	public void tickShadow(int effect, boolean collision, float intensity, int actor) {
		// Touches are OR-ed, so a later contact with collision false cannot clear a pending hit
		// before update consumes it.
		hit |= collision;
	}

    @Override
    public void onShow() {        
    }

    @Override
    public void onHide() {        
    }

	@Override
	public void onSpawn() {
		// initialize collision stuff etc
		super.onSpawn();

		// initialize sprites
		CCSpriteFrame icon = assets.getCampfireWood();
		CCSprite back = CCSprite.spriteWithSpriteFrame(icon);
        back.setAnchorPoint(0, 0);

		// initialize relevant fields
		radius = 60;
		radiusSquared = radius * radius;

		// add dependent objects
		mSprite.addChild(back, 1);
		createHolder(icon);
		if (active) {
			startPulseTask();
		}

		// attach effect status bar
		new CircleBody(world, radius);

		// create sensor
		// Registers the sensor at the node's current position with the 60 px radius set above.
		targetInfo = world.collisionCheckerGround.getShadowLayer().positionUpdate(target, mSprite.getWorldPosition().x,
				mSprite.getWorldPosition().y, radius, 0, null);

		// make sure it is clickable
		mSprite.setContentSize(61, 22);
        mSprite.scheduleUpdate();
	}


    @Override
	public void read(DataInputStream inputStream) throws IOException {
		// load active status
		active = inputStream.readBoolean();
	}

    @Override
	public void strikeByLightning(int flashID, int flashCharge, int source) {  
        world.challengeController.addSuccess(71);
		cooldown = 0;
		if (magnetSprite != null) growMagnet(0);
		if (!active) {
			startPulseTask();
			active = true;
			world.unlockAchievement("YOUR_ACHIEVEMENT_ID_2");
			world.signManager.solveSign(19, getWorldPositionX(), getWorldPositionY(), 20);
		}
	}

    @Override
	public void write(DataOutputStream outputStream) throws IOException {
		// save active status
		outputStream.writeBoolean(active);
	}

    @Override
	public void update(float dT) {
		// fade in and out, create if necessary
		updateVisual(dT);

		// update sound effect task
		updateTasks();

		// start/stop animation
		updateAnimations();

		// if actor has been hit, shorten lifetime
		if (hit) {
			// The hit flag is consumed each frame, so each frame with a touch adds one dT to
			// cooldown.
			hit = false;

			// shorten lifetime
			if (magnetSprite != null) updateExpiry(dT);

		} else {
			// slowly decrease the cooldown
			if (cooldown > 0) {
				// Without hits, cooldown decays at a quarter of real time: 2 s of hits take 8 s to
				// clear.
				cooldown -= dT * 0.25f;
				if (cooldown < 0) cooldown = 0;
			}
		}
	}

    @Override
	public void releaseSound(AbstractAudioPlayer task) {
		// cancel completed task
		if (task == pendingTask) {
			cancelTask();
		}
	}
}
