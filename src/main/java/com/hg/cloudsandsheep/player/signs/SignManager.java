package com.hg.cloudsandsheep.player.signs;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemCampfire;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The signs of a pasture: the tutorial (welcome, plant seeds, a new sheep, a flock of five) and
 * the hints that come up later (lightning, a sick sheep, a campfire, the camera, shearing). An
 * unlocked sign shows its popup when the pasture is on screen and no other sign popup is open (a
 * hint only once the tutorial is done); the game solves
 * a sign when the player does what it asks (solveSign), which shows a check mark where it happened
 * and unlocks the signs that follow. The tutorial may be skipped as a whole.
 */
public class SignManager extends CCNode implements IPastureObject {

	public static final int SIGN_WELCOME = 0;
	public static final int SIGN_SEEDS = 4;
	public static final int SIGN_LIGHTNING = 12;
	public static final int SIGN_INJECTION = 15;
	public static final int SIGN_NEW_SHEEP = 17;
	/** light a campfire with lightning (ItemCampfire solves it; a campfire is unlit until then). */
	public static final int SIGN_CAMPFIRE = 19;
	public static final int SIGN_FLOCK = 22;
	public static final int SIGN_CAMERA = 33;
	public static final int SIGN_SHEARING = 34;

	private static final int[] TUTORIAL = { SIGN_WELCOME, SIGN_SEEDS, SIGN_NEW_SHEEP, SIGN_FLOCK };

	/** the first popup waits until the pasture has settled on screen. */
	private static final float START_DELAY = 1.5f;
	/** the least pause between two popups. */
	private static final float MIN_BREATH = 0.5f;
	/** a sign closed unread comes back after this. */
	private static final float REPEAT_DELAY = 8f;
	/** how often the hint conditions are looked at. */
	private static final float HINT_CHECK_INTERVAL = 1f;
	private static final float CHECKMARK_TIME = 1.2f;
	private static final float CHECKMARK_RISE = 30f;
	private static final int CHECKMARK_Z = 300;

	private final PastureScene mScene;
	private final LinkedHashMap<Integer, Sign> mSigns = new LinkedHashMap<Integer, Sign>();
	private final ArrayList<Sign> mQueue = new ArrayList<Sign>();
	private SignPopup mOpenPopup = null;
	private float mBreath = START_DELAY;
	private float mHintTimer = 0f;
	private boolean mTutorialSkipped = false;

	private final ArrayList<CCSprite> mCheckmarks = new ArrayList<CCSprite>();
	private final ArrayList<Float> mCheckmarkTimes = new ArrayList<Float>();

	public SignManager(PastureScene scene) {
		mScene = scene;
		add(new Sign(SIGN_WELCOME, R.string.T_SIGN_00, "sign_picture_00.png", false, SIGN_SEEDS));
		add(new Sign(SIGN_SEEDS, R.string.T_SIGN_04, "sign_picture_04.png", false, SIGN_NEW_SHEEP));
		add(new Sign(SIGN_NEW_SHEEP, R.string.T_SIGN_17, "sign_picture_17.png", false, SIGN_FLOCK));
		add(new Sign(SIGN_FLOCK, R.string.T_SIGN_22, "sign_picture_22.png", false));
		add(new Sign(SIGN_LIGHTNING, R.string.T_SIGN_12, "sign_picture_12.png", true));
		add(new Sign(SIGN_INJECTION, R.string.T_SIGN_15, "sign_picture_15.png", false));
		add(new Sign(SIGN_CAMPFIRE, R.string.T_SIGN_19, "sign_picture_19.png", false));
		add(new Sign(SIGN_CAMERA, R.string.T_SIGN_33, "sign_picture_33.png", true));
		add(new Sign(SIGN_SHEARING, R.string.T_SIGN_34, "sign_picture_34.png", false));
	}

	private void add(Sign sign) {
		mSigns.put(sign.getSignId(), sign);
	}

	public Sign getSign(int id) {
		return mSigns.get(id);
	}

	/** A new pasture: the welcome sign comes first. */
	public void startTutorial() {
		unlockSign(SIGN_WELCOME);
	}

	public void unlockSign(int id) {
		Sign sign = mSigns.get(id);
		if (sign != null && sign.getState() == Sign.STATE_LOCKED) {
			sign.setState(Sign.STATE_UNLOCKED);
			mQueue.add(sign);
		}
	}

	/**
	 * The player did what sign id asks, at world (x, y): the check mark shows height above it.
	 * Signs that are not unlocked, or solved already, stay as they are.
	 */
	public void solveSign(int id, float x, float y, float height) {
		Sign sign = mSigns.get(id);
		if (sign == null || sign.getState() == Sign.STATE_LOCKED || sign.isSolved()) {
			return;
		}
		sign.setState(Sign.STATE_SOLVED);
		mQueue.remove(sign);
		showCheckmark(x, y, height);
		for (int next : sign.getNext()) {
			unlockSign(next);
		}
	}

	public boolean isSignSolved(int id) {
		Sign sign = mSigns.get(id);
		return sign != null && sign.isSolved();
	}

