package app.cloud;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Node that reports screen position and size, and writes and restores its state on streams.
 */
public interface SaveableNode {
	public CGPoint getScreenPosition();
	public CGSize getNodeSize();
	public int getTypeId();
	public void syncPosition();
	public boolean load(DataInputStream stream) throws IOException;
	public void save(DataOutputStream stream) throws IOException;
}
