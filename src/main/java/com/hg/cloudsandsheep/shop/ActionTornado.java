/*
 * Plays a tornado at a fixed world point as a cocos2d action. startWithTarget builds the animated
 * funnel with a smoke child, grows it in and starts a sound; step, which needs the sprite it made,
 * sways the funnel and counts half-second ticks. Tick 1 gathers nearby props and items, ticks 1 to
 * 5 each blow one away at random, tick 6 blows away the rest and shrinks the funnel, and tick 7
 * removes it and reports done.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.ArrayList;

public class ActionTornado extends CCAction implements ISoundObject {

	private PastureScene world;
	private CGGeometry.CGPoint position = new CGGeometry.CGPoint();
	private CCSprite tornadoSprite = null;
	private ItemGraphics owner;
	private float x;
	private float y;
	private int frameCount = 0;
	private float elapsed = 0;
	private float phaseOffset = 0;
	private float swayOffset = 0;
	private float spriteHeight = 18.0f;
	/**
	 * Props and items gathered on tick 1 and not yet struck; null until collectTargets runs, which
	 * the tick order puts before any releaseTargets call.
	 */
	ArrayList<ICollisionObject> targets = null;
	private boolean finished = false;

	public ActionTornado( PastureScene world, ItemGraphics owner, float x, float y ) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.owner = owner;
	}
	
	private void collectTargets() {

		targets = new ArrayList<ICollisionObject>();
		
		// The local list shadows the field: only its PropSprite and ItemSprite entries are copied
		// into the fresh field list, so a second call would replace targets not yet struck.
		ArrayList<ICollisionObject> targets = world.collisionCheckerGround.externalCollision( x, y, 70, 1, 1 );
		int count = targets.size();
		for ( int i = 0; i < count; i++ ) {
			ICollisionObject target = targets.get( i );
			if ( target instanceof PropSprite || target instanceof ItemSprite ) {
				this.targets.add( target );
			}
		}
	}
	
	/**
	 * With all false, one random remaining target is struck and removed, so ticks 1 to 5 clear at
	 * most five; with all true every remaining one is struck and the list emptied.
	 */
	private void releaseTargets( boolean all ) {
		if ( targets.size() > 0 ) {
			if ( all ) {
				for ( int i = 0, l = targets.size(); i < l; i++ ) {
					strike( targets.get( i ) );
				}
				this.targets.clear();
			}
			else {
				int index = world.random.nextInt( targets.size() );
				ICollisionObject listener = targets.remove( index );
				strike( listener );
			}
		}

		// Every release also throws up sheep and items within 70 of the centre, even when no
		// target was left.
		ArrayList<ICollisionObject> targets = new ArrayList<ICollisionObject>(
				world.collisionCheckerGround.externalCollision( x, y, 70, 1, 0 ) );
		int targetCount = targets.size();
		for ( int i = 0; i < targetCount; i++ ) {
			ICollisionObject target = targets.get( i  );
			if ( target instanceof Sheep ) {
				( (Sheep) target ).startFall();
			}
			if ( target instanceof ItemSprite ) {
				( (ItemSprite) target ).strikeByTornado();
			}
		}
	}

	/** A prop or an item of the ground's layer 1 blown away. */
	private void strike( ICollisionObject target ) {
		if ( target instanceof PropSprite ) {
			( (PropSprite) target ).strikeByTornado();
		} else if ( target instanceof ItemSprite ) {
			( (ItemSprite) target ).strikeByTornado();
		}
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() { return position; }

	@Override
	public boolean isDone() {
		return finished;
	}

	@Override
	public void startWithTarget( NSObject aTarget ) {
		super.startWithTarget( aTarget );
		
		tornadoSprite = CCSprite.spriteWithSpriteFrameName( "tornado_01.png" );
		world.camera.worldToScene( x, y, position );
		tornadoSprite.setPosition( position );
		tornadoSprite.setScale( 0 );
		tornadoSprite.setAnchorPoint( 0.5f, 0 );
		// Scale falls linearly with depth: y = 0 gives 1.1, half the pasture height gives 0.975,
		// the full height 0.85; the funnel eases up to it from 0 over 0.25 s.
		float depth = y * 0.25f / world.getPastureHeight();
		float targetScale = ( 1.1f - depth );

		tornadoSprite.runAction( CCAction.CCRepeatForever.actionWithAction( CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation( 
			CCActionInterval.CCAnimate.class, owner.getTornado(), false
		) ) );

		tornadoSprite.runAction( CCActionEase.CCEaseSineOut.actionWithAction( CCActionEase.CCEaseSineOut.class, 
			CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, 0.25f, targetScale * 1 ) ) );
		
		CCSprite shadow = CCSprite.spriteWithSpriteFrameName( "tornado_b01.png" );
		shadow.runAction( CCAction.CCRepeatForever.actionWithAction( CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation( 
			CCActionInterval.CCAnimate.class, owner.getTornadoSmoke(), false
		) ) );
		shadow.setAnchorPoint( 0, 0 );
		// The smoke hangs spriteHeight below the funnel's bottom-centre anchor; step lifts the
		// funnel by half that.
		shadow.setPosition( 5, -spriteHeight );
		tornadoSprite.addChild( shadow );
		
		// Negative rounded y as z order draws points further up the pasture behind lower ones.
		world.addChild( tornadoSprite, -Math.round( y ) );
		
		Sounds.getInstance().playSoundRandom( Sounds.LIST_TORNADO, false, this, 1, 0, 90 );
		
		
	}
	
	@Override
	public void step( float dt ) {
		
		if ( finished ) return;
		
		elapsed += dt;
		final float cycleTime = 0.5f;

		// elapsed plus phaseOffset is the total time since start, so the sway stays continuous
		// across ticks: amplitude 35 world units, period π seconds.
		swayOffset = 35f * (float) Math.sin( 2 * ( elapsed + phaseOffset ) );
		world.camera.worldToScene( x + swayOffset, y, position );
		tornadoSprite.setPosition( position.x, position.y + spriteHeight / 2 );
		
		// Only one tick is taken per step even if dt spans several cycles; the surplus stays in
		// elapsed, e.g. elapsed 0.6 becomes 0.1.
		if ( elapsed > cycleTime ) {
			// advance state
			frameCount += 1;
			phaseOffset += cycleTime;
			elapsed -= cycleTime;

			switch ( frameCount ) {

				case 1: collectTargets(); // fall through
				case 2:
				case 3: 
				case 4:
				case 5: 
					releaseTargets( false );
				break;
				// At about 3 s the remaining targets go and the funnel shrinks to 0 over 0.5 s,
				// ending as tick 7 arrives.
				case 6: {

					releaseTargets( true );
					
					{

						tornadoSprite.runAction( CCActionEase.CCEaseSineOut.actionWithAction( CCActionEase.CCEaseSineOut.class, 
								CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, 0.5f, 0f ) ) );
					}

					break;
				}
				case 7: { 
					tornadoSprite.removeFromParentAndCleanup( true );
					finished = true;
					break;
				}

			}
		}
	}

	@Override
	public void releaseSound( AbstractAudioPlayer type ) {}
}
