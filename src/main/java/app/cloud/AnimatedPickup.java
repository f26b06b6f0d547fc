package app.cloud;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

/**
 * A pickup that is in the host's pickups list from onEnter until onCollect removes it.
 */
public class AnimatedPickup extends Actor {
	CCSpriteFrame frame;
	ArrayList<CCSpriteFrame> frames;
	CCSprite sprite;
	private AssetProvider assets;

	public AnimatedPickup(AssetProvider assets) {
		super();
		this.assets = assets;
	}

	public float getX() {
		return node.center.x;
	}

	public float getY() {
		return node.center.y;
	}

	public void playAnimation() {
		// Plays effect 59, then runs the pickup frames at 0.1 s each without restoring the first
		// frame.
		node.host.effects.play(59);
		CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.1f);
		CCActionInterval.CCAnimate action = CCActionInterval.CCAnimate.actionWithAnimation(
				CCActionInterval.CCAnimate.class,
				anim,
				false);
		sprite.runAction(action);
	}

	@Override
	public short getTypeId() {
		return 5;
	}

	@Override
	public void onCollect() {
		node.host.pickups.remove(this);
	}

	@Override
	public void onEnter() {
		ActorNode node;
		node = this.node;
		node.group = 1;
		node.collidable = true;

		frame = assets.getPickupFrame();
		frames = assets.getPickupFrames();

		sprite = CCSprite.spriteWithSpriteFrame(frame);
		this.node.setContentSize(sprite.contentSize().width, sprite.contentSize().height);
		sprite.setAnchorPoint(0.5f, 0);
		// The bottom-centre anchor at half width centres the sprite in the node, 2 units below its
		// base.
		sprite.setPosition(sprite.contentSize().width / 2, -2);

		this.node.addChild(sprite, 1);

		CCSprite shadow = CCSprite.spriteWithSpriteFrame(frame);
		shadow.setAnchorPoint(0.5f, 0.5f);
		shadow.setPosition(0f, 10f);
		shadow.setOpacity(50);
		shadow.setColor(0, 0, 0);

		this.node.extra = CCNode.node(CCNode.class);
		this.node.extra.addChild(shadow, 1);

		this.node.host.pickups.add(this);
	}

	/**
	 * Pickups carry no saved state.
	 */
	@Override
	public void load(DataInputStream dis) {
	}

	@Override
	public void save(DataOutputStream dos) {
	}
}
