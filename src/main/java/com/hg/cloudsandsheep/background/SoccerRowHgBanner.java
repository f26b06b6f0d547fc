/*
 * Builds a soccer background row from the "bg_soccer_l2.png" frame and, unless the row renders a
 * shadow, lays three eye sprites over it. The constructor fetches the frame from the shared sprite
 * frame cache and passes it to initWithSpriteFrame, which anchors the row at its bottom-left
 * corner, fixes its size and calls initEyes. initEyes stores the eyes in the inherited mEyeSprites
 * list at indices 0 to 2 and seeds the inherited mTimeToNextEyeAnimation. getCurrentEyeAnimation
 * builds a four-frame blink for one eye index.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Soccer background row with animated eyes
 */
public class SoccerRowHgBanner extends SoccerRow {

	/**
	 * The width of this background graphic
	 */
	protected static final float GFX_WIDTH = 227f;
	
	/**
	 * Eye index 0, 1 and 2 maps to the letters a, b and c in the frame names.
	 */
	protected static final int MAXIMUM_EYE_COUNT = 3;

	/**
	 * 
	 * Constructor for the SoccerRowHgBanner class
	 * 
	 * @param cscene
	 *            the scene of this row
	 * @param shadow
	 *            a flag if the row is used to render a shadow
	 */
	public SoccerRowHgBanner(PastureScene cscene, boolean shadow) {
		super(cscene, shadow);

		CCSpriteFrameCache spritecache = CCSpriteFrameCache.sharedSpriteFrameCache();
		CCSpriteFrame frame = spritecache.spriteFrameByName("bg_soccer_l2.png");
		// initWithSpriteFrame reads mIsShadow, so it runs only after super(cscene, shadow).
		this.initWithSpriteFrame(frame);
	}

	/**
	 * Init with a frame
	 * 
	 * @param frame
	 */
	@Override
	public void initWithSpriteFrame(CCSpriteFrame frame) {
		super.initWithSpriteFrame(frame);

		this.setAnchorPoint(0f, 0f);

		// The height is fixed at 100 whatever the frame size; the width is GFX_WIDTH (227).
		this.setContentSize(GFX_WIDTH, 100f);

		// Shadow rows get no eye children.
		if (mIsShadow == false) {
			initEyes();
		}
	}

	@Override
	protected void initEyes() {
		CCSpriteFrameCache spritecache = CCSpriteFrameCache.sharedSpriteFrameCache();
		String tempStr = null;
		for (int i = 0; i < MAXIMUM_EYE_COUNT; i++) {
			switch (i) {
			case 0:
				tempStr = "a";
				break;
			case 1:
				tempStr = "b";
				break;
			case 2:
				tempStr = "c";
				break;

			default:
				break;
			}
			// Each eye starts on its first frame; for example, i = 1 gives
			// "bg_soccer_l2_eyes_b1.png".
			CCSpriteFrame eyeFrame = spritecache.spriteFrameByName("bg_soccer_l2_eyes_" + tempStr + "1.png");
			CCSprite currentEyeSprite = CCSprite.spriteWithSpriteFrame(eyeFrame);
			currentEyeSprite.setAnchorPoint(0f, 0f);
			currentEyeSprite.setContentSize(GFX_WIDTH, GFX_WIDTH);
			currentEyeSprite.setPosition(0f, 0f);
			addChild(currentEyeSprite, 5);
			// Storing at index i keeps each list position equal to the eye number passed to
			// getCurrentEyeAnimation.
			mEyeSprites.add(i, currentEyeSprite);
		}
		// nextFloat() lies in [0, 1), so the first delay lies in [0.5, 1.5).
		mTimeToNextEyeAnimation = (mScene.random.nextFloat() * 1f) + 0.5f;
	}

	@Override
	protected CCActionInterval.CCAnimate getCurrentEyeAnimation(int eyeNumber, int scrollCount) {
		String tempStr = null;
		switch (eyeNumber) {
		case 0:
			tempStr = "a";
			break;
		case 1:
			tempStr = "b";
			break;
		case 2:
			tempStr = "c";
			break;

		default:
			break;
		}

		Class<? extends CCActionInterval.CCAnimate> c = CCActionInterval.CCAnimate.class;
		// The frames run 1, 2, 3 and back to 1, so the eye ends on its resting frame; eyeNumber 2
		// gives c1, c2, c3, c1.
		String[] currentAnimFrames = { "bg_soccer_l2_eyes_" + tempStr + "1.png", //
				"bg_soccer_l2_eyes_" + tempStr + "2.png", //
				"bg_soccer_l2_eyes_" + tempStr + "3.png", //
				"bg_soccer_l2_eyes_" + tempStr + "1.png" };

		CCAnimation eyeAnimation = animationBuild(0.13f, currentAnimFrames);
		CCActionInterval.CCAnimate blinkAnimate = CCActionInterval.CCAnimate.actionWithAnimation(c, eyeAnimation, false);
		return blinkAnimate;
	}

}
