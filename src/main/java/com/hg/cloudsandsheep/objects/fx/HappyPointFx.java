package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.effects.PositionedSprite;

/**
 * Collectible happy point that falls in, sways until touched and then bursts into the HUD.
 */
public class HappyPointFx extends PositionedSprite implements ISoundObject, CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	/** Fall speed after spawning. */
	private float fallSpeed = 30f;

	/** Growth rate of the falling and flying speeds. */
	private float damping = 2f;

	/** Whether the item should bounce when landing. */
	private boolean bounces = true;

	/** Burst items after burst. */
	private HappyPointFx[] burstItems = null;

	/** Remaining fall distance before the collectible lands. */
	private float bounceHeight = 75f;

	/** Nodes animating the horizontal and vertical sway. */
	private CCNode swayNodeA, swayNodeB;

	/** Horizontal velocity while flying away. */
	private float velocityX;

	/** Vertical velocity while flying away. */
	private float velocityY;

	/** Initialization state (0)=falling, (1)=burst, (2)=absorbed, (3)=ready */
	private int state;

	/** Amount of cash carried by this collectible. */
	private int count;

	/** Time spent in the ready state, used for the pulsing scale. */
	private float spinTime = 0f;

	/**
	 * Creates a new cash collectible that falls in.
	 * 
	 * @param layer
	 *            The game layer.
	 * @param type
	 *            The amount of cash carried.
	 */
	public HappyPointFx(PastureScene layer, int type) {
		// Both constructors pass 9 to the base class, whatever the cash amount.
		super(layer, 9);

		count = type;
		// State 0 means falling. The fall runs in update until bounceHeight is used up.
		this.state = 0;
	}

	/**
	 * Spawns a new cash collectible from the middle of a bursting bag.
	 * 
	 * @param layer
	 *            The game layer.
	 * @param type
	 *            The initial state.
	 * @param angle
	 *            Launch angle.
	 */
	public HappyPointFx(PastureScene layer, int type, float angle) {
		super(layer, 9);

		// createDisolvingStar passes 2 here, so burst items start flying away at once.
		state = type;
		// fallSpeed still holds its initial value of 30 here, so both components have magnitude
		// 60. For example, angle pi/2 gives (0, 60).
		velocityX = (float) Math.cos(angle) * 60f;
		velocityY = (float) Math.sin(angle) * fallSpeed * 2f;
	}

	/**
	 * Creates an item for the bursting bag that has just been popped.
	 * 
	 * @param layer
	 *            The game layer.
	 * @param angle
	 *            Startup angle.
	 * @return The created burst item.
	 */
	public static final HappyPointFx createDisolvingStar(PastureScene layer, float angle) {
		HappyPointFx item;

		item = new HappyPointFx(layer, 2, angle);
		return item;
	}

	/**
	 * Bursts the collectible, spawning burst items and crediting its cash.
	 */
	private void burst() {
		CGGeometry.CGPoint position;
		float startAngle, step;
		int index;
		float sx = 0f;
		float sy = 0f;
		float scale;

		position = new CGGeometry.CGPoint();
		position.set(worldPosition);
		if (swayNodeA != null) {
			sx = swayNodeA.position.x;
			sy = swayNodeB.position.y;
		}

		burstItems = new HappyPointFx[5];
		// 1.2566371 is 0.4*pi, so the five angles are 0.1, 0.5, 0.9, 1.3 and 1.7 times pi. That
		// spreads them evenly 72 degrees apart, with one pointing straight up.
		startAngle = (float) (Math.PI * 0.5 - 1.2566371f);
		step = (float) (Math.PI * 0.4);
		scale = scaleFactor;
		for (int i = 0; i < burstItems.length; ++i) {
			burstItems[i] = createDisolvingStar(layer, startAngle + i * step);
			// An infinite world X marks a collectible placed in screen space, so its burst items
			// are placed in screen space too.
			if (!Float.isInfinite(position.x)) {
				burstItems[i].spawn(position.x + sx * scale, position.y, heightOffset + sy, false, false, 1);
			} else {
				burstItems[i]
						.spawnAtScreen(screenPosition.x + sx * scale, screenPosition.y + (heightOffset + sy) * scale,
								false, false, 1f);
			}
			burstItems[i].setScale(burstItems[i].scale() * 0.5f);
			burstItems[i].setAnchorPoint(0.5f, 0.5f);
		}
		// Cash, badge progress and the achievement are all credited from count, which is then
		// zeroed so that a second burst credits nothing.
		layer.hud.addHappyPoints(count);
		for (index = 0; index < count; ++index) {
			layer.challengeController.addSuccess(14);
		}
		layer.incrementAchievement("ACHIEVEMENT_ID", count);
		count = 0;
		if (layer.hud.getHappyPoints() >= 1) {
			layer.spawnSimpleFx(position.x + sx * scale, position.y, heightOffset + sy * scale, false, 3, true, 1f);
		}
		// The returned sound is only placed once, so no finish callback is kept.
		AbstractAudioPlayer effect = Sounds.getInstance().playSoundRandom(Sounds.LIST_GAIN_HAPPY_POINTS, false, this, 1, 0, 87);
		if (effect != null) {
			effect.updateSoundPosition();
		}
		frameIndex = 0;
		setDisplayFrame(frames[0]);
		// State 1 fades and grows the sprite in update until it is removed. The sway nodes are
		// stopped, so their offsets stay where they are.
		state = 1;
		stopAllActions();
		if (swayNodeA != null) {
			swayNodeA.stopAllActions();
			swayNodeB.stopAllActions();
		}
	}

	/**
	 * Adds digit(s) for prices greater than one.
	 */
	private void showPriceDigits() {
		String frameName;
		ArrayList<CCSprite> digits;
		CCSprite digitSprite;
		float left, cumulatedWidth;

		digits = new ArrayList<CCSprite>();
		
		// Add digits from left to right (i.e. right-to-left in numeric representation):
		left = contentSize().width;
		cumulatedWidth = 0;
		// Digits are added least significant first. For example, count 25 adds "5" and then "2",
		// which are then placed right to left.
		for (int i = 1; i <= count; i*=10) {
			frameName = "shop_price_" + ((count/i) % 10) + ".png";
			digitSprite = CCSprite.spriteWithSpriteFrameName(frameName);
			digitSprite.setAnchorPoint(1, 0);
			digits.add(digitSprite);
			cumulatedWidth += digitSprite.contentSize().width - 4; // Reduce width to allow some overlap
		}
		
		// Center if digits take up less space than the bag:
		if (cumulatedWidth < contentSize().width) {
			// This centres the digits when they are narrower than the bag. For example, a bag 40
			// wide with digits 20 wide gives left = 30, so the digits span 10 to 30.
			left += (cumulatedWidth - contentSize().width) * 0.5f;
		}

		for (CCSprite digit : digits) {
			digit.setPosition(left+2, 2); // Bottom right anchor, shifted by 2 pixels
			addChild(digit, 2);
			// Each step matches the width counted in cumulatedWidth, which already subtracts the
			// 4-pixel overlap.
			left -= digit.contentSize().width - 4; // Move to the left. Subtract 4 pixels for graphics overlap
		}
	}

	/**
	 * Performs a simple hit test by enlarging the sprite to ease collecting
	 * 
	 * @param sprite
	 *            the sprite for hit testing.
	 * @param point
	 *            the point to test.
	 * @return true if the given point lies within the bounds of the sprite.
	 */
	private boolean hitTest(CCSprite sprite, CGGeometry.CGPoint point) {
		float x, y, width, height;

		// The hit box is three times the content size and uses the same anchor. For example, a
		// 20x20 sprite anchored at its centre accepts touches in a 60x60 box. Scale is not
		// applied.
		width = sprite.contentSize().width * 3f;
		height = sprite.contentSize().height * 3f;
		x = sprite.position.x - sprite.anchorPoint().x * width;
		y = sprite.position.y - sprite.anchorPoint().y * height;

		return (x <= point.x && point.x <= x + width) && (y <= point.y && point.y <= y + height);
	}

	/**
	 * Sets up the swaying animations.
	 */
	private void startSwaying() {
		CCActionInterval.CCMoveBy right, left, up, down;
		CCActionEase.CCEaseSineIn rightFinish, upFinish;
		CCActionEase.CCEaseSineOut leftFinish, downFinish;
		CCActionInterval reverseSequenceA, reverseSequenceB;
		CCActionInterval.CCSequence sequenceA, sequenceB;
		CCAction.CCRepeatForever repeatA, repeatB;

		swayNodeA = CCNode.node(CCNode.class);
		swayNodeB = CCNode.node(CCNode.class);

		// These are CCMoveBy actions, so the moves are relative. Each sequence below moves a node
		// a net distance of zero per 8-second cycle, so the sway never drifts.
		right = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, 2, 10, 0);
		left = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, 2, -10, 0);
		up = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, 2, 0, 5);
		down = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, 2, 0, -5);

		rightFinish = CCActionEase.actionWithAction(CCActionEase.CCEaseSineIn.class, right);
		leftFinish = CCActionEase.actionWithAction(CCActionEase.CCEaseSineOut.class, left);
		upFinish = CCActionEase.actionWithAction(CCActionEase.CCEaseSineIn.class, up);
		downFinish = CCActionEase.actionWithAction(CCActionEase.CCEaseSineOut.class, down);

		reverseSequenceA = leftFinish.reverse();
		reverseSequenceB = rightFinish.reverse();
		sequenceA = CCActionInterval.CCSequence.actions(leftFinish, right, reverseSequenceA, reverseSequenceB);

		reverseSequenceA = downFinish.reverse();
		reverseSequenceB = upFinish.reverse();
		sequenceB = CCActionInterval.CCSequence.actions(upFinish, reverseSequenceA, reverseSequenceB, downFinish);

		repeatA = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, sequenceA);
		repeatB = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, sequenceB);

		swayNodeA.runAction(repeatA);
		swayNodeB.runAction(repeatB);
		// The sway nodes are added only to run their actions. syncPosition and burst read their
		// positions as offsets.
		addChild(swayNodeA);
		addChild(swayNodeB);
		// State 3 means ready. With bounceHeight at 0, save stores the plain height.
		state = 3;
		bounceHeight = 0;
	}

	/**
	 * Update sprite as part of an animation.
	 * 
	 * @param delta
	 *            Time delta since last call.
	 */
	private void advanceAnimation(float delta) {
		// The loop catches up on long frames. For example, with nextFrameTime 0.12 and elapsed
		// 0.25, it advances three frames and nextFrameTime becomes 0.30. The delta parameter is
		// not used.
		if (elapsed > nextFrameTime) {
			while (elapsed > nextFrameTime) {
				nextFrameTime += 0.06f;
				++frameIndex;
			}
			frameIndex %= frames.length;
			setDisplayFrame(frames[frameIndex]);
		}
	}

	/**
	 * Returns the sprite height above the ground.
	 * 
	 * @return Height offset in pixel.
	 */
	public float getHeight() {
		return heightOffset;
	}

	public int getCount() {
		return count;
	}

	public boolean isReady() {
		return state == 3;
	}

	/**
	 * Inverts the falling direction.
	 */
	public void reverseDirection() {
		// Both signs are flipped together so the landing test in update still fires, now in the
		// opposite direction.
		fallSpeed *= -1;
		bounceHeight *= -1;
	}

	/**
	 * Enables or disbles whether the collectible should bounce after falling.
	 * 
	 * @param value
	 *            If false, the collectible bursts after falling.
	 */
	public void setBounces(boolean value) {
		bounces = value;
	}

	/**
	 * Places the collectible at a screen position.
	 * 
	 * @param worldX
	 *            X coordinate in screen space.
	 * @param worldY
	 *            Y coordinate in screen space.
	 * @param flip
	 *            whether to flip the icon.
	 * @param front
	 *            whether to display the sprite in front of the NPCs.
	 * @param speed
	 *            animation speed.
	 */
	public void spawnAtScreen(float worldX, float worldY, boolean flip, boolean front, float speed) {
		// An infinite world position marks this collectible as screen-space. syncPosition, burst,
		// getTarget and update all check for it.
		worldPosition.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
		screenPosition.set(worldX, worldY);
		heightOffset = 0f;
		flipped = flip;

		frameSpeed = speed;
		frameIndex = 0;
		initWithSpriteFrame(frames[0]);
		setAnchorPoint(0.5f, 0f);
		nextFrameTime = 0.12f;

		// Rounding an infinite Y gives an extreme int, so the check below resets the ordering to
		// 0.
		int ordering = -Math.round(worldPosition.y);
		if (Float.isInfinite(worldPosition.y)) {
			ordering = 0;
		}
		layer.addChild(this, ordering + (front ? 1 : -1));
		scheduleUpdate();
		updateScale();

		forcePositionUpdate();
		// Digits are shown only for amounts above 1. Burst items keep count 0, so they get none.
		if (count > 1) {
			showPriceDigits();
		}
	}

	/**
	 * Sets the collectible as having been absorbed, so that it will disappear
	 * on the next update.
	 */
	public void markCollected() {
		// Zeroing count means nothing is credited if this collectible is burst later.
		state = 2;
		count = 0;
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return screenPosition;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		CGGeometry.CGPoint point;

		// Only falling or ready collectibles can be burst. Returning false never claims the touch,
		// so other delegates still receive it.
		if (state == 3 || state == 0) {
			point = touch.locationInView();
			point = CCDirector.sharedDirector().convertToGL(point);
			if (hitTest(this, point)) {
				HapticLayer.getInstance().playDefaultButton();
				burst();
			}
		}
		return false;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// Nothing to do.
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		// Nothing to do.
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		// Nothing to do.
	}

	@Override
	public void cleanup() {
		super.cleanup();
		unscheduleUpdate();
	}

	public CGGeometry.CGPoint getTarget() {
		// Null means the collectible lives in screen space and has no world target.
		if (Float.isInfinite(worldPosition.x)) {
			return null;
		} else {
			return worldPosition;
		}
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -30000, true);
	}

	@Override
	public void onExit() {
		super.onExit();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	/**
	 * Saves the current game state to the save file.
	 * 
	 * @param stream
	 *            Stream to write the game data to.
	 */
	@Override
	public void write(DataOutputStream stream) throws IOException {
		// The order must match load: count, bounces, x, y, height. The stored height includes the
		// remaining fall, so a falling item reloads at its landing height.
		super.write(stream);
		stream.writeInt(count);
		stream.writeBoolean(bounces);
		stream.writeFloat(worldPosition.x);
		stream.writeFloat(worldPosition.y);
		stream.writeFloat(heightOffset + bounceHeight);
	}

	@Override
	public void forcePositionUpdate() {
		float bounceX = 0;
		float bounceY = 0;

		if (!Float.isInfinite(worldPosition.x)) {
			// Only world-placed items get their screen position recomputed. Screen-space items
			// keep screenPosition as set.
			layer.camera.worldToScene(worldPosition.x, worldPosition.y, screenPosition);
		}
		if (swayNodeA != null) {
			bounceX = swayNodeA.position.x;
			bounceY = swayNodeB.position.y;
		}
		setPosition(screenPosition.x + bounceX * scaleFactor, screenPosition.y + (heightOffset + bounceY) * scaleFactor);
	}

	@Override
	public void update(float delta) {
		elapsed += delta;
		switch (state) {
		case 0: // falling:
			advanceAnimation(delta);
			// The speed grows by a factor of (1 + delta * damping) each frame, about 1.033 at 60
			// fps. bounceHeight and heightOffset move by the same amount, so their sum stays
			// constant.
			fallSpeed *= (1 + delta * damping);
			bounceHeight -= fallSpeed * delta;
			forcePositionUpdate();
			heightOffset += delta * fallSpeed;
			// Both directions are tested so that a reversed collectible lands too.
			if ((bounceHeight <= 0 && fallSpeed > 0) || (bounceHeight >= 0 && fallSpeed < 0)) {
				if (bounces) {
					startSwaying();
				} else {
					burst();
				}
			}
			break;
		case 1: // off screen:
			// At 750 per second, a fully opaque sprite fades out in about 0.34 s, while its scale
			// grows by 1.25 * scaleFactor per second.
			setOpacity(opacity() - (int) (750 * delta));
			setScale(scale() + scaleFactor * 0.025F * 50 * delta);
			if (opacity() <= 0) {
				layer.removeCollectible(this);
				removeFromParentAndCleanup(true);
				unscheduleUpdate();
				return;
			}
			break;
		case 2: // absorbed and flying away:
			// At 500 per second, the fade-out from full opacity takes about 0.51 s.
			setOpacity(opacity() - (int) (500 * delta));
			setScale(scale() - scaleFactor * 0.01F * 50 * delta);
			velocityX *= (1 + delta * damping);
			velocityY *= (1 + delta * damping);
			heightOffset += velocityY * delta;
			if (!Float.isInfinite(worldPosition.x)) {
				worldPosition.x += velocityX * delta;
			} else {
				screenPosition.x += velocityX * delta;
			}
			forcePositionUpdate();
			if (opacity() <= 0) {
				removeFromParentAndCleanup(true);
				unscheduleUpdate();
				return;
			}
			break;
		case 3:
			spinTime += delta;
			advanceAnimation(delta);
			// 62.831856 is 20*pi. sin(6t) repeats every pi/3 s, so the scale swings between 0.75
			// and 1.25 of scaleFactor 60 times before the item bursts on its own.
			if (spinTime < 62.831856f) {
				setScale(scaleFactor * (1f + 0.25f * (float) Math.sin(spinTime * 6f)));
			} else {
				burst();
			}
			break;
		}
		// This runs again after the state step so the final position reflects this frame's
		// changes.
		forcePositionUpdate();
	}

	/**
	 * Loads a collectible from storage.
	 * 
	 * @param stream
	 *            Stream to read the game data from.
	 * @return true.
	 */
	@Override
	public boolean read(DataInputStream stream) throws IOException {
		float x, y, height;

		super.read(stream);

		count = stream.readInt();
		bounces = stream.readBoolean();
		x = stream.readFloat();
		y = stream.readFloat();
		height = stream.readFloat();
		// A saved count of 0 restores nothing. A non-bouncing item is credited directly instead of
		// respawned. A bouncing one comes back already landed and swaying.
		if (count > 0) {
			if (bounces) {
				spawn(x, y, height, false, true, 1);
				layer.addCollectible(this);
				setAnchorPoint(0.5f, 0.5f);
				startSwaying();
			} else {
				layer.hud.addHappyPoints(count);
			}
		}
		return true;
	}

	@Override
	public void releaseSound(AbstractAudioPlayer condition) {
		// Nothing to do.
	}
}
