/*
 * Drives the touch control for using an item on a sheep: the control sprite follows the finger
 * while the nearest eligible grown sheep under it is highlighted. startWithItem binds the item,
 * scene and sprite and must come first. onBeginTouch, onTouchMoved and onTouchEnd then pick the
 * target through retrieveBestSheep and calculateValue, and the release calls the item's
 * targetOnSheep. Sheep call back into updateHighlight and cancelHighlight, which move a shared
 * pool of twenty sparkle sprites onto the current target. The sprite is tinted white while a sheep
 * is targeted and red otherwise.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

public class ControlSchemeSheep implements IControlScheme {
	protected PastureScene mScene;
	protected QuickslotItem mItem = null;
	protected CCSprite mControlSprite = null;
	protected Sheep mSheep = null;
	/**
	 * These are squared screen distances: a new sheep must be within 50 units (2500), while the
	 * current target is kept up to 75 units.
	 */
	private static final int INITIAL_MAX_DISTANCE = 2500;
	private static final int KEEPING_MAX_DISTANCE = 75 * 75;
	private CGPoint mFirstPoint = new CGPoint();
	private boolean mIsDrag = false;
	private boolean mTouchInProgress;
	private boolean mIconTap = false;
	private float mTimer = 0;
	private CCAnimation mFxAnim;
	private CCSprite[] mHighlightSprites = null;
	private CGPoint mPointBuf = new CGPoint(); 
	
	/**
	 * Sparkle sprites are not added to any node here; updateHighlight attaches them to the
	 * targeted sheep. The ten-frame effect lasts 0.9 s at 0.09 s a frame and ends on the empty
	 * frame. It is built once and shared through the animation cache.
	 */
	private void prepareHighlights() {
		mHighlightSprites = new CCSprite[20];
		for (int i = 0; i < mHighlightSprites.length; i++) {
			CCSprite sprite = CCSprite.spriteWithSpriteFrameName("empty.png");
			mHighlightSprites[i] = sprite;
		}
		CCAnimation anim = CCAnimationCache.sharedAnimationCache().animationByName("control_select_fx_sheep");
		if (anim == null) {
			ArrayList<CCSpriteFrame> list = new ArrayList<CCSpriteFrame>();
			final String[] frameNames = {
					"fx13_01.png", "fx13_02.png", "fx13_03.png", "fx13_04.png", "fx13_05.png",
					"fx13_04.png", "fx13_03.png", "fx13_02.png", "fx13_01.png", "empty.png"
					};
			for (String name : frameNames) {
				list.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
			}
			anim = CCAnimation.animationWithFrames(CCAnimation.class, list, 0.09f);
			CCAnimationCache.sharedAnimationCache().addAnimation(anim, "control_select_fx_sheep");
		}
		mFxAnim = anim;
	}

	@Override
	public void startWithItem(QuickslotItem item, CGPoint pos) {
		mItem = item;
		mScene = item.getScene();
		if (mControlSprite != null && mControlSprite.parent() != mScene) {
			mControlSprite = null;
		}
		
		mControlSprite = item.prepareControlSprite(mControlSprite);
		mControlSprite.setPosition(pos.x, pos.y);
		mControlSprite.setColor(255, 0, 0);
		
		mFirstPoint.set(pos);
		mIsDrag = false;
		// A release right after selection without a drag returns 0 and only hides the sprite.
		mIconTap = true;
		mSheep = null;
	}

	@Override
	public boolean onBeginTouch(CGPoint pos) {
		mTouchInProgress = true;
		mControlSprite.setScale(1.5f);
		mFirstPoint.set(pos);
		mControlSprite.setPosition(pos.x, pos.y);
		mIsDrag = false;
		mIconTap = false;
		mSheep = null;
		
		mSheep = retrieveBestSheep(pos.x, pos.y);
		if (mSheep != null) {
			mSheep.highlightStart(this);
			mControlSprite.setColor(255, 255, 255);
		} else {
			mControlSprite.setColor(255, 0, 0);
		}
		
		return true;
	}

	
	
	@Override
	public void onTouchMoved(CGPoint pos, CGPoint prevPos) {
		mControlSprite.setPosition(pos.x, pos.y);
		Sheep newSheep = retrieveBestSheep(pos.x, pos.y);
		
		// Switching targets stops the old highlight before starting the new one.
		if (mSheep != newSheep) {
			if (mSheep != null) mSheep.highlightStop();
			mSheep = newSheep;
			if (mSheep != null) {
				mSheep.highlightStart(this);
				mControlSprite.setColor(255, 255, 255);
			} else {
				mControlSprite.setColor(255, 0, 0);
			}
		} else if (mSheep != null) {
			// Even when no closer sheep appears, the target is dropped once the finger is more
			// than 75 units from it.
			if (calculateValue(mSheep, pos.x, pos.y) > KEEPING_MAX_DISTANCE) {
				mSheep.highlightStop();
				mControlSprite.setColor(255, 0, 0);
				mSheep = null;
			}
		}
		
		float dx = pos.x - mFirstPoint.x;
		float dy = pos.y - mFirstPoint.y;
		if (dx * dx + dy * dy > 900) {
			mIsDrag = true;
			mIconTap = false;
		}
	}

	@Override
	public void onTouchCancel() {
		mTouchInProgress = false;
		mControlSprite.stopAllActions();
		mControlSprite.setScale(0);
		if (mSheep != null) {
			mSheep.highlightStop();
		
			mSheep = null;
		}
	}

	@Override
	public int onTouchEnd(CGPoint pos) {
		int i = 0;
		mTouchInProgress = false;
		
		if (mIconTap && !mIsDrag) {
			mControlSprite.stopAllActions();
			mControlSprite.setScale(0);
			if (mSheep != null) {
				mSheep.highlightStop();
			
				mSheep = null;
			}
			
		} else {
			// Refreshes the target at the release point; onTouchMoved does not read prevPos, so
			// null is accepted.
			onTouchMoved(pos, null);
			boolean hadTarget = false;
			boolean success = false;
			if (mSheep != null) {
				mSheep.highlightStop();
				hadTarget = true;
				success = mItem.targetOnSheep(mSheep);
			}
			mSheep = null;
			if (!success) {
				failAnimationPlacing();
			} else {
				mControlSprite.setColor(255, 255, 255);
				mControlSprite.stopAllActions();
		
				CCScaleTo actScale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.15f, 0);
				mControlSprite.runAction(actScale);
			}
			// 1 on success, 2 when the sheep refused the item, 3 when no sheep was targeted.
			i = hadTarget ? (success ? 1 : 2) : 3;
		}
		return i;
	}
	
	public void failAnimationPlacing() {
		mControlSprite.setColor(255, 0, 0);
		mControlSprite.stopAllActions();
		CCScaleTo actScaleSprite = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 2);
		CCScaleTo actScaleSpriteTiny = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.4f, 0);
		CCSequence seq = CCSequence.actions(actScaleSprite, actScaleSpriteTiny);
		mControlSprite.runAction(seq);		
	}
	

	@Override
	public boolean mayTriggerBorderScroll() {
		return mIsDrag;
	}
	
	protected Sheep retrieveBestSheep(float screenX, float screenY) {
		// The world x only selects the collision chunks, and y is capped at the screen height.
		mScene.camera.sceneToWorld(screenX, Math.min(mScene.getPastureScreenHeight(), screenY), mPointBuf);
		
		Sheep bestSheep = null;
		float lastLen = INITIAL_MAX_DISTANCE;
		
		// The current target wins ties: it stays best while within 75 units, and any rival must
		// then be strictly closer than both 50 units and the target. For example, a target at 60
		// units (3600) caps the bar at 2500, so a rival at 40 units (1600) replaces it but one at
		// 55 units does not.
		if (mSheep != null) {
			float oldValue = calculateValue(mSheep, screenX, screenY);
			if (oldValue < KEEPING_MAX_DISTANCE) {
				lastLen = Math.min(lastLen, oldValue);
				bestSheep = mSheep;
			}
		}
		
		for (int i = -1; i <= 1; i++) {
			// List 0 of each of the three chunks around the touch holds the candidates; baby sheep
			// are skipped.
			ArrayList<ICollisionObject> chunk = mScene.collisionCheckerGround.getChunkFor(mPointBuf.x, i)
					.get(0);
			
			for (ICollisionObject obj : chunk) {

				if (obj instanceof IInteractiveObject) {
					IInteractiveObject io = (IInteractiveObject)obj;
					if (io instanceof Sheep) {
						if (!((Sheep)io).isBaby()) {
							float value = calculateValue((Sheep)io, screenX, screenY);
							if (value < lastLen) {
								bestSheep = (Sheep)io;
								lastLen = value;
							}
						}
					}
				}
			}
		}
		return bestSheep;
	}

	private float calculateValue(Sheep io, float screenX, float screenY) {
		float f;
		// A sheep that disallows highlighting gets Float.MAX_VALUE, which can never beat the 2500
		// start or stay under the keep distance.
		if (!io.highlightAllowed()) {
			f = Float.MAX_VALUE;
		} else {
			CGPoint sheepPos = io.getScreenPosition();
			CGSize sheepSize = io.getSizeOnScreen();
			float sheepX = sheepPos.x;
			// Measures to a point raised by the sheep's touch anchor fraction of its on-screen
			// height.
			float sheepY = sheepPos.y + sheepSize.height * io.getTouchAnchorY();
			float dx = screenX - sheepX;
			float dy = screenY - sheepY;
			f = dx * dx + dy * dy;
		}
		return f;
	}
	

	/**
	 * Detaches every sparkle parented to this sheep without cleanup, so the pooled sprites can be
	 * reused. It also forgets the sheep if it is the current target.
	 */
	public void cancelHighlight(Sheep sheep) {
		for (int i = 0; i < mHighlightSprites.length; i++) {
			CCSprite sprite = mHighlightSprites[i];
			if (sprite.parent() == sheep) {
				sprite.stopActionByTag(42);
				sprite.removeFromParentAndCleanup(false);
			}
		}
		if (sheep == mSheep) mSheep = null;
	}
	
	public boolean updateHighlight(float dt, Sheep sheep) {
		
		
		if (mTouchInProgress) {
			if (mSheep == null) {
				mControlSprite.setColor(255, 0, 0);
			} else {
				mControlSprite.setColor(255, 255, 255);
			}
		}
		
		// Only the current target, or any sheep while none is targeted, runs sparkles; other sheep
		// get false.
		if (mSheep == sheep || mSheep == null) {
			if (mHighlightSprites == null) prepareHighlights();
			
			boolean displayHighlights = true;
			
			mTimer -= dt;
			
			if (mTimer <= 0 && mSheep != null) {
				// Launches one idle sparkle every 0.04 to 0.08 s, moves it onto the target if
				// needed, and places it at random within the middle half of the target's width and
				// the lower half of its height.
				mTimer = 0.04f + 0.04f * mScene.random.nextFloat();
				for (int i = 0; i < mHighlightSprites.length; i++) {
					CCSprite sprite = mHighlightSprites[i];
					if (sprite.getActionByTag(42) == null) {
						if (sprite.parent() != mSheep) {
							sprite.removeFromParentAndCleanup(false);
							mSheep.addChild(sprite, 10);
							
						}
						CGSize size = mSheep.contentSize();
						float x = size.width * 0.25f + size.width * 0.5f * mScene.random.nextFloat();
						float y = size.height * 0.5f * mScene.random.nextFloat();
						sprite.setPosition(x, y);
						CCAnimate anim = CCAnimate.actionWithAnimation(CCAnimate.class, mFxAnim, false);
						anim.setTag(42);
						sprite.runAction(anim);
						break;
					}
				}
			}
			
			// The timer only resets while a sheep is targeted, so once it is 0.2 s overdue with no
			// target this returns false.
			if (mTimer <= -0.20f) {
				//bring fade endings to stop;
				displayHighlights = false;
			}
			return displayHighlights;
		}
		
		return false;
	}
}
