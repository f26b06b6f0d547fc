package app.actions;

import app.cloud.AssetProvider;
import app.cloud.CircleBody;
import app.game.CollisionGrid;
import app.game.Locatable;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Timed action that plays a frame animation over a base sprite, can be touched to show a glowing
 * random frame, and while glowing reports contact to bodies that reach it.
 */
public class Anchor extends Interruptible {

    CollisionGrid.CollisionState touchHandle=null;

    private CCAction.CCRepeatForever pulseAction;
	private int glowOpacity=128;

    private CCAction.CCRepeatForever bounceAction;



    private CCSprite baseSprite=null;
	private int frameIndex=-1;
    private CCSprite overlaySprite=null;

    private float elapsed=0f;
    private boolean selected=false;
    private boolean skipNextTick=false;
    private boolean showingBase=true;
	private float hitRadius=0;
	private float hitRadiusSq=0;
    private CCSprite flashSprite=null;

    private AssetProvider resources;

	private static float anchorOffset=19f;

    private CCSprite glowSprite=null;

    public Anchor(AssetProvider resources, Sheep sheep,float duration) {
        super(sheep, duration, resources.getAnchorType());
        this.resources=resources;
		setFrame(resources.getBaseFrame());
        sheep.syncPosition();
    }


	@Override
	public void onExit() {
        sheep.game.collisionGrid.getTracker().remove(touchTarget, touchHandle);
		super.onExit();
	}

    @Override
	public void onEnter() {
		super.onEnter();
		// 19/80 = 0.2375 of the height.
		sheep.setAnchorPoint(0.5f, anchorOffset / 80.0f);
        sheep.tintChildren = false;
        sheep.setPulse(1);
        sheep.setShadowFrame(resources.getShadowFrame(),0.5f,0.4f,255);
		hitRadius=60f;
		hitRadiusSq=hitRadius*hitRadius;
        // Registered here with touchHandle; onExit removes it with the same target and handle.
        touchHandle=sheep.game.collisionGrid.getTracker().add(touchTarget,sheep.getLocation().x,sheep.getLocation().y,hitRadius,0,null);
        setupGlow();
        // frameIndex other than -1 means a frame was already picked, e.g. after load(), so the
        // base and glow state are rebuilt.
        if (frameIndex!=-1){
            showBase();
            frames = resources.getFrameSet();
            if (selected) setGlowing(true);
        }
        tick(0);
		sheep.scheduleUpdate();
	}



