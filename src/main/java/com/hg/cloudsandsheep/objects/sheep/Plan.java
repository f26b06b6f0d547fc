package com.hg.cloudsandsheep.objects.sheep;

import com.hg.cloudsandsheep.scenes.ICollisionObject;

/**
 * Counts steps in bursts. handleCollision returns 2 once more than maxSteps ticks arrive with gaps of at most
 * 3 s, otherwise it runs onStep and returns 0.
 */
public abstract class Plan {
    protected int stepCount = 0;
    protected int maxSteps = 0;
    protected float lastValue = 0;
    protected final Sheep mSheep;

    public Plan(Sheep sheep) {
        this.mSheep = sheep;
    }

    public int getSteps() {
        return 0;
    }

    public int getDelay() {
        return 0;
    }

    public int handleCollision() {
        // the step count restarts after more than three seconds without a tick
        if ((mSheep.ageSeconds - lastValue) > 3) {
            stepCount = 0;
        }

        lastValue = mSheep.ageSeconds;

        // The count keeps growing past maxSteps, so every later tick in the burst also returns 2.
        // With the default maxSteps of 0, the first tick already returns 2.
        if (++stepCount > maxSteps) {
            return 2;
        }

        onStep();
        return 0;
    }

    protected void onStep() {
    }

    public float computeValue(float values[], Float delay) {
        return 0;
    }

    public abstract int start(float gridPosX);

    public abstract int update(float gridPosX);

    public abstract int end();

    public void setPlanObject(ICollisionObject other) {
    }

    public ICollisionObject getPlanObject() {
        return null;
    }
}
