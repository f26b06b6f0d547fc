package com.hg.cloudsandsheep.objects.sheep;

/**
 * Plan 5: the sheep sleeps (state 21) until its sleep progress reaches 1. The progress is saved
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
		mProgress += dt / SLEEP_SECONDS;
		if (mProgress >= 1.0f || !mSheep.isSleeping()) {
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
