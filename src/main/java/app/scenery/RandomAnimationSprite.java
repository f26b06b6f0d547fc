/*
 * Subclasses fill sprites and override createAnimate, and the inherited update then chooses which
 * sprite animates and when. The timer starts at 0, so the first update fires at once unless a
 * subclass sets it.
 */
package app.scenery;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

import app.game.GameWorld;

/** a sprite that periodically runs an animation on a randomly chosen one of its child sprites.
 * unless updates are done manually, it schedules its own update
 */
public class RandomAnimationSprite extends CCSprite {
	
	protected float timer = 0;
	protected GameWorld scene;
	protected boolean manualUpdate;
	protected int cycleCount = 0;
	protected ArrayList<CCSprite> sprites = new ArrayList<CCSprite>();
	
	public RandomAnimationSprite(GameWorld s, boolean manualUpd){
		scene = s;
		manualUpdate = manualUpd;
	}
	
	protected CCAnimation createAnimation(float duration, String[] frames) {
		ArrayList<CCSpriteFrame> animationFrames = new ArrayList<CCSpriteFrame>(frames.length);
		for (String f: frames) {
			animationFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(f));
		}
		CCAnimation a = CCAnimation.animationWithFrames(CCAnimation.class, animationFrames, duration);
		return a;
	}
	
	/**
	 * Throws unless overridden, so update needs a subclass that builds the animate.
	 */
	protected CCActionInterval.CCAnimate createAnimate(int i, int j) {
		/* overridden by subclasses */
		throw new NullPointerException();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		if (!manualUpdate) this.scheduleUpdate();
	}

	@Override
	public void onExit() {
		if (!manualUpdate) this.unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void update(float delta) {
	
		timer -= delta;
		if (timer <= 0){
			cycleCount++;
			// sprites must be non-empty because nextInt needs a positive bound. cycleCount counts
			// every firing and is passed to createAnimate.
			int id = scene.random.nextInt(sprites.size());
			CCActionInterval.CCAnimate anim = createAnimate(id, cycleCount);
			sprites.get(id).runAction(anim);
			// The next firing comes 0.5 to 1.5 later.
			timer = 0.5f + (float) (scene.random.nextFloat() * 1.0f);
		}
		
	}

}
