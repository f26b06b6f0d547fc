package com.hg.cloudsandsheep.sound;

import android.media.SoundPool;

/**
 * Plays a sound loaded into a SoundPool. The volume given to it already holds the options' volume
 * factor (see Sounds.playSound). SoundPool does not report the end of a stream, so a sound that is
 * not looped counts as playing until it is stopped.
 */
public class SoundPlayerPooled extends AbstractAudioPlayer {

	private SoundPool mPool;
	private Sounds.PoolInfo mInfo;
	private int mLoop;
	private int mStreamId = 0;
	private boolean mPlaying = false;
	private boolean mPaused = false;

	/**
	 * @param loop SoundPool's loop count: -1 repeats forever, 0 plays once
	 */
	public SoundPlayerPooled(SoundPool pool, Sounds.PoolInfo info, float volume, int loop) {
		mPool = pool;
		mInfo = info;
		mLoop = loop;
		setVolume(volume);
	}

	@Override
	public boolean isPlaying() {
		return mPlaying && !mPaused;
	}

	@Override
	public boolean isLooping() {
		return mLoop != 0;
	}

	@Override
	public void start() {
		if (mPaused) {
			return;
		}
		// info.streamId holds the sound id that SoundPool.load returned; play returns the stream.
		int priority = Math.max(0, mPriority);
		mStreamId = mPool.play(mInfo.streamId, mVolume, mVolume, priority, mLoop, 1.0f);
		if (mStreamId == 0) {
			Sounds.getInstance().onStartError();
		} else {
			mPlaying = true;
		}
	}

	@Override
	public boolean pause() {
		if (!isPlaying()) {
			return false;
		}
		mPool.pause(mStreamId);
		mPaused = true;
		return true;
	}

	@Override
	public void resume() {
		if (mPaused) {
			mPaused = false;
			mPool.resume(mStreamId);
		}
	}

	@Override
	public void stop() {
		if (mStreamId != 0) {
			mPool.stop(mStreamId);
		}
		mPlaying = false;
		mPaused = false;
	}

	@Override
	public void updateCurrentVolume(float left, float right) {
		if (mStreamId != 0) {
			mPool.setVolume(mStreamId, left, right);
		}
	}
}
