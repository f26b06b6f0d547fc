/*
 * Robolectric tests that drive the game from its launcher activity through a GameDriver, which
 * taps items by the strings given, sends keys, drags and advances time. Each test gets a new
 * driver that has run for 2 seconds, so it begins on the main menu, and the driver is stopped
 * afterwards. playAndLeave plays a new pasture and leaves it through the pause menu, which writes
 * save 0; the resume and delete tests start from that save. The sound test works on the Sounds
 * singleton and reads its private pools and players through GameDriver.field.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.background.BackgroundLayer;
import com.hg.cloudsandsheep.background.Plane;
import com.hg.cloudsandsheep.menu.DeleteGameScreen;
import com.hg.cloudsandsheep.menu.GamePauseScreen;
import com.hg.cloudsandsheep.menu.HelpMenuScreen;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.menu.ProfileScene;
import com.hg.cloudsandsheep.menu.QuitGameScreen;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.player.PopupScene;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.SoundPlayerMedia;
import com.hg.cloudsandsheep.sound.Sounds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.util.List;

/**
 * The start's jobs, played from the launcher activity as a player would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class StartTest {

	/**
	 * A new driver per test; no game state is carried from one test to the next through this
	 * field.
	 */
	private GameDriver mGame;

	@Before
	public void start() {
		// The 2 seconds give the launcher time to bring up the main menu that every test's first
		// tap expects.
		mGame = new GameDriver().start().waitSeconds(2);
	}

	@After
	public void stop() {
		mGame.stop();
	}

	/** Plays a new pasture in slot 1, scrolls it, and goes back to the menu through the pause. */
	private float playAndLeave() {
		// With no save yet, Start opens a new pasture; after the 5-second wait, closePopups clears
		// the tutorial's welcome sign that covers it.
		mGame.tap("Start").waitSeconds(5).closePopups();
		// Dragging from x 600 to x 200 over 1 second scrolls the pasture, so the camera centre
		// read next differs from a new game's.
		mGame.drag(600, 300, 200, 300, 1f);
		float cameraX = mGame.activity().getPastureScene().camera.getCenterX();
		// Back in the pasture opens the pause screen, and its menu button then saves and returns
		// to the main menu (see pauseMenuSavesAndReturnsToTheMainMenu).
		mGame.key(KeyEvent.KEYCODE_BACK).waitSeconds(1);
		mGame.tap("pause_button_menu.png").waitSeconds(1);
		return cameraX;
	}

	/**
	 * Uses isInstance, so subclasses of the type count as well; an empty pasture gives 0.
	 */
	private static int count(PastureScene pasture, Class<?> type) {
		int count = 0;
		for (IPastureObject object : pasture.getPastureObjects()) {
			if (type.isInstance(object)) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void mainMenuShowsSignAndCornerButtons() {
		assertTrue(mGame.runningScene() instanceof MainMenuScene);
		for (String what : new String[] { "menu_sign.png", "Start", "Help", "pause_button_options.png",
				"menu_button_facebook.png", "menu_button_youtube.png" }) {
			assertNotNull(what, mGame.find(what));
		}
	}

	@Test
	public void startWithoutSaveGoesToANewPasture() {
		// a press on Start that the system cancels starts nothing
		GameDriver.Item start = mGame.find("Start");
		// A press that the system cancels at Start's centre must leave the main menu in place,
		// which the next line checks before the real tap.
		mGame.cancel(start.centerX(), start.centerY()).waitSeconds(1);
		assertTrue(mGame.runningScene() instanceof MainMenuScene);
		mGame.tap("Start").waitSeconds(5);
		// The new pasture greets the player with the tutorial's welcome sign.
		assertTrue(mGame.runningScene() instanceof PopupScene);
		// The welcome sign is found by its localised text, read from the same string resource the
		// game shows.
		assertNotNull(mGame.find(mGame.activity().getString(R.string.T_SIGN_00)));
		mGame.closePopups();
		assertTrue(mGame.runningScene() instanceof PastureScene);
		// A new game takes pasture id 0, the id whose save the later tests check with
		// savegameExists(0).
		assertEquals(0, mGame.activity().getPastureId());
		// Its background rows, the sky and the plane are there.
		assertEquals(4, count(mGame.activity().getPastureScene(), BackgroundLayer.class));
		assertEquals(1, count(mGame.activity().getPastureScene(), Plane.class));
	}

	@Test
	public void startWithSaveResumesTheChosenPasture() {
		// The camera centre is kept so the resumed pasture can be checked against the one that was
		// saved.
		float cameraX = playAndLeave();
		assertTrue(mGame.activity().savegameHasAny());
		// Once a save exists, Start opens the profile screen instead of going straight to a
		// pasture.
		mGame.tap("Start").waitSeconds(1);
		assertTrue(mGame.runningScene() instanceof ProfileScene);
		// The slot labelled "1" holds the save of pasture id 0.
		mGame.tap("1").waitSeconds(5);
		PastureScene pasture = (PastureScene) mGame.runningScene();
		// The camera must come back within half a unit of where it was left.
		assertEquals(cameraX, pasture.camera.getCenterX(), 0.5f);
		assertTrue(pasture.getPlayTime() > 5f);
		// The backgrounds and the plane are read back, not made anew beside them.
		assertEquals(4, count(pasture, BackgroundLayer.class));
		assertEquals(1, count(pasture, Plane.class));
	}

	@Test
	public void deleteSlotAsksOnce() {
		playAndLeave();
		// Start with a save leads to the profile screen, where the delete button opens the delete
		// question.
		mGame.tap("Start").waitSeconds(1).tap("profile_button_delete.png").waitSeconds(0.5f);
		assertTrue(mGame.runningScene() instanceof DeleteGameScreen);
		// A single OK deletes here, because no value has been written under TutorialValue0.
		mGame.tap("pause_button_ok.png").waitSeconds(1);
		assertTrue(mGame.runningScene() instanceof ProfileScene);
		assertFalse(mGame.activity().savegameExists(0));
		// Once slot 0 is deleted, the profile screen no longer shows the used-slot image.
		assertNull(mGame.find("profile_slot_used.png"));
	}

	@Test
	public void deleteSlotWithBoughtStarsAsksTwice() {
		playAndLeave();
		// commit writes the preference at once, so the value is in place before the delete is
		// asked for.
		mGame.activity().getPreferences(Context.MODE_PRIVATE).edit().putInt("TutorialValue0", 200).commit();
		mGame.tap("Start").waitSeconds(1).tap("profile_button_delete.png").waitSeconds(0.5f);
		// With the value set, the first OK does not delete: the delete screen stays and shows the
		// T_MENU_INAPP_DELETE text, and save 0 still exists.
		mGame.tap("pause_button_ok.png").waitSeconds(0.5f);
		assertTrue(mGame.runningScene() instanceof DeleteGameScreen);
		assertNotNull(mGame.find(mGame.activity().getString(R.string.T_MENU_INAPP_DELETE)));
		assertTrue(mGame.activity().savegameExists(0));
		mGame.tap("pause_button_ok.png").waitSeconds(1);
		assertTrue(mGame.runningScene() instanceof ProfileScene);
		assertFalse(mGame.activity().savegameExists(0));
		// getInt defaults to 0, so this passes whether the delete set the key to 0 or removed it.
		assertEquals(0, mGame.activity().getPreferences(Context.MODE_PRIVATE).getInt("TutorialValue0", 0));
	}

	@Test
	public void helpTurnsPagesAndGoesBack() {
		mGame.tap("Help").waitSeconds(1);
		assertTrue(mGame.runningScene() instanceof HelpMenuScreen);
		mGame.tap("help_button_next.png");
		// One tap on next shows the page counter "2/4".
		assertNotNull(mGame.find("2/4"));
		mGame.tap("menu_button_back.png").waitSeconds(1);
		assertTrue(mGame.runningScene() instanceof MainMenuScene);
	}

	@Test
	public void backAsksToQuitAndNoStays() {
		// Back on the main menu opens the quit question instead of closing the activity.
		mGame.key(KeyEvent.KEYCODE_BACK).waitSeconds(0.5f);
		assertTrue(mGame.runningScene() instanceof QuitGameScreen);
		mGame.tap("pause_button_cancel.png").waitSeconds(0.5f);
		assertTrue(mGame.runningScene() instanceof MainMenuScene);
		assertFalse(mGame.activity().isFinishing());
	}

	@Test
	public void backAsksToQuitAndYesEnds() {
		mGame.key(KeyEvent.KEYCODE_BACK).waitSeconds(0.5f);
		mGame.tap("pause_button_ok.png").waitSeconds(0.5f);
		assertTrue(mGame.activity().isFinishing());
	}

	@Test
	public void optionsTurnSoundOffAndOnAndSetTheVolume() {
		mGame.tap("pause_button_options.png").waitSeconds(1);
		// Each choice of "Sound" toggles it: the first turns sound off, the second turns it back
		// on.
		mGame.menu("Sound");
		assertFalse(Sounds.getInstance().isSoundEnabledByOptions());
		// the game's sounds stay silent while the options have sound off, and play once it is on
		assertFalse(mergeSoundReachesThePool());
		mGame.menu("Sound");
		assertTrue(Sounds.getInstance().isSoundEnabledByOptions());
		assertTrue(mergeSoundReachesThePool());
		// The volume dialog takes typed text; 40 is applied when the positive button is pressed.
		mGame.menu("Volume").type("40").dialogButton("positive");
		assertEquals(40, Sounds.getInstance().getSliderValue());
		// After a restart the slider still reads 40 and sound is still on, so both options were
		// stored.
		mGame.restart().waitSeconds(1);
		assertEquals(40, Sounds.getInstance().getSliderValue());
		assertTrue(Sounds.getInstance().isSoundEnabledByOptions());
		// a sound file the device cannot open is left out, and the others play on
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
		Sounds.getInstance().playSoundRandom(Sounds.LIST_SURPRISE_CAKE_JUMP, false, null, 1f, 0.5f, 100);
		// Three frames are run before each player in mSounds is checked for a MediaPlayer.
		mGame.frames(3);
		for (Object sound : (List<?>) GameDriver.field(Sounds.getInstance(), "mSounds")) {
			assertNotNull(((SoundPlayerMedia) sound).getMediaPlayer());
		}
	}

	/** Two clouds merge, as the sky asks for their sound: whether the weather's sound pool plays it. */
	private boolean mergeSoundReachesThePool() {
		// The merge sound is checked in the pool stored under POOL_WEATHER in Sounds' mPools.
		SoundPool pool = ((SparseArray<SoundPool>) GameDriver.field(Sounds.getInstance(), "mPools")).get(Sounds.POOL_WEATHER);
		// Clearing the shadow's record first means that only a play made by the next call counts.
		shadowOf(pool).clearPlayed();
		Sounds.getInstance().playSoundRandom(Sounds.LIST_MERGE_CLOUDS, false, null, 1f, 0.5f, 60);
		// Only the first resource id of LIST_MERGE_CLOUDS is looked for.
		return shadowOf(pool).wasResourcePlayed(Sounds.LIST_MERGE_CLOUDS[0]);
	}

	@Test
	public void optionsWithoutMenuKeyShowTheActionBarOverTheGame() {
		// Without a permanent menu key, the options appear in the action bar instead of a menu.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		mGame.tap("pause_button_options.png").waitSeconds(1);
		assertTrue(mGame.activity().isActionBarShowing());
		// The bar lies over the game: the engine's view keeps the whole screen.
		assertEquals(480f, CCDirector.sharedDirector().winSize().height, 0f);
		// Back hides the bar and leaves the game on the main menu.
		mGame.key(KeyEvent.KEYCODE_BACK).waitSeconds(0.5f);
		assertFalse(mGame.activity().isActionBarShowing());
		assertTrue(mGame.runningScene() instanceof MainMenuScene);
	}

	@Test
	public void facebookAndYoutubeButtonsOpenTheirPages() {
		mGame.tap("menu_button_facebook.png").waitSeconds(0.5f);
		// getNextStartedActivity removes the intent it returns, so the second call below gets the
		// YouTube intent, not this one again.
		Intent facebook = shadowOf(mGame.activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		// The link opened is the one in the url_facebook string resource.
		assertEquals(mGame.activity().getString(R.string.url_facebook), facebook.getDataString());
		mGame.tap("menu_button_youtube.png").waitSeconds(0.5f);
		Intent youtube = shadowOf(mGame.activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, youtube.getAction());
		assertEquals(mGame.activity().getString(R.string.url_youtube), youtube.getDataString());
	}

	@Test
	public void backInThePasturePausesAndPlayResumes() {
		mGame.tap("Start").waitSeconds(5).closePopups();
		mGame.key(KeyEvent.KEYCODE_BACK).waitSeconds(1);
		assertTrue(mGame.runningScene() instanceof GamePauseScreen);
		// The play button closes the pause screen and returns to the same pasture.
		mGame.tap("pause_button_play.png").waitSeconds(1);
		assertTrue(mGame.runningScene() instanceof PastureScene);
	}

	@Test
	public void pauseMenuSavesAndReturnsToTheMainMenu() {
		playAndLeave();
		assertTrue(mGame.runningScene() instanceof MainMenuScene);
		// After leaving, the activity holds no pasture scene.
		assertNull(mGame.activity().getPastureScene());
		assertTrue(mGame.activity().savegameExists(0));
	}
}
