/*
 * Puts a gift box on the pasture that opens when tapped without much dragging. onSpawn builds the
 * box and its shadow and schedules updates, the touch methods sum the drag to tell a tap from a
 * drag, and onTouchRelease plays unwrap feedback and makes one random roll that may turn the gift
 * into a sheep, an item or a cake. After that, update shrinks the gift, pays out mReward as happy
 * points and removes it from the scene. Only mReward is saved and loaded.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.objects.props.CakeProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * a gift that hands out a reward when it is tapped.
 */
public class Gift
	extends AbstractItem
	implements ISoundObject {

	/**
	 * frame supply.
	 */
	private ItemGraphics			mFrameSupply;
	
	/** the gift frame. */
	private CCSpriteFrame			mDefaultFrame;
	/** sprite for main. */
	private CCSprite					mMain;
	/** true while the opened gift shrinks away. */
	private boolean 					mIsShrinking 					=	false;

	/** horizontal drag. */
	private float 						mDragX 								=	0;
	/** vertical drag. */
	private float 						mDragY 								=	0;

	/** squared drag distance up to which a touch still counts as a tap. */
	private static final float 				TOUCH_TAP_TOLERANCE 	= 400;

	/**
	 * Number of happy points paid out while the opened gift shrinks; it also shifts the random
	 * roll in onTouchRelease and is set to zero when that roll produces something else instead.
	 */
	private int 							mReward;
	
	/**
	 * cstr.
	 * @param frameSupply frame supply.
	 */
	public Gift(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}
	
	public void setReward(int reward) {
		mReward = reward;
	}

	@Override
	public void onSpawn() {
		mSprite.mCollisionLayer = 1;
		mSprite.mSolid = true;
		mDefaultFrame = mFrameSupply.getGift();
		mMain = CCSprite.spriteWithSpriteFrame(mDefaultFrame);
		mSprite.setContentSize(mMain.contentSize().width, mMain.contentSize().height);
		mMain.setAnchorPoint(0.5f, 0);
		// The box is anchored at its bottom centre and placed at half the frame width, so it stays
		// centred in the content size set just above; a y of -2 lowers it slightly.
		mMain.setPosition(mMain.contentSize().width/2f, -2);
		mSprite.addChild(mMain, 1);
		
		
		// The shadow reuses the gift frame, tinted black at opacity 50 out of 255, under its own
		// node in mSprite.mShadow, which update later scales down and removes along with the
		// sprite.
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(mDefaultFrame);
		shadow.setAnchorPoint(0.5f, 0.5f);
		shadow.setPosition(0, 1);
		shadow.setOpacity(50);
		shadow.setColor(0, 0, 0);
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.addChild(shadow, 1);
		
		mSprite.scheduleUpdate();
	}

	@Override
	public boolean onTouchTap(float screenX, float screenY) {
		// A new touch clears the drag sum, including the infinity marker that an earlier drag may
		// have left.
		mDragX = 0;
		mDragY = 0;
		return true;
	}

	@Override
	public void onTouchDragBy(float dragDeltaX, float dragDeltaY) {
		if (Float.isInfinite(mDragX))
			return;
		mDragX += dragDeltaX;
		mDragY += dragDeltaY;
		// The tolerance is squared, so the radius is 20: a total drag of (12, 16) gives 400 and
		// still counts as a tap, while (15, 15) gives 450 and sets mDragX to infinity, which stops
		// further sums and makes the release do nothing.
		if (mDragX*mDragX + mDragY*mDragY > TOUCH_TAP_TOLERANCE) {
			mDragX = Float.POSITIVE_INFINITY;
		}
	}

	@Override
	public void onTouchRelease() {
		// mIsShrinking also keeps a second release from rolling again while the gift is already
		// shrinking.
		if (Float.isInfinite(mDragX) || mIsShrinking)
			return;

		PastureScene s = mSprite.mScene;
		mIsShrinking = true;
		Sounds.getInstance().playSoundRandom(Sounds.LIST_UNWRAP_GIFT, false, this, 1f, 0, 90);
		HapticLayer.getInstance().playDefaultButton();
		mSprite.mScene.notificationController.display.showGiftReceived();

		// nextInt(200) yields 0 to 199, so only a reward above zero can reach the negative cases.
		// With mReward 10 the range is -10 to 189 and each of the ten cases needs one exact roll;
		// with mReward 3 only cases -3 to -1 can be hit. Any other value, or a case whose checks
		// fail, leaves mReward to be paid out as happy points.
		int choice = s.random.nextInt(200) - mReward;
		float x= mSprite.mWorldPosition.x;
		float y= mSprite.mWorldPosition.y;
		switch(choice) {
			case -10:
			{
				//only produce a sheep if the flock isn't too big and
				//baby sheep are available.
				if(	s.sheepTracker.getFlockSize()< 100 &&
						ItemContainer.getInstance().getItemById(18)
						.isAvailable()) {
					//add a sheep.
					s.birthSheep(x, y, 0, 4);
					
					//message board.
					s.signManager.solveSign(17, x, y, 20);
					
					//solve another sign once the flock is big enough.
					if(s.sheepTracker.getFlockSize()>= 5)
						s.signManager.solveSign(22, x, y, 20);
					
					// Zeroing the reward makes the new sheep replace the happy points that update
					// would otherwise spawn; the item cases below do the same.
					mReward = 0;
				} 
			}
			break;
			case -9:
			{
				if(ItemContainer.getInstance().getItemById(13).isAvailable() 
						&& !s.itemSpriteExists((short) 7)){
					ItemGramophone g = new ItemGramophone(s, s.itemFrameSupply);
					s.spawnItem(x, y, g);
					mReward = 0;
				}
			}
			break;
			case -8:
			case -7:
			case -6:
			{
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTimeInMillis(System.currentTimeMillis());
				
				int year=cal.get(Calendar.YEAR);
				int month=cal.get(Calendar.MONTH);
				int day=cal.get(Calendar.DATE);
				// The date from the system clock decides between the soccer ball and the plain
				// ball, and both branches spawn nothing while a sprite of type 15 or 1 exists.
				if(s.levelControl.isEM2012(day, month, year)) {
					//football
					if(ItemContainer.getInstance().getItemById(35).isAvailable() 
							&& !s.itemSpriteExists((short) 15) && !s.itemSpriteExists((short) 1)){
						ItemBall b = new ItemBallSoccer(s.itemFrameSupply);
						s.spawnItem(x, y, b);
						mReward = 0;
					}
				} else {
					if(ItemContainer.getInstance().getItemById(2).isAvailable() 
							&& !s.itemSpriteExists((short) 15) && !s.itemSpriteExists((short) 1)){
						ItemBall b = new ItemBall(s.itemFrameSupply);
						s.spawnItem(x, y, b);
						mReward = 0;
					}
				}
			}
			break;
			case -5:
			case -4:
			case -3:
			case -2:
			case -1:
			{
				if(ItemContainer.getInstance().getItemById(8)
						.isAvailable()) {
					PropSprite p;
					ProtoProp prop;
					p= new PropSprite(s);
					prop= new CakeProp(s.itemFrameSupply, p,
							250.0f);
					p.spawnAt(x, y, prop);
					s.addProp(p);
					s.challengeController.addSuccess(10);
					
					mReward = 0;
				}
			}
			break;
		}
	}

	@Override
	public void update(float dt) {
		if (mIsShrinking) {
			// Scale drops by 3 per second, so from scale 1 the gift is gone after about a third of
			// a second. Each frame pays one happy point, with x moved by -10 to +9 and z from 5 to
			// 24.
			mSprite.setScale(mSprite.scale() - dt*3.0f);
			mSprite.mShadow.setScale(mSprite.mShadow.scale() - dt*3.0f);
			if (mReward > 0) {
				float x = mSprite.mWorldPosition.x - 10 + mSprite.mScene.random.nextInt(20);
				float z = 5 + mSprite.mScene.random.nextInt(20);
				mSprite.mScene.spawnHappyPointOnWorld(x, mSprite.mWorldPosition.y - 1, z);
				mReward--;
			}
			// Any reward still unpaid when the scale reaches zero is spawned at once at a fixed z
			// of 10. Then the shadow, the scene's pasture object entry and the sprite are removed,
			// and updates are stopped.
			if (mSprite.scale() <= 0.0f) {
				mSprite.setScale(0.0f);
				mSprite.mShadow.setScale(0.0f);
				while(mReward > 0) {
					float x = mSprite.mWorldPosition.x - 10 + mSprite.mScene.random.nextInt(20);
					mSprite.mScene.spawnHappyPointOnWorld(x, mSprite.mWorldPosition.y - 1, 10);
					mReward--;
				}
				//release the shadow
				mSprite.mShadow.removeFromParentAndCleanup(true);
				mSprite.mScene.removePastureObject(mSprite);
				mSprite.removeFromParentAndCleanup(true);
				mSprite.unscheduleUpdate();
			}
		}
	}
	
	@Override
	public void releaseSound(AbstractAudioPlayer sound) {
	}

	@Override
	public short getType() {
		return 11;
	}
	
	@Override
	public void write(DataOutputStream os) throws IOException {
		// Only the unpaid reward is saved, so read must consume exactly this one int.
		os.writeInt(mReward);
	}

	@Override
	public void read(DataInputStream is) throws IOException {
		mReward = is.readInt();
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mSprite.mScreenPosition;
	}
	
}
