/*
 * Registers a non-solid circle in the ground collision checker's shadow layer and classifies its
 * contacts with listener objects. moveTo creates or moves the grid entry, and release removes it.
 * For each listener, onCollide tests the other object as a circle or a box and classifies the
 * contact as apart, touching or overlapping. It always passes that result, a weight and a side to
 * tickShadow.
 */
package app.cloud;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

public class CircleBody implements ICollisionObject {
	
	protected CGPoint center = new CGPoint();
	protected float radius, radiusSq;
	protected PastureScene game;
	protected CollisionChecker.CollisionInfoExtended gridHandle = null;
	protected boolean sticky = false;
	
	public CircleBody(PastureScene game, float radius) {
		this.game = game;
		setRadius(radius);
	}
	
	public void release() {
		if(gridHandle != null)
			game.collisionCheckerGround.getShadowLayer().remove(this, gridHandle);
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
		radiusSq = radius * radius;
	}
	
	public void setSticky(boolean value) {
		sticky = value;
	}

	@Override
	public boolean isSolid() {
		return false;
	}
	
	@Override
	public CGPoint getWorldPosition() {
		return center;
	}
	
	public void moveTo(float x, float y) {
		center.set(x, y);
		gridHandle = game.collisionCheckerGround.getShadowLayer().positionUpdate(this, x, y, radius, 0, gridHandle);
	}
	
	@Override
	public int getCollisionType() {
		return 0;
	}

	@Override
	public float getCollisionHeight() {
		return 0;
	}

	@Override
	public float getSquareRadius() {
		return radiusSq;
	}

	@Override
	public float getRadius() {
		return radius;
	}
	
	@Override
	public void onCollide(ICollisionObject other) {
		if(!(other instanceof CollisionListener))
			return;
		CollisionListener collider = (CollisionListener)other;
		CGPoint p3 = other.getWorldPosition();
		float r3 = other.getRadius();
		float dx = p3.x - center.x;
		
		float sdisFz = 4;
		// Vertical offsets count four times: a point 3 units above the center is treated as 12
		// away.
		float dy = (p3.y - center.y) * sdisFz;
		
		boolean activate = false;
		
		int sx = 1;
		// 0 = apart, 1 = touching, 2 = overlapping
		int type = 0;
		float amount = 0;
		int mode = other.getCollisionType();
		switch(mode) {
		case 0: {
			// circle
			float r4 = other.getSquareRadius();
			float dis = dx*dx + dy*dy;

			if(dis >= radiusSq) {
				// Equals (radius + r3)^2 when r4 is r3 squared; radius 10 and r3 2 give 144, so
				// dis 120 is touching and 150 is apart.
				float combined = radiusSq + radius*2*r3 + r4;
				if(dis < combined)
					type = 1;
				break;
			}
			type = 2;
			
			// This is (radius - r3)^2, which is 64 for the same sizes: dis 50 gives weight 1, and
			// dis 90 gives weight 0.5 with side -1 if the other lies to the left.
			float combined = radiusSq - radius*2*r3 + r4;
			if(dis < combined) {
				amount = 1;
			} else {
				amount = 0.5f;
				if(dx < 0)
					sx = -1;
			}
		} break;
		case 1: {
			if(Math.abs(dy) >= radius)
				break;
			// square
			if(Math.abs(dx) < r3) {
				type = 2;
				break;
			}

			if(Math.abs(dx) >= radius + r3)
				break;

			// Shifts dx onto the box's nearer vertical edge, so the final test measures distance
			// from that edge rather than from the box center.
			int dir = dx < 0 ? -1 : dx == 0 ? 0 : 1;
			
			dx -= dir * r3;
			if(dx*dx + dy*dy < radiusSq)
				type = 1;
		} break;
		}
		
		if(sticky && type >= 2)
			activate = true;
		
		collider.tickShadow(type, activate, amount, sx);
	}

	public static interface CollisionListener {
		public void tickShadow(int collision, boolean forceMove, float weight, int side);
	}
}
