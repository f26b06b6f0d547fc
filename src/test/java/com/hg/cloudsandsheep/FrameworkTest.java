/*
 * Runs the game through GameDriver under Robolectric and checks the framework's interstitial ads,
 * offer walls, analytics events and news page. Before each test the shop's static item container
 * is nulled so a new one is built, the game is started, and a listener is registered that records
 * each interstitial back-end report as a string such as "failed AdColony". The tests then compare
 * those reports, the "HG-Framework" log lines, toasts, scenes and private fields read by
 * reflection. The listener is removed before the game stops, so no test sees another's reports.
 */
package com.hg.cloudsandsheep;

import static com.hg.cloudsandsheep.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hg.cloudsandsheep.menu.LoadingScreen;
import com.hg.cloudsandsheep.player.ShopBubbleSupersonic;
import com.hg.cloudsandsheep.player.challenges.Challenge;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ItemPackMoney;
import com.hg.framework.InterstitialBackendMetaConfig;
import com.hg.framework.NewsPageActivity;
import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.manager.InterstitialManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Ads, offer walls, analytics, the framework glue and the news page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class FrameworkTest {

	private GameDriver mGame;
	/**
	 * Filled by mAdListener in arrival order; tests clear it midway so that count() and the size
	 * checks see only the reports of the later steps.
	 */
	private final List<String> mAdReports = new ArrayList<String>();

	/** Writes down what the interstitial back-ends report, by back-end. */
	private final IInterstitialBackendListener mAdListener = new IInterstitialBackendListener() {
		public void onInterstitialReceived(String name) {
			mAdReports.add("received " + name);
		}

		public void onRewardedInterstitialReceived(String name, int maxRewardValue) {
			// Recorded exactly like a plain ad, so the tests cannot tell a rewarded arrival from
			// an ordinary one.
			mAdReports.add("received " + name);
		}

		public void onFailedToReceiveInterstitial(String name, InterstitialManager.InterstitialErrors reason) {
			mAdReports.add("failed " + name);
		}

		// Presenting, finishing a rewarded ad and leaving the app are not recorded; only receipts,
		// failures and dismissals reach mAdReports.
		public void onPresentInterstitial(String name) {
		}

		public void onInterstitialDismissed(String name) {
			mAdReports.add("dismissed " + name);
		}

		public void onRewardedInterstitialFinished(String name, int reward) {
		}

		public void onLeaveApplication(String name) {
		}
	};

	@Before
	public void start() throws Exception {
		// The shop's items outlive activities: start from new ones, as a new process would.
		Field items = ItemContainer.class.getDeclaredField("sInstance");
		items.setAccessible(true);
		// Clearing the static field makes the next ItemContainer.getInstance() build the items
		// afresh, as in a new process.
		items.set(null, null);
		mGame = new GameDriver().start().waitSeconds(1);
		// Registered after the first second of play, so back-end reports from the game's own start
		// are not recorded.
		InterstitialManager.registerBackendListener(mAdListener);
	}

	@After
	public void stop() {
		// The registration is made on InterstitialManager's class rather than on this game, so it
		// would outlive the test unless removed here.
		InterstitialManager.unregisterBackendListener(mAdListener);
		mGame.stop();
	}

	private PastureScene toPasture() {
		// Six seconds (360 frames) covers the way from the main menu to the pasture before the
		// tutorial popups are closed.
		mGame.tap("Start").waitSeconds(6).closePopups();
		return mGame.activity().getPastureScene();
	}

	/**
	 * Gives the framework's log messages as separate entries: contains() on this list needs a
	 * whole message, while joining them allows a match on part of one.
	 */
	private static List<String> frameworkLog() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HG-Framework")) {
			out.add(item.msg);
		}
		return out;
	}

	// ----------------------- jobs ------------------------- //

	@Test
	public void loadingScreenAdStepsMoveOnWhenNoAdFills() {
		PastureScene pasture = toPasture();
		if (pasture.challengeController.getChallenges().isEmpty()) {
			pasture.challengeController.startLevel();
		}
		// Iterates a copy, so the loop does not walk the controller's live list while setting each
		// challenge to its goal.
		for (Challenge c : new ArrayList<Challenge>(pasture.challengeController.getChallenges())) {
			pasture.challengeController.setSuccess(c.getId(), c.getGoal());
		}
		boolean loading = false;
		// Up to ten half-second steps, five seconds in all, for the level-up loading screen to
		// appear.
		for (int i = 0; i < 10 && !loading; i++) {
			loading = mGame.waitSeconds(0.5f).runningScene() instanceof LoadingScreen;
		}
		assertTrue("the level-up loading screen shows", loading);
		mGame.waitSeconds(0.5f);
		assertTrue(mAdReports.toString(), mAdReports.contains("failed AdColony"));
		assertTrue(mGame.activity().richAdHelper.didInterstitialFail());
		// Up to six more seconds for the loading screen to hand back to the same pasture once its
		// ad step has failed.
		for (int i = 0; i < 12 && mGame.runningScene() != pasture; i++) {
			mGame.waitSeconds(0.5f);
		}
		assertEquals(pasture, mGame.runningScene());
		assertEquals(1, pasture.levelControl.getLevel());
		assertFalse(mGame.activity().richAdHelper.isDone());
	}

	@Test
	public void ingameCountdownTakesTheNoAdBranch() throws Exception {
		// Set before the pasture is reached, which lets the ad controller's cycle run several
		// times inside the four seconds below.
		mGame.activity().getConstants().durationBetweenInterstitials = 2;
		PastureScene pasture = toPasture();
		Object controller = field(pasture, "mAdController");
		assertNotNull(controller);
		List<Integer> stages = new ArrayList<Integer>();
		for (int i = 0; i < 4 * 60; i++) {
			mGame.frames(1);
			int stage = (Integer) field(controller, "mStage");
			// Keeps a stage only when it differs from the last one kept, so a run of 1,1,2,2,0 is
			// stored as 1,2,0.
			if (stages.isEmpty() || stages.get(stages.size() - 1) != stage) {
				stages.add(stage);
			}
		}
		// waiting, preparing, the failed ad dropped (invalid), waiting again ... never a countdown
		assertTrue(stages.toString(), stages.containsAll(List.of(1, 2, 0)));
		// Stage 3 would be the countdown; with every ad failing the controller never reaches it.
		assertFalse(stages.toString(), stages.contains(3));
		assertTrue(mAdReports.toString(), mAdReports.contains("failed AdColony"));
		assertNull(mGame.find(mGame.activity().getString(R.string.T_INTERSTITIAL_COUNTDOWN)));
	}

	@Test
	public void offerWallsOfTheShopHaveNoOffers() {
		PastureScene pasture = toPasture();
		// The offer wall comes with the money pack, which the shop gets only once billing works.
		assertNull(ItemContainer.getInstance().getItemById(ItemPackMoney.PRESELECTED_PACKAGE_FREE));
		ItemPackMoney.SponsorPayWall wall = new ItemPackMoney.SponsorPayWall();
		wall.onChange(pasture);
		assertTrue(wall.isAvailable());
		String noOffers = mGame.activity().getString(R.string.T_OFFERWALL_NO_OFFERS);
		// weights 1 and 1: the first two taps open each wall once, both without offers
		for (int i = 0; i < 2; i++) {
			// Counted before each request, so exactly one new toast per tap is demanded, whatever
			// toasts came earlier.
			int toasts = ShadowToast.shownToastCount();
			wall.requestPayment(mGame.activity());
			mGame.frames(2);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(noOffers, ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, mGame.activity().supersonic.getUnclaimedStars());
		// the Supersonic banner on the pasture listens to the wall, and stays hidden without offers
		ShopBubbleSupersonic banner = null;
		for (Object child : pasture.hud.children()) {
			// Keeps the last ShopBubbleSupersonic among the HUD's children.
			banner = child instanceof ShopBubbleSupersonic ? (ShopBubbleSupersonic) child : banner;
		}
		// Reads the Supersonic helper's private observer list, since it has no getter, to show the
		// banner is subscribed.
		assertTrue(((List<?>) field(mGame.activity().supersonic, "mObservers")).contains(banner.getObserverInstance()));
		mGame.frames(60);
		assertFalse(banner.visible());
	}

	@Test
	public void newsPageOpensHandsOnALinkAndCloses() throws Exception {
		MainGroup host = mGame.activity();
		ActivityController<NewsPageActivity> news = mGame.startNewsPage("https://news.example/page");
		WebView web = (WebView) field(news.get(), "webView");
		String page = shadowOf(web).getLastLoadedUrl();
		// The page adds the platform extra and the device language as query parameters to the URL
		// it was given.
		assertEquals("https://news.example/page?platform=android&language=en", page);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// False means the WebView loads the page itself; true for another URL means the page
		// handed it on, here as an ACTION_VIEW intent started from the host.
		assertFalse(client.shouldOverrideUrlLoading(web, page));
		assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/x"));
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://other.example/x", String.valueOf(opened.getData()));
		assertTrue(client.shouldOverrideUrlLoading(web, "action://close"));
		assertTrue(news.get().isFinishing());
		// Matches the callback object 5 that startNewsPage puts in the intent.
		assertTrue(frameworkLog().toString(), String.join("\n", frameworkLog()).contains("callback 5"));
	}

	@Test
	public void newsPageClosesOnTheGamepadKeys() throws Exception {
		NewsPageActivity news = mGame.startNewsPage("https://news.example/page").get();
		WebView web = (WebView) field(news, "webView");
		// the keys come to the page's key listener while it has the focus
		Field info = android.view.View.class.getDeclaredField("mListenerInfo");
		info.setAccessible(true);
		Field onKey = info.getType().getDeclaredField("mOnKeyListener");
		onKey.setAccessible(true);
		android.view.View.OnKeyListener keys = (android.view.View.OnKeyListener) onKey.get(info.get(web));
		// BUTTON_A is not consumed and leaves the page open; BUTTON_Y is consumed and finishes it.
		assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		assertFalse(news.isFinishing());
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BUTTON_Y, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y)));
		assertTrue(news.isFinishing());
	}

	@Test
	public void gameEventsGoToAnalytics() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("TYPE", "b");
		parameters.put("LEVEL", "a");
		mGame.activity().trackEvent("EVENT_TEST", parameters);
		mGame.activity().trackEvent("EVENT_EMPTY", null);
		// A map of two parameters is written as "name key=value" pairs after the event name; a
		// null map logs the name alone.
		assertTrue(frameworkLog().toString(), frameworkLog().contains("Analytics event EVENT_TEST LEVEL=a TYPE=b"));
		assertTrue(frameworkLog().toString(), frameworkLog().contains("Analytics event EVENT_EMPTY"));
	}

	// ----------------------- rules ------------------------- //

	private InterstitialBackendMetaConfig metaConfig(String... entries) {
		HashMap<String, String> properties = new HashMap<String, String>();
		// Entries come as key, value pairs; an odd count would throw on entries[i + 1].
		for (int i = 0; i < entries.length; i += 2) {
			properties.put(entries[i], entries[i + 1]);
		}
		InterstitialBackendMetaConfig meta = new InterstitialBackendMetaConfig("MetaTest", properties);
		// init() reads the properties into the back-end list and must run before any request.
		meta.init();
		return meta;
	}

	private int count(String report) {
		int n = 0;
		for (String r : mAdReports) {
			n += r.equals(report) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void metaConfigAsksOnlyWeightedBackendsUpToTheFirstGap() {
		InterstitialBackendMetaConfig meta = metaConfig("backend.0", "Zero", "Zero.weight", "0",
				"backend.1", "AdColony", "AdColony.weight", "3", "backend.3", "Later", "Later.weight", "5");
		meta.requestInterstitial();
		mGame.frames(2);
		// one back-end in the list: one try per request, and the next request asks again
		meta.requestInterstitial();
		mGame.frames(2);
		assertEquals(mAdReports.toString(), 2, count("failed AdColony"));
		assertEquals(0, count("failed Zero"));
		assertEquals(0, count("failed Later"));
		// nothing ready: a show reports the ad dismissed at once (no back-end is left to name)
		mAdReports.clear();
		meta.showInterstitial();
		assertEquals(1, mAdReports.size());
		// With no ad ready, showInterstitial reports a dismissal straight away instead of
		// presenting anything.
		assertTrue(mAdReports.toString(), mAdReports.get(0).startsWith("dismissed"));
		meta.dispose();
		// with no weighted back-end at all a request fails at once
		mAdReports.clear();
		metaConfig("backend.0", "Zero", "Zero.weight", "0").requestInterstitial();
		mGame.frames(2);
		// A config with no weighted back-end reports the failure under its own name, "MetaTest".
		assertEquals(List.of("failed MetaTest"), mAdReports);
	}

	@Test
	public void metaConfigTriesASecondBackendOnceAndGoesOnAfterLeaving() {
		// "Missing" has no module: asking it fails at once
		InterstitialBackendMetaConfig meta = metaConfig("backend.0", "Missing", "Missing.weight", "1",
				"backend.1", "AdColony", "AdColony.weight", "1");
		meta.requestInterstitial();
		mGame.frames(2);
		// Missing fails at once, then AdColony is tried and fails: one report each, with no retry
		// of either.
		assertEquals(mAdReports.toString(), 1, count("failed Missing"));
		assertEquals(mAdReports.toString(), 1, count("failed AdColony"));
		// a tap on an ad leaves the game for a while: the next request asks the back-ends again
		meta.onLeaveApplication("AdColony");
		mAdReports.clear();
		meta.requestInterstitial();
		mGame.frames(2);
		assertEquals(mAdReports.toString(), 1, count("failed Missing"));
		assertEquals(mAdReports.toString(), 1, count("failed AdColony"));
		// once disposed it asks none
		meta.dispose();
		mAdReports.clear();
		meta.requestInterstitial();
		mGame.frames(2);
		// A disposed config asks none of its back-ends and fails under its own name.
		assertEquals(List.of("failed MetaTest"), mAdReports);
	}

	@Test
	public void richAdHelperFollowsTheAdThroughItsStates() {
		RichAdHelper helper = mGame.activity().richAdHelper;
		helper.prepare();
		// The second prepare comes while the first request is still under way and sends no new
		// one.
		helper.prepare();
		mGame.frames(2);
		assertEquals("one request while one is under way", 1, count("failed AdColony"));
		assertTrue(helper.didInterstitialFail());
		// forget() clears the failed state without marking the helper done.
		helper.forget();
		assertFalse(helper.didInterstitialFail());
		assertFalse(helper.isDone());
		// an ad that comes in is shown, and the helper is done once it is dismissed
		helper.prepare();
		// Fires an arrival by hand, as AdColony never fills here, so trigger() has a ready ad to
		// show.
		InterstitialManager.fireOnInterstitialReceived("AdColony");
		assertTrue(helper.isInterstitialReady());
		helper.trigger();
		mGame.frames(2);
		assertTrue(helper.isDone());
		// the ads removed: the helper is gone and nothing asks for ads any more
		mGame.activity().disableAds();
		assertNull(mGame.activity().richAdHelper);
		assertFalse(mGame.activity().canShowInterstitial());
		mAdReports.clear();
		mGame.activity().triggerInterstitial();
		mGame.frames(2);
		assertTrue(mAdReports.toString(), mAdReports.isEmpty());
	}
}
