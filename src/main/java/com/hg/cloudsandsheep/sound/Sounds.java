/*
 * Plays the game's sound effects, loops and music from raw resource IDs, using either three
 * preloaded SoundPools or MediaPlayers created one per sound. init builds the single instance,
 * getInstance returns it (null before init and after purge), and purge releases it. playSound and
 * playSoundRandom send a resource to its pool when mInfos records one. Otherwise they create a
 * MediaPlayer that is tracked in mSounds and limited by MAX_SOUNDS and by a priority floor that
 * rises with load. Finished or stopped media sounds wait in mSoundsScheduledRemoval until
 * updateSounds drains it. The slider and device settings set mVolumeFactor, which playback uses.
 */
package com.hg.cloudsandsheep.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * All sound-triggering is handled by this class. Callers pass a raw resource ID
 * (or a sound group to pick from randomly) and the sound is played either from a
 * SoundPool or from a MediaPlayer, scaled by the current volume settings.
 */
public class Sounds {

	// Indices into LIST_AMBIENCE
	public static final int
		AMBIENCE_FIELD = 0,
		AMBIENCE_MOUNTAIN = 1,
		AMBIENCE_PLAINS = 2,
		AMBIENCE_JUNGLE = 3,
		AMBIENCE_STADIUM = 4,
		AMBIENCE_HORROR = 5,
		AMBIENCE_WINTER = 6,
		AMBIENCE_STREET = 7
	;
	
	/** Keys of the sound pools */
	public static final int POOL_PLAYER = 0, // cap 4
			POOL_SHEEP = 1,
			POOL_WEATHER = 2;

	/**
	 * Lower bound for MAX_SOUNDS when onStartError shrinks the cap after a MediaPlayer could not
	 * be created.
	 */
	private static final int MIN_SOUNDS = 16;
	/**
	 * Per-step volume ratio used by setVolumeSlider: the factor is STEP_SCALAR raised to (100 -
	 * slider), so slider 80 gives about 0.49 and slider 50 about 0.17.
	 */
	private static final float STEP_SCALAR = 0.965f;

	/**
	 * Each LIST_ array is a group of interchangeable raw resources; playSoundRandom picks one
	 * entry uniformly, so a group must hold at least one ID.
	 */
	public static final int[] LIST_SHEEP_ANGRY = new int[] {
			R.raw.angry_1_01,
			R.raw.angry_1_02,
			R.raw.angry_1_03,
			R.raw.angry_1_04,
			R.raw.angry_1_05,
			R.raw.angry_1_06,
			R.raw.angry_1_07,
			R.raw.angry_1_08,
			R.raw.angry_1_09,
			R.raw.angry_1_10 };
			
	public static final int[] LIST_SHEEP_HAPPY = new int[] {
			R.raw.happy_1_01,
			R.raw.happy_1_02,
			R.raw.happy_1_03,
			R.raw.happy_1_04,
			R.raw.happy_1_05,
			R.raw.happy_1_06,
			R.raw.happy_1_07,
			R.raw.happy_1_08,
			R.raw.happy_1_09,
			R.raw.happy_1_10,
			R.raw.happy_1_11,
			R.raw.happy_1_12,
			R.raw.happy_1_13,
			R.raw.happy_1_14 };
			
	public static final int[] LIST_SHEEP_SHOCKED = new int[] {
			R.raw.shocked_1_01,
			R.raw.shocked_1_02,
			R.raw.shocked_1_03,
			R.raw.shocked_1_04,
			R.raw.shocked_1_05,
			R.raw.shocked_1_06,
			R.raw.shocked_1_07,
			R.raw.shocked_1_08,
			R.raw.shocked_1_09,
			R.raw.shocked_1_10,
			R.raw.shocked_1_11,
			R.raw.shocked_1_12,
			R.raw.shocked_1_13,
			R.raw.shocked_1_14,
			R.raw.shocked_1_15
	};

	public static final int[] LIST_SHEEP_UNHAPPY = new int[] {
			R.raw.unhappy_1_01,
			R.raw.unhappy_1_02,
			R.raw.unhappy_1_03,
			R.raw.unhappy_1_04,
			R.raw.unhappy_1_05,
			R.raw.unhappy_1_06,
			R.raw.unhappy_1_07,
			R.raw.unhappy_1_08,
			R.raw.unhappy_1_09,
			R.raw.unhappy_1_10,
			R.raw.unhappy_1_11 };
			
	public static final int[] LIST_SHEEP_FLYING = new int[] {
			R.raw.flying_1,
			R.raw.flying_2,
			R.raw.flying_3,
			R.raw.flying_5,
			R.raw.flying_8 };
			
	public static final int[] LIST_SHEEP_FALLING = new int[] {
			R.raw.flying_4,
			R.raw.flying_6,
			R.raw.flying_7,
			R.raw.flying_9 };
			
	public static final int[] LIST_BLINK = new int[] {
			R.raw.eyeblink };
			
	public static final int[] LIST_CHARGE_CLOUDS = new int[] {
			R.raw.charge_cloud_1,
			R.raw.charge_cloud_2 };
			
	public static final int[] LIST_LIGHTNING = new int[] { R.raw.lightning_1,
			R.raw.lightning_2,
			R.raw.lightning_3 };
			
	public static final int[] LIST_RAIN_LOOP = new int[] {
			R.raw.rain_loop };
			
	public static final int[] LIST_SHEEP_HIT_BY_LIGHTNING = new int[] {
			R.raw.sheep_hit_by_lightning_1,
			R.raw.sheep_hit_by_lightning_2,
			R.raw.sheep_hit_by_lightning_3,
			R.raw.sheep_hit_by_lightning_4 };
			
	public static final int[] LIST_TAILSHOT_CHARGE = new int[] {
			R.raw.tailshot_charge_1,
			R.raw.tailshot_charge_2 };
			
	public static final int[] LIST_TAILSHOT_SHOOT = new int[] {
			R.raw.tailshot_shoot };
			
	public static final int[] LIST_TAILSHOT_SNAPBACK = new int[] {
			R.raw.tailshot_snapback };
			
