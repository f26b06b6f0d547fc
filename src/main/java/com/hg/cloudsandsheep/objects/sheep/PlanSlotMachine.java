package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

/**
 * The sheep's plan to play a slot machine.
 * This contains no logic for when and if a sheep stops playing.
 */
public class PlanSlotMachine extends Plan {
	/**
	 * Horizontal offset from the slot machine the sheep walks to
	 * in order to play.
	 */
	private final static float	DISTANCE_TO_SLOT_MACHINE	= 50.0f;
	/**
	 * Squared distance the target must be within for the move to succeed.
	 */
	private final static float EPSILON = 1.0f;

	private int mStep;
	private ItemSprite mItem;
	private float mTargetX;

	public PlanSlotMachine(Sheep sheep) {
		super(sheep);
	}

	@Override
	public int start(float intelligence) {
		mStep = 0;
		mTargetX = 0.0f;
		return 0;
	}

	// results: 0 = keep running, 1 = done, 2 = failed
	@Override
	public int update(float dt) {
		int result = 0;
		switch (mStep) {
		case 0:
			// mItem comes only from setPlanObject, which must be called before the first update.
			// start does not reset it, and end clears it.
			if (mItem == null) {
				// Integer.MAX_VALUE marks failure, and end reports 2 for it.
				mStep = Integer.MAX_VALUE;
				return 2;
			}
			// walk to the side of the slot machine the sheep comes from
			CGGeometry.CGPoint machine = mItem.getWorldPosition();
			CGGeometry.CGPoint sheepPoint = mSheep.getWorldPosition();
			// The sheep stands on its own side of the machine. From the left, a machine at x = 200
			// gives a target of x = 150.
			if (machine.x > sheepPoint.x) {
				mTargetX = machine.x - DISTANCE_TO_SLOT_MACHINE;
			} else {
				mTargetX = machine.x + DISTANCE_TO_SLOT_MACHINE;				
			}
			mSheep.setTarget(mTargetX, machine.y);
			mStep = 1;
			result = 0;
			break;
		case 1:
			// once the sheep stops moving on ground, check whether
			// the journey was successful
			if (!mSheep.isMovingOnGround()) {
				machine = mItem.getWorldPosition();
				sheepPoint = mSheep.getWorldPosition();
				float dX = sheepPoint.x - mTargetX;
				float dY = sheepPoint.y - machine.y;
				// EPSILON is a squared distance, so the sheep must stop within 1 unit of the
				// target. The machine must also still be usable.
				if (((dX * dX) + (dY * dY) > EPSILON)
					|| (!(((ItemSlotMachine)mItem.gameItem).isUsable()))) {
					mStep = Integer.MAX_VALUE;
					result = 2;
				} else {
					mStep = 2;
					mSheep.startSlotMachine(mItem);
				}
			}
			break;
		case 2:
			if (!mSheep.isGambling()) {
				// Moving to step 3 makes every later update return done (1).
				mStep++;
				result = 1;
			} else {
				result = 0;
			}
			break;
		case 3:
			return 1;
		default:
		case Integer.MAX_VALUE:
			return 2;
		}
		return result;
	}

	@Override
	public int end() {
		mItem = null;
		return (mStep == Integer.MAX_VALUE) ? 2 : 1;
	}
	
	@Override
	public void setPlanObject(ICollisionObject planObject) {
		if ((planObject instanceof ItemSprite)
			&& (((ItemSprite)planObject).gameItem instanceof ItemSlotMachine)) {
			mItem = (ItemSprite) planObject;
		} else if (planObject instanceof ItemSlotMachine.CollisionArea) {
			mItem = ((ItemSlotMachine.CollisionArea) planObject).getCollisionObject();
		}
	}
}
