package com.hg.cloudsandsheep.player.challenges;

import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

import app.actions.FallenLog;

/**
 * Counts on the pasture that the challenge catalogue asks for when it decides which challenge may
 * be given and how hard it is. Each count is taken at the call, from the flock, the pasture's
 * objects and the trackers. Sheep states that no sheep member tells (shadow, hot, overheated)
 * count as none.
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

	/** sick sheep, which the injection cures: sheep poisoned by the mushrooms. */
	public int getInjectionCount() {
		int n = 0;
		for (Sheep sheep : mScene.mSheep) {
			if (sheep.isPoisoned()) {
				n++;
			}
		}
		return n;
	}

	/** plush sheep: the toy sheep on the pasture. */
	public int getPlushCount() {
		int n = 0;
		for (IPastureObject object : mScene.getPastureObjects()) {
			if (object instanceof ItemSprite && ((ItemSprite) object).gameItem instanceof ItemToySheep) {
				n++;
			}
		}
		return n;
	}

	public int getHeatCount() {
		return 0;
	}

	public int getOverheatCount() {
		return 0;
	}

	/** the poisonous mushrooms that stand on the pasture. */
	public int getMushroomCount() {
		int n = 0;
		for (IPastureObject object : mScene.getPastureObjects()) {
			if (object instanceof PropSprite && ((PropSprite) object).prop instanceof FallenLog) {
				n++;
			}
		}
		return n;
	}

	/** The field is wet while rain or thunder clouds are over the pasture. */
	public boolean isFieldWet() {
		return mScene.generalTracker.getNumberOfCloudsInCategory(8) > 0
				|| mScene.generalTracker.getNumberOfCloudsInCategory(16) > 0;
	}
}
