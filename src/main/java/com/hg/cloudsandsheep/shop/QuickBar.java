package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer.CategoryInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.config.BoundedDragHandler;
import app.config.NearestTargetDragHandler;
import app.config.NoOpDragListener;

/**
 * The quick bar: a column of item slots at the right edge of the pasture. Slot 0 holds the
 * shop's item (the one last chosen in the shop), the others the items used last, newest first.
 * A selected slot's item is in hand: a touch on the pasture uses it there. An item is also used
 * by dragging it out of its slot onto a sheep or an area.
 */
public class QuickBar extends CCNode implements CCTargetedTouchDelegate, IPastureObject {

	public static final int SLOT_COUNT = 5;
	private static final float SLOT_WIDTH = ShopItemDisplay.SIZE_WIDTH;
	private static final float SLOT_HEIGHT = ShopItemDisplay.SIZE_HEIGHT + 4f;
	/** Room at the top of the column for the hud's shop button. */
	private static final float TOP_OFFSET = 64f;
	private static final float RIGHT_OFFSET = 6f;
	/** A drag within this distance of a screen edge scrolls the pasture. */
	private static final float BORDER_SCROLL_WIDTH = 40f;
	private static final float BORDER_SCROLL_SPEED = 300f;
	private static final int TOUCH_PRIORITY = -20;

	private PastureScene mScene;
	private ShopFrameSupply mFrameSupply;
	private QuickslotItem[] mSlots = new QuickslotItem[SLOT_COUNT];
	private ShopItemDisplay[] mDisplays = new ShopItemDisplay[SLOT_COUNT];
	private int mSelected = -1;

	/** One control scheme per control type, kept with their sprites. */
	private IControlScheme[] mSchemes = new IControlScheme[8];
	private IControlScheme mActiveScheme = null;
	private UITouch mTouch = null;
	private boolean mTouchWasSelected = false;
	private CGPoint mTouchPoint = new CGPoint();
	private CGPoint mPrevPoint = new CGPoint();
	private float mBorderScroll = 0f;

