/*
 * Shows one slot per profile across the screen, each with its number, a start caption and a delete
 * button. A single touch id says which slot, delete button or Back is pressed. Lifting the finger
 * acts on it: a slot fades to a LoadingScreen for that pasture, a delete button pushes a
 * DeleteGameScreen, and Back goes back to the main menu. The shared MenuBackground is moved under
 * this scene each time it enters, and updateSlots runs again then, so a slot reflects a deletion
 * made in the popup.
 */
package com.hg.cloudsandsheep.menu;

import android.content.Context;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition.CCTransitionFade;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

/**
 * Chooses one of the Constants.PROFILE_COUNT pastures (save slots). A slot with a save shows its
 * number and a delete button; an empty one invites to start. Choosing a slot loads its pasture
 * (a new one when empty); Back returns to the main menu.
 */
public class ProfileScene extends CCScene implements CCTargetedTouchDelegate {

	/**
	 * Compared with dx² + dy², so no square root is needed: a press that drifts more than 30
	 * points is dropped.
	 */
	private static final float TOUCH_TAP_LIMIT = 30f * 30f;
	/**
	 * Lets scale stop a press or release animation that is still running before it starts the
	 * next, so the two do not fight over the scale.
	 */
	private static final int TAG_SCALE = 43;

	/**
	 * The slots' centres sit at this share of the screen height.
	 */
	private static final float SLOT_Y = 0.55f;
	/**
	 * Centre of the Back button, this far in from the left and bottom edges.
	 */
	private static final float BUTTON_PADDING = 27.5f;

	/** Touch ids: the slots are 0 .. PROFILE_COUNT-1, then the delete buttons, then Back. */
	private static final int TOUCH_UNDEFINED = -1;

	private MainGroup mMain;
	private Constants mConstants;
	private MenuGraphics mFrameSupply;
	private MenuBackground mBackground;

	private CCSprite[] mSlots;
	private LabelTTF[] mSlotNumbers;
	private LabelTTF[] mSlotTexts;
	private CCSprite[] mDeleteButtons;
	private CCSprite mButtonBack;

	/**
	 * Holds the id of the pressed item while a press is held, in the numbering given by
	 * getTouchable.
	 */
	private int mTouchState = TOUCH_UNDEFINED;
	private CGPoint mTouchStart = new CGPoint();
	/**
	 * Set once a scene change is queued; it turns away new touches and a second goBack.
	 */
	private boolean mIsLeaving = false;

	public static ProfileScene create(MainGroup main, Constants constants, MenuGraphics frameSupply,
			MenuBackground background) {
		// The fields are set before init, which reads mFrameSupply and mConstants and, through
		// updateSlots, mMain.
		ProfileScene result = new ProfileScene();
		result.mMain = main;
		result.mConstants = constants;
		result.mFrameSupply = frameSupply;
		result.mBackground = background;
		result.init();
		return result;
	}

