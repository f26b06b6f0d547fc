package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.player.signs.Sign;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.QuickslotItem;
import com.hg.cloudsandsheep.shop.ShopItem;
import com.hg.cloudsandsheep.sound.SoundPlayerMedia;
import com.hg.cloudsandsheep.sound.Sounds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import app.config.ShopTutorialScene;

/**
 * The HUD, happy points, the shop and the quick bar, played from the launcher: the shop button
 * opens the shop, a tap picks an item and a second tap takes it into the quick bar, and an item
 * is dragged out of the bar's first slot onto a sheep or the pasture, which pays for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class ShopTest {

	private static final float SHOP_BUTTON_X = 764, SHOP_BUTTON_Y = 32;
	private static final float SLOT_0_X = 771, SLOT_0_Y = 93;
	private static final int NEW_SHEEP = 18, INJECTION = 15, COFFEE = 10, TRADE_SHEEP = 26, BRANDING_IRON = 7,
			TORNADO = 42, GOBLET = 33, ICE_CUBES = 45, HOT_WATER_BOTTLE = 43, SCISSORS = 32;

	private GameDriver mGame;
	private PastureScene mPasture;

	@Before
	public void startPasture() {
		mGame = new GameDriver().start().waitSeconds(2);
		mGame.tap("Start").waitSeconds(5).closePopups();
		mPasture = mGame.activity().getPastureScene();
	}

	@After
	public void stop() {
		mGame.stop();
	}

	private static ShopItem item(int id) {
		return ItemContainer.getInstance().getItemById(id);
	}

	/** Unlocks an item that no shop rule unlocks (a slot-machine prize): state set-up. */
	private static void unlock(int id) throws Exception {
		Field available = ShopItem.class.getDeclaredField("mAvailable");
		available.setAccessible(true);
		available.setBoolean(item(id), true);
	}

	private String pointsShown() {
		for (GameDriver.Item item : mGame.items()) {
			if (item.node instanceof LabelTTF && item.top < 40 && item.left > 40 && item.left < 70) {
				return item.what;
			}
		}
		return null;
	}

	/** Taps the shop cell showing the frame (the shop lies left of the quick bar). */
	private void tapShopCell(String frame) {
		for (GameDriver.Item item : mGame.items()) {
			if (frame.equals(item.what) && item.left < 700 && item.top < 300) {
				mGame.tap(item.centerX(), item.centerY());
				return;
			}
		}
		throw new AssertionError("no shop cell shows " + frame);
	}

	/** Drags the shop's item out of the quick bar's first slot to a world point. */
	private void dragFromBarTo(float worldX, float worldY) {
		CGPoint p = new CGPoint();
		mPasture.camera.worldToScene(worldX, worldY, p);
		mGame.drag(SLOT_0_X, SLOT_0_Y, p.x, mPasture.getViewPortSize().height - p.y, 1f);
	}

	private void useFromBar(int id, float worldX, float worldY) {
		// a sign that came up meanwhile stops the pasture and takes the touches
		mGame.closePopups();
		mPasture.qBar.setShopAccessItem(item(id));
		dragFromBarTo(worldX, worldY);
	}

	/** A free spot of the pasture in the middle of the view. */
	private CGPoint freeSpot(float dx) {
		CGPoint p = new CGPoint();
		mPasture.getMapGenerator().makeBestPropPoint(mPasture.camera.getCenterX() + dx,
				0.4f * mPasture.getPastureHeight(), 70f, p);
		return p;
	}

	private Sheep sheepOnScreen() {
		mPasture.camera.setCenterX(mPasture.mSheep.get(0).getWorldPosition().x);
		mGame.frames(2);
		return mPasture.mSheep.get(0);
	}

	/** Drags the shop's item out of the quick bar's first slot onto the sheep's touch anchor. */
	private void useOnSheep(int id, Sheep sheep) {
		useOnSheep(id, sheep, false);
	}

	/** The same, or with the item taken in hand (as the shop hands it) a tap on the sheep. */
	private void useOnSheep(int id, Sheep sheep, boolean tapInHand) {
		mPasture.qBar.setShopAccessItem(item(id));
		if (tapInHand) {
			mPasture.qBar.selectSlot(0);
		}
		int points = mPasture.hud.getHappyPoints();
		// as a player would, tries again when the sheep moved away from under the finger or was
		// busy (a sheep that may not be highlighted takes no item)
		for (int attempt = 0; attempt < 3 && mPasture.hud.getHappyPoints() == points; attempt++) {
			mGame.closePopups();
			for (int i = 0; i < 120 && !sheep.highlightAllowed(); i++) {
				mGame.frames(1);
			}
			CGPoint p = sheep.getScreenPosition();
			float y = p.y + sheep.getSizeOnScreen().height * sheep.getTouchAnchorY();
			if (tapInHand) {
				mGame.tap(p.x, mPasture.getViewPortSize().height - y);
			} else {
				mGame.drag(SLOT_0_X, SLOT_0_Y, p.x, mPasture.getViewPortSize().height - y, 0.1f);
			}
		}
	}

	private static int[] quickBarIds(PastureScene pasture) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		pasture.qBar.write(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		int[] ids = new int[in.readInt()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = in.readInt();
		}
		return ids;
	}

	// ----------------------- the jobs ------------------------- //

	@Test
	public void happyPointsAreShownAndCountUpToWhatTheGameGives() {
		assertEquals("0", pointsShown());
		mPasture.hud.addHappyPoints(40);
		mGame.frames(6);
		int shown = Integer.parseInt(pointsShown());
		assertTrue("counting: " + shown, shown > 0 && shown < 40);
		// a sign popup stops the pasture (and its hud) until it is closed
		mGame.waitSeconds(2).closePopups().waitSeconds(1);
		assertEquals("40", pointsShown());
		assertEquals(40, mPasture.hud.getHappyPoints());
	}

	@Test
	public void shopOpensPagesItsCategoriesAndTakesAnItemThePlayerCanPay() {
		mPasture.hud.addHappyPoints(5);
		mGame.tap(SHOP_BUTTON_X, SHOP_BUTTON_Y).waitSeconds(1);
		assertTrue(mGame.runningScene() instanceof ShopTutorialScene);
		mGame.tap(86, 242).waitSeconds(0.5f);
		assertNotNull(mGame.find("shop1_grassseeds.png"));
		mGame.tap(86, 296).waitSeconds(0.5f);
		assertNotNull(mGame.find("shop1_tornado.png"));
		mGame.tap(86, 188).waitSeconds(0.5f);
		// injection costs 6 of the 5 points: refused, the shop stays open
		tapShopCell("shop1_injection.png");
		tapShopCell("shop1_injection.png");
		mGame.waitSeconds(0.5f);
		assertTrue(mGame.runningScene() instanceof ShopTutorialScene);
		// coffee costs 3: taken into the quick bar, in hand, and the shop closes
		tapShopCell("shop1_coffee.png");
		tapShopCell("shop1_coffee.png");
		mGame.waitSeconds(1);
		assertSame(mPasture, mGame.runningScene());
		assertSame(item(COFFEE), mPasture.qBar.getShopAccessItem());
		assertEquals(0, mPasture.qBar.getSelectedIndex());
		assertEquals("paid when used", 5, mPasture.hud.getHappyPoints());
	}

	@Test
	public void boughtItemsAreUsedOnTheAreaAndOnASheep() throws Exception {
		mPasture.hud.addHappyPoints(30);
		int flock = mPasture.mSheep.size();
		CGPoint spot = freeSpot(0);
		int points = 30 - item(NEW_SHEEP).getPrice();
		useFromBar(NEW_SHEEP, spot.x, spot.y);
		mGame.waitSeconds(1).closePopups();
		assertEquals(flock + 1, mPasture.mSheep.size());
		assertEquals(points, mPasture.hud.getHappyPoints());

		Sheep sheep = sheepOnScreen();
		useOnSheep(COFFEE, sheep);
		mGame.waitSeconds(0.5f);
		points -= item(COFFEE).getPrice();
		assertEquals(points, mPasture.hud.getHappyPoints());
		assertEquals(COFFEE, quickBarIds(mPasture)[1]);
		// the next item in hand is the one a tap on a sheep uses and pays
		useOnSheep(INJECTION, sheep, true);
		mGame.waitSeconds(0.5f);
		assertEquals(points - item(INJECTION).getPrice(), mPasture.hud.getHappyPoints());
	}

	@Test
	public void itemPacksReachTheirEffects() throws Exception {
		mPasture.hud.addHappyPoints(500);
		// tornado (pack 4) and goblet of life (pack 2) run as the scene's action 99
		CGPoint spot = freeSpot(-100);
		useFromBar(TORNADO, spot.x, spot.y);
		assertNotNull(mPasture.getActionByTag(99));
		mGame.waitSeconds(4);
		assertNull(mPasture.getActionByTag(99));
		unlock(GOBLET);
		useFromBar(GOBLET, spot.x, spot.y);
		assertNotNull(mPasture.getActionByTag(99));
		mGame.waitSeconds(1).closePopups();

		// trade sheep (pack 0): the sheep is lifted and replaced by a grown-up of the other sex
		Sheep sheep = sheepOnScreen();
		int gender = sheep.getGender();
		useOnSheep(TRADE_SHEEP, sheep);
		// the volume changes while the trade's sound plays
		mGame.menu("Volume").type("50").dialogButton("positive");
		assertEquals(50, Sounds.getInstance().getSliderValue());
		for (int i = 0; i < 8; i++) {
			mGame.closePopups();
		}
		assertFalse(mPasture.mSheep.contains(sheep));
		assertTrue(mPasture.mSheep.get(mPasture.mSheep.size() - 1).getGender() != gender);

		// ice cubes (pack 4) cool a sheep
		unlock(ICE_CUBES);
		sheep = sheepOnScreen();
		int points = mPasture.hud.getHappyPoints();
		useOnSheep(ICE_CUBES, sheep);
		assertEquals(points - item(ICE_CUBES).getPrice(), mPasture.hud.getHappyPoints());
		assertEquals(ICE_CUBES, quickBarIds(mPasture)[1]);
	}

	@Test
	public void brandingIronNamesASheepThroughTheDialogAndAnEmptyNameClearsIt() throws Exception {
		mPasture.hud.addHappyPoints(10);
		// the branding iron comes with the fifth challenge done
		Field done = mPasture.challengeController.getClass().getDeclaredField("mCompletedCount");
		done.setAccessible(true);
		done.setInt(mPasture.challengeController, 5);
		Sheep sheep = sheepOnScreen();
		useOnSheep(BRANDING_IRON, sheep);
		assertEquals(9, mPasture.hud.getHappyPoints());
		assertNotNull(mGame.dialog());
		mGame.type("  Bertha ").dialogButton("positive").waitSeconds(0.5f);
		assertEquals("Bertha", sheep.getName());
		assertTrue(sheep.isNameVisible());
		assertEquals(9, mPasture.hud.getHappyPoints());

		useOnSheep(BRANDING_IRON, sheep);
		mGame.type("   ").dialogButton("positive").waitSeconds(0.5f);
		assertEquals("", sheep.getName());
		assertFalse(sheep.isNameVisible());

		// Back gives the price back
		useOnSheep(BRANDING_IRON, sheep);
		mGame.dialogButton("negative").waitSeconds(0.5f);
		assertEquals(8, mPasture.hud.getHappyPoints());
	}

	@Test
	public void happyPointsAndTheQuickBarSurviveSaveAndResume() throws Exception {
		mPasture.hud.addHappyPoints(50);
		CGPoint spot = freeSpot(0);
		useFromBar(NEW_SHEEP, spot.x, spot.y);
		useOnSheep(TRADE_SHEEP, sheepOnScreen());
		mPasture.qBar.setShopAccessItem(item(INJECTION));
		mGame.waitSeconds(0.5f);
		int points = mPasture.hud.getHappyPoints();
		int[] bar = quickBarIds(mPasture);

		// the game ends while the trade's sound plays: its sounds end with it
		mGame.restart();
		for (Object sound : (List<?>) GameDriver.field(Sounds.getInstance(), "mSounds")) {
			assertNull(((SoundPlayerMedia) sound).getSoundObject());
		}
		mGame.waitSeconds(2);
		mGame.tap("Start").waitSeconds(1).tap(130, 200).waitSeconds(5).closePopups();
		PastureScene resumed = mGame.activity().getPastureScene();
		assertEquals(points, resumed.hud.getHappyPoints());
		assertEquals(Integer.toString(points), pointsShown());
		assertArrayEquals(bar, quickBarIds(resumed));
		assertEquals(INJECTION, bar[0]);
		assertEquals(TRADE_SHEEP, bar[1]);
		assertEquals(NEW_SHEEP, bar[2]);
	}

	private static void assertArrayEquals(int[] expected, int[] actual) {
		assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(actual));
	}

	// ----------------------- the rules ------------------------- //

	@Test
	public void anItemIsRefusedWhenTooDearOrLockedAndPaidOnceWhenItTakes() {
		CGPoint spot = freeSpot(0);
		QuickslotItem newSheep = new QuickslotItem(mPasture.qBar, item(NEW_SHEEP));
		mPasture.hud.addHappyPoints(item(NEW_SHEEP).getPrice() - 1);
		int flock = mPasture.mSheep.size();
		assertFalse(newSheep.targetOnArea(spot));
		assertEquals(flock, mPasture.mSheep.size());

		mPasture.hud.addHappyPoints(100);
		assertFalse(item(HOT_WATER_BOTTLE).isAvailable());
		int points = mPasture.hud.getHappyPoints();
		assertFalse(new QuickslotItem(mPasture.qBar, item(HOT_WATER_BOTTLE)).targetOnSheep(mPasture.mSheep.get(0)));
		assertEquals(points, mPasture.hud.getHappyPoints());

		int price = item(NEW_SHEEP).getPrice();
		assertTrue(newSheep.targetOnArea(spot));
		assertEquals(points - price, mPasture.hud.getHappyPoints());
		assertEquals(flock + 1, mPasture.mSheep.size());
	}

	@Test
	public void happyPointsNeverGoBelowZero() {
		mPasture.hud.addHappyPoints(3);
		mPasture.hud.subtractHappyPoints(5);
		assertEquals(0, mPasture.hud.getHappyPoints());
	}

	@Test
	public void usedItemsGoFirstInTheQuickBarOnceEachAndTheBarReadsBack() throws Exception {
		mPasture.hud.addHappyPoints(500);
		CGPoint spot = freeSpot(0);
		new QuickslotItem(mPasture.qBar, item(NEW_SHEEP)).targetOnArea(spot);
		new QuickslotItem(mPasture.qBar, item(TORNADO)).targetOnArea(spot);
		new QuickslotItem(mPasture.qBar, item(NEW_SHEEP)).targetOnArea(spot);
		int[] bar = quickBarIds(mPasture);
		assertEquals(5, bar.length);
		assertEquals(NEW_SHEEP, bar[1]);
		assertEquals(TORNADO, bar[2]);
		assertEquals(-1, bar[3]);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		mPasture.qBar.write(new DataOutputStream(bytes));
		mPasture.qBar.setShopAccessItem(item(COFFEE));
		mPasture.qBar.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertArrayEquals(bar, quickBarIds(mPasture));
	}

	@Test
	public void theScissorsComeWithTheShearingHint() {
		Sign shearing = mPasture.signManager.getSign(SignManager.SIGN_SHEARING);
		item(SCISSORS).onChange(mPasture);
		assertEquals(shearing.getState() != Sign.STATE_LOCKED, item(SCISSORS).isAvailable());
		mPasture.signManager.unlockSign(SignManager.SIGN_SHEARING);
		item(SCISSORS).onChange(mPasture);
		assertTrue(item(SCISSORS).isAvailable());
	}
}
