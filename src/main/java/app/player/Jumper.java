/*
 * Plays a death effect on the pasture. A node at a ground spot shows eight sprite parts that
 * change frames, squash and rise out of the top of the view while a shadow fades, then it reveals
 * the tomb stone and removes itself. spawnAt or read calls init, which sets state 1, adds the
 * shadow and plays a landing sound. From then on, update accumulates elapsed and stateTime and
 * drives updateState, which steps every Part during state 2 until all have left the view.
 * forcePositionUpdate projects basePosition through the camera and keeps the collision checker
 * entry that cleanup removes.
 */
package app.player;

import app.cloud.ObjectFrames;

import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Death effect for one object: eight parts rise and bounce through their frames, the shadow fades,
 * then the node removes itself. States: 1 waits 1.25 s, 2 runs the parts until all are done, 3
 * pauses briefly, 4 plays a sound, shows the tomb stone and removes the node.
 */
public class Jumper extends CCNode implements IPastureObject, ICollisionObject, ISoundObject {
    /**
     * One piece of the effect, with four frames shown in turn. Stage 0 waits for delay, stage 1
     * waits for startTime, stages 2, 4 and 5 rise while switching frames at 2.25 s and 3 s, and
     * stage 3 marks the part done. elapsed is the outer node's clock, not a per-part one.
     */
    private class Part {
        CCSprite sprite;
        CCSpriteFrame frameA;
        CCSpriteFrame frameB;
        CCSpriteFrame frameC;
        CCSpriteFrame frameD;
        float startTime;
        float delay;
        /**
         * Position of the sprite's centre relative to the node; y grows as the part rises.
         */
        CGGeometry.CGPoint offset = new CGGeometry.CGPoint();
        CGGeometry.CGPoint anchor = new CGGeometry.CGPoint();
        float velocity = 0;
        /**
         * Upward acceleration; createPart lowers it to between 40 and 50.
         */
        float fallSpeed = 60;
        int stage = 0;
        boolean landed = false;

        /**
         * Places the sprite so that its centre, not its anchor, sits at offset. With width 40 and
         * anchor.x 0.7 the sprite moves 8 to the right. This is recomputed after every frame
         * change because frames can differ in size.
         */
        private void updateSpritePosition() {
            float deltaX = (sprite.contentSize().width) * (anchor.x - 0.5f);
            float deltaY = (sprite.contentSize().height) * (anchor.y - 0.5f);
            sprite.setPosition(offset.x + deltaX, offset.y + deltaY);
        }

        /**
         * Squashes to 1.15 by 0.85 over 0.12 s and then plays the reversed action, 0.24 s in all.
         */
        private void playBounce() {
            float duration = 0.12f;
            float endScaleX = 1.15f;
            float endScaleY = 0.85f;
            CCActionInterval.CCScaleBy scaleAction = CCActionInterval.CCScaleTo.actionWithDuration(
                    CCActionInterval.CCScaleBy.class, duration, endScaleX, endScaleY);
            CCAction seq = CCActionInterval.CCSequence.actions(scaleAction, scaleAction.reverse());
            seq.setTag(0);
            sprite.runAction(seq);
        }