	public static final int[] LIST_TAILSHOT_SHEEP_LAND = new int[] {
			R.raw.tailshot_sheep_land };
			
	public static final int[] LIST_THUNDER = new int[] {
			R.raw.thunder1,
			R.raw.thunder2 };

	public static final int[] LIST_MERGE_CLOUDS = new int[] {
			R.raw.merge_clouds };

	public static final int[] LIST_SMALL_MERGE = new int[] {
		R.raw.small_merge };
			
	public static final int[] LIST_SPLIT_CLOUDS = new int[] {
			R.raw.split_clouds };
			
	public static final int[] LIST_TOUCH_TREE = new int[] {
			R.raw.touch_tree };
			
	public static final int[] LIST_KISSES = new int[] {
			R.raw.lovemaking };
			
	public static final int[] LIST_EATING = new int[] {
			R.raw.chewing1,
			R.raw.chewing2,
			R.raw.chewing3,
			R.raw.chewing4,
			R.raw.chewing5,
			R.raw.swallow1,
			R.raw.swallow2,
			R.raw.swallow3,
			R.raw.swallow4 };
			
	public static final int[] LIST_SNORT = new int[] {
			R.raw.sheep_snort };
			
	public static final int[] LIST_HUNGRY = new int[] {
			R.raw.hungry };
			
	public static final int[] LIST_PLANTS_GROW = new int[] {
			R.raw.pop_plants };
			
	public static final int[] LIST_BREEDING = new int[] {
			R.raw.breeding };
			
	public static final int[] LIST_DYING = new int[] {
			R.raw.dying };
			
	public static final int[] LIST_SLEEPING = new int[] {
			R.raw.sleeping_1,
			R.raw.sleeping_2,
			R.raw.sleeping_3 };
			
	public static final int[] LIST_GAIN_HAPPY_POINTS = new int[] {
			R.raw.coin };

	public static final int[] LIST_HAPPY_POINT_JUMP = new int[] {
		R.raw.happy_point_jump };

	public static final int[] LIST_BABY_SHEEP_FALLING = new int[] {
			R.raw.baby_baa_1,
			R.raw.baby_baa_2 };
			
	public static final int[] LIST_BABY_SHEEP = new int[] {
			R.raw.baby_baa_3,
			R.raw.baby_baa_4,
			R.raw.baby_baa_5 };
			
	public static final int[] LIST_DRINKING = new int[] {
			R.raw.drinking };
			
	public static final int[] LIST_OVERHEATED = new int[] {
			R.raw.overheated };
			
	public static final int[] LIST_POISONED = new int[] { R.raw.poisoned };
			
	public static final int[] LIST_SHIVERING = new int[] {
			R.raw.shivering };
			
	public static final int[] LIST_SNEEZE = new int[] {
			R.raw.sneeze };
			
	public static final int[] LIST_WIND_LOOP = new int[] {
			R.raw.wind_loop };
			
	public static final int[] LIST_ACHIEVEMENT_POPUP = new int[] {
			R.raw.achievement_popup };
			
	public static final int[] LIST_SHEEP_PANIC = new int[] {
		R.raw.panicking_sheep1,
		R.raw.panicking_sheep2,
		R.raw.panicking_sheep3,
		R.raw.panicking_sheep4
	};

	public static final int[] LIST_ITEM_ON_GROUND = new int[] {
			R.raw.place_item_on_ground };

	public static final int[] LIST_ITEM_BUY = new int[] {
			R.raw.shop_item_buy };

	public static final int[] LIST_ITEM_CANNOT_BUY = new int[] {
			R.raw.shop_item_cant_buy };

	public static final int[] LIST_ITEM_SELECT = new int[] {
			R.raw.shop_item_select };

	public static final int[] LIST_ITEM_COFFEE = new int[] {
			R.raw.coffee };

	public static final int[] LIST_ITEM_COOL_DRINK = new int[] {
			R.raw.cool_drink };

	public static final int[] LIST_ITEM_INJECTION = new int[] {
			R.raw.injection };

	public static final int[] LIST_ITEM_LOVE_PERFUME = new int[] {
			R.raw.love_perfume };

	public static final int[] LIST_SIGN_APPEAR = new int[] {
			R.raw.sign_appear };

	public static final int[] LIST_SIGN_DISAPPEAR = new int[] {
			R.raw.sign_disappear };
			
	public static final int[] LIST_FUNGICIDE = new int[] {
			R.raw.fungicide };

	public static final int[] LIST_TRADE_SHEEP = new int[] {
			R.raw.trade_sheep };
	
	public static final int[] LIST_WATERING_CAN = new int[] {
			R.raw.watering_can };
			
	public static final int[] LIST_WATERING_PUMP = new int[] {
			R.raw.watering_pump };
	
	public static final int[] LIST_WATERING_PUMP_EMPTY = new int[] {
					R.raw.watering_pump_empty };
	
	public static final int[] LIST_PADDLING_POOL_SPLASH = new int[] {
		R.raw.paddling_pool_enter };
			
	public static final int[] LIST_BALLOON_POP = new int[] {
		R.raw.balloon_pop };

	public static final int[] LIST_CAMPFIRE_LOOP = new int[] {
		R.raw.campfire_loop };

	public static final int[] LIST_CAMPFIRE_PUT_OUT = new int[] {
		R.raw.campfire_put_out };


	public static final int[] LIST_BRANDING_IRON = new int[] {
		R.raw.branding_iron };
	
	public static final int[] LIST_SUNSHADE_CLOSE = new int[] {
		R.raw.sunshade_close };
	
	public static final int[] LIST_SUNSHADE_OPEN = new int[] {
		R.raw.sunshade_open };

	public static final int[] LIST_TRAMPOLINE_JUMP = new int[] {
		R.raw.trampoline_jump };
			
	public static final int[] LIST_CAMERA_CLICK = new int[] {
		R.raw.camera_click };
		
	public static final int[] LIST_SCISSORS = new int[] {
		R.raw.scissors_1, R.raw.scissors_2 };
	
