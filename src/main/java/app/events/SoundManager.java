/*
 * Singleton that plays the game's effects, ambience and music from raw resources grouped into
 * static id tables. init builds the instance, whose initPools preloads a few groups into three
 * SoundPools. createSound gates each request by mute state, a player cap and priority, then plays
 * through a matching pool or through a MediaPlayer wrapped in a GameLayer; on KitKat and later,
 * UiThreadPlay builds that player on the UI thread. Those layers stay in players until completion
 * or recycle queues them on finishedPlayers and releaseFinished removes them. applyMusicSettings
 * turns the volume percentage into a gain, and pauseAll and resumeAll move layers through
 * pausedPlayers.
 */
package app.events;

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

public class SoundManager {
	
	/**
	 * Each xxxSounds array is one group of raw resource ids; playRandom picks one entry of a group
	 * uniformly, so single-entry groups always play the same resource.
	 */
	public static final int angrySounds[] = {R.raw.angry_1_01, R.raw.angry_1_02, R.raw.angry_1_03, R.raw.angry_1_04,
			R.raw.angry_1_05, R.raw.angry_1_06, R.raw.angry_1_07, R.raw.angry_1_08,
			R.raw.angry_1_09, R.raw.angry_1_10};

	public static final int happySounds[] = {R.raw.happy_1_01, R.raw.happy_1_02, R.raw.happy_1_03, R.raw.happy_1_04,
			R.raw.happy_1_05, R.raw.happy_1_06, R.raw.happy_1_07, R.raw.happy_1_08,
			R.raw.happy_1_09, R.raw.happy_1_10, R.raw.happy_1_11, R.raw.happy_1_12,
			R.raw.happy_1_13, R.raw.happy_1_14};
	
	public static final int shockedSounds[] = {R.raw.shocked_1_01, R.raw.shocked_1_02, R.raw.shocked_1_03,
			R.raw.shocked_1_04, R.raw.shocked_1_05, R.raw.shocked_1_06, R.raw.shocked_1_07,
			R.raw.shocked_1_08, R.raw.shocked_1_09, R.raw.shocked_1_10, R.raw.shocked_1_11,
			R.raw.shocked_1_12, R.raw.shocked_1_13, R.raw.shocked_1_14, R.raw.shocked_1_15};

	public static final int unhappySounds[] = {R.raw.unhappy_1_01, R.raw.unhappy_1_02, R.raw.unhappy_1_03,
			R.raw.unhappy_1_04, R.raw.unhappy_1_05, R.raw.unhappy_1_06, R.raw.unhappy_1_07,
			R.raw.unhappy_1_08, R.raw.unhappy_1_09, R.raw.unhappy_1_10, R.raw.unhappy_1_11};

 public static final int flyingSounds[] =    {R.raw.flying_1, R.raw.flying_2, R.raw.flying_3,
		R.raw.flying_5, R.raw.flying_8};

 /**
  * Kept apart from flyingSounds: it sits at index 5 of soundGroups, which soundNames labels
  * "Falling".
  */
 public static final int flyingSoundsB[] =    {R.raw.flying_4, R.raw.flying_6, R.raw.flying_7, R.raw.flying_9};
	
	public static final int blinkSounds[] =    {R.raw.eyeblink};
	
	public static final int chargeCloudSounds[] =    {R.raw.charge_cloud_1, R.raw.charge_cloud_2};
	
	public static final int lightningSounds[] =    {R.raw.lightning_1, R.raw.lightning_2, R.raw.lightning_3};

	public static final int rainSounds[] =    {R.raw.rain_loop};
	
	public static final int sheepHitByLightningSounds[] =    {R.raw.sheep_hit_by_lightning_1,
		R.raw.sheep_hit_by_lightning_2, R.raw.sheep_hit_by_lightning_3, R.raw.sheep_hit_by_lightning_4};
	
	public static final int tailshotChargeSounds[] =    {R.raw.tailshot_charge_1, R.raw.tailshot_charge_2};
	
	public static final int tailshotShootSounds[] =    {R.raw.tailshot_shoot};
	
	public static final int tailshotSnapbackSounds[] =    {R.raw.tailshot_snapback};
	
	public static final int tailshotSheepLandSounds[] =    {R.raw.tailshot_sheep_land};

	public static final int thunderSounds[] =    {R.raw.thunder1, R.raw.thunder2};
	
	public static final int mergeCloudsSounds[] =    {R.raw.merge_clouds};

	public static final int smallMergeSounds[] =    {R.raw.small_merge};

	public static final int splitCloudsSounds[] =    {R.raw.split_clouds};
	
	public static final int touchTreeSounds[] =    {R.raw.touch_tree};
		
