package com.hg.cloudsandsheep;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Set;

/**
 * Holds fonts, names and tunable ad and question timings. Values start from the field defaults and
 * are then replaced in turn by the bundled configuration, the stored preferences and the server
 * file.
 */
public class Constants {
	/** Time a touch point gets invalid after the touch was released. */
	public static final long TOUCH_AGE_LIMIT = 200L;
	
	/** number of male and female names */
	public static final int NUMBER_OF_NAMES = 50;
	
	/** minimum font size for texts */
	public static final int FONT_SIZE_MINIMUM = 9;
	
	/** count of initially available profiles */
	public static final int PROFILE_COUNT = 3;
	
	/** maximum amount of sheep sheep can currently handle */
	public static final int MAX_FLOCK_SIZE = 100;
	
	/** Array containing the 50 male names */
	public String namesMale[];
	
	/** Array containing the 50 female names */
	public String namesFemale[];
	
	/* Regular font type */
	public Typeface fontRegular;
	
	/* Bold font type */
	public Typeface fontBold;
	
	/** FontType for the LocalPush headline */
	public Typeface fontNotifcationsChallengeHeadline;

	/** Font type for the LocalPush text */
	public Typeface fontNotifactionChallengeDesc;
	
	/** FontType for the LocalPush Item headline */
	public Typeface fontNotifcationsItemHeadline;

	/** Font type for the LocalPush Item text */
	public Typeface fontNotifactionItemDesc;
	
	/** reference to the font used for main menu signs */
	public Typeface fontMainMenuSign;
	
	/** reference to the font used for screenshot captions */
	public Typeface fontScreenshot;
	
	// ----------------------------- Ads ----------------------------
	/** Duration between interstitial ads */
	public int durationBetweenInterstitials = 15 * 60;
	/**
	 * The setting (a key of the engine's configuration) that holds the address of the server's
	 * config file. Without it, or if the address cannot be parsed, nothing is downloaded and the
	 * stored preferences are never read.
	 */
	private static final String SERVER_CONFIG_SETTING = "server.config.url";
	
	// ----------------------------- Facebook ----------------------------
	/** Duration between the beginning of facebook question sequences */
	public int pauseBetweenFacebookQuestion = 1 * 30;
	
	/** Duration between the beginning of google+ question sequences */
	public int pauseBetweenGooglePlusQuestion = 1 * 30;

	// ----------------------------- Supersonic ----------------------------
	/** Time in seconds that has to elapse between supersonic branded offerwall banners (Sponsorpay). */
	public int durationBetweenSupersonicBrand = 10 * 60;

	/** Time in seconds played before supersonic banners are available for the first time. */
	public int durationBeforeFirstSupersonic = 1 * 60;

	// ----------------------------- Weighting ----------------------------

	public int weightInterstitialAdmob = 2;
	public int weightInterstitialSponsorpay = 1;
	public int weightInterstitialChartboost = 7;
	public int weightOfferwallSponsorpay = 1;
	public int weightOfferwallSupersonic = 1;
	
	/** instantiates as the first thing upon application start
	 * @param main MainGroup reference
	 */
	public Constants(MainGroup main) {
		// fetch local for font selection
		String locale = Locale.getDefault().getLanguage();
		// The comic fonts are used only when the language is not Turkish and HD usage is decided.
		boolean selectSpecialFont = true;

		// special font not for turkish as it does not contain all needed characters
		if ("tr".equals(locale)) {
			selectSpecialFont = false;
		}

		// special font not for hdpi & below
		if (!main.decideHdUsage()) {
			selectSpecialFont = false;
		}

		// set regular font
		if (selectSpecialFont) {
			// use the special comic font if we have to
			fontRegular = Typeface.createFromAsset(main.getAssets(), "fonts/komika.ttf");
			fontBold = Typeface.createFromAsset(main.getAssets(), "fonts/suplexmentary_comic_nc.ttf");
		} else {
			fontRegular = Typeface.DEFAULT;
			fontBold = Typeface.DEFAULT_BOLD;
		}

		// These fonts are aliases of the two base fonts, so they follow the same Turkish and HD
		// fallback.
		fontNotifcationsChallengeHeadline = fontBold;
		fontNotifactionChallengeDesc = fontRegular;
		fontNotifcationsItemHeadline = fontRegular;
		fontNotifactionItemDesc = fontBold;
		fontMainMenuSign = fontRegular;
		fontScreenshot = fontRegular;
		
		// prepare the names
		prepareNames();

		// immediately catch values from the configuration plist
		readInterstitialWeights(Configuration.getConfigutation());
		// The plist weights are applied at once, so they hold until the stored preferences or the
		// server replace them.
		readOfferwallWeights(Configuration.getConfigutation());

		// request the extra values from the server
		requestExtraValues(main);
	}

