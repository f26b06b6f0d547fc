package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * ItemBall using the soccer ball frame. The shadow keeps the plain ball frame.
 */
public class ItemBallSoccer extends ItemBall{
	
	public ItemBallSoccer(ItemGraphics host) {
		super(host);
	}

	@Override
	public short getType() {
		return 15;
	}
	
	@Override
	public void onSpawn() {
		super.onSpawn();
		CCSpriteFrame spinFrame = host.getBallSoccer();
		spinSprite.setDisplayFrame(spinFrame);
	}
}
