/*
 * Drives the touch control for placing an area item on the pasture. A control sprite follows the
 * finger, and a ground selector marks where the item would land. startWithItem must run first,
 * because it binds the item, scene, sprite and selector that every touch handler uses. Each touch
 * position is clamped, converted from scene to world coordinates and tested by canBePlaced, which
 * checks the pasture bounds and then asks makeBestSpawnPosition whether nearby solid props or
 * items block the spot. The test tints the sprite white or red and shows or hides the selector; on
 * release the item's targetOnArea is called and a result code is returned.
 */
package com.hg.cloudsandsheep.shop;

import android.util.FloatMath;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

public class ControlSchemeArea implements IControlScheme {
	protected PastureScene mScene;
	protected GroundSelector mSelector = null;
	protected QuickslotItem mItem = null;
	protected CCSprite mSprite = null;
	protected CGPoint mPointBuf = new CGPoint();
	private CGPoint mFirstPoint = new CGPoint();
	protected boolean mIsDrag = false;
	protected boolean mNewItemSelect = false;
	
	static final float SPOT_OUTER_RADIUS = 70;
	static final float SPOT_RADIUS = 30;
	static final float SPOT_OUTER_SQUARE_RADIUS = SPOT_OUTER_RADIUS * SPOT_OUTER_RADIUS;
	static final float SPOT_SQUARE_RADIUS = SPOT_RADIUS * SPOT_RADIUS;
	public static final float SPOT_BORDER_Y = 5;
	static final float CIRCLE_SQUEEZE_Y = 0.25f;
	private static final int MAX_SOLID_OBJECTS = 3;
	
	@Override
	public void startWithItem(QuickslotItem item, CGPoint pos) {
		mItem = item;
		mScene = item.getScene();
		// A selector left in an earlier scene is discarded together with the sprite, so both are
		// rebuilt for the new scene below.
		if (mSelector != null && mSelector.parent() != mScene) {
			mSelector = null;
			mSprite = null;
		}
		
		mSprite = item.prepareControlSprite(mSprite);
		mSprite.setPosition(pos.x, pos.y);
		if (mSelector == null) {
			mSelector = new GroundSelector();
			mSelector.init();
			mSelector.mScene = mScene;
			mScene.addChild(mSelector, mScene.getShadowLayerZ());
		}
		mFirstPoint.set(pos);
		mIsDrag = false;
		// Marks a fresh selection from the slot, so a release without dragging only hides the
		// sprite and returns 0.
		mNewItemSelect = true;
		updateSpotVisibility(pos.x, limitPositionY(pos.y));
	}
	
	/**
	 * Clamps a scene y into 0.25 .. screen height minus SPOT_BORDER_Y, but keeps the raw value if
	 * clamping would move it by more than a whole screen height. With height 400, y 420 becomes
	 * 395, while y 900 (which would move by 505) stays 900.
	 */
	protected float limitPositionY(float posY) {
		float result = Math.max(0.25f, Math.min(mScene.getPastureScreenHeight() - SPOT_BORDER_Y, posY));
		if (Math.abs(result - posY) > mScene.getPastureScreenHeight()) {
			result = posY;
		}
		return result;
	}
	
	protected void updateSpotVisibility(float posX, float posY) {
		// mPointBuf is shared: canBePlaced overwrites it with the spawn position, which equals the
		// world point whenever the spot is placeable, so showAt still receives that point.
		mScene.camera.sceneToWorld(posX, posY, mPointBuf);
		if (canBePlaced(mPointBuf.x, mPointBuf.y, SPOT_OUTER_RADIUS)) {
			mSelector.showAt(mPointBuf.x, mPointBuf.y, SPOT_OUTER_RADIUS);
			mSprite.setColor(255, 255, 255);
		} else {
			mSelector.hide();
			mSprite.setColor(255, 0, 0);
		}
	}
	
