// Stand-in for the engine (com.hg.android): a texture, reduced to its size (nothing is uploaded).
package com.hg.android.cocos2d;

import android.graphics.Bitmap;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;

public class CCTexture2D {
    public enum Texture2DPixelFormat {
        kTexture2DPixelFormat_RGBA8888,
        kTexture2DPixelFormat_RGBA4444
    }

    private static Texture2DPixelFormat sDefaultFormat = Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888;
    private static int sNextName = 1;

    /**
     * Names are a counter from 1 in creation order, not texture names generated by OpenGL as in
     * cocos2d.
     */
    private final int name = sNextName++;
    private final Texture2DPixelFormat format = sDefaultFormat;
    private int width;
    private int height;

    public CCTexture2D() {
    }

    CCTexture2D(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static void setDefaultAlphaPixelFormat(Texture2DPixelFormat f) {
        sDefaultFormat = f;
    }

    public void initWithImage(Bitmap b) {
        width = b.getWidth();
        height = b.getHeight();
    }

    public int pixelsWide() {
        return width;
    }

    public int pixelsHigh() {
        return height;
    }

    public CGSize contentSizeInPixels() {
        CGSize s = new CGSize();
        s.set(width, height);
        return s;
    }

    public int name() {
        return name;
    }
}
