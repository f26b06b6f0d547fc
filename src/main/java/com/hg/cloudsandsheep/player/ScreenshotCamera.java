package com.hg.cloudsandsheep.player;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.analytics.IAnalytics;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.scenes.ScreenshotAnalyser;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.HashMap;

/**
 * The camera: a button at the top left of the pasture, there once the tutorial is done. A tap
 * takes a photo of what the screen shows: the camera clicks and flashes, ScreenshotAnalyser
 * counts what is on screen (which reports to the photo challenges) and picks a caption, which is
 * shown over the pasture.
 */
public class ScreenshotCamera extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	/** time between two photos. */
	private static final float COOLDOWN = 2f;
	private static final float FLASH_TIME = 0.4f;
	private static final float BUTTON_MARGIN = 8f;
	/** the button sits below the top row of the HUD. */
	private static final float BUTTON_TOP = 60f;
	private static final int FLASH_Z = 400;
	private static final int TOUCH_PRIORITY = 5;

	private final PastureScene mScene;
	private final ScreenshotAnalyser mAnalyser;
	private CCSprite mButton;
	private CCLayer.CCLayerColor mFlash;
	private float mFlashTime = 0f;
	private float mCooldown = 0f;
	private String mLastCaption = null;
	private UITouch mTouch;

	public ScreenshotCamera(PastureScene scene) {
		mScene = scene;
		mAnalyser = new ScreenshotAnalyser(scene);
	}

	/** The camera can be used once the tutorial is done. */
	public boolean isUnlocked() {
		return mScene.signManager.isTutorialDone();
	}

	/** No photo is being taken. */
	public boolean isReady() {
		return mCooldown <= 0f;
	}

	/** The caption of the last photo, or null. */
	public String getLastCaption() {
		return mLastCaption;
	}

	/**
	 * Takes a photo of the screen; false if the camera is not there or not ready.
	 */
	public boolean takeScreenshot() {
		if (!isUnlocked() || !isReady()) {
			return false;
		}
		mCooldown = COOLDOWN;
		Sounds.getInstance().playSoundRandom(Sounds.LIST_CAMERA_CLICK, false, null, 1.0f, 0.5f, 90);

		mAnalyser.analyseScreen();
		mLastCaption = mAnalyser.getScreenshotDescription();

		CGSize size = mScene.getViewPortSize();
		if (mFlash != null) {
			mFlash.removeFromParentAndCleanup(true);
		}
		mFlash = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new ccColor4B(255, 255, 255, 255),
				size.width, size.height);
		mScene.addChild(mFlash, FLASH_Z);
		mFlash.runAction(CCActionInterval.actionWithDuration(CCActionInterval.CCFadeOut.class, FLASH_TIME));
		mFlashTime = FLASH_TIME;

		mScene.notificationController.display.showCaption(mLastCaption);

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("CAPTION", mLastCaption);
		mScene.getMain().trackEvent(IAnalytics.EVENT_SCREENSHOT, parameters);
		return true;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		if (mButton == null) {
			mButton = CCSprite.spriteWithSpriteFrameName("hud_button_camera.png");
			mButton.setAnchorPoint(0f, 1f);
			addChild(mButton);
		}
		CGSize size = mScene.getViewPortSize();
		mButton.setPosition(BUTTON_MARGIN, size.height - mScene.getAdHeight() - BUTTON_TOP);
		mButton.setVisible(isUnlocked());
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, TOUCH_PRIORITY, true);
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();
		mTouch = null;
		super.onExit();
	}

	@Override
	public void update(float dt) {
		mCooldown -= dt;
		if (mFlash != null) {
			mFlashTime -= dt;
			if (mFlashTime <= 0f) {
				mFlash.removeFromParentAndCleanup(true);
				mFlash = null;
			}
		}
		mButton.setVisible(isUnlocked());
	}

	private boolean isOnButton(CGPoint p) {
		if (mButton == null || !mButton.visible()) {
			return false;
		}
		CGSize size = mButton.contentSize();
		CGPoint pos = mButton.position;
		return p.x > pos.x && p.x < pos.x + size.width && p.y > pos.y - size.height && p.y < pos.y;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (mTouch != null || !isOnButton(CCDirector.sharedDirector().convertToGL(touch.locationInView()))) {
			return false;
		}
		mTouch = touch;
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (touch != mTouch) {
			return;
		}
		mTouch = null;
		if (isOnButton(CCDirector.sharedDirector().convertToGL(touch.locationInView()))) {
			HapticLayer.getInstance().playDefaultButton();
			takeScreenshot();
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		if (touch == mTouch) {
			mTouch = null;
		}
	}
}
