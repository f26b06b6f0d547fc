// Stand-in for the engine's CCActionInstant, CCHide and CCShow (com.hg.android.cocos2d), written
// for this project: the engine itself is not in the repo. Semantics are cocos2d's.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/** An action of no duration: it acts in startWithTarget and is done at once. */
public class CCActionInstant extends CCAction.CCFiniteTimeAction {
    public CCActionInstant() {
    }

    public void init() {
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public void step(float dt) {
        update(1);
    }

    public static class CCHide extends CCActionInstant {
        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            ((CCNode) aTarget).setVisible(false);
        }
    }

    public static class CCShow extends CCActionInstant {
        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            ((CCNode) aTarget).setVisible(true);
        }
    }
}
