/*
 * Animates a fired projectile that climbs with speed decaying each frame, turning in the direction
 * of its launch angle's sign, and bursts once its height reaches the view height. After
 * construction, launch places it in the game, registers it as an effect and starts the spin
 * animation; each update then runs updateFlight and syncPosition. The burst plays a sound and a
 * firework in a random color and replaces each Creature within 75 units with an AnimatedCloud.
 * When the burst animation ends, the node removes itself, and cleanup drops it from the effect
 * list.
 */
package app.cloud;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.GameWorld;
import app.game.Locatable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class ShotBubble extends CCNode implements SaveableNode, ActionEffect {
	private static int repeatTag = 1313;
	private static int animTag = 1337;
	
	CCSprite bubbleSprite, glowSprite;
	
	private static final ccColor3B[] colors = new ccColor3B[] {
		new ccColor3B(0xff, 0xff, 0),
		new ccColor3B(0xff, 0, 0),
		new ccColor3B(0, 0xff, 0),
		new ccColor3B(0, 0, 0xff)
	};
	
	private float speed = 10;
	
	private AssetSource assets;
	
	private CGPoint gridPos, renderPos;
	GameWorld game = null;
	
	// -1 idle, 0 flying, 1 exploding, 2 finished
	private int state = -1;
	
	private float height = 0;
	
	private CGPoint direction = new CGPoint();
	private float turnSign = 0;
	private float maxHeight = 0;
	float elapsed = 0;
	float stateTime = 0;

	public ShotBubble(GameWorld game, AssetSource assets, float angle, int type) {
		
		init();
		
		this.game = game;
		this.assets = assets;
		gridPos = new CGPoint();
		renderPos = new CGPoint();
		
		createSprites(type);
		setRotation(angle);
		direction.x = (float)Math.cos(angle);
		direction.y = (float)Math.sin(angle);
		
		if(angle > 0)
			turnSign = 1;
		else if(angle < 0)
			turnSign = -1;
		else
			turnSign = 0;
	}
	
	private boolean isBubble(Locatable bubble) {
		return bubble instanceof Creature;
	}
	
	void collectCollisions() {
		ArrayList<Creature> hits = new ArrayList<Creature>();
		
		float x = gridPos.x;
		float y = gridPos.y;
		
		// Queries the creature grid with x and each j from -2 to 2. The negative list is only
		// scanned for j > 0, because -0 is the same query as 0. The contains() checks keep a
		// creature found in two lists from being hit twice.
		for(int j = 0; j <= 2; j++) {
			ArrayList<Locatable> bubblesA = (ArrayList<Locatable>) game.creatureGrid.getCells(x, j).get(0);
			ArrayList<Locatable> bubblesB = (ArrayList<Locatable>) game.creatureGrid.getCells(x, -j).get(0);
			int len = bubblesA.size();
			for(int i = 0; i < len; i++) {
				if(!isBubble(bubblesA.get(i)))
					continue;

				// within a radius of 75 (5625 == 75^2)
				CGPoint hitScan = bubblesA.get(i).getCenter();
				float dx = hitScan.x - x;
				float dy = hitScan.y - y;
				// Distance is measured from gridPos only; the flight height is not part of the
				// test.
				if(dx*dx + dy*dy < 5625) {
					if(!hits.contains((Creature)bubblesA.get(i)))
						hits.add((Creature)bubblesA.get(i));
				}
			}
			
			if(j > 0) {
				len = bubblesB.size();
				for(int i = 0; i < len; i++) {
					if(!isBubble(bubblesB.get(i)))
						continue;

					// within a radius of 75 (5625 == 75^2)
					CGPoint hitScan = bubblesB.get(i).getCenter();
					float dx = hitScan.x - x;
					float dy = hitScan.y - y;
					if(dx*dx + dy*dy < 5625) {
						if(!hits.contains((Creature)bubblesB.get(i)))
							hits.add((Creature)bubblesB.get(i));
					}
				}
			}
		}
		
		// Remove the hit creatures and replace each with an animated cloud
		for(int i = hits.size()-1; i >= 0; i--) {
			Creature cloud = hits.get(i);
			
			int type = cloud.getCloudType();
			// Type and center are read before removeCreature, and the replacement cloud is placed
			// at that center.
			CGPoint pos = cloud.getCenter();
			game.removeCreature(cloud, true);

			new AnimatedCloud(game, assets, type).place(pos.x, pos.y);
			game.stats.record(0x52);
			
			if(type == 0x10)
				game.stats.record(0x0d);
		}

		
	}
	
	void attach() {
		setRotation(0);
		
		int id = SoundManager.getInstance().reserveChannel(this, 40);
		SoundManager.getInstance().play(SoundManager.fireworksExplosionSounds, false, this, 1, 0, id);
		
		Random rand = game.random;
		int colTask = rand.nextInt(colors.length);
		int color = colTask;
		CCAction glowAni = CCAnimate.actionWithAnimation(CCAnimate.class, assets.getBurstAnimation(), false);
		glowAni.setTag(animTag);
		// The spinning glow is stopped and removed for good. The burst then runs on bubbleSprite
		// under animTag, which updateFlight polls to tell when the burst is over.
		glowSprite.stopAllActions();
		glowSprite.removeFromParentAndCleanup(true);
		bubbleSprite.stopAllActions();
		bubbleSprite.runAction(glowAni);
		// Particle velocity lies in [35, 45).
		float velocity = (rand.nextFloat() * 10) + 35f;
		game.fireworks.burst(gridPos.x + contentSize().width * 0.5f, 
				gridPos.y - contentSize().height * 0.5f, 
				height, 
				colors[color], 
				360f, 
				velocity);
		collectCollisions();
		
		state = 1;
	}
	
	void createSprites(int image) {
		bubbleSprite = CCSprite.spriteWithSpriteFrame(assets.getBubbleFrame(image));
		bubbleSprite.setAnchorPoint(0.5f, 0.5f);
		addChild(bubbleSprite, 1);
		glowSprite = CCSprite.spriteWithSpriteFrame(assets.getGlowFrame());
		glowSprite.setAnchorPoint(0.5f, 0.5f);
		addChild(glowSprite, 1);
	}
	
	public boolean isAttached() {return state == 1;}
	
	public void setState(int aState) {
		state = aState;
		stateTime = 0;
	}

	@Override
	public CGPoint getScreenPosition() {
		return renderPos;
	}

	public void launch(float x, float y, float radius) {
		gridPos.x = x;
		gridPos.y = y + 1;
		
		setScale(radius);
		
		syncPosition();
		maxHeight = game.getViewHeight();
		// Draw order is the negated ground y, capped at the ground depth. A bubble launched at y
		// 39 sits at 40 and gets z -40, so it draws beneath one with a smaller y.
		int zTxt = -Math.round(gridPos.y > game.getGroundDepth() ? game.getGroundDepth() : gridPos.y);
		game.addChild(this, zTxt);
		game.effects.add(this);
		startSpin();
		state = 0;
		
		int id = SoundManager.getInstance().reserveChannel(this, 40);
		SoundManager.getInstance().play(SoundManager.fireworksStartSounds, false, this, 1, 0, id);
	}
	
	
	void startSpin() {
		CCAction glowAni = CCAction.CCRepeatForever
				.actionWithAction(CCAction.CCRepeatForever.class, 
						CCAnimate.actionWithAnimation(CCAnimate.class, assets.getSpinAnimation(), false));
		glowAni.setTag(repeatTag);
		glowSprite.runAction(glowAni);
	}
	
	public void updateFlight(float dt) {
	
		switch(state) {
		case 0: {
			
			if(height < maxHeight) {
				float activeAngle = rotation();
				// Rotation moves one unit per frame by turnSign and stops before its magnitude
				// reaches 45; with turnSign 0 the bubble keeps its initial rotation.
				if(Math.abs(turnSign + activeAngle) < 45)
					setRotation(activeAngle + turnSign);
				
				// Turns rotation into a heading measured from vertical: rotation 0 gives direction
				// (0, 1), straight up, and a positive rotation leans toward +x.
				float angle = (float)Math.toRadians(90 - rotation());
				direction.x = (float)Math.cos(angle);
				direction.y = (float)Math.sin(angle);
				gridPos.x += direction.x * speed;
				height += direction.y * speed;
				// Speed loses 0.15 each frame down to a floor of 2.5; starting from 10, it reaches
				// the floor after 50 frames.
				speed -= 0.15f;
				if(speed < 2.5f)
					speed = 2.5f;
			} else {
				attach();
			}
			
		} break;
		case 1: {
			// The CCAnimate burst runs once, so its tagged action disappears when it completes,
			// and the node then removes itself.
			if(bubbleSprite.getActionByTag(animTag) == null) {
				state = 2;
				removeFromParentAndCleanup(true);
			}
		} break;
		}
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
		// Keeps game.effects from holding a node that has left the scene.
		game.effects.remove(this);
	}
	
	@Override
	public void update(float dt) {
		elapsed += dt;
		stateTime += dt;
		updateFlight(dt);
		syncPosition();
	}
	
	@Override
	public int getTypeId() {
		return 0;
	}

	@Override
	public void init() {
		super.init();
		setState(-1);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}
	
	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();
	}
	
	@Override
	public CGSize getNodeSize() {
		return contentSize();
	}
	
	@Override
	public void syncPosition() {
		game.eval.toScreen(gridPos.x, gridPos.y, renderPos);
		setPosition(renderPos.x, renderPos.y + height);
	}

	@Override
	public boolean load(DataInputStream stream) {
		return false;
	}
	
	@Override
	public void save(DataOutputStream stream) {

	}

	@Override
	public void onEffectRemoved(Effect effect) {
		
	}
	
}
