/*
 * Animates ice cubes falling past a base sprite on the target node. startWithTarget adds a layer
 * holding the base sprite. Each step then spawns cubes at random short intervals, moves them down,
 * shatters those past a height limit and advances the base's stage. Elapsed time drives the stage,
 * which picks where cubes spawn and how often, swaps the base's frame with a small pop at 0.52 s
 * and 1.04 s, and after 1.56 s shrinks the base to nothing. The action is done once that shrink
 * has finished.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCJumpBy;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;
import java.util.Random;

public class ActionIceCubes extends CCAction {
	int stage = -1;
	boolean finished = false;
	Random random = new Random();
	float spawnTimer = 0;
	float spawnInterval = 0;
	
	float elapsed = 0;
	
	CCNode layer = null;
	ArrayList<CCSprite> cubes = null;
	
	CCSprite baseSprite = null;
	
	/**
	 * Shatter heights by cube x band: below 10, below 40, and the rest, as picked in isBelowLimit.
	 */
	float[] yLimits =  {60,60, 40};
	
	private void shatterCube(CCSprite c) {
		
		CCAction move = CCSequence.actions(
				CCJumpBy.actionWithDuration(CCJumpBy.class, 0.3f, -50 + random.nextFloat() * 100f, 30f * random.nextFloat(), 20f * random.nextFloat(), 1),
				CCFadeOut.actionWithDuration(CCFadeOut.class, 0.1f) );
		// Spins 360 to 1080 degrees in 0.4 s while the jump and then the fade run alongside.
		c.runAction(CCRotateBy.actionWithDuration(CCRotateBy.class, 0.4f, 360 + random.nextFloat() * 720f));
		c.runAction(move);
		// Once out of the list, updateCubes no longer moves it; the sprite stays on the layer,
		// faded out.
		cubes.remove(c);
		
	}
	private void spawnCube() {
		
		// Picks one of icecube_01.png to icecube_07.png at random.
		CCSprite sprite = CCSprite.spriteWithSpriteFrameName("icecube_0"+(1+this.random.nextInt(7))+".png");
		float xOfs = Float.POSITIVE_INFINITY;
		
		if( cubes == null ) {
			cubes = new ArrayList<CCSprite>();
		}
		
		switch(stage) {
		case 0:
			xOfs =  random.nextFloat() * 60;						
			break;
		case 1:
		{
			xOfs =  10 + random.nextFloat() * 45;
		}
		break;
		case 2:
			xOfs =  20 + random.nextFloat() * 30;
			break;
			
			
		}
		
		
		// The base's x is 34 + width/2, so a cube's x works out to 34 + xOfs: 34 to 94 in stage 0,
		// 44 to 89 in stage 1, 54 to 84 in stage 2. Cubes start at the base's y.
		sprite.setPosition(baseSprite.position.x - baseSprite.contentSize().width/2 + xOfs, baseSprite.position.y + 0);
		cubes.add(sprite);
		
		layer.addChild(sprite);
		
	}
	
	private void updateCubes(float dt) {
		
		float speed = 250f;
		
		// i-- revisits this index, since shatterCube has removed the current cube from the list.
		for( int i = 0; i < cubes.size(); i++) {
			CCSprite sprite = cubes.get(i);
			sprite.setPosition(sprite.position.x, sprite.position.y - speed * dt);
			
			if( isBelowLimit(sprite.position) ) {
				shatterCube(sprite);
				i--;
			}
			
		}
		
	}
	
	private void updateStage() {
		
		CCActionInterval action = null;
		// Each frame change happens once, inside its time window: pop to 1.2, swap the frame for
		// 0.13 s, back to 1, 0.39 s in all.
		if( stage == 0 && elapsed > 0.52f && elapsed < 1.04f) {
			stage = 1;
			
			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();			
			frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("icecubes_02.png"));
			CCAnimate anim = CCAnimate.actionWithAnimation(CCAnimate.class,  CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.13f), false);
			action = CCSequence.actions(
					CCScaleTo.actionWithDuration(CCScaleTo.class, 0.13f, 1.2f),  
					anim, 
					CCScaleTo.actionWithDuration(CCScaleTo.class, 0.13f, 1));
			
			
			
		} else if( stage == 1 && elapsed > 1.04f && elapsed < 1.56f) {
			stage = 2;
			
			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();			
			frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("icecubes_03.png"));
			CCAnimate anim = CCAnimate.actionWithAnimation(CCAnimate.class,  CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.13f), false);
			action = CCSequence.actions(
					CCScaleTo.actionWithDuration(CCScaleTo.class, 0.13f, 1.2f),  
					anim, 
					CCScaleTo.actionWithDuration(CCScaleTo.class, 0.13f, 1));

		
		} else if( stage == 2 && elapsed > (1.56f)) {
			stage = 3;
			
			// Final pop: up to 1.2, then down to 0, 0.26 s in all.
			action = CCSequence.actions(
					CCScaleTo.actionWithDuration(CCScaleTo.class, 0.13f, 1.2f),  					
					CCScaleTo.actionWithDuration(CCScaleTo.class, 0.13f, 0));

			
		} else {
			// The action is done once the last stage's shrink is over.
			finished = stage == 3 && baseSprite.numberOfRunningActions() == 0;
			return;
		}
		
		baseSprite.runAction(action);
		
		
	}
	
	
	
	private boolean isBelowLimit(CGGeometry.CGPoint pos) {
		
		int n = 2;
		
		if( pos.x < 10 )
			n = 0;
		else if( pos.x < 40)
			n = 1;
		
		
		
		// Example: a cube at x 64 falls in band 2 and shatters once its y is at most 40; at 250
		// units per second, a 0.02 s step moves it 5.
		return yLimits[n] >= pos.y;
	}
	private void initWithTarget(CCNode target) {
		
		this.stage  = 0;
		
		
		baseSprite = CCSprite.spriteWithSpriteFrameName("icecubes_01.png");
		// Places the base with its left edge at x 34 and its bottom at y 80.
		baseSprite.setPosition(34 + baseSprite.contentSize().width/2, baseSprite.contentSize().height/2 + 80);
		
		layer = CCNode.node(CCNode.class);
		layer.addChild(baseSprite);
		
		target.addChild(layer);
		
	}
	@Override
	public boolean isDone() {
		
		return finished;
	}
	
	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		
		if( aTarget instanceof CCNode )
		{
			this.initWithTarget((CCNode) aTarget);
		}
		
		
	}
	
	@Override
	public void step(float dt) {
		
		this.elapsed += dt;
		this.spawnTimer += dt;
		
		// spawnInterval starts at 0, so the first step spawns at once; spawning stops when stage
		// reaches 3.
		if( stage < 3 && this.spawnTimer >= this.spawnInterval ) {
			this.spawnCube();
			this.spawnTimer = 0;
			
			float nSpawnInterval = -1;
			
			switch( stage ){
			
			case 0:
				nSpawnInterval = 0.5f;
				
				break;
			case 1:
				nSpawnInterval = 0.75f; 
				break;
			case 2:
				nSpawnInterval = 1f;
				break;
			}
			
			// The next wait is 0.05n plus up to 0.15n at random, with n 0.5, 0.75 or 1 by stage;
			// stage 0 waits 0.025 to 0.1 s.
			this.spawnInterval = 0.05f * nSpawnInterval + (random.nextFloat() * (nSpawnInterval * 0.15f));
			
		}
		
		
		// A cube spawned above already moves in this same step.
		this.updateCubes(dt);
		this.updateStage();
		
	}

}
