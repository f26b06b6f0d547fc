/*
 * Registers the shop's purchasable items in the ItemContainer singleton and defines what happens
 * when each is paid for. Star bundles build a "#<pastureId>" payload before a purchase. On payment
 * they parse that id back, add their amount to the per-pasture integer stored in the activity's
 * private preferences under "TutorialValue" plus the id, refresh the HUD and send analytics
 * events. The ad-removal item turns ads off on payment and works out whether it can be shown from
 * a preference flag and the purchase state. The offerwall item picks randomly between two offer
 * walls by weight. triggerSupersonicAward credits unclaimed offerwall stars into the same
 * preference key.
 */
package com.hg.cloudsandsheep.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.HashMap;

public class ItemPackMoney
{
	public static final boolean DEBUG_FAKE = false;
	
	/**
	 * Each plain BUNDLE_0n value is both the star amount credited and the switch key in
	 * HappyStarBundle's constructor; each _M value plays the same two roles in HappyStarBundleM.
	 */
	static final int BUNDLE_01 = 200;
	static final int BUNDLE_01_M = 500; 
	static final int BUNDLE_02 = 450; 
	static final int BUNDLE_02_M = 1000;
	static final int BUNDLE_03 = 1000;
	static final int BUNDLE_03_M = 2000;
	static final int BUNDLE_04 = 2500;
	static final int BUNDLE_04_M = 5000; 
	static final int BUNDLE_05 = 7500;
	static final int BUNDLE_05_M = 10000;
	static final int BUNDLE_06 = 20000;
	static final int BUNDLE_06_M = 15000;
	static final int BUNDLE_07 = 50000;
	
	/**
	 * Market codes assigned by HappyStarBundleM, one per managed tier.
	 */
	static final String ID_BUNDLE_1_MANAGED = "bundle_stars_01";
	static final String ID_BUNDLE_2_MANAGED = "bundle_stars_02";
	static final String ID_BUNDLE_3_MANAGED = "bundle_stars_03";
	static final String ID_BUNDLE_4_MANAGED = "bundle_stars_04";
	static final String ID_BUNDLE_5_MANAGED = "bundle_stars_05";
	static final String ID_BUNDLE_6_MANAGED = "bundle_stars_06";
	
	/**
	 * Market codes assigned by HappyStarBundle, one per plain amount.
	 */
	static final String ID_BUNDLE_200 = "bundle_stars_200";
	static final String ID_BUNDLE_450 = "bundle_stars_450";
	static final String ID_BUNDLE_1000 = "bundle_stars_1000";
	public static final String ID_BUNDLE_2500 = "bundle_stars_2500";
	static final String ID_BUNDLE_7500 = "bundle_stars_7500";
	static final String ID_BUNDLE_20000 = "bundle_stars_20000";
	static final String ID_BUNDLE_50000 = "bundle_stars_50000";
	
	/**
	 * 1004 is the mId both star bundle classes give their fourth tier, and 1020 is
	 * SponsorPayWall's mId.
	 */
	public static final int PRESELECTED_PACKAGE = 1004;
	public static final int PRESELECTED_PACKAGE_FREE = 1020;
	
	public static final String ID_REMOVE_ADS = "remove_ads";
	public static final String SPONSORPAY_REMOVE_ADS = "REMOVE_ADS";
	/**
	 * Preference key read as a boolean by the ad-removal items' onChange; when it is true, those
	 * items become unavailable.
	 */
	public static final String P_NAME_ADS = "CNS_A";
		
	/**
	 * Plain bundles go in through insertMarketItem, while managed bundles, the offerwall and
	 * sometimes RemoveAds go in through addItem with 4 and a number (1 to 6 for the bundles, 10
	 * for RemoveAds, 0 for the offerwall).
	 */
	public static void enable(MainGroup activity)
	{
		ItemContainer items = ItemContainer.getInstance();
		
		items.insertMarketItem(new HappyStarBundle(BUNDLE_01));
		items.insertMarketItem(new HappyStarBundle(BUNDLE_02));
		items.insertMarketItem(new HappyStarBundle(BUNDLE_03));
		items.insertMarketItem(new HappyStarBundle(BUNDLE_04));
		items.insertMarketItem(new HappyStarBundle(BUNDLE_05));
		items.insertMarketItem(new HappyStarBundle(BUNDLE_06));
		items.insertMarketItem(new HappyStarBundle(BUNDLE_07));

		items.addItem(new HappyStarBundleM(BUNDLE_01_M),4,1);
		items.addItem(new HappyStarBundleM(BUNDLE_02_M),4,2);
		items.addItem(new HappyStarBundleM(BUNDLE_03_M),4,3);
		items.addItem(new HappyStarBundleM(BUNDLE_04_M),4,4);
		items.addItem(new HappyStarBundleM(BUNDLE_05_M),4,5);
		items.addItem(new HappyStarBundleM(BUNDLE_06_M),4,6);
		// Which registration call RemoveAds gets depends on whether ads are currently shown.
		if (activity.hasShowAds())
		{
			items.addItem(new RemoveAds(),4,10);
		}
		else
		{
			items.insertMarketItem(new RemoveAds());
		}	
		items.addItem(new SponsorPayWall(),4,0);
	}
	
