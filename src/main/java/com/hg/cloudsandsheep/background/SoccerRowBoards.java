/*
 * Builds a spectator row on the bg_soccer_l1 image, with an optional flag overlay chosen by board
 * type and five independently blinking eyes. The constructor stores the type before calling
 * initWithSpriteFrame, because the override reads mType and mIsShadow to decide whether to add the
 * flags and eyes. Shadow instances keep only the base image. getCurrentEyeAnimation builds a
 * one-shot blink from frames named after the eye's letter.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.PastureScene;

public class SoccerRowBoards extends SoccerRow {
    
    public static final float GFX_WIDTH = 134f;
        
    /**
     * Type 0 adds no overlay; types 1 to 3 each select one flags image. BOARDTYPE_COUNT is the
     * number of types.
     */
    public static final int BOARDTYPE_GB_NL_DE_SE = 0;
    public static final int BOARDTYPE_HR_DK_RU_UA = 1;
    public static final int BOARDTYPE_IT_GR_ES_FR = 2;
    public static final int BOARDTYPE_IE_PL_PT_CZ = 3;
    public static final int BOARDTYPE_COUNT = 4;       
    
    /**
     * Hides the base value of 3, so initEyes here creates five eyes.
     */
    private static final int MAXIMUM_EYE_COUNT = 5;

    private CCSprite mFlags;
    private int mType = BOARDTYPE_GB_NL_DE_SE;

    /**
     * Constructs an instance of SoccerRowBoards using the specified parameters. 
     * 
     * @param typeOfBoard One of the board types from this class.
     * @param isShadow New instance is a shadow sprite or not.
     */
    public SoccerRowBoards(PastureScene scene, int typeOfBoard, boolean isShadow) {
        super(scene, isShadow);
        // Must be set before initWithSpriteFrame, because initFlags reads mType during that call.
        mType = typeOfBoard;
        CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();        
        CCSpriteFrame baseImage = frameCache.spriteFrameByName("bg_soccer_l1.png");
        this.initWithSpriteFrame(baseImage);
    }
    
    @Override
    public void initWithSpriteFrame(CCSpriteFrame img){
        super.initWithSpriteFrame(img);
        this.setAnchorPoint(0.0f, 0.0f);
        
        // The content size is fixed at 134 x 100, whatever the frame's own size.
        this.setContentSize(GFX_WIDTH, GFX_HEIGHT);        
        
        if (!mIsShadow){
            initFlags();
            initEyes();        
        }
    }
    
    private void initFlags(){
        
        // Type 0 leaves mFlags null.
        if (mType == BOARDTYPE_GB_NL_DE_SE)
            return;
        
        CCSpriteFrame imgAdditional = getBoardFrameByType(mType);
        mFlags = CCSprite.spriteWithSpriteFrame(imgAdditional);
        mFlags.setAnchorPoint(0.0f, 0.0f);
        mFlags.setPosition(0.0f, 0.0f);
        addChild(mFlags,1);
    }
    
    /**
     * Types other than 1 to 3 fall through the switch and return null.
     */
    private CCSpriteFrame getBoardFrameByType(int type){
        
        CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
        
        CCSpriteFrame board = null;
        switch (type){
        case BOARDTYPE_HR_DK_RU_UA:
            board = frameCache.spriteFrameByName("bg_soccer_l1_flags1.png");
            break;
        case BOARDTYPE_IT_GR_ES_FR:
            board = frameCache.spriteFrameByName("bg_soccer_l1_flags2.png");
            break;
        case BOARDTYPE_IE_PL_PT_CZ:
            board = frameCache.spriteFrameByName("bg_soccer_l1_flags3.png");
            break;
        }
        return board;
    }
    
    @Override
    protected void initEyes(){
        
        CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
        
        CCSprite currentEyeSprite;
        CCSpriteFrame currentEyeFrame;
        
        String currentEyeLetter = null;
        //Sprites for all 5 eyes
        for (int i = 0; i < MAXIMUM_EYE_COUNT; ++i){
            
            // Index 0 to 4 maps to letters a to e, matching the frame names used in
            // getCurrentEyeAnimation.
            switch (i){
            case 0:
                currentEyeLetter = "a";
                break;
            case 1:
                currentEyeLetter = "b";
                break;
            case 2:
                currentEyeLetter = "c";
                break;
            case 3:
                currentEyeLetter = "d";
                break;
            case 4:
                currentEyeLetter = "e";
                break;            
            }
            
            //Find initial frame & create eye sprite
            currentEyeFrame = frameCache.spriteFrameByName("bg_soccer_l1_eyes_"+currentEyeLetter+"1.png");
            // Each eye covers the whole board from the origin at z 5, above the flags at z 1. It
            // is stored at index i, which is the eye number update later picks.
            currentEyeSprite = CCSprite.spriteWithSpriteFrame(currentEyeFrame);
            currentEyeSprite.setAnchorPoint(0.0f, 0.0f);
            currentEyeSprite.setContentSize(GFX_WIDTH, GFX_WIDTH);
            currentEyeSprite.setPosition(0.0f, 0.0f);                
            addChild(currentEyeSprite,5);
            mEyeSprites.add(i,currentEyeSprite);
        }
        
        //Set next blink time
        mTimeToNextEyeAnimation = TIME_TO_NEXT_BLINK_MIN + mScene.random.nextFloat() * TIME_TO_NEXT_BLINK_VAR;        
    }     
    
    @Override
    protected CCAnimate getCurrentEyeAnimation(int eyeNumber, int count){
            
        String eyeLetter = null;
        
        // count is not used; only the eye number selects frames.
        switch (eyeNumber) {
        case 0:
            eyeLetter = "a";
            break;
        case 1:
            eyeLetter = "b";
            break;
        case 2:
            eyeLetter = "c";
            break;
        case 3:
            eyeLetter = "d";
            break;
        case 4:
            eyeLetter = "e";
            break;            
        }
                
        // Closed-eye frames 2 and 3 are followed by frame 1 again, so the eye ends open. At 0.13 s
        // per frame, a blink lasts 0.52 s.
        String[] currentAnimFrames = {"bg_soccer_l1_eyes_"+eyeLetter+"1.png",
                                      "bg_soccer_l1_eyes_"+eyeLetter+"2.png",
                                      "bg_soccer_l1_eyes_"+eyeLetter+"3.png",
                                      "bg_soccer_l1_eyes_"+eyeLetter+"1.png"};
            
        //then prepare the animation
        CCAnimation eyeAnimation = animationBuild(ANIMATION_FRAME_DURATION,currentAnimFrames);
        CCAnimate blinkAnimate = CCActionInterval.CCAnimate.actionWithAnimation(CCAnimate.class, eyeAnimation, false);
        
        return blinkAnimate;
    }
}
