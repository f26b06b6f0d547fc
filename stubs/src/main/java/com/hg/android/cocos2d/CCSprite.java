// Stand-in for the engine (com.hg.android): a node showing a sprite frame; colour and opacity are
// kept as state (nothing is drawn).
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

public class CCSprite extends CCNode implements CCProtocols.CCRGBAProtocol {
    private CCSpriteFrame displayedFrame;
    private CCTexture2D texture;
    private final CGRect textureRect = new CGRect();
    private boolean textureRectRotated;
    private final ccColor3B color = new ccColor3B(255, 255, 255);
    private int opacity = 255;
    private boolean opacityModifyRGB = true;
    private int honorParentTransform = 7;

    public CCSprite() {
        setAnchorPoint(0.5f, 0.5f);
    }

    /** A sprite showing the frame; an empty sprite (size 0) when the frame is null. */
    public static CCSprite spriteWithSpriteFrame(CCSpriteFrame f) {
        CCSprite s = new CCSprite();
        s.initWithSpriteFrame(f);
        return s;
    }

    /** A sprite showing the named frame; an empty sprite (size 0) when no loaded sheet has it. */
    public static CCSprite spriteWithSpriteFrameName(String name) {
        CCSprite s = new CCSprite();
        s.initWithSpriteFrameName(name);
        return s;
    }

    public void initWithSpriteFrame(CCSpriteFrame f) {
        if (f == null) {
            displayedFrame = null;
            texture = null;
            textureRect.set(0, 0, 0, 0);
            setContentSize(0, 0);
            return;
        }
        setDisplayFrame(f);
    }

    public void initWithSpriteFrameName(String name) {
        initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
    }

    public void setDisplayFrame(CCSpriteFrame f) {
        displayedFrame = f;
        if (f != null) {
            texture = f.texture();
            setTextureRectInPixels(f.rectInPixels(), f.rotated(), f.originalSizeInPixels());
        }
    }

    public CCSpriteFrame displayedFrame() {
        return displayedFrame;
    }

    public void setTextureRectInPixels(CGRect r, boolean rotated, CGSize s) {
        textureRect.set(r.origin.x, r.origin.y, r.size.width, r.size.height);
        textureRectRotated = rotated;
        float f = CCDirector.ccContentScaleFactor();
        setContentSize(s.width / f, s.height / f);
    }

    public void setTexture(CCTexture2D t) {
        texture = t;
    }

    /** Texture coordinates of the rect (nothing to compute: nothing is drawn). */
    public void updateTextureCoords(CGRect r) {
    }

    public void setHonorParentTransform(int flags) {
        honorParentTransform = flags;
    }

    @Override
    public ccColor3B color() {
        return new ccColor3B(color);
    }

    @Override
    public void setColor(ccColor3B c) {
        color.set(c);
    }

    @Override
    public void setColor(int r, int g, int b) {
        color.set(r, g, b);
    }

    @Override
    public int opacity() {
        return opacity;
    }

    @Override
    public void setOpacity(int o) {
        opacity = o;
    }

    @Override
    public void setOpacityModifyRGB(boolean b) {
        opacityModifyRGB = b;
    }
}
