package com.hg.cloudsandsheep;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.player.Popup;
import com.hg.cloudsandsheep.player.PopupScene;
import com.hg.cloudsandsheep.player.signs.Sign;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.framework.NewsPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the game under Robolectric, for the launcher (PlayRunner) and the
 * tests: starts MainGroup, advances the main Looper frame by frame (the engine draws a frame every
 * 1/60 s of Looper time), touches the engine's view in screen pixels (origin top-left), presses
 * keys, picks options-menu items, answers dialogs, and describes the screen as text.
 */
public class GameDriver {

	/** The device the game runs on: a landscape phone screen of 800 x 480 pixels. */
	public static final String SCREEN = "w800dp-h480dp-land-mdpi";

	/** One engine frame of Looper time. */
	private static final Duration FRAME = Duration.ofNanos(1_000_000_000L / 60);

	private ActivityController<MainGroup> mController;
	private MainGroup mActivity;
	private int mToastsSeen = 0;

	/** One node of the screen: its class, frame name or label text, and box in screen pixels. */
	public static class Item {
		public final CCNode node;
		public final String what;
		public final float left, top, width, height;

		Item(CCNode node, String what, float left, float top, float width, float height) {
			this.node = node;
			this.what = what;
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
		}

		public float centerX() {
			return left + 0.5f * width;
		}

		public float centerY() {
			return top + 0.5f * height;
		}

		@Override
		public String toString() {
			return String.format("%s %s [%.0f,%.0f %.0fx%.0f]", node.getClass().getSimpleName(),
					what == null ? "" : "\"" + what + "\"", left, top, width, height);
		}
	}

