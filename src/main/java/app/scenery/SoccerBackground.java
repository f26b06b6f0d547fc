/*
 * Shows the bg_soccer background frame at 134 by 100 with an optional flag overlay and five eye
 * sprites. The base class animates the eyes one at a time at random. The eyes' order in sprites
 * matches the index-to-letter mapping in createAnimate, so index 2 always animates the c sprite.
 */
package app.scenery;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import app.game.GameWorld;

public class SoccerBackground extends RandomAnimationSprite {
	
	private int flagIndex = 0;

	private CCSprite flagSprite;
	/**
	 * Indices 1 to 5 select a flag frame; 0 and any other value return null.
	 */
	private CCSpriteFrame getFlagFile(int index) {
		CCSpriteFrame frame;
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		String flagFile = null;
		switch (index) {
		case 0:
			return null;
		case 1:
			flagFile = "bg_soccer_2016_l1_flags1.png";
			break;
		case 2:
			flagFile = "bg_soccer_2016_l1_flags2.png";
			break;
		case 3:
			flagFile = "bg_soccer_2016_l1_flags3.png";
			break;
		case 4:
			flagFile = "bg_soccer_2016_l1_flags4.png";
			break;
		case 5:
			flagFile = "bg_soccer_2016_l1_flags5.png";
			break;
		default:
			return null;
		}
		frame = cache.spriteFrameByName(flagFile);
		return frame;
	}
	
	private void addFlag() {
		// Index 0 means no flag and never asks for a null frame.
		if (flagIndex != 0) {
			flagSprite = CCSprite.spriteWithSpriteFrame(getFlagFile(flagIndex));
			flagSprite.setAnchorPoint(0, 0);
			flagSprite.setPosition(0, 0);
			this.addChild(flagSprite,1);
		}
	}
	
	@Override
	protected CCActionInterval.CCAnimate createAnimate(int i, int j) {

		String letter = null;
		switch (i) {
		case 0:
			letter = "a";
			break;
		case 1:
			letter = "b";
			break;
		case 2:
			letter = "c";
			break;
		case 3:
			letter = "d";
			break;
		case 4:
			letter = "e";
			break;
		}
		// Frames run 1, 2, 3 and back to 1 at 0.13 s each, so the eye ends on its resting frame.
		String[] frames = new String[4];
		frames[0] = "bg_soccer_l1_eyes_" + letter + "1.png" ;
		frames[1] = "bg_soccer_l1_eyes_" + letter + "2.png" ;
		frames[2] = "bg_soccer_l1_eyes_" + letter + "3.png" ;
		frames[3] = "bg_soccer_l1_eyes_" + letter + "1.png" ;
		
		CCAnimation anim = createAnimation(0.13f, frames);
		return CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim, false);

	}
	
	protected void createEyes() {
		final CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		for (int i=0;i<5;i++) {
			String letter = null;
			switch (i) {
			case 0:
				letter = "a";
				break;
			case 1:
				letter = "b";
				break;
			case 2:
				letter = "c";
				break;
			case 3:
				letter = "d";
				break;
			case 4:
				letter = "e";
				break;
			}
			CCSprite s = CCSprite.spriteWithSpriteFrame(cache.spriteFrameByName("bg_soccer_l1_eyes_" + letter + "1.png"));
			s.setAnchorPoint(0, 0);
			// Each eye spans 134 by 134 at the origin and is drawn at z 5, above the flag at z 1.
			s.setContentSize(134, 134);
			s.setPosition(0, 0);
			this.addChild(s,5);
			// Inserting at i keeps each list index equal to its letter index.
			sprites.add(i,s);
		}
		
		// The first animation comes 0.5 to 1.5 after creation.
		timer =  0.5f + (float) (scene.random.nextFloat() * 1.0f);
	}
	
	public SoccerBackground(GameWorld s, int flg, boolean manualUpd) {
		// super runs first so scene and manualUpdate are set, and flagIndex is stored before
		// initWithSpriteFrame reads it.
		super(s,manualUpd);
		flagIndex = flg;
		final CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		this.initWithSpriteFrame(cache.spriteFrameByName("bg_soccer_2016_l1.png"));
	}

	@Override
	public void initWithSpriteFrame(CCSpriteFrame frame){
		super.initWithSpriteFrame(frame);
		this.setAnchorPoint(0, 0);
		this.setContentSize(134, 100);
		
		// With manual updates, no flag or eyes are added here.
		if (!manualUpdate) {
			addFlag();
			createEyes();
		}
	}
	
}
