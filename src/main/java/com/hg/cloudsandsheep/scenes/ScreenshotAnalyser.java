/*
 * Inspects the pasture as it currently appears on screen, counts what is visible, reports those
 * counts to the challenge controller and builds a short caption for a screenshot. analyseScreen is
 * the entry point. It resets the counters and refills the reused object lists by testing screen
 * positions against the viewport. It then tallies sheep states from lists with different
 * visibility thresholds and calls setSuccess or addSuccess on the scene's ChallengeController.
 * getScreenshotDescription reads the counters and lists left by the last analyseScreen call, so it
 * should run after it. It walks a priority chain of cases and returns one randomly chosen string
 * from the first case that matches.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.background.Plane;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemTombStone;
import com.hg.cloudsandsheep.objects.Rocket;
import com.hg.cloudsandsheep.objects.props.CakeProp;
import com.hg.cloudsandsheep.objects.props.EdibleProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.SurpriseCakeProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.objects.specials.HalloweenBat;
import com.hg.cloudsandsheep.player.challenges.ChallengeController;

import java.util.ArrayList;

public class ScreenshotAnalyser
{
	//Simple sheep state counter
	private int mNumberOfHappySheep = 0;
	private int mNumberOfAngrySheep = 0;
	private int mNumberOfDrenchedSheep = 0;
	private int mNumberOfEatingSheep = 0;
	private int mNumberOfSleepingSheep = 0;
	private int mNumberOfFlyingSheep = 0;
	private int mNumberOfRollingSheep = 0;
	private int mNumberOfPoisonedSheep = 0;
	private int mNumberOfCameraLookSheep = 0;
	private int mNumberOfLovingSheep = 0;
	private int mNumberOfBabySheep = 0;
	private int mNumberOfDancingSheep = 0;
	private int mNumberOfBlackSheep = 0;
	private int mNumberOfWhiteSheep = 0;
	private int mNumberOfLightningStruckSheep = 0;
	private int mNumberOfNamedSheep = 0;
	private int mNumberOfWitches = 0;
	private int mNumberOfSleddingSheep = 0;
	/**
	 * Fed from two places: fillObjectLists adds one for each fully visible active surprise cake,
	 * and analyseScreen adds one for each half-visible sheep jumping out of a cake, so the final
	 * value is the sum of both.
	 */
	private int mNumberOfSheepJumpingOutOfCakes = 0;
	
	//member to access scene object
	private PastureScene mScene;
	
	/**
	 * Each list holds the sheep passing a different visibility test, and the tests overlap, so one
	 * sheep can appear in several lists at once. The head, half and quarter lists feed different
	 * counters, which is why ratios in getScreenshotDescription mix their sizes.
	 */
	private ArrayList<Sheep> mSheepListHead;
	private ArrayList<Sheep> mSheepListHalf;
	private ArrayList<Sheep> mSheepListQuarter;
	private ArrayList<Sheep> mSheepListFull;
	private ArrayList<EdibleProp> mCakeList;
	private ArrayList<ItemTombStone> mTombstoneList;
	private ArrayList<HalloweenBat> mBatList;
	private ArrayList<HalloweenBat> mStarBatList;
	private ArrayList<Rocket> mRocketList;
	private ArrayList<Plane> mPlaneList;
	
	/**
	 * All lists are allocated once here and reused, and the fill methods clear them before
	 * refilling, so repeated analyses do not accumulate objects.
	 */
	public ScreenshotAnalyser(PastureScene scene)
	{
		super();
		mScene = scene;
		
		mSheepListHead = new ArrayList<Sheep>();
		mSheepListHalf = new ArrayList<Sheep>();
		mSheepListQuarter = new ArrayList<Sheep>();
		mSheepListFull = new ArrayList<Sheep>();
		mCakeList = new ArrayList<EdibleProp>();
		mTombstoneList = new ArrayList<ItemTombStone>();
		mBatList = new ArrayList<HalloweenBat>();
		mStarBatList = new ArrayList<HalloweenBat>();
		mRocketList = new ArrayList<Rocket>();
		mPlaneList = new ArrayList<Plane>();
	}
	
