/*
 * Defines one pack of shop items and registers them with the shared ItemContainer through
 * enable(). Each nested class extends ShopItem and sets its price, id, name and description
 * resources, shop frame and unlock fields in its constructor. Items that override targetArea set
 * control type 1 or 3 and act on a touched point of the pasture. Most of them ask the scene's
 * MapGenerator for a nearby free spot and then spawn an item or prop there. Items that override
 * targetSheep set control type 2 and play an animation on a sheep or change its values. Most uses
 * also report a challenge success or solve a sign, and then play a sound or a haptic effect.
 */
package com.hg.cloudsandsheep.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.ItemBall;
import com.hg.cloudsandsheep.objects.ItemCampfire;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemLightningRod;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.ItemSunshade;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.ItemWaterPump;
import com.hg.cloudsandsheep.objects.props.CakeProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.RaspberryBushProp;
import com.hg.cloudsandsheep.objects.props.SeedProp;
import com.hg.cloudsandsheep.objects.sheep.ActionTradeSheep;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.MapGenerator;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

public class ItemPack0 {

	/**
	 * Builds one instance of each item and hands it to the singleton container with two extra
	 * integers. Seeds is registered four times, once per seed type, so each type is a separate
	 * shop entry with its own id, price and seed count.
	 */
	public static void enable(){

		// All items go into the same ItemContainer instance, so this pack shares a registry with
		// whatever else calls getInstance().
		ItemContainer itemContainer = ItemContainer.getInstance();
		
		// NewSheep is constructed with a price of zero; its real price comes later, when onChange
		// reads it from the scene's sheep tracker.
		itemContainer.addItem( new NewSheep(),		1,	10 );
		itemContainer.addItem( new Injection(),		1,	30 );
		itemContainer.addItem( new Apples(),		1,	60 );
		itemContainer.addItem( new CoolDrink(),		1,	50 );
		itemContainer.addItem( new LovePerfume(),	1,	170);
		itemContainer.addItem( new Coffee(),1, 130 );
		itemContainer.addItem( new BrandingIron(),	1, 90 );
		itemContainer.addItem( new TradeSheep(), 1, 100 );
		itemContainer.addItem( new Balloons(),1, 150 );
		itemContainer.addItem( new Ball(),			3,		140);
		itemContainer.addItem( new WaterPump(),		3,		70);
		itemContainer.addItem( new Sunshade(),		3,		80);
		itemContainer.addItem( new Campfire(),		3,		40 );
		itemContainer.addItem( new LightningRod(),	3,		50 );
		itemContainer.addItem( new Gramophone(),	3,		100);
		itemContainer.addItem( new Trampoline(),	3,	110 );
		itemContainer.addItem( new PaddlingPool(),	3,	120 );
		itemContainer.addItem( new RingOfFire(), 3, 90 );
		// Flower, grass, strawberry, apple and pear seeds share the Seeds class, and the
		// constructor argument picks which branch of its switch fills in the fields.
		itemContainer.addItem( new Seeds(Seeds.TYPE_FLOWER),	2,	40 );
		itemContainer.addItem( new WateringCan(),				2,		10);
		itemContainer.addItem( new Seeds(Seeds.TYPE_GRASS),	2,	30 );
		itemContainer.addItem( new Seeds(Seeds.TYPE_STRAWBERRY),2,	80 );
		itemContainer.addItem( new RaspberryBush(),2, 110 );
		itemContainer.addItem( new Seeds(Seeds.TYPE_APPLE),	2,	60 );
		itemContainer.addItem( new Seeds(Seeds.TYPE_PEAR),	2,	50 );
		itemContainer.addItem( new Cake(),2, 90 );
		itemContainer.addItem( new Pesticide(),					2,	20);
	}
	
	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	/**
	 * Ring of fire
	 * 
	 */
	public static class RingOfFire extends ShopItem {
		/**
		 * Package-private constructor, so only code in this package can create the item; enable()
		 * is the creator in this file.
		 */
		RingOfFire(){
			this.mPrice = 25;
			this.mControlType = 1;
			this.mId = 23;
			
			this.mNameResId = R.string.T_ITEM_NAME_RING_OF_FIRE;
			this.mDescResId = R.string.T_ITEM_DESC_RING_OF_FIRE;
			this.mDefaultFrameName = "shop1_ringoffire.png";
        	
        	this.mUnlockType = 1;
        	this.mUnlockCounter = 11;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
			// find suitable position

			CGPoint goodPoint = new CGPoint();
			// Looks for a free spot within 70 units of the touch and writes it into goodPoint.
			// When no spot is found, nothing is spawned and false is returned. Unlike most items
			// here, a new CGPoint is allocated on each use instead of a reused buffer.
			boolean pointFound = scene.getMapGenerator().makeBestPropPoint(x, y, 70f, goodPoint);
			if (pointFound == false) 
				return false;
			
			// The spawn uses the adjusted point, not the raw touch position.
			float pointX = goodPoint.x, pointY = goodPoint.y;
			
			ItemRingOfFire item = new ItemRingOfFire(ig);
			scene.spawnItem( pointX, pointY, item );
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0f).play();
			return true;
		}
	}
	
	/**
	 * Trampoline
	 * 
	 */
	public static class Trampoline extends ShopItem {
		Trampoline(){
			this.mPrice = 40;
			this.mControlType = 1;
			this.mId = 27;
			
			this.mNameResId = R.string.T_ITEM_NAME_TRAMPOLINE;
			this.mDescResId = R.string.T_ITEM_DESC_TRAMPOLINE;
			this.mDefaultFrameName = "shop1_trampoline.png";
        	
        	this.mUnlockType = 1;
        	this.mUnlockCounter = 10;
		}

		/**
		 * Clamps y to at least 11 both before the search and after it, so the search never starts
		 * below that line and the chosen point cannot end below it. For a touch at y=5, the search
		 * starts at y=11, and a returned y of 8 is raised to 11 before spawning.
		 */
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
			// find suitable position
			if(y < 11f)
				y = 11f;
			CGPoint goodPoint = new CGPoint();
			boolean pointFound = scene.getMapGenerator().makeBestPropPoint(x, y, 70f, goodPoint);
			if (pointFound == false) 
				return false;
			
			x = goodPoint.x;
			y = goodPoint.y;
			// The search result can still lie below 11, so the clamp is applied a second time.
			if(y < 11f)
				y = 11f;
			
			ItemTrampoline item = new ItemTrampoline( ig );
			scene.spawnItem( x, y, item );
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0f).play();
			return true;
		}
	}
	
	/**
	 * Paddling Pool
	 * 
	 */
	public static class PaddlingPool extends ShopItem {
		PaddlingPool(){
			this.mPrice = 50;
			this.mControlType = 1;
			this.mId = 19;
			
			this.mNameResId = R.string.T_ITEM_NAME_PADDLING_POOL;
			this.mDescResId = R.string.T_ITEM_DESC_PADDLING_POOL;
			this.mDefaultFrameName = "shop1_paddlingpool.png";
        	
        	this.mUnlockType = 1;
        	this.mUnlockCounter = 7;
		}

		/**
		 * Same two-step clamp as the trampoline, with a floor of 10: a touch at y=3 is searched
		 * from y=10, and a result at y=7 becomes y=10.
		 */
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
			// find suitable position
			if(y < 10f)
				y = 10f;
			CGPoint goodPoint = new CGPoint();
			boolean pointFound = scene.getMapGenerator().makeBestPropPoint(x, y, 70f, goodPoint);
			if (pointFound == false) 
				return false;
			
			x = goodPoint.x;
			y = goodPoint.y;
			if(y < 10f)
				y = 10f;
			
			ItemPool item = new ItemPool( ig );
			scene.spawnItem( x, y, item );
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0f).play();
			return true;
		}
	}
	
	/**
	 * Lightning Rod - Blitzableiter
	 * 
	 */
	public static class LightningRod extends ShopItem {
		/**
		 * A per-instance buffer that makeBestPropPoint writes into. Its x and y are copied into
		 * locals right away, so a later search on the same item does not change an already spawned
		 * position.
		 */
		private CGPoint mPointBuf = new CGPoint(); 
		
		LightningRod(){
			this.mPrice = 20;
			this.mControlType = 1;
			this.mId = 16;
			
			this.mNameResId = R.string.T_ITEM_NAME_LIGHTNING_ROD;
			this.mDescResId = R.string.T_ITEM_DESC_LIGHTNING_ROD;
			this.mDefaultFrameName = "shop1_lightningrod.png";
        	
        	this.mUnlockType = 1;
        	this.mUnlockCounter = 3;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
			// find suitable position
			boolean pointFound = scene.getMapGenerator().makeBestPropPoint(x, y, 70f, mPointBuf);
			// A failed search returns false before any item is created or any haptic plays.
			if (pointFound == false) 
				return false;
			
			x = mPointBuf.x;
			y = mPointBuf.y;

			ItemLightningRod item = new ItemLightningRod( ig );
			scene.spawnItem( x, y, item );
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0f).play();
			return true;
		}
	}
	
	/**
	 * Balloons - Luftballons - am Schaf, nicht in die Luft 
	 * 
	 */
	public static class Balloons extends ShopItem {
		Balloons(){
			this.mPrice = 4;
			this.mControlType = 2;
			this.mId = 3;
			
			this.mNameResId = R.string.T_ITEM_NAME_BALLOONS;
			this.mDescResId = R.string.T_ITEM_DESC_BALLOONS;
			this.mDefaultFrameName = "shop1_balloons.png";
        	
        	this.mUnlockType = 2;
        	this.mUnlockCounter = 12;
		}

		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics frameSupply, Sheep sheep) {
			// The sheep decides whether the balloons can be attached, and that result becomes the
			// return value. The haptic only plays when it succeeds.
			boolean wind = sheep.triggerItemBalloons(frameSupply);
			if (wind){
				HapticPlayer.createWithEffectId(26, 7, 7, 4, 0f).play();
			}
			return wind;
		}
	}
	
	public static class Campfire extends ShopItem {
		private CGPoint mPointBuf = new CGPoint(); 
		
		Campfire(){
			this.mPrice = 10;
			this.mControlType = 1;
			this.mId = 9;
			
			this.mNameResId = R.string.T_ITEM_NAME_CAMPFIRE;
			this.mDescResId = R.string.T_ITEM_DESC_CAMPFIRE;
			this.mDefaultFrameName = "shop1_campfire.png";
        	
        	this.mUnlockType = 1;
        	this.mUnlockCounter = 1;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
			
    		boolean pointFound = scene.getMapGenerator().makeBestPropPoint(x, y, 70f, mPointBuf);
    		if (!pointFound) 
    			return false;
    		x = mPointBuf.x;
    		y = mPointBuf.y;
    		
    		// Unlike the lightning rod or sunshade, the campfire item is given the scene as well
    		// as the graphics supply.
    		final ItemCampfire campfire = new ItemCampfire(scene, ig);
    		scene.spawnItem(x, y, campfire);
    		// Records challenge success 71 only after the campfire has been spawned, so a failed
    		// placement reports nothing.
    		scene.challengeController.addSuccess( 71 );
    		HapticPlayer.createWithEffectId(26, 12, 12, 4, 0f).play();
    		return true;
		}
	}
	
	/**
	 * Watering Can
	 * 
	 */
	public static class WateringCan extends ShopItem {
		WateringCan(){
			this.mPrice = 5;
			this.mControlType = 1;
			this.mId = 28;
			
			this.mNameResId = R.string.T_ITEM_NAME_WATERING_CAN;
			this.mDescResId = R.string.T_ITEM_DESC_WATERING_CAN;
			this.mDefaultFrameName = "shop1_wateringcan.png";
        	
        	this.mUnlockType = 2;
        	this.mUnlockCounter = 8;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
			
            // Does no spot search. The whole effect runs as an action on the scene, starting from
            // the raw touch point, and the method returns true at once.
            CCAction action = new ActionWateringCan(scene, ig, x, y);
            scene.runAction(action);
            HapticPlayer.createWithEffectId(26, 44, 44, 4, 0f).play();
            return true;
		}
	}
	
	/**
	 * Pesticide
	 * 
	 */
	public static class Pesticide extends ShopItem {
		Pesticide(){
			this.mPrice = 3;
			this.mControlType = 3;
			this.mId = 21;
			
			this.mNameResId = R.string.T_ITEM_NAME_PESTICIDE;
			this.mDescResId = R.string.T_ITEM_DESC_PESTICIDE;
			this.mDefaultFrameName = "shop1_pesticide.png";
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
            CCAction action = new ActionFungicide(scene, ig, x, y);
            // Tags the action with 99 before running it, so it can be looked up or stopped by that
            // tag through the scene's action handling.
            action.setTag(99);
            scene.runAction(action);
            HapticPlayer.createWithEffectId(26, 80, 80, 4, 0f).play();
            return true;
		}
	}
	
	/**
	 * Sell Sheep
	 * 
	 */
	public static class TradeSheep extends ShopItem {
		TradeSheep(){
			this.mPrice = 3;
			this.mControlType = 2;
			this.mId = 26;

			this.mNameResId = R.string.T_ITEM_NAME_TRADE_SHEEP;
			this.mDescResId = R.string.T_ITEM_DESC_TRADE_SHEEP;
			this.mDefaultFrameName = "shop1_tradesheep.png";
			
			// The only item in this pack that sets mAvailable directly in its constructor; it sets
			// no unlock fields.
			this.mAvailable = true;
		}

		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics frameSupply, Sheep sheep) {
			// The trade itself runs as a tagged scene action. Challenge success 55 and the haptic
			// are recorded as soon as it starts, not when it completes.
			CCAction action = new ActionTradeSheep(scene, frameSupply, sheep);		
			action.setTag(99);
            scene.runAction(action);
            
            scene.challengeController.addSuccess( 55 );
            HapticPlayer.createWithEffectId(26, 7, 7, 4, 0f).play();
            return true;
		}
	}
	
	/**
	 * Sunshade 
	 * 
	 */
	public static class Sunshade extends ShopItem {
		private CGPoint mPointBuf = new CGPoint(); 
		
		Sunshade(){
			this.mPrice = 10;
			this.mControlType = 1;
			this.mId = 25;
			
			this.mNameResId = R.string.T_ITEM_NAME_SUNSHADE;
			this.mDescResId = R.string.T_ITEM_DESC_SUNSHADE;
			this.mDefaultFrameName = "shop1_sunshade.png";
        	
        	this.mUnlockType = 1;
        	this.mUnlockCounter = 4;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
			// find suitable position
			boolean pointFound = scene.getMapGenerator().makeBestPropPoint(x, y, 70f, mPointBuf);
			if (pointFound == false) 
				return false;
			
			// Coordinates are copied from the reused buffer before the sunshade is spawned.
			x = mPointBuf.x;
			y = mPointBuf.y;

			ItemSunshade item = new ItemSunshade( ig );
			scene.spawnItem( x, y, item );
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0f).play();
			return true;
		}
	}
	
	/**
	 * Raspberry Bush - Himbeerbusch 
	 * 
	 */
	public static class RaspberryBush extends ShopItem {
		private CGPoint mPointBuf = new CGPoint(); 
		
		RaspberryBush(){
			this.mPrice = 25;
			this.mControlType = 1;
			this.mId = 22;
			
			this.mNameResId = R.string.T_ITEM_NAME_RASPBERRY_BUSH;
			this.mDescResId = R.string.T_ITEM_DESC_RASPBERRY_BUSH;
			this.mDefaultFrameName = "shop1_raspberrybush.png";
        	
        	this.mUnlockType = 1;
        	this.mUnlockCounter = 2;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
			// find suitable position
			boolean pointFound = scene.getMapGenerator().makeBestPropPoint(x, y, 70f, mPointBuf);
			if (!pointFound) 
				return false;
			
			x = mPointBuf.x;
			y = mPointBuf.y;
			
			// Raspberry bushes are props rather than spawned items. A PropSprite is created first,
			// and the prop is built around it so the two reference each other.
			PropSprite pr = new PropSprite( scene );
			RaspberryBushProp prop = new RaspberryBushProp(ig, pr);
			// The prop is placed on its sprite before the sprite is added to the scene, so it
			// enters the scene already positioned.
			pr.spawnAt( x, y, prop );
			scene.addProp( pr );
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0f).play();
			return true;
		}
	}
	
	/**
	 * Water pump
	 * 
	 */
	public static class WaterPump extends ShopItem {
		private CGPoint mPointBuf = new CGPoint(); 
		
		WaterPump(){
			this.mPrice = 25;
			this.mControlType = 1;
			this.mId = 29;

			this.mNameResId = R.string.T_ITEM_NAME_WATER_PUMP;
			this.mDescResId = R.string.T_ITEM_DESC_WATER_PUMP;
			this.mDefaultFrameName = "shop1_waterpump.png";
        	
        	this.mUnlockType = 1;
        	this.mUnlockCounter = 6;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
			// find suitable position
			boolean pointFound = scene.getMapGenerator().makeBestPropPoint(x, y, 70f, mPointBuf);
			if (pointFound == false) 
				return false;
			
			x = mPointBuf.x;
			y = mPointBuf.y;

			ItemWaterPump item = new ItemWaterPump( ig );
			scene.spawnItem( x, y, item );
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0f).play();
			return true;
		}
	}
	
	/**
	 * Gramophone - Plattenspieler
	 * 
	 */
	public static class Gramophone extends ShopItem {
		private CGPoint mPointBuf = new CGPoint(); 
		
		Gramophone(){
			this.mPrice = 30;
			this.mControlType = 1;
			this.mId = 13;
			
			this.mNameResId = R.string.T_ITEM_NAME_GRAMOPHONE;
			this.mDescResId = R.string.T_ITEM_DESC_GRAMOPHONE;
			this.mDefaultFrameName = "shop1_gramophone.png";
        	
        	this.mUnlockType = 1;
        	this.mUnlockCounter = 5;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
			// find suitable position

			boolean pointFound = scene.getMapGenerator().makeBestPropPoint(x, y, 70f, mPointBuf);
			if (pointFound == false) 
				return false;
			
			x = mPointBuf.x;
			y = mPointBuf.y;

			// Like the campfire, the gramophone item gets the scene reference in its constructor.
			ItemGramophone item = new ItemGramophone( scene, ig );
			scene.spawnItem( x, y, item );
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0f).play();
			return true;
		}
	}
	
	/**
	 * Cake - Napoleon-Kuchen
	 * 
	 */
	public static class Cake extends ShopItem {
		private CGPoint mPointBuf = new CGPoint();
		
		Cake(){
			this.mPrice = 9;
			this.mControlType = 1;
			this.mId = 8;

			this.mNameResId = R.string.T_ITEM_NAME_CAKE;
			this.mDescResId = R.string.T_ITEM_DESC_CAKE;
			this.mDefaultFrameName = "shop1_cake.png";
        	
        	this.mUnlockType = 2;
        	this.mUnlockCounter = 17;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
			// find suitable position
			boolean pointFound = scene.getMapGenerator().makeBestPropPoint(x, y, 70f, mPointBuf);
			if (pointFound == false) 
				return false;
			
			x = mPointBuf.x;
			y = mPointBuf.y;
			
			// Cake props receive a lifetime of 250, given to CakeProp together with the sprite.
			// The unit is whatever CakeProp uses for its lifetime.
			float lifetime = 250f;
			PropSprite pr = new PropSprite( scene );
			ProtoProp prop = new CakeProp(ig, pr, lifetime);
			pr.spawnAt( x, y, prop );
			scene.addProp( pr );
			// Challenge success 10 is added only after the cake prop has been added to the scene.
			scene.challengeController.addSuccess( 10 );
        	HapticPlayer.createWithEffectId(26, 12, 12, 4, 0f).play();
        	return true;
		}
	}
	
	/**
	 * New Sheep
	 * 
	 */
	public static class NewSheep extends ShopItem {
		private CGPoint mPointBuf = new CGPoint(); 
		/**
		 * Set by onChange when the flock reaches 100 sheep. While it is true, isAvailable reports
		 * false whatever the base class says.
		 */
		private boolean mTooMuchSheep = false; 
		
		NewSheep(){
			this.mPrice = 0;				// dynamischer Preis!
			this.mControlType = 1;
			this.mId = 18;
			
			this.mNameResId = R.string.T_ITEM_NAME_NEW_SHEEP;
			this.mDescResId = R.string.T_ITEM_DESC_NEW_SHEEP;
			this.mDefaultFrameName = "shop1_newsheep.png";
        	
        	this.mUnlockType = 4;
		}
		
		/**
		 * The flock limit overrides the base availability. With a flock of 100, the item is
		 * unavailable even if it is otherwise unlocked.
		 */
		@Override
		public boolean isAvailable(){
			return mTooMuchSheep ? false : super.isAvailable(); 
		}
		
		
		/**
		 * Refreshes the dynamic price and the flock-limit flag from the sheep tracker. isAvailable
		 * and the price only reflect the flock after this has been called.
		 */
		@Override
		public void onChange(PastureScene scene){
			// Update pricetag
			mPrice = scene.sheepTracker.getPriceForNewSheep();
			// The limit is strict at 100: 99 sheep still allow buying, and 100 or more block it.
			if (scene.sheepTracker.getFlockSize() < 100) 
				mTooMuchSheep = false;
			else 
				mTooMuchSheep = true;
		}

		/**
		 * The return value of the spot search is not read, so the sheep is born at whatever the
		 * buffer holds afterwards. The buffer holds the last written point, or the initial point
		 * on a first use.
		 */
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
			
			scene.getMapGenerator().makeBestPropPoint(x, y, 70f, mPointBuf);
			
			float spawnX = mPointBuf.x;
			float spawnY = mPointBuf.y;
			
			// Births the sheep with 0 as the third argument and 4 as the last, a fixed value here,
			// while the slot machine path picks between 4 and 16.
			scene.birthSheep( spawnX, spawnY, 0f, 4 );
			scene.signManager.solveSign(17, x, y, 20f);
			
			// The flock size is read after the birth, so the sheep just born counts toward the
			// threshold of 5 for sign 22.
			if( scene.sheepTracker.getFlockSize() >= 5 ) 
				scene.signManager.solveSign(22, x, y, 20f);
				
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0f).play();
			return true;
		}
		
		
		/**
		 * Births a sheep just below the slot machine without a spot search, and plays no haptic.
		 * Signs 17 and 22 are solved the same way as when the item is bought.
		 */
		@Override
		public boolean triggerBySlotMachine( PastureScene scene, ItemGraphics ig, Sheep sheep, ItemSlotMachine slotMachine ) {
			float x = slotMachine.getItemSprite().getWorldPosition().x;
			// Placing the sheep one unit below the machine's world position keeps it from spawning
			// exactly on the machine's own point.
			float y = slotMachine.getItemSprite().getWorldPosition().y-1f;
			int gender = 4 ;
			// nextBoolean gives each of the two values, 4 and 16, an even chance.
			if( scene.random.nextBoolean()) gender = 16;
			scene.birthSheep( x, y, scene.getSkyScreenOffsetY(), gender );
			
			scene.signManager.solveSign(17, x, y, 20f);
			if( scene.sheepTracker.getFlockSize() >= 5 ) 
				scene.signManager.solveSign(22, x, y, 20f);
			
			return true;
		}
	}
	
	// ---------------------------------------------------------
	
	/**
	 * Seeds and Saplings
	 * 
	 */
	public static class Seeds extends ShopItem {
		/**
		 * Holds the TYPE_ constant given to the constructor. The prop generator reads it so every
		 * seed it makes gets the matching type.
		 */
		int mType = 0;
		/**
		 * Number of seeds requested per use. It stays 5 only when the constructor's switch matches
		 * no known type; each known type sets its own count.
		 */
		int mSeedCount = 5;
		
		// ===========================================================
		// Constants
		// ===========================================================
		
		public final static int TYPE_GRASS = 0;
		public final static int TYPE_FLOWER = 1;
		public final static int TYPE_STRAWBERRY = 2;
		public final static int TYPE_APPLE = 3;
		public final static int TYPE_PEAR = 4;
		
		/**
		 * Only control type and mType are set for every type. An unknown value matches no case, so
		 * the id, price, resources and frame keep whatever defaults they had, and the seed count
		 * stays 5.
		 */
		Seeds(int type){
			this.mControlType = 1;
			
			// Trees plant one seedling per use, strawberries and grass three, and flowers two.
			// Only strawberry, apple and pear set unlock fields.
			switch (type) {
			case TYPE_FLOWER: { 
				this.mId = 12;
				this.mNameResId = R.string.T_ITEM_NAME_FLOWER_SEEDS;
				this.mDescResId = R.string.T_ITEM_DESC_FLOWER_SEEDS;
				this.mDefaultFrameName = "shop1_flowerseeds.png";
	        	
				this.mPrice = 6;
	        	this.mSeedCount = 2;	        	
			} break;
			case TYPE_GRASS: { 
				this.mId = 14;
				this.mNameResId = R.string.T_ITEM_NAME_GRASS_SEEDS;
				this.mDescResId = R.string.T_ITEM_DESC_GRASS_SEEDS;
				this.mDefaultFrameName = "shop1_grassseeds.png";

	        	this.mSeedCount = 3;
	        	this.mPrice = 3;
	        	
			} break;
			
			case TYPE_STRAWBERRY: { 
				this.mId = 24;
				this.mNameResId = R.string.T_ITEM_NAME_STRAWBERRY;
				this.mDescResId = R.string.T_ITEM_DESC_STRAWBERRY;
				this.mDefaultFrameName = "shop1_strawberry.png";
        	
	        	this.mSeedCount = 3;
	        	this.mPrice = 8;
	        	
	        	this.mUnlockType = 2;
	        	this.mUnlockCounter = 30;
			} break;
			
			case TYPE_APPLE: { 
				this.mId = 1;
				this.mNameResId = R.string.T_ITEM_NAME_APPLE_TREE;
				this.mDescResId = R.string.T_ITEM_DESC_APPLE_TREE;
				this.mDefaultFrameName = "shop1_appletreeseedling.png";
	        	
	        	this.mSeedCount = 1;
	        	this.mPrice = 40;
	        	
	        	this.mUnlockType = 1;
	        	this.mUnlockCounter = 8;
			} break;
			
			case TYPE_PEAR: { 
				this.mId = 20;
				this.mNameResId = R.string.T_ITEM_NAME_PEAR_TREE;
				this.mDescResId = R.string.T_ITEM_DESC_PEAR_TREE;
				this.mDefaultFrameName = "shop1_peartreeseedling.png";
	        	
	        	this.mSeedCount = 1;
	        	this.mPrice = 35;
	        	
	        	this.mUnlockType = 2;
	        	this.mUnlockCounter = 38;
			} break;
			}
			
			// Stored after the switch and used both as the seed type and, through the outer
			// reference, inside the generator.
			this.mType = type;
		}

		// ===========================================================
		// Inner and Anonymous Classes
		// ===========================================================
		
		private final MapGenerator.IPropGenerator mGrassSeedGenerator = new MapGenerator.IPropGenerator() {
			// Called by the MapGenerator for each seed it spreads, so every seed gets its own
			// SeedProp bound to the sprite it is given.
			@Override
			public ProtoProp generate(PropSprite pr) {
				// Math.random() is below 1, so the product stays below 99991 and the cast gives a
				// value from 0 to 99990. A draw of 0.5, for example, gives 49995.
				int unique = (int) ( Math.random() * 99991f);
				SeedProp rp = new SeedProp(pr, unique);
				// Seeds.this reaches the enclosing item, so a generator created for grass seeds
				// always produces grass-type props.
				rp.setType( Seeds.this.mType );
				return rp;
			}
    	};
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
    		// Spreads up to mSeedCount seeds within 80 units of the touch and gets back how many
    		// were actually placed.
    		int seedCount = scene.getMapGenerator().spreadSeeds(x, y, 80f, mGrassSeedGenerator, mSeedCount);
    		// Zero placed seeds means the use failed. No sign is solved, no haptic plays, and
    		// false is returned.
    		if (seedCount!=0 ) {
    			scene.signManager.solveSign(4, x, y, 20f);
    			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0f).play();
    			return true;
    		}
    		
			return false;
		}
	}
	
	/**
	 * Ball
	 * 
	 */
	public static class Ball extends ShopItem {
		private CGPoint mPointBuf = new CGPoint(); 
		
		Ball(){
			this.mPrice = 10;
			this.mControlType = 1;
			this.mId = 2;
			
			this.mNameResId = R.string.T_ITEM_NAME_BALL;
			this.mDescResId = R.string.T_ITEM_DESC_BALL;
			this.mDefaultFrameName = "shop1_ball.png";
        	
        	this.mUnlockType = 1;
        	this.mUnlockCounter = 9;
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics ig, float x, float y) {
			// find suitable position
			scene.getMapGenerator().makeBestPropPoint(x, y, 70f, mPointBuf);
			// The spawn position is taken from the buffer without checking whether the search
			// found a point.
			x = mPointBuf.x;
			y = mPointBuf.y;

			ItemBall item = new ItemBall( ig );
			scene.spawnItem( x, y, item );
			HapticPlayer.createWithEffectId(26, 7, 7, 4, 0f).play();
			return true;
		}
	}
	
	/**
	 * Love Perfume - Liebestrank
	 * 
	 */
	public static class LovePerfume extends ShopItem {
		public LovePerfume() {
			this.mPrice = 5;
			this.mControlType = 2;
			this.mId = 17;

			this.mNameResId = R.string.T_ITEM_NAME_LOVE_PERFUME;
			this.mDescResId = R.string.T_ITEM_DESC_LOVE_PERFUME;
			this.mDefaultFrameName = "shop1_loveperfume.png";
			
			this.mUnlockType = 2;
        	this.mUnlockCounter = 23;
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics ig, Sheep sheep) {		
			
			// The perfume sprite starts on its first frame. The animation is built separately with
			// the repeat flag set to false, so it plays through once.
			CCSprite perfumeSprite = CCSprite.spriteWithSpriteFrame( ig.getPerfumeStartFrame() );
			CCAnimate action= CCAnimate.actionWithAnimation(CCAnimate.class,ig.getPerfumeAnimation(),false);
			
			// The sprite is handed to the sheep's item animation first and then started. The local
			// position and opacity are set afterwards, on the same object.
			sheep.triggerItemAnimation( 33, perfumeSprite );
			perfumeSprite.runAction(action);
			// A fixed offset of 50 by 35 inside the sheep's item animation, not in world space.
			perfumeSprite.setPosition(50f, 35f);	// offset
			// Opacity uses the 0 to 255 range, so 200 draws the perfume at roughly 78 percent.
			perfumeSprite.setOpacity(200);
			
			// Applies item effect 7 to the sheep. The arguments 1 and 50 are passed to Sheep and
			// interpreted there.
			sheep.triggerItem(7, 1, 50);
			scene.challengeController.addSuccess( 57 );
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_LOVE_PERFUME, false, sheep, 1f, 0f, 60);
            HapticPlayer.createWithEffectId(26, 80, 80, 4, 0f).play();
			
			return true;
		}
	}
	
	/**
	 * Coffee
	 * 
	 */
	public static class Coffee extends ShopItem {
		public Coffee() {
			this.mPrice = 3;
			this.mControlType = 2;
			this.mId = 10;

			this.mNameResId = R.string.T_ITEM_NAME_COFFEE;
			this.mDescResId = R.string.T_ITEM_DESC_COFFEE;
			this.mDefaultFrameName = "shop1_coffee.png";
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics ig, Sheep sheep) {
			// The sleep check comes before the coffee effects are applied, so challenge 58
			// reflects the sheep's state at the moment of use.
			if ( sheep.isSleeping() ){
				scene.challengeController.addSuccess( 58 );
			}
			
			// Passes no extra sprite, so the sheep plays animation 90 on its own. Three item
			// effects with different values follow.
			sheep.triggerItemAnimation( 90, null );
			sheep.triggerItem(6, 1, 50);
			sheep.triggerItem(3, 1, 10);
			sheep.triggerItem(5, 1, 5);
			
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_COFFEE, false, sheep, 1f, 0f, 60);
			HapticPlayer.createWithEffectId(26, 44, 44, 4, 0f).play();
			
			return true;
		}
	}
	
	/**
	 * Apples
	 * 
	 */
	public static class Apples extends ShopItem {
		public Apples() {
			this.mPrice = 2;
			this.mControlType = 2;
			this.mId = 0;

			this.mNameResId = R.string.T_ITEM_NAME_APPLES;
			this.mDescResId = R.string.T_ITEM_DESC_APPLES;
			this.mDefaultFrameName = "shop1_apples.png";
			
			this.mUnlockType = 2;
        	this.mUnlockCounter = 3;
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics ig, Sheep sheep) {		
			// Apples record challenge success 23 after the sound and haptic. Unlike coffee, the
			// success does not depend on the sheep's state.
			sheep.triggerItemAnimation( 21, null );
			sheep.triggerItem(4, 1, 50);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_EATING, false, sheep, 1f, 0f, 60);
			HapticPlayer.createWithEffectId(26, 22, 22, 4, 0f).play();
			
			scene.challengeController.addSuccess( 23 );
			return true;
		}
	}
	
	/**
	 * CoolDrink - eisgekühlte Limozitrone
	 * 
	 */
	public static class CoolDrink extends ShopItem {
		public CoolDrink() {
			this.mPrice = 3;
			this.mControlType = 2;
			this.mId = 11;

			this.mNameResId = R.string.T_ITEM_NAME_COOL_DRINK;
			this.mDescResId = R.string.T_ITEM_DESC_COOL_DRINK;
			this.mDefaultFrameName = "shop1_cooldrink.png";
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics ig, Sheep sheep) {
			// CoolDrink uses effect 3 with value 40, while coffee uses 10. Effect 5 is given mode
			// 2 here, while coffee gives it mode 1.
			sheep.triggerItemAnimation( 89, null );
			sheep.triggerItem(3, 1, 40);
			sheep.triggerItem(5, 2, 5);
			
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_COOL_DRINK, false, sheep, 1f, 0f, 60);
			HapticPlayer.createWithEffectId(26, 44, 44, 4, 0f).play();
			
			return true;
		}
	}
	
	
	/**
	 * Branding Iron
	 * 
	 */
	public static class BrandingIron extends ShopItem {
		public BrandingIron() {
			this.mPrice = 1;
			this.mControlType = 2;
			this.mId = 7;

			this.mNameResId = R.string.T_ITEM_NAME_BRANDING_IRON;
			this.mDescResId = R.string.T_ITEM_DESC_BRANDING_IRON;
			this.mDefaultFrameName = "shop1_brandingiron.png";
			
			this.mUnlockType = 2;
        	this.mUnlockCounter = 5;
		}
		
		/**
		 * Plays the branding animation on the GL thread, then opens a naming dialog on the Android
		 * UI thread and returns true at once. Confirming sends the name back to the GL thread as
		 * an instant action on the sheep. Choosing Back or cancelling the dialog refunds the price
		 * as happy points.
		 */
		@Override
		public boolean targetSheep(final PastureScene scene, ItemGraphics ig, final Sheep sheep) {
			
			// Branding Iron and Glow
			CCSprite brandingIronSprite = CCSprite.spriteWithSpriteFrame( ig.getBrandingIron() );
			CCSprite brandingIronGlowSprite = CCSprite.spriteWithSpriteFrame( ig.getBrandingIronGlow() );
			// The glow is added at z-order -1, so it is drawn behind the iron sprite it belongs
			// to.
			brandingIronSprite.addChild(brandingIronGlowSprite, -1);
			
			CCScaleBy scaleUp = CCScaleBy.actionWithDuration( CCScaleBy.class, 0.26f, 1.1f );
			CCScaleBy scaleDown = CCScaleBy.actionWithDuration( CCScaleBy.class, 0.26f, 0.9f);
			// A move by zero over 1.04 seconds changes nothing on screen and only delays the next
			// step of the sequence.
			CCMoveBy invisible = CCMoveBy.actionWithDuration(CCMoveBy.class, 1.04f, 0f, 0f);
			CCScaleTo animate= CCScaleTo.actionWithDuration(CCScaleTo.class,0.39f, 0.f);
			
			CCRepeatForever glowAction =  CCRepeatForever.actionWithAction(CCRepeatForever.class,
	    							CCSequence.actions(scaleUp, scaleDown));
			// The iron stays for 1.04 seconds and then shrinks to nothing over 0.39 seconds, about
			// 1.43 seconds in total. The glow pulse repeats without end but disappears with its
			// parent.
			CCSequence animate2 = CCSequence.actions(invisible, animate);
			

			// Both actions are started before the sprite is attached to the sheep. The anchors,
			// scale and offset below are applied to the same objects.
			brandingIronGlowSprite.runAction(glowAction);
			brandingIronSprite.runAction(animate2);
			
			brandingIronSprite.setAnchorPoint(0.5f, 0.5f);
			// The glow is anchored at its lower-left corner while the iron is centred, so the glow
			// lines up from the iron's origin.
			brandingIronGlowSprite.setAnchorPoint(0f, 0f);
			brandingIronSprite.setScale(0.8f);
			brandingIronSprite.setPosition(63f, 25f);
						
			// Hands the finished iron sprite to the sheep as item animation 99.
			sheep.triggerItemAnimation(99, brandingIronSprite);		
			
	        final MainGroup activity = scene.getMain();
	    
	        // Android views and dialogs must be created on the UI thread, while this method runs
	        // inside the game loop, so the dialog is built in a Runnable posted to the activity.
	        activity.runOnUiThread(new Runnable() {
				AlertDialog.Builder builder;
				public void run() {
					
					// setup dialog
					LayoutInflater inflater = (LayoutInflater)	activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Inflates the naming layout, looking up the root by its own layout id inside
					// the current activity view.
					View layout = inflater.inflate( R.layout.layout_item_name_sheep,
													(ViewGroup) activity.findViewById(R.id.layoutId_item_name_sheep));
					builder = new AlertDialog.Builder(activity);
					builder.setView(layout);
		
					final EditText input = (EditText)layout.findViewById(R.id.text_item_name_sheep);
					// Prefills the sheep's current name and selects all of it, so typing replaces
					// it.
					input.setText(sheep.getName());
					input.selectAll();
	
					ImageView genderIcon2 = (ImageView) layout.findViewById( R.id.image_item_name_sheep_female );
					ImageView genderIcon3 = (ImageView) layout.findViewById( R.id.image_item_name_sheep_male );
					
					// A gender value of 2 shows the female icon and hides the male one. Any other
					// value shows the male icon.
					if (sheep.getGender() == 2){
						genderIcon2.setVisibility(View.VISIBLE);
						genderIcon3.setVisibility(View.GONE);
					} else { 
						genderIcon2.setVisibility(View.GONE);
						genderIcon3.setVisibility(View.VISIBLE);
					}	

					builder.setTitle(R.string.T_ACTION_NAME_SHEEP);

					// On OK, the name is applied through the GL view's event queue rather than
					// here, because this listener runs on the UI thread and the sheep belongs to
					// the game thread.
					builder.setPositiveButton(R.string.T_MENU_OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// queueEvent runs the Runnable on the OpenGL rendering thread, where
							// cocos2d objects such as the sheep are updated.
							CCDirector.sharedDirector().openGLView().queueEvent(
									new Runnable() {
										
										public void run() {
											// Reads and trims the text on the GL thread. Leading
											// and trailing spaces are dropped, and an all-space
											// entry becomes an empty string before it reaches
											// setName.
											String name = input.getText().toString().trim();
											
											// applies the name on the GL thread
							        	    class ActionSetSheepName extends CCActionInstant {
												/**
												 * Applies the name when the instant action starts on
												 * its target, so the change, the sound and the
												 * haptic happen inside the sheep's own action
												 * processing.
												 */
												@Override
												public void startWithTarget(NSObject aTarget) {
													super.startWithTarget(aTarget);
													// The label is only made visible when setName
													// accepts the name and returns true. The sound and
													// haptic play either way.
													if( sheep.setName(name) ) sheep.setNameVisible(true);
													Sounds.getInstance().playSoundRandom(Sounds.LIST_BRANDING_IRON, false, sheep, 1f, 0f, 90);
													HapticPlayer.createWithEffectId(26, 44, 44, 4, 0f).play();
												}
							        	    }
							        	    CCActionInstant setSheepName = new ActionSetSheepName();
											// The instant action is initialised explicitly before
											// being run on the sheep, because it is built with new
											// rather than a cocos2d factory.
											setSheepName.init();
											sheep.runAction(setSheepName);
										}
									}
								);
							// Dismisses the dialog and resumes the director right after queueing
							// the name change. The name itself is applied later, when the GL
							// thread runs the event.
							dialog.dismiss();
							CCDirector.sharedDirector().resume();
							}
						}
					);

					builder.setNegativeButton(R.string.T_MENU_BACK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							CCDirector.sharedDirector().resume();
							// Backing out refunds the item's current mPrice, which the constructor
							// sets to 1, as happy points after resuming the director.
							scene.hud.addHappyPoints(mPrice);
						}
					});
			    	
					// A cancel, for example from the back key, also refunds the price. This
					// listener does not call resume itself.
					builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							scene.hud.addHappyPoints(mPrice);
						}
					});

			    	// The dialog is created and shown on the UI thread; nothing in this method
			    	// waits for it.
			    	final AlertDialog dialog = builder.create();
   	
					dialog.show();		
				}
			});

	        // Returns true as soon as the dialog is posted, before the player has chosen anything.
	        return true;
		}
		
		
		/**
		 * Plays the same iron animation as a purchase, but skips the dialog. The sheep gets a
		 * random name for its gender from the scene right away, with no refund path.
		 */
		@Override
		public boolean triggerBySlotMachine( PastureScene scene, ItemGraphics ig, Sheep sheep, ItemSlotMachine slotMachine ) {
			
			// Branding Iron and Glow
			CCSprite brandingIronSprite = CCSprite.spriteWithSpriteFrame( ig.getBrandingIron() );
			CCSprite brandingIronGlowSprite = CCSprite.spriteWithSpriteFrame( ig.getBrandingIronGlow() );
			brandingIronSprite.addChild(brandingIronGlowSprite, -1);
			
			CCScaleBy scaleUp = CCScaleBy.actionWithDuration( CCScaleBy.class, 0.26f, 1.1f );
			CCScaleBy scaleDown = CCScaleBy.actionWithDuration( CCScaleBy.class, 0.26f, 0.9f);
			CCMoveBy invisible = CCMoveBy.actionWithDuration(CCMoveBy.class, 1.04f, 0f, 0f);
			CCScaleTo animate= CCScaleTo.actionWithDuration(CCScaleTo.class,0.39f, 0.f);
			
			CCRepeatForever glowAction =  CCRepeatForever.actionWithAction(CCRepeatForever.class,
	    							CCSequence.actions(scaleUp, scaleDown));
			CCSequence animate2 = CCSequence.actions(invisible, animate);
			
			brandingIronGlowSprite.runAction(glowAction);
			brandingIronSprite.runAction(animate2);
			
			brandingIronSprite.setAnchorPoint(0.5f, 0.5f);
			brandingIronGlowSprite.setAnchorPoint(0f, 0f);
			brandingIronSprite.setScale(0.8f);
			brandingIronSprite.setPosition(63f, 25f);
						
			sheep.triggerItemAnimation(99, brandingIronSprite);	

	        // Automatischer Name
   	        if( sheep.setName( scene.getRandomSheepName(sheep.getGender()) ) ) sheep.setNameVisible(true);
   	        // Sound and haptic play after the automatic naming, whether or not setName accepted
   	        // the name.
   	        Sounds.getInstance().playSoundRandom(Sounds.LIST_BRANDING_IRON, false, sheep, 1f, 0f, 90);
   	        HapticPlayer.createWithEffectId(26, 44, 44, 4, 0f).play();
   	        
	        return true;
		}
	}
	
	/**
	 * Injection = Spritze
	 * 
	 */
	public static class Injection extends ShopItem {
		public Injection() {
			this.mPrice = 6;
			this.mControlType = 2;
			this.mId = 15;
			
			this.mNameResId = R.string.T_ITEM_NAME_INJECTION;
			this.mDescResId = R.string.T_ITEM_DESC_INJECTION;
			this.mDefaultFrameName = "shop1_injection.png";
		}
		
		/**
		 * Picks one of two animations from need 1 and applies effect 0 in mode 1 or 2. It then
		 * solves sign 15 at the sheep, records challenge 33, and applies the fixed effects 1 and
		 * 2.
		 */
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics ig, Sheep sheep) {
			// The sprite starts on the untouched injection frame. The injection animation is built
			// with the repeat flag set to false and later chained before the shrink.
			CCSprite injectionSprite = CCSprite.spriteWithSpriteFrame(ig.getInjectionUntouched() );
			CCAnimate action= CCAnimate.actionWithAnimation(CCAnimate.class,ig.getInjectionAnimation(),false);

			// A sheep whose need 1 is below 100 gets animation 88 and mode 1. At exactly 100 or
			// more it gets animation 87 and mode 2. A value of 99.5 still takes the first branch.
			if( sheep.getNeed(1) < 100f ) {
				sheep.triggerItemAnimation(88, injectionSprite);		
				sheep.triggerItem(0, 1, 0);
			} else {
				sheep.triggerItemAnimation(87, injectionSprite);	
				sheep.triggerItem(0, 2, 0);		
			}
			// The sign is solved at the sheep's world position, not at the touch point.
			scene.signManager.solveSign(15, sheep.getWorldPosition().x, sheep.getWorldPosition().y,20f);
			scene.challengeController.addSuccess( 33 );
			
			// After the injection animation ends, the sprite shrinks to zero over 0.26 seconds, so
			// it vanishes once the animation is done.
			CCScaleTo animate= CCScaleTo.actionWithDuration(CCScaleTo.class,0.26f, 0.f);
			CCSequence animate2 = CCSequence.actions(action, animate);
			
			injectionSprite.runAction(animate2);
			// The anchor sits 17 percent in from the left edge at the bottom, and the 68 by 38
			// offset places that point inside the item animation.
			injectionSprite.setAnchorPoint(0.17f, 0f);
			injectionSprite.setPosition(68f, 38f);	// offset
			// These effects are applied after the branch, so every injection sets effect 1 with
			// mode 3 and value 100 and effect 2 with mode 4 and value 75, whatever branch was
			// taken.
			sheep.triggerItem(1, 3, 100);
			sheep.triggerItem(2, 4, 75);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_INJECTION, false, sheep, 1f, 0f, 60);
			HapticPlayer.createWithEffectId(26, 44, 44, 4, 0f).play();
			return true;
		}
	}
	
}