	@Override
	public void init() {
		super.init();
		CGSize winSize = CCDirector.sharedDirector().winSize();
		int count = Constants.PROFILE_COUNT;
		mSlots = new CCSprite[count];
		mSlotNumbers = new LabelTTF[count];
		mSlotTexts = new LabelTTF[count];
		mDeleteButtons = new CCSprite[count];
		ccColor3B black = new ccColor3B(0, 0, 0);

		for (int i = 0; i < count; i++) {
			// Starts with the empty frame; updateSlots puts in the right one at the end of init.
			CCSprite slot = CCSprite.spriteWithSpriteFrame(mFrameSupply.getProfileSlot(false));
			slot.setAnchorPoint(0.5f, 0.5f);
			// The slots split the width evenly: with three slots on a 480-wide screen, the centres
			// are 80, 240 and 400.
			slot.setPosition((i + 0.5f) * winSize.width / count, SLOT_Y * winSize.height);
			addChild(slot, 10);
			mSlots[i] = slot;

			CGSize size = slot.contentSize();
			LabelTTF number = LabelTTF.labelWithString(Integer.toString(i + 1), mConstants.fontMainMenuSign, 48, black);
			number.setAnchorPoint(0.5f, 0.5f);
			number.setPosition(0.5f * size.width, 0.6f * size.height);
			number.setColor(255, 251, 190);
			slot.addChild(number, 1);
			mSlotNumbers[i] = number;

			LabelTTF text = LabelTTF.labelRect(ResHandler.getString(R.string.T_MENU_START), size.width, 30f,
					android.graphics.Paint.Align.CENTER, mConstants.fontRegular, 20, black);
			text.setAnchorPoint(0.5f, 0.5f);
			text.setPosition(0.5f * size.width, 0.2f * size.height);
			slot.addChild(text, 1);
			mSlotTexts[i] = text;

			CCSprite delete = CCSprite.spriteWithSpriteFrame(mFrameSupply.getProfileButtonDelete());
			delete.setAnchorPoint(0.5f, 0.5f);
			// Centred on the slot's top-right corner, so the button overlaps the slot; this is why
			// ccTouchBegan tests it before the slot.
			delete.setPosition(size.width, size.height);
			slot.addChild(delete, 2);
			mDeleteButtons[i] = delete;
		}

		mButtonBack = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuButtonBack());
		mButtonBack.setAnchorPoint(0.5f, 0.5f);
		mButtonBack.setPosition(BUTTON_PADDING, BUTTON_PADDING);
		addChild(mButtonBack, 100);

