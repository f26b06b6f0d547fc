package com.hg.cloudsandsheep.shop;

import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.cocos2dextensions.StretchBox;

import java.util.ArrayList;

public class ShopItemDisplay extends CCNode {
	// Items
	protected ShopItem			mItem = null;

	// background
	private CCSprite			mBackground;
	private CCSprite			mItemSprite;
	private CCSprite			mItemExtra;
	
	private CCSpriteFrame		mItemSpriteFrame;

	// Price
	private StretchBox			mPriceTag;
	private int					mDisplayedPrice; // ...that is: the mItem's price - only when price of item changes, the tag is updated	
	private boolean				mCanBuy = true;
	
	// Star
	private CCSprite			mStarSprite;
	private CCSpriteFrame		mStarSpriteFrame;
	
	// Style
	private boolean				mBackgroundColorSet = false;
	
	private int					mIconStyle = ICONSTYLE_GAME;
	
	public static final float	SIZE_WIDTH = 46.f;
	public static final float	SIZE_HEIGHT = 55.f;
	public static final float	SIZE_WIDTH_BIG = 69.f;
	public static final float	SIZE_HEIGHT_BIG = 78.f;
	
	private static final float	BACKGROUND_BORDER_LEFT = 0.f;
	private static final float	BACKGROUND_BORDER_BOTTOM = 9.f;
	private static final float	PRICETAG_BORDER_LEFT = 6.f;
	private static final float	PRICETAG_BORDER_BOTTOM = 0.f;
	private static final float	PRICE_NUMBER_OVERLAP = 4.f;
	private static final float	PRICE_NUMBER_END_X = 32.f;
	private static final float	PRICE_NUMBER_CENTER_Y = 8.f;
	private static final float	STAR_BORDER_LEFT = -6.f;
	private static final float	STAR_BORDER_CENTER_Y = 8.f;
	
	public static final int		ALLOW = 0;
	public static final int		SELECT = 1;
	public static final int		LOCKED = 2;
	
	private static final int	ICONSTYLE_GAME = 0;
	private static final int	ICONSTYLE_PURCHASE = 1;
	
	static final CCTypes.ccColor3B	COLOR_EMPTY_BACKGROUND = new CCTypes.ccColor3B(240, 230, 200);
	static final CCTypes.ccColor3B	COLOR_DEFAULT = new CCTypes.ccColor3B(255, 255, 255);
	static final CCTypes.ccColor3B	COLOR_SELECTED = new CCTypes.ccColor3B(0, 255, 255);
	static final CCTypes.ccColor3B	COLOR_LOCKED = new CCTypes.ccColor3B(170, 170, 170);
	static final CCTypes.ccColor3B	COLOR_FORBIDDEN = new CCTypes.ccColor3B(200, 182, 133);
	static final CCTypes.ccColor3B	COLOR_MARKET_ITEM = new CCTypes.ccColor3B(255, 242, 200);
	
	// The sheet with all price tag gfx that is used for this
	private ShopFrameSupply		mFrameSupply;
	
	/**
	 * The item is set after init through setItem, which builds the price tag, star, icon and extra
	 * badge from it. A null item leaves only the empty-coloured background.
	 */
	public static ShopItemDisplay displayWithItem(ShopItem item, ShopFrameSupply support) {
		ShopItemDisplay display = new ShopItemDisplay(support);
		
		display.init();
		display.setItem(item);
		
		return display;
	}
	
	public ShopItemDisplay(ShopFrameSupply support) {
		mFrameSupply = support;
	}
	
	@Override
	public void init() {
		super.init();
		
		mBackground = CCSprite.spriteWithSpriteFrameName("shop_icontag_white.png");
		mBackground.setAnchorPoint(0.f, 0.f);
		mBackground.setPosition(BACKGROUND_BORDER_LEFT, BACKGROUND_BORDER_BOTTOM);
		addChild(mBackground, 1);
		
		// The content size must be set before prepareItemRelated, which centres the icon from it.
		setContentSize(SIZE_WIDTH, SIZE_HEIGHT);
		
		prepareItemRelated();
	}
	
