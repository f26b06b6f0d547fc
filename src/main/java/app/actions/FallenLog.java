package app.actions;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.props.EdibleProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;

/**
 * Poisonous mushroom (type 3), laid out by the MapGenerator. It always reports as fallen. A
 * lightning strike or fungicide (fall()) makes it shrink away.
 */
public class FallenLog extends EdibleProp {

   protected float points;
   

   public FallenLog(PropSprite sprite, float damping, CCSpriteFrame frames[], float points) {
      super(sprite, damping, frames);
      this.points = points;
   }
  

   @Override
   public void strikeByLightning(int kind, int direction, int velocity) {
         super.strikeByLightning(kind, direction, velocity);
         onFall();
   }
  
   
   public void fall() {
      onFall();
   }
   
   
   protected void onFall() {
      
      mFoodSupply = 0;

      mSprite.mScene.challengeController.addSuccess(11);

      // shrink and remove
      mSprite.mShrinking = true;
      mSprite.scheduleUpdate();
   }
   
   
   public boolean isFallen() {
      return true;
   }
   
   
   @Override
   public float getPoisonFactor() {
      return points;
   }
   
   
   @Override
   public int getType() {
      return 3;
   }
}