	protected boolean canBePlaced(float worldX, float worldY, float radius) {
		float spotWidth = radius;
		boolean placeable = false;
		// Rejects points outside the pasture: x must lie at least a quarter radius from either
		// side (17.5 for radius 70), and y must lie between 0 and screen height minus
		// SPOT_BORDER_Y.
		if (!(worldX < CIRCLE_SQUEEZE_Y * spotWidth || worldX > mScene.getPastureWidth() - CIRCLE_SQUEEZE_Y * spotWidth
				|| worldY < 0 || worldY > mScene.getPastureScreenHeight() - SPOT_BORDER_Y)) {
			makeBestSpawnPosition(worldX, worldY, mPointBuf);
			// makeBestSpawnPosition signals a blocked spot with an infinite x.
			placeable = !Float.isInfinite(mPointBuf.x);
		}
		return placeable;
	}

	@Override
	public void onTouchMoved(CGPoint pos, CGPoint prevPos) {
		mSprite.setPosition(pos.x, pos.y);
		
		float dx = pos.x - mFirstPoint.x;
		float dy = pos.y - mFirstPoint.y;
		// 900 is 30 squared, so moving more than 30 units from the touch start turns the gesture
		// into a drag, which also allows border scrolling.
		if (dx * dx + dy * dy > 900) {
			mIsDrag = true;
		}
		updateSpotVisibility(pos.x, limitPositionY(pos.y));
	}

	@Override
	public boolean onBeginTouch(CGPoint pos) {
		mFirstPoint.set(pos);
		mSprite.setScale(1.5f);
		mSprite.setColor(255, 255, 255);
		mSprite.setPosition(pos.x, pos.y);
		mIsDrag = false;
		mNewItemSelect = false;
		updateSpotVisibility(pos.x, limitPositionY(pos.y));
		return true;
	}

	@Override
	public void onTouchCancel() {
		mSelector.hide();
		mSprite.stopAllActions();
		mSprite.setScale(0);
	}

	@Override
	public int onTouchEnd(CGPoint pos) {
	
		// Result codes are 0 when nothing was attempted, 1 when the item was placed, 2 when
		// targetOnArea refused the spot, and 3 when no valid spot was found.
		int i = 0;
		mSelector.hide();

		mSprite.stopAllActions();
		
		if (mNewItemSelect && !mIsDrag) {
			mSprite.setScale(0);
		} else {
			// This shrink-away animation runs only after a successful placement.
			CCScaleTo actScaleSprite = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.15f, 0);	
			mScene.camera.sceneToWorld(pos.x, limitPositionY(pos.y), mPointBuf);
			if (mNewItemSelect) {
				// place newly selected area item
				if (mIsDrag && canBePlaced(mPointBuf.x, mPointBuf.y, SPOT_OUTER_RADIUS) && !Float.isInfinite(mPointBuf.x)) {
					float startX = mPointBuf.x;
					float startY = mPointBuf.y;
					makeBestSpawnPosition(mPointBuf.x, mPointBuf.y, mPointBuf);
					// Falls back to the dropped point if the recomputed position is blocked.
					if (Float.isInfinite(mPointBuf.x)) {
						mPointBuf.x = startX;
						mPointBuf.y = startY;
					}
					if (mItem.targetOnArea(mPointBuf)) {
						mSprite.runAction(actScaleSprite);
						i = 1;
					} else {
						failAnimationPlacing();
						i = 2;
					}
				} else if (mIsDrag) {
					failAnimationPlacing();
					i = 3;
				} else {
					// item still held at target position, since it has just been selected...
					mSprite.setScale(0);
				}
			} else {
				// A touch that began on the pasture is placed on release whether or not it was
				// dragged.
				if (canBePlaced(mPointBuf.x, mPointBuf.y, SPOT_OUTER_RADIUS)) {
					// item may be placed
					if (!Float.isInfinite(mPointBuf.x)) {
						makeBestSpawnPosition(mPointBuf.x, mPointBuf.y, mPointBuf);
						if (mItem.targetOnArea(mPointBuf)) {
							mSprite.runAction(actScaleSprite);
							i = 1;
						} else {
							failAnimationPlacing();
							i = 2;
						}
					} else {
						//no good place for spawn
						failAnimationPlacing();
						i = 3;
					}
				} else {
					failAnimationPlacing();
					i = 3;
				}
			}
		}		
		
