/*
 * Builds a lookup table of sheep-pasture challenges, keyed by the numeric id each one passes to
 * its Challenge constructor, and returns them through get. Each challenge is a non-static inner
 * class, so its isAvailable and assignGoal read the registry's shared PastureScene and
 * PastureCensus. Availability checks combine level, scenario number, shop item availability,
 * screenshot camera state and herd counts. assignGoal sets base, goal and target, mostly from a
 * random draw bounded by level or census counts, and many photo challenges also unlock sign 33 at
 * that point. Challenges that do not override a method fall back to the Challenge base class.
 */
package app.challenge;

import android.util.SparseArray;

import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.player.challenges.Challenge;
import com.hg.cloudsandsheep.player.challenges.PastureCensus;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;

public class ChallengeRegistry {
	
	/**
	 * Scene shared by every inner challenge; it supplies levelControl, random, signManager,
	 * generalTracker, screenshotCamera, hud, scenario and tombstones to the availability and goal
	 * code.
	 */
	PastureScene game;
	
	/**
	 * Built once from the scene in the constructor and reused by all challenges whenever they
	 * count sheep, wet, happy, dancing or other sheep states.
	 */
	PastureCensus census;
	
	/**
	 * Keyed by challenge id, so lookups cost a binary search over the sorted keys rather than a
	 * scan of registration order.
	 */
	SparseArray<Challenge> challenges;

	/**
	 * Fields are assigned before any register call, because register writes into challenges. The
	 * challenge objects only read census and game later, when their methods run, not while they
	 * are being built.
	 */
	public ChallengeRegistry(PastureScene game) {
		this.game = game;
		this.census = new PastureCensus(game);
		// Must exist before the first register call below, or register would dereference null.
		this.challenges = new SparseArray<Challenge>();
		register(new ThrowChallenge());
		register(new GrassChallenge());
		register(new NewSheepChallenge());
		register(new PuddleChallenge());
		register(new BlackSheepChallenge());
		register(new AggroSheepChallenge());
		register(new LightningChallenge());
		register(new RollingThunderChallenge());
		register(new FlowerPowerChallenge());
		register(new CakeChallenge());
		register(new MushroomsChallenge());
		register(new WetSheepChallenge());
		register(new ThundercloudChallenge());
		register(new HappyPointsChallenge());
		register(new DrySheepChallenge());
		register(new CatchLambChallenge());
		register(new RaincloudsChallenge());
		register(new ThunderChallenge());
		register(new ElectricDreamsChallenge());
		// WetDreamsChallenge carries id 21 and HappySheepChallenge id 20; because storage is keyed
		// by id, registering them out of numeric order has no effect on get.
		register(new WetDreamsChallenge());
		register(new HappySheepChallenge());
		register(new DancingSheepChallenge());
		register(new ApplesChallenge());
		register(new ShadowSheepChallenge());
		register(new SheepImpactChallenge());
		register(new RockChallenge());
		register(new NameChallenge());
		register(new RollChallenge());
		register(new RingChallenge());
		register(new TrampolineChallenge());
		register(new AirChallenge());
		register(new SheepCollisionChallenge());
		register(new InjectionChallenge());
		// Photo challenges continue the id sequence from 34 while using their own PHOTO string
		// numbering starting at 01.
		register(new Photo01Challenge());
		register(new Photo02Challenge());
		register(new Photo03Challenge());
		register(new Photo04Challenge());
		register(new Photo05Challenge());
		register(new Photo06Challenge());
		register(new Photo07Challenge());
		register(new Photo08Challenge());
		register(new Photo09Challenge());
		register(new Photo10Challenge());
		register(new Photo11Challenge());
		register(new Photo12Challenge());
		register(new Photo13Challenge());
		register(new Photo14Challenge());
		register(new Photo15Challenge());
		register(new Photo16Challenge());
		register(new Photo17Challenge());
		register(new Photo18Challenge());
		register(new Photo19Challenge());
		// From here on the challenge string resources no longer share the id's number, for example
		// id 53 uses NAME_34, so ids and string indices must be kept apart when adding entries.
		register(new ShearSheepChallenge());
		register(new ResurrectChallenge());
		register(new TradeSheepChallenge());
		register(new PlushSheepChallenge());
		register(new FragranceChallenge());
		register(new CoffeeChallenge());
		register(new LightningRodChallenge());
		register(new PassChallenge());
		register(new BathingFunChallenge());
		register(new SoccerChallenge());
		register(new SoccerPassChallenge());
		register(new SoccerRepeatChallenge());
		register(new JackChallenge());
		register(new BatChallenge());
		register(new BatSwarmChallenge());
		register(new TrickChallenge());
		register(new HeatChallenge());
		register(new WitchChallenge());
		register(new FireChallenge());
		register(new Photo20Challenge());
		register(new Photo21Challenge());
		register(new Photo22Challenge());
		register(new SledChallenge());
		register(new Photo23Challenge());
		register(new PointsBalanceChallenge());
		register(new TornadoChallenge());
		register(new OverheatedChallenge());
		register(new LuckySevenChallenge());
		register(new LightningRocketChallenge());
		register(new ExploitedCloudsChallenge());
		register(new JackpotChallenge());
		register(new SurprisedSheepChallenge());
		register(new SnowlessTreesChallenge());
		register(new BiplaneStarsChallenge());
		register(new PartyHornsChallenge());
		register(new HoneyHarvestChallenge());
		register(new Photo24Challenge());
		register(new Photo25Challenge());
		register(new Photo26Challenge());
	}
	
	/**
	 * Stores the challenge under the id it reports; SparseArray.put replaces any earlier entry
	 * with the same key, so a repeated id would silently drop the previously registered challenge.
	 */
	private void register(Challenge challenge) {
		challenges.put(challenge.getId(), challenge);
	}
	
	/**
	 * Returns the single stored instance for the id, or null when nothing was registered under it,
	 * so callers must check. Because assignGoal changes fields on that same instance, get always
	 * hands back the object holding the latest assigned goal.
	 */
	public Challenge get(int id) {
		return challenges.get(id);
	}
	
	/**
	 * Throw x sheep.
	 */
	public class ThrowChallenge extends Challenge {

		public ThrowChallenge() {
			super(1,
					R.string.T_CHALLENGE_NAME_01, R.string.T_CHALLENGE_DESC_01,
					"sign_challenge_throw.png", 1);
		}
		
		/**
		 * The bound grows with level and caps at 11, so goal ranges from 5 to level+7, at most 15.
		 * Level 0 gives diff 3, goal 5..7, target 1; goal 15 gives target 1 + 10/5 = 3.
		 */
		@Override
		public void assignGoal() {
			base = 0;
			int diff = Math.min(game.levelControl.getLevel() + 3, 11);
			goal = game.random.nextInt(diff)+5;
			target = 1 + (goal - 5) / 5;
		}
	}
	/**
	 * Touch grass x times.
	 */
	public class GrassChallenge extends Challenge {

		public GrassChallenge() {
			super(2,
					R.string.T_CHALLENGE_NAME_02, R.string.T_CHALLENGE_DESC_02,
					"sign_challenge_grass.png", 3);
		}

		/**
		 * Offered only while shop item 14 is available.
		 */
		public boolean isAvailable() {
			return ItemContainer.getInstance().getItemById(14).isAvailable();
		}

		/**
		 * Level 0 gives diff 1, so goal is always 5 and target 3. From level 10 on, goal spans
		 * 5..15 and goal 15 gives target 3 + 10/5 = 5.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.min(game.levelControl.getLevel() + 1, 11);
			goal = game.random.nextInt(diff)+5;
			target = 3 + (goal - 5) / 5;
		}

	}

	/**
	 * Get x new sheep.
	 */
	public class NewSheepChallenge extends Challenge {

		public NewSheepChallenge() {
			super(3,
					R.string.T_CHALLENGE_NAME_03, R.string.T_CHALLENGE_DESC_03,
					"sign_challenge_newsheep.png", 6);
		}

		/**
		 * Offered only while the herd has fewer than 15 sheep.
		 */
		public boolean isAvailable() {
			return (census.getSheepCount() < 15);
		}

		/**
		 * diff is capped at 2, so level 0 always gives goal 2 and target 7, and any higher level
		 * gives goal 2 or 3. Goal 3 gives target 7 + 1*2 = 9.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.min(game.levelControl.getLevel() + 1, 2);
			goal = game.random.nextInt(diff)+2;
			target = 7 + (goal - 2) * 2;
		}

	}

	/**
	 * Dive into a puddle x times.
	 */
	public class PuddleChallenge extends Challenge {

		public PuddleChallenge() {
			super(4,
					R.string.T_CHALLENGE_NAME_04, R.string.T_CHALLENGE_DESC_04,
					"sign_challenge_puddle.png", 3);
		}

		/**
		 * goal spans 2..level+2, capped at 2..11. Integer division keeps target between 3 and 3 +
		 * 9/4 = 5.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.min(game.levelControl.getLevel() + 1, 10);
			goal = game.random.nextInt(diff)+2;
			target = 3 + (goal - 2) / 4;
		}

	}

	/**
	 * See a black sheep x times.
	 */
	public class BlackSheepChallenge extends Challenge {

