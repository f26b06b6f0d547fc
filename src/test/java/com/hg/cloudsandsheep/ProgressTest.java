/*
 * Drives the game under Robolectric through a fresh GameDriver per test, then checks the progress
 * layer either by playing (taps, drags, keys and waits on the screen) or by calling the
 * PastureScene's signManager, challengeController, levelControl and related objects directly. The
 * helpers build the usual starting points: openNewPasture taps Start and waits for the welcome
 * sign, and playWithoutTutorial also closes it, skips the tutorial, unlocks the camera and
 * shearing hints and dismisses every popup that follows. Most checks read state straight from the
 * scene, while assertRunning, find and dump read what the driver sees on screen. The driver must
 * be started before any helper runs and is stopped after each test.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.menu.GamePauseScreen;
import com.hg.cloudsandsheep.menu.LoadingScreen;
import com.hg.cloudsandsheep.menu.StatisticsScreen;
import com.hg.cloudsandsheep.objects.Gift;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemCampfire;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.fx.HappyPointFx;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.player.PopupScene;
import com.hg.cloudsandsheep.player.challenges.Challenge;
import com.hg.cloudsandsheep.player.challenges.ChallengeController;
import com.hg.cloudsandsheep.player.challenges.PastureCensus;
import com.hg.cloudsandsheep.player.signs.MessagePopup;
import com.hg.cloudsandsheep.player.signs.Sign;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.player.signs.WelcomePopup;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.actions.FallenLog;
import chart.StatisticChart;

/**
 * The progress layer's jobs (signs and tutorial, challenges, level, notifications, statistics,
 * the camera), played from the launcher activity, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class ProgressTest {

	/** HappyPointsChallenge: collect happy points (HappyPointFx reports each one). */
	private static final int HAPPY_POINTS_CHALLENGE = 14;
	/** NewSheepChallenge: get new sheep. */
	private static final int NEW_SHEEP_CHALLENGE = 3;
	/** MushroomChallenge: mushroom powered sheep (a mushroom reports each time it falls). */
	private static final int MUSHROOM_CHALLENGE = 11;

	/**
	 * One driver per test, built in start and released in stop; every helper and test goes through
	 * it.
	 */
	private GameDriver mGame;

	/**
	 * Runs before each test and gives the launcher two seconds before any test taps; helpers such
	 * as openNewPasture rely on "Start" being findable by then.
	 */
	@Before
	public void start() {
		mGame = new GameDriver().start().waitSeconds(2);
	}

	/**
	 * Runs after each test, including failing ones, so a test that throws midway still stops its
	 * driver.
	 */
	@After
	public void stop() {
		mGame.stop();
	}

	// ----------------------- helpers ------------------------- //

	/** Start on the main menu: a new pasture, until its welcome sign is open. */
	private PastureScene openNewPasture() {
		// Taps the node labelled "Start", then waits six seconds;
		// welcomeSignThenTheFirstTutorialSteps asserts that a WelcomePopup is up after this wait.
		mGame.tap("Start").waitSeconds(6);
		// The scene is read from the activity only after the wait, once the pasture has been
		// entered.
		return mGame.activity().getPastureScene();
	}

	/**
	 * A new pasture whose tutorial the player has put aside and whose first hints (the camera,
	 * shearing) are read; the level's challenges are given.
	 */
	private PastureScene playWithoutTutorial() {
		PastureScene pasture = openNewPasture();
		// A tap at screen centre closes the welcome popup, which, as the welcome test shows, also
		// solves the welcome sign.
		mGame.tap(400, 240).waitSeconds(0.3f);
		// Skipping the tutorial and unlocking the camera and shearing hints may bring up several
		// popups in turn, and closeSigns dismisses them.
		pasture.signManager.skipTutorial();
		pasture.signManager.unlockSign(SignManager.SIGN_CAMERA);
		pasture.signManager.unlockSign(SignManager.SIGN_SHEARING);
		closeSigns();
		return pasture;
	}

	/** Closes the sign popups that come up one after the other. */
	private void closeSigns() {
		// At most eight rounds: each waits a second, returns as soon as no PopupScene is running,
		// and otherwise taps the centre to close the popup. If popups are still coming after the
		// eighth tap, the test fails.
		for (int i = 0; i < 8; i++) {
			mGame.waitSeconds(1);
			if (popupScene() == null) {
				return;
			}
			mGame.tap(400, 240);
		}
		throw new AssertionError("the signs keep coming");
	}

	private int shownSignId() {
		// Valid only while a MessagePopup is up; with no popup scene, popupScene() is null and
		// this throws a NullPointerException.
		return ((MessagePopup) popupScene().getPopup()).getSign().getSignId();
	}

	/** Asserts what runs now; the screen's description is the message. */
	private void assertRunning(Object sceneOrClass) {
		Object running = mGame.runningScene();
		// A Class passes when the running scene is an instance of it, and any other object passes
		// only when it is that very scene. The dump becomes the failure message, so a failure
		// prints the screen.
		boolean ok = (sceneOrClass instanceof Class) ? ((Class<?>) sceneOrClass).isInstance(running) : running == sceneOrClass;
		assertTrue(mGame.dump(), ok);
	}

	private PopupScene popupScene() {
		// Null whenever the running scene is not a popup scene, such as the pasture or the pause
		// screen.
		return mGame.runningScene() instanceof PopupScene ? (PopupScene) mGame.runningScene() : null;
	}

	/** Gives new levels until the challenge is one of the level's. */
	private Challenge giveChallenge(ChallengeController controller, int id) {
		// Checks the current challenges before each startLevel call, so a challenge that is
		// already given is returned without starting a level; it gives up after 1000 levels.
		for (int i = 0; i < 1000; i++) {
			for (Challenge c : controller.getChallenges()) {
				if (c.getId() == id) {
					return c;
				}
			}
			controller.startLevel();
		}
		throw new AssertionError("challenge " + id + " is never given");
	}

	private List<Gift> gifts(PastureScene pasture) {
		List<Gift> gifts = new ArrayList<Gift>();
		for (IPastureObject object : pasture.getPastureObjects()) {
			// A gift counts only as the gameItem of an ItemSprite on the pasture, so gifts not
			// placed on it are not returned.
			if (object instanceof ItemSprite && ((ItemSprite) object).gameItem instanceof Gift) {
				gifts.add((Gift) ((ItemSprite) object).gameItem);
			}
		}
		return gifts;
	}

	/** Taps the node where it shows on screen. */
	private void tapNode(CCNode node) {
		// Matches by identity against the driver's on-screen items and taps the centre of the
		// match; a node that is off screen or hidden fails the test.
		for (GameDriver.Item item : mGame.items()) {
			if (item.node == node) {
				mGame.tap(item.centerX(), item.centerY());
				return;
			}
		}
		throw new AssertionError("not on screen: " + node);
	}

	/** Completes a challenge of the level as the game reports it. */
	private Challenge completeOne(PastureScene pasture) {
		// Always picks the level's first challenge and reports it straight at its goal instead of
		// playing it.
		Challenge c = pasture.challengeController.getChallenges().get(0);
		pasture.challengeController.setSuccess(c.getId(), c.getGoal());
		return c;
	}

	// ----------------------- the jobs ------------------------- //

	@Test
	public void welcomeSignThenTheFirstTutorialSteps() {
		PastureScene pasture = openNewPasture();
		assertTrue(popupScene().getPopup() instanceof WelcomePopup);
		// The welcome text is looked up by its resource string, so the check follows the test
		// locale.
		assertNotNull(mGame.find(ResHandler.getString(R.string.T_SIGN_00)));

		// Closing the welcome solves it; the seed sign follows.
		mGame.tap(400, 240).waitSeconds(1.5f);
		assertTrue(pasture.signManager.isSignSolved(SignManager.SIGN_WELCOME));
		assertTrue(popupScene().getPopup() instanceof MessagePopup);
		assertNotNull(mGame.find(ResHandler.getString(R.string.T_SIGN_04)));
		mGame.tap(400, 240).waitSeconds(1);
		// The seeds sign counts as read once its popup is closed; it stays unsolved until seeds
		// are sown.
		assertEquals(Sign.STATE_READ, pasture.signManager.getSign(SignManager.SIGN_SEEDS).getState());
		assertRunning(pasture);

		// The player has grass seeds at hand and sows them: the next sign asks for a new sheep.
		pasture.hud.addHappyPoints(10);
		// The quick bar is handed shop item 14, and the loop below drags its sprite.
		pasture.qBar.setShopAccessItem(ItemContainer.getInstance().getItemById(14));
		mGame.waitSeconds(0.5f);
		// Sown where the pasture takes them (a prop in the way refuses the drop).
		for (int x = 400; x <= 700 && !pasture.signManager.isSignSolved(SignManager.SIGN_SEEDS); x += 100) {
			// Tries drops at x = 400, 500, 600 and 700 on the row y = 380 and stops at the first
			// one that solves the seeds sign; the sprite is found again each round.
			GameDriver.Item seeds = mGame.find("shop1_grassseeds.png");
			mGame.drag(seeds.centerX(), seeds.centerY(), x, 380, 0.5f);
			mGame.waitSeconds(1.5f);
		}
		assertTrue(pasture.signManager.isSignSolved(SignManager.SIGN_SEEDS));
		assertNotNull(mGame.find("sign_checkmark_big1.png"));
		assertTrue(popupScene().getPopup() instanceof MessagePopup);
		assertNotNull(mGame.find(ResHandler.getString(R.string.T_SIGN_17)));
		assertFalse(pasture.signManager.isTutorialDone());
	}

	@Test
	public void skipTheTutorialOnASecondPasture() {
		// A first pasture, played and left through the pause screen.
		openNewPasture();
		// The three BACK presses, with their waits, bring up the pause screen, whose menu button
		// leaves the pasture.
		mGame.key(KeyEvent.KEYCODE_BACK).waitSeconds(1.5f);
		mGame.key(KeyEvent.KEYCODE_BACK).waitSeconds(1);
		mGame.key(KeyEvent.KEYCODE_BACK).waitSeconds(1);
		mGame.tap("pause_button_menu.png").waitSeconds(1);

		// A new one in the next slot offers to skip the tutorial.
		mGame.tap("Start").waitSeconds(1);
		// The next tap on "Start" opens a pasture, and the id asserted below is 1, so this is the
		// slot after the first.
		mGame.tap("Start").waitSeconds(6);
		PastureScene pasture = mGame.activity().getPastureScene();
		assertEquals(1, mGame.activity().getPastureId());
		assertNotNull(mGame.find(ResHandler.getString(R.string.T_SIGN_29)));

		// The sign's close button takes the skip: the tutorial is done and the flock sign is
		// solved at once.
		mGame.tap("sign_button_x.png").waitSeconds(0.5f);
		assertTrue(pasture.signManager.isTutorialDone());
		assertTrue(pasture.signManager.isSignSolved(SignManager.SIGN_FLOCK));
		// Only hints come up now.
		closeSigns();
		assertEquals(Sign.STATE_SOLVED, pasture.signManager.getSign(SignManager.SIGN_SEEDS).getState());
		assertNotNull(mGame.find("hud_button_camera.png"));
		// After the hints are closed, the level's full set of challenges is given.
		assertEquals(ChallengeController.CHALLENGES_PER_LEVEL, pasture.challengeController.getChallenges().size());
	}

	@Test
	public void aChallengeAdvancesAndCompletesWithItsReward() {
		PastureScene pasture = playWithoutTutorial();
		Challenge c = giveChallenge(pasture.challengeController, HAPPY_POINTS_CHALLENGE);
		for (int i = 0; i < c.getGoal(); i++) {
			// Spawns one happy point per unit of goal, 120 px apart from 240 px left of the camera
			// centre, at a fifth of the pasture height. For a goal of 3 the offsets are -240, -120
			// and 0.
			pasture.spawnHappyPointOnWorld(pasture.camera.getCenterX() - 240 + 120 * i, 0.2f * pasture.getPastureHeight(), 40);
		}
		mGame.waitSeconds(2);
		// Snapshot of the collectibles, so the list stays fixed while each tap collects a point.
		List<HappyPointFx> points = new ArrayList<HappyPointFx>(pasture.getCollectibles());
		tapNode(points.get(0));
		// Progress counts from the challenge's base, so one collected point makes the success base
		// + 1, with no gift yet.
		assertEquals(c.getBase() + 1, c.getSuccess());
		assertFalse(c.isCompleted());
		assertTrue(gifts(pasture).isEmpty());

		for (int i = 1; i < points.size(); i++) {
			tapNode(points.get(i));
		}
		mGame.waitSeconds(0.5f);
		assertTrue(c.isCompleted());
		assertEquals(1, pasture.challengeController.getCompletedCount());
		// The notification starts with the "challenge done" text, a space and the challenge's
		// name; anything after that is not checked.
		assertTrue(pasture.notificationController.getCurrentText().startsWith(
				ResHandler.getString(R.string.T_NOTIFICATION_CHALLENGE_DONE) + " " + c.getName()));
		// Completing the challenge leaves exactly one gift on the pasture.
		assertEquals(1, gifts(pasture).size());

		// the census counts the two mushrooms of a new pasture, so their challenge is given; a
		// mushroom struck by lightning falls, advances it and stands no more
		PastureCensus census = new PastureCensus(pasture);
		// A fresh census counts the two mushrooms of a new pasture.
		assertEquals(2, census.getMushroomCount());
		c = giveChallenge(pasture.challengeController, MUSHROOM_CHALLENGE);
		// Strikes only the first FallenLog prop found and then breaks, so exactly one mushroom
		// falls.
		for (IPastureObject object : pasture.getPastureObjects()) {
			if (object instanceof PropSprite && ((PropSprite) object).prop instanceof FallenLog) {
				((PropSprite) object).strikeByLightning(1, 1, 1);
				break;
			}
		}
		mGame.waitSeconds(1);
		// The fall adds one to the mushroom challenge and takes one off the census count, from 2
		// to 1.
		assertEquals(c.getBase() + 1, c.getSuccess());
		assertEquals(1, census.getMushroomCount());
	}

	@Test
	public void aGiftShowsItsNotification() {
		PastureScene pasture = playWithoutTutorial();
		completeOne(pasture);
		// The three and a half seconds give the reward gift time to appear before it is tapped.
		mGame.waitSeconds(3.5f);
		Gift gift = gifts(pasture).get(0);
		tapNode(gift.getItemSprite());
		mGame.waitSeconds(0.3f);
		// The gift notification is checked both in the controller and as text on screen.
		assertEquals(ResHandler.getString(R.string.T_NOTIFICATION_GIFT), pasture.notificationController.getCurrentText());
		assertNotNull(mGame.find(ResHandler.getString(R.string.T_NOTIFICATION_GIFT)));
		mGame.waitSeconds(1);
		// One second after the tap, the gift is gone from the pasture.
		assertTrue(gifts(pasture).isEmpty());
	}

	@Test
	public void theScoreScreenShowsOnLevelProgress() {
		PastureScene pasture = playWithoutTutorial();
		List<Challenge> first = new ArrayList<Challenge>(pasture.challengeController.getChallenges());
		// Completing every challenge sets levelEnding at once, before any wait.
		for (Challenge c : first) {
			pasture.challengeController.setSuccess(c.getId(), c.getGoal());
		}
		assertTrue(pasture.levelEnding);
		mGame.waitSeconds(3.5f);
		assertRunning(LoadingScreen.class);
		assertEquals(1, pasture.levelControl.getLevel());
		// The score is 10 plus 5 per sheep in the flock; a flock of 3 gives 10 + 15 = 25.
		assertEquals(10 + 5 * pasture.sheepTracker.getFlockSize(), pasture.levelControl.calculateCurrentScore());

		// After another six seconds the pasture is back with a fresh, uncompleted set of
		// challenges and levelEnding cleared.
		mGame.waitSeconds(6);
		assertRunning(pasture);
		assertFalse(pasture.levelEnding);
		assertEquals(ChallengeController.CHALLENGES_PER_LEVEL, pasture.challengeController.getChallenges().size());
		for (Challenge c : pasture.challengeController.getChallenges()) {
			assertFalse(c.isCompleted());
		}
	}

	@Test
	public void theStatisticsShowTheChartAndReturn() {
		PastureScene pasture = playWithoutTutorial();
		// BACK opens the pause screen, whose stats button leads to the statistics.
		mGame.key(KeyEvent.KEYCODE_BACK).waitSeconds(1);
		mGame.tap("pause_button_stats.png").waitSeconds(1);
		assertRunning(StatisticsScreen.class);
		StatisticsScreen screen = (StatisticsScreen) mGame.runningScene();
		boolean chart = false;
		for (GameDriver.Item item : mGame.items()) {
			chart |= item.node instanceof StatisticChart;
		}
		assertTrue(chart);
		int sum = 0;
		for (int i = 0; i < 3; i++) {
			// The first three labels are counts whose sum must equal the number of sheep on the
			// pasture.
			sum += Integer.parseInt(screen.getLabelValue(i));
		}
		assertEquals(pasture.mSheep.size(), sum);

		// OK returns to the pause screen, not straight to the pasture; play then resumes it.
		mGame.tap("pause_button_ok.png").waitSeconds(1);
		assertRunning(GamePauseScreen.class);
		mGame.tap("pause_button_play.png").waitSeconds(1.5f);
		assertRunning(pasture);
	}

	@Test
	public void aScreenshotGetsItsCaption() {
		PastureScene pasture = playWithoutTutorial();
		// Taking a screenshot records a caption, shows it as the notification and on screen, and
		// leaves the camera not ready.
		mGame.tap("hud_button_camera.png").waitSeconds(0.5f);
		String caption = pasture.screenshotCamera.getLastCaption();
		assertNotNull(caption);
		assertEquals(caption, pasture.notificationController.getCurrentText());
		assertNotNull(mGame.find(caption));
		assertFalse(pasture.screenshotCamera.isReady());
	}

	@Test
	public void progressSurvivesSaveAndResume() {
		PastureScene pasture = playWithoutTutorial();
		Challenge done = completeOne(pasture);
		List<Integer> ids = new ArrayList<Integer>();
		for (Challenge c : pasture.challengeController.getChallenges()) {
			ids.add(c.getId());
		}
		// The recorded ids keep the level's order, which the resumed pasture must match exactly.
		mGame.waitSeconds(0.5f);
		mGame.key(KeyEvent.KEYCODE_BACK).waitSeconds(1);
		mGame.tap("pause_button_menu.png").waitSeconds(1);

		// The restart ends the activity while its files stay, so whatever was saved on leaving is
		// all that carries over.
		mGame.restart().waitSeconds(2);
		mGame.tap("Start").waitSeconds(1);
		// Tapping the label "1" picks the saved pasture.
		mGame.tap("1").waitSeconds(6);
		PastureScene resumed = mGame.activity().getPastureScene();
		assertTrue(resumed != pasture);
		assertRunning(resumed);
		assertTrue(resumed.signManager.isTutorialDone());
		assertEquals(1, resumed.challengeController.getCompletedCount());
		List<Integer> resumedIds = new ArrayList<Integer>();
		for (Challenge c : resumed.challengeController.getChallenges()) {
			resumedIds.add(c.getId());
			// Only the challenge completed before leaving is completed after resuming.
			assertEquals(c.getId() == done.getId(), c.isCompleted());
		}
		assertEquals(ids, resumedIds);
		// The unopened reward gift survives the resume.
		assertEquals(1, gifts(resumed).size());
	}

	// ----------------------- the rules ------------------------- //

	@Test
	public void aChallengeCompletesAndRewardsOnlyOnce() {
		PastureScene pasture = playWithoutTutorial();
		ChallengeController controller = pasture.challengeController;
		Challenge c = controller.getChallenges().get(0);

		// After completion, addSuccess, a higher success of goal + 5 and a repeated setSuccess all
		// leave the success value, the completed count and the gift count as they were.
		controller.setSuccess(c.getId(), c.getGoal());
		int success = c.getSuccess();
		controller.addSuccess(c.getId());
		controller.setHigherSuccess(c.getId(), c.getGoal() + 5);
		controller.setSuccess(c.getId(), c.getGoal());
		assertEquals(success, c.getSuccess());
		assertEquals(1, controller.getCompletedCount());
		assertEquals(1, gifts(pasture).size());
		// With the other challenges still open, the level is not completed and no level end has
		// started.
		assertFalse(controller.isLevelCompleted());
		assertFalse(pasture.levelEnding);
	}

	@Test
	public void newSheepFromTheShopCountForTheirChallenge() {
		PastureScene pasture = playWithoutTutorial();
		Challenge c = giveChallenge(pasture.challengeController, NEW_SHEEP_CHALLENGE);
		// Two hundred happy points are given before the new sheep are dropped from the shop.
		pasture.hud.addHappyPoints(200);
		// Dropped where the pasture takes them (a prop in the way refuses the drop).
		for (int x = 200; x <= 700 && pasture.mSheep.size() < 2 + c.getGoal(); x += 50) {
			GameDriver.Item slot = mGame.find("shop1_newsheep.png");
			mGame.drag(slot.centerX(), slot.centerY(), x, 400, 0.5f);
			mGame.waitSeconds(1);
		}
		// Exactly the goal's number of sheep were added, and the challenge is completed by them
		// alone.
		assertEquals(2 + c.getGoal(), pasture.mSheep.size());
		assertTrue(c.isCompleted());
	}

	@Test
	public void theLevelGoesUpOnlyWithAllChallengesAndOnThePasture() {
		PastureScene pasture = playWithoutTutorial();
		List<Challenge> challenges = new ArrayList<Challenge>(pasture.challengeController.getChallenges());
		pasture.challengeController.setSuccess(challenges.get(0).getId(), challenges.get(0).getGoal());
		pasture.challengeController.setSuccess(challenges.get(1).getId(), challenges.get(1).getGoal());
		mGame.waitSeconds(3.5f);
		// Two of the level's challenges done: after 3.5 s the level is still 0 and no level end
		// has started.
		assertEquals(0, pasture.levelControl.getLevel());
		assertFalse(pasture.levelEnding);

		// The last one: the level goes up only once the pasture is back on screen.
		pasture.challengeController.setSuccess(challenges.get(2).getId(), challenges.get(2).getGoal());
		mGame.key(KeyEvent.KEYCODE_BACK).waitSeconds(4);
		assertRunning(GamePauseScreen.class);
		// While the pause screen runs, the level stays 0 even after four seconds.
		assertEquals(0, pasture.levelControl.getLevel());
		mGame.tap("pause_button_play.png").waitSeconds(4.5f);
		// Back on the pasture, the pending level up comes and the loading screen follows.
		assertEquals(1, pasture.levelControl.getLevel());
		assertRunning(LoadingScreen.class);
	}

	@Test
	public void tutorialSignsComeInOrderAndMayBeSkipped() {
		PastureScene pasture = openNewPasture();
		SignManager signs = pasture.signManager;
		// Signs not unlocked yet are not solved out of turn; a hint waits for the tutorial's end.
		signs.solveSign(SignManager.SIGN_NEW_SHEEP, 100, 100, 20);
		signs.solveSign(SignManager.SIGN_FLOCK, 100, 100, 20);
		assertFalse(signs.isSignSolved(SignManager.SIGN_NEW_SHEEP));
		assertFalse(signs.isSignSolved(SignManager.SIGN_FLOCK));
		signs.unlockSign(SignManager.SIGN_SHEARING);
		assertFalse(pasture.screenshotCamera.isUnlocked());

		mGame.tap(400, 240).waitSeconds(1.5f);
		assertEquals(SignManager.SIGN_SEEDS, shownSignId());
		mGame.tap(400, 240).waitSeconds(0.3f);
		signs.solveSign(SignManager.SIGN_SEEDS, 100, 100, 20);
		// Solving the seeds sign unlocks the new sheep sign next, while the flock sign stays
		// locked.
		assertEquals(Sign.STATE_LOCKED, signs.getSign(SignManager.SIGN_FLOCK).getState());
		mGame.waitSeconds(1.5f);
		assertEquals(SignManager.SIGN_NEW_SHEEP, shownSignId());
		// No challenges are given while the tutorial is still running.
		assertTrue(pasture.challengeController.getChallenges().isEmpty());

		// Skipped: the rest of the tutorial is solved, the hint comes, then the challenges.
		signs.skipTutorial();
		mGame.tap(400, 240).waitSeconds(1.5f);
		assertTrue(signs.isTutorialDone());
		assertTrue(signs.isSignSolved(SignManager.SIGN_FLOCK));
		assertEquals(SignManager.SIGN_SHEARING, shownSignId());
		// Once the tutorial is done, the screenshot camera is unlocked.
		assertTrue(pasture.screenshotCamera.isUnlocked());
		mGame.tap(400, 240).waitSeconds(1);
		assertEquals(ChallengeController.CHALLENGES_PER_LEVEL, pasture.challengeController.getChallenges().size());
	}

	@Test
	public void aCampfireBringsItsHintAndStaysColdUntilLightningLightsIt() {
		PastureScene pasture = playWithoutTutorial();
		ItemCampfire first = new ItemCampfire(pasture, pasture.itemFrameSupply);
		// Spawning a campfire unlocks the campfire hint, and the fire starts out benefiting from
		// lightning.
		pasture.spawnItem(pasture.camera.getCenterX(), 0.5f * pasture.getPastureHeight(), first);
		mGame.waitSeconds(1.5f);
		assertEquals(SignManager.SIGN_CAMPFIRE, shownSignId());
		assertTrue(first.getBenefitsFromLightning());
		mGame.tap(400, 240).waitSeconds(1);

		// The first strike solves the campfire sign and ends the first fire's benefit.
		first.strikeByLightning(0, 0, 0);
		assertTrue(pasture.signManager.isSignSolved(SignManager.SIGN_CAMPFIRE));
		assertFalse(first.getBenefitsFromLightning());
		ItemCampfire second = new ItemCampfire(pasture, pasture.itemFrameSupply);
		pasture.spawnItem(pasture.camera.getCenterX() + 200, 0.5f * pasture.getPastureHeight(), second);
		// A second campfire spawned after that does not benefit from lightning.
		assertFalse(second.getBenefitsFromLightning());
	}

	@Test
	public void signsChallengesAndLevelRoundTripThroughTheSaveGame() throws Exception {
		PastureScene pasture = openNewPasture();
		// The welcome is open: a resumed pasture shows it again.
		PastureScene read = new PastureScene(mGame.activity(), mGame.activity().getConstants(), 2);
		read.readSaveGame(pasture.writeSaveGame());
		// While the welcome popup is still open, the saved welcome sign is only unlocked, so a
		// resumed pasture shows it again.
		assertEquals(Sign.STATE_UNLOCKED, read.signManager.getSign(SignManager.SIGN_WELCOME).getState());
		assertFalse(read.signManager.isTutorialDone());

		mGame.tap(400, 240).waitSeconds(0.3f);
		pasture.signManager.skipTutorial();
		pasture.signManager.unlockSign(SignManager.SIGN_CAMERA);
		mGame.waitSeconds(1);
		completeOne(pasture);
		Challenge open = pasture.challengeController.getChallenges().get(1);
		// One short of its goal leaves this challenge open, so partly done progress is saved too.
		pasture.challengeController.setSuccess(open.getId(), open.getGoal() - 1);

		read = new PastureScene(mGame.activity(), mGame.activity().getConstants(), 2);
		read.readSaveGame(pasture.writeSaveGame());
		assertTrue(read.signManager.isTutorialDone());
		assertTrue(read.signManager.isSignSolved(SignManager.SIGN_WELCOME));
		assertEquals(Sign.STATE_UNLOCKED, read.signManager.getSign(SignManager.SIGN_CAMERA).getState());
		assertEquals(1, read.challengeController.getCompletedCount());
		assertEquals(pasture.challengeController.getChallenges().size(), read.challengeController.getChallenges().size());
		// Challenges are compared in order, field by field, including base, goal, reward, success
		// and completion.
		for (int i = 0; i < pasture.challengeController.getChallenges().size(); i++) {
			Challenge a = pasture.challengeController.getChallenges().get(i);
			Challenge b = read.challengeController.getChallenges().get(i);
			assertEquals(a.getId(), b.getId());
			assertEquals(a.getBase(), b.getBase());
			assertEquals(a.getGoal(), b.getGoal());
			assertEquals(a.getReward(), b.getReward());
			assertEquals(a.getSuccess(), b.getSuccess());
			assertEquals(a.isCompleted(), b.isCompleted());
		}

		// A level up that was pending still comes after a resume.
		for (Challenge c : pasture.challengeController.getChallenges()) {
			pasture.challengeController.setSuccess(c.getId(), c.getGoal());
		}
		read = new PastureScene(mGame.activity(), mGame.activity().getConstants(), 2);
		read.readSaveGame(pasture.writeSaveGame());
		// A save made while the level end is pending reads back at level 0 with levelEnding set,
		// so the level up still follows on resume.
		assertEquals(0, read.levelControl.getLevel());
		assertTrue(read.levelEnding);
	}
}
