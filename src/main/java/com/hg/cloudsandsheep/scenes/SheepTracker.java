package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.saves.SaveGame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps count of the flock of a pasture: how many sheep it holds now, how many were ever born on
 * it (saved under KEY_SHEEP_TRACKER), and what a new sheep costs in happy points (bought in the
 * shop or resurrected at a tomb stone): the bigger the flock, the dearer.
 */
public class SheepTracker implements IPastureObject {
	private static final int BASE_PRICE = 10;
	private static final int PRICE_PER_SHEEP = 5;

	private final PastureScene mScene;
	private int mBorn = 0;

	public SheepTracker(PastureScene scene) {
		mScene = scene;
	}

	public int getFlockSize() {
		return mScene.mSheep.size();
	}

	public int getPriceForNewSheep() {
		return BASE_PRICE + PRICE_PER_SHEEP * getFlockSize();
	}

	/** A sheep was born (or bought) on the pasture. */
	public void onSheepBorn() {
		mBorn++;
	}

	public int getSheepBorn() {
		return mBorn;
	}

	@Override
	public int getSaveKey() {
		return SaveGame.KEY_SHEEP_TRACKER;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(mBorn);
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		mBorn = stream.readInt();
		return true;
	}

	@Override
	public CGPoint getScreenPosition() {
		return mScene.position;
	}

	@Override
	public CGSize getSizeOnScreen() {
		return mScene.getViewPortSize();
	}

	@Override
	public void forcePositionUpdate() {
	}
}
