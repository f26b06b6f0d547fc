// Stand-in for the engine (com.hg.android): a scene (root node, window-sized); keys reach the running scene.
package com.hg.android.cocos2d;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;

public class CCScene extends CCNode {

    public CCScene() {
        relativeAnchorPoint = false;
        setAnchorPoint(0.5f, 0.5f);
        CGSize s = CCDirector.sharedDirector().winSize();
        setContentSize(s.width, s.height);
    }

    public boolean ccKeyDown(KeyEvent e, int keyCode) {
        return false;
    }

    public void ccKeyUp(KeyEvent e, int keyCode) {
    }
}
