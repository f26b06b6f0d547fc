/*
 * Base for effect sprites placed at a world point on the pasture. spawn must run first: it sets
 * the point, height offset, flip and frame speed, shows the first frame, adds the sprite to the
 * scene layer by depth and schedules updates. Each update then steps the animation, removes the
 * sprite after its last frame, and maps the world point through the camera, lifting it by the
 * height offset scaled for depth.
 */
package app.effects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PositionedSprite extends CCSprite implements IPastureObject {

	protected final PastureScene layer;
	protected float scaleFactor = 1;
	protected float heightOffset = 0;
	protected float baseScale = 1;
	protected boolean flipped;
	protected float frameSpeed;

	protected int frameIndex = 0;

	protected final CGPoint worldPosition;
	protected final CGPoint screenPosition;
	protected CCSpriteFrame[] frames;

	protected float elapsed = 0;
	protected float nextFrameTime = 0;


	public PositionedSprite(PastureScene layer, int frame) {

		this.layer = layer;
		worldPosition = new CGPoint();
		screenPosition = new CGPoint();
		frames = layer.getFxFrameSupply().getFx(frame);

	}


	private void advanceAnimation() {
		if (elapsed > nextFrameTime) {
			while(elapsed > nextFrameTime) {
				// Each frame lasts frameSpeed times 0.12 s, so speed 2 gives 0.24 s; a long dt
				// advances several frames in one call.
				nextFrameTime += frameSpeed*0.12f;
				frameIndex++;
			}
			if (frameIndex >= frames.length) {
				removeFromParentAndCleanup(true);
				unscheduleUpdate();
				// Returning here skips forcePositionUpdate after removal.
				return;
			} else {
				setDisplayFrame(frames[frameIndex]);
			}
		}
		forcePositionUpdate();
	}



	public void updateScale() {
		if (!Float.isInfinite(worldPosition.y)) {
			// Depth scaling: y 0 gives 1.1, half the pasture height gives 0.975 and the full
			// height gives 0.85; an infinite y falls back to 1.1.
			scaleFactor = 1.1f - (worldPosition.y * 0.25f) / layer.getPastureHeight();
		} else {
			scaleFactor = 1.1f;
		}

		if (flipped) {
			setScaleX(-scaleFactor*baseScale);
		} else {
			setScaleX(scaleFactor*baseScale);
		}
		setScaleY(scaleFactor*baseScale);
	}


	protected int computeZOrder() {
		// A greater world y draws further back, e.g. y 80.6 gives z-order -81.
		return -Math.round(worldPosition.y);
	}

	/**
	 *
	 * @param worldX world x
	 * @param worldY world y
	 * @param offset height offset, scaled with the sprite
	 * @param flipped flip
	 * @param frontFacing add one above (true) or one below (false) the z-order of worldY
	 * @param speed multiplier of the frame duration
	 */
	public void spawn(float worldX, float worldY, float offset, boolean flipped, boolean frontFacing, float speed) {
		worldPosition.set(worldX, worldY);
		heightOffset = offset;
		this.flipped = flipped;
		frameSpeed = speed;

		frameIndex = 0;
		initWithSpriteFrame(frames[frameIndex]);
		setAnchorPoint(0.5f, 0f);
		nextFrameTime = 0.12f;

		int zOrder = computeZOrder();
		layer.addChild(this, frontFacing ? zOrder+1 : zOrder-1);

		this.scheduleUpdate();
		// Must come before forcePositionUpdate, which multiplies the height offset by scaleFactor.
		updateScale();
		forcePositionUpdate();
	}

	@Override
	public void update(float dt) {
		elapsed  += dt;
		advanceAnimation();
	}

	@Override
	public int getSaveKey() {
		return 0;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {

	}

	@Override
	public boolean read(DataInputStream in) throws IOException {
		return false;
	}

	@Override
	public CGPoint getScreenPosition() {
		return screenPosition;
	}

	@Override
	public CGSize getSizeOnScreen() {
		return contentSize();
	}

	@Override
	public void forcePositionUpdate() {
		// An infinite x skips the camera and keeps the last screen position.
		if (!Float.isInfinite(worldPosition.x)) {
			layer.camera.worldToScene(worldPosition.x, worldPosition.y, screenPosition);
		}
		setPosition(screenPosition.x, screenPosition.y+ heightOffset *scaleFactor);
	}

}
