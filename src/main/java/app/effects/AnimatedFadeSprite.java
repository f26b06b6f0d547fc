/*
 * Plays a looping effect animation beside its parent, using frame set 6 when facing left and set 5
 * otherwise, with one frame every 0.12 s. It fades in over the first 0.5 s, holds, and fades out
 * over the last 0.5 s of its lifetime before removing itself. refresh cuts what remains to that
 * final fade, and configure swaps the frame set and the offset when the facing changes.
 */
package app.effects;

import com.hg.android.cocos2d.CCSpriteFrame;

public class AnimatedFadeSprite extends BaseSprite {

	private EffectFrames effects;
	private CCSpriteFrame[] frames;
	private int frameIndex = 0;
	private float elapsed = 0;
	private float nextFrameTime = 0;
	private boolean facingLeft;
	private float lifetime;

	public AnimatedFadeSprite(EffectFrames effects, float lifetime, boolean facingLeft, boolean inFront) {
		this.effects = effects;
		this.facingLeft = facingLeft;

		loadFrames();

		frameIndex = 0;

		this.lifetime = lifetime;
		initWithSpriteFrame(frames[0]);
		this.setOpacity(0);
		setAnchorPoint(0.5f, 0f);
		placeAtOffset(inFront);
		nextFrameTime = 0.12f;
		scheduleUpdate();
	}

	private void loadFrames() {
		if (facingLeft) {
			frames = this.effects.getFx(6);
		} else {
			frames = this.effects.getFx(5);
		}
	}

	/**
	 * Catches up after a long frame: with elapsed 0.30 and nextFrameTime 0.12 the loop runs twice,
	 * ends at 0.36 two frames on, and wraps to frame 0 once past the end.
	 */
	private void advanceFrames(float dt) {
		if (elapsed > nextFrameTime) {
			while(elapsed > nextFrameTime) {
				nextFrameTime += 0.12f;
				frameIndex++;
			}

			if (frameIndex >= frames.length) {
				frameIndex = 0;
			}

			setDisplayFrame(frames[frameIndex]);
		}
	}

	private void placeAtOffset(boolean inFront) {
		float zOffset = inFront ? 0 : 3;
		setPosition(facingLeft ? 50 : 68, 31+zOffset);
	}

	@Override
	public void refresh(){
		if (elapsed < lifetime-0.5f) {
			lifetime = elapsed + 0.5f;
		}
	}

	@Override
	public void configure(int facing, float velocity, boolean inFront) {
		boolean newFacingLeft = true;
		// The sprite faces left unless velocity and facing have opposite signs, so a zero velocity
		// keeps it facing left.
		if (velocity > 0 && facing == -1 || velocity < 0 && facing == 1) {
			newFacingLeft = false;
		}

		if (newFacingLeft != facingLeft) {
			facingLeft = newFacingLeft;
			loadFrames();
			setDisplayFrame(frames[frameIndex]);
		}
		placeAtOffset(inFront);
	}

	@Override
	public void update(float dt) {
		elapsed += dt;
		advanceFrames(dt);

		if (elapsed > lifetime) {			// lifetime over
			removeFromParentAndCleanup(true);
			unscheduleUpdate();
			super.enabled = true;
		} else {
			if (elapsed < 0.5f) {		// fade in, clamps at 50%
				setOpacity((int) (elapsed * 127 / 0.5f));
			} else if (elapsed > lifetime-0.5f) {
				setOpacity((int) ((lifetime - elapsed) * 127 / 0.5f));
			}
		}
	}


}
