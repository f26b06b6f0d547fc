/*
 * Plays a timed resurrection at a tombstone. startWithTarget builds a scene node holding an
 * invisible bar sprite, and step then moves through phases: it advances the tombstone, fades the
 * bar in with a sound, removes the tombstone and resurrects its sheep at the stored origin, fades
 * the bar out, and finishes. setPhase zeroes the clock, so each phase times itself. The node
 * follows the tombstone through the camera until stop removes it; stop may also end the action
 * early.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemTombStone;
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

public class ActionResurrectSheep extends CCAction implements ISoundObject {

    private boolean finished;
    private PastureScene layer;
    private ItemTombStone entity;
    private ItemGraphics frames;
    private CCSprite sprite;
    private CCNode node;
    private float elapsed;
    /**
     * 0 before start, 1 to 5 timed stages, 6 finished.
     */
    private int phase;
    private float originX;
    private float originY;
    /**
     * Reused as the output of worldToScene, so no point is allocated per frame.
     */
    private CGGeometry.CGPoint scratchPoint;

    public ActionResurrectSheep(PastureScene layer, ItemTombStone entity, ItemGraphics frames, float originX, float originY) {
        finished = false;
        elapsed = 0;
        phase = 0;
        scratchPoint = new CGGeometry.CGPoint();

        this.layer = layer;
        this.entity = entity;
        this.frames = frames;
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * Maps the tombstone's world position to scene coordinates, so the bar stays on it while the
     * camera moves.
     */
    private void syncNodePosition() {
        CGGeometry.CGPoint pos = entity.getSprite().getWorldPosition();
        layer.camera.worldToScene(pos.x, pos.y, scratchPoint);
        node.setPosition(scratchPoint.x, scratchPoint.y);
    }

    public void setPhase(int n) {
        phase = n;
        elapsed = 0;
    }

    @Override
    public CGGeometry.CGPoint getScreenPosition() {
        return null;
    }

    @Override
    public boolean isDone() {
        return finished;
    }

    @Override
    public void startWithTarget(NSObject target) {
        super.startWithTarget(target);
        elapsed = 0;
        phase = 1;

        node = CCNode.node(CCNode.class);
        CGGeometry.CGPoint pos = entity.getSprite().getScreenPosition();
        node.setPosition(pos);
        // Depth comes from screen y: y 120 gives z -121 and y 50 gives -51, so whatever is lower
        // on screen draws in front.
        int zOrder = -1 - Math.round(pos.y);
        layer.addChild(node, zOrder);

        sprite = CCSprite.spriteWithSpriteFrame(frames.getResurrectionBar());
        sprite.setAnchorPoint(0.5f, 0F);
        sprite.setPosition(0F, -20F);
        sprite.setOpacity(0);
        node.addChild(sprite, 5);

        layer.refreshLayers();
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
                // Phase lengths are 0.75, 0.5, 1.0, 1.5 and 1.1 s, so the bar fades in about 1.25
                // s after start and the action ends about 4.85 s in.
                if (elapsed >= 0.75F) {
                    entity.advance();
                    setPhase(2);
                }
                break;
            case 2:
                if (elapsed >= 0.50F) {
                    sprite.runAction(((CCActionInterval.CCFadeIn) (CCActionInterval.actionWithDuration(CCActionInterval.CCFadeIn.class, 1.0F))));
                    Sounds.getInstance().playSoundRandom(Sounds.LIST_RESURRECT, false, null, 1.0F, 0.5F, 90);
                    setPhase(3);
                }
                break;
            case 3:
                if (elapsed > 1.0F) {
                    // The tombstone is removed first; its sheep type and name were read from it in
                    // the same call.
                    layer.removeTombStone(entity);
                    layer.resurrectSheep(entity.getSheepType(), entity.getSheepName(), originX, originY, 400F);
                    setPhase(4);
                }
                break;
            case 4:
                if (elapsed > 1.5F) {
                    sprite.runAction(((CCActionInterval.CCFadeOut) (CCActionInterval.actionWithDuration(CCActionInterval.CCFadeOut.class, 1.0F))));
                    setPhase(5);
                }
                break;
            case 5:
                if (elapsed > 1.1F) {
                    setPhase(6);
                }
                break;
            case 6:
                // Returning here skips syncNodePosition, because stop has already nulled the node.
                finished = true;
                stop();
                return;
        }
        syncNodePosition();
    }

    @Override
    public void stop() {
        // finished makes any later step return at once, and the null check below lets stop run
        // twice safely.
        finished = true;
        phase = 6;

        if (node != null) {
            node.removeFromParentAndCleanup(true);
            node = null;
        }
        super.stop();
    }

    @Override
    public void releaseSound(AbstractAudioPlayer effect) {
    }
}
