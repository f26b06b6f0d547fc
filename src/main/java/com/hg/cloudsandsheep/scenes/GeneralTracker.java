/*
 * Holds scene-wide counts and lists that other objects keep up to date: clouds per size category,
 * snow trees, rockets and lightning rods. Changes to the cloud counts for categories 8 and 16 are
 * passed on to the scene's challenge controller. Removing clouds can also unlock a sign. Lightning
 * rods are kept sorted by world x, so the nearest rod within a range of a point can be found with
 * a binary search followed by a short scan.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.cloudsandsheep.objects.ItemLightningRod;
import com.hg.cloudsandsheep.objects.Rocket;

import java.util.ArrayList;

public class GeneralTracker
{
	private PastureScene mScene = null;
	
	/**
	 * Cloud counts indexed by size category, so valid categories run from 0 to 16.
	 */
	private int[] mCloudsBySize = new int[17];
	private int mSnowTreeCount = 0;

	private ArrayList<Rocket> mRockets = new ArrayList<Rocket>();
	
	private ArrayList<ItemLightningRod> mLightningRods = null;

	
	public GeneralTracker(PastureScene scene)
	{
		mScene = scene;
	}
	
	public void resetClouds()
	{
		for (int i = 0; i < mCloudsBySize.length; ++i)
		{
			mCloudsBySize[i] = 0;
		}
	}
	
	public int getNumberOfCloudsInCategory(int sizeCategory)
	{
		return mCloudsBySize[sizeCategory];
	}
	
	/**
	 * Categories at or beyond the array length are ignored; the new count for category 8 or 16
	 * becomes the value reported for challenge 17 or 18.
	 */
	public void addCloudBySizeCategory(int sizeCategory)
	{
		if (sizeCategory < mCloudsBySize.length)
		{
			++mCloudsBySize[sizeCategory];
			
			// Inform some trackers
			switch (sizeCategory)
			{

			case 8:
				mScene.challengeController.setSuccess(17, mCloudsBySize[sizeCategory]);
				break;
				
			case 16:
				mScene.challengeController.setSuccess(18, mCloudsBySize[sizeCategory]);
				break;
				
			}
		}
	}

	public void removeCloudBySizeCategory(int sizeCategory)
	{
		if (sizeCategory < mCloudsBySize.length)
		{
			--mCloudsBySize[sizeCategory];
			// Counts are clamped at zero, so an unmatched removal cannot drive them negative.
			if (mCloudsBySize[sizeCategory] < 0)
			{
				mCloudsBySize[sizeCategory] = 0;
			}

			// Inform some trackers
			switch (sizeCategory)
			{
				
			case 8:
				mScene.challengeController.setSuccess(17, mCloudsBySize[sizeCategory]);
				break;
				
			case 16:
				mScene.challengeController.setSuccess(18, mCloudsBySize[sizeCategory]);
				break;
			
			}
			
			// Once categories 4, 8 and 16 all hold no clouds, sign 34 is unlocked, but only if the
			// shop icon permission is set.
			if (mCloudsBySize[16] == 0 && mCloudsBySize[8] == 0
				&& mCloudsBySize[4] == 0)
			{
				if (mScene.flockPermissions.getPermissionShopIcon())
				{
					mScene.signManager.unlockSign(34);
				}
			}
		}
	}
	
    public void addSnowTree()
    {
    	mSnowTreeCount++;
    }
    
    public int getSnowTreeCount()
    {
    	return mSnowTreeCount;
    }
    
    public void removeSnowTree()
    {
    	mSnowTreeCount--;
    }
	
	/**
	 * Returns the tracker's own list, so any change a caller makes to it changes the tracked
	 * rockets.
	 */
	public ArrayList<Rocket> getRocketList()
	{
		return mRockets;
	}
	
	public void addRocket(Rocket rocket)
	{
		mRockets.add(rocket);
	}
	
	public void removeRocket(Rocket rocket)
	{
		mRockets.remove(rocket);
	}
	
	// Lightning rods

	private int getNextLightningRodIndex(float worldX)
	{
		// The rod list is created lazily here; addLightningRod depends on this call having created
		// it before it inserts.
		if (mLightningRods == null)
		{
			mLightningRods = new ArrayList<ItemLightningRod>();
		}
		
		// Rods are kept sorted by x position
		int left = 0;
		// The method returns the index of the first rod whose x is strictly greater than worldX,
		// which is also the insertion point that keeps the list sorted, or -1 when there are no
		// rods.
		int right = mLightningRods.size() - 1;
		
		// No rods at all? Return -1
		if (right < 0)
		{
			return -1;
		}
		
		// If rightmost rod is left of x, return 1 after that rod
		if (worldX > mLightningRods.get(right).getWorldPositionX())
		{
			return right + 1;
		}
		
		// Search rod right of or equal to x-value
		int m = (left + right) / 2;
		float rodX = 0;

		while (left <= right)
		{
			m = (left + right) / 2;
			rodX = mLightningRods.get(m).getWorldPositionX();

			if (worldX < rodX) // Move to left
			{
				right = m - 1;
			}
			else if (worldX > rodX) // Move to right
			{
				left = m + 1;
			}
			else
			{
				break;
			}
		}
		
		// Move further to right
		int size = mLightningRods.size();
		// Walks past any rods at or left of worldX. For rods at 10, 20 and 30: worldX 20 hits
		// index 1 exactly, and this loop steps on to 2. worldX 15 leaves the search at index 0 (x
		// 10) and steps to 1. worldX 5 stays at 0.
		while (worldX >= rodX)
		{
			++m;
			if (m >= size)
			{
				break;
			}
			rodX = mLightningRods.get(m).getWorldPositionX();
		}
		
		return m;
	}
	
	public void addLightningRod(ItemLightningRod lightningRod)
	{
		int index = getNextLightningRodIndex(lightningRod.getWorldPositionX());
		if (index >= 0)
		{
			// Inserting at that index puts the new rod after any rods with the same x.
			mLightningRods.add(index, lightningRod);
		}
		else
		{
			// List is empty: insert as first entry
			mLightningRods.add(lightningRod);
		}
	}

	public void removeLightningRod(ItemLightningRod lightningRod)
	{
		if (mLightningRods != null)
		{
			mLightningRods.remove(lightningRod);
		}
	}

	public ItemLightningRod getNextLightningRod(float worldX, float worldY, float range)
	{
		if (mLightningRods != null && mLightningRods.size() > 0)
		{
			// Find first rod with x >= worldX-range
			// -> iterate right until rod's x is > worldX+range
			// -> check all others against their distance to (worldX|worldY)
			
			int index = getNextLightningRodIndex(worldX - range);
			
			// An index equal to the size means every rod lies at or left of worldX - range, so
			// none of them can be in range.
			if (index == -1 || index >= mLightningRods.size())
			{
				return null;
			}
			else
			{
				// Only rods with x above worldX - range and at most worldX + range are compared;
				// for worldX 100 and range 10, that means rods with x in (90, 110].
				ItemLightningRod nearest = mLightningRods.get(index);

				float dX = worldX - nearest.getWorldPositionX();
				float dY = worldY - nearest.getWorldPositionY();
				float nearestDistSquared = dX * dX + dY * dY;
				float distSquared = 0;
				
				float rightEndX = worldX + range;

				ItemLightningRod nextRod;
				
				int size = mLightningRods.size();

				for (int i = index; i < size; ++i)
				{
					nextRod = mLightningRods.get(i);
					
					// Only rods with x <= rightEndX are considered
					if (nextRod.getWorldPositionX() > rightEndX)
					{
						break;
					}
					
					dX = worldX - nextRod.getWorldPositionX();
					dY = worldY - nextRod.getWorldPositionY();
					distSquared = dX * dX + dY * dY;
					
					if (distSquared < nearestDistSquared)
					{
						nearest = nextRod;
						nearestDistSquared = distSquared;
					}
				}
				
				// Is nearest rod within range?
				if (nearestDistSquared < range * range)
				{
					// Squared distances avoid a square root, and the nearest rod is returned only
					// if it is strictly closer than range.
					return nearest;
				}
				else
				{
					return null;
				}
				
			}
		}
		else
		{
			return null;
		}
	}
}
