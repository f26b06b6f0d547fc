package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * Exposes position, rotation and values, and can attach to another ICollisionObject.
 */
public interface ICollisionObject {
	
	CGGeometry.CGPoint getWorldPosition();
	
	float getSquareRadius();

	float getCollisionHeight();
	
	int getCollisionType();
	
	void onCollide(ICollisionObject target);
	
	float getRadius();
	
	boolean isSolid();
}
