/*
 * A one-shot item that, after a short tap, rolls a random outcome that may spawn a reward, then
 * shrinks away while spilling drops. The shots count comes from setShots or from saved state. It
 * shifts the roll toward the rewarding negative results and sets how many drops are spilled, and
 * it is the only value saved. onTouchBegan resets the drag, accumulateOffset flags long drags,
 * launch acts once, and tick animates the removal and finally detaches the node from the world.
 */
package app.cloud;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;

import app.actions.Sheep;
import app.actions.ShotEffect;
import app.config.Achievements;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.GameWorld;

public class Cannonball extends Actor implements ActionEffect {

	private CCSprite bodySprite;
	private CCSpriteFrame frame;

	/**
	 * Set once in launch and never cleared, so at most one roll is made and tick only animates
	 * after it.
	 */
	private boolean fired = false;
	private float offsetX = 0;
	private float offsetY = 0;

	private int shots;
	private AssetProvider factory;
	
	public Cannonball(AssetProvider factory) {
		this.factory = factory;
	}
	
	public void setShots(int shots) {
		this.shots = shots;
	}

	@Override
	public CGPoint getCenter() {
		return node.anchor;
	}

	@Override
	public short getKind() {		
		return 11;
	}

	@Override
	public void buildVisuals() {
		node.type = 1;
		node.solid = true;
		
		frame = factory.getCannonballFrame();
		bodySprite = CCSprite.spriteWithSpriteFrame(frame);
		node.setContentSize(bodySprite.contentSize().width, bodySprite.contentSize().height);
		
		bodySprite.setAnchorPoint(.5f, 0);
		bodySprite.setPosition(bodySprite.contentSize().width/2.0f, -2);
		node.addChild(bodySprite, 1);
		
		CCSprite shadowSprite = CCSprite.spriteWithSpriteFrame(frame);
		shadowSprite.setAnchorPoint(.5f,.5f);
		shadowSprite.setPosition(0, 1);
		shadowSprite.setOpacity(50);
		shadowSprite.setColor(0, 0, 0);

		node.shadowNode = CCNode.node(CCNode.class);		
		node.shadowNode.addChild(shadowSprite, 1);
		
		node.scheduleUpdate();
	}
	
	@Override
	public void accumulateOffset(float x, float y) {
		// Same 20 unit drag limit, checked as a squared length against 400; once it is exceeded
		// offsetX stays infinite until onTouchBegan resets it.
		if (Float.isInfinite(offsetX)) {
			return;
		}
		offsetX += x;
		offsetY += y;
		float squareMagnitude = offsetX*offsetX + offsetY*offsetY;
		if (squareMagnitude > 400) {
			offsetX = Float.POSITIVE_INFINITY;
		}
	}