	/**
	 * Change the style of this icon between the style for showing up in the game's shop and
	 * the one for showing up in the shop in the purchases screen
	 * @param style
	 */
	public void setIconStyle(int style) {
		// An unchanged style returns early. An unknown style also leaves mIconStyle untouched.
		if (style == mIconStyle)
			return;
		
		switch (style){
		case ICONSTYLE_GAME:
			CCSpriteFrame bg = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_icontag_white.png");
			mBackground.setDisplayFrame(bg);
			setContentSize(SIZE_WIDTH, SIZE_HEIGHT);
			if (mItemExtra != null)
				mItemExtra.setVisible(false);
			break;
		case ICONSTYLE_PURCHASE:
			CCSpriteFrame bg_pu = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_icontag_white.png");
			mBackground.setDisplayFrame(bg_pu);
			setContentSize(SIZE_WIDTH_BIG, SIZE_HEIGHT_BIG);
			if (mItemExtra != null)
				mItemExtra.setVisible(mItem != null && mItem.getExtraType() != 0);
			break;
		default:
			// Don't handle unknown styles.
			return;
		}
		
		mIconStyle = style;
		
		// The icon is re-centred because the content size changed with the style.
		if(mItemSprite != null){
			mItemSprite.setPosition(
					0.5f * (contentSize().width + BACKGROUND_BORDER_LEFT),
					0.5f * (contentSize().height + BACKGROUND_BORDER_BOTTOM));
		}
	}
	
	private void prepareItemRelated() {
		if (mItem == null) {
			mBackground.setColor(COLOR_EMPTY_BACKGROUND);
		} else {
			mBackground.setColor(COLOR_DEFAULT);
			// Price
			CGGeometry.CGSize tagSize = new CGGeometry.CGSize();
			tagSize.width = 34.f;
			tagSize.height = 18.f;
			mPriceTag = StretchBox.createWithFrame(mFrameSupply.getPriceTagGreen(), tagSize);
			mPriceTag.setAnchorPoint(0, 0);
			mPriceTag.setPosition(PRICETAG_BORDER_LEFT, PRICETAG_BORDER_BOTTOM);
			addChild(mPriceTag, 10);
			
			// Star
			mStarSpriteFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_star.png");
			mStarSprite = CCSprite.spriteWithSpriteFrame(mStarSpriteFrame);
			mStarSprite.setAnchorPoint(0.f, .5f);
			mStarSprite.setPosition(STAR_BORDER_LEFT, STAR_BORDER_CENTER_Y);
			addChild(mStarSprite, 15);
			
			if (mItem.isNewlyUnlocked())
				animateStar();
			
			mDisplayedPrice = mItem.getPrice();
			preparePriceNumbers();
			
			mItemSpriteFrame = mItem.getIcon();
			
			mItemSprite = CCSprite.spriteWithSpriteFrame(mItemSpriteFrame);
			mItemSprite.setAnchorPoint(0.5f, .5f);
			// The icon is centred in the area above the 9 px bottom border: (23, 32) at 46x55 and
			// (34.5, 43.5) at 69x78.
			mItemSprite.setPosition(
					0.5f * (contentSize().width + BACKGROUND_BORDER_LEFT),
					0.5f * (contentSize().height + BACKGROUND_BORDER_BOTTOM));
			addChild(mItemSprite, 5);
			
			// Market items are somewhat special...
			if (mItem.mControlType == 4) {
				mBackground.setColor(COLOR_MARKET_ITEM);
				mStarSprite.setVisible(false);
			}
		}
	}
	
	private void animateStar() {
		CCAnimation newItem = CCAnimationCache.sharedAnimationCache().animationByName("shop_item_star_new");
		// The animation is built once and cached by name, and later displays reuse it. Four frames
		// at 0.12 s give a 0.48 s loop.
		if(newItem == null) {
			String frameNames[] = {"shop_star.png", "shop_star01.png", "shop_star02.png", "shop_star03.png"};
			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(frameNames.length);
			for(String name : frameNames) {
				frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
			}
			newItem = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.12f);
			CCAnimationCache.sharedAnimationCache().addAnimation(newItem, "shop_item_star_new");
		}