	public static final int kissSounds[] =    {R.raw.lovemaking};

	public static final int eatingSounds[] =    {R.raw.chewing1, R.raw.chewing2, R.raw.chewing3, R.raw.chewing4,
		R.raw.chewing5, R.raw.swallow1, R.raw.swallow2, R.raw.swallow3, R.raw.swallow4};
	
	public static final int snortSounds[] =    {R.raw.sheep_snort};
	
	public static final int hungrySounds[] =    {R.raw.hungry};

	public static final int plantsGrowSounds[] =    {R.raw.pop_plants};

	public static final int breedingSounds[] =    {R.raw.breeding};
	
	public static final int dyingSounds[] =    {R.raw.dying};
	
	public static final int sleepingSounds[] =   {R.raw.sleeping_1, R.raw.sleeping_2, R.raw.sleeping_3};
	
	public static final int coinSounds[] =   {R.raw.coin};
	
	public static final int happyPointSounds[] =   {R.raw.happy_point_jump};
	
	public static final int babyBaaSounds[] =    {R.raw.baby_baa_1, R.raw.baby_baa_2};

	/**
	 * Index 43 of soundGroups ("baby sheep"), while babyBaaSounds is index 42 ("baby sheep
	 * falling").
	 */
	public static final int babyBaaSoundsB[] =    {R.raw.baby_baa_3, R.raw.baby_baa_4, R.raw.baby_baa_5};
	
	public static final int drinkingSounds[] =    {R.raw.drinking};
	
	public static final int overheatedSounds[] =    {R.raw.overheated};
	
	public static final int poisonedSounds[] =    {R.raw.poisoned};
	
	public static final int shiveringSounds[] =    {R.raw.shivering};
	
	public static final int sneezeSounds[] =    {R.raw.sneeze};
	
	public static final int windLoopSounds[] =    {R.raw.wind_loop};
	
	public static final int achievementPopupSounds[] =    {R.raw.achievement_popup};
	
	public static final int panicSounds[] =    {R.raw.panicking_sheep1, 
		R.raw.panicking_sheep2, R.raw.panicking_sheep3, R.raw.panicking_sheep4};
	
	public static final int placeItemSounds[] =    {R.raw.place_item_on_ground};
	
	public static final int shopItemBuySounds[] =    {R.raw.shop_item_buy};

	public static final int shopItemCantBuySounds[] =    {R.raw.shop_item_cant_buy};
	
	public static final int shopItemSelectSounds[] =    {R.raw.shop_item_select};
	
	public static final int coffeeSounds[] =    {R.raw.coffee};
	
	public static final int coolDrinkSounds[] =    {R.raw.cool_drink};
	
	public static final int injectionSounds[] =    {R.raw.injection};
	
	public static final int lovePerfumeSounds[] =    {R.raw.love_perfume};
	
	public static final int signAppearSounds[] =    {R.raw.sign_appear};
	
	public static final int signDisappearSounds[] =    {R.raw.sign_disappear};
	
	public static final int fungicideSounds[] =    {R.raw.fungicide};
	
	public static final int tradeSheepSounds[] =    {R.raw.trade_sheep};
	
	public static final int wateringCanSounds[] =    {R.raw.watering_can};
	
	public static final int wateringPumpSounds[] =    {R.raw.watering_pump};
	
	public static final int wateringPumpEmptySounds[] =    {R.raw.watering_pump_empty};
	
	public static final int paddlingPoolEnterSounds[] =    {R.raw.paddling_pool_enter};
	
	public static final int balloonPopSounds[] =    {R.raw.balloon_pop};
	
	public static final int campfireLoopSounds[] =    {R.raw.campfire_loop};
	
	public static final int campfirePutOutSounds[] =    {R.raw.campfire_put_out};
	
	public static final int brandingIronSounds[] =    {R.raw.branding_iron};

	public static final int sunshadeCloseSounds[] =    {R.raw.sunshade_close};
	
	public static final int sunshadeOpenSounds[] =    {R.raw.sunshade_open};
	
	public static final int trampolineJumpSounds[] =    {R.raw.trampoline_jump};
	
	public static final int cameraClickSounds[] =    {R.raw.camera_click};
	
	public static final int unwrapGiftSounds[] =    {R.raw.unwrap_gift};
	
	public static final int scissorsSounds[] =    {R.raw.scissors_1, R.raw.scissors_2};
	
	public static final int gobletOfHealthSounds[] =    {R.raw.sfx_goblet_of_health};
	
	public static final int resurrectSounds[] =    {R.raw.sfx_resurrect};
	
	public static final int batSounds[] =    {R.raw.bat};
	
	public static final int witchSounds[] =    {R.raw.witch};
	
