/*
 * Handles the release of a touch on the quit popup. It only acts when a touch state is set, then
 * uses the button chosen in MenuPopup to decide. It either pops this scene back to the menu or
 * finishes the main activity.
 */
package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

/**
 * Asks whether to quit, over the main menu. OK ends the activity; Cancel and Back return to the
 * menu.
 */
public class QuitGameScreen extends MenuPopup {

	private static final int BUTTON_NO = 0;
	private static final int BUTTON_YES = 1;

	public QuitGameScreen(MainGroup main, MainMenuScene menu, MenuGraphics frameSupply, Constants constants,
			String question) {
		super(main, menu, frameSupply, constants, question);
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (mTouchState != 0) {
			HapticLayer.getInstance().playDefaultButton();
			endScaleOnButtons();
			switch (mTouchedButton) {
			case BUTTON_NO:
				CCDirector.sharedDirector().popScene();
				break;
			case BUTTON_YES:
				// The activity is finished in a runnable posted through runOnUiThread rather than
				// called directly from the touch callback.
				mMain.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMain.finish();
					}
				});
				break;
			default:
				break;
			}
			// Clearing the state means a later release without a new press does nothing.
			mTouchState = 0;
		}
	}
}
