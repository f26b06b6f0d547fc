package com.hg.cloudsandsheep;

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

	@Test
	public void a() {
		mGame.tap("Start").waitSeconds(6);
	}

	@Test
	public void b() {
		mGame.tap("Start").waitSeconds(6);
	}

	@Test
	public void c() {
		mGame.tap("Start").waitSeconds(26);
	}
}
