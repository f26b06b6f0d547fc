package com.hg.cloudsandsheep.scenes;

import android.view.KeyEvent;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.background.BackgroundLayer;
import com.hg.cloudsandsheep.background.Plane;
import com.hg.cloudsandsheep.menu.GamePauseScreen;
import com.hg.cloudsandsheep.menu.MenuGraphics;
import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.AbstractItem;
import com.hg.cloudsandsheep.objects.ItemGoal;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemTombStone;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.objects.props.BeeHiveProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.specials.HalloweenBat;
import com.hg.cloudsandsheep.objects.specials.HiveBees;
import com.hg.cloudsandsheep.objects.SkyFrameSupply;
import com.hg.cloudsandsheep.objects.Sunray;
import com.hg.cloudsandsheep.objects.fx.HappyPointFx;
import com.hg.cloudsandsheep.objects.fx.ParticleEffectManager;
import com.hg.cloudsandsheep.player.Hud;
import com.hg.cloudsandsheep.player.LevelControl;
import com.hg.cloudsandsheep.player.LightningController;
import com.hg.cloudsandsheep.player.NotificationController;
import com.hg.cloudsandsheep.player.Popup;
import com.hg.cloudsandsheep.player.PopupScene;
import com.hg.cloudsandsheep.player.ScreenshotCamera;
import com.hg.cloudsandsheep.player.challenges.ChallengeController;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.shop.QuickBar;
import com.hg.cloudsandsheep.shop.ShopFrameSupply;
import com.hg.cloudsandsheep.shop.ShopGui;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

import app.actions.ItemDropper;
import app.effects.EffectFrames;
import app.effects.PositionedSprite;
import app.player.CloudEntity;
import app.player.Jumper;

/**
 * The pasture: the world of one save slot. The world is getPastureWidth() wide (x from 0) and the
 * ground getPastureHeight() deep (y from 0 at the front); the camera shows a view-port of the
 * screen's size and scrolls along x. The scene keeps the list of its pasture objects, which are
 * what a save game holds, and makes them anew from their save keys.
 */
public class PastureScene extends CCScene implements CCTargetedTouchDelegate {

	/** The pasture is this many view-port widths wide. */
	private static final float PASTURE_WIDTH_SCREENS = 2.5f;
	/** The ground takes this part of the view-port's height. */
	private static final float PASTURE_HEIGHT_PART = 0.5f;
	/**
	 * z of the layer where shadows lie; the background rows and the plane lie below it, and the
	 * objects of the pasture (z = -round(world y)) above it.
	 */
	private static final int SHADOW_LAYER_Z = -10000;
	/** Priority of the pasture's own touch handling (scrolling); objects of the pasture come first. */
	private static final int TOUCH_PRIORITY = 10;
	/** Pull on thrown things and jumping sheep (points a second, per second). */
	private static final float GRAVITY = 2000f;
	/** Clouds float this part of the view-port's height over the ground. */
	private static final float SKY_OFFSET_PART = 0.35f;
	/** The wind blows either way at WIND_MIN to WIND_MAX points a second, and turns every 30 to 90 s. */
	private static final float WIND_MIN = 5f;
	private static final float WIND_MAX = 20f;
	private static final float WIND_TIME_MIN = 30f;
	private static final float WIND_TIME_VAR = 60f;
	/** How fast the wind follows a turn (points a second, per second). */
	private static final float WIND_CHANGE = 2f;
	/**
	 * A new pasture's sky holds this many unit clouds, and clouds blown in keep it that full:
	 * enough for the player to gather a thunder cloud (16), with some to spare.
	 */
	private static final int SKY_CLOUD_UNITS = 24;
	/** Seconds between two clouds blown in from the windward edge. */
	private static final float CLOUD_REFILL_DELAY = 10f;
	/** A sunray breaks through every 30 to 60 s, one at a time, and shines for 20 to 30 s. */
	private static final float SUNRAY_DELAY_MIN = 30f;
	private static final float SUNRAY_DELAY_VAR = 30f;
	private static final float SUNRAY_LIFE_MIN = 20f;
	private static final float SUNRAY_LIFE_VAR = 10f;
	/** The white flash of a lightning strike over the whole screen, in front of everything. */
	private static final float FLASH_DURATION = 0.15f;
	private static final int FLASH_Z = 100000;

	// ----------------------- the world ------------------------- //

	public Constants constants;
	public Random random;
	public final Camera camera = new Camera();
	/** Collisions on the ground: sheep (layer 0), props and items (layer 1), shade (shadow layer). */
	public CollisionChecker collisionCheckerGround;
	public ItemGraphics itemFrameSupply;
	/** Collisions in the sky: clouds (layer 0), sunrays looking at them (shadow layer). */
	public CollisionChecker collisionCheckerSky;
	public GeneralTracker generalTracker;
	public ParticleEffectManager mParticleEffectManager;
	public LightningController lightningController;
	/** The happy points, the shop button and the shop bubble. */
	public Hud hud;
	/** The quick bar: the items at hand. */
	public QuickBar qBar;
	/** The shop (shown in a scene of its own). */
	public ShopGui shopGui;
	public ShopFrameSupply shopFrameSupply;
	/** Fewer particles (rain, explosions) on slow devices. */
	public boolean lowEffects = false;
	/** Set while the end of the level is shown (level control); sunrays then keep one layer. */
	public boolean levelEnding = false;
	/** The challenges of the level. */
	public ChallengeController challengeController;
	/** The signs of the tutorial and the hints. */
	public SignManager signManager;
	/** The level, its sign on the pasture and the score screen. */
	public LevelControl levelControl;
	/** Short messages at the top of the screen. */
	public NotificationController notificationController;
	/** The camera button and its photos. */
	public ScreenshotCamera screenshotCamera;
	/** The flock's mood over the time played, for the statistics screen. */
	public StatisticsTracker statisticsTracker;
	/** The sheep on the pasture. */
	public ArrayList<Sheep> mSheep = new ArrayList<Sheep>();
	public SheepTracker sheepTracker;
	public FlockPermissions flockPermissions;

