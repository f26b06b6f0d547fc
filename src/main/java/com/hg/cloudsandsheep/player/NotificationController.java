package com.hg.cloudsandsheep.player;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.player.challenges.Challenge;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

/**
 * Short messages at the top of the pasture's screen, one after the other: a line of text, with an
 * icon when there is one. Each grows in, stays a while and shrinks away. The game asks for them
 * through display.
 */
public class NotificationController extends CCNode {

	private static final float GROW_TIME = 0.2f;
	private static final float SHOW_TIME = 2.5f;
	private static final float TEXT_WIDTH = 300f;
	private static final float TEXT_HEIGHT = 40f;
	private static final int TEXT_SIZE = 16;
	/** the message's middle lies this far below the top of the screen (and the ad banner). */
	private static final float OFFSET_TOP = 70f;
	private static final float ICON_GAP = 6f;

	/** What the game can show. */
	public class Display {

		public void showGiftReceived() {
			post(ResHandler.getString(R.string.T_NOTIFICATION_GIFT), null);
		}

		public void showChallengeCompleted(Challenge challenge) {
			post(ResHandler.getString(R.string.T_NOTIFICATION_CHALLENGE_DONE) + " " + challenge.getName() + " +"
					+ challenge.getReward(), challenge.getFrameName());
		}

		/** the caption of a screenshot just taken. */
		public void showCaption(String caption) {
			post(caption, null);
		}
	}

	public final Display display = new Display();

	private final PastureScene mScene;
	private final ArrayList<String> mTexts = new ArrayList<String>();
	private final ArrayList<String> mIcons = new ArrayList<String>();
	private CCNode mCurrent = null;
	private float mTime = 0f;

	public NotificationController(PastureScene scene) {
		mScene = scene;
	}

	private void post(String text, String iconFrameName) {
		mTexts.add(text);
		mIcons.add(iconFrameName);
	}

	/** The message on screen now, or null. */
	public String getCurrentText() {
		if (mCurrent == null) {
			return null;
		}
		return ((LabelTTF) mCurrent.getChildByTag(1)).string();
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
		if (mCurrent == null) {
			if (!mTexts.isEmpty()) {
				mCurrent = createMessage(mTexts.remove(0), mIcons.remove(0));
				addChild(mCurrent);
				mTime = 0f;
			}
			return;
		}
		mTime += dt;
		if (mTime < GROW_TIME) {
			mCurrent.setScale(mTime / GROW_TIME);
		} else if (mTime < GROW_TIME + SHOW_TIME) {
			mCurrent.setScale(1f);
		} else if (mTime < 2 * GROW_TIME + SHOW_TIME) {
			mCurrent.setScale(1f - (mTime - GROW_TIME - SHOW_TIME) / GROW_TIME);
		} else {
			mCurrent.removeFromParentAndCleanup(true);
			mCurrent = null;
		}
	}

	private CCNode createMessage(String text, String iconFrameName) {
		CGSize screen = mScene.getViewPortSize();
		CCNode node = CCNode.node(CCNode.class);
		node.setPosition(screen.width / 2f, screen.height - mScene.getAdHeight() - OFFSET_TOP);
		node.setScale(0f);

		LabelTTF label = LabelTTF.labelRect(text, TEXT_WIDTH, TEXT_HEIGHT, Paint.Align.CENTER, mScene.constants.fontBold, TEXT_SIZE);
		label.setAnchorPoint(0.5f, 0.5f);
		label.setColor(255, 244, 100);
		LabelTTF shadow = LabelTTF.labelRect(text, TEXT_WIDTH, TEXT_HEIGHT, Paint.Align.CENTER, mScene.constants.fontBold, TEXT_SIZE);
		shadow.setAnchorPoint(0f, 0f);
		shadow.setPosition(1, -1);
		shadow.setColor(0, 0, 0);
		label.addChild(shadow, -1);
		node.addChild(label, 1, 1);

		if (iconFrameName != null) {
			CCSprite icon = CCSprite.spriteWithSpriteFrameName(iconFrameName);
			icon.setAnchorPoint(1f, 0.5f);
			icon.setPosition(-TEXT_WIDTH / 2f - ICON_GAP, 0);
			node.addChild(icon, 2);
		}
		return node;
	}
}
