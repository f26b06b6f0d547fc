/*
 * Holds the shared integer ids for sheep animations and item animations, the bits of a body-part
 * mask, and the animation priority levels, all as interface constants that implementing classes
 * can use without qualifying them. Animation ids and item animation ids come from one number
 * space: each value from 1 to 118 is used exactly once, except 5 and 104, which no constant here
 * takes. A new id must therefore avoid every value listed here, not just those in its own group.
 */
package com.hg.cloudsandsheep.objects;

/**
 * Fields declared in an interface are implicitly public, static and final, so the static final
 * modifiers below add nothing.
 */
public interface ISheepConstants {
	
	static final int ID_ANIMATION_WALKING 					= 3;
	
	static final int ID_ANIMATION_WALKING_BLINKING = 4;
	
	/**
	 * Ids are not ordered by value in this file: 84, 85 and 86 sit together here while 83 appears
	 * much further down, so search by value before adding a new id.
	 */
	static final int ID_ANIMATION_TRIGGERED_LIGHTNING_ANGRY = 86;
	
	static final int ID_ANIMATION_CHARGE_ANGRY = 84;
	static final int ID_ANIMATION_CHARGE_HAPPY = 85;
	
	static final int ID_ANIMATION_ANGRY_STANDING_HEAD = 30;
	
	static final int ID_ANIMATION_ANGRY_BLINKING 			= 32;
	
	static final int ID_ANIMATION_OVERHEATED 					= 80;
	
	static final int ID_ANIMATION_SHIVERING 					= 82;
	
	static final int ID_ANIMATION_IDLE_THIRSTY				= 47;
	
	static final int ID_ANIMATION_WALKING_OVERHEATED 	= 81;
	
	static final int ID_ANIMATION_LOVING 							= 78;
	
	/** simple heads: eyes closed */
	static final int ID_ANIMATION_IDLE_BLINKING_TIRED	= 50;
	
	//******************************************
	//objects                                  *
	//******************************************
	
	static final int ID_ITEMANIM_INJECTION_ANGRY = 87;
	/**
	 * Item animation ids such as 87 and 88 sit among the sheep animation ids in the same range, so
	 * the number alone does not tell which kind an id is; only the constant name does.
	 */
	static final int ID_ITEMANIM_INJECTION_HAPPY = 88;
	
	static final int ID_ANIMATION_IDLE_WALKING_LOVING = 6;
	
	static final int ID_ITEMANIM_COFFEE = 90;
	
	
	/** cold feeling (sneeze) */
	static final int ID_ANIMATION_IDLE_SNEEZE 				= 54;
	/** cold feeling (sneeze) */
	static final int ID_ANIMATION_IDLE_SNEEZE_DRENCHED 				= 66;
	
	static final int ID_ANIMATION_IDLE_TIRED 					= 48;
	
	/** poisoned */
	static final int ID_ANIMATION_POISONED 						= 72;
	
	static final int ID_ANIMATION_ACTION_ROLL 				= 11;
	
	static final int ID_ANIMATION_HUNGRY 							= 74;
	
	static final int ID_ANIMATION_ACTION_DYING_DRENCHED 						= 68;
	
	/**
	 * Drenched ids are at no fixed offset from their dry ids: flying 9 pairs with 59, landing 10
	 * with 61 and going to sleep 23 with 67. Code that maps one to the other has to name each pair
	 * and cannot add a constant.
	 */
	static final int ID_ANIMATION_ACTION_FLYING 									= 9;
	
	static final int ID_ANIMATION_IDLE_LOOKING_LEFT 			= 39;
	
	static final int ID_ANIMATION_ACTION_DYING 									= 25;
	
	/** sheep gets a balloon */
	static final int ID_ITEMANIM_BALLOON 										= 91;
	
	/** simple eyes: angry */
	static final int ID_ANIMATION_IDLE_MAEH_ANGRY 						= 35;
	
	static final int ID_ITEMANIM_BALLOON_DRENCHED 						= 92;
	
	/** landing after flying */
	static final int ID_ANIMATION_ACTION_LANDING 							= 10;
	static final int ID_ANIMATION_ACTION_LANDING_DRENCHED 							= 61;
	
	static final int ID_ANIMATION_IDLE_BLINKING = 37;
	
	/** waiting for food. */
	static final int ID_ANIMATION_IDLE_HUNGRY = 46;
	
	/** going to sleep */
	static final int ID_ANIMATION_ACTION_GO_TO_SLEEP 				= 23;
	
