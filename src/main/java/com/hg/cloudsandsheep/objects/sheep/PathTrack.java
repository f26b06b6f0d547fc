package com.hg.cloudsandsheep.objects.sheep;

/**
 * The walk target of a sheep (the app code's PathTrack/Partner): where it is heading (targetX,
 * targetY) and the point it aims at next (x, y). trackPath walks there, snapTo jumps there.
 */
public class PathTrack {
	public float x;
	public float y;
	public float targetX;
	public float targetY;
	private final Sheep mSheep;

	public PathTrack(Sheep sheep) {
		mSheep = sheep;
	}

	public void trackPath(float fromX, float fromY, float toX, float toY) {
		x = toX;
		y = toY;
		targetX = toX;
		targetY = toY;
	}

	public void snapTo(float toX, float toY) {
		trackPath(toX, toY, toX, toY);
	}

	/** False once the sheep stands at the target. */
	public boolean advance() {
		return Math.abs(mSheep.getWorldPosition().x - targetX) >= 0.5f || Math.abs(mSheep.getWorldPosition().y - targetY) >= 0.5f;
	}
}
