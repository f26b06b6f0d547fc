/*
 * Shows the shop's category tabs and a two-row grid of item cells for the chosen category, scrolls
 * that grid sideways and handles touches on tabs, cells and scroll arrows. Tabs are built from the
 * item container for categories that have items. Choosing a category refills mItemsInCategory,
 * rebuilds mDisplayableItems, lays the cells out and restores a remembered selection. Drags, held
 * arrows and arrow taps set mScrollGoalX; update eases mScrollX toward it, and
 * refreshScrollVisibility repositions and hides cells. visit clips drawing to mClippingArea, and
 * touch handling is registered on the first onEnter and removed when the onExit count returns to
 * zero.
 */
package com.hg.cloudsandsheep.shop;

import android.graphics.Paint.Align;
import android.opengl.GLES10;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInstant.CCShow;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.shop.ItemContainer.CategoryInfo;

import java.util.ArrayList;

/**
 * Cell index i maps to column i/2 and row i%2, with even indices in the upper row, both in layout
 * and in hit testing.
 */
public class ShopCategorySelect extends CCNode implements CCTargetedTouchDelegate{

	/*
	 * Categories (tabs and actual categories)
	 */
	private static final int[] SHOP_CATEGORIES = { 1, 2, 3, 4 };

	/**
	 * Position of this node inside the shop GUI; init places it at (25, 101).
	 */
	private static final float SHOP_CATEGORY_OFFSET_X = 25.0f;
	private static final float SHOP_CATEGORY_OFFSET_Y = 101.0f;
	/**
	 * X position of the tab column's anchor; getTouchedTab also uses it as the right edge of the
	 * tab hit zone.
	 */
	private static final float SHOP_CATEGORY_SHIFT_X = 14.0f;
	
	/**
	 * Space kept free at each side of the grid while it can scroll; a width of 400 leaves 400 -
	 * 62.5 = 337.5 for cells.
	 */
	private static final float SHOP_INSET_SCROLL = 31.25f;
	
	/**
	 * Width of the tab hit zone to the left of SHOP_CATEGORY_SHIFT_X, and the vertical step
	 * between stacked tabs.
	 */
	private static final float SHOP_TAB_WIDTH = 55.0f;
	private static final float SHOP_TAB_HEIGHT = 54.0f;
	
	/**
	 * Minimum cell width in the default style, and the fixed cell width while the grid scrolls.
	 */
	private static final float SHOP_ITEM_WIDTH_BASE = 50.0f;
	private static final float SHOP_ITEM_HEIGHT = 60.0f;
	
	/**
	 * Same sizes for the big style, which category 4 uses.
	 */
	private static final float SHOP_ITEM_WIDTH_BASE_BIG = 75.0f;
	private static final float SHOP_ITEM_HEIGHT_BIG = 75.0f;
	
	/**
	 * Category 4 uses ICON_STYLE_BIG; every other category uses the default.
	 */
	static final int ICON_STYLE_DEFAULT = 0;
	static final int ICON_STYLE_BIG = 1;

	
	/**
	 * The height of the available display.
	 */
	private static final float SHOP_HEIGHT = 231.0f;
	
	/**
	 * X-coordinate of items in the grid.
	 */
	private static final float SHOP_GRID_OFFSET_X = 0.0f;
	private static final float SHOP_BOX_DESCRIPTION_HEIGHT = 61.0f;
	/**
	 * Subtracted from the clip height in updateDisplayableItems.
	 */
	private static final float SHOP_BOX_DESCRIPTION_OFFSET_Y = 25.0f;
	
		
	/**
	 * Width of each arrow's touch zone at the grid's left and right edges.
	 */
	private static final float SHOP_ARROW_WIDTH = 25.0f;
	
    /**
     * Units per second, used both for moving the goal while an arrow is held and for easing
     * mScrollX toward the goal.
     */
    private static final float SCROLL_SPEED = 500.0f;
	
	/**
	 * Scroll distance from the touch start beyond which a touch stops counting as a tap on a cell.
	 */
	private static final float TOUCH_TAP_LIMIT = 40.0f;
	
	/**
	 * Subtracted from the grid width to get the width of the headline box's middle part.
	 */
	private static final float HEADLINE_PADDING_X = 100.0f;
	
	private static final float MIN_VISIBILITY_FACTOR = 0.25f;
	
	/**
	 * Tag of the fade sprite attached to each scroll arrow.
	 */
	private static final int TAG_FADE = 1;
	
	/**
	 * Value of mOldSelectedItemAny meaning no remembered item; selectCategory skips the lookup
	 * then.
	 */
	private static final int ITEM_STORED_ID_NOTHING = -1;
	
	private ShopGui mGui;
	private ShopFrameSupply mFrameSupply;
	

	/**
	 * Categories that currently have items, in SHOP_CATEGORIES order; a tab's index in this array
	 * is what getTouchedTab returns.
	 */
	private int mShopCategories[];
	
	private int mIconStyle;

    /**
     * Dirty flag: updateDisplayableItems does nothing while it is false, and
     * repaintDisplayableItems clears it.
     */
    private boolean mNewCategory;
	
	private float mAnchorX;
	private float mAnchorY;
	
	/**
	 * -1 until onEnter or reinitTabs picks category 1.
	 */
	private int mCurrentCategory;
	private boolean mCanScroll;
	/**
	 * Bit 1 is set when the grid can scroll left and bit 2 when it can scroll right; a change
	 * swaps the arrow frames.
	 */
	private int mScrollAllowance;
	
	/**
	 * mScrollX is the offset in use and mScrollGoalX the offset it eases toward in update; the
	 * code that sets them clamps against 0 and mScrollMaxX.
	 */
	private float mScrollX;
	private float mScrollGoalX;
	private float mScrollMaxX;
	/**
	 * Column pitch, recomputed by calculateItemParameters and reset to the base width while
	 * scrolling.
	 */
	private float mShopItemWidth;
	
	private CCSprite mScrollArrowLeft;
	private CCSprite mScrollArrowRight;
	
	/**
	 * Tab for each category value, used to switch the active tab and to find a tab's position.
	 */
	private SparseArray<ShopCategoryTab> mAvailableTabs;
	private ArrayList<CategoryInfo> mItemsInCategory;
	/**
	 * One cell per item of the category plus empty filler cells; the list is reused, and its cells
	 * are pointed at new items on each rebuild.
	 */
	private ArrayList<ShopItemDisplay> mDisplayableItems;
	private float mWidth;
	
	/**
	 * Count of onEnter calls not yet matched by onExit, so the touch delegate is added and removed
	 * once.
	 */
	private int mEntered;
	
