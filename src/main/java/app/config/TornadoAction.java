package app.config;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;

import java.util.ArrayList;

import app.cloud.ActorNode;
import app.cloud.AssetProvider;
import app.cloud.ResultListener;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.GameWorld;
import app.game.Locatable;
import app.player.PlayerSprite;

/**
 * A tick fires every 0.5 s. Ticks 1–5 each release one random target. Tick 6 releases the rest and
 * shrinks the sprite. Tick 7 removes it and finishes, about 3.5 s in total.
 */
public class TornadoAction extends CCAction implements ActionEffect {

	private GameWorld world;
	private CGGeometry.CGPoint position = new CGGeometry.CGPoint();
	private CCSprite tornadoSprite = null;
	private AssetProvider owner;
	private float x;
	private float y;
	private int frameCount = 0;
	private float elapsed = 0;
	private float phaseOffset = 0;
	private float swayOffset = 0;
	private float spriteHeight = 18.0f;
	ArrayList<ResultListener> targets = null;
	private boolean finished = false;

	public TornadoAction( GameWorld world, AssetProvider owner, float x, float y ) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.owner = owner;
	}
	
	private void collectTargets() {

		targets = new ArrayList<ResultListener>();
		
		// This local list shadows the field; matches go into the field through this.
		ArrayList<Locatable> targets = world.grid.findNear( x, y, 70, 1, 1 );
		int count = targets.size();
		for ( int i = 0; i < count; i++ ) {
			Locatable target = targets.get( i );
			if ( target instanceof ResultListener ) {
				this.targets.add( (ResultListener) target );
			}
		}
	}
	
	private void releaseTargets( boolean all ) {
		// An empty list is skipped because nextInt needs a positive bound.
		if ( targets.size() > 0 ) {
			if ( all ) {
				for ( int i = 0, l = targets.size(); i < l; i++ ) {
					targets.get( i ).onDone();
				}
				this.targets.clear();
			}
			else {
				int index = world.random.nextInt( targets.size() );
				ResultListener listener = targets.remove( index );
				listener.onDone();
			}
		}

		// Every release also lands players and actors within 70 of the centre, even when no target
		// was left.
		ArrayList<Locatable> targets = world.grid.findNear( x, y, 70, 1, 0 );
		int targetCount = targets.size();
		for ( int i = 0; i < targetCount; i++ ) {
			Locatable target = targets.get( i  );
			if ( target instanceof PlayerSprite ) {
				( (PlayerSprite) target ).onLanded();
			}
			if ( target instanceof ActorNode ) {
				( (ActorNode) target ).onLanded();
			}
		}
	}

	@Override
	public CGGeometry.CGPoint getPosition() { return null; }

	@Override
	public boolean isDone() {
		return finished;
	}

	@Override
	public void startWithTarget( NSObject aTarget ) {
		super.startWithTarget( aTarget );
		
		tornadoSprite = CCSprite.spriteWithSpriteFrameName( "tornado_01.png" );
		world.projection.toScreen( x, y, position );
		tornadoSprite.setPosition( position );
		tornadoSprite.setScale( 0 );
		tornadoSprite.setAnchorPoint( 0.5f, 0 );
		// depth grows from 0 at the top to 0.25 at the field height, so the scale ranges from 1.1
		// down to 0.85.
		float depth = y * 0.25f / world.getFieldHeight();
		float targetScale = ( 1.1f - depth );

		tornadoSprite.runAction( CCAction.CCRepeatForever.actionWithAction( CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation( 
			CCActionInterval.CCAnimate.class, owner.getTornadoAnimation(), false
		) ) );

		tornadoSprite.runAction( CCActionEase.CCEaseSineOut.actionWithAction( CCActionEase.CCEaseSineOut.class, 
			CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, 0.25f, targetScale * 1 ) ) );
		
		CCSprite shadow = CCSprite.spriteWithSpriteFrameName( "tornado_b01.png" );
		shadow.runAction( CCAction.CCRepeatForever.actionWithAction( CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation( 
			CCActionInterval.CCAnimate.class, owner.getTornadoBaseAnimation(), false
		) ) );
		shadow.setAnchorPoint( 0, 0 );
		shadow.setPosition( 5, -spriteHeight );
		tornadoSprite.addChild( shadow );
		
		// A negative y as z-order draws tornadoes further down the field behind those nearer the
		// top. Example: y 120 gives z -120.
		world.addChild( tornadoSprite, -Math.round( y ) );
		
		SoundManager.getInstance().playRandom( SoundManager.tornadoSounds, false, this, 1, 0, 90 );
		
		
	}
	
	@Override
	public void step( float dt ) {
		
		if ( finished ) return;
		
		elapsed += dt;
		final float cycleTime = 0.5f;

		// The sway spans ±35 world units with a period of π seconds. phaseOffset gains each cycle
		// what elapsed loses, so the sine stays continuous across wraps.
		swayOffset = 35f * (float) Math.sin( 2 * ( elapsed + phaseOffset ) );
		world.projection.toScreen( x + swayOffset, y, position );
		tornadoSprite.setPosition( position.x, position.y + spriteHeight / 2 );
		
		if ( elapsed > cycleTime ) {
			// advance state
			frameCount += 1;
			phaseOffset += cycleTime;
			// Subtracting keeps the overshoot past 0.5 s, so tick timing does not drift.
			elapsed -= cycleTime;

			switch ( frameCount ) {

				// Tick 1 also falls into the single release below.
				case 1: collectTargets(); // fall through
				case 2:
				case 3: 
				case 4:
				case 5: 
					releaseTargets( false );
				break;
				case 6: {

					releaseTargets( true );
					
					{

						tornadoSprite.runAction( CCActionEase.CCEaseSineOut.actionWithAction( CCActionEase.CCEaseSineOut.class, 
								CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, 0.5f, 0f ) ) );
					}

					break;
				}
				// Removal waits one full cycle, matching the 0.5 s shrink started on tick 6.
				case 7: { 
					tornadoSprite.removeFromParentAndCleanup( true );
					finished = true;
					break;
				}

			}
		}
	}

	@Override
	public void onEvent( Effect type ) {}
}
