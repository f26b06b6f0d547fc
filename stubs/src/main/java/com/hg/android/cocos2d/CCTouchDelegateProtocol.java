// Stand-in for the engine (com.hg.android): the touch delegate protocol.
package com.hg.android.cocos2d;

import com.hg.android.cocos2d.support.UITouch;

public class CCTouchDelegateProtocol {

    public interface CCTargetedTouchDelegate {
        boolean ccTouchBegan(UITouch touch);

        void ccTouchMoved(UITouch touch);

        void ccTouchEnded(UITouch touch);

        void ccTouchCancelled(UITouch touch);
    }
}