	/**
	 * Headline labels for category 4, built on first use; mHeadlineIndex is the label shown and
	 * mHeadlineTime the seconds until the next switch.
	 */
	private LabelTTF[] mHeadlines;
	private CCNode mHeadlineNode;
	private float mHeadlineTime;
	private int mHeadlineIndex;

	
	/**
	 * Only stores defaults and collaborators; sprites, tabs and sizes come from init, which relies
	 * on the width given here.
	 */
	public ShopCategorySelect(ShopGui gui, ShopFrameSupply frameSupply, float width) {
		mShopCategories = SHOP_CATEGORIES;
		mIconStyle = ICON_STYLE_DEFAULT;
		mNewCategory = true;
		
		mCurrentCategory = -1;
		
		mCanScroll = false;
		mScrollAllowance = 0;
		mScrollX = 0.0f;
		mScrollGoalX = 0.0f;
		mScrollMaxX = 0.0f;
		mShopItemWidth = SHOP_ITEM_WIDTH_BASE;
		
		mAvailableTabs = new SparseArray<ShopCategoryTab>();
		mItemsInCategory = new ArrayList<CategoryInfo>();
		mDisplayableItems = new ArrayList<ShopItemDisplay>();
		
		mEntered = 0;
		
		mHeadlines = null;
		mHeadlineNode = null;
		mHeadlineTime = 0.0f;
		mHeadlineIndex = 0;
		
		mGui = gui;
		mFrameSupply = frameSupply;
		mWidth = width;
	}
	
	@Override
	public void init() {
		super.init();
		
		// Arrows are created first so calculateItemParameters can reposition them and their fade
		// children.
		initArrows();
		
		mAnchorX = SHOP_CATEGORY_OFFSET_X + 0.0f;
		mAnchorY = SHOP_CATEGORY_OFFSET_Y;
		setAnchorPoint(0.0f, 0.0f);
		setPosition(mAnchorX, mAnchorY);
		
		initCategoryTabs();
		
		calculateItemParameters();
		
		mEntered = 0;
	}
	
