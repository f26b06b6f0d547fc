/*
 * Drives an invisible prop that releases bats from spots around its position and pays out points
 * on taps. update releases a bat about every 27 to 33 seconds; a tap released within 0.3 s also
 * releases one, at most every 2 seconds, and turns one pending count into a happy point. spawnItem
 * sends out a bat only while fewer than MAX_ITEMS are in items, which changes only through addItem
 * and removeItem. onSpawn registers the prop with the scene, and only pendingCount is saved.
 */
package app.actions;

import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.specials.HalloweenBat;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The haunted house of the Halloween pasture (prop type 17, PastureScene.hauntedHouse): an
 * invisible prop that sends out bats on a timer or when touched, and drops what they bring back.
 */
public class ItemDropper extends ProtoProp {

   /**
    * Play time before which a tap releases no bat; -1 lets the first tap through.
    */
   private float lastCheck = -1;
   
   /**
    * Countdown to the next timed bat; -1 makes the first update release one.
    */
   private float spawnTimer = -1;
   
   private ArrayList<HalloweenBat> items;
   
   /**
    * Points still to pay out, one per qualifying tap; addPending raises it.
    */
   private int pendingCount = 0;
   
   private static int MAX_ITEMS = 5;
   
   private float lastTime= 0;
   
   
   public ItemDropper(ItemGraphics assets, PropSprite sprite) {
      super(sprite, true);
      items = new ArrayList<HalloweenBat>(MAX_ITEMS);
      setDefaultFrame(assets.getHalloweenHauntedHouse());
      visible = false;
   }
   
   
   private void spawnItem() {
   
      if (items.size() < MAX_ITEMS) {
   
         // randomOffset picks one of three spots (-56, 0 or 49 from the centre), and up to 2 units
         // of jitter either way are added.
         float dx = randomOffset() + (-2f + mSprite.mScene.random.nextFloat() * 4f);
         HalloweenBat item = mSprite.mScene.spawnHalloweenBat(
            mSprite.mWorldPosition.x + dx,
            mSprite.mWorldPosition.y);
         
         // Sends the bat to a random point across the pasture's width and in the lower 80% of its
         // height.
         item.dragTo(
            mSprite.mScene.random.nextFloat() * mSprite.mScene.getPastureWidth(),
            mSprite.mScene.random.nextFloat() * 0.8f * mSprite.mScene.getPastureHeight()
         );
         Sounds.getInstance().playSoundRandom(Sounds.LIST_BAT, false, item, 0.5f, 0, 30);
      }
   }
   
   
   private void tickSpawn() {
      
      mSprite.interactive = false;
      if (pendingCount > 0) {
         pendingCount--;
         float dx = randomOffset();
         // Each qualifying tap pays out one pending point at one of the three spots, one unit
         // below the prop.
         mSprite.mScene.spawnHappyPointOnWorld(mSprite.mWorldPosition.x + dx, mSprite.mWorldPosition.y - 1, 10);
      }
      
      float now = mSprite.mScene.getPlayTime();
      // Example: a tap at play time 10 releases a bat and sets lastCheck to 12, so taps up to 12
      // release none.
      if (lastCheck < now) {
         lastCheck = now + 2;
         spawnItem();
      }
   }
   
   
   @Override
   public boolean update(float dt) {
      
      if ((spawnTimer -= dt) <= 0) {
         // The next timed bat comes after 30 s scaled by 0.9 to 1.1, so 27 to 33 s.
         spawnTimer = 30f * (0.9f + mSprite.mScene.random.nextFloat() * 0.2f);
         spawnItem();
      }
      
      return true;
   }
   
   
   @Override
   public void write(DataOutputStream out) throws IOException {
      // Only pendingCount is written; after read the bat list and timers start fresh.
      out.writeInt(pendingCount);
   }
   
   
   public void addPending(int count) {
      pendingCount += count;
   }
   
   
   public ArrayList<HalloweenBat> getBats() {
      return items;
   }
   
   
   public float randomOffset() {
      switch (mSprite.mScene.random.nextInt(3)) {
         case 0: return -56;
         case 2: return 49;
         default: return 0;
      }
   }
   
   
   public PropSprite getOwner() {
      return mSprite;
   }
   
   
   /**
    * Walks from the end so the indices stay valid if a removal also takes the bat out of items;
    * the list itself is not cleared here.
    */
   public void removeAll() {
      for (int i = items.size() - 1; i >= 0; i--) {
         items.get(i).removeFromParentAndCleanup(true);
      }
   }
   
   
   /**
    * A bat already listed is ignored, so none counts twice toward MAX_ITEMS.
    */
   public void addItem(HalloweenBat item) {
      if (items.contains(item)) {
         return;
      }
      items.add(item);
   }
   
   
   public void removeItem(HalloweenBat item) {
      items.remove(item);
   }
   
   
   @Override
   public int getType() {
      return 17;
   }
   
   
   @Override
   public void onSpawn() {
      super.onSpawn();
      mSprite.scheduleUpdate();
      mSprite.mScene.hauntedHouse = this;
   }
   
   
   @Override
   public void onTouchRelease() {
      // A tap counts only when released within 0.3 s of the time onTouchTap recorded.
      if (mSprite.mScene.getPlayTime() - lastTime <= 0.3f) {
         tickSpawn();
      }
   }
   
   
   @Override
   public boolean onTouchTap(float x, float y) {
      lastTime = mSprite.mScene.getPlayTime();
      return true;
   }
  
   
   @Override
   public void read(DataInputStream in) throws IOException {
      pendingCount = in.readInt();
   }
}
