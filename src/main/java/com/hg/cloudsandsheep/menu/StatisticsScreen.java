/*
 * Builds a modal scene over the pasture. It has a dimming layer and a panel holding a title with
 * the level and score, three name and value label columns, a mood chart and an OK button. The
 * chart draws the tracker's stored points plus one fresh sample and is handed this screen for its
 * font and label values. Touches are claimed by a targeted delegate that is registered in onEnter
 * and removed in onExit. A release inside the OK button, or the Back key, calls close, and close
 * runs its scene change at most once.
 */
package com.hg.cloudsandsheep.menu;

import android.graphics.Typeface;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.scenes.StatisticsTracker.ChartPoint;

import java.util.ArrayList;

import chart.StatisticChart;

/**
 * The statistics of the pasture: its level and score, and a chart of the flock's mood over the
 * last hour of play (happy, content and angry sheep) with the numbers of the newest sample. OK or
 * Back closes it: back to the pause screen, or straight to the pasture when opened with
 * backToPasture.
 */
public class StatisticsScreen extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	/**
	 * The chart's size inside the panel. The width is also used to centre the chart horizontally
	 * in init.
	 */
	private static final float CHART_WIDTH = 260f;
	private static final float CHART_HEIGHT = 112f;
	private static final int TITLE_SIZE = 14;
	private static final int TEXT_SIZE = 14;
	/**
	 * The horizontal spacing of the three label columns. Through (i - 1) the columns sit at the
	 * panel centre minus 90, at the centre, and at the centre plus 90.
	 */
	private static final float LABEL_GAP = 90f;

	private final PastureScene mScene;
	private final boolean mBackToPasture;
	private CCSprite mPanel;
	private CCSprite mButtonOk;
	private LabelTTF[] mValueLabels;
	/**
	 * Set by close so that a repeated Back press or tap cannot pop or replace the scene twice.
	 */
	private boolean mClosing = false;

	public StatisticsScreen(PastureScene scene, boolean backToPasture) {
		mScene = scene;
		mBackToPasture = backToPasture;
	}

	@Override
	public void init() {
		super.init();
		CGSize win = CCDirector.sharedDirector().winSize();
		CCLayer.CCLayerColor grey = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
				new CCTypes.ccColor4B(0, 0, 0, 124), win.width, win.height);
		addChild(grey, 0);

		mPanel = CCSprite.spriteWithSpriteFrameName("pause_panel.png");
		mPanel.setAnchorPoint(0.5f, 0.5f);
		mPanel.setPosition(win.width / 2f, win.height / 2f);
		addChild(mPanel, 1);
		CGSize size = mPanel.contentSize();

		String title = ResHandler.getString(R.string.T_STATISTICS_TITLE) + " - "
				+ ResHandler.getString(R.string.T_STATISTICS_HEADLINE) + " " + (mScene.levelControl.getLevel() + 1) + ", "
				+ ResHandler.getString(R.string.T_SCORE_TOTAL_SCORE) + " " + mScene.levelControl.calculateCurrentScore();
		LabelTTF titleLabel = makeText(title, TITLE_SIZE);
		titleLabel.setAnchorPoint(0.5f, 1f);
		titleLabel.setPosition(size.width / 2f, size.height - 8f);

		int[] names = { R.string.T_STATISTICS_HAPPY, R.string.T_STATISTICS_CONTENT, R.string.T_STATISTICS_ANGRY };
		mValueLabels = new LabelTTF[names.length];
		for (int i = 0; i < names.length; i++) {
			LabelTTF name = makeText(ResHandler.getString(names[i]), TEXT_SIZE);
			name.setAnchorPoint(0.5f, 0f);
			// The names sit at y 34 with their values at y 16 below them, and both are
			// bottom-anchored.
			name.setPosition(size.width / 2f + (i - 1) * LABEL_GAP, 34f);
			// The values start as "0" and are filled in through setLabelValues.
			mValueLabels[i] = makeText("0", TEXT_SIZE);
			mValueLabels[i].setAnchorPoint(0.5f, 0f);
			mValueLabels[i].setPosition(size.width / 2f + (i - 1) * LABEL_GAP, 16f);
		}

		// The tracker's points are copied into a new list, so appending the live sample leaves the
		// tracker's own list unchanged.
		ArrayList<ChartPoint> points = new ArrayList<ChartPoint>(mScene.statisticsTracker.getPoints());
		points.add(mScene.statisticsTracker.sample());
		StatisticChart chart = StatisticChart.create(this, points, CHART_WIDTH, CHART_HEIGHT);
		chart.setAnchorPoint(0f, 0f);
		// The chart's bottom edge is at y 52, just above the name labels.
		chart.setPosition((size.width - CHART_WIDTH) / 2f, 52f);
		mPanel.addChild(chart, 1);

		mButtonOk = CCSprite.spriteWithSpriteFrame(MenuGraphics.getInstance().getPauseButtonOk());
		// Anchor (1, 0) places the button's bottom-right corner 6 units in from the panel's
		// bottom-right corner. ccTouchEnded's hit test depends on this anchor.
		mButtonOk.setAnchorPoint(1f, 0f);
		mButtonOk.setPosition(size.width - 6f, 6f);
		mPanel.addChild(mButtonOk, 2);
	}

	private LabelTTF makeText(String text, int textSize) {
		// Labels are added to mPanel at z 3, so mPanel must already exist before this is called.
		LabelTTF label = LabelTTF.labelWithString(text, mScene.constants.fontBold, textSize, null);
		label.setColor(255, 244, 100);
		mPanel.addChild(label, 3);
		return label;
	}

	/** The font of the chart's axis numbers. */
	public Typeface getFont() {
		return mScene.constants.fontRegular;
	}

	/** The numbers of the sample the chart shows: happy, content and angry sheep. */
	public void setLabelValues(int happy, int content, int angry) {
		// Indices 0 to 2 follow the name order in init. mValueLabels is null until init has run.
		mValueLabels[0].setString(Integer.toString(happy));
		mValueLabels[1].setString(Integer.toString(content));
		mValueLabels[2].setString(Integer.toString(angry));
	}

	public String getLabelValue(int index) {
		return mValueLabels[index].string();
	}

	private void close() {
		if (mClosing) {
			return;
		}
		mClosing = true;
		HapticLayer.getInstance().playDefaultButton();
		// With backToPasture the scene is popped. Otherwise a new pause screen with an empty
		// question is initialised and replaces this scene.
		if (mBackToPasture) {
			CCDirector.sharedDirector().popScene();
		} else {
			GamePauseScreen pause = new GamePauseScreen(mScene.getMain(), mScene, MenuGraphics.getInstance(), mScene.constants, "");
			pause.init();
			CCDirector.sharedDirector().replaceScene(pause);
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Priority 0, and swallowing is on, so nodes below never receive these touches.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
		}
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// Claiming every touch makes sure ccTouchEnded arrives, and nothing beneath sees the
		// touch.
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		// View coordinates are converted to GL coordinates and then to panel space, which is the
		// same space as the button's position.
		CGGeometry.CGPoint p = mPanel.convertToNodeSpace(CCDirector.sharedDirector().convertToGL(touch.locationInView()));
		CGSize size = mButtonOk.contentSize();
		CGGeometry.CGPoint pos = mButtonOk.position;
		// With anchor (1, 0) the button covers pos.x - width to pos.x and pos.y to pos.y + height.
		// For example, a 300-wide panel with a 40 by 30 button gives x from 254 to 294 and y from
		// 6 to 36.
		if (p.x > pos.x - size.width && p.x < pos.x && p.y > pos.y && p.y < pos.y + size.height) {
			close();
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
	}
}
