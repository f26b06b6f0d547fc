// Stand-in for the engine's CCAnimation (com.hg.android.cocos2d), written for this project: the
// engine itself is not in the repo.
package com.hg.android.cocos2d;

import java.util.ArrayList;

/** A list of sprite frames and the delay between them, played by CCAnimate. */
public class CCAnimation {
    private final ArrayList<CCSpriteFrame> frames = new ArrayList<>();
    private float delay;

    public CCAnimation() {
    }

    public static <T extends CCAnimation> T animation(Class<T> clazz) {
        return CCAction.create(clazz);
    }

    public static <T extends CCAnimation> T animationWithFrames(Class<T> clazz, ArrayList<CCSpriteFrame> frames) {
        return animationWithFrames(clazz, frames, 0);
    }

    public static <T extends CCAnimation> T animationWithFrames(Class<T> clazz, ArrayList<CCSpriteFrame> frames, float delay) {
        T a = CCAction.create(clazz);
        if (frames != null) {
            a.frames().addAll(frames);
        }
        a.setDelay(delay);
        return a;
    }

    public ArrayList<CCSpriteFrame> frames() {
        return frames;
    }

    public void addFrame(CCSpriteFrame f) {
        frames.add(f);
    }

    public void setDelay(float d) {
        delay = d;
    }

    float delay() {
        return delay;
    }

    public void retain() {
    }
}
