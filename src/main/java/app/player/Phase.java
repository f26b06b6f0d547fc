package app.player;

import app.game.Locatable;

/**
 * Counts steps in bursts. tick returns 2 once more than maxSteps ticks arrive with gaps of at most
 * 3 s, otherwise it runs onStep and returns 0.
 */
public abstract class Phase {
    protected int stepCount = 0;
    protected int maxSteps = 0;
    protected float lastValue = 0;
    protected final Actor owner;

    public Phase(Actor owner) {
        this.owner = owner;
    }

    public int getSteps() {
        return 0;
    }

    public int getDelay() {
        return 0;
    }

    public int tick() {
        // the step count restarts after more than three seconds without a tick
        if ((owner.ageSeconds - lastValue) > 3) {
            stepCount = 0;
        }

        lastValue = owner.ageSeconds;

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

    public abstract int evaluateA(float gridPosX);

    public abstract int evaluateB(float gridPosX);

    public abstract int getType();

    public void onAttach(Locatable other) {
    }

    public Locatable getTarget() {
        return null;
    }
}