	public static final int[] LIST_UNWRAP_GIFT = new int[] {
		R.raw.unwrap_gift };
	
	public static final int[] LIST_GOBLET_OF_HEALTH = new int[] {
		R.raw.sfx_goblet_of_health };

	public static final int[] LIST_RESURRECT = new int[] {
		R.raw.sfx_resurrect };

	public static final int[] LIST_BAT = new int[] {
		R.raw.bat };
	
	public static final int[] LIST_WITCH = new int[] {
		R.raw.witch};

	public static final int[] LIST_ICE_CUBES = new int[] {
		R.raw.item_icecubes };

	public static final int[] LIST_HOT_WATER_BOTTLE = new int[] {
		R.raw.item_hot_water_bottle };
	
	public static final int[] LIST_HYPNO_GLASSES = new int[] {
		R.raw.item_hypnosis };

	public static final int[] LIST_SLEDGE_DRIVE = new int[] {
		R.raw.item_sledge_driveoff };
	
	public static final int[] LIST_SLEDGE_JUMP = new int[] {
		R.raw.item_sledge_jump };

	public static final int[] LIST_TORNADO = new int[] {
		R.raw.item_tornado };

	public static final int[] LIST_PARTY_HORN = new int[] {
		R.raw.sfx_party_horn };

	public static final int[] LIST_BEE_SWARM = new int[] {
		R.raw.sfx_bee_swarm };

	public static final int[] LIST_FIREWORKS_EXPLODE = new int[] {
		R.raw.sfx_fireworks_rocket_explosion_1,
		R.raw.sfx_fireworks_rocket_explosion_2,
		R.raw.sfx_fireworks_rocket_explosion_3 };

	public static final int[] LIST_FIREWORKS_START = new int[] {
		R.raw.sfx_fireworks_start };

	public static final int[] LIST_SLOT_MACHINE_CHARGE = new int[] {
		R.raw.sfx_slotmachine_feed };

	public static final int[] LIST_SLOT_MACHINE_PLAY = new int[] {
		R.raw.sfx_slotmachine_play };

	public static final int[] LIST_SLOT_MACHINE_WIN = new int[] {
		R.raw.sfx_slotmachine_win };

	public static final int[] LIST_SURPRISE_CAKE_EXPLODE = new int[] {
		R.raw.sfx_surprise_cake_explode };

	public static final int[] LIST_SURPRISE_CAKE_JUMP = new int[] {
		R.raw.sfx_surprise_cake_jump_out };
	
	public static final int[] LIST_TRAIN_LOOP = new int[] {
		R.raw.ambience_train_loop };
	
	public static final int[] LIST_BIPLANE_LOOP = new int[] {
		R.raw.ambience_biplane_loop };
	
	public static final int[] LIST_GRAMOPHONE_START = new int[] {
		R.raw.grammophone_start };

	public static final int[] LIST_GRAMOPHONE_STOP = new int[] {
		R.raw.grammophone_stop };


	public static final int[] LIST_MUSIC_GRAMOPHONE = new int[] {
		R.raw.grammophone_country,
		R.raw.grammophone_funky,
		R.raw.grammophone_waltz
	};
	
	public static final int[] LIST_MUSIC_MENU = new int[] {
		R.raw.menu_loop };
	
	public static final int[] LIST_STADIUM = new int[] {
		R.raw.ambience_stadium_random_vuvuzela,
		R.raw.ambience_stadium_random_whistlestomp,
	};
	
	/**
	 * Ordered so that the AMBIENCE_ constants index it; setAmbientIndex and startAmbient read
	 * LIST_AMBIENCE[mAmbientIndex], so a new ambience needs a constant with the matching position.
	 */
	public static final int[] LIST_AMBIENCE = new int[] {
		R.raw.ambience_wiese,
		R.raw.ambience_mountains,
		R.raw.ambience_prairie,
		R.raw.ambience_jungle,
		R.raw.ambience_stadium_loop,
		R.raw.atmo_helloween,
		R.raw.ambience_winter_loop,
		R.raw.ambience_street_loop,
	};
	
	/**
	 * Display names matched to GROUP_LIST_SOUNDS by position, 86 entries in each; adding or
	 * reordering a group means changing both arrays at the same index.
	 */
	public static final String[] GROUP_LIST_NAMES = new String[] {
		"Angry",
		"Happy",
		"Shocked",
		"Unhappy",
		"Flying",
		"Falling",
		"Blink",
		"Charge Clouds",
		"Lightning",
		"Rain",
		"Sheep Hit by Lightning",
		"Tailshot charge",
		"Tailshot shoot",
		"Tailshot snapback",
		"Tailshot sheep land",
		"Thunder",
		"Merge Clouds",
		"Small Merge",
		"Split Clouds",
		"Touch tree",
		"Kisses",
		"Eating",
		"Snort",
		"Hungry",
		"Plants Grow",
		"Breeding",
		"Dying",
		"Sleeping",
		"Happy Points",
		"Wind loop",
		"achievement popup",
		"sheep panic",
		"place item",
		"item buy",
		"item cannot buy",
		"item select",
		"coffee",
		"cool drink",
		"injection",
		"love perfume",
		"sign appear",
		"sign disappear",
		"baby sheep falling",
		"baby sheep",
		"fungicide",
		"trade sheep",
		"watering can",
		"watering pump",
		"watering pump empty",
		"paddling pool splash",
		"balloon pop",
		"campfire loop",
		"campfire put out",
		"branding iron",
		"sunshade close",
		"sunshade open",
		"trampoline jump",
		"camera click",
		"unwrap gift",
		"scissors",
		"goblet of health",
		"resurrect",
		"bat",
		"witch",
		"ice_cubes",
		"hot_water_bottle",
		"hypno_glasses",
		"sledge_drive",
		"sledge_jump",
		"tornado",
		"party horn",
		"bee swarm",
		"fireworks rocket explode",
		"fireworks start",
		"slot machine feed",
		"slot machine play",
		"slot machine win",
		"surprise cake explode",
		"surprise cake jump",
		"atmo_train_loop",
		"atmo_biplane_loop",
		"gramophone start",
		"gramophone stop",
		"gramophone music",
		"menu music",
		"Ambience",
		};
	
