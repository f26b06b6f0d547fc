/*
 * Plays a shop item's effect at one pasture point. A bottle sprite tilts for half a second, then a
 * frame-by-frame burst plays at its top while puffs spread outward for two seconds, and then the
 * bottle shrinks away. step advances phase (0 tilt, 1 burst and puffs, 2 shrink, 3 idle) and
 * restarts elapsed at each change. When the burst's frames run out, reactToBurst calls fall() on
 * every FallenLog prop within 70 units of the centre; stop calls it too if the action ends in
 * phase 0 or 1.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.ArrayList;

import app.actions.FallenLog;

public class ActionFungicide extends CCAction implements ISoundObject
{
    private boolean finished = false;

    private CCSprite burstSprite;

    private int phase = 0;

    private float angle = -10;

    private float elapsed = 0;
    
    private int spawnCount = 0;

    /**
     * Scene position of the bottle, refreshed each step while it is visible; the sound started in
     * startWithTarget reads it through getScreenPosition.
     */
    private CGGeometry.CGPoint point = new CGGeometry.CGPoint();

    private PastureScene layer;
    private ItemGraphics spot;

    public ActionFungicide(PastureScene layer, ItemGraphics spot, float x, float y)
    {
	super();
	this.layer = layer;

	centerX = x;
	centerY = y;
	this.spot = spot;
    }
    
    private float centerX;
    private float centerY;

    private int frameIndex = 0;
    private CCSpriteFrame[] frames;

    private float frameTimer;

    private CCSprite effectSprite = null;

    // let every mushroom in range fall
    private void reactToBurst()
    {
	// Loops over a copy of the returned collection, not the collection itself, while fall() runs.
	for (ICollisionObject l : new ArrayList<ICollisionObject>(
		layer.collisionCheckerGround.externalCollision(centerX, centerY, 70, 1, 1))) {
	    if (l instanceof PropSprite &&
		(((PropSprite)l).prop instanceof FallenLog)) {
		((FallenLog)(((PropSprite)l).prop)).fall();
	    }
	}
    }

    @Override
    public CGGeometry.CGPoint getScreenPosition() { return point; }
    
    @Override
    public boolean isDone()
    {
	return finished;
    }

    @Override
    public void startWithTarget(NSObject target)
    {
	super.startWithTarget(target);
	phase = 0;
	finished = false;
	elapsed = 0;
	spawnCount = 0;

	burstSprite = CCSprite.spriteWithSpriteFrame(spot.getFungicideBottle());

	angle = -10;
	burstSprite.setRotation(-10);
	// Z order is the negated world y, so a larger centerY puts the bottle further back; centerY
	// 300 gives z -300.
	layer.addChild(burstSprite, -Math.round(centerY));
	
	Sounds.getInstance().playSoundRandom(Sounds.LIST_FUNGICIDE, false, this,
					      1.0f, 0.0f, 90);
    }

    @Override
    public void step(float dt)
    {
	if (finished)
	    return;

	elapsed += dt;

	if (burstSprite.visible()) {
	    layer.camera.worldToScene(centerX + 20.0f, centerY, point);
	    burstSprite.setPosition(point.x, point.y + 50.0f);
	}
	
	float temp;

	switch (phase) {
	case 0:
	    // Tilt moves linearly from -10 to -90 degrees over 0.5 s; at elapsed 0.25 the angle is
	    // -50.
	    angle = elapsed / 0.5f * -80.0f + -10.0f;
	    burstSprite.setRotation(angle);
	    if (elapsed > 0.5f) {
		elapsed = 0;

		frames = layer.getFxFrameSupply().getFx(17);
		effectSprite = CCSprite.spriteWithSpriteFrame(frames[0]);
		effectSprite.setAnchorPoint(0.297f, 0.868f);
		effectSprite.setPosition(burstSprite.contentSize().width / 2,
					 burstSprite.contentSize().height);
		effectSprite.setRotation(-burstSprite.rotation());
		burstSprite.addChild(effectSprite);

		phase = 1;
	    }
	    break;
	case 1:
	    if (effectSprite != null) {
		frameTimer += dt;
	    
		if (frameTimer > 0.1f) {
		    // Catches up when one step was long: a frameTimer of 0.25 advances two frames and
		    // keeps 0.05.
		    do {
			frameTimer -= 0.1f;
			frameIndex++;
		    } while (frameTimer > 0.1f);
		    
		    if (frameIndex >= frames.length) {
			effectSprite.removeFromParentAndCleanup(true);
			effectSprite = null;
			
			reactToBurst();
			// Returning skips this step's puff; phase stays 1, and with effectSprite null, later
			// steps only spawn puffs until elapsed passes 2 s.
			return;
		    } else {
			effectSprite.setDisplayFrame(frames[frameIndex]);
		    }
		}
	    }
	    
	    int maxSpawns = 20;
	    // Allows one puff per 0.05 s of the phase but adds at most one per step; at elapsed 0.32
	    // the allowance is 7.
	    int currentSpawns = (int)(maxSpawns * elapsed / 1.0f) + 1;
	    
	    if (currentSpawns > spawnCount) {
		++spawnCount;
		// Radius grows 70 units per second of the phase, and y is halved so puffs lie on a flat
		// ellipse; at elapsed 1.5, r is 105.
		float r = elapsed / 1.0f * 70.0f;
		double phi = 2 * Math.PI * layer.random.nextDouble();
		float x = r * (float)Math.sin(phi);
		float y = r * 0.5f * (float)Math.cos(phi);
		layer.spawnSimpleFx(centerX + x, centerY + y, 0, false, 0, true, 1f);
		
	    }
	    
	    if (elapsed > 2.0f) {
		elapsed = 0;
		phase = 2;
	    }
	    break;
	case 2:
	    if (burstSprite.visible() && elapsed < 0.5f) {
		temp = 1.0f - elapsed / 0.5f;
		burstSprite.setScale(temp);
	    }
	    
	    // Once the bottle is removed, finished is set, so isDone reports true and later steps
	    // return at once.
	    if (elapsed > 0.5f) {
		burstSprite.setVisible(false);
		layer.removeChild(burstSprite, true);
		phase = 3;
		finished = true;
	    }
	    break;
	case 3:
	    break;
	}
    }

    @Override
    public void stop()
    {
	super.stop();
	finished = true;

	if (phase == 0 || phase == 1) {
	    reactToBurst();
	}
    }

    @Override
    public void releaseSound(AbstractAudioPlayer e) {
    }

}
