package com.hg.cloudsandsheep.player;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The scene pushed over the pasture while a popup is open: the pasture stands still under a
 * dimming layer, and the popup takes the touches. Back and Menu close the popup (onTap(null)).
 */
public class PopupScene extends CCScene {

	/** the pasture, drawn under the popup. */
	private final PastureScene mParentScene;
	private final Popup mPopup;

	public PopupScene(PastureScene pasture, Popup popup) {
		mParentScene = pasture;
		mPopup = popup;
		init();
		CGSize size = pasture.getViewPortSize();
		CCLayer.CCLayerColor dim = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
				new ccColor4B(0, 0, 0, 80), size.width, size.height);
		addChild(dim, 0);
		addChild(popup, 1);
	}

	public PastureScene getPasture() {
		return mParentScene;
	}

	public Popup getPopup() {
		return mPopup;
	}

	/** The pasture is drawn first, so the popup lies over it. */
	@Override
	public void visit() {
		mParentScene.visit();
		super.visit();
	}

	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
				&& mPopup.getState() == Popup.STATE_VISIBLE) {
			mPopup.onTap(null);
		}
	}
}
