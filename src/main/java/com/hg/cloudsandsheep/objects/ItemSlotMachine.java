/*
 * Runs a slot-machine item: tapping it buys charges with happy points, and gamble spends one
 * charge, picks a weighted prize and spins three reels. The prize table from setupPrices feeds
 * gamble, which stores the winner in mWinner and calls setIcons. update stops the reels after two
 * seconds and grantPrice flags the prize, and handPrizeToSheep then pays it out, as a shop item
 * triggered on the sheep or as happy points, and starts a five-second wait before the machine is
 * idle again. mCharges, mIcons and the sprite tree are shared by all these steps, and write/read
 * persist charges and icons. A separate CollisionArea registers a non-solid circle of radius 30 on
 * the ground collision checker.
 */
package com.hg.cloudsandsheep.objects;

import android.util.Log;
import android.util.SparseIntArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ShopItem;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class ItemSlotMachine extends AbstractItem implements ISoundObject {

	public static final int ICON_RANDOM = -1;
	public static final int ICON_BALLOON = 0;
	public static final int ICON_GOBLET = 1;
	public static final int ICON_HEART = 2;
	public static final int ICON_ICE = 3;
	public static final int ICON_STAR = 4;
	public static final int ICON_SUN = 5;
	/**
	 * Marker stored in mShopItemMap for prizes paid out here as happy points instead of as a shop
	 * item.
	 */
	public final static int HANDLE_ITEM_IN_SLOTMACHINE =-120;
	/**
	 * Squared drag distance; a touch moved more than 20 units in total no longer counts as a tap.
	 */
	private final static float TOUCH_TAP_TOLERANCE = 400.0f;
	
	/**
	 * Also the number of entries in mLightPositions, one light per charge; setCharges indexes
	 * mLightSprites by the charge count.
	 */
	public static final int MAX_CHARGES = 7;

	/**
	 * Prize ids follow the order of entries in setupPrices: the star-star-random entry gets id 13
	 * and the triple star gets 14, so reordering that table changes which prizes pay 3 or 7 happy
	 * points.
	 */
	private static final int PRIZE_ID_STAR_PROFIT = 13;
	private static final int PRIZE_ID_JACKPOT = 14;
	
	/**
	 * Local positions of the seven charge lights on the main sprite.
	 */
	private static float[][] mLightPositions = {
									{11, 31.5f},
									{13, 38},
									{18.5f, 43.5f},
									{26, 46},
									{33, 45},
									{38, 41},
									{40, 34.5f}
	};
	
	/**
	 * Local positions of the three result icons, one per reel.
	 */
	private static float[][] mIconPositions = {
									{20.5f, 16},
									{28, 17},
									{35.5f, 18}
	};

	/**
	 * RGB tint per icon index, applied to a stopped reel so its colour matches the icon it shows;
	 * reels are set to white while spinning.
	 */
	private static int[][] mIconColours = {
									{100, 20, 200},
									{190, 0, 0},
									{160, 0, 150},
									{0, 150, 140},
									{30, 40, 210},
									{40, 130, 40}
	};
	
	/**
	 * All six orderings of three positions; gamble picks one so a prize's icon combination can
	 * appear on the reels in any order. Example: {2, 0, 1} on {SUN, HEART, RANDOM} shows a random
	 * icon, then sun, then heart.
	 */
	private static final int[][] ROLL_POSSIBILITIES = {
									{0, 1, 2}, {0, 2, 1},
									{1, 0, 2}, {1, 2, 0},
									{2, 0, 1}, {2, 1, 0}
	};
	
	/**
	 * Seconds past the end of the spin timer that update keeps a still-set mPrize while idle
	 * before dropping it.
	 */
	private static final float TIME_PRIZE_IS_VALID = 5;
	/**
	 * Seconds update holds STATE_WAIT after a payout before the machine is idle again.
	 */
	private static final float WAIT_DURATION = 5;
	private static final int STATE_IDLE = 9283456;
	private static final int STATE_RUNNING = 76523409;
	private static final int STATE_WAIT = 931659;
	
	/**
	 * Weights: each prize is added to mPrizes this many times, so its chance is its weight over
	 * the sum of all weights, which is 178 for the table in setupPrices.
	 */
	private static final int PROBABILITY_LOW = 2;
	private static final int PROBABILITY_VERY_LOW = 1;
	private static final int PROBABILITY_MEDIUM = 10;
	private static final int PROBABILITY_HIGH = 15;
	
	private CCSprite mMain = null;
	private CCSprite mCrank = null;
	private CCSprite mCrankHighlight = null;
	private CCSprite[] mReels = null;
	private CCSprite mStar = null;
	private CCSprite mNumber = null;
	private CCSprite mBorder = null;
	private CCSprite mBorderExtra = null;
	private CCSprite[] mExtraStuff = null;
	private CCSprite mPrizeSprite = null;
	private CCSprite[] mLightSprites = null;
	private CCSprite[] mIconSprites = null;

	/**
	 * Frame source for every sprite built here; the values in mIcons index its slot machine icon
	 * frames.
	 */
	private ItemGraphics mFrameSupply = null;
	private CollisionArea mCollisionArea = null;

	/**
	 * Drag distance since the last tap; set to positive infinity once it passes the tap tolerance,
	 * which cancels the tap.
	 */
	private float mDragX;
	private float mDragY;
	private int mCharges = 0;			
	
	/**
	 * One of STATE_IDLE, STATE_RUNNING or STATE_WAIT; setIcons, handPrizeToSheep and update drive
	 * the transitions.
	 */
	private int mState;

	/**
	 * Icon index per reel; persisted by write/read and used to pick icon frames and reel tints.
	 */
	private int[] mIcons = null;

	private Random mRand;

	/**
	 * Weighted pool: each Prize object appears probability times, so a uniform pick from it is a
	 * weighted pick.
	 */
	private ArrayList<Prize> mPrizes = null;
	/**
	 * Prize picked by gamble; while non-null it blocks further gambles until handPrizeToSheep
	 * clears it, and setIcons and handPrizeToSheep both dereference it.
	 */
	private Prize mWinner = null;

	/**
	 * Chunk the CollisionArea is registered in, passed back to the ground collision checker on
	 * each position update and on removal.
	 */
	private CollisionChecker.CollisionInfoExtended mCollisionAreaChunk = CollisionChecker.JUST_SPAWNED_EXT;

	/**
	 * Set by grantPrice once the reels stop; makes isUsable true regardless of charges or state.
	 */
	private boolean mPrizeAvailable = false;

	/** time state has been running */
	private float mTimeRunning = 0.0f;
	/**
	 * Seconds spent in STATE_WAIT, reset to zero by handPrizeToSheep.
	 */
	private float mTimeWaiting = 0.0f;
	
	/**
	 * Maps prize id to shop item id, or to HANDLE_ITEM_IN_SLOTMACHINE for happy-point prizes.
	 */
	private SparseIntArray mShopItemMap;
	/**
	 * Shop item being handed out; handPrizeToSheep sets and clears it within one call, and update
	 * also clears it when it outlives TIME_PRIZE_IS_VALID.
	 */
	private ShopItem mPrize;
	
	/**
	 * Builds data only: random starting icons, a full charge count and the prize table; sprites
	 * are created later in onSpawn, which needs mIcons and mCharges already set.
	 */
	public ItemSlotMachine(ItemGraphics itemFrameSupply) {
		super();
		
		mPrize = null;
		mFrameSupply = itemFrameSupply;
		mIcons = new int[3];
		for (int i=0;i<mIcons.length;i++){
			// Random index within the icon frame array, so onSpawn can look up both a frame and a
			// tint for it.
			mIcons[i] = (int)(Math.random()*mFrameSupply.getSlotMachineIcons().length);
		}
		mRand = new Random();
				
		mPrizes = new ArrayList<ItemSlotMachine.Prize>();
		mWinner = null;
		mShopItemMap = new SparseIntArray();
		mCharges = MAX_CHARGES;
		mState = STATE_IDLE;
		mPrizeAvailable = false;
		setupPrices();
	}
	
	@Override
	public void onSpawn() {
		// save charges to be loaded later
		int charges = mCharges;			
		mCharges = MAX_CHARGES;
	
		// set speciality
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionType = 0;
		mSprite.mRadius = 5;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mSolid = true;
		
		// create collision area
		if (mCollisionArea == null) mCollisionArea = new CollisionArea();
		
		// create sprites main sprite
		mMain = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSlotMachine());
		mMain.setAnchorPoint(0, 0);
		mSprite.setContentSize(mMain.contentSize().width, mMain.contentSize().height);
		mSprite.addChild(mMain, 1);
		
		// crank and highlight
		mCrank =  CCSprite.spriteWithSpriteFrame(mFrameSupply.getSlotMachineCrank()[0]);
		mCrank.setAnchorPoint(0, 0);
		// Negative z-orders put the crank and the reels behind the machine body.
		mMain.addChild(mCrank, -2);
		mCrankHighlight = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSlotMachineCrankHighlight());
		mCrankHighlight.setAnchorPoint(0, 0);
		// The highlight blinks forever; setIcons sets its opacity to zero for a spin and
		// setCharges hides it when charges drop.
		startCrankBlinkAnimation();
		mCrank.addChild(mCrankHighlight);
		
		// reels
		mReels = new CCSprite[mFrameSupply.getSlotMachineReels().length/4];
		for (int i=0, n=mReels.length;i<n;i++){
			mReels[i] = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSlotMachineReels()[i*4]);
			mReels[i].setAnchorPoint(0, 0);
			// A still reel is tinted with the colour of its icon.
			mReels[i].setColor(mIconColours[mIcons[i]][0], mIconColours[mIcons[i]][1], mIconColours[mIcons[i]][2]);
			mMain.addChild(mReels[i], -1);
		}
		
		// star
		mStar = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSlotMachineStar()[0]);
		mStar.setAnchorPoint(0, 0);
		mMain.addChild(mStar, 1);

		// number
		mNumber = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSlotMachineNumbers()[mCharges]);
		mNumber.setAnchorPoint(0, 0);
		mMain.addChild(mNumber, 2);
		
		// icons
		mIconSprites = new CCSprite[3];
		for (int i=0;i<mIconSprites.length;i++){
			mIconSprites[i] = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSlotMachineIcons()[mIcons[i]]); 
			mIconSprites[i].setPosition(mIconPositions[i][0], mIconPositions[i][1]);
			mIconSprites[i].setAnchorPoint(0, 0);
			mMain.addChild(mIconSprites[i], 3);
		} 
		// border
		mBorder = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSlotMachineBorder()[0]);
		mBorder.setAnchorPoint(0, 0);
		mMain.addChild(mBorder, 4);
				
		mBorderExtra = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSlotMachineBorder()[1]);
		mBorderExtra.setAnchorPoint(0, 0);
		// Hidden until the win animation flashes it together with the border.
		mBorderExtra.setVisible(false);
		mBorder.addChild(mBorderExtra);
		
		startBorderAnimation();
		
		// extra stuff
		if (mSprite.mScene.getScenario() == 15) {
			CCSpriteFrame[] tmp = mFrameSupply.getSlotMachineExtra(); 
			mExtraStuff = new CCSprite[tmp.length];
			for (int i=0, n=mExtraStuff.length;i<n;i++){
				mExtraStuff[i] = CCSprite.spriteWithSpriteFrame(tmp[i]);
				mExtraStuff[i].setAnchorPoint(0, 0);
				mMain.addChild(mExtraStuff[i], 5);
			}
		}

		// lights
		mLightSprites = new CCSprite[mLightPositions.length];
		for (int i=0, n=mLightPositions.length;i<n;i++){
			CCSprite s;
			int f = 0;
			// All seven lights start lit because mCharges equals MAX_CHARGES at this point.
			if (i<mCharges) f=1;
			s = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSlotMachineLights()[f]);
			s.setPosition(mLightPositions[i][0], mLightPositions[i][1]);
			s.setAnchorPoint(0, 0);
			mMain.addChild(s, 6);
			mLightSprites[i] = s;
		} 
		
		// shadow
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(mFrameSupply.getShadowFrame());
		shadow.setAnchorPoint(0.5f, 0.5f);
		shadow.setPosition(-10, 8);
		shadow.setOpacity(50);
		shadow.setScale(1.75f);
		// The shadow is a plain node holding a faded, enlarged shadow sprite offset from the item.
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.addChild(shadow,1);
		mSprite.mShadowExtraScaling = 1;
	
		/********* UPDATE ITEM ***************/
		mSprite.scheduleUpdate();
		
		// Must come after the lights, number and star exist, since setCharges changes their
		// frames.
		setCharges(charges);
	}
	
	@Override
	public float getTouchRating(float x, float y) {
		CGGeometry.CGPoint pos = mSprite.mScreenPosition;
		CGGeometry.CGSize grabSize = mSprite.contentSize();
		float dx = x - pos.x;
		float dy = y - pos.y - grabSize.height * 0.5f;
		float res =  dx*dx + dy*dy;
		if (Math.abs(dx)<grabSize.width/2 && Math.abs(dy)<grabSize.height/2) 
			return res;
		else return Float.POSITIVE_INFINITY;
	}
	
	/**
	 * Starts a spin that shows icons a, b and c once the reels stop; ICON_RANDOM is replaced by a
	 * pick from mWinner.randomOptions, so mWinner must be set. mTimeRunning is set to 2 seconds,
	 * which update counts down before stopping the reels.
	 */
	private void setIcons(int a, int b, int c){
		
		int index = 0;
		
		if (a == ICON_RANDOM) 
			a = mWinner.randomOptions[mRand.nextInt(mWinner.randomOptions.length)];
		if (b == ICON_RANDOM) 
			b = mWinner.randomOptions[mRand.nextInt(mWinner.randomOptions.length)];
		if (c == ICON_RANDOM) 
			c = mWinner.randomOptions[mRand.nextInt(mWinner.randomOptions.length)];
		
		float duration = 2;
		mTimeRunning = duration;
		for (int i=0;i<3;i++){
			switch (i){
			case 0: index = a; break;
			case 1: index = b; break;
			case 2: index = c; break;
			}
			
			// The icon frame and mIcons change now, but the icon stays hidden until update stops
			// the reel.
			mIconSprites[i].setVisible(false);
			mIconSprites[i].setDisplayFrame(mFrameSupply.getSlotMachineIcons()[index]);
			mIcons[i] = index;

			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
			frames.add(mFrameSupply.getSlotMachineReels()[i*4+1]);
			frames.add(mFrameSupply.getSlotMachineReels()[i*4+2]);
			frames.add(mFrameSupply.getSlotMachineReels()[i*4+3]);
			mReels[i].setColor(255, 255, 255);
			mReels[i].runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
					CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
							CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.1f), false
																								)));	
			frames = new ArrayList<CCSpriteFrame>();
			frames.add(mFrameSupply.getSlotMachineCrank()[0]);
			frames.add(mFrameSupply.getSlotMachineCrank()[1]);
			frames.add(mFrameSupply.getSlotMachineCrank()[2]);
			// Crank frames run 0, 1, 2, 1, 0, pulling the crank down and back over 0.5 seconds.
			frames.add(mFrameSupply.getSlotMachineCrank()[1]);
			frames.add(mFrameSupply.getSlotMachineCrank()[0]);
			
			mCrank.runAction(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
											CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.1f), false
																		));
							
			// Blanks the crank highlight at the start of the spin; the blink action started in
			// onSpawn is not stopped here.
			mCrankHighlight.setOpacity(0);
		}
		// update stops the reels only while the machine is in this state.
		mState = STATE_RUNNING;
	}
	
	/**
	 * adds a given number (in digits) to a sprite as image
	 * @param value
	 * @param target
	 */
	private void addNumber(int value, CCSprite target){
		float x = target.contentSize().width;
		float y = 0;
		float digitWidth = 0;
		ArrayList<CCSprite> digits = new ArrayList<CCSprite>();
		for (int i=1;i<= value;i*=10) {
			CCSprite s = CCSprite.spriteWithSpriteFrameName("shop_price_"+(((value/i))%10)+".png");
			s.setAnchorPoint(1, 0);
			digits.add(s);
			digitWidth += s.contentSize().width -4;
		}

		if (digitWidth < target.contentSize().width) x += (digitWidth - target.contentSize().width)*0.5f;
		
		for (int i=0,n=digits.size();i<n;i++) {
			CCSprite s = digits.get(i);
			s.setPosition(x+2,y+2);
			target.addChild(s, 2);
			x -= (s.contentSize().width-4);
		} 
	}
	
	/**
	 * Pays out mWinner, so it must follow a finished spin. Star prizes spawn 3 or 7 happy points
	 * near the machine and show a star with the amount; any other prize triggers the mapped shop
	 * item on the sheep and shows its icon. The prize sprite pops in, pulses twice and shrinks
	 * away over 5 seconds, while the machine clears the winner, enters STATE_WAIT and plays the
	 * win border flash and sound.
	 */
	public void handPrizeToSheep(Sheep sheep){
		// remove old sprite
		if (mPrizeSprite != null) {
			mPrizeSprite.removeFromParentAndCleanup(true);
			mPrizeSprite = null;
		}
		
		// if prize is stars spawn happy points instead
		if (mShopItemMap.get(mWinner.itemId) == HANDLE_ITEM_IN_SLOTMACHINE) {
			int amount = 0;
			switch (mWinner.itemId) {
			case PRIZE_ID_STAR_PROFIT:
				amount = 3; break;
			case PRIZE_ID_JACKPOT:
				amount = 7; break;
			}
			float minRange = -10;
			float maxRange = 10;
			for (int i=0;i<amount;i++){
				// Random offset in [-10, 10) on each axis around the machine's world position.
				float x = minRange + mRand.nextFloat()*(maxRange-minRange);
				float y = minRange + mRand.nextFloat()*(maxRange-minRange);
				mSprite.mScene.spawnHappyPointOnWorld(
						mSprite.getWorldPosition().x+x,
						mSprite.getWorldPosition().y+y, 10);
			}
			
			mPrizeSprite = CCSprite.spriteWithSpriteFrameName("fx10_01.png");
			addNumber(amount, mPrizeSprite);
		} else {
			// get shop item
			mPrizeAvailable = true;
			mPrize = ItemContainer.getInstance().getItemById(mShopItemMap.get(mWinner.itemId));
			mPrize.triggerBySlotMachine(mSprite.mScene, mSprite.mScene.itemFrameSupply, sheep, this);
			Log.d("slotmachine", "you won a "+mPrize.getName());
			// get sprite
			mPrizeSprite = CCSprite.spriteWithSpriteFrame(mPrize.getIcon());
		}
		
		// manage sprite
		mPrizeSprite.setPosition(30, 75);
		mPrizeSprite.setAnchorPoint(0.5f, 0.5f);
		// Starting at scale 0 lets the elastic ease pop the sprite up to full size in half a
		// second.
		mPrizeSprite.setScale(0);
		mPrizeSprite.runAction(CCActionInterval.CCSequence.actions(
										CCActionEase.CCEaseElasticOut.actionWithAction(CCActionEase.CCEaseElasticOut.class,
												CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 1)
																													),
										CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
												CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1, 0.8f)
																													),
										CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
												CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1, 1)
																													),
										CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
												CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1, 0.8f)
																													),
										CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
												CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1, 1)
																													),
								CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class,
										CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 0)
																											),
								null)
					) ;
		mMain.addChild(mPrizeSprite);
		
		// reset machine
		mPrize = null;
		// Clearing mWinner lets gamble run again, but isUsable stays false until update leaves
		// STATE_WAIT.
		mWinner = null;
		mPrizeAvailable = false;
		mState = STATE_WAIT;
		mTimeWaiting = 0;

		startBorderWinAnimation();
		
		int priority = Sounds.getInstance().calculatePriority(this, 60);
		Sounds.getInstance().playSoundRandom(Sounds.LIST_SLOT_MACHINE_WIN, false, this, 1, 0, priority);
	}
	
	public boolean isPrizeAvailable(){
		return mPrizeAvailable;
	}
	
	@Override
	public void onPositionUpdate() {
		super.onPositionUpdate();
		// Moves the attraction circle to the ground collision checker's chunk for the item's new
		// position; layer 1 matches the remove call in onDespawn.
		mCollisionAreaChunk = mSprite.mScene.collisionCheckerGround.positionUpdate(mCollisionArea, mCollisionAreaChunk, 1);
	}
	
	@Override
	public void onDespawn() {
		// Removes the attraction circle before the base class despawns the item.
		mSprite.mScene.collisionCheckerGround.remove(mCollisionArea, mCollisionAreaChunk, 1);
		super.onDespawn();
	}
	
	/**
	 * Non-solid circle of radius 30 around the machine's world position, registered on the ground
	 * collision checker; colliding with it does nothing by itself, and getCollisionObject returns
	 * the owning item's sprite.
	 */
	public class CollisionArea implements ICollisionObject {
		static final float ATTRACT_RADIUS = 30;
		/**
		 * Must equal ATTRACT_RADIUS squared, 30 × 30 = 900.
		 */
		static final float ATTRACT_SQ_RADIUS = 900;
		
		CollisionArea() {}
		
		@Override
		public int getCollisionType() {
			return 0;
		}

		@Override
		public float getSquareRadius() {
			return ATTRACT_SQ_RADIUS;
		}

		@Override
		public float getRadius() {
			return ATTRACT_RADIUS;
		}

		@Override
		public void onCollide(ICollisionObject collider) {}

		@Override
		public CGGeometry.CGPoint getWorldPosition() {
			return mSprite.mWorldPosition;
		}

		@Override
		public float getCollisionHeight() {
			return 0;
		}

		@Override
		public boolean isSolid() {
			return false;
		}
		
		public ItemSprite getCollisionObject() {
			return ItemSlotMachine.this.mSprite;
		}
		
	}

	@Override
	public short getType() {
		return 19;
	}
	
	@Override
	public boolean onTouchTap(float x, float y) {
		mDragX = 0;
		mDragY = 0;
		return true;
	}

	@Override
	public void onTouchDragBy(float dx, float dy) {
		if (!Float.isInfinite(mDragX)) {
			// change event if draged too far
			mDragX += dx;
			mDragY += dy;
			if (mDragX*mDragX + mDragY*mDragY > TOUCH_TAP_TOLERANCE) mDragX = Float.POSITIVE_INFINITY;
		} 
	}

	@Override
	public void onTouchRelease() {
		if (!Float.isInfinite(mDragX)){
			HapticLayer.getInstance().playDefaultButton();
			recharge();
		}
	}
	
	@Override
	public void write(DataOutputStream out) throws IOException {
		// charges
		out.writeInt(mCharges);
		// icons
		for (int i=0, n=3;i<n;i++) out.writeInt(mIcons[i]);
	}
	
	@Override
	public void read(DataInputStream in) throws IOException {
		mCharges = in.readInt();
		for (int i=0, n=3;i<n;i++) mIcons[i] = in.readInt();
	}

	/**
	 * Spends one happy point for one charge, only if the player has any and the machine is not
	 * full; reaching MAX_CHARGES reports challenge success 80.
	 */
	private void recharge(){
		if (mSprite.mScene.hud.getHappyPoints() > 0 && mCharges < MAX_CHARGES) {
			Sounds.getInstance().playSoundRandom(Sounds.LIST_SLOT_MACHINE_CHARGE, false, this, 1, 0, 90);
			mSprite.mScene.hud.subtractHappyPoints(1);
			setCharges(mCharges+1);
			if (mCharges == MAX_CHARGES) 
				mSprite.mScene.challengeController.addSuccess(80);
		}
	}
	
	/**
	 * Idle border: alternates its two frames once per second with the extra border hidden; also
	 * replaces the win flash when update ends the wait.
	 */
	private void startBorderAnimation(){
		mBorder.stopAllActions();
		mBorder.setVisible(true);
		mBorderExtra.stopAllActions();
		mBorderExtra.setVisible(false);

		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
		frames.add(mFrameSupply.getSlotMachineBorder()[0]);
		frames.add(mFrameSupply.getSlotMachineBorder()[1]);
		mBorder.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
						CCAnimation.animationWithFrames(CCAnimation.class, frames, 1), false)));
	}
	/**
	 * Win border: the border and the extra border both blink on and off every 0.1 seconds until
	 * startBorderAnimation replaces it.
	 */
	private void startBorderWinAnimation() {
		mBorder.stopAllActions();
		mBorder.setVisible(true);
		mBorderExtra.stopAllActions();
		mBorderExtra.setVisible(true);
		// Resets the border's frame, since the idle animation may have left it on its second
		// frame.
		mBorder.setDisplayFrame(mFrameSupply.getSlotMachineBorder()[0]);
		
		mBorder.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(
						CCActionInstant.CCShow.action(CCActionInstant.CCShow.class),
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f),
						CCActionInstant.CCHide.action(CCActionInstant.CCHide.class),
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f),
						null)));
		mBorderExtra.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(
						CCActionInstant.CCShow.action(CCActionInstant.CCShow.class),
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f),
						CCActionInstant.CCHide.action(CCActionInstant.CCHide.class),
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f),
						null)));	
	}
	
	/**
	 * Loops every 1.5 seconds: wait 0.5, fade in 0.25, wait 0.5, fade out 0.25.
	 */
	private void startCrankBlinkAnimation(){
		mCrankHighlight.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f), 
						CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.25f)),
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f),
						CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.25f)),
						null	
																					)	));
	}
	
	/**
	 * Steps the charge count one at a time to ch, updating one light per step; out-of-range values
	 * are ignored. Example: from 7 to 5, lights 6 and 5 turn off and the number shows 5; going
	 * back up flashes the star once per charge.
	 */
	private void setCharges(int ch) {
		if (ch < 0 || ch > MAX_CHARGES) return;
		// emptying
		while(mCharges>ch){
			mCharges--;
			// The highlight is shown again only when update leaves STATE_WAIT.
			mCrankHighlight.setVisible(false);
			mLightSprites[mCharges].setDisplayFrame(mFrameSupply.getSlotMachineLights()[0]);
			// At zero the number blinks between a highlight frame and 0 and the star blinks, both
			// once per second, until a new charge stops them.
			if (mCharges == 0) {
				ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
				frames.add(mFrameSupply.getSlotMachineNumberHighlight());
				frames.add(mFrameSupply.getSlotMachineNumbers()[0]);
				mNumber.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
						CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
								CCAnimation.animationWithFrames(CCAnimation.class, frames, 1), false)));
				
				frames = new ArrayList<CCSpriteFrame>();
				frames.add(mFrameSupply.getSlotMachineStar()[0]);
				frames.add(mFrameSupply.getSlotMachineStar()[1]);
				mStar.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
						CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
								CCAnimation.animationWithFrames(CCAnimation.class, frames, 1), false)));
				
			} else {
				mNumber.stopAllActions();
				mNumber.setDisplayFrame(mFrameSupply.getSlotMachineNumbers()[mCharges]);
			}
		}
		// charging
		while (mCharges<ch) {
			// Stops any empty-state blink before the one-shot star flash.
			mNumber.stopAllActions();
			mStar.stopAllActions();
			mStar.setDisplayFrame(mFrameSupply.getSlotMachineStar()[0]);
			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
			frames.add(mFrameSupply.getSlotMachineStar()[0]);
			frames.add(mFrameSupply.getSlotMachineStar()[1]);
			frames.add(mFrameSupply.getSlotMachineStar()[0]);
			mStar.runAction(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
					CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.1f), false
					));
			
			mLightSprites[mCharges].setDisplayFrame(mFrameSupply.getSlotMachineLights()[1]);
			mCharges++;
			mNumber.setDisplayFrame(mFrameSupply.getSlotMachineNumbers()[mCharges]);
		}	
	}
	
	/**
	 * Does nothing while a winner is pending or no charges are left. Picks a prize uniformly from
	 * the weighted pool, then a random ordering of its three icons, and starts the spin. With a
	 * total weight of 178, a medium-weight prize has a chance of 10/178 and the goblet triple
	 * 1/178.
	 */
	public void gamble(Sheep sheep){
		if (mWinner == null && mCharges > 0) {
			int priority = Sounds.getInstance().calculatePriority(this, 60);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_SLOT_MACHINE_PLAY, false, this, 1, 0, priority);
			// subtract one charge
			setCharges(mCharges-1);

			// get result
			Prize p = mPrizes.get(mRand.nextInt(mPrizes.size()));
			mWinner = p;
			int i = mRand.nextInt(ROLL_POSSIBILITIES.length);
			setIcons(p.iconCombination[ROLL_POSSIBILITIES[i][0]],	p.iconCombination[ROLL_POSSIBILITIES[i][1]],p.iconCombination[ROLL_POSSIBILITIES[i][2]]);;
	
		}
	}
	
	/**
	 * Builds the prize table: each entry has three icons (ICON_RANDOM filled from its options), an
	 * id counting up from 1 and a weight, and the id is mapped to a shop item id. No entry's
	 * random options contain an icon already fixed in its combination, so a pair or mixed prize
	 * never shows as a triple.
	 */
	private void setupPrices(){
		int id = 1;
		int shopId = 3;
		/*				{balloon, goblet, heart, ice, star, sun}		*/
		Prize p = new Prize(new int[]{0, 0, 0}, new int[0], id, PROBABILITY_MEDIUM); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 37;
		p = new Prize(new int[]{0, 0, ICON_RANDOM}, new int[]{ICON_ICE, ICON_STAR, ICON_GOBLET, ICON_SUN, ICON_HEART}, id, PROBABILITY_HIGH); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 26;
		p = new Prize(new int[]{0, ICON_HEART, ICON_RANDOM}, new int[]{ICON_STAR, ICON_ICE}, id, PROBABILITY_MEDIUM); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 17;
		p = new Prize(new int[]{ICON_HEART, ICON_HEART, ICON_RANDOM}, new int[]{ICON_ICE, ICON_STAR, ICON_GOBLET, ICON_SUN, ICON_BALLOON}, id, PROBABILITY_MEDIUM); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 18;
		p = new Prize(new int[]{ICON_HEART, ICON_HEART, ICON_HEART}, new int[0], id, PROBABILITY_LOW); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 40;
		p = new Prize(new int[]{ICON_SUN, ICON_HEART, ICON_RANDOM}, new int[]{ICON_STAR, ICON_GOBLET}, id, PROBABILITY_MEDIUM); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 10;
		p = new Prize(new int[]{ICON_SUN, ICON_SUN, ICON_RANDOM}, new int[]{ICON_ICE, ICON_STAR, ICON_GOBLET, ICON_HEART, ICON_BALLOON}, id, PROBABILITY_HIGH); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 43;
		p = new Prize(new int[]{ICON_SUN, ICON_SUN, ICON_SUN}, new int[0], id, PROBABILITY_MEDIUM); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 50;
		p = new Prize(new int[]{ICON_SUN, ICON_ICE, ICON_RANDOM}, new int[]{ICON_BALLOON, ICON_GOBLET}, id, PROBABILITY_MEDIUM); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 11;
		p = new Prize(new int[]{ICON_ICE, ICON_ICE, ICON_RANDOM}, new int[]{ICON_BALLOON, ICON_HEART, ICON_SUN, ICON_STAR, ICON_GOBLET}, id, PROBABILITY_HIGH); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 45;
		p = new Prize(new int[]{ICON_ICE, ICON_ICE, ICON_ICE}, new int[0], id, PROBABILITY_MEDIUM); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 32;
		p = new Prize(new int[]{ICON_STAR, ICON_ICE, ICON_RANDOM}, new int[]{ICON_BALLOON, ICON_HEART}, id, PROBABILITY_MEDIUM); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = HANDLE_ITEM_IN_SLOTMACHINE;	// 3 stars
		p = new Prize(new int[]{ICON_STAR, ICON_STAR, ICON_RANDOM}, new int[]{ICON_GOBLET, ICON_BALLOON, ICON_HEART, ICON_SUN, ICON_ICE}, id, PROBABILITY_MEDIUM); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = HANDLE_ITEM_IN_SLOTMACHINE;	// 7 stars
		p = new Prize(new int[]{ICON_STAR, ICON_STAR, ICON_STAR}, new int[0], id, PROBABILITY_MEDIUM); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 7;
		p = new Prize(new int[]{ICON_GOBLET, ICON_STAR, ICON_RANDOM}, new int[]{ICON_HEART, ICON_SUN}, id, PROBABILITY_MEDIUM); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 15;
		p = new Prize(new int[]{ICON_GOBLET, ICON_GOBLET, ICON_RANDOM}, new int[]{ICON_HEART, ICON_SUN, ICON_BALLOON, ICON_ICE, ICON_STAR}, id, PROBABILITY_MEDIUM); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 33;
		p = new Prize(new int[]{ICON_GOBLET, ICON_GOBLET, ICON_GOBLET}, new int[0], id, PROBABILITY_VERY_LOW); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
		id++; shopId = 48;
		p = new Prize(new int[]{ICON_GOBLET, ICON_BALLOON, ICON_RANDOM}, new int[]{ICON_ICE, ICON_SUN}, id, PROBABILITY_MEDIUM); for (int i=0;i<p.probability;i++) mPrizes.add(p); mShopItemMap.put(id, shopId);
	}
	
	/**
	 * Called by update when the reels stop: a triple combination reports challenge success 83, and
	 * any winner makes the prize available for handPrizeToSheep.
	 */
	private void grantPrice(){
		if (mWinner != null) {
			if (mWinner.iconCombination[0] == mWinner.iconCombination[1] && mWinner.iconCombination[1] == mWinner.iconCombination[2])
				mSprite.mScene.challengeController.addSuccess(83);
			
			mPrizeAvailable = true;
		}
	}
	
	/**
	 * True when a charged machine is idle, or when a finished spin's prize is waiting to be handed
	 * out.
	 */
	public boolean isUsable() {
		return (mCharges > 0 && mState == STATE_IDLE) || mPrizeAvailable;
	}
	
	/**
	 * One prize table entry; probability is its weight, used as the number of copies in mPrizes.
	 */
	private static class Prize {
		public int[] randomOptions;
		public int[] iconCombination;
		public int itemId;
		public float probability;
		public Prize(int[] c, int[] rO, int idx, int p) {
			iconCombination = c;
			randomOptions = rO;
			itemId = idx;
			probability = p;
		}
	}
	
	@Override
	public void releaseSound(AbstractAudioPlayer sound) {
		// not needed
	}
	
	
	@Override
	public void update(float dt) {
		if (mState!=STATE_IDLE || mPrize!=null) {
			if (mState == STATE_WAIT) {
				mTimeWaiting += dt;
				if (mTimeWaiting >= WAIT_DURATION) {	// set usable after waiting period
					mState = STATE_IDLE;
					mCrankHighlight.setVisible(true);
					startBorderAnimation();
				}
			} else {
				mTimeRunning -= dt;
				// A shop prize still set while idle is dropped once the timer is more than
				// TIME_PRIZE_IS_VALID below zero.
				if (mPrize != null && mState == STATE_IDLE && mTimeRunning < -TIME_PRIZE_IS_VALID) mPrize = null;
				if (mTimeRunning <= 0 && mState == STATE_RUNNING) {
					mState = STATE_IDLE;
					for (int i=0,n=mIconSprites.length;i<n;i++) {
						mIconSprites[i].setVisible(true);
						mReels[i].stopAllActions();
						mReels[i].setDisplayFrame(mFrameSupply.getSlotMachineReels()[i*4]);
						mReels[i].setColor(mIconColours[mIcons[i]][0], mIconColours[mIcons[i]][1], mIconColours[mIcons[i]][2]);
					}
					grantPrice();
				}
			}
		}
	}
	
	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mSprite.mScreenPosition;
	}

	
}
