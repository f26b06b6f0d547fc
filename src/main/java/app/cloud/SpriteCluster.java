package app.cloud;

import android.util.Pair;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.game.GameWorld;
import app.game.Locatable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Pedestal holding count sprites that are launched as ShotBubble. Only count is saved, and a count
 * of 0 builds the single visual that finishes on the next update.
 */
public class SpriteCluster extends Actor {

    /**
     * Number of sprites left to launch. When it reaches zero the cluster
     * finishes.
     */
    private int count = 3;

    // World this cluster belongs to.
    private GameWorld world = null;

    // Accumulated hit time.
    private float timer = 0;

    /**
     * List of sprites in the cluster. The first item refers to the child
     * sprite. The second item is the lookup index passed to the launched
     * bubble.
     */
    Vector<Pair<CCSprite, Integer>> sprites = new Vector<Pair<CCSprite, Integer>>();

    // Sprite behind the cluster; holds the cluster sprites.
    private CCSprite baseSprite;

    // Sprite in front of the cluster.
    private CCSprite topSprite;

    /**
     * Drag distance; accumulates by onDrag and is reset by onPress.
     */
    private float dragX = 0, dragY = 0;

    /**
     * Finish state: -1 normal, 0 finish pending, 1 finished.
     */
    private int phase = -1;

    /**
     * True if touched since the last update.
     */
    private boolean hit = false;

    private AssetProvider assets;

    /*****************************************************************************************
     * Throw effects and visuals.
     ****************************************************************************************/

    /**
     * Clickable effect.
     */
    private void bumpScale() {
        if (node.getActionByTag(0) != null) return;
        if (node.container.getActionByTag(0) != null) return;

        // animate body
        CCScaleBy bodyScale = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.15f, 1.0f, 0.9f);
        CCAction body = CCSequence.actions(bodyScale, bodyScale.reverse());
        body.setTag(0);
        node.runAction(body);

