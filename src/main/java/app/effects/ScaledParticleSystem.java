/*
 * Quad particle system that shifts the drawn position of particles lying below the source position
 * by a horizontal offset scaled by the content scale factor.
 */
package app.effects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCParticleSystemQuad;

/**
 * Shifts particles below the source position horizontally by a scaled offset.
 */
public class ScaledParticleSystem extends CCParticleSystemQuad {
	private float offsetX = 0;

	public void setOffsetX(float offsetX) {
		// The offset is stored already scaled, so 5 with a factor of 2 is stored as 10.
		this.offsetX = offsetX * CCMacros.CC_CONTENT_SCALE_FACTOR();
	}

	@Override
	public void updateQuadWithParticle(CCParticleSystem.tCCParticle particle, CGGeometry.CGPoint newPosition) {
		// Only the position passed on for drawing moves, and particle.pos itself is left
		// unchanged.
		if (particle.pos.y < sourcePosition.y) {
			newPosition.x += offsetX;
		}
		super.updateQuadWithParticle(particle, newPosition);
	}
}
