package com.hg.cloudsandsheep.shop;

import com.hg.cloudsandsheep.MainGroup;

/**
 * An item that can be bought through the market.
 */
public abstract class ShopMarketItem extends ShopItem {
	
	public static final int MARKET_TYPE_UNDEFINED = 0;
	public static final int MARKET_TYPE_MANAGED = 1;
	public static final int MARKET_TYPE_CONSUMABLE = 2;
	
	protected String mMarketCode = null;
	protected String mMarketPrice = null;
	protected float mAnalyticsDummyPrice = 0.f;
	protected String mAnalyticsName = "undefined";
	
	public static final String MARKET_CODE_NONE = "";
	
	/**
	 * Control type 4 makes ShopItemDisplay treat this as a market item: a text price instead of
	 * digits, and no star.
	 */
	public ShopMarketItem() {
		super();
		
		mPrice = 0;
		mControlType = 4;
		mId = 1000;
		mUnlockType = 3;
	}
	
	/**
	 * Starts a payment.
	 * @param activity The activity.
	 */
	public void requestPayment(final MainGroup activity) {
		// Without a market code no purchase is started.
		if (mMarketCode == null)
			return;
				
		// The payload is built on the calling thread; only the purchase request is run on the UI
		// thread.
		final String marketPayload = buildPayload(activity);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		activity.requestPurchase(mMarketCode, marketPayload);
			}
		});
	}
	
	/**
	 * Get the code that represents this in the market.
	 * @return The code.
	 */
	public String getMarketCode() {
		return mMarketCode;
	}
	
	public boolean isPurchaseRunning(MainGroup activity) {
		// Without an IAP helper, no purchase can be in progress.
		if (activity.iapHelper == null)
			return false;
		
		return activity.iapHelper.isItemQueued(mMarketCode);
	}
	
	public abstract int getMarketType();
	
	/**
	 * Set the price of this item, as text representation in regional currency.
	 * @param price
	 */
	public void setMarketPrice(String price) {
		// A null price means it is not known yet, and the shop display hides the price tag.
		mMarketPrice = price;
	}
	
	/**
	 * Get the market's representation of the item's price.
	 * @return Text representation of price.
	 */
	public String getMarketPrice() {
		return mMarketPrice;
	}
	
	/**
	 * Creates and return a payload string for this type of item.
	 * @param activity	The main group activity.
	 * @return The payload String.
	 */
	protected abstract String buildPayload(MainGroup activity);
	
	/**
	 * This should be used for response handling.
	 * @param activity The main group activity.
	 * @param extra Any extra payload given in request.
	 */	
	public abstract void 	onPaid(MainGroup activity, String extra);
	
	/**
	 * Handle refund of payment for this item.
	 * @param activity The main group activity.
	 * @param extra Any extra payload given in request.
	 */
	public abstract void	onRefunded(MainGroup activity, String extra);
}
