// Stand-in for the engine (com.hg.android): a text label; its content size is measured with Paint.
package com.hg.android.cocos2d;

import android.graphics.Paint;
import android.graphics.Typeface;

public class CCLabelTTF extends CCSprite implements CCProtocols.CCLabelProtocol {
    private String string = "";
    private Typeface font = Typeface.DEFAULT;
    private float fontSize = 12f;

    public CCLabelTTF() {
    }

    public static CCLabelTTF labelWithString(String s, Typeface font, float size) {
        CCLabelTTF l = new CCLabelTTF();
        l.initWithString(s, font, size);
        return l;
    }

    /** Sets text, font and size at once (for labels made by subclasses). */
    public void initWithString(String s, Typeface font, float size) {
        this.font = font != null ? font : Typeface.DEFAULT;
        this.fontSize = size;
        setString(s);
    }

    @Override
    public void setString(String s) {
        string = s != null ? s : "";
        Paint p = new Paint();
        p.setTypeface(font);
        p.setTextSize(fontSize);
        Paint.FontMetrics fm = p.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float width = 0;
        String[] lines = string.split("\n", -1);
        for (String line : lines) {
            width = Math.max(width, p.measureText(line));
        }
        if (lineHeight <= 0) {
            // Paint without font support (e.g. Robolectric's legacy graphics) measures nothing:
            // estimate from the font size.
            lineHeight = fontSize * 1.2f;
            width = 0;
            for (String line : lines) {
                width = Math.max(width, line.length() * fontSize * 0.55f);
            }
        }
        setContentSize((float) Math.ceil(width), (float) Math.ceil(lineHeight * lines.length));
    }

    /** The label's text (for the launcher's screen dump). */
    public String string() {
        return string;
    }
}
