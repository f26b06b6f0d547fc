package com.hg.cloudsandsheep.objects.props;

import app.actions.FruitTree;
import app.actions.HitClassifier;
import app.actions.IdleController;
import app.actions.ItemDropper;
import app.actions.Lamp;
import app.actions.Seedling;
import app.cloud.CircleBody;
import app.cloud.ResultListener;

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
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.MapGenerator;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PropSprite extends CCSprite  implements IPastureObject, ICollisionObject, ISoundObject, IInteractiveObject,
        CircleBody.CollisionListener, ResultListener
{
    /**
     * Used as the shadow's vertical scale factor in scaleUpdate. The negative default mirrors the
     * shadow and squashes it to 20% of the sprite's height.
     */
    private float mShadowScaleFactor = -0.2f;
    public float mBaseScale = 1.0f;
    public CCSpriteFrame mSpriteFrame;
    public boolean interactive = true;
    public float mRadius;
    public float mSquareRadius;
    public boolean mCastsShade = false;
    public CGPoint mWorldPosition = new CGPoint();
    public CGPoint mScreenPosition = new CGPoint();
    public final PastureScene mScene;
    public float mScreenOffsetY = 0f;
    private CGSize mFixedContentSize = null;
    private HitClassifier mShade;
    
    public CCSprite mShadow = null;
    CollisionChecker.CollisionInfoExtended mCollisionInfo = CollisionChecker.JUST_SPAWNED_EXT;
    boolean mSolid;
    public boolean mShrinking = false;
    /**
     * Integer.MIN_VALUE means the depth has not been set yet. getDepth and pop then derive it
     * from the world y through setDepth.
     */
    private int mDepth = Integer.MIN_VALUE;
    public ProtoProp prop;
    public boolean tintChildren = true;
    
    private int hitCount = 0;
    private boolean mRained = true;
    public boolean mInShadow = false;
    private float brightness = 255.0f;
    protected boolean scheduled = false;
    private boolean dragging = false;
    private AbstractAudioPlayer hapticEffect;
    
    
    public PropSprite(PastureScene scene) {
        this.mScene = scene;
        mSolid = false;
    }

    @Override
    public void releaseSound(AbstractAudioPlayer sound) {
        if (sound == hapticEffect) {
            hapticEffect = null;
        }
    }

    /**
     * Runs once per update. hitCount is reset to 0 at the end, so shade contacts must be reported
     * again every frame to keep the prop darkened.
     */
    private boolean updateShade(float dt) {
        if (mRained)
        {
            // A contact with rain since the last update gets exactly one rain call.
            prop.rain(dt);
        }
        mRained = false;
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
        this.mInShadow  = brightness != 255f;
        return mInShadow ;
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
    public void addShadow()
    {
        // The shadow is black, anchored at its bottom centre.
        addShadow(mSpriteFrame,0.5f,0,0);
    }
    /**
     * Reuses an existing shadow sprite, so repeated calls only swap its frame. The shadow is added
     * to the scene's shadow layer only on first creation. It is not a child of this sprite, so it
     * does not inherit its scale or tint.
     */
    public void addShadow(CCSpriteFrame spriteFrame, float anchorX, float anchorY, int color)
    {
        boolean create = true;
        if (mShadow != null)
        {
            create = false;
            mShadow.setDisplayFrame(spriteFrame);
        }
        else
        {
            mShadow = CCSprite.spriteWithSpriteFrame(spriteFrame);
        }
        mShadow.setAnchorPoint(anchorX, anchorY);
        mShadow.setColor(color, color, color);
        mShadow.setOpacity(50);
        mShadow.setOpacityModifyRGB(true);
        if (create)
        {
            mScene.addChild(mShadow, mScene.getShadowLayerZ());
        }
    }

    
    /**
     * While mCastsShade is set, keeps a HitClassifier circle at the world position. Its radius is
     * half the current content width.
     */
    public void updateShadow()
    {
        if (mCastsShade)
        {
            float rad = contentSize().width / 2;
            if (mShade == null)
            {
                mShade = new HitClassifier(mScene, rad);
            }
            else
            {
                mShade.setRadius(rad);
            }
            mShade.moveTo(mWorldPosition.x, mWorldPosition.y);
        }
        else
        {
            if (mShade != null)
            {
                mShade.release();
            }
        }
    }
    
    public void register()
    {
        // The grid returns the info it filed the prop under. Keeping it lets cleanup remove the
        // prop from the same chunk.
        mCollisionInfo = mScene.collisionCheckerGround.positionUpdate(this, mCollisionInfo, 1);
    }
    
    public void bringToFront()
    {
        pop(true);
    }
    /**
     * Re-sorts the prop in the scene. The shadow is shown only for props that stand above the
     * ground layer (puddles and wet patches lie on it).
     */
    public void pop(boolean sound) {
        if (mDepth == Integer.MIN_VALUE)
        {
            setDepth(mDepth);
        }
        if (parent() != null)
        {
            mScene.reorderChild(this, mDepth);
        }
        mShadow.setVisible(mDepth > mScene.getGroundLayerZ());
        scaleUpdate();
        if (sound)
        {
            // When the flag is true, the prop starts at half width and zero height. It then grows
            // to 110% height over 0.25s and settles over 0.1s. The targets are read before the
            // shrink, so they are the full scale set by scaleUpdate.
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

    public int getDepth() {
        if (mDepth == Integer.MIN_VALUE)
        {
            setDepth(mDepth);
        }
        return mDepth;
    }

    public float getHeightFactor()
    {
        return 0.5f;
    }
    
    public boolean isDragging() {
        return dragging ;
    }    
    
    public void scaleUpdate()
    {
        // Props further back are drawn smaller. y=0 gives 1.1, and y equal to the pasture height
        // gives 0.85, before mBaseScale is applied. Needs mShadow to exist.
        float size = (float) (1.1f - (mWorldPosition.y * 0.25f / mScene.getPastureHeight()));
        size *= mBaseScale;
        setScale(size);
        mShadow.setScaleX(size);
        mShadow.setScaleY(size * mShadowScaleFactor);
    }
    public void setDepth(int zo)
    {
        // With the sentinel, z becomes -round(y). For example, y=120 gives -120, so lower
        // positions draw in front.
        mDepth = zo == Integer.MIN_VALUE ? -Math.round(mWorldPosition.y) : zo;
    }
    
    /**
     * The override sticks. From now on contentSize() returns it, including for collision radius
     * calculations.
     */
    public void setFixedContentSize(float width, float height)
    {
        if (mFixedContentSize == null)
        {
           mFixedContentSize = new CGSize(); 
        }
        mFixedContentSize.width = width;
        mFixedContentSize.height = height;
        setContentSize(width, height);
    }
    
    public void startDrag() 
    {
        dragging = true;
        // Marks the prop solid for isSolid.
        mSolid = true;
    }

    public void setShadowScaleFactor(float f) {
        mShadowScaleFactor = f;
    }
    
    /**
     * The sprite frame must be set before contentSize is read. The shadow must exist before
     * forcePositionUpdate positions it. onSpawn runs last because it may swap the frame and
     * re-register with a new radius.
     */
    public void spawnAt(float x, float y, ProtoProp prop)
    {
        initWithSpriteFrame(prop.getDefaultFrame());
        setAnchorPoint(0.5f,0f);
        mSpriteFrame = prop.getDefaultFrame();
        this.prop = prop;

        mWorldPosition.set(x,y);

        addShadow();
        forcePositionUpdate();
        
        mCollisionInfo = mScene.collisionCheckerGround.positionUpdate(this, CollisionChecker.JUST_SPAWNED_EXT, 1);
        mRadius = contentSize().width / 2;
        mSquareRadius = mRadius * mRadius;
        
        prop.onSpawn();
        
    }
    
    public void tapFeedback(boolean onTouch) 
    {
        // Non-interactive props get no feedback at all.
        if (interactive)
        {
            if (getActionByTag(0) == null && mShadow.getActionByTag(0) == null)
            {
                if (onTouch)
                {
                    hapticEffect = Sounds.getInstance().playSoundRandom(Sounds.LIST_TOUCH_TREE, false, this, 0.25f, 0, 90);
                    
                    final HapticLayer hl = HapticLayer.getInstance();
                    hl.playDefaultButton();
                    
                }
                float dur = 0.15f;
                // The prop squashes to 90% height and the shadow to 80%. Each reverses back over
                // the same 0.15s, so the end scale equals the start scale.
                CCActionInterval compress = CCScaleBy.actionWithDuration(CCScaleBy.class, dur, 1f, 0.9f);
                CCAction action = CCSequence.actions(compress, compress.reverse());
                action.setTag(0);
                runAction(action);
                compress = CCScaleBy.actionWithDuration(CCScaleBy.class, dur, 1f, 0.8f);
                action = CCSequence.actions(compress, compress.reverse());
                action.setTag(0);
                mShadow.runAction(action);
            }
        }
    }
    
    @Override
    public int getSaveKey()
    {
        return SaveGame.KEY_PROP;
    }
    
    
    /**
     * Record layout is x, y, seed, type (short), then prop-specific data, matching write.
     * Returns true only once the prop is placed in the scene.
     */
    @Override
    public boolean read(DataInputStream in) throws IOException
    {
        float x = in.readFloat();
        float y = in.readFloat();
        int seed = in.readInt();
        ProtoProp target = null;
        int id = in.readShort();
        
        MapGenerator f = mScene.getMapGenerator();
        switch (id)
        {
            case 1:
                target = new GrassProp(this, seed);
                break;
            case 2:
                target = new FlowerProp(this, seed, false);
                break;
            case 3:
                target = f.createMushroom(this, seed);
                break;
            case 4:
                target = new IdleController(this);
                break;
            case 21: 
                target = new Lamp(this);
                break;
            case 5:
                target = new Seedling(this);
                break;
            case 6:
                target = new PuddleProp(this);
                break;
            case 8:
                target = new SeedProp(this, seed);
                break;
            case 9:
                target = new CakeProp(mScene.itemFrameSupply,this,seed);
                break;
            case 10:
                target = new RaspberryBushProp(mScene.itemFrameSupply,this);
                break;
            case 11:
                target = new FlowerProp(this, seed, true);
                break;
            case 12:
                target = new FruitTree(this);
                break;
            case 13:
                target = new FruitTree.Fruit(this);
                break;
            case 14:
                target = new RoseBouquetProp(mScene.itemFrameSupply,this);
                break;
            case 15:
                target = new CandyProp(mScene.itemFrameSupply,this,seed,CandyProp.POISON_FACTOR);
                break;
            case 16:
                target = new PumpkinProp(mScene.itemFrameSupply, this, seed);
                break;                
            case 17:
                target = new ItemDropper(mScene.itemFrameSupply, this);
                break;
            case 22:
                target = new BeeHiveProp(mScene.itemFrameSupply,this);
                break;
            case 23:
                target = new SurpriseCakeProp(mScene.itemFrameSupply,this,seed);
                break;
            case 24:
                target = new AndroidMusicProp(mScene.itemFrameSupply,this);
                break;
            case 25:
                target = new AndroidBookProp(mScene.itemFrameSupply,this);
                break;
            case 26:
                target = new AndroidTabletProp(mScene.itemFrameSupply,this);
                break;
            case 27:
                target = new AndroidTvProp(mScene.itemFrameSupply,this);
                break;
        }
        // A negative seed rejects every type. Unknown types leave target null and also return
        // false.
        if (seed >= 0)
        {
            if (target != null)
            {
                // The restored seed replaces the random one drawn in the prop constructor.
                target.setSeed(seed);
                // Prop data is restored before spawnAt, so spawnAt and onSpawn see the loaded
                // state.
                target.read(in);
                spawnAt(x,y,target);
                int z = getDepth();
                mScene.addChild(this, z);
                // Loaded props play the pop animation.
                bringToFront();
                return true;
            }
        }
        return false;
    }

    /**
     * Field order must stay in step with read. The type is stored in 16 bits.
     */
    @Override
    public void write(DataOutputStream out) throws IOException
    {
        out.writeFloat(mWorldPosition.x);
        out.writeFloat(mWorldPosition.y);
        out.writeInt(prop.mSeed);
        out.writeShort(prop.getType());
        prop.write(out);
    }

    @Override
    public void forcePositionUpdate()
    {
        mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPosition);
        // mScreenOffsetY lifts only the sprite. The shadow stays one unit above the ground point.
        setPosition(mScreenPosition.x, mScreenPosition.y + mScreenOffsetY);
        if (mShadow != null)
        {
            mShadow.setPosition(mScreenPosition.x, mScreenPosition.y + 1);
        }
    }

    // Weighted squared distance to the touch point, or infinity when it lies outside the sprite bounds
    @Override
    public float getTouchRating(float x, float y)
    {
        
        CGPoint t = mScreenPosition;
        CGSize size = getSizeOnScreen();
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
    public CGSize getSizeOnScreen()
    {
        return contentSize();
    }

    @Override
    public boolean onTouchTap(float x, float y)
    {
        return prop.onTouchTap(x, y);
    }

    @Override
    public void onTouchDragBy(float dx, float dy)
    {
        prop.onTouchDragBy(dx, dy);
    }

    /**
     * A tornado passing over the prop.
     */
    public void strikeByTornado()
    {
        prop.strikeByTornado();
    }

    @Override
    public float getSquareRadius()
    {
        return mSquareRadius;
    }

    @Override
    public float getRadius()
    {
        return mRadius;
    }

    @Override
    public float getCollisionHeight()
    {
        return 0f;
    }

    @Override
    public CGPoint getWorldPosition()
    {
        return mWorldPosition;
    }

    @Override
    public CGPoint getScreenPosition()
    {
        return mScreenPosition;
    }

    @Override
    public int getCollisionType()
    {
        return 1;
    }

    /**
     * Shade and rain from a cloud or a shade caster above the prop. A hit count of -1 (sun or
     * fire) stays latched until the next update.
     */
    public void tickShadow(int type, boolean isRaining, float coverage, int direction)
    {
        if (hitCount == -1)
        {
            type = -1;
        }
        hitCount += type;
        mRained |= isRaining;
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

    /**
     * A lightning strike on the prop.
     */
    public void strikeByLightning(int flashID, int flashCharge, int source) 
    {
        prop.strikeByLightning(flashID, flashCharge, source);
    }

    @Override
    public boolean isSolid()
    {
        return mSolid;
    }

    @Override
    public void onCollide(ICollisionObject target) {
        // A walking or rolling sheep triggers the squash without sound or haptics.
        if (target instanceof Sheep && (((Sheep) target).isMovingOnGround() || ((Sheep) target).isRolling()))
        {
            tapFeedback(false);
        }
    }

    @Override
    public void onTouchRelease() {
        prop.onTouchRelease();
    }

    @Override
    public void update(float delta)
    {
        updateShade(delta);

        if (mShrinking)
        {
            // Shrinks 3 units per second, so from mBaseScale 1 removal happens after about 0.33s.
            mBaseScale -= 3f * delta;
            if (mBaseScale <= 0)
            {
                mScene.removePastureObject(this);
                removeFromParentAndCleanup(true);
                mShrinking = false;
                unscheduleUpdate();
                // Returns before prop.update, so the prop is not updated after removal.
                return;
            }
            else
            {
                scaleUpdate();
            }
        }
        prop.update(delta);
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
     * The shadow lives in the scene's shadow layer, not under this sprite, so it is removed
     * explicitly. The grid removal uses the info returned by positionUpdate.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (scheduled)
        {
            unscheduleUpdate();
        }
        prop.onDespawn();
        mScene.collisionCheckerGround.remove(this, mCollisionInfo, 1);
        if (mShade != null)
        {
            mShade.release();
        }
        mShadow.removeFromParentAndCleanup(true);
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
        if (mFixedContentSize != null)
        {
            return mFixedContentSize;
        }
        else
        {
            return super.contentSize();
        }
    }

    @Override
    public void scheduleUpdate() 
    {
        // The flag keeps repeated tickShadow calls from scheduling twice.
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
    public void onTouchCancel() 
    {
    }
}