	/**
	 * Table read by getListForId, so the group ID a caller passes is the position of the group
	 * here.
	 */
	public static final int[][] GROUP_LIST_SOUNDS = new int[][] {
		LIST_SHEEP_ANGRY,
		LIST_SHEEP_HAPPY,
		LIST_SHEEP_SHOCKED,
		LIST_SHEEP_UNHAPPY,
		LIST_SHEEP_FLYING,
		LIST_SHEEP_FALLING,
		LIST_BLINK,
		LIST_CHARGE_CLOUDS,
		LIST_LIGHTNING,
		LIST_RAIN_LOOP,
		LIST_SHEEP_HIT_BY_LIGHTNING,
		LIST_TAILSHOT_CHARGE,
		LIST_TAILSHOT_SHOOT,
		LIST_TAILSHOT_SNAPBACK,
		LIST_TAILSHOT_SHEEP_LAND,
		LIST_THUNDER,
		LIST_MERGE_CLOUDS,
		LIST_SMALL_MERGE,
		LIST_SPLIT_CLOUDS,
		LIST_TOUCH_TREE,
		LIST_KISSES,
		LIST_EATING,
		LIST_SNORT,
		LIST_HUNGRY,
		LIST_PLANTS_GROW,
		LIST_BREEDING,
		LIST_DYING,
		LIST_SLEEPING,
		LIST_GAIN_HAPPY_POINTS,
		LIST_WIND_LOOP,
		LIST_ACHIEVEMENT_POPUP,
		LIST_SHEEP_PANIC,
		LIST_ITEM_ON_GROUND,
		LIST_ITEM_BUY,
		LIST_ITEM_CANNOT_BUY,
		LIST_ITEM_SELECT,
		LIST_ITEM_COFFEE,
		LIST_ITEM_COOL_DRINK,
		LIST_ITEM_INJECTION,
		LIST_ITEM_LOVE_PERFUME,
		LIST_SIGN_APPEAR,
		LIST_SIGN_DISAPPEAR,
		LIST_BABY_SHEEP_FALLING,
		LIST_BABY_SHEEP,
		LIST_FUNGICIDE,
		LIST_TRADE_SHEEP,
		LIST_WATERING_CAN,
		LIST_WATERING_PUMP,
		LIST_WATERING_PUMP_EMPTY,
		LIST_PADDLING_POOL_SPLASH,
		LIST_BALLOON_POP,
		LIST_CAMPFIRE_LOOP,
		LIST_CAMPFIRE_PUT_OUT,
		LIST_BRANDING_IRON,
		LIST_SUNSHADE_CLOSE,
		LIST_SUNSHADE_OPEN,
		LIST_TRAMPOLINE_JUMP,
		LIST_CAMERA_CLICK,
		LIST_UNWRAP_GIFT,
		LIST_SCISSORS,
		LIST_GOBLET_OF_HEALTH,
		LIST_RESURRECT,
		LIST_BAT,
		LIST_WITCH,
		LIST_ICE_CUBES,
		LIST_HOT_WATER_BOTTLE,
		LIST_HYPNO_GLASSES,
		LIST_SLEDGE_DRIVE,
		LIST_SLEDGE_JUMP,
		LIST_TORNADO,
		LIST_PARTY_HORN,
		LIST_BEE_SWARM,
		LIST_FIREWORKS_EXPLODE,
		LIST_FIREWORKS_START,
		LIST_SLOT_MACHINE_CHARGE,
		LIST_SLOT_MACHINE_PLAY,
		LIST_SLOT_MACHINE_WIN,
		LIST_SURPRISE_CAKE_EXPLODE,
		LIST_SURPRISE_CAKE_JUMP,
		LIST_TRAIN_LOOP,
		LIST_BIPLANE_LOOP,
		LIST_GRAMOPHONE_START,
		LIST_GRAMOPHONE_STOP,
		LIST_MUSIC_GRAMOPHONE,
		LIST_MUSIC_MENU,
		LIST_AMBIENCE
	};

	/** Sound groups preloaded into each pool */
	public static final int[][] POOL_LIST_PLAYER = new int[][] { LIST_TAILSHOT_CHARGE,
			LIST_TAILSHOT_SHOOT, LIST_TAILSHOT_SNAPBACK, LIST_TOUCH_TREE };
			
	/**
	 * Every ID in the POOL_LIST_ arrays is loaded at construction by loadPool and recorded in
	 * mInfos, which is what makes playSoundRandom route it to a SoundPool instead of a
	 * MediaPlayer.
	 */
	public static final int[][] POOL_LIST_WEATHER = new int[][] { LIST_LIGHTNING,
			LIST_MERGE_CLOUDS, LIST_SMALL_MERGE, LIST_SPLIT_CLOUDS };

	/**
	 * Like the weather pool, the sheep pool is created for five simultaneous streams, while the
	 * player pool allows four (see preparePools).
	 */
	public static final int[][] POOL_LIST_SHEEP = new int[][] { LIST_SHEEP_SHOCKED,
			LIST_TAILSHOT_SHEEP_LAND, LIST_GAIN_HAPPY_POINTS };

	/** Where a pooled sound was loaded */
	public static class PoolInfo {
		/**
		 * The raw resource this record describes, which is also its key in mInfos.
		 */
		public int resId;
		/**
		 * Key into mPools, one of the POOL_ constants, naming the pool that loaded the resource.
		 */
		public int poolId;
		/**
		 * Holds the value returned by SoundPool.load, which is the pool's sound ID for the
		 * resource; SoundPlayerPooled receives it through this record.
		 */
		public int streamId;
	}

	/**
	 * Null before init and again after purge, so callers of getInstance can see null.
	 */
	private static Sounds sInstance = null;

	/**
	 * Passed to MediaPlayer.create and SoundPool.load and used to post work to the UI thread. init
	 * may replace it, but pools already built keep what they loaded.
	 */
	private MainGroup mContext;

