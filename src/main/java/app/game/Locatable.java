package app.game;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * Exposes position, rotation and values, and can attach to another Locatable.
 */
public interface Locatable {
	
	CGGeometry.CGPoint getPosition();
	
	float getPrimaryValue();

	float getSecondaryValue();
	
	int getIntValue();
	
	void attach(Locatable target);
	
	float getRotation();
	
	boolean isActive();
}
