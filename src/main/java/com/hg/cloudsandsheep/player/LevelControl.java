package com.hg.cloudsandsheep.player;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.menu.LoadingScreen;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.player.challenges.ChallengeController;
import com.hg.cloudsandsheep.player.challenges.ChallengePopup;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The pasture's level. Once the tutorial is done each level brings its challenges; when all of
 * them are done the level goes up: the score is sent to the leaderboard, the next challenges are
 * given, and the score screen (LoadingScreen.createWithPasture) is shown over the pasture, which
 * it leaves again by itself. The level sign at the right end of the pasture shows how far the
 * level's challenges are, in per cent, with a check mark for each one done; a tap on it shows
 * the challenges (ChallengePopup).
 */
public class LevelControl extends CCNode implements IPastureObject, CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	/** score: points per level reached and per sheep. */
	public static final int SCORE_PER_LEVEL = 10;
	public static final int SCORE_PER_SHEEP = 5;

	/** the score screen comes this long after the last challenge of a level. */
	private static final float LEVEL_UP_DELAY = 3f;
	/** where the level sign stands: this far from the pasture's right end, at this part of its depth. */
	private static final float SIGN_OFFSET_X = 60f;
	public static final float SIGN_DEPTH = 0.75f;
	/** the per cent digits on the sign board. */
	private static final float DIGITS_Y = 62f;
	private static final float DIGIT_OVERLAP = 2f;
	private static final float CHECKMARKS_Y = 38f;
	/** before the pasture's own touch handling. */
	private static final int TOUCH_PRIORITY = 5;
	private static final float TAP_TOLERANCE = 400f;

	private final PastureScene mScene;
	private int mLevel = 0;
	private boolean mLevelUpPending = false;
	private float mTimer = 0f;

	private CCSprite mSign;
	private CCNode mProgressNode;
	private int mShownPercent = -1;
	private int mShownCheckmarks = -1;
	private final CGPoint mScreenPos = new CGPoint();
	private UITouch mTouch;
	private final CGPoint mTouchStart = new CGPoint();

	public LevelControl(PastureScene scene) {
		mScene = scene;
	}

	/** Levels completed on this pasture. */
	public int getLevel() {
		return mLevel;
	}

	public int calculateCurrentScore() {
		return mLevel * SCORE_PER_LEVEL + mScene.sheepTracker.getFlockSize() * SCORE_PER_SHEEP;
	}

	/**
	 * Whether the day lies in the European soccer championship of 2012 (8 June to 1 July 2012;
	 * month counts from 0 as in Calendar).
	 */
	public boolean isEM2012(int day, int month, int year) {
		if (year != 2012) {
			return false;
		}
		return (month == 5 && day >= 8) || (month == 6 && day <= 1);
	}

	/** A challenge of this level is done. */
	public void onChallengeCompleted() {
		refreshSign();
		if (!mLevelUpPending && mScene.challengeController.isLevelCompleted()) {
			mLevelUpPending = true;
			mScene.levelEnding = true;
			mTimer = LEVEL_UP_DELAY;
		}
	}

	private void levelUp() {
		mLevelUpPending = false;
		mScene.levelEnding = false;
		mLevel++;
		mScene.getMain().googlePlusHelper.submitScore(calculateCurrentScore());
		mScene.challengeController.startLevel();
		refreshSign();
		CCDirector.sharedDirector().pushScene(LoadingScreen.createWithPasture(mScene));
	}

	// ----------------------- the level sign ------------------------- //

	@Override
	public void onEnter() {
		super.onEnter();
		if (mSign == null) {
			mSign = CCSprite.spriteWithSpriteFrame(mScene.itemFrameSupply.getSignRight());
			mSign.setAnchorPoint(0.5f, 0f);
			addChild(mSign);
			mProgressNode = CCNode.node(CCNode.class);
			mSign.addChild(mProgressNode, 1);
		}
		forcePositionUpdate();
		refreshSign();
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
		ChallengeController challenges = mScene.challengeController;
		if (!challenges.hasChallenges() && mScene.signManager.isTutorialDone()) {
			challenges.startLevel();
		}
		challenges.checkCensus();
		if (mLevelUpPending) {
			mTimer -= dt;
			if (mTimer <= 0f && CCDirector.sharedDirector().runningScene() == mScene) {
				levelUp();
			}
		}
		forcePositionUpdate();
		refreshSign();
	}

	/** The sign board: per cent of the level done, and a check mark per challenge done. */
	private void refreshSign() {
		if (mSign == null) {
			return;
		}
		ChallengeController challenges = mScene.challengeController;
		int percent = Math.round(challenges.getProgress() * 100f);
		int done = 0;
		for (int i = 0; i < challenges.getChallenges().size(); i++) {
			if (challenges.getChallenges().get(i).isCompleted()) {
				done++;
			}
		}
		if (percent == mShownPercent && done == mShownCheckmarks) {
			return;
		}
		mShownPercent = percent;
		mShownCheckmarks = done;
		mProgressNode.removeAllChildrenWithCleanup(true);

		CCSpriteFrame[] digits = mScene.itemFrameSupply.getLevelsignProgressDigits();
		String text = Integer.toString(percent);
		CCSprite[] sprites = new CCSprite[text.length() + 1];
		float width = 0f;
		for (int i = 0; i < sprites.length; i++) {
			CCSpriteFrame frame = i < text.length() ? digits[text.charAt(i) - '0']
					: mScene.itemFrameSupply.getLevelsignProgressPercentageDigit();
			sprites[i] = CCSprite.spriteWithSpriteFrame(frame);
			width += sprites[i].contentSize().width - (i > 0 ? DIGIT_OVERLAP : 0f);
		}
		float x = (mSign.contentSize().width - width) / 2f;
		for (CCSprite sprite : sprites) {
			sprite.setAnchorPoint(0f, 0.5f);
			sprite.setPosition(x, DIGITS_Y);
			mProgressNode.addChild(sprite);
			x += sprite.contentSize().width - DIGIT_OVERLAP;
		}

		CCSpriteFrame checkmark = mScene.itemFrameSupply.getCheckmark();
		for (int i = 0; i < done; i++) {
			CCSprite mark = CCSprite.spriteWithSpriteFrame(checkmark);
			mark.setAnchorPoint(0.5f, 0.5f);
			float step = mark.contentSize().width;
			mark.setPosition(mSign.contentSize().width / 2f + (i - (done - 1) / 2f) * step, CHECKMARKS_Y);
			mProgressNode.addChild(mark);
		}
	}

	private boolean isOnSign(CGPoint p) {
		if (mSign == null || !mSign.visible()) {
			return false;
		}
		CGSize size = mSign.contentSize();
		CGPoint pos = mSign.position;
		return p.x > pos.x - size.width / 2f && p.x < pos.x + size.width / 2f && p.y > pos.y && p.y < pos.y + size.height;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (mTouch != null) {
			return false;
		}
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		if (!isOnSign(p)) {
			return false;
		}
		mTouch = touch;
		mTouchStart.set(p);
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
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		float dx = p.x - mTouchStart.x;
		float dy = p.y - mTouchStart.y;
		if (dx * dx + dy * dy <= TAP_TOLERANCE && isOnSign(p) && mScene.challengeController.hasChallenges()) {
			mScene.showPopup(new ChallengePopup(mScene));
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		if (touch == mTouch) {
			mTouch = null;
		}
	}

	// ----------------------- pasture object ------------------------- //

	@Override
	public void forcePositionUpdate() {
		mScene.camera.worldToScene(mScene.getPastureWidth() - SIGN_OFFSET_X, mScene.getPastureHeight() * SIGN_DEPTH, mScreenPos);
		if (mSign != null) {
			mSign.setPosition(mScreenPos.x, mScreenPos.y);
		}
	}

	@Override
	public CGPoint getScreenPosition() {
		return mScreenPos;
	}

	@Override
	public CGSize getSizeOnScreen() {
		return mSign != null ? mSign.contentSize() : contentSize();
	}

	@Override
	public int getSaveKey() {
		return SaveGame.KEY_LEVELCONTROL;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(mLevel);
		stream.writeBoolean(mLevelUpPending);
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		mLevel = stream.readInt();
		mLevelUpPending = stream.readBoolean();
		mScene.levelEnding = mLevelUpPending;
		mTimer = LEVEL_UP_DELAY;
		return true;
	}
}
