package com.hg.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.hg.android.Configuration;
import com.hg.android.CoreTypes.NSDictionary;

import java.util.HashMap;
import java.util.Locale;

/**
 * The framework's ties to the app: its activity, its settings, logging, the GDPR consent, and the
 * web (news page address, opening links).
 *
 * Settings come from the engine's configuration (assets/configuration.plist), dictionary
 * "framework": each module has a dictionary of its own under "modules" (its "plugin" names the
 * back-end class), and the other entries of "framework" are the settings every module sees. A
 * module's own setting wins over the shared one.
 */
public class FrameworkWrapper {

    private static final String TAG = "HG-Framework";
    private static final String CONFIG_FRAMEWORK = "framework";
    private static final String CONFIG_MODULES = "modules";
    private static final String PREFS_NAME = "HG-Framework";
    private static final String PREF_GDPR_CONSENT = "gdpr.consent";
    /** Shared setting: the privacy policy page that the GDPR dialog can open. */
    private static final String PROPERTY_PRIVACY_POLICY_URL = "privacy.policy.url";

    /** GDPR consent: not asked yet. */
    public static final int GDPR_CONSENT_UNKNOWN = 0;
    /** GDPR consent: ads must not be personalized. */
    public static final int GDPR_CONSENT_NON_PERSONALIZED = 2;
    /** GDPR consent: ads may be personalized (the value the ad back-ends look for). */
    public static final int GDPR_CONSENT_PERSONALIZED = 3;

    private static Activity activity = null;

    /** The game's activity; the framework starts its flows (purchases, ads, links) from it. */
    public static void setActivity(Activity gameActivity) {
        activity = gameActivity;
    }

    public static Activity getActivity() {
        return activity;
    }

    // ----------------------- settings ------------------------- //

    /**
     * The settings of a module, or null when the configuration has no such module.
     */
    public static HashMap<String, String> getModuleSettings(String moduleIdentifier) {
        NSDictionary framework = getFrameworkConfiguration();
        Object modules = framework == null ? null : framework.objectForKey(CONFIG_MODULES);
        if (!(modules instanceof NSDictionary)) {
            return null;
        }
        Object module = ((NSDictionary) modules).objectForKey(moduleIdentifier);
        if (!(module instanceof NSDictionary)) {
            return null;
        }
        NSDictionary dict = (NSDictionary) module;
        HashMap<String, String> settings = new HashMap<String, String>();
        for (String key : dict.getKeys()) {
            Object value = dict.objectForKey(key);
            if (value != null && !(value instanceof NSDictionary)) {
                settings.put(key, value.toString());
            }
        }
        return settings;
    }

    public static String getStringProperty(String key, HashMap<String, String> settings, String defaultValue) {
        String value = findProperty(key, settings);
        return value != null ? value : defaultValue;
    }

    /** "true", "yes" and "1" are true (any case); other text is false. */
    public static boolean getBooleanProperty(String key, HashMap<String, String> settings, boolean defaultValue) {
        String value = findProperty(key, settings);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
    }

    /** A value that is not a whole number counts as missing. */
    public static int getIntegerProperty(String key, HashMap<String, String> settings, int defaultValue) {
        String value = findProperty(key, settings);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String findProperty(String key, HashMap<String, String> settings) {
        if (settings != null && settings.containsKey(key)) {
            return settings.get(key);
        }
        NSDictionary framework = getFrameworkConfiguration();
        Object value = framework == null ? null : framework.objectForKey(key);
        return value == null || value instanceof NSDictionary ? null : value.toString();
    }

    private static NSDictionary getFrameworkConfiguration() {
        NSDictionary config = Configuration.getConfigutation();
        Object framework = config == null ? null : config.objectForKey(CONFIG_FRAMEWORK);
        return framework instanceof NSDictionary ? (NSDictionary) framework : null;
    }

    // ----------------------- logging ------------------------- //

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    /** The calling thread, for the logs: its name and id, and whether it is the UI thread. */
    public static String getThreadInfo() {
        Thread thread = Thread.currentThread();
        boolean ui = Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
        return thread.getName() + " (id " + thread.getId() + (ui ? ", UI thread)" : ")");
    }

    // ----------------------- GDPR consent ------------------------- //

    /**
     * The player's answer to the GDPR dialog (GDPR_CONSENT_*), kept in the app's preferences.
     */
    public static int getGDPRConsent() {
        if (activity == null) {
            return GDPR_CONSENT_UNKNOWN;
        }
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREF_GDPR_CONSENT, GDPR_CONSENT_UNKNOWN);
    }

    /**
     * Asks whether ads may be personalized. With the consent button the player chooses; without
     * it the dialog only informs and the ads stay non-personalized. The privacy policy button is
     * there when asked for and the setting privacy.policy.url names the page. The answer is kept
     * and handed to the callback (argument "true" for personalized ads).
     */
    public static void displayGDPRDialog(final int callbackObject, final int callbackMethod, final boolean containsConsentButton,
            final boolean containsPrivacyPolicy) {
        final Activity gameActivity = activity;
        if (gameActivity == null) {
            logError("FrameworkWrapper: displayGDPRDialog() without an activity");
            return;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);
                builder.setTitle("Privacy");
                builder.setCancelable(false);
                if (containsConsentButton) {
                    builder.setMessage("May we show you ads that suit your interests? You can choose ads that do not use your data instead.");
                    builder.setPositiveButton("Personalized ads", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            answerGDPRDialog(callbackObject, callbackMethod, true);
                        }
                    });
                    builder.setNegativeButton("Non-personalized ads", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            answerGDPRDialog(callbackObject, callbackMethod, false);
                        }
                    });
                } else {
                    builder.setMessage("The ads in this game do not use your data to suit your interests.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            answerGDPRDialog(callbackObject, callbackMethod, false);
                        }
                    });
                }
                final String policyUrl = getStringProperty(PROPERTY_PRIVACY_POLICY_URL, null, null);
                if (containsPrivacyPolicy && policyUrl != null) {
                    builder.setNeutralButton("Privacy policy", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog closes with the click, so it is asked again after the page.
                            openURL(policyUrl);
                            displayGDPRDialog(callbackObject, callbackMethod, containsConsentButton, containsPrivacyPolicy);
                        }
                    });
                }
                builder.show();
            }
        });
    }

    private static void answerGDPRDialog(int callbackObject, int callbackMethod, boolean personalized) {
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(PREF_GDPR_CONSENT, personalized ? GDPR_CONSENT_PERSONALIZED : GDPR_CONSENT_NON_PERSONALIZED)
                .commit();
        NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, Boolean.toString(personalized));
    }

    // ----------------------- web ------------------------- //

    /**
     * The news page for a platform: the page's address with the platform and the player's
     * language added as query parameters; null without an address.
     */
    public static String getNewsPageUrl(String url, String platform) {
        if (url == null) {
            return null;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (platform != null) {
            builder.appendQueryParameter("platform", platform);
        }
        builder.appendQueryParameter("language", Locale.getDefault().getLanguage());
        return builder.build().toString();
    }

    /** Opens a link in the app that shows it (the browser, the store...). */
    public static void openURL(String url) {
        if (activity == null || url == null) {
            logError("FrameworkWrapper: openURL(" + url + ") without an activity");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            logError("FrameworkWrapper: no app opens " + url);
        }
    }
}
