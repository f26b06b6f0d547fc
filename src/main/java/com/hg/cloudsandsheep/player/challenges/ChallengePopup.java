/*
 * Builds the challenge popup's content in init, after the base popup has set up mSpriteBack: a
 * headline with the level number, then one row for each challenge from the scene's challenge
 * controller. Each row has the icon at the left, the name and description beside it, and either a
 * check mark or a progress count at the right edge. Every label goes through createLabel at z 2,
 * above icons and marks at z 1.
 */
package com.hg.cloudsandsheep.player.challenges;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.player.Popup;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

/**
 * The challenges of the current level, shown from the level sign: for each its icon, name and
 * description, and how far it is against its goal, or a check mark when it is done. A tap
 * closes it.
 */
public class ChallengePopup extends Popup {

	private static final float HEADLINE_TOP = 12f;
	private static final float FIRST_ROW_TOP = 42f;
	private static final float ROW_HEIGHT = 50f;
	private static final float MARGIN = 14f;
	private static final float TEXT_X = 70f;
	private static final float TEXT_WIDTH = 170f;
	private static final int HEADLINE_SIZE = 18;
	private static final int NAME_SIZE = 14;
	private static final int DESC_SIZE = 11;

	public ChallengePopup(PastureScene scene) {
		super(scene);
	}

	@Override
	public void init() {
		super.init();
		CGSize size = mSpriteBack.contentSize();

		// The level is shown one higher than getLevel(), so a level value of 0 reads as 1.
		String headline = ResHandler.getString(R.string.T_STATISTICS_HEADLINE) + " " + (mScene.levelControl.getLevel() + 1);
		LabelTTF title = createLabel(headline, size.width - 2 * MARGIN, HEADLINE_SIZE, Paint.Align.CENTER);
		title.setAnchorPoint(0.5f, 1f);
		title.setPosition(size.width / 2f, size.height - HEADLINE_TOP);

		ArrayList<Challenge> challenges = mScene.challengeController.getChallenges();
		for (int i = 0; i < challenges.size(); i++) {
			Challenge c = challenges.get(i);
			// y is the row's midline: row 0 sits at height − 42 − 25 = height − 67, and row 1 sits
			// 50 lower.
			float y = size.height - FIRST_ROW_TOP - (i + 0.5f) * ROW_HEIGHT;

			CCSprite icon = CCSprite.spriteWithSpriteFrameName(c.getFrameName());
			icon.setAnchorPoint(0f, 0.5f);
			icon.setPosition(MARGIN, y);
			mSpriteBack.addChild(icon, 1);

			LabelTTF name = createLabel(c.getName(), TEXT_WIDTH, NAME_SIZE, Paint.Align.LEFT);
			// The name's bottom and the description's top both sit on the midline, so the two
			// texts stack around it.
			name.setAnchorPoint(0f, 0f);
			name.setPosition(TEXT_X, y);
			LabelTTF desc = createLabel(c.getDescription(), TEXT_WIDTH, DESC_SIZE, Paint.Align.LEFT);
			desc.setAnchorPoint(0f, 1f);
			desc.setPosition(TEXT_X, y);

			if (c.isCompleted()) {
				CCSprite mark = CCSprite.spriteWithSpriteFrame(mScene.itemFrameSupply.getCheckmark());
				mark.setAnchorPoint(1f, 0.5f);
				mark.setPosition(size.width - MARGIN, y);
				mSpriteBack.addChild(mark, 1);
			} else {
				// the goal stands apart from the texts, which carry no numbers
				int done = Math.max(0, Math.min(c.getSuccess(), c.getGoal()));
				// The count is clamped into 0..goal, so 7 successes on a goal of 5 show 5/5. Its
				// box fills what is left right of the text column: width − 70 − 170 − 14.
				LabelTTF goal = createLabel(done + "/" + c.getGoal(), size.width - TEXT_X - TEXT_WIDTH - MARGIN, NAME_SIZE,
						Paint.Align.RIGHT);
				goal.setAnchorPoint(1f, 0.5f);
				goal.setPosition(size.width - MARGIN, y);
			}
		}
	}

	private LabelTTF createLabel(String text, float width, int textSize, Paint.Align align) {
		// The box height is textSize + 6, for example 20 for a name.
		LabelTTF label = LabelTTF.labelRect(text, width, textSize + 6, align, mScene.constants.fontBold, textSize);
		label.setColor(90, 60, 0);
		mSpriteBack.addChild(label, 2);
		return label;
	}
}