	/**
	 * Plain star pack: starts unavailable, reports market type 0 and credits mAmount stars to the
	 * pasture named in the payload.
	 */
	public static class HappyStarBundle extends ShopMarketItem
	{
		/**
		 * Stars added on payment, equal to the constructor argument even when the switch falls
		 * through to default.
		 */
		private int mAmount;
		/**
		 * Last payload built by buildPayload; onPaid falls back to it when the purchase reply
		 * carries none.
		 */
		private String mBufferedLoad = null;
		/**
		 * Tier index 0 to 6, returned by getExtraType.
		 */
		private int mExtra = 0;
		
		public HappyStarBundle(int pAmount)
		{
			this.mAmount = pAmount;
			mAvailable = false;
			
			// Maps the amount to its market code, art, strings, id and analytics data; an unknown
			// amount leaves mMarketCode and mId untouched and mExtra at 0.
			switch (pAmount)
			{
			case ItemPackMoney.BUNDLE_01:
				mMarketCode = ItemPackMoney.ID_BUNDLE_200;
				mExtra = 0;
				mDefaultFrameName = "purchases_200.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_200;
				mDescResId = R.string.T_SHOP_DESC_STARS_200;
				this.mId = 1001;
				this.mAnalyticsDummyPrice = 0.99f;
				this.mAnalyticsName = "200_happy_stars";
				break;
			case ItemPackMoney.BUNDLE_02:
				mMarketCode = ItemPackMoney.ID_BUNDLE_450;
				mExtra = 1;
				mDefaultFrameName = "purchases_450.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_450;
				mDescResId = R.string.T_SHOP_DESC_STARS_450;
				this.mId = 1002;
				mAnalyticsDummyPrice = 1.99f;
				mAnalyticsName = "450_happy_stars";
				break;
			case ItemPackMoney.BUNDLE_03:
				mMarketCode = ItemPackMoney.ID_BUNDLE_1000;
				mExtra = 2;
				mDefaultFrameName = "purchases_1000.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_1000;
				mDescResId = R.string.T_SHOP_DESC_STARS_1000;
				mId = 1003;
				mAnalyticsDummyPrice = 3.99f;
				mAnalyticsName = "1000_happy_stars";
				break;
			case ItemPackMoney.BUNDLE_04:
				mMarketCode = ItemPackMoney.ID_BUNDLE_2500;
				mExtra = 3;
				mDefaultFrameName = "purchases_2500.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_2500;
				mDescResId = R.string.T_SHOP_DESC_STARS_2500;
				mId = 1004;
				mAnalyticsDummyPrice = 7.99f;
				mAnalyticsName = "2500_happy_stars";
				break;
			case ItemPackMoney.BUNDLE_05:
				mMarketCode = ItemPackMoney.ID_BUNDLE_7500;
				mExtra = 4;
				mDefaultFrameName = "purchases_7500.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_7500;
				mDescResId = R.string.T_SHOP_DESC_STARS_7500;
				mId = 1005;
				mAnalyticsDummyPrice = 19.99f;
				mAnalyticsName = "7500_happy_stars";
				break;
			case ItemPackMoney.BUNDLE_06:
				mMarketCode = ItemPackMoney.ID_BUNDLE_20000;
				mExtra = 5;
				mDefaultFrameName = "purchases_20000.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_20000;
				mDescResId = R.string.T_SHOP_DESC_STARS_20000;
				mId = 1006;
				mAnalyticsDummyPrice = 49.99f;
				mAnalyticsName = "20000_happy_stars";
				break;
			case ItemPackMoney.BUNDLE_07:
				mMarketCode = ItemPackMoney.ID_BUNDLE_50000;
				mExtra = 6;
				mDefaultFrameName = "purchases_50000.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_50000;
				mDescResId = R.string.T_SHOP_DESC_STARS_50000;
				mId = 1007;
				mAnalyticsDummyPrice = 99.99f;
				mAnalyticsName = "50000_happy_stars";
				break;
			default:
				mDefaultFrameName = "purchases_allitems.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_200;
				mDescResId = R.string.T_SHOP_DESC_STARS_200;
				mAnalyticsDummyPrice = 0.99f;
				mAnalyticsName = "200_happy_stars";
				break;
			}
		}
		
