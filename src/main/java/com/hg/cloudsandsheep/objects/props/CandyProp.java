package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Halloween candies. Sheep like them, but a candy carries a poison factor: the sheep that eats
 * it gets poisoned by that much.
 */
public class CandyProp extends EdibleProp {

	/** Poison of the candies the shop sells. */
	public static final float POISON_FACTOR = 0.5f;

	private static final float FOOD_FACTOR = 5f;

	private float mPoisonFactor;

	public CandyProp( ItemGraphics frameSupply, PropSprite propSprite, float foodSupply, float poisonFactor ) {
		super( propSprite, foodSupply, frameSupply.getCandyBites() );
		mPoisonFactor = poisonFactor;
		setDefaultFrame( frameSupply.getCandyFull() );
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		// With zero delta this changes no supply; it restores the bite frame of loaded candies.
		consume( 0 );
	}

	@Override
	public int getType() {
		return 15;
	}

	@Override
	public float getFoodFactor() {
		return FOOD_FACTOR;
	}

	@Override
	public float getPoisonFactor() {
		return mPoisonFactor;
	}

	@Override
	public void write( DataOutputStream out ) throws IOException {
		super.write( out );
		out.writeFloat( mPoisonFactor );
	}

	@Override
	public void read( DataInputStream in ) throws IOException {
		super.read( in );
		mPoisonFactor = in.readFloat();
	}
}
