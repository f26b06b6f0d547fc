/*
 * Provides the platform side of the framework's callbacks. Enum ordinals serve as numeric ids:
 * startup() hands them to each manager, and displayGDPRDialog() passes them to FrameworkWrapper as
 * the callback target and method. GDPR listeners wait in a static list until fireGDPRCallback()
 * delivers the button result, and each notified listener is removed then. nativeLog() sends
 * messages to the Android log according to a numeric level.
 */
package com.hg.framework;

import android.util.Log;

import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.CloudStorageManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.ExpansionFileManager;
import com.hg.framework.manager.InputManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.LicenseVerificationManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.MultiplayerManager;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.VirtualCurrencyManager;

import java.util.ArrayList;
import java.util.Iterator;

public class FrameworkWrapperPlatform {
	
	/**
	 * The ordinals are the ids that are passed on, so reordering or inserting constants changes
	 * the id each manager receives.
	 */
	public enum CallbackObjects {
		FRAMEWORK,
		LICENSE_VERIFICATION_MANAGER,
		AD_MANAGER,
		ANALYTICS_MANAGER,
		BILLING_MANAGER,
		CLOUD_STORAGE_MANAGER,
		DIALOG_MANAGER,
		EXPANSION_FILE_MANAGER,
		INPUT_MANAGER,
		INTERSTITIAL_MANAGER,
		MORE_GAMES_MANAGER,
		MULTIPLAYER_MANAGER,
		SOCIAL_GAMING_MANAGER,
		VIRTUAL_CURRENCY_MANAGER
	};
	
	/**
	 * The ordinal is sent as the method id, so CALLBACK_ON_GDPR_BUTTON_CLICKED is 0.
	 */
	public enum CallbackMethods {
		CALLBACK_ON_GDPR_BUTTON_CLICKED
	}
	
	public static interface GDPRDialogListener extends CallbackListener{
	    public void onGDPRButtonClicked(boolean isPersonalized);
	}
	
	public static interface Backends{
	}
	
	/**
	 * Static, so a listener stays registered until fireGDPRCallback() removes it.
	 */
	private static ArrayList<CallbackListener> gdprListeners = new ArrayList<>();
	
	public static void displayGDPRDialog(GDPRDialogListener listener, boolean containsConsentButton, boolean containsPrivacyPolicy) {
		// A listener that is already waiting is not added again, so a single click notifies it
		// only once.
		if(!gdprListeners.contains(listener)) {
			gdprListeners.add(listener);
		}
		FrameworkWrapper.displayGDPRDialog(
				CallbackObjects.FRAMEWORK.ordinal(),
				CallbackMethods.CALLBACK_ON_GDPR_BUTTON_CLICKED.ordinal(),
				containsConsentButton,
				containsPrivacyPolicy);
	}
	
	public static void fireGDPRCallback(boolean personalized) {
		Iterator<CallbackListener> iterator = gdprListeners.iterator();
		while(iterator.hasNext()) {
			CallbackListener listener = iterator.next();
			if( listener instanceof GDPRDialogListener) {
				((GDPRDialogListener)listener).onGDPRButtonClicked(personalized);

				// Removal goes through the iterator so the list can change during the loop. A
				// listener that needs the next click must be registered again with another
				// displayGDPRDialog() call.
				iterator.remove();
			}
		}
	}
	
	/**
	 * Native log
	 * Values: 0=Verbose, 1=Debug, 2=Info, 3=Warning, 4=Error
	 */
	public static void nativeLog(int level, String message) {
		// Levels outside 0 to 4 match no case, and the message is dropped without being logged.
		switch(level) {
		case 0:
			Log.v("HG-Framework", message);
			break;
			
		case 1:
			Log.d("HG-Framework", message);
			break;
			
		case 2:
			Log.i("HG-Framework", message);
			break;
			
		case 3:
			Log.w("HG-Framework", message);
			break;
			
		case 4:
			Log.e("HG-Framework", message);
			break;
			
		}
	}
	
	/**
	 * Configures the managers with their callback object ids
	 */
	public static void startup() {
		// Each manager gets its enum ordinal as its id; for example, LicenseVerificationManager
		// gets 1 and BillingManager gets 4.
		LicenseVerificationManager.configure(CallbackObjects.LICENSE_VERIFICATION_MANAGER.ordinal());
		AdManager.configure(CallbackObjects.AD_MANAGER.ordinal());
		AnalyticsManager.configure(CallbackObjects.ANALYTICS_MANAGER.ordinal());
		BillingManager.configure(CallbackObjects.BILLING_MANAGER.ordinal());
		CloudStorageManager.configure(CallbackObjects.CLOUD_STORAGE_MANAGER.ordinal());
		DialogManager.configure(CallbackObjects.DIALOG_MANAGER.ordinal());
		ExpansionFileManager.configure(CallbackObjects.EXPANSION_FILE_MANAGER.ordinal());
		InputManager.configure(CallbackObjects.INPUT_MANAGER.ordinal());
		InterstitialManager.configure(CallbackObjects.INTERSTITIAL_MANAGER.ordinal());
		MoreGamesManager.configure(CallbackObjects.MORE_GAMES_MANAGER.ordinal());
		MultiplayerManager.configure(CallbackObjects.MULTIPLAYER_MANAGER.ordinal());
		SocialGamingManager.configure(CallbackObjects.SOCIAL_GAMING_MANAGER.ordinal());
		VirtualCurrencyManager.configure(CallbackObjects.VIRTUAL_CURRENCY_MANAGER.ordinal());
	}
}