	public GameDriver start() {
		// The device can play every sound file of the game (each lasts a second here).
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
			// At a loop's end Robolectric schedules the next end twice (the restart and its
			// handler), so a loop's pending ends would double every second: drop the restart's.
			info.scheduleEventAtOffset(1000, (player, shadow) -> {
				if (player.isLooping()) {
					shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT);
				}
			});
			return info;
		});
		// ...and its volume is up, as a phone's is
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
		mController = Robolectric.buildActivity(MainGroup.class).setup();
		mActivity = mController.get();
		frames(1);
		return this;
	}

	public MainGroup activity() {
		return mActivity;
	}

	/** Ends the activity as the system would and starts a new one (the files stay). */
	public GameDriver restart() {
		stop();
		return start();
	}

	public void stop() {
		if (mController != null) {
			mController.pause().stop().destroy();
			mController = null;
		}
	}

	/**
	 * Starts the framework's news page as the host does, with its intent extras (callback object
	 * 5). The host's install gives the package a signature, which Robolectric leaves out.
	 */
	public ActivityController<NewsPageActivity> startNewsPage(String url) {
		shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName()).signatures =
				new Signature[] { new Signature("0102") };
		Intent intent = new Intent(mActivity, NewsPageActivity.class);
		intent.putExtra("com.hg.news.extra.url", url);
		intent.putExtra("com.hg.news.extra.platform", "android");
		intent.putExtra("com.hg.news.extra.callbackObject", 5);
		return Robolectric.buildActivity(NewsPageActivity.class, intent).setup();
	}

	// ----------------------- time ------------------------- //

	public GameDriver frames(int count) {
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(FRAME);
		}
		return this;
	}

	public GameDriver waitSeconds(float seconds) {
		return frames(Math.max(1, Math.round(seconds * 60f)));
	}

	/**
	 * Plays frames until the condition holds, for at most the seconds of game time (what loads in
	 * the background comes after no fixed count of frames); whether it held.
	 */
	public boolean waitUntil(float seconds, BooleanSupplier condition) {
		for (int frame = 0; !condition.getAsBoolean(); frame++) {
			if (frame >= seconds * 60f) {
				return false;
			}
			frames(1);
		}
		return true;
	}

	// ----------------------- touches and keys ------------------------- //

	private void touch(int action, float x, float y, long downTime) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		glView().dispatchTouchEvent(e);
		e.recycle();
	}

	private View glView() {
		return CCDirector.sharedDirector().openGLView();
	}

	public GameDriver tap(float x, float y) {
		return touchAndEnd(x, y, MotionEvent.ACTION_UP);
	}

	/** Presses the point and has the system cancel the touch (as when a call comes in). */
	public GameDriver cancel(float x, float y) {
		return touchAndEnd(x, y, MotionEvent.ACTION_CANCEL);
	}

	private GameDriver touchAndEnd(float x, float y, int endAction) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		frames(3);
		touch(endAction, x, y, down);
		return frames(2);
	}

	/** Drags in a straight line over the given time, a move each frame. */
	public GameDriver drag(float x1, float y1, float x2, float y2, float seconds) {
		long down = SystemClock.uptimeMillis();
		int steps = Math.max(2, Math.round(seconds * 60f));
		touch(MotionEvent.ACTION_DOWN, x1, y1, down);
		frames(1);
		for (int i = 1; i <= steps; i++) {
			float t = (float) i / steps;
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * t, y1 + (y2 - y1) * t, down);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2, down);
		return frames(2);
	}

	/** Presses the point and holds the finger still for the given time before lifting it. */
	public GameDriver press(float x, float y, float seconds) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		waitSeconds(seconds);
		touch(MotionEvent.ACTION_UP, x, y, down);
		return frames(2);
	}

	/**
	 * Drags through the points (x1, y1, x2, y2, ...) in one touch, each leg in straight moves of
	 * a frame, the legs taking the given time each (a shake is a drag to and fro).
	 */
	public GameDriver dragPath(float secondsPerLeg, float... xy) {
		long down = SystemClock.uptimeMillis();
		int steps = Math.max(2, Math.round(secondsPerLeg * 60f));
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1], down);
		frames(1);
		for (int p = 2; p + 1 < xy.length; p += 2) {
			for (int i = 1; i <= steps; i++) {
				float t = (float) i / steps;
				touch(MotionEvent.ACTION_MOVE, xy[p - 2] + (xy[p] - xy[p - 2]) * t, xy[p - 1] + (xy[p + 1] - xy[p - 1]) * t, down);
				frames(1);
			}
		}
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], down);
		return frames(2);
	}

	public GameDriver key(int keyCode) {
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(1);
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return frames(2);
	}

	// ----------------------- options menu and dialogs ------------------------- //

	/** The options menu as the activity makes it now. */
	public RoboMenu optionsMenu() {
		RoboMenu menu = new RoboMenu(mActivity);
		mActivity.onCreateOptionsMenu(menu);
		mActivity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Picks the visible options-menu item of that title. */
	public GameDriver menu(String title) {
		RoboMenu menu = optionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && item.isEnabled() && title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
				mActivity.onOptionsItemSelected(item);
				return frames(2);
			}
		}
		throw new IllegalArgumentException("no enabled options menu item " + title);
	}

	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (dialog != null && dialog.isShowing()) ? dialog : null;
	}

	/** Presses a button (positive, negative or neutral) of the dialog on screen. */
	public GameDriver dialogButton(String which) {
		Dialog dialog = dialog();
		if (!(dialog instanceof AlertDialog)) {
			throw new IllegalStateException("no dialog");
		}
		int id = "positive".equalsIgnoreCase(which) ? DialogInterface.BUTTON_POSITIVE
				: "negative".equalsIgnoreCase(which) ? DialogInterface.BUTTON_NEGATIVE
				: DialogInterface.BUTTON_NEUTRAL;
		((AlertDialog) dialog).getButton(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return frames(2);
	}

	/** Types into the dialog's text field, or sets its slider to the number typed. */
	public GameDriver type(String text) {
		Dialog dialog = dialog();
		if (dialog == null) {
			throw new IllegalStateException("no dialog");
		}
		View root = dialog.getWindow().getDecorView();
		EditText edit = find(root, EditText.class);
		SeekBar slider = find(root, SeekBar.class);
		if (edit != null) {
			edit.setText(text);
		} else if (slider != null) {
			slider.setProgress(Integer.parseInt(text.trim()));
		} else {
			throw new IllegalStateException("nothing to type into");
		}
		return frames(1);
	}

	private static <T extends View> T find(View view, Class<T> clazz) {
		if (clazz.isInstance(view)) {
			return clazz.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), clazz);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void texts(View view, List<String> out) {
		if (view instanceof TextView && !(view instanceof EditText) && view.isShown()) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	// ----------------------- the screen ------------------------- //

	public CCScene runningScene() {
		return CCDirector.sharedDirector().runningScene();
	}

	/** The visible nodes of a scene, in drawing order, with their boxes. */
	public List<Item> items(CCScene scene) {
		List<Item> out = new ArrayList<Item>();
		if (scene != null) {
			collect(scene, out);
		}
		return out;
	}

	/** The visible nodes of what the player sees: the running scene and what it is drawn over. */
	public List<Item> items() {
		List<Item> out = new ArrayList<Item>();
		for (CCScene scene : shownScenes()) {
			out.addAll(items(scene));
		}
		return out;
	}

	/** The first visible node showing that frame name or label text. */
	public Item find(String what) {
		for (Item item : items()) {
			if (what.equals(item.what)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Closes the sign popups that open over the pasture one after another (a new pasture's
	 * tutorial), each by a tap in the middle of the screen, until the pasture itself runs.
	 */
	public GameDriver closePopups() {
		for (int i = 0; i < 10 && waitSeconds(1).runningScene() instanceof PopupScene; i++) {
			View view = glView();
			tap(view.getWidth() / 2f, view.getHeight() / 2f);
		}
		return this;
	}

	/** A new pasture of the scenario, as MainGroup makes one, shown on the screen. */
	public PastureScene newPasture(int scenario) {
		MainGroup main = activity();
		PastureScene pasture = new PastureScene(main, main.getConstants(), 0);
		pasture.startNew(scenario);
		CCDirector.sharedDirector().replaceScene(pasture);
		waitSeconds(1);
		return pasture;
	}

	/**
	 * Starts a new pasture from the main menu as a player does, then plays it (playIn).
	 */
	public PastureScene enterPasture() {
		tap("Start");
		for (int i = 0; i < 20 && activity().getPastureScene() == null; i++) {
			waitSeconds(0.5f);
		}
		return playIn(activity().getPastureScene());
	}

	/**
	 * Plays the pasture; the tutorial and the hints that follow it are taken as read, so that no
	 * popup stops the pasture.
	 */
	public PastureScene playIn(PastureScene pasture) {
		if (pasture == null) {
			throw new AssertionError("no pasture: " + dump());
		}
		pasture.signManager.skipTutorial();
		for (int id : new int[] { SignManager.SIGN_LIGHTNING, SignManager.SIGN_INJECTION, SignManager.SIGN_CAMERA,
				SignManager.SIGN_SHEARING, SignManager.SIGN_CAMPFIRE }) {
			pasture.signManager.getSign(id).setState(Sign.STATE_READ);
		}
		for (int i = 0; i < 20 && runningScene() != pasture; i++) {
			play(0.5f);
		}
		if (runningScene() != pasture) {
			throw new AssertionError("the pasture does not run: " + dump());
		}
		return pasture;
	}

	/**
	 * Lets the pasture run for the time; a popup that opens meanwhile is closed by the Back key once
	 * it stands (one that is closing is left to close).
	 */
	public GameDriver play(float seconds) {
		for (int i = 0; i < Math.max(1, Math.round(seconds * 10)); i++) {
			if (runningScene() instanceof PopupScene
					&& ((PopupScene) runningScene()).getPopup().getState() == Popup.STATE_VISIBLE) {
				key(KeyEvent.KEYCODE_BACK);
			}
			waitSeconds(0.1f);
		}
		return this;
	}

	/**
	 * Closes the popups over the pasture as closePopups does, but each by the Back key, so that
	 * no tap lands on what flies over the pasture (a Halloween bat).
	 */
	public GameDriver closePopupsByKey() {
		for (int i = 0; i < 10 && waitSeconds(1).runningScene() instanceof PopupScene; i++) {
			key(KeyEvent.KEYCODE_BACK);
		}
		return this;
	}

	public GameDriver tap(String what) {
		Item item = find(what);
		if (item == null) {
			throw new IllegalArgumentException("nothing shows " + what);
		}
		return tap(item.centerX(), item.centerY());
	}

	/** Scenes drawn, bottom first: a popup's or transition's scene below, then the running one. */
	private List<CCScene> shownScenes() {
		List<CCScene> scenes = new ArrayList<CCScene>();
		CCScene scene = runningScene();
		while (scene != null && !scenes.contains(scene)) {
			scenes.add(0, scene);
			scene = sceneBelow(scene);
		}
		return scenes;
	}

	/** The scene a popup draws under itself, or the scene a transition leaves. */
	private static CCScene sceneBelow(CCScene scene) {
		for (String name : new String[] { "mParentScene", "mMenuScene", "outScene", "mPasture" }) {
			for (Class<?> c = scene.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					Object value = f.get(scene);
					if (value instanceof CCScene) {
						return (CCScene) value;
					}
				} catch (NoSuchFieldException e) {
					// look in the superclass
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	private void collect(CCNode node, List<Item> out) {
		if (!node.visible()) {
			return;
		}
		if (node instanceof CCSprite && ((CCSprite) node).opacity() == 0) {
			return;
		}
		String what = null;
		if (node instanceof CCLabelTTF) {
			what = ((CCLabelTTF) node).string();
		} else if (node instanceof CCSprite) {
			CCSpriteFrame frame = ((CCSprite) node).displayedFrame();
			what = (frame != null) ? frame.name() : null;
		}
		CGSize size = node.contentSize();
		if (!(node instanceof CCScene) && size.width > 0 && size.height > 0) {
			float[] xs = new float[4];
			float[] ys = new float[4];
			float[][] corners = { { 0, 0 }, { size.width, 0 }, { 0, size.height }, { size.width, size.height } };
			for (int i = 0; i < 4; i++) {
				CGPoint p = new CGPoint();
				p.set(corners[i][0], corners[i][1]);
				CGPoint w = node.convertToWindowSpace(p);
				xs[i] = w.x;
				ys[i] = w.y;
			}
			float left = Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
			float right = Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
			float top = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
			float bottom = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
			if (right - left >= 0.5f && bottom - top >= 0.5f) {
				out.add(new Item(node, what, left, top, right - left, bottom - top));
			}
		}
		for (CCNode child : new ArrayList<CCNode>(node.children())) {
			collect(child, out);
		}
	}

	/** A field of a game object that has no getter for it (a sheep's state), for the dump and the tests. */
	static Object field(Object object, String name) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** The screen as text: scenes, visible nodes, action bar, dialog, new toasts and intents. */
	public String dump() {
		StringBuilder sb = new StringBuilder();
		CCScene running = runningScene();
		sb.append("scene: ").append(running == null ? "none" : running.getClass().getName()).append('\n');
		List<CCScene> shown = shownScenes();
		for (CCScene scene : shown) {
			if (shown.size() > 1) {
				sb.append(scene == running ? "  on top, " : "  below, ").append(scene.getClass().getSimpleName())
						.append(":\n");
			}
			for (Item item : items(scene)) {
				sb.append("    ").append(item).append('\n');
			}
		}
		for (CCScene scene : shownScenes()) {
			if (scene instanceof PastureScene) {
				PastureScene pasture = (PastureScene) scene;
				sb.append(String.format("pasture %d: %.0f wide, camera at x %.0f, played %.0f s\n",
						pasture.getPastureId(), pasture.getPastureWidth(), pasture.camera.getCenterX(),
						pasture.getPlayTime()));
				for (Sheep sheep : pasture.mSheep) {
					sb.append(String.format("  sheep \"%s\" type %d state %d at %.0f,%.0f age %.0f s\n", sheep.getName(),
							sheep.getType(), field(sheep, "state"), sheep.getWorldPosition().x,
							sheep.getWorldPosition().y, sheep.ageSeconds));
				}
			}
		}
		{
			sb.append(mActivity.isActionBarShowing() ? "action bar (options):" : "options menu:");
			RoboMenu menu = optionsMenu();
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible()) {
					sb.append(" [").append(item.getTitle()).append(item.isChecked() ? " (on)" : "")
							.append(item.isEnabled() ? "" : " (disabled)").append(']');
				}
			}
			sb.append('\n');
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			List<String> texts = new ArrayList<String>();
			texts(dialog.getWindow().getDecorView(), texts);
			sb.append("dialog: ").append(texts);
			SeekBar slider = find(dialog.getWindow().getDecorView(), SeekBar.class);
			if (slider != null) {
				sb.append(" slider ").append(slider.getProgress()).append('/').append(slider.getMax());
			}
			sb.append('\n');
		}
		int toasts = ShadowToast.shownToastCount();
		if (toasts > mToastsSeen) {
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
			mToastsSeen = toasts;
		}
		Intent intent;
		while ((intent = shadowOf(mActivity).getNextStartedActivity()) != null) {
			sb.append("intent: ").append(intent.getAction()).append(' ').append(intent.getData()).append('\n');
		}
		if (mActivity.isFinishing()) {
			sb.append("activity: finishing\n");
		}
		return sb.toString();
	}
}
