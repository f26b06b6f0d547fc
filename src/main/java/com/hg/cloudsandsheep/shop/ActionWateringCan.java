/*
 * Plays a watering can above a fixed world point as a cocos2d action driven by the stage counter.
 * startWithTarget resets the state, adds the can and starts a sound, and must come before step;
 * step keeps the can on the camera, tilts it, then during the pouring stages advances the
 * particles by hand, waters nearby props, items and sheep and may spawn puddles, and finally
 * removes the particles and shrinks the can away. position is shared: the sound's screen point and
 * scratch output for makeBestPropPoint.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCParticleSystemQuad;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.PuddleProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.ArrayList;

/**
 * Stage 0 tilts the can for 0.5 s. Stages 1–3 last 0.33 s each and may leave a puddle. Stage 4
 * shrinks the can for 0.5 s, then finishes.
 */
public class ActionWateringCan extends CCAction implements ISoundObject {

	private CCSprite sprite;
	private CCParticleSystemQuad particles;
	private PastureScene world;
	private boolean finished = false;
	private int stage = 0;
	private float angle = -10;
	private float elapsed = 0;
	private CGGeometry.CGPoint position = new CGGeometry.CGPoint();
	private float x;
	private float y;
	private ItemGraphics owner;

	public ActionWateringCan( PastureScene world, ItemGraphics owner, float x, float y ) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.owner = owner;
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
		
		// Resetting here lets the same action be started again.
		stage = 0;
		finished = false;
		elapsed = 0.0f;
		
		sprite = CCSprite.spriteWithSpriteFrame( owner.getWateringCan() );
		sprite.setScale( 0.5f );
		angle = -10;
		sprite.setRotation( -10 );
		world.addChild( sprite, -Math.round( y ) );

		
		Sounds.getInstance().playSoundRandom( Sounds.LIST_WATERING_CAN, false, this, 1, 0, 90 );
	}
	
	@Override
	public void step( float dt ) {
		
		if ( finished ) return;
		
		// The can is re-placed each step from the camera, 30 right of and 45 above the point, so
		// it follows scrolling.
		if ( sprite.visible() ) {
			world.camera.worldToScene( x, y, position );
			sprite.setPosition( position.x + 30, position.y + 45 );
		}

		elapsed += dt;
		
		switch ( stage ) {

			case 0: {
				/*
				 * Tilt the can over half a second, then start the particles.
				 */
				angle = -10 + ( elapsed / 0.5f ) * -65;
				sprite.setRotation( angle );
				
				if ( elapsed > 0.5f ) {
					stage = 1;
					elapsed = 0.0f;
					
					particles = CCParticleSystem.particleWithFile(CCParticleSystemQuad.class, "particles_wateringcan.plist" );
					// As a child the system inherits the can's rotation and 0.5 scale; the negated
					// angle and the scale of 2 cancel them.
					particles.setRotation( -sprite.rotation() );
					sprite.addChild( particles, 1 );
					particles.setPositionType( CCParticleSystem.tCCPositionType.kCCPositionTypeGrouped );
					// With its own update off, the system moves only through the manual update
					// calls in stages 1 to 3.
					particles.unscheduleUpdate();
					particles.setScale( 1 / sprite.scale() );
				}
				break;
			}
			case 1:
			case 2:
			case 3: {
				if ( particles != null ) particles.update( dt );
				if ( elapsed > 0.33f ) {
					
					// makeBestPropPoint writes into position, which the next step overwrites. The
					// stage advances either way, so at most three puddles spawn.
					if ( world.getMapGenerator().makeBestPropPoint( x, y, 75, position ) ) {
						float grassX = position.x;
						float grassY = position.y;
						// spawn when a free spot was found
						PropSprite sheep = new PropSprite( world );
						ProtoProp behavior = new PuddleProp( sheep );
						world.incrementAchievement( "ACHIEVEMENT_ID_PLACEHOLDER", 1 );
						sheep.spawnAt( grassX, grassY, behavior );
						// New puddles hold 1 to 6 seconds of rain.
						behavior.rain( 1 + world.random.nextFloat() * 5 );
						world.addProp( sheep );
					}
					stage++;
					elapsed = 0;
				}

				ArrayList< ICollisionObject > targets = new ArrayList< ICollisionObject >(
						world.collisionCheckerGround.externalCollision( x, y, 75, 1, 1 ) );
				int count = targets.size();
				for ( int i = 0; i < count; i++ ) {
					ICollisionObject target = targets.get( i );
					// Each step adds dt times 5, so a full 0.33 s stage adds about 1.65 to a prop.
					if ( target instanceof PropSprite ) {
						( (PropSprite) target ).prop.rain( dt * 5 );
					}
					else if ( target instanceof ItemSprite ) {
						( (ItemSprite) target ).tickShadow( 0, true, 1, 0 );
					}
				}

				targets = new ArrayList< ICollisionObject >(
						world.collisionCheckerGround.externalCollision( x, y, 75, 1, 0 ) );
				count = targets.size();
				for ( int i = 0; i < count; i++ ) {
					ICollisionObject target = targets.get( i  );
					if ( target instanceof Sheep ) {
						( (Sheep) target ).tickShadow( 0, true, 1, -1 );
					}
				}
				break;
			}
			// The first step of stage 4 stops and detaches the particles; later steps find them
			// null.
			case 4: {
				
				if ( particles != null ) {
					particles.stopSystem();
					sprite.removeChild( particles, true );
					particles = null;
				}
				
				if ( sprite.visible() ) {
					if ( elapsed < 0.5f ) {
						// Scale goes from 0.5 down by elapsed, e.g. 0.25 at 0.25 s; stage 3 set
						// elapsed to 0, so the shrink starts fresh.
						sprite.setScale( 0.5f - elapsed * 0.5f / 0.5f );
					}
					else {
						sprite.setVisible( false );
						world.removeChild( sprite, true );
						stage++;
						finished = true;
					}
				}
				break;
			}
		}
	}

	@Override
	public void stop() {
		// Marking finished makes later step calls return at once.
		super.stop();
		finished = true;
	}

	@Override
	public void releaseSound( AbstractAudioPlayer type ) {}
}
