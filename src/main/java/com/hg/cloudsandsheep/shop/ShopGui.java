package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer.CategoryInfo;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.config.ItemCell;
import app.config.ShopTooltipNode;
import app.config.ShopTutorialScene;

/**
 * Shop overlay shown in a pushed ShopTutorialScene. It handles taps on its close icon and
 * persists the tutorial step (savedValue) and whether it finished (savedFlag).
 */
public class ShopGui extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate, IPastureObject {
	private ItemCell itemShelf;
	private ShopCategorySelect countBar;
	private float offsetY;
	public float mShopPaddingLeft = 100;
	public float rightWidth = 80;
	private int savedValue = 0;
	private boolean savedFlag = false;
	private int iconState = 0;
	private CCSpriteFrame[] digitFrames = null;
	private ShopFrameSupply shopConfig;
	public PastureScene mScene;
	private CCSprite edgeSprite;
	private float usableWidth;

	public ShopTooltipNode tutorialNode;
	private CCSprite iconSprite;
	private float offsetX;
	private CCSprite backgroundSprite;
	private int touchState = 0;
	/** The item to show once the shop is entered (startWithItem before the scene runs). */
	private ShopItem mStartItem = null;

	public ShopGui(PastureScene layer, ShopFrameSupply sf) {
		shopConfig = sf;
		mScene = layer;
		usableWidth = 0;
		// Screens at 4:3 or narrower get 60/60 margins. For example, 1024x768 qualifies because
		// 1024 <= 768*4/3.
		if (mScene.getViewPortSize().width <= mScene.getViewPortSize().height * 4 / 3) {
			mShopPaddingLeft = 60;
			rightWidth = 60;
		}
	}
	
	/**
	 * The quick bar and hud nodes are retained before being detached without cleanup, so they
	 * survive the scene pop and can be re-added to the pasture at z 90 and 100.
	 */
	private void restoreScene() {
		setVisible(false);
		this.removeFromParentAndCleanup(true);
		mScene.qBar.retain();
		mScene.qBar.removeFromParentAndCleanup(false);
		CCDirector.sharedDirector().popScene();
		mScene.qBar.selectSlot(mScene.qBar.getSelectedIndex());
		mScene.addChild(mScene.qBar, 90);
		CCNode n = mScene.hud;
		n.retain();
		n.removeFromParentAndCleanup(false);
		mScene.addChild(n, 100);
	}

	private void buildBackground() {
		// Screen width minus both margins and two 25-unit tiles. For example, 800 - 100 - 80 - 50
		// = 570.
		usableWidth = mScene.getViewPortSize().width - mShopPaddingLeft - rightWidth - 2
		* 25;
		backgroundSprite = CCSprite.spriteWithSpriteFrameName("shop_bg1.png");
		addChild(backgroundSprite, 1);
		backgroundSprite.setAnchorPoint(0f, 0f);
		backgroundSprite.setPosition(0f, 0f);
		// Whole 25-unit tiles from x=25 up to usableWidth, then one scaled filler to reach
		// usableWidth+25. With 570, tiles run 25..550, the filler sits at 575 with scaleX
		// (595-575)/25 = 0.8, and the edge lands at 595. At 25 or less there are no tiles and the
		// scale is usableWidth/25.
		float offsetX = 1 * 25;
		while (offsetX < usableWidth) {
			CCSprite sprite = CCSprite.spriteWithSpriteFrameName("shop_bg2.png");
			sprite.setAnchorPoint(0f, 0f);
			sprite.setPosition(offsetX, 0f);
			addChild(sprite, -1);
			offsetX += 25.0f;
		}
		CCSprite fillerSprite = CCSprite.spriteWithSpriteFrameName("shop_bg2.png");
		fillerSprite.setAnchorPoint(0f, 0f);
		fillerSprite.setPosition(offsetX, 0f);
		fillerSprite.setScaleX(((usableWidth + 25.0f) - offsetX) / 25.0f);
		addChild(fillerSprite, -1);
		
		edgeSprite = CCSprite.spriteWithSpriteFrameName("shop_bg3.png");
		addChild(edgeSprite, 1);
		edgeSprite.setAnchorPoint(0f, 0f);
		edgeSprite.setPosition((usableWidth + 25.0f), 0f);

		iconSprite = CCSprite.spriteWithSpriteFrameName("shop_bg4.png");
		addChild(iconSprite, 3);
		iconSprite.setAnchorPoint(0.5f, 0.5f);
		iconSprite.setPosition((usableWidth + 25.0f)+ 0.5f * iconSprite.contentSize().width, 0.5f * iconSprite.contentSize().height + 200.25f);
		
		CCSprite overlaySprite = CCSprite.spriteWithSpriteFrameName("shop_bg4_x.png");
		overlaySprite.setPosition(0.5f * iconSprite.contentSize().width, 0.5f * iconSprite.contentSize().height + 4.5f);
		iconSprite.addChild(overlaySprite, 1);
		
		itemShelf = new ItemCell(this, shopConfig, (usableWidth + 25.0f) - 25f);
		itemShelf.init();
		addChild(itemShelf, 4);
		itemShelf.setAnchorPoint(0.0f, 0.0f);
		itemShelf.setPosition(25.0f, 25.0f);

	}

