/*
 * Holds only shared constants, which are analytics page and event names, parameter and value
 * strings, login identifiers and in-app product IDs, all referenced from elsewhere by name. Two
 * string arrays list item and challenge type names in a fixed order. Nothing here runs: there are
 * no methods, and every field is a constant whose value is set in place.
 */
package com.hg.cloudsandsheep.analytics;

/**
 * Fields in an interface are implicitly public static final. Each String here with a literal
 * initializer is a compile-time constant, which Java copies into the classes that use it. Changing
 * a value therefore takes effect only in classes that are recompiled.
 */
public interface IAnalytics {
	
	// analytics session key
	public static final String SESSION_NAME = "YOUR_ANALYTICS_SESSION_KEY";
	
	public static final String PAYLOAD_X_BUTTON = "Clouds & Sheep X";
	
	public static final String PAGE_LEVEL = "Level";

	/**
	 * The success page uses three slash-separated segments. The failure pages below put the reason
	 * after "iap/response_fail_" in a single second segment, so a prefix of "iap/response/"
	 * matches only this success page.
	 */
	public static final String PAGE_IAP_RESPONSE_OK = "iap/response/ok";
	
	public static final String PAGE_IAP_RESPONSE_FAIL_BILLING_UNAVAILABLE = "iap/response_fail_billing_unavailable";
	public static final String PAGE_IAP_RESPONSE_FAIL_DEVELOPER_ERROR = "iap/response_fail_developer_error";
	public static final String PAGE_IAP_RESPONSE_FAIL_ERROR = "iap/response_fail_error";
	public static final String PAGE_IAP_RESPONSE_FAIL_ITEM_UNAVAILABLE = "iap/response_fail_item_unavailable";
	public static final String PAGE_IAP_RESPONSE_FAIL_SERVICE_UNAVAILABLE = "iap/response_fail_service_unavailable";
	public static final String PAGE_IAP_RESPONSE_FAIL_USER_CANCELED = "iap/response_fail_user_canceled";
	
	/**
	 * Each purchase state change gets its own page under the shared "iap/statechanged/" prefix.
	 */
	public static final String PAGE_IAP_STATE_CHANGED_CANCELED = "iap/statechanged/canceled";
	public static final String PAGE_IAP_STATE_CHANGED_PURCHASED = "iap/statechanged/purchased";
	public static final String PAGE_IAP_STATE_CHANGED_REFUNDED = "iap/statechanged/refunded";
	
	/**
	 * Every scenario page shares the "choose_scenario/" prefix followed by a lowercase scenario
	 * name. Keeping that prefix for new scenarios lets them all be grouped by it.
	 */
	public static final String SCENARIO_DEFAULT = "choose_scenario/default";
	public static final String SCENARIO_WINTER = "choose_scenario/winter";
	public static final String SCENARIO_FIELD = "choose_scenario/field";
	public static final String SCENARIO_ROCK = "choose_scenario/rock";
	public static final String SCENARIO_VULCANO = "choose_scenario/vulcano";
	public static final String SCENARIO_CASTLE = "choose_scenario/castle";
	public static final String SCENARIO_NATIVE_AMERICAN = "choose_scenario/native_american";
	public static final String SCENARIO_MOUNTAINS = "choose_scenario/mountains";
	public static final String SCENARIO_JUNGLE = "choose_scenario/jungle";
	public static final String SCENARIO_WOOD = "choose_scenario/wood";
	public static final String SCENARIO_VALENTINE = "choose_scenario/valentine";
	public static final String SCENARIO_SOCCER_EM2012 = "choose_scenario/soccer_em2012";
	public static final String SCENARIO_GOOGLE_PLAY = "choose_scenario/google_play";
	public static final String SCENARIO_FARM = "choose_scenario/farm";
	public static final String SCENARIO_HALLOWEEN = "choose_scenario/halloween";
	public static final String SCENARIO_PLAINS = "choose_scenario/plains";
	