	/**
	 * Splits the usable width into a whole number of equal columns. Default style: a width of 400
	 * leaves 337.5 after the insets, and 337.5 / 50 = 6.75 gives 6 columns of 56.25. Big style
	 * uses the whole width: 400 / 75 gives 5 columns of 80. It also moves the arrows and stretches
	 * their fades to the style's row height.
	 */
	private void calculateItemParameters() {
		switch (mIconStyle) {
		case ICON_STYLE_DEFAULT:
			int itemsSeen = (int) ((mWidth - SHOP_GRID_OFFSET_X - 2 * SHOP_INSET_SCROLL) / SHOP_ITEM_WIDTH_BASE);
			mShopItemWidth = (mWidth - SHOP_GRID_OFFSET_X - 2 * SHOP_INSET_SCROLL) / itemsSeen;
			
			// The arrows are null before initArrows has run.
			if (mScrollArrowLeft != null) {
				mScrollArrowLeft.setPosition(SHOP_GRID_OFFSET_X, 60.0f);
				mScrollArrowRight.setPosition(mWidth, 60.0f);
				mScrollArrowLeft.getChildByTag(TAG_FADE).setScaleY(2);
				mScrollArrowRight.getChildByTag(TAG_FADE).setScaleY(2);
			}
			
			break;
		case ICON_STYLE_BIG:
			itemsSeen = (int) ((mWidth - SHOP_GRID_OFFSET_X) / SHOP_ITEM_WIDTH_BASE_BIG);
			mShopItemWidth = (mWidth - SHOP_GRID_OFFSET_X) / itemsSeen;
			if (mScrollArrowLeft != null) { 
				mScrollArrowLeft.setPosition(SHOP_GRID_OFFSET_X, 4);
				mScrollArrowRight.setPosition(mWidth, 4);
				mScrollArrowLeft.getChildByTag(TAG_FADE).setScaleY(2.5f);
				mScrollArrowRight.getChildByTag(TAG_FADE).setScaleY(2.5f);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		// update drives scroll easing and headline rotation.
		scheduleUpdate();
		
		// The first entry picks category 1 without going through selectCategory, so no tab switch
		// or selection restore happens.
		if (mCurrentCategory == -1) {
			mCurrentCategory = 1;
			updateItemsInCategory();
		}
		
		// Forces a rebuild on each entry so buy states match the current happy points.
		mNewCategory = true;
		updateDisplayableItems();
		
		// Registered with priority -100 and swallowing touches, only on the first of nested
		// enters.
		if (mEntered == 0) {
			CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -100, true);
		}
		mEntered++;
	}
	
	
	@Override
	public void onExit() {
		// Touch handling is removed only when every enter has been matched by an exit.
		mEntered--;
		if (mEntered == 0) {
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		}

		unscheduleUpdate();
		
		super.onExit();
	}
	
	private void initArrows() {
		mScrollArrowLeft = CCSprite.spriteWithSpriteFrame(mFrameSupply.getScrollArrowLeftInactive());
		mScrollArrowLeft.setAnchorPoint(0.0f, 0.5f);
		mScrollArrowLeft.setPosition(SHOP_GRID_OFFSET_X, 60.0f);
		// z 200 keeps the arrows above the cells, which are added at z 5.
		addChild(mScrollArrowLeft, 200);
		
		mScrollArrowRight = CCSprite.spriteWithSpriteFrame(mFrameSupply.getScrollArrowRightInactive());
		mScrollArrowRight.setAnchorPoint(1.0f, 0.5f);
		mScrollArrowRight.setPosition(mWidth, 60.0f);
		addChild(mScrollArrowRight, 200);
		
		CCSpriteFrame fadeFrame = mFrameSupply.getShopArrowFade();
		CCSprite left = CCSprite.spriteWithSpriteFrame(fadeFrame);
		left.setAnchorPoint(0.0f, 0.5f);
		left.setPosition(0.0f, mScrollArrowLeft.contentSize().height*0.5f);
		left.setScaleY(2.0f);
		// Tagged so calculateItemParameters can rescale it; z -1 draws it behind the arrow.
		mScrollArrowLeft.addChild(left, -1, TAG_FADE);
		
		CCSprite right = CCSprite.spriteWithSpriteFrame(fadeFrame);
		right.setAnchorPoint(0.0f, 0.5f);
		right.setPosition(mScrollArrowRight.contentSize().width, mScrollArrowRight.contentSize().height*0.5f);
		// With anchor x 0 and scale -1, this fade extends leftward from the arrow's right edge,
		// mirroring the left fade.
		right.setScaleX(-1.0f);
		right.setScaleY(2.0f);
		mScrollArrowRight.addChild(right, -1, TAG_FADE);
	}
	
	/**
	 * Rebuilds the tabs from the item container and picks category 1 if none was chosen yet.
	 */
	void reinitTabs() {
		initCategoryTabs();
		
		if (mCurrentCategory == -1) {
			mCurrentCategory = 1;
			updateItemsInCategory();
		}
	}
	
	private void initCategoryTabs() {
		mAvailableTabs.clear();
		
		float startX = SHOP_CATEGORY_SHIFT_X;
		float startY = SHOP_HEIGHT;
		
		int[] validCategories = new int[SHOP_CATEGORIES.length];
		int catCount = 0;
		ArrayList<CategoryInfo> checkList;
		
		ItemContainer container = ItemContainer.getInstance();
		int i;
		// Keeps categories whose list is non-null and non-empty, in order. If category 2 is empty,
		// mShopCategories becomes {1, 3, 4}, so tab index 1 means category 3.
		for (i = 0; i < SHOP_CATEGORIES.length; i++) {
			checkList = container.getItemsFor(SHOP_CATEGORIES[i]);
			if (checkList!=null && checkList.size()>0) {
				validCategories[catCount] = SHOP_CATEGORIES[i];
				catCount++;
			}
		}
		
		mShopCategories = new int[catCount];
		
		
		ShopCategoryTab shopTab;
		for (i = 0; i < mShopCategories.length; i++) {
			mShopCategories[i] = validCategories[i];
			
			shopTab = new ShopCategoryTab(mGui, mFrameSupply, mShopCategories[i]);

			shopTab.init();
			shopTab.setAnchorPoint(1.0f, 1.0f);
			
			// Tabs stack downward from y 231 in steps of 54. The first starts active and in front
			// (z 5), the rest behind (z -5); selectCategory swaps these z orders.
			if (i == 0) {
				shopTab.setPosition(startX, startY);
				mGui.getLeftPart().addChild(shopTab, 5);
				shopTab.setActive();
			} else {
				shopTab.setPosition(startX, startY - (i * SHOP_TAB_HEIGHT));
				mGui.getLeftPart().addChild(shopTab, -5);
				shopTab.setInactive();
			}
			
			mAvailableTabs.put(mShopCategories[i], shopTab);
		}
	}
	
	private void updateItemsInCategory() {
		mItemsInCategory = ItemContainer.getInstance().getItemsFor(mCurrentCategory);
		mNewCategory = true;
	}
	
	/**
	 * Rebuilds the cell list for mItemsInCategory, decides whether the grid scrolls, sets the clip
	 * rectangle and lays the cells out.
	 */
	private void updateDisplayableItems() {
		
		if (!mNewCategory) {
			return;
		}
		
		calculateItemParameters();
		
		// Capacity without scrolling, two cells per column across the full width: 400 / 56.25
		// gives 7 columns, so 14 cells.
		int itemsCanBePlacedOnSheet = ((int) ((mWidth - SHOP_GRID_OFFSET_X) / mShopItemWidth)) * 2;
		
		mCanScroll = mItemsInCategory.size() > itemsCanBePlacedOnSheet;
		// When scrolling, cells go back to the base width, so columns no longer stretch to fill
		// the view.
		if (mCanScroll) {
			
			switch (mIconStyle) {
			case ICON_STYLE_BIG:
				mShopItemWidth = SHOP_ITEM_WIDTH_BASE_BIG;
				break;
			case ICON_STYLE_DEFAULT:
			default:
				mShopItemWidth = SHOP_ITEM_WIDTH_BASE;
				break;
			}

			
			float totalWidth = (mWidth - SHOP_GRID_OFFSET_X - 2*SHOP_INSET_SCROLL);
			int itemsSeen = (int)(totalWidth / mShopItemWidth);
			// Trace with width 400, 20 items and the default style: totalWidth 337.5, itemsSeen 6,
			// missingOffset (int)(37.5 * 0.95) = 35, 10 columns, so mScrollMaxX = (10 - 6) * 50 -
			// 1 - 35 = 164. An odd item count adds one column through n%2.
			int missingOffset = (int)( (totalWidth % mShopItemWidth)*0.95f);
			
			int n = mItemsInCategory.size();
			mScrollMaxX = ((n/2 + (n%2))  - itemsSeen) * mShopItemWidth -1 -missingOffset;
			
			// Keeps the previous offset where it can, but never past the new maximum.
			mScrollGoalX = Math.min(mScrollGoalX, mScrollMaxX);
			mScrollX = mScrollGoalX;
			
		} else {
			mScrollGoalX = 0.0f; 
			mScrollX = 0.0f;
			mScrollMaxX = 0.0f;
		}
				
		// Clip rectangle built from the GUI's left padding and y position. The GUI's y cancels out
		// of h: the default style gives h = 231 - 101 + 18 - 25 = 123, and the big style (y
		// lowered by 75) gives h = 198.
		float x = mGui.mShopPaddingLeft + SHOP_CATEGORY_OFFSET_X;
		float y = mGui.position.y + SHOP_CATEGORY_OFFSET_Y;
		
		if (mIconStyle == ICON_STYLE_BIG) {
			y -= SHOP_ITEM_HEIGHT_BIG;
		}
				
		float w = mWidth;
		float h = SHOP_HEIGHT - y + SHOP_ITEM_HEIGHT * 0.30000001f - SHOP_BOX_DESCRIPTION_OFFSET_Y + mGui.position.y;
		mClippingArea.set(x, y, w, h);

		ShopItemDisplay itemDisplay;
		ShopItem item;
		for (int i = 0; i < mItemsInCategory.size(); i++) {
			item = mItemsInCategory.get(i).item;
						
			// Existing cells are pointed at the new items instead of being recreated.
			if (i < mDisplayableItems.size()) {
				itemDisplay = mDisplayableItems.get(i);
				itemDisplay.setItem(item);
			} else {
				itemDisplay = ShopItemDisplay.displayWithItem(item, mFrameSupply);
				itemDisplay.setAnchorPoint(0.5f, 0.5f);
				mDisplayableItems.add(itemDisplay);
			}
			
			// A cell is buyable only when its item is available and its price fits the current
			// happy points.
			if (item.isAvailable() && item.getPrice() <= mGui.mScene.hud.getHappyPoints()) {
				itemDisplay.setCanBuy(true);
			} else {
				itemDisplay.setCanBuy(false);
			}
				
		}
		
		
		
		//remove excess items
		for (int i = mDisplayableItems.size(); i > mItemsInCategory.size(); i--) {
			// Cells beyond the item count, including filler cells from the previous category, are
			// dropped and cleaned up.
			itemDisplay = mDisplayableItems.remove(i-1);
			itemDisplay.removeFromParentAndCleanup(true);
		}
		
		for (int i = mItemsInCategory.size(); i < mDisplayableItems.size(); i++) {
			itemDisplay = mDisplayableItems.get(i);
			itemDisplay.setItem(null);
		}
		
		//add default items to fill up display
		int displayedItems = mDisplayableItems.size();
		// Adds empty cells until the sheet capacity is reached and the count is even, so each
		// column has both rows. With 5 items and capacity 14, 9 fillers are added; with 15 items
		// while scrolling, one filler makes 16.
		for (int i = displayedItems; i < itemsCanBePlacedOnSheet || i%2 == 1; i++) {
			itemDisplay = new ShopItemDisplay(mFrameSupply);
			itemDisplay.mItem = null;
			itemDisplay.init();
			itemDisplay.setAnchorPoint(0.5f, 0.5f);
			mDisplayableItems.add(itemDisplay);
		}
		
		repaintDisplayableItems(itemsCanBePlacedOnSheet);
	}
	
	/**
	 * Attaches every cell to this node and gives it a base grid position; refreshScrollVisibility
	 * then applies the scroll offset and visibility when scrolling is or was active.
	 */
	private void repaintDisplayableItems(int itemsCanBePlacedOnSheet) {		
		mScrollArrowLeft.setVisible(mCanScroll);
		mScrollArrowRight.setVisible(mCanScroll);

		int n = mDisplayableItems.size();
		
		
		
		for (int i = 0; i < n; i++) {
			ShopItemDisplay display = mDisplayableItems.get(i);


			// Cells created or detached elsewhere are moved under this node at z 5.
			if (display.parent() != this) {
				display.removeFromParentAndCleanup(true);
				addChild(display, 5);
			}
			
			display.setIconStyle(mIconStyle);
			int j, k;
			float x, y;
			switch (mIconStyle) {
			case ICON_STYLE_BIG:
				j = i / 2;
				k = i % 2;
				// Big style: even indices sit at y 37.5 and odd ones at -37.5, matching the hit
				// test's yShift of -75.
				x = SHOP_GRID_OFFSET_X + j * mShopItemWidth + SHOP_ITEM_WIDTH_BASE_BIG*0.5f; 
				y = (k==0) ? 0 : - SHOP_ITEM_HEIGHT_BIG;
				y += SHOP_ITEM_HEIGHT_BIG*0.5f;
				display.setPosition(x, y);
				break;
			case ICON_STYLE_DEFAULT:
			default:
				j = i / 2;
				k = i % 2;
				// Default style: even indices sit at y 90 and odd ones at y 30.
				x = SHOP_GRID_OFFSET_X + j * mShopItemWidth + SHOP_ITEM_WIDTH_BASE*0.5f; 
				y = (k==0) ? SHOP_ITEM_HEIGHT : 0;
				y += SHOP_ITEM_HEIGHT*0.5f;
				display.setPosition(x, y);
			}

			// Without scrolling, every cell within capacity is shown at normal width.
			if (!mCanScroll) {
				if (i < itemsCanBePlacedOnSheet) {
					display.setVisible(true);
					display.setScaleX(1.0f);
				} 
			}
		}
		
		mNewCategory = false;
		
		refreshScrollVisibility();
	}
	
	/**
	 * Updates the arrow frames and positions every cell by the current offset, showing only the
	 * columns in view. It also runs once after scrolling is switched off while mScrollAllowance is
	 * still set; the offset is then 0, so the arrows return to inactive frames and the cells are
	 * laid out unshifted.
	 */
	private void refreshScrollVisibility() {
		
		if (mCanScroll || mScrollAllowance != 0) {
			int newAllowance = 0;
			
			// bit 1: can scroll left, bit 2: can scroll right
			if (mScrollX > 0.0f) {
				newAllowance |= 1;
			}
			if (mScrollX < mScrollMaxX) {
				newAllowance |= 2;
			}
			
			// Frames are swapped only when a bit changes, not on every call.
			if (mScrollAllowance != newAllowance) {
				if ((newAllowance & 1) != 0) {
					mScrollArrowLeft.setDisplayFrame(mFrameSupply.getScrollArrowLeftActive());
				} else {
					mScrollArrowLeft.setDisplayFrame(mFrameSupply.getScrollArrowLeftInactive());
				}
				
				if ((newAllowance & 2) != 0) {
					mScrollArrowRight.setDisplayFrame(mFrameSupply.getScrollArrowRightActive());
				} else {
					mScrollArrowRight.setDisplayFrame(mFrameSupply.getScrollArrowRightInactive());
				}
				mScrollAllowance = newAllowance;
			}
			
			
			int i, j, k;
			float x, y;
			
			// Cells shift right by the inset only while scrolling, leaving room for the arrows.
			float leftShift = 0.0f;
			if (mCanScroll) {
				leftShift += SHOP_INSET_SCROLL;
			}

			// First visible column, keeping one partly hidden column. Width 50 and offset 120 give
			// (int)(121 / 50) = 2; the remainder 100 - 120 = -20 is below 37.5, so column 1 stays
			// visible.
			int firstX = (int) ((mScrollX+1) / mShopItemWidth);
			float firstRemains = (firstX * mShopItemWidth) - mScrollX;
			if (firstRemains < 0.75f * mShopItemWidth && firstX > 0) {
				firstX--;
			}
			// Last column that reaches into the view: offset 120, width 400 and inset 31.25 give
			// (int)(457.5 / 50) = 9, which is then capped at maxIndex - 1.
			int lastX = (int) ((mScrollX + mWidth - 2*leftShift) / mShopItemWidth);
			int maxIndex = mItemsInCategory.size();
			
			// In the default style, an even item count raises maxIndex by one before the cap.
			if (maxIndex % 2 == 0 && mIconStyle == ICON_STYLE_DEFAULT) {
				maxIndex++;
			}
			if (lastX >= maxIndex) {
				lastX = maxIndex-1;
			}
	
			int n = mDisplayableItems.size();
			for (i = 0; i < n; i++) {
				ShopItemDisplay cell = mDisplayableItems.get(i);
				
				j  = i / 2;
				switch (mIconStyle) {
				case ICON_STYLE_BIG:
					
					j = i / 2;
					k = i % 2;
					x = j * mShopItemWidth; 
					y = (k==0) ? 0 : - SHOP_ITEM_HEIGHT_BIG;
					y += SHOP_ITEM_HEIGHT_BIG*0.5f;
					cell.setScaleX(1.0f);
					// Cell centre = column start + inset - offset + half a cell.
					cell.setPosition(x + leftShift - mScrollX + mShopItemWidth*0.5f, y);

					break;
				case ICON_STYLE_DEFAULT:
				default:
					j = i / 2;
					k = i % 2;
					x = j * mShopItemWidth; 
					y = (k==0) ? SHOP_ITEM_HEIGHT : 0;
					y += SHOP_ITEM_HEIGHT*0.5f;
					cell.setScaleX(1.0f);
					cell.setPosition(x+leftShift - mScrollX + mShopItemWidth*0.5f, y);
					
				}
				// Visibility is set per column, so both cells of a column show or hide together.
				cell.setVisible((firstX <= j && j <= lastX));
			}
		}
	}
	
	
	
	/*
	 * Touch handling / tap cell
	 */
	private static final int CELL_ARROW_LEFT = -101;
	/**
	 * Negative cell ids for the arrow zones, kept apart from -1, which means no cell.
	 */
	private static final int CELL_ARROW_RIGHT = -102;
	
	/**
	 * Cell under the touch start: an item index, an arrow id, or -1 once the touch becomes a drag
	 * or leaves the cell.
	 */
	private int mTouchCell = -1;
	/**
	 * Index of the selected cell, or -1.
	 */
	private int mCurrentCell = -1;
	private int mTouchedTab = -1;
	/**
	 * 0 for none, -1 or 1 for the arrow strip picked in ccTouchBegan, 10 while dragging.
	 */
	private int mTouchScroll = 0;
	private float mTouchScrollStart = 0.0f;
	/**
	 * Pointer being tracked, or -1 when free; touches from a second finger are ignored meanwhile.
	 */
	private int mTouchPointerId = -1;
	/**
	 * Seconds the current touch has lasted, counted by update; -1 when no touch is active.
	 */
	private float mTouchArrowTime = -1.0f;
	
	/**
	 * Remembered item ids, one for category 4 and one for the other categories, restored when
	 * switching categories; setSelectedItem stores ids below 1000 in mOldSelectedItemAny.
	 */
	private int mOldSelectedItemMarket = 1004;
	private int mOldSelectedItemAny = ITEM_STORED_ID_NOTHING; //own id for "no item stored"
	
	/**
	 * Set by updateDisplayableItems and applied in visit.
	 */
	private CGRect mClippingArea = CGGeometry.CGRectMake(0, 0, 0, 0);
	
	
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// Handles only the first pointer, or the one already tracked.
		if (mTouchPointerId == -1 || touch.getPointerID() == mTouchPointerId) {
			
			mTouchPointerId = touch.getPointerID();
			
			CGPoint viewLocation = touch.locationInView();
			CGPoint openGlLocation = CCDirector.sharedDirector().convertToGL(viewLocation);
			CGPoint location = convertToNodeSpace(openGlLocation);	
			// Tabs live in the GUI's left part, so tab hits use GUI coordinates.
			CGPoint guiLocation = mGui.convertToNodeSpace(openGlLocation);
			
			// Start offset, compared against TOUCH_TAP_LIMIT in ccTouchMoved.
			mTouchScrollStart = mScrollX;
			mTouchArrowTime = 0.0f;
					
			mTouchCell = getTouchedCell(location.x, location.y);
			
			// Filler cells beyond the item count don't count as hits, while a real item bounces
			// and plays haptics. Arrow ids are negative and pass through both branches.
			if (mTouchCell >= mItemsInCategory.size()) {
				mTouchCell = -1;
			} else if (mTouchCell >= 0) {
				startBounceOnItem(mDisplayableItems.get(mTouchCell));
				HapticLayer.getInstance().playDefaultButton();
			}
			
			// getTouchedTab can return up to 4, since 231 / 54 is about 4.28, hence the bound
			// check against the tabs that exist.
			mTouchedTab = getTouchedTab(guiLocation.x, guiLocation.y);
			mTouchScroll = 0;
			
			if (mTouchedTab > -1 && mTouchedTab < mShopCategories.length) {
				if (mShopCategories[mTouchedTab] != mCurrentCategory) {
					HapticLayer.getInstance().playDefaultButton();
				}
			}
			
			// Arrow ids are not -1, so a touch on an arrow is claimed in the else branch.
			if (mTouchCell == -1 && mTouchedTab == -1 ) {
				
				// Otherwise, while scrolling, the touch is claimed only in the left or right arrow
				// strip within the two rows; the pointer is released if nothing claims it.
				if (mCanScroll && 0.0f < location.y && location.y < (2 * SHOP_ITEM_HEIGHT)) {
					if (0.0f < location.x && location.x < SHOP_ARROW_WIDTH) {
						mTouchScroll = -1;
					} else if (mWidth - SHOP_ARROW_WIDTH < location.x && location.x < mWidth) {
						mTouchScroll = 1;
					}
					
					if (mTouchScroll == 0) {
						mTouchPointerId = -1;
					}
					return mTouchScroll != 0;
				} else {
					mTouchPointerId = -1;
					return false;
				}
				
			} else {
				return true; //touch consumed
			}
			
		} else {
			return false; //touch not consumed
		}
	}
	
