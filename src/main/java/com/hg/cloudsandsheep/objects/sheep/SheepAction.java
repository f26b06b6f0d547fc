/*
 * Runs five lists of cocos2d sub-actions as one sheep animation, each list on its own node (body,
 * tail, eyes, head, head effects). setNodes and setActionLists must come before startWithTarget,
 * which starts every list on its node. Each step advances all lists and marks the whole action
 * done once every sub-action reports done; stop halts all lists at once.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;

import java.util.List;

public class SheepAction extends CCAction {
	protected CCNode mNodeHead;
	protected List<CCAction> mHead;

	protected CCNode mNodeHeadFx;
	protected List<CCAction> mHeadFx;

	protected CCNode mNodeBody;
	protected List<CCAction> mBody;

	protected CCNode mNodeTail;
	protected List<CCAction> mTail;

	protected CCNode mNodeEyes;
	protected List<CCAction> mEyes;

	/**
	 * Set by step when every list has finished, or by stop; startWithTarget clears it so the
	 * action can be run again.
	 */
	private boolean mDone = false;
	
	public SheepAction() {
		super();
	}
	
	public void setNodes(CCNode body, CCNode tail, CCNode head, CCNode headFx, CCNode eyes) {
		mNodeBody = body;
		mNodeTail = tail;
		mNodeHead = head;
		mNodeHeadFx = headFx;
		mNodeEyes = eyes;
	}

	public void setActionLists(List<CCAction> body, List<CCAction> tail, List<CCAction> head, List<CCAction> headFx, List<CCAction> eyes) {
		mBody = body;
		mTail = tail;
		mHead = head;
		mHeadFx = headFx;
		mEyes = eyes;
	}

	public void setActionLists(SheepGraphics.SheepAnimation aSet) {
		setActionLists(aSet.body, aSet.tail, aSet.head, aSet.headFx, aSet.eyes);
	}
	
	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		// The sheep is only checked here; the sub-actions themselves run on the part nodes, not on
		// the sheep.
		assert(aTarget instanceof Sheep) : "Can't run SheepAction on anything BUT a sheep!";

		startList(mNodeBody, mBody);
		startList(mNodeTail, mTail);
		startList(mNodeEyes, mEyes);
		startList(mNodeHead, mHead);
		startList(mNodeHeadFx, mHeadFx);
		mDone = false;
	}

	/**
	 * A null list is skipped, so a part without animation is simply left alone.
	 */
	protected void startList(CCNode target, List<CCAction> actions) {
		if (actions != null) {
			int n = actions.size();
			for (int i = 0; i < n; i++) {
				CCAction a = actions.get(i);
				a.startWithTarget(target);
			}
		}
	}

	protected void stopList(List<CCAction> actions) {
		if (actions != null) {
			int n = actions.size();
			for (int i = 0; i < n; i++) {
				CCAction a = actions.get(i);
				a.stop();
			}
		}
	}

	@Override
	public void stop() {
		super.stop();
		mDone = true;
		stopList(mBody);
		stopList(mTail);
		stopList(mEyes);
		stopList(mHead);
		stopList(mHeadFx);
	}

	@Override
	protected void copy(Object aOriginal) {
		super.copy(aOriginal);
		
		// Only references are copied, so the copy shares the same node and list objects as the
		// source.
		SheepAction src = (SheepAction) aOriginal;
		
		mNodeBody = src.mNodeBody;
		mBody = src.mBody;
		mNodeEyes = src.mNodeEyes;
		mEyes = src.mEyes;
		mNodeHead = src.mNodeHead;
		mHead = src.mHead;
		mNodeHeadFx = src.mNodeHeadFx;
		mHeadFx = src.mHeadFx;
		mNodeTail = src.mNodeTail;
		mTail = src.mTail;
	}

	@Override
	public boolean isDone() {
		return mDone;
	}

	/**
	 * A null or empty list counts as done. If all five are null, the first step ends the action.
	 */
	protected boolean stepList(float aDT, List<CCAction> actions) {
		boolean allDone = true;
		if (actions != null) {
			int n = actions.size();
			for (int i = 0; i < n; i++) {
				CCAction a = actions.get(i);
				a.step(aDT);
				allDone &= a.isDone();
			}
		}
		return allDone;
	}

	@Override
	public void step(float aDT) {
		if (mDone) {
			return;
		}
		
		boolean allDone = true;

		// The &= operator does not short-circuit, so every list still steps even after an earlier
		// list reports done.
		allDone &= stepList(aDT, mBody);
		allDone &= stepList(aDT, mTail);
		allDone &= stepList(aDT, mEyes);
		allDone &= stepList(aDT, mHead);
		allDone &= stepList(aDT, mHeadFx);

		mDone = allDone;
	}

}