	/**
	 * Entries are stored in array order, so any lookup by position depends on it: inserting a name
	 * shifts the index of every later one. The trailing comma adds no element. Most names use
	 * underscores, but a few near the end contain spaces and are kept exactly as written.
	 */
	public static final String[] EVENT_ITEM_LIST = {
		"APPLES",
		"APPLE_TREE",
		"BALL",
		"BALLOONS",
		"BASKET",
		"BEAR_TRAP",
		"BOWLING",
		"BRANDING_IRON",
		"CAKE",
		"CAMPFIRE",
		"COFFEE",
		"COOL_DRINK",
		"FLOWER_SEEDS",
		"GRAMOPHONE",
		"GRASS_SEEDS",
		"INJECTION",
		"LIGHTNING_ROD",
		"LOVE_PERFUME",
		"NEW_SHEEP",
		"PADDLING_POOL",
		"PEAR_TREE",
		"PESTICIDE",
		"RASPBERRY_BUSH",
		"RING_OF_FIRE",
		"STRAWBERRY",
		"SUNSHADE",
		"TRADE_SHEEP",
		"TRAMPOLINE",
		"WATERING_CAN",
		"WATER_PUMP",
		"LOVE_BALLOONS",
		"ROSE_BOUQUET",
		"SCISSORS",
		"INSTANT_HEAL",
		"TOYSHEEP",
		"BALL_SOCCER",
		"BALL_HALLOWEEN",
		"BROOM",
		"CANDY",
		"PUMPKIN",
		"HYPNOSIS_GOGGLES",
		"SLED",
		"TORNADO",
		"HOTWATER_BOTTLE",
		"STAR_TREE",
		"ICE_CUBES",
		"SURPRISE CAKE",
		"BEEHIVE",
		"FIREWORKS",
		"SLOT MACHINE",
		"PARTY HORN",
	};
	
	/**
	 * Index 0 is TYPE_UNDEFINED, so the first real challenge type sits at index 1. As with the
	 * item list, new names appended at the end leave existing indices unchanged.
	 */
	public static final String[] EVENT_CHALLENGE_LIST = {
		"TYPE_UNDEFINED",
		"TYPE_THROW",
		"TYPE_GRASS",
		"TYPE_NEW_SHEEP",
		"TYPE_LARGE_PUDDLES",
		"TYPE_BLACK_SHEEP",
		"TYPE_AGGRO_SHEEP",
		"TYPE_CHAIN_LIGHTNING",
		"TYPE_ROLLING_THUNDER",
		"TYPE_FLOWER_POWER",
		"TYPE_PARTY",
		"TYPE_MUSHROOMS",
		"TYPE_WET_SHEEP",
		"TYPE_REMOVE_THUNDERCLOUDS",
		"TYPE_HAPPYPOINTS",
		"TYPE_DRY_SHEEP",
		"TYPE_CATCH_LAMB",
		"TYPE_RAIN_CLOUDS",
		"TYPE_THUNDERCLOUDS",
		"TYPE_ELECTRIC_DREAMS",
		"TYPE_HAPPY_SHEEP",
		"TYPE_WET_DREAMS",
		"TYPE_SHEEP_DANCE",
		"TYPE_APPLES",
		"TYPE_SHADOW_SHEEP",
		"TYPE_SHEEP_IMPACT",
		"TYPE_ROCK",
		"TYPE_NAMES",
		"TYPE_ROLL",
		"TYPE_RING",
		"TYPE_TRAMPOLINE",
		"TYPE_AIR",
		"TYPE_SHEEP_COLLISION",
		"TYPE_INJECTION",
		"TYPE_PHOTO_COUNT_SHEEP",
		"TYPE_PHOTO_SILENCE",
		"TYPE_PHOTO_HAPPY_SHEEP",
		"TYPE_PHOTO_ANGRY_SHEEP",
		"TYPE_PHOTO_FLYING_SHEEP",
		"TYPE_PHOTO_SLEEPING_SHEEP",
		"TYPE_PHOTO_ROLLING_SHEEP",
		"TYPE_PHOTO_EATING_SHEEP",
		"TYPE_PHOTO_WET_SHEEP",
		"TYPE_PHOTO_POISONED_SHEEP",
		"TYPE_PHOTO_CHEESE",
		"TYPE_PHOTO_LOVE",
		"TYPE_PHOTO_BABY_SHEEP",
		"TYPE_PHOTO_DANCING_SHEEP",
		"TYPE_PHOTO_BLACK_WHITE",
		"TYPE_PHOTO_LIGHTNING",
		"TYPE_PHOTO_NAME",
		"TYPE_PHOTO_BIRTHDAYPARTY",
		"TYPE_PHOTO_TOMBSTONE",
		"TYPE_SHEAR_SHEEP",
		"TYPE_RESURRECT_SHEEP",
		"TYPE_TRADE_SHEEP",
		"TYPE_TOYSHEEP",
		"TYPE_PERFUME",
		"TYPE_MORNING_COFFEE",
		"TYPE_LIGHTNING_ROD",
		"TYPE_DREAMPASS",
		"TYPE_BATHING_FUN",
		"TYPE_GOAL_SHEEP",
		"TYPE_GOAL_BALL",
		"TYPE_GOAL_SHEEPSHOT",
		"TYPE_JACK_O_LANTERN",
		"TYPE_SCAREDY_BATS",
		"TYPE_STAR_BAT",
		"TYPE_TRICK_OR_TREAT",
		"TYPE_WARM_SHEEP",
		"TYPE_WITCHES",
		"TYPE_CAMPFIRE",
		"TYPE_PHOTO_WITCH",
		"TYPE_PHOTO_BATS",
		"TYPE_PHOTO_STAR_BAT",
		"TYPE_SLED",
		"TYPE_PHOTO_SLED",
		"TYPE_TREE_STARS",
		"TYPE_TORNADO",
		"TYPE_COOL_SHEEP",
		"TYPE_LUCKY_7",
		"TYPE_LIGHTNING_ROCKET",
		"TYPE_EXPLODED_CLOUD",
		"TYPE_JACKPOT",
		"TYPE_SURPRISED_SHEEP",
		"TYPE_SNOWLESS_TREES",
		"TYPE_BIPLANE_STARS",
		"TYPE_PARTY_HORNS",
		"TYPE_HONEY_HARVEST",
		"TYPE_PHOTO_FIREWORKS",
		"TYPE_PHOTO_SURPRISE",
		"TYPE_PHOTO_FLYING_GREETINGS",
	};
	