	static final int ID_ANIMATION_IDLE_SNIFF 									= 33;
	/** simple eyes: normal */
	static final int ID_ANIMATION_IDLE_MAEH_DEFAULT 			= 34;
	/** simple eyes: happy */
	static final int ID_ANIMATION_IDLE_MAEH_HAPPY 			= 36;
	
	static final int ID_ITEMANIM_BRANDING_IRON_CONFUSED 		= 99;
	
	static final int ID_ANIMATION_IDLE_LOOKING_TIRED 	= 49;
	static final int ID_ANIMATION_ACTION_KISSING_FRONT 					= 19;
	static final int ID_ANIMATION_ACTION_KISSING_FRONT_DRENCHED 					= 69;
	static final int ID_ANIMATION_ACTION_KISSING_BACK								= 20;
	
	static final int ID_ANIMATION_ACTION_KISSING_BACK_DRENCHED 						= 70;
	
	static final int ID_ANIMATION_IDLE_OVERHEATED 				= 51;
	
	static final int ID_ANIMATION_STANDING 										= 1;
	
	static final int ID_ITEMANIM_COOL_DRINK = 89;
	
	static final int ID_ANIMATION_IDLE_LOOKING_CAMERA_HAPPY 	= 44;
	
	static final int ID_ANIMATION_HAPPY_STANDING_HEAD 		= 26;
	
	static final int ID_ITEMANIM_SCISSORS_CONFUSED 		= 100;
	
	static final int ID_ANIMATION_ACTION_SLEEP 						= 24;

	/**Ice Cubes**/
	static final int ID_ITEMANIM_ICE_CUBES = 107;
	static final int ID_ITEMANIM_ICE_CUBES_DRENCHED = 108;
	
	static final int ID_ANIMATION_IDLE_LOOKING_CAMERA_ANGRY 	= 43;
	
	static final int ID_ANIMATION_IDLE_LOOKING_PARANOID 			= 38;
	static final int ID_ANIMATION_STANDING_HUNGRY 						= 2;
	/** sheep enjoying food. */
	static final int ID_ANIMATION_ACTION_CHEWING 							= 21;
	
	/** sheep drinking. */
	static final int ID_ANIMATION_ACTION_DRINKING 							= 22;
	
	static final int ID_ANIMATION_ACTION_HAPPYPOINT_GAIN 			= 55;
	
	static final int ID_ANIMATION_HAPPYPOINT_GAIN_DRENCHED 			= 60;
	
	static final int ID_ITEMANIM_CANDY = 102;
	
	/** grabbed by the player */
	static final int ID_ANIMATION_ACTION_PICKED_UP 				= 8;
	
	static final int ID_ANIMATION_ACTION_ROLL_END_START 					= 12;
	static final int ID_ANIMATION_ACTION_ROLL_END_START_DRENCHED 					= 63;
	
	static final int ID_ANIMATION_ACTION_ROLL_END_MAIN 					= 13;
	static final int ID_ANIMATION_ACTION_ROLL_END_MAIN_DRENCHED 					= 64;
	
	static final int ID_ANIMATION_IDLE_LOOKING_CAMERA 		= 42;
	
	/** grabbed by the player */
	static final int ID_ANIMATION_ACTION_PICKED_UP_DRENCHED 				= 62;
	
	/**
	 * The dancing pairs are numbered dry first: 95 and its drenched 96, then 97 and its drenched
	 * 98.
	 */
	static final int ID_ANIMATION_ACTION_DANCING_DRENCHED1 			= 96;
	static final int ID_ANIMATION_ACTION_DANCING1 			= 95;
	
	static final int ID_ANIMATION_ACTION_DANCING_DRENCHED2 			= 98;
	static final int ID_ANIMATION_ACTION_DANCING2 			= 97;
	
	static final int ID_ANIMATION_ACTION_SNAP_MAIN 										= 15;
	static final int ID_ANIMATION_ACTION_SNAP_MAIN_DRENCHED 										= 71;
	
	static final int ID_ITEMANIM_BROOM = 101;
	
	static final int ID_ANIMATION_ACTION_SNAP_START 							= 14;
	
	/** sheep enjoying food. */
	static final int ID_ANIMATION_ACTION_EATING 									= 18;
	
	static final int ID_ANIMATION_IDLE_LOVING 										= 45;
	
	/** tapped with the finger */
	static final int ID_ANIMATION_ACTION_TAPPED 									= 7;
	
	static final int ID_ANIMATION_ACTION_SNAP_START_DRENCHED 						= 65;
	
	static final int ID_ANIMATION_THIRSTY 							= 76;
	
	/**Hypno**/
	static final int ID_ITEMANIM_HYPNOSIS = 103;
	
