/*
 * Shows a vase with roses as a scaled child sprite, plus a black copy of the roses on the prop's
 * shadow. consume drains level at 50 per second; at 0 or below, level drops to -500 and both rose
 * sprites shrink to 0. update regrows level at 5 per second. When it turns positive again,
 * updateScale sets it straight to 100 and scales both sprites back to 1. Only level is saved.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Rose bouquet (type 14): a vase with the roses as a fill sprite plus a dark copy on the prop's
 * shadow, scaled to 0 when eaten and back to 1 when grown again.
 */
public class RoseBouquetProp extends ProtoProp
{





    private CCSprite fillSprite,shadowSprite;
    /**
     * Ranges from -500 to 100.
     */
    private float level=100;


    private void scaleUp(CCSprite sprite)
    {
        sprite.stopAllActions();
		CCAction a=CCScaleTo.actionWithDuration(CCScaleTo.class,0.2f,1);
		a.setTag(1);
        sprite.runAction(a);
    }

    private void scaleDown(CCSprite sprite)
    {
        sprite.stopAllActions();
		CCAction a=CCScaleTo.actionWithDuration(CCScaleTo.class,0.2f,0);
		// Tag 0 marks a shrink in progress and tag 1 a grow, so updateScale does not restart
		// either.
		a.setTag(0);
        sprite.runAction(a);
    }

    private void updateScale()
    {
        // The shadow copy follows fillSprite; its scale is not checked separately.
        if (level<=0){
                if (fillSprite.scaleX()>0)
                if (fillSprite.getActionByTag(0)==null)
                {
                    scaleDown(fillSprite);
                    scaleDown(shadowSprite);
                }
        } else if (level>-100 && fillSprite.scaleX()<1){
            if (fillSprite.getActionByTag(1)==null) {
                // After eating, regrowth takes 100 s to get from -500 to 0, and the first positive
                // value jumps to 100 at once.
                level = 100;
                scaleUp(fillSprite);
                scaleUp(shadowSprite);
            }
        }
    }

    private ItemGraphics resources;

    public RoseBouquetProp(ItemGraphics resources,PropSprite sprite) {
        super(sprite, true);
        this.resources=resources;
        setDefaultFrame(resources.getBouquetPot());
    }

    @Override
    public boolean update(float dt)
    {
        if (level<100){
            level+= 5*dt;
            if (level>100) level=100;
            updateScale();
        }
        return true;
    }

    @Override
    public void write(DataOutputStream s) throws IOException
    {
        s.writeFloat(level);
    }

    @Override
    public void read(DataInputStream s) throws IOException
    {
        level=s.readFloat();
    }

    @Override
    public void rain(float dt)
    {
    }

    @Override
    public void consume(float dt)
    {
        // A full bouquet is eaten in 2 s.
        level-=dt*50f;
        if (level<=0){
            level=-500;
        }
        updateScale();

    }

    @Override
    public float getFoodFactor(){
        return 5*5;
    }

    @Override
    public float getFlowerFactor(){
        return 5;
    }

    @Override
    public float getFoodSupply(){
        // Negative regrowth values report as no food.
        return level<=0?0:level;
    }

    @Override
    public int getType(){return 14;}

    @Override
    public void onSpawn()
    {

        super.onSpawn();

        fillSprite = CCSprite.spriteWithSpriteFrame(resources.getBouquetRoses());
        // Centred on the vase's content size, so the roses sit over the pot.
        fillSprite.setPosition(mSprite.contentSize().width * 0.5f, mSprite.contentSize().height * 0.5f);
        mSprite.addChild(fillSprite, 1);
        shadowSprite = CCSprite.spriteWithSpriteFrame(resources.getBouquetRoses());
        shadowSprite.setPosition(mSprite.contentSize().width * 0.5f, mSprite.contentSize().height * 0.5f);
        shadowSprite.setOpacity(50);
        shadowSprite.setColor(0, 0, 0);
        shadowSprite.setOpacityModifyRGB(true);
        // The shadow copy is black at opacity 50, attached to the prop's shadow sprite.
        mSprite.mShadow.addChild(shadowSprite, 1);


        // mSquareRadius is kept equal to mRadius² (5² = 25).
        mSprite.mRadius=5;mSprite.mSquareRadius=5*5;
        mSprite.scheduleUpdate();
        // Applies a loaded level to the new sprites.
        updateScale();
    }
}
