/*
 * Supplies the sprite frames and frame-by-frame animations used to draw the game's items, scenario
 * preview tiles and Android figures, all looked up by name in the shared cocos2d sprite-frame
 * cache. Static name tables list each animation's frames in playback order. A repeated entry holds
 * a pose, and a trailing empty.png leaves a sprite blank once a one-shot effect ends. Every
 * animation getter goes through animationBuild, which reuses a named animation from the shared
 * animation cache or builds and registers it on first use; unnamed ones are rebuilt on every call.
 * The only instance state is mScenario, which setScenario must set before the beehive getters
 * choose between their two frame sets.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

public class ItemGraphics {

	/**
	 * Default seconds per frame for most animations here; other calls pass 0.065 s, 0.13 s, 0.26 s
	 * or a multiple of this value. A four-frame loop at 0.130 s takes 0.52 s per cycle.
	 */
	public static final float ANIMATION_FRAME_DURATION = 0.130f;

	/**
	 * Public, unlike most tables here, so it can be read outside this class. getCampfireFire
	 * returns its first entry as the still flame, so a resting fire matches the animation's
	 * opening frame.
	 */
	public static final String[] CAMPFIRE_FLAME_FRAMES = new String[] {
		"items1_campfire_fire1.png",
		"items1_campfire_fire2.png",
		"items1_campfire_fire3.png",
		"items1_campfire_fire4.png",
	};
	
	/**
	 * Twelve frames in two passes, each starting on the shared horn1 frame. The first pass goes up
	 * to 4 and back through the a variants, the second does the same through the b variants, and
	 * looping then returns to horn1, the still frame from getGramophoneHorn.
	 */
	private static final String[] GRAMOPHONE_FRAMES_HORN = new String[] {
		"items1_gramophone_horn1.png",
		"items1_gramophone_horn2a.png",
		"items1_gramophone_horn3a.png",
		"items1_gramophone_horn4a.png",
		"items1_gramophone_horn3a.png",
		"items1_gramophone_horn2a.png",
		"items1_gramophone_horn1.png",
		"items1_gramophone_horn2b.png",
		"items1_gramophone_horn3b.png",
		"items1_gramophone_horn4b.png",
		"items1_gramophone_horn3b.png",
		"items1_gramophone_horn2b.png",
	};
	
	/**
	 * Eight crank frames in the cyclic order 5,4,3,2,1,8,7,6, so each step moves one number down
	 * and a loop wraps from 6 back to 5 without skipping. The first entry matches
	 * getGramophoneCrank.
	 */
	private static final String[] GRAMOPHONE_FRAMES_CRANK = new String[] {
		"items1_gramophone_crank5.png",
		"items1_gramophone_crank4.png",
		"items1_gramophone_crank3.png",
		"items1_gramophone_crank2.png",
		"items1_gramophone_crank1.png",
		"items1_gramophone_crank8.png",
		"items1_gramophone_crank7.png",
		"items1_gramophone_crank6.png",
	};
	
	/**
	 * Runs 1,2,3,2 so that a loop steps back to box1 instead of jumping from 3; box1 is also the
	 * still frame from getGramophoneBox.
	 */
	private static final String[] GRAMOPHONE_FRAMES_BOX = new String[] {
		"items1_gramophone_box1.png",
		"items1_gramophone_box2.png",
		"items1_gramophone_box3.png",
		"items1_gramophone_box2.png",
	};
	
	/**
	 * Number of note frames getGramophoneNotes loads, named note1 through note6; raising it
	 * requires matching frames in the sprite-frame cache.
	 */
	public static final int GRAMOPHONE_NOTE_COUNT = 6;
	
	/**
	 * Plays splash frames 1 to 5 and ends on empty.png, so a sprite left on the last frame after
	 * one run shows nothing.
	 */
	private static final String[] POOL_SPLASH_FRAMES = new String[] {
		"items1_pool04_1.png",
		"items1_pool04_2.png",
		"items1_pool04_3.png",
		"items1_pool04_4.png",
		"items1_pool04_5.png",
		"empty.png",
	};
	
	/**
	 * Eight flame frames; getCakeFlame and getSurpriseCakeFlame both return the first one as the
	 * still image.
	 */
	private static final String[] CAKEFLAME_FRAMES = new String[] {
		"items1_cakeflame01.png",
		"items1_cakeflame02.png",
		"items1_cakeflame03.png",
		"items1_cakeflame04.png",
		"items1_cakeflame05.png",
		"items1_cakeflame06.png",
		"items1_cakeflame07.png",
		"items1_cakeflame08.png",
	};
	
	/**
	 * Order is 03, 05, 04, 02, not numeric. getRaspberryBerries returns frames in this order, so
	 * list index i maps to entry i here. The bush itself is raspberry01, which is loaded
	 * separately.
	 */
	private static final String[] RASPBERRY_FRAMES = new String[] {
		"items1_raspberry03.png",
		"items1_raspberry05.png",
		"items1_raspberry04.png",
		"items1_raspberry02.png",
	};
	
	/**
	 * First and last frames are doubled, which holds the start and end pose for two frame times
	 * each; at 0.130 s the seven entries take about 0.91 s. Entry 0 matches getInjectionUntouched.
	 */
	private static final String[] INJECTION_FRAMES = new String[] {
		"item1_injection01.png",
		"item1_injection01.png",
		"item1_injection02.png",
		"item1_injection03.png",
		"item1_injection04.png",
		"item1_injection05.png",
		"item1_injection05.png",
	};
	
	/**
	 * Seven perfume frames played in order; the first matches getPerfumeStartFrame.
	 */
	private static final String[] LOVE_PERFUME_FRAMES = new String[] {
		"item1_perfume01.png",
		"item1_perfume02.png",
		"item1_perfume03.png",
		"item1_perfume04.png",
		"item1_perfume05.png",
		"item1_perfume06.png",
		"item1_perfume07.png",
	};
	
	/**
	 * Exact reverse of SUNSHADE_OPENING_FRAMES. Both run between the open frame (items1_sunshade)
	 * and the closed frame (sunshade04), which getSunshadeOpen and getSunshadeClosed return, so a
	 * sprite can switch between the still frames and these animations without a visible jump. Keep
	 * the two tables mirrored when editing either.
	 */
	private static final String[] SUNSHADE_CLOSING_FRAMES = new String[] {
		"items1_sunshade.png",
		"items1_sunshade01.png",
		"items1_sunshade02.png",
		"items1_sunshade03.png",
		"items1_sunshade04.png",
	};
	
	private static final String[] SUNSHADE_OPENING_FRAMES = new String[] {
		"items1_sunshade04.png",
		"items1_sunshade03.png",
		"items1_sunshade02.png",
		"items1_sunshade01.png",
		"items1_sunshade.png",
	};
	
	/**
	 * Each balloon pop table starts on the matching still balloon frame (getBalloonRed,
	 * getBalloonBlue, getBalloonYellow) and ends on empty.png, so the balloon is gone after one
	 * run. The three tables differ only in the colour number 01, 02 or 03.
	 */
	private static final String[] BALLOON_RED_POPPING_FRAMES = new String[] {
		"items1_balloons01.png",
		"items1_balloons01b.png",
		"items1_balloons01c.png",
		"items1_balloons01d.png",
		"empty.png",
	};
	private static final String[] BALLOON_BLUE_POPPING_FRAMES = new String[] {
		"items1_balloons02.png",
		"items1_balloons02b.png",
		"items1_balloons02c.png",
		"items1_balloons02d.png",
		"empty.png",
	};
	private static final String[] BALLOON_YELLOW_POPPING_FRAMES = new String[] {
		"items1_balloons03.png",
		"items1_balloons03b.png",
		"items1_balloons03c.png",
		"items1_balloons03d.png",
		"empty.png",
	};
	
	/**
	 * Eleven frames cycling 01-02-03-02 three times and ending on 03. Played at 0.065 s by
	 * getScissorsAnimation, the run takes about 0.715 s. Entry 0 matches getScissorsUntouched.
	 */
	private static final String[] SCISSORS_FRAMES = new String[] {
		"items1_scissors01.png",
		"items1_scissors02.png",
		"items1_scissors03.png",
		"items1_scissors02.png",
		"items1_scissors01.png",
		"items1_scissors02.png",
		"items1_scissors03.png",
		"items1_scissors02.png",
		"items1_scissors01.png",
		"items1_scissors02.png",
		"items1_scissors03.png",
	};
	
	/**
	 * Eighteen frames in three blocks: 01 twice and then up to 05, eight more copies of 05 as a
	 * hold, then back down to 01. At 0.065 s per frame that is 1.17 s in total, and the nine
	 * consecutive 05 frames hold for about 0.585 s. Changing the number of 05 copies changes the
	 * hold without touching the frame timing.
	 */
	private static final String[] HOT_WATER_BOTTLE_FRAMES = new String[] {
		"hot_water_bottle_01.png",
		"hot_water_bottle_01.png",
		"hot_water_bottle_02.png",
		"hot_water_bottle_03.png",
		"hot_water_bottle_04.png",
		"hot_water_bottle_05.png",
		
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		
		"hot_water_bottle_04.png",
		"hot_water_bottle_03.png",
		"hot_water_bottle_02.png",
		"hot_water_bottle_01.png",
	};
	
	/**
	 * Back and front ring layers are parallel four-frame tables with the same frame numbers
	 * (suffix a for back, b for front) and the same duration, so two sprites started together stay
	 * in step.
	 */
	private static final String[] RING_BACK_ON = new String[] {
		"items1_ring_on1a.png",
		"items1_ring_on2a.png",
		"items1_ring_on3a.png",
		"items1_ring_on4a.png",
	};
	
	private static final String[] RING_FRONT_ON = new String[] {
		"items1_ring_on1b.png",
		"items1_ring_on2b.png",
		"items1_ring_on3b.png",
		"items1_ring_on4b.png",
	};
	
	/**
	 * Three heart balloon frames, returned as an array by getLoveBalloons and not built into an
	 * animation.
	 */
	private static final String[] LOVE_BALLOONS = new String[] {
		"items_balloons_heart01.png",
		"items_balloons_heart02.png",
		"items_balloons_heart03.png",
	};
	
	/**
	 * Five waving frames. getCornerFlagWaving plays them at twice the default duration (0.26 s),
	 * so one cycle lasts 1.3 s. Entry 0 is the still flag from getCornerFlag.
	 */
	private static final String[] CORNERFLAG_WAVING = new String[] {
		"flag1_01.png",
		"flag1_02.png",
		"flag1_03.png",
		"flag1_04.png",
		"flag1_05.png", 
	};
	
	/**
	 * The unlit, lit and glow tables are all indexed by the same faceID (0 to 4), so one face
	 * number selects matching frames from each. Keep all three at five entries in the same face
	 * order.
	 */
	private static final String[] PUMPKIN_FACE_UNLIT_FRAMES = new String[] {
		"pumpkin_face1_off.png",
		"pumpkin_face2_off.png",
		"pumpkin_face3_off.png",
		"pumpkin_face4_off.png",
		"pumpkin_face5_off.png",
	};
	
	private static final String[] PUMPKIN_FACE_LIT_FRAMES = new String[] {
		"pumpkin_face1_on.png",
		"pumpkin_face2_on.png",
		"pumpkin_face3.png",
		"pumpkin_face4_on.png",
		"pumpkin_face5_on.png",
	};

	private static final String[] PUMPKIN_GLOW_FRAMES = new String[] {
		"pumpkin_face1_glow.png",
		"pumpkin_face2_glow.png",
		"pumpkin_face3_glow.png",
		"pumpkin_face4_glow.png",
		"pumpkin_face5_glow.png",
	};

	/**
	 * Alternates hit1 and hit2 twice; at the doubled 0.26 s duration the four frames last 1.04 s.
	 */
	private static final String[] PUMPKIN_LIGHTNING_STRUCK = new String[] {
		"pumpkin_hit1.png",
		"pumpkin_hit2.png",
		"pumpkin_hit1.png",
		"pumpkin_hit2.png",
	};
	
	/**
	 * Four wing frames. Entry 0 doubles as the still bat, and getHalloweenBatAnimation plays the
	 * set at 0.6 × 0.130 = 0.078 s per frame, about 0.31 s per cycle.
	 */
	private static final String[] HALLOWEEN_BAT = new String[] {
		"bat01.png",
		"bat02.png",
		"bat03.png",
		"bat04.png",
	};

	/**
	 * Ten frames: 01 up to 07, then back down through 06 to 04. When looped, the next cycle starts
	 * again at 01.
	 */
	private static final String[] NAMES_TORNADO = new String[] {
		"tornado_01.png",
		"tornado_02.png",
		"tornado_03.png",
		"tornado_04.png",
		"tornado_05.png",
		"tornado_06.png",
		"tornado_07.png",
		"tornado_06.png",
		"tornado_05.png",
		"tornado_04.png",
	};

	/**
	 * Three smoke frames, played at 0.13 s by getTornadoSmoke under their own cache name.
	 */
	private static final String[] NAMES_TORNADO_SMOKE = new String[] {
		"tornado_b01.png",
		"tornado_b02.png",
		"tornado_b03.png",
	};

	/**
	 * Twenty-six frames at 0.130 s each, about 3.38 s in total. Doubled entries slow the early
	 * frames to 0.26 s, the three extra h03 frames form the pause marked below, and h07 and h09
	 * are held for five and four frames. EYE_PARTY_HORN mirrors this table entry for entry with
	 * _ef frames, so a head sprite and an eye sprite started together stay aligned; any change
	 * here must be repeated there.
	 */
	private static final String[] HEAD_PARTY_HORN = new String[] {
		"partyhorn_h01.png",
		"partyhorn_h01.png",
		"partyhorn_h02.png",
		"partyhorn_h02.png",
		"partyhorn_h03.png",
		"partyhorn_h03.png",
	
		"partyhorn_h02.png",
		"partyhorn_h02.png",
		"partyhorn_h03.png",
		"partyhorn_h03.png",
	
		"partyhorn_h03.png",// pause
		"partyhorn_h03.png",
		"partyhorn_h03.png",
	
		"partyhorn_h04.png",
		"partyhorn_h05.png",
		"partyhorn_h06.png",
		"partyhorn_h07.png",
		"partyhorn_h07.png",
		"partyhorn_h07.png",
		"partyhorn_h07.png",
		"partyhorn_h07.png",
		"partyhorn_h08.png",
		"partyhorn_h09.png",
		"partyhorn_h09.png",
		"partyhorn_h09.png",
		"partyhorn_h09.png",
	};

	/**
	 * Must keep the same length (26) and frame order as HEAD_PARTY_HORN; only the _ef suffix
	 * differs.
	 */
	private static final String[] EYE_PARTY_HORN = new String[] {
		"partyhorn_h01_ef.png",
		"partyhorn_h01_ef.png",
		"partyhorn_h02_ef.png",
		"partyhorn_h02_ef.png",
		"partyhorn_h03_ef.png",
		"partyhorn_h03_ef.png",
	
		"partyhorn_h02_ef.png",
		"partyhorn_h02_ef.png",
		"partyhorn_h03_ef.png",
		"partyhorn_h03_ef.png",
	
		"partyhorn_h03_ef.png",// pause
		"partyhorn_h03_ef.png",
		"partyhorn_h03_ef.png",
	
		"partyhorn_h04_ef.png",
		"partyhorn_h05_ef.png",
		"partyhorn_h06_ef.png",
		"partyhorn_h07_ef.png",
		"partyhorn_h07_ef.png",
		"partyhorn_h07_ef.png",
		"partyhorn_h07_ef.png",
		"partyhorn_h07_ef.png",
		"partyhorn_h08_ef.png",
		"partyhorn_h09_ef.png",
		"partyhorn_h09_ef.png",
		"partyhorn_h09_ef.png",
		"partyhorn_h09_ef.png",
	};

	/**
	 * Three top frames played at 0.13 s. The still top from getSurpriseCakeTop is cake03, which is
	 * not part of this table.
	 */
	private static final String[] SURPRISE_CAKE_TOP = new String[] {
		"surprise_cake04.png",
		"surprise_cake05.png",
		"surprise_cake06.png",
	};

	/**
	 * The blink goes 01, 02, empty, 02, 01. The middle empty.png hides the eye sprite for one 0.13
	 * s frame, and the run ends back on the still frame from getSurpriseCakeEyes.
	 */
	private static final String[] SURPRISE_CAKE_EYES_BLINKING = new String[] {
		"surprise_eyes01.png",
		"surprise_eyes02.png",
		"empty.png",
		"surprise_eyes02.png",
		"surprise_eyes01.png",
	};

	/**
	 * Nine frames played at 0.26 s each (2.34 s). From 01 the sequence shows 03 for three frames,
	 * returns to 01, shows 04 for three frames and returns to 01, so the sprite starts and ends on
	 * the still eye frame.
	 */
	private static final String[] SURPRISE_CAKE_EYES_LOOK = new String[] {
		"surprise_eyes01.png",
		"surprise_eyes03.png",
		"surprise_eyes03.png",
		"surprise_eyes03.png",
		"surprise_eyes01.png",
		"surprise_eyes04.png",
		"surprise_eyes04.png",
		"surprise_eyes04.png",
		"surprise_eyes01.png",
	};

	/**
	 * The beehive tables come in pairs. The plain sets (beehive_, bee1_, bee2_, bee3_) are chosen
	 * when mScenario is 15, and the 2 sets (beehive2_, yellowbee) are chosen for every other
	 * value. Paired tables need not match in length: BEEHIVE2_BEES_FRAMES has four entries against
	 * six in BEEHIVE_BEES_FRAMES, so callers must use the returned array's length.
	 */
	private static final String[] BEEHIVE_FRAMES = new String[] {
		"beehive_01.png",
		"beehive_02.png",
		"beehive_03.png",
	};
	private static final String[] BEEHIVE2_FRAMES = new String[] {
		"beehive2_01.png",
		"beehive2_02.png",
		"beehive2_03.png",
	};
	private static final String[] BEEHIVE_SWARM_APPEAR_FRAMES = new String[] {
		"bee1_01.png",
		"bee1_02.png",
		"bee1_03.png",
		"bee1_04.png",
		"bee1_05.png",
		"bee1_06.png",
		"bee1_07.png",
		"bee1_08.png",
		"bee1_09.png",
		"bee1_10.png",
		"bee1_11.png",
		"bee1_12.png",
	};

	private static final String[] BEEHIVE2_SWARM_APPEAR_FRAMES = new String[] {
		"yellowbee1_01.png",
		"yellowbee1_02.png",
		"yellowbee1_03.png",
		"yellowbee1_04.png",
		"yellowbee1_05.png",
		"yellowbee1_06.png",
		"yellowbee1_07.png",
		"yellowbee1_08.png",
		"yellowbee1_09.png",
		"yellowbee1_10.png",
		"yellowbee1_11.png",
		"yellowbee1_12.png",
	};

	private static final String[] BEEHIVE_SWARM_FRAMES = new String[] {
		"bee2_01.png",
		"bee2_02.png",
		"bee2_03.png",
		"bee2_04.png",
		"bee2_05.png",
		"bee2_06.png",
	};

	private static final String[] BEEHIVE2_SWARM_FRAMES = new String[] {
		"yellowbee2_01.png",
		"yellowbee2_02.png",
		"yellowbee2_03.png",
		"yellowbee2_04.png",
		"yellowbee2_05.png",
		"yellowbee2_06.png",
	};

	private static final String[] BEEHIVE_BEES_FRAMES = new String[] {
		"bee3_01.png",
		"bee3_02.png",
		"bee3_03.png",
		"bee3_04.png",
		"bee3_05.png",
		"bee3_06.png",
	};

	private static final String[] BEEHIVE2_BEES_FRAMES = new String[] {
		"yellowbee3_01.png",
		"yellowbee3_02.png",
		"yellowbee3_03.png",
		"yellowbee3_04.png",
	};

	/**
	 * Three rocket frames indexed directly by getFireworksRocketFrame, so valid indexes are 0 to
	 * 2.
	 */
	private static final String[] FIREWORKS_ROCKET_FRAMES = new String[] {
		"fireworks_rocket01.png",
		"fireworks_rocket02.png",
		"fireworks_rocket03.png",
	};
	
	/**
	 * Three flame frames, built into a looping-length animation at 0.13 s by getRocketFlameFrames.
	 */
	private static final String[] FIREWORKS_ROCKET_FLAME_FRAMES = new String[] {
		"fireworks_flame01.png",
		"fireworks_flame02.png",
		"fireworks_flame03.png",
	};
	
	/**
	 * Six symbol frames in the order 3, 6, 4, 5, 2, 1. getSlotMachineIcons keeps this order, so a
	 * symbol's array index is its position here and not the number in its file name.
	 */
	private static final String[] SLOT_MACHINE_ICONS = new String[] {
		"slot_09_symbols_3.png",
		"slot_09_symbols_6.png",
		"slot_09_symbols_4.png",
		"slot_09_symbols_5.png",
		"slot_09_symbols_2.png",
		"slot_09_symbols_1.png",
	};

	/**
	 * Three crank frames; the highlighted form of the first one, crank_1b, comes from
	 * getSlotMachineCrankHighlight instead.
	 */
	private static final String[] SLOT_MACHINE_CRANK = new String[] {
		"slot_01_crank_1a.png",
		"slot_01_crank_2.png",
		"slot_01_crank_3.png",
	};

	private static final String[] SLOT_MACHINE_EXTRA = new String[] {
		"slot_07_android_1.png",
		"slot_07_android_2.png",
	};

	/**
	 * Twelve reel frames in three blocks of four, one block per slot number in the name, each
	 * ordered 1, 2a, 2b, 2c. Slot s (0-based) frame f is therefore at index s*4 + f; for example
	 * slot3_2a is at 2*4 + 1 = 9.
	 */
	private static final String[] SLOT_MACHINE_REELS = new String[] {
		"slot_02_slot1_1.png",
		"slot_02_slot1_2a.png",
		"slot_02_slot1_2b.png",
		"slot_02_slot1_2c.png",
		
		"slot_02_slot2_1.png",
		"slot_02_slot2_2a.png",
		"slot_02_slot2_2b.png",
		"slot_02_slot2_2c.png",
		
		"slot_02_slot3_1.png",
		"slot_02_slot3_2a.png",
		"slot_02_slot3_2b.png",
		"slot_02_slot3_2c.png",
	};

	private static final String[] SLOT_MACHINE_STAR = new String[] {
		"slot_04_star_1.png",
		"slot_04_star_2.png",
	};

	/**
	 * Eight digit frames where index i is the frame for digit i (0 to 7). Digit 0 uses the 0a
	 * variant here, and its 0b variant comes from getSlotMachineNumberHighlight.
	 */
	private static final String[] SLOT_MACHINE_NUMBERS = new String[] {
		"slot_05_numbers_0a.png",
		"slot_05_numbers_1.png",
		"slot_05_numbers_2.png",
		"slot_05_numbers_3.png",
		"slot_05_numbers_4.png",
		"slot_05_numbers_5.png",
		"slot_05_numbers_6.png",
		"slot_05_numbers_7.png",
	};

	private static final String[] SLOT_MACHINE_BORDER = new String[] {
		"slot_06_lights_1.png",
		"slot_06_lights_2.png",
	};

	private static final String[] SLOT_MACHINE_LIGHTS = new String[] {
		"slot_08_light_1.png",
		"slot_08_light_2.png",
	};
	
	/**
	 * Two explosion frames then empty.png, so after one run at 0.13 s (0.39 s in total) the rocket
	 * sprite is blank.
	 */
	private static final String[] FIREWORKS_ROCKET_EXPLOSION_FRAMES = new String[] {
		"fireworks_explosion01.png",
		"fireworks_explosion02.png",
		"empty.png",
	};
	
	/**
	 * Each cloud explosion table has seven frames, 02 to 08, followed by empty.png, so the cloud
	 * vanishes after 8 × 0.13 = 1.04 s. The white, grey and black variants differ only in the
	 * merge number 1, 2 or 3, and the small one uses puff frames 01 to 07.
	 */
	private static final String[] FIREWORKS_CLOUD_EXPLOSION_WHITE = new String[] {
		"cloud_merge1_02.png",
		"cloud_merge1_03.png",
		"cloud_merge1_04.png",
		"cloud_merge1_05.png",
		"cloud_merge1_06.png",
		"cloud_merge1_07.png",
		"cloud_merge1_08.png",
		"empty.png",
	};
	
	private static final String[] FIREWORKS_CLOUD_EXPLOSION_GREY = new String[] {
		"cloud_merge2_02.png",
		"cloud_merge2_03.png",
		"cloud_merge2_04.png",
		"cloud_merge2_05.png",
		"cloud_merge2_06.png",
		"cloud_merge2_07.png",
		"cloud_merge2_08.png",
		"empty.png",
	};
	
	private static final String[] FIREWORKS_CLOUD_EXPLOSION_BLACK = new String[] {
		"cloud_merge3_02.png",
		"cloud_merge3_03.png",
		"cloud_merge3_04.png",
		"cloud_merge3_05.png",
		"cloud_merge3_06.png",
		"cloud_merge3_07.png",
		"cloud_merge3_08.png",
		"empty.png",
	};

	private static final String[] FIREWORKS_CLOUD_EXPLOSION_SMALL = new String[] {
		"cloud_puff1_01.png",
		"cloud_puff1_02.png",
		"cloud_puff1_03.png",
		"cloud_puff1_04.png",
		"cloud_puff1_05.png",
		"cloud_puff1_06.png",
		"cloud_puff1_07.png",
		"empty.png",
	};
	
	/**
	 * Fifteen frames that start and end on android_tv_screen0, the still frame from
	 * getAndroidTvScreen. After the first climb from 01 to 05 they bounce between 03, 04 and 05;
	 * at 0.13 s the run lasts 1.95 s.
	 */
	private static final String[] ANDROID_TV_SCREEN_PROGRAM_0 = new String[] {
		"android_tv_screen0.png",
		"android_tv_screen1_01.png",
		"android_tv_screen1_02.png",
		"android_tv_screen1_03.png",
		"android_tv_screen1_04.png",
		"android_tv_screen1_05.png",
		"android_tv_screen1_04.png",
		"android_tv_screen1_03.png",
		"android_tv_screen1_04.png",
		"android_tv_screen1_05.png",
		"android_tv_screen1_04.png",
		"android_tv_screen1_03.png",
		"android_tv_screen1_04.png",
		"android_tv_screen1_05.png",
		"android_tv_screen0.png",
	};

	/**
	 * Thirteen frames, also opening and closing on screen0. The three trailing screen0 entries
	 * hold that frame for 0.39 s after the program plays.
	 */
	private static final String[] ANDROID_TV_SCREEN_PROGRAM_1 = new String[] {
		"android_tv_screen0.png",
		"android_tv_screen2_01.png",
		"android_tv_screen2_02.png",
		"android_tv_screen2_03.png",
		"android_tv_screen2_04.png",
		"android_tv_screen2_05.png",
		"android_tv_screen2_04.png",
		"android_tv_screen2_05.png",
		"android_tv_screen2_04.png",
		"android_tv_screen2_05.png",
		"android_tv_screen0.png",
		"android_tv_screen0.png",
		"android_tv_screen0.png",
	};
	
	private static final String[] ANDROID_TV_SCREEN_SWITCH = new String[] {
		"android_tv_screen3_01.png",
		"android_tv_screen3_02.png",
	};
	
	/**
	 * The blink tables for the TV, tablet, music and book figures share one shape, frame A, B, B,
	 * A. The B frame therefore shows for two frames (0.26 s at 0.13 s), and the run ends on A, the
	 * frame the matching eyes getter returns.
	 */
	private static final String[] ANDROID_TV_EYE_BLINK = new String[] {
		"android_tv01_e1.png",
		"android_tv01_e2.png",
		"android_tv01_e2.png",
		"android_tv01_e1.png",
	};
	
	/**
	 * Ends on android_tv01, the still body from getAndroidTvBody, so after the switch the sprite
	 * rests on its normal body frame.
	 */
	private static final String[] ANDROID_TV_BODY_SWITCH = new String[] {
		"android_tv02.png",
		"android_tv03a.png",
		"android_tv03a.png",
		"android_tv02.png",
		"android_tv01.png",
	};
	
	/**
	 * Twelve arm frames that start and end on arm01, the still arm from getAndroidTabletArm.
	 * ANDROID_TABLET_ARM_COLLECT also ends on arm01, so either animation leaves the arm on its
	 * rest frame.
	 */
	private static final String[] ANDROID_TABLET_ARM_ANIMATION = new String[] {
		"android_tablet_arm01.png",
		"android_tablet_arm02.png",
		"android_tablet_arm03.png",
		"android_tablet_arm04.png",
		"android_tablet_arm03.png",
		"android_tablet_arm05.png",
		"android_tablet_arm03.png",
		"android_tablet_arm04.png",
		"android_tablet_arm03.png",
		"android_tablet_arm05.png",
		"android_tablet_arm02.png",
		"android_tablet_arm01.png",
	};
	
	private static final String[] ANDROID_TABLET_ARM_COLLECT = new String[] {
		"android_tablet_arm06.png",
		"android_tablet_arm07.png",
		"android_tablet_arm08.png",
		"android_tablet_arm07.png",
		"android_tablet_arm06.png",
		"android_tablet_arm01.png",
	};
	
	/**
	 * ANDROID_TABLET_HEAD_IDLE and ANDROID_TABLET_IDLE_EYES are parallel 15-entry tables played at
	 * the same 0.13 s. Where the head shows head02 the eye layer shows empty.png, where it shows
	 * head03 the eyes show head03_e1 or e2, and the last entry pairs head01 with head01_e1. Adding
	 * or removing an entry in one needs the same change in the other at the same index.
	 */
	private static final String[] ANDROID_TABLET_HEAD_IDLE = new String[] {
		"android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head03.png",
		"android_tablet_head03.png",
		"android_tablet_head03.png",
		"android_tablet_head03.png",
		"android_tablet_head03.png",
		"android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head01.png",
	};

	private static final String[] ANDROID_TABLET_IDLE_EYES = new String[] {
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"android_tablet_head03_e1.png",
		"android_tablet_head03_e2.png",
		"android_tablet_head03_e2.png",
		"android_tablet_head03_e1.png",
		"android_tablet_head03_e1.png",
		"empty.png",
		"empty.png",
		"android_tablet_head01_e1.png",
	};

	/**
	 * Thirteen screen frames, 01 to 13. ANDROID_TABLET_SCREEN_COLLECT picks up at 13, runs 14 to
	 * 16 and ends on 01, the still screen from getAndroidTabletScreen.
	 */
	private static final String[] ANDROID_TABLET_SCREEN_ANIMATION = new String[] {
		"android_tablet_screen01.png",
		"android_tablet_screen02.png",
		"android_tablet_screen03.png",
		"android_tablet_screen04.png",
		"android_tablet_screen05.png",
		"android_tablet_screen06.png",
		"android_tablet_screen07.png",
		"android_tablet_screen08.png",
		"android_tablet_screen09.png",
		"android_tablet_screen10.png",
		"android_tablet_screen11.png",
		"android_tablet_screen12.png",
		"android_tablet_screen13.png",
	};

	private static final String[] ANDROID_TABLET_SCREEN_COLLECT = new String[] {
		"android_tablet_screen13.png",
		"android_tablet_screen14.png",
		"android_tablet_screen15.png",
		"android_tablet_screen16.png",
		"android_tablet_screen01.png",
	};
	
	private static final String[] ANDROID_TABLET_EYE_BLINK = new String[] {
		"android_tablet_head01_e1.png",
		"android_tablet_head01_e2.png",
		"android_tablet_head01_e2.png",
		"android_tablet_head01_e1.png",
	};
	
	private static final String[] ANDROID_MUSIC_EYE_BLINK = new String[] {
		"android_music1_05.png",
		"android_music1_06.png",
		"android_music1_06.png",
		"android_music1_05.png",
	};
	
	/**
	 * Each pose is listed twice, so at 0.13 s every pose holds for 0.26 s.
	 */
	private static final String[] ANDROID_MUSIC_DANCE = new String[] {
		"android_music2.png",
		"android_music2.png",
		"android_music3.png",
		"android_music3.png",
	};
	
	private static final String[] ANDROID_BOOK_EYE_BLINK = new String[] {
		"android_book1_05.png",
		"android_book1_08.png",
		"android_book1_08.png",
		"android_book1_05.png",
	};

	/**
	 * Frames 03 to 07, each doubled: 10 entries at 0.13 s, 1.3 s in total. The sequence passes
	 * through 05, the still eyes frame.
	 */
	private static final String[] ANDROID_BOOK_EYE_SCROLL = new String[] {
		"android_book1_03.png",
		"android_book1_03.png",
		"android_book1_04.png",
		"android_book1_04.png",
		"android_book1_05.png",
		"android_book1_05.png",
		"android_book1_06.png",
		"android_book1_06.png",
		"android_book1_07.png",
		"android_book1_07.png",
	};
	
	/**
	 * Starts and ends on book1_02, the still book frame from getAndroidBookBook, with pages 2 to 5
	 * in between.
	 */
	private static final String[] ANDROID_BOOK_TURN_PAGE = new String[] {
		"android_book1_02.png",
		"android_book2.png",
		"android_book3.png",
		"android_book4.png",
		"android_book5.png",
		"android_book1_02.png",
	};
	
	/**
	 * Scenario number read only by the five beehive getters. The value 15 selects the first set,
	 * and any other value, including the default 0, selects the 2 set.
	 */
	private int mScenario = 0;
	
	/**
	 * Each beehive getter reads mScenario only when it is called, so frames fetched before this
	 * call keep the earlier set.
	 */
	public void setScenario(int scenario) {
		mScenario = scenario;
	}
	
	/**
	 * Cached under its name at 0.065 s per frame, half the default, so its 18 frames take 1.17 s.
	 */
	public CCAnimation getHotWaterBottleAnimation() {
		return animationBuild("item1_hot_water_bottle", 0.065f, HOT_WATER_BOTTLE_FRAMES);
	}
	
	/**
	 * Every getter here looks its frame up by name in the shared sprite-frame cache on each call,
	 * so the sheet holding the frame must already be loaded into that cache.
	 */
	public CCSpriteFrame getEmptyFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}
	
	public CCSpriteFrame getShadowFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_shadow.png");
	}
	
	/**
	 * Same image as the first entry of CAMPFIRE_FLAME_FRAMES, so the still fire matches the
	 * animation's first frame.
	 */
	public CCSpriteFrame getCampfireFire() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_campfire_fire1.png");
	}
	
	public CCSpriteFrame getCampfireWood() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_campfire_wood.png");
	}
	
	public CCSpriteFrame getCampfireFlare() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_campfire_flare.png");
	}

	/**
	 * The cache key is the name alone, so any later call with this name returns this animation
	 * whatever frames or duration it passes.
	 */
	public CCAnimation getCampfireFireAnimation() {
		return animationBuild("items_campfire_flame", ANIMATION_FRAME_DURATION, CAMPFIRE_FLAME_FRAMES);
	}
	
	public CCSpriteFrame getGramophoneBox() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_gramophone_box1.png");
	}
	
	public CCSpriteFrame getGramophoneCrank() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_gramophone_crank5.png");
	}
	
	public CCSpriteFrame getGramophoneHorn() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_gramophone_horn1.png");
	}

	/**
	 * Builds a new list on each call with six frames named items1_gramophone_note1.png to
	 * note6.png. Index i holds note i+1; for example, index 0 is note1.
	 */
	public ArrayList<CCSpriteFrame> getGramophoneNotes() {
		ArrayList<CCSpriteFrame> result = new ArrayList<CCSpriteFrame>();
		for (int i = 0; i < GRAMOPHONE_NOTE_COUNT; i++) {
			result.add(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_gramophone_note" + (i + 1) + ".png"));
		}
		return result;
	}

	public CCSpriteFrame getPoolBack() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_pool01.png");
	}

	public CCSpriteFrame getPoolFront() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_pool05.png");
	}

	public CCSpriteFrame getPoolWaterFront() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_pool03.png");
	}

	public CCSpriteFrame getPoolWaterBack() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_pool02.png");
	}

	public CCSpriteFrame getCakeFull() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_cake01.png");
	}

	/**
	 * Returns a new two-element array ordered cake03 then cake02. The candy, pumpkin and surprise
	 * cake bite getters follow the same descending file-number order.
	 */
	public CCSpriteFrame[] getCakeBites() {
		CCSpriteFrame[] result = new CCSpriteFrame[] {
			CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_cake03.png"),
			CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_cake02.png"),
		};
		return result;
	}

	public CCSpriteFrame getCakeFlame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_cakeflame01.png");
	}

	public CCSpriteFrame getBall() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_ball1.png");
	}

	public CCSpriteFrame getBallShade() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_ball2.png");
	}

	public CCSpriteFrame getBallSoccer() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_ball3.png");
	}

	public CCSpriteFrame getBallHalloween() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_ball4.png");
	}
	
	public CCSpriteFrame getPumpMain() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_waterpump01.png");
	}

	public CCSpriteFrame getPumpHandle() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_waterpump02.png");
	}
	
	public CCSpriteFrame getRaspberryBush() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_raspberry01.png");
	}
	
	/**
	 * Resolves RASPBERRY_FRAMES in table order into a new list, so the list has four entries and
	 * keeps the 03, 05, 04, 02 order.
	 */
	public ArrayList<CCSpriteFrame> getRaspberryBerries() {
		ArrayList<CCSpriteFrame> result = new ArrayList<CCSpriteFrame>();
		for (int i = 0; i < RASPBERRY_FRAMES.length; i++) {
			result.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(RASPBERRY_FRAMES[i]));
		}
		return result;
	}

	public CCSpriteFrame getFungicideBottle() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_pesticide.png");
	}
	
	public CCSpriteFrame getWateringCan() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_wateringcan.png");
	}
	
	public CCSpriteFrame getTradeStartBar() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_trade02.png");
	}
	
	public CCSpriteFrame getTradeEndBar() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_trade03.png");
	}
	
	public CCSpriteFrame getTradeYinYang() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_trade01.png");
	}
	
	public CCSpriteFrame getLightningRodMain() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_lightningrod.png");
	}

	/**
	 * Adds lightningrod01 and lightningrod02 as a pair while the list holds fewer than 8 frames.
	 * The size goes 0, 2, 4, 6, 8, so the loop runs four times, and the plain rod frame is
	 * appended last for 9 entries in total. With a limit of 7 the list would still reach 8,
	 * because the size is checked only once per pair.
	 */
	public ArrayList<CCSpriteFrame> getLightningRodFlashed() {
		ArrayList<CCSpriteFrame> result = new ArrayList<CCSpriteFrame>();
		while (result.size() < 8) {
			result.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_lightningrod01.png"));
			result.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_lightningrod02.png"));
		}
		result.add(getLightningRodMain());
		return result;
	}
	
	public CCSpriteFrame getInjectionUntouched() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("item1_injection01.png");
	}
	
	public CCSpriteFrame getPerfumeStartFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("item1_perfume01.png");
	}
	
	/**
	 * Open is the first frame of SUNSHADE_CLOSING_FRAMES, and closed (sunshade04) is the first
	 * frame of SUNSHADE_OPENING_FRAMES.
	 */
	public CCSpriteFrame getSunshadeOpen() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_sunshade.png");
	}
	public CCSpriteFrame getSunshadeShadow() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_sunshade_shadow.png");
	}
	public CCSpriteFrame getSunshadeClosed() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_sunshade04.png");
	}
	
	public CCSpriteFrame getBalloonRed() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_balloons01.png");
	}
	public CCSpriteFrame getBalloonBlue() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_balloons02.png");
	}
	public CCSpriteFrame getBalloonYellow() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_balloons03.png");
	}
	
	public CCSpriteFrame getSignRight() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_newlandright.png");
	}
	
	/**
	 * Fills ten slots so that index i holds sign_newland_i.png, letting a digit value 0 to 9 be
	 * used directly as the index. The percent sign comes from getLevelsignProgressPercentageDigit.
	 */
	public CCSpriteFrame[] getLevelsignProgressDigits() {
		CCSpriteFrame[] result = new CCSpriteFrame[10];
		for (int i = 0; i < result.length; i++) {
			result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_newland_" + i + ".png");
		}
		return result;
	}

	public CCSpriteFrame getLevelsignProgressPercentageDigit() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_newland_p.png");
	}

	public CCSpriteFrame getCheckmark() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_checkmark_small.png");
	}
	
	/**
	 * The gramophone box, crank and horn animations are cached under separate names at the default
	 * duration, so three sprites started together each advance one frame every 0.130 s. Their
	 * tables have 4, 8 and 12 frames, so the three cycles line up again every 24 frames (3.12 s).
	 */
	public CCAnimation getGramophoneBoxAnimation() {
		return animationBuild("items_gramophone_box_playing", ANIMATION_FRAME_DURATION, GRAMOPHONE_FRAMES_BOX);
	}

	public CCAnimation getGramophoneCrankAnimation() {
		return animationBuild("items_gramophone_crank_playing", ANIMATION_FRAME_DURATION, GRAMOPHONE_FRAMES_CRANK);
	}

	public CCAnimation getGramophoneHornAnimation() {
		return animationBuild("items_gramophone_horn_playing", ANIMATION_FRAME_DURATION, GRAMOPHONE_FRAMES_HORN);
	}

	/**
	 * One-shot splash of five frames plus empty.png, 0.78 s at the default duration.
	 */
	public CCAnimation getPoolSplashAnimation() {
		return animationBuild("itempool_splash_animation", ANIMATION_FRAME_DURATION, POOL_SPLASH_FRAMES);
	}

	public CCAnimation getCakeflameAnimation() {
		return animationBuild("items1_cakeflame_animation", ANIMATION_FRAME_DURATION, CAKEFLAME_FRAMES);
	}

	public CCAnimation getInjectionAnimation() {
		return animationBuild("item1_injection_animation", ANIMATION_FRAME_DURATION, INJECTION_FRAMES); 
	}

	public CCAnimation getPerfumeAnimation() {
		return animationBuild("item1_love_perfume_animation", ANIMATION_FRAME_DURATION, LOVE_PERFUME_FRAMES); 
	}

	public CCAnimation getSunshadeCloseAnimation() {
		return animationBuild("item1_sunshade_close_animation", ANIMATION_FRAME_DURATION, SUNSHADE_CLOSING_FRAMES); 
	}

	public CCAnimation getSunshadeOpenAnimation() {
		return animationBuild("item1_sunshade_open_animation", ANIMATION_FRAME_DURATION, SUNSHADE_OPENING_FRAMES); 
	}
	
	public CCAnimation getBalloonRedPopAnimation() {
		return animationBuild("item1_balloon_red_pop_animation", ANIMATION_FRAME_DURATION, BALLOON_RED_POPPING_FRAMES); 
	}
	
	public CCAnimation getBalloonBluePopAnimation() {
		return animationBuild("item1_balloon_blue_pop_animation", ANIMATION_FRAME_DURATION, BALLOON_BLUE_POPPING_FRAMES); 
	}
	
	public CCAnimation getBalloonYellowPopAnimation() {
		return animationBuild("item1_balloon_yellow_pop_animation", ANIMATION_FRAME_DURATION, BALLOON_YELLOW_POPPING_FRAMES); 
	}
	
	/**
	 * Uses 0.065 s instead of the default, so the 11 frames take about 0.715 s.
	 */
	public CCAnimation getScissorsAnimation() {
		return animationBuild("item1_scissors_animation", 0.065f, SCISSORS_FRAMES); 
	}
	
	/**
	 * Shared builder behind every animation getter. It returns the animation cached under name if
	 * there is one; otherwise it resolves the frame names through the sprite-frame cache, builds a
	 * new animation and registers it under name. frameNames is read only on a cache miss, and a
	 * null array there throws NullPointerException.
	 */
	CCAnimation animationBuild(String name, float frameDuration,
			String[] frameNames) {
		CCAnimation result = null;
		// A null name means the animation is never cached: the lookup is skipped, result stays
		// null, and a new animation is built on every call.
		if (name != null) {
			result = CCAnimationCache.sharedAnimationCache().animationByName(name);
		}
		if (result == null) {
			// Presized to the frame count. Names resolve in table order, so a repeated name
			// becomes a repeated list entry and holds that image for an extra frame time.
			ArrayList<CCSpriteFrame> frameList = new ArrayList<CCSpriteFrame>(frameNames.length);
			for (String frameName : frameNames) {
				frameList.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName));
			}
			// Every frame gets the same frameDuration. A longer pose comes only from repeating its
			// name in the table, as the hot water bottle and party horn tables do.
			result = CCAnimation.animationWithFrames(CCAnimation.class, frameList, frameDuration);
			// Registers only named animations, so later calls with the same name hit the cache
			// instead of rebuilding.
			if (name != null) {
				CCAnimationCache.sharedAnimationCache().addAnimation(result, name);
			}
		} else {
			// The cached instance is shared, so it is retained once for this caller; a newly built
			// animation is returned without this extra retain.
			result.retain();
		}
		return result;
	}

	/**
	 * Each scenario preview getter returns one fixed levelpreview_ frame; none of them reads
	 * mScenario.
	 */
	public CCSpriteFrame getFrameScenarioNativeAmerican() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_american.png");
	}
	
	public CCSpriteFrame getFrameScenarioWood() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_wood.png");
	}
	
	public CCSpriteFrame getFrameScenarioRock() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_rock.png");
	}

	public CCSpriteFrame getFrameScenarioPlains() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_plains.png");
	}
	
	public CCSpriteFrame getFrameScenarioMountains() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_mountain.png");
	}
	
	public CCSpriteFrame getFrameScenarioFarm() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_farm.png");
	}

	public CCSpriteFrame getFrameScenarioCastle() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_castle.png");
	}
	
	public CCSpriteFrame getFrameScenarioJungle() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_jungle.png");
	}

	public CCSpriteFrame getFrameScenarioField() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_field.png");
	}
	
	public CCSpriteFrame getFrameScenarioVulcano() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_vulkan.png");
	}
	
	public CCSpriteFrame getFrameScenarioValentine() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_valentine.png");
	}
	
	public CCSpriteFrame getFrameScenarioSoccerEm2012() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_soccer.png");
	}
	
	public CCSpriteFrame getFrameScenarioHalloween() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_halloween.png");
	}

	public CCSpriteFrame getFrameScenarioWinter() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_snow.png");
	}
	
	public CCSpriteFrame getFrameScenarioGooglePlay() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_android.png");
	}
	
	public CCSpriteFrame getFrameScenarioDefault() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_default.png");
	}
	
	public CCSpriteFrame getFrameScenarioBorder() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpreview_frame.png");
	}

	public CCSpriteFrame getTrampolineBase() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_trampole01.png");
	}
	
	public CCSpriteFrame getTrampolinePressLight() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_trampole02.png");
	}
	
	public CCSpriteFrame getTrampolinePressFully() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_trampole03.png");
	}
	
	/**
	 * The ring's off state uses the separate 1a and 1b still frames; the lit versions come from
	 * getRingBackOn and getRingFrontOn.
	 */
	public CCSpriteFrame getRingBackOff() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_ring_off1a.png");
	}
	
	public CCSpriteFrame getRingFrontOff() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_ring_off1b.png");
	}
	
	public CCSpriteFrame getBrandingIron() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_brandingiron.png");
	}
	
	public CCSpriteFrame getBrandingIronGlow() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_brandingiron_glow1.png");
	}

	public CCAnimation getRingBackOn() {
		return animationBuild("items_ringoffire_back_on", ANIMATION_FRAME_DURATION, RING_BACK_ON);
	}

	public CCAnimation getRingFrontOn() {
		return animationBuild("items_ringoffire_front_on", ANIMATION_FRAME_DURATION, RING_FRONT_ON);
	}

	public CCSpriteFrame getGift() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("gift.png");
	}

	/**
	 * Builds a new array the same length as LOVE_BALLOONS, with frames in table order.
	 */
	public CCSpriteFrame[] getLoveBalloons() {
		CCSpriteFrame[] frames = new CCSpriteFrame[LOVE_BALLOONS.length];
		for (int i = 0; i < LOVE_BALLOONS.length; i++) {
			frames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(LOVE_BALLOONS[i]);
		}
		return frames;
	}

	public CCSpriteFrame getBouquetPot() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items_roses_vase.png");
	}

	public CCSpriteFrame getBouquetRoses() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items_roses.png");
	}

	public CCSpriteFrame getGobletOfLife() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_goblet.png");
	}

	public CCSpriteFrame getGobletOfLifeStarHighlight() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_goblet_sparkle.png");
	}

	public CCSpriteFrame getScissorsUntouched() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_scissors01.png");
	}

	public CCSpriteFrame getTombStone() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("gravestone.png");
	}
	
	public CCSpriteFrame getTombStoneBig() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_gravestone.png");
	}

	public CCSpriteFrame getTombStoneOk() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_gravestone_button2.png");
	}

	public CCSpriteFrame getTombStoneOkGrey() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_gravestone_button3.png");
	}

	public CCSpriteFrame getTombStoneCancel() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_gravestone_button1.png");
	}

	public CCSpriteFrame getTombStoneNameBg() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_gravestone_nametag.png");
	}

	public CCSpriteFrame getTombStonePriceBg() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_gravestone_prizetag.png");
	}

	public CCSpriteFrame getResurrectionBar() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("grave_fx.png");
	}

	/**
	 * Uses the same items1_trade01 image as getTradeYinYang.
	 */
	public CCSpriteFrame getResurrectionYinYang() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_trade01.png");
	}
	
	public CCSpriteFrame getPlushtoy() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_plushsheep.png");
	}

	public CCSpriteFrame getCornerFlag() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("flag1_01.png");
	}

	/**
	 * Unnamed, so each call builds a new animation at 0.26 s per frame instead of sharing a cached
	 * one.
	 */
	public CCAnimation getCornerFlagWaving() {
		return animationBuild(null, ANIMATION_FRAME_DURATION * 2, CORNERFLAG_WAVING);
	}

	public CCSpriteFrame getGoalPile() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("goal_post.png");
	}

	public CCSpriteFrame getGoalBar() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("goal_crossbar.png");
	}
	
	public CCSpriteFrame getCandyFull() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("candies1.png");
	}

	public CCSpriteFrame[] getCandyBites() {
		return new CCSpriteFrame[] {
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("candies3.png"),
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("candies2.png"),
		};
	}

	public CCSpriteFrame getPumpkinFull() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pumpkin1.png");
	}

	/**
	 * Two bite sets: the normal pumpkin uses pumpkin3 then pumpkin2, and the face variant below
	 * uses pumpkin5 then pumpkin4, each in descending order.
	 */
	public CCSpriteFrame[] getPumpkinBitesNormal() {
		return new CCSpriteFrame[] {
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pumpkin3.png"),
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pumpkin2.png"),
		};
	}

	public CCSpriteFrame[] getPumpkinBitesFace() {
		return new CCSpriteFrame[] {
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pumpkin5.png"),
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pumpkin4.png"),
		};
	}

	/**
	 * faceID indexes the five-entry table directly, so values outside 0 to 4 throw
	 * ArrayIndexOutOfBoundsException. The lit and glow getters below use the same index range.
	 */
	public CCSpriteFrame getPumpkinFaceUnlit(int faceID) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(PUMPKIN_FACE_UNLIT_FRAMES[faceID]);
	}

	public CCSpriteFrame getPumpkinFaceLit(int faceID) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(PUMPKIN_FACE_LIT_FRAMES[faceID]);
	}

	public CCSpriteFrame getPumpkinGlow(int faceID) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(PUMPKIN_GLOW_FRAMES[faceID]);
	}

	/**
	 * Cached as items_pumpkin_struck at a doubled duration of 0.26 s per frame.
	 */
	public CCAnimation getPumpkinLightningStruck() {
		return animationBuild("items_pumpkin_struck", ANIMATION_FRAME_DURATION * 2, PUMPKIN_LIGHTNING_STRUCK); 
	}

	/**
	 * First bat frame, used as the still image.
	 */
	public CCSpriteFrame getHalloweenBat() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(HALLOWEEN_BAT[0]);
	}

	/**
	 * Unnamed, so a new animation is built on each call at 0.078 s per frame.
	 */
	public CCAnimation getHalloweenBatAnimation() {
		return animationBuild(null, ANIMATION_FRAME_DURATION * 0.6f, HALLOWEEN_BAT);
	}

	public CCSpriteFrame getHalloweenHauntedHouse() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg_halloween_l3_01.png");
	}
	
	public CCSpriteFrame getWinterChristmasTree() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("cristmastree01.png");
	}

	public CCSpriteFrame getSled() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sled.png");
	}
	
	public CCSpriteFrame getSledShadow() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sled_shadow.png");
	}
	
	public CCSpriteFrame getSledClothes() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sled_clothes.png");
	}

	/**
	 * Passes the literal 0.13f, numerically equal to ANIMATION_FRAME_DURATION, so changing the
	 * constant does not affect this animation or the others that use 0.13f.
	 */
	public CCAnimation getTornado() {
		return animationBuild("tornado_animation", 0.13f, NAMES_TORNADO);
	}
	
	public CCAnimation getTornadoSmoke() {
		return animationBuild("tornado_smoke_animation", 0.13f, NAMES_TORNADO_SMOKE);
	}
	
	/**
	 * Head and eye animations are cached under separate names but built from parallel 26-frame
	 * tables at the same duration, so they run in step when started together.
	 */
	public CCAnimation getPartyHornHeadAnimation() {
		return animationBuild("surprise_party_horn_animation_head", ANIMATION_FRAME_DURATION, HEAD_PARTY_HORN);
	}

	public CCAnimation getPartyHornEyeAnimation() {
		return animationBuild("surprise_party_horn_animation_eye", ANIMATION_FRAME_DURATION, EYE_PARTY_HORN);
	}

	/**
	 * These still frames match entry 0 of the head and eye party horn tables.
	 */
	public CCSpriteFrame getPartyHornHead() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("partyhorn_h01.png");
	}

	public CCSpriteFrame getPartyHornEyes() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("partyhorn_h01_ef.png");
	}

	public CCSpriteFrame getPartyHornSheepBody() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_sheep01.png");
	}

	public CCSpriteFrame getSurpriseCakeSheepBody() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_sheep02.png");
	}

	public CCSpriteFrame getSurpriseCakeSheepHead() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happycamera_h02.png");
	}

	public CCSpriteFrame getSurpriseCakeSheepEyesMale() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happycamera_e01_open.png");
	}

	public CCSpriteFrame getSurpriseCakeSheepEyesFemale() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happycamera_ef01_open.png");
	}

	public CCSpriteFrame getPartyHornSheepBodyBlack() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_sheep03.png");
	}

	public CCSpriteFrame getSurpriseCakeSheepBodyBlack() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_sheep04.png");
	}

	public CCSpriteFrame getSurpriseCakeBack() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_cake01.png");
	}

	public CCSpriteFrame getSurpriseCakeFront() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_cake02.png");
	}

	public CCAnimation getSurpriseCakeTopAnimation() {
		return animationBuild("surprise_cake_top_animation", 0.13f, SURPRISE_CAKE_TOP);
	}
	
	public CCSpriteFrame getSurpriseCakeTop() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_cake03.png");
	}

	/**
	 * Five bite frames in descending file order, from eaten05 at index 0 down to eaten01 at index
	 * 4.
	 */
	public CCSpriteFrame[] getSurpriseCakeBites() {
		return new CCSpriteFrame[] {
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_eaten05.png"),
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_eaten04.png"),
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_eaten03.png"),
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_eaten02.png"),
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_eaten01.png"),
		};
	}
	
	public CCSpriteFrame getSurpriseCakeEyes() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_eyes01.png");
	}
	
	public CCAnimation getSurpriseCakeEyeBlinkAnimation() {
		return animationBuild("items_surprisecake_eyes_blinking", 0.13f, SURPRISE_CAKE_EYES_BLINKING);
	}

	public CCAnimation getSurpriseCakeEyeLookAnimation() {
		return animationBuild("items_surprisecake_eyes_look", 0.26f, SURPRISE_CAKE_EYES_LOOK);
	}

	public CCSpriteFrame getSurpriseCakeFlame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_cakeflame01.png");
	}

	/**
	 * Chooses BEEHIVE_FRAMES only when mScenario is 15, otherwise BEEHIVE2_FRAMES, and resolves
	 * each name into a new array of the same length. The swarm-appear, swarm and bees getters
	 * below repeat this choose-then-resolve pattern with their own pair of tables.
	 */
	public CCSpriteFrame[] getBeehiveFrames() {
		String[] frames;
		if (mScenario == 15) {
			frames = BEEHIVE_FRAMES;
		} else {
			frames = BEEHIVE2_FRAMES;
		}
		CCSpriteFrame[] result = new CCSpriteFrame[frames.length];
		for (int i = 0; i < frames.length; i++) {
			result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frames[i]);
		}
		return result;
	}

	/**
	 * The same scenario test picks beehive_shadow.png for 15 and beehive2_shadow.png otherwise,
	 * keeping the shadow in the same set as the hive frames.
	 */
	public CCSpriteFrame getBeehiveShadow() {
		String name;
		if (mScenario == 15) {
			name ="beehive_shadow.png";
		} else {
			name ="beehive2_shadow.png"; 
		}
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}
	
	public CCSpriteFrame[] getBeehiveSwarmAppearFrames() {
		String[] frames;
		if (mScenario == 15) {
			frames = BEEHIVE_SWARM_APPEAR_FRAMES;
		} else {
			frames = BEEHIVE2_SWARM_APPEAR_FRAMES;
		}
		CCSpriteFrame[] result = new CCSpriteFrame[frames.length];
		for (int i = 0; i < frames.length; i++) {
			result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frames[i]);
		}
		return result;
	}
	
	public CCSpriteFrame[] getBeehiveSwarmFrames() {
		String[] frames;
		if (mScenario == 15) {
			frames = BEEHIVE_SWARM_FRAMES;
		} else {
			frames = BEEHIVE2_SWARM_FRAMES;
		}
		CCSpriteFrame[] result = new CCSpriteFrame[frames.length];
		for (int i = 0; i < frames.length; i++) {
			result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frames[i]);
		}
		return result;
	}

	/**
	 * The array length depends on the scenario: 6 frames for scenario 15 and 4 otherwise.
	 */
	public CCSpriteFrame[] getBeehiveBeesFrames() {
		String[] frames;
		if (mScenario == 15) {
			frames = BEEHIVE_BEES_FRAMES;
		} else {
			frames = BEEHIVE2_BEES_FRAMES;
		}
		CCSpriteFrame[] result = new CCSpriteFrame[frames.length];
		for (int i = 0; i < frames.length; i++) {
			result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frames[i]);
		}
		return result;
	}

	public CCSpriteFrame getFireworksBack() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fireworks_box01.png");
	}

	public CCSpriteFrame getFireworksFront() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fireworks_box02.png");
	}
	
	/**
	 * frame indexes FIREWORKS_ROCKET_FRAMES directly, so 0 to 2 are valid.
	 */
	public CCSpriteFrame getFireworksRocketFrame(int frame) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(FIREWORKS_ROCKET_FRAMES[frame]);
	}
	
	/**
	 * Builds and caches the three-frame rocket flame at 0.13 s per frame under
	 * fireworks_rocket_flying.
	 */
	public CCAnimation getRocketFlameFrames() {
		return animationBuild("fireworks_rocket_flying", 0.13f, FIREWORKS_ROCKET_FLAME_FRAMES);
	}
	
	public CCSpriteFrame getSlotMachine() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("slot_03_machine.png");
	}
	public CCSpriteFrame getSlotMachineCrankHighlight() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("slot_01_crank_1b.png");
	}
	public CCSpriteFrame getSlotMachineNumberHighlight() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("slot_05_numbers_0b.png");
	}
	/**
	 * Each slot machine getter returns a new array that mirrors its table index for index, so the
	 * index rules noted on the tables apply to the results.
	 */
	public CCSpriteFrame[] getSlotMachineIcons() {
		CCSpriteFrame[] result = new CCSpriteFrame[SLOT_MACHINE_ICONS.length];
		for (int i = 0; i < SLOT_MACHINE_ICONS.length; i++) {
			result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(SLOT_MACHINE_ICONS[i]);
		}
		return result;
	}
	public CCSpriteFrame[] getSlotMachineCrank() {
		CCSpriteFrame[] result = new CCSpriteFrame[SLOT_MACHINE_CRANK.length];
		for (int i = 0; i < SLOT_MACHINE_CRANK.length; i++) {
			result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(SLOT_MACHINE_CRANK[i]);
		}
		return result;
	}
	public CCSpriteFrame[] getSlotMachineExtra() {
		CCSpriteFrame[] result = new CCSpriteFrame[SLOT_MACHINE_EXTRA.length];
		for (int i = 0; i < SLOT_MACHINE_EXTRA.length; i++) {
			result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(SLOT_MACHINE_EXTRA[i]);
		}
		return result;
	}
	/**
	 * Returns the 12 reel frames, where index = slot block * 4 + position, as laid out in
	 * SLOT_MACHINE_REELS.
	 */
	public CCSpriteFrame[] getSlotMachineReels() {
		CCSpriteFrame[] result = new CCSpriteFrame[SLOT_MACHINE_REELS.length];
		for (int i = 0; i < SLOT_MACHINE_REELS.length; i++) {
			result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(SLOT_MACHINE_REELS[i]);
		}
		return result;
	}
	public CCSpriteFrame[] getSlotMachineStar() {
		CCSpriteFrame[] result = new CCSpriteFrame[SLOT_MACHINE_STAR.length];
		for (int i = 0; i < SLOT_MACHINE_STAR.length; i++) {
			result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(SLOT_MACHINE_STAR[i]);
		}
		return result;
	}
	public CCSpriteFrame[] getSlotMachineNumbers() {
		CCSpriteFrame[] result = new CCSpriteFrame[SLOT_MACHINE_NUMBERS.length];
		for (int i = 0; i < SLOT_MACHINE_NUMBERS.length; i++) {
			result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(SLOT_MACHINE_NUMBERS[i]);
		}
		return result;
	}
	public CCSpriteFrame[] getSlotMachineBorder() {
		CCSpriteFrame[] result = new CCSpriteFrame[SLOT_MACHINE_BORDER.length];
		for (int i = 0; i < SLOT_MACHINE_BORDER.length; i++) {
			result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(SLOT_MACHINE_BORDER[i]);
		}
		return result;
	}
	public CCSpriteFrame[] getSlotMachineLights() {
		CCSpriteFrame[] result = new CCSpriteFrame[SLOT_MACHINE_LIGHTS.length];
		for (int i = 0; i < SLOT_MACHINE_LIGHTS.length; i++) {
			result[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(SLOT_MACHINE_LIGHTS[i]);
		}
		return result;
	}
	

	/**
	 * After 3 × 0.13 s the animation rests on empty.png.
	 */
	public CCAnimation getRocketExplosionAnimation() {
		return animationBuild("fireworks_rocket_explosion", 0.13f, FIREWORKS_ROCKET_EXPLOSION_FRAMES);
	}

	/**
	 * The three colour variants and the small puff are cached under distinct names, so each keeps
	 * its own animation.
	 */
	public CCAnimation getCloudExplosionFramesWhite() {
		return animationBuild("fireworks_cloud_explosion_white", 0.13f, FIREWORKS_CLOUD_EXPLOSION_WHITE);
	}
	
	public CCAnimation getCloudExplosionFramesGrey() {
		return animationBuild("fireworks_cloud_explosion_grey", 0.13f, FIREWORKS_CLOUD_EXPLOSION_GREY);
	}
	
	public CCAnimation getCloudExplosionFramesBlack() {
		return animationBuild("fireworks_cloud_explosion_black", 0.13f, FIREWORKS_CLOUD_EXPLOSION_BLACK);
	}
	

	public CCAnimation getCloudExplosionFramesSmall() {
		return animationBuild("fireworks_cloud_explosion_small", 0.13f, FIREWORKS_CLOUD_EXPLOSION_SMALL);
	}

	public CCSpriteFrame getAndroidShadow() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_shadow.png");
	}
	
	/**
	 * Every Android figure animation passes a null name, so nothing is cached and each call
	 * returns a newly built animation at 0.13 s per frame.
	 */
	public CCAnimation getAndroidTvProgram0() {
		return animationBuild(null, 0.13f, ANDROID_TV_SCREEN_PROGRAM_0);
	}
	
	public CCAnimation getAndroidTvProgram1() {
		return animationBuild(null, 0.13f, ANDROID_TV_SCREEN_PROGRAM_1);
	}
	
	public CCAnimation getAndroidTvSwitch() {
		return animationBuild(null, 0.13f, ANDROID_TV_SCREEN_SWITCH);
	}
	
	public CCAnimation getAndroidTvEyeBlink() {
		return animationBuild(null, 0.13f, ANDROID_TV_EYE_BLINK);
	}

	public CCAnimation getAndroidTvBodySwitch() {
		return animationBuild(null, 0.13f, ANDROID_TV_BODY_SWITCH);
	}
	
	public CCSpriteFrame getAndroidTvBody() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_tv01.png");
	}
	
	public CCSpriteFrame getAndroidTvArm() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_tv03b.png");
	}
	
	public CCSpriteFrame getAndroidTvEyes() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_tv01_e1.png");
	}
	
	public CCSpriteFrame getAndroidTvScreen() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_tv_screen0.png");
	}
	
	public CCSpriteFrame getAndroidTabletTablet() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_tablet.png");
	}
	
	public CCSpriteFrame getAndroidTabletArm() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_tablet_arm01.png");
	}
	
	/**
	 * Ends on arm01, matching getAndroidTabletArm, so the arm sprite rests on its still frame
	 * afterwards.
	 */
	public CCAnimation getAndroidTabletArmAnimation() {
		return animationBuild(null, 0.13f, ANDROID_TABLET_ARM_ANIMATION);
	}

	public CCAnimation getAndroidTabletArmCollect() {
		return animationBuild(null, 0.13f, ANDROID_TABLET_ARM_COLLECT);
	}

	public CCSpriteFrame getAndroidTabletBody() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_tablet_body.png");
	}

	public CCSpriteFrame getAndroidTabletHead() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_tablet_head01.png");
	}

	/**
	 * Returns the head02 still frame, which is also the first entry of ANDROID_TABLET_HEAD_IDLE.
	 */
	public CCSpriteFrame getAndroidTabletHeadAnimation() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_tablet_head02.png");
	}
	
	/**
	 * Pair with getAndroidTabletIdleEyes: both tables have 15 entries at 0.13 s, so the eye
	 * overlay stays on the matching head frame through the whole 1.95 s run.
	 */
	public CCAnimation getAndroidTabletHeadIdle() {
		return animationBuild(null, 0.13f, ANDROID_TABLET_HEAD_IDLE);
	}

	public CCAnimation getAndroidTabletIdleEyes() {
		return animationBuild(null, 0.13f, ANDROID_TABLET_IDLE_EYES);
	}

	public CCSpriteFrame getAndroidTabletScreen() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_tablet_screen01.png");
	}

	/**
	 * Thirteen frames at 0.13 s, 1.69 s per run, starting on the still screen01.
	 */
	public CCAnimation getAndroidTabletScreenAnimation() {
		return animationBuild(null, 0.13f, ANDROID_TABLET_SCREEN_ANIMATION);
	}
	
	public CCAnimation getAndroidTabletScreenCollect() {
		return animationBuild(null, 0.13f, ANDROID_TABLET_SCREEN_COLLECT);
	}

	public CCSpriteFrame getAndroidTabletEyes() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_tablet_head01_e1.png");
	}

	public CCAnimation getAndroidTabletEyeBlink() {
		return animationBuild(null, 0.13f, ANDROID_TABLET_EYE_BLINK);
	}

	public CCAnimation getAndroidMusicEyeBlink() {
		return animationBuild(null, 0.13f, ANDROID_MUSIC_EYE_BLINK);
	}

	public CCAnimation getAndroidMusicDance() {
		return animationBuild(null, 0.13f, ANDROID_MUSIC_DANCE);
	}
	
	/**
	 * The music figure is assembled from separate body, arm, leg and eye frames numbered 01 to 07
	 * in one sheet; android_music1_06 appears only in the blink table.
	 */
	public CCSpriteFrame getAndroidMusicBody() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_music1_04.png");
	}

	public CCSpriteFrame getAndroidMusicArmRight() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_music1_07.png");
	}

	public CCSpriteFrame getAndroidMusicArmLeft() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_music1_03.png");
	}

	public CCSpriteFrame getAndroidMusicLegLeft() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_music1_02.png");
	}
	
	public CCSpriteFrame getAndroidMusicLegRight() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_music1_01.png");
	}
	
	public CCSpriteFrame getAndroidMusicEyes() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_music1_05.png");
	}
	
	public CCAnimation getAndroidBookEyeBlink() {
		return animationBuild(null, 0.13f, ANDROID_BOOK_EYE_BLINK);
	}
	
	public CCAnimation getAndroidBookEyeScroll() {
		return animationBuild(null, 0.13f, ANDROID_BOOK_EYE_SCROLL);
	}
	
	/**
	 * Six frames (0.78 s) that begin and end on book1_02.
	 */
	public CCAnimation getAndroidBookTurnPage() {
		return animationBuild(null, 0.13f, ANDROID_BOOK_TURN_PAGE);
	}

	public CCSpriteFrame getAndroidBookBody() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_book1_01.png");
	}

	public CCSpriteFrame getAndroidBookBook() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_book1_02.png");
	}

	/**
	 * The same book1_05 frame opens the blink table, so the blink starts from this still.
	 */
	public CCSpriteFrame getAndroidBookEyes() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("android_book1_05.png");
	}
}
