package app.effects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;

import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.GameWorld;

/**
 * Effect sprite that pulses while drifting upwards, then shrinks away.
 */
public class PulsingSprite extends PositionedSprite implements ActionEffect {
    private int type;
    private float drift;
    private final float driftRate;

    private int phase;

    @Override
    protected int computeZOrder() {
        // Type 15 is drawn at z-order 149 instead of the base order.
        if (type == 15) {
            return 149;
        }
        return super.computeZOrder();
    }

    public PulsingSprite(GameWorld layer, int type, float driftRate, float scale) {
        super(layer, type);
        this.driftRate = driftRate;
        drift = driftRate;
        this.type = type;
        setScale(scale);
        // One pulse cycle lasts one second: 0.5 s to 110% width and 90% height of the given scale,
        // then 0.5 s back. For example, scale 2 goes to 2.2 x 1.8 and back to 2 x 2.
        CCAction.CCRepeatForever pulseAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                CCActionInterval.CCSequence.actions(
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5F, scale*1.1F, scale*0.9F),
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5F, scale*1.0F, scale*1.0F)));
        runAction(pulseAction);
        phase = 0;
    }

    @Override
    public CGGeometry.CGPoint getRenderPosition() {
        return screenPosition;
    }

    @Override
    public void update(float delta) {
        // This is true only on the first update, before elapsed is first increased, so the sound
        // plays once. It must stay above the increment.
        if ((elapsed == 0f) && (type == 15)) {
            SoundManager.getInstance().playRandom(SoundManager.achievementPopupSounds, false, this, 1, 0, 90);
        }
        elapsed += delta;
        switch (phase) {
        case 0:
            // The upward speed grows by driftRate every second, so the rise speeds up over time.
            drift += driftRate * delta;
            heightOffset += drift * delta;
            // After one second the pulse is stopped and replaced by a 0.5 s shrink to zero.
            if (elapsed > 1f) {
                phase = 1;
                stopAllActions();
                runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 0, 0));
            }
            break;
        case 1:
            // The sprite is removed only once the shrink action has driven the scale to 0. The
            // return skips syncPosition on a detached node.
            if (scaleX() <= 0f) {
                stopAllActions();
                unscheduleUpdate();
                removeFromParentAndCleanup(true);
                return;
            }
            break;
        }
        syncPosition();
    }

    @Override
    public void onEffectFinished(Effect condition) {
        // Nothing to do.
    }
}
