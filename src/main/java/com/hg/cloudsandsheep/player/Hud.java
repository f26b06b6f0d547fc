package com.hg.cloudsandsheep.player;

import android.content.Context;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ItemContainer.CategoryInfo;
import com.hg.cloudsandsheep.shop.ShopItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The pasture's head-up display: the player's happy points (top left), the shop button with the
 * count of newly unlocked items and the shop bubble (top right). Happy points are earned in the
 * game, bought in the store (the preferences hold the stars bought for each pasture) and spent
 * in the shop; they are saved with the pasture.
 */
public class Hud extends CCNode implements CCTargetedTouchDelegate, IPastureObject {

	/** Height of the bar at the top of the screen that the hud takes. */
	private static final float HEIGHT = 50f;
	private static final float MARGIN = 8f;
	private static final int FONT_SIZE = 22;
	/** The shown count runs after the real one at this many points per second, at least. */
	private static final float COUNT_SPEED = 20f;
	private static final int TOUCH_PRIORITY = -30;
	/** The preferences key (plus the pasture id) of the stars bought for a pasture. */
	private static final String PREFS_BOUGHT_STARS = "TutorialValue";
	/** Seconds between two looks of the shop's items at the pasture (unlocks, prices). */
	private static final float ITEM_CHECK_INTERVAL = 1f;

	private PastureScene mScene;
	private int mHappyPoints = 0;
	/** Bought stars (from the preferences) already added to mHappyPoints. */
	private int mBoughtPoints = 0;
	private float mShownPoints = 0f;

	private CCSprite mPointsIcon;
	private LabelTTF mPointsLabel;
	private CCSprite mShopButton;
	private CCSprite mNewTens;
	private CCSprite mNewOnes;
	private ShopBubble mShopBubble;
	private ShopBubbleFree mShopBubbleFree;
	private ShopBubbleSupersonic mShopBubbleSupersonic;
	private boolean mShopButtonPressed = false;
	private float mItemCheckTime = 0f;

	public Hud(PastureScene scene) {
		mScene = scene;
	}

	@Override
	public void init() {
		super.init();
		CGSize size = mScene.getViewPortSize();

		mPointsIcon = CCSprite.spriteWithSpriteFrameName("bar_happypoints.png");
		mPointsIcon.setAnchorPoint(0f, 0.5f);
		mPointsIcon.setPosition(MARGIN, size.height - 0.5f * HEIGHT);
		addChild(mPointsIcon, 1);

		mPointsLabel = LabelTTF.labelWithString("0", mScene.constants.fontBold, FONT_SIZE, new ccColor3B(0, 0, 0));
		mPointsLabel.setAnchorPoint(0f, 0.5f);
		mPointsLabel.setPosition(MARGIN + mPointsIcon.contentSize().width + 4f, size.height - 0.5f * HEIGHT);
		addChild(mPointsLabel, 2);

		mShopButton = CCSprite.spriteWithSpriteFrameName("bar_shopicon1.png");
		mShopButton.setAnchorPoint(1f, 1f);
		mShopButton.setPosition(size.width - MARGIN, size.height - 4f);
		addChild(mShopButton, 1);

		mNewTens = CCSprite.spriteWithSpriteFrameName("empty.png");
		mNewTens.setAnchorPoint(1f, 0.5f);
		mNewTens.setPosition(14f, 14f);
		mShopButton.addChild(mNewTens, 1);
		mNewOnes = CCSprite.spriteWithSpriteFrameName("empty.png");
		mNewOnes.setAnchorPoint(0f, 0.5f);
		mNewOnes.setPosition(12f, 14f);
		mShopButton.addChild(mNewOnes, 1);

		// The bubbles hang from their top right corner, left of the shop button.
		mShopBubble = new ShopBubble(mScene);
		mShopBubble.setPosition(size.width - MARGIN - mShopButton.contentSize().width, size.height - 10f);
		addChild(mShopBubble, 5);
		mShopBubbleFree = new ShopBubbleFree(mScene);
		mShopBubbleFree.setPosition(mShopBubble.position.x, mShopBubble.position.y);
		addChild(mShopBubbleFree, 5);
		mShopBubbleSupersonic = new ShopBubbleSupersonic(mScene);
		mShopBubbleSupersonic.setPosition(mShopBubble.position.x, mShopBubble.position.y);
		addChild(mShopBubbleSupersonic, 5);
	}

	public float getHeight() {
		return HEIGHT;
	}

	// ----------------------- happy points ------------------------- //

	public int getHappyPoints() {
		return mHappyPoints;
	}

	public void addHappyPoints(int points) {
		mHappyPoints += points;
		onPointsChanged();
	}

	/** Never below zero. */
	public void subtractHappyPoints(int points) {
		mHappyPoints = Math.max(0, mHappyPoints - points);
		onPointsChanged();
	}

	/**
	 * Adds the stars bought for this pasture since the last call: the store adds them to the
	 * preferences (ItemPackMoney), the hud to the happy points.
	 */
	public void updateBoughtHappyPoints() {
		int bought = mScene.getMain().getPreferences(Context.MODE_PRIVATE)
				.getInt(PREFS_BOUGHT_STARS + mScene.getPastureId(), 0);
		if (bought > mBoughtPoints) {
			mHappyPoints += bought - mBoughtPoints;
		}
		mBoughtPoints = bought;
		onPointsChanged();
	}

