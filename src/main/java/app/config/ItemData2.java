package app.config;

import android.content.res.Resources;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import app.cloud.AssetProvider;
import app.cloud.SlotMachineNode;
import app.game.GameWorld;
import app.player.PlayerSprite;

/**
 * Base shop item. Strings come from resources, lock and purchase state live in ItemStates, and
 * subclasses override the use checks and onPlace.
 */
public class ItemData2 {
	
	protected int id = -1;
	protected int price = 0;
	protected int type = 0;
	/**
	 * In the shop cell, tier 0 shows a generic locked text, 1 a level, 2 a challenge count, 3 a
	 * shop text, and 5 and 6 event texts.
	 */
	protected boolean defaultUnlocked = false;
	// selects how the description of a locked item is built
	protected int tier = 0;
	// the reason an item is shown locked in the shop.
	protected int lockReason = 0;

	protected String frameName = "empty.png"; 
	protected CCSpriteFrame frame = null;
	// string resources for name and description
	protected int nameResId = -1;
	protected int descResId = -1;
	protected String name = "";
	protected String description = "";
	
	ItemStates.Listener listener = null;
	
	public void loadStrings( Resources resources ) {
		// -1 means no resource. The name or description then keeps its initial value.
		if ( nameResId != -1 ) name = resources.getString( nameResId );
		if ( descResId != -1 ) description = resources.getString( descResId );
	}
	
	public int getType() {
		return type;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getExtra() { return 0; }

	public CCSpriteFrame getFrame() {
		// The frame is looked up once and cached. If the lookup returns null, it is retried on the
		// next call.
		if ( frame == null ) {
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( frameName );
		}
		return frame;
	}

	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}
	
	public int getLockReason() { return lockReason; }
	
	public int getTier() { return tier; }

	public boolean isUnlocked() {
		Boolean unlocked = ItemStates.getInstance().getUnlocked( id );
		// A stored state always wins. Null means none was recorded, so defaultUnlocked applies.
		return ( unlocked == null )? defaultUnlocked : unlocked;
	}
	
	public boolean isBought() {
		return ItemStates.getInstance().isBought( id );
	}

	/*
	 * Hook for subclasses to change the game world; does nothing by default.
	 */
	public void onPlace( GameWorld world ) {}

	public void clearState() {
		ItemStates.getInstance().clear( id );
	}
	
	/*
	 * Check whether the item can be applied to the coordinate (x, y).
	 */
	public boolean canUse( GameWorld world, AssetProvider data, float x, float y ) { return false; }
	/*
	 * Check whether the item can be used on the given player.
	 */
	public boolean canUseOn( GameWorld world, AssetProvider data, PlayerSprite player ) { return false; }
	/*
	 * Same check with an additional node; defers to canUseOn by default.
	 */
	public boolean canUseWith( GameWorld world, AssetProvider data, PlayerSprite player, SlotMachineNode machine ) { 
		return canUseOn( world, data, player ); 
	}

}
