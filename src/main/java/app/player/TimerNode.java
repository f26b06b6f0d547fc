package app.player;

import app.cloud.AssetProvider;
import app.events.ActionEffect;
import app.events.Effect;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;

/**
 * Counts seconds and reports inactive once more than 75 s have passed. Expiry is permanent;
 * setTimer does not clear it.
 */
public class TimerNode extends CCNode implements ActionEffect {
    private float timer = 0;
    private boolean expired = false;
    private final Actor owner;

    public TimerNode(Actor owner, AssetProvider frameSource) {
        this.owner = owner;
        timer = 0;
    }

    public static TimerNode create(Actor owner, AssetProvider frameSource) {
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
    public CGGeometry.CGPoint getWorldPosition() {
        return owner.getWorldPosition();
    }

    @Override
    public void init() {
        super.init();

        scheduleUpdate();
    }

    @Override
    public void update(float dt) {
        timer += dt;

        if (!expired && timer > 75) {
            expired = true;
        }
    }

    @Override
    public void onEffectEnd(Effect effekt) {
    }
}
