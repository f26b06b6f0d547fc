/*
 * Shows up to three balloons tied to a sheep by drawn strings, and pops them one at a time as time
 * builds up. init picks the balloon frames at random and builds the line buffer. Each update adds
 * to time, eases a trailing x toward the owner's screen x and wobbles each balloon. It then lets
 * checkThresholds pop at most one balloon and has layoutSprites place the rest and the line end
 * points that draw reads. stage holds the number of balloons left when they pop in order, and
 * snapTime and setTime move time directly, with setTime removing balloons silently.
 */
package app.player;

import android.opengl.GLES10;

import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class Growth extends CCNode implements ISoundObject {
    /**
     * Seconds of accumulated time after which balloons 0, 1 and 2 pop; a balloon pops only once
     * time is strictly greater than its value.
     */
    public static final float THRESHOLDS[] = { 40, 50, 60 };

    /**
     * Twelve floats, two 2D points per balloon line: the start point at the node origin and the
     * end point at the balloon, in pixels.
     */
    protected FloatBuffer vertices;
    /**
     * Trailing x that eases toward the owner's screen x; its gap from that x shifts the balloons
     * sideways.
     */
    private float baseX = 0;
    private float velocityX = 0;
    private CCSprite[] sprites = new CCSprite[3];
    private CCActionInterval.CCAnimate[] anims = new CCActionInterval.CCAnimate[3];
    /**
     * Per-balloon wobble in x, kept near -3 to 3 and indexed by the balloon's rank among those
     * still shown.
     */
    private float[] offsets = new float[3];
    /**
     * Wobble speed per balloon; zero means not chosen yet, and once set it never returns to zero
     * because each new value is at least 0.5 in size.
     */
    private float[] speeds = new float[3];
    private float time = 0;
    private int stage = 0;
    private final Sheep owner;
    private ItemGraphics frameSource;

    public Growth(Sheep owner, ItemGraphics frameSource) {
        this.owner = owner;
        // Starting at the owner's x means the first update sees no gap, so the balloons do not
        // swing in at creation.
        baseX = owner.getScreenPosition().x;
        this.frameSource = frameSource;
        time = 0;
        // Three balloons before any has popped; getStage and snapTime read stage as the count
        // still flying.
        stage = 3;
    }

    public static Growth create(Sheep owner, ItemGraphics frameSource) {
        Growth node = new Growth(owner, frameSource);
        // init must run before the node is used, because it creates the sprites and the vertex
        // buffer that layoutSprites writes and draw reads.
        node.init();
        node.setAnchorPoint(0.5f, 0f);
        return node;
    }

    /**
     * dx is the signed gap from update; only balloons still present are laid out, so after a pop
     * the remaining ones close ranks.
     */
    private void layoutSprites(float dx) {
        int count = 0;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null) {
                count++;
            }
        }

        float spacing = 10;
        float width = count * spacing;
        // With three balloons, direction 1 and dx 0, xx starts at -15 and the balloons land at
        // -15, -5 and 5, plus their wobble.
        float xx = dx - (width * 0.5f);
        float step;
        float flip;

        if (owner.getDirection() == 1) {
            step = spacing;
            flip = -1;
        } else {
            step = -spacing;
            flip = 1;
            // The other facing mirrors the row: it starts at the positive edge, steps left,
            // negates dx and leaves the sprites unflipped.
            xx = -dx + (width * 0.5f);
        }

        int idx = -1;

        for (CCSprite sprite : sprites) {
            if (sprite == null)
                continue;
            idx++;
            float y = 30;
            // The middle of three sits 10 higher than its neighbours.
            if (idx == 1 && count == 3) {
                y = 40;
            }

            // offsets is read by idx, the rank among live balloons, not by array slot, so a wobble
            // value passes to another balloon after a pop.
            sprite.setPosition(xx + offsets[idx], y);
            sprite.setScaleX(flip);
            xx += step;

            float tilt = 0;
            switch (count) {
            case 1:
                break;
            case 2:
                if (idx == 0) {
                    tilt = 5;
                } else {
                    tilt = -5;
                }
                break;
            case 3:
                if (idx == 1) {
                    tilt = 0;
                } else if (idx == 0) {
                    tilt = 5;
                } else {
                    tilt = -5;
                }
                break;
            }
            // The first and last live balloons lean 5 degrees in opposite directions and a middle
            // one stays upright; multiplying by flip mirrors the lean along with the row.
            sprite.setRotation(tilt * flip);
        }

        // each line runs from the node origin to its sprite; the end point follows the sprite
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                // A popped balloon's end point collapses onto the origin, so its line has zero
                // length.
                vertices.put(i * 4 + 2, 0);
                vertices.put(i * 4 + 3, 0);
            } else {
                // Sprite positions are in points while GL draws in pixels, so they are scaled by
                // the content scale factor.
                vertices.put(i * 4 + 2, sprites[i].position.x * CCMacros.CC_CONTENT_SCALE_FACTOR());
                vertices.put(i * 4 + 3, sprites[i].position.y * CCMacros.CC_CONTENT_SCALE_FACTOR());
            }
        }
    }

    /**
     * Pops at most one balloon per call and tests the highest slot first. When time rises a frame
     * at a time, the thresholds are crossed in order, so slots pop as 0, 1, 2 and stage counts
     * down 2, 1, 0.
     */
    private void checkThresholds() {
        if (time > THRESHOLDS[0]) {
            if (time > THRESHOLDS[2]) {
                if (sprites[2] != null) {
                    // The pop animation runs on the sprite, which stays a child, while the slot is
                    // cleared so that layout and the line buffer skip it.
                    sprites[2].runAction(anims[2]);
                    sprites[2] = null;
                    stage = 0;
                    // Each pop plays a random balloon-pop sound at half volume, with its priority
                    // computed from this node's position through getScreenPosition.
                    int distance = Sounds.getInstance().calculatePriority(this, 30);
                    Sounds.getInstance().playSoundRandom(Sounds.LIST_BALLOON_POP, false, this, 0.5f, 0f,
                            distance);
                    return;
                }
            }
            if (time > THRESHOLDS[1]) {
                if (sprites[1] != null) {
                    sprites[1].runAction(anims[1]);
                    sprites[1] = null;
                    stage = 1;
                    int distance = Sounds.getInstance().calculatePriority(this, 30);
                    Sounds.getInstance().playSoundRandom(Sounds.LIST_BALLOON_POP, false, this, 0.5f, 0f,
                            distance);
                    return;
                }
            }
            if (time > THRESHOLDS[0]) {
                if (sprites[0] != null) {
                    sprites[0].runAction(anims[0]);
                    sprites[0] = null;
                    stage = 2;
                    int distance = Sounds.getInstance().calculatePriority(this, 30);
                    Sounds.getInstance().playSoundRandom(Sounds.LIST_BALLOON_POP, false, this, 0.5f, 0f,
                            distance);
                    return;
                }
            }
        }
    }

    public int getStage() {
        return stage;
    }

    public float getTime() {
        return time;
    }

    protected FloatBuffer createBuffer(float[] coordinates) {
        // The GL vertex pointer needs direct storage in native byte order; each float takes 4
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(coordinates.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer fb = buffer.asFloatBuffer();
        fb.put(coordinates);
        // Rewinds so GL reads from the first float.
        fb.position(0);
        return fb;
    }

    /**
     * Moves time to the threshold of the next balloon: stage 3 gives 40, stage 2 gives 50 and
     * stage 1 gives 60. Because a pop needs time strictly greater, it happens on the next update
     * that adds time. Stage 0 returns early because index 3 would be out of range.
     */
    public void snapTime() {
        if (stage == 0) {
            return;
        }
        time = THRESHOLDS[3 - stage];
    }

    /**
     * Unlike checkThresholds, this hides every balloon already past its threshold at once, with no
     * animation or sound. For example, setTime(55) hides balloons 0 and 1 and leaves stage at 1.
     */
    public void setTime(float value) {
        time = value;

        if (time > THRESHOLDS[0]) {
            if (sprites[0] != null) {
                sprites[0].setVisible(false);
                sprites[0] = null;
                stage = 2;
            }
        }

        if (time > THRESHOLDS[1]) {
            if (sprites[1] != null) {
                sprites[1].setVisible(false);
                sprites[1] = null;
                stage = 1;
            }
        }

        if (time > THRESHOLDS[2]) {
            if (sprites[2] != null) {
                sprites[2].setVisible(false);
                sprites[2] = null;
                stage = 0;
            }
        }
    }

    @Override
    public CGGeometry.CGPoint getScreenPosition() {
        // Sounds from this node are placed at the owner.
        return owner.getScreenPosition();
    }

    @Override
    public void draw() {
        // The lines use only the vertex array, so texturing and the texture and color arrays are
        // switched off here. They are switched back on at the end, together with line width 1 and
        // white color, for the drawing that follows.
        GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glDisable(GLES10.GL_TEXTURE_2D);

        // Two passes over the same lines: a 4-pixel black stroke, then a 2-pixel yellow one on
        // top, which gives outlined strings.
        GLES10.glColor4f(0, 0, 0, 1);
        GLES10.glLineWidth(4);
        GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertices);
        // sprites.length * 2 vertices: one start and one end point per balloon, popped ones
        // included.
        GLES10.glDrawArrays(GLES10.GL_LINES, 0, sprites.length * 2);

        GLES10.glColor4f(1.0f, 0.894f, 0.0f, 1);
        GLES10.glLineWidth(2);
        GLES10.glDrawArrays(GLES10.GL_LINES, 0, sprites.length * 2);

        GLES10.glLineWidth(1);
        GLES10.glColor4f(1, 1, 1, 1);
        GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
    }

    @Override
    public void init() {
        super.init();

        // Scheduling here makes update run every frame from creation.
        scheduleUpdate();

        ArrayList<CCSpriteFrame> availableFrames = new ArrayList<CCSpriteFrame>(sprites.length);
        availableFrames.add(frameSource.getBalloonRed());
        availableFrames.add(frameSource.getBalloonBlue());
        availableFrames.add(frameSource.getBalloonYellow());

        ArrayList<CCAnimation> availableAnims = new ArrayList<CCAnimation>();
        availableAnims.add(frameSource.getBalloonRedPopAnimation());
        availableAnims.add(frameSource.getBalloonBluePopAnimation());
        availableAnims.add(frameSource.getBalloonYellowPopAnimation());

        for (int i = 0; i < sprites.length; i++) {
            // Frames and pop animations are removed at the same index, so each balloon keeps the
            // pop animation of its own colour and no colour repeats.
            int index = owner.mScene.random.nextInt(availableFrames.size());
            sprites[i] = CCSprite.spriteWithSpriteFrame(availableFrames.get(index));
            availableFrames.remove(index);
            anims[i] = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
                    availableAnims.get(index), false);
            availableAnims.remove(index);

            // Z orders of 4, 5 and 4 for slots 0, 1 and 2 put the middle balloon in front.
            addChild(sprites[i], 5 - Math.abs(1 - i));
            sprites[i].setAnchorPoint(0.5f, 0.15f);
            // After the third pick the list is empty, which coincides with the loop's own end.
            if (availableFrames.size() <= 0) {
                break;
            }
        }

        float coordinates[] = new float[sprites.length * 4];

        for (int i = 0; i < sprites.length; i++) {
            // Start points stay at the origin; layoutSprites rewrites only the end points.
            coordinates[i * 4 + 0] = 0;
            coordinates[i * 4 + 1] = 0;
        }

        vertices = createBuffer(coordinates);

        // Balloons are laid out before the first update, so the first frame shows them in place.
        layoutSprites(0);
    }

    @Override
    public void update(float dt) {
        time += dt;
        float max = owner.getScreenPosition().x;

        // Accelerates baseX toward the owner's x at 100 units per second squared.
        if (baseX < max)
            velocityX += 100 * dt;
        else if (baseX > max)
            velocityX -= 100 * dt;

        if (baseX < max) {
            baseX += velocityX * dt;
            // On overshooting, speed is halved and drops to zero below 10: 30 becomes 15 and keeps
            // drifting, while 16 becomes 8 and stops.
            if (baseX >= max) {
                velocityX *= 0.5f;
                if (velocityX < 10)
                    velocityX = 0;
            }
        } else {
            // This branch also runs when baseX equals the target, and velocity then carries on
            // unchanged.
            baseX += velocityX * dt;
            if (baseX <= max) {
                velocityX *= 0.5f;
                if (velocityX > -10)
                    velocityX = 0;
            }
        }

        // Caps the gap at 20, so the sideways shift passed to layoutSprites never exceeds 20 in
        // either direction.
        if (Math.abs(max - baseX) > 20) {
            if (baseX < max) {
                baseX = (max - 20);
            } else {
                baseX = (max + 20);
            }
        }

        for (int i = 0; i < offsets.length; i++) {
            // The first update picks a speed of 0.5 to 2.5 with a random sign.
            if (speeds[i] == 0) {
                float speed = owner.mScene.random.nextFloat() * 2 + 0.5f;
                speeds[i] = owner.mScene.random.nextBoolean() ? speed : -speed;
            } else if (speeds[i] > 0) {
                offsets[i] += speeds[i] * dt;
                // Each time a limit of plus or minus 3 is reached, the wobble reverses with a
                // fresh random speed, so it never settles into a fixed rhythm.
                if (offsets[i] >= 3) {
                    speeds[i] = -0.5f - owner.mScene.random.nextFloat() * 2;
                }
            } else {
                offsets[i] += speeds[i] * dt;
                if (offsets[i] <= -3) {
                    speeds[i] = 0.5f + owner.mScene.random.nextFloat() * 2;
                }
            }
        }

        // Pops are checked before layout, so a popped balloon's line collapses in the same frame.
        checkThresholds();
        layoutSprites(max - baseX);
    }

    @Override
    public void releaseSound(AbstractAudioPlayer effekt) {
    }
}
