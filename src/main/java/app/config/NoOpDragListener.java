package app.config;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

/**
 * Never starts a drag and is never active; every callback does nothing.
 */
public class NoOpDragListener implements DragListener {

	@Override
	public boolean canStartDrag(CGPoint point) {
		return false;
	}

	@Override
	public void onDragSource(DragSource source, CGPoint point) {
	}

	@Override
	public void onDragMove(CGPoint begin, CGPoint current) {
	}

	@Override
	public int getDragDirection(CGPoint delta) {
		return 3;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void reset() {
	}
}
