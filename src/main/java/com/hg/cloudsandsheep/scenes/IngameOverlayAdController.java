/*
 * Runs a timed cycle that shows interstitial ads during play, advanced by update once per frame.
 * It waits for the configured interval and then asks the main object to prepare an ad. It polls
 * about once a second, for up to a minute, until the ad is ready or has failed. A ready ad gets a
 * five-second on-screen countdown before it is triggered, and the cycle returns to waiting once
 * the ad is done. The countdown label is built on first use, animated with scale actions, and
 * hidden but kept between cycles.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;

public class IngameOverlayAdController
{
	private static final int UNDEFINED = -1;
	private static final int OFF = 0;
	private static final int ON = 1;

	private static final int STAGE_INVALID = 0;
	private static final int STAGE_WAITING = 1;
	private static final int STAGE_PREPARING = 2;
	private static final int STAGE_COUNTDOWN = 3; // Ad is ready, countdown to showing is shown
	private static final int STAGE_DISPLAY = 4;

	private static final float LOAD_TIMEOUT = 60; // maximal load time for the ad in seconds
	private static final float COUNTDOWN_TIME = 5; // ad show is prepared x seconds before display, text shows countdown

	private static final float SCALE_DURATION = 0.1f;
	private static final int TEXT_SIZE = 14;

	/**
	 * Starts as UNDEFINED and is settled once, by checkConfig, on the first update that gets past
	 * the early returns.
	 */
	private int mActive = UNDEFINED;
	private PastureScene mScene;

	// progress
	private int mStage = STAGE_INVALID;
	private float mTime = 0;
	private float mNextCheckTime = 0;

	// labels
	private int mDisplayedNumber = UNDEFINED;
	private CCNode mLabelNode = null;
	private CCLabelTTF mTextLabel = null;
	private LabelTTF mNumberLabel = null;

	public IngameOverlayAdController(PastureScene scene)
	{
		mScene = scene;
	}

	private void checkConfig()
	{
		// The ingame interstitial feature only has to be present in the configuration; its value
		// is never read.
		if (Configuration.getFeature("interstitials.ingame") != null)
		{
			mActive = ON;
		}
		else
		{
			mActive = OFF;
		}
	}

	public void update(float dt)
	{
		// While ads cannot be shown or no ad helper exists, the whole cycle is frozen, including
		// the timer.
		if (!mScene.getMain().canShowInterstitial())
		{
			return;
		}
		if (mScene.getMain().richAdHelper == null)
		{
			return;
		}

		if (mActive == UNDEFINED)
		{
			checkConfig();
		}

		if (mActive == ON)
		{
			if (mScene.constants.durationBetweenInterstitials < 0) // disable ad display
			{
				return;
			}
			// In STAGE_INVALID this decrement is overwritten at once, so the cycle starts with a
			// full wait.
			mTime -= dt;

			switch (mStage)
			{
				case STAGE_INVALID: // start waiting
					mStage = STAGE_WAITING;
					mTime = mScene.constants.durationBetweenInterstitials;
					break;

				case STAGE_WAITING: // not ready
					if (mTime <= 0)
					{
						mStage = STAGE_PREPARING;
						mTime = LOAD_TIMEOUT;
						// The first readiness check comes half a second into loading, and later
						// checks follow one second apart.
						mNextCheckTime = mTime - 0.5f;
						prepareAd();
					}
					break;
					
				case STAGE_PREPARING: // waiting for ad so it can be shown
					if (mTime <= mNextCheckTime)
					{
						if (isAdReady())
						{
							mStage = STAGE_COUNTDOWN;
							mTime = COUNTDOWN_TIME;
						}
						else if (mTime <= 0 || didAdFail())
						{
							// loading failed, abort
							skipAd();
							// After an abort, the next frame turns STAGE_INVALID into a fresh full
							// wait.
							mStage = STAGE_INVALID;
						}
						
						// check every second
						mNextCheckTime = mTime - 1f;
						// Clamping at zero makes the last check fall when the timeout is reached,
						// and there mTime <= 0 aborts the load.
						if (mNextCheckTime < 0)
						{
							mNextCheckTime = 0;
						}
					}
					break;
					
				case STAGE_COUNTDOWN: // showing countdown to ad display
					// The shown number changes SCALE_DURATION before each whole second; at mTime
					// 4.05 it shows ceil(3.95) = 4. showTexts then delays the new text by that
					// same duration, so the digit changes close to the whole second, as the
					// scale-up peaks.
					int timeDisplay = (int) Math.ceil(mTime - SCALE_DURATION);
					if (timeDisplay < 0)
					{
						timeDisplay = 0;
					}
					showTexts(timeDisplay);
					if (mTime <= 0)
					{
						mStage = STAGE_DISPLAY;
						mTime = 0.25f;
						
						// show ad
						mScene.getMain().richAdTrigger();
						// Resetting the number to 0 makes the next countdown's first value differ
						// from it, so that countdown animates too.
						mDisplayedNumber = 0;
					}
					break;
				case STAGE_DISPLAY: // showing the ad now
					// The display stage ends when the helper reports it is done or after 0.25
					// seconds, whichever comes first.
					if (mTime <= 0 || mScene.getMain().richAdHelper.isDone())
					{
						// ad is gone, reset labels
						hideTexts();
						
						// back to waiting
						mStage = STAGE_WAITING;
						mTime = mScene.constants.durationBetweenInterstitials;
					}
					break;
			}
		}
	}

	private void prepareTexts()
	{
		mLabelNode = CCNode.node(CCNode.class);
		String text = ResHandler.getString(R.string.T_INTERSTITIAL_COUNTDOWN);
		CCTypes.ccColor3B fontColor = new CCTypes.ccColor3B(255, 240, 90);
		CCTypes.ccColor3B shadowColor = new CCTypes.ccColor3B(0, 0, 0);
		mTextLabel = LabelTTF.labelWithString(text, mScene.constants.fontBold, TEXT_SIZE, shadowColor);
		
		// text is left-aligned, vertically centered
		mTextLabel.setAnchorPoint(0, 0.5f);
		mTextLabel.setColor(fontColor);
		
		float fullwidth = 0;
		float height = 0;
		
		int numberW = 16;
		int numberH = 24;
		mNumberLabel = LabelTTF.labelWithString(Integer.toString(mDisplayedNumber), mScene.constants.fontBold, TEXT_SIZE, shadowColor);
		
		fullwidth = mTextLabel.contentSize().width + numberW + 2; // 2 px spacing between labels
		height = Math.max(mTextLabel.contentSize().height, numberH);
		mNumberLabel.setColor(fontColor);
		mNumberLabel.setAnchorPoint(0.5f, 0.5f);
		// The number is centred in the last 16 pixels of the row, after the text and a 2-pixel
		// gap, so the layout does not shift as digits change.
		mNumberLabel.setPosition(fullwidth - 0.5f * numberW, 0.5f * height);
		
		mTextLabel.setPosition(0, 0.5f * height);
		
		mLabelNode.setContentSize(fullwidth, height);
		
		mLabelNode.addChild(mTextLabel);
		mLabelNode.addChild(mNumberLabel);
		
		// place at top center of the screen, below the ad
		float x = 0.5f * fullwidth;
		float y = CCDirector.sharedDirector().winSize().height;
		y -= mScene.getAdHeight();
		y -= height;
		// The node's centre is placed one and a half label heights below the ad area at the top of
		// the window, centred horizontally.
		y -= 0.5f * height; // center of node
		x = 0.5f * CCDirector.sharedDirector().winSize().width;
		mLabelNode.setAnchorPoint(0.5f, 0.5f);
		mLabelNode.setPosition(x, y);
		
		mScene.addChild(mLabelNode, 99);
	}
	
	private void showTexts(int number)
	{
		// On first use the labels are built showing the current number, with no animation.
		if (mLabelNode == null)
		{
			// display number must be right instead of "zero"
			mDisplayedNumber = number;
			
			prepareTexts();
		}
		else if (number != mDisplayedNumber || !mLabelNode.visible())
		{
			// This runs when the number changes or after hideTexts has hidden the node; scaling
			// back to 1 undoes the shrink that hideTexts left.
			mLabelNode.setVisible(true);
			
			CCActionInterval.CCScaleTo scalein = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, SCALE_DURATION, 1.0f);
			mLabelNode.runAction(scalein);
			
			// scale number a bit up and back down
			CCActionInterval.CCScaleTo scaleup = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, SCALE_DURATION, 1.2f);
			CCActionInterval.CCScaleTo scalenorm = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, SCALE_DURATION, 1.0f);
			
			if (number != mDisplayedNumber)
			{
				mDisplayedNumber = number;
				
				// change displayed number after scale up
				CCActionInterval.CCDelayTime delay = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, SCALE_DURATION);
				// Reads mDisplayedNumber when it runs, which is after the delay, not when it is
				// created.
				CCActionInstant instant = new CCActionInstant()
				{
					@Override
					public void startWithTarget(NSObject aTarget)
					{
						if (aTarget instanceof CCProtocols.CCLabelProtocol)
						{
							((CCProtocols.CCLabelProtocol) aTarget).setString(Integer
								.toString(mDisplayedNumber));
						}
					}
				};
				
				CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(delay, instant);
				mNumberLabel.runAction(seq);
			}
			
			CCActionInterval.CCSequence seqScale = CCActionInterval.CCSequence.actionOne(scaleup, scalenorm);
			mLabelNode.runAction(seqScale);
		}
	}
	
	private void hideTexts()
	{
		if (mLabelNode != null)
		{
			// Shrinks the node to 0.1 over SCALE_DURATION and then hides it; the node is kept so
			// showTexts can reuse it.
			CCActionInterval.CCScaleTo scaleaway = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, SCALE_DURATION, 0.1f);
			CCActionInstant.CCHide hide = CCActionInstant.CCHide.action(CCActionInstant.CCHide.class);
			CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actionOne(scaleaway, hide);
			mLabelNode.runAction(seq);
		}
	}
	
	public void delayAd()
	{
		// Only the waiting and preparing stages are pushed back: they return to waiting with at
		// least 2 seconds left, after which prepareAd is called again. The countdown and display
		// stages are not affected.
		if (mStage == STAGE_PREPARING || mStage == STAGE_WAITING)
		{
			mTime = Math.max(mTime, 2);
			mStage = STAGE_WAITING;
		}
	}

	// FUNCTIONS RELATED TO ADS

	private void prepareAd()
	{
		mScene.getMain().richAdPrepare(1);
	}

	private boolean isAdReady()
	{
		return mScene.getMain().richAdHelper.isInterstitialReady();
	}

	private boolean didAdFail()
	{
		return mScene.getMain().richAdHelper.didInterstitialFail();
	}

	private void skipAd()
	{
		mScene.getMain().richAdHelper.forget();
	}

	
	// OTHER FUNCTIONS

	public void reset()
	{
		// Restarting from STAGE_INVALID makes the next update begin a full interval wait.
		mStage = STAGE_INVALID;
		hideTexts();
	}
}
