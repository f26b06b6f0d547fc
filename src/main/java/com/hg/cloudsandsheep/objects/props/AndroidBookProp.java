/*
 * Animates a prop made of a body with eye and book sprites layered on it. Between taps, update
 * cycles the eyes through one to three scroll animations and then a blink. It starts each one only
 * when neither an eye animation nor a page turn is running. A tap turns the page unless a turn is
 * already under way. The turn restarts the eyes with a short delayed blink and draws a new scroll
 * count. Running actions are found again by their tags, and those tags keep update and onTouchTap
 * from starting overlapping animations.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AndroidBookProp extends ProtoProp {

	/**
	 * The scroll, the blink and the delayed blink all share this tag, so update treats any of them
	 * as a running eye animation and waits.
	 */
	private final static int TAG_ANIMATION_EYES = 123456;

	private final static int TAG_ANIMATION_TURN_PAGE = 1337;

	private final static int MIN_EYE_SCROLL_ITERATIONS = 1;

	private final static int MAX_EYE_SCROLL_ITERATIONS = 3;

	/**
	 * Scroll animations left before the next blink. Each reset sets it to 1..3; for example,
	 * nextInt(3) returning 2 gives 2 + 1 = 3 scrolls.
	 */
	private int mEyeScrollIterations = 0;

	private CCSprite mEyes = null;

	private CCSprite mBook = null;

	ItemGraphics mFrameSupply;

	public AndroidBookProp(ItemGraphics frameSupply, PropSprite s) {
		super(s, true);
		mFrameSupply = frameSupply;
		setDefaultFrame(mFrameSupply.getAndroidBookBody());
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.setShadowScaleFactor(1.00f);
		mSprite.addShadow(mFrameSupply.getAndroidShadow(), 0.55f, 0.5f, 255);
		
		mEyes = CCSprite.spriteWithSpriteFrame(mFrameSupply.getAndroidBookEyes());
		mEyes.setAnchorPoint(0, 0);
		mSprite.addChild(mEyes);

		mBook = CCSprite.spriteWithSpriteFrame(mFrameSupply.getAndroidBookBook());
		mBook.setAnchorPoint(0, 0);
		mSprite.addChild(mBook);

		mSprite.scheduleUpdate();

		// nextInt(MAX_EYE_SCROLL_ITERATIONS) yields 0..2, and adding MIN_EYE_SCROLL_ITERATIONS
		// shifts the count to 1..3.
		mEyeScrollIterations = (mSprite.mScene.random.nextInt(MAX_EYE_SCROLL_ITERATIONS) + MIN_EYE_SCROLL_ITERATIONS);
	}

	@Override
	public boolean onTouchTap(float x, float y) {
		// A tap during a running turn only reaches the base handling; it does not restart the
		// turn.
		if (mBook.getActionByTag(TAG_ANIMATION_TURN_PAGE) == null) {
			turnPage();
		}

		return super.onTouchTap(x, y);
	}

	@Override
	public int getType() {
		return 25;
	}

	/**
	 * Writes no data, and read below consumes none, so the two stay in step.
	 */
	@Override
	public void write(DataOutputStream out) throws IOException {

	}

	@Override
	public void read(DataInputStream in) throws IOException {

	}

	@Override
	public boolean update(float dt) {
		// only start a new eye animation while the page is not turning and no eye animation is running
		if (mBook.getActionByTag(TAG_ANIMATION_TURN_PAGE) == null && mEyes.getActionByTag(TAG_ANIMATION_EYES) == null) {
			// A positive count plays one more scroll. At zero the scrolls are used up, so the eyes
			// blink and a new count is drawn.
			if (mEyeScrollIterations > 0) {
				CCActionInterval.CCAnimate scroll = CCActionInterval.CCAnimate.actionWithAnimation(
						CCActionInterval.CCAnimate.class, mFrameSupply.getAndroidBookEyeScroll(), false);
				scroll.setTag(TAG_ANIMATION_EYES);
				mEyes.runAction(scroll);
				mEyeScrollIterations--;
			} else {
				CCActionInterval.CCAnimate blink = CCActionInterval.CCAnimate.actionWithAnimation(
						CCActionInterval.CCAnimate.class, mFrameSupply.getAndroidBookEyeBlink(), false);
				blink.setTag(TAG_ANIMATION_EYES);
				mEyes.runAction(blink);
				mEyeScrollIterations = (mSprite.mScene.random.nextInt(MAX_EYE_SCROLL_ITERATIONS) + MIN_EYE_SCROLL_ITERATIONS);
			}
		}
		return true;
	}

	// ACTIONS

	private void turnPage() {
		// Stopping all eye actions can cut a scroll off midway, so the display frame is reset to
		// the resting eyes before the blink is queued.
		mEyes.stopAllActions();
		mEyes.setDisplayFrame(mFrameSupply.getAndroidBookEyes());
		CCActionInterval.CCAnimate blinkAnimation = CCActionInterval.CCAnimate.actionWithAnimation(
				CCActionInterval.CCAnimate.class, mFrameSupply.getAndroidBookEyeBlink(), false);
		// The blink follows a 0.1 s delay. The sequence carries the eye tag, so update starts no
		// scroll until it ends.
		CCActionInterval.CCSequence blinkSequence = CCActionInterval.CCSequence.actionOne(CCActionInterval.CCDelayTime
				.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f), blinkAnimation);
		blinkSequence.setTag(TAG_ANIMATION_EYES);
		mEyes.runAction(blinkSequence);

		// reset the number of eye scrolls before the next blink
		mEyeScrollIterations = (mSprite.mScene.random.nextInt(MAX_EYE_SCROLL_ITERATIONS) + MIN_EYE_SCROLL_ITERATIONS);

		// do the actual page turning
		CCActionInterval.CCAnimate bookAnimation = CCActionInterval.CCAnimate.actionWithAnimation(
				CCActionInterval.CCAnimate.class, mFrameSupply.getAndroidBookTurnPage(), false);
		bookAnimation.setTag(TAG_ANIMATION_TURN_PAGE);
		mBook.runAction(bookAnimation);
	}

}
