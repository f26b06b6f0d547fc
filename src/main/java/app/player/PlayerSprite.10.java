package app.player;

import android.util.Log;
import android.util.SparseArray;

import app.actions.Sheep;
import anim.ActionManager;
import anim.ActionManager.ActionRecord;
import app.cloud.ActorNode;
import app.cloud.CircleBody;
import app.cloud.FlingPlayer;
import app.cloud.Hittable;
import app.cloud.SaveableNode;
import app.cloud.SlotMachineNode;
import app.cloud.Steerable;
import app.cloud.ToggleSwitch;
import app.config.Animator;
import app.effects.BaseSprite;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.CollisionGrid;
import app.game.GameWorld;
import app.game.Locatable;
import ui.TooltipLabelFactory;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;

public class PlayerSprite extends CCSprite
		implements SaveableNode, Locatable, Steerable, CircleBody.CollisionListener, ActionEffect, Hittable
{
	public static final int BOUNCE_NONE = -1;

	public static float accelFactor = 0.2F;
	public static float attackRange = 50.0F;
	public static float baseSpeed = 25.0F;
	private static float DEFAULT_OFFSET = 3.0F;

	private ActionRecord heldItem;
	private Animator animator2;
	private ActionRecord pendingState;
	private ActionRecord currentFrame;
	private ActionRecord currentFrame2;
	private CGGeometry.CGPoint aimPoint;
	private CGGeometry.CGPoint aimVector;
	public float[][] frameOffsets;
	private int dragSampleCount;
	private long startTime;
	private float[][] gridWeights;
	private int frameCounter;
	private CCSprite bodySprite;
	private CCSprite bodySprite2;
	private CCSprite shadowSprite2;
	private CCSprite backSprite;
	private CCSprite shadowSprite;
	private CCSprite tailSprite;
	private CCNode anchorNode;
	private CCSprite bodyContainer;
	private BaseSprite overlaySprite;
	private TooltipLabelFactory indicator;
	private boolean active;
	private boolean silent;
	int inputIndex;
	private CGGeometry.CGPoint position;
	private CGGeometry.CGPoint position2;
	private CGGeometry.CGPoint baseline;
	private CGGeometry.CGPoint dragLastPos;
	private CGGeometry.CGPoint lastPosition;
	private CGGeometry.CGPoint mappedPoint;
	private CGGeometry.CGPoint endPos;
	private float dragElapsed;
	private float tiltAngle;
	private float attachTo;
	int facing;
	int state;
	Sheep hitTarget;
	private boolean invulnerable;
	private boolean attached;
	GameWorld world;
	private CCSpriteFrame frame;
	private boolean hasFrames;
	private int phase;
	private float stateTime;
	private float scale;
	private float blendX;
	private float velocityX;
	private float fallSpeed;
	private float anchorX;
	private float anchorY;
	boolean needsRedraw;
	private String animName;
	private float burnAmount;
	private int facing2;
	private int comboCount;
	private int frameIndex;
	private float alphaValue;
	private SparseArray<ActionRecord> frameTable;
	private HashSet<Integer> activeTags;
	private CGGeometry.CGPoint basePoint;
	private CGGeometry.CGPoint dragOffset;
	private float actionTimer;
	private float offsetX;
	CollisionGrid.BodyType animState;
	float ageSeconds;
	private float actionEndTime;
	private int attachCount;
	private float aiTimer;
	private float aiDelay;
	private Effect[] effects;
	private float dashTimer;
	private Locatable lastCollider;
	private boolean faceLeft;
	private float dodgeTimer;
	private CGGeometry.CGPoint anchor;
	private float chargeLevel;
	private boolean canMove;
	private CGGeometry.CGPoint dragVector;
	private int contactCount;
	private int bounceCount2;
	private boolean wasHit;
	boolean attackQueued;
	boolean canFire;
	boolean facingLeft;
	private float chargeTimer;
	private int burstCount;
	private int bounceCount;
	private boolean actionQueued;
	ActionManager assets;
	final StateMachine actorData;
	final ActionHandler actionHandler;
	SparseArray<Float> fxMap;

	@Override
	public float getElevation()
	{
		return 0.0F;
	}

	/**
	 * Keeps the newest hit time with its id. BOUNCE_NONE (-1) is sticky: once the count is -1, any
	 * incoming count is forced to -1, and an incoming -1 resets the count to -1 even if it had
	 * grown. Counts and the touched flag only build up while actionTimer is below the world limit.
	 */
	@Override
	public void registerBounce(int bounces, boolean touched, float lastUpdteHitTime, int id)
	{
		if (chargeTimer < lastUpdteHitTime)
		{
			chargeTimer = lastUpdteHitTime;
			burstCount = id;
		}
		if (bounceCount2 == BOUNCE_NONE) {
			bounces = BOUNCE_NONE;
		}
		if (actionTimer < world.getLimit())
		{
			bounceCount2 += bounces;
			wasHit |= touched;
		}
		if (bounces == BOUNCE_NONE) {
			bounceCount2 = BOUNCE_NONE;
		}
	}

	public Sheep getHitTarget()
	{
		if ((state == 13) || (state == 23)) {
			return hitTarget;
		}
		return null;
	}

	boolean moveNextTo(Sheep sheep)
	{
		CGGeometry.CGPoint pos = sheep.getLocation();
		float px;
		if (position2.x > pos.x) {
			// The sprite stands on its own side of the sheep, a distance of (half width + 20) *
			// 0.8 away. For a sheep 60 wide that is (30 + 20) * 0.8 = 40.
			px = pos.x + (sheep.contentSize().width / 2.0F + 20.0F) * 0.8F;
		} else {
			px = pos.x - (sheep.contentSize().width / 2.0F + 20.0F) * 0.8F;
		}
		// Within 50 of either world edge it switches to the other side. The new x is not checked
		// again.
		if (px <= 50.0F) {
			px = pos.x + (sheep.contentSize().width / 2.0F + 20.0F) * 0.8F;
		} else if (px >= this.world.getWorldWidth() - 50.0F) {
			px = pos.x - (sheep.contentSize().width / 2.0F + 20.0F) * 0.8F;
		}
		moveToWithSmoothing(px, pos.y, true);

		return true;
	}

	@Override
	public float getReachSquared()
	{
		return 400.0F;
	}

	@Override
	public int getPriority()
	{
		return 0;
	}

	public int getFacing()
	{
		return facing;
	}

	public boolean isOccupied()
	{
		// frameTable must hold an entry for 21, otherwise this throws.
		ActionRecord record = frameTable.get(21);
		boolean sameAction = (heldItem != null) && (heldItem.actionId == record.actionId);

		return (state == 13) || (state == 18) || (sameAction);
	}

	public void enterState22()
	{
		changeState(22);
	}

	@Override
	public void cancelTouch()
	{
		if (phase == 1) {
			phase = 2;
		}
	}

	public void releaseFromFling()
	{
		if ((state == 37) || (state == 38) || (state == 39))
		{
			actionTimer = 0;
			anchorNode.removeFromParentAndCleanup(true);
			anchorNode = null;

			// The contact is cleared only when it points at a fling player. Other contacts stay in
			// place.
			if ((actorData.contactNode != null) && ((actorData.contactNode.actor instanceof FlingPlayer))) {
				actorData.contactNode = null;
			}
			shadowSprite2.setVisible(true);
			changeState(1);
		}
	}

	public boolean isInState33()
	{
		return state == 33;
	}

	@Override
	public boolean isTouched()
	{
		return phase != 0;
	}

	public int getTypeGroup()
	{
		// Even indices 0 to 6 give group 1, odd indices 1 to 7 give group 2, and any other index
		// gives 0.
		switch (this.inputIndex)
		{
			case 0:
			case 2:
			case 4:
			case 6:
				return 1;
			case 1:
			case 3:
			case 5:
			case 7:
				return 2;
		}
		return 0;
	}

	@Override
	public void onEnter() {
		
		super.onEnter();
		
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		
		super.onExit();
		
		unscheduleUpdate();
		
		// Ends any touch that is still running, so a drag does not outlive the node's removal.
		cancelTouch();
	}

	@Override
	public void attach(Locatable other)
	{
		// Collisions are ignored while invulnerable or caught by a machine. In states 5 and 6,
		// only a collider with more elevation than actionTimer is recorded.
		if (invulnerable) {
			return;
		}
		if (actorData.machineCaught()) {
			return;
		}

		if ((state == 5) || (state == 6))
		{
			if (other.getElevation() > actionTimer) {
				lastCollider = other;
			}
			return;
		}

		if (((other instanceof PlayerSprite)) && (canStepTo(inputIndex)))
		{
			PlayerSprite playerSprite = (PlayerSprite) other;
			int otherState = playerSprite.state;
			if (otherState == 5) {
				return;
			}
			if (otherState == 6)
			{
				if (state != 11)
				{
					world.eventTracker.trackEvent(25);

					applyPush(-5.0F, 2);
					changeState(11);
					velocityX = 0.0F;
				}
			}
			else if ((otherState == 29) || (otherState == 36))
			{
				return;
			}
			else if ((otherState == 8) || (otherState == 9) || (otherState == 10))
			{
				if ((otherState == 10) && ((state == 10) || (state == 8)))
				{
					playerSprite.changeState(11);
					world.eventTracker.trackEvent(32);
				}
				if ((otherState != 9) && (state != 11))
				{
					world.eventTracker.trackEvent(6);
					if ((state == 10) || (state == 8))
					{
						playerSprite.changeState(11);
						world.eventTracker.trackEvent(32);
					}
				}
				if (state != 11)
				{
					applyPush(-5.0F, 2);
					changeState(11);
				}
			}
		}

		if ((state == 13) || (state == 21) || (state == 23) || (state == 24) || (state == 41) || (state == 26)) {
			return;
		}

		// In state 2, a bump from anything other than the current target is ignored while the
		// target is close. The vertical distance is halved and the margin is reach + 400.
		if (this.state == 2)
		{
			Locatable target = this.actorData.targetSource.getTarget();
			if ((target != null) && (other != target))
			{
				CGGeometry.CGPoint pos = target.getLocation();
				float px = pos.x - this.position2.x;
				float py = (pos.y - this.position2.y) / 2.0F;

				float targetDist = px * px + py * py;

				if (targetDist < target.getReachSquared() + 400.0F) {
					return;
				}
			}
		}
		if (other == this.actorData.lastTouched)
		{
			this.lastCollider = other;
			return;
		}
		if (other.isActive())
		{
			this.contactCount += 1;

			CGGeometry.CGPoint pos = other.getLocation();
			this.dragVector.x += pos.x - this.position2.x;
			this.dragVector.y += pos.y - this.position2.y;
			if (((this.state == 10) || (this.state == 8)) && ((other instanceof Sheep)) && (((Sheep) other).isDragging())) {
				this.world.eventTracker.trackEvent(26);
			}
		}
		else if (((this.state == 10) || (this.state == 8)) && ((other instanceof Sheep)) && (((Sheep) other).isDragging()))
		{
			this.world.eventTracker.trackEvent(26);
			this.contactCount += 1;
		}
		if (this.actorData.registerHit(other) != 0) {
			this.lastCollider = other;
		}
	}

	// Sums the most recent weight frames of the ring buffer
	public float[] sumRecentWeights()
	{
		// frameCounter is the newest slot. Before the buffer has wrapped, only frameCounter + 1
		// slots are summed. With 4 slots and frameCounter 5, the rows read are 1, 0, 3, 2. Every
		// row must hold at least three weights.
		int FRAME_LEN = Math.min(frameCounter + 1, gridWeights.length);
		float[] weights = { 0.0F, 0.0F, 0.0F };
		for (int i = 0; i < FRAME_LEN; i++)
		{
			// frameCounter - i never goes below zero because i stays at or below frameCounter, so
			// the modulo never sees a negative value.
			int k = (frameCounter - i) % gridWeights.length;
			float[] frame_weights = gridWeights[k];
			weights[0] += frame_weights[0];
			weights[1] += frame_weights[1];
			weights[2] += frame_weights[2];
		}
		return weights;
	}

	public void spawnAsClone(PlayerSprite creator, int type, float eatDelay)
	{
		initWithSpriteFrame(assets.frameCache.getDefaultFrame());

		resetPositions();

		position2.set(creator.position2);
		this.syncPosition();
		this.scale = 1.0F;
		this.alphaValue = creator.alphaValue;

		// Copy the creator's actor data by serializing it
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			creator.actorData.writeState(dos);

			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			DataInputStream dis = new DataInputStream(bais);

			this.actorData.readState(dis);

		}
		catch (IOException e)
		{
			// Ignore
		}

		if (eatDelay > 0.0F)
		{
			this.facing = 1;
			actionTimer = eatDelay;
			changeState(5);
		}

		Log.d("C&S", "Sheep '" + this.animName + "' spawned as clone!");

		updateShadow();
	}

	/**
	 * The field order here must match load() exactly. The actor data is written as a block with a
	 * short length and tag 11 in front, so load can skip a block whose tag it does not recognise.
	 */
	@Override
	public void save(DataOutputStream dos)
			throws IOException
	{
		dos.writeInt(this.inputIndex);

		dos.writeFloat(this.position2.x);
		dos.writeFloat(this.position2.y);

		dos.writeUTF(this.animName);

		dos.writeBoolean(this.active);

		dos.writeFloat(this.alphaValue);

		dos.writeFloat(this.ageSeconds);

		// Write actor data
		ByteArrayOutputStream steerBaos = new ByteArrayOutputStream();
		DataOutputStream steerDos = new DataOutputStream(steerBaos);

		this.actorData.writeState(steerDos);

		byte[] steerBytes = steerBaos.toByteArray();

		dos.writeShort(steerBytes.length);
		dos.writeShort(11);
		dos.write(steerBytes);

		this.saveState(dos);
	}

	public StateMachine getStateMachine()
	{
		return this.actorData;
	}

	public void placeAt(float px, float py)
	{
		initWithSpriteFrame(assets.frameCache.getDefaultFrame());

		resetPositions();
		this.scale = 1.0F;

		position2.set(px, py);
		float boundsW = contentSize().width;
		position2.x = world.clampX(position2.x, position2.y, boundsW / 2.0F, boundsW / 2.0F);

		position.set(position2);
		this.syncPosition();
	}

	@Override
	public CGGeometry.CGSize getBoundingSize()
	{
		return contentSize();
	}

	public String getAnimName()
	{
		return this.animName;
	}

	public void spawnAt(float px, float py, float eatDelay)
	{
		initWithSpriteFrame(assets.frameCache.getDefaultFrame());

		resetPositions();
		position2.set(px, py);

		float boundsW = contentSize().width;
		position2.x = world.clampX(position2.x, position2.y, boundsW / 2.0F, boundsW / 2.0F);
		// Spawned sprites start at scale 0.66, while placeAt() uses 1. Both clamp x so that half
		// the width stays inside the world.
		this.scale = 0.66F;
		this.position.set(position2);
		this.syncPosition();

		if (eatDelay > 0.0F)
		{
			facing = 1;
			actionTimer = eatDelay;
			changeState(5);
		}

		updateShadow();
	}

	@Override
	public void syncPosition()
	{
		if (attached)
		{
			world.mapper.mapPoint(position2, basePoint);
			basePoint.set(basePoint.x + offsetX, basePoint.y + getActionTimer());
		}
		else if (phase == 0)
		{
			world.mapper.mapPoint(position2, basePoint);
			animState = world.grid.updateCell(this, animState, 0);
			refreshSprites();
		}
		else if (state == 7)
		{
			world.mapper.mapPoint(position2, basePoint);
			animState = world.grid.updateCell(this, animState, 0);
			refreshSprites();
			// Replace the previous drag offset with the current one
			aiTimer -= dragOffset.x;
			aiDelay -= dragOffset.y;
			dragOffset.set(baseline.x - basePoint.x, baseline.y - basePoint.y);
			aiTimer += dragOffset.x;
			aiDelay += dragOffset.y;
		}
		else
		{
			// When being dragged in other states, the horizontal shift of the mapped point moves
			// the drag anchors by the same amount. basePoint itself is left unchanged here.
			world.mapper.mapCoordinates(position2.x, position2.y, mappedPoint);
			float dx = basePoint.x - mappedPoint.x;
			aiTimer += dx;
			anchor.x += dx;
			baseline.x -= dx;
			animState = world.grid.updateCell(this, animState, 0);
		}
	}

	public float getSpeed(int id)
	{
		switch (id)
		{
			case 1:
				return this.actorData.panicSpeed;
			case 5:
				return this.actorData.fleeSpeed;
		}
		// Any id other than 1 or 5 returns positive infinity.
		return Float.POSITIVE_INFINITY;
	}

	@Override
	public void scheduleUpdate()
	{
		// Scheduling is reference counted. Only the first call schedules the node with the engine;
		// later calls just raise the count.
		if (bounceCount == 0) {
			super.scheduleUpdate();
		}
		bounceCount += 1;
	}

	@Override
	public float getHitRadius()
	{
		return 20.0F;
	}

	public float getActionTimer()
	{
		return actionTimer;
	}

	public void playRandomAction()
	{
		if (!(canUseInput() && (this.actorData.energy > 0.0F))) {
			return;
		}
		changeState(26);
		if (attachCount != 0)
		{
			attachCount = 0;
			if (pendingState != null)
			{
				stopAction(pendingState, true);
				resetPositions();
				resetLayout();
				pendingState = null;

				cancelAction(0);
			}
		}
		int id;

		// facing2 0 picks 84 or 85 at random, 2 picks 84, and any other value picks 85.
		int dir = this.facing2;
		if (dir == 0) {
			id = world.random.nextInt(2) == 0 ? 85 : 84;
		} else if (dir == 2) {
			id = 84;
		} else {
			id = 85;
		}
		pendingState = frameTable.get(id);
		// An infinite duration leaves actionEndTime as it was.
		if (!Float.isInfinite(pendingState.duration)) {
			actionEndTime = pendingState.duration;
		}
		resetLayout();
		queueAction(pendingState, 30);
	}

	public void startFall()
	{
		if (actorData.locked) {
			return;
		}
		changeState(5);
		fallSpeed = 1500.0F;
	}

	public float getBaseScale()
	{
		return 0.35F;
	}

	@Override
	public void unscheduleUpdate() {
		// Only the call that brings the count down to zero unschedules. The count is then clamped
		// to zero so an extra call cannot leave it negative.
		if (--bounceCount <= 0) {
			super.unscheduleUpdate();
			bounceCount = 0;
		}
	}

	@Override
	public void update(float dt) {
		ageSeconds += dt;

		checkHit();

		stateTime += dt;

		actionHandler.advance(dt);
		// The stun wears off at 0.2 per second, so 1.0 takes 5 s. It can end slightly below zero.
		if (actorData.stunTimer > 0.0F) {
			actorData.stunTimer -= 0.2F * dt;
		}
		updateMomentum(dt);

		tick(dt);

		updateHitState(dt);

		updateHeldTarget(dt);

		actorData.tickState(dt);

		updateState(dt);

		updateEffects();

		applyPendingChanges(dt);

		updateTimers(dt);
	}

	@Override
	public boolean load(DataInputStream dis)
			throws IOException
	{
		// inputIndex is read first because assets depends on it, and placeAt() needs assets for
		// the default frame. world must already be set before this runs.
		this.inputIndex = dis.readInt();
		this.assets = this.world.getActionManager(this.inputIndex);

		float px = dis.readFloat();
		float py = dis.readFloat();

		this.animName = dis.readUTF();

		this.active = dis.readBoolean();

		placeAt(px, py);

		if (this.active)
		{
			setBubbleText(this.animName);
			world.bubbleLayer.show();
		}

		if (isGroundState()) {
			this.scale = 0.66F;
		}
		world.addChild(this, -Math.round(py));
		updateDepth();

		this.alphaValue = dis.readFloat();

		this.ageSeconds = dis.readFloat();

		short steerLen = dis.readShort();
		short steerId = dis.readShort();

		byte[] steerBytes = new byte[steerLen];

		dis.read(steerBytes);

		// A block with any other tag is read into the buffer and then dropped, so the stream still
		// lines up for readNetState.
		if (steerId == 11)
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(steerBytes);
			DataInputStream actorDis = new DataInputStream(bais);

			this.actorData.readState(actorDis);
		}

		readNetState(dis);

		return true;
	}

	public int getInputIndex()
	{
		return this.inputIndex;
	}

	@Override
	public boolean contains(float px, float py)
	{
		if (this.phase != 0) {
			return false;
		}
		switch (this.state)
		{
			case 14:
			case 15:
			case 28:
			case 40:
				return false;
		}

		HapticLayer.getInstance().playTouchFeedback();
		this.actorData.clearTouch();
		this.faceLeft = false;
		this.anchorX = px;
		this.anchorY = py;
		// This is the gap between the touch and the sprite's base, shifted by baseSpeed. For
		// states 29 and 36 and for airborne grabs it becomes the starting charge.
		this.dodgeTimer = (baseSpeed + this.basePoint.y - py);
		if ((this.state == 29) || (this.state == 36))
		{
			this.baseline.set(this.basePoint.x, this.basePoint.y - getActionTimer());

			this.aiTimer = 0.0F;
			this.chargeLevel = (this.aiDelay = getActionTimer() + this.dodgeTimer);
		}
		else if ((this.state == 5) || (this.state == 3) || (this.actionTimer > 0.0F))
		{
			this.baseline.set(this.basePoint.x, this.basePoint.y - getActionTimer());

			this.aiTimer = 0.0F;
			this.chargeLevel = (this.aiDelay = getActionTimer() + this.dodgeTimer);
			if ((isGroundState()) && (this.ageSeconds < 2.0F))
			{
				this.world.eventTracker.trackEvent(16);

				this.world.unlockAchievement("CgkIzeTH_OgZEAIQEw");
			}
			changeState(3);
		}
		else
		{
			this.baseline.set(this.basePoint.x, this.basePoint.y - getActionTimer());
			if (canInteract(this.inputIndex))
			{
				// The sprite flips only when the touch lies more than attachTo * 10 behind its
				// facing direction.
				if (this.facing == -1) {
					this.faceLeft = ((this.anchorX - this.baseline.x > this.attachTo * 10.0F));
				} else if (this.facing == 1) {
					this.faceLeft = ((this.anchorX - this.baseline.x < this.attachTo * -10.0F));
				}
			}
			if ((this.state == 13) || (this.state == 23) || (this.state == 16)) {
				applyPush(-5.0F, 9);
			}
			changeState(4);
			this.aiTimer = 0.0F;
			this.aiDelay = 0.0F;
			this.chargeLevel = 0.0F;
		}
		this.dragSampleCount = 0;
		this.startTime = System.currentTimeMillis();
		this.endPos.set(this.baseline);
		this.dragElapsed = 0.0F;
		this.phase = 1;
		this.dragLastPos.set(this.position2);
		if (!this.silent) {
			playEffect(SoundManager.shockedSounds, 0, 1.0F, 60);
		}
		return true;
	}

	public void detachFromGrid()
	{
		this.animState = CollisionGrid.NO_BODY;

		// Only the upper bound is clamped here; negative x is kept.
		if (this.position2.x > this.world.getWorldWidth()) {
			this.position2.x = this.world.getWorldWidth();
		}
		this.actorData.reset();
	}

	public void useToggleSwitch(ActorNode node)
	{
		if (!(node.actor instanceof ToggleSwitch)) {
			return;
		}
		ToggleSwitch toggleSwitch = (ToggleSwitch) node.actor;
		this.actorData.contactNode = node;
		this.velocityX = 150.0F;
		if (toggleSwitch.isOn())
		{
			if (actorData.fleeSpeed < 50.0F) {
				actorData.fleeSpeed += 5.0F;
			}
		}
		// facing becomes +1 when the switch is to the right and -1 otherwise. velocityX takes the
		// sign of facing.
		int dir = this.position2.x - node.getLocation().x < 0.0F ? 1 : -1;
		if (this.facing != dir)
		{
			this.facing = dir;
			updateDepth();
		}
		if (this.facing == -1) {
			this.velocityX *= -1.0F;
		}
		changeState(35);
	}

	@Override
	public void stop() {
		
	}

	public boolean isInterruptible()
	{
		if (this.actorData.locked) {
			return false;
		}
		return (this.state != 3) && (this.state != 4) && (this.state != 5) && (this.state != 10) && (this.state != 28) && (this.state != 34) && (this.state != 30) && (this.state != 31);
	}

	@Override
	public boolean isActive()
	{
		return canMove;
	}

	public void setAnimator(Animator sprite)
	{
		needsRedraw = true;
		animator2 = sprite;
	}

	public void endState30()
	{
		if (state == 30)
		{
			changeState(1);
			actionTimer = 0.0F;
		}
	}

	public void enterState20()
	{
		changeState(20);
	}

	@Override
	public void removeEffect(Effect effect)
	{
		// Every slot holding the effect is cleared. Slots are not compacted, so effects can
		// contain nulls.
		for (int i = 0; i < this.effects.length; i++) {
			if (this.effects[i] == effect) {
				this.effects[i] = null;
			}
		}
	}

	public void clearRedraw()
	{
		this.needsRedraw = false;
	}

	public void useSlotMachine(ActorNode node)
	{
		if (!(node.actor instanceof SlotMachineNode)) {
			return;
		}
		((SlotMachineNode) node.actor).startSpin(this);
		this.actorData.contactNode = node;

		int dir;
		
		if (this.position2.x - node.getLocation().x < 0.0F) {
			dir = 1;
		} else {
			dir = -1;
		}
		if (this.facing != dir)
		{
			this.facing = dir;
			updateDepth();
		}
		changeState(42);
	}
}