	/**
	 * Maps a point in this node's space to a cell index, an arrow id or -1. Rows start at y 0
	 * (default) or -75 (big), span two cell heights, and the lower row gives odd indices. While
	 * scrolling, the area between the arrows is offset by the scroll: touch x 100, offset 0 and
	 * width 50 give (100 - 25 + 1) / 50 = 1, so column 1 and, in the lower row, index 3.
	 */
	private int getTouchedCell(float touchX, float touchY) {
		float basicHeight = SHOP_ITEM_HEIGHT;
		float yShift = 0.0f;
		
		if (mIconStyle == ICON_STYLE_BIG) {
			basicHeight = SHOP_ITEM_HEIGHT_BIG;
			yShift = - SHOP_ITEM_HEIGHT_BIG;
		}
		
		int cellId = -1;
		if (mCanScroll) {
			if (SHOP_ARROW_WIDTH <= touchX && touchX < (mWidth - SHOP_ARROW_WIDTH) &&
				yShift <= touchY && touchY < (yShift + 2*basicHeight) ) {
				
				// the lower row gets the odd index
				cellId = ((int) ((touchX - SHOP_ARROW_WIDTH + mScrollX + 1) / mShopItemWidth)) * 2 + ((touchY < yShift + basicHeight) ? 1 : 0);
				
			} else if ((yShift) <= touchY && touchY <= (yShift + 2*basicHeight)) { //arrow zone
				if (0.0f <= touchX && touchX <= SHOP_ARROW_WIDTH) {
					cellId = CELL_ARROW_LEFT;
				} else if ((mWidth-SHOP_ARROW_WIDTH) <= touchX && touchX <= mWidth) {
					cellId = CELL_ARROW_RIGHT;
				}
			}
		} else {
			if( 0.0f <= touchX && touchX < mWidth  && 
				yShift <= touchY && touchY < (yShift + 2*basicHeight) ) {

				cellId = ((int) (touchX / mShopItemWidth)) * 2 + ((touchY < yShift + basicHeight) ? 1 : 0);
		
			} 
		}
		
		return cellId;
	}
	
