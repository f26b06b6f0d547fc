// Stand-in for the engine (com.hg.android): cocos2d's macros.
package com.hg.android.cocos2d;

public class CCMacros {
    public static float CC_CONTENT_SCALE_FACTOR() {
        return CCDirector.ccContentScaleFactor();
    }
}