/**
 * Fill all lists with objects from the scene
 */
	public void fillObjectLists( )
	{
		// Clearing first makes each call reflect only the current frame; without it objects from
		// earlier analyses would be counted again.
		mCakeList.clear();
		mTombstoneList.clear();
		mRocketList.clear();
		mPlaneList.clear();
		
		ArrayList<IPastureObject> objectList = mScene.getPastureObjects( );
		int i = 0;
		int n = objectList.size();
		
		while (i < n)
		{
			IPastureObject object = objectList.get(i);
			
			if (object instanceof PropSprite)
			{
				PropSprite propSprite = (PropSprite) objectList.get(i);
				if (propSprite != null )
				{
					// The prop's type code chooses the cast, so a type 9 prop must be a CakeProp
					// and a type 23 prop a SurpriseCakeProp, or the cast throws
					// ClassCastException.
					if (propSprite.prop.getType() == 9) 
					{	// add cake to list if completely visible
						CakeProp cake = (CakeProp) propSprite.prop;
						if (isObjectFullyVisible(propSprite))
						{
							mCakeList.add(cake);
						}
					}
					if (propSprite.prop.getType() == 23) 
					{	// add surprise cake to list if completely visible
						SurpriseCakeProp cake = (SurpriseCakeProp) propSprite.prop;
						if (isObjectFullyVisible(propSprite))
						{
							mCakeList.add(cake);
							// Adds directly to the shared counter; this works only because
							// analyseScreen zeroes the counters before calling this method.
							if (cake.isActive())
							{
								mNumberOfSheepJumpingOutOfCakes++;
							}
						}
					}
				}
			}
			else if (object instanceof Plane)
			{
				// Only planes that pass the stricter full-visibility test and carry a banner are
				// kept.
				Plane plane = (Plane)object;
				// only add planes with banners that are completely visible
				if (isObjectFullyVisible(plane) && plane.hasBanner())
					mPlaneList.add((Plane)object);
			}
			i++;
		}
		
		ArrayList<ItemTombStone> tombstonesInScene = mScene.getPastureTombstones();
		i = 0;
		n = tombstonesInScene.size();

		// add only completely visible tomb stones
		while (i < n)
		{
			// Tombstones are tested through their sprite, since the visibility helpers need an
			// IPastureObject.
			ItemTombStone stone = tombstonesInScene.get(i);
			if (isObjectFullyVisible(stone.getSprite()))
			mTombstoneList.add(stone);
			i++;
		}
		
		ArrayList<Rocket> rockets = mScene.generalTracker.getRocketList();
		i = 0;
		n = rockets.size();
		// add exploding rockets
		while (i < n)
		{
			// Rockets use the looser half-visibility test, and only exploding ones count.
			Rocket rocket = rockets.get(i);
			if (isObjectHalfVisible(rocket) && rocket.isExploding())
				mRocketList.add(rocket);
			i++;
		}
	}
	
/**
 * fill list with bats
 */
	
	public void fillBatLists()
	{
		mBatList.clear();
		mStarBatList.clear();
		
		// Without a haunted house both bat lists stay empty after the clear, so the bat challenge
		// later receives zero.
		if (mScene.hauntedHouse != null)
		{
			ArrayList<HalloweenBat> batList = mScene.hauntedHouse.getBats();
			
			int n = batList.size();
			
			for (int i=0;i<n;i++)
			{
				HalloweenBat bat = batList.get(i);
				// add only half-visible bats
				if (isObjectHalfVisible(bat))
				{
					mBatList.add(bat);
					// Star bats are a subset of the half-visible bats, so mStarBatList is never
					// larger than mBatList.
					if (bat.hasStar()) mStarBatList.add(bat);
				}
			}
		}
	}
	
/** True if object is completely visible
 * 
 * @param object
 * @return  <code>true</code> if the object is inside the screen
 */
	private boolean isObjectFullyVisible(IPastureObject object)
	{
		// The horizontal test keeps half the object's width clear of both edges, and the vertical
		// test requires y to be at least a full object height above the viewport's bottom value.
		// For example, with width 40 and a 480-wide viewport, x must lie strictly between 20 and
		// 460.
		if ( object.getScreenPosition().x > object.getSizeOnScreen().width / 2f &&
				object.getScreenPosition().x < mScene.getViewPortSize().width - object.getSizeOnScreen().width / 2f &&
				object.getScreenPosition().y < mScene.getViewPortSize().height - object.getSizeOnScreen().height )
			return true;
		return false;
	}
	
