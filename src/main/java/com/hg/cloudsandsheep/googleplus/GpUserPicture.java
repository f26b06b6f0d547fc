package com.hg.cloudsandsheep.googleplus;

import android.net.Uri;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

/**
 * A node displaying a user's profile picture and optionally a rotating
 * "spinner".
 */
public class GpUserPicture extends CCSprite {
	//-- members -------------------------------------------------------------------------------//
	
	private Uri mUri; ///< Tag for identifying objects with their image uris.
	private boolean mReady = false;
	
	private CCSprite mSpinner;
	/**
	 * Once true this is never reset, so after stopSpinner this picture never shows a spinner
	 * again.
	 */
	private boolean mSpinnerStopped = false;
	
	//-- methods -------------------------------------------------------------------------------//
	
	/**
	 * Set a tag to identify objects of this class.
	 * 
	 * @param uri
	 */
	public void setUriTag(Uri uri) {
		mUri = uri;
	}
	
	/**
	 * Get set tag.
	 * 
	 * @return a Uri.
	 */
	public Uri getUriTag() {
		return mUri;
	}
	
	/**
	 * Set the flag indicating that the sprite has finished loading.
	 * 
	 * @param ready
	 */
	public void setReady(boolean ready) {
		mReady = ready;
	}
	
	/**
	 * Check whether the sprite has been updated with texture content.
	 */
	public boolean isReady() {
		return mReady;
	}
	
	public static final float SIZE_PICTURE = 25f;
	
	@Override
	public void setContentSize(float w, float h) {
		super.setContentSize(w, h);
		
		if (mSpinner != null) {
			// The spinner is scaled relative to a 25-unit picture and uses the width only: a width
			// of 50 gives scale 2.
			float newFactor = w / SIZE_PICTURE;
			mSpinner.setScale(newFactor);
			mSpinner.setPosition(0.5f * w, 0.5f * h);
		}
	}
	
	/**
	 * Start displaying a rotating loading indicator.
	 * 
	 * @param duration Duration of the fade-in transition.
	 */
	public void startSpinner(float duration) {
		// There is at most one spinner at a time, and none after stopSpinner has been called.
		if (mSpinner == null && !mSpinnerStopped) {
			mSpinner = CCSprite.spriteWithSpriteFrameName("facebook_spinner.png");
			mSpinner.setPosition(contentSize().width * 0.5f, contentSize().height * 0.5f);
			float scale = contentSize().width / SIZE_PICTURE;
			mSpinner.setScale(scale);
			
			// 180 degrees per 0.5940594 s is about 303 degrees per second, or one full turn in
			// about 1.19 s.
			CCActionInterval.CCRotateBy spinnerRotate = CCActionInterval.CCRotateBy.actionWithDuration(
					CCActionInterval.CCRotateBy.class, 0.5940594f, 180f);
			mSpinner.runAction(CCAction.CCRepeatForever.actionWithAction(
					CCAction.CCRepeatForever.class, spinnerRotate));
			// Starts fully transparent so the fade-in begins from invisible.
			mSpinner.setOpacity(0);
			mSpinner.runAction(CCActionInterval.CCFadeIn.actionWithDuration(
					CCActionInterval.CCFadeIn.class, duration));
			
			// z-order 1 draws the spinner above children added at z 0.
			addChild(mSpinner, 1);
		}
	}
	
	/**
	 * Stop displaying the rotating loading indicator.
	 * 
	 * @param duration Duration of the fade-out transition.
	 */
	public void stopSpinner(float duration) {
		// Set even when no spinner exists, so a later startSpinner call is ignored.
		mSpinnerStopped = true;
		
		if (mSpinner != null) {
			CCActionInterval.CCFadeTo fadeout = CCActionInterval.CCFadeTo.actionWithDuration(
					CCActionInterval.CCFadeTo.class, duration, 0);
			CCActionInstant remove = new CCActionInstant() {
				@Override
				public void startWithTarget(NSObject aTarget) {
					super.startWithTarget(aTarget);
					if (aTarget instanceof CCNode) {
						((CCNode) aTarget).removeFromParentAndCleanup(true);
					}
				}
			};
			// The spinner removes itself from its parent only after the fade-out has finished.
			mSpinner.runAction(CCActionInterval.CCSequence.actionOne(fadeout, remove));
			// Cleared at once, so setContentSize no longer resizes the fading spinner and a second
			// stopSpinner leaves it alone.
			mSpinner = null;
		}
	}
}
