package com.hg.cloudsandsheep;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.hg.android.Configuration;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ItemPackMoney;
import com.hg.cloudsandsheep.shop.ShopMarketItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Connects the Google Play billing backend to the shop. It tracks pending and owned item ids and
 * forwards purchase results to the OpenGL thread.
 */
public class IapHelper {
	/** Feature ID to include for the iAP purchase */
	public static final String FEATURE_INAPP_PURCHASE = "inapp.purchase";

	/** Mod name when using custom modifications, otherwise empty */
	public static final String MOD_NAME = "";

	/** Main activity and reference */
	MainGroup mActivity;

	/** Should iAP stuff be allowed? */
	private boolean mIapAllowed = true;

	/** Handler attached to the ui loop. */
	Handler mHandler;

	/** Billing backend for Google Play. */
	BillingBackendGooglePlay mBackend;

	/** Observer for the billing backend. */
	private BackendObserver mBObserver;

	/** true if billing is supported. */
	boolean mBillingSupported = false;

	/** item ids currently transferring */
	HashSet<String> mSuccessQueue = new HashSet<String>();

	/** items purchased */
	HashSet<String> mOwnedItems = new HashSet<String>();

	private class BackendObserver implements BillingBackendGooglePlay.BillingObserver {
		@Override
		public void onFailedTransaction(String moduleName, String itemIdentifier, int errorCode) {
			// Removing the id lets requestPurchase send a new request for the same item.
			mSuccessQueue.remove(itemIdentifier);
			triggerBuyUpdate(itemIdentifier);

			HashMap<String, String> iapReply = new HashMap<String, String>();
			iapReply.put("KIND_OF_IAP_REPLY", "EVENT_BUY_FAIL");
			mActivity.trackEvent("EVENT_IAP_REPLY", iapReply);
		}

		@Override
		public void onCompleteTransaction(String moduleName, String itemIdentifier, String orderId) {
			transactionSuccess(itemIdentifier, orderId, false);
		}

		@Override
		public void onRestoreTransaction(String moduleName, String itemIdentifier, String orderId) {
			// Restored purchases are handled like new ones, but without the success toast.
			transactionSuccess(itemIdentifier, orderId, true);
		}

