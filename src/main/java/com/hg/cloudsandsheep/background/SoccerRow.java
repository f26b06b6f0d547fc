/*
 * Provides the base sprite for a row of spectators whose eyes blink at random intervals.
 * Subclasses fill mEyeSprites in initEyes and supply each eye's animation through
 * getCurrentEyeAnimation. update then picks one eye at random and runs that animation on it.
 * Shadow instances never schedule update, so they never blink.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

public class SoccerRow extends CCSprite {
    protected static final float GFX_WIDTH = 134f;
    protected static final float GFX_HEIGHT = 100f;
    
    protected static final float ANIMATION_FRAME_DURATION = 0.13f;
    
    protected static final float TIME_TO_NEXT_BLINK_MIN = 0.5f;
    protected static final float TIME_TO_NEXT_BLINK_VAR = 1.0f;
    
    protected static final int MAXIMUM_EYE_COUNT = 3;
            
    /**
     * At zero, the first update blinks at once unless a subclass sets a delay in initEyes.
     */
    protected float mTimeToNextEyeAnimation = 0.0f;
    protected int mBlinkCount = 0;
    protected ArrayList<CCSprite> mEyeSprites = new ArrayList<CCSprite>();    
    
    protected PastureScene mScene;
    
    protected boolean mIsShadow;
    
    public SoccerRow(PastureScene scene, boolean isShadow){    
        mScene = scene;
        mIsShadow = isShadow;   
    } 
    
    protected void initEyes(){}
    
    /**
     * Resolves each name through the shared frame cache, keeping the given order, and builds an
     * animation at the given per-frame duration.
     */
    protected CCAnimation animationBuild(float frameDuration, String[] frameNames){
        
        ArrayList<CCSpriteFrame> frameList = new ArrayList<CCSpriteFrame>(frameNames.length);
        
        for (String singleFrameName : frameNames) {
            frameList.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(singleFrameName));
        }
        
        CCAnimation result = CCAnimation.animationWithFrames(CCAnimation.class, frameList, frameDuration);
        
        return result;
    }
    
    @Override
    public void onEnter(){
        super.onEnter();
        if (!mIsShadow)
            scheduleUpdate();
    }
       
    @Override
    public void onExit(){
        if (!mIsShadow)
            unscheduleUpdate();
        super.onExit();
    }
    
    @Override
    public void update(float dt){        
        mTimeToNextEyeAnimation -= dt;        
        
        if (mTimeToNextEyeAnimation <= 0){                        
            mBlinkCount++;
            
          //randomly select one eye to be animated
            int eyeCount = mEyeSprites.size();
            // nextInt requires at least one eye sprite; a row with none would throw here.
            int randomEye = mScene.random.nextInt(eyeCount);

            // mBlinkCount is passed on to the subclass, which may ignore it.
            CCAnimate blinkAnimate = getCurrentEyeAnimation(randomEye, mBlinkCount);
            CCSprite currentEye = mEyeSprites.get(randomEye);
            currentEye.runAction(blinkAnimate);
            
            //calculate delay
            mTimeToNextEyeAnimation = TIME_TO_NEXT_BLINK_MIN + mScene.random.nextFloat() * TIME_TO_NEXT_BLINK_VAR;
        }        
     
    }  
    
    /**
     * The base version returns null, so every subclass that adds eyes must override it.
     */
    protected CCAnimate getCurrentEyeAnimation(int eyeNumber, int count){return null;}
}