		public BlackSheepChallenge() {
			super(5,
					R.string.T_CHALLENGE_NAME_05, R.string.T_CHALLENGE_DESC_05,
					"sign_challenge_blacksheep.png", 5);
		}

		/**
		 * Needs level above 0 and fewer than 25 sheep; goal assignment is left entirely to the
		 * base class.
		 */
		public boolean isAvailable() {
			return (game.levelControl.getLevel() > 0 && census.getSheepCount() < 25);
		}

	}

	/**
	 * See x aggressive sheep.
	 */
	public class AggroSheepChallenge extends Challenge {

		public AggroSheepChallenge() {
			super(6,
					R.string.T_CHALLENGE_NAME_06, R.string.T_CHALLENGE_DESC_06,
					"sign_challenge_aggro_sheep.png", 3);
		}

		/**
		 * Blocked on level 0 only.
		 */
		public boolean isAvailable() {
			return (game.levelControl.getLevel() > 0);
		}

		/**
		 * goal spans 5..14 once level reaches 9; goal 14 gives target 3 + 9/4 = 5, and goal 5
		 * gives 3.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.min(game.levelControl.getLevel() + 1, 10);
			goal = game.random.nextInt(diff)+5;
			target = 3 + (goal - 5) / 4;
		}

	}

	/**
	 * See x electric sheep.
	 */
	public class LightningChallenge extends Challenge {

		public LightningChallenge() {
			super(7,
					R.string.T_CHALLENGE_NAME_07, R.string.T_CHALLENGE_DESC_07,
					"sign_challenge_lightning.png", 5);
		}

		/**
		 * All three conditions must hold: more than 10 sheep, level 2 or higher, and sign 12
		 * already solved.
		 */
		public boolean isAvailable() {
			return (census.getSheepCount() > 10
					&& game.levelControl.getLevel() > 1 && game.signManager
					.isSignSolved(12));
		}

		/**
		 * At level 2, diff is 3 and goal is 3..5; from level 5 diff is 6, so goal 8 gives target 5
		 * + 5/2 = 7.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.min(game.levelControl.getLevel() + 1, 6);
			goal = game.random.nextInt(diff)+3;
			target = 5 + (goal - 3) / 2;
		}

	}

	public class RollingThunderChallenge extends Challenge {

		public RollingThunderChallenge() {
			super(8,
					R.string.T_CHALLENGE_NAME_08, R.string.T_CHALLENGE_DESC_08,
					"sign_challenge_rolling_thunder.png", 5);
		}

		/**
		 * Requires level 5 or higher and sign 12 solved; goal values come from the base class.
		 */
		public boolean isAvailable() {
			return (game.levelControl.getLevel() > 4 && game.signManager
					.isSignSolved(12));
		}

	}

	/**
	 * Get x flowerpower sheep.
	 */
	public class FlowerPowerChallenge extends Challenge {

		public FlowerPowerChallenge() {
			super(9,
					R.string.T_CHALLENGE_NAME_09, R.string.T_CHALLENGE_DESC_09,
					"sign_challenge_flowerpower.png", 3);
		}

		/**
		 * Offered only with fewer than 23 sheep.
		 */
		public boolean isAvailable() {
			return (census.getSheepCount() < 23);
		}

		/**
		 * Level 0 gives diff 2 and goal 2..3; the cap of 6 limits goal to 7, which gives target 3
		 * + 5/2 = 5.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.min(game.levelControl.getLevel() + 2, 6);
			goal = game.random.nextInt(diff)+2;
			target = 3 + (goal - 2) / 2;
		}

	}

	/**
	 * Give x sheep a cake.
	 */
	public class CakeChallenge extends Challenge {

		public CakeChallenge() {
			super(10,
					R.string.T_CHALLENGE_NAME_10, R.string.T_CHALLENGE_DESC_10,
					"sign_challenge_cake.png", 1);
		}

		public boolean isAvailable() {
			// Offered only while shop item 8 is available.
			return ItemContainer.getInstance().getItemById(8).isAvailable();
		}

		/**
		 * Independent of level: goal is drawn from 1..3 and target equals it.
		 */
		public void assignGoal() {
			base = 0;
			goal = game.random.nextInt(3)+1;
			target = goal;
		}

	}

	/**
	 * Get x mushroom powered sheep.
	 */
	public class MushroomsChallenge extends Challenge {

		public MushroomsChallenge() {
			super(11,
					R.string.T_CHALLENGE_NAME_11, R.string.T_CHALLENGE_DESC_11,
					"sign_challenge_mushrooms.png", 3);
		}

		/**
		 * Needs at least two mushroom sheep, which also keeps the later nextInt bound above zero.
		 */
		public boolean isAvailable() {
			return (census.getMushroomCount() > 1);
		}

		/**
		 * goal spans 1 up to the current mushroom count; Math.max keeps the bound at least 1
		 * should the count drop to 0 before assignment. target is not written here, so it keeps
		 * whatever value the instance already holds.
		 */
		public void assignGoal() {
			base = 0;
			goal = game.random.nextInt(Math.max(1, census.getMushroomCount()))+1;
		}

	}

	/**
	 * See x wet sheep.
	 */
	public class WetSheepChallenge extends Challenge {

		public WetSheepChallenge() {
			super(12,
					R.string.T_CHALLENGE_NAME_12, R.string.T_CHALLENGE_DESC_12,
					"sign_challenge_wet_sheep.png", 3);
		}

		/**
		 * More than 5 dry sheep (total minus wet) are required, the field must not be wet, and the
		 * level must be above 0.
		 */
		public boolean isAvailable() {
			return ((census.getSheepCount() - census.getWetCount()) > 5
					&& !census.isFieldWet() && game.levelControl
					.getLevel() > 0);
		}

		public void assignGoal() {
			base = 0;
			// diff counts dry sheep minus one, clamped to 1..8. With 10 sheep and 2 wet, dry is 8,
			// diff 7, goal 2..8; goal 8 gives target 3 + 6/3 = 5.
			int diff = census.getSheepCount() - census.getWetCount() - 1;
			diff = Math.max(1, Math.min(diff, 8));
			goal = game.random.nextInt(diff)+2;
			target = 3 + (goal - 2) / 3;
		}

	}

	/**
	 * See x thunderclouds.
	 */
	public class ThundercloudChallenge extends Challenge {

		public ThundercloudChallenge() {
			super(13,
					R.string.T_CHALLENGE_NAME_13, R.string.T_CHALLENGE_DESC_13,
					"sign_challenge_thundercloud.png", 1);
		}

		/**
		 * Needs more than one cloud in category 16 of the general tracker.
		 */
		public boolean isAvailable() {
			return (game.generalTracker.getNumberOfCloudsInCategory(16) > 1);
		}

		/**
		 * The category-16 count is clamped to 1..5 as the bound. With 3 such clouds goal is 1..3,
		 * and goal 3 gives target 1 + 2/2 = 2.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.max(1, Math.min(game.generalTracker.getNumberOfCloudsInCategory(16), 5));
			goal = game.random.nextInt(diff)+1;
			target = 1 + (goal - 1) / 2;
		}

	}

	/**
	 * Gather x happy points in this level.
	 */
	public class HappyPointsChallenge extends Challenge {

		public HappyPointsChallenge() {
			super(14,
					R.string.T_CHALLENGE_NAME_14, R.string.T_CHALLENGE_DESC_14,
					"sign_challenge_happypoints.png", 1);
		}

		/**
		 * Level 0 gives diff 2, goal 3..4; the cap of 10 allows goals up to 12. target is not
		 * assigned in this override.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.min(game.levelControl.getLevel() + 2, 10);
			goal = game.random.nextInt(diff)+3;
		}

	}

	/**
	 * See x dry sheep.
	 */
	public class DrySheepChallenge extends Challenge {

		public DrySheepChallenge() {
			super(15,
					R.string.T_CHALLENGE_NAME_15, R.string.T_CHALLENGE_DESC_15,
					"sign_challenge_dry_sheep.png", 3);
		}

		/**
		 * Needs more than two wet sheep and a level above 0.
		 */
		public boolean isAvailable() {
			return (census.getWetCount() > 2 && game.levelControl
					.getLevel() > 0);
		}

		/**
		 * The bound is the wet count minus one, clamped to 1..5. With 3 wet sheep diff is 2, goal
		 * 2..3, and target stays 3 because (3-2)/2 is 0.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.max(1, Math.min(census.getWetCount()-1, 5));
			goal = game.random.nextInt(diff)+2;
			target = 3 + (goal - 2) / 2;
		}

	}

	/**
	 * Catch the lamb x times.
	 */
	public class CatchLambChallenge extends Challenge {

		public CatchLambChallenge() {
			super(16,
					R.string.T_CHALLENGE_NAME_16, R.string.T_CHALLENGE_DESC_16,
					"sign_challenge_catch_lamb.png", 5);
		}

		/**
		 * Requires level 6 or higher and fewer than 22 sheep; goal values come from the base
		 * class.
		 */
		public boolean isAvailable() {
			return (game.levelControl.getLevel() > 5 && census
					.getSheepCount() < 22);
		}

	}

