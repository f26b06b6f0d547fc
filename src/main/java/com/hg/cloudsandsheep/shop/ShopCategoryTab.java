/*
 * Draws one category tab of the shop as a frame sprite that shows the tab as selected, as having
 * no new items, or as having new items, with a two-sprite count of new items and a category icon
 * on top. init must run before any other method, because it builds the frame and count sprites,
 * refreshes the count and adds the icon. setActive and setInactive switch between the selected
 * look and the count look. onEnter restarts the count's pulse and refreshes an unselected tab. The
 * count comes from ItemContainer's list for slotIndex, and ShopGui.showNumber turns it into digit
 * frames.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.shop.ItemContainer.CategoryInfo;

import java.util.ArrayList;

/**
 * Shop category tab showing a selected, empty or filled frame plus an icon picked by slotIndex. The
 * sprites are created in init, so the other methods need init to have run first.
 */
public class ShopCategoryTab extends CCNode
{
    private ShopGui listener;
    private ShopFrameSupply frames;
    private CCSpriteFrame selectedFrame;
    private CCSpriteFrame emptyFrame;
    private CCSpriteFrame filledFrame;

    private CCSprite frameSprite;
    private CCSprite leftArrow;
    private CCSprite rightArrow;
    private CCSprite iconSprite;

    private float iconX = 30.0f;
    private float iconY = 34.0f;
    private float offsetX = 2.0f;

    private int slotIndex;

    private boolean selected = false;
    
    public ShopCategoryTab(ShopGui slotListener, ShopFrameSupply frames, int index)
    {
	super();

	listener = slotListener;
	this.frames = frames;
	slotIndex = index;
    }

    /**
     * With zero new items, both count sprites are hidden and the empty frame is shown. Otherwise
     * the filled frame appears and showNumber sets the digits: 42 gives 4 on leftArrow and 2 on
     * rightArrow, 7 gives the plus frame then 7, and anything over 99 gives 9 and 9.
     */
    private void refresh(ShopGui slotListener)
    {
	int number = countNewItems();
	if (number <= 0) {
	    frameSprite.setDisplayFrame(emptyFrame);
	    leftArrow.setVisible(false);
	    rightArrow.setVisible(false);
	} else {
	    frameSprite.setDisplayFrame(filledFrame);
	    leftArrow.setVisible(true);
	    rightArrow.setVisible(true);
	    slotListener.showNumber(leftArrow, rightArrow, number);
	}
    }
    
    /**
     * The items of this tab's category that were unlocked since the shop last showed them.
     */
    private int countNewItems()
    {
	int number = 0;
	// A null list, for an index ItemContainer does not know, counts as zero new items.
	ArrayList<CategoryInfo> list = ItemContainer.getInstance().getItemsFor(slotIndex);
	if (list != null) {
	    for (CategoryInfo info : list) {
		if (info.item.isNewlyUnlocked())
		    number++;
	    }
	}
	return number;
    }

    public void addIcon()
    {
	// create the appropriate icon
	CCSpriteFrame icon = frames.defaultFrame();
	// Index 1 is items, 2 seeds, 3 buildings and 4 money; any other index keeps the empty default
	// frame.
	switch (slotIndex) {
	case 1:
	    icon = frames.itemsTabIcon();
	    break;
	case 3:
	    icon = frames.buildingsTabIcon();
	    break;
	case 2:
	    icon = frames.seedsTabIcon();
	    break;
	case 4:
	    icon = frames.moneyTabIcon();
	    break;
	}
	iconSprite = CCSprite.spriteWithSpriteFrame(icon);
	// An unselected tab's icon sits offsetX further right, at x 32 instead of 30. Its z of 2 keeps
	// it above the count sprites, which are added at the default z.
	iconSprite.setPosition(selected ? iconX : iconX + offsetX, iconY);
	frameSprite.addChild(iconSprite, 2);
    }

    public void setActive()
    {
	// The guard keeps a repeated call from redoing the swap; the selected tab never shows a count.
	if (selected)
	    return;
	selected = true;
	frameSprite.setDisplayFrame(selectedFrame);
	iconSprite.setPosition(iconX, iconY);
	leftArrow.setVisible(false);
	rightArrow.setVisible(false);
    }

    public void setInactive()
    {
	if (!selected)
	    return;
	selected = false;
	iconSprite.setPosition(iconX + offsetX, iconY);
	// refresh puts back the empty or filled frame and the count that setActive hid.
	refresh(listener);
    }

    @Override
    public void init()
    {
	super.init();

	// retrieve the frames
	selectedFrame = frames.tab1Frame();
	emptyFrame = frames.tab2Frame();
	filledFrame = frames.tab3Frame();

	frameSprite = CCSprite.spriteWithSpriteFrame(emptyFrame);
	frameSprite.setAnchorPoint(1, 1);
	addChild(frameSprite, 1);

	// Both count sprites start as the empty frame until showNumber swaps in digits. leftArrow's
	// right edge sits at x 13 and rightArrow's left edge at x 11, so the two digits sit side by
	// side around x 12.
	leftArrow = CCSprite.spriteWithSpriteFrameName("empty.png");
	leftArrow.setAnchorPoint(1, 0.5f);
	rightArrow = CCSprite.spriteWithSpriteFrameName("empty.png");
	rightArrow.setAnchorPoint(0, 0.5f);
	leftArrow.setPosition(13, 34);
	rightArrow.setPosition(11, 34);
	leftArrow.setVisible(false);
	rightArrow.setVisible(false);
	frameSprite.addChild(leftArrow);
	frameSprite.addChild(rightArrow);

	selected = false;
	
	refresh(listener);
	
	addIcon();
    }
    
    @Override
    public void onEnter()
    {
	super.onEnter();

	// Stopping first keeps a second onEnter from stacking another endless pulse on each sprite.
	leftArrow.stopAllActions();
	rightArrow.stopAllActions();

	// pulse the arrows to catch the eye
	CCActionInterval.CCScaleTo sc1 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,
								      0.3f, 1.2f);
	CCActionInterval.CCScaleTo sc2 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,
								      0.3f, 0.8f);
	CCActionInterval.CCScaleTo sc3 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,
								      0.3f, 1.2f);
	CCActionInterval.CCScaleTo sc4 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,
								      0.3f, 0.8f);
	// Each count sprite gets its own actions, since one action instance can run on only one node.
	// Each cycle scales to 1.2 and then to 0.8, taking 0.3 s for each step and 0.6 s in all.
	CCActionInterval.CCSequence seq1 = CCActionInterval.CCSequence.actions(sc1, sc2);
	CCActionInterval.CCSequence seq2 = CCActionInterval.CCSequence.actions(sc3, sc4);
	CCAction.CCRepeatForever rep1 = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
									 seq1);
	CCAction.CCRepeatForever rep2 = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
									 seq2);

	leftArrow.runAction(rep1);
	rightArrow.runAction(rep2);

	// An unselected tab recounts on entry, so it picks up items that were unlocked while it was
	// off screen.
	if (!selected)
	    refresh(listener);
    }
}
