/*
 * A confirmation popup for deleting one save profile. Releasing on button 0 closes it, and
 * releasing on button 1 acts according to the question mode given to the constructor. In
 * QUESTION_ASK_BOTH mode, confirming opens a second copy of this screen in QUESTION_ASK_SECOND
 * mode, so the save is deleted only after two confirms. QUESTION_ASK_ONE deletes after one
 * confirm, and QUESTION_NONE just closes. initSheep decorates the background with a faded shadow
 * and a sheep.
 */
package com.hg.cloudsandsheep.menu;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

public class DeleteGameScreen extends MenuPopup {

	/**
	 * Question modes given to the constructor; onButtonOk switches on them, and any other value
	 * falls through to a plain close.
	 */
	public static final int QUESTION_NONE = 0x00;
	public static final int QUESTION_ASK_ONE = 0x01;
	public static final int QUESTION_ASK_BOTH = 0x02;
	public static final int QUESTION_ASK_SECOND = 0x03;
	
	/**
	 * Stays -1 until the constructor sets it; it is passed unchanged to deleteSavegame.
	 */
	private int mProfileId = -1;
	private int mQuestion = QUESTION_NONE;
	private MainGroup mMainActivity;

	public DeleteGameScreen(MainGroup main, CCScene oldScene, MenuGraphics frameSupply, Constants constants, String title, MainGroup mainActivity, int profileId, int question) {
		super(main, oldScene, frameSupply, constants, title);
		mProfileId = profileId;
		mMainActivity = mainActivity;
		mQuestion = question;
	}

	@Override
	public void ccTouchEnded(UITouch e) {
		// Acts only when a touch started on a button, and resets the state at the end so a later
		// release without a new press does nothing.
		if (mTouchState != 0) {
			HapticLayer.getInstance().playDefaultButton();
			endScaleOnButtons();
			
			switch (mTouchedButton) {
				case 0:
					CCDirector.sharedDirector().popScene();
					break;
					
				case 1:
					onButtonOk();
					break;
					
				default:
					break;
			}
			mTouchState = 0;
		}
	}

	private void onButtonOk() {
		switch (mQuestion) {
			case QUESTION_ASK_BOTH:
			{
				// Ask a second time before deleting
				DeleteGameScreen deleteSscreen = new DeleteGameScreen(mMain, this, mFrameSupply,
						mConstants, ResHandler.getString(R.string.T_MENU_INAPP_DELETE), mMainActivity,
						mProfileId, QUESTION_ASK_SECOND);
				deleteSscreen.init();
				// The second prompt replaces this scene rather than being pushed on top, so its
				// own popScene returns to the scene below this popup.
				CCDirector.sharedDirector().replaceScene(deleteSscreen);
				break;
			}
				
			case QUESTION_ASK_ONE:
			case QUESTION_ASK_SECOND:
			{
				mMainActivity.deleteSavegame(mProfileId);
				CCDirector.sharedDirector().popScene();
				break;
			}
				
			case QUESTION_NONE:
			default:
			{
				CCDirector.sharedDirector().popScene();
				break;
			}
		}
	}

	@Override
	protected void initSheep() {
		CGGeometry.CGSize size = mBackgroundSprite.contentSize();
		
		CCSprite shadow = CCSprite.spriteWithSpriteFrameName("pause_shadow.png");
		// The sheep shares the shadow's point, and its bottom-centre anchor makes it stand on the
		// shadow.
		shadow.setPosition(size.width * 0.5f, 65f);
		shadow.setOpacity(50);
		shadow.setScale(0.7f);
		mBackgroundSprite.addChild(shadow);
		
		CCSprite sheep = CCSprite.spriteWithSpriteFrameName("popupsheep02.png");
		sheep.setPosition(size.width * 0.5f, 65f);
		sheep.setAnchorPoint(0.5f, 0f);
		mBackgroundSprite.addChild(sheep);
	}
}
