/*
 * A toy sheep item that a sheep can hold as its owner. It reacts to taps with a squash and haptic
 * feedback, and its grey shade moves with the counts it gets through tickShadow. onSpawn builds
 * the toy sprite and a translucent black shadow. It also registers a wide, non-solid 150-unit
 * CollisionArea on layer 1 of the ground checker, while the sprite itself is a solid 15-unit
 * circle. onDespawn removes that area with the same handle. Between onTouchTap and onTouchRelease
 * the drag handlers add up finger movement, and a long drag cancels the squash.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A plush toy sheep. A sheep that wants company plays with it (its owner); it squashes when
 * tapped and darkens under the shade of clouds.
 */
public class ItemToySheep extends AbstractItem {
    /**
     * alpha is the grey level last aimed for, eased between 215 and 255. dragX and dragY sum the
     * movement since the last tap, and dragX becomes positive infinity once the touch counts as a
     * drag.
     */
    private float alpha, dragX, dragY;
    private int comboCount;
    /**
     * Handle for the ground collision checker: it starts as JUST_SPAWNED_EXT, becomes what
     * positionUpdate returns in onSpawn, and is passed back to remove in onDespawn.
     */
    private CollisionChecker.CollisionInfoExtended state;
    private CCSprite puffSprite;
    private CollisionArea bodyLink;
    private Sheep owner;
    private ItemGraphics assets;

    /**
     * Collision-grid area of the toy: fixed range 150 (squared 22500), never solid.
     */
    public class CollisionArea implements ICollisionObject {
        CollisionArea() {
        }

        @Override
        public CGGeometry.CGPoint getWorldPosition() {
            return mSprite.mWorldPosition;
        }

        @Override
        public float getRadius() {
            // Ten times the sprite's own 15-unit radius set in onSpawn; getSquareRadius must stay
            // the square of this value.
            return 150;
        }

        @Override
        public int getCollisionType() {
            return 0;
        }

        public ItemSprite getCollisionObject() {
            return mSprite;
        }

        @Override
        public void onCollide(ICollisionObject other) {
        }

        @Override
        public float getCollisionHeight() {
            return 0;
        }

        @Override
        public float getSquareRadius() {
            float baseSize = 150;
            return baseSize * baseSize;
        }

        @Override
        public boolean isSolid() {
            return false;
        }
    }

    /**
     * alpha starts at 255, full brightness. The scene argument is not kept; mSprite.mScene is used
     * instead.
     */
    public ItemToySheep(PastureScene scene, ItemGraphics assets) {
        dragX = dragY = 0;
        alpha = 255;
        state = CollisionChecker.JUST_SPAWNED_EXT;
        this.assets = assets;
        owner = null;
    }

    /**
     * Squashes the toy to 0.9 and the shadow to 0.8 of their height over 0.15 s, then reverses
     * over another 0.15 s. Both actions carry tag 0, so a new pulse starts only when neither
     * earlier one is still running, and rapid taps don't stack scales.
     */
    private void pulseScale() {
        if (mSprite.getActionByTag(0) == null && mSprite.mShadow.getActionByTag(0) == null) {
            CCAction action1 = CCActionInterval.CCSequence.actions(
                    CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1.0f,
                            0.9f),
                    CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1.0f,
                            0.9f).reverse());
            action1.setTag(0);
            mSprite.runAction(action1);

