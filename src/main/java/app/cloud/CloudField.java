/*
 * Manages the smaller cloud sprites on a host cloud, whose number and sizes follow a level and a
 * power-of-two tier. setLevel derives the tier, then placeSlots replaces every slot sprite and
 * lays the slots out on fixed fractional positions of the host; a tier change first refreshes the
 * host's size. drift and moveTowards shift each slot inside a box around its home point, and
 * moveTowards uses per-slot velocities that clampAxis eases toward a target. getSpacing turns the
 * level into a distance. Slots exist only after the first setLevel call.
 */
package app.cloud;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

public class CloudField {

	/**
	 * Maximum amount that a cloud can wander around its base location.
	 */
	public static float rangeX = 40;
	public static float rangeY = 7.5f;
	/**
	 * Largest velocity change per second on each axis in clampAxis, so X can change far faster
	 * than Y.
	 */
	public static float accelCapX = 20000;
	public static float accelCapY = 500;
	/**
	 * Base unit that getSpacing multiplies.
	 */
	public static float columnWidth = 250;
	private final Cloud host;
	private final ArrayList<CloudSlot> slots;
	/**
	 * Level and its tier from clampTier; both start at 1 with no slots.
	 */
	private int level = 1;
	private int tier = 1;
	private PastureScene game;
	/**
	 * Pairs of x, y fractions of the host's content size, one pair per slot, chosen by tier; slots
	 * past the last pair are not positioned.
	 */
	private final static float[] layoutTwo = {
		0.3f, 0.45f, 
		0.7f, 0.45f
	};
	private final static float[] layoutFour = {
		0.1f, 0.25f, 
		0.9f, 0.25f, 
		0.2f, 0.55f, 
		0.8f, 0.55f
	};
	private final static float[] layoutDefault = {
		0.1f, 0.25f, 
		0.9f, 0.25f, 
		0.3f, 0.55f, 
		0.7f, 0.55f
	};

	// Steps the velocity towards the target by at most maxAccel * dt and never lets it overshoot the remaining distance.
	private float clampAxis(float dt, float targetVelocity, float velocity, boolean saturated, float distance, float maxAccel) {
		if (velocity != targetVelocity) {
			float step = maxAccel * dt;
			if (velocity < targetVelocity) {
				float updated = velocity + step;
				if (updated > targetVelocity) {
					updated = targetVelocity;
				}
				velocity = updated;
			} else {
				float updated = velocity - step;
				if (updated < targetVelocity) {
					updated = targetVelocity;
				}
				velocity = updated;
			}
		} else if (saturated) {
			// At target velocity but away from home, velocity is pushed against the offset so the
			// slot drifts back.
			if (distance > 0) {
				velocity -= maxAccel * dt;
			} else if (distance < 0) {
				velocity += maxAccel * dt;
			}
		}

		// Limits speed to the distance left per step: with dt 0.01 and distance 0.5, velocity 100
		// becomes 50; distance 0 gives velocity 0.
		if (Math.abs(velocity) > Math.abs(distance / dt)) {
			velocity = Math.signum(velocity) * Math.abs(distance / dt);
		}
		return velocity;
	}

	private void rebuild() {
		host.refreshSize();
		@SuppressWarnings("unused")
        CCSprite discardedShadow = host.shadow;
		placeSlots();
	}