	/**
	 * See x rainclouds.
	 */
	public class RaincloudsChallenge extends Challenge {

		public RaincloudsChallenge() {
			super(17,
					R.string.T_CHALLENGE_NAME_17, R.string.T_CHALLENGE_DESC_17,
					"sign_challenge_rainclouds.png", 1);
		}

		/**
		 * Offered only when fewer than two category-8 clouds exist and the level is above 0.
		 */
		public boolean isAvailable() {
			return (game.generalTracker.getNumberOfCloudsInCategory(8) < 2
					&& game.levelControl.getLevel() > 0);
		}

		/**
		 * base is seeded with the current category-8 cloud count instead of 0. When the
		 * availability check held, base is 0 or 1, so diff is 1, goal is always 3 and target 1;
		 * only larger counts would widen goal toward 6.
		 */
		public void assignGoal() {
			base = game.generalTracker.getNumberOfCloudsInCategory(8);
			int diff = Math.max(1, Math.min(base, 4));
			goal = game.random.nextInt(diff)+3;
			target = 1 + (goal - 3) / 2;
		}
	}

	/**
	 * See x thunderclouds.
	 */
	public class ThunderChallenge extends Challenge {

		public ThunderChallenge() {
			super(18,
					R.string.T_CHALLENGE_NAME_18, R.string.T_CHALLENGE_DESC_18,
					"sign_challenge_thunder.png", 3);
		}

		/**
		 * Needs fewer than two category-16 clouds and level 5 or higher.
		 */
		public boolean isAvailable() {
			return (game.generalTracker.getNumberOfCloudsInCategory(16) < 2
					&& game.levelControl.getLevel() > 4);
		}

		/**
		 * Same shape as the raincloud goal but on category 16: with base 0 or 1, diff is 1, goal 3
		 * and target 3; a base of 4 or more would allow goal 6 and target 3 + 3/2 = 4.
		 */
		public void assignGoal() {
			base = game.generalTracker.getNumberOfCloudsInCategory(16);
			int diff = Math.max(1, Math.min(base, 4));
			goal = game.random.nextInt(diff)+3;
			target = 3 + (goal - 3) / 2;
		}
	}

	/**
	 * Generate x times electricity using electric sheep.
	 */
	public class ElectricDreamsChallenge extends Challenge {

		public ElectricDreamsChallenge() {
			super(19,
					R.string.T_CHALLENGE_NAME_19, R.string.T_CHALLENGE_DESC_19,
					"sign_challenge_electric_dreams.png", 1);
		}

		/**
		 * Needs more than two lightning sheep and level 4 or higher.
		 */
		public boolean isAvailable() {
			return (census.getLightningCount() > 2 && game.levelControl
					.getLevel() > 3);
		}

		/**
		 * Sets only base, goal and target. The bound is the lightning count minus one, clamped to
		 * 1..3, so 3 lightning sheep give goal 1..2.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.max(1, Math.min(census.getLightningCount()-1, 3));
			goal = game.random.nextInt(diff)+1;
			// Item 40 is added on every assignment, so assigning again adds another.
			// (the app version also handed out item 40 here; nothing here takes such a gift)
			target = goal;
		}
	}

	public class WetDreamsChallenge extends Challenge {

		public WetDreamsChallenge() {
			super(21,
					R.string.T_CHALLENGE_NAME_21, R.string.T_CHALLENGE_DESC_21,
					"sign_challenge_wet_dreams.png", 1);
		}

		/**
		 * Needs more than three dry lightning sheep, a dry field and level 3 or higher.
		 */
		public boolean isAvailable() {
			return (census.getDryLightningCount() > 3
					&& !census.isFieldWet() && game.levelControl
					.getLevel() > 2);
		}

		/**
		 * base is lightning count minus dry lightning count. A base of 0 clamps diff to 1, so goal
		 * is 2 and target 1; a base of 5 gives diff 4, goal 2..5 and target 1..2.
		 */
		public void assignGoal() {
			base = census.getLightningCount() - census.getDryLightningCount();
			int diff = Math.max(1, Math.min(base - 1, 4));
			goal = game.random.nextInt(diff)+2;
			// Item 40 is added on every assignment, so assigning again adds another.
			// (the app version also handed out item 40 here; nothing here takes such a gift)
			target = 1 + (goal - 2) / 2;
		}
	}

	/**
	 * See x sheep change their mood to happy.
	 */
	public class HappySheepChallenge extends Challenge {

		public HappySheepChallenge() {
			super(20,
					R.string.T_CHALLENGE_NAME_20, R.string.T_CHALLENGE_DESC_20,
					"sign_challenge_happy_sheep.png", 3);
		}

		/**
		 * Offered only while fewer than two sheep are happy and the herd has more than eight
		 * sheep.
		 */
		public boolean isAvailable() {
			return (census.getHappyCount() < 2 && census
					.getSheepCount() > 8);
		}

		/**
		 * base starts at the current happy count. With 9 sheep, 9/2 = 4 gives goal 2..5 and target
		 * 3..4; herds of 10 or more hit the cap of 5.
		 */
		public void assignGoal() {
			base = census.getHappyCount();
			int diff = Math.max(1, Math.min(census.getSheepCount()/2, 5));
			goal = game.random.nextInt(diff)+2;
			target = 3 + (goal - 2) / 2;
		}
	}

	/**
	 * Generate x dancing sheep.
	 */
	public class DancingSheepChallenge extends Challenge {

		public DancingSheepChallenge() {
			super(22,
					R.string.T_CHALLENGE_NAME_22, R.string.T_CHALLENGE_DESC_22,
					"sign_challenge_dancing_sheep.png", 5);
		}

		/**
		 * Needs more than 3 sheep, fewer than 2 already dancing, and shop item 13.
		 */
		public boolean isAvailable() {
			return (census.getSheepCount() > 3
					&& census.getDancingCount() < 2 && ItemContainer
					.getInstance().getItemById(13).isAvailable());
		}

		/**
		 * base starts at the current dancing count. With 4 sheep diff is 1, so goal 2 and target
		 * 5; with 6 or more, goal is 2..4 and target 5..6.
		 */
		public void assignGoal() {
			base = census.getDancingCount();
			int diff = Math.max(1, Math.min(census.getSheepCount() - 3, 3));
			goal = game.random.nextInt(diff)+2;
			target = 5 + (goal - 2) / 2;
		}

	}

	/**
	 * Collect x apples.
	 */
	public class ApplesChallenge extends Challenge {

		public ApplesChallenge() {
			super(23,
					R.string.T_CHALLENGE_NAME_23, R.string.T_CHALLENGE_DESC_23,
					"sign_challenge_apples.png", 5);
		}

		public boolean isAvailable() {
			// Offered only while shop item 0 is available.
			return ItemContainer.getInstance().getItemById(0).isAvailable();
		}

		/**
		 * Item 1 widens the bound from 3 to 12, so goal is 2..4 without it and 2..13 with it; goal
		 * 13 gives target 5 + 11/5 = 7.
		 */
		public void assignGoal() {
			base = 0;
			int diff = 3;
			if (ItemContainer.getInstance().getItemById(1).isAvailable())
				diff = 12;
			goal = game.random.nextInt(diff)+2;
			target = 5 + (goal - 2) / 5;
		}

	}

	/**
	 * Get x shadow sheep.
	 */
	public class ShadowSheepChallenge extends Challenge {

		public ShadowSheepChallenge() {
			super(24,
					R.string.T_CHALLENGE_NAME_24, R.string.T_CHALLENGE_DESC_24,
					"sign_challenge_shadow_sheep.png", 1);
		}

		/**
		 * Needs level above 0, more than four sheep, a scenario other than 14 and fewer than four
		 * shadow sheep.
		 */
		public boolean isAvailable() {
			return (game.levelControl.getLevel() > 0 && census
					.getSheepCount() > 4
					&& game.getScenario() != 14 && census
						.getShadowCount() < 4);
		}

		/**
		 * base starts at the current shadow count. The random draw is capped at 3, so goal is
		 * 4..7: 5 sheep force nextInt(1), giving goal 4, while 10 sheep draw 0..5 and half of
		 * those draws collapse to 3, making goal 7 the most likely. target is not written here.
		 */
		public void assignGoal() {
			base = census.getShadowCount();
			int diff = Math.min(game.random.nextInt(Math.max(1,
					census.getSheepCount() - 4)), 3);
			goal = 4 + diff;
		}

	}

	/**
	 * Achieve x sheep impacts.
	 */
	public class SheepImpactChallenge extends Challenge {

		public SheepImpactChallenge() {
			super(25,
					R.string.T_CHALLENGE_NAME_25, R.string.T_CHALLENGE_DESC_25,
					"sign_challenge_sheep_impact.png", 3);
		}

		/**
		 * goal spans 4..level+6, at most 14; goal 14 gives target 3 + 10/5 = 5.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.min(game.levelControl.getLevel() + 3, 11);
			goal = game.random.nextInt(diff)+4;
			target = 3 + (goal - 4) / 5;
		}

	}

	/**
	 * See x rocks.
	 */
	public class RockChallenge extends Challenge {

