/*
 * Holds a rainbow over an invisible empty sprite of zero size, so only the child shows. While the
 * node is in a running scene, each update counts the timer down and steps the phase machine,
 * changing the child's opacity and visibility. The hidden and shown lengths come from the scene's
 * random generator.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;

import com.hg.cloudsandsheep.scenes.PastureScene;

public class Rainbow extends CCSprite {

	private PastureScene scene;
	/**
	 * Starting in phase 0 with 30 s, the rainbow shows fully for 30 s before the first fade-out.
	 */
	private float timer = 30f;
	private int phase = 0;
	private CCSprite rainbow;
	
	
	public Rainbow(PastureScene s) {
		this.scene = s;
		this.initWithSpriteFrameName("empty.png");
		this.setAnchorPoint(0, 0);
		this.setContentSize(0, 0);
		rainbow = CCSprite.spriteWithSpriteFrameName("bg5_l3_rainbow.png");
		rainbow.setAnchorPoint(0, 0);
		this.addChild(rainbow);
	}
	

	@Override
	public void onEnter() {
		super.onEnter();
		// Updates run only between enter and exit, so the timer and phase hold still while the
		// node is off stage.
		this.scheduleUpdate();
	}

	@Override
	public void onExit() {
		this.unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void update(float delta) {
		
		timer -= delta;
		// Phases are shown (0), fade out over 6 s (2), hidden for 10–20 s (3), fade in over 6 s
		// (1), then shown for 30–45 s. Halfway through the fade-in, opacity is round(0.5 × 255) =
		// 128.
		switch (phase) {
		case 0: 
			if (timer < 0) {
				timer = 6f;
				phase = 2;
				rainbow.setOpacity(255);
			}
			break;
		case 1:
			if (timer < 0) {
				timer = scene.random.nextFloat() * 15 + 30;
				phase = 0;
				rainbow.setOpacity(255);
			}
			else {
				int opacity = Math.round((1 - timer / 6f) * 255);
				rainbow.setOpacity(opacity);
			}
			break;
		case 2:
			if (timer < 0) {
				timer = scene.random.nextFloat() * 10 + 10;
				phase = 3;
				rainbow.setOpacity(255);
				rainbow.setVisible(false);
			}
			else {
				int opacity = Math.round(255 * timer / 6f );
				rainbow.setOpacity(opacity);
			}
			break;
		case 3:
			if (timer < 0) {
				timer = 6f;
				phase = 1;
				rainbow.setOpacity(0);
				rainbow.setVisible(true);
			}
			break;
		}
		
		
	}

	
}
