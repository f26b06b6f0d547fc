/*
 * A touch toy with two flaps. A tap without a drag makes it wobble and play a pump sound. After
 * 0.75 seconds it puffs dust and then either spawns a fully watered sheep beside itself or refills
 * the water of the sheep it spawned before. onTouchBegan starts a touch, drags feed
 * accumulateOffset, and launch fires only if the drag stayed short; tick then runs the delayed
 * part.
 */
package app.cloud;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import app.actions.Sheep;
import app.actions.WaterBehavior;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.GameWorld;

public class BounceToy extends Actor implements ActionEffect {

	/**
	 * Set by launch and cleared by tick once the 0.75 second delay, counted in timer, has passed.
	 */
	private boolean triggered = false;
	private CCSprite flapLeft;
	private CCSprite flapRight;
	private Sheep ball = null;
	private float timer = 0;
	/**
	 * Drag distance since the touch began; offsetX becomes positive infinity once the drag is too
	 * long, which blocks launch until the next touch resets it.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
	private AssetProvider factory;	

	public BounceToy(AssetProvider factory) {
		this.factory = factory;
	}

	/**
	 * Places the sheep 31.5 units right of the toy's location, gives it a full water level and
	 * calls onHold(-1) on its water behavior before adding it to the world.
	 */
	private void spawnBall() {
		CGPoint p = node.location;
		float x = p.x + 31.5f;
		float y = p.y;
		
		ball = new Sheep(node.world);
		WaterBehavior waterEffect = new WaterBehavior(ball);
		waterEffect.setWaterLevel(100);
		ball.init(x, y, waterEffect);
		waterEffect.onHold(-1);
		node.world.addActor(ball);
		node.world.counters.increment(4);
		node.world.reportAchievement("CgkIzeTH_OgZEAIQEQ", 1);
	}

	private void wobble(CCSprite flap) {
		CCAction seq = CCActionInterval.CCSequence.actions(
				CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, .2f, 30),
				CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, .2f, 0),
				CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, .1f, 10));
		// The tag lets onTouchBegan detect a running wobble through getActionByTag.
		seq.setTag(42);
		flap.runAction(seq);
	}

	@Override
	public CGPoint getCenter() {
		return null;
	}

	@Override
	public short getKind() {		
		return 2;
	}

	@Override
	public void buildVisuals() {
		node.type = 1;
		node.solid = false;

		node.scheduleUpdate();

		node.setContentSize(42, 51);

		CCSpriteFrame bodyFrame = factory.getBodyFrame();
		CCSpriteFrame flapFrame = factory.getFlapFrame();

		CCSprite body = CCSprite.spriteWithSpriteFrame(bodyFrame);
		body.setPosition(21, 0);
		body.setAnchorPoint(.5f,  0);
		node.addChild(body, 1);

		float anchorX = 12;
		float anchorY = 42;
		
		flapLeft = CCSprite.spriteWithSpriteFrame(flapFrame);
		// The pivot (12, 42) is written as fractions of the 42 by 51 content size, matching the
		// position the flaps are placed at.
		flapLeft.setAnchorPoint(12.0f/42.0f, 42.0f / 51.0f);
		flapLeft.setPosition(anchorX, anchorY);
		flapLeft.setRotation(10);
		node.addChild(flapLeft, 5);

		CCSprite shadowSprite = CCSprite.spriteWithSpriteFrame(bodyFrame);
		shadowSprite.setColor(0, 0, 0);
		shadowSprite.setOpacity(50);				
		shadowSprite.setOpacityModifyRGB(true);
		
		node.shadowNode = shadowSprite;

		// The second flap is a darkened, half-transparent copy added to the shadow node, so the
		// shadow wobbles together with the visible flap.
		flapRight = CCSprite.spriteWithSpriteFrame(flapFrame);
		flapRight.setAnchorPoint(12.0f/42.0f, 42.0f / 51.0f);
		flapRight.setPosition(anchorX, anchorY);
		flapRight.setRotation(10);
		flapRight.setColor(0, 0, 0);
		flapRight.setOpacity(50);
		flapRight.setOpacityModifyRGB(true);

		node.shadowNode.addChild(flapRight);
	}

	@Override
	public void accumulateOffset(float x, float y) {
		if (Float.isInfinite(offsetX)) {
			return;
		}
		offsetX += x;
		offsetY += y;
		// Comparing the squared length against 400 gives a 20 unit radius: drags of (12, 0) then
		// (0, 17) give 144 + 289 = 433, so the touch counts as a drag.
		float squareMagnitude = offsetX*offsetX + offsetY*offsetY;
		if (squareMagnitude > 400) {
			offsetX = Float.POSITIVE_INFINITY;
		}
	}

	@Override
	public void launch() {
		if (Float.isInfinite(offsetX)) {
			return;
		}
		
		wobble(flapLeft);
		wobble(flapRight);
		
		SoundManager.getInstance().playRandom(SoundManager.wateringPumpSounds, false, this, 1.0f, 0, 90);
		HapticLayer.c().f();
		
		triggered = true;			
	}

	@Override
	public boolean onTouchBegan(float x, float y) {
		// Only the left flap is checked, since launch starts the same wobble on both flaps
		// together.
		if (flapLeft.getActionByTag(42) != null) {
			return false; // No action while wobbling!
		}
		offsetX = 0;
		offsetY = 0;
		return true;
	}

	@Override
	public void readState(DataInputStream input) {
		// No state
	}

	@Override
	public void tick(float dt) {
		if (!triggered) {
			return;
		}
		timer += dt;
		if (timer > 0.75f) {
			triggered = false;
			timer = 0;
			
			GameWorld world = node.world;			
			CGPoint p = node.location;		
			// Dust appears 21 units along the facing direction, half of the 42 unit width.
			float x = p.x + 21 * node.direction;
			float y = p.y;
			world.spawnDust(x, y, 0, false, 16, false, 1);

			// A new sheep is made when none exists yet or the earlier one no longer has a parent;
			// otherwise its water is topped back up to 100.
			if (ball == null || ball.parent() == null) {
				spawnBall();
			} else if (ball.behavior instanceof WaterBehavior) {
				WaterBehavior waterEffect = (WaterBehavior) ball.behavior;
				waterEffect.setWaterLevel(100);
			}
		}
	}

	/**
	 * Writes nothing, matching readState, so triggered, timer and the spawned sheep are not saved.
	 */
	@Override
	public void writeState(DataOutputStream output) {
	}

	@Override
	public void onEvent(Effect e) {
	}

}