	/**
	 * Flips y to count down from the top of the tab column, then divides by the tab height: GUI y
	 * 120 gives 111 / 54 = 2, the third tab. Only x from -55 to 14 counts.
	 */
	private int getTouchedTab(float touchX, float touchY) {
		touchY = SHOP_HEIGHT - touchY;
		
		int tabId = -1;
		if (-SHOP_TAB_WIDTH <= touchX && touchX <= SHOP_CATEGORY_SHIFT_X && 0.0f <= touchY && touchY <= SHOP_HEIGHT) {
			tabId = (int) (touchY / SHOP_TAB_HEIGHT);
		}
		return tabId;
	}
	
	@Override
	public void ccTouchMoved(UITouch touch) {
		CGPoint viewLocation = touch.locationInView();
		CGPoint openGlLocation = CCDirector.sharedDirector().convertToGL(viewLocation);
		CGPoint location = convertToNodeSpace(openGlLocation);	
		
		// Once the grid has moved more than 40 from its start offset, the tap is cancelled and the
		// touch becomes a drag.
		if (mCanScroll && Math.abs(mTouchScrollStart - mScrollX) > TOUCH_TAP_LIMIT) { 
			mTouchCell = -1;
			mTouchScroll = 10; //temporary usage as flag
		}
		
		// Leaving the touched cell or arrow also turns the touch into a drag.
		if (mTouchCell != -1) {
			int currentTouch = getTouchedCell(location.x, location.y);
			if (currentTouch != mTouchCell) {
				mTouchCell = -1;
				mTouchScroll = 10; //temporary usage as flag
			}			
		}
	
		// Dragging moves the offset against the finger: moving right by 10 lowers the goal by 10,
		// clamped to 0..mScrollMaxX, and mScrollX jumps there without easing.
		if (mTouchCell >= 0 || mTouchScroll == 10) { // was already dragging
						
			float oldScrollX = mScrollX;
			
			CGPoint oldLocation = CCDirector.sharedDirector().convertToGL(touch.previousLocationInView());	
			mScrollGoalX -= openGlLocation.x - oldLocation.x;
			
			mScrollGoalX = Math.max(0, Math.min(mScrollGoalX, mScrollMaxX));
			mScrollX = mScrollGoalX;
			
			if (oldScrollX != mScrollX) {
				refreshScrollVisibility();
				
				mTouchScroll = 10; //temporary usage as flag
				
			}		
		}

	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		// The pointer is freed first; the rest of the touch state is reset at the end.
		mTouchPointerId = -1;

		CGPoint viewLocation = touch.locationInView();
		CGPoint openGlLocation = CCDirector.sharedDirector().convertToGL(viewLocation);
		CGPoint location = convertToNodeSpace(openGlLocation);	
		CGPoint guiLocation = mGui.convertToNodeSpace(openGlLocation);
		
		if (mTouchCell >= 0) {
			int currentTouch = getTouchedCell(location.x, location.y);
			// A tap counts only if it ends on the cell where it began.
			if (currentTouch == mTouchCell && mTouchCell < mItemsInCategory.size()) {
				//shop item tapped
				CategoryInfo catInfo = mItemsInCategory.get(mTouchCell);
				
				if (catInfo != null) {
					HapticLayer.getInstance().playDefaultButton();
					// Tapping the cell that is already selected counts as a double tap.
					if (mTouchCell == mCurrentCell) {
						mGui.onDoubleTapItem(catInfo);
					} else { //single tap
						
						
						mGui.setItem(catInfo);
						setCellSelection(mTouchCell);
						
						// Category 4 items act on a single tap too; other categories remember the
						// id so it can be restored after a category switch.
						if (catInfo.category == 4) {
							mGui.onDoubleTapItem(catInfo);
						} else {
							mOldSelectedItemAny = catInfo.item.getId();//Store across category-switch
						}

						if (catInfo.item.isAvailable()) {
							if (mGui.tutorialNode != null && !(catInfo.item instanceof ShopMarketItem)) {
								mGui.tutorialNode.removeTooltip(2); 
							}
						}

					}
				}
			}
		} else if (mTouchCell != -1) {
			// An arrow held less than one second steps one column. Offset 120 with width 50 gives
			// column 2, so right goes to 150 (capped at mScrollMaxX) and left to 50; longer holds
			// were already scrolled continuously in update.
			if (mTouchArrowTime < 1.0f) {
				int newScroll = (int) (mScrollX / mShopItemWidth);
				switch (mTouchCell) {
				case CELL_ARROW_RIGHT: 
					newScroll++;
					break;
				case CELL_ARROW_LEFT:
					newScroll--;
					if (newScroll < 0) {
						newScroll=0;
					}
					break;
				default: //no arrow
				}
				mScrollGoalX = newScroll*mShopItemWidth;
				mScrollGoalX = Math.min(mScrollGoalX, mScrollMaxX);
				mTouchScroll = 0;
				
			}
		} else if (mTouchedTab != -1) {
			//tab tapped
			int currentTouch = getTouchedTab(guiLocation.x, guiLocation.y);
			// A tab is selected only if the touch ends on the same tab it began on.
			if (currentTouch == mTouchedTab && mTouchedTab < mShopCategories.length) {
				HapticLayer.getInstance().playDefaultButton();
				selectCategory(mShopCategories[mTouchedTab]);
				
				if (mGui.tutorialNode != null) {
					mGui.tutorialNode.removeTooltip(1);
				}

			} 
		}
		
		if (mTouchScroll == 10) {
		}

		mTouchCell = -1;
		mTouchedTab = -1;
		mTouchArrowTime = -1.0f;
	}
	