	public static final int iceCubesSounds[] =    {R.raw.item_icecubes};

	public static final int hotWaterBottleSounds[] =    {R.raw.item_hot_water_bottle};

	public static final int hypnosisSounds[] =    {R.raw.item_hypnosis};

	public static final int sledgeDriveOffSounds[] =    {R.raw.item_sledge_driveoff};

	public static final int sledgeJumpSounds[] =    {R.raw.item_sledge_jump};

	public static final int tornadoSounds[] =    {R.raw.item_tornado};
	
	public static final int partyHornSounds[] =    {R.raw.sfx_party_horn};
	
	public static final int beeSwarmSounds[] =    {R.raw.sfx_bee_swarm};

	public static final int fireworksExplosionSounds[] =    {R.raw.sfx_fireworks_rocket_explosion_1, 
		R.raw.sfx_fireworks_rocket_explosion_2, R.raw.sfx_fireworks_rocket_explosion_3};

	public static final int fireworksStartSounds[] =    {R.raw.sfx_fireworks_start};
	
	public static final int slotMachineFeedSounds[] =    {R.raw.sfx_slotmachine_feed};

	public static final int slotMachinePlaySounds[] =    {R.raw.sfx_slotmachine_play};
	
	public static final int slotMachineWinSounds[] =    {R.raw.sfx_slotmachine_win};

	public static final int surpriseCakeExplodeSounds[] =    {R.raw.sfx_surprise_cake_explode};

	public static final int surpriseCakeJumpSounds[] =    {R.raw.sfx_surprise_cake_jump_out};

	public static final int trainLoopSounds[] =    {R.raw.ambience_train_loop};

	public static final int biplaneLoopSounds[] =    {R.raw.ambience_biplane_loop};
	
	public static final int gramophoneStartSounds[] = {R.raw.grammophone_start};

	public static final int gramophoneStopSounds[] = {R.raw.grammophone_stop};
	
	public static final int gramophoneMusicSounds[] = {R.raw.grammophone_country, R.raw.grammophone_funky,
		R.raw.grammophone_waltz};
	
	public static final int menuMusicSounds[] = {R.raw.menu_loop};
	
	public static final int stadiumRandomSounds[] = {R.raw.ambience_stadium_random_vuvuzela,
		R.raw.ambience_stadium_random_whistlestomp};
	
	/**
	 * startAmbience picks from this by ambienceIndex without a bounds check, so the index must
	 * stay within 0 to 7.
	 */
	public static final int ambienceSounds[] = {R.raw.ambience_wiese, R.raw.ambience_mountains,
		R.raw.ambience_prairie, R.raw.ambience_jungle, R.raw.ambience_stadium_loop, R.raw.atmo_helloween,
		R.raw.ambience_winter_loop, R.raw.ambience_street_loop};
	
	/**
	 * Same length as soundGroups (86) and in the same order, so soundNames[i] names
	 * soundGroups[i]; keep both in step when adding or moving a group.
	 */
	public static final String soundNames[] = {
		"Angry", "Happy", "Shocked", "Unhappy", "Flying", "Falling", "Blink",
		"Charge Clouds", "Lightning", "Rain", "Sheep Hit by Lightning", "Tailshot charge", "Tailshot shoot",
		"Tailshot snapback", "Tailshot sheep land", "Thunder", "Merge Clouds", "Small Merge", "Split Clouds",
		"Touch tree", "Kisses", "Eating", "Snort", "Hungry", "Plants Grow", "Breeding", "Dying", "Sleeping",
		"Happy Points", "Wind loop", "achievement popup", "sheep panic", "place item", "item buy", "item cannot buy",
		"item select", "coffee", "cool drink", "injection", "love perfume", "sign appear", "sign disappear",
		"baby sheep falling", "baby sheep", "fungicide", "trade sheep", "watering can", "watering pump", "watering pump empty",
		"paddling pool splash", "balloon pop", "campfire loop", "campfire put out", "branding iron",
		"sunshade close", "sunshade open", "trampoline jump", "camera click", "unwrap gift", "scissors",
		"goblet of health", "resurrect", "bat", "witch", "ice_cubes", "hot_water_bottle", "hypno_glasses",
		"sledge_drive", "sledge_jump", "tornado", "party horn", "bee swarm", "fireworks rocket explode",
		"fireworks start", "slot machine feed", "slot machine play", "slot machine win",
		"surprise cake explode", "surprise cake jump", "atmo_train_loop", "atmo_biplane_loop",
		"gramophone start", "gramophone stop", "gramophone music", "menu music", "Ambience"};
	
