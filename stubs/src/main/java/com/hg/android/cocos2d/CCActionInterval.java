// Stand-in for the engine's CCActionInterval and its nested actions (com.hg.android.cocos2d),
// written for this project: the engine itself is not in the repo. Semantics are cocos2d's.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

import java.util.ArrayList;
import java.util.List;

/** An action that runs over its duration: step(dt) adds to elapsed and calls update(elapsed/duration). */
public class CCActionInterval extends CCAction.CCFiniteTimeAction {
    protected float elapsed;

    public CCActionInterval() {
    }

    public static <T extends CCActionInterval> T actionWithDuration(Class<T> clazz, float d) {
        T a = create(clazz);
        a.initWithDuration(d);
        return a;
    }

    void initWithDuration(float d) {
        duration = d;
    }

    @Override
    public void startWithTarget(NSObject aTarget) {
        super.startWithTarget(aTarget);
        elapsed = 0;
    }

    @Override
    public void step(float dt) {
        elapsed += dt;
        update(duration > 0 ? Math.min(1f, elapsed / duration) : 1f);
    }

    @Override
    public boolean isDone() {
        return elapsed >= duration;
    }

    /**
     * Every subclass here except CCScaleBy and CCMoveBy inherits this throw. In cocos2d,
     * CCSequence, CCRotateBy, CCJumpBy, CCFadeIn, CCFadeOut, CCDelayTime and CCAnimate also return
     * a reverse action, so calling reverse on any of those fails in this stub but not in cocos2d.
     */
    public CCActionInterval reverse() {
        throw new UnsupportedOperationException(getClass().getName() + " has no reverse");
    }

    CCNode node() {
        return (CCNode) target;
    }

    CCRGBAProtocol rgba() {
        return target instanceof CCRGBAProtocol ? (CCRGBAProtocol) target : null;
    }

    /** Runs its actions one after another; each is started when its turn comes. */
    public static class CCSequence extends CCActionInterval {
        private CCFiniteTimeAction[] actions;
        private float[] ends;
        private int current;
        private boolean running;

        /** Null arguments (an ObjC-style nil terminator) are skipped. */
        public static CCSequence actions(CCFiniteTimeAction a, CCFiniteTimeAction... rest) {
            List<CCFiniteTimeAction> list = new ArrayList<>();
            if (a != null) {
                list.add(a);
            }
            if (rest != null) {
                for (CCFiniteTimeAction r : rest) {
                    if (r != null) {
                        list.add(r);
                    }
                }
            }
            CCSequence s = new CCSequence();
            s.actions = list.toArray(new CCFiniteTimeAction[0]);
            s.ends = new float[s.actions.length];
            float sum = 0;
            for (int i = 0; i < s.actions.length; i++) {
                sum += s.actions[i].duration;
                s.ends[i] = sum;
            }
            s.initWithDuration(sum);
            return s;
        }

        public static CCSequence actionOne(CCFiniteTimeAction a, CCFiniteTimeAction b) {
            return actions(a, b);
        }

        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            current = 0;
            running = false;
        }

        @Override
        public void update(float t) {
            float time = t >= 1 ? Float.POSITIVE_INFINITY : t * duration;
            while (current < actions.length && target != null) {
                CCFiniteTimeAction a = actions[current];
                float start = current == 0 ? 0 : ends[current - 1];
                if (time < start) {
                    return;
                }
                if (!running) {
                    running = true;
                    a.startWithTarget(target);
                    if (target == null) {
                        return; // the sub-action stopped this sequence (e.g. removed the node)
                    }
                }
                if (time < ends[current]) {
                    a.update((time - start) / (ends[current] - start));
                    return;
                }
                a.update(1);
                if (target == null) {
                    return; // stopped meanwhile; stop() has stopped a
                }
                running = false;
                current++;
                a.stop();
            }
        }

