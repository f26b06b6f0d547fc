/*
 * Looks up sprite frames for scenery sets by name in the shared frame cache, after the constructor
 * preloads group 2. Each getter turns one fixed name list into frames, in list order, through
 * loadFrames. The stump, stone, small-stone and big-stone getters keep their first result and
 * return that same array on every later call, while the other getters build a new array each time.
 */
package app.actions;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import s2.GameManager;

public class ObstacleFrames {
  
   private static final String STUMP_FRAME_NAMES[] = {
      "stump_1.png",
      "stump_2.png" 
   };
   
   private static final String STONE_FRAME_NAMES[] = {
      "stones_1.png",
      "stones_2.png" 
   }; 
   
   private static final String SMALL_STONE_FRAME_NAMES[] = {
      "stonesmall_1.png",
      "stonesmall_2.png",
      "stonesmall_3.png",
      "stonesmall_4.png",
      "stonesmall_5.png",
      "stonesmall_6.png"
   };
   
   private static final String LOG_FRAME_NAMES[] = {
      "log_1.png" 
   };
   
   private static final String FENCE_TREE_FRAME_NAMES[] = {
      "fence_1.png",
      "fence_2.png",
      "tree_1.png",
      "tree_2.png"
   };
   
   private static final String HUT_FRAME_NAMES[] = {
      "hut_1.png",
      "hut_2.png",
      "stack_1.png",
      "fence_1.png",
      "fence_2.png"
   };
   
   private static final String BIG_STONE_FRAME_NAMES[] = {
      "stonebig_1.png",
      "stonebig_2.png",
      "stonebig_3.png"
   };
   
   /**
    * Several lists share names: this set is the hut set without hut_2.png, and the camp set reuses
    * two bg3 plant frames.
    */
   private static final String HUT_LOW_FRAME_NAMES[] = {
      "hut_1.png",
      "stack_1.png",
      "fence_1.png",
      "fence_2.png" 
   };
   
   private static final String CAMP_FRAME_NAMES[] = {
      "stack_1.png",
      "stake_1.png",
      "tent_1.png",
      "tent_2.png",
      "fur_1.png",
      "bg3_plant01.png",
      "bg3_plant04.png"
   };
   
   private static final String BG3_PLANT_FRAME_NAMES[] = {
      "bg3_plant01.png",
      "bg3_plant02.png",
      "bg3_plant03.png",
      "bg3_plant04.png",
      "bg3_plant05.png" 
   };
   
   private static final String BG3_STONE_FRAME_NAMES[] = {
      "bg3_stones01.png",
      "bg3_stones02.png",
      "bg3_stones03.png",
      "bg3_stones04.png",
      "bg3_stones05.png",
      "bg3_stones06.png",
      "bg3_stones07.png" 
   };
   
   private static final String BG4_PLANT_FRAME_NAMES[] = {
      "bg4_plant01.png",
      "bg4_plant02.png",
      "bg4_plant03.png",
      "bg4_plant04.png",
      "bg4_plant05.png",
      "bg4_plant06.png",
      "bg4_plant07.png",
      "bg4_plant08.png",
      "bg4_plant09.png",
      "bg4_plant10.png",
      "bg4_plant11.png",
      "bg4_plant12.png" 
   };
   
   private static final String RUIN_FRAME_NAMES[] = {
      "ruin01.png",
      "ruin02.png",
      "ruin03.png",
      "ruin04.png"
   };
   

   /**
    * Filled on the first getStumpFrames call and shared by every later caller, so writing into the
    * returned array changes what later calls return.
    */
   private CCSpriteFrame stumpFrames[];
   
   private CCSpriteFrame stoneFrames[];
   
   private CCSpriteFrame smallStoneFrames[];
   
   private CCSpriteFrame bigStoneFrames[];
   
   
   public ObstacleFrames() {
      GameManager.getInstance().preloadGroup(2);
   }
   
   
   /**
    * The result has one entry per name in the same order, each whatever the shared cache returns
    * for that name.
    */
   private CCSpriteFrame[] loadFrames(String frameNames[]) {
      CCSpriteFrame frames[] = new CCSpriteFrame[frameNames.length];
      for (int i = 0; i < frameNames.length; i++) {
         frames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameNames[i]);
      }
      return frames;
   }
   
 
   public CCSpriteFrame[] getLogFrames() {
      return loadFrames(LOG_FRAME_NAMES);
   }
   
   
   public CCSpriteFrame[] getRuinFrames() {
      return loadFrames(RUIN_FRAME_NAMES);
   }
   
   
   public CCSpriteFrame[] getHutFrames() {
      return loadFrames(HUT_FRAME_NAMES);
   }
   
   
   public CCSpriteFrame[] getFenceTreeFrames() {
      return loadFrames(FENCE_TREE_FRAME_NAMES);
   }
   
   
   public CCSpriteFrame[] getBg4PlantFrames() {
      return loadFrames(BG4_PLANT_FRAME_NAMES);
   }
   
   
   public CCSpriteFrame[] getCampFrames() {
      return loadFrames(CAMP_FRAME_NAMES);
   }
   
   
   public CCSpriteFrame[] getBg3PlantFrames() {
      return loadFrames(BG3_PLANT_FRAME_NAMES);
   }
   
   
   public CCSpriteFrame[] getBg3StoneFrames() {
      return loadFrames(BG3_STONE_FRAME_NAMES);
   }
   
   
   public CCSpriteFrame[] getBigStoneFrames() {
      // Loads on the first call only; unlike getHutLowFrames and the other uncached getters,
      // repeated calls return the same array.
      return bigStoneFrames != null ? bigStoneFrames : (bigStoneFrames = loadFrames(BIG_STONE_FRAME_NAMES));
   }
   
   
   public CCSpriteFrame[] getHutLowFrames() {
      return loadFrames(HUT_LOW_FRAME_NAMES);
   }
   

   public CCSpriteFrame[] getStoneFrames() {
      return stoneFrames != null ? stoneFrames : (stoneFrames = loadFrames(STONE_FRAME_NAMES));
   }
   
   
   public CCSpriteFrame[] getSmallStoneFrames() {
      return smallStoneFrames != null ? smallStoneFrames : (smallStoneFrames = loadFrames(SMALL_STONE_FRAME_NAMES));
   }
   
   
   public CCSpriteFrame[] getStumpFrames() {
      return stumpFrames != null ? stumpFrames : (stumpFrames = loadFrames(STUMP_FRAME_NAMES));
   }
}
