package com.hg.cloudsandsheep.objects.props;

/**
 * Flowers (type 2) or a strawberry plant (type 11), laid out on a new pasture by the MapGenerator
 * or grown from seeds (SeedProp). Sheep eat them like grass, and they grow back the same way; the
 * bees of a bee hive (HiveBees) collect from them while they are in bloom.
 */
public class FlowerProp extends GrassProp {

	private static final String[] FLOWER_FRAMES = {
		"flower_01.png",
		"flower_02.png",
		"flower_03.png"
	};
	private static final String[] FLOWER_SHORT_FRAMES = {
		"flower_01_short.png",
		"flower_02_short.png",
		"flower_03_short.png"
	};
	private static final String[] STRAWBERRY_FRAMES = {
		"strawberry_01.png"
	};
	private static final String[] STRAWBERRY_SHORT_FRAMES = {
		"strawberry_01_short.png"
	};

	private final boolean mStrawberry;

	public FlowerProp( PropSprite sprite, int seed, boolean strawberry ) {
		super( sprite, seed );
		mStrawberry = strawberry;
		if ( strawberry ) {
			setFrames( STRAWBERRY_FRAMES, STRAWBERRY_SHORT_FRAMES );
		} else {
			setFrames( FLOWER_FRAMES, FLOWER_SHORT_FRAMES );
		}
	}

	@Override
	public float getFoodFactor() {
		return mStrawberry ? 5f : 2f;
	}

	@Override
	public float getFlowerFactor() {
		return 1f;
	}

	@Override
	public int getType() {
		return mStrawberry ? 11 : 2;
	}
}
