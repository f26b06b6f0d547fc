/*
 * Maps small integer effect IDs to arrays of sprite frames looked up by name in the shared sprite
 * frame cache, keeping each result per instance so repeat requests reuse it. The constructor asks
 * TextureWatch to load the effect texture first. getFx checks the SparseArray cache and, on a
 * miss, calls loadFramesById, which picks a name table by switch and resolves it through
 * loadSpriteFrames.
 */
package app.effects;

import android.util.SparseArray;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import com.hg.cloudsandsheep.TextureWatch;

/**
 * Effect frame arrays, loaded lazily per effect ID.
 */
public class EffectFrames {
	/**
	 * Each table lists frame names for one effect ID, and the order of the names is the frame
	 * order callers receive.
	 */
	private static final String[] bubbleFrames = { "fx08_bubble1.png", //
			"fx08_bubble2.png", //
			"fx08_bed.png", //
			"fx08_cutlery.png", //
			"fx08_crystal.png", //
			"fx08_heart_female.png", //
			"fx08_heart_male.png", //
			"fx08_injection.png", //
			"fx08_sun.png", //
			"fx08_glass.png", "fx08_bubble1.png" };

	private static final String[] fx03Frames = { "fx03_01.png", "fx03_02.png", "fx03_03.png", "fx03_04.png",
			"fx03_05.png", "fx03_06.png", "fx03_07.png", "fx03_08.png" };
	private static final String[] fx06Frames = { "fx06_01.png", "fx06_02.png", "fx06_03.png", "fx06_04.png",
			"fx06_05.png", "fx06_06.png", "fx06_07.png", "fx06_08.png" };
	private static final String[] fx01aFrames = { "fx01_a01.png", "fx01_a02.png", "fx01_a03.png" };
	private static final String[] fx01bFrames = { "fx01_b01.png", "fx01_b02.png", "fx01_b03.png", "fx01_b04.png"  };
	private static final String[] fx02Frames = { "fx02_01.png", "fx02_02.png", };
	private static final String[] fx05Frames = { "fx05_01.png", "fx05_02.png", "fx05_03.png", "fx05_04.png",
			"fx05_05.png", "fx05_06.png" };
	private static final String[] fx11Frames = { "fx11_01.png", "fx11_02.png", "fx11_03.png", "fx11_04.png",
			"fx11_05.png", "fx11_06.png" };
	private static final String[] fx07Frames = { "fx07_01.png", "fx07_02.png", "fx07_03.png", "fx07_04.png",
			"fx07_05.png", "fx07_06.png", "fx07_07.png", "fx07_08.png" };
	private static final String[] fx10Frames = { "fx10_01.png", "fx10_02.png", "fx10_03.png", "fx10_04.png",
			"fx10_05.png", "fx10_06.png", "fx10_07.png", "fx10_08.png" };
	private static final String[] zzzFrames = { "fx09_zzz1.png", "fx09_zzz2.png" };
	private static final String[] fx04Frames = { "fx04_01.png", "fx04_02.png", "fx04_03.png" };
	private static final String[] rainFrames = { "particles_rain.png" };
    private static final String[] fx12Frames = { "fx12_01.png", "fx12_02.png", "fx12_03.png", "fx12_04.png" };
    private static final String[] exclamationFrames = { "sign_exclamation_red.png" };
    private static final String[] checkmarkFrames = { "sign_checkmark_big1.png", "sign_checkmark_big2.png", "sign_checkmark_big3.png" };
    private static final String[] fx15Frames = { "fx15_01.png", "fx15_02.png", "fx15_03.png", "fx15_04.png", };
    private static final String[] fx16Frames = { "fx16_01.png", "fx16_02.png", "fx16_03.png", "fx16_04.png", "fx16_05.png", "fx16_06.png", "fx16_07.png", "fx16_08.png", "fx16_09.png", "fx16_10.png", "fx16_11.png" };

	/**
	 * Cached arrays of frames for each ID.
	 */
	private SparseArray<CCSpriteFrame[]> frameCache = new SparseArray<CCSpriteFrame[]>();

	/** Creates a new EffectFrames instance. */
	public EffectFrames() {
		// This runs once per instance, before any getFx call on it can resolve frame names through
		// the shared cache.
		TextureWatch.getInstance().load(TextureWatch.ID_FX);
	}

	/**
	 * Each case returns a fresh array built from one name table, so ID 8 yields the 11 bubble
	 * frames and ID 17 yields 11 frames. Any ID not listed, including negative ones, falls through
	 * to the null return.
	 */
	private CCSpriteFrame[] loadFramesById(int effectType) {
		switch (effectType) {
		case 0:
			return loadSpriteFrames(fx03Frames);
		case 1:
			return loadSpriteFrames(fx06Frames);
		case 2:
			return loadSpriteFrames(fx01aFrames);
		case 3:
			return loadSpriteFrames(fx01bFrames);
		case 4:
			return loadSpriteFrames(fx02Frames);
		case 5:
			return loadSpriteFrames(fx05Frames);
		case 6:
			return loadSpriteFrames(fx11Frames);
		case 7:
			return loadSpriteFrames(fx07Frames);
		case 8:
			return loadSpriteFrames(bubbleFrames);
		case 9:
			return loadSpriteFrames(fx10Frames);
		case 10:
			return loadSpriteFrames(zzzFrames);
		case 11:
			return loadSpriteFrames(fx04Frames);
		case 12:
			return loadSpriteFrames(rainFrames);
        case 13:
            return loadSpriteFrames(fx12Frames);
        case 14:
            return loadSpriteFrames(exclamationFrames);
        case 15:
            return loadSpriteFrames(checkmarkFrames);
        case 16:
            return loadSpriteFrames(fx15Frames);
        case 17:
            return loadSpriteFrames(fx16Frames);
		}
		// getFx stores this null for the ID, but SparseArray.get also returns null for it, so an
		// unknown ID runs through the switch again on every call.
		return null;
	}

	/**
	 * Loads an array of CCSpriteFrame instances for the given sprite frame
	 * names.
	 * 
	 * @param names
	 *            The sprite frame names.
	 * @return Array of sprite frames for the names provided.
	 */
	private CCSpriteFrame[] loadSpriteFrames(String[] names) {
		// The result has the same length and order as names, with one slot per name holding
		// whatever spriteFrameByName returns for it.
		CCSpriteFrame frames[] = new CCSpriteFrame[names.length];
		for (int i = 0; i < names.length; ++i) {
			frames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(names[i]);
		}
		return frames;
	}

	/**
	 * Fetches the frames for the effect.
	 * 
	 * @param effectId
	 *            The effect frame collection ID.
	 * @return Array of sprite frames for the effect ID provided.
	 */
	public CCSpriteFrame[] getFx(int effectId) {
		// get returns null both for IDs never requested and for IDs whose stored value is null.
		CCSpriteFrame[] frames = frameCache.get(effectId);
		if (frames == null) {
			frames = loadFramesById(effectId);
			// The cache belongs to this instance, so later calls for the same ID return the same
			// array object and every caller shares it.
			frameCache.put(effectId, frames);
		}
		return frames;
	}
}
