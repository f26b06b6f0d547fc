/*
 * Counts seconds on its own scheduled update and marks itself expired once the count exceeds 75.
 * isActive reports true until then, and setTimer can move the count directly.
 */
package app.player;

import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;

public class TimerNode extends CCNode implements ISoundObject {
    private float timer = 0;
    /**
     * Once set it is never cleared, even if setTimer lowers the count.
     */
    private boolean expired = false;
    private final Sheep owner;

    public TimerNode(Sheep owner, ItemGraphics frameSource) {
        this.owner = owner;
        timer = 0;
    }

    public static TimerNode create(Sheep owner, ItemGraphics frameSource) {
        TimerNode node = new TimerNode(owner, frameSource);
        node.init();
        node.setAnchorPoint(0.5f, 0f);
        return node;
    }

    public boolean isActive() {
        return !expired;
    }

    public void setTimer(float value) {
        timer = value;
    }

    @Override
    public CGGeometry.CGPoint getScreenPosition() {
        // Sounds from this node are placed at the owner.
        return owner.getScreenPosition();
    }

    @Override
    public void init() {
        super.init();

        scheduleUpdate();
    }

    @Override
    public void update(float dt) {
        timer += dt;

        // The test is strictly greater than 75, so a count of exactly 75 still reads as active.
        if (!expired && timer > 75) {
            expired = true;
        }
    }

    @Override
    public void releaseSound(AbstractAudioPlayer effekt) {
    }
}