	/**
	 * mPools is keyed by the POOL_ constants and mInfos by raw resource ID, so one resource maps
	 * to a single record; if the same ID were loaded into two pools, the later put would win.
	 */
	private SparseArray<SoundPool> mPools;
	private SparseArray<PoolInfo> mInfos;

	/**
	 * When true, which is the default, the synchronous MediaPlayer path of playSound swaps the
	 * computed left and right gains before calling setVolume.
	 */
	private boolean mReverseStereo = true;

	/** setting found in the Options menu */
	private boolean mSoundEnabledByOptions = true;

	/** Sound availability as indicated by the device */
	private boolean mSoundEnabledByDevice = true;

	/**
	 * Multiplier applied to every start volume. It is 0 when the slider is 0 or sound is off in
	 * the options, and otherwise 0.965 to the power (100 - slider).
	 */
	private float mVolumeFactor = 1.0f;

	/**
	 * Last non-negative slider value; a value above 100 would push the factor in setVolumeSlider
	 * above 1.
	 */
	private int mSliderValue = 100;

	/**
	 * Snapshot written by pushSliderValues and restored by popSliderValues.
	 */
	private boolean mStoredSoundEnabled = true;
	private int mStoredSliderValue = 100;

	/** Sound sources outside 0..mScreenWidth count as off screen */
	private float mScreenWidth = 480.0f;

	/**
	 * Soft cap on tracked MediaPlayer sounds, lowered by onStartError but never below MIN_SOUNDS.
	 */
	private int MAX_SOUNDS = 30;
	/**
	 * Holds only MediaPlayer-backed players. Pooled players are not counted against MAX_SOUNDS and
	 * are not reached by onGamePause or by the volume loop in setVolumeSlider.
	 */
	private ArrayList<SoundPlayerMedia> mSounds = null;
	/**
	 * Created lazily by onGamePause; it holds the sounds whose pause() returned true so that
	 * onGameResume acts only on those.
	 */
	private ArrayList<SoundPlayerMedia> mPausedSounds = null;

	/**
	 * Filled by completion listeners, UI-thread tasks, stopLoop and stopSoundNow, and drained by
	 * updateSounds; a concurrent queue lets those callers add while it is polled.
	 */
	ConcurrentLinkedQueue <SoundPlayerMedia> mSoundsScheduledRemoval = null;

	/**
	 * Index into LIST_AMBIENCE, expected to be one of the AMBIENCE_ constants.
	 */
	private int mAmbientIndex = 0;

	/**
	 * Current ambience loop; null means none, and startAmbient answers that by creating one.
	 */
	private AbstractAudioPlayer mAmbient = null;
	private AbstractAudioPlayer mMenuLoop = null;

	public boolean isReverseStereo() {
		return mReverseStereo;
	}

	public void setReverseStereo(boolean reverse) {
		mReverseStereo = reverse;
	}

	public boolean isSoundEnabledByOptions() {
		return mSoundEnabledByOptions;
	}
	
	/**
	 * Sound counts as enabled only when both the options flag and the device flag set by
	 * checkDeviceVolume are true.
	 */
	public boolean isSoundEnabled() {
		return mSoundEnabledByOptions & mSoundEnabledByDevice;
	}

	public float getVolumeFactor() {
		return mVolumeFactor;
	}

	/**
	 * Sets the factor directly, bypassing the slider; sounds already playing are not notified.
	 */
	public void setVolumeFactor(float volume) {
		mVolumeFactor = volume;
	}
	
	/**
	 * Sets the options flag and, for a value of 0 or more, stores the slider value; a negative
	 * value keeps the previous slider value, so only the on/off state changes. With on true and
	 * value 80, the factor becomes about 0.49 and every tracked sound gets onSoundVolumeChanged.
	 * With on false or value 0, the factor becomes 0 and everything is paused through onGamePause.
	 */
	public void setVolumeSlider(boolean on, int value) {
		mSoundEnabledByOptions = on;
		if (value < 0) {
			value = mSliderValue;
		} else {
			mSliderValue = value;
		}
		
		if ((value <= 0) || !mSoundEnabledByOptions) {
			mVolumeFactor = 0;
		} else {
			// each slider step below 100 scales the volume by STEP_SCALAR
			mVolumeFactor = 1f * (float) Math.pow(STEP_SCALAR, 100 - value);
		}
		if (!on || (mVolumeFactor <= 0)) {
			onGamePause();
		} else {
			// The ambience is resumed here because turning sound off through this method earlier
			// paused it via onGamePause.
			if (mAmbient != null) {
				if (!mAmbient.isPlaying()) {
					mAmbient.resume();
				}
				mAmbient.onSoundVolumeChanged();
			}
			// Only MediaPlayer sounds in mSounds are notified here; pooled players are not.
			int l = mSounds.size();
			for (int i = 0; i < l; i++) {
				mSounds.get(i).onSoundVolumeChanged();
			}
		}
	}

	/**
	 * Restores the snapshot taken by pushSliderValues and applies it again, which also pauses or
	 * resumes sounds as setVolumeSlider decides.
	 */
	public void popSliderValues() {
		mSliderValue = mStoredSliderValue;
		mSoundEnabledByOptions = mStoredSoundEnabled;
		setVolumeSlider(mSoundEnabledByOptions, mSliderValue);
	}
	
	public void pushSliderValues() {
		mStoredSliderValue = mSliderValue;
		mStoredSoundEnabled = mSoundEnabledByOptions;
	}
	
	public int getSliderValue() {
		return mSliderValue;
	}
	
	public float getScreenWidth() {
		return mScreenWidth;
	}

	/**
	 * calculatePriority uses this width as the right edge of the screen.
	 */
	public void setScreenWidth(float screenWidth) {
		mScreenWidth = screenWidth;
	}
	
	/**
	 * The index is compared first so that the same loop is not restarted. stopAmbient clears
	 * mAmbient, so the following startAmbient creates a fresh player for LIST_AMBIENCE[index].
	 */
	public void setAmbientIndex(int index) {
		if (index != mAmbientIndex) {
			mAmbientIndex = index;

			stopAmbient();
			startAmbient();
		}
	}