	@Override
	public void ccTouchCancelled(UITouch touch) {
		// Treated as an ended touch so the pointer and touch state are released.
		ccTouchEnded(touch);
	}

	@Override
	public void update(float dt) {
		
		if (mCanScroll) {
			// While an arrow is held, its goal moves at 500 per second and is clamped to the
			// scroll range.
			if (mTouchPointerId != -1 && mTouchArrowTime >= 0.0f) {
				mTouchArrowTime += dt;
				switch (mTouchCell) {
				case CELL_ARROW_RIGHT: //right arrow
					mScrollGoalX += SCROLL_SPEED * dt;
					if (mScrollGoalX > mScrollMaxX) mScrollGoalX = mScrollMaxX;
					break;
				case CELL_ARROW_LEFT: // left arrow
					mScrollGoalX -= SCROLL_SPEED * dt;
					if (mScrollGoalX < 0.0f) mScrollGoalX = 0.0f;
				}
			}
		}
		
		// Eases mScrollX toward the goal at 500 per second without overshooting; at dt 0.016 that
		// is 8 per frame.
		if (mCanScroll && mScrollX != mScrollGoalX) {
			if (mScrollX < mScrollGoalX) {
				mScrollX += SCROLL_SPEED * dt;
				if (mScrollX > mScrollGoalX) mScrollX = mScrollGoalX;
			} else if (mScrollX > mScrollGoalX) {
				mScrollX -= SCROLL_SPEED * dt;
				if (mScrollX < mScrollGoalX) mScrollX = mScrollGoalX;
			}
						
			refreshScrollVisibility();
		}		
		
		// In category 4 a new headline is picked every 5 seconds; selectCategory sets
		// mHeadlineTime to 0, so the first pick happens on the next frame.
		if (mCurrentCategory == 4 && mHeadlines != null) {
			mHeadlineTime -= dt;
			if (mHeadlineTime <= 0.0f) {
				mHeadlineTime = 5.0f;
				int oldIndex = mHeadlineIndex;
				int max = mHeadlines.length;
				// When the ad height is 0, the last headline is left out of the random pick.
				if (mGui.mScene.getAdHeight() == 0.0f) {
					max--;
				}
				
				int newIndex = mGui.mScene.random.nextInt(max);
				
				if (oldIndex != newIndex) {
					mHeadlines[oldIndex].runAction(CCHide.action(CCHide.class));
					mHeadlines[newIndex].runAction(CCShow.action(CCShow.class));
				}
				
				mHeadlineIndex = newIndex;
				
				// The scales 1.1, 0.8 and 1.1363635 multiply to about 1, so the label ends at its
				// starting scale.
				CCSequence bounceAction = CCActionInterval.CCSequence.actions(
						CCActionInterval.CCScaleBy.actionWithDuration(CCScaleBy.class, 0.15f, 1.1f),
						CCActionInterval.CCScaleBy.actionWithDuration(CCScaleBy.class, 0.15f, 0.8f),
						CCActionInterval.CCScaleBy.actionWithDuration(CCScaleBy.class, 0.15f, 1.1363635f)
				);
				mHeadlines[mHeadlineIndex].runAction(bounceAction);
				
			}
		}
	}
	

