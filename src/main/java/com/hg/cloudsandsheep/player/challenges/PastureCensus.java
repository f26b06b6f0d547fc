package com.hg.cloudsandsheep.player.challenges;

import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Counts on the pasture that the challenge catalogue asks for when it decides which challenge may
 * be given and how hard it is. Each count is taken at the call, from the flock and the trackers.
 * Sheep states that no sheep member tells (shadow, injected, plush, hot, overheated) and the
 * mushroom props count as none.
 */
public class PastureCensus {

	private final PastureScene mScene;

	public PastureCensus(PastureScene scene) {
		mScene = scene;
	}

	public int getSheepCount() {
		return mScene.sheepTracker.getFlockSize();
	}

	public int getWetCount() {
		int n = 0;
		for (Sheep sheep : mScene.mSheep) {
			if (sheep.isDrenched()) {
				n++;
			}
		}
		return n;
	}

	/** electric sheep: sheep struck by lightning. */
	public int getLightningCount() {
		int n = 0;
		for (Sheep sheep : mScene.mSheep) {
			if (sheep.isStruckByLightning()) {
				n++;
			}
		}
		return n;
	}

	public int getDryLightningCount() {
		int n = 0;
		for (Sheep sheep : mScene.mSheep) {
			if (sheep.isStruckByLightning() && !sheep.isDrenched()) {
				n++;
			}
		}
		return n;
	}

	public int getHappyCount() {
		int n = 0;
		for (Sheep sheep : mScene.mSheep) {
			if (sheep.isHappy()) {
				n++;
			}
		}
		return n;
	}

	public int getDancingCount() {
		int n = 0;
		for (Sheep sheep : mScene.mSheep) {
			if (sheep.isDancing()) {
				n++;
			}
		}
		return n;
	}

	/** named sheep: sheep that show their name. */
	public int getNamedCount() {
		int n = 0;
		for (Sheep sheep : mScene.mSheep) {
			if (sheep.isNameVisible()) {
				n++;
			}
		}
		return n;
	}

	public int getShadowCount() {
		return 0;
	}

	public int getInjectionCount() {
		return 0;
	}

	public int getPlushCount() {
		return 0;
	}

	public int getHeatCount() {
		return 0;
	}

	public int getOverheatCount() {
		return 0;
	}

	public int getMushroomCount() {
		return 0;
	}

	/** The field is wet while rain or thunder clouds are over the pasture. */
	public boolean isFieldWet() {
		return mScene.generalTracker.getNumberOfCloudsInCategory(8) > 0
				|| mScene.generalTracker.getNumberOfCloudsInCategory(16) > 0;
	}
}
