/*
 * Draws a tether standing at the left or right edge of the playfield and reacts when players or
 * critters push against that edge. The constructor only stores the layer, the frame source and the
 * side. setUpSprites builds a base sprite, a rope sprite on the layer and a tip sprite, then binds
 * a sensor into the collision grid. updateVisuals re-aims the tip every frame, tick runs down the
 * hit and sound cooldowns used by triggerHit, and onDetach removes the rope and unbinds the
 * sensor. The single tmpPoint is scratch space shared by projection, distance and sensor-centre
 * code.
 */
package app.cloud;

import app.events.SoundManager;
import app.game.CollisionGrid;
import app.game.GameWorld;
import app.game.Locatable;
import app.player.PlayerSprite;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Tether extends Actor {
    
    /**
     * Collision sensor above the tether. Reacts to players and critters
     * that reach the map edge on the tether's side.
     */
    public class TetherSensor implements Locatable {

        TetherSensor() {
        }

        @Override
        public void attach(Locatable other) {   
            PlayerSprite p;
            Critter critter;
            float height;
            // Only players and actor nodes can trigger a hit; anything else touching the sensor is
            // ignored.
            if (!(other instanceof PlayerSprite) && !(other instanceof ActorNode))
                return;
            float effX = other.getCenter().x;
            if (other instanceof PlayerSprite) {
                p = (PlayerSprite)other;
                // Ignore players above the tether
                height = p.getStunTime();
                if (node.height < height)
                    return;
                // Side 0 fires when the player's left edge is at or past x = 0 while facing -1 and
                // moving. Side 1 fires when the right edge is at or past the layer width while
                // facing 1 and moving.
                if ((side == 0 && (effX - p.contentSize().width * 0.5f <= 0) && p.getFacing() == -1 && p.isMoving()) ||
                   (side == 1 && (effX + p.contentSize().width * 0.5f >= layer.getWidth()) && p.getFacing() == 1) && p.isMoving())
                    triggerHit(62);
            } else if (other instanceof ActorNode) {
                Actor actor = ((ActorNode)other).actor;
                if (actor instanceof Critter) {
                    critter = (Critter)actor;
                    height = critter.getHeight();
                    if (node.height < height)
                        return;
                    if (side == 0) {
                        // Critters use a fixed half-width of 18.5 instead of their content size. A
                        // critter centred at x = 15 gives -3.5, which counts as at the edge.
                        if (effX - 18.5f <= 0) {
                            if (!(critter.getPower() > 0))
                                return;
                            // A critter that holds something plays effect 64, and any other
                            // critter plays 63.
                            if (critter.getGrabbed() != null)
                                triggerHit(64);
                            else
                                triggerHit(63);
                        } else
                            return;
                    } else if (side == 1) {
                        if (effX + 18.5f >= layer.getWidth()) {
                            if (!(critter.getPower() > 0))
                                return;
                            if (critter.getGrabbed() != null)
                                triggerHit(64);
                            else
                                triggerHit(63);
                        } else
                            return;
                    } else
                        return;
                    
                    // This runs after every qualifying critter contact, even when triggerHit
                    // returned early because of the cooldown.
                    layer.reportAchievement("CgkIzeTH_OgZEAIQFg");
                }
            }
        }

        @Override
        public float getHeight() {
            return node.height;
        }

        @Override
        public float getRangeSquared() {
            // Matches the radius of 23 passed to the binder in setUpSprites, so the range is 529
            // in squared units.
            return 23.0f * 23.0f;
        }

        @Override
        public int getGroup() { return 0; }

        @Override
        public CGPoint getCenter() {
            // Writes into the shared tmpPoint, so a caller that keeps the returned point sees it
            // change on the next projection or updateDistance.
            tmpPoint.set(node.position.x, node.position.y + 20.0f);
            return tmpPoint;
        }

        @Override
        public boolean isActive() { return false; }

        @Override
        public float getRotation() { return 23.0f; }
        
    }
    
    private GameWorld layer;
    private CCSprite baseSprite, ropeSprite, tipSprite;
    private AssetSource assets;
    
    private float ropeY;
    
    private int side;
    
    private float dx, dy;
    private float distance;
    private float ropeScale, stretchScale;
    private float angle;
    
    CGPoint tmpPoint = new CGPoint();
    private CollisionGrid.CollisionState pendingAction = CollisionGrid.NONE;
    private TetherSensor sensor;
    /** Time after a hit until the tether will react again. */
    private float cooldown;
    /** Time until the next sound effect may play. */
    private float sfxCooldown;
    
    /**
     * Constructor.
     * 
     * @param layer The game layer instance.
     * @param assets The source of the necessary sprite frames
     * @param side The side to attach the tether - 0 left 1 right
     */
    public Tether(GameWorld layer, AssetSource assets, int side) {
        this.layer = layer;
        this.assets = assets;
        this.side = side;
        cooldown = 0.0f;
        sfxCooldown = 0.0f;
        enabled = false;
    }
    
    /**
     * @return The angle of the tip in degrees, based on the current X/Y offset.
     */
    private float angleDegrees() {
        // The asin of dy/distance is shifted by 90. dy = distance gives 180, dy = 0 gives 90 and
        // dy = -distance gives 0. If distance is zero, the division gives NaN.
        return (float) Math.toDegrees(Math.asin(dy / distance)) + 90.0f;
    }

    /**
     * Updates offset and distance between the node and the rope anchor.
     * @return The vertical scale of the tip sprite.
     */
    private float updateDistance() {
        float ax, ay;
        // dx and dy measure from the projected rope anchor to the node. Each y value is lifted by
        // 105.5 (the content height) times its own scale.
        ax = node.renderPosition.x;
        layer.projection.project(node.position.x, ropeY, tmpPoint);
        ax -= tmpPoint.x;
        ay = node.renderPosition.y + (node.scaleFactor * 105.5f);
        ay -= tmpPoint.y + (ropeScale * 105.5f);
        dx = ax;
        dy = ay;
        float r = (float)Math.sqrt((ax * ax) + (ay * ay));
        distance = r;
        // The tip is stretched to span the distance at 66 units per scale step. A distance of 132
        // gives a scaleY of 2.
        return r / 66.0f;
    }
    
    private void triggerHit(int effectId) {
        // Once a hit lands, further hits are dropped for 1.75 seconds. The stadium sound has its
        // own 3-second gate, so at most one sound plays in that window.
        if (cooldown > 0.0F)
            return;
        cooldown = 1.75f;
        layer.hitEffects.play(effectId);
        if (sfxCooldown <= 0.0f) {
            SoundManager.getInstance().playRandom(SoundManager.stadiumRandomSounds, false, null, 1.0f, 0.0f, 90);
            sfxCooldown = 3.0f;
        }

    }

    @Override
    public short getType() {
        return -1;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The rope is a child of the layer rather than the node, so it has to be removed here.
        // ropeSprite is null unless setUpSprites ran first.
        ropeSprite.removeFromParentAndCleanup(true);
        if (pendingAction != null)
            node.world.collisions.unregister(sensor, pendingAction, 1);
    }

    @Override
    public void readState(DataInputStream input) {

    }

    @Override
    public void tick(float dt) {
        // cooldown is clamped at zero, but sfxCooldown keeps falling. Its check in triggerHit is
        // <= 0, so a negative value still allows the sound.
        cooldown -= dt;
        sfxCooldown -= dt;
        if (cooldown < 0.0f) {
            cooldown = 0.0f;
        }
        
    }

    @Override
    public void updateScale() {
        float sy, h;
        sy = node.position.y;
        // The z-order is the negated rounded y, so a node lower on screen draws in front.
        layer.reorderChild(node, -Math.round(sy));
        h = layer.getWorldHeight();
        node.scaleFactor = 1.1f;
        // The scale shrinks linearly with height, from 1.1 at y = 0 to 0.85 at the world height.
        node.scaleFactor -= sy * 0.25f / h;
        node.setScale(node.scaleFactor);
    
    }

    @Override
    public void updateVisuals() {
        // The rope anchor is re-projected every frame so the rope follows the projection. The
        // tip's stretch and angle are then derived from that point.
        layer.projection.project(node.position.x, ropeY, tmpPoint);
        ropeSprite.setPosition(tmpPoint.x, tmpPoint.y);

        stretchScale = updateDistance();
        tipSprite.setScaleY(stretchScale);
        
        angle = angleDegrees();
        tipSprite.setRotation(angle);
    }

    @Override
    public void writeState(DataOutputStream output) {

    }

    @Override
    public void setUpSprites() {
        CCSpriteFrame spriteFrame, shadowFrame;
        CCSprite shadowSprite;

        node.scheduleUpdate();
        node.setContentSize(54.5f, 105.5f);
        node.height = 82.0f;
        node.solid = true;
        // The sensor is created only once, so calling setUpSprites again reuses the same instance.
        if (sensor == null)
            sensor = new TetherSensor();
        spriteFrame = assets.getBaseFrame();
        baseSprite = CCSprite.spriteWithSpriteFrame(spriteFrame);
        baseSprite.setPosition(27.25f, 0.0f);
        baseSprite.setAnchorPoint(0.5f, 0.0f);
        node.addChild(baseSprite, 2);
        
        shadowFrame = assets.getShadowFrame();
        shadowSprite = CCSprite.spriteWithSpriteFrame(shadowFrame);
        shadowSprite.setAnchorPoint(1.0f, 0.0f);
        shadowSprite.setPosition(5.0f, -8.0f);
        shadowSprite.setOpacityModifyRGB(true);
        shadowSprite.setOpacity(50);
        node.container = CCNode.node(CCNode.class);
        node.container.addChild(shadowSprite);
        // For the right-hand side, the base and its shadow are mirrored horizontally, and the
        // shadow offset is flipped to -5.
        if (side == 1) {
            baseSprite.setScaleX(-1.0f);
            shadowSprite.setScaleX(-1.0f);
            shadowSprite.setPosition(-5.0f, -8.0f);
        }
        
        ropeSprite = CCSprite.spriteWithSpriteFrame(spriteFrame);
        ropeSprite.setAnchorPoint(0.5f, 0.0f);
        // The anchor sits two fifths of the world height above the node. With a world height of
        // 400 and y = 0, ropeY is 160 and ropeScale becomes 1.1 - 0.1 = 1.0.
        ropeY = node.position.y + layer.getWorldHeight() * 2.0f / 5.0f;
        layer.projection.project(node.position.x, ropeY, tmpPoint);
        ropeSprite.setPosition(tmpPoint.x, tmpPoint.y);
        ropeScale = 1.1f;
        ropeScale -= 0.25f * ropeY / layer.getWorldHeight();
        ropeSprite.setScale(ropeScale);
        layer.addChild(ropeSprite, -Math.round(ropeY));
        if (side == 1) {
            // Mirroring has to keep the magnitude of ropeScale, so the x scale is negated rather
            // than set to -1.
            ropeSprite.setScaleX(-1 * ropeScale);
        }
        
        shadowSprite = CCSprite.spriteWithSpriteFrame(shadowFrame);
        shadowSprite.setAnchorPoint(0.0f, 0.0f);
        shadowSprite.setOpacityModifyRGB(true);
        shadowSprite.setOpacity(50);
        shadowSprite.setPosition(0.0f, 2.0f);
        shadowSprite.setScaleY(node.scaleY);
        ropeSprite.addChild(shadowSprite, -1);
        
        spriteFrame = assets.getTipFrame();
        tipSprite = CCSprite.spriteWithSpriteFrame(spriteFrame);
        tipSprite.setAnchorPoint(0.5f, 0.0f);
        tipSprite.setPosition(27.25f, 103.0f);
        // Must run after ropeScale and ropeY are set above, because updateDistance reads both.
        stretchScale = updateDistance();
        tipSprite.setScaleY(stretchScale);
        angle = angleDegrees();
        tipSprite.setRotation(angle);
        baseSprite.addChild(tipSprite, -1);
        
        CollisionGrid.Binder binder;
        binder = layer.collisions.getBinder();
        // The sensor is bound 20 above the node centre with radius 23, matching getCenter and
        // getRangeSquared. The result is kept for unregistering in onDetach.
        pendingAction = binder.bind(sensor, node.getCenter().x, node.getCenter().y + 20.0f, 23.0f, 0, null);
    }
    
}
