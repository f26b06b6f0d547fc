/*
 * Shows one shop item as a row node: an item icon plus a three-part info tag that turns green when
 * the item can be bought and red otherwise, with a name label and a description label beside the
 * icon. init builds the icon and tag sprites and fixes the geometry from cellWidth; setItem and
 * reload then call refresh, which removes the old labels and rebuilds them. refresh dereferences
 * icon and the tag sprites, so init must run before any setItem or reload call.
 */
package app.config;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.shop.ShopFrameSupply;
import com.hg.cloudsandsheep.shop.ShopGui;
import com.hg.cloudsandsheep.shop.ShopItem;
import com.hg.cloudsandsheep.shop.ShopItemDisplay;

public class ItemCell extends CCNode {

	private ShopItemDisplay icon;
	private ShopFrameSupply frames;
	private CCSprite leftSprite;
	private CCSprite rightSprite;
	private CCSprite barSprite;
	private ShopItem item;
	private ShopGui scene;
	private CCLabelTTF nameLabel;
	private CCLabelTTF descLabel;
	/**
	 * Text box for the description, filled by init as cellWidth minus 65 wide and 41 high, and
	 * also the width limit used to squeeze the name label.
	 */
	private CGGeometry.CGSize descSize = new CGGeometry.CGSize();
	private float cellWidth;
	
	/**
	 * Only stores its arguments; no child nodes exist until init runs.
	 */
	public ItemCell( ShopGui scene, ShopFrameSupply frames, float cellWidth ) {
		this.scene = scene;
		this.frames = frames;
		this.cellWidth = cellWidth;
	}
	
	/*
	 * Builds the description for items locked by an event; falls back to the level text.
	 */
	private String lockedText( boolean seasonal ) {
		// Stays null for any counter not matched below, which selects the generic level text with
		// "???" in place of a level number.
		String rules = null;
		if ( seasonal ) {
			switch ( item.getUnlockCounter() ) {
				case 14:
					rules = ResHandler.getString( R.string.T_ITEM_ONLY_WINTER );
				break;
				
			}
		}
		else { 
			switch ( item.getUnlockCounter() ) {
				case 11:
					rules = ResHandler.getString( R.string.T_ITEM_LOCKED_BY_VALENTINE );
					break;
				case 12:
					rules = ResHandler.getString( R.string.T_ITEM_LOCKED_BY_SOCCER );
					break;
				case 13:
					rules = ResHandler.getString( R.string.T_ITEM_LOCKED_BY_HALLOWEEN );
					break;
				case 14:
					rules = ResHandler.getString( R.string.T_ITEM_LOCKED_BY_WINTER );
					break;
				case 15:
					rules = ResHandler.getString( R.string.T_ITEM_LOCKED_BY_GOOGLE_PLAY );
				break;
			}
		}
		// Counter 14 gives a different string depending on whether the caller asked for the
		// seasonal variant.
		return ( rules != null )? rules : 
			ResHandler.getString( R.string.T_ITEM_LOCKED_BY_LEVEL ) +
			" " + ResHandler.getString( R.string.T_STATISTICS_HEADLINE ) + 
			" ??? " + ResHandler.getString( R.string.T_ITEM_LOCKED_BY_LEVEL_2 );
	}
	
