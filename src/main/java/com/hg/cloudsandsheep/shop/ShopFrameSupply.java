/*
 * Hands out the shop's sprite frames by looking each one up by name in the shared
 * CCSpriteFrameCache, so those frames must be in the cache before a getter is called. Every getter
 * except getDigit looks its frame up again on each call. getDigit fills a ten-entry array on first
 * use and answers from that array afterwards. ShopCategoryTab takes its tab frames and category
 * icons from here, and defaultFrame goes through getEmptyFrame.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

public class ShopFrameSupply
{
    /**
     * Icon for tab index 1 in ShopCategoryTab.addIcon; the seeds, buildings and money icons below
     * serve indexes 2, 3 and 4.
     */
    public CCSpriteFrame itemsTabIcon()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tabicon_items.png");
	
    }

    public CCSpriteFrame buildingsTabIcon()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tabicon_buildings.png");	
    }

    public CCSpriteFrame moneyTabIcon()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tabicon_money.png");
    }
    
    /**
     * Resolves to the "empty.png" frame; ShopCategoryTab uses it as the icon when no tab index
     * matches.
     */
    public CCSpriteFrame defaultFrame()
    {
	return getEmptyFrame();
    }

    public CCSpriteFrame seedsTabIcon()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tabicon_seeds.png");
    }
    
    /**
     * ShopCategoryTab uses tab1 as the selected frame, tab2 as the empty frame and tab3 as the
     * filled frame.
     */
    public CCSpriteFrame tab1Frame()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tab1.png");
    }

    public CCSpriteFrame tab2Frame()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tab2.png");
    }

    public CCSpriteFrame tab3Frame()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tab3.png");
    }
    
    /**
     * Filled on the first getDigit call and kept after that, so later changes to the cache are
     * not seen.
     */
    private CCSpriteFrame digitFrames[];
    
    public CCSpriteFrame getDigit(int n)
    {
	// The first call, whatever n is, loads all ten frames, from shop_price_0.png to
	// shop_price_9.png, in index order, so digitFrames[i] is the frame for digit i.
	if (digitFrames == null) {
	    digitFrames = new CCSpriteFrame[10];
	    for (int i = 0; i < digitFrames.length; ++i) {
		digitFrames[i] = 
		    CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_price_" + i + ".png");
	    }
	}
	// n must be between 0 and 9; any other value throws ArrayIndexOutOfBoundsException. A longer
	// number has to be split into digits by the caller, so 25 takes getDigit(2) and then
	// getDigit(5).
	return digitFrames[n];
    }

    /**
     * This is also the frame behind defaultFrame, and it is looked up again on every call rather
     * than cached.
     */
    public CCSpriteFrame getEmptyFrame()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
    }

    /**
     * The info tags come in green and red pairs numbered 1 to 3, and the price tags come in one
     * green and red pair; which colour to show is left to the caller.
     */
    public CCSpriteFrame greenInfoTag1()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_infotag_green1.png");
    }
    public CCSpriteFrame redInfoTag1()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_infotag_red1.png");
    }
    public CCSpriteFrame greenInfoTag2()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_infotag_green2.png");
    }
    public CCSpriteFrame redInfoTag2()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_infotag_red2.png");
    }
    public CCSpriteFrame greenInfoTag3()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_infotag_green3.png");
    }
    public CCSpriteFrame redInfoTag3()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_infotag_red3.png");
    }
    public CCSpriteFrame getPriceTagGreen()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_prizetag_green.png");
    }
    public CCSpriteFrame getPriceTagRed()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_prizetag_red.png");
    }

    /**
     * For both scroll directions, the frame ending in 1 is the inactive one and the frame ending
     * in 2 is the active one.
     */
    public CCSpriteFrame getScrollArrowLeftInactive()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_arrow_left1.png");
    }

    public CCSpriteFrame getScrollArrowLeftActive()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_arrow_left2.png");
    }

    public CCSpriteFrame getScrollArrowRightInactive()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_arrow_right1.png");
	    
    }

    public CCSpriteFrame getScrollArrowRightActive()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_arrow_right2.png");	
    }	

    public CCSpriteFrame shopIcon1()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bar_shopicon1.png");

    }

    public CCSpriteFrame shopIcon2()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bar_shopicon2.png");
    }

    public CCSpriteFrame getShopArrowFade()
    {
	return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_fade.png");
    }


}
