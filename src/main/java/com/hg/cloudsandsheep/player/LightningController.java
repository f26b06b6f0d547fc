package com.hg.cloudsandsheep.player;

import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.HashMap;

/**
 * Counts the sheep struck per lightning flash and informs the challenge.
 *
 */
public class LightningController {
    
    private PastureScene mScene;
    /**
     * Maps a flash id to the number of sheep currently counted as struck by it. Entries are
     * removed once the count drops to zero, so finished flashes do not pile up.
     */
    private HashMap<Integer, Integer> mLightningCount;
    /** The id of the last flash made. */
    private int mLastFlashId = 0;
    
    public LightningController(PastureScene scene) {
        mScene = scene;
        mLightningCount = new HashMap<Integer, Integer>();
    }

    /**
     * A new flash id for a lightning strike; a struck sheep that passes the flash on keeps its id.
     */
    public int createFlashId() {
        return ++mLastFlashId;
    }

    /**
     * Registers a sheep strike.
     */
    public void informSheepStrike(int flashId) {
        
        // count struck sheep for this flash
        int newValue = 1;
        if (mLightningCount.containsKey(flashId)) {
            newValue = 1 + mLightningCount.get(flashId);
        }
        mLightningCount.put(flashId, newValue);
        
        // informs challenge
        mScene.challengeController.setHigherSuccess(7, newValue);
        
        // achievement
        if (newValue > 10) {
            // This fires on every strike after the tenth of one flash, not just once. For example,
            // the 11th and 12th strikes both call it.
            mScene.unlockAchievement("YOUR_ACHIEVEMENT_ID");
        }
    }
    
    /**
     * Undoes one strike. An unknown flash id leaves the map unchanged.
     */
    public void informSheepStrikeEnd(int flashId) {
        
        int newValue = 0;
        if (mLightningCount.containsKey(flashId)) {
            newValue = mLightningCount.get(flashId) - 1;
        }
        if (newValue <= 0) {
            mLightningCount.remove(flashId);
        } else {
            mLightningCount.put(flashId, newValue);
        }
    }
}