	@Override
	public void launch() {
		if (Float.isInfinite(offsetX)) {
			return;
		}
		if (fired) {
			return;
		}
				
		GameWorld world = node.world;
				
		fired = true;
	
		SoundManager.getInstance().playRandom(SoundManager.unwrapGiftSounds, false, this, 1.0f, 0, 90);
		HapticLayer.c().f();
		world.camera.shaker.shake();
		
		// The outcome depends on a random roll shifted by the stored shots.
		// Outcomes that are not allowed leave the shots untouched.
		int luckNumber = world.random.nextInt(200) - shots;
		CGPoint p = node.location;
		Actor child = null;
		// The roll ranges from -shots to 199 - shots. With 0 shots every roll hits the default
		// return; with 3 shots only -3 to -1 can occur, each once in 200; only 10 or more shots
		// can reach every case.
		switch (luckNumber) {
			case -10:
				// Needs fewer than 100 coins and rule 18 unlocked; the second effect appears only
				// when at least 5 coins are held.
				if (world.coins.getCount() < 100 && Achievements.getCurrent().getRule(18).isUnlocked()) {
					world.spawnBurst(p.x,  p.y, 0, 4);
					world.effects.spawn(17, p.x, p.y, 20);
					if (world.coins.getCount() >= 5) {
						world.effects.spawn(22, p.x, p.y, 20);
					}
					break;
				} else {
					return;
				}
				
			case -9:
				// Spawns a Grazer only when rule 13 is unlocked and the world holds no item of
				// kind 7.
				if (Achievements.getCurrent().getRule(13).isUnlocked() && !world.hasItem((short) 7)) {
					child = new Grazer(world, world.context);	
					world.addActorAt(p.x, p.y, child);			
					break;
				} else {
					return;
				}

			case -8:				
			case -7:				
			case -6:
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTimeInMillis(System.currentTimeMillis());
				int year = cal.get(GregorianCalendar.YEAR);
				// Calendar MONTH is zero-based, so January reaches isHoliday as 0.
				int month = cal.get(GregorianCalendar.MONTH);
				int day = cal.get(GregorianCalendar.DAY_OF_MONTH);
				
				if (world.holidays.isHoliday(day, month, year)) {
					// On a holiday a LightBody takes the place of the ThrowableBody; both branches
					// refuse when item 15 or item 1 is already present.
					if (!Achievements.getCurrent().getRule(35).isUnlocked() || world.hasItem((short) 15) || world.hasItem((short) 1)) {
						return;
					}
					child = new LightBody(world.context);
					world.addActorAt(p.x, p.y, child);	
					break;
				} else {
					if (!Achievements.getCurrent().getRule(2).isUnlocked() || world.hasItem((short) 15) || world.hasItem((short) 1)) {
						return;
					}
					child = new ThrowableBody(world.context);
					world.addActorAt(p.x, p.y, child);	
					break;
				}
				
			case -5:				
			case -4:				
			case -3:				
			case -2:				
			case -1:
				// The widest outcome, five values, needs rule 8 unlocked and spawns a sheep driven
				// by a ShotEffect.
				if (!Achievements.getCurrent().getRule(8).isUnlocked()) {
					return;
				}
				Sheep shot = new Sheep(world);
				shot.init(p.x,  p.y, new ShotEffect(world.context, shot, 250));
				world.addActor(shot);
				world.counters.increment(10);
				break;
				
			case 0:
			default:
				return;
		}
		// An outcome uses up every shot, so tick spills no drops afterwards; the early returns
		// above keep the count for the drops.
		shots = 0;
		
		return;
	}

	@Override
	public boolean onTouchBegan(float x, float y) {
		offsetX = 0;
		offsetY = 0;
		return true;
	}

	@Override
	public void readState(DataInputStream input) throws IOException {
		shots = input.readInt();
	}

	@Override
	public void tick(float dt) {
		if (!fired) {
			return;
		}

		// Scale falls by 3 per second, so from a scale of 1 the item vanishes after about a third
		// of a second.
		node.setScale(node.scale() - dt*3);
		node.shadowNode.setScale(node.shadowNode.scaleX() - dt*3);
		
		// One drop per frame while shots remain, with a random x offset of -10 to 9 and a random
		// power of 5 to 24.
		if (shots > 0) {
			float dropX = node.location.x - 10 + node.world.random.nextInt(20);
			float powerX = node.world.random.nextInt(20) + 5;
			node.world.spawnDrop(dropX, node.location.y - 1, powerX);
			shots--;
		}		
		
		if (node.scale() <= 0) {
			node.setScale(0);
			node.shadowNode.setScale(0);
			
			// Any shots left when the scale reaches zero are spilled at once with a fixed power of
			// 10.
			while (shots > 0) {
				float dropX = node.location.x - 10 + node.world.random.nextInt(20);
				node.world.spawnDrop(dropX, node.location.y - 1, 10);
				shots--;
			}
			
			// The shadow is detached first, then the node leaves the world's list and the scene,
			// and its update is unscheduled so tick runs no more.
			node.shadowNode.removeFromParentAndCleanup(true);
			node.world.removeNode(node);
			node.removeFromParentAndCleanup(true);
			node.unscheduleUpdate();
		}
	}

	@Override
	public void writeState(DataOutputStream output) throws IOException {
		// Only shots is saved; fired is not.
		output.writeInt(shots);
	}

	@Override
	public void onEvent(Effect e) {
	}

}