	private void refresh() {
		icon.setItem( item );
		boolean unlocked = ( item != null && item.isAvailable() );
		// Old labels are removed on every refresh, so a cell cleared to null or to an item with an
		// empty name keeps no stale text.
		if ( nameLabel != null ) nameLabel.removeFromParentAndCleanup( true );
		if ( descLabel != null ) descLabel.removeFromParentAndCleanup( true );
		
		// Type 4 items skip onChange and the tag recolouring, so the tag keeps whatever frames it
		// last had.
		if ( item != null && item.getControlSchemeType() == 4 ) {
			icon.setVisible( true );
			if ( unlocked ) icon.setCanBuy( true );
			else icon.setCanBuy( false );
			
		}
		else {
			if ( item != null ) {
				item.onChange( scene.mScene );
			}

			icon.setVisible( true );
			
			// Red when there is no item, the item is locked, or the happy points are below the
			// price; green only when all three checks pass.
			if ( item == null || !unlocked || scene.mScene.hud.getHappyPoints() < item.getPrice() ) {
				leftSprite.setDisplayFrame( frames.redInfoTag1() );
				rightSprite.setDisplayFrame( frames.redInfoTag3() );
				barSprite.setDisplayFrame( frames.redInfoTag2() );
				icon.setCanBuy( false );
			}
			else {
				leftSprite.setDisplayFrame( frames.greenInfoTag1() );
				rightSprite.setDisplayFrame( frames.greenInfoTag3() );
				barSprite.setDisplayFrame( frames.greenInfoTag2() );
				icon.setCanBuy( true );
			}
		}

		
		// Name and description must both be non-empty; otherwise the cell shows only the icon and
		// the tag.
		if ( item == null || "".equals( item.getName() ) || "".equals( item.getDescription() ) ) return;
		addChild( nameLabel = LabelTTF.labelWithString( item.getName(), scene.mScene.constants.fontBold, 14, null ), 10 );
		nameLabel.setAnchorPoint( 0, 0 );
		nameLabel.setColor( 0, 0, 0 );
		
		String description = item.getDescription();
		// Locked items replace their description with an unlock hint chosen by unlock type; types
		// not listed keep the normal description.
		if ( !unlocked ) {
			switch( item.getUnlockType() ) {
				case 0: {
					description = ResHandler.getString( R.string.T_ITEM_LOCKED );
					break;
				}
				// Shows progress, for example "…: 3/10" with 3 challenges completed and an unlock
				// counter of 10.
				case 2: {
					description = ResHandler.getString( R.string.T_ITEM_LOCKED_BY_CHALLENGE )
							+ ": " + scene.mScene.challengeController.getCompletedCount() + "/" + item.getUnlockCounter();
					break;
				}
				// The counter is shown plus one, so a counter of 4 displays as 5.
				case 1: {
					description = ResHandler.getString( R.string.T_ITEM_LOCKED_BY_LEVEL ) + " " + 
							ResHandler.getString( R.string.T_STATISTICS_HEADLINE ) + " " + ( item.getUnlockCounter() + 1 ) 
							+ " " + ResHandler.getString( R.string.T_ITEM_LOCKED_BY_LEVEL_2 );
					break;
				}
				case 3: {
					description = ResHandler.getString( R.string.T_SHOP_DESC_LOCKED );
					break;
				}
				case 6:
					description = lockedText( true );
					break;
				case 5:
					description = lockedText( false );
					break;
			}
		}
		addChild( descLabel = LabelTTF.labelRect(
			description, descSize.width, descSize.height, 
			Paint.Align.LEFT, scene.mScene.constants.fontRegular, 12 
		), 11 );
		// The top-left anchor makes the text hang down from y 44 inside the descSize box, while
		// the name label sits on y 40 and grows upward.
		descLabel.setAnchorPoint( 0, 1 );
		descLabel.setColor( 0, 0, 0 );
		
		nameLabel.setPosition( 60, 40 );
		descLabel.setPosition( 60, 44 );
		// A name wider than the box is squeezed: at 270 wide in a 135 box the scale is 0.5, and
		// scaleY becomes min(1, 0.55) = 0.55.
		if ( nameLabel.contentSize().width > descSize.width ) {
			float scale = descSize.width / nameLabel.contentSize().width;
			nameLabel.setScaleX( scale );
			nameLabel.setScaleY( Math.min( 1, 1.1f * scale ) );
		}
	}
	
	public ShopItem getItem() {
		return item;
	}
	
	public void reload() {
		refresh();
	}
	
	public void setItem( ShopItem item ) {
		// The same reference returns early without rebuilding; reload forces a rebuild.
		if ( this.item == item ) return;
		this.item = item;
		refresh();
	}
	
	@Override
	public void init() {
		super.init();
		
		// Z-order keeps the icon (15) above the labels (10, 11) and the tag pieces (3, 2, 1), so
		// the end caps overlap the stretched bar.
		addChild( icon = ShopItemDisplay.displayWithItem( null, frames ), 15 );
		icon.setAnchorPoint( 0, 0 );
		
		addChild( leftSprite = CCSprite.spriteWithSpriteFrame( frames.greenInfoTag1() ), 3 );
		leftSprite.setAnchorPoint( 0, 0 );

		addChild( barSprite = CCSprite.spriteWithSpriteFrame( frames.greenInfoTag2() ), 1 );
		barSprite.setAnchorPoint( 0, 0 );
		
		addChild( rightSprite = CCSprite.spriteWithSpriteFrame( frames.greenInfoTag3() ), 2 );
		rightSprite.setAnchorPoint( 1, 0 );

		leftSprite.setPosition( 0, 0 );
		// With anchor (1, 0), the right cap's right edge lands exactly on cellWidth.
		rightSprite.setPosition( cellWidth, 0 );
		barSprite.setPosition( 12.5f, 0 );
		float barWidth = cellWidth - 25;
		// The bar starts 12.5 in and spans cellWidth minus 25, and its scale is that width divided
		// by 25; for cellWidth 200, the bar width is 175 and scaleX is 7.
		float scaleX = barWidth / 25;
		barSprite.setScaleX( scaleX );

		icon.setPosition( 5, 3 );
		descSize.set( cellWidth - 60 - 5, 41 );
	}
}