	/**
	 * getSoundGroup hands out groups by position here, so inserting or reordering entries changes
	 * what every numeric group id plays.
	 */
	public static final int soundGroups[][] = {
		angrySounds, happySounds, shockedSounds, unhappySounds, flyingSounds, flyingSoundsB, blinkSounds, chargeCloudSounds,
		lightningSounds, rainSounds, sheepHitByLightningSounds, tailshotChargeSounds, tailshotShootSounds, 
		tailshotSnapbackSounds, tailshotSheepLandSounds, thunderSounds, mergeCloudsSounds, smallMergeSounds,
		splitCloudsSounds, touchTreeSounds, kissSounds, eatingSounds, snortSounds, hungrySounds, plantsGrowSounds, 
		breedingSounds, dyingSounds, sleepingSounds, coinSounds, windLoopSounds, achievementPopupSounds, panicSounds,
		placeItemSounds, shopItemBuySounds, shopItemCantBuySounds, shopItemSelectSounds, coffeeSounds, coolDrinkSounds,
		injectionSounds, lovePerfumeSounds, signAppearSounds, signDisappearSounds, babyBaaSounds, babyBaaSoundsB,
		fungicideSounds, tradeSheepSounds, wateringCanSounds, wateringPumpSounds, wateringPumpEmptySounds,
		paddlingPoolEnterSounds, balloonPopSounds, campfireLoopSounds, campfirePutOutSounds, 
		brandingIronSounds, sunshadeCloseSounds, sunshadeOpenSounds, trampolineJumpSounds, cameraClickSounds,
		unwrapGiftSounds, scissorsSounds, gobletOfHealthSounds, resurrectSounds, batSounds, witchSounds,
		iceCubesSounds, hotWaterBottleSounds, hypnosisSounds, sledgeDriveOffSounds, sledgeJumpSounds, tornadoSounds,
		partyHornSounds, beeSwarmSounds, fireworksExplosionSounds, fireworksStartSounds, 
		slotMachineFeedSounds, slotMachinePlaySounds, slotMachineWinSounds, surpriseCakeExplodeSounds,
		surpriseCakeJumpSounds, trainLoopSounds, biplaneLoopSounds, gramophoneStartSounds, gramophoneStopSounds,
		gramophoneMusicSounds, menuMusicSounds,
		ambienceSounds};
	
	/**
	 * initPools loads this into the SoundPool with id 0 (4 streams), pool1Sounds into id 1 and
	 * pool2Sounds into id 2 (5 streams each); the id comes from load order, not from declaration
	 * order.
	 */
	public static final int pool0Sounds[][] = {
		tailshotChargeSounds, tailshotShootSounds, tailshotSnapbackSounds, touchTreeSounds
	};

	public static final int pool2Sounds[][] = {
		lightningSounds, mergeCloudsSounds, smallMergeSounds, splitCloudsSounds
	};
	
	public static final int pool1Sounds[][] = {
		shockedSounds, tailshotSheepLandSounds, coinSounds
	};
	
	/**
	 * SoundPools keyed by pool id 0 to 2; createSound falls through to MediaPlayer when the id,
	 * such as -1, has no entry.
	 */
	private SparseArray<SoundPool> pools;
	
	/**
	 * Keyed by raw resource id; tells playRandom which pool a resource was preloaded into and
	 * createSound which SoundPool sound id to play.
	 */
	private SparseArray<LoadedSound> loadedSounds;

	/**
	 * Apart from its getter, it only decides the argument order of setVolume in the pre-KitKat
	 * path of createSound.
	 */
	private boolean effectsEnabled = true;
	
	private boolean musicEnabled = true;
	
	/**
	 * False when STREAM_MUSIC is at zero, as set by updateStreamVolume; createSound then refuses
	 * non-looping sounds.
	 */
	private boolean streamAudible = true;

	/**
	 * Gain derived from volumePercent by applyMusicSettings, between 0 and 1 for percentages up to
	 * 100; both playback paths multiply it by importance.
	 */
	private float volume = 1f;
	
	private int volumePercent = 100;
	
	/**
	 * Snapshot taken by saveSettings and put back by restoreSettings.
	 */
	private boolean savedMusicEnabled = true;
	
	private int savedVolumePercent = 100;
	
	/**
	 * getDistanceFactor treats a position x outside 0 to this value as out of range.
	 */
	private float maxDistance = 480;
	
	/**
	 * Cap on players.size(); priority-100 requests can exceed it by one, and trimMaxSounds lowers
	 * it when MediaPlayer creation fails.
	 */
	private int maxSounds = 30;
	
	/**
	 * MediaPlayer-backed layers that count toward maxSounds; SoundPool effects are never added.
	 */
	private ArrayList<GameLayer> players = null;
	
