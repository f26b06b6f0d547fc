// Stand-in for the engine (com.hg.android): the scene-graph node, with cocos2d's semantics
// (children ordered by z, node space with its origin at the bottom-left of the content box,
// actions and the per-frame update run through CCDirector / CCScheduler). Draws nothing.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

public class CCNode extends NSObject {
    public CGPoint position = new CGPoint();
    public boolean visible_ = true;
    public ArrayList<CCNode> children_ = new ArrayList<>();
    public CCNode parent_;

    private final CGPoint anchorPoint = new CGPoint();
    private final CGSize contentSize = new CGSize();
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;
    private int zOrder;
    private int tag = -1;
    private boolean running;
    /** false for scenes and layers: they scale and rotate around the anchor but sit with their corner at position. */
    boolean relativeAnchorPoint = true;

    public CCNode() {
    }

    public static <T extends CCNode> T node(Class<T> clazz) {
        T n = newInstance(clazz);
        n.init();
        return n;
    }

    static <T> T newInstance(Class<T> clazz) {
        try {
            java.lang.reflect.Constructor<T> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
        }
    }

    public void init() {
    }

    // ---- children ----

    public void addChild(CCNode child) {
        addChild(child, child.zOrder, child.tag);
    }

    public void addChild(CCNode child, int z) {
        addChild(child, z, child.tag);
    }

    public void addChild(CCNode child, int z, int tag) {
        // A child that already has a parent is taken from that parent and moved here; cocos2d
        // instead asserts that the child has no parent yet.
        if (child.parent_ != null) {
            child.parent_.removeChild(child, false);
        }
        child.tag = tag;
        insertChild(child, z);
        child.parent_ = this;
        if (running) {
            child.onEnter();
            child.onEnterTransitionDidFinish();
        }
    }

    private void insertChild(CCNode child, int z) {
        child.zOrder = z;
        int i = children_.size();
        while (i > 0 && children_.get(i - 1).zOrder > z) {
            i--;
        }
        children_.add(i, child);
    }

    public void reorderChild(CCNode child, int z) {
        if (children_.remove(child)) {
            insertChild(child, z);
        }
    }

    public void removeChild(CCNode child, boolean cleanup) {
        if (child == null || !children_.contains(child)) {
            return;
        }
        if (running) {
            child.onExit();
        }
        if (cleanup) {
            child.cleanup();
        }
        child.parent_ = null;
        children_.remove(child);
    }

    public void removeFromParentAndCleanup(boolean cleanup) {
        if (parent_ != null) {
            parent_.removeChild(this, cleanup);
        }
    }

    public void removeAllChildrenWithCleanup(boolean cleanup) {
        for (CCNode c : new ArrayList<>(children_)) {
            removeChild(c, cleanup);
        }
    }

    public CCNode getChildByTag(int tag) {
        // Tag -1, the default of an untagged node, is searched like any other tag and matches the
        // first untagged child; cocos2d asserts that this invalid tag is not asked for.
        for (CCNode c : children_) {
            if (c.tag == tag) {
                return c;
            }
        }
        return null;
    }

    public ArrayList<CCNode> children() {
        return children_;
    }

    public CCNode parent() {
        return parent_;
    }

    // ---- geometry ----

    public CGPoint anchorPoint() {
        return anchorPoint;
    }

    public void setAnchorPoint(float x, float y) {
        anchorPoint.set(x, y);
    }

    public void setAnchorPoint(CGPoint p) {
        anchorPoint.set(p);
    }

    public CGSize contentSize() {
        return contentSize;
    }

    public CGSize contentSizeInPixels() {
        CGSize s = new CGSize();
        float f = CCDirector.ccContentScaleFactor();
        s.set(contentSize.width * f, contentSize.height * f);
        return s;
    }

    public void setContentSize(float w, float h) {
        contentSize.set(w, h);
    }

    public void setContentSize(CGSize s) {
        contentSize.set(s);
    }

    public void setPosition(CGPoint p) {
        position.set(p);
    }

    public void setPosition(float x, float y) {
        position.set(x, y);
    }

    public float rotation() {
        return rotation;
    }

    public void setRotation(float r) {
        rotation = r;
    }

    /** Like cocos2d, the uniform scale is scaleX (they are meant to be equal when it is asked for). */
    public float scale() {
        // Unequal scaleX and scaleY give scaleX here without complaint; cocos2d asserts that the
        // two are equal.
        return scaleX;
    }

    public void setScale(float s) {
        scaleX = s;
        scaleY = s;
    }

    public float scaleX() {
        return scaleX;
    }

    public void setScaleX(float s) {
        scaleX = s;
    }