		// Sets each slot's frame, its caption and its delete button from the saves on disk.
		updateSlots();
	}

	/** Shows for each slot whether it holds a save. */
	private void updateSlots() {
		for (int i = 0; i < mSlots.length; i++) {
			boolean used = mMain.savegameExists(i);
			mSlots[i].setDisplayFrame(mFrameSupply.getProfileSlot(used));
			mSlotTexts[i].setVisible(!used);
			mDeleteButtons[i].setVisible(used);
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Runs again on each entry, so a slot emptied by the delete popup shows as empty once that
		// popup is popped.
		updateSlots();
		// The menu background is shared: it follows the scene on stage.
		if (mBackground.parent() != this) {
			// Detaches the background from the scene that showed it last without cleaning it up,
			// so its update schedule and music are not stopped; at z -1 it is drawn under the
			// slots.
			mBackground.removeFromParentAndCleanup(false);
			addChild(mBackground, -1);
		}
		// Priority 0 with swallowing: a touch that ccTouchBegan claims is not passed on to other
		// delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	/**
	 * Maps a touch id to its sprite: with three slots, ids 0 to 2 are the slots, 3 to 5 the delete
	 * buttons and 6 is Back.
	 */
	private CCSprite getTouchable(int id) {
		int count = mSlots.length;
		if (id < count) {
			return mSlots[id];
		} else if (id < 2 * count) {
			return mDeleteButtons[id - count];
		}
		return mButtonBack;
	}

	private boolean onPress(CCSprite sprite, CGPoint touchPoint) {
		CGPoint p = sprite.convertToNodeSpace(touchPoint);
		CGSize size = sprite.contentSize();
		return 0f <= p.x && p.x <= size.width && 0f <= p.y && p.y <= size.height;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// Only one press at a time, and none after a scene change is queued; returning false
		// leaves the touch to other delegates.
		if (mTouchState != TOUCH_UNDEFINED || mIsLeaving) {
			return false;
		}
		CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		mTouchStart.set(touchPoint);
		// The delete buttons lie on their slots, so they are tested first; Back is last.
		int count = mSlots.length;
		// Puts the delete buttons before the slots they overlap; with three slots the order is 3,
		// 4, 5, 0, 1, 2, 6.
		int[] order = new int[2 * count + 1];
		for (int i = 0; i < count; i++) {
			order[i] = count + i;
			order[count + i] = i;
		}
		order[2 * count] = 2 * count;
		for (int id : order) {
			CCSprite sprite = getTouchable(id);
			// Hidden sprites are skipped, so the delete button of an empty slot cannot be pressed.
			if (sprite.visible() && onPress(sprite, touchPoint)) {
				mTouchState = id;
				scale(sprite, 1.1f);
				HapticLayer.getInstance().playDefaultButton();
				return true;
			}
		}
		return false;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		if (mTouchState != TOUCH_UNDEFINED) {
			CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(touch.locationInView());
			float dx = touchPoint.x - mTouchStart.x;
			float dy = touchPoint.y - mTouchStart.y;
			// Moving too far turns the press into no press: the item shrinks back and nothing
			// happens when the finger lifts.
			if (dx * dx + dy * dy > TOUCH_TAP_LIMIT) {
				scale(getTouchable(mTouchState), 1f);
				mTouchState = TOUCH_UNDEFINED;
			}
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (mTouchState == TOUCH_UNDEFINED) {
			return;
		}
		int id = mTouchState;
		// The state is cleared before the action runs, so the scene change or popup does not start
		// with a press still held.
		mTouchState = TOUCH_UNDEFINED;
		scale(getTouchable(id), 1f);
		HapticLayer.getInstance().playDefaultButton();

		int count = mSlots.length;
		// The same id ranges as getTouchable choose between start, delete and back.
		if (id < count) {
			startSlot(id);
		} else if (id < 2 * count) {
			askDelete(id - count);
		} else {
			goBack();
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		if (mTouchState != TOUCH_UNDEFINED) {
			scale(getTouchable(mTouchState), 1f);
			mTouchState = TOUCH_UNDEFINED;
		}
	}

	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
	}

	private void startSlot(final int slot) {
		// Marked before the change is queued, so touches that come in before the scene is replaced
		// are turned away.
		mIsLeaving = true;
		mBackground.fadeOutLoop();
		// The scene is built and the stage switched on the GL thread, through the view's event
		// queue.
		CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				CCTransitionFade scene = CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 0.5f,
						LoadingScreen.createWithTargetSlot(slot, mMain, mConstants), new ccColor3B(255, 255, 255));
				CCDirector.sharedDirector().replaceScene(scene);
			}
		});
	}

	/**
	 * Asks once; asks twice when stars were bought for that pasture, since they go with it.
	 */
	private void askDelete(int slot) {
		// Reads the per-slot preference named "TutorialValue" plus the slot number; a missing
		// value counts as 0, which asks only once.
		int boughtStars = mMain.getPreferences(Context.MODE_PRIVATE).getInt("TutorialValue" + slot, 0);
		int question = (boughtStars != 0) ? DeleteGameScreen.QUESTION_ASK_BOTH : DeleteGameScreen.QUESTION_ASK_ONE;
		// Pushed over this scene as its parent scene, so the profiles stay drawn, dimmed, below
		// the popup.
		DeleteGameScreen screen = new DeleteGameScreen(mMain, this, mFrameSupply, mConstants,
				ResHandler.getString(R.string.T_MENU_DELETE_QUESTION), mMain, slot, question);
		screen.init();
		CCDirector.sharedDirector().pushScene(screen);
	}

	private void goBack() {
		if (mIsLeaving) {
			return;
		}
		mIsLeaving = true;
		CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				// TransitionPopScene takes this scene's place and pops the director's stack when
				// it is done, so the main menu below is shown again and is not stacked twice.
				CCDirector.sharedDirector().replaceScene(
						MenuTransitions.TransitionPopScene.createWithScene(mMain.getMenuScene(), 0.5f));
			}
		});
	}

	/**
	 * Runs over 0.1 s; 1.1 shows a press and 1 restores the normal size.
	 */
	private void scale(CCSprite sprite, float scale) {
		sprite.stopActionByTag(TAG_SCALE);
		CCScaleTo action = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, scale);
		action.setTag(TAG_SCALE);
		sprite.runAction(action);
	}
}
