/*
 * Draws a TV whose screen loops a program animation and switches between two programs when tapped.
 * A tap flips mProgram, plays the body-switch animation, shows the arm briefly and hides the eyes
 * for a moment. Each frame, update runs a small state machine: the old program keeps playing for
 * SWITCH_START_DELAY, then the switch animation plays for SWITCH_DURATION, then the new program
 * loops until the next tap. The eyes blink at random intervals. Only mProgram is saved, and
 * onSpawn loads the program that mProgram holds at that moment.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInstant.CCShow;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.ItemGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * TV prop that switches between two programs when tapped.
 */
public class AndroidTvProp extends ProtoProp {
    //=========================================================================================
    private static final int    STATE_UNKNOWN                   = 0;
    /**
     * updateProgram enters a START_SWITCH_TO state, update moves it on to the SWITCH_TO state and
     * then to the PROGRAM state, and a PROGRAM state holds until the next tap.
     */
    private static final int    STATE_SWITCH_TO_0               = 1;
    private static final int    STATE_PROGRAM_0                 = 2;
    private static final int    STATE_PROGRAM_1                 = 3;
    private static final int    STATE_SWITCH_TO_1               = 4;
    private static final int    STATE_START_SWITCH_TO_0         = 5;
    private static final int    STATE_START_SWITCH_TO_1         = 6;

    /**
     * This equals two screen frames at the 0.13 s per frame used in update, and it is also how
     * long the arm stays visible; the switch animation runs for 15/30 = 0.5 s.
     */
    private static final float   SWITCH_START_DELAY             = 0.26f;
    private static final float   SWITCH_DURATION                = 15f/30f;
    
    /**
     * A new blink is scheduled 1 s plus a random 0 to 2 s after each one, so blinks come 1 to 3 s
     * apart.
     */
    private static final float   EYE_TIME_FIX                   = 1f;
    private static final float   EYE_TIME_VAR                   = 2f;
    /**
     * Tags the body-switch action so switchProgram can find it and ignore taps while it is still
     * running.
     */
    private static final int     TAG_ANIMATION                   = 3526;
    //=========================================================================================
    private CCSprite mEyes = null;
    private CCSprite mScreen = null;
    private CCSprite mArm = null;
    private int mProgram = 0;
    private float   mEyeTimer = 0f;
    private float   mStateTimer = 0f;
    /**
     * A value of -1 means no frame has been applied yet; each state change sets it back to -1 so
     * the new animation's frame is shown even when its index matches the old one.
     */
    private int     mFrameIndex = -1;
    int mState = STATE_UNKNOWN;
    CCAnimation mAnimation;
    
    ItemGraphics mFrameSupply;
    //=========================================================================================
    public AndroidTvProp(ItemGraphics framesupply, PropSprite sprite) {
        super(sprite, true);
        mFrameSupply = framesupply;
        setDefaultFrame (mFrameSupply.getAndroidTvBody());
    }

    @Override
    public void onSpawn() {
        super.onSpawn();
        // The three child sprites are anchored at (0, 0), so they line up with the body's
        // bottom-left corner; the arm stays hidden until a tap.
        mSprite.setShadowScaleFactor(1f);
        mSprite.addShadow(mFrameSupply.getAndroidShadow(), 0.5f, 0.5f, 0xff);
        
        mEyes = CCSprite.spriteWithSpriteFrame (mFrameSupply.getAndroidTvEyes());
        mEyes.setAnchorPoint (0, 0);
        mSprite.addChild (mEyes);
        
        mScreen = CCSprite.spriteWithSpriteFrame (mFrameSupply.getAndroidTvScreen());
        mScreen.setAnchorPoint (0, 0);
        mSprite.addChild (mScreen);
        
        mArm = CCSprite.spriteWithSpriteFrame (mFrameSupply.getAndroidTvArm());
        mArm.setAnchorPoint (0, 0);
        mArm.setVisible (false);
        mSprite.addChild (mArm);
        
        mSprite.scheduleUpdate();
        
        // load program
        switch (mProgram){
        case 0:
            mAnimation = mFrameSupply.getAndroidTvProgram0();
            break;
        case 1:
            mAnimation = mFrameSupply.getAndroidTvProgram1();
            break;
        }
        
        // Even the first spawn goes through the switch sequence, starting from the program that
        // was just loaded.
        updateProgram();
    }
    
    private void updateProgram() {
        
        // Screen frames are set directly in update, so no actions are left running on the screen
        // sprite.
        mScreen.stopAllActions();
        switch (mProgram){
        case 0:
            mState = STATE_START_SWITCH_TO_0;
            break;
        case 1:
            mState = STATE_START_SWITCH_TO_1;
            break;
        }
        // The switch delay is counted from this call.
        mStateTimer = 0f;
    }