		private void transactionSuccess(String itemIdentifier, String orderId, boolean buAfterReboot) {
			mSuccessQueue.remove(itemIdentifier);
			// This class only ever adds ids to the owned set, never removes them.
			mOwnedItems.add(itemIdentifier);

			if (!buAfterReboot) {
				// post feedback message
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.T_SHOP_SUCCESS), Toast.LENGTH_LONG).show();
					}
				});
			}

			// import into inventory
			triggerBuySuccess(itemIdentifier, 1, orderId);

			HashMap<String, String> iapReply = new HashMap<String, String>();
			iapReply.put("KIND_OF_IAP_REPLY", "EVENT_BUY_SUCCESS");
			mActivity.trackEvent("EVENT_IAP_REPLY", iapReply);
		}

		@Override
		public void onInAppPurchaseSupported(String moduleName, boolean isSupported) {
			mBillingSupported = isSupported;
			// async restore in db on success
			if (mBillingSupported) {
				restoreDatabase();
			}
		}

		@Override
		public void onReceivedItemInformationFinished(String moduleIdentifier) {
		}

		@Override
		public void onReceivedItemInformation(String moduleName, String itemIdentifier, String localizedTitle, String localizedPrice) {
			itemUpdateInformation(itemIdentifier, localizedTitle, localizedPrice);
		}
	}

	public IapHelper(MainGroup activity) {
		mActivity = activity;
		// Purchases are allowed only if the activity allows them and the configuration defines the
		// inapp.purchase feature.
		mIapAllowed = mActivity.isIapAllowed() && Configuration.getFeature(FEATURE_INAPP_PURCHASE) != null;
	}

	public void onCreate() {
		// create the billing backend after a short delay
		TimerTask ctask = new TimerTask() {
			public void run() {
				// instantiate on ui thread
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						createPastDatabase();
					}
				});

			}
		};
		// After 50 ms the backend is created on the UI thread. The new Handler binds to the looper
		// of the thread that creates it.
		new Timer().schedule(ctask, 50L);
	}

	void createPastDatabase() {
		// get the billing backend for Google Play
		mBackend = new BillingBackendGooglePlay();
		mBackend.init(mActivity, MOD_NAME, null, null);

		// handler attached to the ui loop
		mHandler = new Handler();

		// create observer and register it
		mBObserver = new IapHelper.BackendObserver();
		mBackend.registerObserver(mBObserver);

		try {
			if (mIapAllowed) {
				// Billing support is reported through onInAppPurchaseSupported. When purchases are
				// disallowed or the check throws a NullPointerException, the observer is told
				// "unsupported" directly, so restoreDatabase never runs.
				mBackend.isBillingSupported(MOD_NAME);
			} else {
				mBObserver.onInAppPurchaseSupported(MOD_NAME, false);
			}
		} catch (NullPointerException e) {
			mBObserver.onInAppPurchaseSupported(MOD_NAME, false);
		}
	}

	/**
	 * Post to the OpenGL thread that buy for the item with the given item id was
	 * successful and trigger corresponding action +onPaid.
	 * 
	 * @param itemId
	 * @param count
	 *            ignored
	 * @param developerPayload
	 *            is passed to the item's onPaid
	 */
	public void triggerBuySuccess(String itemId, int count, final String developerPayload) {
		ShopMarketItem t = ItemContainer.getInstance().getMarketItemFor(itemId);

		// we didn't find the item (probably not installed). Install all and try
		// again
		if (t == null) {
			// Enabling the money pack registers its items, so ids from a pack that was not yet
			// installed can be resolved. If the id is still unknown, the payment is dropped.
			ItemPackMoney.enable(mActivity);
			t = ItemContainer.getInstance().getMarketItemFor(itemId);
		}

		// directly pay
		final ShopMarketItem item = t;

		// the given {@code count} parameter is ignored
		if (item != null) {
			// trigger store on OpenGL thread
			mActivity.runOnGlThread(new Runnable() {
				public void run() {
					// onPaid runs on the OpenGL thread, not on the thread that delivered the
					// billing callback.
					item.onPaid(mActivity, developerPayload);

					// update shop item if gui is there
					if (mActivity.getPastureScene() != null && mActivity.getPastureScene().shopGui != null) {
						mActivity.getPastureScene().shopGui.onMarketChange();
					}
				}
			});
		}
	}

	/**
	 * Post to the OpenGL thread that the shop gui should refresh after a
	 * market change for the item with the given item id.
	 * 
	 * @param itemId
	 */
	public void triggerBuyUpdate(String itemId) {
		// trigger store on OpenGL thread
		mActivity.runOnGlThread(new Runnable() {
			public void run() {
				// update shop item if gui is there
				if (mActivity.getPastureScene() != null && mActivity.getPastureScene().shopGui != null) {
					mActivity.getPastureScene().shopGui.onMarketChange();
				}
			}
		});
	}

	public void onStart() {
		// NOTE yet nothing
	}

	public void onStop() {
		// NOTE yet nothing
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mBackend != null) {
			mBackend.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Cleanup backend & observer. */
	public void purge() {
		if (mIapAllowed && mBackend != null) {
			// unregister observer
			mBackend.unregisterObserver(mBObserver);

			// call disposal routine of backend
			mBackend.dispose(MOD_NAME);
		}
	}

	/** @return true if the item with the given id is already owned. */
	public boolean isItemPurchased(String id) {
		return mOwnedItems.contains(id);
	}

	/** @return true if the item with the given id is already queued. */
	public boolean isItemQueued(String id) {
		// Reports false while billing is unsupported, even if the id sits in the queue.
		return !mBillingSupported ? false : mSuccessQueue.contains(id);
	}

	/**
	 * Try to place a buy request for the item with the given id.
	 * 
	 * @param id
	 * @param developerPayload
	 */
	public void requestPurchase(String id, String developerPayload) {
		// An id that is already pending is not requested again until a success or failure callback
		// removes it.
		if (!mSuccessQueue.contains(id)) {
			mSuccessQueue.add(id);
			mBackend.requestPurchase(MOD_NAME, id, developerPayload);
		}
	}

	/**
	 * Trigger database restoration from the iap server, replacing all
	 * currencies. Item mapping is supposed to be known at this point in time!
	 */
	void restoreDatabase() {
		// Activate item pack currency if needed. This is needed to restore
		// unbught items and also simulate database update as it needs to be new
		// installed again in this case.
		ItemPackMoney.enable(mActivity);

		// The money pack is enabled before the restore request so that restored transactions can
		// find their items. The tab rebuild is posted only when the shop GUI exists.
		if (mActivity != null && mActivity.getPastureScene() != null && mActivity.getPastureScene().shopGui != null) {
			mActivity.runOnGlThread(new Runnable() {
				public void run() {
					mActivity.getPastureScene().shopGui.reinitTabs();
				}
			});
		}

		// Restore results arrive later through the observer's callbacks.
		mBackend.requestRestoreTransactions(MOD_NAME);
		ItemContainer.getInstance().registerMarketItems(mActivity);

		requestAllItemData();
	}

	public boolean isBillingSupported() {
		return mBillingSupported;
	}

	/**
	 * Register an item id with consumability.
	 * 
	 * @param itemId
	 * @param consumable
	 */
	public void registerItem(String itemId, boolean consumable) {
		if (mBackend != null) {
			mBackend.addItemId(MOD_NAME, itemId, consumable);
		}
	}

	/** Invoke server query for the complete iap data. */
	public void requestAllItemData() {
		if (mBackend != null) {
			mBackend.requestItemInformation(MOD_NAME);
		}
	}

	/**
	 * Invoked by the onReceivedItemInformation listener method. It will receive
	 * information for every item store at the time it is polled from the market.
	 * 
	 * @param itemIdentifier
	 *            Identifier of the iap item for which the information was
	 *            received
	 * @param itemName
	 *            Title of the iap item. Unused at the moment.
	 * @param itemPrice
	 *            Price of the iap item.
	 */
	void itemUpdateInformation(String itemIdentifier, String itemName, String itemPrice) {
		// search item and update price if it's in container
		ShopMarketItem item = ItemContainer.getInstance().getMarketItemFor(itemIdentifier);
		// Prices for ids that are not in the container are ignored, and the title is not used.
		if (item != null) {
			item.setMarketPrice(itemPrice);
		}
	}
}
