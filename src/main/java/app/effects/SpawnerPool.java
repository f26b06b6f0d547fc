package app.effects;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCTypes;

import java.util.ArrayList;

import app.game.GameWorld;

public class SpawnerPool extends NSObject {

	ArrayList<ParticleSystem> effects;

	GameWorld world = null;

	public SpawnerPool(GameWorld world) {
		this.world = world;
		effects = new ArrayList<ParticleSystem>();
	}

	public void spawnEffect(float x, float y, float accel, CCTypes.ccColor3B color, float widthFracMin, float widthFracMax) {

		// At most 13 effects; the oldest is only dropped once it can finish.
		if (effects.size() >= 13) {
			// When the pool is full and the oldest effect cannot finish yet, the new effect is
			// dropped, not queued.
			if (!effects.get(0).tryFinish()) {
				return;
			} else {
				effects.remove(0);
			}
		}
		ParticleSystem particleSystem = new ParticleSystem(this, world);

		effects.add(particleSystem);
		particleSystem.emit(x, y, accel, color, widthFracMin, widthFracMax);
	}

	/**
	 * Each ParticleSystem is given this pool when constructed, so it can call this to take itself
	 * out.
	 */
	public void removeEffect(ParticleSystem effect) {
		effects.remove(effect);
	}
}