	// MEASUREMENT EVENTS
	public static final String EVENT_DB_ERROR 							= "EVENT_DATABASE_ERROR";
	/**
	 * The constant name and its string value do not always match. For example, EVENT_IAP_SUCCESS
	 * holds "EVENT_BUY_SUCCESS", so when searching recorded data, use the value, not the field
	 * name.
	 */
	public static final String EVENT_INFO_SCREEN 						= "EVENT_INFO_SCREEN";
	public static final String EVENT_INFO_DEVICE						= "EVENT_INFO_DEVICE";
	public static final String EVENT_USED_PROFILES						= "EVENT_USED_PROFILES";
	public static final String EVENT_IAP 								= "EVENT_IAP";
	public static final String EVENT_IAP_REMOVEADS_SOURCE				= "EVENT_IAP_REMOVEADS_SOURCE";
	public static final String EVENT_IAP_ITEMS_PURCHASED				= "EVENT_IAP_ITEMS_PURCHASED";
	public static final String EVENT_IAP_REPLY							= "EVENT_IAP_REPLY";
	public static final String EVENT_IAP_SUCCESS 						= "EVENT_BUY_SUCCESS";
	public static final String EVENT_IAP_FAIL 							= "EVENT_BUY_FAIL";
	public static final String EVENT_IAP_REFUNDED 						= "EVENT_BUY_REFUNDED";
	public static final String EVENT_LEVEL_LAUNCH 						= "EVENT_LEVEL_LAUNCH";
	public static final String EVENT_LEVEL_QUIT							= "EVENT_LEVEL_QUIT";
	public static final String EVENT_EARNED_STARS						= "EVENT_EARNED_STARS";
	public static final String EVENT_ITEM_USED 							= "EVENT_ITEM_USED";
	public static final String EVENT_SCENARIO_CHOOSE					= "EVENT_SCENARIO_CHOOSE";
	public static final String EVENT_CHALLENGE_SOLVED					= "EVENT_CHALLENGE_SOLVED";
	public static final String EVENT_CHALLENGE_SKIPPED					= "EVENT_CHALLENGE_SKIPPED";
	public static final String EVENT_RESURRECTION 						= "EVENT_RESURRECTION";
	/**
	 * Logged together with the PARAM_SOUND_STATE key and one of the VALUE_SOUND_ strings.
	 */
	public static final String EVENT_SOUND_STATUS_AT_LEVELSTART			= "EVENT_SOUND_STATUS_AT_LEVELSTART";
	public static final String EVENT_SHEEP_AT_LEVELEND					= "EVENT_SHEEP_AT_LEVELEND";
	public static final String EVENT_HAPPYSTARS_LEVELEND				= "EVENT_HAPPYSTARS_LEVELEND";
	public static final String EVENT_SPONSORPAYPOINTS					= "EVENT_SPONSORPAY_EARNED";
	public static final String EVENT_FACEBOOK							= "EVENT_FACEBOOK";
	public static final String EVENT_FACEBOOK_LOGIN						= "EVENT_FACEBOOK_LOGIN";
	public static final String EVENT_FACEBOOK_LOGIN_USER_CHOICE			= "EVENT_FACEBOOK_LOGIN_USER_CHOICE";
	public static final String EVENT_GOOGLEPLUS							= "EVENT_GOOGLEPLUS";
	public static final String EVENT_GOOGLEPLUS_LOGIN					= "EVENT_GOOGLEPLUS";
	public static final String EVENT_SCREENSHOT							= "EVENT_SCREENSHOT";
	
