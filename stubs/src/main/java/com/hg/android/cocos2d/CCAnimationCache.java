// Stand-in for the engine's CCAnimationCache (com.hg.android.cocos2d), written for this project:
// the engine itself is not in the repo.
package com.hg.android.cocos2d;

import java.util.HashMap;
import java.util.Map;

/** The shared store of animations by name. */
public class CCAnimationCache {
    private static CCAnimationCache shared;
    private final Map<String, CCAnimation> animations = new HashMap<>();

    public static synchronized CCAnimationCache sharedAnimationCache() {
        if (shared == null) {
            shared = new CCAnimationCache();
        }
        return shared;
    }

    public void addAnimation(CCAnimation a, String name) {
        animations.put(name, a);
    }

    public CCAnimation animationByName(String name) {
        return animations.get(name);
    }
}
