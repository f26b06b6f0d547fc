package com.hg.cloudsandsheep;

import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class ProgressTest {

	private GameDriver mGame;

	@Before
	public void start() {
		mGame = new GameDriver().start().waitSeconds(2);
	}

	@After
	public void stop() {
		mGame.stop();
	}

	private void show(String what) {
		System.out.println("==== " + what);
		for (String line : mGame.dump().split("\n")) {
			if (!line.matches(".*(PropSprite|\"(bg|grass|flower|stone|stump|mushroom|shadow|sheep_|cloud|train|water|log_|airplane|shop_icontag)).*")) {
				System.out.println(line);
			}
		}
	}

	@Test
	public void explore() {
		mGame.tap("Start").waitSeconds(6);
		mGame.tap(400, 240).waitSeconds(2);
		mGame.tap(400, 240).waitSeconds(2);
		PastureScene pasture = mGame.activity().getPastureScene();
		pasture.hud.addHappyPoints(20);
		mGame.waitSeconds(1);
		show("pasture");
		mGame.tap("bar_shopicon1.png").waitSeconds(2);
		show("shop");
	}
}
