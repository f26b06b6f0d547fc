/*
 * A star attached to a plane that the player taps to collect. `init` builds a looping sprite
 * animation, and `onEnter`/`onExit` register and unregister the star with the shared touch
 * dispatcher. While intact, `update` makes it bob relative to the plane and caches its window
 * position for sound placement. A touch within its enlarged hit box runs `dissolve` once: the star
 * moves into the scene, spawns five small stars, awards one happy point, fades out, notifies the
 * plane and plays a sound.
 */
package com.hg.cloudsandsheep.objects;


import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction.CCFiniteTimeAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.background.Plane;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.objects.fx.HappyPointFx;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.ArrayList;

public class PlaneStar extends CCNode implements CCTargetedTouchDelegate, ISoundObject {

	/**
	 * Priority passed to the targeted touch dispatcher in `onEnter`, with touch swallowing
	 * enabled.
	 */
	private static final int TOUCH_PRIORITY = 1;
	
	/**
	 * Seconds for one full pass through the animation frames, which then repeats forever.
	 */
	private static final float ANIMATION_DURATION = 0.5f;
	
	private PastureScene mScene;
	private Plane mPlane;
	
    private boolean isAddedToTouchDispatcher;
	private CCSprite mGraphic;
	private boolean mIsDissolving;
	
	/**
	 * `Float.NEGATIVE_INFINITY` marks "not set yet"; the first `update` replaces it with the
	 * current y position unless `setBaseheight` ran before.
	 */
	private float mBaseheight;
	
	/**
	 * Stores the touch position of the first press that hit this star.
	 */
	private CGPoint mPositionWhenDissolved;
	/**
	 * Window-space position refreshed in `update` only while the star is intact, so it freezes at
	 * its last value once dissolving starts.
	 */
	private CGPoint mScreenPosition;
	
	/**
	 * `init` must run before the star is used, because it creates the graphic and all state that
	 * `update`, `dissolve` and `onPress` read.
	 */
	public static PlaneStar createPlaneStar(PastureScene scene, Plane plane) {
        PlaneStar instance = new PlaneStar();

        instance.init(scene, plane);

        return instance;
	}
	
	public void init(PastureScene scene, Plane plane) {
	    super.init();
	    
	    mScene = scene;
	    mPlane = plane;
	    
	    // The frames are copied into a list because `CCAnimation.animationWithFrames` takes a
	    // list; frame 0 also becomes the sprite's initial frame.
	    CCSpriteFrame[] frameArray = mScene.getFxFrameSupply().getFx(9);
	    ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
	    for(int i = 0; i < frameArray.length; ++i) {
	        frames.add(frameArray[i]);
	    }
	    mGraphic = CCSprite.spriteWithSpriteFrame(frames.get(0));
	    
	    CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class, frames);
        CCAnimate animate = CCAnimate.actionWithDuration(CCAnimate.class, ANIMATION_DURATION,
                animation, false);
        CCRepeatForever repeat = CCRepeatForever.actionWithAction(CCRepeatForever.class, animate);
        addChild(mGraphic, 1);
        mGraphic.runAction(repeat);
        
	    isAddedToTouchDispatcher = true;
	    
	    // Matching the node size to the sprite makes the `contentSize()` offsets used when
	    // spawning the small stars in `dissolve` follow the graphic.
	    setContentSize(mGraphic.contentSize());
	    mPositionWhenDissolved = null;
	    mBaseheight = Float.NEGATIVE_INFINITY;
	    mIsDissolving = false;
	    
