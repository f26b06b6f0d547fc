/*
 * Drives a pumpkin prop through three states: whole and being eaten, carved and lit after
 * lightning, and carved but put out by rain. consume turns the falling food supply into bite
 * frames, and the first bite removes the face for good. strikeByLightning plays a flash animation
 * whose last step calls advance, which picks a face, builds the base and overlay sprites and turns
 * the glow on. The glow state is held in selected. update, rain and the touch callbacks read it to
 * fade the flare, decay the rain level and call tickShadow on nearby sheep and props. onSpawn
 * registers touchTarget with the ground shadow layer and rebuilds the sprites from whatever read
 * restored.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Halloween pumpkin (type 16), an edible prop. Lightning carves one of five random faces into it
 * and lights it; while lit it warms what comes near and is not eaten. Rain puts the light out.
 */
public class PumpkinProp extends EdibleProp {

    /**
     * Null until onSpawn registers touchTarget.
     */
    CollisionChecker.CollisionInfoExtended touchHandle=null;

    /**
     * Built once in setGlowing, tagged 1; fades the overlay up to 255 and back down to 165, two
     * seconds each way.
     */
    private CCAction.CCRepeatForever pulseAction;
	/**
	 * Integer opacity of the flare. fadeIn raises it and fadeOut lowers it; the stored value can
	 * pass 128 or 0 while the sprite keeps its last in-range opacity.
	 */
	private int glowOpacity=128;

    /**
     * Tagged 200; scales the flare to 0.95 and back over 0.52 s. It is started only when
     * pulseAction is first built and is stopped when fadeOut reaches zero.
     */
    private CCAction.CCRepeatForever bounceAction;



    /**
     * Child of mSprite showing the carved face, lit or unlit; null until the first strike's
     * advance calls showBase.
     */
    private CCSprite baseSprite=null;
	/**
	 * -1 until the first strike; otherwise 0 to 4. It selects the lit face, the unlit face and the
	 * glow frame together.
	 */
	private int frameIndex=-1;
    /**
     * Child of baseSprite, so it is hidden and removed along with the face.
     */
    private CCSprite overlaySprite=null;

    /**
     * Rain level from 0 to 1; rain raises it, update lowers it by 0.25 per second, and a lightning
     * strike resets it to 0.
     */
    private float elapsed=0f;
    /**
     * True while the pumpkin is lit; it gates checkHit, zeroes getFoodSupply and steers
     * updateGlow.
     */
    private boolean selected=false;
    private boolean skipNextTick=false;
    /**
     * Becomes false on the first bitten frame. After that, strikeByLightning returns early and
     * getBenefitsFromLightning is false.
     */
    private boolean showingBase=true;
	/**
	 * Stays 0 until onSpawn sets it to 60; checkHit relies on both values.
	 */
	private float hitRadius=0;
	private float hitRadiusSq=0;
    /**
     * Temporary whole-pumpkin sprite that plays the lightning animation; advance removes it and
     * resets it to null.
     */
    private CCSprite flashSprite=null;

    private ItemGraphics resources;

	/**
	 * Gives an anchor y of 19 / 80 = 0.2375 in onSpawn.
	 */
	private static float anchorOffset=19f;

    private CCSprite glowSprite=null;

    public PumpkinProp(ItemGraphics resources, PropSprite sprite,float duration) {
        // Starts with the plain bite frames; advance swaps in the face bite frames once a face is
        // carved.
        super(sprite, duration, resources.getPumpkinBitesNormal());
        this.resources=resources;
		setDefaultFrame(resources.getPumpkinFull());
        sprite.forcePositionUpdate();
    }


	@Override
	public void onDespawn() {
        // Removes the registration before the base class tears down the sprite.
        mSprite.mScene.collisionCheckerGround.getShadowLayer().remove(touchTarget, touchHandle);
		super.onDespawn();
	}

