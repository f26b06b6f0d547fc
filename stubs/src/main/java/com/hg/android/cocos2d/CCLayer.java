// Stand-in for the engine (com.hg.android): a layer (window-sized node) and the coloured layer.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCTypes.ccColor4B;

public class CCLayer extends CCNode {

    public CCLayer() {
        relativeAnchorPoint = false;
        setAnchorPoint(0.5f, 0.5f);
        CGSize s = CCDirector.sharedDirector().winSize();
        setContentSize(s.width, s.height);
    }

    public static class CCLayerColor extends CCLayer {
        /**
         * The colour is kept only in this private field, with no color or opacity accessors,
         * unlike cocos2d's CCLayerColor, which exposes both.
         */
        private ccColor4B color = new ccColor4B(0, 0, 0, 0);

        public CCLayerColor() {
        }

        public static <T extends CCLayerColor> T layerWithColor(Class<T> clazz, ccColor4B c) {
            CGSize s = CCDirector.sharedDirector().winSize();
            return layerWithColor(clazz, c, s.width, s.height);
        }

        public static <T extends CCLayerColor> T layerWithColor(Class<T> clazz, ccColor4B c, float w, float h) {
            T l = newInstance(clazz);
            ((CCLayerColor) l).color = new ccColor4B(c.r, c.g, c.b, c.a);
            l.setContentSize(w, h);
            l.init();
            return l;
        }
    }
}