    private void setupGlow(){
        if (glowSprite==null){
            glowSprite=CCSprite.spriteWithSpriteFrame(resources.getGlowFrame());
            glowSprite.setAnchorPoint(0.5f,1f);
            glowSprite.setPosition(40f,34f);
            glowSprite.setOpacity(128);
            glowSprite.setOpacityModifyRGB(true);


        }
        // Glow sprite and bounce are built once; the sprite is re-added on every enter at z -1,
        // behind the sheep's other children.
        final float glowScaleChange=0.05f;

        if (bounceAction==null){
			bounceAction=(CCAction.CCRepeatForever) CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
					CCSequence.actions(
							CCScaleTo.actionWithDuration(CCScaleTo.class,0.26f, 1f-glowScaleChange),
							CCScaleTo.actionWithDuration(CCScaleBy.class,0.26f, 1f)
							));
			bounceAction.setTag(200);

        }
        sheep.addChild(glowSprite,-1);

    }

    private void fadeIn(float dt){
        if (glowOpacity>=128){
            return;
        }
        glowSprite.setVisible(true);
        // Math.round means a dt below 0.005 adds nothing. glowOpacity may pass 128, but the sprite
        // is only set up to 128 and the early return then holds.
        int o=glowOpacity+ Math.round(dt*100);
        glowOpacity=o;
        if (o<=128){
            glowSprite.setOpacity(o);
        }
    }

    private void fadeOut(float dt){
        if (!glowSprite.visible())
            return;
        // glowOpacity may go below 0; fadeIn then counts up from there.
        int o=glowOpacity- Math.round(dt*100);
        glowOpacity=o;
        if (o>0){
            glowSprite.setOpacity(o);
        }
        else
        {
            // Tag 200 is the bounce set up in setupGlow.
            glowSprite.stopActionByTag(200);
            glowSprite.setVisible(false);
        }
    }

    protected Locatable touchTarget=new Locatable(){

		@Override
		public CGPoint getLocation() {
			return sheep.position;
		}

		@Override
		public void attach(Locatable other) {
			if (other instanceof CircleBody.CollisionListener)
				checkHit(other);
		}

		@Override
		public float getOffset() {
			return 0;
		}

		@Override
		public float getRadiusSq() {
			return 60;
		}

		@Override
		public int getShapeType() {
			return 0;
		}

		@Override
		public boolean isActive() {
			return false;
		}

		@Override
		public float getRotation() {
			return 60*60;
		}

	};

	// notifies the other body when it touches this anchor while it is selected
	protected void checkHit(Locatable other)
    {
        if (!selected) return;

		CGPoint p=other.getLocation();
		float reach=other.getRotation();
		float dx,dy;

		// Vertical offset is weighted by 4, so the contact zone is an ellipse: a body 15 above
		// counts as 60 away.
		dx=p.x-sheep.position.x; dy=(p.y-sheep.position.y)*4f;

		boolean hit=true;

		switch (other.getShapeType()){
			case 0:
                float otherSq=other.getRadiusSq();
                float d=dx*dx+dy*dy;
                // Hit if the squared distance is under hitRadius² + 2·hitRadius·reach + otherSq;
                // with otherSq = reach² this is (hitRadius+reach)², e.g. 3600+2400+400 = 6400 =
                // 80².
                if (!(d<hitRadiusSq) && !(d<hitRadiusSq+hitRadius*2*reach+otherSq)){
                    hit=false;
                }
				break;
			case 1:
				// Band shape: inside the band when |dy| < hitRadius and |dx| < reach; otherwise a
				// circle test around the point shifted by reach.
				if (Math.abs(dy)<hitRadius){
					if (!(Math.abs(dx)<reach)){
						if (Math.abs(dx)<hitRadius+reach) {
							int side = dx < 0 ? -1 : dx == 0 ? 0 : 1;
							float ex=dx+reach;
							if (!(ex * ex + dy * dy < hitRadiusSq)) {
								hit = false;
							}
						}
						else hit=false;
					}
				}
				else hit=false;

			break;
			default:
				hit=false;
				break;
		}
		if (hit){
			((CircleBody.CollisionListener)other).onContact(-1,false,0,0);

		}

	}

	@Override
	public void tick(float dt)
	{

        float time=remaining;
        if (time<=0) return;
        time-= dt *20;
		remaining=time;
		if (frames!=null && frames.length>0) {
			// remaining counts down, so the index falls from about frames.length toward 0; e.g. 4
			// frames, totalTime 100: time 90 gives index 4 (no frame), time 79 gives index 3.
			int index = (int) Math.floor((frames.length + 1) * time / totalTime);
			if (index < frames.length) {
                // The base sprite is dropped the first time an animation frame is shown, which
                // also stops the pulse tagged 1 on the overlay.
                if (showingBase){
                    showingBase=false;
                    if (overlaySprite!=null){
                        overlaySprite.stopActionByTag(1);
                    }
                    sheep.removeChild(baseSprite,true);
                }
                CCSpriteFrame nextFrame = frames[index];
                if (sheep.frame != nextFrame) {
					sheep.frame = nextFrame;
                    sheep.setDisplayFrame(nextFrame);
                    sheep.syncPosition();
                    sheep.updateScale();
				}
			}
		}


		// Completes at 10 or below, not 0, and zeroes remaining so later ticks return early.
		if (remaining<=10){
			remaining=0;
            complete();
        }
    }

	@Override
	public void onHold(float dt) {

		// Negative dt only re-checks the limit. skipNextTick stops update() from decaying elapsed
		// in the same frame; elapsed passes 1 once held dt totals 2.
		if (dt>=0) {
			skipNextTick=true;
			elapsed+=dt*0.5f;
		}

        if (elapsed>1){
            elapsed=1;
            finish();
        }

    }

    private void refreshBase(){
        baseSprite.setDisplayFrame(resources.getFrameAt(frameIndex));
    }

    private void showBase(){
        // The base is only built while no animation frame has replaced it.
        if (!showingBase) return;
        baseSprite=CCSprite.spriteWithSpriteFrame(resources.getFrameAt(frameIndex));
        baseSprite.setPosition(20*2,20*2);
        sheep.addChild(baseSprite);
    }

    private void createOverlay(){
        if (overlaySprite==null){
            overlaySprite=CCSprite.spriteWithSpriteFrame(resources.getOverlayFrame(frameIndex));
            overlaySprite.setPosition(20*2,20*2);
            baseSprite.addChild(overlaySprite);
        }
    }

    private void setGlowing(boolean glowing){
        // selected is stored even when there is no base yet, so onEnter can apply the glow later.
        selected=glowing;
        if (baseSprite==null) return;
        if (glowing){
            if (overlaySprite==null)
                createOverlay();
            else
                overlaySprite.setDisplayFrame(resources.getOverlayFrame(frameIndex));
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

					// The glow bounce is started only when the pulse is first built.
					glowSprite.stopActionByTag(200);
					glowSprite.runAction(bounceAction);
            }
            overlaySprite.runAction(pulseAction);
        }
        else
        {
            if (overlaySprite!=null) {overlaySprite.stopAllActions();overlaySprite.setVisible(false);}

        }
    }

    @Override
    public boolean isInteractable(){
        // Touchable only while the base is shown and not already glowing.
        return showingBase && !selected;
    }

    @Override
    public float getWeight(){
        return 1;
    }

    @Override
    public float getProgress(){
        // Reports no progress while glowing.
        if (selected) return 0;
        return remaining;
    }

    @Override
    public int getKind(){
        return 16;
    }

    @Override
    public void onTouched(int x,int y,int type){

        elapsed=0;
        // elapsed is reset even when the touch is ignored.
        if (!showingBase) return;
        sheep.stopAllActions();

        if (baseSprite!=null)
            baseSprite.setVisible(false);

        // The flash sprite is built once and removed again in advance().
        if (flashSprite==null){
            flashSprite=CCSprite.spriteWithSpriteFrame(resources.getFlashFrame());
            flashSprite.setPosition(40,40);
            flashSprite.setScale(0.95f);
            sheep.addChild(flashSprite);
        }

        CCActionInterval.CCAnimate
            blinkAction=CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,resources.getAnimationFrames(),false);
        // Runs advance() when the flash animation has finished.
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
        flashSprite.stopAllActions();
        flashSprite.runAction(sequence);
        sheep.game.effects.play(65);
    }

    private void finish(){
        // Shows the finish frame and turns the glow off, so checkHit stops reporting.
        if (baseSprite==null) return;
        baseSprite.setDisplayFrame(resources.getFinishFrame(frameIndex));
        setGlowing(false);
    }

    private void advance(){
        sheep.setDisplayFrame(frame2);
        pickRandomFrame();
        // showBase() is only called while showingBase is true, so a base exists before
        // refreshBase().
        if (baseSprite==null) {
            showBase();
            frames=resources.getFrameSet();
        }
        if (!baseSprite.visible())
            baseSprite.setVisible(true);
        if (flashSprite!=null) {sheep.removeChild(flashSprite,true);flashSprite=null;}

        refreshBase();
        setGlowing(true);
    }

    private void pickRandomFrame(){
        int i;
        // Picks 0–4, always different from the current frame; with frameIndex -1 any value is
        // accepted.
        do{
            i=sheep.game.random.nextInt(5);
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
        if (skipNextTick) skipNextTick=false;
        else if (elapsed>0){
            // Without a hold, elapsed decays at a quarter of dt and is clamped at 0.
            elapsed-= 0.25f *dt;
            if (elapsed<0)
                elapsed=0;
        }
        updateGlow(dt);


        return true;
    }

    @Override
    public void save(DataOutputStream s) throws IOException
    {
        // Field order after the base fields must match load(). Sprites are rebuilt in onEnter, not
        // here.
        super.save(s);
        s.writeFloat(elapsed);
        s.writeInt(frameIndex);
        s.writeBoolean(selected);
        s.writeBoolean(showingBase);
    }

    @Override
    public void load(DataInputStream s) throws IOException
    {
        super.load(s);
        elapsed=s.readFloat();
        frameIndex=s.readInt();
        selected=s.readBoolean();
        showingBase=s.readBoolean();
    }

}
