// Stand-in for the engine (com.hg.android): points, sizes, rectangles.
package com.hg.android.CoreGraphics;

public class CGGeometry {

    public static class CGPoint {
        public float x;
        public float y;

        public CGPoint() {
        }

        public CGPoint(CGPoint p) {
            set(p);
        }

        public void set(CGPoint p) {
            x = p.x;
            y = p.y;
        }

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "(" + x + ", " + y + ")";
        }
    }

    public static class CGSize {
        public float width;
        public float height;

        public CGSize() {
        }

        public void set(CGSize s) {
            width = s.width;
            height = s.height;
        }

        public void set(float w, float h) {
            width = w;
            height = h;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    public static class CGRect {
        public CGPoint origin = new CGPoint();
        public CGSize size = new CGSize();

        public CGRect() {
        }

        public void set(float x, float y, float w, float h) {
            origin.set(x, y);
            size.set(w, h);
        }
    }

    public static CGPoint CGPointMake(float x, float y) {
        CGPoint p = new CGPoint();
        p.set(x, y);
        return p;
    }

    public static CGSize CGSizeMake(float w, float h) {
        CGSize s = new CGSize();
        s.set(w, h);
        return s;
    }

    public static CGRect CGRectMake(float x, float y, float w, float h) {
        CGRect r = new CGRect();
        r.set(x, y, w, h);
        return r;
    }

    /** cocos2d's null rect is the one at infinity; a missing rect counts as null too. */
    public static boolean CGRectIsNull(CGRect r) {
        return r == null || Float.isInfinite(r.origin.x) || Float.isInfinite(r.origin.y);
    }
}
