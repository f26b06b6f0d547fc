// Stand-in for the engine's CCActionEase and its nested eases (com.hg.android.cocos2d), written
// for this project: the engine itself is not in the repo. The curves are cocos2d's.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/** Runs an inner interval action over the same duration, with its time t reshaped by ease(t). */
public class CCActionEase extends CCActionInterval {
    protected CCActionInterval other;

    public static <T extends CCActionEase> T actionWithAction(Class<T> clazz, CCActionInterval a) {
        T e = create(clazz);
        e.initWithDuration(a.duration);
        e.other = a;
        return e;
    }

    float ease(float t) {
        return t;
    }

    @Override
    public void startWithTarget(NSObject aTarget) {
        super.startWithTarget(aTarget);
        other.startWithTarget(aTarget);
    }

    @Override
    public void stop() {
        other.stop();
        super.stop();
    }

    @Override
    public void update(float t) {
        other.update(ease(t));
    }

    /** The same ease around the inner action's reverse (the sine in/out eases swap). */
    @Override
    public CCActionInterval reverse() {
        return actionWithAction(getClass(), other.reverse());
    }

    public static class CCEaseSineIn extends CCActionEase {
        @Override
        float ease(float t) {
            return 1 - (float) Math.cos(t * Math.PI / 2);
        }

        @Override
        public CCActionInterval reverse() {
            return actionWithAction(CCEaseSineOut.class, other.reverse());
        }
    }

    public static class CCEaseSineOut extends CCActionEase {
        @Override
        float ease(float t) {
            return (float) Math.sin(t * Math.PI / 2);
        }

        @Override
        public CCActionInterval reverse() {
            return actionWithAction(CCEaseSineIn.class, other.reverse());
        }
    }

    public static class CCEaseSineInOut extends CCActionEase {
        @Override
        float ease(float t) {
            return -0.5f * ((float) Math.cos(Math.PI * t) - 1);
        }
    }

    /** Overshoots and settles, with cocos2d's default period 0.3. */
    public static class CCEaseElasticOut extends CCActionEase {
        private static final float PERIOD = 0.3f;

        @Override
        float ease(float t) {
            if (t == 0 || t == 1) {
                return t;
            }
            float s = PERIOD / 4;
            return (float) (Math.pow(2, -10 * t) * Math.sin((t - s) * Math.PI * 2 / PERIOD) + 1);
        }
    }

    public static class CCEaseBounceOut extends CCActionEase {
        @Override
        float ease(float t) {
            if (t < 1 / 2.75f) {
                return 7.5625f * t * t;
            } else if (t < 2 / 2.75f) {
                t -= 1.5f / 2.75f;
                return 7.5625f * t * t + 0.75f;
            } else if (t < 2.5f / 2.75f) {
                t -= 2.25f / 2.75f;
                return 7.5625f * t * t + 0.9375f;
            }
            t -= 2.625f / 2.75f;
            return 7.5625f * t * t + 0.984375f;
        }
    }
}
