package app.config;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

public class BoundedDragHandler extends DragHandler {

	@Override
	protected boolean isValidDragPoint(float dx, float dy, float touchSensitivity) {
		// Only a quarter of the sensitivity becomes the side margin; the top keeps a fixed 5-unit
		// margin.
		touchSensitivity *= 0.25f;
		if (dx < touchSensitivity || dx > world.getWidth() - touchSensitivity) {
			return false;
		} else if (dy < 0	|| dy > world.getHeight() - 5.0f) {
			return false;
		}
		return true;
	}

	@Override
	protected void fillPoint(float dx, float dy, CGPoint drag) {
		drag.x = dx;
		drag.y = dy;
	}

}