    @Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.setAnchorPoint(0.5f, anchorOffset / 80.0f);
        mSprite.tintChildren = false;
        mSprite.setShadowScaleFactor(1);
        mSprite.addShadow(resources.getShadowFrame(),0.5f,0.4f,255);
		// hitRadiusSq becomes 3600 and is used by both shapes in checkHit.
		hitRadius=60f;
		hitRadiusSq=hitRadius*hitRadius;
        // Registered here with touchHandle; onDespawn removes it with the same target and handle.
        touchHandle=mSprite.mScene.collisionCheckerGround.getShadowLayer().positionUpdate(touchTarget,mSprite.getWorldPosition().x,mSprite.getWorldPosition().y,hitRadius,0,null);
        // Adds the flare behind the pumpkin on every spawn; the sprite and bounce action are
        // created only once.
        setupGlow();
        // frameIndex other than -1 means a frame was already picked, e.g. after read(), so the
        // base and glow state are rebuilt.
        if (frameIndex!=-1){
            showBase();
            mEatenFrames = resources.getPumpkinBitesFace();
            if (selected) setGlowing(true);
        }
        // With dt 0 nothing is eaten, but the display frame is brought in line with the current
        // (possibly loaded) supply.
        consume(0);
		mSprite.scheduleUpdate();
	}



    /**
     * Builds the flare sprite and its bounce action if they are missing, then attaches the flare
     * at z -1 so it sits behind the pumpkin.
     */
    private void setupGlow(){
        if (glowSprite==null){
            glowSprite=CCSprite.spriteWithSpriteFrame(resources.getCampfireFlare());
            glowSprite.setAnchorPoint(0.5f,1f);
            glowSprite.setPosition(40f,34f);
            glowSprite.setOpacity(128);
            glowSprite.setOpacityModifyRGB(true);


        }
        final float glowScaleChange=0.05f;

        if (bounceAction==null){
			bounceAction=(CCAction.CCRepeatForever) CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
					CCSequence.actions(
							CCScaleTo.actionWithDuration(CCScaleTo.class,0.26f, 1f-glowScaleChange),
							CCScaleTo.actionWithDuration(CCScaleTo.class,0.26f, 1f)
							));
			bounceAction.setTag(200);

        }
        mSprite.addChild(glowSprite,-1);

    }

    /**
     * Raises the flare by round(dt*100) per frame; at dt 0.016 that is 2, so climbing from 0 to
     * 128 takes about 64 frames. It stops once the value reaches 128.
     */
    private void fadeIn(float dt){
        if (glowOpacity>=128){
            return;
        }
        glowSprite.setVisible(true);
        // The flare is made visible before its opacity is raised, which undoes the hide that
        // fadeOut performs at zero.
        int o=glowOpacity+ Math.round(dt*100);
        glowOpacity=o;
        if (o<=128){
            glowSprite.setOpacity(o);
        }
    }

    private void fadeOut(float dt){
        // Returns once the flare is hidden, so glowOpacity stays at its last value of 0 or below
        // until fadeIn starts.
        if (!glowSprite.visible())
            return;
        int o=glowOpacity- Math.round(dt*100);
        glowOpacity=o;
        if (o>0){
            glowSprite.setOpacity(o);
        }
        else
        {
            glowSprite.stopActionByTag(200);
            glowSprite.setVisible(false);
        }
    }

    /**
     * Non-solid, type-0 collision object that stands for the pumpkin on the shadow layer. Only
     * sheep and props are passed on to checkHit.
     */
    protected ICollisionObject touchTarget=new ICollisionObject(){

		@Override
		public CGPoint getWorldPosition() {
			return mSprite.mWorldPosition;
		}

		@Override
		public void onCollide(ICollisionObject other) {
			if (other instanceof Sheep || other instanceof PropSprite)
				checkHit(other);
		}

		@Override
		public float getCollisionHeight() {
			return 0;
		}

		@Override
		public float getSquareRadius() {
			return 60;
		}

		@Override
		public int getCollisionType() {
			return 0;
		}

		@Override
		public boolean isSolid() {
			return false;
		}

		@Override
		public float getRadius() {
			return 60*60;
		}

	};

	// warms the other body when it comes near this pumpkin while it is lit
	protected void checkHit(ICollisionObject other)
    {
        // Unlit pumpkins affect nothing.
        if (!selected) return;

		CGPoint p=other.getWorldPosition();
		float reach=other.getRadius();
		float dx,dy;

		// Scaling dy by 4 squashes the reach vertically, so the zone is an ellipse four times
		// wider than it is tall.
		dx=p.x-mSprite.mWorldPosition.x; dy=(p.y-mSprite.mWorldPosition.y)*4f;

		boolean hit=true;

		switch (other.getCollisionType()){
			// For round bodies the bound is 3600 + 120*r + s, where r is getRadius and s is
			// getSquareRadius. With r 20 and s 400 this gives 6400 = 80², so the centres must be
			// within 80.
			case 0:
                float otherSq=other.getSquareRadius();
                float d=dx*dx+dy*dy;
                if (!(d<hitRadiusSq) && !(d<hitRadiusSq+hitRadius*2*reach+otherSq)){
                    hit=false;
                }
				break;
			// The other body is treated as a horizontal segment of half-length reach. It is hit
			// when |dy| < 60 and either |dx| < reach or the nearest segment end lies within 60.
			// For example, reach 30, dx 70 and dy 20 give ex 40 and 1600 + 400 < 3600, a hit.
			case 1:
				if (Math.abs(dy)<hitRadius){
					if (!(Math.abs(dx)<reach)){
						if (Math.abs(dx)<hitRadius+reach) {
							int side = dx < 0 ? -1 : dx == 0 ? 0 : 1;
							float ex=dx-side*reach;
							if (!(ex * ex + dy * dy < hitRadiusSq)) {
								hit = false;
							}
						}
						else hit=false;
					}
				}
				else hit=false;

			break;
			// Any other collision type is never affected.
			default:
				hit=false;
				break;
		}
		if (hit){
			// These casts hold because onCollide only passes Sheep and PropSprite.
			if (other instanceof Sheep)
				((Sheep)other).tickShadow(-1,false,0,0);
			else
				((PropSprite)other).tickShadow(-1,false,0,0);
		}

	}

	@Override
	public void consume(float dt)
	{

        float time=mFoodSupply;
        // Once the supply is exhausted, further calls do nothing.
        if (time<=0) return;
        // The supply drains at 20 per second of eating.
        time-= dt *20;
		mFoodSupply=time;
		if (mEatenFrames!=null && mEatenFrames.length>0) {
			// mFoodSupply counts down, so the index falls from about length toward 0; e.g. 2
			// frames, start 150: 120 gives index 2 (no frame), 90 gives index 1.
			int index = (int) Math.floor((mEatenFrames.length + 1) * time / mStartFoodSupply);
			if (index < mEatenFrames.length) {
                // The first bitten frame removes the face and stops the overlay pulse for good;
                // showingBase is never set back to true here.
                if (showingBase){
                    showingBase=false;
                    if (overlaySprite!=null){
                        overlaySprite.stopActionByTag(1);
                    }
                    mSprite.removeChild(baseSprite,true);
                }
                CCSpriteFrame nextFrame = mEatenFrames[index];
                // The frame is swapped only when it changes, which avoids resetting the position
                // and scale every frame.
                if (mSprite.mSpriteFrame != nextFrame) {
					mSprite.mSpriteFrame = nextFrame;
                    mSprite.setDisplayFrame(nextFrame);
                    mSprite.forcePositionUpdate();
                    mSprite.scaleUpdate();
				}
			}
		}


		// Completes at 10 or below, not 0, and zeroes the supply so later calls return early.
		if (mFoodSupply<=10){
			mFoodSupply=0;
            // dieAndShrink runs once, because the supply is set to 0 first.
            dieAndShrink();
        }
    }

	@Override
	public void rain(float dt) {

		// Negative dt only re-checks the limit. skipNextTick stops update() from decaying elapsed
		// in the same frame; elapsed passes 1 once rain dt totals 2.
		if (dt>=0) {
			skipNextTick=true;
			elapsed+=dt*0.5f;
		}

        // Clamped at 1 so update can decay it. finish turns the face unlit and stops the glow.
        if (elapsed>1){
            elapsed=1;
            finish();
        }

    }

    private void refreshBase(){
        baseSprite.setDisplayFrame(resources.getPumpkinFaceLit(frameIndex));
    }

    /**
     * Creates the lit face at (40,40) only while the pumpkin is uneaten.
     */
    private void showBase(){
        if (!showingBase) return;
        baseSprite=CCSprite.spriteWithSpriteFrame(resources.getPumpkinFaceLit(frameIndex));
        baseSprite.setPosition(20*2,20*2);
        mSprite.addChild(baseSprite);
    }

    private void createOverlay(){
        if (overlaySprite==null){
            overlaySprite=CCSprite.spriteWithSpriteFrame(resources.getPumpkinGlow(frameIndex));
            overlaySprite.setPosition(20*2,20*2);
            baseSprite.addChild(overlaySprite);
        }
    }

    /**
     * Sets selected even when no face exists yet, so onSpawn can restore the state after read.
     */
    private void setGlowing(boolean glowing){
        selected=glowing;
        if (baseSprite==null) return;
        if (glowing){
            if (overlaySprite==null)
                createOverlay();
            else
                overlaySprite.setDisplayFrame(resources.getPumpkinGlow(frameIndex));
            // Stops any running pulse first so the overlay never runs two pulses at once.
            overlaySprite.stopActionByTag(1);
            overlaySprite.setVisible(true);
            if (pulseAction==null) {
                pulseAction = (CCAction.CCRepeatForever) CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
						CCActionInterval.CCSequence.actions(
								(CCActionEase.CCEaseSineOut)
										CCActionEase.actionWithAction(CCActionEase.CCEaseSineOut.class,
												CCFadeTo.actionWithDuration(CCFadeTo.class, 2, 255)),
								(CCActionEase.CCEaseSineOut)
										CCActionEase.actionWithAction(CCActionEase.CCEaseSineOut.class,
												CCFadeTo.actionWithDuration(CCFadeTo.class, 2, 165))
						)
				);
                pulseAction.setTag(1);

					glowSprite.stopActionByTag(200);
					glowSprite.runAction(bounceAction);
            }
            overlaySprite.runAction(pulseAction);
        }
        else
        {
            // Turning off stops the pulse and hides the overlay; the flare fades in updateGlow.
            if (overlaySprite!=null) {overlaySprite.stopAllActions();overlaySprite.setVisible(false);}

        }
    }

    @Override
    public boolean getBenefitsFromLightning(){
        // Only an uneaten, unlit pumpkin reacts to lightning.
        return showingBase && !selected;
    }

    @Override
    public float getFoodFactor(){
        return 1;
    }

    @Override
    public float getFoodSupply(){
        // Reports no food while glowing.
        if (selected) return 0;
        return mFoodSupply;
    }

    @Override
    public int getType(){
        return 16;
    }

    @Override
    public void strikeByLightning(int flashID,int flashCharge,int source){

        // Any strike cancels the rain level, even on an eaten pumpkin.
        elapsed=0;
        if (!showingBase) return;
        mSprite.stopAllActions();

        if (baseSprite!=null)
            baseSprite.setVisible(false);

        // The flash plays on its own sprite, scaled to 0.95, while the face is hidden.
        if (flashSprite==null){
            flashSprite=CCSprite.spriteWithSpriteFrame(resources.getPumpkinFull());
            flashSprite.setPosition(40,40);
            flashSprite.setScale(0.95f);
            mSprite.addChild(flashSprite);
        }

        CCActionInterval.CCAnimate
            blinkAction=CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,resources.getPumpkinLightningStruck(),false);
        // An instant action placed after the animation; starting it calls advance once the flash
        // ends.
        CCActionInstant
            finAction=new CCActionInstant(){
                @Override
                public void startWithTarget(NSObject aTarget) {
                    super.startWithTarget(aTarget);
                    advance();
                }
            };
                    finAction.init();
        CCSequence sequence=CCSequence.actionOne(blinkAction,finAction);
        // Stops an earlier flash so a repeated strike restarts the animation.
        flashSprite.stopAllActions();
        flashSprite.runAction(sequence);
        mSprite.mScene.challengeController.addSuccess(65);
    }

    private void finish(){
        // Does nothing before the first strike, because no face exists yet.
        if (baseSprite==null) return;
        baseSprite.setDisplayFrame(resources.getPumpkinFaceUnlit(frameIndex));
        setGlowing(false);
    }

    private void advance(){
        mSprite.setDisplayFrame(mSprite.mSpriteFrame);
        // The new face always differs from the last one.
        pickRandomFrame();
        // On the first strike this builds the face and switches to the face bite frames.
        if (baseSprite==null) {
            showBase();
            mEatenFrames=resources.getPumpkinBitesFace();
        }
        if (!baseSprite.visible())
            baseSprite.setVisible(true);
        if (flashSprite!=null) {mSprite.removeChild(flashSprite,true);flashSprite=null;}

        refreshBase();
        setGlowing(true);
    }

    /**
     * Draws from 0 to 4 until the result differs from frameIndex. The first draw accepts any value
     * because frameIndex starts at -1.
     */
    private void pickRandomFrame(){
        int i;
        do{
            i=mSprite.mScene.random.nextInt(5);
        }
        while (i==frameIndex);
        frameIndex=i;
    }

    private void updateGlow(float dt){
        if (glowSprite==null) return;

        if (selected) fadeIn(dt);
        else fadeOut(dt);

    }

    @Override
    public boolean update(float dt){
        // Skips decay in a frame where rain already added to elapsed. Otherwise a full rain level
        // of 1 drains in 4 s.
        if (skipNextTick) skipNextTick=false;
        else if (elapsed>0){
            elapsed-= 0.25f *dt;
            if (elapsed<0)
                elapsed=0;
        }
        updateGlow(dt);


        return true;
    }

    @Override
    public void write(DataOutputStream s) throws IOException
    {
        // Field order after the base fields must match read(). Sprites are rebuilt in onSpawn, not
        // here.
        super.write(s);
        s.writeFloat(elapsed);
        s.writeInt(frameIndex);
        s.writeBoolean(selected);
        s.writeBoolean(showingBase);
    }

    @Override
    public void read(DataInputStream s) throws IOException
    {
        // onSpawn rebuilds the face and glow from these values.
        super.read(s);
        elapsed=s.readFloat();
        frameIndex=s.readInt();
        selected=s.readBoolean();
        showingBase=s.readBoolean();
    }

}
