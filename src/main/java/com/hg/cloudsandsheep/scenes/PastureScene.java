package com.hg.cloudsandsheep.scenes;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.menu.GamePauseScreen;
import com.hg.cloudsandsheep.menu.MenuGraphics;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * The pasture: the world of one save slot. The world is getPastureWidth() wide (x from 0) and the
 * ground getPastureHeight() deep (y from 0 at the front); the camera shows a view-port of the
 * screen's size and scrolls along x. The scene keeps the list of its pasture objects, which are
 * what a save game holds, and makes them anew from their save keys.
 */
public class PastureScene extends CCScene implements CCTargetedTouchDelegate {

	/** The pasture is this many view-port widths wide. */
	private static final float PASTURE_WIDTH_SCREENS = 2.5f;
	/** The ground takes this part of the view-port's height. */
	private static final float PASTURE_HEIGHT_PART = 0.5f;
	/** z of the layer where shadows lie; the background rows and the plane lie below it. */
	private static final int SHADOW_LAYER_Z = 100;
	/** Priority of the pasture's own touch handling (scrolling); objects of the pasture come first. */
	private static final int TOUCH_PRIORITY = 10;

	// ----------------------- the world ------------------------- //

	public Constants constants;
	public Random random;
	public final Camera camera = new Camera();

	private MainGroup mMain;
	private int mPastureId;
	private CGSize mViewPortSize;
	private float mPastureWidth;
	private float mPastureHeight;

	/** Everything of the pasture that a save game holds, apart from the scene's own record. */
	private ArrayList<IPastureObject> mPastureObjects = new ArrayList<IPastureObject>();
	private SceneRecord mRecord = new SceneRecord();

	private CGPoint mTouchLast = new CGPoint();
	private UITouch mScrollTouch;

	public PastureScene(MainGroup main, Constants constants, int pastureId) {
		mMain = main;
		this.constants = constants;
		mPastureId = pastureId;
		random = new Random();
		init();
	}

	@Override
	public void init() {
		super.init();
		mViewPortSize = CCDirector.sharedDirector().winSize();
		mPastureWidth = PASTURE_WIDTH_SCREENS * mViewPortSize.width;
		mPastureHeight = PASTURE_HEIGHT_PART * mViewPortSize.height;
		camera.setCenterX(0.5f * mPastureWidth);
	}

	/**
	 * A pasture without a save game starts here.
	 */
	public void startNew() {
		mRecord.mSeed = random.nextInt();
		mRecord.mPlayTime = 0f;
		camera.setCenterX(0.5f * mPastureWidth);
	}

	public MainGroup getMain() {
		return mMain;
	}

	public int getPastureId() {
		return mPastureId;
	}

	/** Seconds played on this pasture, over all sessions. */
	public float getPlayTime() {
		return mRecord.mPlayTime;
	}

	// ----------------------- sizes ------------------------- //

	public CGSize getViewPortSize() {
		return mViewPortSize;
	}

	public float getPastureWidth() {
		return mPastureWidth;
	}

	public float getPastureHeight() {
		return mPastureHeight;
	}

	/** Screen y of the pasture's far edge. */
	public float getPastureScreenHeight() {
		return mPastureHeight;
	}

	public int getShadowLayerZ() {
		return SHADOW_LAYER_Z;
	}

	/** Height of the ad banner over the top of the screen (0 while none is shown). */
	public float getAdHeight() {
		return mMain.getAdHeight();
	}

	/**
	 * Maps world to scene (screen) coordinates and back. Only x scrolls: the camera's centre x is
	 * kept where the view-port stays on the pasture.
	 */
	public class Camera {
		private float mCenterX;

		public float getCenterX() {
			return mCenterX;
		}

		public void setCenterX(float x) {
			float half = 0.5f * mViewPortSize.width;
			mCenterX = Math.max(half, Math.min(mPastureWidth - half, x));
		}