	private void onPointsChanged() {
		if (mScene.qBar != null) {
			mScene.qBar.refreshDisplays();
		}
	}

	/**
	 * Runs the shown count after the real one and keeps the shop button's state.
	 */
	public void tick(float dt) {
		if (mShownPoints != mHappyPoints) {
			float step = Math.max(COUNT_SPEED, 2f * Math.abs(mHappyPoints - mShownPoints)) * dt;
			if (mShownPoints < mHappyPoints) {
				mShownPoints = Math.min(mHappyPoints, mShownPoints + step);
			} else {
				mShownPoints = Math.max(mHappyPoints, mShownPoints - step);
			}
			mPointsLabel.setString(Integer.toString(Math.round(mShownPoints)));
		}
	}

	/**
	 * Lets the shop's items look at the pasture, and shows the shop button when the flock may use
	 * the shop, with the count of newly unlocked items on it.
	 */
	public void refresh() {
		ItemContainer.getInstance().onChange(mScene);
		mShopButton.setVisible(mScene.flockPermissions.getPermissionShopIcon());
		int newItems = 0;
		ArrayList<CategoryInfo> list;
		for (int category = 1; category <= 3; category++) {
			list = ItemContainer.getInstance().getItemsFor(category);
			if (list != null) {
				for (CategoryInfo info : list) {
					if (info.item.isNewlyUnlocked()) {
						newItems++;
					}
				}
			}
		}
		mNewTens.setVisible(newItems > 0);
		mNewOnes.setVisible(newItems > 0);
		if (newItems > 0) {
			mScene.shopGui.showNumber(mNewTens, mNewOnes, newItems);
		}
		mScene.qBar.refreshDisplays();
	}

	// ----------------------- shop ------------------------- //

	public boolean isShopBubbleVisible() {
		return mShopBubble.visible() || mShopBubbleFree.visible();
	}

	/**
	 * Points the player to the shop: to the free stars when the offer wall is on offer, else to
	 * the star bundles.
	 */
	public void showShopBubble() {
		if (isShopBubbleVisible()) {
			return;
		}
		ShopItem wall = ItemContainer.getInstance().getItemById(1020);
		if (wall != null) {
			wall.onChange(mScene);
		}
		if (wall != null && wall.isAvailable()) {
			mShopBubbleFree.show();
		} else {
			mShopBubble.show();
		}
	}

	/**
	 * Opens the shop on the quick bar's shop item.
	 */
	public void openShop() {
		mScene.qBar.selectSlot(0);
		ShopItem selectedItem = mScene.qBar.getShopAccessItem();
		mScene.shopGui.getCategorySelect().setOldSelectedItemAny(selectedItem.getId());
		mScene.shopGui.openShop();
		mScene.shopGui.startWithItem(selectedItem);
	}

	private boolean isOnShopButton(CGPoint p) {
		if (!mShopButton.visible()) {
			return false;
		}
		CGPoint local = mShopButton.convertToNodeSpace(p);
		CGSize size = mShopButton.contentSize();
		return local.x >= 0 && local.y >= 0 && local.x <= size.width && local.y <= size.height;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		// The shop button works on the pasture; the shop shows the hud without it.
		if (CCDirector.sharedDirector().runningScene() == mScene && isOnShopButton(p)) {
			mShopButtonPressed = true;
			mShopButton.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bar_shopicon2.png"));
			HapticLayer.getInstance().playDefaultButton();
			return true;
		}
		return false;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		mShopButton.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bar_shopicon1.png"));
		if (mShopButtonPressed && isOnShopButton(p)) {
			openShop();
		}
		mShopButtonPressed = false;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		mShopButtonPressed = false;
		mShopButton.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bar_shopicon1.png"));
	}

	// ----------------------- life cycle ------------------------- //

	/**
	 * Stars bought while the pasture was not shown are added when it comes back.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, TOUCH_PRIORITY, true);
		updateBoughtHappyPoints();
		mShownPoints = mHappyPoints;
		mPointsLabel.setString(Integer.toString(mHappyPoints));
		refresh();
		scheduleUpdate();
		mScene.getMain().supersonic.registerObserver(mShopBubbleSupersonic.getObserverInstance());
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		mScene.getMain().supersonic.unregisterObserver(mShopBubbleSupersonic.getObserverInstance());
		unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void update(float dt) {
		tick(dt);
		mShopBubble.update(dt);
		mShopBubbleFree.update(dt);
		mShopBubbleSupersonic.update(dt);
		mItemCheckTime += dt;
		if (mItemCheckTime >= ITEM_CHECK_INTERVAL) {
			mItemCheckTime = 0f;
			refresh();
		}
	}

	// ----------------------- saving ------------------------- //

	@Override
	public int getSaveKey() {
		return SaveGame.KEY_HAPPYPOINTS;
	}

	/**
	 * The happy points, then the bought stars they hold.
	 */
	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(mHappyPoints);
		stream.writeInt(mBoughtPoints);
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		mHappyPoints = stream.readInt();
		mBoughtPoints = stream.readInt();
		mShownPoints = mHappyPoints;
		return true;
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
}
