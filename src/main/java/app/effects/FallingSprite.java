/*
 * Drops an effect sprite from frame set 12 at 0.75 scale from its height offset, with constant
 * acceleration, and removes it on reaching the ground.
 */
package app.effects;

import com.hg.cloudsandsheep.scenes.PastureScene;

public class FallingSprite extends PositionedSprite {

	private float velocityY = -150;

	public FallingSprite(PastureScene layer) {
		super(layer, 12);
		baseScale = 0.75f;
	}

	@Override
	public void update(float dt) {
		elapsed += dt;

		velocityY += -75 * dt;
		heightOffset += velocityY * dt;
		if (heightOffset <= 0) {
			removeFromParentAndCleanup(true);
			unscheduleUpdate();
            stopAllActions();
		} else {
			forcePositionUpdate();
		}
	}
}
