/*
 * Draws a train from a body sprite stretched across the track and a wheel sprite that cycles four
 * frames while sliding along it, and drives a looping sound that follows the wheels. The
 * constructor places the node at startPos and sets scrollWidth to stopPos - startPos. Each update
 * advances the wheels, wraps them back to 0 past scrollWidth, recomputes trainPoint and asks the
 * sound to refresh its position. onEnter starts or resumes the sound, onExit pauses it, and
 * cleanup stops and drops it.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.ArrayList;

/**
 * Loops animated wheels across scrollWidth and keeps trainPoint, the wheels' centre in screen x,
 * for the looping train sound.
 */
public class Train extends CCNode implements ISoundObject {
    private BackgroundLayer parentLayer;
    private CCSprite trainWheels;
    private CCSprite trainBody;
    private float scrollOffset = 0.0f;
    private float scrollWidth;
    private AbstractAudioPlayer listener = null;
    private CGPoint trainPoint;

    public Train(float startPos, float stopPos, float scale, BackgroundLayer aParentLayer) {
        init();
        setPosition(startPos, 0.0f);
        scrollWidth = stopPos - startPos;
        parentLayer = aParentLayer;
        scheduleUpdate();

        trainBody = CCSprite.spriteWithSpriteFrameName("train_02.png");
        trainBody.setAnchorPoint(0.0f, 0.0f);
        // The body's drawn width becomes stopPos, not scrollWidth. For example, stopPos 800 with a
        // 200-wide frame gives scaleX 4.
        trainBody.setScaleX(stopPos / trainBody.contentSize().width);
        trainBody.setScaleY(scale);
        addChild(trainBody);

        trainWheels = CCSprite.spriteWithSpriteFrameName("train_01a.png");
        trainWheels.setAnchorPoint(0.0f, 0.0f);
        trainWheels.setScale(scale);

        CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();

        ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
        animFrames.add(cache.spriteFrameByName("train_01a.png"));
        animFrames.add(cache.spriteFrameByName("train_01b.png"));
        animFrames.add(cache.spriteFrameByName("train_01c.png"));
        animFrames.add(cache.spriteFrameByName("train_01d.png"));

        // The four wheel frames each show for 0.13 s and repeat forever.
        trainWheels.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, CCAnimation.animationWithFrames(CCAnimation.class, animFrames, 0.13f))));

        addChild(trainWheels);

        // A single CGPoint is reused: update overwrites it with set, so getScreenPosition always
        // returns this same instance, holding the latest position.
        trainPoint = new CGPoint();
    }

    private void stopListener() {
        if (listener != null) {
            listener.pause();
        }
    }

    private void startListener() {
        if (listener != null) {
            listener.resume();
        } else {
            // Only the first entry creates a player, picked from LIST_TRAIN_LOOP with looping on
            // and this train as its sound object. Later entries resume that same player.
            listener = Sounds.getInstance().playSoundRandom(Sounds.LIST_TRAIN_LOOP, true, this, 1.0f, 0.0f, 70);
        }
    }

    @Override
    public CGPoint getScreenPosition() {
        return trainPoint;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (listener != null) {
            listener.stop();
            // Clearing the field makes a later onEnter request a new sound instead of resuming the
            // stopped one.
            listener = null;
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        startListener();
    }

    @Override
    public void onExit() {
        super.onExit();
        stopListener();
    }

    @Override
    public void releaseSound(AbstractAudioPlayer sound) {

    }

    @Override
    public void update(float dt) {
        // The wheels move 50 units per second, so a scrollWidth of 300 wraps after about 6 s. The
        // wrap resets to 0 and drops any overshoot.
        scrollOffset += dt * 50.0f;

        if (scrollOffset > scrollWidth) {
            scrollOffset = 0.0f;
        }

        // trainPoint then adds the parent layer's screen x, the node x, this offset and half the
        // scaled wheel width. For example, -100 + 50 + 30 + 64 * 1 / 2 gives 12.
        trainWheels.setPosition(scrollOffset, 0.0f);

        // pick train point in screen coordinates: the sound is panned by it
        trainPoint.set(parentLayer.getScreenPosition().x + position.x + trainWheels.position.x + trainWheels.scale() * trainWheels.contentSize().width / 2.0f, 0.0f);

        // The listener is null until onEnter runs. It reads the position only after trainPoint has
        // been updated in this frame.
        if (listener != null) {
            listener.updateSoundPosition();
        }

    }
}
