package app.actions;

import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * Log that always reports as fallen. Any hit or a call to fall() makes it shrink away.
 */
public class FallenLog extends Interruptible {

   protected float points;
   

   public FallenLog(Sheep sheep, float damping, CCSpriteFrame frames[], float points) {
      super(sheep, damping, frames);
      this.points = points;
      
      // The burst sound plays as soon as the log is created.
      this.sheep.game.burst.play(9);
   }
  

   @Override
   public void onHit(int kind, int direction, int velocity) {
         super.onHit(kind, direction, velocity);
         onFall();
   }
  
   
   public void fall() {
      onFall();
   }
   
   
   @Override
   protected void onFall() {
      
      timer = 0;

      sheep.game.effects.play(11);

      // shrink and remove
      sheep.shrinking = true;
      sheep.scheduleUpdate();
   }
   
   
   @Override
   public boolean isFallen() {
      return true;
   }
   
   
   @Override
   public float getPoints() {
      return points;
   }
   
   
   @Override
   public int getKind() {
      return 3;
   }
}
