package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

/**
 * How an item of the quick bar is used by touch: the item is taken (startWithItem), then each
 * touch begins, moves and ends on the pasture. Positions are scene coordinates.
 */
public interface IControlScheme {

	/** The item is taken from its slot at pos; the touch that took it may go on as a drag. */
	public void startWithItem(QuickslotItem item, CGPoint pos);

	public boolean onBeginTouch(CGPoint pos);

	public void onTouchMoved(CGPoint pos, CGPoint prevPos);

	/**
	 * Returns 0 when nothing was attempted, 1 when the item was used, 2 when the target refused
	 * it, and 3 when there was no valid target.
	 */
	public int onTouchEnd(CGPoint pos);

	public void onTouchCancel();

	/** Whether a drag near the screen's edge may scroll the pasture. */
	public boolean mayTriggerBorderScroll();
}
