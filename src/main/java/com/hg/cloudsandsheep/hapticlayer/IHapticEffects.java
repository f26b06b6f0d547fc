/*
 * Supplies the integer constants that callers pass to HapticPlayer.createWithEffectId: effect ids
 * for its three device-strength slots, and a priority for each kind of game event. Library effects
 * are numbered contiguously from 0 to 123, mostly in triples of consecutive ids. FX_NONE uses -1,
 * which is outside that range. Game event constants are plain aliases of the library ids, so many
 * events share one id. Priorities run from 1 to 7, and HapticPlayer documents a higher value as
 * more critical. All fields are compile-time constants, so Java copies their values into the
 * classes that read them, and changing a value means rebuilding those classes.
 */
package com.hg.cloudsandsheep.hapticlayer;

/**
 * Interface for Haptic effect ids.
 */
public interface IHapticEffects {

    //-- effects for no hardware ---------------------------------------------------------------//
    /** We play no effect here */
    public static final int FX_NONE = -1;

    //-- effect prios --------------------------------------------------------------------------//

    public static final int PRIORITY_BALL_BOUNCE = 1;

    /**
     * The levels form a dense range from 1 to 7 with no gaps. A new level placed between two
     * existing ones needs the higher levels shifted up, or it must share a value, as cloud split
     * does below.
     */
    public static final int PRIORITY_FLASH_CHARGE = 2;

    /**
     * At 3, sheep landing outranks flash charge at 2 and ball bounce at 1, since HapticPlayer
     * treats a higher value as more critical.
     */
    public static final int PRIORITY_SHEEP_LANDING = 3;

    public static final int PRIORITY_BUTTON = 4;

    public static final int PRIORITY_CLOUD_MERGE = 5;

    public static final int PRIORITY_SHEEP_SNAP = 6;
    /**
     * This has the same value, 6, as PRIORITY_SHEEP_SNAP, so ordering by priority alone cannot
     * rank either event above the other.
     */
    public static final int PRIORITY_CLOUD_SPLIT = 6;

    /** Cloud lightning handling */
    public static final int PRIORITY_CLOUD_LIGHTNING = 7;

    //-- effects for the whole application------------------------------------------------------//

