package app.actions;

import app.cloud.AssetProvider;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Meter shown as a fill sprite plus a dark copy under the sheep's shadow, scaled to 0 when drained
 * and back to 1 when refilled.
 */
public class ScaleMeter extends SheepBehavior
{





    private CCSprite fillSprite,shadowSprite;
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
		a.setTag(0);
        sprite.runAction(a);
    }

    private void updateScale()
    {
        if (level<=0){
                // Tag 0 marks a running shrink and tag 1 a running grow, so neither is restarted
                // every frame.
                if (fillSprite.scaleX()>0)
                if (fillSprite.getActionByTag(0)==null)
                {
                    scaleDown(fillSprite);
                    scaleDown(shadowSprite);
                }
        } else if (level>-100 && fillSprite.scaleX()<1){
            if (fillSprite.getActionByTag(1)==null) {
                level = 100;
                scaleUp(fillSprite);
                scaleUp(shadowSprite);
            }
        }
    }

    private AssetProvider resources;

    public ScaleMeter(AssetProvider resources,Sheep sheep) {
        super(sheep, true);
        this.resources=resources;
        setFrame(resources.getScaleFrame());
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
    public void save(DataOutputStream s) throws IOException
    {
        s.writeFloat(level);
    }

    @Override
    public void load(DataInputStream s) throws IOException
    {
        level=s.readFloat();
    }

    @Override
    public void onHold(float dt)
    {
    }

    @Override
    public void tick(float dt)
    {
        level-=dt*50f;
        if (level<=0){
            // Dropping to -500 delays recovery: refilling at 5 per dt takes 100 dt units before
            // level is above 0 again.
            level=-500;
        }
        updateScale();

    }

    @Override
    public float getWeight(){
        return 5*5;
    }

    @Override
    public float getThreshold(){
        return 5;
    }

    @Override
    public float getProgress(){
        return level<=0?0:level;
    }

    @Override
    public float getStep(){
        return 5;
    }

    @Override
    public int getKind(){return 14;}

    @Override
    public void onEnter()
    {

        super.onEnter();

        fillSprite = CCSprite.spriteWithSpriteFrame(resources.getScaleFillFrame());
        fillSprite.setPosition(sheep.contentSize().width * 0.5f, sheep.contentSize().height * 0.5f);
        sheep.addChild(fillSprite, 1);
        shadowSprite = CCSprite.spriteWithSpriteFrame(resources.getScaleFillFrame());
        shadowSprite.setPosition(sheep.contentSize().width * 0.5f, sheep.contentSize().height * 0.5f);
        shadowSprite.setOpacity(50);
        shadowSprite.setColor(0, 0, 0);
        shadowSprite.setOpacityModifyRGB(true);
        // The shadow copy is black at opacity 50, attached to the sheep's shadow sprite.
        sheep.shadowSprite.addChild(shadowSprite, 1);


        // halfWidthSq is kept equal to halfWidth² (5² = 25).
        sheep.halfWidth=5;sheep.halfWidthSq=5*5;
        sheep.scheduleUpdate();
        updateScale();
    }
}