	/** Fills the name arrays */
	private void prepareNames() {
		namesMale = new String[NUMBER_OF_NAMES];
		namesFemale = new String[NUMBER_OF_NAMES];
		for (int i = 0; i < NUMBER_OF_NAMES; i++) {
			// Assumes the 50 male ids follow NAME_MALE_0 as consecutive integers, and the same for
			// the female ids. Otherwise other strings are read.
			namesMale[i] = ResHandler.getString(R.string.NAME_MALE_0 + i);
			namesFemale[i] = ResHandler.getString(R.string.NAME_FEMALE_0 + i);
		}
	}

	/**
	 * Takes only the admob, sponsorpay and chartboost keys under interstitial.manager, matched
	 * ignoring case. A missing or null dictionary leaves all weights unchanged.
	 */
	public void readInterstitialWeights(NSDictionary dict) {
		if (dict != null) {
			// read interstitial manager nsdictionary
			Object objManDict = dict.objectForKey("interstitial.manager");
			if (objManDict instanceof NSDictionary) {
				NSDictionary manDict = (NSDictionary) objManDict;

				// catch the weight for a bunch of providers
				Set<String> allKeys = manDict.getKeys();
				for (String key : allKeys) {
					try {
						if ("admob".equalsIgnoreCase(key)) {
							weightInterstitialAdmob = manDict.getIntValue(key);
							continue;
						}
						if ("sponsorpay".equalsIgnoreCase(key)) {
							weightInterstitialSponsorpay = manDict.getIntValue(key);
							continue;
						}
						if ("chartboost".equalsIgnoreCase(key)) {
							weightInterstitialChartboost = manDict.getIntValue(key);
						}
					} catch (NumberFormatException e) {
						// A value that is not a number skips only this key; the other providers
						// still update.
						continue;
					}
				}
			}
		}
	}

	/**
	 * Works like the interstitial weights, for the two offerwall weight keys.
	 */
	public void readOfferwallWeights(NSDictionary dict) {
		if (dict != null) {
			// read offerwall nsdictionary
			Object objOfferwallDict = dict.objectForKey("offerwall");
			if (objOfferwallDict instanceof NSDictionary) {
				NSDictionary offDict = (NSDictionary) objOfferwallDict;

				// catch the weight for a bunch of providers
				Set<String> allKeys = offDict.getKeys();
				for (String key : allKeys) {
					try {
						if ("Offerwall.SponsorpayOfferwall.weight".equalsIgnoreCase(key)) {
							weightOfferwallSponsorpay = offDict.getIntValue(key);
							continue;
						}
						if ("Offerwall.SupersonicOfferwall.weight".equalsIgnoreCase(key)) {
							weightOfferwallSupersonic = offDict.getIntValue(key);
						}
					} catch (NumberFormatException e) {
						continue;
					}
				}
			}
		}
	}

	/** @return the address of the server's config file, or null when none is set. */
	private static String getServerConfigFile() {
		NSDictionary config = Configuration.getConfigutation();
		Object address = config == null ? null : config.objectForKey(SERVER_CONFIG_SETTING);
		return address != null ? address.toString() : null;
	}