/** True if at least half the object is visible
 * 
 * @param object
 * @return <code>true</code> if the object is on the screen - half if it is cropped by the right or left edge
 */
	private boolean isObjectHalfVisible(IPastureObject object)
	{
		// The horizontal test only checks that x lies strictly inside the viewport, and the
		// vertical test needs half the object's height of clearance. With a 480-wide viewport, x =
		// 1 passes while x = 0 fails.
		if ( object.getScreenPosition().x > 0 &&
				object.getScreenPosition().x < mScene.getViewPortSize().width &&
				object.getScreenPosition().y < mScene.getViewPortSize().height - object.getSizeOnScreen().height / 2f )
			return true;
		return false;
	}
	
/**
 *  Fill lists of sheep based on size and visibility
 */
	private void fillSheepLists()
	{
		// The four lists are cleared so that sheep positions from an earlier frame do not remain.
		mSheepListHead.clear();
		mSheepListHalf.clear();
		mSheepListQuarter.clear();
		mSheepListFull.clear();
		
		int n = mScene.mSheep.size();
		
		for (int i=0;i<n;i++)
		{
			Sheep sheep = mScene.mSheep.get(i);
			
			// These tests are independent ifs, not else-ifs, so a sheep that passes the full test
			// normally lands in the half and quarter lists too.
			if (isObjectFullyVisible(sheep))
				mSheepListFull.add(sheep);
			
			if (isObjectHalfVisible(sheep))
				mSheepListHalf.add(sheep);
			
			// The quarter band lets a sheep extend a quarter of its width past either edge. With
			// width 40 and viewport 480, x must lie strictly between -10 and 490, and y must leave
			// only a quarter height of clearance.
			if ( sheep.getScreenPosition().x > -sheep.getSizeOnScreen().width / 4f &&
					sheep.getScreenPosition().x < mScene.getViewPortSize().width + sheep.getSizeOnScreen().width / 4f &&
					sheep.getScreenPosition().y < mScene.getViewPortSize().height - sheep.getSizeOnScreen().height / 4f )
				mSheepListQuarter.add(sheep);

			// The head list needs a full height of vertical clearance and uses a horizontal window
			// that depends on which way the sheep faces.
			if ( sheep.getScreenPosition().y < mScene.getViewPortSize().height - sheep.getSizeOnScreen().height )
			{
				// For direction -1 the window shifts right. With width 40 and viewport 480 it is x
				// from 15 to 490; otherwise it is x from -10 to 465, the mirror image.
				if (sheep.getDirection() == -1)
				{	// direction -1: only add if it is at least 3/8 of its width right of the left edge
					if (sheep.getScreenPosition().x > sheep.getSizeOnScreen().width*3/8f &&
							sheep.getScreenPosition().x < mScene.getViewPortSize().width + sheep.getSizeOnScreen().width / 4f)
					mSheepListHead.add(sheep);
				}
				else
				{
					if (sheep.getScreenPosition().x > -sheep.getSizeOnScreen().width / 4f &&
							sheep.getScreenPosition().x < mScene.getViewPortSize().width - sheep.getSizeOnScreen().width*3/8f)
					mSheepListHead.add(sheep);
				}
			}
		}
	}
	
