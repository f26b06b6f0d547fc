package app.actions;

import app.cloud.CircleBody;
import app.cloud.ResultListener;
import app.cloud.SaveableNode;
import app.cloud.Steerable;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.BehaviorFactory;
import app.game.CollisionGrid;
import app.game.GameWorld;
import app.game.Locatable;
import app.player.PlayerSprite;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Sheep extends CCSprite  implements SaveableNode, Locatable, ActionEffect, Steerable, CircleBody.CollisionListener, ResultListener
{
    /**
     * Used as the shadow's vertical scale factor in updateScale. The negative default mirrors the
     * shadow and squashes it to 20% of the sprite's height.
     */
    private float pulseAmount = -0.2f;
    private float baseScale = 1.0f;
    CCSpriteFrame frame;
    boolean interactive = true;
    float halfWidth;
    float halfWidthSq;
    boolean hasShadow = false;
    public CGPoint position = new CGPoint();
    public CGPoint screenPosition = new CGPoint();
    GameWorld game;
    float yOffset = 0f;
    private CGSize sizeOverride = null;
    private CircleBody dustEffect;
    
    public CCSprite shadowSprite = null;
    CollisionGrid.CollisionState updateMode = CollisionGrid.NORMAL;
    boolean ready;
    boolean shrinking = false;
    /**
     * Integer.MIN_VALUE means the z-order has not been set yet. getZOrder and pop then derive it
     * from position.y through setZOrder.
     */
    private int zOrder = Integer.MIN_VALUE;
    public SheepBehavior behavior;
    boolean tintChildren = true;
    
    private int hitCount = 0;
    private boolean colorDirty = true;
    boolean tinted = false;
    private float brightness = 255.0f;
    protected boolean scheduled = false;
    private boolean dragging = false;
    private Effect hapticEffect;
    
    
    public Sheep(GameWorld game) {
        this.game = game;
        ready = false;
    }

    @Override
    public void onEffect(Effect e) {
    
    }

    /**
     * Runs once per update. hitCount is reset to 0 at the end, so contacts must be reported again
     * every frame to keep the sheep darkened.
     */
    private boolean updateBrightness(float dt) {
        if (colorDirty)
        {
            // A contact with collision=true since the last update gets exactly one onHold call.
            behavior.onHold(dt);
        }
        colorDirty = false;
        int targetBrightness;
        // Two or more hits give 215, one gives 235. Zero or the latched -1 give full 255.
        if (hitCount >= 2)
        {
            targetBrightness = 215;
        }
        else if (hitCount >= 1)
        {
            targetBrightness = 235;
        }
        else
        {
            targetBrightness = 255;
        }
        // The two weights sum to 1, so brightness eases toward the target. With dt=0.016, from 255
        // toward 215: 255*0.884 + 0.116*215 = 250.4.
        brightness = (float) (brightness * (0.9f - dt)) + (dt + 0.1f) * targetBrightness;
        // Snapping to exactly 255 lets color().b match, which stops the per-frame applyTint calls.
        if (brightness > 254 && targetBrightness == 255)
        {
            brightness = 255.0f;
        }
        if (color().b != brightness)
        {
            applyTint(Math.round(brightness));
        }
        hitCount = 0;
        this.tinted  = brightness != 255f;
        return tinted ;
    }

    /**
     * Applies the same grey to this sprite and, when tintChildren is set, to direct children that
     * accept a colour. Deeper descendants are not touched.
     */
    private void applyTint(int col) 
    {
        setColor( col,col,col);
        if (tintChildren)
        {
            int len = children_.size();
            for(int i=0;i<len;i++)
            {
                CCNode cn = children_.get(i);
                if (cn instanceof CCRGBAProtocol)
                {
                    ((CCRGBAProtocol) cn).setColor(col,col,col);
                }
            }
        }
    }
    public void refreshFrame()
    {
        // The shadow is black, anchored at its bottom centre.
        setShadowFrame(frame,0.5f,0,0);
    }
    /**
     * Reuses an existing shadow sprite, so repeated calls only swap its frame. The shadow is added
     * to the layer only on first creation. It is not a child of this sprite, so it does not
     * inherit its scale or tint.
     */
    public void setShadowFrame(CCSpriteFrame spriteFrame, float anchorX, float anchorY, int color)
    {
        boolean create = true;
        if (shadowSprite != null)
        {
            create = false;
            shadowSprite.setDisplayFrame(spriteFrame);
        }
        else
        {
            shadowSprite = CCSprite.spriteWithSpriteFrame(spriteFrame);
        }
        shadowSprite.setAnchorPoint(anchorX, anchorY);
        shadowSprite.setColor(color, color, color);
        shadowSprite.setOpacity(50);
        shadowSprite.setOpacityModifyRGB(true);
        if (create)
        {
            game.layer.addChild(shadowSprite, zOrder);
        }
    }

    
    /**
     * While hasShadow is set, keeps a HitClassifier circle at the world position. Its radius is
     * half the current content width.
     */
    void updateShadow()
    {
        if (hasShadow)
        {
            float rad = contentSize().width / 2;
            if (dustEffect == null)
            {
                dustEffect = new HitClassifier(game, rad);
            }
            else
            {
                dustEffect.setRadius(rad);
            }
            dustEffect.moveTo(position.x, position.y);
        }
        else
        {
            if (dustEffect != null)
            {
                dustEffect.release();
            }
        }
    }
    
    public void register()
    {
        // The grid returns the mode it stored the sheep under. Keeping it lets cleanup remove the
        // sheep with the matching mode.
        updateMode = game.collisionGrid.add(this, updateMode, 1);
    }
    
    public void bringToFront()
    {
        pop(true);
    }
    /**
     * Re-sorts the sheep in the scene. The shadow is shown only when zOrder exceeds the game's max
     * z-order.
     */
    public void pop(boolean sound) {
        if (zOrder == Integer.MIN_VALUE)
        {
            setZOrder(zOrder);
        }
        game.reorderChild(this, zOrder);
        shadowSprite.setVisible(zOrder > game.getMaxZOrder());
        updateScale();
        if (sound)
        {
            // When the flag is true, the sheep starts at half width and zero height. It then grows
            // to 110% height over 0.25s and settles over 0.1s. The targets are read before the
            // shrink, so they are the full scale set by updateScale.
            float duration = 0.25f;
            float distance = 0.1f;
            CCScaleTo jump = CCScaleTo.actionWithDuration(CCScaleTo.class, duration,
                    scaleX() * 1,scaleY() * (1 + distance));
            CCScaleTo land = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f,
                    scaleX() * 1, scaleY() * 1);
            CCAction action = CCSequence.actions(jump, land);
            setScaleX(scaleX() * 0.5f);
            setScaleY(0);
            // Tag 0 marks this as a feedback animation. tapFeedback ignores taps while any tag-0
            // action runs.
            action.setTag(0);
            runAction(action);
        }
    }

    public int getZOrder() {
        if (zOrder == Integer.MIN_VALUE)
        {
            setZOrder(zOrder);
        }
        return zOrder;
    }

    public float getHeightFactor()
    {
        return 0.5f;
    }
    
    public boolean isDragging() {
        return dragging ;
    }    
    
    void updateScale()
    {
        // Higher positions are drawn smaller. y=0 gives 1.1, and y equal to the view height gives
        // 0.85, before baseScale is applied. Needs shadowSprite to exist.
        float size = (float) (1.1f - (position.y * 0.25f / game.getViewHeight()));
        size *= baseScale;
        setScale(size);
        shadowSprite.setScaleX(size);
        shadowSprite.setScaleY(size * pulseAmount);
    }
    public void setZOrder(int zo)
    {
        // With the sentinel, z becomes -round(y). For example, y=120 gives -120, so lower
        // positions draw in front.
        zOrder = zo == Integer.MIN_VALUE ? -Math.round(position.y) : zo;
    }
    
    /**
     * The override sticks. From now on contentSize() returns it, including for collision radius
     * calculations.
     */
    public void setSize(float width, float height)
    {
        if (sizeOverride == null)
        {
           sizeOverride = new CGSize(); 
        }
        sizeOverride.width = width;
        sizeOverride.height = height;
        setContentSize(width, height);
    }
    
    public void startDrag() 
    {
        dragging = true;
        // Marks the sheep active for isActive.
        ready = true;
    }

    public void setPulse(float f) {
        pulseAmount = f;
    }
    
    /**
     * The sprite frame must be set before contentSize is read. The shadow must exist before
     * syncPosition positions it. applyFrame runs last because it may swap the frame and
     * re-register with a new radius.
     */
    public void init(float x, float y, SheepBehavior behavior)
    {
        initWithSpriteFrame(behavior.getFrame());
        setAnchorPoint(0.5f,0f);
        frame = behavior.getFrame();
        this.behavior = behavior;

        position.set(x,y);

        refreshFrame();
        syncPosition();
        
        updateMode = game.collisionGrid.add(this, CollisionGrid.NORMAL, 1);
        halfWidth = contentSize().width / 2;
        halfWidthSq = halfWidth * halfWidth;
        
        behavior.applyFrame();
        
    }
    
    public void tapFeedback(boolean onEnter) 
    {
        // Non-interactive sheep get no feedback at all.
        if (interactive)
        {
            if (getActionByTag(0) == null && shadowSprite.getActionByTag(0) == null)
            {
                if (onEnter)
                {
                    hapticEffect = SoundManager.getInstance().playRandom(SoundManager.touchTreeSounds, false, this, 0.25f, 0, 90);
                    if (hapticEffect != null && hapticEffect.isRunning())
                        hapticEffect.start();
                    
                    final HapticLayer hl = HapticLayer.getInstance();
                    hl.playFeedback();
                    
                }
                float dur = 0.15f;
                // The sheep squashes to 90% height and the shadow to 80%. Each reverses back over
                // the same 0.15s, so the end scale equals the start scale.
                CCActionInterval compress = CCScaleBy.actionWithDuration(CCScaleBy.class, dur, 1f, 0.9f);
                CCAction action = CCSequence.actions(compress, compress.reverse());
                action.setTag(0);
                runAction(action);
                compress = CCScaleBy.actionWithDuration(CCScaleBy.class, dur, 1f, 0.8f);
                action = CCSequence.actions(compress, compress.reverse());
                action.setTag(0);
                shadowSprite.runAction(action);
                behavior.reset();
            }
        }
    }
    
    @Override
    public int getType()
    {
        return 2;
    }
    
    
    /**
     * Record layout is x, y, seed, kind (short), then behavior-specific data, matching save.
     * Returns true only once the sheep is placed in the game and registry.
     */
    @Override
    public boolean load(DataInputStream in) throws IOException
    {
        float x = in.readFloat();
        float y = in.readFloat();
        int seed = in.readInt();
        SheepBehavior target = null;
        int id = in.readShort();
        
        BehaviorFactory f = game.getBehaviorFactory();
        switch (id)
        {
            case 0:
                // Kind 0 with a negative seed yields no behavior.
                if (seed >= 0)
                {
                    target = f.createForSlot(game.getFreeSlot(), this, seed);
                }
                break;
            case 1:
                target = f.createType1(this, seed);
                break;
            case 2:
                target = f.createType2(this, seed);
                break;
            case 3:
                target = f.createType3(this, seed);
                break;
            case 4:
            // Kinds 4 and 19 to 21 all load as the same behavior type.
            case 19:
            case 20:
            case 21: 
                target = f.createType4(this,seed);
                break;
            case 5:
                target = new Seedling(this);
                break;
            case 6:
                target = new WaterBehavior(this);
                break;
            case 7:
            {
                // Seed 37 yields no item for kind 7.
                if (seed != 37)
                {
                    target = new ItemBehavior(this, game.itemTypes.typeFor(seed));
                }
                break;
            }
            case 8:
                target = new Crop(this, seed);
                break;
            case 9:
                target = new ShotEffect(game.assets,this,seed);
                break;
            case 10:
                target = new MeterWidget(game.assets,this);
                break;
            case 11:
                target = f.createType11(this,seed);
                break;
            case 12:
                target = new FruitTree(this);
                break;
            case 13:
                target = new ItemSetup(this);
                break;
            case 14:
                target = new ScaleMeter(game.assets,this);
                break;
            case 15:
                target = new Hurtable(game.assets,this,seed,Hurtable.DEFAULT_TYPE);
                break;
            case 16:
                target = new Sprout(game.assets, this, seed);
                break;                
            case 17:
                target = new ItemDropper(game.assets,this);
                break;
            case 18:
                target = new HazardBehavior(game.assets,this);
                break;
            case 22:
                target = new PoolBehavior(game.assets,this);
                break;
            case 23:
                target = new CatchController(game.assets,this,seed);
                break;
            case 24:
                target = new BalloonBehavior(game.assets,this);
                break;
            case 25:
                target = new CloudBehavior(game.assets,this);
                break;
            case 26:
                target = new BubbleBehavior(game.assets,this);
                break;
            case 27:
                target = new BlinkController(game.assets,this);
                break;
        }
        // A negative seed rejects every kind. Unknown kinds leave target null and also return
        // false.
        if (seed >= 0)
        {
            if (target != null)
            {
                // The restored seed replaces the random one drawn in the behavior constructor.
                target.setSeed(seed);
                // Behavior data is restored before init, so init and applyFrame see the loaded
                // state.
                target.load(in);
                init(x,y,target);
                int z = getZOrder();
                game.addChild(this, z);
                // Loaded sheep play the pop animation.
                bringToFront();
                game.sheepRegistry.add(this);
                return true;
            }
        }
        return false;
    }

    /**
     * Field order must stay in step with load. The kind is stored in 16 bits.
     */
    @Override
    public void save(DataOutputStream out) throws IOException
    {
        out.writeFloat(position.x);
        out.writeFloat(position.y);
        out.writeInt(behavior.seed);
        out.writeShort(behavior.getKind());
        behavior.save(out);
    }

    @Override
    public void syncPosition()
    {
        game.coordinateMapper.mapToScreen(position.x, position.y, screenPosition);
        // yOffset lifts only the sprite. The shadow stays one unit above the ground point.
        setPosition(screenPosition.x, screenPosition.y + yOffset);
        if (shadowSprite != null)
        {
            shadowSprite.setPosition(screenPosition.x, screenPosition.y + 1);
        }
    }

    // Weighted squared distance to the touch point, or infinity when it lies outside the sprite bounds
    @Override
    public float computeOffset(float x, float y)
    {
        
        CGPoint t = screenPosition;
        CGSize size = getSize();
        float dx = x - t.x;
        // dy is measured from the sprite's vertical middle, because the anchor is at the bottom
        // and the height factor is 0.5. Vertical offset counts double: dx=3, dy=4 gives 9 + 32 =
        // 41.
        float dy = y - t.y - size.height * getHeightFactor();
        float dist = dx * dx + dy * dy * 2;
        if (Math.abs(dx) < size.width * scaleX()/2 && Math.abs(dy) < size.height * scaleY()/2)
        {
            return dist;
        }
        return Float.POSITIVE_INFINITY;
    }

    @Override
    public CGSize getSize()
    {
        return contentSize();
    }

    @Override
    public boolean contains(float x, float y)
    {
        return behavior.onTouch(x, y);
    }

    @Override
    public void moveBy(float dx, float dy)
    {
        behavior.onMove(dx, dy);
    }

    @Override
    public void onDone()
    {
        behavior.onTap();
    }

    @Override
    public float getRadiusSquared()
    {
        return halfWidthSq;
    }

    @Override
    public float getRotation()
    {
        return halfWidth;
    }

    @Override
    public float getElevation()
    {
        return 0f;
    }

    @Override
    public CGPoint getWorldPosition()
    {
        return position;
    }

    @Override
    public CGPoint getScreenPosition()
    {
        return screenPosition;
    }

    @Override
    public int getCollisionGroup()
    {
        return 1;
    }

    // A hit count of -1 stays latched until the next brightness update
    @Override
    public void onContact(int type, boolean collision, float amount, int direction)
    {
        if (hitCount == -1)
        {
            type = -1;
        }
        hitCount += type;
        colorDirty |= collision;
        if (!scheduled)
        {
            scheduleUpdate();
        }
        // While latched, further contacts cannot raise the count. The next update resets it to 0.
        if (type == -1)
        {
            hitCount = -1;
        }

    }

    @Override
    public void onResult(int signum, int deltaX, int deltaZ) 
    {
        behavior.onDrag(signum, deltaX, deltaZ);
    }

    @Override
    public boolean isActive()
    {
        return ready;
    }

    @Override
    public void attach(Locatable target) {
        // A busy player triggers the squash without sound or haptics.
        if (target instanceof PlayerSprite && ((PlayerSprite) target).isInBusyState())
        {
            tapFeedback(false);
        }
    }

    @Override
    public void reset() {
        behavior.syncPosition();
    }

    @Override
    public void update(float delta)
    {
        updateBrightness(delta);

        if (shrinking)
        {
            // Shrinks 3 units per second, so from baseScale 1 removal happens after about 0.33s.
            baseScale -= 3f * delta;
            if (baseScale <= 0)
            {
                game.removeSheep(this);
                shrinking = false;
                unscheduleUpdate();
                // Returns before behavior.update, so the behavior is not updated after removal.
                return;
            }
            else
            {
                updateScale();
            }
        }
        behavior.update(delta);
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public void draw() {
        super.draw();
    }
    
    /**
     * The shadow lives on the game layer, not under this sprite, so it is removed explicitly. The
     * grid removal uses the mode returned by add.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (scheduled)
        {
            unscheduleUpdate();
        }
        behavior.stop();
        game.collisionGrid.remove(this, updateMode, 1);
        if (dustEffect != null)
        {
            dustEffect.release();
        }
        shadowSprite.removeFromParentAndCleanup(true);
    }    

    @Override
    public void onExit() {
        super.onExit();
    }

    @Override
    public int getState() {
        return 2;
    }
    
    @Override
    public CGSize contentSize(){
        if (sizeOverride != null)
        {
            return sizeOverride;
        }
        else
        {
            return super.contentSize();
        }
    }

    @Override
    public void scheduleUpdate() 
    {
        // The flag keeps repeated onContact calls from scheduling twice.
        if (!scheduled)
        {
            scheduled = true;
            super.scheduleUpdate();
        }
    }

    @Override
    public void unscheduleUpdate() 
    {
        super.unscheduleUpdate();
        scheduled = false;
    }

    @Override
    public void stop() 
    {
        behavior.onEnterSilent();
    }
}
