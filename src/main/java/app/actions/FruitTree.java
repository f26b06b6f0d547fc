/*
 * Models a fruit tree whose fruit grows back on a timer and falls when the tree is tapped, and the
 * fruit prop it drops. setTreeType picks apple (3, eight slots) or pear (4, six slots) and builds
 * one overlay sprite and one grown flag per slot; read calls it before loading the flags so the
 * arrays exist. update grows one fruit each time regrowTimer runs out and sets the timer to
 * infinity once no ungrown slot is left. A tap released without dragging restarts a stopped timer,
 * removes two or three grown fruits and spawns a Fruit prop under each slot, and rain runs the
 * timer down faster.
 */
package app.actions;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.props.EdibleProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Apple (type 3) or pear (type 4) tree (prop type 12), grown from a SeedProp, with one fruit
 * sprite per slot. A true entry in fruitPicked means that fruit is
 * shown: it is faded in when set and shown at full opacity in applyFrame.
 */
public class FruitTree extends ProtoProp {
   
   /**
    * Slot positions as x, y pairs in fruit-index order, measured from the tree's left edge and
    * base; index i uses entries 2i and 2i+1, so the eight pairs match the eight apple sprites.
    */
   private static final float APPLE_SLOTS[] = {
      30, 28,
      54, 28,
      72, 43,
      45, 40,
      27, 44,
      54, 54,
      31, 55,
      45, 69 
   };
   
   /**
    * Six pairs, one per pear sprite, read the same way as APPLE_SLOTS.
    */
   private static final float PEAR_SLOTS[] = {
      39, 29,
      75, 38,
      50, 43,
      32, 46,
      62, 59,
      42, 64 
   };
   
   /**
    * Only 3 and 4 set frames, slot count and slot table; any other value leaves the arrays unset.
    */
   protected int treeType;
   
   /**
    * One overlay sprite per slot, created by setTreeType and added as children in onSpawn; its
    * opacity shows whether that fruit is grown.
    */
   private CCSprite fruits[] = null;
   
   private int fruitCount = 0;
   
   /**
    * True where that slot's fruit is grown and visible; saved by write and restored by read.
    */
   private boolean fruitPicked[] = null;
   
   /**
    * Drag distance since the last tap; it becomes infinity once the finger moves too far, and then
    * the release does nothing.
    */
   private float dragX;
   
   private float dragY;
   
