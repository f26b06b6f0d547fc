/*
 * Animates a prop with a body, a head and eyes, an arm, and a tablet whose screen is a child
 * sprite. update runs two independent random timers. One plays an idle routine of eye and head
 * animations while bobbing the tablet. The other blinks the eyes. Both are skipped while the tap
 * animation runs. A tap starts a timed set of parallel sequences on the arm, screen, head and
 * eyes. Only the arm sequence is tagged, so the arm's TAG_ANIMATION action is the single test of
 * whether the tap animation is still running.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.ItemGraphics;

import java.util.ArrayList;

public class AndroidTabletProp extends ProtoProp {

	/**
	 * Marks the arm sequence started by a tap. startAnimation and update both look it up to tell
	 * whether the tap animation is running.
	 */
	private final static int TAG_ANIMATION = 3526;

	/**
	 * Marks the idle eye animation, so blinks in update wait until it finishes.
	 */
	private final static int TAG_IDLE = 6588;

	/**
	 * Idle interval is 5 s plus up to 10 s, so 5..15 s.
	 */
	private final static float IDLE_TIME_FIX = 5.0f;
	private final static float IDLE_TIME_VAR = 10.0f;
	/**
	 * Blink interval is 1 s plus up to 3 s, so 1..4 s.
	 */
	private final static float EYE_TIME_FIX = 1.0f;
	private final static float EYE_TIME_VAR = 3.0f;

	private CCSprite mEyes = null;

	private CCSprite mTablet = null;

	private CCSprite mScreen = null;

	private CCSprite mArm = null;

	private CCSprite mHead = null;

	ItemGraphics mFrameSupply;

	private float mEyeTimer = 0;

	/**
	 * Both timers start at 0, so the first update after spawning with a positive dt starts the
	 * idle routine and a blink.
	 */
	private float mIdleTimer = 0;

	public AndroidTabletProp(ItemGraphics frameSupply, PropSprite s) {
		super(s, true);
		mFrameSupply = frameSupply;
		setDefaultFrame(mFrameSupply.getAndroidTabletBody());
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.setShadowScaleFactor(1.00f);
		mSprite.addShadow(mFrameSupply.getAndroidShadow(), 0.3f, 0.5f, 255);

		mTablet = CCSprite.spriteWithSpriteFrame(mFrameSupply.getAndroidTabletTablet());
		mTablet.setAnchorPoint(0, 0);
		// The tablet draws behind the body at z -1. The screen is the tablet's child, so it
		// follows the tablet's bobbing moves.
		mSprite.addChild(mTablet, -1);

		mScreen = CCSprite.spriteWithSpriteFrame(mFrameSupply.getAndroidTabletScreen());
		mScreen.setAnchorPoint(0, 0);
		mTablet.addChild(mScreen);

		mHead = CCSprite.spriteWithSpriteFrame(mFrameSupply.getAndroidTabletHead());
		mHead.setAnchorPoint(0, 0);
		mSprite.addChild(mHead);

		mEyes = CCSprite.spriteWithSpriteFrame(mFrameSupply.getAndroidTabletEyes());
		mEyes.setAnchorPoint(0, 0);
		// The eyes are the head's child, so they move with the head.
		mHead.addChild(mEyes);

		mArm = CCSprite.spriteWithSpriteFrame(mFrameSupply.getAndroidTabletArm());
		mArm.setAnchorPoint(0, 0);
		mSprite.addChild(mArm);
		mSprite.scheduleUpdate();
	}

	private void startAnimation() {
		// only start animation if not already running
		if (mArm.getActionByTag(TAG_ANIMATION) == null) {
			// Idle or blink actions on the eyes and head are cancelled, and the eye frame is
			// reset, so the tap sequences start from the resting look.
			mEyes.stopAllActions();
			mHead.stopAllActions();

			mEyes.setDisplayFrame(mFrameSupply.getAndroidTabletEyes());

			CCActionInterval.CCAnimate armAnimation = CCActionInterval.CCAnimate.actionWithAnimation(
					CCActionInterval.CCAnimate.class, mFrameSupply.getAndroidTabletArmAnimation(), false);

			CCActionInterval.CCDelayTime armDelay = CCActionInterval.CCDelayTime.actionWithDuration(
					CCActionInterval.CCDelayTime.class, 1.6899999f);

			CCActionInterval.CCAnimate armAnimationCollect = CCActionInterval.CCAnimate.actionWithAnimation(
					CCActionInterval.CCAnimate.class, mFrameSupply.getAndroidTabletArmCollect(), false);

			// The trailing null ends the action list passed to actions.
			CCActionInterval.CCSequence armSequence = CCActionInterval.CCSequence.actions(armAnimation, armDelay,
					armAnimationCollect, null);
			armSequence.setTag(TAG_ANIMATION);
			mArm.runAction(armSequence);

			// The screen waits 1.3 s, plays its animation, waits 0.39 s more, then plays its
			// collect animation.
			CCActionInterval.CCDelayTime screenDelay = CCActionInterval.CCDelayTime.actionWithDuration(
					CCActionInterval.CCDelayTime.class, 1.3f);

			CCActionInterval.CCAnimate screenAnimation = CCActionInterval.CCAnimate.actionWithAnimation(
					CCActionInterval.CCAnimate.class, mFrameSupply.getAndroidTabletScreenAnimation(), false);
			CCActionInterval.CCAnimate screenAnimationCollect = CCActionInterval.CCAnimate.actionWithAnimation(
					CCActionInterval.CCAnimate.class, mFrameSupply.getAndroidTabletScreenCollect(), false);
			CCActionInterval.CCDelayTime screenDelayCollect = CCActionInterval.CCDelayTime.actionWithDuration(
					CCActionInterval.CCDelayTime.class, 0.39f);
			CCActionInterval.CCSequence screenSequence = CCActionInterval.CCSequence.actions(screenDelay,
					screenAnimation, screenDelayCollect, screenAnimationCollect, null);
			mScreen.runAction(screenSequence);

			// Single-frame animations of 0.13 s switch the head frame. The head shows the pulled
			// frame, holds 0.13 + 3.77 = 3.9 s, then returns to the normal head frame.
			ArrayList<CCSpriteFrame> tabletHeadPulledFrames = new ArrayList<CCSpriteFrame>();
			tabletHeadPulledFrames.add(mFrameSupply.getAndroidTabletHeadAnimation());
			CCActionInterval.CCAnimate headAnimationPulled = CCActionInterval.CCAnimate.actionWithAnimation(
					CCActionInterval.CCAnimate.class,
					CCAnimation.animationWithFrames(CCAnimation.class, tabletHeadPulledFrames, 0.13f), false);
			CCActionInterval.CCDelayTime headDelay = CCActionInterval.CCDelayTime.actionWithDuration(
					CCActionInterval.CCDelayTime.class, 3.77f);

			ArrayList<CCSpriteFrame> tabletHeadFrames = new ArrayList<CCSpriteFrame>();
			tabletHeadFrames.add(mFrameSupply.getAndroidTabletHead());
			CCActionInterval.CCAnimate headAnimationCollect = CCActionInterval.CCAnimate.actionWithAnimation(
					CCActionInterval.CCAnimate.class,
					CCAnimation.animationWithFrames(CCAnimation.class, tabletHeadFrames, 0.13f), false);

			CCActionInterval.CCSequence headSequence = CCActionInterval.CCSequence.actions(headAnimationPulled,
					headDelay, headAnimationCollect, null);
			mHead.runAction(headSequence);

			// The eyes are hidden at once and shown again after 3.9 s, the same moment the head
			// sequence switches back to its normal frame.
			CCActionInstant.CCHide hide = CCActionInstant.CCHide.action(CCActionInstant.CCHide.class);
			CCActionInterval.CCDelayTime hideDelay = CCActionInterval.CCDelayTime.actionWithDuration(
					CCActionInterval.CCDelayTime.class, 3.8999999f);
			CCActionInstant.CCShow show = CCActionInstant.CCShow.action(CCActionInstant.CCShow.class);
			CCActionInterval.CCSequence hideSequence = CCActionInterval.CCSequence.actions(hide, hideDelay, show, null);
			mEyes.runAction(hideSequence);
		}
	}

	@Override
	public boolean onTouchTap(float x, float y) {
		startAnimation();
		return super.onTouchTap(x, y);
	}

	@Override
	public int getType() {
		return 26;
	}

	@Override
	public boolean update(float dt) {
		mIdleTimer -= dt;
		if (mIdleTimer < 0) {
			// A running tap animation skips the idle routine, but the timer is still reset, so the
			// next attempt waits a full new interval.
			if (mArm.getActionByTag(TAG_ANIMATION) == null) {
				startIdle();
			}
			mIdleTimer = IDLE_TIME_FIX + mSprite.mScene.random.nextFloat() * IDLE_TIME_VAR;
		}

		mEyeTimer -= dt;
		if (mEyeTimer < 0) {
			// A blink is skipped during the tap animation or the idle eye animation. The timer
			// resets either way.
			if (mArm.getActionByTag(TAG_ANIMATION) == null && mEyes.getActionByTag(TAG_IDLE) == null) {
				CCAnimation eyeBlink = mFrameSupply.getAndroidTabletEyeBlink();
				mEyes.stopAllActions();
				// Stopping the eye actions can cancel a hide sequence before its show step, so
				// visibility is restored explicitly.
				mEyes.setVisible(true);
				mEyes.runAction(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
						eyeBlink, false));
			}
			mEyeTimer = EYE_TIME_FIX + mSprite.mScene.random.nextFloat() * EYE_TIME_VAR;
		}
		return true;
	}

	private void startIdle() {
		mEyes.stopAllActions();
		mEyes.setVisible(true);
		CCActionInterval.CCAnimate eyeIdle = CCActionInterval.CCAnimate.actionWithAnimation(
				CCActionInterval.CCAnimate.class, mFrameSupply.getAndroidTabletIdleEyes(), false);
		eyeIdle.setTag(TAG_IDLE);
		mEyes.runAction(eyeIdle);
		mHead.stopAllActions();
		CCActionInterval.CCAnimate headIdle = CCActionInterval.CCAnimate.actionWithAnimation(
				CCActionInterval.CCAnimate.class, mFrameSupply.getAndroidTabletHeadIdle(), false);
		mHead.runAction(headIdle);

		// The tablet bobs in three up-down pairs, each move 0.13 s, for 0.78 s in all. It rises to
		// y 3 and settles back at 0.
		CCActionInterval.CCMoveTo up = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.13f, 0, 3);
		CCActionInterval.CCMoveTo down = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.13f, 0, 0);
		CCActionEase.CCEaseSineInOut upEase = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, up);
		CCActionEase.CCEaseSineInOut downEase = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, down);

		CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(upEase, downEase, upEase, downEase, upEase, downEase,
				null);
		mTablet.runAction(seq);
	}

}
