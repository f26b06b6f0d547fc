package app.config;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.shop.ControlSchemeArea;

import java.util.ArrayList;

import app.actions.FallenLog;

/**
 * Drops an item on the pasture next to a mushroom (the pesticide): the bounds, and a mushroom
 * within 70.
 */
public class NearestTargetDragHandler extends ControlSchemeArea {

	private PropSprite target = null;
	private Class<? extends ProtoProp> targetType = FallenLog.class;
	
	private float distanceSquared(PropSprite sheep, float dx, float dy) {
		CGPoint point = sheep.getWorldPosition();
		float xd = dx - point.x;
		float yd = (dy - point.y) * 2;	// vertical distance weighs double
		return xd * xd + yd * yd;
	}
	
	private PropSprite findNearestTarget(float dx, float dy) {
		// Only sheep within 70 units count; e.g. dx 30, dy 10 from a sheep gives 900 + 20 squared
		// = 1300, under 4900.
		final float maxDist = 70.0f;
		final float maxDistSquared = maxDist * maxDist;
		float nearestDist = maxDistSquared;
		PropSprite nearest = null;
		PropSprite curr = target;
		// keep the current target while it stays in range
		if (curr != null) {
			float distSq = distanceSquared(curr, dx, dy);
			if (distSq < maxDistSquared) {
				nearestDist = Math.min(maxDistSquared, distSq);
				return target;
			}
		}

		// Scans the ground chunks for column offsets -1 to 1 at dx; only props that are a
		// targetType instance qualify.
		for (int column = -1; column <= 1; column++) {
			ArrayList<ICollisionObject> sheepList =  mScene.collisionCheckerGround.getChunkFor(dx, column).get(1);
			for (ICollisionObject node : sheepList) {
				if (node instanceof PropSprite) {
					if (targetType.isInstance(((PropSprite) node).prop)) {
						curr = (PropSprite)node;
						float distSq = distanceSquared(curr, dx, dy);
						if (distSq < nearestDist) {
							nearestDist = distSq;
							nearest = (PropSprite)node;
						}
					}
				}
			}
		}
		return nearest;
	}
	
	@Override
	protected boolean canBePlaced(float dx, float dy, float touchSensitivity) {
		touchSensitivity *= 0.25f;
		if (dx < touchSensitivity || dx > mScene.getPastureWidth() - touchSensitivity) {
			return false;
		} else if (dy < 0	|| dy > mScene.getPastureScreenHeight() - 5.0f) {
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
	protected void makeBestSpawnPosition(float dx, float dy, CGPoint drag) {
		drag.x = dx;
		drag.y = dy;
	}

}
