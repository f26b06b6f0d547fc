package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tomb stone left where a sheep died. It keeps the sheep's type, name and cause of death; a tap
 * opens the ItemTombStonePopup, which offers to resurrect the sheep for happy points
 * (ActionResurrectSheep). Once the sheep is resurrected the stone sinks away.
 */
public class ItemTombStone extends AbstractItem {
	/** save key of the item type. */
	public static final short TYPE = 28;
	/** squared drag distance up to which a touch still counts as a tap. */
	private static final float TOUCH_TAP_TOLERANCE = 400;
	/** where the resurrected sheep appears, in front of the stone. */
	private static final float REBORN_OFFSET_Y = -15;

	private final PastureScene mScene;
	private final ItemGraphics mFrameSupply;
	private int mDeathReason;
	private int mSheepType;
	private String mSheepName;
	private CCSprite mMain;
	private float mDragX;
	private float mDragY;
	/** true while the popup of this stone is open. */
	private boolean mPopupOpen = false;
	/** true once a resurrection was paid for; the stone then sinks away. */
	private boolean mConsumed = false;

	public ItemTombStone(PastureScene scene, ItemGraphics frameSupply, int deathReason, int sheepType, String sheepName) {
		mScene = scene;
		mFrameSupply = frameSupply;
		mDeathReason = deathReason;
		mSheepType = sheepType;
		mSheepName = sheepName;
	}

	public int getDeathReason() {
		return mDeathReason;
	}

	public int getSheepType() {
		return mSheepType;
	}

	public String getSheepName() {
		return mSheepName;
	}

	public ItemSprite getSprite() {
		return mSprite;
	}

	/** The resurrection was paid: the stone takes no more taps. */
	public void consume() {
		mConsumed = true;
	}

	/** The popup of this stone was closed. */
	public void close() {
		mPopupOpen = false;
	}

	/** The resurrection has begun: the stone sinks into the ground and goes. */
	public void advance() {
		mMain.runAction(CCActionInterval.actionWithDuration(CCActionInterval.CCFadeOut.class, 1.0f));
	}

	@Override
	public void onSpawn() {
		mSprite.mCollisionLayer = 1;
		mSprite.mSolid = true;
		CCSpriteFrame frame = mFrameSupply.getTombStone();
		mMain = CCSprite.spriteWithSpriteFrame(frame);
		mSprite.setContentSize(mMain.contentSize().width, mMain.contentSize().height);
		mMain.setAnchorPoint(0.5f, 0);
		mMain.setPosition(mMain.contentSize().width / 2f, -2);
		mSprite.addChild(mMain, 1);

		CCSprite shadow = CCSprite.spriteWithSpriteFrame(frame);
		shadow.setAnchorPoint(0.5f, 0.5f);
		shadow.setPosition(0, 1);
		shadow.setOpacity(50);
		shadow.setColor(0, 0, 0);
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.addChild(shadow, 1);
	}

	@Override
	public void update(float dt) {
	}

	@Override
	public boolean onTouchTap(float screenX, float screenY) {
		mDragX = 0;
		mDragY = 0;
		return !mConsumed;
	}

	@Override
	public void onTouchDragBy(float dragDeltaX, float dragDeltaY) {
		if (Float.isInfinite(mDragX))
			return;
		mDragX += dragDeltaX;
		mDragY += dragDeltaY;
		if (mDragX * mDragX + mDragY * mDragY > TOUCH_TAP_TOLERANCE) {
			mDragX = Float.POSITIVE_INFINITY;
		}
	}

	@Override
	public void onTouchRelease() {
		if (Float.isInfinite(mDragX) || mConsumed || mPopupOpen)
			return;
		mPopupOpen = true;
		CGGeometry.CGPoint pos = mSprite.mWorldPosition;
		mScene.showPopup(new ItemTombStonePopup(mScene, mFrameSupply, this, pos.x, pos.y + REBORN_OFFSET_Y));
	}

	@Override
	public short getType() {
		return TYPE;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(mDeathReason);
		out.writeInt(mSheepType);
		out.writeUTF(mSheepName);
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		mDeathReason = in.readInt();
		mSheepType = in.readInt();
		mSheepName = in.readUTF();
	}
}