		public RockChallenge() {
			super(26,
					R.string.T_CHALLENGE_NAME_26, R.string.T_CHALLENGE_DESC_26,
					"sign_challenge_rock.png", 1);
		}

		/**
		 * Blocked on level 0 and in scenario 12.
		 */
		public boolean isAvailable() {
			return (game.levelControl.getLevel() > 0 && game.getScenario() != 12);
		}

		/**
		 * Level 1 gives diff 4, goal 2..5 and target 1; from level 5 goal reaches 9 and target 1 +
		 * 7/4 = 2.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.min(game.levelControl.getLevel() + 3, 8);
			goal = game.random.nextInt(diff)+2;
			target = 1 + (goal - 2) / 4;
		}

	}

	/**
	 * Name x sheep.
	 */
	public class NameChallenge extends Challenge {

		public NameChallenge() {
			super(27,
					R.string.T_CHALLENGE_NAME_27, R.string.T_CHALLENGE_DESC_27,
					"sign_challenge_name.png", 1);
		}

		/**
		 * Needs shop item 7 and more than three unnamed sheep.
		 */
		public boolean isAvailable() {
			return ItemContainer.getInstance().getItemById(7).isAvailable()
					&& (census.getSheepCount() - census
							.getNamedCount()) > 3;
		}

		/**
		 * The bound is unnamed sheep minus one, clamped to 1..6. Four unnamed sheep give goal 1..3
		 * and target 1; goal 6 gives target 1 + 5/3 = 2.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.max(1, Math.min(census.getSheepCount() - census.getNamedCount() - 1, 6));
			goal = game.random.nextInt(diff)+1;
			target = 1 + (goal - 1) / 3;
		}
	}

	/**
	 * Roll x times.
	 */
	public class RollChallenge extends Challenge {

		public RollChallenge() {
			super(28,
					R.string.T_CHALLENGE_NAME_28, R.string.T_CHALLENGE_DESC_28,
					"sign_challenge_roll.png", 1);
		}

		/**
		 * Only from level 3 on.
		 */
		public boolean isAvailable() {
			return (game.levelControl.getLevel() > 2);
		}

		/**
		 * Level 3 gives diff 5, goal 2..6 and target 1; from level 10 goal reaches 13 and target 1
		 * + 11/5 = 3.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.min(game.levelControl.getLevel() + 2, 12);
			goal = game.random.nextInt(diff)+2;
			target = 1 + (goal - 2) / 5;
		}
	}

	/**
	 * Use the ring portal x times.
	 */
	public class RingChallenge extends Challenge {

		public RingChallenge() {
			super(29,
					R.string.T_CHALLENGE_NAME_29, R.string.T_CHALLENGE_DESC_29,
					"sign_challenge_ring.png", 3);
		}

		/**
		 * Offered only while shop item 23 is available.
		 */
		public boolean isAvailable() {
			return ItemContainer.getInstance().getItemById(23).isAvailable();
		}

		/**
		 * goal spans 2..11 at most; the divisor of 6 keeps target between 3 and 3 + 9/6 = 4.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.min(game.levelControl.getLevel() + 2, 10);
			goal = game.random.nextInt(diff)+2;
			target = 3 + (goal - 2) / 6;
		}
	}

	/**
	 * Bounce on trampoline x times.
	 */
	public class TrampolineChallenge extends Challenge {

		public TrampolineChallenge() {
			super(30,
					R.string.T_CHALLENGE_NAME_30, R.string.T_CHALLENGE_DESC_30,
					"sign_challenge_trampoline.png", 3);
		}

		/**
		 * Offered only while shop item 27 is available.
		 */
		public boolean isAvailable() {
			return ItemContainer.getInstance().getItemById(27).isAvailable();
		}

		/**
		 * The bound doubles with level: level 0 gives diff 2 and goal 8..9, and the cap of 25
		 * allows goal 32, giving target 3 + 24/10 = 5.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.min(game.levelControl.getLevel()*2 + 2, 25);
			goal = game.random.nextInt(diff)+8;
			target = 3 + (goal - 8) / 10;
		}
	}

	/**
	 * Throw x sheep into the air.
	 */
	public class AirChallenge extends Challenge {

		public AirChallenge() {
			super(31, R.string.T_CHALLENGE_NAME_31,
					R.string.T_CHALLENGE_DESC_31, "sign_challenge_air.png", 3);
		}

		/**
		 * Needs shop item 3, level 3 or higher and more than three sheep.
		 */
		public boolean isAvailable() {
			return ItemContainer.getInstance().getItemById(3).isAvailable() && game.levelControl.getLevel() > 2 && census
					.getSheepCount() > 3;
		}

		/**
		 * The bound is sheep minus two, clamped to 1..6. Four sheep give goal 3..4 and target 3;
		 * eight or more allow goal 8 and target 3 + 5/2 = 5.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.max(1, Math.min(census.getSheepCount() - 2, 6));
			goal = game.random.nextInt(diff)+3;
			target = 3 + (goal - 3) / 2;
		}
	}

	/**
	 * Collide sheep x times.
	 */
	public class SheepCollisionChallenge extends Challenge {

		public SheepCollisionChallenge() {
			super(32,
					R.string.T_CHALLENGE_NAME_32, R.string.T_CHALLENGE_DESC_32,
					"sign_challenge_sheep_collision.png", 3);
		}

		/**
		 * Needs level 6 or higher and at least two sheep; goal values come from the base class.
		 */
		public boolean isAvailable() {
			return game.levelControl.getLevel() > 5 && census
					.getSheepCount() > 1;
		}
	}
	
	public class InjectionChallenge extends Challenge {

		public InjectionChallenge() {
			super(33,
					R.string.T_CHALLENGE_NAME_33, R.string.T_CHALLENGE_DESC_33,
					"sign_challenge_injection.png", 3);
		}
		
		/**
		 * Needs more than one injection and shop item 15.
		 */
		public boolean isAvailable() {
			return census.getInjectionCount() > 1 && ItemContainer.getInstance().getItemById(15).isAvailable();
		}

		/**
		 * The bound is injection count minus one, clamped to 1..5. Two injections give goal 2 and
		 * target 3; six or more allow goal 6 and target 5.
		 */
		public void assignGoal() {
			base = 0;
			int diff = Math.min(Math.max(1, census.getInjectionCount()-1), 5);
			goal = game.random.nextInt(diff)+2;
			target = 3 + (goal - 2) / 2;
		}
	}
	
	public class Photo01Challenge extends Challenge {

		public Photo01Challenge() {
			super(34,
					R.string.T_CHALLENGE_PHOTO_NAME_01, R.string.T_CHALLENGE_PHOTO_DESC_01,
					"sign_challenge_camera.png", 1);
		}
		
		/**
		 * Like most photo challenges, it also requires the screenshot camera to be both ready and
		 * unlocked.
		 */
		public boolean isAvailable() {
			return census.getSheepCount() > 4 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked();
		}

		/**
		 * Sign 33 is unlocked before the goal is drawn. The bound is sheep minus four, clamped to
		 * 1..15: 5 sheep give goal 4, and 19 or more allow goal 4..18. target is left as it was.
		 */
		public void assignGoal() {
			game.signManager.unlockSign(33);
			base = 0;
			int diff = Math.min(Math.max(1, census.getSheepCount()-4), 15);
			goal = game.random.nextInt(diff)+4;
		}
	}
	
	public class Photo02Challenge extends Challenge {

		public Photo02Challenge() {
			super(35,
					R.string.T_CHALLENGE_PHOTO_NAME_02, R.string.T_CHALLENGE_PHOTO_DESC_02,
					"sign_challenge_camera.png", 1);
		}
		
		/**
		 * Also excluded in scenario 12.
		 */
		public boolean isAvailable() {
			return census.getSheepCount() > 3 && game.levelControl.getLevel() > 0 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked() && game.getScenario() != 12;
		}

		/**
		 * The base class sets the goal values first, and only then is sign 33 unlocked.
		 */
		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
		}
	}

	public class Photo03Challenge extends Challenge {

		public Photo03Challenge() {
			super(36,
					R.string.T_CHALLENGE_PHOTO_NAME_03, R.string.T_CHALLENGE_PHOTO_DESC_03,
					"sign_challenge_camera.png", 3);
		}
		
		/**
		 * Needs more than three sheep and level 2 or higher.
		 */
		public boolean isAvailable() {
			return census.getSheepCount() > 3 && game.levelControl.getLevel() > 1 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked();
		}

		/**
		 * The bound is half the herd, clamped to 1..5. Four sheep give goal 1..2 and target 3;
		 * goal 5 gives target 3 + 4/2 = 5.
		 */
		public void assignGoal() {
			game.signManager.unlockSign(33);
			base = 0;
			int diff = Math.min(Math.max(1, census.getSheepCount()/2), 5);
			goal = game.random.nextInt(diff)+1;
			target = 3 + (goal - 1) / 2;
		}
	}

	public class Photo04Challenge extends Challenge {

		public Photo04Challenge() {
			super(37,
					R.string.T_CHALLENGE_PHOTO_NAME_04, R.string.T_CHALLENGE_PHOTO_DESC_04,
					"sign_challenge_camera.png", 3);
		}
		
