package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Water puddle (type 6). Not solid: sheep walk through it and drink from it.
 */
public class PuddleProp extends ProtoProp
{
    /**
     * Kept within [0, 100] by rain, and set to 0 when it runs dry.
     */
    private float waterLevel = 10;

    public PuddleProp(PropSprite sprite) {
        super(sprite, false);
        setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("water_2.png"));
    }
    
    @Override
    public int getType() {
        return 6;
    }
    
    @Override
    public boolean update(float delta)
    {
        // From the starting level of 10, draining at 0.25 per second takes 40s. After that every
        // update keeps setting the shrink.
        if (waterLevel <= 0)
        {
            waterLevel = 0;
            mSprite.mShrinking = true;
            return true;
        }
        waterLevel -= delta * 0.25f;
        return true;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeFloat(waterLevel);
    }

    public void setWater(float level)
    {
        waterLevel = level;
    }

    /**
     * A sheep drinks for delta seconds.
     */
    @Override
    public void consume(float delta)
    {
        waterLevel -= delta * 15;
        // Anything at or below 10 after the drain empties completely and starts the shrink.
        if (waterLevel <= 1 * 10)
        {
            waterLevel = 0;
            mSprite.mShrinking = true;
        }
    }

    @Override
    public float getWaterSupply() {
        return waterLevel;
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        waterLevel = in.readFloat();
    }

    @Override
    public void rain(float delta) {

         // Refills 11 per second while it rains on the puddle, capped at 100.
         waterLevel += delta * 11f * 1;
         if (waterLevel > 100) waterLevel = 100;
    }

    @Override
    public void onSpawn() {
        super.onSpawn();

        // Scheduled here so draining runs even without contacts.
        mSprite.scheduleUpdate();

        mSprite.mShadow.setVisible(false);

        // On the ground layer, so pop keeps the shadow hidden as well. Non-interactive, so taps
        // give no feedback.
        mSprite.setDepth(mSprite.mScene.getGroundLayerZ());
        mSprite.interactive = false;

        mSprite.setAnchorPoint(0.5f,0.5f);
    }
}