	private void placeSlots() {
		for (CloudSlot slot : slots) {
			slot.sprite.removeFromParentAndCleanup(true);
		}
		slots.clear();

		// Level 16 and up shows no slots.
		if (level >= 16) {
			return;
		}

		// The level beyond the tier becomes slots, size-2 pairs first, then at most one size-1
		// slot: level 7 has tier 4, so 3 remain, giving one size-2 and one size-1 slot.
		int remaining = level - tier;

		while (remaining >= 2) {
			CloudSlot slot = createSlot(2);
			slots.add(slot);
			host.addChild(slot.sprite);
			remaining -= 2;
		}

		while (remaining >= 1) {
			CloudSlot slot = createSlot(1);
			slots.add(slot);
			
			host.addChild(slot.sprite);
			remaining--;
		}
		
		float[] layout;
		switch(getTier()){
		case 2 : 
			layout = layoutTwo; 
			break;
		case 4 : 
			layout = layoutFour; 
			break;
		default :
			layout = layoutDefault;
		}
		CGGeometry.CGSize size = host.contentSize();
		int clCount = slots.size();
		for(int i = 0; i < clCount; i++){
			if(i*2+1 >= layout.length)
				break;
			CloudSlot slot = slots.get(i);
			slot.home = CGGeometry.CGPointMake(size.width * layout[i*2], size.height * layout[i*2+1]);
			slot.sprite.setPosition(slot.home.x, slot.home.y);
			// Slots in the upper half get z -1 so they draw behind the host's children at higher
			// z.
			if(layout[i*2+1] >= 0.5f){
				host.reorderChild(slot.sprite, -1);
			}
		}
	}

	void adjustLevel(int delta) {
		setLevel(level + delta);
	}

	CloudSlot createSlot(int size) {
		CloudSlot slot = new CloudSlot();
		CCSpriteFrame frame = pickFrame(size);
		slot.sprite = CCSprite.spriteWithSpriteFrame(frame);
		return slot;
	}

	public float getSpacing() {
		int level = this.level;
		float factor = columnWidth;
		// With columnWidth 250, levels up to 3 give 750, levels 4 to 9 give 250 per level, levels
		// 10 to 15 use half the level rounded down (11 gives 1250), and 16 and up give 2250.
		if (level <= 3) {
			return factor * 3;
		}
		if (level < 10) {
			return factor * level;
		}
		if (level < 16) {
			return factor * (level / 2);
		}
		if (level < 16) {
			return factor;
		}
		return factor * 9;
	}

	public int getLevel() {
		return level;
	}

	public int getTier() {
		return tier;
	}

	/**
	 * Largest of 16, 8, 4 or 2 not above baseLevel; anything below 2, including zero and
	 * negatives, gives 1.
	 */
	public int clampTier(int baseLevel) {
		if (baseLevel >= 16) {
			return 16;
		}
		if (baseLevel >= 8) {
			return 8;
		}
		if (baseLevel >= 4) {
			return 4;
		}
		if (baseLevel >= 2) {
			return 2;
		}
		return 1;
	}

	CCSpriteFrame pickFrame(int size) {
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();

		// Rain frames are used only at tier 8 and only for sizes 1 and 2; sizes 4, 8 and 16 each
		// always resolve to the same name, and any other size returns null.
		String rainSuffix = tier == 8 ? "_rain" : "";
		String suffix = ".png";
		if(size == 1){
			return cache.spriteFrameByName("cloud_s01_0" + (game.random.nextInt(7) + 1) + rainSuffix + suffix);
		} if(size == 2){
			return cache.spriteFrameByName("cloud_s02_0" + (game.random.nextInt(3) + 1) + rainSuffix + suffix);
		} if(size == 4){
			return cache.spriteFrameByName("cloud_s04_" + (game.random.nextInt(1) + 1) + "_normal.png");
		} if(size == 8){
			return cache.spriteFrameByName("cloud_s08_" + (game.random.nextInt(1) + 1) + "_normal.png");
		} if(size == 16){
			return cache.spriteFrameByName("cloud_s16_normal.png");
		}
		
		return null;
	}

	public void increaseLevel(int delta) {
		// Growth stops once level reaches 16.
		if (level >= 16) {
			return;
		}
		adjustLevel(delta);
	}

