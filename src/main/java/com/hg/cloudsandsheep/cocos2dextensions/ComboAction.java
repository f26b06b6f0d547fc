package com.hg.cloudsandsheep.cocos2dextensions;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCNode;

/**
 * Runs two actions together, each on its own node, as one action. It is done when both are done;
 * stopping it stops both. The node it is run on only owns it.
 */
public class ComboAction extends CCAction {

	private CCNode mFirstNode;
	private CCAction mFirstAction;
	private CCNode mSecondNode;
	private CCAction mSecondAction;

	public static <T extends ComboAction> T actionWithTwo(Class<T> clazz, CCNode firstNode, CCAction firstAction,
			CCNode secondNode, CCAction secondAction) {
		T result = action(clazz);
		ComboAction combo = result;
		combo.mFirstNode = firstNode;
		combo.mFirstAction = firstAction;
		combo.mSecondNode = secondNode;
		combo.mSecondAction = secondAction;
		return result;
	}

	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		mFirstAction.startWithTarget(mFirstNode);
		mSecondAction.startWithTarget(mSecondNode);
	}

	@Override
	public void step(float dt) {
		if (!mFirstAction.isDone()) {
			mFirstAction.step(dt);
		}
		if (!mSecondAction.isDone()) {
			mSecondAction.step(dt);
		}
	}

	@Override
	public boolean isDone() {
		return mFirstAction.isDone() && mSecondAction.isDone();
	}

	@Override
	public void stop() {
		mFirstAction.stop();
		mSecondAction.stop();
		super.stop();
	}
}
