package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.AbstractItem;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemCampfire;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Sunray;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.util.ArrayList;

/**
 * Plan that guesses what the sheep wants to do with nearby objects
 * (other sheep, items, props, sunrays) and acts on it.
 */
public class PlanGuessIntent extends Plan {
	/**
	 * Distances use the X offset and a weighted Y offset, so an object counts as within range at
	 * 75 units sideways but at fewer units up or down.
	 */
	private static final float INTERACT_RADIUS = 75.0f;
	/**
	 * factor to scale the Y difference when determining distance
	 */
	private static final float INTERACT_Y_FACTOR = 2.0f;

	private int mAction = 0;
	private IPastureObject mTarget;
	private int mStep = 0;
	
	public PlanGuessIntent(Sheep sheep) {
		super(sheep);
	}
	
	/**
	 * The current action the plan intends to take
	 */
	public int getAction() {
		return mAction;
	}

	@Override
	public ICollisionObject getPlanObject() {
		if (mTarget instanceof ICollisionObject) {
			return (ICollisionObject) mTarget;
		} else {
			return null;
		}
	}
	
	/**
	 * While walking to a pool or when charging, collisions do not
	 * interrupt the plan.
	 * @return 0 in those cases, the default collision handling otherwise.
	 */
	@Override
	public int handleCollision() {
		if ((mAction == 6) && (mStep == 0)) {
			return 0;
		} else if (mAction == 11) {
			return 0;
		} else {
			return super.handleCollision();
		}
	}

