/*
 * Plays the sheep trade effect. startWithTarget picks a replacement variant from the hero's colour
 * and gender, plays an item animation and pauses the hero, then builds a root node with two bars
 * and a flattened spinning disc and starts a sound. step accelerates the hero upward through
 * setScreenOffsetY. Once the rise reaches the viewport height, the bars cross-fade; 0.5 s later
 * the scene spawns a replacement, which becomes the tracked hero, and the action ends a second
 * after that. stop removes the root and still performs the swap if it has not happened yet.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

// Lifts the hero until it passes the world height, cross-fades its sprites, then swaps in a replacement.
public class ActionTradeSheep extends CCAction implements ISoundObject {

    private boolean finished;
    private PastureScene layer;
    private Sheep hero;
    private ItemGraphics frames;
    private CCSprite frontSprite;
    private CCSprite backSprite;
    private CCSprite spinSprite;
    private CCNode root;
    /**
     * Id for spawnReplacement: 2 or 6 when gender is not 1, 3 or 7 when it is, with the higher
     * value for a black hero.
     */
    private int variant;
    private float elapsed;
    private float riseY;          // current vertical rise offset
    private float velocityY;      // current upward velocity
    private int phase;
    private CGGeometry.CGPoint scratchPoint;

    public ActionTradeSheep(PastureScene layer, ItemGraphics frames, Sheep hero) {
        finished = false;
        elapsed = 0;
        riseY = 0;
        velocityY = 0;
        phase = 0;
        scratchPoint = new CGGeometry.CGPoint();

        this.layer = layer;
        this.hero = hero;
        this.frames = frames;
    }

    /**
     * Unpauses the old hero before handing it to the scene; the returned sheep replaces the field,
     * so later position syncs follow the new one.
     */
    private void replaceHero(float verticalOffset) {
        hero.setPaused(false);
        hero = layer.spawnReplacement(hero, variant, verticalOffset);
    }

    private void syncNodePosition() {
        CGGeometry.CGPoint pos = hero.getWorldPosition();
        layer.camera.worldToScene(pos.x, pos.y, scratchPoint);
        root.setPosition(scratchPoint.x, scratchPoint.y);
    }

    @Override
    public CGGeometry.CGPoint getScreenPosition() {
        // Before start, and after stop nulls the root, this returns the last point computed by
        // syncNodePosition instead.
        return root != null ? root.position : scratchPoint;
    }

    @Override
    public boolean isDone() {
        return finished;
    }

    @Override
    public void startWithTarget(NSObject target) {
        super.startWithTarget(target);
        elapsed = 0;
        riseY = 0;
        phase = 1;

        CCSpriteFrame frontFrame = frames.getTradeStartBar();
        CCSpriteFrame backFrame = frames.getTradeEndBar();

        // Variant depends on isBlack and on whether the hero is on layer 1. Layer 1 also swaps
        // which frame is front and which is back.
        variant = 2;
        if (hero.isBlack()) {
            variant = 6;
        }
        if (hero.getGender() == 1) {
            variant = 3;
            if (hero.isBlack()) {
                variant = 7;
            }
            CCSpriteFrame tmp = backFrame;
            backFrame = frontFrame;
            frontFrame = tmp;
        }

        int effectId = 8;
        if (hero.isDrenched()) {
            effectId = 62;
        }
        hero.triggerItemAnimation(effectId, null, 10F);
        // The hero stays paused through the lift; replaceHero clears the pause, including when
        // stop ends the action early.
        hero.setPaused(true);

        // Root node carrying front and back sprites
        root = CCNode.node(CCNode.class);
        root.setPosition(hero.getScreenPosition());
        // Same depth rule as ActionResurrectSheep: higher world y draws further behind.
        int zOrder = -1 - Math.round(hero.getWorldPosition().y);
        layer.addChild(root, zOrder);

        frontSprite = CCSprite.spriteWithSpriteFrame(frontFrame);
        frontSprite.setAnchorPoint(0.5F, 0F);
        frontSprite.setPosition(0F, -20F);
        backSprite = CCSprite.spriteWithSpriteFrame(backFrame);
        backSprite.setAnchorPoint(0.5F, 0F);
        backSprite.setPosition(0F, -20F);
        // Starts hidden; phase 1 fades it in while the front bar fades out.
        backSprite.setOpacity(0);
        root.addChild(frontSprite, 5);
        root.addChild(backSprite, 6);

        // Vertically flattened spinning sprite under the root
        CCNode discNode = CCNode.node(CCNode.class);
        // The 0.3 vertical scale squashes the rotating disc into an ellipse.
        discNode.setScaleY(0.3F);
        root.addChild(discNode, 1);
        spinSprite = CCSprite.spriteWithSpriteFrame(frames.getTradeYinYang());
        spinSprite.setAnchorPoint(0.5F, 0.5F);
        spinSprite.setOpacity(120);
        discNode.addChild(spinSprite, 1);

        // Turns 180 degrees per second, repeated until the root is cleaned up.
        CCActionInterval spin = CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class, 1.0F, 180F);
        spinSprite.runAction(((CCAction.CCRepeatForever) (CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, spin))));

        // Passes this as the sound owner; releaseSound does nothing with it.
        Sounds.getInstance().playSoundRandom(Sounds.LIST_TRADE_SHEEP, false, this, 1.0F, 0.0F, 90);
    }

    @Override
    public void step(float dt) {
        if (finished) {
            return;
        }

        elapsed += dt;
        switch (phase) {
            case 0:
                break;
            case 1:
                // Accelerate skyward
                velocityY += 100F * dt;
                riseY += velocityY * dt;
                hero.setScreenOffsetY(riseY);
                if (riseY >= layer.getViewPortSize().height) {
                    phase = 2;
                    elapsed = 0;
                    // Cross-fade: hide front, show back
                    CCActionInterval fadeIn = CCActionInterval.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5F);
                    CCActionInterval fadeOut = CCActionInterval.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5F);
                    frontSprite.runAction(fadeOut);
                    backSprite.runAction(fadeIn);
                }
                break;
            case 2:
                if (elapsed > 0.5F) {
                    phase = 3;
                    // riseY is passed so the replacement starts at the same height the old hero
                    // reached.
                    replaceHero(riseY);
                    elapsed = 0;
                }
                break;
            case 3:
                // This waits one more second with the back bar shown; phase 4 then ends on the
                // next step.
                if (elapsed > 1.0F) {
                    phase = 4;
                }
                break;
            case 4:
                finished = true;
                stop();
                return;
        }
        // After the swap this follows the new hero returned by spawnReplacement.
        syncNodePosition();
    }

    @Override
    public void stop() {
        // A stop during the rise or the cross-fade still swaps the hero, at offset 0; after phase
        // 3 the swap is done, and at phase 0 there is no hero change at all.
        if (phase == 1 || phase == 2) {
            replaceHero(0F);
        }
        finished = true;
        // Phase 4 keeps a second stop from swapping again.
        phase = 4;

        if (root != null) {
            root.removeFromParentAndCleanup(true);
            root = null;
        }
        super.stop();
    }

    @Override
    public void releaseSound(AbstractAudioPlayer effect) {
    }
}