	/**
	 * Shows a value as two digit sprites. Frames are looked up once and cached, and index 10 is
	 * the plus frame. Examples: 42 shows 4,2; 7 shows plus,7; 150 shows 9,9. Value must be
	 * non-negative, or the index goes negative.
	 */
	public void showNumber(CCSprite tens, CCSprite ones, int value) {
		if (digitFrames == null) {
			String[] frameNames = { "bar_shopicon_new0.png",
					"bar_shopicon_new1.png", "bar_shopicon_new2.png",
					"bar_shopicon_new3.png", "bar_shopicon_new4.png",
					"bar_shopicon_new5.png", "bar_shopicon_new6.png",
					"bar_shopicon_new7.png", "bar_shopicon_new8.png",
					"bar_shopicon_new9.png", "bar_shopicon_newplus.png" 
							};
			digitFrames = new CCSpriteFrame[11];
			for (int i = 0; i < frameNames.length; i++) {
				digitFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName(frameNames[i]);
			}
		}
		if (value > 99) {
			tens.setDisplayFrame(digitFrames[9]);
			ones.setDisplayFrame(digitFrames[9]);
		} else {
			tens.setDisplayFrame(value < 10 ? digitFrames[10]
					: digitFrames[value / 10]);
			ones.setDisplayFrame(digitFrames[value % 10]);
		}
	}

	/**
	 * No-op while the pasture is the running scene, meaning the shop is not pushed.
	 */
	public void closePopup() {
		if (CCDirector.sharedDirector().runningScene() == this.mScene) {
			return;
		}
		if (tutorialNode != null) {
			restoreScene();
			// Records the popup's step and completion. The popup node is only removed once done,
			// and savedFlag=true stops openShop from recreating it.
			savedValue = tutorialNode.getStep();
			tutorialNode.removeTooltip(savedValue);
			savedFlag = tutorialNode.isDone();
			if (savedFlag) {
				CCTouchDispatcher.sharedDispatcher().removeDelegate(tutorialNode);
				tutorialNode.removeFromParentAndCleanup(true);
			}
		} else {
			savedFlag = true;
			restoreScene();
		}
	}

	public ShopCategorySelect getCategorySelect() {
		return countBar;
	}

	/** The shop's left edge, which holds the category tabs. */
	public CCSprite getLeftPart() {
		return backgroundSprite;
	}
	
	public boolean isIconHidden() {
		return iconState == 1;
	}

	public boolean isShowing() {
		if ((parent() != null) && visible()) {
			return true;
		}
		return false;
	}

	/**
	 * Only an available market item on the shelf is paid for, through the store.
	 */
	public void collectItem() {
		ShopItem item = itemShelf.getItem();
		if ((item instanceof ShopMarketItem)
				&& item.isAvailable()) {
			ShopMarketItem citem = (ShopMarketItem) item;
			citem.requestPayment(mScene.getMain());
			refreshItems();
		}
	}