	/**
	 * Returns the group at position id in GROUP_LIST_SOUNDS, or null for an id outside 0..85.
	 */
	public int[] getListForId(int id) {
		return (id >= 0 && id < GROUP_LIST_SOUNDS.length) ? GROUP_LIST_SOUNDS[id] : null;
	}

	/**
	 * Private, so init is the only way to build the instance; the pools start loading right away.
	 */
	private Sounds(MainGroup context) {
		mContext = context;
		mSounds = new ArrayList<SoundPlayerMedia>();
		mSoundsScheduledRemoval = new ConcurrentLinkedQueue<SoundPlayerMedia>();

		preparePools(context);
	}

	/**
	 * A second call keeps the existing pools, sounds and settings and only swaps the context used
	 * for later loads and UI-thread posts.
	 */
	public static void init(MainGroup context) {
		if (sInstance == null) {
			sInstance = new Sounds(context);
		} else {
			sInstance.mContext = context;
		}
	}

	/**
	 * Releasing the media players and pools is posted to the UI thread through the old instance,
	 * while sInstance is cleared at once. An init right after purge therefore builds new pools
	 * even if the old release has not run yet.
	 */
	public static void purge() {
		if (sInstance != null) {
			final Sounds old = sInstance;
			old.runOnUiThread(new Runnable() {
				public void run() {
					for (SoundPlayerMedia sound : old.mSounds) {
						sound.cleanup();
					}
					old.mSounds.clear();
					for (int i = 0; i < old.mPools.size(); i++) {
						old.mPools.valueAt(i).release();
					}
					old.mPools.clear();
				}
			});
			old.mAmbient = null;
			sInstance = null;
		}
	}

	/**
	 * The null check on mPools makes repeated calls do nothing. The first SoundPool argument is
	 * the number of streams the pool may play at once: 4 for the player pool and 5 for the other
	 * two.
	 */
	protected void preparePools(Context context) {
		if (mPools != null) return;

		mPools = new SparseArray<SoundPool>();
		mInfos = new SparseArray<PoolInfo>();

		SoundPool pool;

		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		loadPool(context, pool, POOL_PLAYER, POOL_LIST_PLAYER);
		mPools.put(POOL_PLAYER, pool);

		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		loadPool(context, pool, POOL_SHEEP, POOL_LIST_SHEEP);
		mPools.put(POOL_SHEEP, pool);

		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		loadPool(context, pool, POOL_WEATHER, POOL_LIST_WEATHER);
		mPools.put(POOL_WEATHER, pool);
	}

	/**
	 * Loads each resource of each group and records in mInfos where it lives. SoundPool.load works
	 * asynchronously, so a sound played immediately afterwards may not be ready yet.
	 */
	protected void loadPool(Context context, SoundPool pool, int poolId, int[][] poolList) {
		for (int[] sounds : poolList) {
			for (int soundId : sounds) {
				int source = pool.load(context, soundId, 1);
				PoolInfo info = new PoolInfo();
				info.resId = soundId;
				info.poolId = poolId;
				info.streamId = source;
				mInfos.put(soundId, info);
			}
		}
	}

	/**
	 * Returns null until init has run and again after purge.
	 */
	public static Sounds getInstance() {
		return sInstance;
	}

	/**
	 * With no ambience yet, it builds one through playSound as a looping MediaPlayer (pool -1) at
	 * volume 1, centred pan and priority 70. That call returns null once load raises the floor
	 * above 70; for example, 26 of 30 media sounds give a floor of 73. Otherwise it restarts the
	 * existing player, on the UI thread for API level 19 and above.
	 */
	public void startAmbient() {
		if (mAmbient == null) {
			mAmbient = playSound(-1, LIST_AMBIENCE[mAmbientIndex], true, null, 1.0f, 0, 70);
		} else {
			final Runnable task = new Runnable() {
				public void run() {
					// Checked again because stopAmbient may clear mAmbient before the posted task
					// runs.
					if (mAmbient != null) {
						mAmbient.start();
					}
				}
			};
			if (getSoundsOnUiThread()) {
				runOnUiThread(task);
			} else {
				task.run();
			}
		}
	}

	/**
	 * mAmbient is cleared before the stop runs, so a later startAmbient creates a new player
	 * instead of restarting this one. The stop works on the captured reference.
	 */
	public void stopAmbient() {
		if (mAmbient != null) {
			final AbstractAudioPlayer oldAmbient = mAmbient;
			final Runnable task = new Runnable() {
				public void run() {
					oldAmbient.stop();
				}
			};
			mAmbient = null;
			if (getSoundsOnUiThread()) {
				runOnUiThread(task);
			} else {
				task.run();
			}
		}
	}

	/**
	 * If sound was turned off in the options, the paused media sounds are stopped rather than
	 * resumed. Otherwise the ambience, the menu loop and each remembered sound resume. The paused
	 * list is emptied afterwards so that the same sounds are not resumed again.
	 */
	public void onGameResume() {
		if (!mSoundEnabledByOptions) {
			int l = mPausedSounds.size();
			for (int i = 0; i < l; i++) {
				SoundPlayerMedia sound = mPausedSounds.get(i);
				sound.stop();
			}
			mPausedSounds.clear();
		} else {
			if (mAmbient != null) {
				mAmbient.resume();
			}
			if (mMenuLoop != null) {
				mMenuLoop.resume();
			}
			if (mPausedSounds != null) {
				int l = mPausedSounds.size();
				for (int i = 0; i < l; i++) {
					SoundPlayerMedia sound = mPausedSounds.get(i);
					sound.resume();
				}
				mPausedSounds.clear();
			}
		}
	}

