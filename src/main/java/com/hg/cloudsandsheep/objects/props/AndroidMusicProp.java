/*
 * Animates a prop with separate eye, arm and leg sprites over its body. While idle, update steps
 * the limbs in a fixed cycle and blinks the eyes at random intervals. A tap hides the eyes and
 * limbs and loops a dance animation on the body sprite for a random time. mDanceTimer drives the
 * switch: while it is positive, update only counts it down, then calls stopDancing. stopDancing
 * restores the body frame, limb positions and visibility, and restarts the cycle with the arms.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AndroidMusicProp extends ProtoProp {

	private final static int TAG_ANIMATION_DANCE = 1337;

	/**
	 * Blink interval is 4 s plus up to 2 s, so 4..6 s.
	 */
	private final static float EYE_BLINK_DELAY_FIX = 4.0f;
	private final static float EYE_BLINK_DELAY_VAR = 2.0f;

	/**
	 * Dance length is 2.5 s plus up to 1.5 s, so 2.5..4 s.
	 */
	private final static float DANCE_TIME_FIX = 2.5f;
	private final static float DANCE_TIME_VAR = 1.5f;

	private final static int MOVE_NONE = -1;
	private final static int MOVE_ARMS = 0;
	private final static int MOVE_LEG_RIGHT = 1;
	private final static int MOVE_LEG_LEFT = 2;

	private final static float ARM_POSITION_Y_DEFAULT = 0;
	private final static float ARM_POSITION_Y_MOVING = 2.5f;

	private final static float LEG_POSITION_Y_DEFAULT = 0;
	private final static float LEG_POSITION_Y_MOVING = 2.5f;

	/**
	 * Each limb does four steps, raise, lower, raise, lower, so it always ends at its default
	 * position.
	 */
	private final static int MOVES_PER_LIMB = 4;

	private final static float MOVE_DURATION = 0.5f;

	private CCSprite mEyes = null;

	private CCSprite mArmLeft = null;

	private CCSprite mArmRight = null;

	private CCSprite mLegLeft = null;

	private CCSprite mLegRight = null;

	/**
	 * Starts at 0, so the first update after spawning with a positive dt blinks at once.
	 */
	private float mEyeTimer = 0;

	/**
	 * Positive only while dancing. update uses it to choose between counting down the dance and
	 * the idle limb and blink logic.
	 */
	private float mDanceTimer = 0;

	ItemGraphics mFrameSupply;

	/**
	 * The limb currently stepping. MOVE_NONE suspends updateMove while dancing.
	 */
	private int mCurrentMove = MOVE_NONE;

	/**
	 * Starts at 0, so the first limb step happens on the first update.
	 */
	private float mMoveTimer = 0;

	private int mPerformedMoves = 0;

	public AndroidMusicProp(ItemGraphics frameSupply, PropSprite s) {
		super(s, true);
		mFrameSupply = frameSupply;
		setDefaultFrame(mFrameSupply.getAndroidMusicBody());
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.setShadowScaleFactor(1.00f);
		mSprite.addShadow(mFrameSupply.getAndroidShadow(), 0.55f, 0.5f, 255);
		
		mEyes = CCSprite.spriteWithSpriteFrame(mFrameSupply.getAndroidMusicEyes());
		mEyes.setAnchorPoint(0, 0);
		mSprite.addChild(mEyes);

		mArmLeft = CCSprite.spriteWithSpriteFrame(mFrameSupply.getAndroidMusicArmLeft());
		mArmLeft.setAnchorPoint(0, 0);
		// The left arm and both legs are added at z -1, so they draw behind the body. The eyes and
		// right arm draw in front.
		mSprite.addChild(mArmLeft, -1);

		mArmRight = CCSprite.spriteWithSpriteFrame(mFrameSupply.getAndroidMusicArmRight());
		mArmRight.setAnchorPoint(0, 0);
		mSprite.addChild(mArmRight);

		mLegLeft = CCSprite.spriteWithSpriteFrame(mFrameSupply.getAndroidMusicLegLeft());
		mLegLeft.setAnchorPoint(0, 0);
		mSprite.addChild(mLegLeft, -1);

		mLegRight = CCSprite.spriteWithSpriteFrame(mFrameSupply.getAndroidMusicLegRight());
		mLegRight.setAnchorPoint(0, 0);
		mSprite.addChild(mLegRight, -1);

		mCurrentMove = MOVE_ARMS;

		mSprite.scheduleUpdate();
	}

	@Override
	public boolean onTouchTap(float x, float y) {
		// The dance repeats forever, so its tag is found until stopDancing stops it. Taps during a
		// dance neither restart nor lengthen it.
		if (mSprite.getActionByTag(TAG_ANIMATION_DANCE) == null) {
			startDancing();
		}

		return super.onTouchTap(x, y);
	}

	@Override
	public int getType() {
		return 24;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {

	}

	@Override
	public void read(DataInputStream in) throws IOException {

	}

	@Override
	public boolean update(float dt) {
		// While dancing, limb steps and blinks are skipped entirely, so mEyeTimer does not run
		// down.
		if (mDanceTimer > 0) {
			mDanceTimer -= dt;
			if (mDanceTimer <= 0) {
				stopDancing();
			}
		} else {
			updateMove(dt);

			mEyeTimer -= dt;
			if (mEyeTimer < 0) {
				CCAnimation blinkAnimation = mFrameSupply.getAndroidMusicEyeBlink();
				mEyes.runAction(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
						blinkAnimation, false));
				// For example, nextFloat 0.5 gives 4 + 0.5 * 2 = 5 s until the next blink.
				mEyeTimer = EYE_BLINK_DELAY_FIX + mSprite.mScene.random.nextFloat() * EYE_BLINK_DELAY_VAR;
			}
		}

		return true;
	}

	void updateMove(float dt) {
		// do simple limb movements if still idle
		if (mCurrentMove != MOVE_NONE) {
			mMoveTimer -= dt;

			if (mMoveTimer <= 0) {
				switch (mCurrentMove) {
				case MOVE_ARMS:
					// Even counts raise the arms and odd counts lower them. Counts 0..3 give up,
					// down, up, down before the cycle moves to the right leg.
					if (mPerformedMoves % 2 == 0) {
						mArmLeft.setPosition(0, ARM_POSITION_Y_MOVING);
						mArmRight.setPosition(0, ARM_POSITION_Y_MOVING);
					} else {
						mArmLeft.setPosition(0, ARM_POSITION_Y_DEFAULT);
						mArmRight.setPosition(0, ARM_POSITION_Y_DEFAULT);
					}

					mPerformedMoves++;
					if (mPerformedMoves >= MOVES_PER_LIMB) {
						mPerformedMoves = 0;
						mCurrentMove = MOVE_LEG_RIGHT;
					}
					break;
				case MOVE_LEG_RIGHT:
					if (mPerformedMoves % 2 == 0) {
						mLegRight.setPosition(0, LEG_POSITION_Y_MOVING);
					} else {
						mLegRight.setPosition(0, LEG_POSITION_Y_DEFAULT);
					}

					mPerformedMoves++;
					if (mPerformedMoves >= MOVES_PER_LIMB) {
						mPerformedMoves = 0;
						mCurrentMove = MOVE_LEG_LEFT;
					}
					break;
				case MOVE_LEG_LEFT:
					if (mPerformedMoves % 2 == 0) {
						mLegLeft.setPosition(0, LEG_POSITION_Y_MOVING);
					} else {
						mLegLeft.setPosition(0, LEG_POSITION_Y_DEFAULT);
					}

					mPerformedMoves++;
					if (mPerformedMoves >= MOVES_PER_LIMB) {
						mPerformedMoves = 0;
						mCurrentMove = MOVE_ARMS;
					}
					break;
				}

				// Every step waits 0.5 s, so one full arms-right-left cycle takes 3 limbs * 4
				// steps * 0.5 s = 6 s.
				mMoveTimer = MOVE_DURATION;
			}
		}
	}

	private void startDancing() {
		// first stop moving the limbs
		mCurrentMove = MOVE_NONE;

		// make dance movement
		mEyes.setVisible(false);
		mArmLeft.setVisible(false);
		mArmRight.setVisible(false);
		mLegLeft.setVisible(false);
		mLegRight.setVisible(false);
		CCActionInterval.CCAnimate animation = CCActionInterval.CCAnimate.actionWithAnimation(
				CCActionInterval.CCAnimate.class, mFrameSupply.getAndroidMusicDance(), false);
		// The loop has no end of its own; the dance ends only when mDanceTimer runs out in update.
		CCAction.CCRepeatForever dance = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				animation);
		dance.setTag(TAG_ANIMATION_DANCE);
		mSprite.runAction(dance);

		// set timer to end of dance and back to idle
		mDanceTimer = DANCE_TIME_FIX + mSprite.mScene.random.nextFloat() * DANCE_TIME_VAR;
	}

	private void stopDancing() {
		// stop the dance-animation and set default frame
		mSprite.stopActionByTag(TAG_ANIMATION_DANCE);
		// The dance animation changed the body sprite's own frame, so the body frame is put back
		// explicitly.
		mSprite.setDisplayFrame(mFrameSupply.getAndroidMusicBody());

		// make everything visible again
		mEyes.setVisible(true);
		mEyeTimer = EYE_BLINK_DELAY_FIX + mSprite.mScene.random.nextFloat() * EYE_BLINK_DELAY_VAR;

		// A tap can interrupt a limb mid-raise, so positions are reset before the limbs are shown
		// again.
		setDefaultLimbPositions();

		mArmLeft.setVisible(true);
		mArmRight.setVisible(true);
		mLegLeft.setVisible(true);
		mLegRight.setVisible(true);

		// start again with moving the arms
		mPerformedMoves = 0;
		// The first arm step comes 0.5 s after the dance ends, not on the same frame.
		mMoveTimer = MOVE_DURATION;
		mCurrentMove = MOVE_ARMS;
	}

	private void setDefaultLimbPositions() {
		mArmLeft.setPosition(0, ARM_POSITION_Y_DEFAULT);
		mArmRight.setPosition(0, ARM_POSITION_Y_DEFAULT);
		mLegLeft.setPosition(0, LEG_POSITION_Y_DEFAULT);
		mLegRight.setPosition(0, LEG_POSITION_Y_DEFAULT);
	}
}
