package app.cloud;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.game.CollisionGrid;
import app.game.GameWorld;
import app.game.Locatable;
import app.player.PlayerSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ImpactPuff extends Actor {
    private float alpha, dragX, dragY;
    private int comboCount;
    private CollisionGrid.CollisionState state;
    private CCSprite puffSprite;
    private ImpactBody bodyLink;
    private PlayerSprite owner;
    private AssetProvider assets;

    /**
     * Collision-grid proxy for the puff: fixed range 150 (squared 22500), never reports itself
     * active.
     */
    public class ImpactBody implements Locatable {
        ImpactBody() {
        }

        @Override
        public CGGeometry.CGPoint getLocation() {
            return node.location;
        }

        @Override
        public float getRotation() {
            return 150;
        }

        @Override
        public int getKind() {
            return 0;
        }

        public ActorNode getActorNode() {
            return node;
        }

        @Override
        public void attach(Locatable locatable) {
        }

        @Override
        public float getElevation() {
            return 0;
        }

        @Override
        public float getRangeSquared() {
            float baseSize = 150;
            return baseSize * baseSize;
        }

        @Override
        public boolean isActive() {
            return false;
        }
    }

    /**
     * alpha starts at 255, full brightness. The game argument is not kept; node.game is used
     * instead.
     */
    public ImpactPuff(GameWorld game, AssetProvider assets) {
        dragX = dragY = 0;
        alpha = 255;
        state = CollisionGrid.DEFAULT_STATE;
        this.assets = assets;
        owner = null;
    }

    /**
     * Starts only when neither the node nor its shadow is already running a tag-0 action, so
     * repeated taps don't stack. Over 0.3 s the node squashes to 0.9 height and the shadow to 0.8,
     * then both reverse back to their starting scale.
     */
    private void pulseScale() {
        if (node.getActionByTag(0) == null && node.shadowNode.getActionByTag(0) == null) {
            CCAction action1 = CCActionInterval.CCSequence.actions(
                    CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1.0f,
                            0.9f),
                    CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1.0f,
                            0.9f).reverse());
            action1.setTag(0);
            node.runAction(action1);

            CCAction action2 = CCActionInterval.CCSequence.actions(
                    CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1.0f,
                            0.8f),
                    CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1.0f,
                            0.8f).reverse());
            action2.setTag(0);
            node.shadowNode.runAction(action2);
        }
    }

    private void setShade(int value) {
        puffSprite.setColor(value, value, value);
    }

    public PlayerSprite getOwner() {
        return owner;
    }

    public boolean hasOwner() {
        return owner != null;
    }

    public void setOwner(PlayerSprite owner) {
        this.owner = owner;
    }

    @Override
    public ActorNode getNode() {
        return node;
    }

    @Override
    public short getTypeId() {
        return 14;
    }

    @Override
    public void dispose() {
        super.dispose();

        if (state != null) {
            // Unregisters with the same state and layer 1 that setup registered.
            node.game.collisionGrid.unregister(bodyLink, state, 1);
        }
    }

    @Override
    public void load(DataInputStream input) {
    }

    /**
     * comboCount is zeroed at the end of every call, so it effectively holds this call's collision
     * count. Shade eases 10% per call toward 255, 235 or 215 for 0, 1 or 2+ collisions.
     */
    @Override
    public void onContact(int collisionsSinceLastContact, boolean collidedNow, float velocityAlongNormal, int normalHash) {
        int difference = -1;
        if (comboCount != -1) {
            difference = collisionsSinceLastContact;
        }
        comboCount += difference;
        if (difference == -1) {
            comboCount = -1;
        }

        int target = 255;
        if (comboCount >= 2) {
            target = 215;
        } else if (comboCount >= 1) {
            target = 235;
        }
        // From 255 toward 215 one call gives 251.
        alpha = 0.9f * alpha + 0.1f * target;
        // Snaps to exactly 255 so the easing does not creep toward it forever.
        if (alpha > 254 && target == 255) {
            alpha = target;
        }
        // Shade sets all three channels equal, so checking blue is enough.
        if (puffSprite.color().b != alpha) {
            setShade(Math.round(alpha));
        }
        comboCount = 0;
    }

    @Override
    public void setup() {
        super.setup();

        if (bodyLink == null) {
            bodyLink = new ImpactBody();
            // Registered only once; the returned state is kept for unregistering in dispose.
            state = node.game.collisionGrid.register(bodyLink, state, 1);
        }

        CCSpriteFrame frame = assets.getPuffFrame();

        puffSprite = CCSprite.spriteWithSpriteFrame(frame);
        puffSprite.setAnchorPoint(0, 0);
        puffSprite.setPosition(0, -5);
        node.addChild(puffSprite, 2);

        float radius = 15;
        node.collisionType = 1;
        node.collisionGroup = 1;
        node.blocking = true;
        node.radius = radius;
        node.radiusSquared = radius * radius;

        float dispSize = 2 * radius;
        // dispSize 30 gives a 64 x 68 content size.
        node.setContentSize(dispSize * 32 / 15f, dispSize * 34 / 15f);

        CCSprite shadowSprite = CCSprite.spriteWithSpriteFrame(frame);
        shadowSprite.setAnchorPoint(0.5f, 0);
        shadowSprite.setColor(0, 0, 0);
        // Integer math: 255 * 38 / 192 = 50.
        shadowSprite.setOpacity(255 * 38 / 192);
        shadowSprite.setOpacityModifyRGB(true);

        node.shadowNode = CCNode.node(CCNode.class);
        node.shadowNode.addChild(shadowSprite);

        // Starts at zero scale, so nothing shows until it is scaled up.
        node.setScale(0.0f);
    }

    @Override
    public boolean onTouchBegan(float x, float y) {
        dragX = 0.0f;
        dragY = 0.0f;
        return true;
    }

    @Override
    public void onTouchMoved(float dx, float dy) {
        if (Float.isInfinite(dragX)) {
            return;
        }
        dragX += dx;
        dragY += dy;
        // 400 is 20 squared. Moving more than 20 units marks the touch as a drag via infinity, so
        // touch end skips the pulse.
        if (dragX * dragX + dragY * dragY > 400) {
            dragX = Float.POSITIVE_INFINITY;
        }
    }

    @Override
    public void onTouchEnded() {
        if (Float.isInfinite(dragX)) {
            return;
        }
        pulseScale();
        HapticLayer.getInstance().playEffect();
    }

    @Override
    public void save(DataOutputStream output) {
    }
}
