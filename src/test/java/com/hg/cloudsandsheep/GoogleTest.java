/*
 * Drives the game under Robolectric to check the Google Play games flow: signing in from the menu
 * button or the login question, the guest answer, signing out from the options menu, and the
 * achievement, leaderboard and score calls that reach Play Games. Each test starts a fresh game,
 * lets two seconds pass so the main menu is up, and stops it afterwards. Helpers tap screen points
 * or labels, search the captured log for analytics lines, and poll scenes until a condition holds.
 * Assertions read the controller's state, the intents started for result and the scores loaded
 * back.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.googleplus.GooglePlusController;
import com.hg.cloudsandsheep.googleplus.GpLoginQuestionScreen;
import com.hg.cloudsandsheep.googleplus.GpSingleProfile;
import com.hg.cloudsandsheep.googleplus.GpUserPicture;
import com.hg.cloudsandsheep.menu.GamePauseScreen;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.player.challenges.Challenge;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Google Play games, through the main menu, the pasture and the options menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class GoogleTest {

	private GameDriver mGame;

	@Before
	public void start() {
		mGame = new GameDriver().start().waitSeconds(2);
	}

	@After
	public void stop() {
		mGame.stop();
	}

	private GooglePlusController google() {
		return mGame.activity().googlePlusHelper;
	}

	/** Taps the main menu's login button (GpButton, bottom right). */
	private void signIn() {
		// Fixed screen pixels, valid for the GameDriver.SCREEN qualifier set on the class; the two
		// seconds give the sign-in time to finish before the state is read.
		mGame.tap(720, 26).waitSeconds(2);
	}

	private boolean logged(String text) {
		// Logs build up over the whole test, so a match may come from any earlier step; entries
		// with a null message are skipped.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg != null && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Asks the login question: due at once, shown when the menu comes back from Help. */
	private void askQuestion() {
		// A zero pause makes the question due at once; it is set back to 30 afterwards so later
		// returns to the menu do not ask again within the test.
		mGame.activity().getConstants().pauseBetweenGooglePlusQuestion = 0;
		// Going to Help and back is the return to the menu on which the question is shown.
		mGame.tap("Help").waitSeconds(1).tap("menu_button_back.png").waitSeconds(2);
		assertTrue(mGame.runningScene() instanceof GpLoginQuestionScreen);
		mGame.activity().getConstants().pauseBetweenGooglePlusQuestion = 30;
	}

	private void tapOnQuestion(String label) {
		// Taps the centre of the first item on the running scene whose label equals the text; if
		// none matches, the AssertionError names the missing label.
		for (GameDriver.Item item : mGame.items(mGame.runningScene())) {
			if (label.equals(item.what)) {
				mGame.tap(item.centerX(), item.centerY()).waitSeconds(2);
				return;
			}
		}
		throw new AssertionError("no " + label + " on the question");
	}

	@Test
	public void signInFromMenuShowsPlayerAndButtons() {
		assertNotNull(mGame.find("Sign in"));
		signIn();
		assertEquals(GooglePlusController.STATE_USER_SIGNEDIN, google().getCurrentState());
		assertNotNull(mGame.find("Local Player"));
		assertNotNull(mGame.find("menu_button_achievements.png"));
		// Signing in from the menu also logs an analytics event, checked through the captured log.
		assertTrue(logged("Analytics event EVENT_GOOGLEPLUS"));
	}

	@Test
	public void loginQuestionAnsweredWithLogin() {
		askQuestion();
		tapOnQuestion("Sign in");
		assertTrue(mGame.runningScene() instanceof MainMenuScene);
		assertEquals(GooglePlusController.STATE_USER_SIGNEDIN, google().getCurrentState());
		assertTrue(logged("LOGIN_TYPE=LOGIN_AT_START"));
	}

	@Test
	public void loginQuestionAnsweredAsGuest() {
		askQuestion();
		tapOnQuestion("Play as guest");
		assertTrue(mGame.runningScene() instanceof MainMenuScene);
		assertEquals(GooglePlusController.STATE_USER_OFF, google().getCurrentState());
		assertTrue(logged("LOGIN_TYPE=PLAY_AS_GUEST"));
	}

	@Test
	public void questionNotAskedBeforeItsPauseNorWhenSignedIn() {
		// With the pause left at its value, coming back from Help shows the menu, not the
		// question; after signing in, even a zero pause leaves the menu in place.
		mGame.tap("Help").waitSeconds(1).tap("menu_button_back.png").waitSeconds(2);
		assertTrue(mGame.runningScene() instanceof MainMenuScene);
		signIn();
		mGame.activity().getConstants().pauseBetweenGooglePlusQuestion = 0;
		mGame.tap("Help").waitSeconds(1).tap("menu_button_back.png").waitSeconds(2);
		assertTrue(mGame.runningScene() instanceof MainMenuScene);
	}

	@Test
	public void achievementsAndLeaderboardsOpenTheirScreens() {
		signIn();
		// The shadow records each activity started for result, and getNextStartedActivityForResult
		// hands them back in the order they were started.
		ShadowActivity shadow = shadowOf(mGame.activity());
		mGame.tap("menu_button_achievements.png").waitSeconds(1);
		ShadowActivity.IntentForResult shown = shadow.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
		// Both screens use request code 9002, the same code activityResultsChangeSignInState feeds
		// back through onActivityResult.
		assertEquals(9002, shown.requestCode);
		mGame.tap("menu_button_leaderboards.png").waitSeconds(1);
		shown = shadow.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", shown.intent.getAction());
		assertEquals(9002, shown.requestCode);
	}

	@Test
	public void achievementUnlockedInPastureReachesPlayGames() {
		signIn();
		mGame.tap("Start").waitSeconds(4).closePopups();
		mGame.activity().getPastureScene().unlockAchievement("ach_one");
		// Unlocking the same id twice must still leave one entry in the unlocked list checked
		// below, so a repeat is not counted twice.
		mGame.activity().getPastureScene().unlockAchievement("ach_one");
		mGame.activity().getPastureScene().incrementAchievement("ach_steps", 3);
		google().showAchievementList();
		mGame.waitSeconds(1);
		Intent shown = shadowOf(mGame.activity()).getNextStartedActivityForResult().intent;
		ArrayList<String> unlocked = shown.getStringArrayListExtra("com.google.android.gms.games.UNLOCKED");
		assertEquals(1, unlocked.size());
		assertEquals("ach_one", unlocked.get(0));
		assertEquals(3, shown.getBundleExtra("com.google.android.gms.games.STEPS").getInt("ach_steps"));
	}

	@Test
	public void achievementsNotSentWhenSignedOut() {
		// The unlock happens while signed out; after signing in, the UNLOCKED extra is empty, so
		// the earlier unlock was not kept to send later.
		mGame.tap("Start").waitSeconds(4).closePopups();
		mGame.activity().getPastureScene().unlockAchievement("ach_one");
		signInThroughController();
		google().showAchievementList();
		mGame.waitSeconds(1);
		Intent shown = shadowOf(mGame.activity()).getNextStartedActivityForResult().intent;
		assertTrue(shown.getStringArrayListExtra("com.google.android.gms.games.UNLOCKED").isEmpty());
	}

	private void signInThroughController() {
		google().beginUserInitiatedSignIn();
		mGame.waitSeconds(1);
		assertEquals(GooglePlusController.STATE_USER_SIGNEDIN, google().getCurrentState());
	}

	/**
	 * Plays until the condition holds, at most 30 s of game time, closing the sign popups that
	 * open over the pasture meanwhile (the pasture stands still under them).
	 */
	private boolean playUntil(BooleanSupplier condition) {
		// The condition is checked before each of at most 30 closePopups calls and once more on
		// return, so a condition that turns true on the last pass still counts.
		for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
			mGame.closePopups();
		}
		return condition.getAsBoolean();
	}

	/**
	 * What the friend list's rows show on screen: their labels' texts, and "picture" for each
	 * player's picture that has loaded.
	 */
	private List<String> friendRows() {
		List<String> shown = new ArrayList<String>();
		for (GameDriver.Item item : mGame.items()) {
			// Walks from each item's node up through its parents; the first GpSingleProfile
			// ancestor marks the item as part of a row, and the break stops the walk there.
			for (CCNode node = item.node; node != null; node = node.parent()) {
				if (node instanceof GpSingleProfile) {
					// A picture counts only once it is ready, so the containsAll check below keeps
					// waiting until the background load ends.
					if (item.node instanceof GpUserPicture && ((GpUserPicture) item.node).isReady()) {
						shown.add("picture");
					} else if (item.node instanceof CCLabelTTF) {
						shown.add(item.what);
					}
					break;
				}
			}
		}
		return shown;
	}

	@Test
	public void friendListShowsLocalPlayersScoreAndPicture() {
		signIn();
		// the sign-in sent the score 0; the loading screen's friend list loads the player's row
		// and then the picture in the background
		List<String> row = Arrays.asList("Local Player", "0", "picture");
		mGame.tap("Start");
		// Polls for up to 30 seconds; on failure the scene dump becomes the assertion message.
		assertTrue(mGame.dump(), mGame.waitUntil(30, () -> friendRows().containsAll(row)));
		// the pause screen shows it again
		mGame.waitSeconds(1).tap("pause_shop_button_play.png");
		// Back is pressed whenever the pasture is running, so the loop ends once the pause screen
		// has opened over it.
		assertTrue(playUntil(() -> {
			if (mGame.runningScene() instanceof PastureScene) {
				mGame.key(KeyEvent.KEYCODE_BACK);
			}
			return mGame.runningScene() instanceof GamePauseScreen;
		}));
		assertTrue(mGame.dump(), mGame.waitUntil(30, () -> friendRows().containsAll(row)));
	}

	@Test
	public void levelProgressSubmitsTheScoreToTheLeaderboard() {
		mGame.tap("Start");
		assertTrue(playUntil(() -> mGame.runningScene() instanceof PastureScene));
		signInThroughController();
		PastureScene pasture = mGame.activity().getPastureScene();
		pasture.signManager.skipTutorial();
		assertTrue(playUntil(() -> pasture.challengeController.hasChallenges()));
		// the level's challenges are done, as the pasture reports them: the level goes up
		for (Challenge c : new ArrayList<Challenge>(pasture.challengeController.getChallenges())) {
			pasture.challengeController.setSuccess(c.getId(), c.getGoal());
		}
		// Setting every challenge to its goal makes the level rise from 0 to 1, which is the
		// progress that submits the score.
		assertTrue(mGame.dump(), playUntil(() -> pasture.levelControl.getLevel() == 1));
		long score = pasture.levelControl.calculateCurrentScore();
		assertTrue(score > 0);
		// One-element array so the callback can write it; -1 means no result yet, and waitUntil
		// polls until the callback stores a non-negative score.
		final long[] best = { -1 };
		// The first entry of the player-centred scores is read as the player's own score.
		google().loadPlayerCenteredScores(result -> best[0] = result.getScores().get(0).getRawScore());
		assertTrue(mGame.waitUntil(10, () -> best[0] >= 0));
		assertEquals(score, best[0]);
	}

	@Test
	public void signOutFromOptionsMenu() {
		signIn();
		mGame.menu("Sign out of Google Play").waitSeconds(1);
		assertEquals(GooglePlusController.STATE_USER_OFF, google().getCurrentState());
		assertNotNull(mGame.find("Sign in"));
		// Checks the underlying helper too, not only the controller's state.
		assertFalse(mGame.activity().googlePlusHelper.getHelper().isSignedIn());
	}

	@Test
	public void activityResultsChangeSignInState() {
		signIn();
		// 9002 closed normally: still signed in.
		mGame.activity().onActivityResult(9002, Activity.RESULT_OK, null);
		mGame.waitSeconds(1);
		assertEquals(GooglePlusController.STATE_USER_SIGNEDIN, google().getCurrentState());
		// 9002 after signing out inside the games screen.
		mGame.activity().onActivityResult(9002, 10001, null);
		mGame.waitSeconds(1);
		assertEquals(GooglePlusController.STATE_USER_OFF, google().getCurrentState());
		assertNotNull(mGame.find("Sign in"));
		// 9001 cancelled: sign-in fails.
		mGame.activity().onActivityResult(9001, Activity.RESULT_CANCELED, null);
		mGame.waitSeconds(1);
		assertEquals(GooglePlusController.STATE_USER_OFF, google().getCurrentState());
		// 9001 OK: connects.
		mGame.activity().onActivityResult(9001, Activity.RESULT_OK, null);
		mGame.waitSeconds(1);
		assertEquals(GooglePlusController.STATE_USER_SIGNEDIN, google().getCurrentState());
	}

	@Test
	public void userSignInSubmitsZeroScoreAndBestScoreIsKept() {
		signIn();
		final long[] best = {-1};
		google().loadPlayerCenteredScores(result -> best[0] = result.getScores().get(0).getRawScore());
		mGame.waitSeconds(1);
		// Signing in submits a score of 0, so the first load reads 0.
		assertEquals(0, best[0]);
		google().submitScore(120);
		// Submitting 80 after 120 still loads 120: the higher score is kept.
		google().submitScore(80);
		google().loadPlayerCenteredScores(result -> best[0] = result.getScores().get(0).getRawScore());
		mGame.waitSeconds(1);
		assertEquals(120, best[0]);
	}
}
