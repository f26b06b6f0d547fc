// Stand-in for the engine (com.hg.android): one touch, in view coordinates (origin top-left).
package com.hg.android.cocos2d.support;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

public class UITouch {
    private final int pointerId;
    private final CGPoint location = new CGPoint();
    private final CGPoint previous = new CGPoint();

    public UITouch(int pointerId, float x, float y) {
        this.pointerId = pointerId;
        location.set(x, y);
        previous.set(x, y);
    }

    /** Moves the touch; the old location becomes the previous one. */
    public void moveTo(float x, float y) {
        previous.set(location);
        location.set(x, y);
    }

    public int getPointerID() {
        return pointerId;
    }

    public CGPoint locationInView() {
        return new CGPoint(location);
    }

    public CGPoint previousLocationInView() {
        return new CGPoint(previous);
    }
}
