package com.hg.cloudsandsheep.player.signs;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * A sign of the tutorial or a hint: a text with a picture, shown in a popup (SignPopup). A task
 * sign is solved when the player does what it says (SignManager.solveSign); an info sign is
 * solved by reading it. Solving a sign unlocks the signs that follow it.
 */
public class Sign {

	/** not shown yet. */
	public static final byte STATE_LOCKED = 0;
	/** unlocked: its popup waits for its turn. */
	public static final byte STATE_UNLOCKED = 1;
	/** its popup is open. */
	public static final byte STATE_SHOWN = 2;
	/** read: the task is open. */
	public static final byte STATE_READ = 3;
	/** solved. */
	public static final byte STATE_SOLVED = 4;

	private final int mSignId;
	private final int mTextResId;
	private final String mFrameName;
	private final boolean mInfo;
	private final int[] mNext;
	private byte mState = STATE_LOCKED;

	/**
	 * @param frameName the picture on the sign's popup
	 * @param info true if reading the sign solves it
	 * @param next the signs unlocked when this one is solved
	 */
	public Sign(int signId, int textResId, String frameName, boolean info, int... next) {
		mSignId = signId;
		mTextResId = textResId;
		mFrameName = frameName;
		mInfo = info;
		mNext = next;
	}

	public int getSignId() {
		return mSignId;
	}

	public String getText() {
		return ResHandler.getString(mTextResId);
	}

	/** the picture on the sign's popup. */
	public CCSpriteFrame getPopupFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(mFrameName);
	}

	public boolean isInfo() {
		return mInfo;
	}

	public int[] getNext() {
		return mNext;
	}

	public byte getState() {
		return mState;
	}

	public void setState(byte state) {
		mState = state;
	}

	public boolean isSolved() {
		return mState == STATE_SOLVED;
	}

	/** The player has read the sign: an unsolved sign's task is open now. */
	public void onRead() {
		if (mState != STATE_SOLVED) {
			mState = STATE_READ;
		}
	}
}