	/**
	 * Pauses the ambience and the menu loop, then each tracked media sound, and remembers those
	 * whose pause() reported success so onGameResume can resume them.
	 */
	public void onGamePause() {
		if (mAmbient != null) {
			mAmbient.pause();
		}
		if (mMenuLoop != null) {
			mMenuLoop.pause();
		}
		if (mPausedSounds == null) {
			mPausedSounds = new ArrayList<SoundPlayerMedia>();
		}

		// The list may shrink while iterating; the resulting index error is ignored.
		try {
			for (int i = 0; i < mSounds.size(); i++) {
				SoundPlayerMedia sound = mSounds.get(i);
				if (sound.pause()) {
					mPausedSounds.add(sound);
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	/**
	 * Drains the removal queue on the calling thread. Each sound leaves mSounds, is released from
	 * its sound object if it has one, and is cleaned up. Finished sounds stay counted in mSounds,
	 * and keep taking slots under MAX_SOUNDS, until this runs.
	 */
	public void updateSounds() {
		while (!mSoundsScheduledRemoval.isEmpty()) {
			final SoundPlayerMedia sound = mSoundsScheduledRemoval.poll();
			// poll can return null if another thread emptied the queue after the isEmpty check.
			if (sound == null) {
				break;
			}
			final Runnable soundCleanup = new Runnable() {
				public void run() {
					mSounds.remove(sound);
					if (sound.getSoundObject() != null) {
						sound.getSoundObject().releaseSound(sound);
					}
					sound.cleanup();
				}
			};

			soundCleanup.run();
		}
	}

	/**
	 * A source whose x lies left of 0 or right of mScreenWidth gets priority 10. playSound rejects
	 * that as soon as the floor passes 10; for example, 17 of 30 media sounds give a floor of 13.
	 */
	public int calculatePriority(ISoundObject object, int initial) {
		if (object.getScreenPosition().x < 0 || object.getScreenPosition().x > mScreenWidth) {
			return 10;
		}
		return initial;
	}

	/**
	 * Compares array references, not contents, so only the very same LIST_ array matches.
	 */
	protected boolean contains(int[][] baseList, int[] small) {
		for (int[] compare : baseList) {
			if (compare == small) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns -1 for any group, which playSound treats as having no pool.
	 */
	protected int guessPoolId(int[] soundGroup) {
		return -1;
	}

	/**
	 * Math.random returns a value in [0, 1), so index falls in 0..length-1, and an empty group
	 * throws. The pool comes from mInfos, so preloaded resources go to their SoundPool and all
	 * others use a MediaPlayer.
	 */
	public AbstractAudioPlayer playSoundRandom(int[] soundGroup, boolean isLooping, ISoundObject object, float volume,
			float pan, int priority) {
		int index = (int) Math.floor(Math.random() * soundGroup.length);
		PoolInfo info = mInfos.get(soundGroup[index]);
		int poolId = (info != null ? info.poolId : -1);
		return playSound(poolId, soundGroup[index], isLooping, object, volume, pan, priority);
	}

	/**
	 * @param resId Raw resource ID of the target sound object.
	 */
	public AbstractAudioPlayer playSound(final int poolId, final int resId, final boolean isLooping,
			final ISoundObject object, final float baseVolume, float pan, int priority) {
		// Non-looping sounds are dropped while sound is off in the options or on the device;
		// looping sounds are still created in that case.
		if (!isLooping && !(mSoundEnabledByDevice && mSoundEnabledByOptions)) {
			return null;
		}
		// Priority 100 bypasses the count cap but not the floor computed next. With MAX_SOUNDS at
		// 30, the floor is 100 at 30 sounds and 106 at 31, so at most one sound beyond the cap
		// gets in.
		if ((mSounds.size() < MAX_SOUNDS) || (priority == 100)) {
			// The floor scales with load: -100 with no media sounds, 0 at half of MAX_SOUNDS and
			// 100 at the cap. The int cast truncates toward zero, so 14 of 30 gives -6. It counts
			// only mSounds, so pooled players never raise it.
			int basePriority = (int) (100f * (mSounds.size() - (MAX_SOUNDS * 0.5f)) / (MAX_SOUNDS * 0.5f));
			if (priority < basePriority) {
				return null;
			}

			AbstractAudioPlayer psp;

			// A pool exists only for the POOL_ keys; -1 or any other key yields null and falls
			// through to the MediaPlayer path.
			SoundPool pool = mPools.get(poolId);
			if (pool != null) {
				PoolInfo info = mInfos.get(resId);
				// A resource not loaded at startup is loaded into the requested pool on first use
				// and remembered in mInfos.
				if (info == null) {
					info = new PoolInfo();
					info.poolId = poolId;
					info.resId = resId;
					info.streamId = pool.load(mContext, resId, 1);
					mInfos.put(resId, info);
				}
				// The loop argument is -1 for looping and 0 otherwise. The pooled player is
				// returned without being added to mSounds, so neither the cap nor the removal
				// queue applies to it.
				psp = new SoundPlayerPooled(pool, info, baseVolume, (isLooping ? -1 : 0));

				psp.setSoundObject(object);
				psp.setPriority(priority);
				psp.setVolume(mVolumeFactor * baseVolume);
				psp.start();
				return psp;
			}

			// The right gain is 1 for pan in 0..1 and the left gain is 1 for pan in -1..0; outside
			// those ranges the gain is 1/(1 + 19.2 × distance from the range). Pan 0.5 leaves the
			// right gain at 1 and gives the left 1/10.6, about 0.094. Pan -0.25 gives the right
			// 1/5.8, about 0.17, and leaves the left at 1.
			final float volumeL, volumeR;
			// Each channel is attenuated the further pan moves away from it.
			if (pan > 1) {
				volumeR = 1f / (1f + Math.abs(1f - pan) * 19.20f);
			} else if (pan < 0) {
				volumeR = 1f / (1f + Math.abs(pan) * 19.20f);
			} else {
				volumeR = 1f;
			}
			if (pan < -1) {
				volumeL = 1f / (1f + Math.abs(1f + pan) * 19.20f);
			} else if (pan > 0) {
				volumeL = 1f / (1f + Math.abs(pan) * 19.20f);
			} else {
				volumeL = 1f;
			}

			// On API level 19 and above, the sound is counted in mSounds and returned before its
			// MediaPlayer exists. The player is created on the UI thread, so the returned object
			// may not have one yet.
			if (getSoundsOnUiThread()) {
				final SoundPlayerMedia sound = new SoundPlayerMedia(null, object, baseVolume);
				psp = sound;
				mSounds.add(sound);

				mContext.runOnUiThread(new Runnable() {
					public void run() {
						sound.initMediaPlayer(mContext, resId, volumeL, volumeR);

						MediaPlayer mediaPlayer = sound.getMediaPlayer();
						// A failed creation lowers the cap and queues the placeholder for removal,
						// because it was already counted in mSounds.
						if (mediaPlayer == null) {
							onStartError();
							mSoundsScheduledRemoval.add(sound);
							return;
						}
						// Looping sounds get no completion listener, so they leave mSounds only
						// through stopLoop, stopSoundNow or purge.
						if (!isLooping) {
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									mSoundsScheduledRemoval.add(sound);
								}
							});
						}

						try {
							mediaPlayer.setLooping(isLooping);
							mediaPlayer.start();
						} catch (IllegalStateException e) {

						}
					}
				});
			} else {
				// Below API level 19, the MediaPlayer is created synchronously on the calling
				// thread, so the sound enters mSounds only after creation has succeeded.
				MediaPlayer mediaPlayer = MediaPlayer.create(mContext, resId);
				if (mediaPlayer == null) {
					// When MediaPlayer.create returns null, the cap drops to the current count,
					// but not below MIN_SOUNDS.
					// After that only priority 100 requests are accepted until fewer sounds play.
					// The cap is never raised again here.
					onStartError();
					Log.d("C&S", "Sound size reduced: " + MAX_SOUNDS);
					return null;
				}
				// With the default reverse setting, volumeR goes to the left output: pan 0.5 at
				// base volume 1 and factor 1 sets the left output to 1 and the right to about
				// 0.094.
				if (getInstance().isReverseStereo() == false) {
					mediaPlayer.setVolume(baseVolume * volumeL * mVolumeFactor, baseVolume * volumeR * mVolumeFactor);
				} else {
					mediaPlayer.setVolume(baseVolume * volumeR * mVolumeFactor, baseVolume * volumeL * mVolumeFactor);
				}

				final SoundPlayerMedia sound = new SoundPlayerMedia(mediaPlayer, object, baseVolume);
				psp = sound;
				mSounds.add(sound);

				if (!isLooping) {
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mSoundsScheduledRemoval.add(sound);
						}
					});
				}

				try {
					mediaPlayer.setLooping(isLooping);
					mediaPlayer.start();
				} catch (IllegalStateException e) {

				}
			}

			return psp;
		}

		return null;
	}