            CCAction action2 = CCActionInterval.CCSequence.actions(
                    CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1.0f,
                            0.8f),
                    CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1.0f,
                            0.8f).reverse());
            action2.setTag(0);
            mSprite.mShadow.runAction(action2);
        }
    }

    /**
     * All three channels get the same value, so 255 leaves the frame unchanged and lower values
     * darken it.
     */
    private void setShade(int value) {
        puffSprite.setColor(value, value, value);
    }

    public Sheep getOwner() {
        return owner;
    }

    public boolean hasOwner() {
        return owner != null;
    }

    public void setOwner(Sheep owner) {
        this.owner = owner;
    }

    @Override
    public short getType() {
        return 14;
    }

    @Override
    public void onDespawn() {
        super.onDespawn();

        if (state != null) {
            // Unregisters with the same state and layer 1 that onSpawn registered.
            mSprite.mScene.collisionCheckerGround.remove(bodyLink, state, 1);
        }
    }

    @Override
    public void read(DataInputStream input) {
    }

    @Override
    public void tickShadow(int collisionsSinceLastContact, boolean collidedNow, float velocityAlongNormal, int normalHash) {
        // comboCount starts at 0 and is zeroed at the end of each call, so here it simply becomes
        // collisionsSinceLastContact, and a report of -1 leaves it at -1.
        int difference = -1;
        if (comboCount != -1) {
            difference = collisionsSinceLastContact;
        }
        comboCount += difference;
        if (difference == -1) {
            comboCount = -1;
        }

        // Two or more contacts aim at 215, one at 235, and zero or -1 at full 255.
        int target = 255;
        if (comboCount >= 2) {
            target = 215;
        } else if (comboCount >= 1) {
            target = 235;
        }
        // Moves 10% of the way to the target on each call: from 255 toward 215 the first step
        // gives 0.9*255 + 0.1*215 = 251.
        alpha = 0.9f * alpha + 0.1f * target;
        // The easing never quite reaches 255, so when brightening, a value within one unit snaps
        // to it.
        if (alpha > 254 && target == 255) {
            alpha = target;
        }
        // The blue channel holds the last shade set, so the color is set again only when the eased
        // value has moved away from it.
        if (puffSprite.color().b != alpha) {
            setShade(Math.round(alpha));
        }
        comboCount = 0;
    }

    @Override
    public void onSpawn() {
        super.onSpawn();

        if (bodyLink == null) {
            bodyLink = new CollisionArea();
            // Registered only once; the returned state is kept for unregistering in onDespawn.
            state = mSprite.mScene.collisionCheckerGround.positionUpdate(bodyLink, state, 1);
        }

        CCSpriteFrame frame = assets.getPlushtoy();

        puffSprite = CCSprite.spriteWithSpriteFrame(frame);
        puffSprite.setAnchorPoint(0, 0);
        puffSprite.setPosition(0, -5);
        mSprite.addChild(puffSprite, 2);

        float radius = 15;
        // This solid 15-unit circle on layer 1 is separate from the 150-unit non-solid
        // CollisionArea.
        mSprite.mCollisionType = 1;
        mSprite.mCollisionLayer = 1;
        mSprite.mSolid = true;
        mSprite.mRadius = radius;
        mSprite.mSqRadius = radius * radius;

        // Derived from the 30-unit diameter: 30*32/15 = 64 wide and 30*34/15 = 68 high.
        float dispSize = 2 * radius;
        mSprite.setContentSize(dispSize * 32 / 15f, dispSize * 34 / 15f);

        CCSprite shadowSprite = CCSprite.spriteWithSpriteFrame(frame);
        shadowSprite.setAnchorPoint(0.5f, 0);
        shadowSprite.setColor(0, 0, 0);
        // Integer arithmetic: 255*38/192 = 50.
        shadowSprite.setOpacity(255 * 38 / 192);
        shadowSprite.setOpacityModifyRGB(true);

        mSprite.mShadow = CCNode.node(CCNode.class);
        mSprite.mShadow.addChild(shadowSprite);

        // Starts at zero scale, so nothing shows until onScaleUpdate scales it to its depth.
        mSprite.setScale(0.0f);
    }

    @Override
    public boolean onTouchTap(float x, float y) {
        dragX = 0.0f;
        dragY = 0.0f;
        return true;
    }

    @Override
    public void onTouchDragBy(float dx, float dy) {
        if (Float.isInfinite(dragX)) {
            return;
        }
        dragX += dx;
        dragY += dy;
        // Past 20 units of total movement (400 squared), dragX turns infinite and later drags are
        // ignored until the next tap. For example, 15 right and 15 down gives 450 and cancels the
        // squash.
        if (dragX * dragX + dragY * dragY > 400) {
            dragX = Float.POSITIVE_INFINITY;
        }
    }

    @Override
    public void onTouchRelease() {
        // A touch that became a drag ends without squash or haptic feedback.
        if (Float.isInfinite(dragX)) {
            return;
        }
        pulseScale();
        HapticLayer.getInstance().playDefaultButton();
    }

    @Override
    public void write(DataOutputStream output) {
    }
}