	/**
	 * The selected item tapped again: a market item is paid for; an item the player can have
	 * (available, price at most the happy points) is taken into the quick bar's shop slot and
	 * the shop closes, so that it can be used on the pasture.
	 */
	public void onDoubleTapItem(CategoryInfo event) {
		ShopItem item = event.item;
		// Type 4 items are collected; items the player can have close the shop.
		if (item.mControlType == 4) {
			collectItem();
		} else {
			if (item.isAvailable() && item.getPrice() <= mScene.hud.getHappyPoints()) {
				Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_SELECT, false, null, 1.0f, 0.5f, 90);
				mScene.qBar.setShopAccessItem(item);
				mScene.qBar.selectSlot(0);
				closePopup();
			} else {
				Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_CANNOT_BUY, false, null, 1.0f, 0.5f, 90);
			}
		}
	}

	public void refreshItems() {
		itemShelf.reload();
	}

	/**
	 * A market item's price or ownership changed: the shown items and the open item are
	 * refreshed.
	 */
	public void onMarketChange() {
		countBar.triggerOnChange();
		refreshItems();
	}

	/**
	 * The categories changed (the market came in): the tabs are built anew.
	 */
	public void reinitTabs() {
		getLeftPart().removeAllChildrenWithCleanup(true);
		countBar.reinitTabs();
	}

	/**
	 * Does nothing if the shop scene is already running. The bar is attached to the pasture only
	 * once, and the popup is rebuilt from savedValue unless savedFlag marks it finished.
	 */
	public void openShop() {
		if (CCDirector.sharedDirector().runningScene() instanceof ShopTutorialScene) {
			return;
		}
		if (parent() == null) {
			mScene.addChild(this, 255);
		}
		if (tutorialNode != null) {
			CCTouchDispatcher.sharedDispatcher().removeDelegate(tutorialNode);
			tutorialNode.removeFromParentAndCleanup(true);
		}
		if (!savedFlag) {
			tutorialNode = new ShopTooltipNode(mScene, savedValue);
			tutorialNode.init();
			addChild(tutorialNode, 1000);
		}
		setVisible(true);
		ShopTutorialScene scene = new ShopTutorialScene(this);
		scene.init();
		CCDirector.sharedDirector().pushScene(scene);
	}

	
	
	
	/**
	 * Reads an int then a boolean, the order write writes. Data shorter than 5 bytes throws
	 * EOFException.
	 */
	@Override
	public boolean read(DataInputStream dis) throws IOException {
		savedValue = dis.readInt();
		savedFlag = dis.readBoolean();
		return true;
	}

	/**
	 * 5 bytes: big-endian int savedValue, then one boolean byte.
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		dos.writeInt(savedValue);
		dos.writeBoolean(savedFlag);
	}

	@Override
	public int getSaveKey() {
		return SaveGame.KEY_SHOPGUI;
	}

	@Override
	public CGPoint getScreenPosition() {
		return position;
	}

	@Override
	public CGSize getSizeOnScreen() {
		return contentSize();
	}

	@Override
	public void forcePositionUpdate() {
	}

	/**
	 * Shows a shop item: the panel shows it, it is no longer new, and an item for the pasture
	 * becomes the quick bar's shop item.
	 */
	public void setItem(CategoryInfo event) {
		itemShelf.setItem(event.item);
		ShopItem item = event.item;
		item.clearNewlyUnlocked();
		if (item.mControlType != 4) {
			mScene.qBar.setShopAccessItem(event.item);
		}
	}

	public void hideItems() {
		if (iconState != 1) {
			iconState = 1;
			itemShelf.setVisible(false);
		}
	}

	public void showItems() {
		if (iconState != 0) {
			iconState = 0;
			itemShelf.setVisible(true);
		}
	}

	/**
	 * Marks the popup finished, so openShop adds none.
	 */
	public void setDefaultState() {
		savedValue = 5;
		savedFlag = true;
	}

	/**
	 * Selects an item in the shop (its category comes up). Before the shop has been entered the
	 * item waits for onEnter, when the category select knows its tabs.
	 */
	public void startWithItem(ShopItem item) {
		if (item == null) {
			// An item that is not listed (the market items before the store is known).
			return;
		}
		if (CCDirector.sharedDirector().runningScene() instanceof ShopTutorialScene && countBar.parent() != null
				&& visible()) {
			countBar.setSelectedItem(item);
			setItem(item.info);
		} else {
			mStartItem = item;
		}
	}

	/**
	 * Centres vertically in the height left after the HUD, 231 and 2*11. For example, 480 - 100 -
	 * 231 - 22 = 127, giving y 63.5, clamped at 0. init repeats this calculation.
	 */
	public void updatePosition() {
		float offsetY = (mScene.getViewPortSize().height
				- mScene.hud.getHeight()
				- 231
				- 11 * 2);
		if (offsetY < 0)
			offsetY = 0;
		this.offsetY = offsetY / 2;
		setPosition(this.offsetX, this.offsetY);
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (!visible()) {
			return false;
		}
		// One press at a time: touchState is 1 from a hit in ccTouchBegan until ccTouchEnded.
		if (touchState != 0) {
			return false;
		}
		CGPoint touchLocation = touch.locationInView();
		CGPoint p = CCDirector.sharedDirector().convertToGL(touchLocation);
		CGPoint ap = iconSprite.anchorPoint();
		CGPoint inPos = iconSprite.position;
		// touch area of the shop icon
		float w = 43;
		float h = 45;
		float a = inPos.x + offsetX - ap.x * w;
		float b = a + w; 
		float c = inPos.y + offsetY - ap.y * h;
		float d = c + h; 
		if (((c <= p.y) && (p.y <= d) &&  ((a <= p.x) && (p.x <= b))))
		{
			touchState = 1;
			HapticLayer.getInstance().playDefaultButton();
			return true;
		}
		return false;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancel only clears the press; it does not close the shop.
		touchState = 0;
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		CGPoint touchLocation = touch.locationInView();
		CGPoint p = CCDirector.sharedDirector().convertToGL(touchLocation);
		CGPoint ap = iconSprite.anchorPoint();
		CGPoint inPos = iconSprite.position;
		float w = 43;
		float h = 45;
		float a = inPos.x + offsetX - ap.x * w;
		float b = a + w; 
		float c = inPos.y + offsetY - ap.y * h;
		float d = c + h; 
		if (((c <= p.y) && (p.y <= d) &&  ((a <= p.x) && (p.x <= b))))
		{
			// A tap needs both begin and end inside the box.
			if (touchState == 1) {
				HapticLayer.getInstance().playDefaultButton();
				if (iconState == 0 || iconState == 1) {
					mScene.qBar.selectSlot(-1);
					closePopup();
				}
			}
		}
		// Cleared wherever the touch ends.
		touchState = 0;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
	}

	/**
	 * Must run after the constructor, which may narrow mShopPaddingLeft, and before the node enters a
	 * scene, since onEnter uses countBar. Touches are registered at priority -10 and swallowed
	 * when claimed.
	 */
	@Override
	public void init() {
		super.init();
		setVisible(false);
		offsetX = mShopPaddingLeft;

		offsetY = 25.0f;
		float offsetY = (mScene.getViewPortSize().height
				- mScene.hud.getHeight()
				- 231
				- 11 * 2);
		if (offsetY < 0)
			offsetY = 0;
		this.offsetY = offsetY / 2;
		setPosition(offsetX, this.offsetY);
		buildBackground();
		// Needs usableWidth, so it must come after buildBackground.
		countBar = new ShopCategorySelect(this, shopConfig, usableWidth + 12.5f);
		countBar.init();
		addChild(countBar, 2);
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -10,
				true);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		countBar.triggerOnChange();
		if (mStartItem != null) {
			countBar.setSelectedItem(mStartItem);
			setItem(mStartItem.info);
			mStartItem = null;
		}
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void update(float dt) {
		mScene.hud.tick(dt);
	}
}