	/*
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * Selection logic
	 */
	public void selectCategory(int category) {
		
		// Does nothing when the category is already current.
		if (category != mCurrentCategory) {
			// The selected cell's item is read before the cells are rebuilt, so it can be
			// remembered below.
			ShopItem oldItem = null;
			if (mCurrentCell >= 0) {
				oldItem = mDisplayableItems.get(mCurrentCell).mItem;
			}
			
			// Category 4 switches to big icons and builds the headline box once: a left cap, a
			// middle part stretched to width - 100, and a right cap, with the caps at ±0.49 of
			// that width.
			if (category == 4) {
				
				mIconStyle = ICON_STYLE_BIG;
				if (mHeadlines == null) {
					mHeadlineNode = CCNode.node(CCNode.class);
					mHeadlineNode.setPosition(mWidth*0.5f, 116);
					addChild(mHeadlineNode, 250);
					CCSprite left = CCSprite.spriteWithSpriteFrameName("purchases_infobox_1.png");
					left.setAnchorPoint(1.0f, 1.0f);
					CCSprite middle = CCSprite.spriteWithSpriteFrameName("purchases_infobox_2.png");
					middle.setAnchorPoint(0.5f, 1.0f);
					float textWidth = mWidth - HEADLINE_PADDING_X;
					float scaleX  = textWidth / middle.contentSize().width;
					middle.setScaleX(scaleX);
					CCSprite right = CCSprite.spriteWithSpriteFrameName("purchases_infobox_3.png");
					right.setAnchorPoint(0.0f, 1.0f);
					
					
					final float adjust = 0.49f * textWidth;
					
					left.setPosition(-adjust, 0);
					right.setPosition(adjust, 0);
					
					mHeadlineNode.addChild(left, -3);
					mHeadlineNode.addChild(right, -4);
					mHeadlineNode.addChild(middle, -5);
					
					int[] resIds = new int[]{
							R.string.T_SHOP_HEADLINE_01,
							R.string.T_SHOP_HEADLINE_02,
							R.string.T_SHOP_HEADLINE_03,
							R.string.T_SHOP_HEADLINE_04,
							R.string.T_SHOP_HEADLINE_05,
							R.string.T_SHOP_HEADLINE_06,
					};
					
					mHeadlines = new LabelTTF[resIds.length];
					
					ccColor3B outline = new ccColor3B(0, 0, 0);
					float labelWidth = textWidth + (left.contentSize().width + right.contentSize().width)*0.75f;
					for (int i = 0; i < resIds.length; i++) {
						String text = ResHandler.getString(resIds[i]);
						// When decideHdUsage is true and the display is at least 800 wide, the
						// label gets a black outline; otherwise the text itself is coloured black.
						if (mGui.mScene.getMain().decideHdUsage() && mGui.mScene.getMain().getDisplayWidth()>=800) {
							mHeadlines[i] = LabelTTF.labelRect(text, labelWidth, 20,  Align.CENTER, mGui.mScene.constants.fontRegular, 20, outline);

						} else {
							mHeadlines[i] = LabelTTF.labelRect(text, labelWidth,20, Align.CENTER, mGui.mScene.constants.fontRegular, 20);
							mHeadlines[i].setColor(outline);
						}
						mHeadlines[i].setAnchorPoint(0.5f, 0.5f);
						mHeadlines[i].setVisible(mHeadlineIndex == i);
						// Labels wider than the box are scaled down to fit.
						if (mHeadlines[i].contentSize().width > labelWidth) {
							float scale = labelWidth / mHeadlines[i].contentSize().width;
							mHeadlines[i].setScale(scale);
						}
						mHeadlines[i].setPosition(0.0f, -16.0f);
						
						mHeadlineNode.addChild(mHeadlines[i], i);
					}
					
				}
				mHeadlineTime = 0.0f;
				mHeadlineNode.setVisible(true);
			} else {
				mIconStyle = ICON_STYLE_DEFAULT;
				
				if (mHeadlineNode != null) {
					mHeadlineNode.setVisible(false);
				}
			}
			
			// Cell width must match the new style before the rebuild.
			calculateItemParameters();
			
			// Selection is cleared while mDisplayableItems still holds the old category's cells.
			resetCellSelection();
			
			int oldCategory = mCurrentCategory;
			
			// The old tab goes behind (z -5) and the new one in front (z 5).
			ShopCategoryTab oldTab = mAvailableTabs.get(oldCategory);
			oldTab.setInactive();
			
			mGui.getLeftPart().reorderChild(oldTab, -5);
			mNewCategory = true;
			
			mCurrentCategory = category;
			ShopCategoryTab newTab = mAvailableTabs.get(mCurrentCategory);
			newTab.setActive();
			mGui.getLeftPart().reorderChild(newTab, 5);
			
			// Order matters: the list is fetched again, the items refresh their state, then the
			// cells are rebuilt from the new list.
			updateItemsInCategory();
			triggerOnChange();
			
			updateDisplayableItems();
			
			
			ShopItem newItem = null;
			
			// Restores the remembered item for the target side. Entering category 4 saves an old
			// item whose control scheme type isn't 4 into mOldSelectedItemAny and selects
			// mOldSelectedItemMarket; leaving it does the reverse.
			switch (mCurrentCategory) {
			case 4:
				if (oldItem != null && oldItem.getControlSchemeType() != 4) {
					mOldSelectedItemAny = oldItem.getId();
				}
				
				forceItemSelection(mOldSelectedItemMarket, true);
				
				if (mCurrentCell >= 0) {
					newItem = mDisplayableItems.get(mCurrentCell).mItem;
				}
				break;
			default:
				if (oldItem != null && oldItem.getControlSchemeType() == 4) {
					mOldSelectedItemMarket = oldItem.getId();
				}
				
				forceItemSelection(mOldSelectedItemAny, true);
				
				if (mOldSelectedItemAny != ITEM_STORED_ID_NOTHING) {
					newItem = ItemContainer.getInstance().getItemById(mOldSelectedItemAny);
				}
			}
			
			if (newItem != null) {
				mGui.setItem(newItem.info);
			}
			
		}
	}
	
	/**
	 * Gives the selected cell background 0 if buyable or 2 if not, then clears the selection.
	 */
	void resetCellSelection() {
		if (mCurrentCell != -1 && mCurrentCell < mDisplayableItems.size()) {
			ShopItemDisplay cell = mDisplayableItems.get(mCurrentCell);
			
			if (cell.mItem.isAvailable() && cell.mItem.getPrice() <= mGui.mScene.hud.getHappyPoints()) {
				cell.adjustBackgroundColor(0);
			} else {
				cell.adjustBackgroundColor(2);
			}
			
		}
		mCurrentCell = -1;
	}
	
	/**
	 * Selecting the current cell again does nothing, and -1 or an out-of-range index just clears
	 * the selection. The chosen cell gets background 1.
	 */
	private void setCellSelection(int selection) {
		if (selection == mCurrentCell) return;
		
		resetCellSelection();
		
		if (selection == -1 || selection >= mDisplayableItems.size()) return;
		
		
		mCurrentCell = selection;
		mDisplayableItems.get(mCurrentCell).adjustBackgroundColor(1);
	}
		
	
	
	
	
	/**
	 * Lets each item in the category refresh itself against the scene, then updates buy state and
	 * price for the cells that exist for those items. Does nothing without a scene.
	 */
	public void triggerOnChange() {
		if (mGui.mScene != null) {
			int n = mItemsInCategory.size();
			for (int i = 0; i<n; i++ ) {
				CategoryInfo info = mItemsInCategory.get(i);
				info.item.onChange(mGui.mScene);
			}
			ShopItem item;
			for (int i = 0; i < mItemsInCategory.size(); i++) {
				item = mItemsInCategory.get(i).item;
				
				if (i < mDisplayableItems.size()) {
					ShopItemDisplay itemDisplay = mDisplayableItems.get(i);
					itemDisplay.setCanBuy(item.isAvailable() && item.getPrice() <= mGui.mScene.hud.getHappyPoints());
					itemDisplay.updatePrice();
				}
			}
		}
	}
	
