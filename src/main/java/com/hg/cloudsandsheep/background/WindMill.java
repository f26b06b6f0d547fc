/*
 * Draws a windmill frame with a needle sprite (bg1_l1_3b.png) centred across it at three quarters
 * of its height, optionally tinted as a shadow. Each update moves angle toward the scene's wind
 * speed at swingSpeed per second, then adds swingFactor * angle * dt degrees to the needle's
 * rotation, so angle acts as the spin rate.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Windmill sprite whose rotor spins continuously. Its spin rate eases toward the wind speed.
 */
public class WindMill extends CCSprite {

    private PastureScene controller;
    private CCSprite needleSprite;

    private float angle = 20.0f;
    /**
     * Turns angle into degrees per second: angle 20 spins the needle at 40 degrees per second.
     */
    private float swingFactor = 2.0f;
    private float swingSpeed = 15.0f;

    public WindMill(PastureScene aController, CCSpriteFrame border, boolean isShadowVersion) {
        super();
        super.initWithSpriteFrame(border);

        scheduleUpdate();
        controller = aController;

        needleSprite = new CCSprite();

        CCSpriteFrame needle = CCSpriteFrameCache.sharedSpriteFrameCache().
                spriteFrameByName("bg1_l1_3b.png");

        needleSprite.initWithSpriteFrame(needle);

        addChild(needleSprite);
        needleSprite.setAnchorPoint(0.5f, 0.5f);
        needleSprite.setPosition(contentSize().width * 0.5f, contentSize().height * 0.75f);

        if (isShadowVersion) {
            needleSprite.setColor(new CCTypes.ccColor3B(0, 0, 0));
            // The shadow version is a black needle at opacity 50 out of 255.
            needleSprite.setOpacity(50);
        }

    }

    @Override
    public void update(float dt) {

        // Snapping when the gap is within one step stops angle from overshooting and swinging back
        // and forth. For example, angle 20, wind 21 and dt 0.1 give a step of 1.5, so angle
        // becomes 21 and neither branch below fires.
        if (Math.abs(angle - controller.getWindSpeed()) < swingSpeed * dt) {
            angle = controller.getWindSpeed();
        }

        if (angle < controller.getWindSpeed()) {
            angle += swingSpeed * dt;

        } else if (angle > controller.getWindSpeed()) {
            angle -= swingSpeed * dt;

        }

        // Rotation builds up without bound. A negative angle spins the needle backward.
        needleSprite.setRotation(needleSprite.rotation() + swingFactor * angle * dt);


    }

}
