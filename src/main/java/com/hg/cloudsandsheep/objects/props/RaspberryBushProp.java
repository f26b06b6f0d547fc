package app.actions;

import app.cloud.AssetProvider;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Meter of four sprites, each faded in while fillLevel is at or above its trigger.
 */
public class MeterWidget extends SheepBehavior
{


    private CCSprite[] sprites= new CCSprite[4];
    private float fillLevel=100;

    private void fadeInSprite(CCSprite sprite)
    {
        sprite.stopAllActions();
		CCAction a=CCFadeIn.actionWithDuration(CCFadeIn.class,0.2f);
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
        // E.g. fillLevel 45 shows sprites 0 and 1 and fades out 2 and 3.
        float[] triggers={0,30,60,90};
        for (int i = 0; i < sprites.length; i++) {
            if (fillLevel < triggers[i]) {
                // The tag checks keep a running fade from being restarted every frame.
                if (sprites[i].opacity()>0)
                if (sprites[i].getActionByTag(2)==null)
                    fadeOutSprite(sprites[i]);
            } else if (sprites[i].opacity() < 255)
                if (sprites[i].getActionByTag(1)==null)
                    fadeInSprite(sprites[i]);
        }
    }

    private AssetProvider resources;

    public MeterWidget(AssetProvider resources,Sheep sheep) {
        super(sheep, true);
        this.resources=resources;
        setFrame(resources.getMeterFrame());
    }

    @Override
    public boolean update(float dt)
    {
        if (fillLevel<100){
            fillLevel+= 1*dt;
            if (fillLevel>100) fillLevel=100;
            updateSprites();
        }
        return true;
    }

    @Override
    public void save(DataOutputStream s) throws IOException
    {
        // Only fillLevel is stored; no base fields are written.
        s.writeFloat(fillLevel);
    }

    @Override
    public void load(DataInputStream s) throws IOException
    {
        fillLevel=s.readFloat();
    }

    @Override
    public void onHold(float dt)
    {
    }

    @Override
    public void tick(float dt)
    {
        fillLevel-=dt*18.5f;
        if (fillLevel<0){
            // Dropping to -10 hides even the sprite with trigger 0; refilling at 1 per dt takes 10
            // dt units just to reach 0.
            fillLevel=-10;
        }
        updateSprites();
    }

    @Override
    public float getWeight(){
        return 0;
    }


    @Override
    public float getThreshold(){
        return 10;
    }


    @Override
    public float getProgress(){
        // The negative value below 0 is reported as 0.
        return fillLevel<0?0:fillLevel;
    }


    @Override
    public float getStep(){
        return 10;
    }

    @Override
    public int getKind(){return 10;}

    @Override
    public void onEnter()
    {
        // The sprites must exist before updateSprites() runs; z orders 1–4 stack them in trigger
        // order.
        for (int i = 0; i < sprites.length; i++) {
            sprites[i]=CCSprite.spriteWithSpriteFrame((CCSpriteFrame) resources.getMeterFrames().get(i));
            sprites[i].setAnchorPoint(0, 0);
            sprites[i].setPosition(0,0);
            sheep.addChild(sprites[i], i + 1);

        }

        // halfWidthSq is kept equal to halfWidth² (20² = 400).
        super.onEnter();sheep.halfWidth=20;sheep.halfWidthSq=400;
        sheep.scheduleUpdate();
        updateSprites();
    }

}
