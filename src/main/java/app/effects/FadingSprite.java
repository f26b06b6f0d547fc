/*
 * Shows one frame of effect set 10, mirrored when flipped, while its scale pulses forever. It
 * fades in to full opacity over 0.5 s, and once refresh is called it fades out over up to 0.5 s,
 * then removes itself and stops its actions. configure switches the frame and the mirroring when
 * the direction changes.
 */
package app.effects;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSpriteFrame;

public class FadingSprite extends BaseSprite {

	private float fadeTimer = 0;

	private boolean fadingOut = false;
	private CCAction.CCRepeatForever repeatAction;
	private int frameIndex = 0;
	private CCSpriteFrame[] frames;

	public FadingSprite(EffectFrames effectFrames, boolean flipped) {
		this.frames = effectFrames.getFx(10);

		if (flipped) frameIndex = 1;
		initWithSpriteFrame(frames[frameIndex]);
		this.setOpacity(0);

		this.setAnchorPoint(0, 0);
		if (flipped) {
			setScaleX(-1);
			setAnchorPoint(1, 0);
		}

		this.setPosition(20, 30);

		scheduleUpdate();

		// One pulse scales to 1.1 by 0.9 over 0.5 s and then back, so each repeat lasts 1 s.
		CCScaleBy pulse1 = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.5f, 1.1f,0.9f);
		CCSequence seq = CCSequence.actions(pulse1, pulse1.reverse());
		repeatAction = CCRepeatForever.actionWithAction(CCRepeatForever.class, seq);
		seq.setTag(0);

		runAction(repeatAction);

	}

	@Override
	public void refresh() {
		fadingOut = true;
	}

	@Override
	public void configure( int dir, float velocity, boolean flipped) {

		int newIndex = 0;
		float scale = 1;
		// Direction 1 selects frame 1 mirrored and any other value selects frame 0 at normal
		// scale; the anchor x becomes 1 for scale -1 and 0 for scale 1.
		switch (dir) {
			case 1:
				newIndex = 1;
				scale = -1;
				break;
			default:
				newIndex = 0;
				scale = 1;
				break;
		}

		if (newIndex != frameIndex) {
			frameIndex = newIndex;

			//stop and restart action
			stopAction(repeatAction);
			setScaleX(scale);
			// mirrored sprites anchor at the right edge
			setAnchorPoint((1 - scale) / 2, 0);

			setDisplayFrame(frames[frameIndex]);
			runAction(repeatAction);

		}
	}

	@Override
	public void update(float dt) {
		if (fadingOut) {			// fade out

			// Counts down from wherever the fade-in reached, with opacity at 510 per second of
			// timer, so a refresh after 0.25 s fades out from 127 over 0.25 s.
			fadeTimer -= dt;
			if (fadeTimer <= 0) {		// done
				removeFromParentAndCleanup(true);
				unscheduleUpdate();
				stopAllActions();
				super.enabled = true;
			} else {
				setOpacity((int) (fadeTimer * 255 / 0.5f));
			}
		} else if (fadeTimer < 0.5f) {		// fade in
			setOpacity((int) ((fadeTimer+= dt) * 255 / 0.5f));

			if (fadeTimer >= 0.5f) {
				fadeTimer = 0.5f;
				setOpacity(255);
			}
		}

	}


}
