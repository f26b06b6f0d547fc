package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ItemPackMoney;
import com.hg.cloudsandsheep.shop.ShopMarketItem;
import com.hg.framework.manager.BillingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app purchases. There is no Google Play developer key in the configuration, so the
 * framework refuses its billing module and the game runs without billing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class BillingTest {

	private static final String[] MARKET_CODES = { "bundle_stars_200", "bundle_stars_450", "bundle_stars_1000",
			"bundle_stars_2500", "bundle_stars_7500", "bundle_stars_20000", "bundle_stars_50000", "remove_ads" };

	private GameDriver mGame;

	/** The shop's items live as long as the process; each test starts from a new one. */
	private static void newItemContainer() throws Exception {
		Field f = ItemContainer.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Before
	public void start() throws Exception {
		newItemContainer();
		mGame = new GameDriver().start();
	}

	@After
	public void stop() throws Exception {
		mGame.stop();
		newItemContainer();
	}

	/**
	 * Waits until IapHelper has made its back-end (50 ms of real time after the start) and heard
	 * back. BillingManager's listeners live as long as the process: an activity of an earlier test
	 * that ended before its back-end was made got one made afterwards, never unregistered, which
	 * would hear this activity's billing answers too; only this activity's back-end stays.
	 */
	private IapHelper billingKnown() throws Exception {
		IapHelper iap = mGame.activity().iapHelper;
		for (int i = 0; i < 400 && iap.mBackend == null; i++) {
			Thread.sleep(5);
			mGame.frames(1);
		}
		assertNotNull(iap.mBackend);
		Field listeners = BillingManager.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		for (Object listener : (List<?>) listeners.get(null)) {
			if (listener != iap.mBackend) {
				BillingManager.unregisterListener((BillingManager.IBillingListener) listener);
			}
		}
		mGame.frames(3);
		return iap;
	}

	private PastureScene toPasture() {
		mGame.waitSeconds(1).tap("Start").waitSeconds(6).closePopups();
		return mGame.activity().getPastureScene();
	}

	private int stars(int pasture) {
		return mGame.activity().getPreferences(Context.MODE_PRIVATE).getInt("TutorialValue" + pasture, 0);
	}

	private static String log(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return String.join("\n", out);
	}

	private static int occurrences(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	// ----------------------- jobs ------------------------- //

	@Test
	public void shopOffersNoStarBundlesOrRemoveAdsWithoutBilling() throws Exception {
		PastureScene pasture = toPasture();
		IapHelper iap = billingKnown();
		assertFalse(iap.isBillingSupported());
		assertTrue(log("HG-Framework"), log("HG-Framework").contains("Missing developer key"));
		for (String code : MARKET_CODES) {
			assertNull(code, ItemContainer.getInstance().getMarketItemFor(code));
		}
		mGame.tap("bar_shopicon1.png").waitSeconds(1);
		assertTrue(pasture.shopGui.isShowing());
		for (GameDriver.Item item : mGame.items()) {
			assertFalse(item.toString(), item.what != null && item.what.startsWith("purchases_"));
		}
	}

	@Test
	public void purchaseRequestCannotStart() throws Exception {
		toPasture();
		IapHelper iap = billingKnown();
		new ItemPackMoney.HappyStarBundle(200).requestPayment(mGame.activity());
		mGame.frames(3);
		assertTrue(iap.mSuccessQueue.isEmpty());
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, stars(0));
		assertTrue(log("C&S").contains("billing is not supported"));
	}

	@Test
	public void restoreAtStartFindsNone() throws Exception {
		IapHelper iap = billingKnown();
		assertTrue(iap.mOwnedItems.isEmpty());
		assertFalse(iap.isItemPurchased(ItemPackMoney.ID_REMOVE_ADS));
		assertTrue(mGame.activity().hasShowAds());
		assertFalse(log("HG-Framework").contains("EVENT_IAP_REPLY"));
	}

	@Test
	public void failedPurchaseTakesTheFailurePath() throws Exception {
		IapHelper iap = billingKnown();
		iap.requestPurchase("bundle_stars_200", "#0");
		// queued, but not shown as under way while billing is not supported
		assertTrue(iap.mSuccessQueue.contains("bundle_stars_200"));
		assertFalse(iap.isItemQueued("bundle_stars_200"));
		// the store's answer comes on the UI thread
		assertTrue(mGame.waitUntil(5, () -> iap.mSuccessQueue.isEmpty()));
		String fail = "Analytics event EVENT_IAP_REPLY KIND_OF_IAP_REPLY=EVENT_BUY_FAIL";
		String log = log("HG-Framework");
		assertEquals(log, 1, occurrences(log, fail));
		assertEquals(0, stars(0));
		// the failure cleared the queue: the same item may be asked for again
		iap.requestPurchase("bundle_stars_200", "#0");
		assertTrue(iap.mSuccessQueue.contains("bundle_stars_200"));
		assertTrue(mGame.waitUntil(5, () -> iap.mSuccessQueue.isEmpty()));
		log = log("HG-Framework");
		assertEquals(log, 2, occurrences(log, fail));
	}

	// ----------------------- rules of IapHelper and ItemPackMoney ------------------------- //

	@Test
	public void deliveredStarBundleIsCreditedOnceToItsPasture() throws Exception {
		PastureScene pasture = toPasture();
		IapHelper iap = billingKnown();
		// a delivery for an item the shop does not list yet installs the money pack first
		iap.triggerBuySuccess("bundle_stars_200", 1, "#0");
		mGame.frames(3);
		assertEquals(200, stars(0));
		String log = log("HG-Framework");
		assertEquals(log, 1, occurrences(log, "EVENT_IAP_REPLY KIND_OF_IAP_REPLY=EVENT_BUY_SUCCESS"));
		assertTrue(log, log.contains("Analytics event EVENT_IAP_ITEMS_PURCHASED KIND_OF_ITEM=200_happy_stars"));
		// the payload names the pasture that bought them
		iap.triggerBuySuccess("bundle_stars_450", 1, "#2");
		mGame.frames(3);
		assertEquals(200, stars(0));
		assertEquals(450, stars(2));
		// an item no pack knows is dropped
		iap.triggerBuySuccess("no_such_item", 1, "#0");
		mGame.frames(3);
		assertEquals(200, stars(0));
	}

	@Test
	public void badPayloadCreditsNoStars() throws Exception {
		toPasture();
		ShopMarketItem bundle = new ItemPackMoney.HappyStarBundle(1000);
		bundle.onPaid(mGame.activity(), "#zero");
		bundle.onPaid(mGame.activity(), null);
		assertEquals(0, stars(0));
		String message = log("C&S");
		assertTrue(message, message.contains("Bad purchase information!"));
		assertTrue(message, message.contains("Bad payload!"));
		assertEquals(2, occurrences(log("HG-Framework"), "EVENT_BUY_FAIL"));
	}

	@Test
	public void removeAdsTurnsTheAdsOffForGood() throws Exception {
		PastureScene pasture = toPasture();
		IapHelper iap = billingKnown();
		ItemPackMoney.RemoveAds removeAds = new ItemPackMoney.RemoveAds();
		removeAds.onChange(pasture);
		assertTrue(removeAds.isAvailable());
		removeAds.onPaid(mGame.activity(), "Clouds & Sheep X");
		mGame.frames(2);
		assertFalse(mGame.activity().hasShowAds());
		assertNull(mGame.activity().richAdHelper);
		removeAds.onChange(pasture);
		assertFalse(removeAds.isAvailable());
		// the source is told once: the ads were already off the second time
		iap.triggerBuySuccess(ItemPackMoney.ID_REMOVE_ADS, 1, "Clouds & Sheep");
		mGame.frames(3);
		String log = log("HG-Framework");
		assertEquals(log, 1, occurrences(log, "EVENT_IAP_REMOVEADS_SOURCE"));
		assertTrue(log, log.contains("EVENT_IAP_REMOVEADS_SOURCE SOURCE=X_Button"));
		mGame.restart();
		assertFalse(mGame.activity().hasShowAds());
		assertNull(mGame.activity().richAdHelper);
	}
}
