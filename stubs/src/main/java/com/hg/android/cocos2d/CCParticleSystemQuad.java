// Stand-in for the engine (com.hg.android): the quad particle system (no vertices are kept).
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

public class CCParticleSystemQuad extends CCParticleSystem {

    public CCParticleSystemQuad() {
    }

    @Override
    public void updateQuadWithParticle(tCCParticle p, CGPoint newPos) {
    }
}
