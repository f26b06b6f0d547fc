package app.actions;

import app.cloud.AssetProvider;
import game.entity.Critter;
import app.events.SoundManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Invisible behaviour that spawns critters on a timer or when touched, and works off pending
 * drops.
 */
public class ItemDropper extends SheepBehavior {

   private float lastCheck = -1;
   
   private float spawnTimer = -1;
   
   private ArrayList<Critter> items;
   
   private int pendingCount = 0;
   
   private static int MAX_ITEMS = 5;
   
   private float lastTime= 0;
   
   
   public ItemDropper(AssetProvider assets, Sheep sheep) {
      super(sheep, true);
      items = new ArrayList<Critter>(MAX_ITEMS);
      setFrame(assets.getFrame());
      visible = false;
   }
   
   
   private void spawnItem() {
   
      // The cap counts only critters registered through addItem.
      if (items.size() < MAX_ITEMS) {
   
         float dx = randomOffset() + (-2f + sheep.game.random.nextFloat() * 4f);
         Critter item = sheep.game.addCritter(
            sheep.position.x + dx,
            sheep.position.y);
         
         item.dragTo(
            sheep.game.random.nextFloat() * sheep.game.getScreenWidth(),
            sheep.game.random.nextFloat() * 0.8f * sheep.game.getScreenTop()
         );
         SoundManager.getInstance().playRandom(SoundManager.batSounds, false, item, 0.5f, 0, 30);
      }
   }
   
   
   private void tickSpawn() {
      
      // Each call does at most one pending drop, and calls spawnItem at most once per 2 seconds of
      // game time.
      sheep.setInteractive(false);
      if (pendingCount > 0) {
         pendingCount--;
         float dx = randomOffset();
         sheep.game.dropAt(sheep.position.x + dx, sheep.position.y - 1, 10);
      }
      
      float now = sheep.game.getTime();
      // lastCheck starts at -1, so the first call always spawns.
      if (lastCheck < now) {
         lastCheck = now + 2;
         spawnItem();
      }
   }
   
   
   @Override
   public boolean update2(float dt) {
      
      if ((spawnTimer -= dt) <= 0) {
         // The next spawn comes in 27 to 33 seconds.
         spawnTimer = 30f * (0.9f + sheep.game.random.nextFloat() * 0.2f);
         spawnItem();
      }
      
      return true;
   }
   
   
   @Override
   public void save2(DataOutputStream out) throws IOException {
      // Only pendingCount is saved. The item list and the timers start fresh on load.
      out.writeInt(pendingCount);
   }
   
   
   public void addPending(int count) {
      pendingCount += count;
   }
   
   
   public ArrayList<Critter> getItems() {
      return items;
   }
   
   
   /**
    * Picks one of three columns: -56, 0 or 49.
    */
   public float randomOffset() {
      switch (sheep.game.random.nextInt(3)) {
         case 0: return -56;
         case 2: return 49;
         default: return 0;
      }
   }
   
   
   public Sheep getOwner() {
      return sheep;
   }
   
   
   public void removeAll() {
      // Walks backwards so the loop stays in bounds if a removal shrinks the list.
      for (int i = items.size() - 1; i >= 0; i--) {
         items.get(i).removeFromParentAndCleanup(true);
      }
   }
   
   
   public void addItem(Critter item) {
      // A critter that is already registered is ignored.
      if (items.contains(item)) {
         return;
      }
      items.add(item);
   }
   
   
   public void removeItem(Critter item) {
      items.remove(item);
   }
   
   
   @Override
   public int getKind() {
      return 17;
   }
   
   
   @Override
   public void applyFrame() {
      super.applyFrame();
      sheep.scheduleUpdate();
      sheep.game.itemDropper = this;
   }
   
   
   @Override
   public void syncPosition() {
      // Spawning runs only within 0.3 seconds after a touch.
      if (sheep.game.getTime() - lastTime <= 0.3f) {
         tickSpawn();
      }
   }
   
   
   @Override
   public boolean onTouch(float x, float y) {
      lastTime = sheep.game.getTime();
      return true;
   }
  
   
   @Override
   public void load(DataInputStream in) throws IOException {
      pendingCount = in.readInt();
   }
}