    private void switchProgram() {
        // A tap that arrives while the body-switch animation is still running does nothing, so
        // switches cannot overlap.
        if (mSprite.getActionByTag (TAG_ANIMATION) != null) {
            return;
        }
        
        if (mProgram == 0) {
            mProgram = 1;
        } else {
            mProgram = 0;
        }
        
        updateProgram();
        
        
        // The eyes are hidden now and shown again by the sequence 0.52 s later.
        mEyes.setVisible(false);
        CCDelayTime delay = CCDelayTime.actionWithDuration(CCDelayTime.class, 0.52f) ;
        CCShow show = CCShow.action(CCShow.class);
        CCActionInterval seq = CCSequence.actionOne(delay, show);
        mEyes.runAction (seq);
        
        CCAnimate act = CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getAndroidTvBodySwitch(), false);
        act.setTag(TAG_ANIMATION);
        mSprite.runAction (act);
        
        // The arm appears after 0.13 s and hides 0.26 s later, at 0.39 s.
        CCDelayTime showDelay = CCDelayTime.actionWithDuration(CCDelayTime.class, 0.13f);
        show = CCShow.action(CCShow.class);
        CCDelayTime hideDelay = CCDelayTime.actionWithDuration(CCDelayTime.class, SWITCH_START_DELAY);
        CCHide hide = CCHide.action(CCHide.class);
        seq = CCSequence.actions (showDelay, show, hideDelay, hide , null);
        mArm.runAction (seq);
        
    }

    @Override
    public boolean onTouchTap(float screenx, float screeny) {
        switchProgram();
        // The program switch happens first; the tap is then still passed to the base class.
        return super.onTouchTap(screenx, screeny);
    }
    
    @Override
    public int getType() {
        return 27;
    }

    @Override
    public void write(DataOutputStream stream) throws IOException {
        // Only the program number is stored; read takes back exactly this one int.
        stream.writeInt (mProgram);
    }

    @Override
    public void read(DataInputStream stream) throws IOException {
        mProgram = stream.readInt();
    }
    
    @Override
    public boolean update (float dt) {
        
        // When the countdown drops below zero a blink runs and a new 1 to 3 s countdown starts.
        mEyeTimer -= dt;
        if (mEyeTimer < 0) {
            CCAnimation blink = mFrameSupply.getAndroidTvEyeBlink();
            mEyes.runAction (CCAnimate.actionWithAnimation(CCAnimate.class, blink, false));
            mEyeTimer = EYE_TIME_FIX + mSprite.mScene.random.nextFloat() * EYE_TIME_VAR;
        }
        
        mStateTimer +=dt;
        if (mAnimation != null) {
            // The index is the elapsed state time divided by 0.13 s, wrapped by frame count.
            // Example: 0.3 s with 4 frames gives int(2.3) = 2, so frame 2 is shown.
            int frameindex = ((int)(Math.abs(mStateTimer) / 0.13f)) % mAnimation.frames().size();
            if (frameindex != mFrameIndex) {
                mFrameIndex = frameindex;
                mScreen.setDisplayFrame((CCSpriteFrame) mAnimation.frames().get(mFrameIndex));
            }
            
            // While a START state waits, mAnimation is still the old program; the timer restarts
            // on every state change, so each animation starts from its first frame.
            switch (mState) {
            case STATE_PROGRAM_0:
                break;
            case STATE_SWITCH_TO_0:
                if (mStateTimer > SWITCH_DURATION) {
                    mFrameIndex = -1;
                    mAnimation = mFrameSupply.getAndroidTvProgram0();
                    mStateTimer = 0;
                    mState = STATE_PROGRAM_0;
                }
                break;
            case STATE_SWITCH_TO_1:
                if (mStateTimer > SWITCH_DURATION) {
                    mFrameIndex = -1;
                    mAnimation = mFrameSupply.getAndroidTvProgram1();
                    mStateTimer = 0;
                    mState = STATE_PROGRAM_1;
                }
                break;
            case STATE_START_SWITCH_TO_0:
                // After 0.26 s the shared switch animation replaces the old program; the
                // SWITCH_TO_0 state then loads program 0 after another 0.5 s.
                if (mStateTimer > SWITCH_START_DELAY) {
                    mFrameIndex = -1;
                    mAnimation = mFrameSupply.getAndroidTvSwitch();
                    mStateTimer = 0;
                    mState = STATE_SWITCH_TO_0;
                }
                break;
            case STATE_START_SWITCH_TO_1:
                if (mStateTimer > SWITCH_START_DELAY) {
                    mFrameIndex = -1;
                    mAnimation = mFrameSupply.getAndroidTvSwitch();
                    mStateTimer = 0;
                    mState = STATE_SWITCH_TO_1;
                }
                break;
            }
        }
        
        return true;
    }
}
