package com.hg.cloudsandsheep.objects.sheep;

/**
 * Plan 5: the sheep lies down (state 20), sleeps (state 21) until its sleep progress reaches 1
 * and wakes up (state 22). The progress is saved
 * with the sheep's state block and restored through setProgress.
 */
public class PlanSleep extends Plan {
	private static final float SLEEP_SECONDS = 30.0f;
	private float mProgress = 0.0f;

	public PlanSleep(Sheep sheep) {
		super(sheep);
	}

	public float getProgress() {
		return mProgress;
	}

	public void setProgress(float progress) {
		mProgress = progress;
	}

	@Override
	public int start(float value) {
		mProgress = value;
		return 0;
	}

	@Override
	public int update(float dt) {
		if (!mSheep.isSleeping()) {
			// lying down (state 20) comes first; anything else woke the sheep
			return mSheep.isFallingAsleep() ? 0 : 1;
		}
		mProgress += dt / SLEEP_SECONDS;
		if (mProgress >= 1.0f) {
			// slept enough: it wakes up (state 22)
			mSheep.enterState22();
			return 1;
		}
		return 0;
	}

	@Override
	public int end() {
		mProgress = 0.0f;
		return 1;
	}
}
