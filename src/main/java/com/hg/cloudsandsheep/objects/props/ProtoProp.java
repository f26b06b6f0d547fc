package app.actions;

import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base behavior with no-op hooks and zero values. getKind is the id save writes and Sheep.load
 * switches on.
 */
public class SheepBehavior 
{
    protected boolean visible = true;
    protected CCSpriteFrame frame = null;
    protected final Sheep sheep;
    int seed;

    /**
     * Sets the sheep's active flag. Draws a seed in [0, 99990], which load overwrites through
     * setSeed.
     */
    public SheepBehavior(Sheep sheep, boolean ready) 
    {
        this.sheep = sheep;
        this.sheep.ready = ready;
        this.seed = sheep.game.random.nextInt(99991);
    }

    public void onDrag(int signum, int deltaX, int deltaZ) 
    {
    }

    /**
     * Only visible behaviors react to a tap.
     */
    public void onTap()
    {
        if (visible)
        {
            onEnter();
        }
    }

    // Starts the owning sheep's shrink-out animation
    protected void onEnter() {
        sheep.shrinking = true;
        sheep.scheduleUpdate();
    }

    public boolean isBusy() { return false; }

    public CCSpriteFrame getFrame() {
        return frame;
    }

    public float getProgress() {
        return 0;
    }
    
    public float getSpeed() {
        return 0;
    }

    public float getDuration() {
        return 0;
    }

    public float getDelay() {
        return 0;
    }

    public int getKind() {
        return 0;
    }

    public void save(DataOutputStream out) throws IOException {
    }

    public float getWeight() {
        return 0;
    }

    public float getAmount() {
        return 0f;
    }

    public float getStage() {
        return 0f;
    }

    protected void reset() 
    {
    }

    public void onHold(float delta) 
    {
    }
    
    public void stop() 
    {
    }
    public void onScale(float delta) 
    {
    }

    /**
     * Only runs when a frame was set. Radius is recomputed from the new content size, and
     * re-registering lets the grid see it.
     */
    public void applyFrame()
    {
        if (frame != null)
        {
            sheep.frame = frame;
            sheep.setDisplayFrame(frame);
            sheep.halfWidth = sheep.contentSize().width / 2;
            sheep.halfWidthSq = sheep.halfWidth * sheep.halfWidth;
            sheep.register();
        }
    }

    public void onEnterSilent() 
    {
    }

    public void onMove(float dx, float dy) 
    {
    }

    public void syncPosition() 
    {
    }

    /**
     * By default a touch plays tap feedback with sound and reports false.
     */
    public boolean onTouch(float x, float y) 
    {
        sheep.tapFeedback(true);
        return false;
    }

    public boolean update(float delta) {
        return false;
    }

    public void load(DataInputStream in) throws IOException 
    {
    }

    public void setVisible(boolean visible) 
    {
        this.visible = visible;
    }

    /**
     * The displayed frame changes only when applyFrame runs.
     */
    public void setFrame(CCSpriteFrame frame) 
    {
        this.frame = frame;
        sheep.frame = frame;
    }

    public void setSeed(int seed) 
    {
        this.seed = seed;
    }
}
