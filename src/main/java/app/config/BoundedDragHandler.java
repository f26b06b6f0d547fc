package app.config;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.shop.ControlSchemeArea;

/**
 * Drops an item anywhere on the pasture: the bounds only, no solid objects in the way.
 */

public class BoundedDragHandler extends ControlSchemeArea {

	@Override
	protected boolean canBePlaced(float dx, float dy, float touchSensitivity) {
		// Only a quarter of the sensitivity becomes the side margin; the top keeps a fixed 5-unit
		// margin.
		touchSensitivity *= 0.25f;
		if (dx < touchSensitivity || dx > mScene.getPastureWidth() - touchSensitivity) {
			return false;
		} else if (dy < 0	|| dy > mScene.getPastureScreenHeight() - 5.0f) {
			return false;
		}
		return true;
	}

	@Override
	protected void makeBestSpawnPosition(float dx, float dy, CGPoint drag) {
		drag.x = dx;
		drag.y = dy;
	}

}