		public boolean isAvailable() {
			// Same herd rule as Photo03 but only from level 7.
			return census.getSheepCount() > 3 && game.levelControl.getLevel() > 6 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked();
		}

		/**
		 * Same calculation as Photo03: half the herd, clamped to 1..5, target 3..5.
		 */
		public void assignGoal() {
			game.signManager.unlockSign(33);
			base = 0;
			int diff = Math.min(Math.max(1, census.getSheepCount()/2), 5);
			goal = game.random.nextInt(diff)+1;
			target = 3 + (goal - 1) / 2;
		}
	}

	public class Photo05Challenge extends Challenge {

		public Photo05Challenge() {
			super(38,
					R.string.T_CHALLENGE_PHOTO_NAME_05, R.string.T_CHALLENGE_PHOTO_DESC_05,
					"sign_challenge_camera.png", 3);
		}
		
		public boolean isAvailable() {
			// Adds shop item 3 and level 6 or higher to the usual camera checks.
			return census.getSheepCount() > 3 && game.levelControl.getLevel() > 5 && ItemContainer.getInstance().getItemById(3).isAvailable() && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked();
		}

		/**
		 * Cap is 4 here, so goal is 1..4 and goal 4 gives target 3 + 3/2 = 4.
		 */
		public void assignGoal() {
			game.signManager.unlockSign(33);
			base = 0;
			int diff = Math.min(Math.max(1, census.getSheepCount()/2), 4);
			goal = game.random.nextInt(diff)+1;
			target = 3 + (goal - 1) / 2;
		}
	}

	public class Photo06Challenge extends Challenge {

		public Photo06Challenge() {
			super(39,
					R.string.T_CHALLENGE_PHOTO_NAME_06, R.string.T_CHALLENGE_PHOTO_DESC_06,
					"sign_challenge_camera.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs more than three sheep and level 5 or higher.
			return census.getSheepCount() > 3 && game.levelControl.getLevel() > 4 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked();
		}

		/**
		 * Only sign 33, base and goal are written; goal is drawn from 1..2.
		 */
		public void assignGoal() {
			game.signManager.unlockSign(33);
			base = 0;
			goal = game.random.nextInt(2)+1;
			// Item 40 is added each time a goal is assigned. goal is 1 or 2, and target is not set
			// here.
			// (the app version also handed out item 40 here; nothing here takes such a gift)
		}
	}

	public class Photo07Challenge extends Challenge {

		public Photo07Challenge() {
			super(40,
					R.string.T_CHALLENGE_PHOTO_NAME_07, R.string.T_CHALLENGE_PHOTO_DESC_07,
					"sign_challenge_camera.png", 1);
		}
		
		public boolean isAvailable() {
			// One sheep is enough, but the level must be 3 or higher.
			return census.getSheepCount() > 0 && game.levelControl.getLevel() > 2 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked();
		}

		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
		}
	}

	public class Photo08Challenge extends Challenge {

		public Photo08Challenge() {
			super(41,
					R.string.T_CHALLENGE_PHOTO_NAME_08, R.string.T_CHALLENGE_PHOTO_DESC_08,
					"sign_challenge_camera.png", 1);
		}
		