	/**
	 * Snaps only when the item is in another category. The id goes to the remembered slot matching
	 * its range, so selectCategory restores it as well.
	 */
	public void setSelectedItem(ShopItem item) {
		boolean forceSnap = mCurrentCategory != item.info.category;

		int id;
		if ((id = item.getId())<1000) {
			mOldSelectedItemAny = id;
		} else {
			mOldSelectedItemMarket = id;
		}
		
		selectCategory(item.info.category);
		
		forceItemSelection(id, forceSnap);
	}
	
	/**
	 * Selects the cell holding itemId and, while scrolling, puts its column at the left edge:
	 * index 9 with width 50 gives 200, capped at mScrollMaxX. With forceSnap it stops at the first
	 * match and leaves other cells alone; otherwise it also recolours every other cell by
	 * affordability.
	 */
	private void forceItemSelection(int itemId, boolean forceSnap) {
		boolean b;
		ShopItemDisplay display;
		int points = mGui.mScene.hud.getHappyPoints();
		
		for (int i = 0, n = mDisplayableItems.size(); i < n; i++) {
			display = mDisplayableItems.get(i);
			if (display.mItem == null) continue;
			if (display.mItem.getId() == itemId) {		

				if (mCanScroll) {
					switch (mIconStyle) {
					case ICON_STYLE_BIG:
						mScrollX = (i / 2) * mShopItemWidth;
						break;
					default:
						mScrollX = (i / 2) * mShopItemWidth;
					}
					
					if (mScrollX > mScrollMaxX) {
						mScrollX = mScrollMaxX;
					}
					mScrollGoalX = mScrollX;
				}				
				setCellSelection(i);
				
				if (forceSnap) {
					break;
				}
			} else {
				if (forceSnap) continue;
				b = (display.mItem.isAvailable() && display.mItem.mPrice <= points);

				if (b) {
					display.adjustBackgroundColor(0);
				} else {
					display.adjustBackgroundColor(2);
				}
			}
		}
		
		if (mCanScroll) {
			refreshScrollVisibility();
		}
	}
	
	/**
	 * Stops running actions first, so repeated taps restart the bounce: up to 1.1 and back to 1.0,
	 * 0.1 s each.
	 */
	public void startBounceOnItem(ShopItemDisplay button) {
		button.stopAllActions();
		
		CCScaleTo up = CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.1f);
		CCScaleTo down = CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.0f);
		CCSequence seq = CCActionInterval.CCSequence.actions(up, down);
		button.runAction(seq);
	}
	
	/**
	 * Returns the world position of the first available, affordable cell other than qBar's shop
	 * access item, taken at (23, 27.5) in the cell's space. Both coordinates are positive infinity
	 * when no cell qualifies; returnPoint is filled and returned.
	 */
	public CGPoint getPositionOfFirstValidItem(CGPoint returnPoint) {
		for (ShopItemDisplay itemDisplay : mDisplayableItems) {
			if (itemDisplay.mItem == null || !itemDisplay.mItem.isAvailable() 
					|| itemDisplay.mItem == mGui.mScene.qBar.getShopAccessItem()) {
				continue;
			}
			if (itemDisplay.isAffordable()) {
				returnPoint.set(23.0f, 27.5f);
				CGPoint p = itemDisplay.convertToWorldSpace(returnPoint); 
				returnPoint.set(p);
				return returnPoint;
			}
		}
		
		returnPoint.x = Float.POSITIVE_INFINITY;
		returnPoint.y = Float.POSITIVE_INFINITY;
		return returnPoint;
	}
	
	/**
	 * Finds the first tab, other than the current category and category 4, whose list holds a
	 * non-null item. Returns that tab's position plus the GUI's left padding and an offset of
	 * (-27.5, -27), or infinity when none is found.
	 */
	public CGPoint getPositionOfFirstValidCategory(CGPoint returnPoint) {
		SparseArray<ArrayList<CategoryInfo>> categoryItems = ItemContainer.getInstance().getItemList();
		
		for (int i = 0; i < categoryItems.size(); i++) {
			if (mShopCategories[i] == mCurrentCategory || mShopCategories[i] == 4) {
				continue;
			}
			
			ArrayList<CategoryInfo> list = categoryItems.get(mShopCategories[i]);
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).item != null) {
					returnPoint.set(-27.5f, -27.0f);
					ShopCategoryTab tab = mAvailableTabs.get(mShopCategories[i]);
					float x = tab.position.x+mGui.mShopPaddingLeft + returnPoint.x;
					float y = tab.position.y + returnPoint.y;
					returnPoint.set(x, y);
					return returnPoint;
				}
			}
		}
		
		returnPoint.x = Float.POSITIVE_INFINITY;
		returnPoint.y = Float.POSITIVE_INFINITY;
		return returnPoint;
	}
	
	
	@Override
	public void visit() {
		// Restricts drawing to mClippingArea by setting the GL viewport to it, scaled by canvas
		// and content scale: origin (35, 101) at factor 2 becomes (70, 202).
		CGRect clippingArea = mClippingArea;

		boolean hasClippingArea = !CGGeometry.CGRectIsNull(clippingArea);
		
		float factor = CCDirector.sharedDirector().openGLView().canvasScale() * CCMacros.CC_CONTENT_SCALE_FACTOR();
		
		int x,y,w,h;
		
		if (hasClippingArea) {

  	         x = (int) (clippingArea.origin.x * factor);
  	         y = (int) (clippingArea.origin.y * factor);
  	         w = (int) (clippingArea.size.width * factor);
			 h = (int) (clippingArea.size.height * factor);
  	         
  	         // set the clipping area
  	         GLES10.glViewport( x,y, w, h );
  	         
  	         // Projection sized to the clipped viewport.
  	         GLES10.glMatrixMode(GLES10.GL_PROJECTION);
  	         GLES10.glLoadIdentity();
  	         GLES10.glOrthof(0, w, 0, h, -1024*CCMacros.CC_CONTENT_SCALE_FACTOR(), 1024*CCMacros.CC_CONTENT_SCALE_FACTOR());  

  	        
  	         // save modelview matrix and shift into the clipping area
  	         GLES10.glMatrixMode( GLES10.GL_MODELVIEW );
  	         // The modelview is saved and shifted by the clip origin, so content at that origin
  	         // lands at the viewport's corner.
  	         GLES10.glPushMatrix();
  	         
  	         GLES10.glTranslatef( -clippingArea.origin.x * CCMacros.CC_CONTENT_SCALE_FACTOR(), -clippingArea.origin.y * CCMacros.CC_CONTENT_SCALE_FACTOR(), 0.0f );		        		        
		}
		super.visit();

		if (hasClippingArea) {
			
			// Restores the modelview, then asks the director to apply its projection again for
			// later nodes.
			GLES10.glPopMatrix();
		
			GLES10.glPushMatrix();
			CCDirector.sharedDirector().setProjection(CCDirector.sharedDirector().projection());
			GLES10.glPopMatrix();
	       
		}
		
	}
	
	
	/**
	 * Overrides the remembered item id for non-4 categories; ITEM_STORED_ID_NOTHING clears it.
	 */
	public void setOldSelectedItemAny(int id) {
		mOldSelectedItemAny = id;
	}
	
}
