/*
 * Shows a bush's berries as four sprites gated by fillLevel. consume drains fillLevel at 18.5 per
 * second and update refills it at 1 per second up to 100. Each change runs updateSprites, which
 * fades each berry in or out by comparing fillLevel with its trigger. The bush is worth nothing as
 * food and 10 as a flower; its food supply is fillLevel clamped at 0. Only fillLevel is saved, and
 * onSpawn builds the sprites and syncs them to it.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Raspberry bush (type 10) with four berry sprites, each faded in while fillLevel is at or above
 * its trigger. Sheep eat the berries; they grow back slowly.
 */
public class RaspberryBushProp extends ProtoProp
{


    private CCSprite[] sprites= new CCSprite[4];
    /**
     * Ranges from -10 to 100.
     */
    private float fillLevel=100;

    private void fadeInSprite(CCSprite sprite)
    {
        sprite.stopAllActions();
		CCAction a=CCFadeIn.actionWithDuration(CCFadeIn.class,0.2f);
		// The tag lets updateSprites see an ongoing fade-in and avoid restarting it; the fade-out
		// uses tag 2 for the same reason.
		a.setTag(1);
        sprite.runAction(a);
    }

    private void fadeOutSprite(CCSprite sprite)
    {
        sprite.stopAllActions();
		CCAction a=CCFadeOut.actionWithDuration(CCFadeOut.class,0.2f);
		a.setTag(2);
        sprite.runAction(a);
    }


    private void updateSprites()
    {
        // Berry i shows while fillLevel is at least triggers[i]; at 45, berries 0 and 1 show and
        // berries 2 and 3 hide.
        float[] triggers={0,30,60,90};
        for (int i = 0; i < sprites.length; i++) {
            if (fillLevel < triggers[i]) {
                if (sprites[i].opacity()>0)
                if (sprites[i].getActionByTag(2)==null)
                    fadeOutSprite(sprites[i]);
            } else if (sprites[i].opacity() < 255)
                if (sprites[i].getActionByTag(1)==null)
                    fadeInSprite(sprites[i]);
        }
    }

    private ItemGraphics resources;

    public RaspberryBushProp(ItemGraphics resources,PropSprite sprite) {
        super(sprite, true);
        this.resources=resources;
        setDefaultFrame(resources.getRaspberryBush());
    }

    @Override
    public boolean update(float dt)
    {
        if (fillLevel<100){
            // Regrows at 1 per second, so an emptied bush needs 110 s to get from -10 back to 100.
            fillLevel+= 1*dt;
            if (fillLevel>100) fillLevel=100;
            updateSprites();
        }
        return true;
    }

    @Override
    public void write(DataOutputStream s) throws IOException
    {
        s.writeFloat(fillLevel);
    }

    @Override
    public void read(DataInputStream s) throws IOException
    {
        fillLevel=s.readFloat();
    }

    @Override
    public void rain(float dt)
    {
    }

    @Override
    public void consume(float dt)
    {
        // A full bush empties in about 5.4 s of eating.
        fillLevel-=dt*18.5f;
        if (fillLevel<0){
            // Clamping to -10 keeps the last berry away for 10 s of regrowth.
            fillLevel=-10;
        }
        updateSprites();
    }

    @Override
    public float getFoodFactor(){
        return 0;
    }


    @Override
    public float getFlowerFactor(){
        return 10;
    }


    @Override
    public float getFoodSupply(){
        return fillLevel<0?0:fillLevel;
    }


    @Override
    public int getType(){return 10;}

    @Override
    public void onSpawn()
    {
        for (int i = 0; i < sprites.length; i++) {
            // Berry i is drawn at z i+1, above the bush and above the earlier berries.
            sprites[i]=CCSprite.spriteWithSpriteFrame((CCSpriteFrame) resources.getRaspberryBerries().get(i));
            sprites[i].setAnchorPoint(0, 0);
            sprites[i].setPosition(0,0);
            mSprite.addChild(sprites[i], i + 1);

        }

        // mSquareRadius is kept equal to mRadius² (20² = 400).
        super.onSpawn();mSprite.mRadius=20;mSprite.mSquareRadius=400;
        mSprite.scheduleUpdate();
        // Applies the current fillLevel, including one loaded by read, to the new berry sprites.
        updateSprites();
    }

}
