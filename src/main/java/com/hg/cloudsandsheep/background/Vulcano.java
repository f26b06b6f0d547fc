/*
 * Shows background sprite bg4_l3_4.png with a child smoke sprite that plays eight smoke frames in
 * turn, then rests on an empty frame for a random 1 to 4 s before starting again. update adds dt
 * to elapsed, and advanceFrames moves frameIndex on once for each 0.13 s threshold that elapsed
 * has passed.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

public class Vulcano extends CCSprite {


    /**
     * Index 0 is the empty rest frame and indices 1 to 8 are smoke, so the array has 9 entries.
     * The lookups run at field initialisation, before the constructor body, so these frames must
     * already be in the cache.
     */
    CCSpriteFrame[] frames = new CCSpriteFrame[]{
            CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png"),
            CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke01.png"),
            CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke02.png"),
            CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke03.png"),
            CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke04.png"),
            CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke05.png"),
            CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke06.png"),
            CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke07.png"),
            CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke08.png")
    };

    CCSprite smokeSprite;

    private float elapsed = 0.0f;
    /**
     * elapsed and nextThreshold are never reset, so both count time since the sprite was created.
     */
    private float nextThreshold = 0.0f;
    private int frameIndex = 0;


    public Vulcano() {
        super();
        initWithSpriteFrameName("bg4_l3_4.png");

        scheduleUpdate();
        smokeSprite = CCSprite.spriteWithSpriteFrameName("empty.png");

        smokeSprite.setAnchorPoint(0, 0);

        addChild(smokeSprite);

    }

    private void advanceFrames() {
        // check if a tick went by
        if (elapsed > nextThreshold) {
            // a tick went by, so advance counter
            while (elapsed > nextThreshold) {
                nextThreshold = nextThreshold + 0.13f;
                ++frameIndex;
            }
            // check if we did not reach the end
            if (frameIndex < frames.length) {
                smokeSprite.setDisplayFrame(frames[frameIndex]);
            } else {
                // restart the animation
                frameIndex = 0;
                smokeSprite.setDisplayFrame(frames[frameIndex]);
                // Adds a pause of 1 to 4 s while the empty frame shows. The next crossing then
                // moves frameIndex to 1 and the smoke starts again.
                nextThreshold = (float) (nextThreshold + (1.0 + Math.random() * 3.0));
            }
        }
    }

    @Override
    public void update(float dt) {
        elapsed += dt;
        advanceFrames();
    }

}
