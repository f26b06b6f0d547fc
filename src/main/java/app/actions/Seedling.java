package app.actions;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import app.events.Effect;
import app.events.SoundManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Seedling extends SheepBehavior {

   private float growth = 0;
   
   private float ageTimer = 0;
   
   CCSpriteFrame grownFrame = null;
   
   CCSprite sprout = null;
   
      
   public Seedling(Sheep sheep) {
      super(sheep, false);
      setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("water_1.png"));
      grownFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("water_2.png");
   }
   
   
   @Override
   public boolean update2(float dt) {
      
      // A tinted sheep does not age.
      if (!sheep.tinted) {
         ageTimer += 0.2f * dt;
      }
      
      // Age goes up 0.2 per second, so it reaches 3 after 15 seconds. The bonus of up to 2.5 from
      // applyFrame can shorten that to 2.5 seconds.
      if (ageTimer >= 3f) {
         SheepBehavior behavior = sheep.game.getBehaviorFactory().createBehavior(sheep, false);
         switch (behavior.getKind()) {
            case 1:
               sheep.game.effects.play(2);
               sheep.game.reportAchievement("CgkIzeTH_OgZEAIQEA", 1);
               break;
            case 2:
               sheep.game.effects.play(9);
               break;
         }

         if (sprout != null) {
            sprout.removeFromParentAndCleanup(true);
         }
         sheep.behavior = behavior;
         sheep.shadowSprite.setVisible(true);
         sheep.interactive = true;
         sheep.shadowSprite.setDisplayFrame(behavior.frame);
         // The lowest z order is set before bringToFront.
         sheep.setZOrder(Integer.MIN_VALUE);
         sheep.setAnchorPoint(0.5f, 0f);
         behavior.applyFrame();
         sheep.bringToFront();
         Effect effect = SoundManager.getInstance().playRandom(SoundManager.plantsGrowSounds, false, sheep, 0.25f, 0, 10);
         if (effect != null) {
            effect.syncPosition();
         }
         return true;
      }
      
      // Holding adds 0.5 per second, so 2.75 takes 5.5 seconds of hold.
      if (growth >= 2.75f) {
         if (!sheep.game.loader.isReady()) {
            // Until the loader is ready, growth is pushed back so this check repeats later.
            growth -= dt;
            return true;
         }
         
         // The switch to water happens only once. After that, update returns false.
         if (frame != grownFrame) {
            if (sprout != null) {
               sprout.removeFromParentAndCleanup(true);
            }
     
            setFrame(grownFrame);
            sheep.setDisplayFrame(grownFrame);
   
            WaterBehavior behavior = new WaterBehavior(sheep);
            
            sheep.game.effects.play(4);
            sheep.game.reportAchievement("CgkIzeTH_OgZEAIQEQ", 1);
            sheep.game.burst.emit(8, sheep.position.x, sheep.position.y, 15);
   
            // Growth carries over as water, for example 2.75 gives 82.5.
            behavior.setWaterLevel(growth * 30);
            
            sheep.behavior = behavior;
            behavior.applyFrame();
            sheep.bringToFront();
            return true;
         }
         
         return false;
      }
      
      return true;
   }
  
   
   @Override
   public void save2(DataOutputStream out) throws IOException {
      // Order: superclass data, then age, then growth. load reads them in the same order.
      super.save2(out);
      out.writeFloat(ageTimer);
      out.writeFloat(growth);
   }
   
   
   @Override
   public void onScale(float scale) {

      // slow reverse growth
      growth = (float) (growth - scale * 0.1);
      
      if (growth <= 0.1f) {
         growth = 0;
         
         sheep.shrinking = true;
         sheep.scheduleUpdate();
      }      
   }
    
   
   @Override
   public int getKind() {
      return 5;
   }
   
 
   @Override
   public float getValueL() {
      // For example, growth 3 gives 9.
      return 8 + growth / 3f;
   }
   
   
   @Override
   public float getValueM() {
      return growth;
   }
   
   
   @Override
   public void applyFrame() {
      super.applyFrame();
      sheep.scheduleUpdate();

      sheep.setZOrder(sheep.game.getMaxZOrder() - 1);
      sheep.interactive = false;
      sheep.setAnchorPoint(0.5f, 0.5f);

      // Every applyFrame call adds 0 to 2.5 to the age, using Math.random rather than the game's
      // random source.
      ageTimer += Math.random() * 2.5f;
      sprout = CCSprite.spriteWithSpriteFrameName("seedling_grass_0" + (1 + seed % 5) + "b.png");
      sprout.setAnchorPoint(0.5f, 0.0f);
      switch (seed % 3) {
         case 0:
            sprout.setPosition(21, 3);
            break;
         case 1:
            sprout.setPosition(14, 9);
            break;
         case 2:
            sprout.setPosition(39, 10);
            break;
      }

      sheep.addChild(sprout);
      sheep.game.burst.emit(6, sheep.position.x, sheep.position.y, 15f);
   }
    
  
   @Override
   public void onHold(float dt) {
      if (dt >= 0) {
         growth += dt * 0.5f;
      } else {
         // A negative dt sets growth to 1.
         growth = 1;
      }
   }
   
   
   @Override
   public void load(DataInputStream in) throws IOException {
      super.load(in);

      ageTimer = in.readFloat();
      growth = in.readFloat();
   }
}