    public float scaleY() {
        return scaleY;
    }

    public void setScaleY(float s) {
        scaleY = s;
    }

    public boolean visible() {
        return visible_;
    }

    public void setVisible(boolean v) {
        visible_ = v;
    }

    /** Maps a point of this node's space into its parent's space (cocos2d's nodeToParentTransform). */
    private void toParent(float[] p) {
        float ax = anchorPoint.x * contentSize.width;
        float ay = anchorPoint.y * contentSize.height;
        float x = (p[0] - ax) * scaleX;
        float y = (p[1] - ay) * scaleY;
        double a = -Math.toRadians(rotation);
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);
        p[0] = x * c - y * s + position.x + (relativeAnchorPoint ? 0 : ax);
        p[1] = x * s + y * c + position.y + (relativeAnchorPoint ? 0 : ay);
    }

    private void fromParent(float[] p) {
        float ax = anchorPoint.x * contentSize.width;
        float ay = anchorPoint.y * contentSize.height;
        float x = p[0] - position.x - (relativeAnchorPoint ? 0 : ax);
        float y = p[1] - position.y - (relativeAnchorPoint ? 0 : ay);
        double a = Math.toRadians(rotation);
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);
        float rx = x * c - y * s;
        float ry = x * s + y * c;
        p[0] = rx / scaleX + ax;
        p[1] = ry / scaleY + ay;
    }

    public CGPoint convertToWorldSpace(CGPoint p) {
        float[] v = {p.x, p.y};
        for (CCNode n = this; n != null; n = n.parent_) {
            n.toParent(v);
        }
        CGPoint r = new CGPoint();
        r.set(v[0], v[1]);
        return r;
    }

    public CGPoint convertToNodeSpace(CGPoint p) {
        ArrayList<CCNode> chain = new ArrayList<>();
        for (CCNode n = this; n != null; n = n.parent_) {
            chain.add(0, n);
        }
        float[] v = {p.x, p.y};
        for (CCNode n : chain) {
            n.fromParent(v);
        }
        CGPoint r = new CGPoint();
        r.set(v[0], v[1]);
        return r;
    }

    /** World space with the y axis flipped (origin top-left), like cocos2d's convertToUI. */
    public CGPoint convertToWindowSpace(CGPoint p) {
        CGPoint w = convertToWorldSpace(p);
        w.y = CCDirector.sharedDirector().winSize().height - w.y;
        return w;
    }

    // ---- actions and scheduling ----

    public void runAction(CCAction a) {
        CCDirector.sharedDirector().addAction(a, this);
    }

    public void stopAction(CCAction a) {
        CCDirector.sharedDirector().stopAction(a);
    }

    public void stopActionByTag(int tag) {
        CCAction a = getActionByTag(tag);
        if (a != null) {
            CCDirector.sharedDirector().stopAction(a);
        }
    }

    public void stopAllActions() {
        CCDirector.sharedDirector().stopAllActions(this);
    }

    public CCAction getActionByTag(int tag) {
        return CCDirector.sharedDirector().actionByTag(this, tag);
    }

    public int numberOfRunningActions() {
        return CCDirector.sharedDirector().numberOfActions(this);
    }

    public void scheduleUpdate() {
        CCScheduler.sharedScheduler().scheduleUpdate(this);
    }

    public void unscheduleUpdate() {
        CCScheduler.sharedScheduler().unscheduleUpdate(this);
    }

    public void update(float dt) {
    }

    public void retain() {
    }

    // ---- life cycle ----

    boolean isRunning() {
        return running;
    }

    public void onEnter() {
        for (CCNode c : new ArrayList<>(children_)) {
            c.onEnter();
        }
        running = true;
    }

    public void onEnterTransitionDidFinish() {
        for (CCNode c : new ArrayList<>(children_)) {
            c.onEnterTransitionDidFinish();
        }
    }

    public void onExit() {
        running = false;
        for (CCNode c : new ArrayList<>(children_)) {
            c.onExit();
        }
    }

    public void cleanup() {
        stopAllActions();
        unscheduleUpdate();
        for (CCNode c : new ArrayList<>(children_)) {
            c.cleanup();
        }
    }

    // ---- drawing (none) ----

    public void draw() {
    }

    /** Walks the tree like cocos2d (z < 0, this node, z >= 0); nothing is drawn. */
    public void visit() {
        if (!visible_) {
            return;
        }
        ArrayList<CCNode> list = new ArrayList<>(children_);
        int i = 0;
        for (; i < list.size() && list.get(i).zOrder < 0; i++) {
            list.get(i).visit();
        }
        draw();
        for (; i < list.size(); i++) {
            list.get(i).visit();
        }
    }
}
