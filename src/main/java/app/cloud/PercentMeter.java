/*
 * Shows a meter's fill level as a sprite with a percentage readout, or at 100 percent a marker
 * with a looping pulse. The constructor seeds the fraction from the game meter; onEnter builds the
 * fill, its shadow, the marker and the digit row, draws the digits and registers as a meter
 * listener. setFraction, the touch handlers and updateOpacity then animate the fill. A tap pushes
 * a low or full meter action depending on the fraction, and only the fraction is saved and loaded.
 */
package app.cloud;

import app.game.GameWorld;
import app.game.Meter;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import actions.ActionFactory;
import interactions.FullMeterAction;
import interactions.LowMeterAction;
import interactions.MeterAction;

public class PercentMeter extends Actor {
	private float opacity = 255.0f;

	private ArrayList<CCSprite> digitSprites;
	private CCSprite marker;
	private float fraction;
	private CCSprite fillSprite;
	private AssetProvider assets;
	private CCNode digitRoot;
	private CCSprite shadowSprite;
	private CCSpriteFrame[] digitFrames;
	private int streak;
	/**
	 * dragX also serves as a cancel flag: it becomes infinite once a gesture has moved too far.
	 */
	private float dragX;
	private float dragY;
	private GameWorld game;

	public PercentMeter(GameWorld game, AssetProvider assets) {
		super();
		this.assets = assets;
		this.game = game;
		this.digitSprites = new ArrayList<CCSprite>();
		this.touchable = false;

		Meter meter = this.game.meter;
		if (meter != null) {
			this.fraction = ((float) meter.getValue()) / ((float) meter.getMax());
		} else {
			this.fraction = 0;
		}
	}

	private void updateDigits() {
		// Truncates, so 0.999 gives 99 and the digits stay until the fraction reaches 1.
		int pct = (int) (fraction * 100);

		if (pct < 100) {
			int p = 1;
			int i = 0;
			float x = 22;

			// digits are laid out right to left, least significant first
			if (pct <= 0) {
				placeDigit(0, digitFrames[0], x);
				i = 1;
			} else while (p <= pct) {
				int d = (pct / p) % 10;
				CCSprite sprite = placeDigit(i, digitFrames[d], x);
				x -= sprite.contentSize().width - 1.5f;
				p *= 10;
				i++;
			}

			// Hides cached sprites left over from a longer number, e.g. when 47 drops to 5.
			for (int j = i; j < digitSprites.size(); j++) {
				digitSprites.get(j).setVisible(false);
			}
			marker.setVisible(false);
			digitRoot.setVisible(true);
			// Tag 42 is shared with pulseFill's one-shot action; only the repeating pulse from
			// startLoopPulse is stopped here, and the scale reset undoes its squash.
			if (fillSprite.getActionByTag(42) instanceof CCAction.CCRepeatForever) {
				fillSprite.stopActionByTag(42);
				fillSprite.setScaleY(1);
			}
		} else {
			digitRoot.setVisible(false);
			marker.setVisible(true);
			startLoopPulse();
		}
	}

