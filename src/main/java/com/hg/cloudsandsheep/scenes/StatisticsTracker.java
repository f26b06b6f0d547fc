package com.hg.cloudsandsheep.scenes;

import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.objects.sheep.Sheep;

import java.util.ArrayList;

/**
 * The flock's mood over the time played, for the statistics screen's chart: every
 * SAMPLE_INTERVAL seconds of play it notes how many sheep there are, how many are happy and how
 * many are angry. The last hour (and a little more) is kept.
 */
public class StatisticsTracker extends CCNode {

	/**
	 * One sample: bestValue sheep in all, spread of them happy, endValue of them angry (the rest
	 * are content).
	 */
	public static class ChartPoint {
		public float time;
		public int bestValue;
		public int spread;
		public int endValue;

		public ChartPoint(float time, int bestValue, int spread, int endValue) {
			this.time = time;
			this.bestValue = bestValue;
			this.spread = spread;
			this.endValue = endValue;
		}

		public ChartPoint(ChartPoint other) {
			this(other.time, other.bestValue, other.spread, other.endValue);
		}
	}

	private static final float SAMPLE_INTERVAL = 10f;
	private static final float KEEP_TIME = 3600f + 60f;

	private final PastureScene mScene;
	private final ArrayList<ChartPoint> mPoints = new ArrayList<ChartPoint>();
	private float mTimer = 0f;

	public StatisticsTracker(PastureScene scene) {
		mScene = scene;
	}

	/** The samples, oldest first. */
	public ArrayList<ChartPoint> getPoints() {
		return mPoints;
	}

	/** The flock now, as a sample at the current play time. */
	public ChartPoint sample() {
		int all = 0;
		int happy = 0;
		int angry = 0;
		for (Sheep sheep : mScene.mSheep) {
			all++;
			if (sheep.isHappy()) {
				happy++;
			} else if (sheep.isAngry()) {
				angry++;
			}
		}
		return new ChartPoint(mScene.getPlayTime(), all, happy, angry);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void update(float dt) {
		mTimer -= dt;
		if (mTimer > 0f) {
			return;
		}
		mTimer = SAMPLE_INTERVAL;
		ChartPoint point = sample();
		mPoints.add(point);
		while (!mPoints.isEmpty() && mPoints.get(0).time < point.time - KEEP_TIME) {
			mPoints.remove(0);
		}
	}
}
