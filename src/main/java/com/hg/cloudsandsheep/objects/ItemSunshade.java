package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.cloud.CircleBody;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A sunshade. While it is open it shades what stands under it, as a cloud does but without rain;
 * a tap closes it and the next tap opens it again. Only the open flag is saved.
 */
public class ItemSunshade extends AbstractItem {
	/** squared drag distance up to which a touch still counts as a tap. */
	private static final float TOUCH_TAP_TOLERANCE = 400;
	/** radius of the shaded circle on the ground. */
	private static final float SHADE_RADIUS = 45;
	private static final int TAG_ANIMATION = 1;

	private ItemGraphics mFrameSupply;
	private CCSprite mMain;
	private CCSprite mShadowSprite;
	/** the shade circle in the ground grid's shadow layer; filed only while open. */
	private CircleBody mShade;
	private boolean mOpen = true;
	private float mDragX = 0;
	private float mDragY = 0;

	public ItemSunshade(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	@Override
	public void onSpawn() {
		mSprite.mCollisionLayer = 1;
		mSprite.mSolid = true;
		mMain = CCSprite.spriteWithSpriteFrame(mOpen ? mFrameSupply.getSunshadeOpen() : mFrameSupply.getSunshadeClosed());
		mSprite.setContentSize(mMain.contentSize().width, mMain.contentSize().height);
		mMain.setAnchorPoint(0.5f, 0);
		mMain.setPosition(mMain.contentSize().width / 2f, 0);
		mSprite.addChild(mMain, 1);

		mShadowSprite = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSunshadeShadow());
		mShadowSprite.setAnchorPoint(0.5f, 0.5f);
		mShadowSprite.setOpacity(50);
		mShadowSprite.setVisible(mOpen);
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.addChild(mShadowSprite, 1);
		mSprite.mShadowExtraScaling = 1.0f;

		mShade = new CircleBody(mSprite.mScene, SHADE_RADIUS);
		if (mOpen) {
			mShade.moveTo(mSprite.mWorldPosition.x, mSprite.mWorldPosition.y);
		}
	}

	@Override
	public void onDespawn() {
		mShade.release();
	}

	@Override
	public boolean onTouchTap(float x, float y) {
		mDragX = 0;
		mDragY = 0;
		return true;
	}

	@Override
	public void onTouchDragBy(float dx, float dy) {
		if (Float.isInfinite(mDragX))
			return;
		mDragX += dx;
		mDragY += dy;
		if (mDragX * mDragX + mDragY * mDragY > TOUCH_TAP_TOLERANCE) {
			mDragX = Float.POSITIVE_INFINITY;
		}
	}

	/** A tap opens or closes the sunshade, unless it is still opening or closing. */
	@Override
	public void onTouchRelease() {
		if (Float.isInfinite(mDragX) || mMain.getActionByTag(TAG_ANIMATION) != null)
			return;
		HapticLayer.getInstance().playDefaultButton();
		mOpen = !mOpen;
		CCAnimation animation = mOpen ? mFrameSupply.getSunshadeOpenAnimation() : mFrameSupply.getSunshadeCloseAnimation();
		CCActionInterval.CCAnimate action = CCActionInterval.CCAnimate.actionWithAnimation(
				CCActionInterval.CCAnimate.class, animation, false);
		action.setTag(TAG_ANIMATION);
		mMain.runAction(action);
		mShadowSprite.setVisible(mOpen);
		if (mOpen) {
			mShade.moveTo(mSprite.mWorldPosition.x, mSprite.mWorldPosition.y);
		} else {
			mShade.release();
		}
	}

	@Override
	public short getType() {
		return 3;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeBoolean(mOpen);
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		mOpen = in.readBoolean();
	}
}