	public QuickBar(PastureScene scene, ShopFrameSupply frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	@Override
	public void init() {
		super.init();
		for (int i = 0; i < SLOT_COUNT; i++) {
			ShopItemDisplay display = ShopItemDisplay.displayWithItem(null, mFrameSupply);
			display.setAnchorPoint(0.5f, 0.5f);
			display.setPosition(getSlotX(), getItemY(i));
			addChild(display, 1);
			mDisplays[i] = display;
		}
		ArrayList<CategoryInfo> items = ItemContainer.getInstance().getItemsFor(1);
		setShopAccessItem(items.get(0).item);
	}

	public PastureScene getScene() {
		return mScene;
	}

	private float getSlotX() {
		return mScene.getViewPortSize().width - RIGHT_OFFSET - 0.5f * SLOT_WIDTH;
	}

	/**
	 * Screen y of a slot's centre; -1 means the selected slot (slot 0 when none is).
	 */
	public float getItemY(int slot) {
		if (slot < 0) {
			slot = Math.max(0, mSelected);
		}
		return mScene.getViewPortSize().height - TOP_OFFSET - (slot + 0.5f) * SLOT_HEIGHT;
	}

	/** Number of slots that hold an item. */
	public int getCount() {
		int count = 0;
		for (QuickslotItem slot : mSlots) {
			if (slot != null) {
				count++;
			}
		}
		return count;
	}

	/** Number of slots shown. */
	public int getVisibleCount() {
		return SLOT_COUNT;
	}

	public int getSelectedIndex() {
		return mSelected;
	}

	/**
	 * Selects a slot (its item is in hand), or none with -1.
	 */
	public void selectSlot(int slot) {
		if (slot < -1 || slot >= SLOT_COUNT || (slot >= 0 && mSlots[slot] == null)) {
			slot = -1;
		}
		mSelected = slot;
		refreshDisplays();
	}

	public ShopItem getShopAccessItem() {
		return mSlots[0].getItem();
	}

	/**
	 * The item chosen in the shop goes into slot 0.
	 */
	public void setShopAccessItem(ShopItem item) {
		if (mSlots[0] == null || mSlots[0].getItem() != item) {
			mSlots[0] = new QuickslotItem(this, item);
		}
		refreshDisplays();
	}

	/**
	 * An item was used (and paid for): it becomes the newest of the used items.
	 */
	void onItemUsed(ShopItem item) {
		int i = 1;
		while (i < SLOT_COUNT - 1 && mSlots[i] != null && mSlots[i].getItem() != item) {
			i++;
		}
		QuickslotItem used = (mSlots[i] != null && mSlots[i].getItem() == item) ? mSlots[i]
				: new QuickslotItem(this, item);
		for (; i > 1; i--) {
			mSlots[i] = mSlots[i - 1];
		}
		mSlots[1] = used;
		// An item taken from a used slot stays in hand in its new place.
		if (mSelected >= 1) {
			mSelected = 1;
		}
		refreshDisplays();
	}

	/**
	 * Shows the slots' items, whether the player can pay for them, and the selection.
	 */
	public void refreshDisplays() {
		int points = mScene.hud.getHappyPoints();
		for (int i = 0; i < SLOT_COUNT; i++) {
			ShopItemDisplay display = mDisplays[i];
			if (display == null) {
				continue;
			}
			ShopItem item = (mSlots[i] != null) ? mSlots[i].getItem() : null;
			display.setItem(item);
			if (item != null) {
				boolean canBuy = item.isAvailable() && item.getPrice() <= points;
				display.setCanBuy(canBuy);
				if (i == mSelected) {
					display.adjustBackgroundColor(ShopItemDisplay.SELECT);
				} else {
					display.adjustBackgroundColor(canBuy ? ShopItemDisplay.ALLOW : ShopItemDisplay.LOCKED);
				}
			}
		}
	}

	private int getSlotAt(CGPoint p) {
		float x = getSlotX();
		if (Math.abs(p.x - x) > 0.5f * SLOT_WIDTH) {
			return -1;
		}
		for (int i = 0; i < SLOT_COUNT; i++) {
			if (Math.abs(p.y - getItemY(i)) <= 0.5f * SLOT_HEIGHT) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The control scheme of an item's control type: on an area, on a sheep, on a mushroom,
	 * anywhere, or none for market items.
	 */
	private IControlScheme getScheme(ShopItem item) {
		int type = item.getControlSchemeType();
		if (type < 0 || type >= mSchemes.length) {
			type = 0;
		}
		if (mSchemes[type] == null) {
			switch (type) {
			case 1:
				mSchemes[type] = new ControlSchemeArea();
				break;
			case 2:
			case 7:
				mSchemes[type] = new ControlSchemeSheep();
				break;
			case 3:
				mSchemes[type] = new NearestTargetDragHandler();
				break;
			case 5:
			case 6:
				mSchemes[type] = new BoundedDragHandler();
				break;
			default:
				mSchemes[type] = new NoOpDragListener();
				break;
			}
		}
		return mSchemes[type];
	}

	// ----------------------- touches ------------------------- //

	private CGPoint locationOf(UITouch touch, CGPoint out) {
		out.set(CCDirector.sharedDirector().convertToGL(touch.locationInView()));
		return out;
	}

	/**
	 * A touch on a slot takes its item (and may drag it out); any other touch uses the item in
	 * hand there. Only on the pasture: the shop shows the bar without using it.
	 */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (mTouch != null || !visible() || CCDirector.sharedDirector().runningScene() != mScene) {
			return false;
		}
		locationOf(touch, mTouchPoint);
		mPrevPoint.set(mTouchPoint);
		int slot = getSlotAt(mTouchPoint);
		if (slot >= 0) {
			if (mSlots[slot] == null) {
				return true;
			}
			HapticLayer.getInstance().playDefaultButton();
			mTouchWasSelected = (slot == mSelected);
			selectSlot(slot);
			mActiveScheme = getScheme(mSlots[slot].getItem());
			mActiveScheme.startWithItem(mSlots[slot], mTouchPoint);
			mTouch = touch;
			return true;
		}
		if (mSelected >= 0 && mSlots[mSelected] != null) {
			mActiveScheme = getScheme(mSlots[mSelected].getItem());
			mTouchWasSelected = false;
			mActiveScheme.startWithItem(mSlots[mSelected], mTouchPoint);
			if (mActiveScheme.onBeginTouch(mTouchPoint)) {
				mTouch = touch;
				return true;
			}
		}
		return false;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		if (touch != mTouch) {
			return;
		}
		locationOf(touch, mTouchPoint);
		mActiveScheme.onTouchMoved(mTouchPoint, mPrevPoint);
		mPrevPoint.set(mTouchPoint);
		mBorderScroll = 0f;
		if (mActiveScheme.mayTriggerBorderScroll()) {
			if (mTouchPoint.x < BORDER_SCROLL_WIDTH) {
				mBorderScroll = -1f;
			} else if (mTouchPoint.x > mScene.getViewPortSize().width - BORDER_SCROLL_WIDTH) {
				mBorderScroll = 1f;
			}
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (touch != mTouch) {
			return;
		}
		mTouch = null;
		mBorderScroll = 0f;
		locationOf(touch, mTouchPoint);
		int result = mActiveScheme.onTouchEnd(mTouchPoint);
		// A tap on the slot that was selected already puts the item back.
		if (result == 0 && mTouchWasSelected) {
			selectSlot(-1);
		}
		refreshDisplays();
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		if (touch != mTouch) {
			return;
		}
		mTouch = null;
		mBorderScroll = 0f;
		mActiveScheme.onTouchCancel();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, TOUCH_PRIORITY, true);
		refreshDisplays();
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		if (mTouch != null) {
			mTouch = null;
			mActiveScheme.onTouchCancel();
		}
		unscheduleUpdate();
		super.onExit();
	}

	/**
	 * While an item is dragged at a screen edge, the pasture scrolls.
	 */
	@Override
	public void update(float dt) {
		if (mBorderScroll != 0f && mTouch != null) {
			mScene.camera.setCenterX(mScene.camera.getCenterX() + mBorderScroll * BORDER_SCROLL_SPEED * dt);
			mActiveScheme.onTouchMoved(mTouchPoint, mPrevPoint);
		}
	}

	// ----------------------- saving ------------------------- //

	@Override
	public int getSaveKey() {
		return SaveGame.KEY_QUICKBAR;
	}

	/**
	 * The slot count, then each slot's item id (-1 for an empty slot), then the selected slot.
	 */
	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(SLOT_COUNT);
		for (QuickslotItem slot : mSlots) {
			stream.writeInt(slot != null ? slot.getItem().getId() : -1);
		}
		stream.writeInt(mSelected);
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		int count = stream.readInt();
		ItemContainer container = ItemContainer.getInstance();
		for (int i = 0; i < count; i++) {
			ShopItem item = container.getItemById(stream.readInt());
			if (i < SLOT_COUNT) {
				// Slot 0 always holds an item; an id this build does not know leaves the default.
				if (item != null || i > 0) {
					mSlots[i] = (item != null) ? new QuickslotItem(this, item) : null;
				}
			}
		}
		selectSlot(stream.readInt());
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
