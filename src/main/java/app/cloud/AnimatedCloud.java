/*
 * Plays a one-shot cloud animation at a point in the game world and removes itself when the
 * animation ends. The constructor builds the sprite. place() then sets the world position, depth
 * scale and draw order, attaches the node to the game and starts the animation chosen by kind.
 * While attached, update() advances the timers, checks whether the tagged animation action is
 * gone, and maps the world position to screen coordinates through the game's mapper every frame.
 * Save and load store nothing.
 */
package app.cloud;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import app.game.GameWorld;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class AnimatedCloud extends CCNode implements SaveableNode {

	/**
	 * Tag put on the animate action so checkFinished can tell whether it is still running.
	 */
	private static int animTag = 1337;

	private AssetProvider assets;
	GameWorld game = null;
	private CGGeometry.CGPoint targetPos, currentPos;
	CCSprite sprite;

	private int kind = -1;
	/**
	 * Starts at -1 through init, becomes 0 when playAnimation starts and 1 once checkFinished
	 * removes the node.
	 */
	private int frameIndex = -1;
	private float offsetY = 0;
	float elapsed = 0;
	float lifetime = 0;

	public AnimatedCloud(GameWorld game, AssetProvider assets, int kind) {
		super();
		init();
		this.game = game;
		this.assets = assets;
		this.targetPos = new CGGeometry.CGPoint();
		this.currentPos = new CGGeometry.CGPoint();
		this.kind = kind;
		buildSprite();
	}

	void playAnimation() {
		CCAnimation animation;
		switch (kind) {
		case 16:
			animation = assets.getSize16Animation();
			break;
		case 8:
			animation = assets.getSize8Animation();
			break;
		case 4:
			animation = assets.getSize4Animation();
			break;
		default:
			animation = assets.getDefaultAnimation();
		}

		CCAction animate = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
				animation, false);
		animate.setTag(animTag);
		// Any earlier action is stopped so only the new tagged animation runs.
		sprite.stopAllActions();
		sprite.runAction(animate);
		// Setting 0 arms checkFinished.
		frameIndex = 0;
	}

	void buildSprite() {
		CCSpriteFrame frame = assets.getAnimatedCloudFrame();
		sprite = CCSprite.spriteWithSpriteFrame(frame);
		sprite.setAnchorPoint(0.5f, 0.5f);
		addChild(sprite, 1);
	}

	public void reset(int index) {
		frameIndex = index;
		lifetime = 0;
	}

	public void place(float x, float y) {
		targetPos.x = x;
		targetPos.y = y + 1;

		// Deeper points shrink the cloud: with maxDepth 10, y 0 gives scale 1.1 and y 10 gives
		// 0.85.
		float scale = (float) (1.1f - 0.25f * targetPos.y / game.getMaxDepth());
		sprite.setScale(scale);
		offsetY = game.getGroundOffset();
		switch (kind) {
		case 16:
		case 8:
		case 4:
			offsetY += 33;
			break;
		}

		setAnchorPoint(0.5f, 0.5f);

		syncPosition();
		// Deeper clouds get a lower z and draw behind, with y capped at maxDepth: maxDepth 20 and
		// y 12.4 give order -12.
		int order = -Math.round(targetPos.y > game.getMaxDepth() ? game.getMaxDepth() : targetPos.y);
		game.addChild(this, order);
		playAnimation();
	}

	public void checkFinished(float dt) {
		if (frameIndex == 0 && sprite.getActionByTag(animTag) == null) {
			// Moving off 0 before removal keeps the removal from running a second time.
			frameIndex = 1;
			removeFromParentAndCleanup(true);
		}
	}

	@Override
	public CGGeometry.CGPoint getRenderPosition() {
		return currentPos;
	}

	@Override
	public CGGeometry.CGSize getSize() {
		return contentSize();
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		return;
	}

	@Override
	public void init() {
		super.init();
		reset(-1);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		this.scheduleUpdate();
	}

	@Override
	public void onExit() {
		super.onExit();
		this.unscheduleUpdate();
	}

	@Override
	public void syncPosition() {
		game.mapper.toScreen(targetPos.x, targetPos.y, currentPos);
		setPosition(currentPos.x, currentPos.y + offsetY);
	}

	@Override
	public void update(float dt) {
		elapsed += dt;
		lifetime += dt;
		checkFinished(dt);
		syncPosition();
	}

	@Override
	public void save(DataOutputStream output) {
	}

	@Override
	public boolean load(DataInputStream input) {
		return false;
	}
}