	/**
	 * Created on the first pauseAll; holds the layers whose pause() returned true until resumeAll
	 * plays or stops them.
	 */
	private ArrayList<GameLayer> pausedPlayers = null;
	
	/**
	 * Layers waiting for releaseFinished; a ConcurrentLinkedQueue because completion listeners and
	 * UI-thread runnables add to it while releaseFinished polls.
	 */
	ConcurrentLinkedQueue<GameLayer> finishedPlayers = null;

	/**
	 * Pairs the pool a resource was loaded into with the sound id that SoundPool.load returned for
	 * it.
	 */
	public static class LoadedSound {
		public int poolId;
		public int soundId;
	}
	
	private int ambienceIndex = 0;
	
	/**
	 * Current ambience effect; null when stopped or when createSound refused it.
	 */
	private Effect ambience = null;
	
	private Effect secondaryAmbience = null;
	
	/**
	 * Context and UI-thread runner, package-private because UiThreadPlay passes it to
	 * GameLayer.setup; when null, runOnMainThread and recycle run their work on the caller's
	 * thread.
	 */
	MainGroup mainGroup;
	
	private static SoundManager instance = null;
	
	/**
	 * Private so init is the only way in; the SoundPools are loaded before the instance is stored,
	 * and pausedPlayers stays null until pauseAll.
	 */
	private SoundManager(MainGroup group) {
		mainGroup = group;
		players = new ArrayList<GameLayer>();
		finishedPlayers = new ConcurrentLinkedQueue<GameLayer>();
		initPools(group);
	}
	
	/**
	 * Null before init and after release.
	 */
	public static SoundManager getInstance() {
		return instance;
	}
	
