package app.config;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDispatcher;

/**
 * Scene that shows the shop bar above the game; the back key closes it.
 */
public class ShopTutorialScene extends CCScene {

	ShopBar tutorial;

	public ShopTutorialScene(ShopBar tutorial) {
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
			tutorial.gameLayer.shelf.setSelected(-1);
			tutorial.closePopup();
		} else
			super.ccKeyUp(event, evtCode);
	}

	@Override
	public void onEnter() {
		super.onEnter();

		// The shelf node is detached without cleanup and sent onExit, then re-added below at z -5,
		// under the overlay at -4.
		tutorial.gameLayer.shelf.getNode().removeFromParentAndCleanup(false);
		tutorial.gameLayer.shelf.getNode().onExit();
		
		// Reparenting only when needed keeps a second onEnter from adding the same child twice.
		if (tutorial.parent() != this) {
			tutorial.removeFromParentAndCleanup(false);
			addChild(tutorial, 0);
		}
		addChild(tutorial.gameLayer.shelf.getNode(), -5);

		CCNode over = tutorial.gameLayer.overlay.getNode();
		if (over.parent() != this) {
			over.removeFromParentAndCleanup(false);
			addChild(over, -4);
		}
	}

	@Override
	public void visit() {
		tutorial.gameLayer.visit();					// draw game
		super.visit();								// draw UI
	}
}
