package com.hg.cloudsandsheep.sound;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

/**
 * Something that makes sounds: its screen position pans them, and it is told when one of its
 * sounds has ended.
 */
public interface ISoundObject {
	public CGPoint getScreenPosition();
	public void releaseSound(AbstractAudioPlayer sound);
}
