package com.hg.cloudsandsheep.menu;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * The backdrop shared by the main menu, the profiles and the help: a sky and a meadow, each a
 * gradient of colour bands, clouds drifting to the right, and the menu music loop. The scene that
 * shows it takes it as a child; the loop plays while it is on stage.
 */
public class MenuBackground extends CCNode {

	private static final int SKY_BANDS = 8;
	private static final int PASTURE_BANDS = 4;
	/** Part of the screen height the meadow takes at the bottom. */
	private static final float PASTURE_HEIGHT = 0.3f;

	private static final int CLOUD_COUNT = 3;
	private static final float CLOUD_SPEED_MIN = 6f;
	private static final float CLOUD_SPEED_VAR = 10f;

	private MenuGraphics mFrameSupply;
	private CGSize mScreenSize;

	private CCSprite[] mClouds;
	private float[] mCloudSpeeds;

	private AbstractAudioPlayer mMenuLoop;
	private boolean mFadingOut = false;

	public static MenuBackground create(MenuGraphics frameSupply) {
		MenuBackground result = new MenuBackground();
		result.mFrameSupply = frameSupply;
		result.init();
		return result;
	}

	@Override
	public void init() {
		super.init();
		mScreenSize = CCDirector.sharedDirector().winSize();
		setContentSize(mScreenSize.width, mScreenSize.height);

		float pastureHeight = mScreenSize.height * PASTURE_HEIGHT;
		addGradient(MainMenuScene.GRADIENT_SKY_TOP, MainMenuScene.GRADIENT_SKY_BOTTOM, SKY_BANDS,
				pastureHeight, mScreenSize.height - pastureHeight, 0);
		addGradient(MainMenuScene.GRADIENT_PASTURE_TOP, MainMenuScene.GRADIENT_PASTURE_BOTTOM, PASTURE_BANDS,
				0, pastureHeight, 1);

		mClouds = new CCSprite[CLOUD_COUNT];
		mCloudSpeeds = new float[CLOUD_COUNT];
		for (int i = 0; i < CLOUD_COUNT; i++) {
			mClouds[i] = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuCloud(i));
			mClouds[i].setAnchorPoint(0.5f, 0.5f);
			// Spread over the width and over the upper half of the sky.
			float x = (i + 0.5f) * mScreenSize.width / CLOUD_COUNT;
			float y = mScreenSize.height * (0.95f - 0.15f * i);
			mClouds[i].setPosition(x, y);
			mCloudSpeeds[i] = CLOUD_SPEED_MIN + CLOUD_SPEED_VAR * i / CLOUD_COUNT;
			addChild(mClouds[i], 2);
		}
	}

	/**
	 * Stacks bands from bottom to bottom + height; the top band takes the top colour.
	 */
	private void addGradient(ccColor4B top, ccColor4B bottom, int bands, float y, float height, int z) {
		float bandHeight = height / bands;
		for (int i = 0; i < bands; i++) {
			float t = (bands == 1) ? 1f : (float) i / (bands - 1);
			ccColor4B color = new ccColor4B(mix(bottom.r, top.r, t), mix(bottom.g, top.g, t),
					mix(bottom.b, top.b, t), 255);
			CCLayerColor band = CCLayerColor.layerWithColor(CCLayerColor.class, color, mScreenSize.width,
					bandHeight + 1f);
			band.setPosition(0, y + i * bandHeight);
			addChild(band, z);
		}
	}

	private static int mix(int from, int to, float t) {
		return Math.round(from + (to - from) * t);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
		startMenuLoop();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	private void startMenuLoop() {
		Sounds sounds = Sounds.getInstance();
		if (mMenuLoop == null && sounds != null) {
			mFadingOut = false;
			mMenuLoop = sounds.playSound(-1, Sounds.LIST_MUSIC_MENU[0], true, null, 1f, 0, 100);
		}
	}

	/**
	 * Fades the music out over the next frames; it stops once silent.
	 */
	public void fadeOutLoop() {
		if (mMenuLoop != null) {
			mMenuLoop.setFade(AbstractAudioPlayer.FADE_OUT);
			mFadingOut = true;
		}
	}

	public void stopMenuLoop() {
		if (mMenuLoop != null) {
			Sounds.getInstance().stopLoop(mMenuLoop);
			mMenuLoop = null;
		}
		mFadingOut = false;
	}

	@Override
	public void update(float dt) {
		for (int i = 0; i < CLOUD_COUNT; i++) {
			CCSprite cloud = mClouds[i];
			float halfWidth = cloud.contentSize().width * 0.5f;
			float x = cloud.position.x + mCloudSpeeds[i] * dt;
			// A cloud that has left on the right comes back in on the left.
			if (x - halfWidth > mScreenSize.width) {
				x = -halfWidth;
			}
			cloud.setPosition(x, cloud.position.y);
		}

		if (mFadingOut && mMenuLoop != null) {
			mMenuLoop.updateSoundFadeOut();
			mMenuLoop.onSoundVolumeChanged();
			if (mMenuLoop.getFade() == AbstractAudioPlayer.FADE_GONE) {
				// updateSoundFadeOut has handed the silent loop to Sounds to be stopped.
				mMenuLoop = null;
				mFadingOut = false;
			}
		}
		Sounds.getInstance().updateSounds();
	}
}