        @Override
        public void stop() {
            if (running && current < actions.length) {
                running = false;
                actions[current].stop();
            }
            super.stop();
        }
    }

    public static class CCScaleTo extends CCActionInterval {
        float endX, endY, startX, startY, deltaX, deltaY;

        public static <T extends CCScaleTo> T actionWithDuration(Class<T> clazz, float d, float s) {
            return actionWithDuration(clazz, d, s, s);
        }

        public static <T extends CCScaleTo> T actionWithDuration(Class<T> clazz, float d, float sx, float sy) {
            T a = create(clazz);
            a.initWithDuration(d);
            a.endX = sx;
            a.endY = sy;
            return a;
        }

        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            startX = node().scaleX();
            startY = node().scaleY();
            deltaX = endX - startX;
            deltaY = endY - startY;
        }

        @Override
        public void update(float t) {
            node().setScaleX(startX + deltaX * t);
            node().setScaleY(startY + deltaY * t);
        }
    }

    /** Scales by factors of the scale at start. */
    public static class CCScaleBy extends CCScaleTo {
        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            deltaX = startX * endX - startX;
            deltaY = startY * endY - startY;
        }

        @Override
        public CCActionInterval reverse() {
            return actionWithDuration(CCScaleBy.class, duration, 1 / endX, 1 / endY);
        }
    }

    /** Shows the animation's frames one after another over the duration. */
    public static class CCAnimate extends CCActionInterval {
        CCAnimation animation;
        boolean restoreOriginalFrame;
        CCSpriteFrame originalFrame;

        public static <T extends CCAnimate> T actionWithAnimation(Class<T> clazz, CCAnimation a) {
            return actionWithAnimation(clazz, a, true);
        }

        public static <T extends CCAnimate> T actionWithAnimation(Class<T> clazz, CCAnimation a, boolean restore) {
            return actionWithDuration(clazz, a.frames().size() * a.delay(), a, restore);
        }

        public static <T extends CCAnimate> T actionWithDuration(Class<T> clazz, float d, CCAnimation a, boolean restore) {
            T an = create(clazz);
            an.initWithDuration(d);
            an.animation = a;
            an.restoreOriginalFrame = restore;
            return an;
        }

        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            originalFrame = aTarget instanceof CCSprite ? ((CCSprite) aTarget).displayedFrame() : null;
        }

        @Override
        public void stop() {
            if (restoreOriginalFrame && originalFrame != null && target instanceof CCSprite) {
                ((CCSprite) target).setDisplayFrame(originalFrame);
            }
            super.stop();
        }

        @Override
        public void update(float t) {
            List<CCSpriteFrame> frames = animation.frames();
            int n = frames.size();
            if (n == 0 || !(target instanceof CCSprite)) {
                return;
            }
            int i = Math.min((int) (t * n), n - 1);
            CCSprite sprite = (CCSprite) target;
            CCSpriteFrame frame = frames.get(i);
            if (sprite.displayedFrame() != frame) {
                sprite.setDisplayFrame(frame);
            }
        }
    }

    public static class CCMoveTo extends CCActionInterval {
        float endX, endY, startX, startY, deltaX, deltaY;

        public static <T extends CCMoveTo> T actionWithDuration(Class<T> clazz, float d, float x, float y) {
            T a = create(clazz);
            a.initWithDuration(d);
            a.endX = x;
            a.endY = y;
            return a;
        }

        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            startX = node().position.x;
            startY = node().position.y;
            deltaX = endX - startX;
            deltaY = endY - startY;
        }

        @Override
        public void update(float t) {
            node().setPosition(startX + deltaX * t, startY + deltaY * t);
        }
    }

    /** Moves by (x, y) from the position at start. */
    public static class CCMoveBy extends CCMoveTo {
        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            deltaX = endX;
            deltaY = endY;
        }

        @Override
        public CCActionInterval reverse() {
            return actionWithDuration(CCMoveBy.class, duration, -endX, -endY);
        }
    }

    public static class CCFadeOut extends CCActionInterval {
        @Override
        public void update(float t) {
            if (rgba() != null) {
                rgba().setOpacity((int) (255 * (1 - t)));
            }
        }
    }

    public static class CCFadeIn extends CCActionInterval {
        @Override
        public void update(float t) {
            if (rgba() != null) {
                rgba().setOpacity((int) (255 * t));
            }
        }
    }

    public static class CCFadeTo extends CCActionInterval {
        int toOpacity, fromOpacity;

        public static <T extends CCFadeTo> T actionWithDuration(Class<T> clazz, float d, int opacity) {
            T a = create(clazz);
            a.initWithDuration(d);
            a.toOpacity = opacity;
            return a;
        }

        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            fromOpacity = rgba() != null ? rgba().opacity() : 255;
        }

        @Override
        public void update(float t) {
            if (rgba() != null) {
                rgba().setOpacity((int) (fromOpacity + (toOpacity - fromOpacity) * t));
            }
        }
    }

    /** Does nothing for its duration. */
    public static class CCDelayTime extends CCActionInterval {
    }

    public static class CCRotateBy extends CCActionInterval {
        float angle, startAngle;

        public static <T extends CCRotateBy> T actionWithDuration(Class<T> clazz, float d, float angle) {
            T a = create(clazz);
            a.initWithDuration(d);
            a.angle = angle;
            return a;
        }

        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            startAngle = node().rotation();
        }

        @Override
        public void update(float t) {
            node().setRotation(startAngle + angle * t);
        }
    }

    /** Rotates to an angle the short way round. */
    public static class CCRotateTo extends CCActionInterval {
        float dstAngle, startAngle, diffAngle;

        public static <T extends CCRotateTo> T actionWithDuration(Class<T> clazz, float d, float angle) {
            T a = create(clazz);
            a.initWithDuration(d);
            a.dstAngle = angle;
            return a;
        }

        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            startAngle = node().rotation() % 360f;
            diffAngle = dstAngle - startAngle;
            if (diffAngle > 180) {
                diffAngle -= 360;
            }
            if (diffAngle < -180) {
                diffAngle += 360;
            }
        }

        @Override
        public void update(float t) {
            node().setRotation(startAngle + diffAngle * t);
        }
    }

    /** Moves by (x, y) in the given number of parabolic jumps of the given height. */
    public static class CCJumpBy extends CCActionInterval {
        float deltaX, deltaY, height, startX, startY;
        int jumps;

        public static <T extends CCJumpBy> T actionWithDuration(Class<T> clazz, float d, float x, float y, float h, int jumps) {
            T a = create(clazz);
            a.initWithDuration(d);
            a.deltaX = x;
            a.deltaY = y;
            a.height = h;
            a.jumps = jumps;
            return a;
        }

        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            startX = node().position.x;
            startY = node().position.y;
        }

        @Override
        public void update(float t) {
            float frac = (t * jumps) % 1f;
            float y = height * 4 * frac * (1 - frac) + deltaY * t;
            node().setPosition(startX + deltaX * t, startY + y);
        }
    }

    public static class CCTintTo extends CCActionInterval {
        int toR, toG, toB, fromR, fromG, fromB;

        public static <T extends CCTintTo> T actionWithDuration(Class<T> clazz, float d, int r, int g, int b) {
            T a = create(clazz);
            a.initWithDuration(d);
            a.toR = r;
            a.toG = g;
            a.toB = b;
            return a;
        }

        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            ccColor3B c = rgba() != null ? rgba().color() : null;
            fromR = c != null ? c.r : 255;
            fromG = c != null ? c.g : 255;
            fromB = c != null ? c.b : 255;
        }

        @Override
        public void update(float t) {
            if (rgba() != null) {
                rgba().setColor((int) (fromR + (toR - fromR) * t), (int) (fromG + (toG - fromG) * t),
                        (int) (fromB + (toB - fromB) * t));
            }
        }
    }
}
