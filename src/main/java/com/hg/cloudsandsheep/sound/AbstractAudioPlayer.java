/*
 * Base for a sound player that works out a volume for each channel from a base volume, a fade
 * factor and, when the sound is tied to an on-screen object, that object's horizontal position.
 * Subclasses supply playback control and the actual volume setting through the abstract methods. A
 * caller steps the fade with updateSoundFadeOut, then applies the result with
 * updateSoundWithoutPosition or updateSoundPosition, or through onSoundVolumeChanged, which picks
 * between them. Both update methods push a volume only while isPlaying() is true.
 */
package com.hg.cloudsandsheep.sound;

/**
 * Abstract class for playing audio.
 */
public abstract class AbstractAudioPlayer {
    protected int mPriority = 0;

    public static final int FADE_NONE = 0;
    public static final int FADE_IN = 1;
    public static final int FADE_OUT = 2;
    public static final int FADE_GONE = 3;
    private int mFade = FADE_NONE;
    /**
     * Multiplier on mVolume that updateSoundFadeOut steps toward 1 or 0; 1 means no attenuation.
     */
    private float mFadeFactor = 1.0f;
    /**
     * Amount mFadeFactor moves per updateSoundFadeOut call; at 0.05 a full fade takes about twenty
     * calls.
     */
    private float mFadeSpeed = 0.05f;
    public static final float FADE_DIFF = 0.05f;

    protected ISoundObject mSoundObject;

    protected float mVolume;

    public void setSoundObject(ISoundObject obj) {
        mSoundObject = obj;
    }

    public ISoundObject getSoundObject() {
        return mSoundObject;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public float getVolume() {
        return mVolume;
    }

    public void setFade(int fade) {
        mFade = fade;
    }

    public int getFade() {
        return mFade;
    }

    public void setFadeFactor(float fadeFactor) {
        this.mFadeFactor = fadeFactor;
    }

    public float getFadeFactor() {
        return mFadeFactor;
    }

    public void setFadeSpeed(float fadeSpeed) {
        this.mFadeSpeed = fadeSpeed;
    }

    public float getFadeSpeed() {
        return mFadeSpeed;
    }

    public void setPriority(int prio) {
        mPriority = prio;
    }

    public abstract boolean isPlaying();

    public abstract boolean isLooping();

    public abstract void start();

    public abstract boolean pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void updateCurrentVolume(float left, float right);

    /**
     * Advances the fade by one step; FADE_NONE and FADE_GONE leave the factor alone. Fading in,
     * the factor snaps to 1 and the mode to FADE_NONE once another step would reach or pass 1.
     * Fading out from 1.0 at 0.05, it drops each call until at most 0.05 remains, then snaps to 0
     * and becomes FADE_GONE.
     */
    public void updateSoundFadeOut() {
        switch (mFade) {
            case FADE_IN:
                if (mFadeFactor < 1.0f - mFadeSpeed) {
                    mFadeFactor += mFadeSpeed;
                } else {
                    mFadeFactor = 1.0f;
                    mFade = FADE_NONE;
                }
                break;
            case FADE_OUT:
                if (mFadeFactor > mFadeSpeed) {
                    mFadeFactor -= mFadeSpeed;
                } else {
                    // Signal that this sound is now muted
                    mFadeFactor = 0.0f;
                    // Finished fading out - stop the loop if this sound is looping
                    mFade = FADE_GONE;
                    // A looping sound would keep playing silently, so a fully faded loop is
                    // stopped through Sounds.
                    if (isLooping()) {
                        Sounds.getInstance().stopLoop(this);
                    }
                }
                break;
        }

    }

    /**
     * Returns whether the sound was playing; if so, both channels get the same faded volume.
     */
    public boolean updateSoundWithoutPosition() {
        boolean isPlaying = false;
        float curVolume = mVolume * mFadeFactor;

        if (isPlaying()) {
            updateCurrentVolume(curVolume, curVolume);
            isPlaying = true;
        }
        return isPlaying;
    }

    /**
     * Requires a non-null sound object. Returns whether the sound was playing, and only then
     * applies the panned, faded volumes.
     */
    public boolean updateSoundPosition() {
        boolean isPlaying = false;
        Sounds sounds = Sounds.getInstance();
        float screenWidth = sounds.getScreenWidth();
        float curVolume = mVolume * mFadeFactor;

        float volLeft = 1.0f;
        float volRight = 1.0f;
        float xPos = mSoundObject.getScreenPosition().x;

        // Falloff scale: on a 1920-wide screen FACTOR is 100, so an offset of 100 pixels halves a
        // channel's gain.
        final float FACTOR = screenWidth / 19.2f;

        // mono to stereo
        if (xPos > screenWidth) {
            // The right channel stays at full gain from the screen centre to the right edge and
            // fades on either side of that span.
            volRight = 1 / (1 + Math.abs(screenWidth - xPos) / FACTOR);
        } else if (xPos < screenWidth / 2) {
            volRight = 1 / (1 + Math.abs(screenWidth / 2 - xPos) / FACTOR);
        }

        if (xPos < 0) {
            // Mirror rule for the left channel. Example: width 1920 and xPos 500 leave volLeft at
            // 1, while volRight = 1/(1+460/100) ≈ 0.18.
            volLeft = 1 / (1 + Math.abs(xPos) / FACTOR);
        } else if (xPos > screenWidth / 2) {
            volLeft = 1 / (1 + Math.abs(screenWidth / 2 - xPos) / FACTOR);
        }

        if (isPlaying()) {
            // Reverse stereo swaps which computed gain goes to which output channel.
            if (Sounds.getInstance().isReverseStereo()) {
                updateCurrentVolume(volRight * curVolume, volLeft * curVolume);
            } else {
                updateCurrentVolume(volLeft * curVolume, volRight * curVolume);
            }
            isPlaying = true;
        }
        return isPlaying;
    }

    /**
     * mSoundObject is null-checked here because updateSoundPosition dereferences it.
     */
    public void onSoundVolumeChanged() {
        if (mSoundObject != null) {
            updateSoundPosition();
        } else {
            updateSoundWithoutPosition();
        }
    }
}