        void updateStage(float dt) {
            switch (stage) {
            case 0: {
                // delay is always 0 from createPart, so this fires on the first call, which
                // spawnAt makes.
                if (elapsed >= delay) {
                    stage = 1;
                    sprite.setDisplayFrame(frameA);
                    updateSpritePosition();
                }
                break;
            }
            case 1: {
                if (elapsed >= startTime) {
                    stage = 2;
                    sprite.setDisplayFrame(frameB);
                    updateSpritePosition();
                    playBounce();
                    // Each part that enters the rise spends one of the node's happy point spawns
                    // until none are left; x is jittered within 15 of the base position.
                    if (spawnCount > 0) {
                        game.spawnHappyPointOnWorld(basePosition.x + game.random.nextFloat() * 30 - 15, basePosition.y, 10f);
                        spawnCount--;
                    }
                }
                break;
            }
            case 2:
            case 4:
            case 5: {
                // Velocity and offset grow upward on every frame through stages 2, 4 and 5.
                velocity += (fallSpeed) * dt;
                offset.y += velocity * dt;
                updateSpritePosition();
                // A part that starts rising after 3 s passes through frameC and frameD on two
                // consecutive frames, because stage 2 is tested only in the second branch.
                if (elapsed >= 3f && stage == 4) {
                    // Parts whose frames repeat skip the switch and the bounce; parts 3 to 7 use
                    // one frame for B, C and D, so they bounce only once.
                    if (frameC != frameD) {
                        sprite.setDisplayFrame(frameD);
                        updateSpritePosition();
                        playBounce();
                    }
                    stage = 5;
                } else if (elapsed >= 2.25f && stage == 2) {
                    if (frameB != frameC) {
                        sprite.setDisplayFrame(frameC);
                        updateSpritePosition();
                        playBounce();
                    }
                    stage = 4;
                }

                // the part is done once it has flown past the top edge
                if (offset.y >= game.getViewPortSize().height - -40) {
                    stage = 3;
                }
                break;
            }
            case 3: {
                landed = true;
                break;
            }
            }
        }
    }

    /**
     * Columns per part: base start time, offset x, offset y, anchor x and anchor y. createParts
     * uses row 0's start time for parts 0 to 2.
     */
    private static final float[][] PART_PARAMS = new float[][] { { 1.5f, 0, 45.f, 0.5f, 0.25f },
            { 1.25f, 0, 45.f, 0.45f, 0.17f }, { 1.75f, 0, 45.f, 0.65f, 0.17f }, { 0.75f, -11.5f, 17.f, 0.4f, 0.4f },
            { 0.375f, 0, 45.f, 0.5f, 0.44f }, { 0.25f, 0, 45.f, 0.7f, 0.39f }, { 0.125f, 0, 45.f, 0.4f, 0.39f },
            { 0.5f, 0, 45.f, 0.6f, 0.33f } };

    private float scale;

    PastureScene game = null;
    private ObjectFrames frameSource = null;
    private AbstractAudioPlayer effect;
    /** The dead sheep's tomb stone: hidden while the parts rise, shown when they are gone. */
    private ItemSprite stone = null;

    /**
     * Runs 1 to 4 as the class comment describes; it is 0 only before init.
     */
    private int state = 0;
    private CCSprite shadow = null;
    /**
     * Shadow opacity that state 2 counts down; at zero or below, the shadow is removed.
     */
    private int opacity = 100;

    private boolean visible = true;
    private float offsetY = 0;

    private int facing = 0;

    /**
     * Seconds since the node started updating; it is never reset and is read by every part.
     */
    float elapsed = 0;

    /**
     * Seconds since the last setState.
     */
    float stateTime = 0;

    /**
     * Eight rows of four frames, one row per part in PART_PARAMS order.
     */
    private CCSpriteFrame[][] frames = null;

    /**
     * Handle from the ground collision checker; each positionUpdate returns the handle to pass on
     * the next call.
     */
    private CollisionChecker.CollisionInfoExtended animState = CollisionChecker.JUST_SPAWNED_EXT;

    /**
     * Happy points still to spawn; set in init and spent as parts start rising.
     */
    private int spawnCount = 0;

    private int id;
    private ArrayList<Part> parts;
    /**
     * Ground position in world coordinates; worldPosition is its projection into the scene.
     */
    private CGGeometry.CGPoint basePosition;
    private CGGeometry.CGPoint worldPosition;

    public Jumper(int id, PastureScene game) {
        this.frameSource = new ObjectFrames();
        this.id = id;

        this.game = game;
        parts = new ArrayList<Part>();
        basePosition = new CGGeometry.CGPoint();
        worldPosition = new CGGeometry.CGPoint();
        // Frames must exist before createParts, which makes one part per frame row.
        initFrames();
        createParts();
    }

