package com.hg.cloudsandsheep.objects.props;

import android.util.FloatMath;

import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A prop that sheep eat up: it starts with a food supply that every bite lowers (20 units per
 * second of eating), shows the bitten frames as the supply runs low, and shrinks away once
 * 10 or less is left. Cakes, candies, pumpkins and mushrooms are edible props.
 */
public abstract class EdibleProp extends ProtoProp {

	protected float mFoodSupply;
	protected float mStartFoodSupply;
	/**
	 * The bitten frames, most eaten first: index 0 is shown last, when little is left.
	 */
	protected CCSpriteFrame[] mEatenFrames;

	public EdibleProp( PropSprite sprite, float foodSupply, CCSpriteFrame[] eatenFrames ) {
		super( sprite, true );
		mFoodSupply = foodSupply;
		mStartFoodSupply = foodSupply;
		mEatenFrames = eatenFrames;
	}

	@Override
	public float getFoodSupply() {
		return mFoodSupply;
	}

	/**
	 * How much the food poisons the sheep that eats it; 0 for wholesome food.
	 */
	public float getPoisonFactor() {
		return 0f;
	}

	/**
	 * Decrease food supply with constant rate
	 */
	@Override
	public void consume( float delta ) {
		if ( mFoodSupply <= 0 ) {
			return;
		}
		mFoodSupply -= delta * 20.0f;
		if ( mEatenFrames != null && mEatenFrames.length > 0 ) {
			// Uses length + 1 buckets, so a nearly full supply shows the default frame. With 2
			// frames, a ratio of 0.5 gives floor(1.5) = 1, a ratio of 0.3 gives 0.
			int frameId = (int) FloatMath.floor( ( mEatenFrames.length + 1 ) * mFoodSupply / mStartFoodSupply );
			if ( frameId < mEatenFrames.length && frameId >= 0 ) {
				if ( mSprite.mSpriteFrame != mEatenFrames[frameId] ) {
					mSprite.mSpriteFrame = mEatenFrames[frameId];
					mSprite.setDisplayFrame( mEatenFrames[frameId] );
					mSprite.addShadow();
					mSprite.forcePositionUpdate();
					mSprite.scaleUpdate();
				}
			}
		}
		// A remainder of 10 or less is dropped and the food is gone.
		if ( mFoodSupply <= 10.0f ) {
			mFoodSupply = 0;
			dieAndShrink();
		}
	}

	@Override
	public void write( DataOutputStream out ) throws IOException {
		super.write( out );
		out.writeFloat( mFoodSupply );
		out.writeFloat( mStartFoodSupply );
	}

	@Override
	public void read( DataInputStream in ) throws IOException {
		super.read( in );
		mFoodSupply = in.readFloat();
		mStartFoodSupply = in.readFloat();
	}
}
