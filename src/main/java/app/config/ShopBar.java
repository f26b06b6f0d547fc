package app.config;

import app.game.GameWorld;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Shop overlay shown in a pushed ShopTutorialScene. It handles taps on the shop icon and persists
 * the popup step (savedValue) and whether it finished (savedFlag).
 */
public class ShopBar extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	private ItemCell itemShelf;
	private CountBar countBar;
	private float offsetY;
	float leftWidth = 100;
	float rightWidth = 80;
	private int savedValue = 0;
	private boolean savedFlag = false;
	private int iconState = 0;
	private CCSpriteFrame[] digitFrames = null;
	private ShopSpriteFrames shopConfig;
	protected GameWorld gameLayer;
	private CCSprite edgeSprite;
	private float usableWidth;

	ShopTooltipNode shopPopup;
	private CCSprite iconSprite;
	private float offsetX;
	private CCSprite backgroundSprite;
	private int touchState = 0;

	public ShopBar(GameWorld layer, ShopSpriteFrames sf) {
		shopConfig = sf;
		gameLayer = layer;
		usableWidth = 0;
		// Screens at 4:3 or narrower get 60/60 margins. For example, 1024x768 qualifies because
		// 1024 <= 768*4/3.
		if (gameLayer.getScreenSize().width <= gameLayer.getScreenSize().height * 4 / 3) {
			leftWidth = 60;
			rightWidth = 60;
		}
	}
	
	/**
	 * The hud and overlay nodes are retained before being detached without cleanup, so they
	 * survive the scene pop and can be re-added to gameLayer at z 90 and 100.
	 */
	private void restoreScene() {
		setVisible(false);
		this.removeFromParentAndCleanup(true);
		gameLayer.hud.getNode().retain();
		gameLayer.hud.getNode().removeFromParentAndCleanup(false);
		CCDirector.sharedDirector().popScene();
		gameLayer.hud.setSelection(gameLayer.hud.getSelection());
		gameLayer.addChild(gameLayer.hud.getNode(), 90);
		CCNode n = gameLayer.overlay.getNode();
		n.retain();
		n.removeFromParentAndCleanup(false);
		gameLayer.addChild(n, 100);
	}

	private void buildBackground() {
		// Screen width minus both margins and two 25-unit tiles. For example, 800 - 100 - 80 - 50
		// = 570.
		usableWidth = gameLayer.getScreenSize().width - leftWidth - rightWidth - 2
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
	void showNumber(CCSprite tens, CCSprite ones, int value) {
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
	 * No-op while gameLayer is the running scene, meaning the shop is not pushed.
	 */
	public void closePopup() {
		if (CCDirector.sharedDirector().runningScene() == this.gameLayer) {
			return;
		}
		if (shopPopup != null) {
			restoreScene();
			// Records the popup's step and completion. The popup node is only removed once done,
			// and savedFlag=true stops openShop from recreating it.
			savedValue = shopPopup.getStep();
			shopPopup.dismissStep(savedValue);
			savedFlag = shopPopup.isDone();
			if (savedFlag)
				shopPopup.removeFromParentAndCleanup(true);
		} else {
			savedFlag = true;
			restoreScene();
		}
	}

	public CountBar getCountBar() {
		return countBar;
	}

	public CCSprite getBackgroundSprite() {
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
	 * Only an active CollectibleItem on the shelf is collected.
	 */
	public void collectItem() {
		ItemData2 item = itemShelf.getItem();
		if ((item instanceof CollectibleItem)
				&& item.active) {
			CollectibleItem citem = (CollectibleItem) item;
			citem.collect(gameLayer.getGameState());
			refreshItems();
		}
	}

	public void onItemEvent(Achievements.ItemEvent event) {
		ItemData2 item = event.item;
		// Type 4 items are collected; placeable items close the shop.
		if (item.type == 4) {
			collectItem();
		} else {
			if (item.isPlaceable()) {
				closePopup();
			}
		}
	}

	public void refreshItems() {
		itemShelf.reload();
	}

	/**
	 * Does nothing if the shop scene is already running. The bar is attached to gameLayer only
	 * once, and the popup is rebuilt from savedValue unless savedFlag marks it finished.
	 */
	public void openShop() {
		if (CCDirector.sharedDirector().runningScene() instanceof ShopTutorialScene) {
			return;
		}
		if (parent() == null) {
			gameLayer.addChild(this, 255);
		}
		if (shopPopup != null) {
			shopPopup.removeFromParentAndCleanup(true);
		}
		if (!savedFlag) {
			shopPopup = new ShopTooltipNode(gameLayer, savedValue);
			shopPopup.init();
			addChild(shopPopup, 1000);
		}
		setVisible(true);
		ShopTutorialScene scene = new ShopTutorialScene(this);
		scene.init();
		CCDirector.sharedDirector().pushScene(scene);
	}

	
	
	
	/**
	 * Reads an int then a boolean, the order saveState writes. Data shorter than 5 bytes throws
	 * EOFException.
	 */
	public void loadState(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		savedValue = dis.readInt();
		savedFlag = dis.readBoolean();
	}

	public void updateCounter() {
		countBar.refresh();
	}

	public void reset() {
		savedValue = 0;
		savedFlag = false;
	}

	/**
	 * 5 bytes: big-endian int savedValue, then one boolean byte.
	 */
	public byte[] saveState() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(savedValue);
		dos.writeBoolean(savedFlag);
		byte[] byteArray = baos.toByteArray();
		return byteArray;
	}

	public void onItemChanged(Achievements.ItemEvent event) {
		itemShelf.setItem(event.item);
		ItemData2 item = event.item;
		if (item.type != 4) {
			if (item.isPlaceable()) {
				gameLayer.hud.selectItem(event.item);
			}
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

	public void onItemAdded(ItemData2 item) {
		itemShelf.setItem(item);
		countBar.addItem(item);
	}

	/**
	 * Centres vertically in the height left after the HUD, 231 and 2*11. For example, 480 - 100 -
	 * 231 - 22 = 127, giving y 63.5, clamped at 0. init repeats this calculation.
	 */
	public void updatePosition() {
		float offsetY = (gameLayer.getScreenSize().height
				- gameLayer.getHudHeight()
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
			HapticLayer.getInstance().playTouchFeedback();
			return true;
		}
		return false;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancel counts as an end, so a cancel inside the box still closes the shop.
		ccTouchEnded(touch);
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
				HapticLayer.getInstance().playTouchFeedback();
				if (iconState == 0 || iconState == 1) {
					gameLayer.hud.setSelection(-1);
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
	 * Must run after the constructor, which may narrow leftWidth, and before the node enters a
	 * scene, since onEnter uses countBar. Touches are registered at priority -10 and swallowed
	 * when claimed.
	 */
	@Override
	public void init() {
		super.init();
		setVisible(false);
		offsetX = leftWidth;

		offsetY = 25.0f;
		float offsetY = (gameLayer.getScreenSize().height
				- gameLayer.getHudHeight()
				- 231
				- 11 * 2);
		if (offsetY < 0)
			offsetY = 0;
		this.offsetY = offsetY / 2;
		setPosition(offsetX, this.offsetY);
		buildBackground();
		// Needs usableWidth, so it must come after buildBackground.
		countBar = new CountBar(this, shopConfig, usableWidth + 12.5f);
		countBar.init();
		addChild(countBar, 2);
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -10,
				true);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		countBar.onShown();
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void update(float dt) {
		gameLayer.overlay.tick(dt);
	}
}
