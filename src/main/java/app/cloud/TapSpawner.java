/*
 * A collectible that hangs beneath a host Airplane, plays a looping animation and bobs in a sine
 * wave as the plane travels; tapping it bursts it into five items. create builds it, and setup
 * must run before it is used. onEnter registers it for touches and onExit removes that
 * registration. On a tap, ccTouchBegan hit-tests the point and burst moves the node into the game
 * layer, counts the catch, launches the items, fades the sprite, calls onBurst and tells the host
 * to drop it.
 */
package app.cloud;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.util.ArrayList;

import app.effects.CollectibleSprite;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.GameWorld;
import app.scenery.Airplane;

public class TapSpawner extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate, ActionEffect {

	private Airplane host;
	private CCSprite sprite;
	private GameWorld game;
	private CGPoint touchedPoint;
	private float baseY;
	private boolean active;
	private boolean spawned;
	private CGPoint centerPoint;
	
	public static TapSpawner create(GameWorld game, Airplane host) {
		TapSpawner spawner = new TapSpawner();
		spawner.setup(game, host);
		return spawner;
	}
	
	private void burst() {
		// spawned blocks a second burst from another tap while the fade is still running.
		if (spawned) {
			return;
		}
		
		game.counters.increment(86);
		game.counters.increment(14);
		game.reportAchievement("CgkIzeTH_OgZEAIQFA", 1);
		
		CollectibleSprite[] children = new CollectibleSprite[5];
		// Five items spread evenly around a full circle, the first one pointing up.
		float angleStep = 1.2566371f;
		// 1.2566371 is 2π/5, or 72 degrees; the angles start at π/2 − 2π/5 and rise in five 72
		// degree steps, so i = 1 gives π/2.
		float startAngle = (float) (Math.PI / 2.0 - angleStep);
		
		// Re-parenting with cleanup false keeps the node's sprite and actions running under the
		// game layer; the new position turns the plane-relative offset into game coordinates by
		// subtracting half the host's width.
		removeFromParentAndCleanup(false);
		game.addChild(this, 1);
		
		sprite.setDisplayFrame(game.getAssets().getFrames(9)[0]);
		sprite.stopAllActions();
		this.setPosition(host.getPosition().x + position.x - host.contentSize().width*0.5f, host.getPosition().y + position.y);
		
		for (int i = 0; i < 5; i++) {
			children[i] = CollectibleSprite.spawnBurstItem(game, startAngle + i*angleStep);			
			// Each item starts from the node's position shifted back by half its size and is shown
			// at half its normal scale.
			children[i].launch(position.x - contentSize().width / 2.0f, position.y - contentSize().height / 2.0f, false, true, 0);
			children[i].setScale(children[i].scale() * 0.5f);			
			children[i].setAnchorPoint(0.5f,  0.5f);
		}
		
		game.stats.increment(1);
		CCActionInterval.CCSequence sequence = CCActionInterval.CCSequence.actionOne(
				(CCActionInterval.CCFadeOut) CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f), new CCAction.CCFiniteTimeAction(){
			@Override
			public void startWithTarget(NSObject pTarget) {
				if (pTarget instanceof CCNode) {
					((CCNode) pTarget).removeFromParentAndCleanup(true);
				}
			}
		});
		sprite.runAction(sequence);
		onBurst();
		spawned = true;
		host.removePlane(this);
		Effect fx = SoundManager.getInstance().playRandom(SoundManager.coinSounds, false, this, 1.0f, 0, 87);
		if (fx != null) {
			fx.start();
		}
	}
	
	
	private boolean hitTest(CGPoint p) {
		// The hit box is 1.5 times the sprite size and is measured upward and rightward from the
		// sprite's position in its own node space, not centred on it.
		float boxW = sprite.contentSize().width * 1.5f;
		float boxH = sprite.contentSize().height * 1.5f;
		CGPoint spriteP = sprite.convertToNodeSpace(p);
		CGPoint spriteC = sprite.position;
		float left = spriteC.x;
		float right = left + boxW;
		float bottom = spriteC.y;
		float top = bottom + boxH;
				
		if(spriteP.x < left || spriteP.x > right) {
			return false;
		}
		if(spriteP.y < bottom || spriteP.y > top) {
			return false;
		}
		
		// The first accepted point is kept in touchedPoint, which setup clears.
		if (touchedPoint == null) {
			touchedPoint = p;
			p.x += spriteP.x;
		}
		return true;
	}
	
	public void setup(GameWorld game, Airplane host) {
		super.init();
		this.game = game;
		this.host = host;
		CCSpriteFrame[] frames = game.getAssets().getFrames(9);
		ArrayList<CCSpriteFrame> framesList = new ArrayList<CCSpriteFrame>();
		for (int i = 0; i < frames.length; i++) {			
			framesList.add(frames[i]);
		}
		sprite = CCSprite.spriteWithSpriteFrame(framesList.get(0));
		CCAction seq = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, 
				CCActionInterval.CCAnimate.actionWithDuration(CCActionInterval.CCAnimate.class, 0.5f, 
						CCAnimation.animationWithFrames(CCAnimation.class, framesList), false));

		addChild(sprite, 1);
		sprite.runAction(seq);
		active = true;
		
		this.setContentSize(sprite.contentSize());
		touchedPoint = null;
		// Negative infinity marks baseY as unset; update captures the node's current y on its
		// first call.
		baseY = Float.NEGATIVE_INFINITY;
		spawned = false;
		centerPoint = new CGPoint();
	}
	
	public boolean isActive() {
		return active;
	}
	
	public boolean isSpawned() {
		return spawned;
	}
	
	/**
	 * Override this method to perform successive game mechanics
	 */
	public void onBurst() {
	}
	
	@Override
	public CGPoint getCenter() {
		return centerPoint;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		CGPoint p = touch.locationInView();
		p = CCDirector.sharedDirector().convertToGL(p);
		if (hitTest(p)) {
			HapticLayer.c().f();
			burst();
		}
		// Returning false leaves the touch unclaimed even after a hit, so other delegates still
		// receive it.
		return false;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// Nothing.
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		// Nothing.
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		// Nothing.
	}

	@Override
	public void cleanup() {
		super.cleanup();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// Registered with priority 1 and swallowing enabled, only while the node is on stage.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, true);
	}
	
	@Override
	public void onExit() {
		super.onExit();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}
	
	@Override
	public void update(float dt) {
		if (spawned) {
			return;
		}
		
		if (baseY == Float.NEGATIVE_INFINITY) {
			baseY = position.y;
		}
		// The bob phase follows the host's travel minus its width plus the node's x; with an
		// amplitude of 10, one full wave spans 2π·75, about 471 units of that phase value.
		float h = host.contentSize().width;
		float x = host.getTravel() - h + position.x;
		float delta = 10.0f * (float) Math.sin(x / 75.0f);
		// The node hangs below the host: the host's altitude and half its height are subtracted
		// from the captured base.
		float y = baseY + (-host.getAltitude() - host.contentSize().height / 2.0f + delta);
		this.setPosition(position.x, y);		
		
		// getCenter returns this window-space point, which stays the fresh CGPoint made in setup
		// until the first update.
		centerPoint = convertToWindowSpace(position);
	}
	
	
	
	@Override
	public void onEvent(Effect e) {
		// Nothing.
	}


}
