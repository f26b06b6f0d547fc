/*
 * Effect sprite from frame set 11 that pulses and spins from construction. It rises until its
 * height offset passes threshold, then plays its frames once at 0.12 s each and removes itself
 * with its actions stopped.
 */
package app.effects;

import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;

public class PulseAnimatedSprite extends PositionedSprite {

	private float threshold;
	private float speed;

	private int phase;

	public PulseAnimatedSprite(PastureScene layer,
							float threshold) {
		super(layer, 11);

		this.threshold = threshold;
		speed = 5;

		startPhase1();
		

		phase = 0;
	}

	private void startPhase1() {
		//pulse sprite
		CCScaleBy pulse1 = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.5f, 1.1f,0.9f);

		CCSequence seq = CCSequence.actions(pulse1, pulse1.reverse());
		CCRepeatForever seqrepeat = CCRepeatForever.actionWithAction(CCRepeatForever.class, seq);
		seq.setTag(0);

		//spin sprite
		CCRotateBy spin = CCRotateBy.actionWithDuration(CCRotateBy.class, 2, 360);
		CCRepeatForever spinRepeat = CCRepeatForever.actionWithAction(CCRepeatForever.class, spin);

		this.runAction(seqrepeat);
		this.runAction(spinRepeat);
	}

	private void advanceFrames(float dt) {
		if (elapsed > nextFrameTime) {
			while(elapsed > nextFrameTime) {
				nextFrameTime += 0.12f;
				frameIndex++;
			}
			if (frameIndex < frames.length) {
				setDisplayFrame(frames[frameIndex]);
			} else {
				removeFromParentAndCleanup(true);
				unscheduleUpdate();
				stopAllActions();
			}
		}
	}


	@Override
	public void update(float dt) {
		elapsed += dt;

		switch (phase) {
			case 0:
				// Keeps the frame timer moving with elapsed, so phase 1 begins with a full frame
				// gap instead of catching up on the rise time; upward speed starts at 5 and gains
				// 5 per second.
				nextFrameTime += dt;
				speed += 5*dt;
				heightOffset += speed*dt;
				if (heightOffset > threshold) {
					phase = 1;
				}
				break;
			case 1:
				advanceFrames(dt);
				break;

		}

		forcePositionUpdate();

	}


}
