package com.hg.cloudsandsheep.player.challenges;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.cloudsandsheep.analytics.IAnalytics;
import com.hg.cloudsandsheep.objects.Gift;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.challenge.ChallengeRegistry;

/**
 * The challenges of the current level. Each level gives the player CHALLENGES_PER_LEVEL challenges
 * of the catalogue (ChallengeRegistry), chosen among those available now. The game reports what
 * happens by challenge id: addSuccess counts one more, setSuccess reports a current count and
 * setHigherSuccess a count that only counts when it beats the best so far. Reports for challenges
 * that are not given now are ignored. A challenge that reaches its goal is done: its reward drops
 * as a gift on the pasture, a notification shows it, and the level control learns of it.
 */
public class ChallengeController implements IPastureObject {

	public static final int CHALLENGES_PER_LEVEL = 3;
	/** the highest challenge id of the catalogue. */
	private static final int MAX_CHALLENGE_ID = 91;
	/** the challenges the flock's state tells (checkCensus). */
	private static final int ID_HAPPY_SHEEP = 20;
	private static final int ID_DANCING_SHEEP = 22;
	private static final int ID_NAME = 27;
	/**
	 * Challenges nothing in the game reports (shadow sheep, sheep in the air, heat wave, the points
	 * balance, overheated sheep, snowless trees): given, they would hold their level for ever, so
	 * they are not given.
	 */
	private static final int[] NEVER_REPORTED = { 24, 31, 69, 77, 79, 85 };
	/** a reward's gift lands about this deep in the pasture, in a free place this near. */
	private static final float GIFT_DEPTH = 0.3f;
	private static final float GIFT_SEARCH_RADIUS = 120f;

	private final PastureScene mScene;
	private final ChallengeRegistry mRegistry;
	private final PastureCensus mCensus;
	/** sheep with a name shown at the last census; -1 before the first. */
	private int mLastNamedCount = -1;
	/** the challenges of this level, done or not. */
	private final ArrayList<Challenge> mChallenges = new ArrayList<Challenge>();
	/** challenges done on this pasture, over all levels. */
	private int mCompletedCount = 0;

	private final CGPoint mPosition = new CGPoint();
	private final CGSize mSize = new CGSize();

	public ChallengeController(PastureScene scene) {
		mScene = scene;
		mRegistry = new ChallengeRegistry(scene);
		mCensus = new PastureCensus(scene);
	}

	public void addSuccess(int id) {
		Challenge c = getOpenChallenge(id);
		if (c != null) {
			c.setSuccessValue(c.getSuccess() + 1);
			checkCompletion(c);
		}
	}

	public void setSuccess(int id, int success) {
		Challenge c = getOpenChallenge(id);
		if (c != null) {
			c.setSuccessValue(success);
			checkCompletion(c);
		}
	}

	public void setHigherSuccess(int id, int success) {
		Challenge c = getOpenChallenge(id);
		if (c != null && success > c.getSuccess()) {
			c.setSuccessValue(success);
			checkCompletion(c);
		}
	}

	/** The challenges of this level, in the order they were given. */
	public ArrayList<Challenge> getChallenges() {
		return mChallenges;
	}

	/** Challenges done on this pasture, over all levels. */
	public int getCompletedCount() {
		return mCompletedCount;
	}

	/** True once every challenge of this level is done (and the level has challenges). */
	public boolean isLevelCompleted() {
		if (mChallenges.isEmpty()) {
			return false;
		}
		for (Challenge c : mChallenges) {
			if (!c.isCompleted()) {
				return false;
			}
		}
		return true;
	}

	public boolean hasChallenges() {
		return !mChallenges.isEmpty();
	}

	/** How far the level's challenges are, 0..1. */
	public float getProgress() {
		if (mChallenges.isEmpty()) {
			return 0f;
		}
		float sum = 0f;
		for (Challenge c : mChallenges) {
			sum += c.getProgress();
		}
		return sum / mChallenges.size();
	}