		return i;
	}
	
	/**
	 * Tints the sprite red and pops it to double size in 0.1 s, then shrinks it to nothing over
	 * 0.4 s.
	 */
	public void failAnimationPlacing() {
		mSprite.setColor(255, 0, 0);
		mSprite.stopAllActions();
		CCScaleTo actScaleSprite = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 2);
		CCScaleTo actScaleSpriteTiny = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.4f, 0);
		CCSequence seq = CCSequence.actions(actScaleSprite, actScaleSpriteTiny);
		mSprite.runAction(seq);		
	}
	
	@Override
	public boolean mayTriggerBorderScroll() {
		return mIsDrag;
	}
	

	/**
	 * Scans three collision chunks around the x position (offsets -1, 0 and 1, using list 1 of
	 * each) for solid props and items. Vertical distance is doubled, so the test area is an
	 * ellipse half as tall as it is wide. An object within 30 blocks the spot at once, and more
	 * than MAX_SOLID_OBJECTS objects within 70 make it too dense. For example, an object 20 across
	 * and 10 down gives 400 + 400 = 800 < 900, so the spot is blocked. A blocked result has x set
	 * to positive infinity and y left as given.
	 */
	protected void makeBestSpawnPosition(float dragPosX, float dragPosY, CGPoint result) {
		int countedObjects = 0;
		result.x = dragPosX;
		result.y = dragPosY;

		for (int i = -1; i <= 1; i++) {
			ArrayList<ICollisionObject> chunk = mScene.collisionCheckerGround.getChunkFor(
					dragPosX, i).get(1);
			int n = chunk.size();
			for (int k = 0; k < n; k++) {
				ICollisionObject obj = chunk.get(k);
				if ((obj instanceof PropSprite || obj instanceof ItemSprite) && obj.isSolid()) {
					CGPoint objPos = obj.getWorldPosition();
					float dx = objPos.x - dragPosX;
					float dy = (objPos.y - dragPosY) * 2;
					float distSquare = dx * dx + dy * dy;
					if (distSquare < SPOT_SQUARE_RADIUS) {
						// on solid object!
						result.x = Float.POSITIVE_INFINITY;
						countedObjects++;
						break;
					} else if (distSquare < SPOT_OUTER_SQUARE_RADIUS) {
						countedObjects++;
						if (countedObjects > MAX_SOLID_OBJECTS) {
							// too dense
							result.x = Float.POSITIVE_INFINITY;
							break;
						}
					}
				}
				if (Float.isInfinite(result.x)) {
					break;
				}
			}
			if (Float.isInfinite(result.x)) {
				break;
			}
		}
	}

	
	/**
	 * A node on the shadow layer that circles the chosen ground spot with sparkle sprites while
	 * ACTIVE. Its update is scheduled only from showAt until the tick after hide.
	 */
	protected class GroundSelector extends CCNode {
		PastureScene mScene;

		public void showAt(float worldX, float worldY, float radius) {
			// Ignored until the scene is set. Update is scheduled only on the HIDDEN to ACTIVE
			// change, so repeated calls just move the spot.
			if (mScene != null) {
				mWorldX = worldX;
				mWorldY = worldY;
				mRadius = radius;
				if (mDisplayState == HIDDEN) {
					scheduleUpdate();
					setVisible(true);
				}
				mDisplayState = ACTIVE;
			}
		}
		

		public void hide() {
			if (mDisplayState != HIDDEN) {
				// Blanks every sparkle at once; update still runs once more and unschedules itself
				// when it sees HIDDEN.
				if (mHighlightSprites != null) {
					CCSpriteFrame emptyFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
					for (CCSprite sprite : mHighlightSprites) {
						sprite.stopAllActions();
						sprite.setDisplayFrame(emptyFrame);
					}
				}
				mDisplayState = HIDDEN;
			}
		}
		
		@Override
		public void onEnter() {
			super.onEnter();
			if (mHighlightSprites == null) {
				prepareHighlights();
			}
		}
		
		private void prepareHighlights() {
			mHighlightSprites = new CCSprite[MAX_HIGHLIGHTS];
			for (int i = 0; i < mHighlightSprites.length; i++) {
				CCSprite sprite = CCSprite.spriteWithSpriteFrameName("empty.png");
				mHighlightSprites[i] = sprite;
				addChild(sprite, i + 1);
			}
			// The ten-frame effect runs 0.75 s at 0.075 s a frame. It climbs to the fifth frame
			// and back, then ends on the empty frame, so a finished sprite shows nothing. It is
			// built once and shared through the animation cache.
			CCAnimation anim = CCAnimationCache.sharedAnimationCache().animationByName("control_select_fx_area");
			if (anim == null) {
				ArrayList<CCSpriteFrame> list = new ArrayList<CCSpriteFrame>();
				final String[] frameNames = {
						"fx14_01.png", "fx14_02.png", "fx14_03.png", "fx14_04.png", "fx14_05.png",
						"fx14_04.png", "fx14_03.png", "fx14_02.png", "fx14_01.png", "empty.png"
						};
				for (String name : frameNames) {
					list.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
				}
				anim = CCAnimation.animationWithFrames(CCAnimation.class, list, 0.075f);
				CCAnimationCache.sharedAnimationCache().addAnimation(anim, "control_select_fx_area");
			}
			mFxAnim = anim;
		}
		
		float mRadius = 0;
		private static final int HIDDEN = 0;
		private static final int ACTIVE = 1;
		
		private int mDisplayState = HIDDEN;
		private float mWorldX = 0;
		private float mWorldY = 0;
		
		private CGPoint mScreenPos = new CGPoint();
		private float mTime = 0;
		private float mNextTime = 0;
		private CCSprite[] mHighlightSprites;
		private static final int HIGHLIGHTS_PER_FRAME = 2;
		private static final int MAX_HIGHLIGHTS = 20;
		private CCAnimation mFxAnim;
		
		@Override
		public void update(float dt) {
			mTime += dt;
			mNextTime -= dt;
			
			mScene.camera.worldToScene(mWorldX, mWorldY, mScreenPos);
			// Keeps the node inside the screen strip, a quarter radius from the top and bottom.
			setPosition(mScreenPos.x, Math.max(CIRCLE_SQUEEZE_Y * mRadius, Math.min(mScene.getPastureScreenHeight() - mRadius * CIRCLE_SQUEEZE_Y, mScreenPos.y)));
			switch (mDisplayState) {
				case HIDDEN:
					unscheduleUpdate();
					break;
				case ACTIVE:
					if (mNextTime <= 0) {
						// 2 / 20 starts a new batch every 0.1 s.
						mNextTime = (float)HIGHLIGHTS_PER_FRAME / mHighlightSprites.length;
							
						int counter = 0;
						for (CCSprite sprite : mHighlightSprites) {
							// Tag 42 marks a running sparkle animation, so only idle sprites are
							// reused.
							if (sprite.getActionByTag(42) == null) {
								counter++;
								// The angle makes one full turn per second of mTime. The first
								// idle sprite goes to the opposite side of the ellipse, whose
								// vertical radius is a quarter of mRadius.
								float angle = (mTime % 1) * 2 * (float)Math.PI;
								if (counter == 1) angle += Math.PI;
								float len = mRadius;
								float x = len * FloatMath.cos(angle);
								float y = CIRCLE_SQUEEZE_Y * len * FloatMath.sin(angle);
								
								float resX = mWorldX + x;
								float resY = mWorldY + y;
								// A sparkle that would fall outside the pasture is skipped but
								// still counts toward the batch of two.
								if (0 < resX && resX < mScene.getPastureWidth()
									&& 0 < resY && resY < mScene.getPastureScreenHeight()) {
									sprite.setPosition(x, y);
									CCAnimate anim = CCAnimate.actionWithAnimation(CCAnimate.class, mFxAnim, false);
									anim.setTag(42);
									sprite.runAction(anim);
								}
								if (counter >= HIGHLIGHTS_PER_FRAME) break;
							}
						}
					}
					break;
			}
		}
	}
}