/**
 *  Find out what's happening on screen - sheep, items, and tombstones
 */
	public void analyseScreen()
	{
		// The reset must come before fillObjectLists, because that method already increments
		// mNumberOfSheepJumpingOutOfCakes; resetting afterwards would drop those counts.
		mNumberOfHappySheep = 0;
		mNumberOfAngrySheep = 0;
		mNumberOfDrenchedSheep = 0;
		mNumberOfEatingSheep = 0;
		mNumberOfSleepingSheep = 0;
		mNumberOfFlyingSheep = 0;
		mNumberOfRollingSheep = 0;
		mNumberOfPoisonedSheep = 0;
		mNumberOfCameraLookSheep = 0;
		mNumberOfLovingSheep = 0;
		mNumberOfBabySheep = 0;
		mNumberOfDancingSheep = 0;
		mNumberOfBlackSheep = 0;
		mNumberOfWhiteSheep = 0;
		mNumberOfLightningStruckSheep = 0;
		mNumberOfNamedSheep = 0;
		mNumberOfWitches = 0;
		mNumberOfSleddingSheep = 0;
		mNumberOfSheepJumpingOutOfCakes = 0;
		
		// The sheep, object and bat lists are independent, and all are filled before any counting
		// starts below.
		fillSheepLists();
		
		fillObjectLists();
		
		fillBatLists();
		
		Sheep sheep;
		
		 // Fill counters for all sheep
		int i = 0;
		int n = mSheepListHead.size();
		
		while (i < n)
		{
			sheep = mSheepListHead.get(i);
			
			// The else-if makes happy and angry mutually exclusive, with happy taking precedence,
			// and a sleeping sheep counts as neither.
			if ( sheep.isHappy() && !sheep.isSleeping() )
				mNumberOfHappySheep++;
			else
				if ( sheep.isAngry() && !sheep.isSleeping() )
					mNumberOfAngrySheep++;
			if ( sheep.isDancing() )
				mNumberOfDancingSheep++;
			
			if ( sheep.showsChewingAnimation() )
				mNumberOfEatingSheep++;
			
			if ( sheep.isKissing() )
				mNumberOfLovingSheep++;
			
			if ( sheep.isPoisoned() )
				mNumberOfPoisonedSheep++;
			
			if ( sheep.isLookingIntoCamera() )
				mNumberOfCameraLookSheep++;
			i++;
		}
		
		i=0;
		n = mSheepListQuarter.size();
		
		while (i < n)
		{
			sheep = mSheepListQuarter.get(i);
			
			if ( sheep.isDrenched() )
				mNumberOfDrenchedSheep++;
			
			// Every quarter-visible sheep is counted as either black or white, so the two counters
			// always sum to the quarter list's size.
			if ( sheep.isBlack() )
				mNumberOfBlackSheep++;
			else
				mNumberOfWhiteSheep++;
			
			if ( sheep.isSleeping() )
				mNumberOfSleepingSheep++;
			
			if ( sheep.isFlying() )
				mNumberOfFlyingSheep++;
				
			if ( sheep.isStruckByLightning() )
				mNumberOfLightningStruckSheep++;
			
			i++;
		}
	
		// Rolling, named, witch, sledding and cake-jumping states use the half-visibility list.
		i=0;
		n = mSheepListHalf.size();
		
		while (i < n )
		{
			sheep = mSheepListHalf.get(i);
			
			if ( sheep.isRolling() )
				mNumberOfRollingSheep++;
		
			if ( sheep.isNameVisible() )
				mNumberOfNamedSheep++;
			
			if ( sheep.isWitch() )
				mNumberOfWitches++;
			
			if ( sheep.isSledding() )
				mNumberOfSleddingSheep++;
			
			// These add to the surprise-cake increments already made in fillObjectLists.
			if ( sheep.isJumpingOutOfCake() )
				mNumberOfSheepJumpingOutOfCakes++;
			i++;
		}
	
		// Babies are counted only when fully visible, the strictest test.
		i=0;
		n = mSheepListFull.size();
		
		while (i < n )
		{
			sheep = mSheepListFull.get(i);
		
			if ( sheep.isBaby() )
				mNumberOfBabySheep++;

			i++;
		}
		
		ChallengeController cc = mScene.challengeController;
		
		// setSuccess receives raw counts for these challenges, while the conditions below call
		// addSuccess once when a threshold is met.
		cc.setSuccess( 34, mSheepListQuarter.size() );
		cc.setSuccess( 36, mNumberOfHappySheep );
		cc.setSuccess( 37, mNumberOfAngrySheep );
		cc.setSuccess( 38, mNumberOfFlyingSheep );
		cc.setSuccess( 39, mNumberOfSleepingSheep );
		cc.setSuccess( 41, mNumberOfEatingSheep ); 
		cc.setSuccess( 42, mNumberOfDrenchedSheep );
		cc.setSuccess( 47, mNumberOfDancingSheep );
		
		cc.setSuccess(73, mBatList.size() ); //only half-visible bats are counted  
		
		cc.setSuccess(91, mPlaneList.size());
		cc.setSuccess(89, mRocketList.size());
		
		cc.setSuccess(90, mNumberOfSheepJumpingOutOfCakes);
		
		// This fires on an empty screen, with no sheep even quarter-visible.
		if (mSheepListQuarter.size() == 0)
			cc.addSuccess(35);
		
		if (mNumberOfRollingSheep > 0)
			cc.addSuccess(40);
		
		if (mNumberOfPoisonedSheep > 0)
			cc.addSuccess(43);
		
		if (mNumberOfCameraLookSheep > 0)
			cc.addSuccess(44);
		
		// This requires at least two kissing sheep, not just one.
		if (mNumberOfLovingSheep > 1)
			cc.addSuccess(45);
		
		if (mNumberOfBabySheep > 0 )
			cc.addSuccess(46);
		
		// Half of all sheep are black and half are white
		if ( mNumberOfWhiteSheep > 0 && mNumberOfWhiteSheep == mNumberOfBlackSheep)
			cc.addSuccess(48);
		
		if ( mNumberOfLightningStruckSheep > 0 )
			cc.addSuccess(49);
		
		if ( mNumberOfNamedSheep > 0 )
			cc.addSuccess(50);
		
		// This needs both a fully visible cake and a fully visible baby.
		if ( mCakeList.size() > 0 && mNumberOfBabySheep > 0 )
			cc.addSuccess(51);
		
		if ( mTombstoneList.size() > 0 )
			cc.addSuccess(52); 
		
		if (mNumberOfWitches > 0)
			cc.addSuccess(72);
		
		if (mStarBatList.size() > 0)
			cc.addSuccess(74);
		
		if (mNumberOfSleddingSheep > 0)
			cc.addSuccess(76);
	}

	/**
	 * Get a text describing the pasture shown on the device screen.
	 * 
	 * @return A randomly selected string describing the content of the screenshot.
	 */
	public String getScreenshotDescription()
	{
		
		// All decisions come from the counters and lists of the last analyseScreen call. Calling
		// this first would read the zeroed initial state and return a silence caption.
		String[] answers;

		int rnd;
		
		// The cases are tested in order and the first match wins. An empty screen and lightning
		// take priority over herd size, and the small-herd set is the final fallback.
		if (mSheepListQuarter.size() == 0)
		{	// no sheep visible in the pasture
			answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_SILENCE_01),
					ResHandler.getString(R.string.T_SCREENSHOT_SILENCE_02),
					ResHandler.getString(R.string.T_SCREENSHOT_SILENCE_03),
					ResHandler.getString(R.string.T_SCREENSHOT_SILENCE_04)};
	
		}
		else
		if ( mNumberOfLightningStruckSheep > 0 )
		{
			answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_LIGHTNING_01),
					ResHandler.getString(R.string.T_SCREENSHOT_LIGHTNING_02),
					ResHandler.getString(R.string.T_SCREENSHOT_LIGHTNING_03)};			
		}
		else
			if ( mSheepListQuarter.size() > 14 )
			{
				// When named sheep are visible, nextBoolean gives roughly even odds of a
				// name-based caption instead of a generic one.
				if (mNumberOfNamedSheep > 0 && mScene.random.nextBoolean())
				{	// fill screenshot description with a named sheep
					ArrayList<Sheep> sheepWithNames = new ArrayList<Sheep>();
					
					for (Sheep sheep : mSheepListHalf)
					{
						if (sheep.isNameVisible()) sheepWithNames.add(sheep);
					}
					// mNumberOfNamedSheep was counted over this same half list, so sheepWithNames
					// is non-empty here as long as name visibility has not changed since
					// analyseScreen, and nextInt gets a positive bound.
					rnd = mScene.random.nextInt(sheepWithNames.size());
					
					answers = new String[] {
							ResHandler.getString(R.string.T_SCREENSHOT_FIND_01_A)+sheepWithNames.get(rnd).getName()+ResHandler.getString(R.string.T_SCREENSHOT_FIND_01_B),
							ResHandler.getString(R.string.T_SCREENSHOT_FIND_02_A)+sheepWithNames.get(rnd).getName()+ResHandler.getString(R.string.T_SCREENSHOT_FIND_02_B) };
				}
				else
				{	// generic descriptions for a large herd
					answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_LARGE_01),
							ResHandler.getString(R.string.T_SCREENSHOT_LARGE_02),
							ResHandler.getString(R.string.T_SCREENSHOT_LARGE_03),
							ResHandler.getString(R.string.T_SCREENSHOT_LARGE_04)};
				}
			}
			else
			if (mNumberOfLovingSheep == 2)
			{	// fill description with 2 loving sheep
				// Names are taken from the head list, the same list that produced
				// mNumberOfLovingSheep.
				ArrayList<Sheep> lovingSheepWithNames = new ArrayList<Sheep>();
				
				for (Sheep sheep : mSheepListHead)
				{
					if (sheep.isNameVisible() && sheep.isKissing()) lovingSheepWithNames.add(sheep);
				}
				
				if (lovingSheepWithNames.size() == 2)
				{
					// Both name orders are offered, so the final random pick decides which sheep
					// is named first.
					answers = new String[] {
							lovingSheepWithNames.get(0).getName()+" + "+lovingSheepWithNames.get(1).getName(),
							lovingSheepWithNames.get(1).getName()+" + "+lovingSheepWithNames.get(0).getName()};
					
				}
				else
				{	// not exactly two named loving sheep
					answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_LOVE_01),
							ResHandler.getString(R.string.T_SCREENSHOT_LOVE_02),
							ResHandler.getString(R.string.T_SCREENSHOT_LOVE_03),
							ResHandler.getString(R.string.T_SCREENSHOT_LOVE_04)};
				}
			}
			else
				if (mNumberOfBabySheep >= mSheepListQuarter.size()/4 && mNumberOfBabySheep > 0)
				{
					// The baby case uses integer division: with 7 quarter-visible sheep, 7/4 = 1,
					// so a single fully visible baby is enough.
					answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_BABY_01),
							ResHandler.getString(R.string.T_SCREENSHOT_BABY_02),
							ResHandler.getString(R.string.T_SCREENSHOT_BABY_03)};
				}
				else
					if ( mNumberOfDancingSheep >= mSheepListHead.size()/3 && mNumberOfDancingSheep > 1 )
					{
						// With 5 head-visible sheep, 5/3 = 1, but the extra check still needs at
						// least two dancers.
						answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_DANCE_01),
								ResHandler.getString(R.string.T_SCREENSHOT_DANCE_02),
								ResHandler.getString(R.string.T_SCREENSHOT_DANCE_03)};
					}
					else
						if ( mNumberOfFlyingSheep >= mSheepListHead.size()/4 && mNumberOfFlyingSheep > 1 )
						{
							answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_FLY_01),
									ResHandler.getString(R.string.T_SCREENSHOT_FLY_02)};
						}
						else
							if (mNumberOfCameraLookSheep > 0)
							{	// fill description with the name of a sheep looking into the camera
								
								// If several named sheep look into the camera, the loop keeps the
								// last one in the list.
								Sheep cameraSheep = null;
								
								for (int i=0,n=mSheepListHalf.size();i<n;i++)
								{
									Sheep sheep = mSheepListHalf.get(i);
									if (sheep.isNameVisible() && sheep.isLookingIntoCamera())
										cameraSheep = sheep;
								}
								
								// The name is used only when exactly one sheep, counted from the
								// head list, looks into the camera; otherwise the generic line is
								// used.
								if (cameraSheep != null && mNumberOfCameraLookSheep == 1)
								{
									answers = new String[] {ResHandler.getString(R.string.T_SCREENSHOT_CHEESE_02_A)+
											cameraSheep.getName()+ResHandler.getString(R.string.T_SCREENSHOT_CHEESE_02_B)};
											
								}
								else
								{
									answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_CHEESE_01) };
								}
							}
							else
								if (mNumberOfWitches > 0)
								{
									answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_WITCH_01), ResHandler.getString(R.string.T_SCREENSHOT_WITCH_02) };
								}
								else
							
			if ( mNumberOfEatingSheep >= mSheepListHead.size() / 2 && mNumberOfEatingSheep > 0 )
			{
				// Eating, happy and angry compare against half the head list, while drenched and
				// sleeping compare against half the quarter list.
				answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_EAT_01),
						ResHandler.getString(R.string.T_SCREENSHOT_EAT_02),
						ResHandler.getString(R.string.T_SCREENSHOT_EAT_03)};
			}
			else
				if ( mNumberOfHappySheep >= mSheepListHead.size() / 2 && mNumberOfHappySheep > 0 )
				{
					answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_HAPPY_01),
							ResHandler.getString(R.string.T_SCREENSHOT_HAPPY_02),
							ResHandler.getString(R.string.T_SCREENSHOT_HAPPY_03),
							ResHandler.getString(R.string.T_SCREENSHOT_HAPPY_04)};					
				}
				else
					if ( mNumberOfAngrySheep >= mSheepListHead.size() / 2 && mNumberOfAngrySheep > 0 )
					{
						answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_ANGRY_01),
								ResHandler.getString(R.string.T_SCREENSHOT_ANGRY_02),
								ResHandler.getString(R.string.T_SCREENSHOT_ANGRY_03)};					
					}
					else
						if ( mNumberOfDrenchedSheep >= mSheepListQuarter.size() / 2 && mNumberOfDrenchedSheep > 0 )
						{
							answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_WET_01),
									ResHandler.getString(R.string.T_SCREENSHOT_WET_02),
									ResHandler.getString(R.string.T_SCREENSHOT_WET_03)};					
						}
						else
							if ( mNumberOfSleepingSheep >= mSheepListQuarter.size() / 2 && mNumberOfSleepingSheep > 0 )
							{
								// fill description with the name of a randomly selected named sleeping sheep 	
								
								ArrayList<Sheep> sleepingSheepWithNames = new ArrayList<Sheep>();
								
								// The sleeping count comes from the quarter list, but names are
								// gathered from the half list, so this list can be empty; the else
								// branch handles that.
								for (Sheep sheep : mSheepListHalf)
								{
									if (sheep.isNameVisible() && sheep.isSleeping()) sleepingSheepWithNames.add(sheep);
								}
								
								if (sleepingSheepWithNames.size() > 0)
								{
									rnd = mScene.random.nextInt(sleepingSheepWithNames.size());
									
									String name = sleepingSheepWithNames.get(rnd).getName();
									
									answers = new String[] { name+ResHandler.getString(R.string.T_SCREENSHOT_SLEEP_01),
											name+ResHandler.getString(R.string.T_SCREENSHOT_SLEEP_02)};					
								}
								else
								{	//there are no named sheep asleep
									answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_SLEEP_03),
											ResHandler.getString(R.string.T_SCREENSHOT_SLEEP_04)};
								}
							}
							else
								if ( mNumberOfNamedSheep > 1 && mNumberOfNamedSheep < 4 )
								{	// enumeration of up to three named sheep
									// This builds a single caption. For three named sheep A, B, C:
									// after A, 1 < 2 adds ", "; after B, 2 < 3 adds NAME_01; after
									// C, 3 == 3 adds "!". With two names, A is followed by NAME_01
									// and B by "!".
									answers = new String[] { "" };
									
									int names = 0;
									
									int n = mSheepListHalf.size();
									for (int i=0;i<n;i++)
									{
										if(mSheepListHalf.get(i).isNameVisible())
										{
											String name = mSheepListHalf.get(i).getName();
											answers[0] += name;
											names++;
											if (names < mNumberOfNamedSheep-1)
												answers[0] += ", ";
											else
												if ( names < mNumberOfNamedSheep )
													answers[0] += ResHandler.getString(R.string.T_SCREENSHOT_NAME_01);
												else
													if ( names == mNumberOfNamedSheep)
														answers[0] += "!";
										}
									}
								}
								else
									if ( mNumberOfBlackSheep == 1 && mNumberOfWhiteSheep > 2)
									{
										// only one black sheep - you can only spot that one
										answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_BLACK_01),
												ResHandler.getString(R.string.T_SCREENSHOT_BLACK_02)};							
									}
									else
										if ( mSheepListQuarter.size() > 6 )
										{
											// Captions for 1 to 6 sheep fall to the small set,
											// since zero and more than 14 were handled earlier; 7
											// to 14 reach this medium set.
											answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_MEDIUM_01),
													ResHandler.getString(R.string.T_SCREENSHOT_MEDIUM_02),
													ResHandler.getString(R.string.T_SCREENSHOT_MEDIUM_03),
													ResHandler.getString(R.string.T_SCREENSHOT_MEDIUM_04)};							
										}
										else
										{
											answers = new String[] { ResHandler.getString(R.string.T_SCREENSHOT_SMALL_01),
													ResHandler.getString(R.string.T_SCREENSHOT_SMALL_02),
													ResHandler.getString(R.string.T_SCREENSHOT_SMALL_03),
													ResHandler.getString(R.string.T_SCREENSHOT_SMALL_04),
													ResHandler.getString(R.string.T_SCREENSHOT_SMALL_05),
													ResHandler.getString(R.string.T_SCREENSHOT_SMALL_06)};							
										}

		// One entry is chosen uniformly. A choice longer than 50 characters, such as a long sheep
		// name joined to its text, is replaced by the first small-herd string.
		rnd = mScene.random.nextInt(answers.length);

		// return a maximum length of 50
		if ( answers[rnd].length() <= 50)		
			return answers[rnd];
		else
			return ResHandler.getString(R.string.T_SCREENSHOT_SMALL_01);
	}
}