	/** Send request to our server for rarly changed extra values.
	 * @param main MainGroup reference
	 */
	private void requestExtraValues(final MainGroup main) {
		// An AsyncTask must be created and executed on the UI thread, so the work is posted there.
		main.runOnUiThread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(getServerConfigFile());

					DownloadValuesTask task = new DownloadValuesTask();
					task.setMain(main);
					task.execute(url);
				} catch (MalformedURLException e) {

				}
			}
		});
	}

	/**
	 * async task for downloading and parsing the server plist file in
	 * background
	 */
	private class DownloadValuesTask extends AsyncTask<URL, Void, Void> {
		private static final String PREF_NAME = "EXTRA_VALUES";
		private static final String PREF_INTERSTITIAL_REFRESH = "InterstitialRefresh";
		private static final String PREF_FACEBOOK_QUESTION_PAUSE = "FacebookQuestionPause";
		private static final String PREF_INTERSTITIAL_WEIGHT_ADMOB = "InterstitialWAM";
		private static final String PREF_INTERSTITIAL_WEIGHT_SPONSORPAY = "InterstitialWSP";
		private static final String PREF_INTERSTITIAL_WEIGHT_CHARTBOOST = "InterstitialWCB";
		private MainGroup mMain;

		void setMain(MainGroup main) {
			mMain = main;
		}

		@Override
		protected Void doInBackground(URL... params) {
			// read stuff
			readPrestoredStuff();

			// Stored preferences are read before the download. Server values therefore win, and if
			// the download fails, the stored values stay in place.
			for (int i = 0; i < params.length; i++) {

				// -1 marks a value the server did not send. If interstitial.refresh is missing or
				// not positive, the interstitial duration becomes -1, which turns interstitials
				// off, and onPostExecute stores that -1.
				int interTimer = -1;
				int faceTimer = -1;
				int supersonicStart = -1;
				int supersonicTimer = -1;

				try {
					// load config from server
					URL url = params[i];
					BufferedInputStream bis = new BufferedInputStream(url.openStream());
					NSDictionary dict;
					try {
						dict = NSDictionary.dictionaryWithInputStream(mMain, bis);
					} finally {
						bis.close();
					}

					// read ads & facebook dicts
					if (dict.hasKey("ads.admob")) {
						// If this value is not a dictionary, the cast throws and the catch below
						// swallows it. No timer from this download is then applied, because every
						// assignment comes after all the reads.
						NSDictionary adDict = (NSDictionary) dict.objectForKey("ads.admob");
						if (adDict.hasKey("interstitial.refresh")) {
							interTimer = adDict.getIntValue("interstitial.refresh");
						}
						if (adDict.hasKey("supersonic.start")) {
							supersonicStart = adDict.getIntValue("supersonic.start");
						}
						if (adDict.hasKey("supersonic.timer")) {
							supersonicTimer = adDict.getIntValue("supersonic.timer");
						}
					}
					if (dict.hasKey("facebook")) {
						NSDictionary adDict = (NSDictionary) dict.objectForKey("facebook");
						if (adDict.hasKey("question.pause")) {
							faceTimer = adDict.getIntValue("question.pause");
						}
					}

					// set retreived values
					if (interTimer > 0) {
						durationBetweenInterstitials = interTimer;
					} else {
						// Didn't find the value ? Do not show interstitials.
						durationBetweenInterstitials = -1;
					}
					if (faceTimer > 0) {
						pauseBetweenFacebookQuestion = faceTimer;
					}
					// Zero is accepted for the supersonic timings. The interstitial and question
					// pauses need a positive value.
					if (supersonicStart >= 0) {
						durationBeforeFirstSupersonic = supersonicStart;
					}
					if (supersonicTimer >= 0) {
						durationBetweenSupersonicBrand = supersonicTimer;
					}

					// read weights
					readInterstitialWeights(dict);
					readOfferwallWeights(dict);

				} catch (IOException e) {
					// died
				} catch (Exception e) {
					// no comprehency
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread after every download attempt, successful or not, so the current
		 * values are always written back.
		 */
		protected void onPostExecute(Void result) {
			// store stuff
			storeStuff();
		}

		private void readPrestoredStuff() {
			SharedPreferences prefs = mMain.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			durationBetweenInterstitials = prefs.getInt(PREF_INTERSTITIAL_REFRESH, durationBetweenInterstitials);
			pauseBetweenFacebookQuestion = prefs.getInt(PREF_FACEBOOK_QUESTION_PAUSE, pauseBetweenFacebookQuestion);
			weightInterstitialAdmob = prefs.getInt(PREF_INTERSTITIAL_WEIGHT_ADMOB, weightInterstitialAdmob);
			weightInterstitialSponsorpay = prefs.getInt(PREF_INTERSTITIAL_WEIGHT_SPONSORPAY, weightInterstitialSponsorpay);
			weightInterstitialChartboost = prefs.getInt(PREF_INTERSTITIAL_WEIGHT_CHARTBOOST, weightInterstitialChartboost);
		}

		/**
		 * Only the interstitial refresh, the question pause and the three interstitial weights are
		 * stored. Supersonic timings and offerwall weights start again from the field defaults and
		 * the plist on every launch.
		 */
		private void storeStuff() {
			SharedPreferences prefs = mMain.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(PREF_INTERSTITIAL_REFRESH, durationBetweenInterstitials);
			editor.putInt(PREF_FACEBOOK_QUESTION_PAUSE, pauseBetweenFacebookQuestion);
			editor.putInt(PREF_INTERSTITIAL_WEIGHT_ADMOB, weightInterstitialAdmob);
			editor.putInt(PREF_INTERSTITIAL_WEIGHT_SPONSORPAY, weightInterstitialSponsorpay);
			editor.putInt(PREF_INTERSTITIAL_WEIGHT_CHARTBOOST, weightInterstitialChartboost);
			editor.commit();
		}
	}
}
