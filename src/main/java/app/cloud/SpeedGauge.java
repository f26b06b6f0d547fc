package app.cloud;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.player.PlayerSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SpeedGauge extends Actor implements ActionEffect {
	private CCSprite gaugeSprite;
	private int count, speedLevel = 0;
	private float speedValue = 0, cooldown;
	private PlayerSprite owner = null;
	private AssetProvider assets;
	
	public SpeedGauge(AssetProvider assets){
		speedLevel = 0;
		speedValue = 0;
		owner = null;
		count = 0;
		cooldown = 0;
		this.assets = assets;
	}
	/**
	 * Above 5 is high, above 1 medium, else idle. The frame is swapped only when the level
	 * changes.
	 */
	private void updateFrame(float value){
		int level;
		if (value > 5)
			level = 2;
		else if (value > 1)
			level = 1;
		else
			level = 0;
		if (level != speedLevel){
			speedLevel = level;
			CCSpriteFrame frame = null;
			switch (speedLevel){
			case 1:
				frame = assets.getGaugeMediumFrame();
				break;
			case 2:
				frame = assets.getGaugeHighFrame();
				break;
			default:
				frame = assets.getGaugeIdleFrame();
				break;
			}
			if (frame != null)
				gaugeSprite.setDisplayFrame(frame);
		}
	}
	public boolean tryAttach(PlayerSprite requester){
		// Ownership passes to the requester when there is no owner, its count is used up, or its
		// cooldown has run out.
		if (owner == null || count <= 0 || cooldown <= 0){
			owner = requester;
			// Random count of 3 to 5 jumps.
			count = (int)(Math.random() * 3) + 3;
		}
		// Sound and feedback play for every request, owner or not.
		SoundManager mgr = SoundManager.getInstance();
		mgr.playRandom(SoundManager.trampolineJumpSounds, false, this, 1.0f, 0.0f, mgr
			.getDistanceFactor(this, 60));
		node.game.feedback.trigger(30);
		// An owner's jump renews the 3 s cooldown. Starting from count 3 the calls return true,
		// true, then false.
		if (requester == owner){
			cooldown = 3.0f;
			return --count > 0;
		}
		return false;
	}
	public void releaseOwner(PlayerSprite potentialOwner){
		// Only the current owner can release it.
		if (owner != potentialOwner) return;
		owner = null;
		cooldown = 0;
	}
	public void recordSpeed(float value){
		// Keeps the peak speed reported since the last tick.
		if (Float.isInfinite(speedValue) || speedValue < value)
			speedValue = value;
	}
	
	@Override
	public void load(DataInputStream input) {}
	@Override
	public void save(DataOutputStream output) {}
	@Override
	public CGGeometry.CGPoint getRenderPosition() {
		return node.renderPosition;
	}
	@Override
	public void tick(float deltaTime){
		// The frame shows the peak of the last interval; the peak is then cleared for the next
		// one.
		updateFrame(speedValue);
		speedValue = 0;
		if (cooldown > 0) cooldown -= deltaTime;
	}
	@Override
	public void onEffectRemoved(Effect effect) {
	}
	@Override
	public short getTypeId() {
		return 9;
	}
	
	@Override
	public void dispose(){
		node.unscheduleUpdate();
	}
	@Override
	public void setup(){
		float w = 105, h = 50;
		node.setContentSize(w, h);
		node.height = 5.0f;
		node.collisionType = 0;
		node.collisionGroup = 1;
		node.blocking = true;
		// Half the 105 width.
		node.radius = 52.5f;
		node.radiusSquared = 52.5f * 52.5f;
		node.depthOffset = -11;
		
		gaugeSprite = CCSprite.spriteWithSpriteFrame(assets.getGaugeIdleFrame());
		gaugeSprite.setAnchorPoint(0, 0);
		gaugeSprite.setPosition(0, -16);
		node.addChild(gaugeSprite, 1);
		
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(assets.getShadowFrame());
		shadow.setScaleX(3.4f);
		shadow.setScaleY(2.5f);
		shadow.setPosition(0, -20);
		shadow.setAnchorPoint(0,0);
		// Integer math gives 50.
		shadow.setOpacity(255 * 38 / 192);
		node.shadowNode = CCNode.node(CCNode.class);
		node.shadowNode.setContentSize(w, h);
		node.shadowNode.setAnchorPoint(0.5f, 0);
		node.shadowNode.addChild(shadow);
		
		node.weight = 1;
		// Paired with unscheduleUpdate in dispose.
		node.scheduleUpdate();
	}
}
