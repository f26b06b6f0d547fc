// Stand-in for the engine (com.hg.android): a particle emitter. Particles are emitted, moved and
// aged in update(dt) from the main properties of a cocos2d particle plist; nothing is drawn.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;

import java.util.ArrayList;
import java.util.Random;

public class CCParticleSystem extends CCNode {
    public enum tCCPositionType {
        kCCPositionTypeFree,
        kCCPositionTypeRelative,
        kCCPositionTypeGrouped
    }

    public static class tCCParticle {
        public CGPoint pos = new CGPoint();
        CGPoint dir = new CGPoint();
        float timeToLive;
    }

    public CGPoint sourcePosition = new CGPoint();

    private final ArrayList<tCCParticle> particles = new ArrayList<>();
    private final Random random = new Random();
    private tCCPositionType positionType = tCCPositionType.kCCPositionTypeFree;
    private int maxParticles = 100;
    private float duration = -1;
    private float life = 1;
    private float lifeVar;
    private float angle = 90;
    private float angleVar;
    private float speed;
    private float speedVar;
    private final CGPoint posVar = new CGPoint();
    private final CGPoint gravity = new CGPoint();
    private float emitCounter;
    private float emissionRate = -1;
    private float elapsed;
    private boolean active = true;

    public CCParticleSystem() {
    }

    /** An emitter configured from a particle plist in assets/ (defaults if it cannot be read); it schedules its update. */
    public static <T extends CCParticleSystem> T particleWithFile(Class<T> clazz, String file) {
        T ps = newInstance(clazz);
        NSDictionary d = ResHandler.getContext() == null ? null
                : NSDictionary.dictionaryWithAsset(ResHandler.getContext(), file);
        if (d != null) {
            ((CCParticleSystem) ps).configure(d);
        }
        ps.init();
        ps.scheduleUpdate();
        return ps;
    }

    private void configure(NSDictionary d) {
        // Only these motion keys are read; the plist's colours, sizes, spin, texture, blend
        // function, radial and tangential acceleration and radius-mode keys are ignored. Every
        // emitter therefore moves in gravity mode with gravity as its only acceleration, unlike
        // cocos2d.
        maxParticles = (int) value(d, "maxParticles", maxParticles);
        duration = value(d, "duration", duration);
        life = value(d, "particleLifespan", life);
        lifeVar = value(d, "particleLifespanVariance", 0);
        angle = value(d, "angle", angle);
        angleVar = value(d, "angleVariance", 0);
        speed = value(d, "speed", 0);
        speedVar = value(d, "speedVariance", 0);
        posVar.set(value(d, "sourcePositionVariancex", 0), value(d, "sourcePositionVariancey", 0));
        gravity.set(value(d, "gravityx", 0), value(d, "gravityy", 0));
    }

    private float value(NSDictionary d, String key, float dflt) {
        Object o = d.objectForKey(key);
        if (o instanceof Number) {
            return ((Number) o).floatValue();
        }
        try {
            return o instanceof String ? Float.parseFloat((String) o) : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public void setPositionType(tCCPositionType t) {
        // The type is stored but never read, so particles always stay in the emitter's own space;
        // in cocos2d the free type leaves emitted particles behind when the emitter moves.
        positionType = t;
    }

    public void setPosVar(CGPoint v) {
        posVar.set(v);
    }

    public void setTotalParticles(int n) {
        maxParticles = n;
    }

    /** Particles a second (by default the total over the life). */
    public void setEmissionRate(float rate) {
        emissionRate = rate;
    }

    public float life() {
        return life;
    }

    public int particleCount() {
        return particles.size();
    }

    public boolean active() {
        return active;
    }

    /** Starts emitting anew; the living particles die. */
    public void resetSystem() {
        active = true;
        elapsed = 0;
        emitCounter = 0;
        particles.clear();
    }

    public void stopSystem() {
        active = false;
        elapsed = duration;
    }

    @Override
    public void update(float dt) {
        if (active && life > 0) {
            float rate = emissionRate > 0 ? emissionRate : maxParticles / life;
            emitCounter += dt;
            while (particles.size() < maxParticles && emitCounter > 1 / rate) {
                particles.add(newParticle());
                emitCounter -= 1 / rate;
            }
            elapsed += dt;
            if (duration != -1 && elapsed > duration) {
                stopSystem();
            }
        }
        CGPoint newPos = new CGPoint();
        for (int i = particles.size() - 1; i >= 0; i--) {
            tCCParticle p = particles.get(i);
            p.timeToLive -= dt;
            if (p.timeToLive <= 0) {
                particles.remove(i);
                continue;
            }
            p.dir.set(p.dir.x + gravity.x * dt, p.dir.y + gravity.y * dt);
            p.pos.set(p.pos.x + p.dir.x * dt, p.pos.y + p.dir.y * dt);
            newPos.set(p.pos);
            updateQuadWithParticle(p, newPos);
        }
    }

    private tCCParticle newParticle() {
        tCCParticle p = new tCCParticle();
        p.timeToLive = Math.max(0.001f, life + lifeVar * rnd());
        p.pos.set(sourcePosition.x + posVar.x * rnd(), sourcePosition.y + posVar.y * rnd());
        double a = Math.toRadians(angle + angleVar * rnd());
        float v = speed + speedVar * rnd();
        p.dir.set((float) Math.cos(a) * v, (float) Math.sin(a) * v);
        return p;
    }

    private float rnd() {
        return random.nextFloat() * 2 - 1;
    }

    /** Per live particle each update; the quad system keeps its vertices here (none in this stand-in). */
    protected void updateQuadWithParticle(tCCParticle p, CGPoint newPos) {
    }
}