        // animate shadow
        CCScaleBy shadowScale = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.15f, 1.0f, 0.8f);
        CCAction shadow = CCSequence.actions(shadowScale, shadowScale.reverse());
        shadow.setTag(0);
        node.container.runAction(shadow);
    }

    /*****************************************************************************************
     * Initialization helper.
     ****************************************************************************************/

    public SpriteCluster(GameWorld world, AssetProvider assets) {
        // remember creator
        this.world = world;
        this.assets = assets;
    }

    /**
     * Construct body and pedestal.
     */
    void buildBody() {
        // create body and pedestal
        node.setContentSize(47, 29);
        topSprite = CCSprite.spriteWithSpriteFrame(assets.getClusterTop());
        topSprite.setAnchorPoint(0.5f, 0);
        topSprite.setPosition(47 / 2f, 0);
        node.addChild(topSprite, 1);
        baseSprite = CCSprite.spriteWithSpriteFrame(assets.getClusterBase());
        baseSprite.setAnchorPoint(0.5f, 0);
        baseSprite.setPosition(47 / 2f, 0);
        node.addChild(baseSprite, -2);

        // create clickable area
        node.radius = 6 * 18;
        node.radiusSquared = node.radius * node.radius;

        // create outer shadow and glow
        CCSprite glow = CCSprite.spriteWithSpriteFrame(assets.getClusterGlow());
        glow.setScaleX(1.5f);
        glow.setScaleY(1.5f);
        glow.setAnchorPoint(0.5f, 0.35f);
        glow.setPosition(0, 0);
        glow.setOpacity(50);

        // create jumping node
        node.container = CCNode.node(CCNode.class);
        node.container.addChild(glow);
        node.scale = 1.0f;

        // receive update calls
        node.scheduleUpdate();
    }

    /**
     * Scatter sprites to the current area.
     */
    void scatterSprites() {
        // temporary lookup table
        Vector<Integer> lookup = new Vector<Integer>();
        // Every index 0 to count - 1 enters the table. Each pick removes its entry, so no frame
        // index is used twice.
        for (int i = 0; i < count; i++)
            lookup.add(i);

        // create one sprite per count
        for (int i = -1; i < count - 1; i++) {
            // choose random sprite
            int index = world.random.nextInt(lookup.size());
            CCSprite sprite = CCSprite.spriteWithSpriteFrame(assets.getClusterSprite(lookup
                    .elementAt(index)));
            sprite.setAnchorPoint(0.5f, 0.5f);

            // offset to account for pedestal and half of sprite
            CGSize bounds = sprite.contentSize();
            float rotation = sprite.rotation();
            float xOffset = baseSprite.contentSize().width * 0.5f;
            // Half the pedestal height, plus a quarter of the sprite height, plus 2.5 px.
            float yOffset = baseSprite.contentSize().height * 0.5f + bounds.height * 0.25f + 2.5f;


            // scatter evenly
            float xPos;
            // Side sprites step by i * (width * 0.25 + 2.5). The middle one shifts right by 7.5%
            // of its width.
            if (i != 0) {
                xPos = xOffset + (bounds.width * 0.25f * i + i * 2.5f);
            } else {
                xPos = xOffset + bounds.width * 0.075f;
            }
            sprite.setPosition(xPos, yOffset);
            sprite.setRotation(rotation + i * 30);

            // attach to pedestal and remember
            baseSprite.addChild(sprite, 1);
            sprites.add(new Pair<CCSprite, Integer>(sprite, lookup.elementAt(index)));

            // remove used entry from lookup table
            lookup.remove(index);
        }
    }

    /**
     * Construct visuals for warm-up shot.
     */
    void buildSingle() {
        node.setContentSize(47, 29);

        // create glow sprite
        CCSprite glow = CCSprite.spriteWithSpriteFrame(assets.getClusterSingle());
        glow.setScaleX(1.5f);
        glow.setScaleY(1.5f);
        glow.setAnchorPoint(0.5f, 0.35f);
        glow.setPosition(0, 0);
        glow.setOpacity(50);

        // create jumping node
        node.container = CCNode.node(CCNode.class);
        node.container.addChild(glow);
        node.scale = 1.0f;
        phase = 0;

        // receive update calls
        node.scheduleUpdate();
    }

    /*****************************************************************************************
     * Throw single bubble.
     ****************************************************************************************/

    /**
     * Launch a single cloud from the cluster.
     */
    void launchOne() {
        // nothing left to launch
        if (this.count == 0) return;
        
        // get child from designated position and launch
        int index = world.random.nextInt(sprites.size());
        CCSprite e = sprites.elementAt(index).first;
        ShotBubble bubble = new ShotBubble(world, assets, e.rotation(), sprites.elementAt(index)
                .second);

        // convert position to world coordinates
        CGPoint coords = new CGPoint();
        // 47 matches the node's content width.
        float x = node.position.x + baseSprite.position.x + e.position.x - 47;
        float y = node.position.y + baseSprite.position.y + e.position.y;

        // relocate from actor to world coordinates
        world.camera.project(x, y, coords);
        
        // launch
        bubble.launch(coords.x, coords.y, node.launchSpeed);
        
        // remove child
        e.removeFromParentAndCleanup(true);
        // Removes the entry together with its child, so the list matches the remaining sprites.
        sprites.remove(index);

        // check count
        if (--this.count == 0) {
            finish();
        }
    }

    /**
     * Launch all remaining bubbles.
     */
    void launchAll() {
        // shoot all
        for (int i = 0, n = sprites.size(); i < n; i++) {
            launchOne();
        }
    }

    /**
     * Accumulate hit time.
     * 
     * @param time amount of time to add
     */
    public void addTime(float time) {
        if (time >= 0) timer += time;
    }

    /****************************************************************************************************
     * Actor overrides.
     ***************************************************************************************************/

    @Override
    public boolean isInactive() {
        return true;
    }

    @Override
    public short getType() {
        return 18;
    }

    @Override
    public void onCollide(Locatable actor) {
    }

    @Override
    public void onReset() {
    }

    /**
     * OR keeps a touch until update consumes it.
     */
    @Override
    public void onContact(int effect, boolean hit, float intensity, int actor) {
        // remember a touch for the next update
        this.hit |= hit;
    }
    
    @Override
    public void onShow() {
    }
    
    @Override
    public void onHide() {
    }

    @Override
    public void init() {
        // clickable
        node.priority = 1;
        node.interactive = true;
        
        // let existence depend on count
        if (count == 0) buildSingle();
        else {
            buildBody();
            scatterSprites();
        }
    }

    @Override
    public void onDrag(float x, float y) {
        // lock when moving too far
        if (Float.isInfinite(dragX)) return;

        // advance
        dragX += x;
        dragY += y;

        // test threshold
        if (dragX * dragX + dragY * dragY > 20 * 20) dragX = Float.POSITIVE_INFINITY;
    }

    @Override
    public void onTap() {
        // Only a press that was not dragged past 20 px bumps, plays haptic feedback and launches
        // one sprite.
        if (!Float.isInfinite(dragX)) {
            bumpScale();
            HapticLayer.getInstance().playTapFeedback();
            launchOne();
        }
    }

    @Override
    public boolean onPress(float x, float y) {
        dragX = 0;
        dragY = 0;
        return true;
    }

    /*****************************************************************************************
     * Persistence.
     ****************************************************************************************/

    @Override
    public void load(DataInputStream inputStream) throws IOException {
        // read remaining count
        count = inputStream.readInt();
    }

    /*****************************************************************************************
     * Shoot all bubbles at once.
     ****************************************************************************************/

    @Override
    public void activate(int item, int collision, int hash) {
        // reset active time
        timer = 0;
        
        // start sound effect if we actually have bubbles
        if (count > 0) {
            world.audio.playEffect(81);
        }
        
        // shoot all
        launchAll();
    }

    @Override
    public void update(float dT) {
        // already finished
        if (phase == 1) return;

        // finish once after the single visual was built
        if (phase == 0) {
            finish();
            phase = 1;
            return;
        }

        // if actor has been hit, accumulate hit time
        if (hit) {
            hit = false;

            // accumulate hit time
            addTime(dT);
        } else {
            // slowly decrease the timer
            if (timer > 0) {
                // Without hits, the timer decays at a quarter of real time.
                timer -= dT * 0.25f;
                if (timer < 0) timer = 0;
            }
        }
    }

    @Override
    public void save(DataOutputStream outputStream) throws IOException {
        // write current parameters
        outputStream.writeInt(count);
    }
}
