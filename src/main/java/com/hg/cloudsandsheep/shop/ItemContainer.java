package com.hg.cloudsandsheep.shop;

import android.util.SparseArray;

import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

/**
 * The registry of every shop item, by shop category (1 items, 2 seeds, 3 buildings, 4 market),
 * and of the market items the store can deliver. The first getInstance registers the item packs;
 * the money pack comes in through ItemPackMoney.enable once billing is known.
 */
public class ItemContainer {

	/**
	 * One cell of the shop: the item, its category and its place in that category.
	 */
	public static class CategoryInfo {
		public int category;
		public ShopItem item;
		int order;

		CategoryInfo(ShopItem item, int category, int order) {
			this.item = item;
			this.category = category;
			this.order = order;
		}
	}

	private static ItemContainer sInstance = null;

	/** Category to its cells, each list sorted by order. */
	private SparseArray<ArrayList<CategoryInfo>> mItemList = new SparseArray<ArrayList<CategoryInfo>>();
	/** Market items that are not shown in the shop, but that a purchase may name. */
	private ArrayList<ShopMarketItem> mMarketItems = new ArrayList<ShopMarketItem>();

	public static ItemContainer getInstance() {
		if (sInstance == null) {
			sInstance = new ItemContainer();
			ItemPack0.enable();
			ItemPack2.enable();
			ItemPack3.enable();
			ItemPack4.enable();
			ItemPack5.enable();
		}
		return sInstance;
	}

	private ItemContainer() {
	}

	/**
	 * Lists the item in a category at the given order (lower first). An item whose id is listed
	 * already is not listed again, so a pack may be enabled more than once.
	 */
	public void addItem(ShopItem item, int category, int order) {
		if (getItemById(item.getId()) != null) {
			return;
		}
		ArrayList<CategoryInfo> list = mItemList.get(category);
		if (list == null) {
			list = new ArrayList<CategoryInfo>();
			mItemList.put(category, list);
		}
		CategoryInfo info = new CategoryInfo(item, category, order);
		item.info = info;
		int i = 0;
		while (i < list.size() && list.get(i).order <= order) {
			i++;
		}
		list.add(i, info);
	}

	/**
	 * Registers a market item that the shop does not show; one per market code.
	 */
	public void insertMarketItem(ShopMarketItem item) {
		if (getMarketItemFor(item.getMarketCode()) == null) {
			mMarketItems.add(item);
		}
	}

	public ArrayList<CategoryInfo> getItemsFor(int category) {
		return mItemList.get(category);
	}

	public SparseArray<ArrayList<CategoryInfo>> getItemList() {
		return mItemList;
	}

	/**
	 * The listed item with this id, or null.
	 */
	public ShopItem getItemById(int id) {
		for (int i = 0; i < mItemList.size(); i++) {
			for (CategoryInfo info : mItemList.valueAt(i)) {
				if (info.item.getId() == id) {
					return info.item;
				}
			}
		}
		return null;
	}

	/**
	 * The market item with this market code, listed or not, or null.
	 */
	public ShopMarketItem getMarketItemFor(String marketCode) {
		if (marketCode == null) {
			return null;
		}
		for (ShopMarketItem item : getMarketItems()) {
			if (marketCode.equals(item.getMarketCode())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Tells the store every market code, the star bundles that are bought again and again as
	 * consumable.
	 */
	public void registerMarketItems(MainGroup activity) {
		if (activity.iapHelper == null) {
			return;
		}
		for (ShopMarketItem item : getMarketItems()) {
			String code = item.getMarketCode();
			if (code != null && !code.equals(ShopMarketItem.MARKET_CODE_NONE)) {
				activity.iapHelper.registerItem(code, item.getMarketType() == ShopMarketItem.MARKET_TYPE_CONSUMABLE);
			}
		}
	}

	/**
	 * Lets every listed item look at the pasture (prices, unlock rules).
	 */
	public void onChange(PastureScene scene) {
		for (int i = 0; i < mItemList.size(); i++) {
			for (CategoryInfo info : mItemList.valueAt(i)) {
				info.item.onChange(scene);
			}
		}
	}

	private ArrayList<ShopMarketItem> getMarketItems() {
		ArrayList<ShopMarketItem> result = new ArrayList<ShopMarketItem>(mMarketItems);
		for (int i = 0; i < mItemList.size(); i++) {
			for (CategoryInfo info : mItemList.valueAt(i)) {
				if (info.item instanceof ShopMarketItem) {
					result.add((ShopMarketItem) info.item);
				}
			}
		}
		return result;
	}
}