	    mScreenPosition = new CGPoint();
	}
	
    public void onEnter() {
        super.onEnter();
        // Register Touch Event
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, TOUCH_PRIORITY, true);
    }

    public void onExit() {
        super.onExit();
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
    }
	

	/**
	 * Sets the base height around which this star bobs along with the plane.
	 * @param height the base height
	 */
	public void setBaseheight(float height) {
		mBaseheight = height;
	}
	
	public CGSize getGraphicSize() {
		return mGraphic.contentSize();
	}

	/**
	 * The `mIsDissolving` guard makes further hits do nothing, so points, effects and sounds
	 * happen once per star.
	 */
	private void dissolve() {
		if (!mIsDissolving) {
			
		    mScene.challengeController.addSuccess(86);
			mScene.challengeController.addSuccess(14);
			mScene.incrementAchievement("CgkIzeTH_OgZEAIQFA", 1);

			// Do dissolving
			// Create some Fx
			HappyPointFx[] smallStars = new HappyPointFx[5];
			// Five directions 0.4π apart starting at 0.1π: 0.1π, 0.5π, 0.9π, 1.3π and 1.7π, evenly
			// spaced 72° with one pointing straight up.
			float directionDiff = (float) Math.PI * 0.4f;
			float startDirection = (float) ((Math.PI / 2) - directionDiff);
			
			// Detaching without cleanup and re-adding to the scene lets the star outlive its
			// plane; the frame reset and `stopAllActions` then freeze the loop on the first frame.
			removeFromParentAndCleanup(false);
			mScene.addChild(this, 1);
			 
			mGraphic.setDisplayFrame(mScene.getFxFrameSupply().getFx(9)[0]);
			mGraphic.stopAllActions();
			
			// Move the star into scene space relative to the plane
			setPosition(mPlane.getScreenPosition().x + position.x - mPlane.contentSize().width * 0.5f,
			        mPlane.getScreenPosition().y + position.y);
			
			for (int i = 0; i < 5; i++) {
				smallStars[i] = HappyPointFx.createDisolvingStar(mScene, i * directionDiff + startDirection);
				smallStars[i].spawnAtScreen(position.x - contentSize().width / 2.0f,
						position.y - contentSize().height / 2.0f, false, true, 0);
				smallStars[i].setScale(smallStars[i].scale() * 0.5f);
				smallStars[i].setAnchorPoint(0.5f, 0.5f);
			}
			
			mScene.hud.addHappyPoints(1);
			
			CCFadeOut fadeOut = CCFadeOut.actionWithDuration(CCFadeOut.class, 0.5f);
			// An instant action that removes its target. Run after the fade, it deletes the
			// graphic once it is fully transparent.
			CCFiniteTimeAction removeYourself = new CCFiniteTimeAction() {
				public void startWithTarget(NSObject aTarget) {

					if (aTarget instanceof CCNode) {
						((CCNode) aTarget).removeFromParentAndCleanup(true);
					}
				}
			};
			CCSequence seq = CCSequence.actionOne(fadeOut, removeYourself);
			mGraphic.runAction(seq);
			
			removeFromTouchDispatcher();
			mIsDissolving = true;
			
			mPlane.StarDissolved(this);
			
			Sounds snds = Sounds.getInstance();
			AbstractAudioPlayer sound = snds.playSoundRandom(Sounds.LIST_GAIN_HAPPY_POINTS, false,
			        this, 1.0f, 0, 87);
			// `playSoundRandom` may return null when no sound plays, so the position update is
			// guarded.
			if (sound != null) {
                sound.updateSoundPosition();			    
			}
		}
		
	}

	public void removeFromTouchDispatcher() {
	}
	
    public boolean isAddedToTouchDispatcher() {
        return isAddedToTouchDispatcher;
    }
    

	/**
	 * Hit test against a box 1.5 times the graphic size, anchored at the graphic's position in its
	 * own node space. For example, a 20×20 graphic accepts touches within a 30×30 box. The first
	 * hit position is kept in `mPositionWhenDissolved`.
	 */
	private boolean onPress(CGPoint pos) {
		float width = mGraphic.contentSize().width * 1.5f;
		float height = mGraphic.contentSize().height * 1.5f;

		CGPoint temp = mGraphic.convertToNodeSpace(pos);
		
		float x0 = mGraphic.position.x;
		float y0 = mGraphic.position.y;

		if (x0 <= temp.x && temp.x <= x0 + width && y0 <= temp.y && temp.y <= y0 + height) {
			if (mPositionWhenDissolved == null) {
				mPositionWhenDissolved = pos;
				mPositionWhenDissolved.x += temp.x;
			}
			return true;
		}

		return false;
	}

    public void cleanup() {
        super.cleanup();
    }

	@Override
	public boolean ccTouchBegan(UITouch touch) {
        CGPoint viewLoc = touch.locationInView();
        CGPoint point = CCDirector.sharedDirector().convertToGL(viewLoc);
        if (onPress(point)) {
            HapticLayer.getInstance().playDefaultButton();
            dissolve();
        }
		return false;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {

	}

	public boolean isDissolving() {
		return mIsDissolving;
	}
	
	/**
	 * Bobbing position: posY = base − plane height offset − half plane height + 10·sin((planeX −
	 * planeWidth + x) / 75). Only the sine term is scaled by 10, so it is a ±10 wave repeating
	 * every 2π·75 ≈ 471 units of x. Because posY is rebuilt from the base each frame, offsets do
	 * not accumulate.
	 */
	public void update(float dt) {
		if (!mIsDissolving) {
			if (mBaseheight == Float.NEGATIVE_INFINITY) {
				mBaseheight = position.y;
			}

			float posY = mBaseheight;
			posY += -mPlane.getHeightOffset() - mPlane.contentSize().height / 2.0f + 10.0f
			        * (float) Math.sin((mPlane.getPlanePositionX() - mPlane.contentSize().width +
			                position.x) / 75.0f);

			setPosition(position.x, posY);
			mScreenPosition = this.convertToWindowSpace(position);
			
		}
	}

    /**
     * Used by the sound system to place this star's sounds.
     */
    @Override
    public CGPoint getScreenPosition() {
        return mScreenPosition;
    }

    @Override
    public void releaseSound(AbstractAudioPlayer sound) {
    }
	
}
