package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * ItemBall using the Halloween ball frame. The shadow keeps the plain ball frame.
 */
public class ItemBallHalloween extends ItemBall{
	public ItemBallHalloween(ItemGraphics host) {
		super(host);
	}

	@Override
	public short getType() {
		return 16;
	}
	
	@Override
	public void onSpawn() {
		super.onSpawn();
		CCSpriteFrame spinFrame = host.getBallHalloween();
		spinSprite.setDisplayFrame(spinFrame);
	}
}
