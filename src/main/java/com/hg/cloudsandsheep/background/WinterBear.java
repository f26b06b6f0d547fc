/*
 * Builds a static background sprite, bg8_l2_4.png, with two looping children: a bear that cycles
 * through sleeping frames and a "zzz" sprite that pulses in scale. Everything is set up in the
 * constructor, and no update is scheduled.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

public class WinterBear extends CCSprite {


    public WinterBear() {
        super();
        initWithSpriteFrameName("bg8_l2_4.png");


        CCSprite bear = CCSprite.spriteWithSpriteFrameName("bg8_l2_4_bear01.png");

        // The bear's bottom-left corner is pinned to the parent's origin, so it lines up with the
        // background frame.
        bear.setAnchorPoint(0, 0);

        // Eight frames at 0.5 s each make a 4 s loop: 1.5 s on bear01, then 0.5 s on bear02, 1.5 s
        // on bear03 and 0.5 s on bear02. Passing through bear02 both ways gives a smooth rise and
        // fall.
        ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
        animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear01.png"));
        animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear01.png"));
        animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear01.png"));
        animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear02.png"));
        animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear03.png"));
        animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear03.png"));
        animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear03.png"));
        animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear02.png"));

        bear.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, CCAnimation.animationWithFrames(CCAnimation.class, animFrames, 0.5f))));


        addChild(bear);

        CCSprite zzzz = CCSprite.spriteWithSpriteFrameName("bg8_l2_4_zzz.png");
        zzzz.setPosition(140, 20);

        // Over 0.5 s this stretches x by 1.1 and squashes y to 0.9.
        CCScaleBy pulse = CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.5f, 1.1f, 0.9f);

        // The reverse undoes the pulse, so each 1 s cycle returns to the starting scale and the
        // pulse never drifts.
        zzzz.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(pulse, pulse.reverse())));

        addChild(zzzz);

    }

}
