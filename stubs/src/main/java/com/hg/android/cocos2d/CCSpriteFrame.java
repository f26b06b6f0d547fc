// Stand-in for the engine (com.hg.android): a named rectangle of a texture.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

public class CCSpriteFrame {
    private final String name;
    private final CCTexture2D texture;
    private final CGRect rect;
    private final boolean rotated;
    private final CGPoint offset;
    private final CGSize originalSize;

    CCSpriteFrame(String name, CCTexture2D texture, CGRect rect, boolean rotated, CGPoint offset, CGSize originalSize) {
        this.name = name;
        this.texture = texture;
        this.rect = rect;
        this.rotated = rotated;
        this.offset = offset;
        this.originalSize = originalSize;
    }

    /** The frame's name in its sheet (for the launcher's screen dump). */
    public String name() {
        return name;
    }

    public CCTexture2D texture() {
        return texture;
    }

    public CGRect rect() {
        float f = CCDirector.ccContentScaleFactor();
        CGRect r = new CGRect();
        r.set(rect.origin.x / f, rect.origin.y / f, rect.size.width / f, rect.size.height / f);
        return r;
    }

    public CGRect rectInPixels() {
        CGRect r = new CGRect();
        r.set(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
        return r;
    }

    public boolean rotated() {
        return rotated;
    }

    public CGPoint offsetInPixels() {
        return new CGPoint(offset);
    }

    public CGSize originalSizeInPixels() {
        CGSize s = new CGSize();
        s.set(originalSize);
        return s;
    }
}
