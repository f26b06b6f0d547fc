package app.cloud;

import app.events.Effect;
import app.events.EffectTarget;
import app.events.SoundManager;
import app.game.CollisionGrid;
import app.game.Locatable;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FocusTarget extends Actor implements EffectTarget {

	// progress towards switching off, from 0 to 1
	private float timer = 0;
	
	private CCAction.CCRepeatForever onAnimation;
	private CCAction.CCRepeatForever offAnimation;
	
	private CCSprite frontSprite;
	private CCSprite backSprite;
	private CCSprite indicator;
	
	private CCNode container;
	
	private boolean hitPending;
	private boolean on = true;
	
	private SwitchBody body;
	private CollisionGrid.CollisionState state = CollisionGrid.DEFAULT_STATE;
	
	private Effect timerHandle = null;

	private AssetSource game;
	
	public FocusTarget(AssetSource game) {
		this.game = game;
	}
	
	private void updateIndicator() {
		
		if (on) {
			indicator.setDisplayFrame(game.getOnIndicatorFrame());
			indicator.setScale(0.5f);
			indicator.setOpacity(128);
		}
		else {
			indicator.setDisplayFrame(game.getOffIndicatorFrame());
			indicator.setScale(1.0f);
			indicator.setOpacity(50);
		}
	}
	
	private void setOn(boolean on) {
		
		// The flag is stored before the sprite check, so a state read before onCreate is applied
		// when onCreate runs.
		this.on = on;
		
		if (frontSprite == null) {
			return;
		}
		
		if (on) {
			// Tag 1 stops the running loop so repeated calls don't stack animations. Both loops
			// are built once and reused.
			frontSprite.stopActionByTag(1);
			backSprite.stopActionByTag(1);
			
			if (onAnimation == null) {
				onAnimation = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(
						CCActionInterval.CCAnimate.class, game.getOnFrames(), false));
				onAnimation.setTag(1);
			
				offAnimation = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(
					CCActionInterval.CCAnimate.class, game.getOffFrames(), false));
				offAnimation.setTag(1);
			}
			
			frontSprite.runAction(onAnimation);
			backSprite.runAction(offAnimation);
			
			startTimer();
		}
		else {
			frontSprite.stopAllActions();
			backSprite.stopAllActions();
			
			frontSprite.setDisplayFrame(game.getFrontFrame());
			backSprite.setDisplayFrame(game.getBackFrame());
			
			stopTimer();
		}
		updateIndicator();
	}
	
	private void startTimer() {
		
		// Only one looping sound exists at a time. stopTimer clears the handle so the next start
		// can create it again.
		if (timerHandle == null) {
			timerHandle = SoundManager.getInstance().playRandom(SoundManager.campfireLoopSounds, true, this, 0.15f, 0, 30);
		}
	}
	
	private void stopTimer() {
		
		if (timerHandle != null) {
			timerHandle.cancel();
			timerHandle = null;
		}
	}
	
	private void refreshTimer() {
		
		if (timerHandle != null) {
			timerHandle.refresh();
		}
	}

	public boolean isOn() {
		
		return on;
	}

	@Override
	public CGGeometry.CGPoint getPosition() {
		
		return host.getRenderPosition();
	}
	
	@Override
	public boolean isOff() {
		
		return !on;
	}

	@Override
	public short getTypeId() {
		
		return 10;
	}
	
	@Override
	public void onRemove() {
		
		host.layer.removeChild(container, true);
		
		if (state != null) {
			host.layer.collisionGrid.remove(body, state, 1);
		}
		
		stopTimer();
	}

	@Override
	public void onHit(int fromType, boolean force, float dir, int collisionType) {
		
		// Only forced hits count. Several hits in one frame count once, because update clears the
		// flag every frame.
		hitPending |= force;
	}

	@Override
	public void onPause() {
		
		host.unscheduleUpdate();
	}

	@Override
	public void syncPosition() {
		
		container.setPosition(host.position);
		
		// The grid returns the state to pass back on the next call.
		state = host.layer.collisionGrid.add(body, state, 1);
	}

	@Override
	public void updateZOrder() {
		
		container.setScale(host.scale);
		
		// Higher logical y draws further back: y = 100.4 gives -98. onCreate uses the same
		// formula, and the two must match.
		int zOrder = -Math.round(host.logicalPosition.y) + 2;
		host.layer.reorderChild(container, zOrder);
	}

	@Override
	public void onResume() {
		
		host.scheduleUpdate();
	}

	@Override
	public void onCreate() {
		
		host.collisionGroup = 1;
		host.collisionType = 0;
		
		host.radius = 5f;
		host.radiusSquared = host.radius * host.radius;
		
		host.collidable = true;
		
		if (body == null) {
			body = new SwitchBody();
		}
		
		frontSprite = CCSprite.spriteWithSpriteFrame(game.getFrontFrame());
		frontSprite.setAnchorPoint(0, 0);
		
		backSprite = CCSprite.spriteWithSpriteFrame(game.getBackFrame());
		backSprite.setAnchorPoint(0, 0);
		
		frontSprite.setPosition(0, 0);
		backSprite.setPosition(0, 0);
		
		host.setContentSize(50, 110);
		
		// The back sprite moves with the host, while the front sits in a container on the layer
		// with its own z-order.
		host.addChild(backSprite, 1);
		
		container = CCNode.node(CCNode.class);
		container.setAnchorPoint(0.5f, 0);
		container.setContentSize(50, 110);
		
		container.addChild(frontSprite, 1);
		
		int zOrder = -Math.round(host.logicalPosition.y) + 2;
		host.layer.addChild(container, zOrder);
		
		host.pivot = CCNode.node(CCNode.class);
		host.pivot.setAnchorPoint(0.5f, 0);
		host.pivot.setContentSize(32, 1);
		
		host.pivotScale = 1.0f;
		
		indicator = CCSprite.spriteWithSpriteFrame(game.getOffIndicatorFrame());
		host.pivot.addChild(indicator, 1);
		indicator.setAnchorPoint(0.5f, 1);
		indicator.setPosition(16, 8);
		
		boolean on = this.on;
		
		if (on) {
			setOn(on);
		}
		else {
			updateIndicator();
		}
	}

	@Override
	public void writeState(DataOutputStream dos) throws IOException {
		
		dos.writeFloat(timer);
	}

	@Override
	public void readState(DataInputStream dis) throws IOException {
		
		timer = dis.readFloat();
		// Only a stored timer above 1 restores the switch off.
		boolean on = !(timer > 1);
		setOn(on);
	}
	
	@Override
	public void onEvent(Effect effect) {
	}
	
	@Override
	public void onTouch(int xIndex, int yIndex, int touchId) {
		
		// Any touch resets progress, even when already on.
		timer = 0;
	
		if (!on) {
			setOn(true);
			host.layer.unlockAchievement("CgkIzeTH_OgZEAIQBg");
		}
	}

	@Override
	public void update(float dt) {
		
		if (host.autoScale) {
			container.setScale(host.scale());
		}
		
		refreshTimer();
		
		if (hitPending) {
			hitPending = false;
			// With no hits the timer falls at 0.25 per second, so 1 to 0 takes 4 s. It falls only
			// while the switch is on.
			timer += dt * 0.5f;
			
			if (timer >= 1) {
				timer = 1;
				if (on) {
					setOn(false);
					host.layer.unlockAchievement("CgkIzeTH_OgZEAIQBQ");
				}
			}
		}
		else if (on && timer > 0) {
			timer -= dt * 0.25f;
			if (timer < 0) {
				timer = 0;
			}
		}
	}
	
	
	public class SwitchBody implements Locatable {

		SwitchBody() {
			// nothing
		}

		public ActorHost getOwner() {
			
			return host;
		}

		@Override
		public CGGeometry.CGPoint isActive2() {
			
			return host.logicalPosition;
		}

		@Override
		public float getValueJ() {
			
			return 0;
		}

		@Override
		public float getValueL() {
			
			return 900;
		}

		@Override
		public int getValueM() {
			return 0;
		}

		@Override
		public void attach(Locatable body) {
			// nothing			
		}

		@Override
		public float getRotation() {
			
			return 30;
		}

		@Override
		public boolean isActive() {
			
			return false;
		}
	}
}
