package com.hg.cloudsandsheep.player.challenges;

import com.hg.android.CoreGraphics.ResHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One challenge of the catalogue (app/challenge/ChallengeRegistry builds one of each). A challenge
 * that is given to the player gets a goal from assignGoal(): its success starts at base and the
 * challenge is done once the success reaches goal; target is the reward in happy points. The
 * catalogue's subclasses decide when a challenge may be offered (isAvailable) and how hard it is.
 */
public class Challenge {

	private final int mId;
	private final int mNameResId;
	private final int mDescResId;
	private final String mFrameName;
	private final int mDefaultTarget;

	/** success at the moment the goal was given. */
	protected int base;
	/** success needed to complete the challenge. */
	protected int goal;
	/** reward in happy points. */
	protected int target;

	private int mSuccess;
	private boolean mCompleted;

	public Challenge(int id, int nameResId, int descResId, String frameName, int defaultTarget) {
		mId = id;
		mNameResId = nameResId;
		mDescResId = descResId;
		mFrameName = frameName;
		mDefaultTarget = defaultTarget;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return ResHandler.getString(mNameResId);
	}

	public String getDescription() {
		return ResHandler.getString(mDescResId);
	}

	/** the challenge's icon in the challenge1 sheet. */
	public String getFrameName() {
		return mFrameName;
	}

	/**
	 * Whether the challenge may be given now. By default it always may.
	 */
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Sets base, goal and target for a new round of this challenge. By default the challenge is
	 * done once, from nothing, for its default reward.
	 */
	public void assignGoal() {
		base = 0;
		goal = 1;
		target = mDefaultTarget;
	}

	/** Gives the challenge to the player: a new goal and the success from base. */
	void start() {
		assignGoal();
		if (goal < 1) {
			goal = 1;
		}
		mSuccess = base;
		mCompleted = false;
	}

	public int getBase() {
		return base;
	}

	public int getGoal() {
		return goal;
	}

	public int getReward() {
		return target;
	}

	public int getSuccess() {
		return mSuccess;
	}

	void setSuccessValue(int success) {
		mSuccess = success;
	}

	public boolean isCompleted() {
		return mCompleted;
	}

	void setCompleted() {
		mCompleted = true;
	}

	/** How far the challenge is, 0..1. */
	public float getProgress() {
		if (mCompleted) {
			return 1f;
		}
		int span = goal - base;
		if (span <= 0) {
			return 0f;
		}
		return Math.max(0f, Math.min(1f, (mSuccess - base) / (float) span));
	}

	void write(DataOutputStream stream) throws IOException {
		stream.writeInt(base);
		stream.writeInt(goal);
		stream.writeInt(target);
		stream.writeInt(mSuccess);
		stream.writeBoolean(mCompleted);
	}

	void read(DataInputStream stream) throws IOException {
		base = stream.readInt();
		goal = stream.readInt();
		target = stream.readInt();
		mSuccess = stream.readInt();
		mCompleted = stream.readBoolean();
	}
}
