package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

/**
 * Plan 3: the sheep goes to the sheep it loves (mMind.mSignificantOther) until they kiss. The
 * lower of the two (the follower) walks to its kissing spot beside the other, where
 * Sheep.updateChase expects it (15 to the side, 9 lower); the other walks up to it. The plan is
 * done when the kiss is over, and fails when the partner is gone or the two have not met in time.
 */
public class PlanFollow extends Plan {
	private static final float GIVE_UP_TIME = 20.0f;
	private static final float AIM_TIME = 1.0f;
	/** The leader stops this close to the follower and lets it come. */
	private static final float LEADER_GAP = 40.0f;

	private float mTime = 0.0f;
	private float mAimTime = 0.0f;
	private boolean mKissed = false;

	public PlanFollow(Sheep sheep) {
		super(sheep);
	}

	@Override
	public int start(float value) {
		mTime = 0.0f;
		mAimTime = 0.0f;
		mKissed = false;
		return mSheep.mMind.mSignificantOther == null ? 2 : 0;
	}

	@Override
	public int update(float dt) {
		Sheep partner = mSheep.mMind.mSignificantOther;
		if (mKissed && !mSheep.isKissing()) {
			mSheep.mMind.clearPartner();
			return 1;
		}
		if (partner == null || partner.parent() == null || partner.mMind.mSignificantOther != mSheep) {
			mSheep.mMind.clearPartner();
			return 2;
		}
		if (mSheep.isKissing()) {
			mKissed = true;
			return 0;
		}
		mTime += dt;
		if (mTime > GIVE_UP_TIME) {
			mSheep.mMind.clearPartner();
			partner.mMind.clearPartner();
			return 2;
		}
		mAimTime -= dt;
		if (mAimTime <= 0.0f && (mSheep.isIdling() || mSheep.isMovingOnGround())) {
			mAimTime = AIM_TIME;
			CGGeometry.CGPoint me = mSheep.getWorldPosition();
			CGGeometry.CGPoint other = partner.getWorldPosition();
			if (me.y < other.y) {
				mSheep.setTarget(other.x + (me.x < other.x ? -15.0f : 15.0f), other.y - 9.0f);
			} else if (Math.abs(other.x - me.x) > LEADER_GAP || other.y - me.y < -LEADER_GAP) {
				mSheep.setTarget(other.x + (me.x < other.x ? -LEADER_GAP : LEADER_GAP), other.y + 9.0f);
			}
		}
		return 0;
	}

	@Override
	public int end() {
		return 0;
	}

	@Override
	public ICollisionObject getPlanObject() {
		return mSheep.mMind.mSignificantOther;
	}
}
