package app.cloud;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import com.hg.cloudsandsheep.objects.AbstractItem;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Actor showing a flickering sprite that darkens while it is touched.
 */
public class FlickerSheep extends AbstractItem {
    // sprites shown for the enemy
    private CCSprite shadowSprite;
    private CCSprite bodySprite;

    private ItemGraphics assets;
    
    /**
     * Delay before the animations start.
     */
    private float timer;

    /**
     * Looping flicker animations for body and shadow.
     */
    private CCRepeatForever animA;
    private CCRepeatForever animB;

    /**
     * True if the animation has been set up.
     */
    private boolean started;

    /**
     * Track how many touches happened in the current frame.
     */
    private int touchCount;

    /**
     * Brightness tracking the amount of touches.
     */
    private float brightness = 255.0f;

    /**
     * Drag distance; accumulates by onDrag and is reset by onPress.
     */
    private float dragX = 0;
    private float dragY = 0;

    /**
     * World this actor belongs to.
     */
    private PastureScene world;

    public FlickerSheep(PastureScene world, ItemGraphics assets) {
        this.world = world;
        this.assets = assets;
        this.mCanBeStruckByTornado = false;
    }

    /*****************************************************************************************
     * Internal functions.
     ****************************************************************************************/

    /**
     * Clickable effect.
     */
    private void bumpScale() {
        // A bump still running (tag 0) on either node blocks a new one, so rapid taps don't stack
        // scales.
        if (mSprite.getActionByTag(0) != null) return;
        if (mSprite.mShadow.getActionByTag(0) != null) return;

        // animate body
        CCScaleBy bodyScale = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.15f, 1.0f, 0.9f);
        // Scale then reverse ends at the starting scale: 0.15 s down, 0.15 s back.
        CCAction body = CCSequence.actions(bodyScale, bodyScale.reverse());
        body.setTag(0);
        mSprite.runAction(body);

        // animate shadow
        CCScaleBy shadowScale = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.15f, 1.0f, 0.8f);
        CCAction shadow = CCSequence.actions(shadowScale, shadowScale.reverse());
        shadow.setTag(0);
        mSprite.mShadow.runAction(shadow);
    }

    /**
     * Initialize the flicker animations and a random start delay.
     */
    private void setupAnimations() {
        // flicker animations
        animA = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(
                CCAnimate.class, assets.getCornerFlagWaving()));
        // The body and the shadow each need their own action instance, because one cocos2d action
        // cannot run on two nodes.
        animB = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(
                CCAnimate.class, assets.getCornerFlagWaving()));

        // start timer for resuming
        timer = 1.5f * world.random.nextFloat();
        started = false;
    }

    /**
     * Tint the sprite using an average color.
     * 
     * @param color grey level for all channels
     */
    private void setTint(int color) {
        bodySprite.setColor(color, color, color);
    }

    /*****************************************************************************************
     * Actor callback function.
     ****************************************************************************************/

    @Override
    public short getType() {
        return -1;
    }

    /**
     * touchCount is reset to 0 at the end of every call, so the target brightness depends only on
     * this call's type: 1 gives 235, 2 or more gives 215, and 0 or -1 gives 255.
     */
    @Override
    public void tickShadow(int type, boolean hit, float intensity, int item) {
        // count touches; -1 resets the counter
        if (touchCount != -1) touchCount += type;
        else type = -1;
        if (type == -1) touchCount = -1;

        // slightly darker with one touch, darker with more touches
        float color = touchCount >= 2 ? 215 : touchCount >= 1 ? 235 : 255;

        // step into new brightness value
        brightness = 0.9f * brightness + 0.1f * color;

        // clipping
        if (brightness > 254.0f && color == 255) {
            brightness = 255;
        }

        // apply to sprite
        if (bodySprite.color().b != brightness) {
            setTint(Math.round(brightness));
        }

        // remember to reset value
        touchCount = 0;
    }

    @Override
    public void onSpawn() {
        mSprite.scheduleUpdate();
        mSprite.setContentSize(29, 63);

        // both sprites use the same frame
        CCSpriteFrame icon = assets.getCornerFlag();

        // create real sprite and  shadow sprite from the frame
        bodySprite = CCSprite.spriteWithSpriteFrame(icon);
        bodySprite.setPosition(0, 0);
        bodySprite.setAnchorPoint(0, 0);
        mSprite.addChild(bodySprite, 2);
        shadowSprite = CCSprite.spriteWithSpriteFrame(icon);
        shadowSprite.setAnchorPoint(0.5f, 0);
        shadowSprite.setPosition(0, 0);
        shadowSprite.setColor(0, 0, 0);
        shadowSprite.setOpacity(50);
        shadowSprite.setOpacityModifyRGB(true);

        // prepare body
        mSprite.mShadow = CCNode.node(CCNode.class);
        mSprite.mShadow.addChild(shadowSprite);
        // The node starts at scale 0.
        mSprite.setScale(0);

        // prepare flicker animations
        setupAnimations();
    }

    /**
     * Once the total drag passes 20 px (squared 400), dragX becomes infinite and blocks taps until
     * the next press resets it.
     */
    @Override
    public void onTouchDragBy(float x, float y) {
        // lock when moving too far
        if (Float.isInfinite(dragX)) return;

        // advance
        dragX += x;
        dragY += y;

        // test threshold
        if (dragX * dragX + dragY * dragY > 20 * 20) dragX = Float.POSITIVE_INFINITY;
    }

    @Override
    public void onTouchRelease() {
        if (!Float.isInfinite(dragX)) bumpScale();
    }

    @Override
    public boolean onTouchTap(float x, float y) {
        dragX = 0;
        dragY = 0;
        return true;
    }

    /**
     * Nothing is persisted. Delay and animations are rebuilt by init.
     */
    @Override
    public void read(DataInputStream inputStream) throws IOException {
    }

    /**
     * Counts the random delay down once, then starts both loops. After that, every call returns at
     * once.
     */
    @Override
    public void update(float dT) {
        // already started
        if (started) return;

        // update timer
        timer -= dT;
        if (timer <= 0) {
            // start animations
            bodySprite.runAction(animA);
            shadowSprite.runAction(animB);
            started = true;
        }
    }

    @Override
    public void write(DataOutputStream outputStream) throws IOException {
    }
}
