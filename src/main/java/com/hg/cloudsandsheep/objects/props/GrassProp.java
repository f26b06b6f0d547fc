package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A tuft of grass (type 1), laid out on a new pasture by the MapGenerator or grown from a grass
 * seed (SeedProp). Sheep eat it down; it grows back by itself, and faster while it rains on it.
 * It is not solid: items may be put down on it. FlowerProp is the same kind of plant with
 * blossoms.
 */
public class GrassProp extends ProtoProp {

	private static final String[] GRASS_FRAMES = {
		"grass_01.png",
		"grass_02.png",
		"grass_03.png",
		"grass_04.png",
		"grass_05.png"
	};
	private static final String[] GRASS_SHORT_FRAMES = {
		"grass_01_short.png",
		"grass_02_short.png",
		"grass_03_short.png",
		"grass_04_short.png",
		"grass_05_short.png"
	};

	protected static final float FULL_SUPPLY = 100f;
	/** Eaten at 20 units per second of eating, like the other food: a full tuft lasts 5 s. */
	private static final float EAT_RATE = 20f;
	/** Grows back at 1 unit per second, so an eaten tuft is full again after 100 s. */
	private static final float GROW_RATE = 1f;
	/** Rain adds 10 units per second of rain. */
	private static final float RAIN_GROW_RATE = 10f;
	/** Below this the short frame is shown. */
	private static final float SHORT_LEVEL = 50f;

	protected float mFoodSupply = FULL_SUPPLY;
	protected CCSpriteFrame mFullFrame;
	protected CCSpriteFrame mShortFrame;

	public GrassProp( PropSprite sprite, int seed ) {
		super( sprite, false );
		setSeed( seed );
		setFrames( GRASS_FRAMES, GRASS_SHORT_FRAMES );
	}

	/**
	 * Picks the look of the plant from its seed: one of the names, and the short one at the same
	 * index.
	 */
	protected void setFrames( String[] full, String[] eaten ) {
		int index = mSeed % full.length;
		mFullFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( full[index] );
		mShortFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( eaten[index] );
		setDefaultFrame( mFullFrame );
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.scheduleUpdate();
		updateFrame();
	}

	private void updateFrame() {
		CCSpriteFrame frame = mFoodSupply < SHORT_LEVEL ? mShortFrame : mFullFrame;
		if ( mSprite.mSpriteFrame != frame ) {
			mSprite.mSpriteFrame = frame;
			mSprite.setDisplayFrame( frame );
			mSprite.addShadow();
		}
	}

	private void grow( float amount ) {
		mFoodSupply += amount;
		if ( mFoodSupply > FULL_SUPPLY ) {
			mFoodSupply = FULL_SUPPLY;
		}
		updateFrame();
	}

	@Override
	public boolean update( float delta ) {
		if ( mFoodSupply < FULL_SUPPLY ) {
			grow( delta * GROW_RATE );
		}
		return true;
	}

	@Override
	public void consume( float delta ) {
		mFoodSupply -= delta * EAT_RATE;
		if ( mFoodSupply < 0 ) {
			mFoodSupply = 0;
		}
		updateFrame();
	}

	@Override
	public void rain( float delta ) {
		// Negative rain time is ignored.
		if ( delta > 0 && mFoodSupply < FULL_SUPPLY ) {
			grow( delta * RAIN_GROW_RATE );
		}
	}

	@Override
	public float getFoodSupply() {
		return mFoodSupply;
	}

	@Override
	public float getFoodFactor() {
		return 1f;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public void write( DataOutputStream out ) throws IOException {
		super.write( out );
		out.writeFloat( mFoodSupply );
	}

	@Override
	public void read( DataInputStream in ) throws IOException {
		super.read( in );
		mFoodSupply = in.readFloat();
	}
}