	/**
	 * Plays a resource once on its own MediaPlayer outside mSounds, ignoring the enabled flags,
	 * the volume factor and priority; the player releases itself on completion.
	 */
	public void playDebugSound(int id) {
		MediaPlayer mediaPlayer = MediaPlayer.create(mContext, id);
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});

		try {
			mediaPlayer.start();
		} catch (IllegalStateException e) {

		}
	}

	/**
	 * With MAX_SOUNDS at 30 and 22 media sounds tracked, the cap becomes 22; with 10 tracked it
	 * becomes 16. Once the cap equals MIN_SOUNDS, the condition fails and later errors leave it
	 * unchanged.
	 */
	public void onStartError() {
		if (MAX_SOUNDS > MIN_SOUNDS) {
			MAX_SOUNDS = Math.max(MIN_SOUNDS, mSounds.size());
		}
	}

	/**
	 * Only MediaPlayer sounds are handled; pooled players and null are ignored. The loop is
	 * queued, and its cleanup happens at the next updateSounds.
	 */
	public void stopLoop(AbstractAudioPlayer loop) {
		if (!(loop instanceof SoundPlayerMedia)) {
			return;
		}

		mSoundsScheduledRemoval.add((SoundPlayerMedia) loop);
	}

	/**
	 * Sets the device flag from the music stream volume; a muted stream then blocks non-looping
	 * sounds in playSound.
	 */
	public void checkDeviceVolume() {
		// Check if sound can be played
		AudioManager audio = (AudioManager) MainGroup.getInstance().getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (volume <= 0) {
			mSoundEnabledByDevice = false;
		} else {
			mSoundEnabledByDevice = true;
		}
	}

	/**
	 * Reads the device volume again instead of using mSoundEnabledByDevice. The game side counts
	 * as off when the options flag is false or the factor is 0. For example, sound on with slider
	 * 0 and a non-zero device volume returns "Sound_Off_By_Game".
	 */
	public String getSoundState() {
		boolean offInGame = false;
		if (!mSoundEnabledByOptions || mVolumeFactor == 0.0f) {
			offInGame = true;
		}
		AudioManager audio = (AudioManager) MainGroup.getInstance().getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (volume <= 0 && offInGame) {
			return "Sound_Off_By_Both";
		} else if (offInGame) {
			return "Sound_Off_By_Game";
		} else if (volume <= 0) {
			return "Sound_Off_By_Device";
		} else {
			return "Sound_On";
		}
	}

	/**
	 * Cleanup runs on the UI thread when a context exists. Removal from mSounds waits for the next
	 * updateSounds, which also calls cleanup on the sound.
	 */
	public void stopSoundNow(final SoundPlayerMedia sound) {
		final Runnable task = new Runnable() {
			public void run() {
				sound.cleanup();
				mSoundsScheduledRemoval.add(sound);
			}
		};

		if (mContext != null) {
			mContext.runOnUiThread(task);
		} else {
			task.run();
		}
	}

	/**
	 * Runs the action inline when no context is set.
	 */
	public void runOnUiThread(Runnable action) {
		if (mContext != null) {
			mContext.runOnUiThread(action);
		} else {
			action.run();
		}
	}

	/**
	 * API level 19 or higher selects deferred MediaPlayer creation on the UI thread in playSound,
	 * and UI-thread start and stop of the ambience.
	 */
	public static final boolean getSoundsOnUiThread() {
		return Build.VERSION.SDK_INT >= 19;
	}
}