	/** The tutorial's signs are all taken as solved. */
	public void skipTutorial() {
		mTutorialSkipped = true;
		for (int id : TUTORIAL) {
			Sign sign = mSigns.get(id);
			sign.setState(Sign.STATE_SOLVED);
			mQueue.remove(sign);
		}
	}

	public boolean isTutorialDone() {
		return mTutorialSkipped || isSignSolved(SIGN_FLOCK);
	}

	/** A sign popup is done; the next may come after breath. */
	void onPopupFinished(SignPopup popup, float breath) {
		if (popup == mOpenPopup) {
			mOpenPopup = null;
		}
		Sign sign = popup.getSign();
		if (sign.getState() == Sign.STATE_SHOWN) {
			// closed without being read: it comes back
			sign.setState(Sign.STATE_UNLOCKED);
			mQueue.add(sign);
			mBreath = REPEAT_DELAY;
		} else {
			mBreath = Math.max(breath, MIN_BREATH);
		}
	}

	private void showCheckmark(float x, float y, float height) {
		CGPoint pos = new CGPoint();
		mScene.camera.worldToScene(x, y, pos);
		CCSprite mark = CCSprite.spriteWithSpriteFrameName("sign_checkmark_big1.png");
		mark.setAnchorPoint(0.5f, 0f);
		mark.setPosition(pos.x, pos.y + height);
		mScene.addChild(mark, CHECKMARK_Z);
		mark.runAction(CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, CHECKMARK_TIME, 0, CHECKMARK_RISE));
		mark.runAction(CCActionInterval.actionWithDuration(CCActionInterval.CCFadeOut.class, CHECKMARK_TIME));
		mCheckmarks.add(mark);
		mCheckmarkTimes.add(CHECKMARK_TIME);
		Sounds.getInstance().playSoundRandom(Sounds.LIST_ACHIEVEMENT_POPUP, false, null, 1.0f, 0.5f, 90);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void update(float dt) {
		for (int i = mCheckmarks.size() - 1; i >= 0; i--) {
			float t = mCheckmarkTimes.get(i) - dt;
			if (t <= 0f) {
				mCheckmarks.remove(i).removeFromParentAndCleanup(true);
				mCheckmarkTimes.remove(i);
			} else {
				mCheckmarkTimes.set(i, t);
			}
		}

		mHintTimer -= dt;
		if (mHintTimer <= 0f) {
			mHintTimer = HINT_CHECK_INTERVAL;
			checkHints();
		}

		if (mOpenPopup != null) {
			return;
		}
		if (mBreath > 0f) {
			mBreath -= dt;
			return;
		}
		Sign sign = (CCDirector.sharedDirector().runningScene() == mScene) ? nextSign() : null;
		if (sign == null) {
			return;
		}
		sign.setState(Sign.STATE_SHOWN);
		if (sign.getSignId() == SIGN_WELCOME) {
			mOpenPopup = new WelcomePopup(mScene, sign);
		} else {
			mOpenPopup = new MessagePopup(mScene, sign);
		}
		mScene.showPopup(mOpenPopup);
	}

	/** The next sign to show: while the tutorial runs only its own signs, the hints wait for its end. */
	private Sign nextSign() {
		for (int i = 0; i < mQueue.size(); i++) {
			if (isTutorialDone() || isTutorialSign(mQueue.get(i).getSignId())) {
				return mQueue.remove(i);
			}
		}
		return null;
	}

	private static boolean isTutorialSign(int id) {
		for (int tutorial : TUTORIAL) {
			if (tutorial == id) {
				return true;
			}
		}
		return false;
	}

	/** The hints that follow the tutorial come up when the pasture shows their subject. */
	private void checkHints() {
		if (!isTutorialDone()) {
			return;
		}
		if (mScene.generalTracker.getNumberOfCloudsInCategory(16) > 0) {
			unlockSign(SIGN_LIGHTNING);
		}
		for (Sheep sheep : mScene.mSheep) {
			if (sheep.isPoisoned()) {
				unlockSign(SIGN_INJECTION);
				break;
			}
		}
		for (IPastureObject object : mScene.getPastureObjects()) {
			if (object instanceof ItemSprite && ((ItemSprite) object).gameItem instanceof ItemCampfire) {
				unlockSign(SIGN_CAMPFIRE);
				break;
			}
		}
	}

	// ----------------------- saving ------------------------- //

	@Override
	public int getSaveKey() {
		return SaveGame.KEY_SIGNS;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeBoolean(mTutorialSkipped);
		stream.writeInt(mSigns.size());
		for (Sign sign : mSigns.values()) {
			stream.writeInt(sign.getSignId());
			// an open popup is shown again after a resume
			stream.writeByte(sign.getState() == Sign.STATE_SHOWN ? Sign.STATE_UNLOCKED : sign.getState());
		}
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		mTutorialSkipped = stream.readBoolean();
		mQueue.clear();
		int count = stream.readInt();
		for (int i = 0; i < count; i++) {
			int id = stream.readInt();
			byte state = stream.readByte();
			Sign sign = mSigns.get(id);
			if (sign != null) {
				sign.setState(state);
				if (state == Sign.STATE_UNLOCKED) {
					mQueue.add(sign);
				}
			}
		}
		mBreath = START_DELAY;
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
