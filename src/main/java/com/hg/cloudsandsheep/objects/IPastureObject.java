/*
 * Describes a pasture object: its screen position and size, a save key, a forced position refresh,
 * and reading and writing its state through data streams.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface IPastureObject {
	public CGPoint getScreenPosition();
	public CGSize getSizeOnScreen();
	public int getSaveKey();
	public void forcePositionUpdate();
	public boolean read(DataInputStream stream) throws IOException;
	public void write(DataOutputStream stream) throws IOException;
}