	/**
	 * Gives the challenges of a new level: up to CHALLENGES_PER_LEVEL of those available now, at
	 * random, none given twice in a row.
	 */
	public void startLevel() {
		ArrayList<Challenge> previous = new ArrayList<Challenge>(mChallenges);
		mChallenges.clear();
		ArrayList<Challenge> candidates = new ArrayList<Challenge>();
		ArrayList<Challenge> repeats = new ArrayList<Challenge>();
		for (int id = 1; id <= MAX_CHALLENGE_ID; id++) {
			Challenge c = mRegistry.get(id);
			if (c != null && !isNeverReported(id) && c.isAvailable()) {
				if (previous.contains(c)) {
					repeats.add(c);
				} else {
					candidates.add(c);
				}
			}
		}
		while (mChallenges.size() < CHALLENGES_PER_LEVEL && !(candidates.isEmpty() && repeats.isEmpty())) {
			ArrayList<Challenge> pool = candidates.isEmpty() ? repeats : candidates;
			Challenge c = pool.remove(mScene.random.nextInt(pool.size()));
			c.start();
			mChallenges.add(c);
		}
	}

	/**
	 * The challenges the flock's state tells: happy and dancing sheep now, and the sheep that got
	 * a name since the last look. The level control calls this every frame.
	 */
	public void checkCensus() {
		setHigherSuccess(ID_HAPPY_SHEEP, mCensus.getHappyCount());
		setHigherSuccess(ID_DANCING_SHEEP, mCensus.getDancingCount());
		int named = mCensus.getNamedCount();
		if (mLastNamedCount >= 0) {
			for (int i = mLastNamedCount; i < named; i++) {
				addSuccess(ID_NAME);
			}
		}
		mLastNamedCount = named;
	}

	private static boolean isNeverReported(int id) {
		for (int never : NEVER_REPORTED) {
			if (never == id) {
				return true;
			}
		}
		return false;
	}

	private Challenge getOpenChallenge(int id) {
		for (Challenge c : mChallenges) {
			if (c.getId() == id) {
				return c.isCompleted() ? null : c;
			}
		}
		return null;
	}

	private void checkCompletion(Challenge c) {
		if (c.getSuccess() < c.getGoal()) {
			return;
		}
		c.setCompleted();
		mCompletedCount++;
		dropRewardGift(c.getReward());
		Sounds.getInstance().playSoundRandom(Sounds.LIST_ACHIEVEMENT_POPUP, false, null, 1.0f, 0.5f, 90);
		mScene.notificationController.display.showChallengeCompleted(c);

		HashMap<String, String> parameters = new HashMap<String, String>();
		int id = c.getId();
		parameters.put("TYPE", id < IAnalytics.EVENT_CHALLENGE_LIST.length ? IAnalytics.EVENT_CHALLENGE_LIST[id] : "" + id);
		parameters.put("LEVEL", "" + mScene.levelControl.getLevel());
		mScene.getMain().trackEvent(IAnalytics.EVENT_CHALLENGE_SOLVED, parameters);

		mScene.levelControl.onChallengeCompleted();
	}

	/**
	 * The reward comes as a gift in the middle of the view: tapped, it opens and lets out its
	 * happy points (or, now and then, something better).
	 */
	private void dropRewardGift(int reward) {
		CGPoint p = new CGPoint();
		mScene.getMapGenerator().makeBestPropPoint(mScene.camera.getCenterX(), GIFT_DEPTH * mScene.getPastureHeight(),
				GIFT_SEARCH_RADIUS, p);
		Gift gift = new Gift(mScene.itemFrameSupply);
		gift.setReward(reward);
		mScene.spawnItem(p.x, p.y, gift);
	}

	// ----------------------- saving ------------------------- //

	@Override
	public int getSaveKey() {
		return SaveGame.KEY_CHALLENGE;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(mCompletedCount);
		stream.writeInt(mChallenges.size());
		for (Challenge c : mChallenges) {
			stream.writeInt(c.getId());
			c.write(stream);
		}
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		mCompletedCount = stream.readInt();
		mChallenges.clear();
		int count = stream.readInt();
		for (int i = 0; i < count; i++) {
			Challenge c = mRegistry.get(stream.readInt());
			if (c == null) {
				// a challenge this build does not know: its block is the rest of the record
				return true;
			}
			c.read(stream);
			mChallenges.add(c);
		}
		return true;
	}

	@Override
	public CGPoint getScreenPosition() {
		return mPosition;
	}

	@Override
	public CGSize getSizeOnScreen() {
		return mSize;
	}

	@Override
	public void forcePositionUpdate() {
	}
}