		/**
		 * For pasture id 3 this returns "#3" and keeps the same string in mBufferedLoad for
		 * onPaid.
		 */
		@Override
		protected String buildPayload(MainGroup activity)
		{
			int kid = activity.getPastureId();
			StringBuffer buf = new StringBuffer();
			buf.append('#');
			buf.append(kid);
			
			mBufferedLoad = buf.toString();
			return buf.toString();
		}
		
		@Override
		public void onPaid(MainGroup activity, String payload)
		{
			// A null reply payload is replaced by the buffered one, so this works only if
			// buildPayload ran earlier on this same instance.
			if (payload == null)
			{
				payload = mBufferedLoad;
			}
			
			if (payload == null)
			{
				final HashMap<String,String> iapPayload = new HashMap<String,String>();
				iapPayload.put("KIND_OF_IAP_REPLY", "EVENT_BUY_FAIL");
				activity.trackEvent("EVENT_IAP_REPLY", iapPayload);
				Log.e("C&S", "Bad payload!", new NullPointerException());
				return;
			}
			
			// Drops the first character, the '#', before decoding; "#3" becomes "3" and then 3.
			// Integer.decode also accepts hex and octal forms and a minus sign.
			final String strPaylod = payload.substring(1);
			int pastureId;
			try
			{
				pastureId = Integer.decode(strPaylod);
			}
			catch (NumberFormatException e)
			{
				final HashMap<String,String> iapPayload = new HashMap<String,String>();
				iapPayload.put("KIND_OF_IAP_REPLY", "EVENT_BUY_FAIL");
				activity.trackEvent("EVENT_IAP_REPLY", iapPayload);
				Log.e("C&S", "Bad purchase information!", e);
				return;
			}
			
			// Read-modify-write on the pasture's counter: 120 stored plus a 450 pack gives 570.
			// commit writes synchronously before the HUD is refreshed.
			SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
			String key = "TutorialValue"+pastureId;
			final int oldStars = prefs.getInt(key, 0);
			final int newStars = oldStars + mAmount;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, newStars);
			editor.commit();
			
			// Stars are already saved at this point, so a missing scene only skips the on-screen
			// refresh.
			final PastureScene scene = activity.getPastureScene();
			if (scene != null)
			{
				scene.hud.updateBoughtHappyPoints();
			}
			
			// Success is reported as two events: a generic reply result and the item's analytics
			// name.
			final HashMap<String,String> iapPayload = new HashMap<String,String>();
			iapPayload.put("KIND_OF_IAP_REPLY", "EVENT_BUY_SUCCESS");
			activity.trackEvent("EVENT_IAP_REPLY", iapPayload);
			
			final HashMap<String,String> iapPayloadA = new HashMap<String,String>();
			iapPayloadA.put("KIND_OF_ITEM", this.mAnalyticsName);
			activity.trackEvent("EVENT_IAP_ITEMS_PURCHASED", iapPayloadA);
		}

		@Override
		public void onRefunded(MainGroup activity, String payload)
		{
		}

		@Override
		public int getExtraType()
		{
			return mExtra;
		}
		