	// results: 0 = keep running, 1 = done, 2 = failed
	@Override
	public int start(float intelligence) {
		mAction = 0;
		mTarget = null;
		mStep = 0;
		
		// gather objects close-by
		CGGeometry.CGPoint myPos = mSheep.getWorldPosition();
		// Starts just above 75 squared so any candidate inside the radius can win. The check
		// before the item search relies on this value staying above 75 squared when no sheep was
		// picked.
		float smallestExtent = 75.0f * 75.0f + 1.0f;

			// check close-by sheep. If there is one, interact
			ArrayList<ICollisionObject> others = mSheep.mScene.collisionCheckerGround.externalCollision(
					myPos.x, myPos.y, INTERACT_RADIUS, 1.0f, 0);
			for (ICollisionObject other : others) {
				if (other instanceof IPastureObject) {
					// ok now calculate the distances
					if (other != mSheep) {
						CGGeometry.CGPoint otherPos = other.getWorldPosition();
						float rX = otherPos.x - myPos.x;
						// The squared Y gap is scaled by the factor, as in the item pass. A Y gap
						// of 10 adds 200.
						float rY = (otherPos.y - myPos.y);
						float extent = rX * rX + rY * rY * INTERACT_Y_FACTOR;
						// Subtracting the squared radius makes large objects count as closer, and
						// the extent can drop below zero when the sheep overlaps them.
						extent -= other.getSquareRadius();
						if (extent < smallestExtent) {
							if (other instanceof Sheep) {
								if ((!((Sheep) other).mMind.mUserInteraction)
										&& (((Sheep) other).mMind.mNeedSocial > 0.0f)
										&& (mSheep.mMind.mNeedSocial > 0.0f)
										&& (((Sheep) other).getGender() != mSheep.getGender())
										&& ((Sheep) other).canLove(((Sheep) other).getType())
										&& (!((Sheep) other).mMind.mIsBusy)) {
									mTarget = (IPastureObject) other;
									mAction = 2;
									smallestExtent = extent;
								}
							}
						}
					}
				}
			}

		// Items are searched only when no sheep lowered smallestExtent to 75 squared or less. An
		// item can then replace the sheep only by being closer still.
		if (smallestExtent > (75.0f * 75.0f)) {
			// didn't find a sheep, so check for game items
			others = mSheep.mScene.collisionCheckerGround.externalCollision(
										myPos.x, myPos.y, INTERACT_RADIUS, 1.0f, 1);
			for (ICollisionObject other : others) {
				if (other instanceof IPastureObject) {
					// ok now calculate the distances
					CGGeometry.CGPoint otherPos = other.getWorldPosition();
					float rX = otherPos.x - myPos.x;
					float rY = (otherPos.y - myPos.y);
					float extent = rX * rX + rY * rY * INTERACT_Y_FACTOR;
					extent -= other.getSquareRadius();
					if (extent < smallestExtent) {
						if (other instanceof ItemSprite) {
							AbstractItem dummy = ((ItemSprite) other).gameItem;
							if (mSheep.canChargeFlash()
									&& dummy.getBenefitsFromLightning()) {
								if (mSheep.mMind.mNeedCharged > 0) {
									mTarget = (IPastureObject) other;
									mAction = 11;
									smallestExtent = extent;
								}
							} else if (dummy instanceof ItemPool) {
								mTarget = (IPastureObject) other;
								mAction = 6;
								// The pool keeps its own extent check but lowers the bar by 400,
								// so a later item must be 400 squared units closer to replace it.
								smallestExtent = extent - 400.0f; // pool has a bonus
							} else if (dummy instanceof ItemTrampoline) {
								mTarget = (IPastureObject) other;
								mAction = 8;
								smallestExtent = extent;
							} else if (dummy instanceof ItemRingOfFire) {
								mTarget = (IPastureObject) other;
								mAction = 9;
								smallestExtent = extent;
							} else if (dummy instanceof ItemCampfire) {
								mTarget = (IPastureObject) other;
								mAction = 4;
								smallestExtent = extent;
							} else if (dummy instanceof ItemToySheep) {
								if (mSheep.mMind.mNeedSocial > 0)  {
									mTarget = (IPastureObject) other;
									mAction = 10;
									smallestExtent = extent;
								}
							} else if ((dummy instanceof ItemSlotMachine)
									&& (((ItemSlotMachine) dummy).isUsable())) {
								mTarget = (IPastureObject) other;
								mAction = 13;
								smallestExtent = extent;
							}
						} else if (other instanceof PropSprite) {
							ProtoProp otherProp = ((PropSprite) other).prop;
							// minNeed is reset for every prop, so drinking replaces eating only
							// when this prop's water supply exceeds its food supply.
							float minNeed = 0.0f;
							if (otherProp.getFoodSupply() > minNeed) {
								minNeed = otherProp.getFoodSupply();
								mTarget = (IPastureObject) other;
								mAction = 1;
								smallestExtent = extent;
							}
							if (otherProp.getWaterSupply() > minNeed) {
								minNeed = otherProp.getWaterSupply();
								mTarget = (IPastureObject) other;
								mAction = 3;
								smallestExtent = extent;
							}
							// different rules apply to lightning objects:
							// In case the object is already targeted for food or drink,
							// the charge action is only preferred if the charge need
							// outweighs that need
							if (mSheep.canChargeFlash()
									&& otherProp.getBenefitsFromLightning()) {
								if (mSheep.mMind.mNeedCharged > 0) {
									// Charging wins outright when this prop is not already the
									// target. Otherwise it wins only if the charge need exceeds
									// the negated drink or food need for the chosen action.
									if ((mTarget != other)
										|| ((mAction == 3) 
												&& (-mSheep.mMind.mNeedDrink < mSheep.mMind.mNeedCharged))
										|| ((mAction == 1)
												&& (-mSheep.mMind.mNeedFood < mSheep.mMind.mNeedCharged))) {
										mTarget = (IPastureObject) other;
										mAction = 11;
										smallestExtent = extent;
									}
								}
							}
						}
					}
				}
			}
		}

		// A sunray is checked only while nothing overlaps the sheep, i.e. smallestExtent is still
		// above zero. Its extent subtracts no radius, and smallestExtent is left unchanged because
		// this is the last check.
		if (smallestExtent > 0.0f) {
			// check for a nearby sunray
			Sunray sn = mSheep.mScene.getSunrayNearest(myPos.x, myPos.y);
			if (sn != null) {
				CGGeometry.CGPoint otherPos = sn.getWorldPosition();
				float rX = otherPos.x - myPos.x;
				float rY = (otherPos.y - myPos.y);
				float extent = rX * rX + rY * rY * INTERACT_Y_FACTOR;
				if (extent < smallestExtent) {
					mTarget = sn;
					mAction = 4;
				}
			}
		}
		
		// Nothing was selected, so the plan reports failure (2) right away.
		if (mAction == 0) {
			return 2;
		} else {
			return 0;
		}
	}

