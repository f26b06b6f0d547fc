/*
 * Models a cake prop that one grown sheep can hide inside, and that later bursts open to release
 * it. setSheep hides a sheep and starts a countdown, and update drives a state machine: hiding,
 * then surprise, then two animation waits, then edible. The surprise comes when the countdown
 * ends, when the cake is tapped, or when consume is called during hiding. Each surprise raises
 * affection of nearby sheep and plays sounds. Once edible, consume shrinks the food supply and
 * swaps bite frames. Rain and lightning hide and restore a candle flame sprite, and save and load
 * keep only the countdown and state.
 */
package com.hg.cloudsandsheep.objects.props;

import android.util.FloatMath;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase.CCEaseElasticOut;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SurpriseCakeProp extends EdibleProp {

	private final static float SHEEP_HIDING_TIME	= 60.0f;
	private final static float EYEBLINK_MAX_DELAY	= 5.0f;
	private final static float SEARCH_RADIUS		= 100.0f;
	private final static int MAX_SEARCH_RANGE = 2;
	public final static int DEPTH_OFFSET = -10;
	
	/**
	 * Only expelSheep, the update animation checks and the release paths move past hiding; EDIBLE
	 * is the only state in which consume lowers the food supply.
	 */
	private static final int STATE_NOT_INITIALIZED = -1;
	private static final int STATE_SHEEP_HIDING = 1;
	private static final int STATE_SURPRISE_SHEEP = 2;
	private static final int STATE_WAIT_FOR_ANIMATION_1 = 3;
	private static final int STATE_WAIT_FOR_ANIMATION_2 = 4;
	private static final int STATE_EDIBLE = 5;
	
	/**
	 * Blink and look share this tag, so update can see that either eye animation is still running
	 * by one lookup.
	 */
	private static final int TAG_EYE_ANIMATION = 1337;
	private static final int TAG_SURPRISE_ANIMATION_1 = 451;
	private static final int TAG_SURPRISE_ANIMATION_2 = 453;
	/**
	 * Starts uninitialized, so createSurpriseCake builds top, eyes and flame only for a fresh
	 * cake, not one whose state was loaded by read.
	 */
	private int mCakeState = STATE_NOT_INITIALIZED;

    /**
     * Delay before the next eye animation may start; it counts down every update, even while an
     * animation plays.
     */
    private float mEyeAnimationTimer = 0;

    private Sheep mSheep = null;
	/**
	 * Hiding countdown in update delta units, set to SHEEP_HIDING_TIME by setSheep and zeroed by
	 * expelSheep.
	 */
	private float mTimer = 0f;

	private CCSprite mCakeBack;
	private CCSprite mCakeTop;
	private CCAnimate mEyeLookAnimation;
	private CCAnimate mEyeBlinkAnimation;
	private CCSprite mEyes;

	private CCSprite mSheepBody;
	private CCSprite mSheepHead;
	private CCSprite mSheepEyes;
	/**
	 * Flame sprite
	 */
	private CCSprite mFlame = null;
	
	/**
	 * Accumulated rain time
	 */
	private float mWater = 0;

	private ItemGraphics mFrameSupply;
	
	public SurpriseCakeProp( ItemGraphics frameSupply, PropSprite propSprite, float foodSupply ) {
		super( propSprite, foodSupply, frameSupply.getSurpriseCakeBites() );
		mFrameSupply = frameSupply;
		setDefaultFrame( mFrameSupply.getSurpriseCakeFront() );
	}

	@Override
	public void onSpawn() {
		// With a loaded EDIBLE state, consume(0) removes no food but picks the bite frame for the
		// stored supply; in any other state it does nothing.
		super.onSpawn();
		createSurpriseCake();
		consume( 0 );
	}
	
	private void createSurpriseCake() {
		mSprite.setFixedContentSize( 50, 50 );
		mSprite.setDisplayFrame( mDefaultFrame );
		mSprite.mRadius = 50.0f;
		// The fifth bite frame serves as the shadow shape, so the bites array needs at least five
		// entries.
		mSprite.addShadow( mFrameSupply.getSurpriseCakeBites()[4], 0.5f, 0.025f, 0 );
		mSprite.mScreenOffsetY = -5;
		// Background
		mCakeBack = CCSprite.spriteWithSpriteFrame( mFrameSupply.getSurpriseCakeBack() );
		mCakeBack.setAnchorPoint( 0.0f, 0.0f );
		mCakeBack.setPosition( 0, 0 );
		// Z-order layers: back at -1, top at 20, flame at 21, eyes at 33, so eyes draw above the
		// flame and the top.
		mSprite.addChild( mCakeBack, -1 );
		if (mCakeState == STATE_NOT_INITIALIZED) {
			// Cake top
			mCakeTop = CCSprite.spriteWithSpriteFrame( mFrameSupply.getSurpriseCakeTop() );
			mCakeTop.setAnchorPoint( 0.0f, 0.0f );
			mSprite.addChild( mCakeTop, 20 );
			// Eyes
			mEyes = CCSprite.spriteWithSpriteFrame( mFrameSupply.getSurpriseCakeEyes() );
			mEyes.setAnchorPoint( 0.0f, 0.0f );
			mEyes.setPosition( 0,0 );
			mSprite.addChild( mEyes, 33 );
			// Initialize eye animations: blinking and looking
			mEyeBlinkAnimation = CCAnimate.actionWithAnimation( CCAnimate.class, mFrameSupply.getSurpriseCakeEyeBlinkAnimation(), false );
			mEyeBlinkAnimation.setTag( TAG_EYE_ANIMATION );
			mEyeLookAnimation = CCAnimate.actionWithAnimation( CCAnimate.class, mFrameSupply.getSurpriseCakeEyeLookAnimation(), false );
			mEyeLookAnimation.setTag( TAG_EYE_ANIMATION );
			// Create flame
			createFlame();			
		}
	}
	
	public boolean setSheep( final Sheep sheep ) {
		boolean hasChanged = false;
		// Baby sheep are refused, and a new sheep is refused while one is already hidden; both
		// cases return false.
		if (sheep==null || !sheep.isBaby()) {
			if (  mSheep == null && sheep!=null ) {
				mSheep = sheep;
				mSheep.triggerItemSurpriseCake();
				mCakeState = STATE_SHEEP_HIDING;
				// The sheep leaves the scene without cleanup, so it can be re-added on release
				// with its own actions intact.
				mSheep.removeFromParentAndCleanup( false );
				mTimer = SHEEP_HIDING_TIME;
				// Updates are scheduled here, so the countdown and eye animation run only after a
				// sheep has hidden.
				mSprite.scheduleUpdate();
				hasChanged = true;
			} else if ( sheep == null && mSheep != null ) {
				mSheep.getWorldPosition().set(
						mSprite.mWorldPosition.x, 
						mSprite.mWorldPosition.y+1 );							
				// Z-order is the negated rounded world y, e.g. y 120.4 gives z -120, so sheep
				// lower on screen draw in front.
				mSprite.mScene.addChild( mSheep, -Math.round( mSheep.getWorldPosition().y ) );
				mSheep.forcePositionUpdate();
				// Direction 1 gets a negative x scale, mirroring the sheep while matching the
				// cake's size.
				if (mSheep.getDirection() == 1) {
					mSheep.setScaleX( -mSprite.scale() );
				} else {
					mSheep.setScaleX( mSprite.scale() );
				}
				mSheep.setScaleY( mSprite.scale() );
				mSheep.triggerItemSurpriseCakeEnd();
				mSheep = null;
				hasChanged = true;
			}			
		}
		return hasChanged;
	}
	
	public Sheep getSheep() {
		return mSheep;
	}
	
	public boolean isEdible() {
		return mSheep == null;
	}
	
	@Override
	public boolean update( float delta ) {
		// Run the eye animation
		if (mEyes != null && mEyes.getActionByTag( TAG_EYE_ANIMATION ) == null ) {
			// Example: nextFloat 0.5 gives 0.5 * 5 + 0.26 = 2.76 before the next pick; the delay
			// always lies in [0.26, 5.26).
			if (mEyeAnimationTimer <= 0) {
				if ( mSprite.mScene.random.nextBoolean() ) { // 50:50 chance for blinking or looking
					mEyes.runAction( mEyeBlinkAnimation );
				} else {
					mEyes.runAction( mEyeLookAnimation );
				}
				mEyeAnimationTimer = mSprite.mScene.random.nextFloat() * EYEBLINK_MAX_DELAY + 0.26f;
			} 
		}
		mEyeAnimationTimer -= delta;
		if (mCakeState == STATE_WAIT_FOR_ANIMATION_1) {
			// Waits for the tagged pop-up head animation from expelSheep to finish before the jump
			// step.
			if (mSheepHead != null && mSheepHead.getActionByTag( TAG_SURPRISE_ANIMATION_1 ) == null){
				// Pop-up animation finished
				startJumpAnimation();
				mCakeState = STATE_WAIT_FOR_ANIMATION_2;
				// Returns true when a surprise or jump step begins and false otherwise, including
				// when the sheep is released.
				return true;
			}			
		} else if (mCakeState == STATE_WAIT_FOR_ANIMATION_2) {
			if (mSheepHead != null && mSheepHead.getActionByTag( TAG_SURPRISE_ANIMATION_2 ) == null){
				// Jump animation finished
				removeSheepSprites();
				// Releasing puts the sheep back in the scene at the cake's position and clears
				// mSheep, so isEdible becomes true.
				setSheep( null );
				mCakeState = STATE_EDIBLE;
				return false;
			}
		} else {
			// No animation, regular behaviour
			if (mSheep != null) {
				// Reached after consume moved a hiding cake to SURPRISE_SHEEP, so the surprise
				// fires on the next update.
				if (mCakeState == STATE_SURPRISE_SHEEP) {
					surprise();
					expelSheep();
					return true;
				} else if (mTimer>0) {
					mTimer -= delta;
					if (mTimer<=0){
						surprise();
						expelSheep();
						return true;
					}
				}				
			}
		}
		return false;
	}

	private void removeSheepSprites() {
		if (mSheepBody !=null) {
			// The eyes sprite is a child of the head, so removing the head removes it too, leaving
			// only the field to clear.
			mSheepBody.removeFromParentAndCleanup( true );
		}
		if (mSheepHead !=null) {
			mSheepHead.removeFromParentAndCleanup( true );
		}
		mSheepEyes = null;		
	}

	private void startJumpAnimation() {
			// Replaces the pop-up frames with the jump frames and a new eyes sprite chosen by
			// getGender, value 2 giving the female-named frame.
			if (mSheep.isBlack()){
				mSheepBody.setDisplayFrame( mFrameSupply.getSurpriseCakeSheepBodyBlack() );
			} else {
				mSheepBody.setDisplayFrame( mFrameSupply.getSurpriseCakeSheepBody() );
			}
			mSheepHead.setDisplayFrame( mFrameSupply.getSurpriseCakeSheepHead() );
			if (mSheepEyes != null) {
				this.mSheepEyes.removeFromParentAndCleanup( true );
			}
			if (mSheep.getGender() == 2) {
				mSheepEyes = CCSprite.spriteWithSpriteFrame( mFrameSupply.getSurpriseCakeSheepEyesFemale() );
			} else {
				mSheepEyes = CCSprite.spriteWithSpriteFrame( mFrameSupply.getSurpriseCakeSheepEyesMale() );
			}
			// The 0.25 s delay carries the tag update polls, so it sets the length of the jump
			// stage before the sheep is released.
			CCDelayTime wait = CCDelayTime.actionWithDuration( CCDelayTime.class, 0.25f );
			wait.setTag( TAG_SURPRISE_ANIMATION_2 );
			mSheepHead.runAction( wait );
			mSheepHead.setPosition( 33.5f, 13f );
			mSheepEyes.setPosition( 35f, 35f );
			mSheepHead.addChild( mSheepEyes );

	}

	@Override
	public int getType() {
		return 23;
	}

	
	@Override
	public void write( DataOutputStream out ) throws IOException {
        // Field order here must match read: parent data, then the timer float, then the state int.
        super.write( out );
        out.writeFloat( this.mTimer );
        out.writeInt( this.mCakeState );		
	}

	
	@Override
	public void read( DataInputStream in ) throws IOException {
        super.read( in );
        this.mTimer = in.readFloat();
        this.mCakeState = in.readInt();
        // write stores only the timer and state, not the hidden sheep. A saved hiding, surprise
        // or animation state therefore loads as a plain edible cake.
        if ( mCakeState >= STATE_SHEEP_HIDING && mCakeState <= STATE_WAIT_FOR_ANIMATION_2 ) {
        	mCakeState = STATE_EDIBLE;
        }
	}

	@Override
	public void strikeByTornado() {
        // Leaves the cake edible before the parent tornado handling runs.
        if ( mSheep != null ) {
        	mSheep.cakeEmergencyExit();
            removeSheepSprites();
            setSheep( null );
            mCakeState = STATE_EDIBLE;
        }
            
        super.strikeByTornado();
	}
	
	public void emergencyReleaseSheep (){
        // Unlike strikeByTornado, this does not remove the surprise sprites.
        if ( mSheep != null ) {
        	mSheep.cakeEmergencyExit();
            setSheep( null );
            mCakeState = STATE_EDIBLE;
        }		
	}
	
	/**
	 * Decrease food supply with constant rate
	 */
	@Override
	public void consume( float delta ) {
		// Eating from a cake during hiding turns it to SURPRISE_SHEEP, and update then runs the
		// surprise.
		if ( mCakeState == STATE_SHEEP_HIDING ) {
			mCakeState = STATE_SURPRISE_SHEEP;
		}
		
		if ( mCakeState == STATE_EDIBLE && mFoodSupply > 0 ) {
			// Supply drops 20 per unit of delta, e.g. delta 0.5 removes 10.
			mFoodSupply -= delta * 20.0f;
	        if ( mEatenFrames != null && mEatenFrames.length > 0 ) {
	            // Index grows with remaining food. With 5 frames and a start of 100: supply 90
	            // gives floor(5.4) = 5, no frame; 80 gives 4; 30 gives 1.
	            int frameId = (int) FloatMath.floor( ( mEatenFrames.length + 1 ) * mFoodSupply / mStartFoodSupply );
	            
	            if ( frameId < mEatenFrames.length ) {
	            	if ( mCakeBack != null ) {
	            		// The back layer goes at the first bite, since the bite frames replace the
	            		// whole cake image.
	            		mSprite.removeChild( mCakeBack, true );
	            		mCakeBack = null;
	            	}
	            	// Comparing frames skips the display, shadow and scale refresh when the index
	            	// has not changed.
	            	if ( mSprite.mSpriteFrame != mEatenFrames[frameId] ) {
	            		mSprite.mSpriteFrame = mEatenFrames[frameId];
	            		mSprite.setDisplayFrame( mEatenFrames[frameId] );
	                    mSprite.addShadow();
						mSprite.forcePositionUpdate();
	            		mSprite.scaleUpdate();
	            	}
	            }
	        }
	        // At 10 or less the supply is zeroed and the cake removed, so a small remainder is
	        // never left uneaten.
	        if ( mFoodSupply <= 10.0f ) {
	        	mFoodSupply = 0;
	        	dieAndShrink();
	        }

		}
	}

	
	/**
	 * Expel the sheep.
	 */
	public void expelSheep() {
		mTimer = 0f;
		if (mCakeTop != null) {
			CCActionInterval popupCake = CCAnimate.actionWithAnimation( CCAnimate.class, mFrameSupply.getSurpriseCakeTopAnimation(), false );
			CCHide hide = CCHide.action( CCHide.class );
			// The top plays its burst animation, then hides itself but stays attached.
			mCakeTop.runAction( CCSequence.actionOne( popupCake, hide ) );
		}
		if (mEyes != null) {
			mEyes.stopAllActions();
			// Eyes and flame are removed for good; update then skips the eye logic because mEyes
			// is null.
			mSprite.removeChild( mEyes, true );
			mEyes = null;
			mEyeBlinkAnimation = null;
			mEyeLookAnimation = null;
			mEyeAnimationTimer = 0f;
		}
		if ( mFlame != null ) {
			mFlame.stopAllActions();
			mSprite.removeChild( mFlame, true );
			mFlame = null;
		}
		if (mSheep.isBlack()){
			mSheepBody = CCSprite.spriteWithSpriteFrame( mFrameSupply.getPartyHornSheepBodyBlack() );
		} else {
			mSheepBody = CCSprite.spriteWithSpriteFrame( mFrameSupply.getPartyHornSheepBody() );
		}
		mSheepBody.setAnchorPoint( 0.0f, 0.0f );
		mSheepBody.setPosition( 0, -10.0f );
		// The body is a child of the back layer, so it draws behind the top and head; this needs
		// mCakeBack still attached.
		mCakeBack.addChild( mSheepBody );
		mSheepHead = CCSprite.spriteWithSpriteFrame( mFrameSupply.getPartyHornHead() );
		CCAnimate popupSheepAnim = CCAnimate.actionWithAnimation( CCAnimate.class, mFrameSupply.getPartyHornHeadAnimation(), false );
		// Update's first wait polls for this tag on the head.
		popupSheepAnim.setTag( TAG_SURPRISE_ANIMATION_1 );
		mSheepHead.runAction( popupSheepAnim );
		mSheepHead.setAnchorPoint( 0.0f, 0.0f );
		mSheepHead.setPosition( 25, 15  );
		mSprite.addChild( mSheepHead );
		
		CCSprite[] toAnimate = new CCSprite[]{ mSheepBody, mSheepHead };
		for (CCSprite sprite: toAnimate) {
			// Specific order here: Body, Head
			CCEaseElasticOut popUpSheep = CCEaseElasticOut.actionWithAction( CCEaseElasticOut.class, 
					CCMoveBy.actionWithDuration( CCMoveBy.class, 0.5f, 0, 10.0f ) );
			sprite.runAction( popUpSheep );
		}
		// Only getGender value 2 adds the animated pop-up eyes; other sheep show no eyes until the
		// jump stage.
		if (mSheep.getGender() == 2) {
			mSheepEyes = CCSprite.spriteWithSpriteFrame( mFrameSupply.getPartyHornEyes() );
			CCAnimate popupSheepAnimEyes = CCAnimate.actionWithAnimation( CCAnimate.class, mFrameSupply.getPartyHornEyeAnimation(), false );
			mSheepEyes.runAction( popupSheepAnimEyes );
			mSheepEyes.setAnchorPoint( 0.0f, 0.0f );
			mSheepEyes.setPosition( -25.5f, -5.5f  );
			mSheepHead.addChild( mSheepEyes );			
		}
		// Set last, after all sprites exist, because update's next step reads mSheepHead.
		mCakeState = STATE_WAIT_FOR_ANIMATION_1;
	}
	
	/**
	 * Surprise all sheep within a radius of 100 around the hidden sheep
	 */
	private void surprise() {
		final int minChunkOffset = 0;
		// Chunk offsets 0 to 2 on both sides of the hidden sheep's x are scanned, offset 0 only
		// once.
		final int maxChunkOffset = 2;

		// Squared distances are compared, avoiding a square root. Example: dx 60, dy 70 gives 8500
		// < 10000, inside; dx 80, dy 70 gives 11300, outside.
		float searchRadius = SEARCH_RADIUS*SEARCH_RADIUS;
		ArrayList<Sheep> sheepList = new ArrayList<Sheep>();
		float myX = mSheep.getWorldPosition().x;
		float myY = mSheep.getWorldPosition().y;
		for (int dX = minChunkOffset ; dX<=maxChunkOffset ; ++dX) {
			// offset X>=0
			@SuppressWarnings("unchecked")
			ArrayList<ICollisionObject> chunkBT = (ArrayList<ICollisionObject>) mSprite.mScene.collisionCheckerGround.getChunkFor( myX, dX ).get( 0 );
			@SuppressWarnings("unchecked")
			ArrayList<ICollisionObject> chunkTP = (ArrayList<ICollisionObject>) mSprite.mScene.collisionCheckerGround.getChunkFor( myX, -dX ).get( 0 );
			for (int i = 0, imax = chunkBT.size(); i < imax; i++) {
				if ( checkValidity( chunkBT.get( i ) ) ) {
					CGPoint pos = chunkBT.get( i ).getWorldPosition();
					float diffX = (pos.x-myX);
					float diffY = (pos.y-myY);
					float dist = diffX*diffX+diffY*diffY;
					if ( dist<searchRadius ){
						// The contains check stops a sheep found in more than one chunk from being
						// counted twice.
						if ( !sheepList.contains( (Sheep) chunkBT.get( i ) ) ) {
							sheepList.add( (Sheep) chunkBT.get( i ) );
						}						
					}
				}
			}
			if (dX>0){
				// offset X<0
				for (int i = 0, imax = chunkTP.size(); i < imax; i++) {
					if ( checkValidity( chunkTP.get( i ) ) ) {
						CGPoint pos = chunkTP.get( i ).getWorldPosition();
						float diffX = (pos.x-myX);
						float diffY = (pos.y-myY);
						float dist = diffX*diffX+diffY*diffY;
						if ( dist<searchRadius	){
							if ( !sheepList.contains( (Sheep) chunkTP.get( i ) ) ){
								sheepList.add( (Sheep) chunkTP.get( i ) );
							}						
						}
					}
				}
			}
		}
		
		int priority = Sounds.getInstance().calculatePriority( mSprite, 60 );
		Sounds.getInstance().playSoundRandom( Sounds.LIST_SURPRISE_CAKE_EXPLODE, false, mSprite, 1.0f, 0, priority );
		Sounds.getInstance().playSoundRandom( Sounds.LIST_PARTY_HORN, false, mSprite, 1.0f, 0, priority );
		// The cake-level success is counted once, and the per-sheep success once for each sheep
		// reached.
		mSprite.mScene.challengeController.addSuccess( 87 );
		for (int i = 0, imax = sheepList.size(); i < imax; i++) {
			sheepList.get( i ).changeAffection( 10f, 12 );
			mSprite.mScene.challengeController.addSuccess( 84 );
		}
	}

	/**
	 * Check if provided collision object is a sheep other than the hidden one
	 */
	private boolean checkValidity( ICollisionObject collisionObject ) {
		// Excludes the hidden sheep itself and any non-sheep collision object.
		return collisionObject instanceof Sheep && collisionObject!=mSheep;
	}		

	private void createFlame() {
		mFlame = CCSprite.spriteWithSpriteFrame( mFrameSupply.getCakeFlame() );
		// The flame animation repeats forever until expelSheep stops and removes it.
		CCAction.CCRepeatForever anim = CCAction.CCRepeatForever.actionWithAction( CCAction.CCRepeatForever.class, 
										CCActionInterval.CCAnimate.actionWithAnimation( CCActionInterval.CCAnimate.class, mFrameSupply.getCakeflameAnimation() ) );
		mFlame.setPosition( 82f, 50f );
		mSprite.addChild( mFlame, 21 );
		mFlame.runAction( anim );
	}
	
	@Override
	public void strikeByLightning( int flashID, int flashCharge, int lightningGenerator) {
		if ( mFlame != null ) {
			// Lightning shows a flame that rain has hidden and resets the accumulated water, so
			// rain must add up again to hide it.
			if ( !mFlame.visible() ){
				mFlame.setVisible( true );
			}
			mWater = 0;
		}
	}

	@Override
	public void rain( float timeToRain ) {
		// Negative amounts are ignored. Example: two calls of 0.6 reach 1.2 and hide the flame;
		// one call of 1.0 does not.
		if (timeToRain >= 0){
			mWater += timeToRain;
		}
		if ( mFlame != null && mWater > 1.0f ){
			mFlame.setVisible( false );
		}
	}

	@Override
	public boolean getBenefitsFromLightning() {
		// True only while a flame exists but is hidden, i.e. after rain and before lightning
		// relights it.
		return ( mFlame != null && !mFlame.visible() );
	}
	
	@Override
	public boolean onTouchTap( float x, float y ) {
		super.onTouchTap( x, y );
		// Tap the cake to surprise
		if ( mCakeState == STATE_SHEEP_HIDING ) {
			surprise();
			expelSheep();
		}
		return false;
	}
	
	public boolean isActive() {
		// True only while the pop-up or jump animation is being waited on.
		return ( mCakeState == STATE_WAIT_FOR_ANIMATION_1 || mCakeState == STATE_WAIT_FOR_ANIMATION_2  );
	}
}
