// Stand-in for the engine (com.hg.android): scene transitions. A transition shows its in-scene
// once its duration has passed (nothing is drawn in between).
package com.hg.android.cocos2d;

import com.hg.android.cocos2d.CCTypes.ccColor3B;

public class CCTransition {

    public static class CCTransitionScene extends CCScene {
        protected CCScene inScene;
        protected CCScene outScene;
        protected float duration;
        private float elapsed;
        private boolean finished;
        private boolean cleanupOutScene;

        public CCTransitionScene() {
        }

        public static <T extends CCTransitionScene> T transitionWithDuration(Class<T> clazz, float d, CCScene s) {
            T t = newInstance(clazz);
            t.initWithDuration(d, s);
            return t;
        }

        /** cocos2d's initWithDuration:scene: the out-scene is the director's running scene. */
        public void initWithDuration(float d, CCScene s) {
            duration = d;
            inScene = s;
            outScene = CCDirector.sharedDirector().runningScene();
            elapsed = 0;
            finished = false;
        }

        @Override
        public void onEnter() {
            super.onEnter();
            if (inScene != null) {
                inScene.onEnter();
            }
        }

        @Override
        public void onExit() {
            super.onExit();
            if (outScene != null) {
                outScene.onExit();
            }
            if (inScene != null) {
                inScene.onEnterTransitionDidFinish();
            }
        }

        @Override
        public void cleanup() {
            super.cleanup();
            if (cleanupOutScene && outScene != null) {
                outScene.cleanup();
            }
        }

        /** Called by the director each frame while this transition is the running scene. */
        void advance(float dt) {
            elapsed += dt;
            if (elapsed >= duration) {
                finish();
            }
        }

        /** Ends the transition: the director shows the in-scene (from the next frame on). */
        public void finish() {
            if (finished) {
                return;
            }
            finished = true;
            CCDirector d = CCDirector.sharedDirector();
            cleanupOutScene = d.sendCleanupToScene();
            d.replaceScene(inScene);
        }
    }

    public static class CCTransitionFade extends CCTransitionScene {
        private final ccColor3B color = new ccColor3B();

        public CCTransitionFade() {
        }

        public static <T extends CCTransitionFade> T transitionWithDuration(Class<T> clazz, float d, CCScene s, ccColor3B c) {
            T t = newInstance(clazz);
            ((CCTransitionFade) t).color.set(c);
            t.initWithDuration(d, s);
            return t;
        }
    }
}