    private void createParts() {
        float ts = 0.25f;
        float rs = .75f;
        // the first three parts share one start time, the others get their own
        float sharedTime = PART_PARAMS[0][0] + 1.25f + (game.random.nextFloat() * rs + ts);
        for (int i = 0; i < frames.length; i++) {
            if (i < 3) {
                parts.add(createPart(frames[i], sharedTime, PART_PARAMS[i][1], PART_PARAMS[i][2], PART_PARAMS[i][3],
                        PART_PARAMS[i][4]));
            } else {
                sharedTime = PART_PARAMS[i][0] + 1.25f + (game.random.nextFloat() * rs + ts);
                Part part = createPart(frames[i], sharedTime, PART_PARAMS[i][1], PART_PARAMS[i][2], PART_PARAMS[i][3],
                        PART_PARAMS[i][4]);
                parts.add(part);
            }
        }
    }

    private CCSprite createSprite(String frame, float anchorX, float anchorY) {
        CCSprite sprite;
        sprite = CCSprite.spriteWithSpriteFrameName(frame);
        sprite.setAnchorPoint(anchorX, anchorY);
        return sprite;
    }

    private Part createPart(CCSpriteFrame[] frames, float startTime, float offsetX, float offsetY, float anchorX,
            float anchorY) {
        Part p = new Part();
        p.frameA = frames[0];
        p.frameB = frames[1];
        p.frameC = frames[2];
        p.frameD = frames[3];
        // Parts never wait before their first frame.
        p.delay = 0;
        p.startTime = startTime;
        p.offset.set(offsetX, offsetY);
        p.anchor.set(anchorX, anchorY);
        // Math.random()*20/2 - 20 lies in [-20, -10), so fallSpeed ends up in [40, 50).
        p.fallSpeed += Math.random() * 20 / 2 - 20;
        return p;
    }

    private void updatePosition() {
        // The shadow sits on the game's shadow layer rather than under this node, so it is placed
        // at the projected point separately.
        if (shadow != null) {
            shadow.setPosition(worldPosition.x, worldPosition.y);
        }

        // This adds offsetY to worldPosition in place. It relies on forcePositionUpdate
        // reprojecting just before, otherwise repeated calls would add it again.
        worldPosition.set(worldPosition.x, worldPosition.y + offsetY);
        super.setPosition(worldPosition);
    }

    private void updateOpacity(float dt) {
        // Counts down from 380 at 100 per second of elapsed and reaches zero at 3.8 s; setOpacity
        // is skipped once the value is no longer positive.
        opacity = Math.round(125) + 255 - Math.round(elapsed * 100);
        if (opacity > 0) {
            shadow.setOpacity(opacity);
        }
    }

    private void initFrames() {
        frames = new CCSpriteFrame[8][4];

        frames[0][0] = frameSource.getDyingFrame01();
        frames[0][1] = frameSource.getDyingBc01Frame();
        frames[0][2] = frameSource.getDyingBc02Frame();
        frames[0][3] = frameSource.getDyingBc03aFrame();

        // Rows 1 and 2 stay empty until their fourth frame, so those parts appear only when they
        // switch to it.
        frames[1][0] = frameSource.getEmptyFrame();
        frames[1][1] = frameSource.getEmptyFrame();
        frames[1][2] = frameSource.getEmptyFrame();
        frames[1][3] = frameSource.getDyingBc03bFrame();

        frames[2][0] = frameSource.getEmptyFrame();
        frames[2][1] = frameSource.getEmptyFrame();
        frames[2][2] = frameSource.getEmptyFrame();
        frames[2][3] = frameSource.getDyingBc03cFrame();

        // Rows 3 to 7 reuse one frame for their last three entries.
        frames[3][0] = frameSource.getDyingH01Frame();
        frames[3][1] = frameSource.getDyingHc01Frame();
        frames[3][2] = frameSource.getDyingHc01Frame();
        frames[3][3] = frameSource.getDyingHc01Frame();

        frames[4][0] = frameSource.getDyingL01Frame();
        frames[4][1] = frameSource.getDyingLc01Frame();
        frames[4][2] = frameSource.getDyingLc01Frame();
        frames[4][3] = frameSource.getDyingLc01Frame();

        frames[5][0] = frameSource.getDyingL02Frame();
        frames[5][1] = frameSource.getDyingLc02Frame();
        frames[5][2] = frameSource.getDyingLc02Frame();
        frames[5][3] = frameSource.getDyingLc02Frame();

        frames[6][0] = frameSource.getDyingL03Frame();
        frames[6][1] = frameSource.getDyingLc03Frame();
        frames[6][2] = frameSource.getDyingLc03Frame();
        frames[6][3] = frameSource.getDyingLc03Frame();

        frames[7][0] = frameSource.getDyingL04Frame();
        frames[7][1] = frameSource.getDyingLc04Frame();
        frames[7][2] = frameSource.getDyingLc04Frame();
        frames[7][3] = frameSource.getDyingLc04Frame();
    }