	/**
	 * Replaces any tag-42 action with the one ActionFactory returns for a 0.3 s scale to 1 on the
	 * fill and another on the shadow; onEnter starts both at scale Y 0, so this grows them in.
	 */
	private void pulseFill() {
		CCAction action;
		if (fillSprite.getActionByTag(42) != null) {
			fillSprite.stopActionByTag(42);
		}
		action = ActionFactory
				.createAction(ActionFactory.class, fillSprite,
						CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 1f),
						shadowSprite, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 1f));
		action.setTag(42);
		fillSprite.runAction(action);
	}

	private void startLoopPulse() {
		CCAction action;
		if (fillSprite.getActionByTag(42) != null) {
			fillSprite.stopActionByTag(42);
		}
		// Squashes the fill to 85 percent height and back, 0.4 s each way, until updateDigits
		// stops it.
		action = CCAction.CCRepeatForever
				.actionWithAction(CCAction.CCRepeatForever.class,
						CCActionInterval.CCSequence.actions(
								CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, .4f, 1f, 0.85f),
								CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, .4f, 1f, 1f)));
		action.setTag(42);
		fillSprite.runAction(action);
	}

	/**
	 * The same value in all three channels gives a gray shade; 255 keeps the frame's own colors.
	 */
	private void setTint(int color) {
		fillSprite.setColor(color, color, color);
	}

	/**
	 * Reuses the sprite at index i or appends a new one; callers go in index order from 0, so a
	 * new sprite always lands at index i. Anchor (1, 1) makes x the digit's right edge and 39.5
	 * its top.
	 */
	private CCSprite placeDigit(int i, CCSpriteFrame frame, float x) {
		CCSprite sprite;
		if (i < digitSprites.size()) {
			sprite = digitSprites.get(i);
			sprite.setDisplayFrame(frame);
			sprite.setVisible(true);
		} else {
			sprite = CCSprite.spriteWithSpriteFrame(frame);
			sprite.setAnchorPoint(1, 1);
			digitRoot.addChild(sprite);
			digitSprites.add(sprite);

		}
		sprite.setPosition(x, 39.5f);
		return sprite;
	}

	public int getPercent() {
		return (int) (fraction * 100);
	}

	public void setFraction(float f) {
		// Exact float comparison: an equal value skips both the bump and the redraw.
		if (f != fraction) {
			fraction = f;
			playBump();
			updateDigits();
		}
	}

	public void playBump() {
		// Tag 0 marks a running bump; skipping while either sprite has one keeps repeated touches
		// from stacking scale changes. The fill squashes to 90 percent height and the shadow to
		// 80, each returning over another 0.15 s.
		if (fillSprite.getActionByTag(0) == null && shadowSprite.getActionByTag(0) == null) {
			CCActionInterval action = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class,
					0.15f, 1, 0.9f);
			CCAction seq = CCActionInterval.CCSequence.actions(
					action, action.reverse());
			seq.setTag(0);
			fillSprite.runAction(seq);

			action = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1, 0.8f);
			seq = CCActionInterval.CCSequence.actions(
					action, action.reverse());
			seq.setTag(0);
			shadowSprite.runAction(seq);
		}
	}

	@Override
	public short getTypeId() {
		return 8;
	}

	@Override
	public void updateOpacity(int streak, boolean inLake, float distance, int cloudCount) {
		// The field is zeroed at the end of every call, so the tier follows the streak argument: 2
		// or more targets 215, 1 targets 235, anything else 255.
		if (this.streak == -1) {
			streak = -1;
		}
		this.streak += streak;
		if (streak == -1) {
			this.streak = -1;
		}

		int target;
		if (this.streak >= 2) {
			target = 215;
		} else if (this.streak >= 1) {
			target = 235;
		} else {
			target = 255;
		}
		// Eases 10 percent toward the target per call, e.g. from 255 toward 215 gives 251; the
		// snap above 254 ends the slow approach back to 255.
		opacity = opacity * 0.9f + target * 0.1f;
		if (opacity > 254 && target == 255) {
			opacity = target;
		}

		// The eased value sets the fill's gray level, not its alpha; the tint is reapplied only
		// when the blue channel differs.
		if (fillSprite.color().b != opacity) {
			setTint(Math.round(opacity));
		}
		this.streak = 0;
	}

	@Override
	public void onEnter() {
		ActorNode node;
		node = this.node;
		node.group = 1;
		node.collidable = true;

		CCSpriteFrame fillFrame = assets.getFillFrame();
		fillSprite = CCSprite.spriteWithSpriteFrame(fillFrame);
		fillSprite.setAnchorPoint(0, 0);
		fillSprite.setScaleY(0);
		this.node.addChild(fillSprite, 1);
		this.node.setContentSize(40, 50);

		shadowSprite = CCSprite.spriteWithSpriteFrame(fillFrame);
		shadowSprite.setColor(0, 0, 0);
		shadowSprite.setOpacity(50);
		shadowSprite.setOpacityModifyRGB(true);
		shadowSprite.setAnchorPoint(0, 0);
		shadowSprite.setScaleY(0);
		this.node.extra = CCNode.node(CCNode.class);
		this.node.extra.setAnchorPoint(.5f, 0);
		this.node.extra.addChild(shadowSprite, 1);
		this.node.extra.setContentSize(40, 50);

		this.digitFrames = assets.getDigitFrames();

		marker = CCSprite.spriteWithSpriteFrame(assets.getMarkerFrame());
		marker.setAnchorPoint(0.5f, 0.5f);
		marker.setPosition(17.5f, 31f);
		fillSprite.addChild(marker, 5);

		digitRoot = CCNode.node(CCNode.class);
		digitRoot.setAnchorPoint(1, 0);

		CCSprite nf = CCSprite.spriteWithSpriteFrame(assets.getDigitSpriteFrame());
		nf.setAnchorPoint(0, 1);
		nf.setPosition(20.5f, 39.5f);
		digitRoot.addChild(nf);

		// At content scale 1 the digit row and marker are nudged to slightly different positions.
		if (CCMacros.CC_CONTENT_SCALE_FACTOR() == 1) {
			digitRoot.setPosition(1, 2);
			marker.setPosition(17.5f, 32.5f);
		}

		// Must come after digitFrames, marker, digitRoot and fillSprite exist, since updateDigits
		// uses them all.
		updateDigits();
		fillSprite.addChild(digitRoot, 5);
		game.meter.addListener(this);

		pulseFill();
	}

	@Override
	public void accumulateDrag(float x, float y) {
		if (Float.isInfinite(dragX)) {
			return;
		}

		dragX += x;
		dragY += y;

		float len = dragX * dragX + dragY * dragY;
		// Compares the squared length with 20 * 20 = 400; a total drag of (15, 15) gives 450 and
		// cancels the tap.
		if (len > 20 * 20) {
			dragX = Float.POSITIVE_INFINITY;
			return;
		}
	}

	@Override
	public void onTap() {
		// A gesture already counted as a drag does nothing on release.
		if (Float.isInfinite(dragX)) {
			return;
		}
		MeterAction action;
		if (fraction < 1) {
			action = new LowMeterAction(game, assets, this);
		} else {
			action = new FullMeterAction(game, assets, this);
		}

		HapticLayer.getInstance().playTap();

		game.interactions.push(action);
	}

	@Override
	public boolean onTouchDown(float x, float y) {
		// Resets the drag totals, which also clears the cancel flag left by the previous gesture.
		dragX = 0;
		dragY = 0;
		playBump();
		return true;
	}

	@Override
	public void load(DataInputStream dis) throws IOException {
		// Reads the single float that save writes; only the field is set.
		fraction = dis.readFloat();
	}

	@Override
	public void save(DataOutputStream dos) throws IOException {
		dos.writeFloat(fraction);
	}
}