	private MainGroup mMain;
	private int mPastureId;
	private CGSize mViewPortSize;
	private float mPastureWidth;
	private float mPastureHeight;

	/** Everything of the pasture that a save game holds, apart from the scene's own record. */
	private ArrayList<IPastureObject> mPastureObjects = new ArrayList<IPastureObject>();
	private SceneRecord mRecord = new SceneRecord();
	private MapGenerator mMapGenerator;
	/** The sprites of the bee hives on the pasture; each hive has its own id (from 1). */
	private ArrayList<PropSprite> mBeeHives = new ArrayList<PropSprite>();
	private int mLastHiveId = 0;

	private SkyFrameSupply mSkyFrameSupply;
	private EffectFrames mFxFrameSupply;
	/** The happy points on the pasture waiting to be collected. */
	private ArrayList<HappyPointFx> mCollectibles = new ArrayList<HappyPointFx>();
	private float mWindSpeed;
	private float mWindTarget;
	private float mWindTime;
	private float mCloudTime;
	private float mSunrayTime;
	private CCLayer.CCLayerColor mFlash;
	private float mFlashTime;
	/** The countdown before an in-game rich ad; null unless the feature interstitials.ingame is on. */
	private IngameOverlayAdController mAdController;

	private CGPoint mTouchLast = new CGPoint();
	private UITouch mScrollTouch;
	/** The pasture object the finger of mScrollTouch holds (it does not scroll then). */
	private IInteractiveObject mTouchedObject;

	public PastureScene(MainGroup main, Constants constants, int pastureId) {
		mMain = main;
		this.constants = constants;
		mPastureId = pastureId;
		random = new Random();
		init();
	}

	@Override
	public void init() {
		super.init();
		mViewPortSize = CCDirector.sharedDirector().winSize();
		mPastureWidth = PASTURE_WIDTH_SCREENS * mViewPortSize.width;
		mPastureHeight = PASTURE_HEIGHT_PART * mViewPortSize.height;
		camera.setCenterX(0.5f * mPastureWidth);
		collisionCheckerGround = new CollisionChecker(mPastureWidth);
		itemFrameSupply = new ItemGraphics();
		// Loads the prop sheet, which some backgrounds use too, so it comes before them.
		mMapGenerator = new MapGenerator(this);
		collisionCheckerSky = new CollisionChecker(mPastureWidth);
		generalTracker = new GeneralTracker(this);
		mParticleEffectManager = new ParticleEffectManager(this);
		lightningController = new LightningController(this);
		mSkyFrameSupply = new SkyFrameSupply();
		mFxFrameSupply = new EffectFrames();
		mWindSpeed = mWindTarget = randomWind();
		mWindTime = WIND_TIME_MIN + random.nextFloat() * WIND_TIME_VAR;
		mSunrayTime = SUNRAY_DELAY_MIN + random.nextFloat() * SUNRAY_DELAY_VAR;
		shopFrameSupply = new ShopFrameSupply();
		hud = new Hud(this);
		hud.init();
		qBar = new QuickBar(this, shopFrameSupply);
		qBar.init();
		shopGui = new ShopGui(this, shopFrameSupply);
		shopGui.init();
		addChild(qBar, 90);
		addChild(hud, 100);
		if (Configuration.getFeature("interstitials.ingame") != null) {
			mAdController = new IngameOverlayAdController(this);
		}
		challengeController = new ChallengeController(this);
		signManager = new SignManager(this);
		levelControl = new LevelControl(this);
		notificationController = new NotificationController(this);
		screenshotCamera = new ScreenshotCamera(this);
		statisticsTracker = new StatisticsTracker(this);
		addChild(signManager);
		addChild(statisticsTracker);
		addChild(levelControl, -Math.round(mPastureHeight * LevelControl.SIGN_DEPTH));
		addChild(screenshotCamera, 100);
		addChild(notificationController, 110);
		sheepTracker = new SheepTracker(this);
		flockPermissions = new FlockPermissions(this);
	}

	/**
	 * A pasture without a save game starts here, in the scenario of the season (chooseScenario).
	 */
	public void startNew() {
		startNew(chooseScenario());
	}

