/*
 * Runs a catcher sheep that grabs one player, holds it out of the scene, then snaps shut on it and
 * pushes nearby players away before fading out. setTarget detaches a player and later puts it back
 * beside the sheep. A tap, the 60-second timeout or a pending catch calls collectNearbyTargets and
 * beginCatch, which builds the hand sprites. updateState then waits on tagged actions (451, then
 * 453) to step through states 3, 4 and 5, and updateFade steps the fade frames in state 5 until
 * onFadeComplete. The icon appears on slot changes and hides again after a second through
 * updateVisibility.
 */
package app.actions;

import app.cloud.AssetProvider;
import app.game.Locatable;
import app.player.PlayerSprite;
import app.events.SoundManager;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CatchController extends Interruptible {
   private CCSprite baseSprite;
   private CCSprite glowSprite;
   private CCSprite flickerSprite;
   private CCActionInterval.CCAnimate flickerAnimA;
   private CCActionInterval.CCAnimate flickerAnimB;
   private CCSprite topSprite;
   private CCSprite bottomSprite;
   private CCSprite pieceSprite;
   // -1 not yet set up, 1 target held, 2 catch pending, 3 closing, 4 closed, 5 released and fading
   private int state = -1;
   /**
    * Countdown to the next random flicker animation; it keeps decreasing on every update, even
    * after the flicker sprite is gone.
    */
   private float timers = 0.0F;
   /**
    * Player held by the catcher; while it is set, the player is detached from the scene, and
    * setTarget(null) restores it.
    */
   private PlayerSprite target = null;
   /**
    * Seconds left before a held target is caught automatically; beginCatch zeroes it so the
    * countdown fires only once.
    */
   private float timeout = 0.0F;
   private CCSprite iconSprite = null;
   /**
    * Seconds since the icon was last shown; updateVisibility hides the icon once this passes 1.
    */
   private float visibleTimer = 0.0F;
   private AssetProvider data;

   public CatchController(AssetProvider data, Sheep sheep, float duration) {
      super(sheep, duration, data.getCatcherFrames());
      this.data = data;
      this.setFrame(data.getCatcherFrame());
   }

   private boolean isValidTarget(Locatable target) {
      // Rejects anything that is not a player, and the held player itself, so the catch never
      // pushes its own target.
      return target instanceof PlayerSprite && target != this.target;
   }

   private void startIconAnimation() {
      this.iconSprite = CCSprite.spriteWithSpriteFrame(this.data.getCatcherIconFrame());
      // The icon loops its animation for as long as the sprite exists; beginCatch removes it.
      CCAction.CCRepeatForever iconAct = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, this.data.getCatcherIconAnimation()));
      this.iconSprite.setPosition(82.0F, 50.0F);
      this.sheep.addChild(this.iconSprite, 21);
      this.iconSprite.runAction(iconAct);
   }

   private void initSprites() {
      this.sheep.setSize(50.0F, 50.0F);
      this.sheep.setDisplayFrame(this.frame);
      this.sheep.halfWidth = 50.0F;
      this.sheep.setShadowFrame(this.data.getCatcherFrames()[4], 0.5F, 0.025F, 0);
      this.sheep.yOffset = -5.0F;
      this.baseSprite = CCSprite.spriteWithSpriteFrame(this.data.getCatcherBaseFrame());
      this.baseSprite.setAnchorPoint(0.0F, 0.0F);
      this.baseSprite.setPosition(0.0F, 0.0F);
      this.sheep.addChild(this.baseSprite, -1);
      // Base sprite sits behind the sheep at z -1 and later holds the top hand. The glow (20),
      // icon (21) and flicker (33) overlays are built only for a fresh catcher in state -1, so one
      // restored in state 5 gets just the base.
      if (this.state == -1) {
         this.glowSprite = CCSprite.spriteWithSpriteFrame(this.data.getCatcherGlowFrame());
         this.glowSprite.setAnchorPoint(0.0F, 0.0F);
         this.sheep.addChild(this.glowSprite, 20);
         this.flickerSprite = CCSprite.spriteWithSpriteFrame(this.data.getCatcherFlickerFrame());
         this.flickerSprite.setAnchorPoint(0.0F, 0.0F);
         this.flickerSprite.setPosition(0.0F, 0.0F);
         this.sheep.addChild(this.flickerSprite, 33);
         this.flickerAnimA = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, this.data.getCatcherFlickerFirstAnimation(), false);
         // Both flicker animations share tag 1337 so updateState can tell whether either is still
         // running.
         this.flickerAnimA.setTag(1337);
         this.flickerAnimB = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, this.data.getCatcherFlickerSecondAnimation(), false);
         this.flickerAnimB.setTag(1337);
         this.startIconAnimation();
      }
   }

   private void removeSprites() {
      if (this.topSprite != null) {
         this.topSprite.removeFromParentAndCleanup(true);
      }

      if (this.bottomSprite != null) {
         this.bottomSprite.removeFromParentAndCleanup(true);
      }

      // pieceSprite is added as a child of bottomSprite, so removing bottomSprite takes it along,
      // and only the reference is dropped here.
      this.pieceSprite = null;
   }

   private void swapHandFrames() {
      CCSpriteFrame pieceFrame;
      // End frames depend on whether the target is airborne, matching the start frames picked in
      // beginCatch.
      if (this.target.isAirState()) {
         this.topSprite.setDisplayFrame(this.data.getCatcherTopAirEndFrame());
      } else {
         this.topSprite.setDisplayFrame(this.data.getCatcherTopGroundEndFrame());
      }

      this.bottomSprite.setDisplayFrame(this.data.getCatcherBottomEndFrame());
      if (this.pieceSprite != null) {
         this.pieceSprite.removeFromParentAndCleanup(true);
      }

      // Layer-2 targets get the piece end frame and others a plain end frame; either way a new
      // piece sprite replaces the old one.
      if (this.target.getLayer() == 2) {
         pieceFrame = this.data.getCatcherPieceEndFrame();
      } else {
         pieceFrame = this.data.getCatcherPlainEndFrame();
      }

      this.pieceSprite = CCSprite.spriteWithSpriteFrame(pieceFrame);
      // This 0.25-second delay changes nothing visible; updateState polls tag 453 and moves from
      // state 4 to 5 once it ends.
      CCActionInterval.CCDelayTime delay = (CCActionInterval.CCDelayTime)CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.25F);
      delay.setTag(453);
      this.bottomSprite.runAction(delay);
      this.bottomSprite.setPosition(33.5F, 13.0F);
      this.pieceSprite.setPosition(35.0F, 35.0F);
      this.bottomSprite.addChild(this.pieceSprite);
   }

   public void clearTarget() {
      // Unlike releaseTarget, this leaves the hand sprites in place and does not call the
      // superclass.
      if (this.target != null) {
         this.target.onReleased();
         this.setTarget((PlayerSprite)null);
         this.state = 5;
      }

   }

   /**
    * Precondition: target is non-null, since its air state and layer are read below; callers reach
    * this only with a held target.
    */
   public void beginCatch() {
      // Zeroed so the timeout branch of updateState cannot start a second catch.
      this.timeout = 0.0F;
      if (this.glowSprite != null) {
         CCActionInterval.CCAnimate glowAnim = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, this.data.getCatcherGlowAnimation(), false);
         CCActionInstant.CCHide hide = CCAction.action(CCActionInstant.CCHide.class);
         // The glow plays once and then hides, rather than being removed.
         this.glowSprite.runAction(CCActionInterval.CCSequence.actionOne(glowAnim, hide));
      }

      if (this.flickerSprite != null) {
         this.flickerSprite.stopAllActions();
         this.sheep.removeChild(this.flickerSprite, true);
         this.flickerSprite = null;
         this.flickerAnimA = null;
         this.flickerAnimB = null;
         // The flicker is torn down fully; updateState skips the flicker logic once flickerSprite
         // is null.
         this.timers = 0.0F;
      }

      if (this.iconSprite != null) {
         this.iconSprite.stopAllActions();
         this.sheep.removeChild(this.iconSprite, true);
         this.iconSprite = null;
      }

      CCSpriteFrame topFrame;
      if (this.target.isAirState()) {
         topFrame = this.data.getCatcherTopAirFrame();
      } else {
         topFrame = this.data.getCatcherTopGroundFrame();
      }

      this.topSprite = CCSprite.spriteWithSpriteFrame(topFrame);
      this.topSprite.setAnchorPoint(0.0F, 0.0F);
      this.topSprite.setPosition(0.0F, -10.0F);
      this.baseSprite.addChild(this.topSprite);
      this.bottomSprite = CCSprite.spriteWithSpriteFrame(this.data.getCatcherBottomFrame());
      CCActionInterval.CCAnimate bottomAnim = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, this.data.getCatcherBottomAnimation(), false);
      // Tag 451 marks the closing animation; state 3 ends when updateState finds it no longer
      // running.
      bottomAnim.setTag(451);
      this.bottomSprite.runAction(bottomAnim);
      this.bottomSprite.setAnchorPoint(0.0F, 0.0F);
      this.bottomSprite.setPosition(25.0F, 15.0F);
      this.sheep.addChild(this.bottomSprite);
      CCSprite[] sprites = new CCSprite[]{this.topSprite, this.bottomSprite};
      int count = sprites.length;

      for(int index = 0; index < count; ++index) {
         CCSprite sprite = sprites[index];
         // Both halves bounce upward by 10 over 0.5 seconds with an elastic ease, from their start
         // positions: the top at y -10 inside the base, the bottom at 25,15.
         CCActionEase.CCEaseElasticOut ease = CCActionEase.actionWithAction(CCActionEase.CCEaseElasticOut.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.5F, 0.0F, 10.0F));
         sprite.runAction(ease);
      }

      if (this.target.getLayer() == 2) {
         this.pieceSprite = CCSprite.spriteWithSpriteFrame(this.data.getCatcherPieceFrame());
         CCActionInterval.CCAnimate pieceAnim = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, this.data.getCatcherPieceAnimation(), false);
         this.pieceSprite.runAction(pieceAnim);
         this.pieceSprite.setAnchorPoint(0.0F, 0.0F);
         this.pieceSprite.setPosition(-25.5F, -5.5F);
         this.bottomSprite.addChild(this.pieceSprite);
      }

      this.state = 3;
   }

   public boolean isCatching() {
      return this.state == 3 || this.state == 4;
   }

   @Override
   public int getType() {
      return 23;
   }

   public boolean setTarget(PlayerSprite target) {
      // A non-null player in ground state is refused outright. Otherwise the call takes a new
      // player when none is held, or releases the held one when passed null; any other combination
      // returns false.
      if (target == null || !target.isGroundState()) {
         if (this.target == null && target != null) {
            this.target = target;
            target.releaseTether();
            this.state = 1;
            // Detached without cleanup so the release branch can add the player back to the game
            // later.
            this.target.removeFromParentAndCleanup(false);
            this.timeout = 60.0F;
            this.sheep.scheduleUpdate();
            return true;
         } else if (target == null && this.target != null) {
            this.target.getLocation().set(this.sheep.position.x, this.sheep.position.y + 1.0F);
            // Z order is the negated rounded y, so players lower on screen draw in front: y 120.4
            // gives z -120.
            int zOrder = -Math.round(this.target.getLocation().y);
            this.sheep.game.addChild(this.target, zOrder);
            this.target.syncPosition();
            // Facing 1 mirrors the player horizontally at the sheep's scale.
            if (this.target.getFacing() == 1) {
               this.target.setScaleX(-this.sheep.scale());
            } else {
               this.target.setScaleX(this.sheep.scale());
            }

            this.target.setScaleY(this.sheep.scale());
            this.target.enterEatState();
            this.target = null;
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   @Override
   public boolean isIconHidden() {
      // Reports true only when an icon exists and is hidden; with no icon it answers false.
      if (this.iconSprite == null) {
         return false;
      } else {
         return !this.iconSprite.visible();
      }
   }

   @Override
   public void loadState(DataInputStream stream) throws IOException {
      super.loadState(stream);
      this.timeout = stream.readFloat();
      this.state = stream.readInt();
      // The held target and hand sprites are not written by save, so any in-progress state from 1
      // to 4 is restored as 5 and the catcher just fades out.
      if (this.state >= 1 && this.state <= 4) {
         this.state = 5;
      }

   }

   @Override
   public void onEnter() {
      super.onEnter();
      this.initSprites();
      // A zero-delta call moves a just-held target from state 1 to 2 without advancing the fade.
      this.updateFade(0.0F);
   }

   @Override
   public boolean onTouch(float x, float y) {
      super.onTouch(x, y);
      // A tap triggers the catch only while a target is held and the catch is not yet pending; the
      // result is always false, whatever super.onTouch returns.
      if (this.state == 1) {
         this.collectNearbyTargets();
         this.beginCatch();
      }

      return false;
   }

   @Override
   public void onSlotChanged(int first, int second, int third) {
      if (this.iconSprite != null) {
         if (!this.iconSprite.visible()) {
            this.iconSprite.setVisible(true);
         }

         // Restarting the timer keeps the icon up for another second.
         this.visibleTimer = 0.0F;
      }
   }

   @Override
   public void releaseTarget() {
      if (this.target != null) {
         this.target.onReleased();
         // Unlike clearTarget, this also removes the hand sprites before putting the player back.
         this.removeSprites();
         this.setTarget((PlayerSprite)null);
         this.state = 5;
      }

      super.releaseTarget();
   }

   @Override
   public void save(DataOutputStream stream) throws IOException {
      super.save(stream);
      stream.writeFloat(this.timeout);
      stream.writeInt(this.state);
   }

   @Override
   public void updateFade(float delta) {
      // Any call moves state 1 to 2, and updateState starts the catch on its next pass in state 2.
      if (this.state == 1) {
         this.state = 2;
      }

      if (this.state == 5) {
         if (this.fadeTime > 0.0F) {
            // fadeTime falls by 20 units per second of delta.
            this.fadeTime -= delta * 20.0F;
            if (fadeFrames != null && fadeFrames.length > 0) {
               // The index scales the remaining fade time over length+1 steps: with 4 frames,
               // fadeDuration 100 and fadeTime 70, floor(5*0.7) is 3. While fadeTime stays at or
               // above 80, the index is 4 or more and no frame is shown.
               int frameIndex = (int)(float)Math.floor((double)((float)(fadeFrames.length + 1) * this.fadeTime / this.fadeDuration));
               if (frameIndex < fadeFrames.length) {
                  // The base sprite is dropped as soon as the first fade frame appears.
                  if (this.baseSprite != null) {
                     this.sheep.removeChild(this.baseSprite, true);
                     this.baseSprite = null;
                  }

                  // Frame and geometry are refreshed only when the index lands on a new frame.
                  if (this.sheep.frame != fadeFrames[frameIndex]) {
                     this.sheep.frame = fadeFrames[frameIndex];
                     this.sheep.setDisplayFrame(fadeFrames[frameIndex]);
                     this.sheep.refreshFrame();
                     this.sheep.syncPosition();
                     this.sheep.updateScale();
                  }
               }
            }

            // The fade ends at 10 rather than 0; zeroing fadeTime makes the outer check fail
            // afterwards, so onFadeComplete runs once.
            if (this.fadeTime <= 10.0F) {
               this.fadeTime = 0.0F;
               this.onFadeComplete();
               return;
            }
         }
      }

   }

   @Override
   public boolean updateState(float delta) {
      if (this.flickerSprite != null) {
         // A new flicker starts only when neither tagged animation is running and the random wait
         // is over; the next wait is 0.26 to 5.26 seconds.
         if (this.flickerSprite.getActionByTag(1337) == null && this.timers <= 0.0F) {
            if (this.sheep.game.random.nextBoolean()) {
               this.flickerSprite.runAction(this.flickerAnimA);
            } else {
               this.flickerSprite.runAction(this.flickerAnimB);
            }

            this.timers = this.sheep.game.random.nextFloat() * 5.0F + 0.26F;
         }
      }

      this.timers -= delta;
      // Returns true only on the steps that start the catch or swap the hand frames.
      if (this.state == 3) {
         // Waits for the tagged closing animation (451) to end before showing the end frames.
         if (this.bottomSprite != null && this.bottomSprite.getActionByTag(451) == null) {
            this.swapHandFrames();
            this.state = 4;
            return true;
         } else {
            return false;
         }
      } else if (this.state == 4) {
         // After the 0.25-second tag-453 delay, the hands are removed, the player is put back and
         // fading begins.
         if (this.bottomSprite != null && this.bottomSprite.getActionByTag(453) == null) {
            this.removeSprites();
            this.setTarget((PlayerSprite)null);
            this.state = 5;
            return false;
         } else {
            return false;
         }
      } else if (this.target == null) {
         return false;
      } else {
         // State 2 catches at once; state 1 waits for the timeout, which setTarget started at 60
         // seconds.
         if (this.state == 2) {
            this.collectNearbyTargets();
            this.beginCatch();
            return true;
         } else {
            if (this.timeout > 0.0F) {
               this.timeout -= delta;
               if (this.timeout <= 0.0F) {
                  this.collectNearbyTargets();
                  this.beginCatch();
                  return true;
               }
            }

            return false;
         }
      }
   }

   @Override
   public void updateVisibility(float delta) {
      // Negative deltas are ignored so the timer never runs backwards.
      if (delta >= 0.0F) {
         this.visibleTimer += delta;
      }

      if (this.iconSprite != null && this.visibleTimer > 1.0F) {
         this.iconSprite.setVisible(false);
      }

   }

   // Pushes every other player within 100 units of the held target, checking the two neighbouring cells on each side
   private void collectNearbyTargets() {
      ArrayList nearby = new ArrayList();
      float originX = this.target.getLocation().x;
      float originY = this.target.getLocation().y;

      // Offset 0 scans the list for the target's own position once; offsets 1 and 2 also scan the
      // list returned for -offset.
      for(int offset = 0; offset <= 2; ++offset) {
         ArrayList cells = (ArrayList)this.sheep.game.grid.getCells(originX, offset).get(0);
         ArrayList mirroredCells = (ArrayList)this.sheep.game.grid.getCells(originX, -offset).get(0);
         int cellCount = cells.size();

         CGGeometry.CGPoint point;
         for(int index = 0; index < cellCount; ++index) {
            if (this.isValidTarget((Locatable)cells.get(index))) {
               point = ((Locatable)cells.get(index)).getLocation();
               float dx = point.x - originX;
               point = ((Locatable)cells.get(index)).getLocation();
               float dy = point.y - originY;
               // Squared distance must stay under 10000: dx 60 and dy 70 give 8500, so that player
               // is pushed; dx 80 and dy 70 give 11300, so that player is not.
               if (dx * dx + dy * dy < 10000.0F) {
                  // The contains check keeps a player found in two lists from being pushed twice.
                  if (!nearby.contains((PlayerSprite)cells.get(index))) {
                     nearby.add((PlayerSprite)cells.get(index));
                  }
               }
            }
         }

         if (offset > 0) {
            int mirroredCount = mirroredCells.size();

            for(int index = 0; index < mirroredCount; ++index) {
               if (this.isValidTarget((Locatable)mirroredCells.get(index))) {
                  point = ((Locatable)mirroredCells.get(index)).getLocation();
                  float dx = point.x - originX;
                  point = ((Locatable)mirroredCells.get(index)).getLocation();
                  float dy = point.y - originY;
                  if (dx * dx + dy * dy < 10000.0F) {
                     if (!nearby.contains((PlayerSprite)mirroredCells.get(index))) {
                        nearby.add((PlayerSprite)mirroredCells.get(index));
                     }
                  }
               }
            }
         }
      }

      // Sounds and statistic 87 fire once per catch, even when nobody is in range.
      int distance = SoundManager.getInstance().getDistanceFactor(this.sheep, 60);
      SoundManager.getInstance().playRandom(SoundManager.surpriseCakeExplodeSounds, false, this.sheep, 1.0F, 0.0F, distance);
      SoundManager.getInstance().playRandom(SoundManager.partyHornSounds, false, this.sheep, 1.0F, 0.0F, distance);
      this.sheep.game.statistics.increment(87);
      int nearbyCount = nearby.size();

      // Each collected player gets applyPush(10, 12) and adds one to statistic 84.
      for(int index = 0; index < nearbyCount; ++index) {
         ((PlayerSprite)nearby.get(index)).applyPush(10.0F, 12);
         this.sheep.game.statistics.increment(84);
      }

   }
}
