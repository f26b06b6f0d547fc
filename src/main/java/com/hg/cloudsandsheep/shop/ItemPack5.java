/*
 * Registers five shop items with the shared ItemContainer and defines how each one acts when the
 * player uses it. Each constructor sets the item's id, price, frame name, name and description
 * resources, control type and unlock settings; a targetArea or targetSheep override then applies
 * the item. Area items ask the scene's map generator for a prop point near the tap, return false
 * if none is found, and otherwise spawn an item object or prop sprite there and play a haptic
 * effect. Fireworks can also be fired by a slot machine, launching rockets from the machine's
 * position.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.ItemFireworks;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.Rocket;
import com.hg.cloudsandsheep.objects.props.BeeHiveProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.SurpriseCakeProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.Vector;

/**
 * Contains all items of pack 5.
 *
 */
public class ItemPack5 {

    /**
     * Adds all pack items to the item container.
     */
    public static void enable() {
        // Each item is created fresh and handed to the container with two numeric arguments; the
        // constructors set all of each item's shop fields.
        ItemContainer container = ItemContainer.getInstance();
        container.addItem(new SurpriseCake(), 1, 80);
        container.addItem(new PartyHorn(), 1, 70);
        container.addItem(new BeeHive(), 2, 70);
        container.addItem(new Fireworks(), 3, 20);
        container.addItem(new SlotMachine(), 3, 30);
    }

    /**
     * Item class for fireworks item.
     *
     */
    public static class Fireworks extends ShopItem {

        /**
         * Scratch point reused by every targetArea call on this instance, so the found position is
         * copied out before another call can overwrite it.
         */
        private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();

        Fireworks() {
            mId = 48;
            mControlType = 1;
            mDefaultFrameName = "shop1_firworks.png";
            mPrice = 5;
            mNameResId = R.string.T_ITEM_NAME_FIREWORKS;
            mDescResId = R.string.T_ITEM_DESC_FIREWORKS;
            mUnlockType = 5;
            mUnlockCounter = 15;
        }

        @Override
        public boolean targetArea(PastureScene scene, ItemGraphics itemFrameSupply, float x, float y) {
            // The map generator searches near the tap, with 70 as its third argument, and writes
            // the result into mPointBuf; when it reports failure nothing is spawned and false goes
            // back to the caller.
            if (!scene.getMapGenerator().makeBestPropPoint(x, y, 70, mPointBuf)) {
                return false;
            }
            // The tapped coordinates are replaced by the found point, so the fireworks appear
            // there rather than at the raw tap.
            x = mPointBuf.x;
            y = mPointBuf.y;
            ItemFireworks fireworks = new ItemFireworks(scene, itemFrameSupply);
            scene.spawnItem(x, y, fireworks);

            HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
            return true;
        }

        /**
         * Reacts to a slot machine payout, so the rockets start from the slot machine sprite's
         * world position and scale, not from the triggering sheep, which is not used here; always
         * returns true.
         */
        @Override
        public boolean triggerBySlotMachine(
                PastureScene scene,
                ItemGraphics obj,
                Sheep triggeringSheep,
                ItemSlotMachine slotMachine) {

            // Holds 0, 1 and 2, but only its size is read, so each rocket draws its own index from
            // nextInt(3), for example 2; repeats across the three rockets are possible.
            Vector<Integer> rocketColorTypes = new Vector<Integer>();
            for (int i = 0; i < 3; ++i) {
                rocketColorTypes.add(i);
            }

            // three rockets fanned out at -30, 0 and 30
            for (int angle = -30; angle <= 30; angle += 30) {
                int randomRocketColorIndex = scene.random.nextInt(rocketColorTypes.size());
                Rocket aRocket = new Rocket(scene, obj, angle, randomRocketColorIndex);

                // A fresh point per rocket copies the slot machine's world coordinates, so all
                // three rockets share one origin and differ only by angle.
                CGGeometry.CGPoint rocketWorldPos = new CGGeometry.CGPoint();
                rocketWorldPos.x = slotMachine.getItemSprite().getWorldPosition().x;
                rocketWorldPos.y = slotMachine.getItemSprite().getWorldPosition().y;

                aRocket.spawnAt(rocketWorldPos.x, rocketWorldPos.y, slotMachine.getItemSprite().scale());
            }

            return true;
        }

    }

    /**
     * Item class for slot machine item.
     */
    public static class SlotMachine extends ShopItem {

        SlotMachine() {
            mPrice = 7;
            mControlType = 1;
            mId = 49;
            mNameResId = R.string.T_ITEM_NAME_SLOT_MACHINE;
            mDescResId = R.string.T_ITEM_DESC_SLOT_MACHINE;
            mDefaultFrameName = "shop1_slot1.png";
            mUnlockType = 5;
            mUnlockCounter = 15;
        }

