package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

public class ParticleEffectManager extends NSObject {

	ArrayList<ParticleExplosionNode> effects;

	PastureScene world = null;

	public ParticleEffectManager(PastureScene world) {
		this.world = world;
		effects = new ArrayList<ParticleExplosionNode>();
	}

	public void createParticleExplosionAt(float x, float y, float accel, CCTypes.ccColor3B color, float widthFracMin, float widthFracMax) {

		// At most 13 effects; the oldest is only dropped once it can finish.
		if (effects.size() >= 13) {
			// When the pool is full and the oldest effect cannot finish yet, the new effect is
			// dropped, not queued.
			if (!effects.get(0).cancel()) {
				return;
			} else {
				effects.remove(0);
			}
		}
		ParticleExplosionNode particleSystem = new ParticleExplosionNode(this, world);

		effects.add(particleSystem);
		particleSystem.spawnAt(x, y, accel, color, widthFracMin, widthFracMax);
	}

	/**
	 * Each ParticleExplosionNode is given this pool when constructed, so it can call this to take itself
	 * out.
	 */
	public void removeParticleEffect(ParticleExplosionNode effect) {
		effects.remove(effect);
	}
}
