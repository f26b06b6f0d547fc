package app.config;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.R;
import app.ui.TooltipLabelFactory;

/**
 * A shop row: item icon over a three-piece tag (left cap, stretched bar, right cap) whose colour
 * shows whether the item can be bought, plus name and description labels. init must run before
 * setItem or reload, because refresh uses the icon and sprites it creates.
 */
public class ItemCell extends CCNode {

	private ItemIcon icon;
	private ShopSpriteFrames frames;
	private CCSprite leftSprite;
	private CCSprite rightSprite;
	private CCSprite barSprite;
	private ItemData2 item;
	private ShopBar scene;
	private CCLabelTTF nameLabel;
	private CCLabelTTF descLabel;
	private CGGeometry.CGSize descSize = new CGGeometry.CGSize();
	private float cellWidth;
	
	public ItemCell( ShopBar scene, ShopSpriteFrames frames, float cellWidth ) {
		this.scene = scene;
		this.frames = frames;
		this.cellWidth = cellWidth;
	}
	
	/*
	 * Builds the description for items locked by an event; falls back to the level text.
	 */
	private String lockedText( boolean seasonal ) {
		String rules = null;
		// In seasonal mode only reason 14 has its own text; every other reason falls back.
		if ( seasonal ) {
			switch ( item.getLockReason() ) {
				case 14:
					rules = ResHandler.getString( R.string.T_ITEM_ONLY_WINTER );
				break;
				
			}
		}
		else { 
			switch ( item.getLockReason() ) {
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
		// When no event text matched, the level text is used with "???" in place of a level
		// number.
		return ( rules != null )? rules : 
			ResHandler.getString( R.string.T_ITEM_LOCKED_BY_LEVEL ) +
			" " + ResHandler.getString( R.string.T_STATISTICS_HEADLINE ) + 
			" ??? " + ResHandler.getString( R.string.T_ITEM_LOCKED_BY_LEVEL_2 );
	}
	
	private void refresh() {
		icon.setItem( item );
		boolean unlocked = ( item != null && item.isUnlocked() );
		// The old labels are removed first so repeated refreshes never stack labels. They stay
		// removed if the return below fires.
		if ( nameLabel != null ) nameLabel.removeFromParentAndCleanup( true );
		if ( descLabel != null ) descLabel.removeFromParentAndCleanup( true );
		
		// Type 4 items skip onPlace and the tag recolouring, so the tag keeps whatever frames it
		// last had.
		if ( item != null && item.type == 4 ) {
			icon.setVisible( true );
			if ( unlocked ) icon.setAvailable( true );
			else icon.setAvailable( false );
			scene.updateForScenery();
			
		}
		else {
			if ( item != null ) {
				item.onPlace( scene.world );
			}

			icon.setVisible( true );
			scene.updateForShopItem();
			
			// The tag is red when there is no item, when it is locked, or when the balance is
			// below the price. It is green only when all three checks pass. Example: balance 90
			// and price 100 give red.
			if ( item == null || !unlocked || scene.world.wallet.getBalance() < item.price ) {
				leftSprite.setDisplayFrame( frames.redInfoTag1() );
				rightSprite.setDisplayFrame( frames.redInfoTag3() );
				barSprite.setDisplayFrame( frames.redInfoTag2() );
				icon.setAvailable( false );
			}
			else {
				leftSprite.setDisplayFrame( frames.greenInfoTag1() );
				rightSprite.setDisplayFrame( frames.greenInfoTag3() );
				barSprite.setDisplayFrame( frames.greenInfoTag2() );
				icon.setAvailable( true );
			}
		}

		
		// Returning here leaves the cell without any labels.
		if ( item == null || item.getName() == "" || item.getDescription() == "" ) return;
		addChild( nameLabel = CCLabelTTF.labelWithString( item.getName(), scene.world.fonts.titleFont, 14 ), 10 );
		nameLabel.setAnchorPoint( 0, 0 );
		nameLabel.setColor( 0, 0, 0 );
		
		String description = item.getDescription();
		if ( !unlocked ) {
			switch( item.getTier() ) {
				case 0: {
					description = ResHandler.getString( R.string.T_ITEM_LOCKED );
					break;
				}
				case 2: {
					// Shows completed challenges over the lock reason, for example "3/10".
					description = ResHandler.getString( R.string.T_ITEM_LOCKED_BY_CHALLENGE )
							+ ": " + scene.world.challenges.getCompletedCount() + "/" + item.getLockReason();
					break;
				}
				case 1: {
					// The lock reason is shown plus one. Example: 4 displays as 5.
					description = ResHandler.getString( R.string.T_ITEM_LOCKED_BY_LEVEL ) + " " + 
							ResHandler.getString( R.string.T_STATISTICS_HEADLINE ) + " " + ( item.getLockReason() + 1 ) 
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
		addChild( descLabel = TooltipLabelFactory.createLabel(
			description, descSize.width, descSize.height, 
			Paint.Align.LEFT, scene.world.fonts.textFont, 12 
		), 11 );
		descLabel.setAnchorPoint( 0, 1 );
		descLabel.setColor( 0, 0, 0 );
		
		nameLabel.setPosition( 60, 40 );
		descLabel.setPosition( 60, 44 );
		// A name wider than the description box is squeezed horizontally, and its height shrinks
		// less. Example: width 135 in a 100 box gives scaleX 0.74 and scaleY 0.81. scaleY is
		// capped at 1.
		if ( nameLabel.contentSize().width > descSize.width ) {
			float scale = descSize.width / nameLabel.contentSize().width;
			nameLabel.setScaleX( scale );
			nameLabel.setScaleY( Math.min( 1, 1.1f * scale ) );
		}
	}
	
	public ItemData2 getItem() {
		return item;
	}
	
	public void reload() {
		refresh();
	}
	
	public void setItem( ItemData2 item ) {
		// The same reference does not rebuild the row; reload forces a refresh.
		if ( this.item == item ) return;
		this.item = item;
		refresh();
	}
	
	@Override
	public void init() {
		super.init();
		
		addChild( icon = ItemIcon.create( null, frames ), 15 );
		icon.setAnchorPoint( 0, 0 );
		
		// The bar (z 1) sits under both caps (z 2 and 3) so the caps cover its ends. The icon (z
		// 15) draws over everything.
		addChild( leftSprite = CCSprite.spriteWithSpriteFrame( frames.greenInfoTag1() ), 3 );
		leftSprite.setAnchorPoint( 0, 0 );

		addChild( barSprite = CCSprite.spriteWithSpriteFrame( frames.greenInfoTag2() ), 1 );
		barSprite.setAnchorPoint( 0, 0 );
		
		addChild( rightSprite = CCSprite.spriteWithSpriteFrame( frames.greenInfoTag3() ), 2 );
		rightSprite.setAnchorPoint( 1, 0 );

		leftSprite.setPosition( 0, 0 );
		rightSprite.setPosition( cellWidth, 0 );
		barSprite.setPosition( 12.5f, 0 );
		float barWidth = cellWidth - 25;
		// Scaling by barWidth / 25 stretches the bar to fill the space between the caps. Example:
		// cellWidth 200 gives a bar of 175 and scaleX 7.
		float scaleX = barWidth / 25;
		barSprite.setScaleX( scaleX );

		icon.setPosition( 5, 3 );
		// The box is the cell width minus the 60 text offset and a 5 margin, and 41 high. Example:
		// 200 gives 135 x 41. Labels are sized from it, so it must be set before refresh.
		descSize.set( cellWidth - 60 - 5, 41 );
	}
}
