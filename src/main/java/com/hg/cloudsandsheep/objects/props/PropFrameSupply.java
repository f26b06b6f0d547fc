/*
 * Supplies arrays of sprite frames for scenery props, each built by looking up a fixed list of
 * frame names in the shared sprite frame cache. The constructor asks TextureWatch to load texture
 * set 2 before any lookup can happen, so the frames are expected to be in the cache by the time a
 * getter runs. Five getters keep their array after the first call and return that same instance
 * afterwards. The rest build a fresh array on every call.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.TextureWatch;

public class PropFrameSupply {

    /**
     * Each name list is ordered, and the trailing index comments give each frame's position in the
     * returned array, so a caller choosing index 1 here gets the frame for the second name.
     */
    private static final String[] NAMES_MUSHROOM = {
            "mushroom_1.png",       // 0
            "mushroom_2.png"        // 1
    };

    private static final String[] NAMES_STUMP = {
            "stump_1.png",          // 0
            "stump_2.png"           // 1
    };

    private static final String[] NAMES_STONES = {
            "stones_1.png",         // 0
            "stones_2.png"          // 1
    };

    private static final String[] NAMES_STONES_SMALL = {
            "stonesmall_1.png",     // 0
            "stonesmall_2.png",     // 1
            "stonesmall_3.png",     // 2
            "stonesmall_4.png",     // 3
            "stonesmall_5.png",     // 4
            "stonesmall_6.png"      // 5
    };

    private static final String[] NAMES_LOG = {
            "log_1.png"             // 0
    };

    /**
     * Some names, such as the fence frames, appear in several lists; each list looks them up by
     * name on its own, so they share no array slot.
     */
    private static final String[] NAMES_ODDS_FIELD = {
            "fence_1.png",          // 0
            "fence_2.png",          // 1
            "tree_1.png",           // 2
            "tree_2.png"            // 3
    };

    private static final String[] NAMES_ODDS_FARM = {
            "hut_1.png",            // 0
            "hut_2.png",            // 1
            "stack_1.png",          // 2
            "fence_1.png",          // 3
            "fence_2.png"           // 4
    };

    private static final String[] NAMES_ODDS_ROCK = {
            "stonebig_1.png",       // 0
            "stonebig_2.png",       // 1
            "stonebig_3.png"        // 2
    };

    private static final String[] NAMES_ODDS_WOOD = {
            "hut_1.png",            // 0
            "stack_1.png",          // 1
            "fence_1.png",          // 2
            "fence_2.png"           // 3
    };

    private static final String[] NAMES_ODDS_NA = {
            "stack_1.png",          // 0
            "stake_1.png",          // 1
            "tent_1.png",           // 2
            "tent_2.png",           // 3
            "fur_1.png",            // 4
            "bg3_plant01.png",      // 5
            "bg3_plant04.png"       // 6
    };

    private static final String[] NAMES_ODDS_PLAINS = {
            "bg3_plant01.png",      // 0
            "bg3_plant02.png",      // 1
            "bg3_plant03.png",      // 2
            "bg3_plant04.png",      // 3
            "bg3_plant05.png"       // 4
    };

    private static final String[] NAMES_ODDS_PLAINS_STONES = {
            "bg3_stones01.png",     // 0
            "bg3_stones02.png",     // 1
            "bg3_stones03.png",     // 2
            "bg3_stones04.png",     // 3
            "bg3_stones05.png",     // 4
            "bg3_stones06.png",     // 5
            "bg3_stones07.png"      // 6
    };

    private static final String[] NAMES_ODDS_JUNGLE = {
            "bg4_plant01.png",      // 0
            "bg4_plant02.png",      // 1
            "bg4_plant03.png",      // 2
            "bg4_plant04.png",      // 3
            "bg4_plant05.png",      // 4
            "bg4_plant06.png",      // 5
            "bg4_plant07.png",      // 6
            "bg4_plant08.png",      // 7
            "bg4_plant09.png",      // 8
            "bg4_plant10.png",      // 9
            "bg4_plant11.png",      // 10
            "bg4_plant12.png"       // 11
    };

    private static final String[] NAMES_ODDS_CASTLE = {
            "ruin01.png",           // 0
            "ruin02.png",           // 1
            "ruin03.png",           // 2
            "ruin04.png"            // 3
    };
    
    /**
     * These cached arrays stay null until their getter first runs, and they are then kept for the
     * life of this object.
     */
    private CCSpriteFrame[] mMushrooms;
    private CCSpriteFrame[] mStumps;
    private CCSpriteFrame[] mStones;
    private CCSpriteFrame[] mStonesSmall;
    private CCSpriteFrame[] mOddsRock;

    //-------------------------------------------------
    // life cycle
    //-------------------------------------------------
    
    public PropFrameSupply() {
        // Because loading happens here, creating the supply must come before any getter that reads
        // frames from the cache.
        super();
        // make sure the texture set holding the prop frames is loaded
        TextureWatch.getInstance().load(2);
    }

    private CCSpriteFrame[] createSpriteFrameList(String[] names) {
        // The result always has exactly as many slots as there are names, and slot i holds the
        // lookup for names[i]. For example, the six small-stone names give a six-slot array. Each
        // call allocates a new array.
        CCSpriteFrame[] result = new CCSpriteFrame[names.length];
        // Look up every named frame in the shared sprite frame cache
        for (int i=0; i<names.length; i++) {
            // Whatever the cache returns for a name is stored as is, with no check on the value.
            result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(names[i]);
        }
        return result;
    }
    
    /**
     * The array is built on the first call and then reused. Every caller gets the same instance,
     * so changing an element affects all other users of this supply.
     */
    public CCSpriteFrame[] getMushrooms() {
        if (mMushrooms == null) {
            mMushrooms = createSpriteFrameList(NAMES_MUSHROOM);
        }
        return mMushrooms;
    }
    
    public CCSpriteFrame[] getStumps() {
        if (mStumps == null) {
            mStumps = createSpriteFrameList(NAMES_STUMP);
        }
        return mStumps;
    }
    
    public CCSpriteFrame[] getStones() {
        if (mStones == null) {
            mStones = createSpriteFrameList(NAMES_STONES);
        }
        return mStones;
    }
    
    public CCSpriteFrame[] getStonesSmall() {
        if (mStonesSmall == null) {
            mStonesSmall = createSpriteFrameList(NAMES_STONES_SMALL);
        }
        return mStonesSmall;
    }
    
    /**
     * Uncached getters like this one repeat the cache lookups on each call. Each caller gets its
     * own array, so changing it does not affect others.
     */
    public CCSpriteFrame[] getLogs() {
        return createSpriteFrameList(NAMES_LOG);
    }
    
    public CCSpriteFrame[] getOddsField() {
        return createSpriteFrameList(NAMES_ODDS_FIELD);
    }
    
    public CCSpriteFrame[] getOddsFarm() {
        return createSpriteFrameList(NAMES_ODDS_FARM);
    }
    
    /**
     * Unlike the other odds lists, the rock list is cached, so its three frames are looked up once
     * and then shared.
     */
    public CCSpriteFrame[] getOddsRock() {
        if (mOddsRock == null) {
            mOddsRock = createSpriteFrameList(NAMES_ODDS_ROCK);
        }
        return mOddsRock;
    }
    
    public CCSpriteFrame[] getOddsWood() {
        return createSpriteFrameList(NAMES_ODDS_WOOD);
    }
    
    public CCSpriteFrame[] getOddsNativeAmerican() {
        return createSpriteFrameList(NAMES_ODDS_NA);
    }
    
    public CCSpriteFrame[] getOddsPlains() {
        return createSpriteFrameList(NAMES_ODDS_PLAINS);
    }
    
    public CCSpriteFrame[] getOddsPlainsStones() {
        return createSpriteFrameList(NAMES_ODDS_PLAINS_STONES);
    }
    
    /**
     * The jungle list has twelve names, so indices 0 to 11 are valid in the returned array. Like
     * the other uncached lists, it is rebuilt on every call.
     */
    public CCSpriteFrame[] getOddsJungle() {
        return createSpriteFrameList(NAMES_ODDS_JUNGLE);
    }
    
    public CCSpriteFrame[] getOddsCastle() {
        return createSpriteFrameList(NAMES_ODDS_CASTLE);
    }

}