	@Override
	public int update(float dt) {
		int result = 1;
		switch (mAction) {
		case 1: // go to food
		case 3: // go to drink
			// Actions 1 and 3 are set only for PropSprite targets, which makes this cast hold.
			PropSprite pc = (PropSprite) mTarget;

			// first step: walk to the prop
			if (mStep == 0) {
				mStep = 1;
				mSheep.setTargetProp(pc);
				result = 0;
			} else if (mStep == 1) {
				if (mSheep.isIdling()) {
					mStep = 2;
				}
				// Eating or drinking outranks idling in the same update, so step 2 and
				// setConsumeObject are skipped when consumption has already begun.
				if ((((mSheep.isEating()) && (mAction == 1))
					|| ((mSheep.isDrinking()) && (mAction == 3)))) {
					mStep = 3;
				}
				result = 0;
			} else if (mStep == 2) {
				// have collided with prop, so acquire it
				mSheep.setConsumeObject(pc);
				mStep = 3;
				result = 0;
			} else if (mStep == 3) {
				if (((((!mSheep.isEating()) && (mAction == 1))
						|| ((!mSheep.isDrinking()) && (mAction == 3))))) {
					mStep = 4;
				}
				result = 0;
			} else if (mStep == 4) {
				result = 1;
			} else {
				result = 0;
			}
			break;
		case 2: // follow another sheep
			// This plan is replaced by plan 3 here, and mAction is cleared so a further update
			// falls to the default case and fails.
			mSheep.mMind.mSignificantOther = (Sheep) mTarget;
			mSheep.mMind.setPlan(3);
			mSheep.mMind.mPlan.start(0.0f);
			SheepMind.setupSnuggleCharge(mSheep, mSheep.mMind.mSignificantOther);
			mAction = 0;
			mTarget = null;
			result = 0;
			break;
		case 4: // go to heat
			// for heat, no matter if campfire or sunray 
			// we just wade in and get heat, except when we don't need it and walked into it (allow running around)

			if (mStep == 0) {
				// A campfire target, where the sheep is not in a sunray, finishes at once. Inside
				// a sunray the step waits, with idle walking off, until the heat need exceeds 50.
				if (!mSheep.mInSunray) {
					mStep = 1;
				} else if (mSheep.mMind.mNeedHeat > 50) {
					mStep = 1;
				} else {
					if (mSheep.mIdleWalking)
						mSheep.mIdleWalking = false;
				}
				result = 0;
			} else if (mStep == 1) {
				mSheep.mIdleWalking = true;
				result = 1;
			} else {
				result = 2;
			}
			break;
		case 12: // go to sled
			// first step: walk to the sled
			if (mStep == 0) {
				mStep = 1;
				ItemSprite tc = (ItemSprite) mTarget;
				mSheep.mMind.mInteractItem = tc;
				result = 0;
			} else if (mStep == 1) {
				if (mSheep.isSledding()) {
					mStep = 2;
					result = 0;
				} else if (mSheep.isPouncing()) {
					result = 0;
				} else {
					result = 2;
				}
			} else if (mStep == 2) {
				if (!mSheep.isSledding()) {
					mStep = 3;
					result = 1;
				} else {
					result = 0;
				}
			} else {
				result = 1;
			}
			break;
		case 9: // go to ring of fire
			if (mStep == 0) {
				// hand over to the ring of fire plan
				mSheep.mMind.setPlan(10);
				mSheep.mMind.mPlan.setPlanObject((ItemSprite) mTarget);
				mSheep.mMind.mPlan.start(0.0f);
				result = 0;
			} else {
				result = 2;
			}
			break;
		case 10: // go to toy sheep
			if (mTarget instanceof ItemSprite) {
				// hand over to the toy sheep plan
				mSheep.mMind.setPlan(11);
				mSheep.mMind.mPlan.start(0.0f);
				result = 0;
				mAction = 0;
				mTarget = null;
			} else {
				result = 2;
			}
			break;
		case 11: // charge at a lightning object
			// hand over to the charge plan
			mSheep.mMind.setPlan(12);
			mSheep.mMind.mPlan.setPlanObject((ICollisionObject) mTarget);
			mSheep.mMind.mPlan.start(0.0f);
			result = 0;
			break;
		case 6: // go to pool
			if (mStep == 0) {
				mStep = 1;
				ItemSprite tc = (ItemSprite) mTarget;
				mSheep.mMind.mInteractItem = tc;
				result = 0;
			} else if (mStep == 1) {
				if (mSheep.isPooled()) {
					mStep = 2;
					result = 0;
				} else if (mSheep.isPouncing()) {
					result = 0;
				} else {
					result = 2;
				}
			} else if (mStep == 2) {
				if (!mSheep.isPooled()) {
					mStep = 3;
					result = 1;
				} else {
					result = 0;
				}
			} else {
				result = 1;
			}
			break;
		case 13: // play slot machine
			if (mStep == 0) {
				// hand over to the slot machine plan
				mSheep.mMind.setPlan(13);
				mSheep.mMind.mPlan.setPlanObject((ItemSprite) mTarget);
				mSheep.mMind.mPlan.start(0.0f);
				result = 0;
			} else {
				result = 2;
			}
			break;
		default:
			result = 2;
			break;
		}
		return result;
	}

	@Override
	public int end() {
		mTarget = null;
		return 0;
	}

}
