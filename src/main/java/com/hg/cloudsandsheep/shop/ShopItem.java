package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Base shop item. Strings come from resources, and subclasses override the use hooks and
 * onChange. The use hooks do the item's work and report whether it took.
 */
public class ShopItem {
	
	protected int mId = -1;
	protected int mPrice = 0;
	/**
	 * How the item is used: 1 on an area, 2 on a sheep, 3 on the nearest mushroom, 4 market
	 * items (bought through the store), 5 anywhere, 6 anywhere in the pasture, 7 near a sheep.
	 */
	protected int mControlType = 0;
	/**
	 * Items without an unlock rule or flag (coffee, cool drink, injection, pesticide, grass and
	 * flower seeds) are the starting stock, so an item is available unless it says otherwise.
	 */
	protected boolean mAvailable = true;
	/**
	 * In the shop cell, type 0 shows a generic locked text, 1 a level, 2 a challenge count, 3 a
	 * shop text, and 5 and 6 event texts.
	 */
	protected int mUnlockType = 0;
	// the reason an item is shown locked in the shop: a level, a challenge count or a scenario
	protected int mUnlockCounter = 0;

	protected String mDefaultFrameName = "empty.png"; 
	protected CCSpriteFrame frame = null;
	// string resources for name and description
	protected int mNameResId = -1;
	protected int mDescResId = -1;
	
	/** Where the item is listed in the shop; set by ItemContainer.addItem. */
	public ItemContainer.CategoryInfo info = null;

	/** Set when onChange finds the item available that was not before, until the shop shows it. */
	private boolean mNewlyUnlocked = false;
	
	public int getControlSchemeType() {
		return mControlType;
	}
	
	public String getDescription() {
		// -1 means no resource, and the description stays empty.
		return ( mDescResId != -1 )? ResHandler.getString( mDescResId ) : "";
	}
	
	public int getExtraType() { return 0; }

	public CCSpriteFrame getIcon() {
		// The frame is looked up once and cached. If the lookup returns null, it is retried on the
		// next call.
		if ( frame == null ) {
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( mDefaultFrameName );
		}
		return frame;
	}

	public int getId() {
		return mId;
	}
	
	public String getName() {
		return ( mNameResId != -1 )? ResHandler.getString( mNameResId ) : "";
	}

	public int getPrice() {
		return mPrice;
	}
	
	public int getUnlockCounter() { return mUnlockCounter; }
	
	public int getUnlockType() { return mUnlockType; }

	public boolean isAvailable() {
		return mAvailable;
	}
	
	public boolean isNewlyUnlocked() {
		return mNewlyUnlocked;
	}
	
	/** An item that becomes available is newly unlocked until the shop shows it. */
	protected void setAvailable( boolean available ) {
		if ( available && !isAvailable() ) {
			mNewlyUnlocked = true;
		}
		mAvailable = available;
	}
	
	/** The shop has shown the item, so it is no longer new. */
	void clearNewlyUnlocked() {
		mNewlyUnlocked = false;
	}

	/*
	 * Called with the pasture before the shop shows the item, and by the hud now and then. The
	 * unlock rule: type 1 from a level on (the counter counts levels done), type 2 from a number
	 * of challenges done, types 5 and 6 while the pasture shows the scenario of the counter.
	 */
	public void onChange( PastureScene scene ) {
		boolean wasAvailable = isAvailable();
		switch ( mUnlockType ) {
			case 1:
				mAvailable = scene.levelControl.getLevel() >= mUnlockCounter;
				break;
			case 2:
				mAvailable = scene.challengeController.getCompletedCount() >= mUnlockCounter;
				break;
			case 5:
			case 6:
				mAvailable = scene.getScenario() == mUnlockCounter;
				break;
		}
		if ( !wasAvailable && isAvailable() ) {
			mNewlyUnlocked = true;
		}
	}
	
	/*
	 * Uses the item at the world coordinate (x, y).
	 */
	public boolean targetArea( PastureScene scene, ItemGraphics ig, float x, float y ) { return false; }
	/*
	 * Uses the item on the given sheep.
	 */
	public boolean targetSheep( PastureScene scene, ItemGraphics ig, Sheep sheep ) { return false; }
	/*
	 * The slot machine's prize; defers to targetSheep by default.
	 */
	public boolean triggerBySlotMachine( PastureScene scene, ItemGraphics ig, Sheep sheep, ItemSlotMachine machine ) { 
		return targetSheep( scene, ig, sheep ); 
	}

}
