package com.hg.cloudsandsheep.player.signs;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.player.PopupScene;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Welcome sign popup. When the tutorial may be skipped, it shows OK and cancel buttons with a
 * question; otherwise it shows only the welcome text.
 */
public class WelcomePopup extends SignPopup
{
	// Button to start the tutorial / accept the offer
	private CCSprite mOkButton;
	// Button to skip the tutorial / deny the offer
	private CCSprite mCancelButton;

	public WelcomePopup(PastureScene scene, Sign sign)
	{
		super(scene, sign);
	}
	
	@Override
	protected void fillSign()
	{
		// Two possibilities: The tutorial may be skipped or not
		if (mScene.getMain() != null && mScene.getMain().maySkipTutorial())
		{
			mOkButton = createSprite(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_button_ok1.png"), 60.0f, 75.0f, 0, 0, mSpriteBack);
			mCancelButton = createSprite(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_button_x.png"), 195.0f, 75.0f, 0, 0, mSpriteBack);
			
			LabelTTF question = createText(ResHandler.getString(R.string.T_SIGN_29), mSpriteBack, 0.0f);
			question.setPosition(question.position.x, 125);

			// to prevent sprite being cut off, use manual y position
			createSprite(mSign.getPopupFrame(), mSpriteBack.contentSize().width / 2.0f, 0, 0.5f, 0, mSpriteBack);
		}
		else
		{
			// to prevent sprite being cut off, use manual y position
			createSprite(mSign.getPopupFrame(), mSpriteBack.contentSize().width / 2.0f, -10, 0.5f, 0, mSpriteBack);
			createText(ResHandler.getString(R.string.T_SIGN_00), mSpriteBack, 0);
		}
	}

	/**
	 * Hit test in mSpriteBack node space. It treats position as the button's bottom-left corner,
	 * which matches the 0,0 anchor the buttons are created with. Points exactly on an edge do not
	 * count.
	 */
	private boolean onPress(CCSprite button, CGGeometry.CGPoint pos)
	{
		return pos.x > button.position.x && pos.x < button.position.x + button.contentSize().width
				&& pos.y > button.position.y && pos.y < button.position.y + button.contentSize().height;
	}
	
	@Override
	protected void endVisible()
	{
		
		// mOkButton is null either when no buttons were created or when OK was pressed; both cases
		// lead into the puzzle.
		if (CCDirector.sharedDirector().runningScene() instanceof PopupScene)
		{
			CCDirector.sharedDirector().popScene();
		}
		
		// Switch to puzzle screen if started the game
		if (mOkButton == null)// play
		{
			mSign.onRead();
			mTimer += 0.5f;// Small breath
			CGGeometry.CGPoint point = new CGGeometry.CGPoint();
			mScene.camera.sceneToWorld(mScene.getViewPortSize().width / 2.0f, 0, point);

			// Show puzzle
			mSign.setState((byte) 3);
			mSignManager.solveSign(mSign.getSignId(), point.x, point.y, mScene.getViewPortSize().height / 2.0f);
		}
	}
	
	@Override
	public void onTap(CGGeometry.CGPoint glPos)
	{
		// The buttons exist only in the skippable variant, and taps are checked only in state 2.
		if (mOkButton != null && mState == 2 && glPos != null)
		{
			CGGeometry.CGPoint point = mSpriteBack.convertToNodeSpace(glPos);
			
			if (onPress(mOkButton, point))
			{
				// Clearing mOkButton records the "play" choice that endVisible reads, and it also
				// stops any further button checks.
				mOkButton = null;
			}
			else if (onPress(mCancelButton, point))
			{
				mScene.signManager.skipTutorial();
			}
		}
		// The base class always gets the tap, whether or not a button was hit.
		super.onTap(glPos);
	}
}