	/**
	 * A new pasture of the scenario: its backgrounds and the plane, the haunted house on Halloween,
	 * the props of its map, the sky and the first sheep.
	 */
	public void startNew(int scenario) {
		mRecord.mSeed = random.nextInt();
		mRecord.mPlayTime = 0f;
		camera.setCenterX(0.5f * mPastureWidth);
		setScenario(scenario);
		spawnBackgrounds();
		addPastureObject(new Plane(this));
		if (scenario == SCENARIO_HALLOWEEN) {
			spawnHauntedHouse();
		}
		if (scenario == SCENARIO_SOCCER) {
			spawnGoals();
		}
		mMapGenerator.createNewPasture(scenario);
		startSky();
		signManager.startTutorial();
		// A new pasture starts with a ram and a ewe, grown up, so that the flock can grow.
		for (int type = 2; type <= 3; type++) {
			Sheep sheep = addSheep(type, (0.4f + 0.2f * random.nextFloat()) * mPastureWidth,
					(0.2f + 0.6f * random.nextFloat()) * mPastureHeight, 0f);
			sheep.setName(getRandomSheepName(sheep.getGender()));
		}
	}

	// ----------------------- the scenario and its backgrounds ------------------------- //

	/** The scenarios of the seasons, and the lands of the whole year. */
	public static final int SCENARIO_SOCCER = 12;
	public static final int SCENARIO_HALLOWEEN = 13;
	public static final int SCENARIO_WINTER = 14;
	private static final int[] SCENARIOS_OF_THE_YEAR = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 15 };
	/** Halloween lasts from 15 October to 7 November, winter all December and January. */
	private static final int HALLOWEEN_FIRST_DAY = 15;
	private static final int HALLOWEEN_LAST_DAY = 7;
	/** Each background row further back stands this part of the view-port's height higher. */
	private static final float BACKGROUND_ROW_RISE_PART = 0.03f;

	/** The haunted house of a Halloween pasture, which sends out the bats; null elsewhere. */
	public ItemDropper hauntedHouse;
	/** The pasture's scenario (the background's theme), kept for its whole life. */
	private int mScenario = 0;

	/**
	 * The pasture's scenario (the background's theme): 0 the field, 1 to 11 the other lands of
	 * the year, 12 the soccer stadium, 13 Halloween, 14 winter, 15 the street.
	 */
	public int getScenario() {
		return mScenario;
	}

	/**
	 * The scenario of a new pasture: the season's one while it lasts (the soccer championship,
	 * Halloween, winter), else a land of the whole year at random.
	 */
	private int chooseScenario() {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(System.currentTimeMillis());
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		if (levelControl.isEM2012(day, month, year)) {
			return SCENARIO_SOCCER;
		}
		if ((month == Calendar.OCTOBER && day >= HALLOWEEN_FIRST_DAY)
				|| (month == Calendar.NOVEMBER && day <= HALLOWEEN_LAST_DAY)) {
			return SCENARIO_HALLOWEEN;
		}
		if (month == Calendar.DECEMBER || month == Calendar.JANUARY) {
			return SCENARIO_WINTER;
		}
		return SCENARIOS_OF_THE_YEAR[random.nextInt(SCENARIOS_OF_THE_YEAR.length)];
	}

	/**
	 * Sets the scenario before anything of it is built or read: its background sheets are loaded
	 * (the scenery props of some lands use them too) and the item graphics follow it.
	 */
	private void setScenario(int scenario) {
		mScenario = scenario;
		TextureWatch.getInstance().load(getBackgroundTextures(scenario));
		itemFrameSupply.setScenario(scenario);
	}

	/** The TextureWatch group holding the background rows and specials of the scenario. */
	private static int getBackgroundTextures(int scenario) {
		switch (scenario) {
		case 1:
		case 4:
			return TextureWatch.ID_BACKGROUND_3;
		case 8:
		case 10:
			return TextureWatch.ID_BACKGROUND_4;
		case 11:
			return TextureWatch.ID_BACKGROUND_5;
		case SCENARIO_SOCCER:
			return TextureWatch.ID_BACKGROUND_6;
		case SCENARIO_HALLOWEEN:
			return TextureWatch.ID_BACKGROUND_7;
		case SCENARIO_WINTER:
			return TextureWatch.ID_BACKGROUND_8;
		case 15:
			return TextureWatch.ID_BACKGROUND_9;
		default:
			// 0, 6, 7, 9 (bg1 rows) and 2, 3, 5 (bg2 rows, in the same sheet)
			return TextureWatch.ID_BACKGROUND_1;
		}
	}

	/** The ambient loop (Sounds.LIST_AMBIENCE) of the scenario. */
	private static int getAmbientIndex(int scenario) {
		switch (scenario) {
		case 1:
		case 4:
			return Sounds.AMBIENCE_PLAINS;
		case 2:
		case 3:
		case 5:
			return Sounds.AMBIENCE_MOUNTAIN;
		case 8:
		case 10:
			return Sounds.AMBIENCE_JUNGLE;
		case SCENARIO_SOCCER:
			return Sounds.AMBIENCE_STADIUM;
		case SCENARIO_HALLOWEEN:
			return Sounds.AMBIENCE_HORROR;
		case SCENARIO_WINTER:
			return Sounds.AMBIENCE_WINTER;
		case 15:
			return Sounds.AMBIENCE_STREET;
		default:
			return Sounds.AMBIENCE_FIELD;
		}
	}

	/**
	 * The four background layers of a new pasture (front, middle and back row, and the sky), each
	 * laid out from its own seed; a save game keeps the seeds and lays them out the same again.
	 */
	private void spawnBackgrounds() {
		for (int type = BackgroundLayer.TYPE_FRONT; type <= BackgroundLayer.TYPE_SKY; type++) {
			BackgroundLayer layer = new BackgroundLayer(this, new CCTypes.ccColor3B(0, 0, 0));
			// The rows stand on the far edge of the pasture, the farther ones a little higher; the
			// sky layer places the moon on the screen itself.
			float y = type == BackgroundLayer.TYPE_SKY ? 0f
					: getPastureScreenHeight() + type * BACKGROUND_ROW_RISE_PART * mViewPortSize.height;
			layer.setDrawingY(y);
			layer.spawnType(type, mScenario, random.nextFloat(), random.nextInt());
			addChild(layer, getShadowLayerZ() - 1 - type);
			addPastureObject(layer);
		}
	}

	/** A background layer read from a save game (it has laid itself out and is in the scene). */
	public void onBackgroundRead(BackgroundLayer layer) {
		addPastureObject(layer);
	}

	/**
	 * The two goals of the soccer stadium, at the left and the right edge of the pasture, their
	 * front posts nearer than the middle (the back posts stand further back, ItemGoal): a ball or
	 * a rolling sheep that reaches the edge between them scores.
	 */
	private void spawnGoals() {
		float y = 0.3f * mPastureHeight;
		float inset = 0.5f * ItemGoal.GFX_WIDTH;
		spawnItem(inset, y, new ItemGoal(this, itemFrameSupply, ItemGoal.GOAL_LEFT));
		spawnItem(mPastureWidth - inset, y, new ItemGoal(this, itemFrameSupply, ItemGoal.GOAL_RIGHT));
	}

	/** The haunted house of a new Halloween pasture, at the back of the pasture's middle. */
	private void spawnHauntedHouse() {
		CGPoint p = new CGPoint();
		mMapGenerator.makeBestPropPoint((0.3f + 0.4f * random.nextFloat()) * mPastureWidth,
				0.85f * mPastureHeight, 60f, p);
		PropSprite sprite = new PropSprite(this);
		sprite.spawnAt(p.x, p.y, new ItemDropper(itemFrameSupply, sprite));
		addProp(sprite);
	}

	/**
	 * A bat flying out of the haunted house at the world point; it is on the pasture and grows
	 * out of the house on its way to where ItemDropper sends it (dragTo).
	 */
	public HalloweenBat spawnHalloweenBat(float x, float y) {
		HalloweenBat bat = new HalloweenBat(this, itemFrameSupply);
		bat.placeAt(x, y);
		addPastureObject(bat);
		return bat;
	}

	// ----------------------- sheep ------------------------- //

	/**
	 * Puts a new sheep of the type (0..7: +1 female, +2 adult, +4 black) on the pasture; it drops
	 * from the height above the ground when that is above 0.
	 */
	private Sheep addSheep(int type, float x, float y, float height) {
		Sheep sheep = new Sheep(new SheepGraphics(type), itemFrameSupply, this, type);
		sheep.init();
		sheep.spawnAt(x, y, height);
		addChild(sheep, -Math.round(sheep.getWorldPosition().y));
		mSheep.add(sheep);
		addPastureObject(sheep);
		sheepTracker.onSheepBorn();
		if (sheep.isBlack()) {
			// BlackSheepChallenge: a black sheep is seen
			challengeController.addSuccess(5);
		}
		return sheep;
	}

	/**
	 * A lamb is born at the world point (bought, won, or after a kiss). It drops from skyOffset
	 * above the ground; size is the size of the cloud it comes with (4, or 16 and more for the
	 * black storm cloud, CloudEntity's black birth): a storm cloud brings a black lamb, any cloud a
	 * ram or a ewe by chance.
	 */
	public void birthSheep(float x, float y, float skyOffset, int size) {
		int type = (random.nextBoolean() ? 1 : 0) + (size >= 16 ? 4 : 0);
		addSheep(type, x, y, skyOffset);
		spawnSimpleFx(x, y, skyOffset, false, 0, true, 1.0f);
		// NewSheepChallenge: one more new sheep
		challengeController.addSuccess(3);
	}

	/**
	 * The sheep leaves the pasture; when it died, its parts rise to the sky (Jumper) and then a
	 * tomb stone with its type, name and cause of death shows in its place.
	 */
	public void removeSheep(Sheep sheep, boolean tombStone) {
		mSheep.remove(sheep);
		removePastureObject(sheep);
		CGPoint p = sheep.getWorldPosition();
		if (tombStone) {
			ItemTombStone stone = new ItemTombStone(this, itemFrameSupply, sheep.getDeathReason(), sheep.getType(), sheep.getName());
			spawnItem(p.x, p.y, stone);
			Jumper jumper = new Jumper(sheep.getType(), this);
			jumper.spawnAt(p.x, p.y, sheep.getDirection(), stone.getSprite());
			addChild(jumper, -Math.round(p.y));
			addPastureObject(jumper);
		}
		sheep.removeFromParentAndCleanup(true);
	}

	/** A free name for a sheep of the gender (1 male, 2 female), from the name lists. */
	public String getRandomSheepName(int gender) {
		String[] names = gender == 2 ? constants.namesFemale : constants.namesMale;
		String name = names[random.nextInt(Constants.NUMBER_OF_NAMES)];
		// A few more draws avoid a name the flock already has.
		for (int i = 0; i < 10 && isSheepName(name); i++) {
			name = names[random.nextInt(Constants.NUMBER_OF_NAMES)];
		}
		return name;
	}

	private boolean isSheepName(String name) {
		for (Sheep sheep : mSheep) {
			if (name.equals(sheep.getName())) {
				return true;
			}
		}
		return false;
	}

	/** The wool shorn off a sheep puffs away. */
	public void addWoolNode(Sheep sheep) {
		CGPoint p = sheep.getWorldPosition();
		spawnSimpleFx(p.x, p.y, 30f, sheep.getDirection() == 1, 0, true, 1.0f);
	}

	/**
	 * A traded sheep: one of the new type stands where the old one stood, with its name, lifted
	 * by the height offset; the old one leaves.
	 */
	public Sheep spawnReplacement(Sheep old, int type, float heightOffset) {
		CGPoint p = old.getWorldPosition();
		// it drops from the height (Sheep.spawnAt: falling, state 5)
		Sheep sheep = addSheep(type, p.x, p.y, heightOffset);
		if (sheep.setName(old.getName())) {
			sheep.setNameVisible(old.isNameVisible());
		}
		removeSheep(old, false);
		return sheep;
	}

	/** A sheep comes back from its tomb stone, dropping from the height. */
	public Sheep resurrectSheep(int type, String name, float x, float y, float height) {
		Sheep sheep = addSheep(type, x, y, height);
		sheep.setName(name);
		return sheep;
	}

	/** The tomb stones on the pasture. */
	public ArrayList<ItemTombStone> getPastureTombstones() {
		ArrayList<ItemTombStone> stones = new ArrayList<ItemTombStone>();
		for (IPastureObject object : mPastureObjects) {
			if (object instanceof ItemSprite && ((ItemSprite) object).gameItem instanceof ItemTombStone) {
				stones.add((ItemTombStone) ((ItemSprite) object).gameItem);
			}
		}
		return stones;
	}

	public void removeTombStone(ItemTombStone stone) {
		ItemSprite sprite = stone.getSprite();
		removePastureObject(sprite);
		sprite.removeFromParentAndCleanup(true);
	}

	/** Puts the sheep back in the z order of their world y (nearer ones in front). */
	public void refreshLayers() {
		for (Sheep sheep : mSheep) {
			reorderChild(sheep, -Math.round(sheep.getWorldPosition().y));
		}
	}

	public MainGroup getMain() {
		return mMain;
	}

	public int getPastureId() {
		return mPastureId;
	}

	/** Unlocks a Google Play achievement (nothing happens while signed out). */
	public void unlockAchievement(String id) {
		mMain.googlePlusHelper.unlockAchievement(id);
	}

	/** Steps towards a Google Play achievement (nothing happens while signed out). */
	public void incrementAchievement(String id, int steps) {
		mMain.googlePlusHelper.incrementAchievement(id, steps);
	}

	/** Seconds played on this pasture, over all sessions. */
	public float getPlayTime() {
		return mRecord.mPlayTime;
	}

	// ----------------------- sizes ------------------------- //

	public CGSize getViewPortSize() {
		return mViewPortSize;
	}

	public float getPastureWidth() {
		return mPastureWidth;
	}

	public float getPastureHeight() {
		return mPastureHeight;
	}

	/** Screen y of the pasture's far edge. */
	public float getPastureScreenHeight() {
		return mPastureHeight;
	}

	public int getShadowLayerZ() {
		return SHADOW_LAYER_Z;
	}

	/** z of props that lie flat on the ground (puddles, wet patches): over the shadows, under all else. */
	public int getGroundLayerZ() {
		return SHADOW_LAYER_Z + 1;
	}

	/** Height of the ad banner over the top of the screen (0 while none is shown). */
	public float getAdHeight() {
		return mMain.getAdHeight();
	}

	/**
	 * Maps world to scene (screen) coordinates and back. Only x scrolls: the camera's centre x is
	 * kept where the view-port stays on the pasture.
	 */
	public class Camera {
		private float mCenterX;

		public float getCenterX() {
			return mCenterX;
		}

		public void setCenterX(float x) {
			float half = 0.5f * mViewPortSize.width;
			mCenterX = Math.max(half, Math.min(mPastureWidth - half, x));
		}

		public void worldToScene(float x, float y, CGPoint out) {
			out.set(x - mCenterX + 0.5f * mViewPortSize.width, y);
		}

		public void sceneToWorld(float x, float y, CGPoint out) {
			out.set(x + mCenterX - 0.5f * mViewPortSize.width, y);
		}
	}

	// ----------------------- pasture objects and saving ------------------------- //

	public ArrayList<IPastureObject> getPastureObjects() {
		return mPastureObjects;
	}

	public void addPastureObject(IPastureObject object) {
		if (!mPastureObjects.contains(object)) {
			mPastureObjects.add(object);
		}
	}

	public void removePastureObject(IPastureObject object) {
		mPastureObjects.remove(object);
	}

	// ----------------------- props ------------------------- //

	public MapGenerator getMapGenerator() {
		return mMapGenerator;
	}

	/**
	 * Puts a spawned prop on the pasture; it pops up.
	 */
	public void addProp(PropSprite sprite) {
		addChild(sprite, sprite.getDepth());
		addPastureObject(sprite);
		sprite.pop(true);
	}

	/**
	 * Registers the sprite of a bee hive. A new hive (id 0) gets the next free id; a loaded one
	 * keeps its id, and later ids come after it.
	 */
	public void addBeeHive(PropSprite sprite) {
		BeeHiveProp hive = (BeeHiveProp) sprite.prop;
		if (hive.getHiveId() <= 0) {
			hive.setHiveId(++mLastHiveId);
		} else if (hive.getHiveId() > mLastHiveId) {
			mLastHiveId = hive.getHiveId();
		}
		if (!mBeeHives.contains(sprite)) {
			mBeeHives.add(sprite);
		}
	}

	/**
	 * The sprite of the hive with the id, or null when that hive is no longer on the pasture.
	 */
	public PropSprite getBeeHiveById(int id) {
		for (int i = mBeeHives.size() - 1; i >= 0; i--) {
			PropSprite sprite = mBeeHives.get(i);
			if (sprite.parent() == null) {
				mBeeHives.remove(i);
			} else if (((BeeHiveProp) sprite.prop).getHiveId() == id) {
				return sprite;
			}
		}
		return null;
	}

	/**
	 * A new group of bees flying out of a hive at the world point.
	 */
	public HiveBees spawnHiveBees(float x, float y) {
		HiveBees bees = new HiveBees(this, itemFrameSupply);
		bees.spawnAt(x, y);
		addPastureObject(bees);
		return bees;
	}

	// ----------------------- items ------------------------- //

	/** Pull on things in the air (points a second, per second): thrown balls and sleds fall back. */
	public float getGravity() {
		return GRAVITY;
	}

	/** Places an item at the world point: its sprite is built and added to the pasture. */
	public void spawnItem(float x, float y, AbstractItem item) {
		new ItemSprite(this).spawnAt(x, y, item);
	}

	/** Whether an item of the type stands on the pasture. */
	public boolean itemSpriteExists(short type) {
		for (IPastureObject object : mPastureObjects) {
			if (object instanceof ItemSprite && ((ItemSprite) object).gameItem.getType() == type) {
				return true;
			}
		}
		return false;
	}

	// ----------------------- the sky ------------------------- //

	/** How much higher on the screen the sky is than the ground: a cloud over a sheep floats this high. */
	public float getSkyScreenOffsetY() {
		return SKY_OFFSET_PART * mViewPortSize.height;
	}

	/** Speed of the wind along x (points a second, positive to the right); the clouds drift with it. */
	public float getWindSpeed() {
		return mWindSpeed;
	}

	private float randomWind() {
		float speed = WIND_MIN + random.nextFloat() * (WIND_MAX - WIND_MIN);
		return random.nextBoolean() ? speed : -speed;
	}

	/**
	 * Puts a cloud of the level (the unit clouds merged in it) at the world point into the sky. A
	 * cloud that is not placed (a piece split off, one blown in) pulses, and its shadow fades in.
	 */
	public void addCloud(Cloud cloud, float x, float y, int level, boolean placed) {
		cloud.isPlaced = placed;
		cloud.initWith(x, y, level);
		addChild(cloud, -Math.round(y));
		cloud.updateZOrder();
		addPastureObject(cloud);
	}

	/**
	 * Takes a cloud out of the sky: merged into another one (gone false), or gone for good (blown
	 * off the pasture, shot down), after which the next cloud blows in soon.
	 */
	public void removeCloud(Cloud cloud, boolean gone) {
		generalTracker.removeCloudBySizeCategory(cloud.getSizeCategory());
		removePastureObject(cloud);
		cloud.removeFromParentAndCleanup(true);
		if (gone) {
			mCloudTime = Math.min(mCloudTime, 1f);
		}
	}

	/** The sunray nearest to the world point, or null when no sunray shines. */
	public Sunray getSunrayNearest(float x, float y) {
		Sunray nearest = null;
		float best = Float.MAX_VALUE;
		for (IPastureObject object : mPastureObjects) {
			if (object instanceof Sunray) {
				CGPoint p = ((Sunray) object).getWorldPosition();
				float d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
				if (d < best) {
					best = d;
					nearest = (Sunray) object;
				}
			}
		}
		return nearest;
	}

	/** A new pasture's sky: small clouds all over it. */
	private void startSky() {
		int units = 0;
		while (units < SKY_CLOUD_UNITS) {
			int level = 1 + random.nextInt(2);
			addCloud(new Cloud(this, mSkyFrameSupply), random.nextFloat() * mPastureWidth,
					random.nextFloat() * mPastureHeight, level, true);
			units += level;
		}
	}

	/**
	 * The weather of a frame: the wind turns now and then, clouds blow in from the windward edge
	 * while the sky holds few, a sunray breaks through now and then, and the clouds meet.
	 */
	private void updateSky(float dt) {
		mWindTime -= dt;
		if (mWindTime <= 0) {
			mWindTarget = randomWind();
			mWindTime = WIND_TIME_MIN + random.nextFloat() * WIND_TIME_VAR;
		}
		float step = WIND_CHANGE * dt;
		if (Math.abs(mWindTarget - mWindSpeed) <= step) {
			mWindSpeed = mWindTarget;
		} else {
			mWindSpeed += Math.signum(mWindTarget - mWindSpeed) * step;
		}

		mCloudTime -= dt;
		if (mCloudTime <= 0) {
			mCloudTime = CLOUD_REFILL_DELAY;
			int units = 0;
			for (IPastureObject object : mPastureObjects) {
				if (object instanceof Cloud) {
					units += ((Cloud) object).getLevel();
				}
			}
			if (units < SKY_CLOUD_UNITS) {
				// Just outside the pasture, inside the bounds where clouds are taken away.
				float x = mWindSpeed >= 0 ? -0.4f * mViewPortSize.width : mPastureWidth + 0.4f * mViewPortSize.width;
				addCloud(new Cloud(this, mSkyFrameSupply), x, random.nextFloat() * mPastureHeight, 1, false);
			}
		}

		mSunrayTime -= dt;
		if (mSunrayTime <= 0) {
			mSunrayTime = SUNRAY_DELAY_MIN + random.nextFloat() * SUNRAY_DELAY_VAR;
			if (getSunrayNearest(0, 0) == null) {
				Sunray sunray = new Sunray(this, mSkyFrameSupply);
				sunray.placeRing((0.1f + 0.8f * random.nextFloat()) * mPastureWidth,
						(0.2f + 0.6f * random.nextFloat()) * mPastureHeight,
						SUNRAY_LIFE_MIN + random.nextFloat() * SUNRAY_LIFE_VAR);
				addPastureObject(sunray);
			}
		}

		if (mFlash != null) {
			mFlashTime -= dt;
			if (mFlashTime <= 0) {
				mFlash.removeFromParentAndCleanup(true);
				mFlash = null;
			}
		}

		collisionCheckerSky.checkCollisions();
	}

	/** The white flash of a lightning strike in view. */
	public void flashScreen() {
		if (mFlash == null) {
			mFlash = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new CCTypes.ccColor4B(255, 255, 255, 160));
			addChild(mFlash, FLASH_Z);
		}
		mFlashTime = FLASH_DURATION;
	}

	// ----------------------- effects and happy points ------------------------- //

	/** The effect frames (fx sheet) by effect id. */
	public EffectFrames getFxFrameSupply() {
		return mFxFrameSupply;
	}

	/**
	 * Plays the effect animation fxId once at the world point, offset over the ground; front puts it
	 * just in front of the objects at its depth, else just behind.
	 */
	public void spawnSimpleFx(float x, float y, float offset, boolean flipped, int fxId, boolean front, float speed) {
		new PositionedSprite(this, fxId).spawn(x, y, offset, flipped, front, speed);
	}

	/**
	 * A happy point rising at the world point, height over the ground; tapped (or after a while) it
	 * bursts and is credited to the HUD.
	 */
	public void spawnHappyPointOnWorld(float x, float y, float height) {
		HappyPointFx point = new HappyPointFx(this, 1);
		point.spawn(x, y, height, false, true, 1f);
		addCollectible(point);
	}

	public void addCollectible(HappyPointFx point) {
		mCollectibles.add(point);
	}

	public void removeCollectible(HappyPointFx point) {
		mCollectibles.remove(point);
	}

	/** The happy points on the pasture waiting to be collected. */
	public ArrayList<HappyPointFx> getCollectibles() {
		return mCollectibles;
	}

	/**
	 * A new, empty object for a save key, which then reads its block; null for a key this build
	 * does not know (its block is skipped).
	 */
	public IPastureObject createProperInstance(int key) {
		switch (key) {
		case SaveGame.KEY_SCENE:
			return mRecord;
		case SaveGame.KEY_HAPPYPOINTS:
			return hud;
		case SaveGame.KEY_QUICKBAR:
			return qBar;
		case SaveGame.KEY_SHOPGUI:
			return shopGui;
		case SaveGame.KEY_SIGNS:
			return signManager;
		case SaveGame.KEY_CHALLENGE:
			return challengeController;
		case SaveGame.KEY_LEVELCONTROL:
			return levelControl;
		case SaveGame.KEY_PROP:
			return new PropSprite(this);
		case SaveGame.KEY_SHEEP: {
			// The sheep's mind (KEY_SHEEPMIND) is a block inside the sheep's own block.
			Sheep sheep = new Sheep(new SheepGraphics(0), itemFrameSupply, this, 0);
			mSheep.add(sheep);
			return sheep;
		}
		case SaveGame.KEY_SHEEP_TRACKER:
			return sheepTracker;
		case SaveGame.KEY_FLOCK_PERMISSIONS:
			return flockPermissions;
		case SaveGame.KEY_CLOUD:
			return new Cloud(this, mSkyFrameSupply);
		case SaveGame.KEY_SUNRAY:
			return new Sunray(this, mSkyFrameSupply);
		case SaveGame.KEY_BREEDSHEEP:
			return new CloudEntity(this, mFxFrameSupply);
		case SaveGame.KEY_DYINGSHEEP:
			return new Jumper(0, this);
		case SaveGame.KEY_ITEM:
			return new ItemSprite(this);
		case SaveGame.KEY_BEES:
			return new HiveBees(this, itemFrameSupply);
		case SaveGame.KEY_BACKGROUND:
			return new BackgroundLayer(this, new CCTypes.ccColor3B(0, 0, 0));
		case SaveGame.KEY_PLANE:
			return new Plane(this);
		case SaveGame.KEY_HALLOWEEN_BAT:
			return new HalloweenBat(this, itemFrameSupply);
		default:
			return null;
		}
	}

	/** The save game of this pasture: the scene's record first, then its objects. */
	public byte[] writeSaveGame() {
		ArrayList<IPastureObject> objects = new ArrayList<IPastureObject>();
		objects.add(mRecord);
		objects.add(hud);
		objects.add(qBar);
		objects.add(shopGui);
		objects.add(signManager);
		objects.add(challengeController);
		objects.add(levelControl);
		objects.add(sheepTracker);
		objects.add(flockPermissions);
		objects.addAll(mPastureObjects);
		return new SaveGame().write(this, objects);
	}

	public void readSaveGame(byte[] data) throws IOException {
		ArrayList<IPastureObject> objects = new ArrayList<IPastureObject>();
		new SaveGame().read(data, this, objects);
		for (IPastureObject object : objects) {
			if (object != mRecord && object != hud && object != qBar && object != shopGui
					&& object != signManager && object != challengeController && object != levelControl
					&& object != sheepTracker && object != flockPermissions) {
				addPastureObject(object);
			}
		}
		// The goals are not saved (ItemGoal type -1): the stadium builds them anew.
		if (mScenario == SCENARIO_SOCCER) {
			spawnGoals();
		}
	}

	/**
	 * The scene's own block: the camera, the pasture's seed, the time played and the scenario.
	 */
	private class SceneRecord implements IPastureObject {
		int mSeed;
		float mPlayTime;

		@Override
		public int getSaveKey() {
			return SaveGame.KEY_SCENE;
		}

		@Override
		public void write(DataOutputStream stream) throws IOException {
			stream.writeInt(mSeed);
			stream.writeFloat(mPlayTime);
			stream.writeFloat(camera.getCenterX());
			stream.writeInt(mScenario);
		}

		@Override
		public boolean read(DataInputStream stream) throws IOException {
			mSeed = stream.readInt();
			mPlayTime = stream.readFloat();
			camera.setCenterX(stream.readFloat());
			// Read first of all blocks: the backgrounds and props that follow need its sheets.
			setScenario(stream.readInt());
			return true;
		}

		@Override
		public CGPoint getScreenPosition() {
			return position;
		}

		@Override
		public CGSize getSizeOnScreen() {
			return mViewPortSize;
		}

		@Override
		public void forcePositionUpdate() {
		}
	}

	/**
	 * Shows a popup over the pasture, which stands still until the popup is closed.
	 */
	public void showPopup(Popup popup) {
		popup.init();
		CCDirector.sharedDirector().pushScene(new PopupScene(this, popup));
	}

	// ----------------------- life cycle and update ------------------------- //

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, TOUCH_PRIORITY, true);
		scheduleUpdate();
		Sounds.getInstance().setAmbientIndex(getAmbientIndex(mScenario));
		Sounds.getInstance().startAmbient();
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();
		mScrollTouch = null;
		if (mTouchedObject != null) {
			mTouchedObject.onTouchRelease();
			mTouchedObject = null;
		}
		Sounds.getInstance().stopAmbient();
		super.onExit();
	}

	@Override
	public void update(float dt) {
		mRecord.mPlayTime += dt;
		collisionCheckerGround.checkCollisions();
		updateSky(dt);
		for (IPastureObject object : new ArrayList<IPastureObject>(mPastureObjects)) {
			object.forcePositionUpdate();
		}
		if (mAdController != null) {
			mAdController.update(dt);
		}
		Sounds.getInstance().updateSounds();
	}

	// ----------------------- touches and keys ------------------------- //

	/**
	 * A finger that nothing else took goes to the pasture object (cloud, sheep, prop) that rates
	 * the touch best and takes it; else it scrolls the pasture.
	 */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (mScrollTouch != null) {
			return false;
		}
		mScrollTouch = touch;
		mTouchLast.set(CCDirector.sharedDirector().convertToGL(touch.locationInView()));
		mTouchedObject = null;
		float best = Float.POSITIVE_INFINITY;
		for (IPastureObject object : mPastureObjects) {
			if (object instanceof IInteractiveObject) {
				float rating = ((IInteractiveObject) object).getTouchRating(mTouchLast.x, mTouchLast.y);
				if (rating < best) {
					best = rating;
					mTouchedObject = (IInteractiveObject) object;
				}
			}
		}
		if (mTouchedObject != null && !mTouchedObject.onTouchTap(mTouchLast.x, mTouchLast.y)) {
			mTouchedObject = null;
		}
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		if (touch == mScrollTouch) {
			CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
			if (mTouchedObject != null) {
				mTouchedObject.onTouchDragBy(p.x - mTouchLast.x, p.y - mTouchLast.y);
			} else {
				camera.setCenterX(camera.getCenterX() - (p.x - mTouchLast.x));
			}
			mTouchLast.set(p);
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (touch == mScrollTouch) {
			mScrollTouch = null;
			if (mTouchedObject != null) {
				mTouchedObject.onTouchRelease();
				mTouchedObject = null;
			}
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		ccTouchEnded(touch);
	}

	/**
	 * Back and Menu pause the game.
	 */
	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			openPauseScreen();
		}
	}

	public void openPauseScreen() {
		GamePauseScreen screen = new GamePauseScreen(mMain, this, MenuGraphics.getInstance(), constants, "");
		screen.init();
		CCDirector.sharedDirector().pushScene(screen);
	}
}
