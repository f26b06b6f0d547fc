package app.config;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCParticleSystemQuad;
import com.hg.android.cocos2d.CCSprite;

import java.util.ArrayList;

import app.actions.Sheep;
import app.actions.SheepBehavior;
import app.actions.WaterBehavior;
import app.cloud.ActorNode;
import app.cloud.AssetProvider;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.GameWorld;
import app.game.Locatable;
import app.player.PlayerSprite;

/**
 * Stage 0 tilts the can for 0.5 s. Stages 1–3 last 0.33 s each and may spawn a sheep. Stage 4
 * shrinks the can for 0.5 s, then finishes.
 */
public class WateringCanAction extends CCAction implements ActionEffect {

	private CCSprite sprite;
	private CCParticleSystemQuad particles;
	private GameWorld world;
	private boolean finished = false;
	private int stage = 0;
	private float angle = -10;
	private float elapsed = 0;
	private CGGeometry.CGPoint position = new CGGeometry.CGPoint();
	private float x;
	private float y;
	private AssetProvider owner;

	public WateringCanAction( GameWorld world, AssetProvider owner, float x, float y ) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.owner = owner;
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
		
		// Reset so a reused action starts again from the tilt.
		stage = 0;
		finished = false;
		elapsed = 0.0f;
		
		sprite = CCSprite.spriteWithSpriteFrame( owner.getWateringCanFrame() );
		sprite.setScale( 0.5f );
		angle = -10;
		sprite.setRotation( -10 );
		world.addChild( sprite, -Math.round( y ) );

		
		SoundManager.getInstance().playRandom( SoundManager.wateringCanSounds, false, this, 1, 0, 90 );
	}
	
	@Override
	public void step( float dt ) {
		
		if ( finished ) return;
		
		if ( sprite.visible() ) {
			world.projection.toScreen( x, y, position );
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
					// Counter-rotating and scaling by 1/0.5 = 2 cancel the can's own tilt and
					// scale on the spray.
					particles.setRotation( -sprite.rotation() );
					sprite.addChild( particles, 1 );
					particles.setPositionType( CCParticleSystem.tCCPositionType.kCCPositionTypeGrouped );
					// With its own update removed, the spray only advances in stages 1–3 through
					// update(dt).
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
					
					// findFreeSpot writes into position, which the next step overwrites. The stage
					// advances either way, so at most three sheep spawn.
					if ( world.getSpawnArea().findFreeSpot( x, y, 75, position ) ) {
						float grassX = position.x;
						float grassY = position.y;
						// spawn when a free spot was found
						Sheep sheep = new Sheep( world );
						SheepBehavior behavior = new WaterBehavior( sheep );
						world.stats.increment( 4 );
						world.incrementAchievement( "ACHIEVEMENT_ID_PLACEHOLDER", 1 );
						sheep.init( grassX, grassY, behavior );
						// New sheep hold for 1 to 6 seconds.
						behavior.onHold( 1 + world.random.nextFloat() * 5 );
						world.addEntity( sheep );
					}
					stage++;
					elapsed = 0;
				}

				// These effects repeat every frame for the whole watering phase.
				ArrayList< Locatable > targets = world.grid.findNear( x, y, 75, 1, 1 );
				int count = targets.size();
				for ( int i = 0; i < count; i++ ) {
					Locatable target = targets.get( i );
					if ( target instanceof Sheep ) {
						( (Sheep) target ).behavior.onHold( dt * 5 );
					}
					else if ( target instanceof ActorNode ) {
						( (ActorNode) target ).onContact( 0, true, 1, 0 );
					}
				}

				targets = world.grid.findNear( x, y, 75, 1, 0 );
				count = targets.size();
				for ( int i = 0; i < count; i++ ) {
					Locatable target = targets.get( i  );
					if ( target instanceof PlayerSprite ) {
						( (PlayerSprite) target ).onContact( 0, true, 1, -1 );
					}
				}
				break;
			}
			case 4: {
				
				if ( particles != null ) {
					particles.stopSystem();
					sprite.removeChild( particles, true );
					particles = null;
				}
				
				if ( sprite.visible() ) {
					if ( elapsed < 0.5f ) {
						// The scale falls linearly from 0.5 to 0; 0.25 s gives 0.25.
						sprite.setScale( 0.5f - elapsed * 0.5f / 0.5f );
					}
					else {
						sprite.setVisible( false );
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
		super.stop();
		finished = true;
	}

	@Override
	public void onEvent( Effect type ) {}
}
