package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base prop with no-op hooks and zero values. getType is the id write stores and PropSprite.read
 * switches on.
 */
public abstract class ProtoProp 
{
    protected boolean visible = true;
    protected CCSpriteFrame mDefaultFrame = null;
    protected final PropSprite mSprite;
    protected int mSeed;

    /**
     * Sets the sprite's solid flag. Draws a seed in [0, 99990], which read overwrites through
     * setSeed.
     */
    public ProtoProp(PropSprite sprite, boolean solid) 
    {
        this.mSprite = sprite;
        this.mSprite.mSolid = solid;
        this.mSeed = sprite.mScene.random.nextInt(99991);
    }

    public void strikeByLightning(int flashID, int flashCharge, int source) 
    {
    }

    /**
     * Only visible props are blown away by a tornado.
     */
    public void strikeByTornado()
    {
        if (visible)
        {
            dieAndShrink();
        }
    }

    // Starts the owning sprite's shrink-out animation
    protected void dieAndShrink() {
        mSprite.mShrinking = true;
        mSprite.scheduleUpdate();
    }

    public boolean getBenefitsFromLightning() { return false; }

    public CCSpriteFrame getDefaultFrame() {
        return mDefaultFrame;
    }

    public float getFoodSupply() {
        return 0;
    }
    
    public int getType() {
        return 0;
    }

    public void write(DataOutputStream out) throws IOException {
    }

    public float getFoodFactor() {
        return 0;
    }

    public float getFlowerFactor() {
        return 0;
    }

    public float getWaterSupply() {
        return 0f;
    }

    /**
     * Rain on the prop for dt seconds. A negative dt marks the prop as freshly watered without
     * adding rain time (see the props that use it).
     */
    public void rain(float dt) 
    {
    }
    
    public void onDespawn() 
    {
    }

    /**
     * A sheep eats or drinks from the prop for dt seconds.
     */
    public void consume(float dt) 
    {
    }

    /**
     * Only runs when a frame was set. Radius is recomputed from the new content size, and
     * re-registering lets the grid see it.
     */
    public void onSpawn()
    {
        if (mDefaultFrame != null)
        {
            mSprite.mSpriteFrame = mDefaultFrame;
            mSprite.setDisplayFrame(mDefaultFrame);
            mSprite.mRadius = mSprite.contentSize().width / 2;
            mSprite.mSquareRadius = mSprite.mRadius * mSprite.mRadius;
            mSprite.register();
        }
    }

    public void onTouchDragBy(float dx, float dy) 
    {
    }

    public void onTouchRelease() 
    {
    }

    /**
     * By default a touch plays tap feedback with sound and reports false.
     */
    public boolean onTouchTap(float x, float y) 
    {
        mSprite.tapFeedback(true);
        return false;
    }

    public boolean update(float delta) {
        return false;
    }

    public void read(DataInputStream in) throws IOException 
    {
    }

    /**
     * The displayed frame changes only when onSpawn runs.
     */
    public void setDefaultFrame(CCSpriteFrame frame) 
    {
        this.mDefaultFrame = frame;
        mSprite.mSpriteFrame = frame;
    }

    public void setSeed(int seed) 
    {
        this.mSeed = seed;
    }
}
