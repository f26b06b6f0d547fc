/*
 * Runs the goblet shop item. startWithTarget places the goblet and its glow at scale 0 and at once
 * calls triggerItem on every sheep. step then grows both sprites, pulses them with a turning,
 * fading sunburst while stars pop over the sheep that were on screen, and finally shrinks them
 * away. spawn must come first, since it fixes the world centre and registers the action as a
 * pasture object. stop sets finished, fires the sheep if that has not happened yet and unregisters
 * the action; the ready flag keeps triggerItem from running twice across startWithTarget and stop.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.cocos2dextensions.ComboAction;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.Buffer;
import java.util.ArrayList;

import app.player.CloudEntity;

public class ActionGobletOfLife extends CCAction implements IPastureObject, ISoundObject {
	
	
	/**
	 * Ray fan drawn behind the goblet: its vertex data is a centre point followed by 22 rays of
	 * four vertices, 178 floats in all (2 + 22 × 4 × 2).
	 */
	public static class SunburstNode extends CloudEntity.Swirl {
		protected SunburstNode() {
			super();
			
			radius = CCMacros.CC_CONTENT_SCALE_FACTOR() * 30;
			spread = radius * 1.5f;
			
			float vertices[] = new float[178];
			baseVerts = new float[178];
			
			// centre vertex
			vertices[0] = 0;
			baseVerts[0] = 0;
			vertices[1] = 0;
			baseVerts[1] = 0;
			
			// 22 rays of four vertices each follow the centre vertex
			float deltaAngle = 0.28559935f;
			
			// The first ray starts at angle 0; each later ray starts where the previous one ended,
			// at its angle2.
			float oldx = (float)Math.cos(0.0);
			float oldy = (float)Math.sin(0.0);
			
			for (int i = 0; i < 22; i++) {
				float angle = i * deltaAngle;

				double angle1 = 0.095199786f + angle;
				float x1 = (float)Math.cos(angle1);
				float y1 = (float)Math.sin(angle1);
				
				double angle2 = angle + deltaAngle;
				float x2 = (float)Math.cos(angle2);
				float y2 = (float)Math.sin(angle2);
				
				setVertex(vertices, i, 0, oldx, oldy);
				setVertex(vertices, i, 1, x1, y1);
				setVertex(vertices, i, 2, x1 * radius, y1 * radius);
				setVertex(vertices, i, 3, x2 * radius, y2 * radius);
				
				oldx = x2;
				oldy = y2;
			}

			buffer = toFloatBuffer(vertices);
		}
		
		@Override
		public void update(float d) {
			// Per second the node turns 30 degrees, widens spread by 800 times the content scale
			// and loses 0.1 alpha; when alpha goes below 0 it unschedules and removes itself.
			setRotation(rotation() + -30 * d);
			spread += CCMacros.CC_CONTENT_SCALE_FACTOR() * 800 * d;
			
			alpha += d * -0.1f;
			if (alpha < 0) {
				alpha = 0;
				unscheduleUpdate();
				removeFromParentAndCleanup(true);
			}
			
			// Reach is spread clamped to [radius, 2000]. The first two vertices of each ray, at
			// float offset 2 + i × 8, are rescaled from baseVerts by it, so only those two move
			// outward.
			float r = Math.min(spread, 2000);
			r = Math.max(radius,  r);
			
			for (int i = 0; i < 22; i++) {
				int offset = i * 2 * 2 * 2 + 2;
				
				int offset1 = offset + 0;	
				buffer.put(0 + offset1, baseVerts[0 + offset1] * r);
				buffer.put(1 + offset1, baseVerts[1 + offset1] * r);
				
				offset1 = offset + 2;	
				buffer.put(0 + offset1, baseVerts[0 + offset1] * r);
				buffer.put(1 + offset1, baseVerts[1 + offset1] * r);
			}
			
			((Buffer) buffer).position(0);
		}
	}
	
	/**
	 * Pops a star over each of the given sheep, one after another, while the goblet pulses.
	 */
	private static class ItemPopper {
		/**
		 * Sheep number n is popped once mTime reaches n × INTERVAL: the first at once, the fourth
		 * at 0.6 s.
		 */
		private static final float INTERVAL = 0.2f;
		private PastureScene mScene;
		private ArrayList<Sheep> mSheep;
		private float mTime = 0f;
		private int mNext = 0;

		ItemPopper(PastureScene scene, ArrayList<Sheep> sheep) {
			mScene = scene;
			mSheep = sheep;
		}

		void update(float dt) {
			mTime += dt;
			while (mNext < mSheep.size() && mTime >= mNext * INTERVAL) {
				pop(mSheep.get(mNext++));
			}
		}

		/**
		 * Pops every sheep not yet reached, so each collected sheep gets its star even if the
		 * pulse ends first.
		 */
		void finish() {
			while (mNext < mSheep.size()) {
				pop(mSheep.get(mNext++));
			}
		}

		private void pop(Sheep sheep) {
			CGGeometry.CGPoint p = sheep.getWorldPosition();
			mScene.spawnSimpleFx(p.x, p.y, sheep.getSizeOnScreen().height, false, 9, true, 1f);
		}
	}
	
	/** z of the sunburst: over the pasture, under the bars. */
	private static final int BURST_Z = 80;

	private ItemGraphics source;

	private CCSprite topSprite;
	
	private CCSprite bottomSprite;
	
	private PastureScene layer;

	private boolean finished = false;

	private boolean ready = false;
	
	private float centerX;
	private float centerY;
	
	private int phase = 0;
	
	private float timer = 0;
	
	private CGGeometry.CGPoint point = new CGGeometry.CGPoint();

	private ItemPopper popper;
	
	private ArrayList<Sheep> visibleItems;
	
	private SunburstNode burst;
	
	private void collectNearby() {
		ArrayList<Sheep> items = layer.mSheep;
		
		visibleItems.clear();
		
		int s = items.size();
		for (int i = 0; i < s; i++) {
			Sheep sp = items.get(i);
			// A sheep is kept if its screen x lies in the viewport widened by a quarter of its
			// width on each side, and its y is at least a quarter of its height below the
			// viewport's top.
			if (sp.getScreenPosition().x > -sp.getSizeOnScreen().width / 4 &&
				sp.getScreenPosition().x < layer.getViewPortSize().width + sp.getSizeOnScreen().width / 4 &&
				sp.getScreenPosition().y < layer.getViewPortSize().height - sp.getSizeOnScreen().height / 4)
				visibleItems.add(sp);
		}		
	}
	
	/**
	 * Heals every sheep, not only the visible ones (as the injection does). It then sets ready,
	 * so stop does not fire them again.
	 */
	public void fireTargets() {
		ArrayList<Sheep> visible = new ArrayList<Sheep>(layer.mSheep);
		
		for (Sheep sp : visible) {
			sp.triggerItem(1, 3, 100);
		}
		
		ready = true;		
	}
	
    public ActionGobletOfLife(PastureScene layer, ItemGraphics spot) {
    	super();
    	this.layer = layer;
    	this.source = spot;
    }
    
    /**
     * Must run before startWithTarget, which derives the z order from centerY. Registers this
     * action as a pasture object (its sprites follow the camera); stop unregisters it.
     */
    public void spawn() {
    	// The centre is the middle of the viewport width at half the pasture height, converted to
    	// world coordinates so it stays fixed on the pasture as the camera moves.
    	float sx = layer.getViewPortSize().width * 0.5f;
    	float sy = layer.getPastureHeight() * 0.5f;

    	layer.camera.sceneToWorld(sx, sy, point);		
		centerX = point.x;
		centerY = point.y;    
		
		layer.addPastureObject(this);
    }

	@Override
	public boolean isDone() {
		return finished;
	}
	
	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return point;
	}
	
	@Override
	public int getSaveKey() { return SaveGame.KEY_NONE; }

	@Override
	public void write(DataOutputStream out) {
	}
	
	/**
	 * Nothing is saved, and read reads nothing but still reports success.
	 */
	@Override
	public boolean read(DataInputStream in) {
		return true;
	}
	
	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		// Before startWithTarget there is no sprite, so an empty size is returned.
		return (topSprite != null) ? topSprite.contentSize() : new CGGeometry.CGSize();
	}
	
	@Override
	public void forcePositionUpdate() {
	
		// Does nothing until startWithTarget has created the sprites.
		if (topSprite == null) {
			return;
		}
    	layer.camera.worldToScene(centerX, centerY, point);
		
    	if (topSprite.visible()) {
    		// Same placement as in step: the centre's scene y shifted by the sky offset plus 40.
    		point.y += layer.getSkyScreenOffsetY() + 40;
    		topSprite.setPosition(point.x, point.y);
    		bottomSprite.setPosition(point.x, point.y);
    		
    		if (burst != null)
    			burst.setPosition(point.x, point.y);
    	}
	}
	
	@Override
	public void startWithTarget(NSObject target) {
		super.startWithTarget(target);
		
		phase = 0;
		finished = false;
		// Since ready is cleared here, the fireTargets call below always runs, and each start
		// triggers the sheep.
		ready = false;
		
		timer = 0;
		
		visibleItems = new ArrayList<Sheep>();
		// Only sheep on screen at this moment get a star; the list is not refreshed later.
		collectNearby();
		
		popper = new ItemPopper(layer, visibleItems);
		
		int zOrder = -Math.round(centerY);
		
		topSprite = CCSprite.spriteWithSpriteFrame(source.getGobletOfLife());
		topSprite.setAnchorPoint(0.5f, 0.5f);
		topSprite.setScale(0);
		layer.addChild(topSprite, zOrder);

		bottomSprite = CCSprite.spriteWithSpriteFrame(source.getGobletOfLifeStarHighlight());
		bottomSprite.setAnchorPoint(0.5f, 0.5f);
		bottomSprite.setScale(0);		
		// zOrder - 5 keeps the glow drawn behind the goblet.
		layer.addChild(bottomSprite, zOrder - 5);
		
		if (!ready)
			fireTargets();
	}

	@Override
	public void step(float d) {
        if (finished) return;

        timer += d;

    	// Re-anchors sprites and burst to the fixed world centre every step, so they follow the
    	// camera.
    	if (topSprite.visible()) {
    		layer.camera.worldToScene(centerX, centerY, point);
    		point.y += layer.getSkyScreenOffsetY() + 40;
    		topSprite.setPosition(point.x, point.y);
    		bottomSprite.setPosition(point.x, point.y);
    		
    		if (burst != null)
    			burst.setPosition(point.x, point.y);
    	}

        final float show1Time = 0.5f;
        final float goblet1Time = 2.25f;
        final float hide1Time = 0.5f;

        CCActionInterval scale1;
        CCActionInterval scale2;
        
        CCAction seq;
        
        // Each case either returns while waiting, so timer keeps growing, or falls through to the
        // reset at the end, so each wait is timed from the step that began that phase. Phases: 0
        // grow, 1 wait 0.5 s, 2 start pulse and burst, 3 pulse 2.25 s, 4 start shrink, 5 wait 0.5
        // s and remove.
        switch (phase) {
        case 0:
            scale1 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,0.5f, 1.0f);
            scale2 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,0.5f, 4.0f);
            // One action scales the goblet to 1 and the glow to 4 together in 0.5 s; tag 100 lets
            // phase 1 stop it.
            seq = ComboAction.actionWithTwo(ComboAction.class, topSprite, scale1, bottomSprite, scale2);    		
    		seq.setTag(100);
    		topSprite.runAction(seq);    		
        	phase = 1;
        	break;
        case 1:
        	if (timer >= show1Time) {
        		
        		topSprite.stopActionByTag(100);
        		
        		// Sets the end scales directly, in case the action had not quite reached them when
        		// stopped.
        		topSprite.setScale(1);
        		bottomSprite.setScale(4);        		
        		
        		phase = 2;
        	} else {
        		return;
        	}
        	break;
        case 2: // start pulsing and add the sunburst
        	scale1 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,0.3f, 1.05f);
	        scale2 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,0.3f, 0.95f); 	        
	        // The goblet swings between 1.05 and 0.95 scale, 0.3 s each way, until phase 3 stops
	        // tag 200; the glow does the same between 6 and 4 under tag 300.
	        seq = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
	        		CCActionInterval.CCSequence.actions(scale1, scale2));    	    
	        seq.setTag(200);
	        topSprite.runAction(seq);
    		
	        scale1 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,0.35f, 6.0f);
	        scale2 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,0.35f, 4.0f);
	        seq = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
	        		CCActionInterval.CCSequence.actions(scale1, scale2));
	        seq.setTag(300);
	        bottomSprite.runAction(seq);
	        
	        // The sunburst exists only from here on, so the positioning code checks it for null in
	        // earlier phases.
	        burst = new SunburstNode();
	        burst.init();
	        burst.setAnchorPoint(0.5f, 0.5f);

	        layer.addChild(burst, BURST_Z);   
	        
    		Sounds.getInstance().playSoundRandom(Sounds.LIST_GOBLET_OF_HEALTH, false, this, 1.0f, 0.0f, 40);

        	phase = 3;
        	break;
        case 3: // while pulsing, update the collected items
        	// Stars pop while the pulse runs. With 15 sheep, those numbered 0 to 11 pop within
        	// 2.25 s, and finish pops the last three together.
        	popper.update(d);
        	if (timer >= goblet1Time) {
        		topSprite.stopActionByTag(200);
        		bottomSprite.stopActionByTag(300);
        		burst.stopActionByTag(400);
        		
        		popper.finish();
        		
        		phase = 4;
        	} else {
        		return;
        	}        	
        	break;
        case 4:
        	scale1 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,hide1Time, 0);
        	scale2 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,hide1Time, 0);
        	CCActionInterval scale3 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,hide1Time, 0);

        	// The goblet and its glow scale to 0 as one action, run on topSprite under tag 100 so
        	// that phase 5 can stop it; the burst shrinks alongside.
        	ComboAction group = ComboAction.actionWithTwo(ComboAction.class, topSprite, scale1, bottomSprite, scale2);
    		group.setTag(100);
    		topSprite.runAction(group);    		
    		// The burst shrinks on its own action outside the group; phase 5 does not remove it,
    		// and its own update removes it once its alpha runs out.
    		burst.runAction(scale3);
        	phase = 5;
        	break;
        case 5:
        	if (timer >= hide1Time) {
        		
        		topSprite.stopActionByTag(100);
        	
        		// Both sprites leave the scene here; finished makes any later step return at once.
        		topSprite.removeFromParentAndCleanup(true);
        		bottomSprite.removeFromParentAndCleanup(true);
        		
        		phase = -1;
				timer = 0;
        		finished = true;
        	} else {
        		return;
        	}
        	break;
        }
        
        timer = 0;
	}
	
	@Override
	public void stop() {
		finished = true;
		
		// Covers a stop before startWithTarget ran, when ready is still false.
		if (!ready)
			fireTargets();
		
		// Pairs with addPastureObject in spawn.
		layer.removePastureObject(this);
		super.stop();
	}

	@Override
	public void releaseSound(AbstractAudioPlayer e) {
	}
}