    public static final int SHARP_CLICK_100 = 0;
    /**
     * Each family here takes three consecutive ids in the order _100, _66, _33, so its first id is
     * a multiple of 3. For example, SHARP_CLICK is 0, 1, 2 and BUMP is 6, 7, 8.
     */
    public static final int SHARP_CLICK_66 = 1;
    public static final int SHARP_CLICK_33 = 2;
    public static final int STRONG_CLICK_100 = 3;
    public static final int STRONG_CLICK_66 = 4;
    public static final int STRONG_CLICK_33 = 5;
    public static final int BUMP_100 = 6;
    public static final int BUMP_66 = 7;
    public static final int BUMP_33 = 8;
    public static final int BOUNCE_100 = 9;
    public static final int BOUNCE_66 = 10;
    public static final int BOUNCE_33 = 11;
    public static final int DOUBLE_SHARP_CLICK_100 = 12;
    public static final int DOUBLE_SHARP_CLICK_66 = 13;
    public static final int DOUBLE_SHARP_CLICK_33 = 14;
    /**
     * DOUBLE_STRONG_CLICK_66, value 16, is the id behind FX_SHEEP_LANDING further down.
     */
    public static final int DOUBLE_STRONG_CLICK_100 = 15;
    public static final int DOUBLE_STRONG_CLICK_66 = 16;
    public static final int DOUBLE_STRONG_CLICK_33 = 17;
    public static final int DOUBLE_BUMP_100 = 18;
    public static final int DOUBLE_BUMP_66 = 19;
    public static final int DOUBLE_BUMP_33 = 20;
    public static final int TRIPLE_STRONG_CLICK_100 = 21;
    public static final int TRIPLE_STRONG_CLICK_66 = 22;
    public static final int TRIPLE_STRONG_CLICK_33 = 23;
    public static final int TICK_100 = 24;
    public static final int TICK_66 = 25;
    public static final int TICK_33 = 26;
    public static final int LONG_BUZZ_100 = 27;
    public static final int LONG_BUZZ_66 = 28;
    public static final int LONG_BUZZ_33 = 29;
    public static final int SHORT_BUZZ_100 = 30;
    public static final int SHORT_BUZZ_66 = 31;
    public static final int SHORT_BUZZ_33 = 32;
    public static final int LONG_TRANSITION_RAMP_UP_100 = 33;
    public static final int LONG_TRANSITION_RAMP_UP_66 = 34;
    public static final int LONG_TRANSITION_RAMP_UP_33 = 35;
    public static final int SHORT_TRANSITION_RAMP_UP_100 = 36;
    public static final int SHORT_TRANSITION_RAMP_UP_66 = 37;
    public static final int SHORT_TRANSITION_RAMP_UP_33 = 38;
    public static final int LONG_TRANSITION_RAMP_DOWN_100 = 39;
    public static final int LONG_TRANSITION_RAMP_DOWN_66 = 40;
    public static final int LONG_TRANSITION_RAMP_DOWN_33 = 41;
    public static final int SHORT_TRANSITION_RAMP_DOWN_100 = 42;
    public static final int SHORT_TRANSITION_RAMP_DOWN_66 = 43;
    public static final int SHORT_TRANSITION_RAMP_DOWN_33 = 44;
    public static final int FAST_PULSE_100 = 45;
    public static final int FAST_PULSE_66 = 46;
    public static final int FAST_PULSE_33 = 47;
    public static final int FAST_PULSING_100 = 48;
    public static final int FAST_PULSING_66 = 49;
    public static final int FAST_PULSING_33 = 50;
    public static final int SLOW_PULSE_100 = 51;
    public static final int SLOW_PULSE_66 = 52;
    public static final int SLOW_PULSE_33 = 53;
    public static final int SLOW_PULSING_100 = 54;
    public static final int SLOW_PULSING_66 = 55;
    public static final int SLOW_PULSING_33 = 56;
    /**
     * The last triple-shaped family of this run ends at 62, which is 21 families times 3, minus 1.
     */
    public static final int TRANSITION_BUMP_100 = 57;
    public static final int TRANSITION_BUMP_66 = 58;
    public static final int TRANSITION_BUMP_33 = 59;
    public static final int TRANSITION_BOUNCE_100 = 60;
    public static final int TRANSITION_BOUNCE_66 = 61;
    public static final int TRANSITION_BOUNCE_33 = 62;
    /**
     * From here the layout changes to runs of ten numbered variants without suffixes: 63 to 72 for
     * ALERT and 73 to 82 for EXPLOSION. The multiple-of-3 rule no longer locates a family.
     */
    public static final int ALERT1 = 63;
    public static final int ALERT2 = 64;
    public static final int ALERT3 = 65;
    public static final int ALERT4 = 66;
    public static final int ALERT5 = 67;
    public static final int ALERT6 = 68;
    public static final int ALERT7 = 69;
    public static final int ALERT8 = 70;
    public static final int ALERT9 = 71;
    public static final int ALERT10 = 72;
    public static final int EXPLOSION1 = 73;
    public static final int EXPLOSION2 = 74;
    public static final int EXPLOSION3 = 75;
    public static final int EXPLOSION4 = 76;
    public static final int EXPLOSION5 = 77;
    public static final int EXPLOSION6 = 78;
    public static final int EXPLOSION7 = 79;
    public static final int EXPLOSION8 = 80;
    public static final int EXPLOSION9 = 81;
    public static final int EXPLOSION10 = 82;
    /**
     * WEAPONn equals 82 plus n, so WEAPON6 is 88 (FX_CLOUD_SPLIT) and WEAPON9 is 91 (FX_TORNADO).
     */
    public static final int WEAPON1 = 83;
    public static final int WEAPON2 = 84;
    public static final int WEAPON3 = 85;
    public static final int WEAPON4 = 86;
    public static final int WEAPON5 = 87;
    public static final int WEAPON6 = 88;
    public static final int WEAPON7 = 89;
    public static final int WEAPON8 = 90;
    public static final int WEAPON9 = 91;
    public static final int WEAPON10 = 92;
    /**
     * Triples resume at 93, itself a multiple of 3, so IMPACT_RUBBER_66 works out to 100, the
     * value of FX_SHEEP_ROLL.
     */
    public static final int IMPACT_WOOD_100 = 93;
    public static final int IMPACT_WOOD_66 = 94;
    public static final int IMPACT_WOOD_33 = 95;
    public static final int IMPACT_METAL_100 = 96;
    public static final int IMPACT_METAL_66 = 97;
    public static final int IMPACT_METAL_33 = 98;
    public static final int IMPACT_RUBBER_100 = 99;
    public static final int IMPACT_RUBBER_66 = 100;
    public static final int IMPACT_RUBBER_33 = 101;
    public static final int TEXTURE1 = 102;
    public static final int TEXTURE2 = 103;
    public static final int TEXTURE3 = 104;
    public static final int TEXTURE4 = 105;
    public static final int TEXTURE5 = 106;
    public static final int TEXTURE6 = 107;
    public static final int TEXTURE7 = 108;
    public static final int TEXTURE8 = 109;
    public static final int TEXTURE9 = 110;
    public static final int TEXTURE10 = 111;
    /**
     * The engine triples fill 112 to 123, the highest id defined, so the library range holds 124
     * ids.
     */
    public static final int ENGINE1_100 = 112;
    public static final int ENGINE1_66 = 113;
    public static final int ENGINE1_33 = 114;
    public static final int ENGINE2_100 = 115;
    public static final int ENGINE2_66 = 116;
    public static final int ENGINE2_33 = 117;
    public static final int ENGINE3_100 = 118;
    public static final int ENGINE3_66 = 119;
    public static final int ENGINE3_33 = 120;
    public static final int ENGINE4_100 = 121;
    public static final int ENGINE4_66 = 122;
    public static final int ENGINE4_33 = 123;

