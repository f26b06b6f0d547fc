package app.config;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.cloudsandsheep.shop.ShopGui;

/**
 * Scene that shows the shop above the game; the back key closes it.
 */
public class ShopTutorialScene extends CCScene {

	ShopGui tutorial;

	public ShopTutorialScene(ShopGui tutorial) {
		this.tutorial = tutorial;
	}

	/** Close the tutorial with android 'back' button. */
	@Override
	public void ccKeyUp(KeyEvent event, int evtCode) {
		// prevent key events beeing fired at the same time as touch events
		long lastTouch = CCTouchDispatcher.sharedDispatcher().getLastTouchAge();
		// A back key within 200 of the last touch age is ignored, so one gesture cannot both tap
		// and close.
		if (lastTouch < 200) {
			return;
		}
		if (evtCode == KeyEvent.KEYCODE_BACK) {
			tutorial.mScene.qBar.selectSlot(-1);
			tutorial.closePopup();
		} else
			super.ccKeyUp(event, evtCode);
	}

	@Override
	public void onEnter() {
		super.onEnter();

		// The quick bar is detached without cleanup and sent onExit, then re-added below at z -5,
		// under the hud at -4.
		tutorial.mScene.qBar.removeFromParentAndCleanup(false);
		tutorial.mScene.qBar.onExit();
		
		// Reparenting only when needed keeps a second onEnter from adding the same child twice.
		if (tutorial.parent() != this) {
			tutorial.removeFromParentAndCleanup(false);
			addChild(tutorial, 0);
		}
		addChild(tutorial.mScene.qBar, -5);

		CCNode over = tutorial.mScene.hud;
		if (over.parent() != this) {
			over.removeFromParentAndCleanup(false);
			addChild(over, -4);
		}
	}

	@Override
	public void visit() {
		tutorial.mScene.visit();					// draw game
		super.visit();								// draw UI
	}
}
