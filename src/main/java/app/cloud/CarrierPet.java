package app.cloud;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.player.PlayerSprite;

/**
 * A creature that can carry one PlayerSprite as its own child, bobbing it while carried.
 */
public class CarrierPet extends Actor implements ActionEffect {
	private CCSprite head;

	private CCSprite body;
	private CCSprite legLeft;
	private CCSprite legRight;
	private CCSprite tail;
	private CCActionInterval.CCAnimate walkAnimation;
	private PlayerSprite carried = null;
	private float bobPhase = 0;
	private AssetProvider assets;

	public CarrierPet(AssetProvider assets) {
		super();
		this.assets = assets;
	}

	private void buildSprites() {
		final float Y = -14;
		node.setContentSize(140, 65);
		node.collidable = true;
		node.radius = 70;
		node.radiusSq = 70 * 70;
		node.group = 1;
		node.collisionType = 0;
		node.maxSpeed = 10;
		node.depth = -10;

		head = CCSprite.spriteWithSpriteFrame(assets.getHeadFrame());
		head.setAnchorPoint(0, 0);
		body = CCSprite.spriteWithSpriteFrame(assets.getBodyFrame());
		body.setAnchorPoint(0, 0);
		legLeft = CCSprite.spriteWithSpriteFrame(assets.getLegLeftFrame());
		legLeft.setAnchorPoint(0, 0);
		legRight = CCSprite.spriteWithSpriteFrame(assets.getLegRightFrame());
		legRight.setAnchorPoint(0, 0);
		tail = CCSprite.spriteWithSpriteFrame(assets.getTailFrame());
		tail.setAnchorPoint(0, 0);

		head.setPosition(0, Y);
		legLeft.setPosition(0, Y);
		legRight.setPosition(0, Y);
		tail.setPosition(0, Y);
		body.setPosition(0, Y);

		// The carried sprite is added at z 10, between the left leg (2) and the right leg (13).
		node.addChild(head, 1);
		node.addChild(legLeft, 2);
		node.addChild(legRight, 13);
		node.addChild(tail, 14);
		node.addChild(body, 15);

		// The right leg eases down 1.5 units and back, 0.75 s each way, forever.
		legRight.runAction(
				(CCAction.CCRepeatForever)
				CCAction.CCRepeatForever.actionWithAction(
						CCAction.CCRepeatForever.class,
						CCActionInterval.CCSequence.actions(
								CCActionEase.actionWithAction(
										CCActionEase.CCEaseSineInOut.class,
										(CCActionInterval.CCMoveBy)
										CCActionInterval.CCMoveTo.actionWithDuration(
												CCActionInterval.CCMoveBy.class,
												0.75f,
												0, -1.5f)), 
										CCActionEase.actionWithAction(
												CCActionEase.CCEaseSineInOut.class,
												(CCActionInterval.CCMoveBy)
												CCActionInterval.CCMoveTo.actionWithDuration(
														CCActionInterval.CCMoveBy.class,
														0.75f,
														0, -1.5f).reverse()))));

		walkAnimation = (CCActionInterval.CCAnimate)
				CCActionInterval.CCAnimate.actionWithAnimation(
						CCActionInterval.CCAnimate.class,
						assets.getWalkFrames(), 
						false);
		// startWalk checks tag 42 on the tail, so the walk animation and its sound do not restart
		// while running.
		walkAnimation.setTag(42);
	}

	public PlayerSprite getCarried() {
		return carried;
	}

	public boolean setCarried(PlayerSprite sprite) {
		// A sprite in ground state cannot be picked up.
		if (sprite != null
				&& ((PlayerSprite) sprite).isGroundState()) {
			return false;
		}

		if (carried == null
				&& sprite != null) {
			node.host.effects.play(61);
			this.carried = (PlayerSprite) sprite;

			CCNode physicsNode = node;

			// Retained before detaching so the sprite outlives its parent removal. Cleanup is
			// false so its running actions survive.
			this.carried.retain();
			this.carried.removeFromParentAndCleanup(false);
			physicsNode.addChild(carried, 10);
			this.carried.setPosition(70, 4);
			if (this.carried.getFacing() == 1) {
				this.carried.setScaleX(-1);
			} else {
				this.carried.setScaleX(1);
			}
			this.carried.setScaleY(1);

			bobPhase = 0;
			// Updates are scheduled only while something is carried. They are unscheduled on
			// release.
			physicsNode.scheduleUpdate();
			return true;
		} else if (sprite == null
				&& carried != null) {
			CCNode currentParent = carried;

			currentParent.retain();
			carried.removeFromParentAndCleanup(false);
			// Z is the negated ground y, so sprites lower on screen draw in front.
			int z = -Math.round(carried.getGroundPosition().y);
			node.host.addChild(carried, z);
			carried.syncPosition();
			if (carried.getFacing() == 1) {
				// Back in the host, the sprite takes the creature's scale, mirrored in x when
				// facing 1.
				this.carried.setScaleX(-node.scale());
			} else {
				this.carried.setScaleX(node.scale());
			}
			this.carried.setScaleY(node.scale());
			this.carried = null;
			node.unscheduleUpdate();
			return true;
		}
		return false;
	}

	public void startWalk() {
		if (tail.getActionByTag(42) == null) {
			tail.runAction(walkAnimation);

			SoundManager.getInstance().playRandom(
					SoundManager.paddlingPoolEnterSounds,
					false,
					this,
					0.5f, 0, 60);
		}
	}

	@Override
	public CGGeometry.CGPoint getPosition() {
		return node.worldPosition;
	}

	@Override
	public short getTypeId() {
		return 6;
	}

	@Override
	public void onEnter() {
		buildSprites();
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(assets.getShadowFrame());
		shadow.setAnchorPoint(0.47f, 0.25f);
		shadow.setScaleX(3.4f);
		shadow.setScaleY(2.2f);
		shadow.setOpacity(50);
		shadow.setPosition(0, -10);
		node.mass = 1;
		this.node.extra = CCNode.node(CCNode.class);
		this.node.extra.addChild(shadow);
	}

	@Override
	public void load(DataInputStream dis) {
	}

	@Override
	public void onExit() {
		// A carried sprite is told to stop fleeing before the creature leaves the scene.
		if (carried != null) {
			carried.stopFlee();
		}
		super.onExit();
	}

	@Override
	public void update(float dt) {
		if (carried != null) {
			bobPhase += dt;
			// Bobs ±1.5 around y=4 with a period of π seconds.
			carried.setPosition(70, (float) Math.sin(bobPhase * 2) * 1.5f + 4);
		}
	}

	@Override
	public void save(DataOutputStream dos) {
	}

	@Override
	public void onEvent(Effect effect) {
	}
}
