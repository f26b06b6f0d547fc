/*
 * Implements a control scheme that reacts to nothing: it never claims the start of a touch, never
 * allows border scrolling, keeps no state, and ends every touch by returning 3.
 */
package app.config;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.shop.IControlScheme;
import com.hg.cloudsandsheep.shop.QuickslotItem;

public class NoOpDragListener implements IControlScheme {

	@Override
	public boolean onBeginTouch(CGPoint point) {
		return false;
	}

	@Override
	public void startWithItem(QuickslotItem source, CGPoint point) {
	}

	@Override
	public void onTouchMoved(CGPoint begin, CGPoint current) {
	}

	@Override
	public int onTouchEnd(CGPoint delta) {
		return 3;
	}

	@Override
	public boolean mayTriggerBorderScroll() {
		return false;
	}

	@Override
	public void onTouchCancel() {
	}
}