    //-- effects for animals, items and events -------------------------------------------------//

    public static final int FX_COFFEE = SHORT_TRANSITION_RAMP_DOWN_33;
    /**
     * Event ids are aliases, not new numbers. These consumable events all resolve to 44,
     * SHORT_TRANSITION_RAMP_DOWN_33, so retargeting one event means editing its own line, not the
     * library constant.
     */
    public static final int FX_COOL_DRINK = SHORT_TRANSITION_RAMP_DOWN_33;
    public static final int FX_WATERING_CAN = SHORT_TRANSITION_RAMP_DOWN_33;
    public static final int FX_INJECTION = SHORT_TRANSITION_RAMP_DOWN_33;
    public static final int FX_BRANDING_IRON = SHORT_TRANSITION_RAMP_DOWN_33;
    public static final int FX_SHOP_ERROR = SHORT_BUZZ_66;
    /**
     * DOUBLE_SHARP_CLICK_100 resolves to 12 and is the id reused most often in this block.
     */
    public static final int FX_SLOT_MACHINE = DOUBLE_SHARP_CLICK_100;
    public static final int FX_TRADE_SHEEP = BUMP_66;
    public static final int FX_INSTANT_HEAL = SHORT_TRANSITION_RAMP_DOWN_33;
    public static final int FX_CLOUD_TAP = TICK_66;
    public static final int FX_BUTTON = BUMP_33;
    /**
     * FX_CLOUD_TAP (TICK_66 = 25) and FX_BUTTON_LOW (TICK_33 = 26) are neighbours in one triple,
     * while FX_BUTTON (BUMP_33 = 8) comes from another family.
     */
    public static final int FX_BUTTON_LOW = TICK_33;
    public static final int FX_CAMPFIRE = DOUBLE_SHARP_CLICK_100;
    public static final int FX_APPLE_TREE = DOUBLE_SHARP_CLICK_100;
    public static final int FX_APPLES = TRIPLE_STRONG_CLICK_66;
    public static final int FX_STRAWBERRY = DOUBLE_SHARP_CLICK_100;
    public static final int FX_LIGHTNING_ROD = DOUBLE_SHARP_CLICK_100;
    public static final int FX_PEAR_TREE = DOUBLE_SHARP_CLICK_100;
    public static final int FX_FIREWORKS = DOUBLE_SHARP_CLICK_100;
    public static final int FX_FLOWER_SEEDS = DOUBLE_SHARP_CLICK_100;
    public static final int FX_GRASS_SEEDS = DOUBLE_SHARP_CLICK_100;
    public static final int FX_PESTICIDE = EXPLOSION8;
    public static final int FX_PLACE_ITEM = DOUBLE_SHARP_CLICK_100;
    public static final int FX_HOT_WATER_BOTTLE = DOUBLE_SHARP_CLICK_100;
    public static final int FX_PARTY_HORN = DOUBLE_SHARP_CLICK_100;
    public static final int FX_NEW_SHEEP = DOUBLE_SHARP_CLICK_100;
    /**
     * Ten-variant families map the variant number straight onto the id. TEXTURE7 is 108,
     * EXPLOSION9 is 81, EXPLOSION8 is 80, EXPLOSION6 is 78 and EXPLOSION2 is 74.
     */
    public static final int FX_FLASH_CHARGE = TEXTURE7;
    public static final int FX_LIGHTNING = EXPLOSION9;
    public static final int FX_LOVE_PERFUME = EXPLOSION8;
    public static final int FX_HYPNOSIS_GOGGLES = SLOW_PULSING_33;
    public static final int FX_SHEEP_SNAP = EXPLOSION2;
    public static final int FX_SHEEP_FLASH = EXPLOSION6;
    public static final int FX_TOYSHEEP = DOUBLE_SHARP_CLICK_100;
    public static final int FX_RASPBERRY_BUSH = DOUBLE_SHARP_CLICK_100;
    public static final int FX_PUMPKIN = DOUBLE_SHARP_CLICK_100;
    public static final int FX_ROSE_BOUQUET = DOUBLE_SHARP_CLICK_100;
    public static final int FX_RING_OF_FIRE = DOUBLE_SHARP_CLICK_100;
    public static final int FX_PADDLING_POOL = DOUBLE_SHARP_CLICK_100;
    public static final int FX_TRAMPOLINE = DOUBLE_SHARP_CLICK_100;
    public static final int FX_ICE_CUBES = LONG_TRANSITION_RAMP_DOWN_33;
    public static final int FX_WATER_PUMP = DOUBLE_SHARP_CLICK_100;
    public static final int FX_GRAMOPHONE = DOUBLE_SHARP_CLICK_100;
    public static final int FX_BALLOONS = BUMP_66;
    public static final int FX_LOVE_BALLOONS = DOUBLE_SHARP_CLICK_100;
    public static final int FX_CAKE = DOUBLE_SHARP_CLICK_100;
    public static final int FX_CANDY = DOUBLE_SHARP_CLICK_100;
    public static final int FX_SLED = DOUBLE_SHARP_CLICK_100;
    public static final int FX_SUNSHADE = DOUBLE_SHARP_CLICK_100;
    public static final int FX_BALL = BUMP_66;
    public static final int FX_SCISSORS = BUMP_66;
    public static final int FX_BROOM = BUMP_66;
    /**
     * FX_CLOUD_MERGE, FX_BALL_BOUNCE and FX_BUTTON all equal 8, so these events cannot be told
     * apart by effect id alone.
     */
    public static final int FX_CLOUD_MERGE = BUMP_33;
    public static final int FX_CLOUD_SPLIT = WEAPON6;
    public static final int FX_TORNADO = WEAPON9;
    public static final int FX_SHEEP_LANDING = DOUBLE_STRONG_CLICK_66;
    public static final int FX_BALL_BOUNCE = BUMP_33;
    public static final int FX_SHEEP_ROLL = IMPACT_RUBBER_66;
    public static final int FX_BALL_SOCCER = DOUBLE_SHARP_CLICK_100;
    public static final int FX_BALL_HALLOWEEN = DOUBLE_SHARP_CLICK_100;
    /**
     * FX_SURPRISE_CAKE chains through FX_CAKE to 12, so it follows any change made to FX_CAKE.
     */
    public static final int FX_SURPRISE_CAKE = FX_CAKE;
}