		CCActionInterval.CCAnimate anim = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, newItem, false);
		CCAction.CCRepeatForever repAnim = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, anim);
		mStarSprite.runAction(repAnim);
	}
	
	public void updatePrice() {
		if (mItem != null) {
			// Has price changed?
			int curPrice = mItem.getPrice();
			// Numbers are rebuilt only when the price differs from the one last drawn.
			if (curPrice != mDisplayedPrice) {
				mDisplayedPrice = curPrice;
				preparePriceNumbers();
			}
		}
	}
	
	/**
	 * Prepare the number sprites on the price tag, depending on the item's price.
	 */
	private void preparePriceNumbers() {
		// Old digits or label are removed, and their actions stopped, before rebuilding. Otherwise
		// they would stack on the tag.
		mPriceTag.removeAllChildrenWithCleanup(true);

		CGGeometry.CGSize tagSize = new CGGeometry.CGSize();
		tagSize.width = 34.f;
		tagSize.height = 18.f;
		
		/*
		 * The price tag will be different if the item is a market item.
		 * Instead of the number frames, a label with the market price
		 * will be located centered on a wider tag.
		 */
		if (mItem.mControlType == 4 && mItem instanceof ShopMarketItem) {
			ShopMarketItem mitem = (ShopMarketItem)mItem;
			String price = mitem.getMarketPrice();
			
			// A null market price hides the tag. setCanBuy shows it again only once a price is
			// set.
			if (price == null) {
				// Price from market is not available yet - get rid of existing price number
				mPriceTag.setVisible(false);
			} else {
				// Market prices need a wider tag.
				tagSize.width = 54.f;
				
				mPriceTag.setPosition(PRICETAG_BORDER_LEFT, 5.f);
				mPriceTag.setContentSize(tagSize);				
				mPriceTag.setVisible(true);
				
				CCTypes.ccColor3B color = new CCTypes.ccColor3B(22, 33, 0);
				LabelTTF mprice = LabelTTF.labelWithString(price, Typeface.DEFAULT_BOLD, 12, color);
				// The price display is centered
				mprice.setAnchorPoint(0.5f, 0.5f);
				mPriceTag.addChild(mprice, 1);
				
				// If the price label is bigger than the tag, variable sized tags must be used
				float diff_size = mprice.contentSize().width - tagSize.width + PRICE_NUMBER_OVERLAP;
				if (diff_size > 0.f) {
					// However, limit the size of the tag. If the price is really big, resize the font.
					float WIDTH_LIMIT = 10.f;
					// Growth is capped at 10 px. A 70 px label gives diff 20, capped to 10, so the
					// tag is 64 px and the label is scaled by 60 / 70, about 0.86.
					float size_difference = diff_size < WIDTH_LIMIT ? diff_size : WIDTH_LIMIT;
					tagSize.width += size_difference;
					mPriceTag.setContentSize(tagSize);				
					// Shifting left by half the growth keeps the wider tag centred where the 54 px
					// tag was.
					mPriceTag.setPosition(PRICETAG_BORDER_LEFT - size_difference/2.f, 5.f);
					
					float avail_width = tagSize.width - PRICE_NUMBER_OVERLAP;
					float used_width = mprice.contentSize().width;
					float scale = avail_width / used_width;
					// Scale only ever shrinks the label; it is never enlarged.
					if (scale < 1.f)
						mprice.setScale( scale );
				} 
				
				mprice.setPosition(0.5f * tagSize.width, 0.5f * tagSize.height);
			}
		} else {
			mPriceTag.setVisible(true);
			mPriceTag.setContentSize(tagSize);
			mPriceTag.setPosition(PRICETAG_BORDER_LEFT, PRICETAG_BORDER_BOTTOM);
			
			float x = PRICE_NUMBER_END_X;
			// Special case for price 0
			if (mDisplayedPrice <= 0) {
				CCSpriteFrame price = mFrameSupply.getDigit(0);
				CCSprite digit1 = CCSprite.spriteWithSpriteFrame(price);
				digit1.setAnchorPoint(1.f, 0.5f);
				digit1.setPosition(x, PRICE_NUMBER_CENTER_Y);
				mPriceTag.addChild(digit1, 12);
				x -= digit1.contentSize().width - PRICE_NUMBER_OVERLAP;
			} else {			
				// Digits are emitted least significant first, each placed right to left from x =
				// 32; a price of 305 yields 5, 0, 3 for powers 1, 10, 100.
				for (int power = 1; power <= mDisplayedPrice; power *= 10) {
					int digit = (mDisplayedPrice / power) % 10;

					/*
					 * This needs matching list of number sprites in
					 * ShopFrameSupply.
					 */
					CCSpriteFrame price = mFrameSupply.getDigit(digit);
					CCSprite digit1 = CCSprite.spriteWithSpriteFrame(price);
					digit1.setAnchorPoint(1.f, 0.5f);
					digit1.setPosition(x, PRICE_NUMBER_CENTER_Y);
					mPriceTag.addChild(digit1, 12);
					// The next digit's right edge moves left by the width minus the 4 px overlap,
					// so a 10 px digit at x = 32 puts the next one at x = 26.
					x -= digit1.contentSize().width - PRICE_NUMBER_OVERLAP;
				}
			}
		}
	}
	
	/**
	 * Set the item (sprite) represented by this display.
	 * @param item Item to represent by this.
	 */
	public void setItem(ShopItem item) {
		if (mItem != item) {
			// Special case: Set the display to allow hiding and reusing the display even if the item is currently NULL.
			if (item == null) {
				mItem = null;
				
				mItemSpriteFrame = mFrameSupply.getEmptyFrame();
				mItemSprite.removeFromParentAndCleanup(true);
				if (mItemExtra != null) {
					mItemExtra.removeFromParentAndCleanup(true);
				}
				
				mPriceTag.removeFromParentAndCleanup(true);
				mStarSprite.removeFromParentAndCleanup(true);							
				mCanBuy = true;
				
				mBackground.stopAllActions();
				mBackground.setColor(COLOR_EMPTY_BACKGROUND);
				return;
			}
			
			// The "empty" item can be replaced by another item.
			if (mItem == null) {
				mItem = item;
				prepareItemRelated();
			} else {
				mBackground.stopAllActions();
				// Market items are somewhat special...
				if (item.mControlType == 4) {
					mPriceTag.setVisible(false);
					mStarSprite.setVisible(false);
					mBackground.setColor(COLOR_MARKET_ITEM);
				} else {
					mBackground.setColor(COLOR_DEFAULT);
					// The previous item may have left the red tag; this matches mCanBuy being
					// reset to true.
					mPriceTag.setDisplayFrame(mFrameSupply.getPriceTagGreen());
					mPriceTag.setVisible(true);
					mStarSprite.setVisible(true);
					
					mStarSprite.stopAllActions();
					if (item.isNewlyUnlocked()) {
						animateStar();
					} else {
						// A stopped animation leaves the star on whichever frame it had reached,
						// so the plain frame is restored.
						mStarSprite.setDisplayFrame(mStarSpriteFrame);
					}					
				}
			}

			mItem = item;
			mDisplayedPrice = item.getPrice();
			preparePriceNumbers();
			mItemSpriteFrame = item.getIcon();
			mItemSprite.setDisplayFrame(mItemSpriteFrame);

			// This forces the next adjustBackgroundColor to set the colour at once instead of
			// fading from the previous item's colour.
			mBackgroundColorSet = false;
			// After a reset to true, a following setCanBuy(false) counts as a change and applies
			// the locked colour and red tag.
			mCanBuy = true;
			
			// Extra type for sprite
			CCSpriteFrame eframe = null;
			int extra_id = item.getExtraType();
			// Extra types 1 to 7 map to badge frames; any other value hides the badge.
			switch (extra_id) {
			case 1:
				eframe = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_1.png");
				break;
			case 2:
				eframe = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_2.png");
				break;
			case 3:
				eframe = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_3.png");
				break;
			case 4:
				eframe = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_4.png");
				break;
			case 5:
				eframe = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_5.png");
				break;
			case 6:
				eframe = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_6.png");
				break;
			case 7:
				eframe = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_7.png");
				break;
			default:
				break;
			}
			
			if(eframe == null) {
				if(mItemExtra != null)
					mItemExtra.setVisible(false);
			} else {
				if(mItemExtra == null) {
					mItemExtra = CCSprite.spriteWithSpriteFrame(eframe);
				} else {
					mItemExtra.setDisplayFrame(eframe);
				}
				// The extra should only be visible when set in the purchases view.
				mItemExtra.setVisible(mIconStyle == ICONSTYLE_PURCHASE);
				// The extra is detached when the display is emptied, but the reference is kept.
				// This re-attaches it for the next item.
				if(mItemExtra.parent() != this)
					addChild(mItemExtra, 5);
				mItemExtra.setPosition(59.f, 68.f);
			}
		}
		
		updatePrice();
	}
	
	/**
	 * Set: Item can be bought by player?
	 * @param bb True if affordable.
	 */
	public void setCanBuy(boolean bb) {
		if (mItem == null)
			return;
		
		// Sold out item is stronger - first check availability of item
		boolean available = mItem.isAvailable();
		// Unavailable items are drawn at half opacity (128 of 255).
		if (available)
			mItemSprite.setOpacity(255);
		else
			mItemSprite.setOpacity(128);
		
		// Do not show any stars/price tags for market items.
		boolean priceTag = available;
		boolean starTag = available;
		// For market items the star is always hidden, and the tag depends only on a known market
		// price, not on availability.
		if (mItem.mControlType == 4) {
			priceTag = starTag = false;
			// Only shown if the iap item has got a real market price
			if (mItem instanceof ShopMarketItem) {
				ShopMarketItem mitem = (ShopMarketItem)mItem;
				String price = mitem.getMarketPrice();
				
				priceTag = price != null;
			}
		}
		mPriceTag.setVisible(priceTag);
		mStarSprite.setVisible(starTag);

		// Colour and tag frame change only on a transition, while opacity and visibility above are
		// refreshed on every call.
		if (mCanBuy != bb) {
			mCanBuy = bb;
			if (bb) {
				adjustBackgroundColor(ALLOW);
				mPriceTag.setDisplayFrame(mFrameSupply.getPriceTagGreen());
			} else {
				adjustBackgroundColor(LOCKED);
				mPriceTag.setDisplayFrame(mFrameSupply.getPriceTagRed());
			}
		}
	}
	
	/**
	 * Get the background image of this item.
	 * @return The background sprite.
	 */
	public CCSprite getBackgroundSprite() {
		return mBackground;
	}
	
	/**
	 * Get the item image: The item tile to buy/select.
	 * @return The item sprite.
	 */
	public CCSprite getItemSprite() {
		return mItemSprite;
	}
	
	/**
	 * Adjust the color of the background image. This will fade to the new color.
	 * @param type Target color is selected or locked, depending on given type.
	 */
	public void adjustBackgroundColor(int type) {
		// The duration is multiplied by the scheduler time scale, which keeps the fade near 0.2 s
		// of real time when the game is sped up or slowed down.
		float speedfactor = CCScheduler.sharedScheduler().timeScale();
		// This stops a running tint so two fades never fight over the colour. mItem must be
		// non-null here.
		mBackground.stopAllActions();
		
		// Market items fall back to their own tint, but SELECT and LOCKED override it.
		CCTypes.ccColor3B choice = COLOR_DEFAULT;
		// Market items are somewhat special...
		if (mItem.mControlType == 4) {
			choice = COLOR_MARKET_ITEM;
		}

		switch (type) {
		case SELECT:
			choice = COLOR_SELECTED;
			break;
		case LOCKED:
			choice = COLOR_LOCKED;
			if(!mItem.isAvailable())
				choice = COLOR_FORBIDDEN;
			break;
		default:
			break;
		}

		// The first call after an item change snaps the colour; later calls fade to it.
		if (mBackgroundColorSet) {
			 CCActionInterval.CCTintTo tcc = CCActionInterval.CCTintTo.actionWithDuration(CCActionInterval.CCTintTo.class,
					0.2f * speedfactor, choice.r, choice.g, choice.b);
			mBackground.runAction(tcc);
		} else {
			mBackground.setColor(choice);
			mBackgroundColorSet = true;
		}
	}
	
	/**
	 * @return True if player can afford to buy this item.
	 */
	public boolean isAffordable() {
		return mCanBuy;
	}
}
