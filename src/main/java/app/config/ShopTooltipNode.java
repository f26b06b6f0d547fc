/*
 * Runs a shop tutorial as a self-updating overlay of tooltips, shown one step at a time. Each
 * frame, update passes the current step's sprite to updateStep, which places it and, after a short
 * delay, scales it in with a sideways pulse. A tap on a shown tooltip, or a call to removeTooltip,
 * shrinks it away and then runs an instant action that either advances step or reopens the current
 * one. The frame update and these actions share the flags active, skipped and done. Once step
 * passes 4, the node unregisters its touches and removes itself.
 */
package app.config;

import android.graphics.Paint.Align;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ShopGui;

import java.util.ArrayList;

/**
 * Shop tutorial overlay stepping 0 to 4. Step 0 shows one tooltip per quick bar slot in tooltipList;
 * steps 1 to 4 use tooltipSprites. Step 5 removes the node.
 */
public class ShopTooltipNode extends CCNode implements
		CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	private PastureScene		 gameLayer;
	/**
	 * Index of the current step into tooltipSprites and the layout entries; any value of 5 or more
	 * makes the next update remove the node.
	 */
	int		 step;
	/**
	 * True while the current step still waits to be shown; cleared when its pulse starts, and set
	 * again by the reset and advance actions.
	 */
	boolean  active;
	/**
	 * Set by removeTooltip; while set, steps 2 and 3 stop repositioning their tooltip, until a
	 * reset or advance action clears it.
	 */
	boolean  skipped;
	/**
	 * Set on the first update in step 4 and never cleared.
	 */
	boolean  done;

	private CGPoint touchPoint = new CGPoint();
	/**
	 * One sprite per step from 1 to 4, indexed by step; entry 0 is never positioned or added as a
	 * child, because step 0 uses tooltipList instead.
	 */
	private CCSprite tooltipSprites[] = new CCSprite[] {
			CCSprite.spriteWithSpriteFrameName("tooltip2.png"),
			CCSprite.spriteWithSpriteFrameName("tooltip1.png"),
			CCSprite.spriteWithSpriteFrameName("tooltip1.png"),
			CCSprite.spriteWithSpriteFrameName("tooltip2.png"),
			CCSprite.spriteWithSpriteFrameName("tooltip2.png") };
	/**
	 * Countdown in seconds before the next pulse; each pulse resets it to 0.25, so the following
	 * step's tooltip appears after 0.25 seconds of updates during which it is hidden and active.
	 */
	private float timer = 0;

	/**
	 * Text i is drawn on tooltipSprites[i]; text 0 goes on every step 0 tooltip.
	 */
	private String[] tooltipTexts = {
			ResHandler.getString(R.string.T_SHOP_TUTORIAL_03),
			ResHandler.getString(R.string.T_SHOP_TUTORIAL_01),
			ResHandler.getString(R.string.T_SHOP_TUTORIAL_02),
			ResHandler.getString(R.string.T_SHOP_TUTORIAL_05),
			ResHandler.getString(R.string.T_SHOP_TUTORIAL_04) };

	/**
	 * Step 0 tooltips in the order they were built; dismissing the last one is what advances the
	 * step.
	 */
	private ArrayList<CCSprite> tooltipList = new ArrayList<CCSprite>();
	private float[] layout; 
	
	/**
	 * Reads the viewport and shopGui to fill layout, so gameLayer.shopGui must already be set;
	 * sprites are built and touches registered only in init.
	 */
	public ShopTooltipNode(PastureScene gameLayer, int step) {

		this.gameLayer = gameLayer;
		done = false;
		active = true;
		skipped = false;
		this.step = step;
		
		// per tooltip: x, y, anchor x, anchor y
		layout = new float[] {
				gameLayer.getViewPortSize().width - 55 - gameLayer.shopGui.mShopPaddingLeft, 175.0f, 1, 0.5f,
					 10.0f, 205.0f, 0, 0.5f,

				50.0f, 193.0f, 0, 0.5f,
				gameLayer.getViewPortSize().width - 55 - gameLayer.shopGui.mShopPaddingLeft, 175.0f, 1, 0.5f,

				gameLayer.getViewPortSize().width - gameLayer.shopGui.mShopPaddingLeft - gameLayer.shopGui.rightWidth - 15.0f, 231.0f, 1, 0.5f
		};
	}

	// ------------------------------------------------------------

	private void updateSingleTooltip(CCSprite tooltip, float dt) {

		// Counts the delay only while the sprite is still at scale 0 and the step is active, then
		// pulses it once and clears active, so later frames do nothing here.
		if (tooltip.scale() <= 0 && active) {
			if (timer > 0) {
				timer -= dt;
			} else {
				timer = 0.25f;
				startPulse(tooltip);
				active = false;
			}
		}
	}

	// ------------------------------------------------------------

	private void updateTooltipList(ArrayList<CCSprite> tooltipList, float dt) {
		// Uses the same delay as a single tooltip, but one expiry pulses every still-hidden
		// tooltip in the list together.
		if (active) {
			if (timer > 0) {
				timer -= dt;
			} else {
				timer = 0.25f;
				for (CCSprite tooltip : tooltipList) {
					if (tooltip.scale() <= 0)
						startPulse(tooltip);
				}
				active = false;
			}
		}
	}
	
	// ------------------------------------------------------------

	private void updateVisibility() {
		int level = gameLayer.qBar.getCount();
		for (CCSprite tooltip : tooltipList) {
			// Tooltip n (from 0) shows only while the quick bar count exceeds n + 1; e.g. count 3
			// shows the first two.
			if (level <= tooltipList.indexOf(tooltip) + 1) {
				tooltip.setVisible(false);
			} else
				tooltip.setVisible(true);
		}
	}

	// ------------------------------------------------------------

	private boolean hitTest(CCSprite tooltip, CGPoint touch) {

		float w =  tooltip.contentSize().width;
		float h =  tooltip.contentSize().height * 1.5f;			// taller hit area
		float x = tooltip.position.x;
		float y = tooltip.position.y;

		// Bounds follow the anchor: with anchor (1, 0.5), width 100 and height 40 (so h is 60), a
		// touch counts when x - 100 < touch.x < x and y - 30 < touch.y < y + 30; the edges
		// themselves do not count.
		if ((touch.x > x - tooltip.anchorPoint().x * w
				&& touch.x < x + w * (1.0f - tooltip.anchorPoint().x))
				&& (touch.y > y - tooltip.anchorPoint().y * h && touch.y < y
						+ h * (1.0f - tooltip.anchorPoint().y))) {
			return true;
		}

		return false;
	}

	// ------------------------------------------------------------

	@SuppressWarnings("unchecked")
	private void dismissTooltip(CCSprite tooltip, int style) {
		// Shrinks the tooltip to scale 0 over 0.25 seconds, then runs the instant action: style 0
		// reopens the current step without changing it, and any other style advances to the next
		// step.
		CCActionInterval fade = CCScaleTo.actionWithDuration(CCScaleTo.class,
				0.25f, 0.0f);
		CCActionInstant hide;
		if (style == 0) {
			hide = new ResetTutorialAction();
		} else {
			hide = new AdvanceStepAction();
		}
		hide.init();
		CCActionInterval.CCSequence sequence = CCActionInterval.CCSequence
				.actions(fade, hide);
		// Ends the endless pulse and any fade-in still running, so only the shrink and its
		// follow-up action act on the sprite.
		tooltip.stopAllActions();
		tooltip.runAction(sequence);
	}

	/**
	 * Action that resets the tutorial
	 */
	private class ResetTutorialAction extends CCActionInstant {
		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);

			// Only the flags change and step stays the same, so updateStep handles the same step
			// again as active.
			active = true;
			skipped = false;
		}
	}

	/**
	 * Action that advances the tutorial to the next step
	 */
	private class AdvanceStepAction extends CCActionInstant {
		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);

			// Runs only once the shrink ends, so the next step's tooltip starts only after the
			// current one has vanished.
			step++;
			active = true;
			skipped = false;
		}
	}

	/**
	 * Animation to attract users attention to a specific tooltip
	 */
	@SuppressWarnings("unchecked")
	private void startPulse(CCSprite tooltip) {
		// The pulse moves 1 point right over 0.4 seconds, back, 1 point left, then back, so each
		// 1.6-second cycle ends where it began; it repeats forever under tag 42 while fadeIn
		// scales the sprite to 1 over 0.5 seconds.
		CCActionInterval fadeIn = CCScaleTo.actionWithDuration(CCScaleTo.class,
				0.5f, 1.0f);
		CCMoveBy pulse = CCMoveTo.actionWithDuration(CCMoveBy.class, 0.4f,
				1.0f, 0);

		CCAction action = CCRepeatForever.actionWithAction(
				CCRepeatForever.class, CCSequence.actions(pulse, pulse.reverse(),
						pulse.reverse(), pulse));
		action.setTag(42);
		tooltip.stopAllActions();
		if (tooltip.getActionByTag(42) == null) {
			tooltip.runAction(action);
		}
		tooltip.runAction(fadeIn);
	}

	// ------------------------------------------------------------

	private void updateStep(CCSprite tooltip, float dt) {
		// Slot -1 gives the y that step 3 follows; step 0 recomputes y and offsetY for each slot.
		float y = gameLayer.qBar.getItemY(-1);
		ShopGui tutorial = gameLayer.shopGui;
		// Converts a quick bar slot y into the shop's vertical space.
		float offsetY = y - tutorial.position.y;
		switch (step) {
		// When timer is 0, the first active frame builds the tooltips, pulses them and clears
		// active in the same call; later frames only refresh which ones are visible.
		case 0:
			if (active) {
				int visibleItems = gameLayer.qBar.getVisibleCount();
				// One tooltip per visible quick bar slot other than the selected one, placed at
				// that slot's y.
				for (int i = 0; i < visibleItems; i++) {
					if (i != gameLayer.qBar.getSelectedIndex()) {
						CCSprite tooltipParent = CCSprite
								.spriteWithSpriteFrameName("tooltip2.png");
						tooltipParent.setAnchorPoint(layout[2],
								layout[3]);
						CCSprite tooltipTail = LabelTTF
								.labelRect(
										tooltipTexts[0],
										155, 24,
										Align.CENTER,
										gameLayer.constants.fontRegular, 12);
						tooltipTail.setColor(0, 0, 0);
						// Centres the label, shifted 3 points by the anchor: anchor x 1 gives
						// width / 2 - 3, anchor x 0 gives width / 2 + 3.
						tooltipTail.setPosition(
								6.0f * (0.5f - layout[2]) + tooltipParent.contentSize().width
										/ 2.0f, tooltipParent.contentSize().height
										/ 2.0f );
						tooltipParent.addChild(tooltipTail);
						y = gameLayer.qBar.getItemY(i);
						offsetY = y - tutorial.position.y;
						
						tooltipParent.setPosition(layout[0],offsetY);
						tooltipParent.setScale(0.0f);
						addChild(tooltipParent);
						tooltipList.add(tooltipParent);
						updateVisibility();
					}
				}
				updateTooltipList(tooltipList, dt);
			} else
				updateVisibility();
			return;
		case 1:
			if (active) {
				// Step 1 follows the first other category's tab, moved into this node's x by the
				// shop's left padding.
				tutorial.getCategorySelect().getPositionOfFirstValidCategory(touchPoint);
				setTooltipPosition(1, touchPoint.x - tutorial.mShopPaddingLeft,
						touchPoint.y);
			}
			// Step 1's tooltip follows the tab only while active, so it stays put once it starts
			// to pulse.
			updateSingleTooltip(tooltip, dt);
			break;
		case 2:
			if(!skipped) {
				tutorial.getCategorySelect().getPositionOfFirstValidItem(touchPoint);
				// An infinite coordinate from the lookup falls back to layout entry 2, at (50,
				// 193) in this node; any other value is shifted by the shop's left padding and
				// vertical position.
				float tooltipX = Float.isInfinite(touchPoint.x) ? layout[8] : touchPoint.x - tutorial.mShopPaddingLeft;
				float tooltipY = Float.isInfinite(touchPoint.y) ? layout[9] : touchPoint.y - tutorial.position.y;
				setTooltipPosition(2, tooltipX, tooltipY);
				// The tooltip hides while the shop's icon is hidden, but it keeps following the
				// item.
				setTooltipVisible(2, !tutorial.isIconHidden());
			}
			updateSingleTooltip(tooltip, dt);
			break;
		case 3:
			if(!skipped) {
				// Positive infinity keeps the current x; only y follows the quick bar.
				setTooltipPosition(3, Float.POSITIVE_INFINITY, offsetY);
			}
			updateSingleTooltip(tooltip, dt);
			break;
		// Step 4 keeps the position set in init; its first frame marks the tutorial done, even
		// before its tooltip is dismissed.
		case 4:
			updateSingleTooltip(tooltip, dt);
			if(!done)
				done = true;
			break;
		default:
			// The node removes itself and clears the shop's reference; update passes a null sprite
			// here.
			this.unscheduleUpdate();
			// Unregistering the touch delegate means no further touches reach this node once it is
			// detached; clearing tutorialNode drops the shop's link to it.
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
			this.removeFromParentAndCleanup(true);
			gameLayer.shopGui.tutorialNode = null;
		}
	}

	// ------------------------------------------------------------
	
	public int getStep() {
		return step;
	}
	
	public boolean isDone() {
		return done;
	}
	
	/**
	 * For index 1 to 4, a hidden sprite is left alone and skipped stays unset; a shown one shrinks
	 * and then advances step.
	 */
	public void removeTooltip(int index) {
		CCSprite tooltip = tooltipSprites[index];
		if(index != 0) {
			if (tooltip.scale() > 0)
				dismissTooltip(tooltip, -1);
			else
				return;
		}
		else {
			// For index 0, every shown list tooltip shrinks; only the last in the list advances
			// step and the others reset, so this call raises step by at most one.
			for (CCSprite tooltipParent : tooltipList) {
				if (tooltipParent.scale() > 0) {
					if(tooltipList.indexOf(tooltipParent) == tooltipList.size() - 1) {
						dismissTooltip(tooltipParent, -1);
					}
					else
						dismissTooltip(tooltipParent, 0);
				}
			}
		}
		// Reached for index 0 even when no list tooltip is shown.
		skipped = true;
	}
	
	// ------------------------------------------------------------
	
	public void setTooltipPosition(int index, float x, float y) {
		// Passing infinity for either coordinate keeps that coordinate's current value.
		x = Float.isInfinite(x) ? tooltipSprites[index].position.x : x;
		y = Float.isInfinite(y) ? tooltipSprites[index].position.y : y;
		tooltipSprites[index].setPosition(x, y);
	}
	
	public void setTooltipVisible(int index, boolean visible) {
		tooltipSprites[index].setVisible(visible);
	}

	// ------------------------------------------------------------
	// ------------  CCTargetedTouchDelegateProtocol  -------------
	// ------------------------------------------------------------

	@Override
	public boolean ccTouchBegan(UITouch touch) {

		// Converts the touch from view to GL coordinates and then into this node's space, where
		// the tooltips are placed.
		CGPoint point = touch.locationInView();
		point = CCDirector.sharedDirector().convertToGL(point);
		point = convertToNodeSpace(point);
		// Each shown step sprite that is hit shrinks and then advances step.
		for (CCSprite tooltip : tooltipSprites) {
			if (hitTest(tooltip, point) && tooltip.scale() > 0) 
				dismissTooltip(tooltip, -1);
		}
		boolean hittable = false;
		for (CCSprite tooltip : tooltipList) {
			if (hitTest(tooltip, point) && tooltip.scale() > 0)
				hittable = true;
		}

		// A hit on any shown list tooltip dismisses the whole list, including tooltips that were
		// not hit, and only the last one advances step.
		if (hittable) {
			for (CCSprite tooltip : tooltipList) {
				if(tooltipList.indexOf(tooltip) == tooltipList.size() - 1)
					dismissTooltip(tooltip, -1);
				else
					dismissTooltip(tooltip, 0);
			}
		}
		
		// Never claims the touch, so other touch handlers still receive it.
		return false;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
	}

	// ------------------------------------------------------------
	// ------------------  CCNode overrides  ----------------------
	// ------------------------------------------------------------

	@Override
	public void init() {
		super.init();

		// Integer.MIN_VALUE gives this delegate the first look at each touch in cocos2d's priority
		// order, and false turns swallowing off.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, Integer.MIN_VALUE, false);

		int steps = tooltipSprites.length;

		for (int i = 0; i < steps; i++) {
			// Step 0 tooltips are built per quick bar slot in updateStep instead.
			if (i != 0) {
				tooltipSprites[i].setPosition(layout[i * 4], layout[(i * 4) + 1]);
				tooltipSprites[i]
						.setAnchorPoint(layout[(i * 4) + 2], layout[(i * 4) + 3]);
				CCSprite tooltipTail = LabelTTF.labelRect(
						tooltipTexts[i], 155, 24, Align.CENTER, gameLayer.constants.fontRegular , 12);
				tooltipTail.setColor(0, 0, 0);
				tooltipTail.setPosition(
						6.0f * (0.5f - layout[(i * 4) + 2]) + tooltipSprites[i].contentSize().width
								/ 2.0f, tooltipSprites[i].contentSize().height
								/ 2.0f );
				tooltipSprites[i].addChild(tooltipTail);
				// Starts at scale 0, so it stays hidden until updateSingleTooltip pulses it in.
				tooltipSprites[i].setScale(0.0f);
				addChild(tooltipSprites[i]);
			}
		}

		// From here on, update runs each frame and drives updateStep.
		scheduleUpdate();
	}

	@Override
	public void update(float dt) {
		// Past step 4 there is no sprite, so null goes to the default case that removes the node;
		// in step 0 the sprite passed in goes unused.
		updateStep(step < 5 ? tooltipSprites[step] : null, dt);
	}
}