	public void drift(float dx, float dy) {
		CGGeometry.CGSize size = host.contentSize();
		float halfWidth = size.width * 0.5f;
		for (CloudSlot slot : slots) {
			CGGeometry.CGPoint p = slot.sprite.position;
			float lx = p.x;
			float wiggle;
			// A slot heading toward the middle moves at half rate; otherwise its rate is random in
			// (0.7, 1.1].
			if (lx < halfWidth && dx > 0 || lx > halfWidth && dx < 0) {
				wiggle = 0.5f;
			} else {
				wiggle = 1.1f - game.random.nextFloat() * 0.4f;
			}

			float nx = slot.home.x;
			float dnx = rangeX;
			float minX = nx - dnx;
			float maxX = nx + dnx;

			// Keeps x within rangeX of home, so a home x of 100 keeps x between 60 and 140.
			float clampedX = Math.max(minX, Math.min(p.x + dx * wiggle, maxX));

			float ny = slot.home.y;
			float dny = rangeY;
			float minY = ny - dny;
			float maxY = ny + dny;

			float clampedY = Math.max(minY, Math.min(p.y + dy * wiggle, maxY));
			slot.sprite.setPosition(clampedX, clampedY);
		}
	}

	public void setLevel(int newLevel) {
		int previousTier = tier;
		// Tier is derived before level is stored, and rebuild runs only when the tier changes, so
		// the host's size is refreshed before the layout.
		tier = clampTier(newLevel);
		level = newLevel;

		// Reports to the challenge controller on each call that lands at tier 16.
		if (tier == 16) {
			game.challengeController.addSuccess(12);
		}

		if (tier != previousTier) {
			rebuild();
		} else {
			placeSlots();
		}
	}

	public void decreaseLevel(int delta) {
		// Levels below 2 are not lowered further.
		if (level < 2) {
			return;
		}
		adjustLevel(-delta);
	}

	public void moveTowards(float dt, float targetVx, float targetVy) {
		for (CloudSlot slot : slots) {
			// A difference over 5 from the target counts as still accelerating.
			boolean accelHitX = Math.abs(slot.velocityX - targetVx) > 5;
			boolean accelHitY = Math.abs(slot.velocityY - targetVy) > 5;

			CGGeometry.CGPoint optimal = slot.sprite.position;
			float offsetX;
			float offsetY;

			// Snap home when the next step would pass home on both axes and neither axis is
			// accelerating; the zero offsets then make the cap in clampAxis zero the velocity.
			if (Math.abs(optimal.x - slot.home.x) < Math.abs(slot.velocityX * dt) && !accelHitX
					&& Math.abs(optimal.y - slot.home.y) < Math.abs(slot.velocityY * dt) && !accelHitY) {
				slot.sprite.setPosition(slot.home.x, slot.home.y);
				offsetX = 0;
				offsetY = 0;
			} else {
				slot.sprite.setPosition(optimal.x + slot.velocityX * dt, optimal.y + slot.velocityY * dt);
				CGGeometry.CGPoint actual = slot.sprite.position;
				offsetX = actual.x - slot.home.x;
				offsetY = actual.y - slot.home.y;
				// Being more than 1 from home marks the axis as saturated so clampAxis pulls it
				// back.
				accelHitX |= Math.abs(offsetX) > 1;
				accelHitY |= Math.abs(offsetY) > 1;
			}

			slot.velocityX = clampAxis(dt, targetVx, slot.velocityX, accelHitX, offsetX, accelCapX);
			slot.velocityY = clampAxis(dt, targetVy, slot.velocityY, accelHitY, offsetY, accelCapY);
		}
	}

	/**
	 * Per-slot state: the sprite, the home point set by placeSlots, and the per-axis velocity used
	 * by moveTowards.
	 */
	private class CloudSlot {
		CCSprite sprite;
		CGGeometry.CGPoint home;
		float velocityX;
		float velocityY;
	}

	public CloudField(Cloud host, PastureScene game) {
		this.host = host;
		this.game = game;
		slots = new ArrayList<CloudField.CloudSlot>();
	}
}
