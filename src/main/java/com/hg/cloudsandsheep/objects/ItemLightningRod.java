package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

/**
 * A lightning rod. It is in the scene's list of lightning rods from onSpawn until onDespawn; a
 * cloud's lightning strikes the nearest rod in range instead of what is under the cloud.
 */
public class ItemLightningRod extends AbstractItem {
	CCSpriteFrame frame;
	ArrayList<CCSpriteFrame> frames;
	CCSprite sprite;
	private ItemGraphics assets;

	public ItemLightningRod(ItemGraphics assets) {
		super();
		this.assets = assets;
	}

	public float getWorldPositionX() {
		return mSprite.mWorldPosition.x;
	}

	public float getWorldPositionY() {
		return mSprite.mWorldPosition.y;
	}

	@Override
	public void strikeByLightning(int flashID, int flashCharge, int source) {
		// Counts challenge 59, then runs the flash frames at 0.1 s each without restoring the first
		// frame.
		mSprite.mScene.challengeController.addSuccess(59);
		CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.1f);
		CCActionInterval.CCAnimate action = CCActionInterval.CCAnimate.actionWithAnimation(
				CCActionInterval.CCAnimate.class,
				anim,
				false);
		sprite.runAction(action);
	}

	@Override
	public short getType() {
		return 5;
	}

	@Override
	public void onDespawn() {
		mSprite.mScene.generalTracker.removeLightningRod(this);
	}

	@Override
	public void onSpawn() {
		ItemSprite node;
		node = this.mSprite;
		node.mCollisionLayer = 1;
		node.mSolid = true;

		frame = assets.getLightningRodMain();
		frames = assets.getLightningRodFlashed();

		sprite = CCSprite.spriteWithSpriteFrame(frame);
		this.mSprite.setContentSize(sprite.contentSize().width, sprite.contentSize().height);
		sprite.setAnchorPoint(0.5f, 0);
		// The bottom-centre anchor at half width centres the sprite in the node, 2 units below its
		// base.
		sprite.setPosition(sprite.contentSize().width / 2, -2);

		this.mSprite.addChild(sprite, 1);

		CCSprite shadow = CCSprite.spriteWithSpriteFrame(frame);
		shadow.setAnchorPoint(0.5f, 0.5f);
		shadow.setPosition(0f, 10f);
		shadow.setOpacity(50);
		shadow.setColor(0, 0, 0);

		this.mSprite.mShadow = CCNode.node(CCNode.class);
		this.mSprite.mShadow.addChild(shadow, 1);

		this.mSprite.mScene.generalTracker.addLightningRod(this);
	}

	/**
	 * Lightning rods carry no saved state.
	 */
	@Override
	public void read(DataInputStream dis) {
	}

	@Override
	public void write(DataOutputStream dos) {
	}
}
