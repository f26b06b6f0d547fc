package com.hg.cloudsandsheep.objects.sheep;

/**
 * Runs the sheep's per-frame timers once started (the app code's ActionHandler/Timeline).
 */
public class ActionHandler {
	private final Sheep mSheep;
	private boolean mRunning = false;
	private float mTime = 0.0f;

	public ActionHandler(Sheep sheep) {
		mSheep = sheep;
	}

	public void start() {
		mRunning = true;
	}

	public void stopAll() {
		mRunning = false;
	}

	public void advance(float dt) {
		if (mRunning) {
			mTime += dt;
		}
	}
}
