package app.actions;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lamp that toggles on touch, showing lamp2 when off and flickering between lamp3 and lamp4 when
 * on.
 */
public class Lamp extends SheepBehavior {
  
   private CCSprite lampSprite = null;
   
   private boolean lit = false;
   
   private float lastLightTime = 0;
   
   
   public Lamp(Sheep sheep) {
      super(sheep, true);
      setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("lamp1.png"));
   }
   
   
   private void toggle() {
      lit = !lit;
      refreshLamp();
   }
   
   
   private void refreshLamp() {
      if (lit) {
         CCSpriteFrameCache fc = CCSpriteFrameCache.sharedSpriteFrameCache();
         // Sets the frame first so the lit state shows before the animation's first tick.
         lampSprite.setDisplayFrame(fc.spriteFrameByName("lamp3.png"));
         lampSprite.stopAllActions();
         ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(2);
         frames.add(fc.spriteFrameByName("lamp3.png"));
         frames.add(fc.spriteFrameByName("lamp4.png"));
         
         // Each frame lasts 0.25 seconds, repeating for as long as the lamp is lit.
         CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.25f);
         CCAction action = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim));
         lampSprite.runAction(action);
      } else {
         lampSprite.stopAllActions();
         lampSprite.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("lamp2.png"));
      }
   }
   
   
   @Override
   public void save2(DataOutputStream out) throws IOException {
      out.writeBoolean(lit);
   }
   
   
   @Override
   public int getKind() {
      return 21;
   }
   
   
   @Override
   public void applyFrame() {
      super.applyFrame();

      // lampSprite is created only here. refreshLamp and toggle must not run before applyFrame.
      lampSprite = CCSprite.spriteWithSpriteFrameName("lamp2.png");
      lampSprite.setAnchorPoint(0, 0);
      sheep.addChild(lampSprite);

      // shadow
      CCSprite sprite = CCSprite.spriteWithSpriteFrameName("lamp2.png");
      sprite.setAnchorPoint(0, 0);
      sprite.setColor(0, 0, 0);
      sprite.setOpacity(50);
      sprite.setOpacityModifyRGB(true);
      sheep.shadowSprite.addChild(sprite);
      
      refreshLamp();
   }
   
   
   @Override
   public boolean onTouch(float x, float y) {
      float now = sheep.game.getTime();
      // Touches with the same timestamp toggle only once.
      if (now != lastLightTime) {
         toggle();
      }
      lastLightTime = now;
      return super.onTouch(x, y);
   }
  
   
   @Override
   public void load(DataInputStream in) throws IOException {
      // This only restores the flag. The look is applied when applyFrame calls refreshLamp.
      lit = in.readBoolean();
   }
}
