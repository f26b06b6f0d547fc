package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A cake with a burning candle, placed by the shop or won from a gift. Sheep eat it bite by
 * bite; rain puts the candle out and lightning lights it again.
 */
public class CakeProp extends EdibleProp {

	private static final float FOOD_FACTOR = 10f;

	private ItemGraphics mFrameSupply;
	private CCSprite mFlame = null;
	/**
	 * Accumulated rain time
	 */
	private float mWater = 0;

	public CakeProp( ItemGraphics frameSupply, PropSprite propSprite, float foodSupply ) {
		super( propSprite, foodSupply, frameSupply.getCakeBites() );
		mFrameSupply = frameSupply;
		setDefaultFrame( mFrameSupply.getCakeFull() );
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mFlame = CCSprite.spriteWithSpriteFrame( mFrameSupply.getCakeFlame() );
		CCAction.CCRepeatForever anim = CCAction.CCRepeatForever.actionWithAction( CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithAnimation( CCActionInterval.CCAnimate.class, mFrameSupply.getCakeflameAnimation() ) );
		// The candle stands on top of the cake, a little right of its middle.
		mFlame.setAnchorPoint( 0.5f, 0.0f );
		mFlame.setPosition( mSprite.contentSize().width * 0.6f, mSprite.contentSize().height );
		mSprite.addChild( mFlame, 1 );
		mFlame.runAction( anim );
		mFlame.setVisible( mWater <= 1.0f );
		// With zero delta this changes no supply; it restores the bite frame of a loaded cake.
		consume( 0 );
	}

	@Override
	public int getType() {
		return 9;
	}

	@Override
	public float getFoodFactor() {
		return FOOD_FACTOR;
	}

	@Override
	public void consume( float delta ) {
		super.consume( delta );
		// The candle goes with the first bite frame.
		if ( mFlame != null && mSprite.mSpriteFrame != mDefaultFrame ) {
			mSprite.removeChild( mFlame, true );
			mFlame = null;
		}
	}

	@Override
	public void strikeByLightning( int flashID, int flashCharge, int source ) {
		if ( mFlame != null ) {
			mFlame.setVisible( true );
			mWater = 0;
		}
	}

	@Override
	public void rain( float timeToRain ) {
		// Negative rain time is ignored.
		if ( timeToRain >= 0 ) {
			mWater += timeToRain;
		}
		// The flame goes out once more than one unit of rain has built up.
		if ( mFlame != null && mWater > 1.0f ) {
			mFlame.setVisible( false );
		}
	}

	@Override
	public boolean getBenefitsFromLightning() {
		return ( mFlame != null && !mFlame.visible() );
	}

	@Override
	public void write( DataOutputStream out ) throws IOException {
		super.write( out );
		out.writeFloat( mWater );
	}

	@Override
	public void read( DataInputStream in ) throws IOException {
		super.read( in );
		mWater = in.readFloat();
	}
}
