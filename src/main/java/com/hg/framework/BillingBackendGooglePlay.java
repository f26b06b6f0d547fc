/*
 * Connects the framework's billing manager to the Play Billing client. init() builds the client
 * and starts its connection, and onBillingSetupFinished() records the setup outcome that
 * isBillingSupported() waits for on a worker thread. requestItemInformation() queries details for
 * the registered items, and handleSkuDetails() stores them on each ItemData, which
 * requestPurchase() later needs to open the purchase flow. Purchase updates and restore results
 * both pass through handlePurchases(), which checks each purchase's signature against the
 * developer key, records verified purchases in purchasesByItem and reports success or failure to
 * BillingManager. consumePurchase() then takes a recorded purchase out of the map and either
 * consumes or acknowledges it.
 */
package com.hg.framework;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.AbstractBillingBackend;
import com.hg.framework.manager.billing.BillingError;
import com.hg.framework.manager.billing.ItemData;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import v0.PurchasesUpdatedListener;

public class BillingBackendGooglePlay extends AbstractBillingBackend
	implements PurchasesUpdatedListener, v0.BillingClientStateListener {
	
	/**
	 * Created in init() and set to null in dispose(). requestItemInformation(), requestPurchase()
	 * and consumePurchase() use it without a null check, so init() must run before them.
	 */
	BillingClient billingClient;
	/**
	 * Base64 public key from googleplay.developer.key. verifyPurchase() checks every purchase
	 * signature against it, and the constructor throws when it is null.
	 */
	private final String developerKey;
	/**
	 * Verified purchases keyed by product id. handlePurchases() fills it, and consumePurchase()
	 * removes entries one item at a time. A later purchase of the same id replaces the earlier
	 * entry.
	 */
	private HashMap<String, Purchase> purchasesByItem = new HashMap<String, Purchase>();
	
	private final boolean debugLogs;
	/**
	 * Setup outcome: 0 while the connection is still pending, 1 after an OK setup result, and -1
	 * after any other result. The worker in isBillingSupported() polls while it is 0.
	 */
	private int billingSetupState = 0;
	/**
	 * True while a support-check worker is waiting, so repeated isBillingSupported() calls do not
	 * start a second worker.
	 */
	private boolean billingSupportCheckRunning;
	/**
	 * True while a details query is outstanding. handleSkuDetails() clears it, so a later request
	 * queries the store again.
	 */
	private boolean itemInfoRequested;
	/**
	 * Item id of the last purchase flow that opened with OK. It is the item named in failure
	 * reports, and it is the fallback id when a purchase's JSON has no productId.
	 */
	private String pendingItemId;
	
	public BillingBackendGooglePlay(String name, HashMap<String, String> settings) {
		super(name, settings);
		
		debugLogs = FrameworkWrapper.getBooleanProperty("googleplay.debug.logs", settings, false);
		developerKey = FrameworkWrapper.getStringProperty("googleplay.developer.key", settings, null);
		billingSupportCheckRunning = false;
		itemInfoRequested = false;
		
		// A developer key and at least one registered item are both required. The message lists
		// each missing setting before the constructor throws, so no partly configured backend is
		// returned.
		if(developerKey == null || items.size() == 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("BillingBackendGooglePlay(");
			sb.append(backendName);
			sb.append("): ctor()\n");
			sb.append("    ERROR creating the plugin");
			
			if(developerKey == null) {
				sb.append("\n    Missing developer key, use ");
				sb.append("googleplay.developer.key");
				sb.append("to set a valid developer key");
			}
			if(items.size() == 0) {
				sb.append("\n    No items were registered, use either ");
				sb.append("billingmanager.managed.item");
				sb.append(".<item index> or ");
				sb.append("billingmanager.unmanaged.item");
				sb.append(".<item index> to register items");
			}
			FrameworkWrapper.logError(sb.toString());
			throw new IllegalArgumentException("Failed to create BillingBackend-GooglePlay module: " + backendName);
		}
	}

	@Override
	public void dispose() {
		if(debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendName + "): dispose()\n" +
									"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// Ending the connection and nulling the client makes requestRestoreTransactions() skip its
		// query after disposal. A later init() builds a new client.
		if(billingClient != null) {
			billingClient.endConnection();
			billingClient = null;
		}
	}

	@Override
	public void init() {
		// This object is the purchases listener, so purchase results from the flow arrive in
		// onPurchasesUpdated().
		billingClient = BillingClient.newBuilder(FrameworkWrapper.getActivity())
				.setListener(this)
				.enablePendingPurchases()
				.build();
		
		// The connection starts asynchronously. Its result arrives in onBillingSetupFinished(),
		// which sets billingSetupState.
		billingClient.startConnection(this);
		
		if(debugLogs) {
			StringBuilder sb = new StringBuilder();
			sb.append("BillingBackendGooglePlay(");
			sb.append(backendName);
			sb.append("): init()\n");
			appendPluginInfo(sb);
			sb.append("    Developer Key: ");
			sb.append(developerKey);
			sb.append("\n");
			sb.append("    Thread: ");
			sb.append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(sb.toString());
		}
	}

	@Override
	public void isBillingSupported() {
		if(debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendName + "): isBillingSupported()\n" +
									"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// Only one worker runs at a time. A call made while a worker is waiting returns without
		// scheduling anything, and that worker's single report answers it.
		if(!billingSupportCheckRunning) {
			billingSupportCheckRunning = true;
			// A single-thread pool keeps the polling off the calling thread.
			ExecutorService executor = Executors.newFixedThreadPool(1);
			executor.execute(new Runnable() {
				
				@Override
				public void run() {
					// An interrupted sleep lands in the empty catch and the loop starts the wait
					// again, so the worker leaves only after it has reported.
					while(true) {
						try {
							// wait until onBillingSetupFinished() has reported a result
							while(billingSetupState == 0) {
								TimeUnit.MILLISECONDS.sleep(300);
							}
							if(debugLogs) {
								StringBuilder sb = new StringBuilder();
								sb.append("BillingBackendGooglePlay(");
								sb.append(backendName);
								sb.append("): isBillingSupported()\n");
								sb.append("    Result: ");
								sb.append(Boolean.toString(billingSetupState == 1));
								sb.append("\n");
								sb.append("    Thread: ");
								sb.append(FrameworkWrapper.getThreadInfo());
								FrameworkWrapper.logDebug(sb.toString());
							}
							// Reports true only for state 1. A state of -1 reports false.
							BillingManager.fireOnInAppPurchaseSupported(backendName, billingSetupState == 1);
							// This task is still running on the pool, so the pool cannot have
							// terminated yet. The wait therefore lasts the full 500 ms and returns
							// false, and shutdown() then lets the pool end once this task returns.
							if(!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
								executor.shutdown();
							}
							// Cleared after the report, so the next isBillingSupported() call
							// starts a fresh check.
							billingSupportCheckRunning = false;
							break;
						} catch (InterruptedException ex) {
							// empty
						}
					}
				}
			});
		}
	}

	@Override
	public void requestItemInformation() {
		if(debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendName + "): requestItemInformation()\n" +
								"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// A call made while a query is outstanding returns at once. handleSkuDetails() resets the
		// flag when the results arrive.
		if(itemInfoRequested) return;
		itemInfoRequested = true;
		
		com.android.billingclient.api.SkuDetailsParams.Builder skuDetailsParamsBuilder = com.android.billingclient.api.SkuDetailsParams.newBuilder();
		// Every registered item id is queried as an in-app product type. handleSkuDetails() looks
		// each result up by its SKU in the same items map.
		skuDetailsParamsBuilder.setSkusList(new ArrayList<String>(items.keySet())).setType(BillingClient.SkuType.INAPP);
		billingClient.querySkuDetailsAsync(
				skuDetailsParamsBuilder.build(), 
				(result, skuDetailsList) -> handleSkuDetails(result, skuDetailsList));
	}

	@Override
	public void requestPurchase(String identifier) {
		// Converts the caller's identifier with getItemIdentifier(). Failure reports convert back
		// with getNativeIdentifier().
		String itemId = getItemIdentifier(identifier);
		if(debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendName + "): requestPurchase()\n" +
									"    Item Identifier: " + itemId + "\n" +
									"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		//Build flowParams for launching the billing flow
		ItemData item = items.get(itemId);
		SkuDetails skuDetails = (SkuDetails)item.getSKUDetails();
		
		// Null means no details have reached this item, for example when requestItemInformation()
		// never completed for it. The purchase is reported as an unknown error and no flow is
		// opened.
		if(skuDetails == null) {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error purchasing item: " + itemId + ". SkuDetails not available. Did you request item information?");
			BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(itemId), BillingError.ERROR_UNKNOWN);
			return;
		}
		
		com.android.billingclient.api.BillingFlowParams flowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
				.setSkuDetails(skuDetails)
				.build();
		
		//launch flow
		BillingResult responseCode = billingClient.launchBillingFlow(FrameworkWrapper.getActivity(), flowParams);
		// OK only means the flow opened. The purchase outcome arrives later through
		// onPurchasesUpdated(), so the item is remembered for the reports made there.
		if(responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			pendingItemId = itemId;
		}else {
			BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(itemId), BillingError.ERROR_UNKNOWN);
		}
	}

	@Override
	public void requestRestoreTransactions() {
		if(debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendName + "): requestRestoreTransactions()\n" +
									"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// Skipped after dispose(). Results go to handleRestoreResult(), where each verified
		// purchase fires a restored event instead of a purchase success.
		if(billingClient != null) {
			billingClient.f(
					BillingClient.SkuType.INAPP, 
					(result, recordList) -> handleRestoreResult(result, recordList));
		}
	}

	@Override
	public void consumePurchase(String identifier) {
		String itemId = getItemIdentifier(identifier);
		if(debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendName + "): consumePurchase()\n" +
									"    Item Identifier: " + itemId + "\n" +
									"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		// The entry is removed before use, so each recorded purchase is consumed or acknowledged
		// at most once. The item must have a verified purchase recorded by handlePurchases().
		Purchase purchase = purchasesByItem.remove(itemId);
		String purchaseToken = purchase.getPurchaseToken();
		if(purchaseToken != null){
			// Consumable items are consumed. All other items are only acknowledged, and only if
			// they are not acknowledged already.
			if(isConsumeableItem(itemId)) {
				v0.ConsumeParams consumeParams = v0.ConsumeParams.newBuilder()
						.setPurchaseToken(purchaseToken)
						.build();
				billingClient.consumeAsync(
						consumeParams, 
						new v0.ConsumeResponseListener() {
							@Override
							public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
								if(debugLogs) {
									FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendName + "): billingClient.consumeAsync()\n" +
												"    purchaseToken: " + purchaseToken + "\n" +
												"    BillingResult.ResponseCode: " + billingResult.getResponseCode() + "\n" + 
									 			"    Thread: " + FrameworkWrapper.getThreadInfo());
								}
								
								// A successful consume needs no report here. A failure is reported
								// against pendingItemId.
								if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
									//handled by callback
								}else {
									FrameworkWrapper.logError("BillingBackendGooglePlay: Error consuming purchase: response code: " + billingResult.getResponseCode());
									BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(pendingItemId), BillingError.ERROR_UNKNOWN);
								}
							}
						});
			}else {
				if(!purchase.isAcknowledged()) {
					v0.AcknowledgePurchaseParams aap = v0.AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchaseToken)
							.build();
					billingClient.acknowledgePurchase(aap, result -> handleAcknowledgeResult(result));
				} else if(debugLogs) {
					FrameworkWrapper.logInfo("BillingBackendGooglePlay: Item " + itemId + " is already acknowledged.");
				}
			}
		}else {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error consuming purchase: Purchase tocken is null");
			BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(pendingItemId), BillingError.ERROR_UNKNOWN);
		}
	}
	
	/**
	 * Restore errors are only logged. Unlike purchase errors, no failure event is fired.
	 */
	private void handleRestoreResult(BillingResult result, List purchases) {
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			handlePurchases(result, purchases, true);
		} else {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error restoring purchases: " + result.getResponseCode());
		}
	}

	@Override
	public void onBillingSetupFinished(BillingResult result) {
		if(debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendName + "): onBillingSetupFinished()\n" +
									"    BillingResult.ResponseCode: " + result.getResponseCode() + "\n" + 
									"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		// Any non-OK setup result becomes -1, so a waiting support check ends with false instead
		// of polling indefinitely.
		billingSetupState = (result.getResponseCode() == BillingClient.BillingResponseCode.OK) ? 1 : -1;
	}

	@Override
	public void onBillingServiceDisconnected() {
		if(debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendName + "): onBillingServiceDisconnected()\n" +
									"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		if(debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendName + "): onPurchasesUpdated()\n" +
									"    BillingResult.ResponseCode: " + result.getResponseCode() + "\n" + 
									"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		// Passing false marks these as new purchases, so a verified purchase fires
		// fireOnRequestPurchaseSuccess rather than a restored event.
		handlePurchases(result, purchases, false);
	}
	
	private void handleAcknowledgeResult(BillingResult result) {
		if (debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendName + "): billingClient.acknowledgePurchase()\n"
							+ "    BillingResult.ResponseCode: " + result.getResponseCode() + "\n" + "    Thread: "
							+ FrameworkWrapper.getThreadInfo());
		}

		// Only failures are reported, against pendingItemId. Success is left to the caller's
		// callback.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error acknowledging purchase: response code: " + result.getResponseCode());
			BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(pendingItemId), BillingError.ERROR_UNKNOWN);
		}
		// else: handled by callback
	}
	
	private void handleSkuDetails(BillingResult result, List<SkuDetails> skuDetailsList) {
		if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			for(SkuDetails skuDetails : skuDetailsList) {
				String itemIdentifier;
				try {
					itemIdentifier = skuDetails.getSku();
					// SKUs that match no registered item are skipped without an event.
					ItemData item = items.get(itemIdentifier);
					if(item != null) {
						item.updateFromJsonObjectWithSKU(new JSONObject(skuDetails.getOriginalJson()), skuDetails);
						if(debugLogs) {
							FrameworkWrapper.logDebug("BillingBackendGooglePlay: received item information: " + itemIdentifier
									+ " Name: " + item.getItemName() + " Price: " + item.getItemPriceString());
						}
						BillingManager.fireCreateNativeItemInformation(backendName,
																		getNativeIdentifier(itemIdentifier),
																		item.getItemName(),
																		item.getItemPriceString());
					}
				} catch(JSONException ex) {
					// JSON that fails to parse for one item is logged, and the loop continues with
					// the next item.
					FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing getSkuDetails(): " + ex.getMessage());
				}
			}
		}
		// Fired for every response code, so the caller always gets an end-of-request event, even
		// when no item information was created.
		BillingManager.fireOnReceivedItemInformation(backendName);
		itemInfoRequested = false;
	}
	
	private void handlePurchases(BillingResult result, List<Purchase> purchases, boolean restore) {
		if(debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendName + "): handlePurchase()\n" +
					"    BillingResult.ResponseCode: " + result.getResponseCode() + "\n" + 
					"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			try {
				// An OK result with a null or empty list is treated as a failed purchase of
				// pendingItemId.
				if (purchases != null && purchases.size() >= 1) {
					for (Purchase purchase : purchases) {
						JSONObject jsonObjectInsidePurchase = new JSONObject(purchase.getOriginalJson());
						// Takes productId from the purchase JSON. When that field is absent, the
						// last launched item id is used.
						String itemId = jsonObjectInsidePurchase.optString("productId", pendingItemId);
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							// The raw JSON's signature must verify against the developer key
							// before the purchase is recorded or reported.
							if (verifyPurchase(developerKey, purchase.getOriginalJson(), purchase.getSignature())) {
								// Prefers a token field and falls back to purchaseToken. The value
								// is used only in the debug log.
								String token = jsonObjectInsidePurchase.optString("token",
										jsonObjectInsidePurchase.optString("purchaseToken", "<unknown token>"));
								if (debugLogs) {
									FrameworkWrapper.logDebug("BillingBackendGooglePlay: Successful purchase\n"
														+ "    itemIdentifier: " + itemId + "\n" + "    purchaseToken: " + token
														+ "\n");
								}
								// Recorded under the product id so consumePurchase() can find it.
								// For example, a restore that returns two verified purchases
								// stores both and fires two restored events, each with quantity 1.
								purchasesByItem.put(itemId, purchase);
								if(restore) {
									BillingManager.fireOnTransactionRestored(backendName, getNativeIdentifier(itemId), 1);
								}else {
									BillingManager.fireOnRequestPurchaseSuccess(backendName, getNativeIdentifier(itemId), 1);
								}
							} else {
								FrameworkWrapper.logError("BillingBackendGooglePlay: Signature verification failed");
								BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(pendingItemId), BillingError.ERROR_DEVELOPER_ERROR);
							}
						} else {
							// Any state other than PURCHASED, such as a pending purchase, is
							// logged and reported as an unknown error.
							FrameworkWrapper.logError("BillingBackendGooglePlay: this item (" + itemId
									+ "), has not been purchased yet: purchase.getPurchaseState = " + purchase.getPurchaseState());
							BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(pendingItemId), BillingError.ERROR_UNKNOWN);
						}
					}
				} else {
					FrameworkWrapper.logError("BillingBackendGooglePlay: Purchase failed, as we didn't receive any response data");
					BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(pendingItemId),
							BillingError.ERROR_UNKNOWN);
				}
			} catch (JSONException ex) {
				FrameworkWrapper.logError("BillingBackendGooglePlay: Exception parsing the server response: " + ex.getMessage());
				BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(pendingItemId), BillingError.ERROR_UNKNOWN);
			}
		} else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for " + pendingItemId + " : Item already owned");
			BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(pendingItemId), BillingError.ERROR_ITEM_ALREADY_OWNED);
		} else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for " + pendingItemId + " : Item not owned");
			BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(pendingItemId), BillingError.ERROR_ITEM_NOT_OWNED);
		} else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for " + pendingItemId + " : Item unavailable");
			BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(pendingItemId), BillingError.ERROR_ITEM_UNAVAILABLE);
		} else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for " + pendingItemId + " : User cancelled");
			BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(pendingItemId), BillingError.ERROR_USER_CANCELED);
		} else {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for " + pendingItemId + " : Unkown error");
			BillingManager.fireOnRequestPurchaseFailure(backendName, getNativeIdentifier(pendingItemId), BillingError.ERROR_UNKNOWN);
		}
	}
	
	/**
	 * Returns null instead of throwing when the string is not valid Base64 or not an X.509 RSA
	 * public key. verifyPurchase() treats that null as a failed check.
	 */
	private PublicKey decodePublicKey(String publicKey) {
		try {

			byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (Exception ex) {
			FrameworkWrapper.logError("Error generating public key: " + ex.getMessage());
			return null;
		}
	}
	
	private boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// A null or empty data string, key or signature fails the check before any decoding.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
			FrameworkWrapper.logError("Purchase verification failed: missing data.");
			return false;
		}
		PublicKey key = decodePublicKey(base64PublicKey);
		if (key == null) return false;
		return verifySignature(key, signedData, signature);
	}

	private boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
		try {
			// Verifies an SHA1withRSA signature over the JSON's bytes in the platform default
			// charset. Any exception, such as a signature that is not valid Base64, yields false.
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(publicKey);
			s.update(signedData.getBytes());
			boolean result = s.verify(Base64.decode(signature, Base64.DEFAULT));
			if (!result) {
				FrameworkWrapper.logError("Error verifying purchase");
			}
			return result;

		} catch (Exception ex) {
			FrameworkWrapper.logError("Exception verifying purchase: " + ex.getMessage());
			return false;
		}
	}
}
