package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A trampoline. A sheep that lands on it bounces; the sheep that owns it gets 3 to 5 jumps in a
 * row. The frame shows how deep the mat is pressed.
 */
public class ItemTrampoline extends AbstractItem implements ISoundObject {
	private CCSprite gaugeSprite;
	private int count, speedLevel = 0;
	private float speedValue = 0, cooldown;
	private Sheep owner = null;
	private ItemGraphics assets;
	
	public ItemTrampoline(ItemGraphics assets){
		speedLevel = 0;
		speedValue = 0;
		owner = null;
		count = 0;
		cooldown = 0;
		this.assets = assets;
	}
	/**
	 * Above 5 is fully pressed, above 1 lightly, else the plain mat. The frame is swapped only
	 * when the level changes.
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
				frame = assets.getTrampolinePressLight();
				break;
			case 2:
				frame = assets.getTrampolinePressFully();
				break;
			default:
				frame = assets.getTrampolineBase();
				break;
			}
			if (frame != null)
				gaugeSprite.setDisplayFrame(frame);
		}
	}
	public boolean tryAttach(Sheep requester){
		// Ownership passes to the requester when there is no owner, its count is used up, or its
		// cooldown has run out.
		if (owner == null || count <= 0 || cooldown <= 0){
			owner = requester;
			// Random count of 3 to 5 jumps.
			count = (int)(Math.random() * 3) + 3;
		}
		// Sound and feedback play for every request, owner or not.
		Sounds mgr = Sounds.getInstance();
		mgr.playSoundRandom(Sounds.LIST_TRAMPOLINE_JUMP, false, this, 1.0f, 0.0f, mgr
			.calculatePriority(this, 60));
		mSprite.mScene.challengeController.addSuccess(30);
		// An owner's jump renews the 3 s cooldown. Starting from count 3 the calls return true,
		// true, then false.
		if (requester == owner){
			cooldown = 3.0f;
			return --count > 0;
		}
		return false;
	}
	public void releaseOwner(Sheep potentialOwner){
		// Only the current owner can release it.
		if (owner != potentialOwner) return;
		owner = null;
		cooldown = 0;
	}
	public void setLevel(float value){
		// Keeps the deepest press reported since the last update.
		if (Float.isInfinite(speedValue) || speedValue < value)
			speedValue = value;
	}
	
	@Override
	public void read(DataInputStream input) {}
	@Override
	public void write(DataOutputStream output) {}
	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mSprite.mScreenPosition;
	}
	@Override
	public void update(float deltaTime){
		// The frame shows the deepest press of the last interval, which is then cleared for the
		// next one.
		updateFrame(speedValue);
		speedValue = 0;
		if (cooldown > 0) cooldown -= deltaTime;
	}
	@Override
	public void releaseSound(AbstractAudioPlayer effect) {
	}
	@Override
	public short getType() {
		return 9;
	}
	
	@Override
	public void onDespawn(){
		mSprite.unscheduleUpdate();
	}
	@Override
	public void onSpawn(){
		float w = 105, h = 50;
		mSprite.setContentSize(w, h);
		mSprite.mCollisionHeight = 5.0f;
		mSprite.mCollisionType = 0;
		mSprite.mCollisionLayer = 1;
		mSprite.mSolid = true;
		// Half the 105 width.
		mSprite.mRadius = 52.5f;
		mSprite.mSqRadius = 52.5f * 52.5f;
		mSprite.mZOrderOffset = -11;
		
		gaugeSprite = CCSprite.spriteWithSpriteFrame(assets.getTrampolineBase());
		gaugeSprite.setAnchorPoint(0, 0);
		gaugeSprite.setPosition(0, -16);
		mSprite.addChild(gaugeSprite, 1);
		
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(assets.getShadowFrame());
		shadow.setScaleX(3.4f);
		shadow.setScaleY(2.5f);
		shadow.setPosition(0, -20);
		shadow.setAnchorPoint(0,0);
		// Integer math gives 50.
		shadow.setOpacity(255 * 38 / 192);
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.setContentSize(w, h);
		mSprite.mShadow.setAnchorPoint(0.5f, 0);
		mSprite.mShadow.addChild(shadow);
		
		// Paired with unscheduleUpdate in onDespawn.
		mSprite.scheduleUpdate();
	}
}