		/**
		 * Market type 0 is plain, 1 is RemoveAds and 2 is managed, as returned by the three
		 * overrides.
		 */
		@Override
		public int getMarketType()
		{
			return 0;
		}
	}
	
	/**
	 * Paid item that switches ads off; its availability is recomputed in onChange.
	 */
	public static class RemoveAds extends ShopMarketItem
	{
		public RemoveAds()
		{
			mAvailable = false;
			mMarketCode = ItemPackMoney.ID_REMOVE_ADS;
			mDefaultFrameName = "purchases_noadvertising.png";
			mNameResId = R.string.T_SHOP_NAME_REMOVEADS;
			mDescResId = R.string.T_SHOP_DESC_REMOVEADS;
			mId = 1010;
			mAnalyticsDummyPrice = 0.99f;
			mAnalyticsName = "remove_ads";
		}
		
		@Override
		protected String buildPayload(MainGroup activity)
		{
			return "Clouds & Sheep";
		}
		
		@Override
		public void onPaid(MainGroup activity, String payload)
		{
			// The purchase source is tracked only while ads are still on. The exact payload
			// "Clouds & Sheep X" counts as X_Button, any other non-null payload as Shop, and null
			// as Unknown.
			if (activity.hasShowAds())
			{
				final HashMap<String,String> iapPayload = new HashMap<String,String>();
				final String kindOfSource;
				if ("Clouds & Sheep X".equals(payload))
					{ kindOfSource = "X_Button"; }
				else
				if (payload != null)
					{ kindOfSource = "Shop"; }
				else
					{ kindOfSource = "Unknown"; }
				iapPayload.put("SOURCE", kindOfSource);
				activity.trackEvent("EVENT_IAP_REMOVEADS_SOURCE", iapPayload);
			}
			// Ads are disabled and hidden whether or not the source event was sent.
			activity.disableAds();
			activity.hideAd();
		}

		@Override
		public void onRefunded(MainGroup activity, String payload)
		{
		}

		/**
		 * Offered only when the ads preference flag is false and the helper reports this market
		 * code as not purchased.
		 */
		@Override
		public void onChange(PastureScene scene)
		{
			final MainGroup activity = scene.getMain();
			// Without an activity, mAvailable keeps its previous value.
			if (activity == null) { return; }
			
			final boolean arg1 = activity.getPreferences(Context.MODE_PRIVATE).getBoolean(P_NAME_ADS, false);
			final boolean arg2 = activity.iapHelper.isItemPurchased(mMarketCode);
			
			mAvailable = !arg1 && !arg2;
		}
		
		@Override
		public int getMarketType()
		{
			return 1;
		}
	}
	
	/**
	 * Free offerwall entry that starts available and opens one of two third-party walls when
	 * requested.
	 */
	public static class SponsorPayWall extends ShopMarketItem
	{
		/**
		 * Remaining draws for each wall in the current cycle; both start at 0, so the first
		 * request loads them from the constants.
		 */
		private int mWeightSponsorpay;
		private int mWeightSupersonic;
		
		public SponsorPayWall()
		{
			mAvailable = true;
			mMarketCode = "";
			mDefaultFrameName = "purchases_free.png";
			mNameResId = R.string.T_SHOP_NAME_SPONSORPAY;
			mDescResId = R.string.T_SHOP_DESC_SPONSORPAY;
			mId = 1020;
		}
		
		@Override
		protected String buildPayload(MainGroup activity)
		{
			return "Clouds & Sheep";
		}
		
		@Override
		public void onPaid(MainGroup activity, String payload)
		{
		}

		@Override
		public void onRefunded(MainGroup activity, String payload)
		{
		}

		@Override
		public void onChange(PastureScene scene)
		{
			// Available when either wall is enabled with a positive configured weight.
			final MainGroup activity = scene.getMain();
			
			final boolean arg1;
			if (activity.hasSponsorPay() &&
					activity.getConstants().weightOfferwallSponsorpay > 0)
				{ arg1 = true; }
			else
				{ arg1 = false; }

			final boolean arg2;
			if (activity.supersonic != null &&
					activity.getConstants().weightOfferwallSupersonic > 0)
				{ arg2 = true; }
			else
				{ arg2 = false; }
			
			// if we have one of the above enabled, show the button
			mAvailable = arg1 || arg2;
		}

		@Override
		public int getExtraType()
		{
			return 7;
		}

		@Override
		public void requestPayment(MainGroup activity)
		{
			// Weighted draw without replacement. With weights 3 and 1 the sum is 4 and rnd is 0 to
			// 3: values 0 to 2 open SponsorPay and 3 opens Supersonic. Each pick lowers that
			// wall's count, so a full cycle of four calls opens them three times and once, then
			// the counts reload.
			int weights = mWeightSponsorpay + mWeightSupersonic;
			if (weights <= 0)
			{
				mWeightSponsorpay = activity.getConstants().weightOfferwallSponsorpay;
				mWeightSupersonic = activity.getConstants().weightOfferwallSupersonic;
				weights = mWeightSponsorpay + mWeightSupersonic;
			}
			
			// Math.random is in [0,1), so rnd ranges from 0 to weights-1.
			final int rnd = (int)(weights*Math.random());
			if (rnd < mWeightSponsorpay)
			{
				mWeightSponsorpay--;
				activity.triggerSponsorPayWall();
			}
			else
			{
				int rest = rnd - mWeightSponsorpay;
				mWeightSupersonic--;
				activity.triggerSupersonicWall();
			}
		}

		@Override
		public int getMarketType()
		{
			return 0;
		}
	}
	
	/**
	 * Free ad-removal entry with the same availability rule as RemoveAds, except that it queries
	 * the purchase state of its own empty market code; requestPayment does nothing.
	 */
	public static class SponsorPayRemoveAdsWall extends ShopMarketItem
	{
		public SponsorPayRemoveAdsWall()
		{
			mAvailable = true;
			mMarketCode = "";
			mDefaultFrameName = "purchases_noadvertising_free.png";
			mNameResId = R.string.T_SHOP_NAME_REMOVEADS_FREE;
			mDescResId = R.string.T_SHOP_DESC_REMOVEADS_FREE;
			mId = 1021;
		}
		
		@Override
		protected String buildPayload(MainGroup activity)
		{
			return "Clouds & Sheep";
		}
		
		@Override
		public void onPaid(MainGroup activity, String payload)
		{
		}

		@Override
		public void onRefunded(MainGroup activity, String payload)
		{
		}

		@Override
		public void onChange(PastureScene scene)
		{
			final MainGroup activity = scene.getMain();
			if (activity == null) { return; }
			
			final boolean arg1 = activity.getPreferences(Context.MODE_PRIVATE).getBoolean(P_NAME_ADS, false);
			final boolean arg2 = activity.iapHelper.isItemPurchased(mMarketCode);
			
			mAvailable = !arg1 && !arg2;
		}

		@Override
		public int getExtraType()
		{
			return 7;
		}

		@Override
		public void requestPayment(MainGroup activity)
		{
		}
		
		@Override
		public int getMarketType()
		{
			return 0;
		}
	}
	
	/**
	 * Managed star pack: same payload and crediting flow as HappyStarBundle, but it starts
	 * available, uses the managed codes and reports market type 2.
	 */
	public static class HappyStarBundleM extends ShopMarketItem
	{
		private int mAmount;
		private String mBufferedLoad = null;
		private int mExtra = 0;
		
		public HappyStarBundleM(int pAmount)
		{
			this.mAmount = pAmount;
			mAvailable = true;
			
			// Names and descriptions reuse the plain tier strings in order, and the first three
			// tiers all report extra type 0.
			switch (pAmount)
			{
			case ItemPackMoney.BUNDLE_01_M:
				mMarketCode = ItemPackMoney.ID_BUNDLE_1_MANAGED;
				mExtra = 0;
				mDefaultFrameName = "purchases_500.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_200;
				mDescResId = R.string.T_SHOP_DESC_STARS_200;
				this.mId = 1001;
				this.mAnalyticsDummyPrice = 1.99f;
				this.mAnalyticsName = "m_500_happy_stars";
				break;
			case ItemPackMoney.BUNDLE_02_M:
				mMarketCode = ItemPackMoney.ID_BUNDLE_2_MANAGED;
				mExtra = 0;
				mDefaultFrameName = "purchases_1000.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_450;
				mDescResId = R.string.T_SHOP_DESC_STARS_450;
				this.mId = 1002;
				mAnalyticsDummyPrice = 3.99f;
				mAnalyticsName = "m_1000_happy_stars";
				break;
			case ItemPackMoney.BUNDLE_03_M:
				mMarketCode = ItemPackMoney.ID_BUNDLE_3_MANAGED;
				mExtra = 0;
				mDefaultFrameName = "purchases_2000.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_1000;
				mDescResId = R.string.T_SHOP_DESC_STARS_1000;
				mId = 1003;
				mAnalyticsDummyPrice = 7.99f;
				mAnalyticsName = "m_2000_happy_stars";
				break;
			case ItemPackMoney.BUNDLE_04_M:
				mMarketCode = ItemPackMoney.ID_BUNDLE_4_MANAGED;
				mExtra = 4;
				mDefaultFrameName = "purchases_5000.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_2500;
				mDescResId = R.string.T_SHOP_DESC_STARS_2500;
				mId = 1004;
				mAnalyticsDummyPrice = 18.99f;
				mAnalyticsName = "m_5000_happy_stars";
				break;
			case ItemPackMoney.BUNDLE_05_M:
				mMarketCode = ItemPackMoney.ID_BUNDLE_5_MANAGED;
				mExtra = 5;
				mDefaultFrameName = "purchases_10000.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_7500;
				mDescResId = R.string.T_SHOP_DESC_STARS_7500;
				mId = 1005;
				mAnalyticsDummyPrice = 35.99f;
				mAnalyticsName = "m_10000_happy_stars";
				break;
			case ItemPackMoney.BUNDLE_06_M:
				mMarketCode = ItemPackMoney.ID_BUNDLE_6_MANAGED;
				mExtra = 6;
				mDefaultFrameName = "purchases_15000.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_20000;
				mDescResId = R.string.T_SHOP_DESC_STARS_20000;
				mId = 1006;
				mAnalyticsDummyPrice = 49.99f;
				mAnalyticsName = "m_15000_happy_stars";
				break;
			default:
				mDefaultFrameName = "purchases_allitems.png";
				mNameResId = R.string.T_SHOP_NAME_STARS_200;
				mDescResId = R.string.T_SHOP_DESC_STARS_200;
				mAnalyticsDummyPrice = 0.99f;
				mAnalyticsName = "200_happy_stars";
				break;
			}
		}
		
		@Override
		protected String buildPayload(MainGroup activity)
		{
			int kid = activity.getPastureId();
			StringBuffer buf = new StringBuffer();
			buf.append('#');
			buf.append(kid);
			
			// Buffered the same way as in HappyStarBundle so onPaid can recover it from a null
			// reply.
			mBufferedLoad = buf.toString();
			return buf.toString();
		}
		
		@Override
		public void onPaid(MainGroup activity, String payload)
		{
			if (payload == null)
			{
				payload = mBufferedLoad;
			}
			
			if (payload == null)
			{
				final HashMap<String,String> iapPayload = new HashMap<String,String>();
				iapPayload.put("KIND_OF_IAP_REPLY", "EVENT_BUY_FAIL");
				activity.trackEvent("EVENT_IAP_REPLY", iapPayload);
				Log.e("C&S", "Bad payload!", new NullPointerException());
				return;
			}
			
			// "#7" decodes to pasture 7; undecodable text sends a failure event and credits
			// nothing.
			final String strPaylod = payload.substring(1);
			int pastureId;
			try
			{
				pastureId = Integer.decode(strPaylod);
			}
			catch (NumberFormatException e)
			{
				final HashMap<String,String> iapPayload = new HashMap<String,String>();
				iapPayload.put("KIND_OF_IAP_REPLY", "EVENT_BUY_FAIL");
				activity.trackEvent("EVENT_IAP_REPLY", iapPayload);
				Log.e("C&S", "Bad purchase information!", e);
				return;
			}
			
			// Same "TutorialValue"+id counter as the plain bundles and triggerSupersonicAward, so
			// all three sources add into one value.
			SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
			String key = "TutorialValue"+pastureId;
			final int oldStars = prefs.getInt(key, 0);
			final int newStars = oldStars + mAmount;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, newStars);
			editor.commit();
			
			final PastureScene scene = activity.getPastureScene();
			if (scene != null)
			{
				scene.hud.updateBoughtHappyPoints();
			}
			
			final HashMap<String,String> iapPayload = new HashMap<String,String>();
			iapPayload.put("KIND_OF_IAP_REPLY", "EVENT_BUY_SUCCESS");
			activity.trackEvent("EVENT_IAP_REPLY", iapPayload);
			
			final HashMap<String,String> iapPayloadA = new HashMap<String,String>();
			iapPayloadA.put("KIND_OF_ITEM", this.mAnalyticsName);
			activity.trackEvent("EVENT_IAP_ITEMS_PURCHASED", iapPayloadA);
		}

		@Override
		public void onRefunded(MainGroup activity, String payload)
		{
		}

		@Override
		public int getExtraType()
		{
			return mExtra;
		}
		
		@Override
		public int getMarketType()
		{
			return 2;
		}
	}
	
	/**
	 * Credits pending offerwall stars to a pasture; a pastureId of -1 does nothing.
	 */
	public static void triggerSupersonicAward(MainGroup activity, int pastureId)
	{
		if (pastureId != -1)
		{
			int newStars = activity.supersonic.getUnclaimedStars();
			
			SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
			String key = "TutorialValue"+pastureId;
			int oldStars = prefs.getInt(key, 0);
			// Unclaimed stars are added to the stored count, for example 40 pending plus 100
			// stored gives 140.
			newStars += oldStars;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, newStars);
			editor.commit();
			
			// The claim is confirmed only after the new total has been committed to preferences.
			activity.supersonic.confirmClaim();
			
			final PastureScene scene = activity.getPastureScene();
			if (scene != null)
			{
				scene.hud.updateBoughtHappyPoints();
			}
		}
	}
}
