package com.hg.cloudsandsheep.player;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * A popup over the pasture: a board (mSpriteBack) in the middle of the screen that grows in, takes
 * every touch while it is open, and shrinks away after a tap (onTap). PastureScene.showPopup
 * shows it in a PopupScene, so the pasture stands still meanwhile. When the popup has shrunk,
 * endVisible() runs (by default it leaves the PopupScene) and then onFinished(mTimer): a subclass
 * may leave time in mTimer for a breath before whatever comes next.
 */
public abstract class Popup extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	/** the board grows in. */
	public static final int STATE_APPEARING = 0;
	/** grown; taps do not count yet. */
	public static final int STATE_SETTLING = 1;
	/** open: a tap is handled by onTap. */
	public static final int STATE_VISIBLE = 2;
	/** the board shrinks away. */
	public static final int STATE_DISAPPEARING = 3;
	/** gone. */
	public static final int STATE_DONE = 4;

	private static final float APPEAR_TIME = 0.25f;
	private static final float SETTLE_TIME = 0.2f;
	private static final float DISAPPEAR_TIME = 0.2f;
	/** above the pasture's own touch handling and its objects. */
	private static final int TOUCH_PRIORITY = -50;

	protected PastureScene mScene;
	protected CCSprite mSpriteBack;
	protected int mState = STATE_APPEARING;
	/** time left in the current state. */
	protected float mTimer = 0f;

	public Popup(PastureScene scene) {
		mScene = scene;
	}

	@Override
	public void init() {
		super.init();
		mSpriteBack = CCSprite.spriteWithSpriteFrameName("sign_popup_background.png");
		mSpriteBack.setAnchorPoint(0.5f, 0.5f);
		CGSize size = mScene.getViewPortSize();
		mSpriteBack.setPosition(size.width / 2f, size.height / 2f);
		mSpriteBack.setScale(0f);
		addChild(mSpriteBack);
		mState = STATE_APPEARING;
		mTimer = APPEAR_TIME;
	}

	public int getState() {
		return mState;
	}

	/**
	 * A tap while the popup is open: closes it. A null position (the back key) closes it as well.
	 */
	public void onTap(CGGeometry.CGPoint glPos) {
		if (mState == STATE_VISIBLE) {
			mState = STATE_DISAPPEARING;
			mTimer = DISAPPEAR_TIME;
			Sounds.getInstance().playSoundRandom(Sounds.LIST_SIGN_DISAPPEAR, false, null, 1.0f, 0.5f, 90);
		}
	}

	/**
	 * The popup has shrunk away. By default the PopupScene that shows it is left.
	 */
	protected void endVisible() {
		if (CCDirector.sharedDirector().runningScene() instanceof PopupScene) {
			CCDirector.sharedDirector().popScene();
		}
	}

	/**
	 * After endVisible: the popup is done; breath is what was left in mTimer.
	 */
	protected void onFinished(float breath) {
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, TOUCH_PRIORITY, true);
		scheduleUpdate();
		if (mState == STATE_APPEARING) {
			Sounds.getInstance().playSoundRandom(Sounds.LIST_SIGN_APPEAR, false, null, 1.0f, 0.5f, 90);
		}
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void update(float dt) {
		mTimer -= dt;
		switch (mState) {
		case STATE_APPEARING:
			if (mTimer <= 0f) {
				mSpriteBack.setScale(1f);
				mState = STATE_SETTLING;
				mTimer = SETTLE_TIME;
			} else {
				mSpriteBack.setScale(1f - mTimer / APPEAR_TIME);
			}
			break;
		case STATE_SETTLING:
			if (mTimer <= 0f) {
				mState = STATE_VISIBLE;
			}
			break;
		case STATE_DISAPPEARING:
			if (mTimer <= 0f) {
				mSpriteBack.setScale(0f);
				mState = STATE_DONE;
				mTimer = 0f;
				endVisible();
				onFinished(Math.max(0f, mTimer));
				unscheduleUpdate();
			} else {
				mSpriteBack.setScale(mTimer / DISAPPEAR_TIME);
			}
			break;
		default:
			break;
		}
	}

	// ----------------------- touches ------------------------- //

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// the popup is modal: every touch is its own
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (mState == STATE_VISIBLE) {
			onTap(CCDirector.sharedDirector().convertToGL(touch.locationInView()));
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
	}
}