        @Override
        public boolean targetArea(PastureScene scene, ItemGraphics itemFrameSupply, float x, float y) {
            // keep the requested point at a height of at least 10
            if (y < 10) {
                y = 10;
            }

            // Unlike Fireworks and BeeHive, this override allocates a new point per call instead
            // of reusing an instance buffer.
            CGGeometry.CGPoint point = new CGGeometry.CGPoint();
            if (!scene.getMapGenerator().makeBestPropPoint(x, y, 70, point)) {
                return false;
            }
            float itemX = point.x;
            float itemY = point.y;

            // the found point is clamped the same way
            if (itemY < 10) {
                itemY = 10;
            }

            ItemSlotMachine slotMachine = new ItemSlotMachine(itemFrameSupply);
            scene.spawnItem(itemX, itemY, slotMachine);

            // Success is recorded only after the spawn; the failed search above returns before
            // this is reached.
            scene.challengeController.addSuccess(80);
            HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
            return true;
        }
    }

    /**
     * Item class for surprise cake item.
     */
    public static class SurpriseCake extends ShopItem {

        SurpriseCake() {
            mPrice = 12;
            mControlType = 7;
            mId = 46;
            mNameResId = R.string.T_ITEM_NAME_SURPRISE_CAKE;
            mDescResId = R.string.T_ITEM_DESC_SURPRISE_CAKE;
            mDefaultFrameName = "shop1_surprise.png";
            mUnlockType = 5;
            mUnlockCounter = 15;
        }

        /**
         * Places the cake near the chosen sheep rather than at a tapped point, by feeding the
         * sheep's world position into the same search and clamping as SlotMachine; for a sheep at
         * y 4, the search starts from y 10.
         */
        @Override
        public boolean targetSheep(PastureScene scene, ItemGraphics itemFrameSupply, Sheep s) {
            float x = s.getWorldPosition().x;
            float y = s.getWorldPosition().y;

            // keep the requested point at a height of at least 10
            if (y < 10) {
                y = 10;
            }

            CGGeometry.CGPoint point = new CGGeometry.CGPoint();
            if (!scene.getMapGenerator().makeBestPropPoint(x, y, 70, point)) {
                return false;
            }
            float itemX = point.x;
            float itemY = point.y;

            // the found point is clamped the same way
            if (itemY < 10) {
                itemY = 10;
            }

            // The sprite is created first and passed to the cake so the prop is bound to it;
            // spawnAt places both, and addProp hands the sprite to the scene.
            PropSprite sprite = new PropSprite(scene);
            SurpriseCakeProp sCake = new SurpriseCakeProp(itemFrameSupply, sprite, 350);
            sprite.spawnAt(itemX, itemY, sCake);
            scene.addProp(sprite);

            scene.challengeController.addSuccess(10);
            HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();

            // The targeted sheep is handed to the cake only after the sprite is in the scene and
            // the success is recorded.
            sCake.setSheep(s);

            return true;
        }
    }

    /**
     * Item class for party horn item.
     */
    public static class PartyHorn extends ShopItem {

        public PartyHorn() {
            mPrice = 2;
            mControlType = 2;
            mId = 50;
            mNameResId = R.string.T_ITEM_NAME_PARTY_HORN;
            mDescResId = R.string.T_ITEM_DESC_PARTY_HORN;
            mDefaultFrameName = "shop1_party.png";
            mUnlockType = 5;
            mUnlockCounter = 15;
        }

        /**
         * Acts directly on the sheep with no placement search, so this override has no failure
         * path and always returns true.
         */
        @Override
        public boolean targetSheep(PastureScene scene, ItemGraphics itemFrameSupply, Sheep s) {
            s.triggerItemAnimation(117, null);
            s.triggerItem(0, 1, 10);

            // The random party horn sound is played on the sheep itself, passed as the third
            // argument.
            Sounds.getInstance().playSoundRandom(
                    Sounds.LIST_PARTY_HORN,
                    false,
                    s,
                    1,
                    0,
                    60);

            HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
            scene.challengeController.addSuccess(87);
            return true;
        }
    }

    /**
     * Item class for bee hive item.
     */
    public static class BeeHive extends ShopItem {

        /**
         * Scratch point shared by all targetArea calls on this instance, as in Fireworks.
         */
        private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();

        BeeHive() {
            mId = 47;
            mControlType = 1;
            mDefaultFrameName = "shop1_bee1.png";
            mPrice = 15;
            mNameResId = R.string.T_ITEM_NAME_BEEHIVE;
            mDescResId = R.string.T_ITEM_DESC_BEEHIVE;
            mUnlockType = 5;
            mUnlockCounter = 15;
        }

        @Override
        public boolean targetArea(PastureScene scene, ItemGraphics itemFrameSupply, float x, float y) {
            // A failed search returns false before any sprite is created, so nothing is added to
            // the scene in that case.
            if (!scene.getMapGenerator().makeBestPropPoint(x, y, 70, mPointBuf)) {
                return false;
            }
            x = mPointBuf.x;
            y = mPointBuf.y;

            // The prop is built as a BeeHiveProp bound to this sprite; spawnAt places them
            // together before addProp hands the sprite to the scene.
            PropSprite sprite = new PropSprite(scene);
            ProtoProp prop = new BeeHiveProp(itemFrameSupply, sprite);
            sprite.spawnAt(x, y, prop);
            scene.addProp(sprite);

            HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
            return true;
        }
    }

}
