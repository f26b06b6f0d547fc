/*
 * Runs a token-fed slot machine actor in a cocos2d scene and persists its counter and reel
 * symbols. Taps spend world tokens to raise a progress counter of up to seven rings. Each spin
 * uses one unit and draws a weighted rule from a pool, which fixes some or all of the three reel
 * symbols. The reels then animate for two seconds, and tick stops them and marks the result ready.
 * finishSpin then applies the mapped prize or spawns effects, shows a pulsing result sprite for
 * five seconds and returns to idle. buildSlot must run before any method that touches sprites, and
 * a SlotHost entry keeps the machine in the world's collision grid while attached.
 */
package app.cloud;

import android.util.Log;
import android.util.SparseIntArray;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase.CCEaseElasticOut;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInstant.CCShow;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.config.Achievements;
import app.config.ItemData2;
import app.events.ActionEffect;
import app.events.Effect;
import app.events.SoundManager;
import app.game.CollisionGrid;
import app.game.Locatable;
import app.player.PlayerSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class SlotMachineNode extends Actor implements ActionEffect
{
	/**
	 * Outcome template: reels holds a fixed symbol per reel, or -1 where the symbol is drawn from
	 * symbols at spin time; id keys prizeTable.
	 */
	private static class SlotRule
	{
		public int[] reels;
		public int[] symbols;
		public int id;
		/**
		 * Stored as a float but set from an int; initSlots adds the rule to the pool this many
		 * times, so it acts as a relative probability.
		 */
		public float weight;

		public SlotRule(int[] r, int[] s, int _id, int w)
		{
			reels = r;
			symbols = s;
			id = _id;
			weight = w;
		}

	};

	/**
	 * Positions of the seven progress rings on the background, one per progress unit, so progress
	 * can range from 0 to 7.
	 */
	static private float[][] progressPositions = new float[][] { { 11, 31.5f }, { 13, 38 }, { 18.5f, 43.5f },
			{ 26, 46 }, { 33, 45 }, { 38, 41 }, { 40, 34.5f } };
	static private float[][] symbolPositions = new float[][] { { 20.5f, 16 }, { 28, 17 }, { 35.5f, 18 }, };
	/**
	 * Tint per symbol index 0 to 5, applied to a stopped reel through reelIndices, so symbol
	 * indices must stay below six.
	 */
	static private int[][] reelColors = new int[][] { { 100, 20, 200 }, { 190, 0, 0 }, { 160, 0, 150 }, { 0, 150, 140 },
			{ 30, 40, 210 }, { 40, 130, 40 }, };

	/**
	 * Phase markers that are only ever compared with ==, so only their distinctness matters.
	 */
	private static final int RESULT_NONE = 9283456;
	private static final int RESULT_REACHED = 931659;
	private static final int RESULT_ACTIVE = 76523409;

	// reel orders
	private final static int[][] reelOrders = new int[][] { { 0, 1, 2 }, { 0, 2, 1 }, { 1, 0, 2 }, { 1, 2, 0 },
			{ 2, 0, 1 }, { 2, 1, 0 }, };

	/**
	 * Locatable entry that attachHost inserts into and detachHost removes from the collision grid;
	 * it reports the node's live position through isActive2 and fixed constants for everything
	 * else.
	 */
	public class SlotHost implements Locatable
	{
		SlotHost()
		{
			super();
		}

		public ActorNode getNode()
		{
			return node;
		}

		@Override
		public float getValueJ()
		{
			return 0;
		}

		@Override
		public float getValueL()
		{
			return 900;
		}

		@Override
		public int getValueM()
		{
			return 0;
		}

		@Override
		public CGPoint isActive2()
		{
			return node.position;
		}

		@Override
		public boolean isActive()
		{
			return false;
		}

		@Override
		public void attach(Locatable other)
		{
			return;
		}

		@Override
		public float getRotation()
		{
			return 30;
		}

	};

	private CCSprite background = null;
	private CCSprite glowSprite = null;
	private CCSprite hintSprite = null;
	private CCSprite[] reelSprites = null;
	private CCSprite topLampSprite = null;
	private CCSprite counterSprite = null;
	private CCSprite lampSprite = null;
	private CCSprite lampGlowSprite = null;
	private CCSprite[] bonusSprites = null;
	private CCSprite resultSprite = null;

	private CCSprite[] progressSprites = null;
	private CCSprite[] symbolSprites = null;
	/**
	 * Symbol index shown on each of the three reels; it drives both the symbol frame and the reel
	 * tint, and is saved by writeState.
	 */
	private int[] reelIndices;
	/**
	 * Number of lit rings, 0 to 7; a spin needs at least one.
	 */
	private int progress = 0;

	private SlotHost host;
	/**
	 * Grid handle returned by insert and handed back to remove, so the two calls must pair up.
	 */
	private CollisionGrid.CollisionState hostState = CollisionGrid.INITIAL;

	private AssetProvider assets;
	/**
	 * Set once a spin has stopped and its rule is known; finishSpin clears it.
	 */
	private boolean resultReady = false;
	/**
	 * Counts down from 2 during a spin; tick stops the reels when it reaches zero or less.
	 */
	private float spinTimer = 0;
	/**
	 * Time spent showing a result; after 5 seconds, tick returns the machine to idle.
	 */
	private float resultTimer = 0;
	private ItemData2 wonPrize = null;
	private Random random;

	/**
	 * Flat list holding each rule once per weight unit, so a uniform index into it gives a
	 * weighted draw.
	 */
	private ArrayList<SlotRule> slotPool;
	/**
	 * Rule of the spin in progress; non-null from startSpin until finishSpin, and it blocks new
	 * spins meanwhile.
	 */
	private SlotRule currentSlot;
	private int phase;
	/**
	 * Maps rule id to an item id for Achievements.getItem; the value -120 instead marks rules that
	 * spawn effects.
	 */
	private SparseIntArray prizeTable;

	/**
	 * Sets up logic state only; sprites do not exist until buildSlot, so readState can overwrite
	 * these values first.
	 */
	public SlotMachineNode(AssetProvider _assets)
	{
		assets = _assets;

		reelIndices = new int[3];
		for (int i = 0; i < 3; i++)
		{
			// Random starting symbols; this assumes the symbol frame count does not exceed the six
			// reelColors entries.
			reelIndices[i] = (int) (Math
					.random() * assets.getSymbolFrames().length);
		}
		random = new Random();

		slotPool = new ArrayList<SlotRule>();
		currentSlot = null;
		prizeTable = new SparseIntArray();

		// A new machine starts with all seven rings lit, unless readState replaces the value.
		progress = 7;
		wonPrize = null;
		phase = RESULT_NONE;
		resultReady = false;

		initSlots();
	}

	/**
	 * Adds the digits of p to bill, right-aligned from its right edge with a 4-unit overlap
	 * between digits; p = 0 adds no digits.
	 */
	private void showPrice(int p, CCSprite bill)
	{
		float x = bill.contentSize().width;
		ArrayList<CCSprite> digitSprites = new ArrayList<CCSprite>();
		float width = 0;
		// Walks the digits from least significant up: for p = 37, c = 1 gives 7, c = 10 gives 3,
		// and c = 100 ends the loop.
		for (int c = 1; c <= p; c *= 10)
		{
			CCSprite digitSprite = CCSprite.spriteWithSpriteFrameName("shop_price_"
					+ ((p / c) % 10) + ".png");
			digitSprite.setAnchorPoint(1, 0);
			digitSprites.add(digitSprite);
			width += digitSprite.contentSize().width - 4;
		}
		// Centres a run narrower than the bill. With a bill of width 40 and two 12-wide digits,
		// width is 16 and x becomes 40 + 0.5 * (16 - 40) = 28.
		if (width < bill.contentSize().width)
			x += 0.5f * (width - bill.contentSize().width);

		int count = digitSprites.size();
		for (int i = 0; i < count; i++)
		{
			CCSprite digitSprite = digitSprites.get(i);
			digitSprite.setPosition(2 + x, 2);
			bill.addChild(digitSprite, 2);
			x -= digitSprite.contentSize().width - 4;
		}
	}

	/**
	 * Checks the fixed reels of the rule, not the shuffled ones; only a rule with three equal
	 * fixed reels counts as a triple.
	 */
	@SuppressWarnings("unchecked")
	private void checkWin()
	{
		if (currentSlot != null)
		{
			// Rules containing -1 never pass this test, because no symbol index equals -1.
			if (currentSlot.reels[0] == currentSlot.reels[1]
					&& currentSlot.reels[1] == currentSlot.reels[2])
			{
				node.world.stats.record(83);
			}

			resultReady = true;
		}
	}

	/**
	 * Feeds one token per tap. Nothing happens when the world has no tokens or the counter is
	 * already full, and reaching 7 records a stat event.
	 */
	private void advanceProgress()
	{
		if (node.world.tokens.getCount() > 0)
		{
			if (progress < 7)
			{
				SoundManager
						.getInstance()
						.playRandom(
								SoundManager.slotMachineFeedSounds, false, this,
								1.0f, 0.0f, 90);
				node.world.tokens.spend(1);
				setProgress(progress + 1);
				if (progress == 7)
				{
					node.world.stats.record(80);
				}
			}
		}
	}

	/**
	 * Steps the rings and counter one unit at a time toward p, animating each step; values outside
	 * 0 to 7 are ignored, and the sprites from buildSlot must already exist.
	 */
	@SuppressWarnings("unchecked")
	private void setProgress(int p)
	{
		if (p < 0 || p > 7)
			return;

		// Going down dims the ring that was just lost and hides the hint.
		while (progress > p)
		{

			progress -= 1;

			hintSprite.setVisible(false);
			progressSprites[progress].setDisplayFrame(assets.getProgressFrames()[0]);
			// An empty counter flashes the counter and top lamp forever at 1 second per frame,
			// until the next increase stops them.
			if (progress == 0)
			{
				ArrayList<CCSpriteFrame> flashFrames = new ArrayList<CCSpriteFrame>();
				flashFrames.add(assets.getCounterFrame());
				flashFrames.add(assets.getCounterFrames()[0]);
				counterSprite.runAction(CCRepeatForever.actionWithAction(
						CCRepeatForever.class,
						CCAnimate.actionWithAnimation(CCAnimate.class, CCAnimation
								.animationWithFrames(CCAnimation.class,
										flashFrames, 1.0f), false)));

				ArrayList<CCSpriteFrame> lightFrames = new ArrayList<CCSpriteFrame>();
				lightFrames.add(assets.getTopLampFrames()[0]);
				lightFrames.add(assets.getTopLampFrames()[1]);
				topLampSprite.runAction(CCRepeatForever.actionWithAction(
						CCRepeatForever.class,
						CCAnimate.actionWithAnimation(CCAnimate.class, CCAnimation
								.animationWithFrames(CCAnimation.class,
										lightFrames, 1.0f), false)));

			} else
			{
				counterSprite.stopAllActions();
				counterSprite.setDisplayFrame(assets.getCounterFrames()[progress]);
			}
		}

		// Going up stops the empty-state loops, plays one quick lamp flash, lights the ring and
		// shows the new counter frame. counterFrames therefore needs entries 0 to 7.
		while (progress < p)
		{
			counterSprite.stopAllActions();
			topLampSprite.stopAllActions();
			topLampSprite.setDisplayFrame(assets.getTopLampFrames()[0]);
			ArrayList<CCSpriteFrame> lightFrames = new ArrayList<CCSpriteFrame>();
			lightFrames.add(assets.getTopLampFrames()[0]);
			lightFrames.add(assets.getTopLampFrames()[1]);
			lightFrames.add(assets.getTopLampFrames()[0]);
			topLampSprite.runAction(CCAnimate.actionWithAnimation(CCAnimate.class,
					CCAnimation.animationWithFrames(CCAnimation.class,
							lightFrames, 0.1f), false));

			progressSprites[progress].setDisplayFrame(assets.getProgressFrames()[1]);
			progress += 1;
			counterSprite.setDisplayFrame(assets.getCounterFrames()[progress]);
		}
	}

	/**
	 * Sets the final symbols before the animation starts: symbols are hidden and reel sprites loop
	 * spin frames until tick reveals them. A value of -1 is replaced by a random entry from the
	 * rule's symbol list.
	 */
	@SuppressWarnings("unchecked")
	private void spinReels(int r, int g, int b)
	{
		// choose random symbol
		if (r == -1)
			r = currentSlot.symbols[random.nextInt(currentSlot.symbols.length)];
		if (g == -1)
			g = currentSlot.symbols[random.nextInt(currentSlot.symbols.length)];
		if (b == -1)
			b = currentSlot.symbols[random.nextInt(currentSlot.symbols.length)];

		// Fixed two-second spin, counted down in tick.
		spinTimer = 2;

		int sym = 0;

		for (int i = 0; i < 3; i++)
		{
			switch (i)
			{
			case 0:
				sym = r;
				break;
			case 1:
				sym = g;
				break;
			case 2:
				sym = b;
				break;
			}
			// The symbol frame is set now but stays hidden until tick makes it visible.
			symbolSprites[i].setVisible(false);
			symbolSprites[i].setDisplayFrame(assets.getSymbolFrames()[sym]);
			reelIndices[i] = sym;

			ArrayList<CCSpriteFrame> spinFrames = new ArrayList<CCSpriteFrame>();
			// Each reel owns four consecutive frames: i*4 is the idle frame and i*4+1 to i*4+3 are
			// the spin loop.
			spinFrames.add(assets.getReelFrames()[i * 4 + 1]);
			spinFrames.add(assets.getReelFrames()[i * 4 + 2]);
			spinFrames.add(assets.getReelFrames()[i * 4 + 3]);

			reelSprites[i].setColor(255, 255, 255);
			reelSprites[i].runAction(CCRepeatForever.actionWithAction(
					CCRepeatForever.class,
					CCAnimate.actionWithAnimation(CCAnimate.class, CCAnimation
							.animationWithFrames(CCAnimation.class, spinFrames,
									0.1f), false)));

			ArrayList<CCSpriteFrame> glowFrames = new ArrayList<CCSpriteFrame>();
			glowFrames.add(assets.getGlowFrames()[0]);
			glowFrames.add(assets.getGlowFrames()[1]);
			glowFrames.add(assets.getGlowFrames()[2]);
			glowFrames.add(assets.getGlowFrames()[1]);
			glowFrames.add(assets.getGlowFrames()[0]);
			glowSprite.runAction(CCAnimate.actionWithAnimation(CCAnimate.class,
					CCAnimation.animationWithFrames(CCAnimation.class,
							glowFrames, 0.1f), false));

			hintSprite.setOpacity(0);
		}

		phase = RESULT_ACTIVE;
	}

	// each rule is added to the pool once per weight unit; -1 reels are filled from the rule's symbols
	private void initSlots()
	{
		// The pool holds 178 entries in total. Most rules have weight 10 or 15, rule 5 has 2 and
		// rule 17 has 1, so rule 17 comes up with a chance of 1 in 178.
		int weight = 10;

		SlotRule rule1 = new SlotRule(new int[] { 0, 0, 0 }, new int[] {}, 1,
				weight);
		for (int _w = 0; _w < rule1.weight; _w++)
		{
			slotPool.add(rule1);
		}
		prizeTable.put(1, 3);

		SlotRule rule2 = new SlotRule(new int[] { 0, 0, -1 }, new int[] { 3, 4,
				1, 5, 2 }, 2, weight + 5);
		for (int _w = 0; _w < rule2.weight; _w++)
		{
			slotPool.add(rule2);
		}
		prizeTable.put(2, 37);

		SlotRule rule3 = new SlotRule(new int[] { 0, 2, -1 }, new int[] { 4, 3 }, 3,
				weight);
		for (int _w = 0; _w < rule3.weight; _w++)
		{
			slotPool.add(rule3);
		}
		prizeTable.put(3, 26);

		SlotRule rule4 = new SlotRule(new int[] { 2, 2, -1 }, new int[] { 3, 4,
				1, 5, 0 }, 4, weight);
		for (int _w = 0; _w < rule4.weight; _w++)
		{
			slotPool.add(rule4);
		}
		prizeTable.put(4, 17);

		SlotRule rule5 = new SlotRule(new int[] { 2, 2, 2 }, new int[] { }, 5, 2);
		for (int _w = 0; _w < rule5.weight; _w++)
		{
			slotPool.add(rule5);
		}
		prizeTable.put(5, 18);

		SlotRule rule6 = new SlotRule(new int[] { 5, 2, -1 }, new int[] { 4, 1 }, 6,
				weight);
		for (int _w = 0; _w < rule6.weight; _w++)
		{
			slotPool.add(rule6);
		}
		prizeTable.put(6, 40);

		SlotRule rule7 = new SlotRule(new int[] { 5, 5, -1 }, new int[] { 3, 4,
				1, 2, 0 }, 7, weight + 5);
		for (int _w = 0; _w < rule7.weight; _w++)
		{
			slotPool.add(rule7);
		}
		prizeTable.put(7, 10);

		SlotRule rule8 = new SlotRule(new int[] { 5, 5, 5 }, new int[] { }, 8, weight);
		for (int _w = 0; _w < rule8.weight; _w++)
		{
			slotPool.add(rule8);
		}
		prizeTable.put(8, 43);

		SlotRule rule9 = new SlotRule(new int[] { 5, 3, -1 }, new int[] { 0, 1 }, 9,
				weight);
		for (int _w = 0; _w < rule9.weight; _w++)
		{
			slotPool.add(rule9);
		}
		prizeTable.put(9, 50);

		SlotRule rule10 = new SlotRule(new int[] { 3, 3, -1 }, new int[] { 0, 2, 5, 4,
				1 }, 10, weight + 5);
		for (int _w = 0; _w < rule10.weight; _w++)
		{
			slotPool.add(rule10);
		}
		prizeTable.put(10, 11);

		SlotRule rule11 = new SlotRule(new int[] { 3, 3, 3 }, new int[] { }, 11, weight);
		for (int _w = 0; _w < rule11.weight; _w++)
		{
			slotPool.add(rule11);
		}
		prizeTable.put(11, 45);

		SlotRule rule12 = new SlotRule(new int[] { 4, 3, -1 }, new int[] { 0, 2 }, 12,
				weight);
		for (int _w = 0; _w < rule12.weight; _w++)
		{
			slotPool.add(rule12);
		}
		prizeTable.put(12, 32);

		SlotRule rule13 = new SlotRule(new int[] { 4, 4, -1 }, new int[] { 1, 0, 2, 5,
				3 }, 13, weight);
		for (int _w = 0; _w < rule13.weight; _w++)
		{
			slotPool.add(rule13);
		}
		// Rules 13 and 14 carry -120, which finishSpin reads as "spawn effects" rather than an
		// item id.
		prizeTable.put(13, -120);

		SlotRule rule14 = new SlotRule(new int[] { 4, 4, 4 }, new int[] { }, 14, weight);
		for (int _w = 0; _w < rule14.weight; _w++)
		{
			slotPool.add(rule14);
		}
		prizeTable.put(14, -120);

		SlotRule rule15 = new SlotRule(new int[] { 1, 4, -1 }, new int[] { 2, 5 }, 15,
				weight);
		for (int _w = 0; _w < rule15.weight; _w++)
		{
			slotPool.add(rule15);
		}
		prizeTable.put(15, 7);

		SlotRule rule16 = new SlotRule(new int[] { 1, 1, -1 }, new int[] { 2, 5, 0, 3,
				4 }, 16, weight);
		for (int _w = 0; _w < rule16.weight; _w++)
		{
			slotPool.add(rule16);
		}
		prizeTable.put(16, 15);

		SlotRule rule17 = new SlotRule(new int[] { 1, 1, 1 }, new int[] { }, 17, 1);
		for (int _w = 0; _w < rule17.weight; _w++)
		{
			slotPool.add(rule17);
		}
		prizeTable.put(17, 33);

		SlotRule rule18 = new SlotRule(new int[] { 1, 0, -1 }, new int[] { 3, 5 }, 18,
				weight);
		for (int _w = 0; _w < rule18.weight; _w++)
		{
			slotPool.add(rule18);
		}
		prizeTable.put(18, 48);

	}

	/**
	 * Idle look: the lamp alternates its two frames every second and the glow stays hidden.
	 */
	@SuppressWarnings("unchecked")
	private void showIdleLamp()
	{
		lampSprite.stopAllActions();
		lampSprite.setVisible(true);

		lampGlowSprite.stopAllActions();
		lampGlowSprite.setVisible(false);

		ArrayList<CCSpriteFrame> lightFrames = new ArrayList<CCSpriteFrame>();
		lightFrames.add(assets.getLampFrames()[0]);
		lightFrames.add(assets.getLampFrames()[1]);

		lampSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCAnimate.actionWithAnimation(CCAnimate.class, CCAnimation
						.animationWithFrames(CCAnimation.class, lightFrames, 1.0f),
						false)));
	}

	/**
	 * Result look: lamp and glow each show for 0.1 s and hide for 0.1 s, repeating until
	 * showIdleLamp stops them.
	 */
	@SuppressWarnings("unchecked")
	private void startBlinking()
	{
		lampSprite.stopAllActions();
		lampSprite.setVisible(true);

		lampGlowSprite.stopAllActions();
		lampGlowSprite.setVisible(true);

		lampSprite.setDisplayFrame(assets.getLampFrames()[0]);
		lampSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCSequence.actions(CCAction.action(CCShow.class), CCDelayTime.actionWithDuration(
						CCDelayTime.class, 0.1f), CCAction.action(CCHide.class), CCDelayTime
						.actionWithDuration(CCDelayTime.class, 0.1f), null)));

		lampGlowSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCSequence.actions(CCAction.action(CCShow.class), CCDelayTime.actionWithDuration(
						CCDelayTime.class, 0.1f), CCAction.action(CCHide.class), CCDelayTime
						.actionWithDuration(CCDelayTime.class, 0.1f), null)));
	}

	/**
	 * Hint pulses forever: wait 0.5 s, fade in over 0.25 s, wait 0.5 s, fade out over 0.25 s.
	 */
	@SuppressWarnings("unchecked")
	private void startFadeLoop()
	{
		hintSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class,
						0.5f), CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class,
						CCFadeIn.actionWithDuration(CCFadeIn.class, 0.25f)),
						CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
						CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class,
								CCFadeOut.actionWithDuration(CCFadeOut.class,
										0.25f)), null)));
	}

	/**
	 * Starts a spin only when none is pending and at least one ring is lit; it uses one unit and
	 * chooses the rule and the reel order.
	 */
	@SuppressWarnings("unchecked")
	public void startSpin(PlayerSprite p)
	{
		if (currentSlot == null && progress > 0)
		{
			int volume = SoundManager.getInstance().getDistanceFactor(this, 60);

			SoundManager
					.getInstance()
					.playRandom(
							SoundManager.slotMachinePlaySounds, false, this,
							1.0f, 0.0f, volume);

			setProgress(progress - 1);

			// A uniform index into the weighted pool gives a weighted choice of rule.
			int i = random.nextInt(slotPool.size());
			currentSlot = slotPool.get(i);

			// A random permutation lets the fixed symbols and the free slot land on any reel. For
			// rule {0,0,-1} with order {2,0,1}, r is random and g and b are both 0.
			int j = random.nextInt(reelOrders.length);
			spinReels(
					currentSlot.reels[reelOrders[j][0]],
					currentSlot.reels[reelOrders[j][1]],
					currentSlot.reels[reelOrders[j][2]]);
		}
	}

	/**
	 * Needs currentSlot set by startSpin. It resolves the prize, shows its sprite, then clears all
	 * spin state and enters RESULT_REACHED.
	 */
	public void finishSpin(PlayerSprite p)
	{
		if (resultSprite != null)
		{
			resultSprite.removeFromParentAndCleanup(true);
			resultSprite = null;
		}
		
		// Effect rules award nothing: rule 13 spawns 3 effects and rule 14 spawns 7, and the count
		// is shown as digits on the result sprite.
		if (prizeTable.get(currentSlot.id) == -120)
		{
			int count = 0;
			switch (currentSlot.id)
			{
			case 13:
				count = 3;
				break;
			case 14:
				count = 7;
				break;
			}

			for (int i = 0; i < count; i++)
			{
				// Scatters each effect randomly within 10 units of the node on both axes.
				float x = random.nextFloat() * 20 - 10;
				float y = random.nextFloat() * 20 - 10;
				node.world.spawnEffect(node.getPosition().x + x, node.getPosition().y + y, 10);
			}

			resultSprite = CCSprite.spriteWithSpriteFrameName("fx10_01.png");
			showPrice(count, resultSprite);
		} else
		{
			resultReady = true;

			wonPrize = Achievements.getInstance().getItem(
					prizeTable.get(currentSlot.id));
			wonPrize.apply(node.world, node.world.sceneFlag, p, this);
			
			Log.d("slotmachine", "you won a " + wonPrize.getName());

			resultSprite = CCSprite.spriteWithSpriteFrame(wonPrize.getIcon());
		}

		resultSprite.setPosition(30, 75);
		resultSprite.setAnchorPoint(0.5f, 0.5f);
		resultSprite.setScale(0);

		// Animation lasting 5 seconds: elastic grow to 1 over 0.5 s, two 1-second pulses down to
		// 0.8 and back, then shrink to 0 over 0.5 s. This matches the 5-second wait in tick.
		resultSprite.runAction(CCSequence.actions(
			CCEaseElasticOut.actionWithAction(
				CCEaseElasticOut.class,
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.5f, 1.0f)),
			CCEaseSineInOut.actionWithAction(
				CCEaseSineInOut.class,
				CCScaleTo.actionWithDuration(CCScaleTo.class, 1.0f, 0.8f)),
			CCEaseSineInOut.actionWithAction(
				CCEaseSineInOut.class,
				CCScaleTo.actionWithDuration(CCScaleTo.class, 1.0f, 1.0f)),
			CCEaseSineInOut.actionWithAction(
				CCEaseSineInOut.class,
				CCScaleTo.actionWithDuration(CCScaleTo.class, 1.0f, 0.8f)),
			CCEaseSineInOut.actionWithAction(
				CCEaseSineInOut.class,
				CCScaleTo.actionWithDuration(CCScaleTo.class, 1.0f, 1.0f)),
			CCEaseSineIn.actionWithAction(CCEaseSineIn.class, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.5f, 0.0f)),
			null));

		background.addChild(resultSprite);

		// Reset after the result is built, so canSpin and startSpin see a finished spin.
		wonPrize = null;
		currentSlot = null;
		resultReady = false;
		phase = RESULT_REACHED;
		resultTimer = 0;
		startBlinking();
		
		int volume = SoundManager.getInstance().getDistanceFactor(this, 60);
		SoundManager.getInstance().playRandom(SoundManager.slotMachineWinSounds, false, this, 1.0f, 0.0f, volume);
	}

	public boolean isResultReady()
	{
		return resultReady;
	}

	/**
	 * Because && binds before ||, this is (progress > 0 and idle) or a result waiting for
	 * finishSpin.
	 */
	public boolean canSpin()
	{
		if (progress > 0 && phase == RESULT_NONE || resultReady)
			return true;
		else
			return false;
	}

	@Override
	public CGPoint getCenter()
	{
		return node.center;
	}

	/**
	 * Returns the squared distance to a hit box, or infinity when (x, y) lies outside that box.
	 */
	@Override
	public float touchDistance(float x, float y)
	{
		CGPoint center = node.center;
		CGSize size = node.contentSize();
		float dx = x - center.x;
		// The box is centred half a content height above node.center. With a height of 60, a touch
		// 30 above the centre gives dy = 0.
		float dy = y - center.y - size.height * 0.5f;
		float d = dx * dx + dy * dy;
		if (Math.abs(dx) < size.width / 2 && Math.abs(dy) < size.height / 2)
			return d;
		else
			return Float.POSITIVE_INFINITY;
	}

	@Override
	public short getKind()
	{
		return 19;
	}

	@Override
	public void onMessage(Effect effect)
	{

	}

	/**
	 * Removes the grid entry before the base class detaches, while node.world is still usable.
	 */
	@Override
	public void detachHost()
	{
		node.world.collisions.remove(host, hostState, 1);
		super.detachHost();
	}

	/**
	 * Inserts only after the base attach has run, and stores the returned state for the later
	 * removal.
	 */
	@Override
	public void attachHost()
	{
		super.attachHost();
		hostState = node.world.collisions.insert(host, hostState, 1);
	}

	/**
	 * Builds every sprite with all seven rings lit, then steps down to the saved progress so the
	 * counter and empty-state animations match it.
	 */
	@Override
	public void buildSlot()
	{
		// Progress may come from the constructor or from readState; it is forced to 7 so that
		// every ring is created lit.
		int prevProgress = progress;
		progress = 7;

		// configure collision
		node.type = 1;
		node.category = 0;
		node.radius = 5;
		node.radiusSq = node.radius * node.radius;
		node.collidable = true;

		if (host == null)
			host = new SlotHost();

		background = CCSprite.spriteWithSpriteFrame(assets
				.getBackgroundFrame());
		background.setAnchorPoint(0, 0);
		node.setContentSize(background.contentSize().width, background
				.contentSize().height);

		node.addChild(background, 1);

		glowSprite = CCSprite.spriteWithSpriteFrame(assets.getGlowFrames()[0]);
		glowSprite.setAnchorPoint(0, 0);
		background.addChild(glowSprite, -2);

		hintSprite = CCSprite.spriteWithSpriteFrame(assets.getHintFrame());
		hintSprite.setAnchorPoint(0, 0);
		startFadeLoop();
		glowSprite.addChild(hintSprite);

		// One reel sprite per four reel frames, using frame i*4 and tinted by the current symbol.
		reelSprites = new CCSprite[assets.getReelFrames().length / 4];
		for (int i = 0, length = reelSprites.length; i < length; i++)
		{
			reelSprites[i] = CCSprite.spriteWithSpriteFrame(assets
					.getReelFrames()[i * 4]);
			reelSprites[i].setAnchorPoint(0, 0);
			reelSprites[i].setColor(reelColors[reelIndices[i]][0],
					reelColors[reelIndices[i]][1],
					reelColors[reelIndices[i]][2]);
			background.addChild(reelSprites[i], -1);
		}

		topLampSprite = CCSprite.spriteWithSpriteFrame(assets
				.getTopLampFrames()[0]);
		topLampSprite.setAnchorPoint(0, 0);
		background.addChild(topLampSprite, 1);

		counterSprite = CCSprite.spriteWithSpriteFrame(assets
				.getCounterFrames()[progress]);
		counterSprite.setAnchorPoint(0, 0);
		background.addChild(counterSprite, 2);

		symbolSprites = new CCSprite[3];
		for (int i = 0; i < 3; i++)
		{
			symbolSprites[i] = CCSprite.spriteWithSpriteFrame(assets
					.getSymbolFrames()[reelIndices[i]]);
			symbolSprites[i].setPosition(symbolPositions[i][0],
					symbolPositions[i][1]);
			symbolSprites[i].setAnchorPoint(0, 0);
			background.addChild(symbolSprites[i], 3);
		}

		lampSprite = CCSprite.spriteWithSpriteFrame(assets.getLampFrames()[0]);
		lampSprite.setAnchorPoint(0, 0);
		background.addChild(lampSprite, 4);

		lampGlowSprite = CCSprite.spriteWithSpriteFrame(assets
				.getLampFrames()[1]);
		lampGlowSprite.setAnchorPoint(0, 0);
		lampGlowSprite.setVisible(false);
		lampSprite.addChild(lampGlowSprite);
		showIdleLamp();

		// Level 15 adds the bonus sprites above the other layers.
		if (node.world.getLevel() == 15)
		{
			CCSpriteFrame[] frames = assets.getBonusFrames();
			bonusSprites = new CCSprite[frames.length];
			for (int i = 0, length = bonusSprites.length; i < length; i++)
			{
				bonusSprites[i] = CCSprite.spriteWithSpriteFrame(frames[i]);
				bonusSprites[i].setAnchorPoint(0, 0);
				background.addChild(bonusSprites[i], 5);
			}
		}

		progressSprites = new CCSprite[progressPositions.length];
		for (int i = 0, length = progressPositions.length; i < length; i++)
		{
			int ring = 0;
			if (i < progress)
			{
				ring = 1;
			}
			progressSprites[i] = CCSprite.spriteWithSpriteFrame(assets.getProgressFrames()[ring]);
			progressSprites[i].setPosition(progressPositions[i][0], progressPositions[i][1]);
			progressSprites[i].setAnchorPoint(0, 0);
			background.addChild(progressSprites[i], 6);
		}

		CCSprite overlaySprite = CCSprite.spriteWithSpriteFrame(assets.getHaloFrame());
		overlaySprite.setAnchorPoint(0.5f, 0.5f);
		overlaySprite.setPosition(-10, 8);
		overlaySprite.setOpacity(50);
		overlaySprite.setScale(1.75f);

		node.overlay  = CCNode.node(CCNode.class);
		node.overlay.addChild(overlaySprite, 1);
		
		node.timeScale = 1.0f;
		
		node.scheduleUpdate();

		// Runs last because setProgress uses the counter, lamp, hint and ring sprites created
		// above.
		setProgress(prevProgress);
	}

	/**
	 * Drag distance since the last touch began; once it goes too far, dragDeltaX is set to
	 * infinity so the rest of the gesture is ignored.
	 */
	private float dragDeltaX;
	private float dragDeltaY;

	@Override
	public void onDrag(float xDelta, float yDelta)
	{
		if (Float.isInfinite(dragDeltaX))
			return;

		dragDeltaX += xDelta;
		dragDeltaY += yDelta;
		float totalDelta = dragDeltaX * dragDeltaX + dragDeltaY * dragDeltaY;

		// Squared distance: 400 equals a drag of 20 units, after which this touch no longer counts
		// as a tap.
		if (totalDelta > 400.0f)
		{
			dragDeltaX = Float.POSITIVE_INFINITY;
		}
	}

	/**
	 * Feeds a token only if the touch stayed within the drag limit; it also triggers haptic
	 * feedback.
	 */
	@Override
	public void onTap()
	{
		if (Float.isInfinite(dragDeltaX))
			return;

		HapticLayer.c().f();
		advanceProgress();
	}

	@Override
	public boolean onTouchBegan(float x, float y)
	{
		dragDeltaX = 0.0f;
		dragDeltaY = 0.0f;

		return true;
	}

	/**
	 * Reads the fields in the same order as writeState. It only sets fields, so buildSlot or tick
	 * must bring the sprites up to date.
	 */
	@Override
	public void readState(DataInputStream stream) throws IOException
	{
		progress = stream.readInt();
		for (int i = 0; i < 3; i++)
		{
			reelIndices[i] = stream.readInt();
		}
	}

	/**
	 * Drives both timed phases: the spin countdown in RESULT_ACTIVE and the 5-second result
	 * display in RESULT_REACHED.
	 */
	@Override
	public void tick(float dt)
	{
		// When idle with no prize pending, there is nothing to update.
		if (phase == RESULT_NONE && wonPrize == null)
			return;

		if (phase == RESULT_REACHED)
		{
			resultTimer += dt;

			// After 5 seconds, which matches the result sprite animation, the hint and the idle
			// lamp come back.
			if (resultTimer >= 5)
			{
				phase = RESULT_NONE;
				hintSprite.setVisible(true);
				showIdleLamp();
			}

			return;
		}

		// Counts below zero if left running; the prize check below uses -5 as its limit.
		spinTimer -= dt;

		if (wonPrize != null && phase == RESULT_NONE && spinTimer < -5)
			wonPrize = null;

		// Stops each reel on its idle frame, reveals its symbol and tints it by that symbol, then
		// marks the result ready through checkWin.
		if (spinTimer <= 0 && phase == RESULT_ACTIVE)
		{
			phase = RESULT_NONE;

			for (int i = 0; i < 3; i++)
			{
				symbolSprites[i].setVisible(true);
				reelSprites[i].stopAllActions();
				reelSprites[i].setDisplayFrame(assets.getReelFrames()[i * 4]);
				reelSprites[i].setColor(reelColors[reelIndices[i]][0],
						reelColors[reelIndices[i]][1],
						reelColors[reelIndices[i]][2]);
			}

			checkWin();
		}
	}

	/**
	 * Writes progress and then the three reel indices; readState must read them in this order.
	 */
	@Override
	public void writeState(DataOutputStream stream) throws IOException
	{
		stream.writeInt(progress);
		for (int i = 0; i < 3; i++)
		{
			stream.writeInt(reelIndices[i]);
		}
	}

}
