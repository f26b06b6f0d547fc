package com.hg.cloudsandsheep.cocos2dextensions;

import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

/**
 * Label factory. labelWithString sizes the label to its text; labelRect gives it fixed dimensions,
 * which it keeps when the text changes. The alignment and the outline colour only matter when the
 * text is drawn (the engine of this build draws nothing).
 */
public class LabelTTF extends CCLabelTTF {

	private float mRectWidth = -1f;
	private float mRectHeight = -1f;

	public static LabelTTF labelWithString(String text, Typeface font, int fontSize, ccColor3B outline) {
		LabelTTF result = new LabelTTF();
		result.initWithString(text, font, fontSize);
		return result;
	}

	public static LabelTTF labelRect(String text, float width, float height, Align alignment, Typeface font,
			int fontSize) {
		return labelRect(text, width, height, alignment, font, fontSize, null);
	}

	public static LabelTTF labelRect(String text, float width, float height, Align alignment, Typeface font,
			int fontSize, ccColor3B outline) {
		LabelTTF result = new LabelTTF();
		result.mRectWidth = width;
		result.mRectHeight = height;
		result.initWithString(text, font, fontSize);
		return result;
	}

	@Override
	public void setString(String text) {
		super.setString(text);
		// A rect label keeps its dimensions, whatever the length of its text.
		if (mRectWidth >= 0f) {
			setContentSize(mRectWidth, mRectHeight);
		}
	}
}
