package app.config;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import java.util.ArrayList;

import app.actions.FallenLog;
import app.actions.Sheep;
import app.actions.SheepBehavior;
import app.game.Locatable;

public class NearestTargetDragHandler extends DragHandler {

	private Sheep target = null;
	private Class<? extends SheepBehavior> targetType = FallenLog.class;
	
	private float distanceSquared(Sheep sheep, float dx, float dy) {
		CGPoint point = sheep.getLocation();
		float xd = dx - point.x;
		float yd = (dy - point.y) * 2;	// vertical distance weighs double
		return xd * xd + yd * yd;
	}
	
	private Sheep findNearestTarget(float dx, float dy) {
		// Only sheep within 70 units count; e.g. dx 30, dy 10 from a sheep gives 900 + 20 squared
		// = 1300, under 4900.
		final float maxDist = 70.0f;
		final float maxDistSquared = maxDist * maxDist;
		float nearestDist = maxDistSquared;
		Sheep nearest = null;
		Sheep curr = target;
		// keep the current target while it stays in range
		if (curr != null) {
			float distSq = distanceSquared(curr, dx, dy);
			if (distSq < maxDistSquared) {
				nearestDist = Math.min(maxDistSquared, distSq);
				return target;
			}
		}

		// Scans the grid cells for column offsets -1 to 1 at dx; only sheep whose behavior is a
		// targetType instance qualify.
		for (int column = -1; column <= 1; column++) {
			ArrayList<Locatable> sheepList =  (ArrayList<Locatable>) world.grid.getCell(dx, column).get(1);
			for (Locatable node : sheepList) {
				if (node instanceof Sheep) {
					if (targetType.isInstance(((Sheep) node).behavior)) {
						curr = (Sheep)node;
						float distSq = distanceSquared(curr, dx, dy);
						if (distSq < nearestDist) {
							nearestDist = distSq;
							nearest = (Sheep)node;
						}
					}
				}
			}
		}
		return nearest;
	}
	
	@Override
	protected boolean isValidDragPoint(float dx, float dy, float touchSensitivity) {
		touchSensitivity *= 0.25f;
		if (dx < touchSensitivity || dx > world.getWidth() - touchSensitivity) {
			return false;
		} else if (dy < 0	|| dy > world.getHeight() - 5.0f) {
			return false;
		}
		// The assignment is kept: a valid point records the target, which later checks keep while
		// it stays in range.
		if ((target = findNearestTarget(dx, dy)) == null) {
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
