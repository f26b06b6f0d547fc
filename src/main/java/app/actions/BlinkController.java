/*
 * Drives a sheep that alternates between two looping frame animations and flips between them each
 * time it is tapped. onEnter adds three overlay sprites to the sheep and picks the loop for the
 * saved phase. updateState then steps the cycle sprite's frames by hand and walks a small state
 * machine that plays the switch animation before settling on the new phase's loop. A tap flips the
 * phase, restarts that machine through selectAnimState, and runs a touch animation on the sheep
 * plus timed show and hide actions on the overlays. Only the phase is saved, so a reload rebuilds
 * the visuals from it.
 */
package app.actions;

import app.cloud.AssetProvider;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BlinkController extends SheepBehavior {
   /**
    * Animation whose frames updateState copies onto frameSprite; while it is null no frame
    * stepping happens, and onEnter sets it.
    */
   CCAnimation currentAnimation;
   private CCSprite flashSprite = null;
   private CCSprite frameSprite = null;
   private CCSprite effectSprite = null;
   /**
    * Either 0 or 1; it chooses the first or second animation and is the only value written by
    * save.
    */
   private int phase = 0;
   /**
    * Seconds until the next idle animation on flashSprite; because it starts at 0, the first
    * update plays one at once.
    */
   private float idleTimer = 0.0F;
   private float stateTimer = 0.0F;
   /**
    * Frame last applied to frameSprite; -1 forces the next update to set a frame even when the
    * computed index is 0.
    */
   private int lastFrameIndex = -1;
   /**
    * Step of the switch sequence in updateState: 5 or 6 right after a restart, then 1 or 4, then 2
    * or 3 at rest.
    */
   int nextState = 0;
   AssetProvider data;

   public BlinkController(AssetProvider data, Sheep sheep) {
      super(sheep, true);
      this.data = data;
      this.setFrame(data.getBlinkerFrame());
   }

   private void triggerFlash() {
      // The tagged touch animation acts as a lock: while it still runs on the sheep, further taps
      // do nothing, so the phase cannot flip twice during one animation.
      if (this.sheep.getActionByTag(3526) == null) {
         if (this.phase == 0) {
            this.phase = 1;
         } else {
            this.phase = 0;
         }

         this.selectAnimState();
         // Hidden now and shown again 0.52 seconds later by the sequence below, so this overlay is
         // absent while the touch animation plays.
         this.flashSprite.setVisible(false);
         CCActionInterval.CCDelayTime showDelay = (CCActionInterval.CCDelayTime)CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.52F);
         CCActionInstant.CCShow show = (CCActionInstant.CCShow)CCAction.action(CCActionInstant.CCShow.class);
         CCActionInterval.CCSequence showSequence = CCActionInterval.CCSequence.actionOne(showDelay, show);
         this.flashSprite.runAction(showSequence);
         CCActionInterval.CCAnimate touchAnim = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, this.data.getBlinkerTouchAnimation(), false);
         touchAnim.setTag(3526);
         this.sheep.runAction(touchAnim);
         // The effect overlay is visible from 0.13 to 0.39 seconds after the tap, a 0.13 delay
         // followed by 0.26 seconds shown.
         CCActionInterval.CCDelayTime effectDelay = (CCActionInterval.CCDelayTime)CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.13F);
         CCActionInstant.CCShow effectShow = (CCActionInstant.CCShow)CCAction.action(CCActionInstant.CCShow.class);
         CCActionInterval.CCDelayTime effectDuration = (CCActionInterval.CCDelayTime)CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.26F);
         CCActionInstant.CCHide effectHide = (CCActionInstant.CCHide)CCAction.action(CCActionInstant.CCHide.class);
         CCActionInterval.CCSequence effectSequence = CCActionInterval.CCSequence.actions(effectDelay, effectShow, effectDuration, effectHide, null);
         this.effectSprite.runAction(effectSequence);
      }

   }

   private void selectAnimState() {
      // Stops running actions on the cycle sprite, so only the manual frame stepping in
      // updateState changes its frame.
      this.frameSprite.stopAllActions();
      switch(this.phase) {
      case 0:
         this.nextState = 5;
         break;
      case 1:
         this.nextState = 6;
      }

      // Resetting the timer restarts both the 0.26-second wait of state 5 or 6 and the frame index
      // at 0.
      this.stateTimer = 0.0F;
   }

   @Override
   public void onEnter() {
      super.onEnter();
      this.sheep.setPulse(1.0F);
      this.sheep.setShadowFrame(this.data.getBlinkerShadowFrame(), 0.5F, 0.5F, 255);
      this.flashSprite = CCSprite.spriteWithSpriteFrame(this.data.getBlinkerOverlayFrame());
      this.flashSprite.setAnchorPoint(0.0F, 0.0F);
      this.sheep.addChild(this.flashSprite);
      this.frameSprite = CCSprite.spriteWithSpriteFrame(this.data.getBlinkerCycleFrame());
      this.frameSprite.setAnchorPoint(0.0F, 0.0F);
      this.sheep.addChild(this.frameSprite);
      this.effectSprite = CCSprite.spriteWithSpriteFrame(this.data.getBlinkerEffectFrame());
      this.effectSprite.setAnchorPoint(0.0F, 0.0F);
      this.effectSprite.setVisible(false);
      this.sheep.addChild(this.effectSprite);
      this.sheep.scheduleUpdate();
      // Picks the loop for the loaded phase; selectAnimState still plays the switch animation
      // before the machine returns to this loop.
      switch(this.phase) {
      case 0:
         this.currentAnimation = this.data.getBlinkerFirstAnimation();
         break;
      case 1:
         this.currentAnimation = this.data.getBlinkerSecondAnimation();
      }

      this.selectAnimState();
   }

   @Override
   public int getType() {
      return 27;
   }

   @Override
   public void loadState(DataInputStream stream) throws IOException {
      // Mirrors save: only the phase int is read, before onEnter builds the sprites from it.
      this.phase = stream.readInt();
   }

   @Override
   public boolean onTouch(float x, float y) {
      this.triggerFlash();
      return super.onTouch(x, y);
   }

   @Override
   public void save(DataOutputStream stream) throws IOException {
      stream.writeInt(this.phase);
   }

   @Override
   public boolean updateState(float delta) {
      this.idleTimer -= delta;
      if (this.idleTimer < 0.0F) {
         CCAnimation idleAnimation = this.data.getBlinkerIdleAnimation();
         this.flashSprite.runAction(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, idleAnimation, false));
         // The next idle animation comes after a random 1 to 3 seconds.
         this.idleTimer = this.sheep.game.random.nextFloat() * 2.0F + 1.0F;
      }

      this.stateTimer += delta;
      if (this.currentAnimation == null) {
         return true;
      } else {
         // Frame index comes from elapsed time at 0.13 seconds per frame, wrapped over the frame
         // count: at stateTimer 0.4, 0.4/0.13 is 3.07, which gives frame 3 with 4 frames and wraps
         // to 0 with 3 frames.
         int frameIndex = (int)(Math.abs(this.stateTimer) / 0.13F) % this.currentAnimation.frames().size();
         if (frameIndex != this.lastFrameIndex) {
            this.lastFrameIndex = frameIndex;
            this.frameSprite.setDisplayFrame((CCSpriteFrame)this.currentAnimation.frames().get(this.lastFrameIndex));
         }

         // 5 and 6 switch over after a touch, 1 and 4 then settle on the phase's animation; 2 and 3 stay
         switch(this.nextState) {
         case 1:
            if (this.stateTimer > 0.5F) {
               // Reset to -1 so the first frame of the new animation is applied even when the
               // computed index repeats.
               this.lastFrameIndex = -1;
               this.currentAnimation = this.data.getBlinkerFirstAnimation();
               this.stateTimer = 0.0F;
               this.nextState = 2;
            }

            return true;
         case 2:
         default:
            return true;
         case 4:
            if (this.stateTimer > 0.5F) {
               this.lastFrameIndex = -1;
               this.currentAnimation = this.data.getBlinkerSecondAnimation();
               this.stateTimer = 0.0F;
               this.nextState = 3;
            }

            return true;
         case 5:
            // After 0.26 seconds of the old loop the switch animation runs; state 1 or 4 keeps it
            // for 0.5 seconds before the phase's loop is set.
            if (this.stateTimer > 0.26F) {
               this.lastFrameIndex = -1;
               this.currentAnimation = this.data.getBlinkerSwitchAnimation();
               this.stateTimer = 0.0F;
               this.nextState = 1;
            }

            return true;
         case 6:
            if (this.stateTimer > 0.26F) {
               this.lastFrameIndex = -1;
               this.currentAnimation = this.data.getBlinkerSwitchAnimation();
               this.stateTimer = 0.0F;
               this.nextState = 4;
            }

            return true;
         }
      }
   }
}
