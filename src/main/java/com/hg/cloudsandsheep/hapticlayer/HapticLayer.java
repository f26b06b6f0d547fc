package com.hg.cloudsandsheep.hapticlayer;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;

/**
 * Plays haptic feedback. This build has no haptic effect player, so every effect falls back to the
 * device's vibrator: a short pulse for buttons, and for a HapticPlayer its vibra fallback time.
 */
public class HapticLayer {

	/** Length of the button click, in milliseconds. */
	private static final long BUTTON_VIBRATION_MS = 20L;

	private static HapticLayer sInstance = null;

	private Vibrator mVibrator;

	/** The player whose vibration runs until mCurrentEnd (uptime ms), so that only it can stop it. */
	private HapticPlayer mCurrentPlayer;
	private long mCurrentEnd;

	private HapticLayer() {
	}

	public static HapticLayer getInstance() {
		if (sInstance == null) {
			sInstance = new HapticLayer();
		}
		return sInstance;
	}

	/**
	 * Takes the vibrator of the given context. Until this is called, feedback is silent.
	 */
	public void init(Context context) {
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (mVibrator != null && !mVibrator.hasVibrator()) {
			mVibrator = null;
		}
	}

	public void playDefaultButton() {
		vibrate(BUTTON_VIBRATION_MS);
	}

	/**
	 * The fallback time is in seconds. A player only replaces a running one of the same or lower
	 * priority.
	 */
	public void playEffect(HapticPlayer player) {
		long duration = (long) (player.getVibraFallbackTime() * 1000f);
		if (duration <= 0L) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mCurrentPlayer != null && now < mCurrentEnd && mCurrentPlayer.getPriority() > player.getPriority()) {
			return;
		}
		mCurrentPlayer = player;
		mCurrentEnd = now + duration;
		vibrate(duration);
	}

	public void stop(HapticPlayer player) {
		if (mCurrentPlayer == player) {
			mCurrentPlayer = null;
			if (mVibrator != null) {
				mVibrator.cancel();
			}
		}
	}

	private void vibrate(long duration) {
		if (mVibrator != null) {
			mVibrator.vibrate(duration);
		}
	}
}
