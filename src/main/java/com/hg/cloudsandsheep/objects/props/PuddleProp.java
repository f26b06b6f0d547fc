package app.actions;

import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Kind 6 matches case 6 in Sheep.load. Starts inactive.
 */
public class WaterBehavior extends SheepBehavior
{
    /**
     * Kept within [0, 100] by onHold, and set to 0 when it runs dry.
     */
    private float waterLevel = 10;

    public WaterBehavior(Sheep sheep) {
        super(sheep, false);
        setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("water_2.png"));
    }
    
    @Override
    public int getKind() {
        return 6;
    }
    
    @Override
    public boolean update(float delta)
    {
        // From the starting level of 10, draining at 0.25 per second takes 40s. After that every
        // update keeps setting shrinking.
        if (waterLevel <= 0)
        {
            waterLevel = 0;
            sheep.shrinking = true;
            return true;
        }
        waterLevel -= delta * 0.25f;
        return true;
    }

    @Override
    public void save(DataOutputStream out) throws IOException {
        super.save(out);
        out.writeFloat(waterLevel);
    }

    public void setWaterLevel(float level)
    {
        waterLevel = level;
    }

    @Override
    public void onScale(float delta)
    {
        waterLevel -= delta * 15;
        // Anything at or below 10 after the drain empties completely and starts the shrink.
        if (waterLevel <= 1 * 10)
        {
            waterLevel = 0;
            sheep.shrinking = true;
        }
    }

    @Override
    public float getStage() {
        // Levels map to stages 8 to 12 in bands of 25. 60 gives 10 + 10/25 = 10.4, 100 gives 12,
        // and 0 gives 0.
        float v = waterLevel;
        if (v > 7.5f * 10)
        {
            return 11 + (v - (7.5f * 10)) / (2.5f * 10);
        }
        else if (v > 5 * 10)
        {
            return 10 + (v - (5 * 10)) / (2.5f * 10);
        }
        else if (v > 2.5f * 10)
        {
            return 9 + (v - (2.5f * 10)) / (2.5f * 10);
        }
        else if (v > 0)
        {
            return v / (2.5f * 10)+8;
        }
        return 0;
    }

    @Override
    public float getAmount() {
        return waterLevel;
    }

    @Override
    public void load(DataInputStream in) throws IOException {
        super.load(in);
        waterLevel = in.readFloat();
    }

    @Override
    public void onHold(float delta) {

         // Refills 11 per second while contacts flag collisions, capped at 100.
         waterLevel += delta * 11f * 1;
         if (waterLevel > 100) waterLevel = 100;
    }

    @Override
    public void applyFrame() {
        super.applyFrame();

        // Scheduled here so draining runs even without contacts.
        sheep.scheduleUpdate();

        sheep.shadowSprite.setVisible(false);

        // One below the max, so pop keeps the shadow hidden as well. Non-interactive, so taps give
        // no feedback.
        sheep.setZOrder(sheep.game.getMaxZOrder() - 1);
        sheep.interactive = false;

        sheep.setAnchorPoint(0.5f,0.5f);
    }
}
