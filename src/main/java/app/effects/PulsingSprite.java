/*
 * Scene sprite that pulses its scale while rising faster and faster for just over one second, then
 * shrinks to zero and removes itself. Phase 0 accumulates drift into heightOffset each update.
 * Once elapsed passes 1, it swaps the pulse for a 0.5 second shrink, and phase 1 waits for the
 * scale to reach zero before unscheduling and removal. Type 15 plays a sound on its first update
 * and uses a fixed z order.
 */
package app.effects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;

import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Effect sprite that pulses while drifting upwards, then shrinks away.
 */
public class PulsingSprite extends PositionedSprite implements ISoundObject {
    private int type;
    private float drift;
    private final float driftRate;

    private int phase;

    @Override
    protected int computeZOrder() {
        // Type 15 gets a fixed z order of 149 instead of the inherited computation.
        if (type == 15) {
            return 149;
        }
        return super.computeZOrder();
    }

    public PulsingSprite(PastureScene layer, int type, float driftRate, float scale) {
        super(layer, type);
        this.driftRate = driftRate;
        drift = driftRate;
        this.type = type;
        setScale(scale);
        // Each cycle spends 0.5 seconds stretching to 1.1 times the given scale in x and 0.9 times
        // in y, then 0.5 seconds returning to it. It repeats until phase 1 stops it.
        CCAction.CCRepeatForever pulseAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                CCActionInterval.CCSequence.actions(
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5F, scale*1.1F, scale*0.9F),
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5F, scale*1.0F, scale*1.0F)));
        runAction(pulseAction);
        phase = 0;
    }

    @Override
    public CGGeometry.CGPoint getScreenPosition() {
        return screenPosition;
    }

    @Override
    public void update(float delta) {
        // When updates arrive with a positive delta, elapsed is zero only before the first
        // increment, so the sound plays once.
        if ((elapsed == 0f) && (type == 15)) {
            Sounds.getInstance().playSoundRandom(Sounds.LIST_ACHIEVEMENT_POPUP, false, this, 1, 0, 90);
        }
        elapsed += delta;
        switch (phase) {
        case 0:
            // Drift grows linearly, so the rise accelerates. With driftRate 10 and delta 0.1,
            // drift goes from 10 to 11 and heightOffset gains 1.1.
            drift += driftRate * delta;
            heightOffset += drift * delta;
            if (elapsed > 1f) {
                phase = 1;
                // Stopping the repeating pulse first keeps it from overriding the shrink.
                stopAllActions();
                runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 0, 0));
            }
            break;
        case 1:
            // The shrink started in phase 0 drives scaleX to zero, and removal waits for that.
            if (scaleX() <= 0f) {
                stopAllActions();
                unscheduleUpdate();
                removeFromParentAndCleanup(true);
                return;
            }
            break;
        }
        forcePositionUpdate();
    }

    @Override
    public void releaseSound(AbstractAudioPlayer condition) {
        // Nothing to do.
    }
}
