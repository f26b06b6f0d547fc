package app.cloud;

import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * ThrowableBody using the heavy spin frame. The shadow keeps the base spin frame.
 */
public class HeavyBody extends ThrowableBody{
	public HeavyBody(AssetSource host) {
		super(host);
	}

	@Override
	public short getTypeId() {
		return 16;
	}
	
	@Override
	public void createSprites() {
		super.createSprites();
		CCSpriteFrame spinFrame = host.getHeavyFrame();
		spinSprite.setDisplayFrame(spinFrame);
	}
}
