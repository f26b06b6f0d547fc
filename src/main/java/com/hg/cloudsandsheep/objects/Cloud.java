/*
 * A draggable cloud sprite for the pasture scene's sky. It drifts with the wind, merges with
 * nearby clouds and splits when shaken; at larger size tiers it rains seedlings or strikes objects
 * below with lightning. Each frame, update runs a fixed order of steps: the merge with the target
 * onCollide picked, the recording of this frame's drag input, sound upkeep, tilt frames, the
 * current state's handler, then rain. The state number selects the handler (1 drifting, 2 dragged,
 * 3 grabbed after a tap), and touch callbacks move between states through setState. The fields
 * elapsedTime, triggerTime, bounceTime, timeoutTime and dropping form one shared schedule for rain
 * and lightning, and write and read keep the same fields in the same order.
 */
package com.hg.cloudsandsheep.objects;

import android.util.SparseArray;

import app.cloud.CircleBody;
import app.cloud.CloudField;
import app.cloud.ResultListener;
import app.effects.ScaledParticleSystem;
import app.actions.Seedling;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class Cloud extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject, ISoundObject
{
	public static float minMergeScale = 1.0F;
	public static float maxMergeScale = 1.0F;
	public static float defaultDragScale = 0.75F;
	public static float unusedScale;
	public static float gravityScale = 1.5F;
	/**
	 * Used only by split: a cloud always splits into at least minSplitPieces, and into up to
	 * maxSplitPieces once its level reaches maxSplitPieces.
	 */
	public static int minSplitCount = 2;
	public static int minSplitPieces = 2;
	public static int maxSplitPieces = 4;
	/**
	 * Compared with elapsedTime, so it acts as an age in seconds: younger clouds are skipped by
	 * onCollide and tryMerge.
	 */
	public static float minActiveHeight = 2.5F;
	/**
	 * Clamp, in units per second, on the horizontal speed smoothDrift adds when a drag is
	 * released.
	 */
	public static float maxDriftSpeed = 6000.0F;
	/** Clouds merge only below these levels: while one of them is dragged, or drifting idle. */
	public static int dragMergeLimit = 16;
	public static int idleMergeLimit = 4;
	/** The charge a struck object gets from a cloud's lightning (it passes on one less). */
	public static int strikeCharge = 2;
	
	public CCSprite shadow;
	CircleBody statusBar;
	/**
	 * Seconds since initWith, or the value restored by read; triggerTime, bounceTime, timeoutTime
	 * and effectStartTime are all on this clock.
	 */
	private float elapsedTime;
	/**
	 * Time the next rain or lightning episode starts; offsetForLevel puts it three seconds after
	 * triggerTime for tiers 8 and 16, which leaves a warning phase in updateBounce.
	 */
	private float bounceTime;
	private float triggerTime;
	/**
	 * True while an episode runs; timeoutTime then holds its end, or positive infinity until an
	 * end is chosen.
	 */
	private boolean dropping;
	private float timeoutTime;
	private float radius;
	private float radiusSq;
	public float velocityX;
	public float velocityY;
	private float accel;
	private float damping;
	private boolean eligible;
	/**
	 * Set on a cloud that was merged into another or released, so it neither merges nor accepts a
	 * tap until unlockMerge.
	 */
	private boolean absorbed;
	private HapticPlayer effect;
	public CGPoint position;
	public CGPoint screenPos;
	public CGPoint grabOrigin;
	private float holdTime;
	/**
	 * 1 drifting, 2 dragged, 3 grabbed; only setState and initWith assign it.
	 */
	private int state;
	/**
	 * Screen position at the moment of the tap; a dragged cloud's screen position is this plus
	 * dragPath.
	 */
	private CGPoint touchOffset;
	/**
	 * Drag input that updateDrag has not applied yet; it is zeroed after each application.
	 */
	private float dragX;
	private float dragY;
	/**
	 * Horizontal movement gathered for the tilt animation; updateSway clears it on each run.
	 */
	private float swayX;
	private CGPoint dragPath;
	/**
	 * Signed tilt step handed to tiltFrame; swayDir holds the phase that returns it to zero.
	 */
	private int swayCounter;
	private boolean dragging;
	private float cooldown;
	/**
	 * Actions keyed by tag and filled by frameSource; this class runs tag 2 before lightning, 3
	 * for lightning, 4 on the bolt and 5 for rain.
	 */
	private SparseArray<SkyFrameSupply.StateAction> actionsByState;
	private CCSprite faceSprite;
	private CCNode faceNode;
	private CollisionChecker.CollisionInfoExtended bodyType;
	/**
	 * Nearest cloud found by onCollide in the collision pass; tryMerge consumes it and resets both
	 * fields.
	 */
	private ICollisionObject mergeTarget;
	private float mergeDistSq;
	/**
	 * Shadow fade-in counter in hundredths of a second, also used directly as the shadow's opacity
	 * up to 50.
	 */
	private int fadeTimer;
	public boolean isPlaced;
	/**
	 * Depth scale set by updateZOrder from the y position; sizeScale is the per-tier size factor
	 * set by updateScale.
	 */
	private float baseScale;
	private float sizeScale;
	/**
	 * Seconds until the next seedling drop while weather is active.
	 */
	private float rainTimer;
	/**
	 * Records whether the reduced particle counts for the world's lowEffects mode are applied.
	 */
	private boolean snowing;
	/**
	 * Up to three drag strokes, with rows dx, dy and start time; historyIndex is the latest
	 * stroke, or -1 for none.
	 */
	private float[][] velocityHistory;
	private int historyIndex;
	private CGPoint particleOffset;
	/**
	 * False while lightning runs after a bounce from a drifting or tapped tier 16 cloud; this
	 * turns off tilt frames, shake detection and steering.
	 */
	private boolean controlled;
	/**
	 * Fastest rightward and leftward drag speeds of the current drag, read by getState and cleared
	 * on release.
	 */
	private float peakVelX;
	private float troughVelX;
	ItemLightningRod pickup;
	/**
	 * Tags of the actions started through actionsByState, so none starts twice and resetAnimation
	 * can stop them all.
	 */
	private HashSet<Integer> activeEffectIds;
	private AbstractAudioPlayer mergeEffect;
	private float effectStartTime;
	/**
	 * Ring of the last ten frames' drag movement and frame time (rows dx, dy, dt); historyCount
	 * counts all frames ever written.
	 */
	private float[][] posHistory;
	private int historyCount;
	private AbstractAudioPlayer auraEffect;
	private AbstractAudioPlayer idleEffect;
	private boolean weatherActive;
	private ScaledParticleSystem weatherParticles;
	private PastureScene world;
	SkyFrameSupply frameSource;
	/**
	 * Sky offset taken once at construction; updateSprites subtracts it to put the shadow on the
	 * ground.
	 */
	public final float groundY;
	private CloudField growth;
	/**
	 * Drag movement received this frame; tryMerge reads it before recordPosition stores and clears
	 * it.
	 */
	private CGPoint pendingForce;
	/**
	 * Extra horizontal speed from a release fling, which updateFlight decays towards the wind.
	 */
	private CGPoint moveVelocity;
	private int swayDir;
	/**
	 * Chooses among the frames frameSource offers for a tier, and is saved so a reloaded cloud
	 * looks the same.
	 */
	private int seed;

	public Cloud(PastureScene world, SkyFrameSupply creatureStates)
	{
		super();
		this.eligible = true;
		this.absorbed = false;
		this.effect = null;
		this.position = new CGPoint();
		this.screenPos = new CGPoint();
		this.grabOrigin = new CGPoint();
		this.holdTime = 0.0F;
		this.state = 0;
		this.touchOffset = new CGPoint();
		this.dragX = 0.0F;
		this.dragY = 0.0F;
		this.swayX = 0.0F;
		this.dragPath = new CGPoint();
		this.swayCounter = 0;
		this.dragging = false;
		this.cooldown = 0.0F;
		this.actionsByState = new SparseArray<SkyFrameSupply.StateAction>();
		this.faceSprite = null;
		this.faceNode = null;
		// A new cloud starts as just spawned for the sky collision checker; updateSprites stores
		// the type positionUpdate returns.
		this.bodyType = CollisionChecker.JUST_SPAWNED_EXT;
		this.mergeTarget = null;
		// Any first candidate in onCollide is nearer than this.
		this.mergeDistSq = Float.MAX_VALUE;
		this.fadeTimer = 0;
		this.isPlaced = true;
		this.baseScale = 1.1F;
		this.sizeScale = 0.8F;
		this.rainTimer = 0.0F;
		this.snowing = false;
		this.velocityHistory = new float[3][3];
		this.historyIndex = -1;
		this.particleOffset = new CGPoint();
		this.controlled = true;
		this.peakVelX = 0.0F;
		this.troughVelX = 0.0F;
		this.pickup = null;
		this.activeEffectIds = new HashSet<Integer>();
		this.mergeEffect = null;
		this.effectStartTime = 0.0F;
		this.posHistory = new float[3][10];
		this.historyCount = 0;
		this.auraEffect = null;
		this.idleEffect = null;
		this.weatherActive = false;
		this.weatherParticles = null;
		this.world = world;
		this.frameSource = creatureStates;
		this.groundY = world.getSkyScreenOffsetY();
		// CloudField gets the cloud before initWith has run, so it must not need the sprite until
		// then.
		this.growth = new CloudField(this, world);
		this.pendingForce = new CGPoint();
		this.pendingForce.set(0.0F, 0.0F);
		this.moveVelocity = new CGPoint();
		this.moveVelocity.set(0.0F, 0.0F);
		this.swayDir = 0;
		this.seed = world.random.nextInt(99991);
	}

	private void refreshActions()
	{
		// Lets the frame set fill in the action to run for each state
		frameSource.fillActions(actionsByState);
	}
	
	/**
	 * Moves the wind loop's volume 0.05 per call towards the target and snaps when within 0.05,
	 * e.g. 0.3 aiming at 0.5 becomes 0.35, then 0.4.
	 */
	private void adjustAuraLevel(float targetIntensity)
	{
		AbstractAudioPlayer auraSnd = this.auraEffect;
		if (auraSnd != null)
		{
			float intensity = auraSnd.getVolume();
			if (intensity < targetIntensity - 0.05F)
			{
				intensity += 0.05F;
			}
			else if (intensity > targetIntensity + 0.05F)
			{
				intensity -= 0.05F;
			}
			else intensity = targetIntensity;

			this.auraEffect.setVolume(intensity);
		}
	}
	
	/**
	 * Stops every action this class started by tag, then restores the plain frame for the current
	 * tier, so the cloud looks idle again.
	 */
	private void resetAnimation()
	{
		Iterator<Integer> itr = activeEffectIds.iterator();
		while (itr.hasNext())
		{
			int tag = itr.next();
			this.stopActionByTag(tag);
		}
		
		activeEffectIds.clear();
		
		this.setDisplayFrame(frameSource.frameFor(growth.getTier(), seed));
	}

	/**
	 * Turns the drag into a release fling: total recorded movement divided by total recorded time,
	 * e.g. 120 units over 0.2 s adds 600 per second, with x clamped to ±maxDriftSpeed. The y part
	 * goes to moveVelocity, but velocityY is zeroed.
	 */
	private void smoothDrift()
	{
		float vx = 0.0F;
		float vy = 0.0F;
		float t = 0.0f;
		
		for (int i = 0; (i < this.posHistory[0].length) && (i < this.historyCount); i++)
		{
			int index = (this.historyCount - i) % this.posHistory[0].length;
			vx += this.posHistory[0][index];
			vy += this.posHistory[1][index];
			t += this.posHistory[2][index];
		}
		
		moveVelocity.x += Math.max(-maxDriftSpeed, Math.min(vx / t, maxDriftSpeed));
		moveVelocity.y += vy / t;
		velocityX = moveVelocity.x;
		velocityY = 0.0F;
	}
	
	/**
	 * Maps the frame's horizontal drag speed to a tilt magnitude of 0 to 3 (above 1, 5 and 10) and
	 * moves swayCounter one step per call. While dragging left it climbs to +magnitude, while
	 * dragging right it falls to -magnitude. Afterwards it springs back with one step of
	 * overshoot, e.g. 2, 1, 0, -1, 0 once input stops (magnitude 0).
	 */
	private void updateSway()
	{
		int magnitude = 0;
		float speed = Math.abs(this.swayX);
		if (speed > 10.0F)
		{
			magnitude = 3;
		}
		else if (speed > 5.0F)
		{
			magnitude = 2;
		}
		else if (speed > 1.0F)
		{
			magnitude = 1;
		}
		
		boolean tilting = true;
		if (dragging)
		{
			if (swayX < -1)
			{
				swayDir = 1;
				if (swayCounter < magnitude)
				{
					++swayCounter;
				}
				tilting = false;
			}
			else if (swayX > 1)
			{
				swayDir = 3;
				if (swayCounter > -magnitude)
				{
					--swayCounter;
				}
				
				tilting = false;
			}
		}
		
		if (tilting)
		{
			switch (swayDir)
			{
				case 1:
					--swayCounter;
					// With a current magnitude of exactly 1 the counter settles at zero without
					// overshoot.
					if (magnitude == 1)
					{
						if (swayCounter <= 0)
						{
							swayCounter = 0;
							swayDir = 0;
						}
					}
					else if (swayCounter < 0)
					{
						swayDir = 2;
					}
					break;
					
				case 2:
					++swayCounter;
					if (swayCounter >= 0)
					{
						swayDir = 0;
					}
					break;
					
				case 3:
					++swayCounter;
					if (magnitude == 1)
					{
						if (swayCounter >= 0)
						{
							swayCounter = 0;
							swayDir = 0;
						}
					}
					else if (swayCounter > 0)
					{
						swayDir = 4;
					}
					break;
					
				case 4:
					--swayCounter;
					if (swayCounter <= 0)
					{
						swayDir = 0;
					}
					break;
			}
		}
		this.swayX = 0;
	}
	
	/**
	 * Adds the warning lead before a tier 8 or 16 episode: triggerTime 20 gives bounceTime 23;
	 * other tiers start at the trigger time itself.
	 */
	private float offsetForLevel(float baseY)
	{
		float result = baseY;
		int level = growth.getTier();
		
		switch (level)
		{
			case 16:
			{
				result += 3.0f;
				break;
			}
			case 8:
			{
				result += 3.0f;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Counts shaking strokes for split. A frame moving against the previous stroke either replaces
	 * that stroke, if it was under 30 units long (900 squared), or opens a new one. The reversal
	 * after the third long stroke splits the cloud: right 40, left 40, right 40, then left calls
	 * split(-1).
	 */
	private void recordVelocity(float deltaTime)
	{
		float dx = this.pendingForce.x;
		float dy = this.pendingForce.y;
		
		if ((dx == 0.0F) && (dy == 0.0F)) return;
		
		int index = this.historyIndex;
		if (index == -1)
		{
			this.velocityHistory[0][0] = dx;
			this.velocityHistory[1][0] = dy;
			this.velocityHistory[2][0] = this.elapsedTime;
		}
		else
		{
			float pdx = this.velocityHistory[0][index];
			float pdy = this.velocityHistory[1][index];
			float mag = pdx * pdx + pdy * pdy;
			
			// A stroke against the previous direction replaces a short stroke or starts a new one
			if (dx * pdx + dy * pdy < 0F)
			{
				if (mag < 900.0F)
				{
					this.velocityHistory[0][index] = dx;
					this.velocityHistory[1][index] = dy;
					this.velocityHistory[2][index] = this.elapsedTime;
					return;
				}
				if (index >= 2)
				{
					this.historyIndex = -1;
					split(Math.signum(dx));
					return;
				}
				this.historyIndex = index + 1;
				this.velocityHistory[0][index + 1] = dx;
				this.velocityHistory[1][index + 1] = dy;
				this.velocityHistory[2][index + 1] = this.elapsedTime;
				return;
			}
			
			// Same direction: the first stroke, or one begun at most 0.2 s ago, keeps growing. A
			// later stroke that runs on past 0.2 s folds into slot 0, so counting starts over.
			if ((index <= 0) || !(this.elapsedTime - this.velocityHistory[2][index] > 0.2F))
			{
				this.velocityHistory[0][index] += dx;
				this.velocityHistory[1][index] += dy;
				return;
			}
			
			this.velocityHistory[0][0] = dx + this.velocityHistory[0][index];
			this.velocityHistory[1][0] = dy + this.velocityHistory[1][index];
			this.velocityHistory[2][0] = this.velocityHistory[2][index];
		}
		this.historyIndex = 0;
	}

	/**
	 * Does nothing during an episode or before triggerTime; otherwise it schedules a trigger 0.25
	 * to 1 s ahead, pulling the next episode closer.
	 */
	private void scheduleNextBounce()
	{
		if ((dropping)||(elapsedTime <=  triggerTime)) return;
		
		float baseY =  elapsedTime + 0.25f + (float)Math.random() * 0.75f; 
		this.triggerTime = baseY;
		bounceTime = offsetForLevel(baseY);
	}
	
	private void updateSprites()
	{
		// The bottom-centre anchor sits 30 units below screenPos; getFaceOffsetY accounts for the
		// same 30 in touch tests.
		setPosition(this.screenPos.x, this.screenPos.y + -30.0F);

		// screenPos includes the sky offset, so subtracting groundY puts the shadow on the ground,
		// raised 1 unit plus 10 times baseScale (12 at baseScale 1.1).
		shadow.setPosition(screenPos.x, screenPos.y - groundY + 1.0F + baseScale * 10.0F);
		this.bodyType = this.world.collisionCheckerSky.positionUpdate(this, this.bodyType, 0);
		
		// The CircleBody follows the footprint trySpawnDrop uses: radius 84 × sizeScale, centred
		// 10 above position less a quarter radius, e.g. 67.2 and -6.8 at sizeScale 0.8.
		if (growth.getLevel() >= 4)
		{
			float adjSize = sizeScale * 84.0F;
			float statusX = position.x;
			float statusY = position.y + 10.0F - adjSize / 4.0F;
			statusBar.setRadius(adjSize);
			statusBar.moveTo(statusX, statusY);
		}
	}
	
	/**
	 * Runs only for clouds not placed at load; opacity rises with fadeTimer until it reaches 50,
	 * the shadow opacity initWith sets.
	 */
	private void fadeIn(float deltaTime) 
	{
		this.fadeTimer += Math.round(deltaTime * 100.0F);
		if (this.fadeTimer <= 50) 
		{
			this.shadow.setOpacity(this.fadeTimer);
		}
	}
	
	private void pauseEffect(AbstractAudioPlayer sound)
	{
		if (sound == null) return;
		sound.setFade(AbstractAudioPlayer.FADE_OUT);
	}
	
	/**
	 * No merge once either level reaches 16. Otherwise both levels must be under dragMergeLimit
	 * while either cloud is dragged or entered its state under a second ago, and under
	 * idleMergeLimit otherwise. E.g. idle levels 3 and 2 merge, but 5 and 2 do not.
	 */
	private boolean canMergeWith(Cloud other)
	{
		boolean result = false;
		int level1 = this.growth.getLevel();
		int level2 = other.growth.getLevel();
		
		if (level1 >= 16 ||level2 >= 16) {}
		else if ((this.dragging || other.dragging) || (this.holdTime < 1.0F || other.holdTime < 1.0F))
		{
			int gatherLevel = dragMergeLimit;
			result = (level1 < gatherLevel) && (level2 < gatherLevel);
		}
		else
		{
			int vaporLevel = idleMergeLimit;
			result = (level1 < vaporLevel) && (level2 < vaporLevel);
		}
		
		return result;
	}
	
	/**
	 * Absorbs other into this cloud. The horizontal speeds are averaged by level, e.g. level 2 at
	 * 10 with level 6 at 30 gives (20 + 180) / 8 = 25. Other is removed from the world before this
	 * level grows, and the size tracker is updated only when the tier changes.
	 */
	private void mergeWith(Cloud other)
	{
		float fx;
		
		// Marked first so neither cloud can pick other again while it is being removed.
		other.absorbed = true;
		float level1 = growth.getLevel();
		float level2 = other.growth.getLevel();
		
		moveVelocity.x = ((moveVelocity.x * level1 + other.moveVelocity.x * level2) / (level1 + level2));
		velocityX = ((velocityX * level1 + other.velocityX * level2) / (level1 + level2));
		this.world.removeCloud(other, false);
		other.pauseEffect(other.auraEffect);
		
		int maxLevel = Math.max(this.growth.getTier(), other.growth.getTier());
		int oldState = this.growth.getTier();
		this.growth.increaseLevel(other.growth.getLevel());
		this.pulse();
		updateDepth();
		Sounds soundMgr = Sounds.getInstance();

		int[] mergeSounds = Sounds.LIST_MERGE_CLOUDS;
		// maxLevel is the larger tier before merging; equality afterwards means the merge crossed
		// no tier above it, so weather carries over.
		if (this.growth.getTier() == maxLevel)
		{
			if ((other.weatherActive) && (!weatherActive))
			{
				// Moves other's timeout onto this cloud's clock, since each cloud counts
				// elapsedTime from its own start.
				fx = this.elapsedTime - other.elapsedTime;
				this.timeoutTime = (other.timeoutTime + fx);
				this.dropping = true;
				startWeather();
			}
			else if (!weatherActive)
			{
				this.scheduleNextBounce();
			}
			
			if (this.weatherActive)
			{
				if ((!this.dragging) && (!this.activeEffectIds.contains(5)))
				{
					this.actionsByState.get(5).run(this);
					this.activeEffectIds.add(5);
				}
			}
			mergeSounds = Sounds.LIST_SMALL_MERGE;
		}
		else
		{
			// The tier grew past both clouds, so any running episode ends and a fresh schedule for
			// the new tier begins.
			if (this.dropping)
			{
				this.dropping = false;
			}
			stopWeather();
			this.rescheduleBounce();
		}
		
		if (growth.getTier() != oldState)
		{
			this.world.generalTracker.removeCloudBySizeCategory(oldState);
			this.world.generalTracker.addCloudBySizeCategory(growth.getTier());
		}
		
		// The last playSoundRandom argument comes from calculatePriority, but is forced to 90 when
		// either cloud is being dragged.
		int effectRadius = soundMgr.calculatePriority(this, 30);
		if (this.dragging||other.dragging) effectRadius = 90;
		if (this.growth.getTier() >= 8)
		{
			this.world.spawnSimpleFx(this.position.x, this.position.y, this.groundY, false, 5, true, 1.0F);
		}
		other.stopWeather();
		this.mergeEffect = soundMgr.playSoundRandom(mergeSounds, false, this, 0.5F, 0.0F, effectRadius);
		this.effectStartTime = elapsedTime;
		this.stopEffect();
		
		HapticPlayer.createWithEffectId(-1, 26, 8, 5, 0.0F).play();
	}
	
	/**
	 * Called after entering newValue: a drifting tier 8 cloud in an episode restarts its rain
	 * action, and a dragged cloud starts the wind loop.
	 */
	private void onTypeChanged(int oldValue, int newValue)
	{
		switch (newValue)
		{
			case 1:
			{
				if ((this.dropping) && (this.growth.getTier() == 8) && (!this.activeEffectIds.contains(5)))
				{
					this.actionsByState.get(5).run(this);
					this.activeEffectIds.add(5);
				}
				break;
			}
			case 2:
			{
				this.playAuraEffect();
			}
		}
	}
	
	/**
	 * Called before leaving: releasing a grab undoes lightning visuals and hands control back, and
	 * ending a drag clears shake history and fades the wind loop.
	 */
	private void onExitState(int state, int newState)
	{
		switch (state)
		{
			case 3:
			{
				if (newState != 3)
				{
					this.resetAnimation();
					this.controlled = true;
				}
				break;
			}
			case 2:
			{
				this.resetDrag();
				this.pauseEffect(auraEffect);
				break;
			}
		}
	}
	
	private void updateParticles(float dt)
	{
		this.weatherParticles.setOffsetX(dt);
	}
	
	/**
	 * Skipped while the cloud is more than a radius beyond either pasture edge. Otherwise the map
	 * generator picks a point in the footprint into particleOffset, and a raining Seedling prop is
	 * spawned there.
	 */
	private void trySpawnDrop(float t)
	{
		boolean offScreen = (this.position.x < -(radius)) || (this.position.x > this.world.getPastureWidth() + radius);

		if (offScreen) return;
		
		float adjSize = sizeScale * 84.0F;
		float dropX = position.x;
		float dropY = position.y + 10.0F - adjSize / 4.0F;
		
		if (this.world.getMapGenerator().makeBestPropPoint(dropX, dropY, adjSize, particleOffset))
		{
			float x1 = particleOffset.x;
			float y1 = particleOffset.y;
			PropSprite s = new PropSprite(world);
			ProtoProp seedling = new Seedling(s);
			s.spawnAt(x1, y1, seedling);
			seedling.rain(-1.0F);
			this.world.addProp(s);
		}
	}
	
	/**
	 * The particle system is built once and reused, with snow for scenario 14 and rain otherwise.
	 * Its scheduled update is removed, so updateRain advances it by hand. The spread grows with
	 * level, 35 at level 8 up to 55 from level 12 on.
	 */
	private void startWeather()
	{
		Object localObject = null;
		
		if (this.weatherParticles == null)
		{
			localObject = "particles_rain.plist";
			
			if (this.world.getScenario() == 14) localObject = "particles_snow.plist";

			this.weatherParticles = CCParticleSystem.particleWithFile(ScaledParticleSystem.class, (String)localObject);
			
			addChild(weatherParticles, 1);
			
			this.weatherParticles.setPositionType(CCParticleSystem.tCCPositionType.kCCPositionTypeGrouped);
		}
		
		float f1 = 70.0F;
		switch (this.growth.getLevel())
		{
			case 8:  this.particleOffset.set(35.0F, 0.0F); break;
			case 9:
				this.particleOffset.set(40.0F, 0.0F);
				f1 = 67.5F;
				break;
			case 10:
				this.particleOffset.set(45.0F, 0.0F);
				f1 = 65.0F;
				break;
			case 11:
				this.particleOffset.set(50.0F, 0.0F);
				f1 = 67.5F;
				break;
			default: 
				particleOffset.set(55.0F, 0.0F);
				break;
		}
		this.weatherParticles.setPosition(f1, 33.0F);
		this.weatherParticles.setPosVar(this.particleOffset);
		this.weatherParticles.setOffsetX(0.0F);
		this.weatherParticles.resetSystem();
		this.weatherParticles.unscheduleUpdate();
		this.weatherActive = true;
		this.playIdleEffect();
		// The first seedling drop comes 2.5 to 7.5 s after the weather starts.
		this.rainTimer = (this.world.random.nextFloat() * 5.0F + 2.5F);
		
		this.statusBar.setSticky(true);
	}
	
	/**
	 * Only stops emitting, so live particles keep falling; updateRain clears weatherActive once
	 * they are gone.
	 */
	private void stopWeather()
	{
		this.resetAnimation();
		if (this.weatherParticles != null)
		{
			this.weatherParticles.stopSystem();
		}
		this.pauseEffect(this.idleEffect);
		this.statusBar.setSticky(false);
	}
	
	private void resetDrag()
	{
		eligible = true;
		this.historyIndex = -1;
	}

	/**
	 * Sets the next trigger: 2 to 8 s ahead for tier 8, which also ends its weather; 3 to 13 s
	 * ahead for tier 16; 3 s for other tiers. E.g. tier 16 at time 20 with a random 0.5 gives
	 * trigger 28 and bounce 31.
	 */
	private void rescheduleBounce()
	{
		int level = this.growth.getTier();
		if (level != 8)
		{
			float delay = 3.0F;
			float baseTime;
			if (level != 16)
			{
				baseTime = this.elapsedTime;
			}
			else
			{
				baseTime = this.elapsedTime + 3.0F;
				delay = this.world.random.nextFloat() * 10.0F;
			}
			this.triggerTime = baseTime + delay;
			this.bounceTime = offsetForLevel(this.triggerTime);
		}
		else
		{
			this.triggerTime = this.elapsedTime + 2.0F + this.world.random.nextFloat() * 6.0F;
			this.bounceTime = offsetForLevel(this.triggerTime);
			stopWeather();
		}
	}
	
	/**
	 * Ends an episode. Tier 16 strikes the lightning rod picked in showFace, or, without one,
	 * every ResultListener in two ground collision queries below the cloud, and shows a miss
	 * effect when no type 0 object is struck. Tier 8 ends its rain.
	 */
	private void onHit()
	{
		this.rescheduleBounce();
		switch (growth.getTier())
		{
			case 16:
			{
				this.faceSprite.setVisible(false);
				if ((0.0F < screenPos.x) && (screenPos.x < this.world.getViewPortSize().width))
				{
					this.world.flashScreen();
				}
				
				// Every strike is a flash of its own; the lightning controller counts the sheep per
				// flash.
				int baseScore = this.world.lightningController.createFlashId();
				if (this.pickup != null)
				{
					pickup.strikeByLightning(baseScore, strikeCharge, 1);
				}
				else
				{
					// 16.8 is the footprint's quarter radius at sizeScale 0.8, the scale
					// updateScale gives tier 16; type 0 and type 1 objects are gathered
					// separately.
					ArrayList<ICollisionObject> targets = new ArrayList<ICollisionObject>(this.world.collisionCheckerGround.externalCollision(position.x, position.y + 10.0F - 16.800001F, 50.4F, 1.5F, 0));
					ArrayList<ICollisionObject> hazards = new ArrayList<ICollisionObject>(this.world.collisionCheckerGround.externalCollision(position.x, position.y + 10.0F - 16.800001F, 50.4F, 1.5F, 1));
					
					boolean missed = true;
					
					Iterator<ICollisionObject> itr = hazards.iterator();
					while (itr.hasNext())
					{
						ICollisionObject loc = itr.next();
						if (loc instanceof ResultListener)
						{
							ResultListener listener = ((ResultListener)loc);
							listener.strikeByLightning(baseScore, strikeCharge, 1);
						}
					}
					
					itr = targets.iterator();
					while (itr.hasNext())
					{
						ICollisionObject loc = itr.next();
						if (loc instanceof ResultListener)
						{
							ResultListener actor = ((ResultListener)loc);
							actor.strikeByLightning(baseScore, strikeCharge, 1);
							missed = false;
						}
					}
					
					if (missed)
					{
						this.world.spawnSimpleFx(this.position.x, this.position.y - 10.0F, -5.0F, false, 1, false, 1.0F);
					}
				}
				this.pickup = null;
				break;
			}
			case 8:
			{
				this.stopWeather();
				break;
			}
		}
	}
	
	/**
	 * Shows the lightning bolt: the bolt sprite starts flat (y scale 0), action 4 animates it, and
	 * haptics play only when the cloud is on screen. A lightning rod within 134.4 units is
	 * remembered for onHit.
	 */
	private void showFace()
	{
		this.faceSprite.stopAllActions();
		this.faceSprite.setAnchorPoint(0.5F, 1.0F);
		CCSpriteFrame spriteFrame = frameSource.boltFrame();
		this.faceNode.setPosition(contentSize().width / 2.0F, 30.0F);
		
		this.faceSprite.setVisible(true);
		this.faceSprite.setDisplayFrame(spriteFrame);
		this.faceSprite.setScaleX(0.5F);
		this.faceSprite.setScaleY(0.0F);
		this.actionsByState.get(4).run(this.faceSprite);
		
		this.mergeEffect = Sounds.getInstance().playSoundRandom(Sounds.LIST_LIGHTNING, false, this, 0.75F, 0.0F, 90);
		this.effectStartTime = elapsedTime;

		if (mergeEffect != null)
			this.mergeEffect.updateSoundPosition();
		
		this.stopEffect();
		int eid;
		if ((this.screenPos.x > 0.0F) && (this.screenPos.x < this.world.getViewPortSize().width)) 
		{
			eid = 10;
		}
		else
		{
			eid = -1;
		}
		HapticPlayer.createWithEffectId(eid, eid, 81, 7, 0.0F).play();

		this.pickup = this.world.generalTracker.getNextLightningRod(position.x, position.y, 134.40001F);
		
		if (this.pickup != null)
		{
			// Stretch the bolt from the cloud down to the pickup
			CGPoint src = new CGPoint();
			world.camera.worldToScene(this.position.x, this.position.y, src);
			src.y += this.groundY;
			
			CGPoint dst = new CGPoint();
			world.camera.worldToScene(this.pickup.getWorldPositionX(), this.pickup.getWorldPositionY(), dst);
			dst.y += 50.0F;
			
			// Angle from the cloud to the rod in degrees, negated and turned by 90 so the node's
			// downward bolt points at the rod.
			float angle = (float)-(Math.atan2(dst.y - src.y, dst.x - src.x) * 180.0 / 3.141592653589793) - 90.0F;
			faceNode.setRotation(angle);
			
			float dx = src.x - dst.x;
			float dy = src.y - dst.y;
			float length = (float)Math.sqrt(dx * dx + dy * dy);
			// The bolt is stretched relative to the sky offset height; it is drawn behind the
			// cloud when aimed at a rod and in front otherwise.
			float scale = length / this.world.getSkyScreenOffsetY();
			faceNode.setScale(scale);
			
			reorderChild(faceNode, -1);
		}
		else
		{
			faceNode.setRotation(0.0F);
			faceNode.setScale(1.0F);
			reorderChild(faceNode, 1);
		}
	}
	
	/**
	 * Starts an episode's visuals; hardBounce is true when it comes from a grab. Tier 16 runs
	 * lightning (unless it is already running), gives up control and sets timeoutTime from the
	 * action's duration. Tier 8 starts rain; other tiers start nothing, leaving timeoutTime at
	 * whatever the caller set.
	 */
	private void triggerBounce(boolean hardBounce)
	{
		boolean strike = false;
		int actionKey;
		int level = growth.getTier();
	
		if (level == 16)
		{
			actionKey = 3;
			if (this.activeEffectIds.contains(3)) return;

			this.controlled = false;
			if (hardBounce) this.world.incrementAchievement("ACHIEVEMENT_ID_1", 1);
			showFace();
			strike = true;
		}
		else if (level == 8)
		{
			if (!activeEffectIds.contains(5)) actionKey = 5;
			else actionKey = -1;
			if (hardBounce)
			{
				this.world.incrementAchievement("ACHIEVEMENT_ID_2", 1);
				this.stopEffect();
				HapticPlayer.createWithEffectId(-1, 26, 25, 4, 0.0F).play();
			}
			this.startWeather();
		}
		else
		{
			actionKey = -1;
		}
		
		if (actionKey != -1)
		{
			this.resetAnimation();
			
			SkyFrameSupply.StateAction action = this.actionsByState.get(actionKey);
			if (action != null)
			{
				action.run(this);
				if (strike) this.timeoutTime = (this.elapsedTime + action.duration);
				activeEffectIds.add(action.tag);
			}
		}
	}
	
	/**
	 * Applies the drag gathered since the last frame: screen position is the tap point plus the
	 * summed path, with y clamped to the sky band. dragY is then recomputed as the movement
	 * actually made, so clamping does not feed the growth drift or later frames.
	 */
	private void updateDrag(float timePassed)
	{
		float oldY = this.position.y;

		peakVelX = Math.max(this.dragX / timePassed, peakVelX);
		troughVelX = Math.min(this.dragX / timePassed, this.troughVelX);
		this.dragPath.x += this.dragX;
		this.dragPath.y += this.dragY;
		
		float len = (float)Math.sqrt(this.dragX * this.dragX + this.dragY * this.dragY);
		// Wind loop loudness follows the drag: frame movement times frame time times 4, kept
		// within 0.1 and 1.
		float auraStr = Math.max(0.1F, Math.min(1.0F, len * timePassed * 4.0F));
		adjustAuraLevel(auraStr);
		float oldScreenY = screenPos.y;
		screenPos.set(dragPath.x + touchOffset.x, dragPath.y + touchOffset.y);
		screenPos.y = Math.max(this.world.getSkyScreenOffsetY(), Math.min(screenPos.y, this.world.getSkyScreenOffsetY() + this.world.getPastureScreenHeight()));
		
		this.dragY = (screenPos.y - oldScreenY);
		
		if (weatherActive)
		{
			updateParticles(-dragX / this.baseScale);
		}
		this.growth.drift(-this.dragX / 2.0F, -this.dragY / 2.0F);
		this.dragX = 0.0F;
		this.dragY = 0.0F;
		particleOffset.set(screenPos.x, screenPos.y - this.world.getSkyScreenOffsetY());
		this.world.camera.sceneToWorld(particleOffset.x, particleOffset.y, this.position);
		
		// Draw order depends on rounded y, so it is only recomputed when that changes.
		if (Math.round(this.position.y) != Math.round(oldY)) updateZOrder();
		this.stopEffect();
		
		updateSprites();
	}
	
	/**
	 * Tilt frames are skipped for tiers 1 and 2, and after a frame change the next update waits
	 * 0.05 s, during which swayX keeps accumulating.
	 */
	private void updateFrame(float timePassed)
	{
		if (cooldown > 0)
		{
			this.cooldown -= timePassed;
			return;
		}
		int level = this.growth.getTier();
		if ((level == 1) || (level == 2)) return;
		
		int swayPrev = this.swayCounter;
		updateSway();
		CCSpriteFrame frame = frameSource.tiltFrame(level, swayCounter);	
		
		if (swayPrev != this.swayCounter)
		{
			this.setDisplayFrame(frame);
			this.cooldown = 0.05F;
		}
	}
		
	/**
	 * Decays a fling's moveVelocity towards the wind at growth.getSpacing() per second, without
	 * crossing zero or the wind on that side. velocityX then eases to the wind at accel per
	 * second, snapping within one step, e.g. accel 0.5 over 0.016 s moves 0.008. A cloud half a
	 * viewport past either edge is removed, and a tier 16 one also counts challenge success 13.
	 */
	private void updateFlight(float deltaTime)
	{
		float diff = moveVelocity.x - this.world.getWindSpeed();
		if (Math.abs(diff) > 10.0F)
		{
			if (diff > 0.0F)
			{
				moveVelocity.x = Math.max(Math.max(world.getWindSpeed(), 0.0F), moveVelocity.x - this.growth.getSpacing() * deltaTime);
				if (moveVelocity.x > 0.0F) velocityX = moveVelocity.x;
			}
			else if (diff < 0.0F)
			{
				moveVelocity.x = Math.min(Math.min(world.getWindSpeed(), 0.0F), moveVelocity.x + this.growth.getSpacing() * deltaTime);
				if (moveVelocity.x < 0.0F) velocityX = moveVelocity.x;
			}
		}
		if (Math.abs(velocityX - this.world.getWindSpeed()) < accel * deltaTime)
		{
			velocityX = this.world.getWindSpeed();
		}
		else if (velocityX < this.world.getWindSpeed())
		{
			velocityX += accel * deltaTime;
		}
		else if (velocityX > this.world.getWindSpeed())
		{
			velocityX -= accel * deltaTime;
		}
		
		this.position.x += velocityX * deltaTime;
		if (this.weatherActive)
		{
			updateParticles(-velocityX * deltaTime * this.baseScale);
		}
		
		if (Math.abs(velocityY) < damping * deltaTime)
		{
			velocityY = 0.0F;
		}
		if (velocityY < 0.0F)
		{
			velocityY += damping * deltaTime;
		}
		else if (velocityY > 0.0F)
		{
			velocityY -= damping * deltaTime;
		}
		boolean needSync = true;
		if (this.position.x > this.world.getPastureWidth() + this.world.getViewPortSize().width / 2.0F)
		{
			this.world.removeCloud(this, true);
			if (growth.getTier() == 16) this.world.challengeController.addSuccess(13);
			needSync = false;
		}
		else if (this.position.x < -this.world.getViewPortSize().width / 2.0F)
		{
			this.world.removeCloud(this, true);
			if (growth.getTier() == 16) this.world.challengeController.addSuccess(13);
			needSync = false;
		}
		
		if (needSync) this.forcePositionUpdate();
	}
	
	/**
	 * Drives the drifting schedule. Past bounceTime an episode starts; between triggerTime and
	 * bounceTime a tier 16 cloud plays its thunder warning once. An episode ends at timeoutTime
	 * via onHit; if it is still open-ended, tier 8 rains for 9 to 11 s and other tiers simply
	 * reschedule.
	 */
	private void updateBounce(float timePassed)
	{
		if (this.dropping&&(this.elapsedTime > this.timeoutTime))
		{
			this.dropping = false;
			this.onHit();
			this.resetAnimation();
		}
		else if ((this.dropping)&&(Float.isInfinite(this.timeoutTime)))
		{
			int level = this.growth.getTier();
			if (level == 8)
			{
				this.timeoutTime = (this.elapsedTime + 9.0F + this.world.random.nextFloat() * 2.0F);
				return;
			}
			this.dropping = false;
			this.rescheduleBounce();
		}
		else if (!this.dropping)
		{
			if (this.elapsedTime > this.bounceTime)
			{
				this.dropping = true;
				this.timeoutTime = Float.POSITIVE_INFINITY;
		
				this.triggerBounce(false);
				
				// A finite timeout means triggerBounce gave lightning its duration; otherwise the
				// same open-ended handling as above applies.
				if (!Float.isInfinite(this.timeoutTime)) return;
				int level = this.growth.getTier();
				if (level == 8)
				{
					this.timeoutTime = (this.elapsedTime + 9.0F + this.world.random.nextFloat() * 2.0F);
					return;
				}
				this.dropping = false;
				this.rescheduleBounce();
			}
			else if (this.elapsedTime > this.triggerTime)
			{
				int key = -1;
				int[] sfx = null;
				if (this.growth.getTier() == 16)
				{
					key = 2;
					sfx = Sounds.LIST_THUNDER; 
				}
				
				// For tiers other than 16 the key is -1, for which SparseArray.get returns null,
				// so nothing runs.
				SkyFrameSupply.StateAction action = this.actionsByState.get(key);
				if ((action != null)&&(!this.activeEffectIds.contains(key)))
				{
					action.run(this);
					activeEffectIds.add(key);
					
					if (sfx != null)
					{
						(this.effect = HapticPlayer.createWithEffectId(-1, -1, 108, 2, 0.0F)).play();
						this.mergeEffect = Sounds.getInstance().playSoundRandom(sfx, false, this, 0.75F, 0.0F, 40);
						this.effectStartTime = elapsedTime;
					}
				}
			}
		}
	}
	
	/**
	 * A cloud no longer in the scene ends its weather. Otherwise a seedling drops every 2.5 to 7.5
	 * s, the particle counts follow lowEffects (20 or 65, with the emission rate equal to count
	 * divided by lifetime), and the particles are advanced by hand.
	 */
	private void updateRain(float deltaTime)
	{
		if (parent_ == null)
		{
			if (weatherActive)
			{
				stopWeather();
				weatherActive = false;
			}
			return;
		}
		
		if (this.weatherActive)
		{
			this.rainTimer -= deltaTime;
			if (this.rainTimer <= 0.0F)
			{
				this.rainTimer = (this.world.random.nextFloat() * 5.0F + 2.5F);
				trySpawnDrop(deltaTime);
			}
			
			// Fewer particles while the world runs in reduced quality
			if ((!this.snowing)&&(this.world.lowEffects))
			{
				this.snowing = true;
				this.weatherParticles.setTotalParticles(20);
				this.weatherParticles.setEmissionRate(20.0F / this.weatherParticles.life());
			}
			else if ((this.snowing)&&(!this.world.lowEffects))
			{
				this.snowing = false;
				
				this.weatherParticles.setTotalParticles(65);
				this.weatherParticles.setEmissionRate(65.0F / this.weatherParticles.life());
			}
			
			this.weatherParticles.update(deltaTime);
			this.weatherParticles.setOffsetX(0.0F);
			
			// Tier 8 keeps its weather during an episode. Other tiers stop emitting, and
			// weatherActive stays set until the last particles die, so updates keep advancing
			// them.
			if ((this.dropping)||(this.weatherParticles.particleCount() != 0))
			{
				if ((this.growth.getTier() == 8)||(!this.weatherParticles.active())) return;
				this.stopWeather();
			}
			this.weatherActive = false;
		}
	}
	
	/**
	 * Advances fades and positions of the three sounds; the loops are stopped once faded out, and
	 * the one-shot reference is dropped after fading or 5 s.
	 */
	private void updateEffects()
	{
		if (this.idleEffect != null)
		{
			this.idleEffect.updateSoundFadeOut();
			this.idleEffect.updateSoundPosition();
			if (this.idleEffect.getFade() == AbstractAudioPlayer.FADE_GONE)
			{
				Sounds.getInstance().stopLoop(this.idleEffect);
				this.idleEffect = null;
			}
		}
		if (this.auraEffect != null)
		{
			this.auraEffect.updateSoundFadeOut();
			this.auraEffect.updateSoundPosition();
			if (this.auraEffect.getFade() == AbstractAudioPlayer.FADE_GONE)
			{
				Sounds.getInstance().stopLoop(this.auraEffect);
				this.auraEffect = null;
			}
		}
		
		if ((this.mergeEffect != null)) 
		{
			this.mergeEffect.updateSoundFadeOut();
			this.mergeEffect.updateSoundPosition();
			if ((this.mergeEffect.getFade() == AbstractAudioPlayer.FADE_GONE) || (elapsedTime - this.effectStartTime > 5.0F))
			{
				this.mergeEffect = null;
			}
		}
	}
	
	private void updateState(float timePassed)
	{
		switch (state)
		{
			case 1:
			{
				updateFlight(timePassed);
				updateBounce(timePassed);
				break;
			}
			case 2:
			{
				updateDrag(timePassed);
				break;
			}
			case 3:
			{
				updateGrab(timePassed);
				break;
			}
		}
	}
	
	/**
	 * Handles a tapped cloud. Moving the finger more than 10 units from the cloud's own screen
	 * position turns it into a drag. Otherwise, 0.3 s after the tap an episode starts, even if the
	 * finger has already lifted, since onTouchRelease only leaves state 2. The cloud returns to
	 * drifting once lightning ends, or once the finger is up.
	 */
	private void updateGrab(float timePassed)
	{
		if ((this.dragging)&&(controlled))
		{
			this.world.camera.worldToScene(this.position.x, this.position.y, this.particleOffset);
			particleOffset.y += this.world.getSkyScreenOffsetY();

			float diffX = (screenPos.x - particleOffset.x + dragX);
			float diffY = (screenPos.y - particleOffset.y + dragY);
			
			if (diffX * diffX + diffY * diffY > 100.0F)
			{
				this.setScale(baseScale);
				this.setState(2);
				stopEffect();
				return;
			}
		}
		
		if (this.holdTime > 0.3F && !this.dropping)
		{
			this.dropping = true;
			this.timeoutTime = Float.POSITIVE_INFINITY;
			this.triggerBounce(true);
			// Caps the wait so the first seedling of a grabbed rain cloud falls within 2.9 s.
			if (this.growth.getTier() == 8) this.rainTimer = Math.min(this.rainTimer, 2.9F);
			return;
		}
		
		if ((this.dropping) && (this.elapsedTime > this.timeoutTime))
		{
			this.dragging = false;
			this.updateZOrder();
			this.onHit();
			this.dropping = false;
		}
		else
		{
			if ((!this.dropping) || (!Float.isInfinite(timeoutTime)) || (this.dragging)) return;
			
			// Rain lasts three times the hold time, at least 3 s; tiers without an open episode
			// end at once.
			if (this.growth.getTier() == 8)
				this.timeoutTime = (this.elapsedTime + Math.max(3.0F, holdTime * 3.0F));
			else this.onHit();
		}
		
		this.setState(1);
	}
	
	/**
	 * Merges with the target picked by onCollide when within 10 units. Otherwise it pulls the
	 * target towards this cloud, unless this cloud is dragged away from it. Weights are level
	 * against 30 × level, so level 4 pulling level 2 moves it 4/64 of the gap per frame.
	 */
	private void tryMerge(float deltaTime)
	{
		ICollisionObject target = this.mergeTarget;
		if (target == null) return;
		if (this.absorbed) return;
		
		if (target instanceof Cloud)
		{
			Cloud other = (Cloud)target;
			if (canMergeWith(other) && !other.dragging && !other.absorbed)
			{
				if ((this.elapsedTime >= minActiveHeight) && (other.elapsedTime >= minActiveHeight))
				{
					float dx = other.getWorldPosition().x - this.position.x;
					float dy = other.getWorldPosition().y - this.position.y;
					if (dx * dx + dy * dy <= 100.0F)
					{
						mergeWith(other);
					}
					else if (!this.dragging || this.pendingForce.x * dx + this.pendingForce.y * dy > 0.0F)
					{
						// Pull the other cloud towards this one, weighted by size
						int weight = this.growth.getLevel();
						int otherWeight = other.growth.getLevel() * 30;
						CGPoint otherPos = other.position;
						float ownShare = weight;
						float otherShare = otherWeight;
						float total = weight + otherWeight;
						otherPos.x = (this.position.x * ownShare + otherPos.x * otherShare) / total;
						float oldY = otherPos.y;
						otherPos.y = (ownShare * this.position.y + otherShare * oldY) / total;
						other.forcePositionUpdate();
						if (Math.abs(oldY - other.position.y) > 1.0F)
						{
							other.updateZOrder();
						}
					}
				}
			}
		}
		this.mergeTarget = null;
		this.mergeDistSq = Float.MAX_VALUE;
	}
	
	/**
	 * Stores this frame's drag into the ten-frame ring smoothDrift reads, feeds the shake detector
	 * only while the cloud is controlled, and clears pendingForce for the next frame's input.
	 */
	private void recordPosition(float deltaTime)
	{
		int count = this.historyCount;
		int index = count % this.posHistory[0].length;
		this.posHistory[0][index] = this.pendingForce.x;
		this.posHistory[1][index] = this.pendingForce.y;
		this.posHistory[2][index] = deltaTime;
		this.historyCount = count + 1;
		if (this.controlled)
		{
			recordVelocity(deltaTime);
		}
		this.pendingForce.set(0.0F, 0.0F);
	}
	
	/**
	 * Exit handling sees the old state before the switch and entry handling the new one; holdTime
	 * restarts, which canMergeWith and updateGrab read.
	 */
	private void setState(int newState)
	{
		onExitState(this.state, newState);
		int oldState = this.state;
		this.state = newState;
		this.holdTime = 0.0F;
		onTypeChanged(oldState, newState);
	}
	
	/**
	 * Splits into 2, or 2 to 4 pieces from level 4 up; each piece gets one unit and the rest go
	 * randomly to pieces still below the old tier minus one. E.g. level 6, tier 4, three pieces:
	 * 1,1,1 may become 3,2,1. The largest stays here, and the others spawn within one radius.
	 */
	private void split(float direction)
	{
		int stage = this.growth.getTier();
		if (stage == 1) return;
		
		this.world.spawnSimpleFx(this.position.x, this.position.y, this.groundY, false, 7, true, 1.0F);
		stopWeather();
		int level = this.growth.getLevel();
		int oldStage = this.growth.getTier();
		if (oldStage >= 16)
		{
			this.world.challengeController.addSuccess(13);
		}
		
		int pieces = minSplitPieces;
		int maxPieces = maxSplitPieces;
		if (level >= maxPieces)
		{
			pieces = this.world.random.nextInt(maxPieces - pieces + 1) + minSplitPieces;
		}
		
		// Every piece gets one unit, the rest is spread randomly below the old stage
		int[] sizes = new int[pieces];
		int remaining = level;
		for (int i = 0; i < pieces; i++)
		{
			sizes[i] = 1;
			remaining--;
		}
		int cap = oldStage - 1;
		int full = 0;
		for (; remaining > 0; remaining--)
		{
			int pick;
			if (full < pieces)
			{
				pick = this.world.random.nextInt(pieces - full);
			}
			else
			{
				pick = 0;
			}
			for (int i = 0; i < pieces; i++)
			{
				int candidate = (pick + i) % pieces;
				if (sizes[candidate] < cap)
				{
					pick = candidate;
					break;
				}
			}
			sizes[pick]++;
			if (sizes[pick] == cap)
			{
				full++;
			}
		}
		
		int largest = sizes[0];
		int largestIndex = 0;
		for (int i = 1; i < pieces; i++)
		{
			if (sizes[i] > largest)
			{
				largest = sizes[i];
				largestIndex = i;
			}
		}
		
		this.growth.decreaseLevel(level - largest);
		if (this.growth.getTier() < oldStage)
		{
			this.world.generalTracker.removeCloudBySizeCategory(oldStage);
			this.world.generalTracker.addCloudBySizeCategory(this.growth.getTier());
		}
		
		CGPoint worldPoint = new CGPoint();
		CGPoint screenPoint = new CGPoint();
		for (int i = 0; i < pieces; i++)
		{
			if (i != largestIndex)
			{
				Cloud piece = new Cloud(this.world, this.frameSource);
				float randomX = this.world.random.nextFloat();
				float spreadX = this.radius;
				float randomY = this.world.random.nextFloat();
				float spreadY = this.radius;
				screenPoint.set(this.screenPos.x + (randomX * spreadX * 2.0F - spreadX), this.screenPos.y + (randomY * spreadY * 2.0F - spreadY));
				float pieceY = screenPoint.y = Math.max(this.world.getSkyScreenOffsetY(), Math.min(screenPoint.y, this.world.getSkyScreenOffsetY() + this.world.getPastureScreenHeight())) - this.world.getSkyScreenOffsetY();
				this.world.camera.sceneToWorld(screenPoint.x, pieceY, worldPoint);
				this.world.addCloud(piece, worldPoint.x, worldPoint.y, sizes[i], false);
				// Pieces take the sign of the final shake stroke, so they fly off the way it went.
				piece.velocityX *= direction;
				piece.pulse();
			}
		}
		
		scheduleNextBounce();
		this.mergeEffect = Sounds.getInstance().playSoundRandom(Sounds.LIST_SPLIT_CLOUDS, false, this, 0.25F, 0.0F, 90);
		this.effectStartTime = this.elapsedTime;
		stopEffect();
		HapticPlayer.createWithEffectId(-1, -1, 88, 6, 0.0F).play();
		// The CircleBody is only kept in place at level 4 and above, so it is released when the
		// split drops below that.
		if ((oldStage >= 4) && (this.growth.getLevel() < 4))
		{
			this.statusBar.release();
		}
	}
	
	/**
	 * Starts the rain loop silent and fading in, or turns a fading-out loop back to fading in, so
	 * repeated calls never stack loops.
	 */
	private void playIdleEffect()
	{
		AbstractAudioPlayer idle = this.idleEffect;
		if (idle == null)
		{
			Sounds soundMgr = Sounds.getInstance();
			int priority = soundMgr.calculatePriority(this, 50);
			AbstractAudioPlayer sound = soundMgr.playSoundRandom(Sounds.LIST_RAIN_LOOP, true, this, 0.2F, 0.0F, priority);
			this.idleEffect = sound;
			if (sound != null)
			{
				sound.setFadeFactor(0.0F);
				this.idleEffect.setFade(AbstractAudioPlayer.FADE_IN);
				this.idleEffect.updateSoundFadeOut();
				this.idleEffect.updateSoundPosition();
			}
		}
		else if (idle.getFade() == AbstractAudioPlayer.FADE_OUT)
		{
			this.idleEffect.setFade(AbstractAudioPlayer.FADE_IN);
		}
	}
	
	/**
	 * The wind loop starts at volume 0; updateDrag raises it through adjustAuraLevel.
	 */
	private void playAuraEffect()
	{
		if (Sounds.getInstance().isSoundEnabled())
		{
			AbstractAudioPlayer aura = this.auraEffect;
			if (aura == null)
			{
				this.auraEffect = Sounds.getInstance().playSoundRandom(Sounds.LIST_WIND_LOOP, true, this, 0.0F, 0.0F, 90);
			}
			else if (aura.getFade() == AbstractAudioPlayer.FADE_OUT)
			{
				this.auraEffect.setFade(AbstractAudioPlayer.FADE_NONE);
			}
		}
	}
	
	private void stopEffect()
	{
		HapticPlayer current = this.effect;
		if (current != null)
		{
			current.stop();
			this.effect = null;
		}
	}
	
	public void pauseEffects()
	{
		this.pauseEffect(auraEffect);
		this.pauseEffect(this.idleEffect);
	}
	
	/**
	 * Clouds lower on the pasture (larger y) draw further back and smaller: z is -round(y), and
	 * the scale drops from 1.1 at y 0 to 0.85 at pasture height, e.g. 0.975 at half of a 400 high
	 * pasture.
	 */
	public void updateZOrder()
	{
		float len = this.position.y;
		int zIndex = -Math.round(len);
		this.world.reorderChild(this, zIndex);
		this.baseScale = 1.1f;
		this.baseScale = (1.1f - len * 0.25f / world.getPastureHeight());
		this.setScale(this.baseScale);
		this.updateScale(baseScale);
	}
	
	/**
	 * Same draw order as updateZOrder but keeps the current baseScale, so the sprite's own scale
	 * is untouched.
	 */
	public void updateDepth()
	{
		float len = this.position.y;
		int zIndex = -Math.round(len);
		this.world.reorderChild(this, zIndex);
		this.updateScale(this.baseScale);
	}
	
	/**
	 * Sets sizeScale per tier and scales only the shadow with it, e.g. tier 8 at level 6 gives 0.8
	 * + 2 × 0.05 = 0.9.
	 */
	public void updateScale(float base)
	{
		int num = this.growth.getLevel();
		int level = this.growth.getTier();
		float newScale = 1.0f;

		switch (level)
		{
			case 1:
			{
				newScale = 0.2F;
				break;
			}
			case 2:
			{
				newScale = num * 0.1F + 0.2F;
				break;
			}
			case 4:
			{
				newScale = num * 0.05F + 0.6F;
				break;
			}
			case 16:
			{
				newScale = 0.8F;
				break;
			}
			case 8:
			{
				newScale = 0.8F + (num - 4) * 0.05F;
				break;
			}
		}
		
		this.sizeScale = newScale;
		this.shadow.setScaleX(base * sizeScale);
		this.shadow.setScaleY(base * sizeScale);
	}
	
	public int getLevel()
	{
		return this.growth.getLevel();
	}
	
	public int getSizeCategory()
	{
		return this.growth.getTier();
	}
	
	/**
	 * Fraction of the content height above screenPos used as the touch centre, e.g. height 100
	 * gives 0.35, a centre 35 units up.
	 */
	public float getFaceOffsetY()
	{
		float h = this.contentSize().height;
		return -30.0F / (h * 2.0F) + 0.5F;
	}
	
	public boolean isFree()
	{
		return (!this.absorbed)&&(!this.dragging);
	}

	public boolean isDragged() {
		return (!this.absorbed)&&(this.dragging);
	}
	
	@Override
	public CGPoint getScreenPosition() {
		return this.screenPos;
	}
	
	/**
	 * Input is only taken while dragging; the same movement feeds the drag, the tilt and this
	 * frame's shake and fling records.
	 */
	@Override
	public void onTouchDragBy(float x, float y)
	{
		if (this.dragging == false) return;
		this.dragX += x;
		this.dragY += y;
		this.swayX += x;
		this.pendingForce.x += x;
		this.pendingForce.y += y;
	}
	
	/**
	 * Radius is 40% of the frame width, kept squared for collision checks.
	 */
	public void refreshSize()
	{
		this.setDisplayFrame(this.frameSource.frameFor(this.growth.getTier(), this.seed));
		
		this.radius = (this.contentSize().width * 0.4F);
		this.radiusSq = (this.radius * this.radius);
	}
	
	@Override
	public int getSaveKey() {
		return 3;
	}

	@Override
	public void cleanup()
	{
		super.cleanup();
		this.world.collisionCheckerSky.remove(this, this.bodyType, 0);
		this.statusBar.release();
		this.shadow.removeFromParentAndCleanup(true);
		if (this.idleEffect != null) 
		{
			Sounds.getInstance().stopLoop(this.idleEffect);
		}
		if (this.auraEffect != null)
		{
			Sounds.getInstance().stopLoop(this.auraEffect);
		}
		this.idleEffect = null;
		this.auraEffect = null;
	}
	
	@Override
	public CGPoint getWorldPosition() {
		return this.position;
	}
	
	@Override
	public int getState()
	{
		// 1 when the cloud was flung towards the nearer screen edge
		boolean direction = (((screenPos.x < world.getViewPortSize().width / 2.0F)&&
				(troughVelX < -25.0F))||((screenPos.x > world.getViewPortSize().width / 2.0F)&&
				(peakVelX > 25.0F)))&&controlled;
		if (direction) return 1;
		return 0;
	}
	
	/**
	 * Weighs vertical distance double, so the hit area is an ellipse reaching half the width
	 * sideways and about 0.35 of it vertically; a smaller result means a closer hit.
	 */
	@Override
	public float getTouchRating(float x, float y)
	{
		CGPoint p = this.screenPos;
		CGSize s = this.getSizeOnScreen();
		float dx = x - p.x;
		float dy = y - p.y - s.height * getFaceOffsetY();
		
		float mag = dx * dx + dy * dy * 2.0F;
		if (mag < s.width * s.width / 4.0F) return mag;
		return Float.POSITIVE_INFINITY;
	}
	
	/**
	 * Ends any drag and stops the cloud; absorbed blocks taps and merges until unlockMerge.
	 */
	public void release() 
	{
		if (this.dragging) onTouchRelease();
		this.absorbed = true;
		this.velocityX = 0.0F;
		this.velocityY = 0.0F;
		this.moveVelocity.set(0.0F, 0.0F);
	}
	
	/**
	 * Order matters here. The sprite frame must exist before contentSize gives the radius, and the
	 * shadow and CircleBody before forcePositionUpdate, whose updateSprites moves both. The
	 * actions are filled before rescheduleBounce, which may stop weather. Speed starts at 0.75 to
	 * 1.25 times the wind.
	 */
	public void initWith(float x, float y, int f)
	{
		initWithSpriteFrame(frameSource.frameFor(growth.clampTier(f), seed));
		this.shadow = CCSprite.spriteWithSpriteFrame(frameSource.shadowFrame());
		shadow.setAnchorPoint(0.5F, 1.0F);
		shadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
		shadow.setOpacity(50);
		shadow.setOpacityModifyRGB(true);
		this.world.addChild(this.shadow, this.world.getShadowLayerZ());
		
		this.growth.setLevel(f);
		this.world.generalTracker.addCloudBySizeCategory(this.growth.getTier());
		
		float max = this.world.getWindSpeed();
		
		this.velocityX = (this.world.random.nextFloat() * max * 0.5F + max * 0.75F);
		this.accel = (this.world.random.nextFloat() * 0.5F + 0.25F);
		this.damping = (this.world.random.nextFloat() * 0.2F + 0.1F);
		
		this.state = 1;
		
		setAnchorPoint(0.5F, 0.0F);
		this.position.set(x, y);
		this.radius = (this.contentSize().width * 0.4F);
		this.radiusSq = (this.radius * this.radius);
		
		this.statusBar = new CircleBody(this.world, this.radius);
		this.elapsedTime = 0.0F;
		this.forcePositionUpdate();
		this.refreshActions();
		this.faceSprite = CCSprite.spriteWithSpriteFrame(frameSource.boltFrame());
		this.faceNode = CCNode.node(CCNode.class);
		this.faceNode.addChild(this.faceSprite);
		this.addChild(this.faceNode, 1);
		this.faceSprite.setVisible(false);
		
		rescheduleBounce();
		if (!this.isPlaced) this.pulse();
	}	
	
	@Override
	public float getCollisionHeight() {
		return 0.0F;
	}
	
	/**
	 * Squashes to 1.15 by 0.85 for 0.12 s and back; tag 0 keeps a second pulse from stacking on
	 * one already running.
	 */
	public void pulse()
	{
		if (this.getActionByTag(0) == null)
		{
			CCActionInterval.CCScaleBy pulseScale = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.12F, 1.15F, 0.85F);

			CCAction seq = CCActionInterval.CCSequence.actions(pulseScale, pulseScale.reverse());
			seq.setTag(0);
			this.runAction(seq);
		}
	}
	
	@Override
	public float getSquareRadius() {
		return this.radiusSq;
	}
	
	@Override
	public int getCollisionType() {
		return 0;
	}

	/**
	 * Ends a drag: only a cloud in state 2 gets a new trigger and a release fling, while a tapped
	 * cloud in state 3 is left to updateGrab.
	 */
	@Override
	public void onTouchRelease() 
	{
		if (this.effect != null)
		{
			this.effect.stop();
			this.effect = null;
		}
		if (!this.dragging) return;
		this.dragging = false;
		this.peakVelX = 0.0F;
		this.troughVelX = 0.0F;
		this.updateZOrder();
		if (this.state != 2) return;
		
		this.scheduleNextBounce();
		this.setState(1);
		this.smoothDrift();
	}
	
	@Override
	public boolean isDone() {
		return this.dragging;
	}
	
	@Override
	public void onEnter()
	{
		super.onEnter();
		this.scheduleUpdate();
	}
	
	/**
	 * Ends any drag when the cloud leaves the scene, so no touch state survives removal.
	 */
	@Override
	public void onExit()
	{
		super.onExit();
		onTouchRelease();
		this.unscheduleUpdate();
	}

	/**
	 * Called per contact in the sky collision pass and keeps the nearest cloud under tier 16 as
	 * the merge target. Clouds from tier 4 up qualify only while either cloud is dragged;
	 * canMergeWith checks levels again later.
	 */
	@Override
	public void onCollide(ICollisionObject l)
	{
		if (!this.eligible) return;
		if (this.elapsedTime < minActiveHeight) return;
		if (l == this) return;
		if (l instanceof Cloud)
		{
			Cloud other = (Cloud)l;
			
			boolean canAttach = (other.growth.getTier() < idleMergeLimit) || (other.dragging || this.dragging);
			
			if (canAttach && (other.growth.getTier() < 16))
			{
				CGPoint p = l.getWorldPosition();
				float dx = p.x - this.position.x;
				float dy = p.y - this.position.y;
				float mag;
				if (this.mergeTarget == null)
				{
					this.mergeTarget = l;
					mag = dx * dx + dy * dy;
				}
				else
				{
					mag = dx * dx + dy * dy;
					if ((mag < this.mergeDistSq)) this.mergeTarget = l;
					else return;
				}
				this.mergeDistSq = mag;
			}
		}
	}
	
	/**
	 * Field order must match read exactly; the level is written as a single byte.
	 */
	@Override
	public void write(DataOutputStream oStream) throws IOException
	{
		oStream.writeInt(this.seed);
		oStream.writeFloat(this.position.x);
		oStream.writeFloat(this.position.y);
		oStream.writeByte(this.growth.getLevel());
		oStream.writeFloat(this.accel);
		oStream.writeFloat(this.damping);
		oStream.writeFloat(this.velocityX);
		oStream.writeFloat(this.velocityY);
		oStream.writeFloat(this.moveVelocity.x);
		oStream.writeFloat(this.moveVelocity.y);
		oStream.writeFloat(this.elapsedTime);
		oStream.writeFloat(this.triggerTime);
		oStream.writeFloat(this.timeoutTime);
		oStream.writeBoolean(this.dropping);
	}
	
	@Override
	public CGSize getSizeOnScreen()
	{
		return this.contentSize();
	}
	
	public void unlockMerge()
	{
		this.absorbed = false;
	}
	
	/**
	 * While a controlled cloud is dragged the finger owns its screen position, so any world move
	 * (e.g. a pull from tryMerge) only adds to the tilt input. Otherwise screenPos is derived from
	 * the world position and the sprites follow.
	 */
	@Override
	public void forcePositionUpdate()
	{
		if ((this.dragging)&&(controlled))
		{
			this.world.camera.worldToScene(this.position.x, this.position.y, particleOffset);
			particleOffset.y += this.world.getSkyScreenOffsetY();
			swayX += screenPos.x - particleOffset.x;
		}
		else
		{
			this.world.camera.worldToScene(this.position.x, this.position.y, screenPos);
			screenPos.y += this.world.getSkyScreenOffsetY();
			updateSprites();
		}
	}

	@Override
	public float getRadius() {
		return this.radius;
	}

	/**
	 * tryMerge must run before recordPosition, because it reads this frame's drag direction from
	 * pendingForce, which recordPosition clears.
	 */
	@Override
	public void update(float dt) 
	{
		this.holdTime += dt;
		this.elapsedTime += dt;
		
		if ((this.fadeTimer < 50)&&(!this.isPlaced)) this.fadeIn(dt);
		
		tryMerge(dt);
		recordPosition(dt);
		updateEffects();
		if (this.controlled) updateFrame(dt);
		updateState(dt);
		this.growth.moveTowards(dt, 0.0f, 0.0f);
		updateRain(dt);
	}
	
	/**
	 * Reads the fields in write's order, then builds the cloud through initWith and overrides its
	 * random speeds. For a saved episode, triggerBounce restarts its visuals, the saved timeout
	 * replaces any duration it set, and an open-ended timeout becomes three seconds from now.
	 */
	@Override
	public boolean read(DataInputStream iStream) throws IOException 
	{
		this.seed = iStream.readInt();
		float nx = iStream.readFloat();
		float ny = iStream.readFloat();
		byte level = iStream.readByte();
		float accel = iStream.readFloat();
		float damping = iStream.readFloat();
		float vx = iStream.readFloat();
		float vy = iStream.readFloat();
		float mx = iStream.readFloat();
		float my = iStream.readFloat();
		
		this.initWith(nx, ny, level);
		this.accel = accel;
		this.damping = damping;
		this.velocityX = vx;
		this.velocityY = vy;
		this.moveVelocity.x = mx;
		this.moveVelocity.y = my;
		
		this.elapsedTime = iStream.readFloat();
		this.triggerTime = iStream.readFloat();
		this.bounceTime = offsetForLevel(this.triggerTime);
		float timer = iStream.readFloat();
		
		boolean release = iStream.readBoolean();
 
		if (release)
		{
			this.timeoutTime = Float.POSITIVE_INFINITY;
			this.triggerBounce(false);
			if (Float.isInfinite(timer)) timer = elapsedTime + 3.0F;

			this.timeoutTime = timer;
			this.dropping = true;
		}
		this.world.addChild(this, 1);
		updateZOrder();
		return true;
	}
	
	/**
	 * Refuses clouds already dragged or absorbed. A tier 16 cloud whose lightning runs stays
	 * uncontrolled, and tiers other than 8 and 16 drop any episode flag. Only a drifting cloud
	 * enters the grab state, enlarged by 10%.
	 */
	@Override
	public boolean onTouchTap(float x, float y) {
		
		if ((this.dragging == true)||(!isFree())) return false;
		this.dragging = true;
		if (this.state != 3)
		{
			switch (this.growth.getTier())
			{
				case 8:
				{
					this.controlled = true;
					break;
				}
				case 16:
				{
					this.controlled = (!this.dropping);
					break;
				}
				default:
				{
					this.controlled = true;
					this.dropping = false;
				}
			}
		}
		this.touchOffset.set(this.screenPos.x, this.screenPos.y);
		this.velocityX = 0.0F;
		this.moveVelocity.set(0.0F, 0.0F);
		if (this.state == 1)
		{
			this.grabOrigin.set(this.touchOffset);
			this.setState(3);
		
			this.dragX = 0.0F;
			this.dragY = 0.0F;
			this.swayX = 0.0F;
			this.setScale(this.scaleX() * 1.1F);
		}
		this.pendingForce.set(0.0F, 0.0F);
		this.dragPath.set(0.0F, 0.0F);
		return true;
	}
	
	@Override
	public void onTouchCancel() {}
	
	@Override
	public boolean isSolid() {
		return true;
	}

	/**
	 * Clears the reference when the sound manager gives up a loop, so later updates do not use
	 * that player.
	 */
	@Override
	public void releaseSound(AbstractAudioPlayer effect) 
	{
		if (effect == auraEffect) auraEffect = null;
		if (effect == idleEffect) idleEffect = null;
	}
}