	// MEASUREMENT PARAMETER
	public static final String PARAM_SOUND_STATE						= "SOUND_STATE_ON_LEVEL_START";
	
	// MEASUREMENT VALUES
	public static final String VALUE_SOUND_OFF_BY_GAME					= "Sound_Off_By_Game";
	/**
	 * With Sound_Off_By_Game above, these give four distinct values: sound on, or off by the game,
	 * the device, or both.
	 */
	public static final String VALUE_SOUND_OFF_BY_DEVICE				= "Sound_Off_By_Device";
	public static final String VALUE_SOUND_OFF_BY_BOTH					= "Sound_Off_By_Both";
	public static final String VALUE_SOUND_ON							= "Sound_On";
	/**
	 * These three are parameter keys, not values, even though they sit in the values group.
	 */
	public static final String PARAM_FACEBOOK_SHARED					= "SHARED";
	public static final String PARAM_FACEBOOK_CHALLENGE					= "SHARED_CHALLENGE";
	public static final String PARAM_LOGIN_TYPE							= "LOGIN_TYPE";
	
	// FACEBOOK
	public static final String FACEBOOK_SESSION_NAME					= "YOUR_FACEBOOK_APP_ID";
	public static final String FACEBOOK_APP_SECRET						= "YOUR_FACEBOOK_APP_SECRET";
	
	// IAP PRODUCT IDS
	public static final String IAP_HAPPYSTARS_200						= "200_happy_stars";
	/**
	 * Each value begins with the star amount named in its constant. The _M constants below instead
	 * start with "m_", remove_ads carries no amount, and the two families use different amounts.
	 */
	public static final String IAP_HAPPYSTARS_450						= "450_happy_stars";
	public static final String IAP_HAPPYSTARS_1000						= "1000_happy_stars";
	public static final String IAP_HAPPYSTARS_2500 						= "2500_happy_stars";
	public static final String IAP_HAPPYSTARS_7500 						= "7500_happy_stars";
	public static final String IAP_HAPPYSTARS_20000						= "20000_happy_stars";
	public static final String IAP_HAPPYSTARS_50000						= "50000_happy_stars";
	public static final String IAP_REMOVE_ADS							= "remove_ads";
	public static final String IAP_HAPPYSTARS_500_M						= "m_500_happy_stars";
	public static final String IAP_HAPPYSTARS_1000_M					= "m_1000_happy_stars";
	public static final String IAP_HAPPYSTARS_2000_M					= "m_2000_happy_stars";
	public static final String IAP_HAPPYSTARS_5000_M					= "m_5000_happy_stars";
	public static final String IAP_HAPPYSTARS_10000_M					= "m_10000_happy_stars";
	public static final String IAP_HAPPYSTARS_15000_M					= "m_15000_happy_stars";
}