   /**
    * Seconds until the next fruit grows; infinity means growth is stopped, which update, rain and
    * onTouchRelease all test. Starting at 0 makes the first update grow a fruit at once.
    */
   private float regrowTimer = 0;
         
         
   public FruitTree(PropSprite sprite) {
      super(sprite, false);
   }
   
   
   /**
    * Trace for an apple tree with three ungrown slots: the timer is reset to 15 to 20 s, the scan
    * from a random offset grows the first ungrown slot it meets, remaining counts the other two,
    * and the timer is stretched by 1 + (8 - 2) * 0.2 = 2.2, so 15 s becomes 33 s. With no other
    * ungrown slot the timer becomes infinite and the next call returns false.
    */
   @Override
   public boolean update(float dt) {
      
      if (Float.isInfinite(regrowTimer)) {
         // stopped growing
         return false;
      } else if ((regrowTimer -= dt) <= 0) {
         regrowTimer = 15f + (mSprite.mScene.random.nextFloat() * 5f);

         // find free positions to grow new fruit
         int offset = mSprite.mScene.random.nextInt(fruitCount);
         // inRange turns true after the first ungrown slot is grown, so each expiry grows one
         // fruit and only counts the rest.
         boolean inRange = false;
         int remaining = 0;
         for (int i = 0; i < fruitCount; i++) {
            int index = (offset + i) % fruitCount;
            if (!fruitPicked[index]) {
               if (!inRange) {
                  CCActionInterval.CCFadeIn fade = CCActionInterval.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f);
                  fruitPicked[index] = true;
                  // Cancels any fade still running on this sprite, such as the fade-out from a
                  // shake.
                  fruits[index].stopAllActions();
                  fruits[index].runAction(fade);
                  inRange = true;
               } else {
                  remaining++;
               }
            }
         }

         if (remaining <= 0) {
            regrowTimer = Float.POSITIVE_INFINITY;
         } else {
            // The more fruit is grown, the longer the wait for the next one.
            regrowTimer *= 1 + ((fruitCount - remaining) * 0.2f);
         }
      }
      return true;
   }

   
   @Override
   public void write(DataOutputStream out) throws IOException {
      // The order is type, timer, then one flag per slot; read reads them back in the same order.
      out.writeInt(treeType);
      out.writeFloat(regrowTimer);
      for (int i = 0; i < fruitCount; i++) {
         out.writeBoolean(fruitPicked[i]);
      }
   }
   
  
   /**
    * Apple uses items1_appletree01.png for the tree and 02 to 09 for its fruits; pear uses
    * items1_peartree01.png and 02 to 07. Every call replaces the arrays and clears every flag, so
    * flags must be set after it.
    */
   public void setTreeType(int treeType) {
      this.treeType = treeType;
      String frameName = null;
      switch (treeType) {
         case 3:
            fruitCount = 8;
            frameName = "items1_appletree0";
            break;         
         case 4:
            fruitCount = 6;
            frameName = "items1_peartree0";
            break;        
      }
      if (frameName != null) {
         setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName + "1.png"));
         fruits = new CCSprite[fruitCount];
         fruitPicked = new boolean[fruitCount];
         for (int i = 0; i < fruitCount; i++) {
            fruitPicked[i] = false;
            fruits[i] = CCSprite.spriteWithSpriteFrameName(frameName + (i + 2) + ".png");
            // Each fruit sprite is anchored by its lower-left corner at the tree's origin.
            fruits[i].setAnchorPoint(0, 0);
            fruits[i].setPosition(0, 0);
         }
      }
   }
   
   
   @Override
   public int getType() {
      return 12;
   }
   
   
   @Override
   public void onSpawn() {

      super.onSpawn();
      
      mSprite.mRadius = 5f;
      mSprite.mSquareRadius = mSprite.mRadius * mSprite.mRadius;
      mSprite.updateShadow();
      mSprite.scheduleUpdate();
      mSprite.interactive = true;
      
      // Opacity comes straight from the flags, so a tree restored by read shows its grown fruit
      // without a fade.
      for (int i = 0; i < fruitCount; i++) {
         // onSpawn may run again, so a fruit is added only if it is not already a child.
         if (fruits[i].parent() != mSprite) {
            // Z order i + 1 stacks the fruits above the tree in slot order.
            mSprite.addChild(fruits[i], i + 1);
         }
         if (fruitPicked[i]) {
            fruits[i].setOpacity(255);
         } else {
            fruits[i].setOpacity(0);
         }
      }
   }
   
   
   /**
    * Adds up the drag since the tap; past 20 units (squared length over 400), for example 15 and
    * 15 giving 450, the gesture counts as a drag and later moves are ignored.
    */
   @Override
   public void onTouchDragBy(float dx, float dy) {
      if (Float.isInfinite(dragX)) {
         return;
      }
      this.dragX += dx;
      this.dragY += dy;

      if (dragX * dragX + dragY * dragY > 400) {
         dragX = Float.POSITIVE_INFINITY;
      }
   }
    
  
   @Override
   public void onTouchRelease() {
      
      if (Float.isInfinite(dragX)) {
         return;
      }  
      
      // Restarts a stopped timer, since the fruits removed below leave slots for update to fill.
      if (Float.isInfinite(regrowTimer)) {
         regrowTimer = 15f + (mSprite.mScene.random.nextFloat() * 5f);
         mSprite.scheduleUpdate();
      }
      
      mSprite.interactive = true;
      
      ArrayList<CGGeometry.CGPoint> drop = new ArrayList<CGGeometry.CGPoint>();
      float slots[] = null;
      
      switch (treeType) {
         case 3:
            slots = APPLE_SLOTS;
            break;
         case 4:
            slots = PEAR_SLOTS;
            break;
      }
      if (slots == null) {
         return;
      }
      
      // Two or three fruits fall, but never more than are grown; with none grown the loop below
      // does nothing.
      int times = 2 + mSprite.mScene.random.nextInt(2);

      // free counts the grown fruits, the only ones that can fall.
      int free = 0;
      for (int i = 0; i < fruitCount; i++) {
         if (fruitPicked[i]) {
            free++;
         }
      }
      times = Math.min(times, free);

      for (int j = 0; j < times; j++) {
   
         // pick a random grown fruit and remove it
         int offset = mSprite.mScene.random.nextInt(fruitCount);
         for (int i = 0; i < fruitCount; i++) {
            int index = (offset + i) % fruitCount;
            if (fruitPicked[index]) {
               CCActionInterval.CCFadeOut fade = CCActionInterval.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.1f);
               fruitPicked[index] = false;
               fruits[index].stopAllActions();
               fruits[index].runAction(fade);
               
               // generate a drop
               CGGeometry.CGPoint fruit = new CGGeometry.CGPoint();
               fruit.set(slots[index * 2 + 0], slots[index * 2 + 1]);
               
               drop.add(fruit);
               break;
            }
         }
      }
      
      CGGeometry.CGPoint origin = mSprite.getWorldPosition();
      // dx is the tree's left edge and dy its world y, so slot x values are offsets from that
      // edge.
      float dx = origin.x - mSprite.contentSize().width * 0.5f;
      float dy = origin.y;
      
      float top = mSprite.mScene.getPastureHeight();
      
      for (CGGeometry.CGPoint p : drop) {
         PropSprite item = new PropSprite(mSprite.mScene);
         Fruit setup = new Fruit(item);
         setup.setKind(treeType);
         // dropOffset lies in (-20, 0]: the fruit lands that far below the tree's base, clamped to
         // the pasture, and starts p.y - dropOffset above it, so unless clamped it first appears
         // at its slot. Example: apple slot 0 (30, 28) with -10 lands 10 below the base, starts 38
         // up and falls for about 0.32 s at 120 a second.
         float dropOffset = mSprite.mScene.random.nextFloat() * -20f;
         setup.setDrop(p.y - dropOffset);
         item.spawnAt(p.x + dx, Math.max(0, Math.min(dy + dropOffset, top)), setup);
         this.mSprite.mScene.addProp(item);
      }
   }
   
   
   /**
    * Resets the drag measure so each touch starts from zero.
    */
   @Override
   public boolean onTouchTap(float x, float y) {
      dragX = 0;
      dragY = 0;
      return true;
   }
   
   
   /**
    * Rain runs the timer down at twice its rate on top of update's own countdown; a stopped timer
    * stays stopped.
    */
   @Override
   public void rain(float dt) {

      if (Float.isInfinite(regrowTimer)) {
         return;
      }
   
      regrowTimer -= dt * 2f;
   }
   
   
   /**
    * Reads in the order write used; a NaN timer is taken as stopped.
    */
   @Override
   public void read(DataInputStream in) throws IOException {

      // force load of frame
      int treeType = in.readInt();
      setTreeType(treeType);
      
      regrowTimer = in.readFloat();
      if (Float.isNaN(regrowTimer)) {
         regrowTimer = Float.POSITIVE_INFINITY;
      }
      
      for (int i = 0; i < fruitCount; i++) {
         fruitPicked[i] = in.readBoolean();
      }
   }

   
   /**
    * A fruit shaken from the tree (prop type 13): it drops from its branch to the ground, where
    * sheep eat it.
    */
   public static class Fruit extends EdibleProp {
      
      private static final float FOOD = 30f;
      
      /** Falls this many units a second. */
      private static final float FALL_SPEED = 120f;
      
      private int treeType;
      
      /**
       * FOOD (30) goes to EdibleProp as its float argument with no frames; setKind supplies the
       * frame.
       */
      public Fruit(PropSprite sprite) {
         super(sprite, FOOD, null);
      }
      
      /**
       * The fruit of a tree type (3 apple, 4 pear).
       */
      public void setKind(int treeType) {
         this.treeType = treeType;
         // Any type other than 4 gets the apple frame, the same frame as the tree's first apple
         // sprite.
         setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
               treeType == 4 ? "items1_peartree02.png" : "items1_appletree02.png"));
      }
      
      /**
       * The height above the ground that the fruit drops from.
       */
      public void setDrop(float height) {
         // The height is kept as a screen offset, so the world position is already where the fruit
         // lands.
         mSprite.mScreenOffsetY = height;
      }
      
      @Override
      public void onSpawn() {
         super.onSpawn();
         mSprite.scheduleUpdate();
      }
      
      @Override
      public boolean update(float dt) {
         // Once the offset reaches 0 the fruit stops moving, but update keeps returning true.
         if (mSprite.mScreenOffsetY > 0) {
            mSprite.mScreenOffsetY = Math.max(0, mSprite.mScreenOffsetY - FALL_SPEED * dt);
            mSprite.forcePositionUpdate();
         }
         return true;
      }
      
      @Override
      public float getFoodFactor() {
         return 3f;
      }
      
      @Override
      public int getType() {
         return 13;
      }
      
      @Override
      public void write(DataOutputStream out) throws IOException {
         // The kind follows the base data as one byte, and read restores it through setKind so the
         // frame comes back too.
         super.write(out);
         out.writeByte(treeType);
      }
      
      @Override
      public void read(DataInputStream in) throws IOException {
         super.read(in);
         setKind(in.readByte());
      }
   }
}
