/*
 * Wraps an Android MediaPlayer as an audio player, which may exist before its MediaPlayer does.
 * Built with a null player, it counts as uninitialized: it reports itself playing and records
 * volume and pause requests, and initMediaPlayer later creates the player and applies the recorded
 * channel volumes. When Sounds reports that sounds run on the UI thread, pause and resume post
 * pauseNow and resumeNow there and stop hands the player to Sounds; otherwise they act directly.
 * MediaPlayer state errors are caught, and volumes set on the player are scaled by the Sounds
 * volume factor.
 */
package com.hg.cloudsandsheep.sound;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayerMedia extends AbstractAudioPlayer {
    MediaPlayer mMediaPlayer;

    private boolean mPaused = false;

    /**
     * True while no MediaPlayer has been created for this object; cleared only by a successful
     * initMediaPlayer.
     */
    private boolean mUninitialized = false;
    private float mPreVolume = -1.0f;
    /**
     * Channel volumes recorded by updateCurrentVolume while uninitialized; negative means none
     * recorded yet.
     */
    private float mPreVolumeLeft = -1.0f;
    private float mPreVolumeRight = -1.0f;

    /**
     * Creates a player for a sound.
     * 
     * @param player
     * @param soundObject
     * @param volume
     */
    public SoundPlayerMedia(MediaPlayer player, ISoundObject soundObject,
            float volume) {
        setMediaPlayer(player);
        mUninitialized = (player == null);
        setSoundObject(soundObject);

        setVolume(volume);
    }

    @Override
    public void setVolume(float volume) {
        if (mUninitialized) {
            mPreVolume = volume;
        }
        super.setVolume(volume);
    }

    /**
     * Does nothing when a player already exists. If MediaPlayer.create returns null, the object
     * stays uninitialized and the call can be repeated. When both recorded channel volumes are
     * set, they replace the passed ones and are applied in the order they were recorded.
     */
    synchronized public void initMediaPlayer(Context context, int resId,
            float volLeft, float volRight) {
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(context, resId);
            if (mMediaPlayer == null) {
                return;
            }
            float factor = Sounds.getInstance().getVolumeFactor();
            if (Sounds.getInstance().isReverseStereo()) {
                mMediaPlayer.setVolume(volRight * factor, volLeft * factor);
            } else {
                mMediaPlayer.setVolume(volLeft * factor, volRight * factor);
            }
            if ((mPreVolumeLeft >= 0) && (mPreVolumeRight >= 0)) {
                mMediaPlayer.setVolume(mPreVolumeLeft * factor, mPreVolumeRight
                        * factor);
            }
            mUninitialized = false;
        }
    }

    public void setMediaPlayer(MediaPlayer player) {
        mMediaPlayer = player;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public synchronized boolean isPlaying() {
        // An uninitialized player claims to be playing, so the base class's update methods still
        // call updateCurrentVolume and its volumes get recorded.
        if (mUninitialized) {
            return true;
        } else if (mMediaPlayer != null) {
            try {
                return mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public synchronized boolean isLooping() {
        if (mMediaPlayer != null) {
            try {
                return mMediaPlayer.isLooping();
            } catch (IllegalStateException e) {

            }
        }
        return false;
    }

    public synchronized void start() {
        if (mMediaPlayer != null) {

            try {
                float volume = mVolume * getFadeFactor() * Sounds.getInstance().getVolumeFactor();
                // After a pause, start leaves the player paused and only refreshes its volume;
                // resume is what restarts it. Example: volume 0.8, fade 0.5 and factor 1 give 0.4
                // per channel.
                if (!mPaused) {
                    mMediaPlayer.start();
                }
                // The sound's own volume and fade times the global volume factor (0.0 to 1.0).
                // Both channels get the same value, so reverse stereo needs no check.
                mMediaPlayer.setVolume(volume, volume);
            } catch (IllegalStateException e) {
                Sounds.getInstance().onStartError();
            }

        }
    }

    public synchronized boolean pause() {
        boolean success = true;
        // Recorded so that a later start does not start a player created while this pause is
        // pending.
        if (mUninitialized) {
            mPaused = true;
        }
        // On the UI-thread path the pause is only posted, and true is returned at once whatever
        // the outcome.
        if (Sounds.getSoundsOnUiThread()) {
            Sounds.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pauseNow();
                }
            });
        } else {
            try {
                // Reports failure when there is no player or nothing is playing to pause.
                if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                    success = false;
                } else {
                    mMediaPlayer.pause();
                    mPaused = true;
                }
            } catch (IllegalStateException e) {
                success = false;
            }
        }

        return success;
    }

    synchronized void pauseNow() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mPaused = true;
            }
        } catch (IllegalStateException e) {
        }

    }

    /**
     * UI-thread side of resume: restarts a paused player, or for an uninitialized one just clears
     * the pending pause.
     */
    synchronized void resumeNow() {
        if (mMediaPlayer == null) {
            if (mUninitialized) {
                mPaused = false;
            }
        } else if (mPaused) {

            try {
                mMediaPlayer.start();
            } catch (IllegalStateException e) {
            }
            mPaused = false;
        }
    }

    public synchronized void resume() {
        if (Sounds.getSoundsOnUiThread()) {
            Sounds.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    resumeNow();
                }
            });
        } else {
            // Without a player, the pending pause is cleared whether or not the object is
            // uninitialized.
            if (mMediaPlayer == null) {
                mPaused = false;
            } else if (mPaused) {

                try {
                    mMediaPlayer.start();
                } catch (IllegalStateException e) {
                }
                // Cleared even if start threw, so a failed restart is not retried by a later
                // resume.
                mPaused = false;
            }
        }
    }

    public synchronized void stop() {
        if (mMediaPlayer != null) {
            if (Sounds.getSoundsOnUiThread()) {
                // Sounds performs the stop, and this method touches the player no further.
                Sounds.getInstance().stopSoundNow(this);
            } else {
                try {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                } catch (IllegalStateException e) {

                }
                // Once the reference is null, later stop calls do nothing; the object is then
                // queued in Sounds for removal.
                mMediaPlayer = null;
                Sounds.getInstance().mSoundsScheduledRemoval.add(this);
            }
        }
    }

    public synchronized void updateCurrentVolume(float left, float right) {
        // Channel volumes seen before initMediaPlayer are kept for it to apply.
        if (mUninitialized) {
            mPreVolumeLeft = left;
            mPreVolumeRight = right;
        }

        if (mMediaPlayer != null) {
            try {
                float factor = Sounds.getInstance().getVolumeFactor();
                // A global factor of zero or less pauses playback instead of setting a volume;
                // otherwise left 0.5 with factor 0.8 becomes 0.4.
                if (factor <= 0.0f) {
                    pause();
                } else {
                    mMediaPlayer.setVolume(left * factor, right * factor);
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Releases the player without queuing this object for removal. The stop call has its own try,
     * so a failure there still lets reset and release run.
     */
    synchronized public void cleanup() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            try {
                mMediaPlayer.reset();
                mMediaPlayer.release();
            } catch (IllegalStateException e) {
            }
            mMediaPlayer = null;
        }
    }

}
