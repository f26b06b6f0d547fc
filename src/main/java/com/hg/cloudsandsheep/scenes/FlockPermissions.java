package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.saves.SaveGame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * What the flock has earned on a pasture (saved under KEY_FLOCK_PERMISSIONS): the shop icon is
 * permitted once the flock has grown to SHOP_ICON_FLOCK sheep, and stays permitted.
 */
public class FlockPermissions implements IPastureObject {
	private static final int SHOP_ICON_FLOCK = 2;

	private final PastureScene mScene;
	private boolean mShopIcon = false;

	public FlockPermissions(PastureScene scene) {
		mScene = scene;
	}

	public boolean getPermissionShopIcon() {
		if (!mShopIcon && mScene.sheepTracker.getFlockSize() >= SHOP_ICON_FLOCK) {
			mShopIcon = true;
		}
		return mShopIcon;
	}

	@Override
	public int getSaveKey() {
		return SaveGame.KEY_FLOCK_PERMISSIONS;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeBoolean(mShopIcon);
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		mShopIcon = stream.readBoolean();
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
