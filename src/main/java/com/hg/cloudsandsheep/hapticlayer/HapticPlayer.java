package com.hg.cloudsandsheep.hapticlayer;

/**
 * Helper class for handling haptic effects
 */
public class HapticPlayer {

	private int mPriority;

	/**
	 * Indexed 0 = low, 1 = mid, 2 = strong, in the order of the constructor arguments.
	 */
	private int[] mEffectIds = new int[3];

	/**
	 * Stays 0 until setEffectHandle is called.
	 */
	private int mEffectHandle;

	private float mVibraFallbackTime;

	/**
	 * Private so instances come only from createWithEffectId.
	 */
	private HapticPlayer() {

	}

	/**
	 * Allocates and initializes a new haptic player. This class provides the
	 * interface for adding haptic feedback to an existing setup. Creating,
	 * initializing and playing haptics are all unified with this class. Use
	 * the methods play and stop of the class.
	 * 
	 * @param effectIdLow
	 *            Haptic effect for low haptic devices
	 * @param effectIdMid
	 *            Haptic effect for mid range haptic devices
	 * @param effectIdStrong
	 *            Haptic effect for strong haptic devices
	 * @param priority
	 *            Priority of the haptic feedback. The higher, the more critical
	 *            the feedback is
	 * @param vibraFallbackTime
	 *            Duration of a vibration effect that should be used as fallback
	 *            for devices without haptic hardware
	 */
	public static HapticPlayer createWithEffectId(int effectIdLow, int effectIdMid, int effectIdStrong, int priority,
			float vibraFallbackTime) {
		HapticPlayer player = new HapticPlayer();
		// A failed init yields null instead of a half-initialized player.
		if (!player.initWithEffectIds(effectIdLow, effectIdMid, effectIdStrong, priority, vibraFallbackTime)) {
			player = null;
		}
		return player;
	}

	/**
	 * Initializes the haptic player with the given effect. This class provides
	 * the interface for adding haptic feedback to an existing setup. Creating,
	 * initializing and playing haptics are all unified with this class. Use the
	 * methods play and stop of the class.
	 * 
	 * @param effectIdLow
	 *            Haptic effect for low haptic devices
	 * @param effectIdMid
	 *            Haptic effect for mid range haptic devices
	 * @param effectIdStrong
	 *            Haptic effect for strong haptic devices
	 * @param priority
	 *            Priority of the haptic feedback. The higher, the more critical
	 *            the feedback is
	 * @param vibraFallbackTime
	 *            Duration of a vibration effect that should be used as fallback
	 *            for devices without haptic hardware
	 */
	public boolean initWithEffectIds(int effectIdLow, int effectIdMid, int effectIdStrong, int priority,
			float vibraFallbackTime) {
		mPriority = priority;
		mEffectIds[0] = effectIdLow;
		mEffectIds[1] = effectIdMid;
		mEffectIds[2] = effectIdStrong;
		// No range check: zero, negative or NaN durations are stored as given.
		mVibraFallbackTime = vibraFallbackTime;
		return true;
	}

	/**
	 * Start the haptic feedback.
	 */
	public void play() {
		// Delegates to the shared HapticLayer and passes this player. stop passes the same object,
		// so call it on the instance that was played.
		HapticLayer.getInstance().playEffect(this);
	}

	/**
	 * Stops the haptic feedback.
	 */
	public void stop() {
		HapticLayer.getInstance().stop(this);
	}

	/**
	 * A higher value marks more critical feedback. Compare with the PRIORITY_ constants in
	 * IHapticEffects.
	 */
	public int getPriority() {
		return mPriority;
	}

	public int getEffectHandle() {
		return mEffectHandle;
	}

	public void setEffectHandle(int handle) {
		mEffectHandle = handle;
	}

	/**
	 * Get haptic effect.
	 * 
	 * @param index
	 *            The intensity index of the effect
	 * @return The id for the effect passed in initWithEffectIds
	 */
	public int getEffectId(int index) {
		// An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return mEffectIds[index];
	}

	public float getVibraFallbackTime() {
		return mVibraFallbackTime;
	}
}
