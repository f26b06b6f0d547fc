package app.actions;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.props.FlowerProp;
import com.hg.cloudsandsheep.objects.props.GrassProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.PuddleProp;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wet patch (type 5) with a grass sprout: it grows into grass or flowers while out of the shade,
 * or into a puddle if it gets enough rain first.
 */
public class Seedling extends ProtoProp {

   private float growth = 0;
   
   private float ageTimer = 0;
   
   CCSpriteFrame grownFrame = null;
   
   CCSprite sprout = null;
   
      
   public Seedling(PropSprite sprite) {
      super(sprite, false);
      setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("water_1.png"));
      grownFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("water_2.png");
   }
   
   
   @Override
   public boolean update(float dt) {
      
      // A patch in the shade does not age.
      if (!mSprite.mInShadow) {
         ageTimer += 0.2f * dt;
      }
      
      // Age goes up 0.2 per second, so it reaches 3 after 15 seconds. The bonus of up to 2.5 from
      // applyFrame can shorten that to 2.5 seconds.
      if (ageTimer >= 3f) {
         // One patch in four grows flowers, the others grass.
         ProtoProp behavior = mSprite.mScene.random.nextInt(4) == 0
               ? new FlowerProp(mSprite, mSeed, false) : new GrassProp(mSprite, mSeed);
         switch (behavior.getType()) {
            case 1:
               mSprite.mScene.challengeController.addSuccess(2);
               mSprite.mScene.incrementAchievement("CgkIzeTH_OgZEAIQEA", 1);
               break;
            case 2:
               mSprite.mScene.challengeController.addSuccess(9);
               break;
         }

         if (sprout != null) {
            sprout.removeFromParentAndCleanup(true);
         }
         mSprite.prop = behavior;
         mSprite.mShadow.setVisible(true);
         mSprite.interactive = true;
         mSprite.mShadow.setDisplayFrame(behavior.getDefaultFrame());
         // The depth follows the world y again before bringToFront.
         mSprite.setDepth(Integer.MIN_VALUE);
         mSprite.setAnchorPoint(0.5f, 0f);
         behavior.onSpawn();
         mSprite.bringToFront();
         Sounds.getInstance().playSoundRandom(Sounds.LIST_PLANTS_GROW, false, mSprite, 0.25f, 0, 10);
         return true;
      }
      
      // Rain adds 0.5 per second, so 2.75 takes 5.5 seconds of rain.
      if (growth >= 2.75f) {
         // The switch to water happens only once. After that, update returns false.
         if (mDefaultFrame != grownFrame) {
            if (sprout != null) {
               sprout.removeFromParentAndCleanup(true);
            }
     
            setDefaultFrame(grownFrame);
            mSprite.setDisplayFrame(grownFrame);
   
            PuddleProp behavior = new PuddleProp(mSprite);
            
            mSprite.mScene.challengeController.addSuccess(4);
            mSprite.mScene.incrementAchievement("CgkIzeTH_OgZEAIQEQ", 1);
            mSprite.mScene.spawnSimpleFx(mSprite.mWorldPosition.x, mSprite.mWorldPosition.y, 15, false, 8, false, 1.0f);
   
            // Growth carries over as water, for example 2.75 gives 82.5.
            behavior.setWater(growth * 30);
            
            mSprite.prop = behavior;
            behavior.onSpawn();
            mSprite.bringToFront();
            return true;
         }
         
         return false;
      }
      
      return true;
   }
  
   
   @Override
   public void write(DataOutputStream out) throws IOException {
      // Order: superclass data, then age, then growth. read reads them in the same order.
      super.write(out);
      out.writeFloat(ageTimer);
      out.writeFloat(growth);
   }
   
   
   /**
    * A sheep drinks from the patch.
    */
   @Override
   public void consume(float scale) {

      // slow reverse growth
      growth = (float) (growth - scale * 0.1);
      
      if (growth <= 0.1f) {
         growth = 0;
         
         mSprite.mShrinking = true;
         mSprite.scheduleUpdate();
      }      
   }
    
   
   @Override
   public int getType() {
      return 5;
   }
   
 
   @Override
   public float getWaterSupply() {
      return growth;
   }
   
   
   @Override
   public void onSpawn() {
      super.onSpawn();
      mSprite.scheduleUpdate();

      mSprite.setDepth(mSprite.mScene.getGroundLayerZ());
      mSprite.interactive = false;
      mSprite.setAnchorPoint(0.5f, 0.5f);

      // Every onSpawn call adds 0 to 2.5 to the age, using Math.random rather than the game's
      // random source.
      ageTimer += Math.random() * 2.5f;
      sprout = CCSprite.spriteWithSpriteFrameName("seedling_grass_0" + (1 + mSeed % 5) + "b.png");
      sprout.setAnchorPoint(0.5f, 0.0f);
      switch (mSeed % 3) {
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

      mSprite.addChild(sprout);
      mSprite.mScene.spawnSimpleFx(mSprite.mWorldPosition.x, mSprite.mWorldPosition.y, 15f, false, 6, false, 1.0f);
   }
    
  
   @Override
   public void rain(float dt) {
      if (dt >= 0) {
         growth += dt * 0.5f;
      } else {
         // A negative dt sets growth to 1.
         growth = 1;
      }
   }
   
   
   @Override
   public void read(DataInputStream in) throws IOException {
      super.read(in);

      ageTimer = in.readFloat();
      growth = in.readFloat();
   }
}
