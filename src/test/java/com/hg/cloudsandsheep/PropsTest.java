package com.hg.cloudsandsheep;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.props.GrassProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.player.PopupScene;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class PropsTest {

	private final GameDriver mGame = new GameDriver();

	@After
	public void stop() {
		mGame.stop();
	}

	private PastureScene enterPasture() {
		mGame.start().waitSeconds(2).tap("Start").waitSeconds(4);
		PastureScene scene = mGame.activity().getPastureScene();
		scene.signManager.skipTutorial();
		while (mGame.runningScene() instanceof PopupScene) {
			mGame.key(KeyEvent.KEYCODE_BACK).waitSeconds(1);
		}
		assertTrue(mGame.runningScene() == scene);
		return scene;
	}

	static Object st(Sheep s) {
		try {
			java.lang.reflect.Field f = Sheep.class.getDeclaredField("state");
			f.setAccessible(true);
			java.lang.reflect.Field g = Sheep.class.getDeclaredField("renderPosition");
			g.setAccessible(true);
			return f.get(s) + " tgt " + g.get(s);
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Test
	public void explore() {
		PastureScene scene = enterPasture();
		Sheep sheep = scene.mSheep.get(0);
		com.hg.cloudsandsheep.shop.ShopItem cake = com.hg.cloudsandsheep.shop.ItemContainer.getInstance().getItemById(46);
		System.out.println("cake item " + cake + " sheep " + sheep.getWorldPosition() + " state " + st(sheep));
		System.out.println("placed " + cake.targetSheep(scene, scene.itemFrameSupply, sheep));
		PropSprite sprite = null;
		for (IPastureObject o : scene.getPastureObjects()) {
			if (o instanceof PropSprite && ((PropSprite) o).prop instanceof com.hg.cloudsandsheep.objects.props.SurpriseCakeProp) {
				sprite = (PropSprite) o;
			}
		}
		com.hg.cloudsandsheep.objects.props.SurpriseCakeProp c = (com.hg.cloudsandsheep.objects.props.SurpriseCakeProp) sprite.prop;
		mGame.waitSeconds(1);
		System.out.println("cake at " + sprite.getWorldPosition() + " screen " + sprite.getScreenPosition() + " hidden " + c.getSheep() + " sheep parent " + sheep.parent() + " state " + st(sheep));
		System.out.print(mGame.dump());
		float x = sprite.getScreenPosition().x;
		float y = 480 - (sprite.getScreenPosition().y + 25);
		mGame.tap(x, y);
		for (int i = 0; i < 6; i++) {
			mGame.waitSeconds(0.5f);
			System.out.println(i + ": hidden " + c.getSheep() + " edible " + c.isEdible() + " sheep parent " + sheep.parent() + " state " + st(sheep) + " pos " + sheep.getWorldPosition() + " visible " + sheep.visible());
		}
	}
}