    private void updateEffects() {
        // Keeps the latest sound, either the landing or the dying one, following this node's
        // screen position.
        if (effect != null) {
            effect.updateSoundPosition();
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Resets stateTime so that each state times itself from entry.
     */
    public void setState(int state) {
        this.state = state;
        stateTime = 0;
    }

    /**
     * stone must be non-null: it is hidden here and stays hidden until state 4.
     */
    public void spawnAt(float x, float y, int direction, ItemSprite stone) {
        // init sets state 1, creates the shadow, plays the landing sound and rolls spawnCount.
        init();

        setAnchorPoint(0.5f, 0);

        basePosition.set(x, y);

        scale = 1.1f;
        // A point higher up the pasture is drawn smaller: scale is 1.1 at y 0, 0.975 at half the
        // pasture height and 0.85 at the top.
        scale = 1.1f - basePosition.y * 0.25f / game.getPastureHeight();
        facing = direction;
        // Direction 1 mirrors the node and its shadow.
        if (direction == 1) {
            setScaleX(-scale);
            shadow.setScaleX(-scale);
        } else {
            setScaleX(scale);
            shadow.setScaleX(scale);
        }
        setScaleY(scale);

        this.stone = stone;
        stone.setVisible(false);
        stone.mShadow.setVisible(false);
        // Projects the new basePosition and registers with the collision checker before the parts
        // are placed.
        forcePositionUpdate();

        for (Part part : parts) {
            part.sprite = CCSprite.spriteWithSpriteFrame(frameSource.getEmptyFrame());
            part.sprite.setPosition(part.offset.x, part.offset.y);
            part.sprite.setAnchorPoint(part.anchor);
            addChild(part.sprite);
            // elapsed is 0 and delay is 0, so each part moves straight to stage 1 and shows its
            // first frame.
            part.updateStage(0);
        }
    }

    public void updateState(float dt) {
        switch (state) {
        case 1: {
            // The dying sound replaces the landing sound as the tracked effect.
            if (elapsed >= 1.25f) {
                setState(2);

                Sounds sm = Sounds.getInstance();
                int distance = sm.calculatePriority(this, 85);
                effect = sm.playSoundRandom(Sounds.LIST_DYING, false, this, 1.f, 0f, distance);
            }
            break;
        }
        case 2: {
            int landedCount = 0;
            for (Part part : parts) {
                part.updateStage(dt);
                if (part.landed) {
                    landedCount++;
                }
            }

            // All eight parts must have left the view before the node moves on.
            if (landedCount == parts.size()) {
                setState(3);
            }

            // The shadow fades only during state 2 and is removed once its opacity is spent.
            if (opacity > 0) {
                updateOpacity(dt);
            } else if (shadow != null) {
                shadow.removeFromParentAndCleanup(true);
                shadow = null;
            }
            break;
        }
        case 3: {
            // Waits at least 0.01 s, so state 4 runs on a later frame.
            if (stateTime >= 0.01f) {
                setState(4);
            }
            break;
        }
        case 4: {
            Sounds sm = Sounds.getInstance();
            int distance = sm.calculatePriority(this, 50);
            // The removal sound is positioned only once, because the node is gone after this
            // frame.
            AbstractAudioPlayer removalEffect = sm.playSoundRandom(Sounds.LIST_SMALL_MERGE, false, this, 0.75f, 0f, distance);
            if (removalEffect != null)
                removalEffect.updateSoundPosition();
            // stone is null for a node restored by read, so only spawned nodes reveal one.
            if (stone != null) {
                stone.setVisible(true);
                stone.mShadow.setVisible(true);
            }

            // The node leaves the scene's object list first and then the node tree; cleanup then
            // drops the shadow and the collision entry.
            game.removePastureObject(this);
            removeFromParentAndCleanup(true);
        }
        }
    }

    @Override
    public CGGeometry.CGPoint getScreenPosition() {
        // Scene coordinates, used to place sounds.
        return worldPosition;
    }

    @Override
    public int getSaveKey() {
        return 8;
    }

    @Override
    public void cleanup() {
        super.cleanup();

        if (shadow != null) {
            // The shadow is a child of the game, so it is not cleaned up together with this node.
            shadow.removeFromParentAndCleanup(true);
        }

        // The layer and the animState handle must match those used in forcePositionUpdate.
        game.collisionCheckerGround.remove(this, animState, 1);
    }

    @Override
    public CGGeometry.CGPoint getWorldPosition() {
        return basePosition;
    }

    @Override
    public void init() {
        super.init();

        setState(1);

        shadow = createSprite("shadow1_3_normal.png", 0.5f, 0f);
        shadow.setOpacity(50);
        game.addChild(shadow, game.getShadowLayerZ());

        Sounds sm = Sounds.getInstance();
        int distance = sm.calculatePriority(this, 60);
        effect = sm.playSoundRandom(Sounds.LIST_TAILSHOT_SHEEP_LAND, false, this, 0.75f, 0f, distance);

        int total = game.levelControl.getLevel();
        // Level 12 gives a minimum of 1 and a bound of 3, so 1 or 2 spawns; level 3 gives 0; above
        // level 5 there is at least one. Because total/5+1 always exceeds the minimum here,
        // nextInt gets a positive bound.
        int minSpawns = total / 10;
        if (total > 5 && minSpawns < 1)
            minSpawns = 1;
        int spawnBound = total / 5 + 1;
        spawnCount = minSpawns + game.random.nextInt(spawnBound - minSpawns);
    }

    @Override
    public float getCollisionHeight() {
        return 0;
    }

    @Override
    public float getSquareRadius() {
        // The square of the 20 returned by getRadius.
        return 400;
    }

    @Override
    public int getCollisionType() {
        return 0;
    }

    @Override
    public void onEnter() {
        super.onEnter();

        // update runs only while the node is in the running scene.
        this.scheduleUpdate();
    }

    @Override
    public void onExit() {
        super.onExit();

        this.unscheduleUpdate();
    }

    @Override
    public void onCollide(ICollisionObject other) {
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // read expects the same order: x, then y, then id.
        out.writeFloat(basePosition.x);
        out.writeFloat(basePosition.y);
        out.writeInt(id);
    }

    @Override
    public CGGeometry.CGSize getSizeOnScreen() {
        return contentSize();
    }

    @Override
    public void forcePositionUpdate() {
        // Once removal is due, neither the projection nor the collision entry is updated.
        if (state == 4)
            return;

        // Writes into worldPosition, to which updatePosition then adds offsetY.
        game.camera.worldToScene(basePosition.x, basePosition.y, worldPosition);
        animState = game.collisionCheckerGround.positionUpdate(this, animState, 1);

        updatePosition();
    }

    @Override
    public float getRadius() {
        return 20;
    }

    @Override
    public void update(float dt) {
        elapsed += dt;
        stateTime += dt;
        updateEffects();
        updateState(dt);
    }

    @Override
    public boolean read(DataInputStream in) throws IOException {
        // init runs first, so a restored node also gets a shadow, a landing sound and a spawn
        // count.
        init();
        float x = in.readFloat();
        float y = in.readFloat();
        basePosition.set(x, y);

        // A loaded node starts in state 4, so its first update removes it.
        setState(4);

        id = in.readInt();
        // Z order falls as y grows, so a node with a larger y is drawn behind one with a smaller
        // y.
        game.addChild(this, -Math.round(y));
        return true;
    }

    @Override
    public boolean isSolid() {
        return visible;
    }

    @Override
    public void releaseSound(AbstractAudioPlayer effekt) {
    }
}
