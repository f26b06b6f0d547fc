package com.hg.cloudsandsheep.objects;

/**
 * Takes relative moves through onTouchDragBy and answers point hits through onTouchTap.
 */
public interface IInteractiveObject {
	
	public void onTouchDragBy(float dx, float dy);	
	
	public int getState();
	
	public float getTouchRating(float dx, float dy);
	
	public void onTouchRelease();

	public boolean isDone();
	
	public boolean onTouchTap(float x, float y);

	public void onTouchCancel();
}
