// Stand-in for the engine's CCAction (com.hg.android.cocos2d), written for this project: the
// engine itself is not in the repo. Members are the ones the game uses; semantics are cocos2d's.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.lang.reflect.Constructor;

/**
 * Base of all actions. A node's runAction calls startWithTarget, the director then calls step(dt)
 * each frame until isDone(), and then stop().
 */
public class CCAction extends NSObject {
    /** The node the action runs on, set by startWithTarget and cleared by stop. */
    protected NSObject target;
    private int tag = -1;

    public CCAction() {
    }

    /** Creates an instance of the given (sub)class through its no-arg constructor. */
    static <T> T create(Class<T> clazz) {
        try {
            Constructor<T> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot instantiate " + clazz.getName(), e);
        }
    }

    public static <T extends CCAction> T action(Class<T> clazz) {
        return create(clazz);
    }

    public void startWithTarget(NSObject aTarget) {
        target = aTarget;
    }

    public void step(float dt) {
    }

    public boolean isDone() {
        return true;
    }

    public void stop() {
        target = null;
    }

    public int tag() {
        return tag;
    }

    public void setTag(int aTag) {
        tag = aTag;
    }

    protected void copy(Object original) {
        tag = ((CCAction) original).tag;
    }

    /** An action with a duration (0 for instant actions); update(t) gets t in 0..1. */
    public static class CCFiniteTimeAction extends CCAction {
        protected float duration;

        public CCFiniteTimeAction() {
        }

        public void update(float t) {
        }
    }

    /** Repeats its inner interval action forever; never done. */
    public static class CCRepeatForever extends CCAction {
        CCActionInterval other;

        public static <T extends CCRepeatForever> T actionWithAction(Class<T> clazz, CCActionInterval a) {
            T r = create(clazz);
            r.other = a;
            return r;
        }

        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            other.startWithTarget(aTarget);
        }

        @Override
        public void step(float dt) {
            other.step(dt);
            // Restarts the inner action and hands it the time left over past its end.
            while (target != null && other.isDone()) {
                float over = other.elapsed - other.duration;
                other.startWithTarget(target);
                if (other.duration <= 0) {
                    break;
                }
                other.step(Math.max(0, over));
            }
        }

        @Override
        public boolean isDone() {
            return false;
        }

        @Override
        public void stop() {
            other.stop();
            super.stop();
        }
    }
}
