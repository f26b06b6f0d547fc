package com.hg.cloudsandsheep.player.signs;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The popup of an ordinary sign: its picture and text. Closing it marks the sign read; an info
 * sign is solved by that.
 */
public class MessagePopup extends SignPopup {

	public MessagePopup(PastureScene scene, Sign sign) {
		super(scene, sign);
	}

	@Override
	protected void fillSign() {
		createSprite(mSign.getPopupFrame(), mSpriteBack.contentSize().width / 2.0f, 10, 0.5f, 0, mSpriteBack);
		createText(mSign.getText(), mSpriteBack, 0);
	}

	@Override
	protected void endVisible() {
		super.endVisible();
		mSign.onRead();
		if (mSign.isInfo()) {
			// the check mark appears in the middle of the screen
			CGGeometry.CGPoint point = new CGGeometry.CGPoint();
			mScene.camera.sceneToWorld(mScene.getViewPortSize().width / 2.0f, 0, point);
			mSignManager.solveSign(mSign.getSignId(), point.x, point.y, mScene.getViewPortSize().height / 2.0f);
		}
	}
}