	/**
	 * API level 19 is KitKat; on these versions MediaPlayer setup and ambience start/stop are
	 * moved to the UI thread.
	 */
	public static final boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= 19;
	}
	
	/**
	 * A second call keeps the existing pools and players and only swaps the MainGroup used for
	 * contexts and UI-thread posting.
	 */
	public static void init(MainGroup group) {
		if (instance == null) {
			instance = new SoundManager(group);
		} else {
			instance.mainGroup = group;
		}
	}
	
	/**
	 * Drops only the singleton reference; pools and players are not released here, and the next
	 * init builds a fresh instance that loads the pools again.
	 */
	public static void release() {
		if (instance != null) {
			instance = null;
		}
	}
	
	/**
	 * With no MainGroup the work runs at once on the calling thread.
	 */
	public void runOnMainThread(Runnable run) {
		if (mainGroup != null) {
			mainGroup.runOnUiThread(run);
		} else {
			run.run();
		}
	}
	
	/**
	 * stopAmbience must come first: it sets ambience to null, so startAmbience builds a new effect
	 * for the new index instead of restarting the old track. Passing the current index does
	 * nothing.
	 */
	public void setAmbienceIndex(int index) {
		if (index != ambienceIndex) {
			ambienceIndex = index;
			stopAmbience();
			startAmbience();
		}
	}
	
	public void setEffectsEnabled(boolean value) {
		effectsEnabled = value;
	}
	
	public void setMaxDistance(float value) {
		maxDistance = value;
	}
	
	/**
	 * A negative percentage keeps the stored volumePercent and only changes the enabled flag.
	 */
	public void applyMusicSettings(boolean enabled, int setVolumePercent) {
		musicEnabled = enabled;
		if (setVolumePercent < 0) {
			setVolumePercent = volumePercent;
		} else {
			volumePercent = setVolumePercent;
		}
		// Worked gains from the power curve: 100 gives 1.0, 50 gives about 0.17, 1 gives about
		// 0.03; 0 or disabled is forced to exactly 0 rather than 0.965 to the 100th (about 0.028).
		if (setVolumePercent > 0 && enabled) {
			// decline factor 0.965 --> half with 20
			volume = (float) Math.pow(0.965f, 100 - setVolumePercent) * 1f;
		} else {
			volume = 0f;
		}
		// When audible, ambience is restarted if it stopped and every layer gets update();
		// otherwise everything is paused rather than stopped, so resumeAll can continue it.
		if (enabled && volume > 0f) {
			if (ambience != null) {
				if (!ambience.isPlaying()) {
					ambience.play();
				}
				ambience.update();
			}
			
			final int n = players.size();
			for (int i = 0; i < n; i++) {
				players.get(i).update();
			}

		} else {
			pauseAll();
		}
	}
	
	public void startAmbience() {
		if (ambience == null) {
			// Pool -1 forces the MediaPlayer path. As a looping sound it passes the mute gate, but
			// with the default cap of 30 priority 70 is refused once 26 layers play
			// ((26-15)*100/15 = 73 > 70), leaving ambience null.
			ambience = createSound(-1, ambienceSounds[ambienceIndex], true, null, 1.0f, 0f, 70);
		} else {
			// An existing effect is restarted, on the UI thread for KitKat and later; the runnable
			// rechecks ambience because stopAmbience may clear it before the post runs.
			Runnable run = new Runnable() {
				@Override
				public void run() {
					if (ambience != null) {
						ambience.start();
					}
				}
			};
			if (SoundManager.isKitKatOrLater()) {
				runOnMainThread(run);
			} else {
				run.run();
			}
		}
	}
	
	public void stopAmbience() {
		if (ambience != null) {
			// The effect is captured before ambience is cleared, so the deferred stop still
			// reaches it even if startAmbience has already installed a new one.
			final Effect current = ambience;
			Runnable run = new Runnable() {
				@Override
				public void run() {
					current.stop();
				}
			};
			ambience = null;
			if (SoundManager.isKitKatOrLater()) {
				runOnMainThread(run);
			} else {
				run.run();
			}
		}
	}

	/**
	 * Effects that are not GameLayer instances are ignored, since only layers sit in players.
	 */
	public void enqueueFinished(Effect player) {
		if (player instanceof GameLayer) {
			finishedPlayers.add((GameLayer) player);
		}
	}
	
	/**
	 * Resets the layer and queues it on the UI thread, or inline without a MainGroup; it stays in
	 * players, counting toward the cap, until releaseFinished runs.
	 */
	public void recycle(final GameLayer layer) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				layer.reset();
				finishedPlayers.add(layer);
			}
		};

		if (mainGroup != null) {
			mainGroup.runOnUiThread(run);
		} else {
			run.run();
		}
	}
	
	/**
	 * Drains the queue on the calling thread: each layer leaves players, is detached from its
	 * group if it has one, and is reset. Until this runs, finished layers still count toward
	 * maxSounds.
	 */
	public void releaseFinished() {
		while (!finishedPlayers.isEmpty()) {
			final GameLayer layer = finishedPlayers.poll();
			// poll can still return null if another thread emptied the queue after the isEmpty
			// check.
			if (layer == null) {
				break;
			}
			Runnable run = new Runnable() {
				@Override
				public void run() {
					players.remove(layer);
					if (layer.getGroup() != null) {
						layer.getGroup().removeLayer(layer);
					}
					layer.reset();
				}
			};
			run.run();
		}
		
	}
	
	/**
	 * Only x is checked. With maxDistance 480, x = 500 or x = -1 returns 10 whatever the priority,
	 * while x = 200 with priority 50 returns 50.
	 */
	public int getDistanceFactor(ActionEffect action, int priority) {
		if (action.getPosition().x < 0f || action.getPosition().x > maxDistance) {
			return 10;
		} else {
			return priority;
		}
	}

	/**
	 * Reads the STREAM_MUSIC level through MainGroup.getGame() rather than mainGroup; a level of 0
	 * makes createSound refuse non-looping sounds.
	 */
	public void updateStreamVolume() {
		AudioManager am = (AudioManager) MainGroup.getGame().getSystemService(Context.AUDIO_SERVICE);
		streamAudible = am.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
	}
	
	/**
	 * Returns null for ids outside 0 to soundGroups.length - 1, that is 0 to 85.
	 */
	public int[] getSoundGroup(int id) {
		if (id < 0 || id >= soundGroups.length) {
			return null;
		}
		return soundGroups[id];
	}
	
	public float getMaxDistance() {
		return maxDistance;
	}
	
	public int getVolumePercent() {
		return volumePercent;
	}
	
	public float getVolume() {
		return volume;
	}
	
	public boolean isEffectsEnabled() {
		return effectsEnabled;
	}
	
	/**
	 * Non-short-circuit &, which gives the same result as && for two booleans.
	 */
	public boolean isMusicAllowed() {
		return musicEnabled & streamAudible;
	}
	
	public boolean isMusicEnabled() {
		return musicEnabled;
	}
	
	/**
	 * Loads every resource of every group into the given pool with load priority 1 and records it
	 * by resource id; a resource listed twice would be loaded twice, and the later entry would win
	 * in loadedSounds.
	 */
	protected void loadSounds(Context context, SoundPool pool, int poolId, int[][] soundGroups) {
		for (int[] sounds : soundGroups) {
			for (int sound : sounds) {
				int soundId = pool.load(context, sound, 1);
				LoadedSound loaded = new LoadedSound();
				loaded.poolId = poolId;
				loaded.soundId = soundId;
				loadedSounds.put(sound, loaded);
			}
		}
	}
	
	/**
	 * Ambience is paused directly; each layer is recorded only when its pause() reports true, so
	 * resumeAll later plays just those.
	 */
	public void pauseAll() {
		if (ambience != null) {
			ambience.pause();
		}
		if (secondaryAmbience != null) {
			secondaryAmbience.pause();
		}
		
		if (pausedPlayers == null) {
			pausedPlayers = new ArrayList<GameLayer>();
		}
		
		try {
			for (int i = 0; i < players.size(); i++) {
				GameLayer player = players.get(i);
				if (player.pause()) {
					pausedPlayers.add(player);
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {}
	}
	
	/**
	 * With music disabled, layers paused earlier are stopped and forgotten and ambience stays
	 * paused; otherwise ambience and the paused layers resume and the list is cleared.
	 */
	public void resumeAll() {
		if (!musicEnabled) {
			final int n = pausedPlayers.size();
			for (int i = 0; i < n; i++) {
				pausedPlayers.get(i).stop();
			}
			pausedPlayers.clear();
			return;
		}
		if (ambience != null) {
			ambience.play();
		}
		if (secondaryAmbience != null) {
			secondaryAmbience.play();
		}
		
		if (pausedPlayers != null) {
			final int n = pausedPlayers.size();
			for (int i = 0; i < n; i++) {
				pausedPlayers.get(i).play();
			}
			pausedPlayers.clear();
		}
	}
	
	/**
	 * Shrinks the cap to the current layer count but not below 16, and only while it is above 16:
	 * cap 30 with 22 layers becomes 22, with 12 layers it becomes 16 and then never changes. If
	 * priority-100 sounds pushed the count above the cap, the cap moves up to that count.
	 */
	public void trimMaxSounds() {
		if (maxSounds > 16) {
			maxSounds = Math.max(16, players.size());
		}
	}
	
	/**
	 * Fire-and-forget MediaPlayer that is not tracked in players, ignores the cap, the mute flags
	 * and volume, and releases itself when playback completes.
	 */
	public void playOneShot(int resource) {
		final MediaPlayer player = MediaPlayer.create(mainGroup, resource);
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			player.start();
		} catch (IllegalStateException e1) {
			
		}
	}
	
	/**
	 * Returns null when the request is refused or MediaPlayer creation fails; otherwise a
	 * pool-backed FrameSet, or a GameLayer that on KitKat and later is returned before its player
	 * exists. stereoPosition only affects the MediaPlayer path.
	 */
	public Effect createSound(int pool, int resId, boolean looping, ActionEffect parent,
			float importance, float stereoPosition, int priority) {
		
		// Muting or a silent stream refuses only one-shots; looping sounds such as ambience are
		// still created, at whatever volume is set.
		if (!streamAudible || !musicEnabled) {
			if (!looping) {
				return null;
			}
		}
		
		// Priority 100 skips the cap but still meets the threshold, which reaches 100 at maxSounds
		// layers, so it can add at most one layer beyond the cap. Below half the cap the threshold
		// is negative, so any non-negative priority passes.
		if (players.size() >= maxSounds && priority != 100) {
			return null;
		} else {
			// the more players are running, the higher the priority needed to start another
			float f = players.size();
			float mid = maxSounds * 0.5f;
			// With cap 30 (mid 15), priority 50 passes at 22 layers ((22-15)*100/15 = 46) but is
			// refused at 23 (53).
			if (priority < (int)((f - mid) * 100f / mid)) {
				return null;
			}
		}

		// Only ids present in pools take this branch; players is not touched, so pool sounds never
		// count toward the cap.
		SoundPool sounds = pools.get(pool);
		if (sounds != null) {
			// A resource that was not preloaded is loaded into this pool on demand and remembered
			// for later calls.
			LoadedSound sound = loadedSounds.get(resId);
			if (sound == null) {
				sound = new LoadedSound();
				sound.poolId = pool;
				sound.soundId = sounds.load(mainGroup, resId, 1);
				loadedSounds.put(resId, sound);
			}
			
			// Loop count -1 for looping, 0 for a single play; the gain is volume times importance,
			// and stereoPosition is not used here.
			Effect effect = new FrameSet(sounds, sound, importance, looping ? -1 : 0);
			effect.setAction(parent);
			effect.setPriority(priority);

			effect.setVolume(volume*importance);
			effect.start();
			return effect;
		}
		
		
		
		// Each channel is 1 on its own side and falls off as 1/(1 + 19.2 * distance) past it:
		// stereoPosition 0 gives 1 and 1, 0.5 gives left 1 and right 1/(1 + 9.6) ≈ 0.094, and -0.5
		// gives the mirror image.
		float leftVolume;
		float rightVolume;
		float leftDelta;
		float rightDelta;
		float mirrorfactor = 19.2f;

		if (stereoPosition > 1) {
			leftDelta = Math.abs(1.0f - stereoPosition);
			leftVolume = 1.0f / (1.0f + leftDelta * mirrorfactor);
		} else if (stereoPosition < 0) {
			leftDelta = Math.abs(stereoPosition);
			leftVolume = 1.0f / (1.0f + leftDelta * mirrorfactor);
		} else {
			leftVolume = 1.0f;
		}

		if (stereoPosition < -1) {
			rightDelta = Math.abs(stereoPosition + 1.0f);
			rightVolume = 1.0f / (1.0f + rightDelta * mirrorfactor);
		} else if (stereoPosition > 0) {
			rightDelta = Math.abs(stereoPosition);
			rightVolume = 1.0f / (1.0f + rightDelta * mirrorfactor);
		} else {
			rightVolume = 1.0f;
		}
		
		if (isKitKatOrLater()) {
			// The layer is added to players before the UI thread builds its MediaPlayer, so the
			// cap counts it at once; this path calls mainGroup.runOnUiThread directly and needs a
			// non-null mainGroup.
			final GameLayer player = new GameLayer(null, parent, importance);
			players.add(player);
			// UiThreadPlay takes leftVolume then rightVolume, so its left receives rightVolume and
			// its right receives leftVolume.
			mainGroup.runOnUiThread(new UiThreadPlay(this, player, resId, rightVolume, leftVolume, looping));
			return player;

		} else {
			// Before KitKat the player is created on the calling thread.
			final MediaPlayer player = MediaPlayer.create(mainGroup, resId);
			if (player == null) {
				// The cap drops to the current count, but not below 16, so later requests fail the
				// cap check unless they have priority 100.
				trimMaxSounds();
				Log.d("C&S","Sound size reduced: " + maxSounds);
				return null;
			}
			
			// With effects disabled the two channel gains are passed in swapped order; both
			// branches scale by importance and volume.
			if (!getInstance().isEffectsEnabled()) {
				float temp = volume;
				player.setVolume(importance * rightVolume * temp, importance * leftVolume * temp);
			} else {
				float temp = volume;
				player.setVolume(importance * leftVolume * temp, rightVolume * importance * temp);
			}
			final GameLayer layer = new GameLayer(player, parent, importance);
			players.add(layer);
			
			// Only one-shots queue themselves on completion; a looping layer stays in players
			// until recycle or enqueueFinished queues it.
			if (!looping) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						finishedPlayers.add(layer);
					}
				});
			}
			
			try {
				// setLooping has to be called before start; an IllegalStateException from either
				// is swallowed.
				player.setLooping(looping);
				player.start();
			} catch (IllegalStateException ex) {
				
			}
			
			return layer;
		}
	}
	
	public Effect playRandom(int[] group, boolean looping, ActionEffect parent,
			float importance, float stereoPosition, int priority) {
		// Uniform index in 0 to length - 1: length 3 with Math.random() 0.7 gives floor(2.1) = 2.
		// An empty group throws here.
		int offset = (int) Math.floor(Math.random() * group.length);
		// Preloaded resources go to the pool they were loaded into; any other resource gets pool
		// -1 and plays through MediaPlayer.
		LoadedSound sound = loadedSounds.get(group[offset]);
		return createSound(sound != null ? sound.poolId : -1, group[offset], looping,
				parent, importance, stereoPosition, priority);
	}
	
	/**
	 * Going through applyMusicSettings recomputes volume and either restarts ambience and updates
	 * layers or pauses everything to match the restored values.
	 */
	public void restoreSettings() {
		musicEnabled = savedMusicEnabled;
		volumePercent = savedVolumePercent;

		applyMusicSettings(musicEnabled, volumePercent);
	}
	
	/**
	 * Runs once per instance because of the null guard; pool ids 0, 1 and 2 follow load order and
	 * match the ids stored in loadedSounds. The SoundPool arguments are max simultaneous streams,
	 * STREAM_MUSIC and sample-rate quality 0.
	 */
	protected void initPools(Context context) {
		if (pools != null) {
			return;
		}
		
		pools = new SparseArray<SoundPool>();
		loadedSounds = new SparseArray<LoadedSound>();
		
		int i = 0;
		SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		loadSounds(context, pool, i, pool0Sounds);
		pools.put(i, pool);
		i++;
		
		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		loadSounds(context, pool, i, pool1Sounds);
		pools.put(i, pool);
		i++;

		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		loadSounds(context, pool, i, pool2Sounds);
		pools.put(i, pool);
	}
	
	/**
	 * Snapshots the current percentage and flag for restoreSettings, which recomputes the gain
	 * from them.
	 */
	public void saveSettings() {
		savedVolumePercent = volumePercent;
		savedMusicEnabled = musicEnabled;
	}
	
}