	/** going to sleep */
	static final int ID_ANIMATION_ACTION_GO_TO_SLEEP_DRENCHED 				= 67;
	
	static final int ID_ANIMATION_IDLE_LOOKING_RIGHT 			= 40;
	static final int ID_ITEMANIM_HOT_WATER_BOTTLE = 105;
	static final int ID_ITEMANIM_HOT_WATER_BOTTLE_DRENCHED = 106;
	
	static final int ID_ITEMANIM_PARTY_HORN = 117;

	static final int ID_ANIMATION_IDLE_LOOKING_UP 						= 41;

	/**
	 * Jump and its drenched form take the consecutive ids 93 and 94, unlike most dry and drenched
	 * pairs above.
	 */
	static final int ID_ANIMATION_ACTION_JUMP 												= 93;
	static final int ID_ANIMATION_ACTION_JUMP_DRENCHED 												= 94;

	static final int ID_ITEMANIM_SURPRISE_CAKE_JUMP = 118;

	static final int ID_ANIMATION_IDLE_POISONED 							= 53;

	static final int ID_ANIMATION_IDLE_SHIVERING = 52;
	
	static final int ID_ANIMATION_HAPPY_STANDING_BLINKING 	= 28;
	
	static final int ID_ANIMATION_STANDING_DRENCHED_BODY 							= 58;
	
	static final int ID_ANIMATION_HAPPY_WALKING_BLINKING 				= 29;
	
	static final int ID_ANIMATION_HAPPY_WALKING_HEAD = 27;
	
	static final int ID_ANIMATION_WALKING_SHIVERING 				= 83;

	static final int ID_ANIMATION_ACTION_FLYING_DRENCHED 					= 59;
	
	static final int ID_ANIMATION_WALKING_BEE_STUNG 	= 116;
	
	/**
	 * Within the sled block, 109 to 114 run as dry and drenched pairs for start, running and
	 * stopping. Here, and only here, each drenched id is its dry id plus one.
	 */
	static final int ID_ITEMANIM_SLED_START = 109;
	static final int ID_ITEMANIM_SLED_START_DRENCHED = 110;

	/** sliding on a sled */
	static final int ID_ITEMANIM_SLED_RUNNING = 111;
	static final int ID_ITEMANIM_SLED_RUNNING_DRENCHED = 112;

	static final int ID_ANIMATION_WALKING_DRENCHED_BODY 				= 57;

	static final int ID_ANIMATION_WALKING_HUNGRY 	= 75;
	static final int ID_ANIMATION_WALKING_THIRSTY = 77;
	static final int ID_ANIMATION_WALKING_LOVING = 79;
	static final int ID_ANIMATION_WALKING_POISONED = 73;
	
	static final int ID_ANIMATION_ACTION_SLEEP_DRENCHED_BODY = 56;
	
	static final int ID_ITEMANIM_SLED_STOPPING = 113;
	static final int ID_ITEMANIM_SLED_STOPPING_DRENCHED = 114;
	
	/**
	 * A lightning hit uses two consecutive ids, 16 for the first part and 17 for the second.
	 */
	static final int ID_ANIMATION_ACTION_HIT_BY_LIGHTNING_FIRST = 16;
	static final int ID_ANIMATION_ACTION_HIT_BY_LIGHTNING_SECOND = 17;
	
	static final int ID_ANIMATION_BEE_STUNG 				= 115;
	
	static final int ID_ANIMATION_ANGRY_WALKING_HEAD = 31;

	/***********************
	 * MASK FLAG DEFINITIONS
	 ***********************/
	
	/** number of flags */
	final static int FLAG_COUNT = 5;
	
	/**
	 * Each flag is a distinct power of two, so flags combine with bitwise OR into one mask and are
	 * tested with AND; all five together give 31. FLAG_COUNT of 5 matches this count, so 1 << i
	 * for i from 0 to 4 yields each flag in turn.
	 */
	final static int FLAG_BODY = 1;
	final static int FLAG_HEAD = 2;
	final static int FLAG_EYES = 4;
	final static int FLAG_TAIL = 8;
	final static int FLAG_HEADFX = 16;
	
	/********************************************************
	 * Animation priorities                                  *
	 ********************************************************/
	
	final static int PRIO_HIGHEST = 50;
	/**
	 * Priority values step by 10, from PRIO_LOWEST at 10 up to PRIO_HIGHEST at 50, and rise in the
	 * same order as their names, so comparing the numbers orders them.
	 */
	final static int PRIO_HIGH = 40;
	final static int PRIO_DEFAULT = 30;
	final static int PRIO_LOW = 20;
	final static int PRIO_LOWEST = 10;
	
}
