package app.cloud;

import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * ThrowableBody using the light spin frame. The shadow keeps the base spin frame.
 */
public class LightBody extends ThrowableBody{
	
	public LightBody(AssetSource host) {
		super(host);
	}

	@Override
	public short getTypeId() {
		return 15;
	}
	
	@Override
	public void createSprites() {
		super.createSprites();
		CCSpriteFrame spinFrame = host.getLightFrame();
		spinSprite.setDisplayFrame(spinFrame);
	}
}