		public void worldToScene(float x, float y, CGPoint out) {
			out.set(x - mCenterX + 0.5f * mViewPortSize.width, y);
		}

		public void sceneToWorld(float x, float y, CGPoint out) {
			out.set(x + mCenterX - 0.5f * mViewPortSize.width, y);
		}
	}

	// ----------------------- pasture objects and saving ------------------------- //

	public ArrayList<IPastureObject> getPastureObjects() {
		return mPastureObjects;
	}

	public void addPastureObject(IPastureObject object) {
		if (!mPastureObjects.contains(object)) {
			mPastureObjects.add(object);
		}
	}

	public void removePastureObject(IPastureObject object) {
		mPastureObjects.remove(object);
	}

	/**
	 * A new, empty object for a save key, which then reads its block; null for a key this build
	 * does not know (its block is skipped).
	 */
	public IPastureObject createProperInstance(int key) {
		switch (key) {
		case SaveGame.KEY_SCENE:
			return mRecord;
		default:
			return null;
		}
	}

	/** The save game of this pasture: the scene's record first, then its objects. */
	public byte[] writeSaveGame() {
		ArrayList<IPastureObject> objects = new ArrayList<IPastureObject>();
		objects.add(mRecord);
		objects.addAll(mPastureObjects);
		return new SaveGame().write(this, objects);
	}

	public void readSaveGame(byte[] data) throws IOException {
		ArrayList<IPastureObject> objects = new ArrayList<IPastureObject>();
		new SaveGame().read(data, this, objects);
		for (IPastureObject object : objects) {
			if (object != mRecord) {
				addPastureObject(object);
			}
		}
	}

	/**
	 * The scene's own block: the camera, the pasture's seed and the time played.
	 */
	private class SceneRecord implements IPastureObject {
		int mSeed;
		float mPlayTime;

		@Override
		public int getSaveKey() {
			return SaveGame.KEY_SCENE;
		}

		@Override
		public void write(DataOutputStream stream) throws IOException {
			stream.writeInt(mSeed);
			stream.writeFloat(mPlayTime);
			stream.writeFloat(camera.getCenterX());
		}

		@Override
		public boolean read(DataInputStream stream) throws IOException {
			mSeed = stream.readInt();
			mPlayTime = stream.readFloat();
			camera.setCenterX(stream.readFloat());
			return true;
		}

		@Override
		public CGPoint getScreenPosition() {
			return position;
		}

		@Override
		public CGSize getSizeOnScreen() {
			return mViewPortSize;
		}

		@Override
		public void forcePositionUpdate() {
		}
	}

	// ----------------------- life cycle and update ------------------------- //

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, TOUCH_PRIORITY, true);
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();
		mScrollTouch = null;
		super.onExit();
	}

	@Override
	public void update(float dt) {
		mRecord.mPlayTime += dt;
		for (IPastureObject object : new ArrayList<IPastureObject>(mPastureObjects)) {
			object.forcePositionUpdate();
		}
		Sounds.getInstance().updateSounds();
	}

	// ----------------------- touches and keys ------------------------- //

	/**
	 * A finger that nothing else took scrolls the pasture.
	 */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (mScrollTouch != null) {
			return false;
		}
		mScrollTouch = touch;
		mTouchLast.set(CCDirector.sharedDirector().convertToGL(touch.locationInView()));
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		if (touch == mScrollTouch) {
			CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
			camera.setCenterX(camera.getCenterX() - (p.x - mTouchLast.x));
			mTouchLast.set(p);
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (touch == mScrollTouch) {
			mScrollTouch = null;
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		ccTouchEnded(touch);
	}

	/**
	 * Back and Menu pause the game.
	 */
	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			openPauseScreen();
		}
	}

	public void openPauseScreen() {
		GamePauseScreen screen = new GamePauseScreen(mMain, this, MenuGraphics.getInstance(), constants, "");
		screen.init();
		CCDirector.sharedDirector().pushScene(screen);
	}
}
