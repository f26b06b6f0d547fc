/*
 * Builds a background sprite from frame bg_soccer_l2.png, lays three eye overlays (sets a, b and
 * c) over it, and supplies the blink animation for one chosen set. The constructor passes the
 * frame to initWithSpriteFrame, which anchors the sprite at the origin and, unless manualUpdate is
 * set, adds the eye sprites and seeds timer. createAnimate turns a type index into a four-frame
 * animation for one eye set.
 */
package app.scenery;

import app.game.GameWorld;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

public class SoccerEyesBackground extends RandomAnimationSprite {
    public SoccerEyesBackground(GameWorld controller, boolean isMain) {
        super(controller, isMain);
        CCSpriteFrame backgroundFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg_soccer_l2.png");
        initWithSpriteFrame(backgroundFrame);
    }

    @Override
    protected CCAnimate createAnimate(int type, int index) {
        String part = null;
        String eyes = null;
        // Delay handed to createAnimation together with the frame names below.
        final float TIME_SLICE = 0.13f;

        // Types 0, 1 and 2 select the eye sets a, b and c, the same order in which addEyeSprites
        // stores them in sprites.
        switch (type) {
            case 0:
                part = "a";
                break;
            case 1:
                part = "b";
                break;
            case 2:
                part = "c";
                break;
        }

        eyes = "bg_soccer_l2_eyes_" + part;

        // The frame sequence is 1, 2, 3 and then 1 again, so each blink ends on the same frame
        // that addEyeSprites shows at rest.
        CCAnimate animate = CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, createAnimation(TIME_SLICE, new String[]{eyes + "1.png", eyes + "2.png", eyes + "3.png", eyes + "1.png"}), false);

        return animate;
    }


    protected void addEyeSprites() {

        CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
        String part = null;

        for (int i = 0; i < 3; i++) {

            switch (i) {
                case 0:
                    part = "a";
                    break;
                case 1:
                    part = "b";
                    break;
                case 2:
                    part = "c";
                    break;
            }

            // Each eye sprite starts on frame 1 of its set, the rest pose the animation also ends
            // on.
            CCSprite sprite = CCSprite.spriteWithSpriteFrame(cache.spriteFrameByName("bg_soccer_l2_eyes_" + part + "1.png"));
            sprite.setAnchorPoint(0, 0);
            sprite.setContentSize(227.0f, 227.0f);
            sprite.setPosition(0, 0);
            // Z order 5 draws the eyes above the background frame.
            addChild(sprite, 5);
            // Sprite i is stored at index i, so the index matches the type that createAnimate
            // receives.
            sprites.add(i, sprite);
        }

        // nextFloat() lies in [0, 1), so timer starts between 0.5 and just under 1.5.
        timer = scene.random.nextFloat() * 1.0f + 0.5f;
    }


    @Override
    public void initWithSpriteFrame(CCSpriteFrame spriteFrame) {
        super.initWithSpriteFrame(spriteFrame);

        setAnchorPoint(0.0f, 0.0f);
        setContentSize(227.0f, 100.0f);

        // addEyeSprites reads scene and writes sprites and timer, so those must be ready whenever
        // this runs with manualUpdate false.
        if (!manualUpdate) {
            addEyeSprites();
        }
    }

}