		public boolean isAvailable() {
			return (census.getSheepCount() > 3 && game.levelControl.getLevel() > 3 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		/**
		 * Half the herd clamped to 1..4 gives goal 1..4; goal 3 or 4 gives target 2, lower goals
		 * target 1.
		 */
		public void assignGoal() {
			game.signManager.unlockSign(33);
			base = 0;
			int diff = Math.min(Math.max(1, census.getSheepCount()/2), 4);
			goal = game.random.nextInt(diff)+1;
			target = 1 + (goal - 1) / 2;
		}
	}

	public class Photo09Challenge extends Challenge {

		public Photo09Challenge() {
			super(42,
					R.string.T_CHALLENGE_PHOTO_NAME_09, R.string.T_CHALLENGE_PHOTO_DESC_09,
					"sign_challenge_camera.png", 1);
		}
		
		public boolean isAvailable() {
			// Also requires a dry field and level above 0.
			return (census.getSheepCount() > 4&& !census.isFieldWet() && game.levelControl.getLevel() > 0 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		/**
		 * The bound is sheep minus two, clamped to 1..8. Five sheep give goal 2..4 and target 1;
		 * goal 9 gives target 1 + 7/3 = 3.
		 */
		public void assignGoal() {
			game.signManager.unlockSign(33);
			base = 0;
			int diff = Math.min(Math.max(1, census.getSheepCount()-2), 8);
			goal = game.random.nextInt(diff)+2;
			target = 1 + (goal - 2) / 3;
		}
	}
	
	public class Photo10Challenge extends Challenge {

		public Photo10Challenge() {
			super(43,
					R.string.T_CHALLENGE_PHOTO_NAME_10, R.string.T_CHALLENGE_PHOTO_DESC_10,
					"sign_challenge_camera.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs at least one mushroom sheep and level 5 or higher.
			return (census.getSheepCount() > 0 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked() && game.levelControl.getLevel() > 4 && census.getMushroomCount() > 0);
		}

		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
		}
	}

	public class Photo11Challenge extends Challenge {

		public Photo11Challenge() {
			super(44,
					R.string.T_CHALLENGE_PHOTO_NAME_11, R.string.T_CHALLENGE_PHOTO_DESC_11,
					"sign_challenge_camera.png", 1);
		}
		
		public boolean isAvailable() {
			// Needs at least one sheep and level 4 or higher.
			return (census.getSheepCount() > 0 && game.levelControl.getLevel() > 3 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
		}
	}

	public class Photo12Challenge extends Challenge {

		public Photo12Challenge() {
			super(45,
					R.string.T_CHALLENGE_PHOTO_NAME_12, R.string.T_CHALLENGE_PHOTO_DESC_12,
					"sign_challenge_camera.png", 1);
		}
		
		public boolean isAvailable() {
			// Needs more than three sheep and level 3 or higher.
			return (census.getSheepCount() > 3 && game.levelControl.getLevel() > 2 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
		}
	}

	public class Photo13Challenge extends Challenge {

		public Photo13Challenge() {
			super(46,
					R.string.T_CHALLENGE_PHOTO_NAME_13, R.string.T_CHALLENGE_PHOTO_DESC_13,
					"sign_challenge_camera.png", 1);
		}
		
		public boolean isAvailable() {
			// Unlike most photo challenges, this one requires a small herd: fewer than 10 sheep,
			// from level 2.
			return (census.getSheepCount() < 10 && game.levelControl.getLevel() > 1 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
		}
	}

	public class Photo14Challenge extends Challenge {

		public Photo14Challenge() {
			super(47,
					R.string.T_CHALLENGE_PHOTO_NAME_14, R.string.T_CHALLENGE_PHOTO_DESC_14,
					"sign_challenge_camera.png", 5);
		}
		
		public boolean isAvailable() {
			// Needs more than five sheep, level 7 or higher and shop item 13.
			return (census.getSheepCount() > 5 && game.levelControl.getLevel() > 6 && ItemContainer.getInstance().getItemById(13).isAvailable() && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		/**
		 * Half the herd, clamped to 1..3, gives goal 1..3; goal 3 gives target 5 + 2/2 = 6.
		 */
		public void assignGoal() {
			game.signManager.unlockSign(33);
			base = 0;
			int diff = Math.min(Math.max(1, census.getSheepCount()/2), 3);
			goal = game.random.nextInt(diff)+1;
			target = 5 + (goal - 1) / 2;
		}
	}

	public class Photo15Challenge extends Challenge {

		public Photo15Challenge() {
			super(48,
					R.string.T_CHALLENGE_PHOTO_NAME_15, R.string.T_CHALLENGE_PHOTO_DESC_15,
					"sign_challenge_camera.png", 5);
		}
		
		public boolean isAvailable() {
			// Needs more than six sheep and level 6 or higher.
			return (census.getSheepCount() > 6 && game.levelControl.getLevel() > 5 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		/**
		 * goal is fixed at 1 and target is left as it was.
		 */
		public void assignGoal() {
			game.signManager.unlockSign(33);
			base = 0;
			goal = 1;
		}
	}

	public class Photo16Challenge extends Challenge {

		public Photo16Challenge() {
			super(49,
					R.string.T_CHALLENGE_PHOTO_NAME_16, R.string.T_CHALLENGE_PHOTO_DESC_16,
					"sign_challenge_camera.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs more than five sheep and level 3 or higher.
			return (census.getSheepCount() > 5 && game.levelControl.getLevel() > 2 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
		}
	}

	public class Photo17Challenge extends Challenge {

		public Photo17Challenge() {
			super(50,
					R.string.T_CHALLENGE_PHOTO_NAME_17, R.string.T_CHALLENGE_PHOTO_DESC_17,
					"sign_challenge_camera.png", 1);
		}
		
		public boolean isAvailable() {
			// Offered only while shop item 7 is available and no sheep has been named yet.
			return (ItemContainer.getInstance().getItemById(7).isAvailable() && census.getNamedCount() == 0 &&
					game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
		}
	}

	public class Photo18Challenge extends Challenge {

		public Photo18Challenge() {
			super(51,
					R.string.T_CHALLENGE_PHOTO_NAME_18, R.string.T_CHALLENGE_PHOTO_DESC_18,
					"sign_challenge_camera.png", 5);
		}
		
		public boolean isAvailable() {
			// Needs shop item 8 and fewer than 10 sheep.
			return (ItemContainer.getInstance().getItemById(8).isAvailable() && 
					census.getSheepCount() < 10 &&
					game.screenshotCamera.isReady() && 
					game.screenshotCamera.isUnlocked());
		}

		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
		}
	}

	public class Photo19Challenge extends Challenge {

		public Photo19Challenge() {
			super(52,
					R.string.T_CHALLENGE_PHOTO_NAME_19, R.string.T_CHALLENGE_PHOTO_DESC_19,
					"sign_challenge_camera.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs at least one tombstone on the pasture.
			return (game.getPastureTombstones().size() > 0 && game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
		}
	}
	
	/**
	 * Shear sheep x times. 
	 */
	public class ShearSheepChallenge extends Challenge {

		public ShearSheepChallenge() {
			super(53,
					R.string.T_CHALLENGE_NAME_34, R.string.T_CHALLENGE_DESC_34,
					"sign_challenge_shear_sheep.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs shop item 32, no category-16 clouds and fewer than two category-8 clouds.
			return ItemContainer.getInstance().getItemById(32).isAvailable() && 
					game.generalTracker.getNumberOfCloudsInCategory(16) == 0 &&
					game.generalTracker.getNumberOfCloudsInCategory(8) < 2;
		}

		/**
		 * The base goal is set first and then replaced. A lone sheep gives goal 1 and keeps the
		 * base target. Otherwise two sheep are subtracted and the result is clamped to 1..3: 2 or
		 * 3 sheep give goal 2 and target 3, while 5 or more give goal 2..4 and target 3..4.
		 */
		public void assignGoal() {
			super.assignGoal();
			int sheep = census.getSheepCount();
			if (sheep == 1) {
				goal = 1;
			}
			else {
				sheep -= 2; // disregard 2 sheep for shearing
				int diff = Math.max(1, Math.min(sheep, 3));
				goal = game.random.nextInt(diff)+2;
				target = 3 + (goal - 2) / 2;
			}
		}
	}
	
	/**
	 * Resurrect sheep x times.
	 */
	public class ResurrectChallenge extends Challenge {

		public ResurrectChallenge() {
			super(54,
					R.string.T_CHALLENGE_NAME_35, R.string.T_CHALLENGE_DESC_35,
					"sign_challenge_resurrect.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs a tombstone and fewer than 15 sheep.
			return (game.getPastureTombstones().size() > 0 && census.getSheepCount() < 15);
		}
	}
	
	/**
	 * Trade for new items x times.
	 */
	public class TradeSheepChallenge extends Challenge {

		public TradeSheepChallenge() {
			super(55,
					R.string.T_CHALLENGE_NAME_36, R.string.T_CHALLENGE_DESC_36,
					"sign_challenge_trade_sheep.png", 1);
		}
		
		public boolean isAvailable() {
			// Offered only while shop item 26 is available.
			return (ItemContainer.getInstance().getItemById(26).isAvailable());
		}
	}
	
	/**
	 * Have x plush sheep in the herd.
	 */
	public class PlushSheepChallenge extends Challenge {

		public PlushSheepChallenge() {
			super(56,
					R.string.T_CHALLENGE_NAME_37, R.string.T_CHALLENGE_DESC_37,
					"sign_challenge_plushsheep.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs shop item 34, more than 10 sheep and fewer than 4 plush sheep.
			return ItemContainer.getInstance().getItemById(34).isAvailable() && census.getSheepCount() > 10 && census.getPlushCount() < 4;
		}
	}
	
	/**
	 * Make x sheep smell nice.
	 */
	public class FragranceChallenge extends Challenge {

		public FragranceChallenge() {
			super(57,
					R.string.T_CHALLENGE_NAME_38, R.string.T_CHALLENGE_DESC_38,
					"sign_challenge_fragrance_for_sheep.png", 5);
		}
		
		public boolean isAvailable() {
			// Needs shop item 17 and fewer than 15 sheep.
			return ItemContainer.getInstance().getItemById(17).isAvailable() && census.getSheepCount() < 15;
		}

		/**
		 * A lone sheep keeps the base target with goal 1. Otherwise sheep minus two, clamped to
		 * 1..2, gives goal 2 for 2 or 3 sheep and 2..3 for 4 or more, and target is always goal +
		 * 3.
		 */
		public void assignGoal() {
			super.assignGoal();
			int sheep = census.getSheepCount();
			if (sheep == 1) {
				goal = 1;
			}
			else {
				sheep -= 2;
				int diff = Math.max(1, Math.min(sheep, 2));
				goal = game.random.nextInt(diff)+2;
				target = goal + 3;
			}
		}
	}
	
	/**
	 * Give sheep coffee while they're electric.
	 */
	public class CoffeeChallenge extends Challenge {

		public CoffeeChallenge() {
			super(58,
					R.string.T_CHALLENGE_NAME_39, R.string.T_CHALLENGE_DESC_39,
					"sign_challenge_coffee.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs shop item 10 and at least one lightning sheep.
			return ItemContainer.getInstance().getItemById(10).isAvailable() && census.getLightningCount() > 0;
		}
		
		/**
		 * Leaves all goal values to the base class.
		 */
		public void assignGoal() {
			super.assignGoal();
			// Item 40 is added each time a goal is assigned.
			// (the app version also handed out item 40 here; nothing here takes such a gift)
		}
	}
	
	/**
	 * Use the lightning rod x times.
	 */
	public class LightningRodChallenge extends Challenge {

		public LightningRodChallenge() {
			super(59,
					R.string.T_CHALLENGE_NAME_40, R.string.T_CHALLENGE_DESC_40,
					"sign_challenge_lightning_rod.png", 3);
		}
		
		public boolean isAvailable() {
			// Offered only while shop item 16 is available.
			return ItemContainer.getInstance().getItemById(16).isAvailable();
		}
		
		/**
		 * Only goal is replaced, drawn from 3..5; base and target keep the base-class values.
		 */
		public void assignGoal() {
			super.assignGoal();
			goal = game.random.nextInt(3)+3;
		}
	}
	
	/**
	 * Pass a ball.
	 */
	public class PassChallenge extends Challenge {

		public PassChallenge() {
			super(60,
					R.string.T_CHALLENGE_NAME_41, R.string.T_CHALLENGE_DESC_41,
					"sign_challenge_pass.png", 3);
		}
		
		public boolean isAvailable() {
			// Any one of shop items 2, 35 or 36 suffices, but at least two sheep are always
			// required; the parentheses group the three item checks before the herd check.
			return (ItemContainer.getInstance().getItemById(2).isAvailable()
					|| ItemContainer.getInstance().getItemById(35).isAvailable()
					|| ItemContainer.getInstance().getItemById(36).isAvailable())
					&& census.getSheepCount() >= 2;
		}
	}
	
	/**
	 * Bathe x sheep.
	 */
	public class BathingFunChallenge extends Challenge {

		public BathingFunChallenge() {
			super(61,
					R.string.T_CHALLENGE_NAME_42, R.string.T_CHALLENGE_DESC_42,
					"sign_challenge_bathing_fun.png", 3);
		}
		
		public boolean isAvailable() {
			// Offered only while shop item 19 is available.
			return ItemContainer.getInstance().getItemById(19).isAvailable();
		}

		/**
		 * goal is sheep minus two, clamped to 1..4, then shifted to 2..5; any herd of 3 or fewer
		 * sheep gives goal 2. target comes from the base class.
		 */
		public void assignGoal() {
			super.assignGoal();
			int sheep = census.getSheepCount();
			int diff = Math.max(1, Math.min(sheep - 2, 4));
			goal = game.random.nextInt(diff)+2;
		}
	}

	/**
	 * Get x sheep balls into goal.
	 */
	public class SoccerChallenge extends Challenge {

		public SoccerChallenge() {
			super(62,
					R.string.T_CHALLENGE_NAME_43, R.string.T_CHALLENGE_DESC_43,
					"sign_challenge_soccer.png", 1);
		}

		public boolean isAvailable() {
			// Offered only in scenario 12.
			return game.getScenario() == 12;
		}

		/**
		 * Sheep minus two, clamped to 1..5, gives goal 2..6; goal 5 or 6 gives target 1 + 3/3 = 2.
		 */
		public void assignGoal() {
			super.assignGoal();
			int sheep = census.getSheepCount();
			int diff = Math.max(1, Math.min(sheep - 2, 5));
			goal = game.random.nextInt(diff)+2;
			target = 1 + (goal - 2)/3;
		}
	}

	/**
	 * Pass two balls on the soccer field.
	 */
	public class SoccerPassChallenge extends Challenge {

		public SoccerPassChallenge() {
			super(63,
					R.string.T_CHALLENGE_NAME_44, R.string.T_CHALLENGE_DESC_44,
					"sign_challenge_soccer.png", 1);
		}

		public boolean isAvailable() {
			// Same ball-item rule as PassChallenge, limited to scenario 12.
			return (ItemContainer.getInstance().getItemById(2).isAvailable()
					|| ItemContainer.getInstance().getItemById(35).isAvailable()
					|| ItemContainer.getInstance().getItemById(36).isAvailable())
					&& game.getScenario() == 12;
		}

		/**
		 * base.assignGoal is not called, so only base and goal are set (0 and 2) and target is
		 * left untouched.
		 */
		public void assignGoal() {
			base = 0;
			goal = 2;
		}
	}
	
	/**
	 * Play soccer a few times.
	 */
	public class SoccerRepeatChallenge extends Challenge {

		public SoccerRepeatChallenge() {
			super(64,
					R.string.T_CHALLENGE_NAME_45, R.string.T_CHALLENGE_DESC_45,
					"sign_challenge_soccer.png", 3);
		}

		public boolean isAvailable() {
			// Shares the ball-item and scenario-12 rule with SoccerPassChallenge.
			return (ItemContainer.getInstance().getItemById(2).isAvailable()
					|| ItemContainer.getInstance().getItemById(35).isAvailable()
					|| ItemContainer.getInstance().getItemById(36).isAvailable())
					&& game.getScenario() == 12;
		}

		/**
		 * Delegates without changes, so the result is identical to the base behaviour.
		 */
		public void assignGoal() {
			super.assignGoal();
		}
	}
	
	/**
	 * Beam a jack-o-lantern sheep.
	 */
	public class JackChallenge extends Challenge {

		public JackChallenge() {
			super(65,
					R.string.T_CHALLENGE_NAME_46, R.string.T_CHALLENGE_DESC_46,
					"sign_challenge_jack.png", 3);
		}
		
		public boolean isAvailable() {
			// Offered only while shop item 39 is available.
			return (ItemContainer.getInstance().getItemById(39).isAvailable());
		}

		/**
		 * Only goal is replaced, drawn from 1..2.
		 */
		public void assignGoal() {
			super.assignGoal();
			goal = game.random.nextInt(2)+1;
		}
	}
	
	/**
	 * Beam a bat sheep.
	 */
	public class BatChallenge extends Challenge {

		public BatChallenge() {
			super(66,
					R.string.T_CHALLENGE_NAME_47, R.string.T_CHALLENGE_DESC_47,
					"sign_challenge_bat.png", 3);
		}
		
		public boolean isAvailable() {
			// Offered only in scenario 13.
			return (game.getScenario() == 13);
		}

		/**
		 * Only goal is replaced, drawn from 3..7.
		 */
		public void assignGoal() {
			super.assignGoal();
			goal = game.random.nextInt(5)+3;
		}
	}
	
	public class BatSwarmChallenge extends Challenge {

		public BatSwarmChallenge() {
			super(67,
					R.string.T_CHALLENGE_NAME_48, R.string.T_CHALLENGE_DESC_48,
					"sign_challenge_bat.png", 1);
		}
		
		public boolean isAvailable() {
			// Same scenario-13 rule as BatChallenge, but goals come from the base class.
			return (game.getScenario() == 13);
		}

		public void assignGoal() {
			super.assignGoal();
		}
	}
	
	/**
	 * Beam painted sheep.
	 */
	public class TrickChallenge extends Challenge {

		public TrickChallenge() {
			super(68,
					R.string.T_CHALLENGE_NAME_49, R.string.T_CHALLENGE_DESC_49,
					"sign_challenge_trick.png", 5);
		}
		
		public boolean isAvailable() {
			// Offered only while shop item 38 is available.
			return (ItemContainer.getInstance().getItemById(38).isAvailable());
		}

		/**
		 * goal is 2..4 and target 5 + (goal-2)/2, so target is 5 for goals 2 and 3 and 6 for goal
		 * 4.
		 */
		public void assignGoal() {
			super.assignGoal();
			goal = game.random.nextInt(3)+2;
			target = 5 + (goal - 2)/2;
		}
	}
	
	public class HeatChallenge extends Challenge {

		public HeatChallenge() {
			super(69,
					R.string.T_CHALLENGE_NAME_50, R.string.T_CHALLENGE_DESC_50,
					"sign_challenge_heat.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs shop item 9 and more than one heat sheep.
			return (ItemContainer.getInstance().getItemById(9).isAvailable() && census.getHeatCount() > 1);
		}
		
		/**
		 * The bound is heat count minus two, clamped to 1..3. Two heat sheep give goal 2 and
		 * target 3; five or more give goal 2..4 and target 3..4.
		 */
		public void assignGoal() {
			super.assignGoal();
			int diff = Math.max(1, Math.min(census.getHeatCount() - 2, 3));
			goal = game.random.nextInt(diff)+2;
			target = 3 + (goal - 2)/2;
		}
	}
	
	/**
	 * Beam your witch sheep.
	 */
	public class WitchChallenge extends Challenge {

		public WitchChallenge() {
			super(70,
					R.string.T_CHALLENGE_NAME_51, R.string.T_CHALLENGE_DESC_51,
					"sign_challenge_witch.png", 5);
		}
		
		public boolean isAvailable() {
			// Needs shop item 37 and more than two sheep.
			return (ItemContainer.getInstance().getItemById(37).isAvailable() && census.getSheepCount() > 2);
		}
		
		/**
		 * Sheep minus two, clamped to 1..3, gives goal 2..4; 3 sheep force goal 2 and target 5,
		 * and goal 4 gives target 6.
		 */
		public void assignGoal() {
			super.assignGoal();
			int diff = Math.max(1, Math.min(census.getSheepCount() - 2, 3));
			goal = game.random.nextInt(diff)+2;
			target = 5 + (goal - 2)/2;
		}
	}
	
	
	/**
	 * Light a fire.
	 */
	public class FireChallenge extends Challenge {

		public FireChallenge() {
			super(71,
					R.string.T_CHALLENGE_NAME_52, R.string.T_CHALLENGE_DESC_52,
					"sign_challenge_fire.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs shop item 9 and level 3 or higher; goal values come from the base class.
			return (ItemContainer.getInstance().getItemById(9).isAvailable() && game.levelControl.getLevel() > 2);
		}
		
		public void assignGoal() {
			super.assignGoal();
		}
	}
	
	public class Photo20Challenge extends Challenge {

		public Photo20Challenge() {
			super(72,
					R.string.T_CHALLENGE_PHOTO_NAME_20, R.string.T_CHALLENGE_PHOTO_DESC_20,
					"sign_challenge_camera.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs shop item 37 plus the usual camera checks.
			return (ItemContainer.getInstance().getItemById(37).isAvailable() 
					&& game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
		}
	}
	
	public class Photo21Challenge extends Challenge {

		public Photo21Challenge() {
			super(73,
					R.string.T_CHALLENGE_PHOTO_NAME_21, R.string.T_CHALLENGE_PHOTO_DESC_21,
					"sign_challenge_camera.png", 1);
		}
		
		public boolean isAvailable() {
			return (game.getScenario() == 13 
					&& game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		/**
		 * The base goal is set first and sign 33 unlocked, then goal is replaced by a draw from
		 * 1..3.
		 */
		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
			goal = game.random.nextInt(3) + 1;
		}
	}
	
	public class Photo22Challenge extends Challenge {

		public Photo22Challenge() {
			super(74,
					R.string.T_CHALLENGE_PHOTO_NAME_22, R.string.T_CHALLENGE_PHOTO_DESC_22,
					"sign_challenge_camera.png", 1);
		}
		
		public boolean isAvailable() {
			// Same scenario-13 and camera rule as Photo21Challenge.
			return (game.getScenario() == 13 
					&& game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
		}
	}
	
	/**
	 * Slide over a lot of snow.
	 */
	public class SledChallenge extends Challenge {

		public SledChallenge() {
			super(75,
					R.string.T_CHALLENGE_NAME_53, R.string.T_CHALLENGE_DESC_53,
					"sign_challenge_sled.png", 3);
		}

		public boolean isAvailable() {
			// Offered only while shop item 41 is available.
			return (ItemContainer.getInstance().getItemById(41).isAvailable());
		}

		/**
		 * diff is fixed at 8, so goal is 2..9 regardless of level; goal 7 or higher gives target 3
		 * + 5/5 = 4.
		 */
		public void assignGoal() {
			super.assignGoal();
			int diff = 8;
			goal = game.random.nextInt(diff)+2;
			target = 3 + (goal-2)/5;
		}
	}
	
	public class Photo23Challenge extends Challenge {

		public Photo23Challenge() {
			super(76,
					R.string.T_CHALLENGE_PHOTO_NAME_23, R.string.T_CHALLENGE_PHOTO_DESC_23,
					"sign_challenge_camera.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs shop item 41 plus the usual camera checks.
			return (ItemContainer.getInstance().getItemById(41).isAvailable() 
					&& game.screenshotCamera.isReady() && game.screenshotCamera.isUnlocked());
		}

		public void assignGoal() {
			super.assignGoal();
			game.signManager.unlockSign(33);
		}
	}
	
	/**
	 * Get positive points balance once.
	 */
	public class PointsBalanceChallenge extends Challenge {

		public PointsBalanceChallenge() {
			super(77,
					R.string.T_CHALLENGE_NAME_54, R.string.T_CHALLENGE_DESC_54,
					"sign_challenge_happypoints.png", 1);
		}
		
		public boolean isAvailable() {
			// Offered only while the HUD shows a happy-point total above zero.
			return (game.hud.getHappyPoints() > 0);
		}
	}
	
	/**
	 * Blow away x sheep.
	 */
	public class TornadoChallenge extends Challenge {

		public TornadoChallenge() {
			super(78,
					R.string.T_CHALLENGE_NAME_55, R.string.T_CHALLENGE_DESC_55,
					"sign_challenge_tornado.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs shop items 42 and 26 and level 4 or higher.
			return (ItemContainer.getInstance().getItemById(42).isAvailable()
					&& game.levelControl.getLevel() > 3
					&& ItemContainer.getInstance().getItemById(26).isAvailable());
		}
	}
	
	public class OverheatedChallenge extends Challenge {

		public OverheatedChallenge() {
			super(79,
					R.string.T_CHALLENGE_NAME_56, R.string.T_CHALLENGE_DESC_56,
					"sign_challenge_overheated.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs shop item 43 and more than one overheated sheep.
			return (ItemContainer.getInstance().getItemById(43).isAvailable()
					&& census.getOverheatCount() > 1);
		}
		
		/**
		 * Mirrors HeatChallenge on the overheat count: two overheated sheep force goal 2 and
		 * target 3, while five or more allow goal 4 and target 4.
		 */
		public void assignGoal() {
			super.assignGoal();
			int diff = Math.max(1, Math.min(census.getOverheatCount() - 2, 3));
			goal = game.random.nextInt(diff)+2;
			target = 3 + (goal - 2)/2;
		}
	}
	
	public class LuckySevenChallenge extends Challenge {

		public LuckySevenChallenge() {
			super(80,
					R.string.T_CHALLENGE_NAME_57, R.string.T_CHALLENGE_DESC_57,
					"sign_challenge_lucky_seven.png", 3);
		}
		
		public boolean isAvailable() {
			// Offered only while shop item 49 is available.
			return (ItemContainer.getInstance().getItemById(49).isAvailable());
		}
	}
	
	public class LightningRocketChallenge extends Challenge {

		public LightningRocketChallenge() {
			super(81,
					R.string.T_CHALLENGE_NAME_58, R.string.T_CHALLENGE_DESC_58,
					"sign_challenge_lightning_rocket.png", 3);
		}
		
		public boolean isAvailable() {
			// Needs shop item 48 and exactly 16 entries in the tracker's rocket list; any other
			// size blocks it.
			return (ItemContainer.getInstance().getItemById(48).isAvailable()
					&& game.generalTracker.getRocketList().size() == 16);
		}
	}
	
	public class ExploitedCloudsChallenge extends Challenge {

		public ExploitedCloudsChallenge() {
			super(82,
					R.string.T_CHALLENGE_NAME_59, R.string.T_CHALLENGE_DESC_59,
					"sign_challenge_exploited_clouds.png", 3);
		}
		
		public boolean isAvailable() {
			// Offered only while shop item 48 is available.
			return (ItemContainer.getInstance().getItemById(48).isAvailable());
		}
		
		/**
		 * goal is redrawn from 1..3 and target is set equal to it.
		 */
		public void assignGoal() {
			super.assignGoal();
			goal = game.random.nextInt(3) + 1;
			target = goal; 
		}
	}
	
	public class JackpotChallenge extends Challenge {

		public JackpotChallenge() {
			super(83,
					R.string.T_CHALLENGE_NAME_60, R.string.T_CHALLENGE_DESC_60,
					"sign_challenge_jackpot.png", 7);
		}
		
		public boolean isAvailable() {
			// Shares the shop item 49 condition with LuckySevenChallenge.
			return (ItemContainer.getInstance().getItemById(49).isAvailable());
		}
	}
	
	public class SurprisedSheepChallenge extends Challenge {

		public SurprisedSheepChallenge() {
			super(84,
					R.string.T_CHALLENGE_NAME_61, R.string.T_CHALLENGE_DESC_61,
					"sign_challenge_surprised_sheep.png", 5);
		}
		
		public boolean isAvailable() {
			// Needs shop item 46 and at least two sheep.
			return (ItemContainer.getInstance().getItemById(46).isAvailable()
					&& census.getSheepCount() > 1);
		}
		
		/**
		 * The draw 0..3 is capped at sheep minus one and raised to at least 1. Two sheep always
		 * give goal 1 and target 3; four or more give goal 1..3, with draws of 0 and 1 both
		 * landing on 1.
		 */
		public void assignGoal() {
			super.assignGoal();
			goal = Math.max(1, Math.min(game.random.nextInt(4), census.getSheepCount() - 1));
			target = goal + 2;
		}
	}
	
	public class SnowlessTreesChallenge extends Challenge {

		public SnowlessTreesChallenge() {
			super(85,
					R.string.T_CHALLENGE_NAME_62, R.string.T_CHALLENGE_DESC_62,
					"sign_challenge_snowless_trees.png", 1);
		}
		
		public boolean isAvailable() {
			// Needs at least one snow-covered tree reported by the tracker.
			return (game.generalTracker.getSnowTreeCount() > 0);
		}
		
		/**
		 * The draw 0..4 is capped at the snow tree count and raised to 1. With 2 trees goal is 1
		 * or 2, and target equals goal.
		 */
		public void assignGoal() {
			super.assignGoal();
			goal = Math.max(Math.min(game.random.nextInt(5), game.generalTracker.getSnowTreeCount()), 1);
			target = goal;
		}
	}
	
	/**
	 * Catch three shooting stars using one biplane.
	 */
	public class BiplaneStarsChallenge extends Challenge {

		public BiplaneStarsChallenge() {
			super(86,
					R.string.T_CHALLENGE_NAME_63, R.string.T_CHALLENGE_DESC_63,
					"sign_challenge_biplane_stars.png", 1);
		}
		
		public boolean isAvailable() {
			// Offered only in scenario 15.
			return (game.getScenario() == 15);
		}
		
		/**
		 * After the base goal is set, goal is fixed at 3.
		 */
		public void assignGoal() {
			super.assignGoal();
			goal = 3;
		}
	}
	
	/**
	 * Make x sheep blow their horns at the same time.
	 */
	public class PartyHornsChallenge extends Challenge {

		public PartyHornsChallenge() {
			super(87,
					R.string.T_CHALLENGE_NAME_64, R.string.T_CHALLENGE_DESC_64,
					"sign_challenge_party_horns.png", 1);
		}
		
		public boolean isAvailable() {
			// Offered only while shop item 50 is available.
			return (ItemContainer.getInstance().getItemById(50).isAvailable());
		}
		
		/**
		 * The draw 1..3 is capped at the herd size, and target and goal receive the same value;
		 * with no sheep the result is 0.
		 */
		public void assignGoal() {
			super.assignGoal();
			target = goal = Math.min(census.getSheepCount(), Math.max(1, game.random.nextInt(3)+1));
		}
	}
	
	public class HoneyHarvestChallenge extends Challenge {

		public HoneyHarvestChallenge() {
			super(88,
					R.string.T_CHALLENGE_NAME_65, R.string.T_CHALLENGE_DESC_65,
					"sign_challenge_honey_harvest.png", 3);
		}
		
		public boolean isAvailable() {
			// Shares the shop item 50 condition with PartyHornsChallenge.
			return (ItemContainer.getInstance().getItemById(50).isAvailable());
		}
	}
	
	public class Photo24Challenge extends Challenge {

		public Photo24Challenge() {
			super(89,
					R.string.T_CHALLENGE_PHOTO_NAME_24, R.string.T_CHALLENGE_PHOTO_DESC_24,
					"sign_challenge_camera.png", 3);
		}
		
		/**
		 * Checks only that the camera is unlocked, not that it is ready, and has no assignGoal
		 * override, so sign 33 is not unlocked when its goal is assigned.
		 */
		public boolean isAvailable() {
			return (ItemContainer.getInstance().getItemById(48).isAvailable() 
					&& game.screenshotCamera.isUnlocked());
		}
	}
	
	public class Photo25Challenge extends Challenge {

		public Photo25Challenge() {
			super(90,
					R.string.T_CHALLENGE_PHOTO_NAME_25, R.string.T_CHALLENGE_PHOTO_DESC_25,
					"sign_challenge_camera.png", 3);
		}
		
		public boolean isAvailable() {
			// Same camera check as Photo24Challenge, gated by shop item 46.
			return (ItemContainer.getInstance().getItemById(46).isAvailable() 
					&& game.screenshotCamera.isUnlocked());
		}
	}
	
	public class Photo26Challenge extends Challenge {

		public Photo26Challenge() {
			super(91,
					R.string.T_CHALLENGE_PHOTO_NAME_26, R.string.T_CHALLENGE_PHOTO_DESC_26,
					"sign_challenge_camera.png", 3);
		}
		
		public boolean isAvailable() {
			// Same camera check as Photo24Challenge, limited to scenario 15.
			return (game.getScenario() == 15
					&& game.screenshotCamera.isUnlocked());
		}
	}
}
