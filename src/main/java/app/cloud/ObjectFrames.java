/*
 * Looks up dying-animation sprite frames, plus one empty frame, by fixed names in the shared
 * cocos2d sprite frame cache. The class holds no state, so each getter repeats the cache lookup on
 * every call and all instances return the same frames; nothing here adds frames, so they must
 * already be in the cache under these exact names.
 */
package app.cloud;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

public class ObjectFrames {
	/**
	 * The name keeps the .png suffix because the cache is keyed by the frame names it was loaded
	 * with.
	 */
	public CCSpriteFrame getDyingFrame01()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying01.png");
	}
	
	public CCSpriteFrame getDyingBc01Frame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_bc01.png");
	}
	
	public CCSpriteFrame getDyingBc02Frame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_bc02.png");
	}
	
	/**
	 * The 03 frame of this series has three lettered variants, a, b and c, each its own cache key.
	 */
	public CCSpriteFrame getDyingBc03aFrame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_bc03a.png");
	}
	
	public CCSpriteFrame getDyingBc03bFrame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_bc03b.png");
	}
	
	public CCSpriteFrame getDyingBc03cFrame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_bc03c.png");
	}
	
	/**
	 * This is the only name here without the dying prefix.
	 */
	public CCSpriteFrame getEmptyFrame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}
	
	public CCSpriteFrame getDyingH01Frame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_h01.png");
	}
	
	public CCSpriteFrame getDyingHc01Frame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_hc01.png");
	}
	
	/**
	 * The getters are declared 03, 04, 01, 02, but each lookup is independent, so the order has no
	 * effect.
	 */
	public CCSpriteFrame getDyingLc03Frame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_lc03.png");
	}
	
	public CCSpriteFrame getDyingLc04Frame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_lc04.png");
	}
	
	public CCSpriteFrame getDyingLc01Frame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_lc01.png");
	}
	
	public CCSpriteFrame getDyingLc02Frame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_lc02.png");
	}
	
	public CCSpriteFrame getDyingL03Frame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_l03.png");
	}
	
	public CCSpriteFrame getDyingL04Frame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_l04.png");
	}
	
	public CCSpriteFrame getDyingL01Frame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_l01.png");
	}
	
	/**
	 * This ends the l series, which, like the lc series, runs from 01 to 04.
	 */
	public CCSpriteFrame getDyingL02Frame()
	{
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_l02.png");
	}
	
	
}
