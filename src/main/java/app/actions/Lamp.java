/*
 * Drives a lamp prop whose lit flag flips on each tap and is saved as one boolean. onSpawn builds
 * an overlay sprite on the base frame and a dark copy in the shadow layer, then calls refreshLamp
 * to apply the flag. When lit, refreshLamp loops lamp3 and lamp4; when off, it stops the loop and
 * shows lamp2.
 */
package app.actions;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lamp (type 21) that toggles on touch, showing lamp2 when off and flickering between lamp3 and
 * lamp4 when on.
 */
public class Lamp extends ProtoProp {
  
   /**
    * Overlay drawn on top of the lamp1 base frame; it carries the on and off look.
    */
   private CCSprite lampSprite = null;
   
   private boolean lit = false;
   
   /**
    * Play time of the last tap, so a second tap at the same play time does not flip the lamp back.
    */
   private float lastLightTime = 0;
   
   
   public Lamp(PropSprite sprite) {
      super(sprite, true);
      setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("lamp1.png"));
   }
   
   
   private void toggle() {
      lit = !lit;
      refreshLamp();
   }
   
   
   private void refreshLamp() {
      if (lit) {
         CCSpriteFrameCache fc = CCSpriteFrameCache.sharedSpriteFrameCache();
         lampSprite.setDisplayFrame(fc.spriteFrameByName("lamp3.png"));
         // Stopping first keeps a second loop from stacking on the first when the lamp is
         // refreshed while lit.
         lampSprite.stopAllActions();
         ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(2);
         frames.add(fc.spriteFrameByName("lamp3.png"));
         frames.add(fc.spriteFrameByName("lamp4.png"));
         
         // Two frames at 0.25 s each give a half-second flicker, repeated until the lamp is
         // switched off.
         CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.25f);
         CCAction action = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim));
         lampSprite.runAction(action);
      } else {
         lampSprite.stopAllActions();
         lampSprite.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("lamp2.png"));
      }
   }
   
   
   @Override
   public void write(DataOutputStream out) throws IOException {
      out.writeBoolean(lit);
   }
   
   
   @Override
   public int getType() {
      return 21;
   }
   
   
   @Override
   public void onSpawn() {
      super.onSpawn();

      // lampSprite is created only here. refreshLamp and toggle must not run before onSpawn.
      lampSprite = CCSprite.spriteWithSpriteFrameName("lamp2.png");
      lampSprite.setAnchorPoint(0, 0);
      mSprite.addChild(lampSprite);

      // shadow
      CCSprite sprite = CCSprite.spriteWithSpriteFrameName("lamp2.png");
      sprite.setAnchorPoint(0, 0);
      // The shadow copy is drawn black at opacity 50 of 255.
      sprite.setColor(0, 0, 0);
      sprite.setOpacity(50);
      sprite.setOpacityModifyRGB(true);
      mSprite.mShadow.addChild(sprite);
      
      refreshLamp();
   }
   
   
   @Override
   public boolean onTouchTap(float x, float y) {
      float now = mSprite.mScene.getPlayTime();
      // Two taps at the same play-time value would toggle twice and cancel out, so only the first
      // flips the lamp.
      if (now != lastLightTime) {
         toggle();
      }
      lastLightTime = now;
      return super.onTouchTap(x, y);
   }
  
   
   @Override
   public void read(DataInputStream in) throws IOException {
      // This only restores the flag. The look is applied when onSpawn calls refreshLamp.
      lit = in.readBoolean();
   }
}
