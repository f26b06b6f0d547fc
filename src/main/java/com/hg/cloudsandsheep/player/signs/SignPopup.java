package com.hg.cloudsandsheep.player.signs;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.player.Popup;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The popup of a sign: the sign's board with its text and picture (fillSign). When it is done,
 * the sign manager gets its turn back, after the breath the popup left.
 */
public abstract class SignPopup extends Popup {

	private static final float TEXT_MARGIN = 20f;
	private static final float TEXT_HEIGHT = 70f;
	private static final int TEXT_SIZE = 15;
	/** the text's middle lies this high on the board. */
	private static final float TEXT_POS_Y = 0.62f;

	protected Sign mSign;
	protected SignManager mSignManager;

	public SignPopup(PastureScene scene, Sign sign) {
		super(scene);
		mSign = sign;
		mSignManager = scene.signManager;
	}

	@Override
	public void init() {
		super.init();
		fillSign();
	}

	/** Puts the sign's content on mSpriteBack. */
	protected abstract void fillSign();

	public Sign getSign() {
		return mSign;
	}

	@Override
	protected void onFinished(float breath) {
		mSignManager.onPopupFinished(this, breath);
	}

	/**
	 * A sprite on parent at (x, y) with the given anchor; null if there is no frame.
	 */
	protected CCSprite createSprite(CCSpriteFrame frame, float x, float y, float anchorX, float anchorY, CCNode parent) {
		if (frame == null) {
			return null;
		}
		CCSprite sprite = CCSprite.spriteWithSpriteFrame(frame);
		sprite.setAnchorPoint(anchorX, anchorY);
		sprite.setPosition(x, y);
		parent.addChild(sprite, 1);
		return sprite;
	}

	/**
	 * A text block across parent, centred, in its upper part; offsetY moves it up.
	 */
	protected LabelTTF createText(String text, CCNode parent, float offsetY) {
		CGSize size = parent.contentSize();
		LabelTTF label = LabelTTF.labelRect(text, size.width - 2 * TEXT_MARGIN, TEXT_HEIGHT, Paint.Align.CENTER,
				mScene.constants.fontBold, TEXT_SIZE);
		label.setAnchorPoint(0.5f, 0.5f);
		label.setPosition(size.width / 2f, size.height * TEXT_POS_Y + offsetY);
		label.setColor(90, 60, 0);
		parent.addChild(label, 2);
		return label;
	}
}
