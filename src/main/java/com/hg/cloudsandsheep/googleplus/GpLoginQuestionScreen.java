/*
 * Shows a full-screen prompt over the main menu that asks whether to sign in to Google+ or play as
 * a guest. The constructor takes strings, constants and sprite frames from the menu scene, and
 * init then builds a dimming layer and a centred panel holding the background, the texts and two
 * buttons decorated with sheep. onEnter registers the scene for touches, and the touch callbacks
 * use mTouchState to track which button is armed. Releasing an armed button logs the choice,
 * starts sign-in if login was chosen, and pops the scene. visit draws the menu scene first, so it
 * stays visible behind the prompt.
 */
package com.hg.cloudsandsheep.googleplus;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.menu.MenuGraphics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * A full screen dialog asking the user whether he would like to log into Google+
 * 
 * 
 */
public class GpLoginQuestionScreen extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	// Debug & Build-Related /////////////////////////////////////////////////
	public static final boolean FACEBOOK_FORCE_DIALOG_AUTH = false;
	public static final String FACEBOOK_PERMISSIONS = "publish_stream " +
			", user_photos" +
	"";
	
	/**
	 * Size of mMainNode, the panel that holds all the dialog content; init centres it on screen,
	 * and NODE_WIDTH also fixes the guest button's right edge.
	 */
	private static final float NODE_WIDTH = 304f;
	private static final float NODE_HEIGHT = 150f;

	private static final float POSITION_X_BACKGROUND = 152f;
	private static final float POSITION_Y_BACKGROUND = 65.5f;
	private static final float WIDTH_BLACK_BODY = 100f;

	private static final int FONT_SIZE = 20;
	private static final float WIDTH_QUESTION = 242f;
	private static final float HEIGHT_QUESTION = 25;
	private static final float POSITION_X_QUESTION = 151f;
	private static final float POSITION_Y_QUESTION = 17.0f;
	
	/**
	 * Fixed hit-box size used by onPress in place of the sprites' real size, so the touch area
	 * does not depend on the frame images.
	 */
	private static final float BUTTON_WIDTH = 148f;
	private static final float BUTTON_HEIGHT = 45f;
	
	private static final float POSITION_X_LOGIN = 95f;
	private static final float POSITION_Y_LOGIN = 25f;
	private static final float WIDTH_TEXT_LOGIN = 99f;
	private static final float HEIGHT_TEXT_LOGIN = 35f;
	
	private static final float POSITION_X_GUEST = 74f;
	private static final float POSITION_Y_GUEST = 25f;
	private static final float WIDTH_TEXT_GUEST = 138f;
	private static final float HEIGHT_TEXT_GUEST = 35f;
	
	private static final float POSITION_X_BUTTON_LOGIN = 1.5f;
	private static final float POSITION_X_BUTTON_GUEST = 2f;
	private static final float POSITION_Y_BUTTON = 12f;
	
	/**
	 * Indices into mButtonList, also stored in mTouchState; they must match the order in which the
	 * buttons are added.
	 */
	private static final int BUTTON_LOGIN = 0;
	private static final int BUTTON_GUEST = 1;
	
	
	private String mQuestion;
	private String mHeadline;

	private MenuGraphics mFrameSupply;
	private MainMenuScene mMenuScene;
	private Constants mConstants;
	
	private CCNode mMainNode;
	private CCSprite mBackground;
	
	private CCSprite mButtonLogin;
	private CCSprite mButtonGuest;
	
	// Touch Handling ////////////////////////////////////////////////////////
	protected CGGeometry.CGPoint mTouchStart = new CGGeometry.CGPoint();
	/**
	 * Either the mButtonList index of the button armed by the current touch, or TOUCH_UNDEFINED
	 * when none is armed.
	 */
	protected int mTouchState = TOUCH_UNDEFINED;
	protected ArrayList<CCSprite> mButtonList;
	protected static final int TOUCH_UNDEFINED = -1;

	public GpLoginQuestionScreen(MainMenuScene oldScene, MenuGraphics frameSupply) {

		mMenuScene = oldScene;
		mFrameSupply = frameSupply;

		mQuestion = ResHandler.getString(R.string.T_GOOGLE_QUESTION);
		mHeadline = ResHandler.getString(R.string.T_GOOGLE_LOGIN_TITLE);
		// createText reads the regular font from mConstants, so this must be set before init
		// builds any labels.
		mConstants = mMenuScene.getConstants();
		mButtonList = new ArrayList<CCSprite>();
	}

	@Override
	public void init() {
		super.init();

		// Create black background to dim the menu.
		CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();
		// Black at alpha 124 of 255 half-dims the menu that visit draws underneath; the z order of
		// -100 keeps it behind mMainNode.
		CCLayer.CCLayerColor greyLayer = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
				new CCTypes.ccColor4B(0, 0, 0, 124), winSize.width, winSize.height);
		greyLayer.setAnchorPoint(0, 0);
		addChild(greyLayer, -100);
		
		mMainNode = CCNode.node(CCNode.class);
		mMainNode.setContentSize(NODE_WIDTH, NODE_HEIGHT);
		mMainNode.setAnchorPoint(0.5f, 0.5f);
		// With a centre anchor, the 304x150 panel sits in the middle of the menu scene's screen
		// size, and all child positions below are local to it.
		mMainNode.setPosition(mMenuScene.getScreenSize().width * 0.5f, mMenuScene.getScreenSize().height * 0.5f);	
		
		addChild(mMainNode, 0);
		
		initBackground();
		// Runs after initBackground so the buttons, added later to mMainNode at the same z, are
		// drawn above the background.
		initButtons();
		
	}
	
	private void initButtons() {
				
		initButtonLogin();
		initButtonGuest();
	}




	private void initBackground() {

		CCSpriteFrame background = mFrameSupply.getMenuPopupBackground();
		mBackground = CCSprite.spriteWithSpriteFrame(background);
		mBackground.setAnchorPoint(0.5f, 0.0f);
		mBackground.setPosition(POSITION_X_BACKGROUND, POSITION_Y_BACKGROUND);
		mMainNode.addChild(mBackground);
		
		CCTypes.ccColor3B color = new CCTypes.ccColor3B(255, 244, 100);
		CCTypes.ccColor3B outlineColor = new CCTypes.ccColor3B(0, 0, 0);
		// Both texts are children of the background sprite with a bottom anchor; the headline is
		// the same call moved 25 units up (y 42 versus 17) and drawn in white instead of yellow.
		createText(mQuestion, mBackground, 0, FONT_SIZE, WIDTH_QUESTION, HEIGHT_QUESTION, POSITION_X_QUESTION, POSITION_Y_QUESTION, color, outlineColor);
		color = new CCTypes.ccColor3B(255, 255, 255);
		createText(mHeadline, mBackground, 0, FONT_SIZE, WIDTH_QUESTION, HEIGHT_QUESTION, POSITION_X_QUESTION, POSITION_Y_QUESTION+25, color, outlineColor);
		
	}
	
	private void initButtonLogin() {
		CCSpriteFrame frameLogin = mFrameSupply.getFacebookFrameButtonLogin();
		mButtonLogin = CCSprite.spriteWithSpriteFrame(frameLogin);
		mButtonLogin.setAnchorPoint(0.0f, 0.0f);
		mButtonLogin.setPosition(POSITION_X_BUTTON_LOGIN, POSITION_Y_BUTTON);
		
		// add(index, element) needs index <= size, so the login button must be added before the
		// guest button; afterwards index 0 is login and index 1 is guest.
		mButtonList.add(BUTTON_LOGIN, mButtonLogin);
		mMainNode.addChild(mButtonLogin);
		
		String textLogin = ResHandler.getString(R.string.T_GOOGLE_LOGIN);
		CCTypes.ccColor3B color = new CCTypes.ccColor3B(255, 255, 255);
		CCTypes.ccColor3B outlineColor = new CCTypes.ccColor3B(150, 134, 88);
		createText(textLogin, mButtonLogin, 0.5f, FONT_SIZE, WIDTH_TEXT_LOGIN, HEIGHT_TEXT_LOGIN, POSITION_X_LOGIN, POSITION_Y_LOGIN, color, outlineColor);
		
		initBlackSheep();
	}
	
	private void initButtonGuest() {
		
		CCSpriteFrame frameGuest = mFrameSupply.getFacebookFramePlayAsGuestBackground();		
		mButtonGuest = CCSprite.spriteWithSpriteFrame(frameGuest);
		// A bottom-right anchor at x = 304 + 2 aligns the guest button's right edge with the
		// panel's right side. The hit box then spans x 158 to 306 and y 12 to 57.
		mButtonGuest.setAnchorPoint(1.0f, 0.0f);
		mButtonGuest.setPosition(NODE_WIDTH + POSITION_X_BUTTON_GUEST, POSITION_Y_BUTTON);
		
		mButtonList.add(BUTTON_GUEST, mButtonGuest);
		mMainNode.addChild(mButtonGuest);	
		
		String textGuest = ResHandler.getString(R.string.T_FB_GUEST);	
		CCTypes.ccColor3B color = new CCTypes.ccColor3B(255, 255, 255);
		CCTypes.ccColor3B outlineColor = new CCTypes.ccColor3B(64, 64, 64);
		createText(textGuest, mButtonGuest, 0.5f, FONT_SIZE, WIDTH_TEXT_GUEST, HEIGHT_TEXT_GUEST, POSITION_X_GUEST, POSITION_Y_GUEST, color, outlineColor);
		
		initWhiteSheep();
	}
	
	private void initBlackSheep() {
		// Add sheep
		CCSpriteFrame bodyFrame = mFrameSupply.getFacebookFrameSheepBlackBody();
		CCSprite body = CCSprite.spriteWithSpriteFrame(bodyFrame);
		// Scale -1 mirrors the body horizontally. It sits at x = 57 + 100 * 0.5 = 107 in the login
		// button's space, and the y of 16 is the 12-unit button offset plus 4.
		body.setScaleX(-1);
		body.setAnchorPoint(0.5f, 0.0f);
		body.setPosition(57 + WIDTH_BLACK_BODY*0.5f, 4+12);
		mButtonLogin.addChild(body, -1);
		
		CCSpriteFrame tailFrame = mFrameSupply.getFacebookFrameSheepBlackTail();
		CCSprite tail = CCSprite.spriteWithSpriteFrame(tailFrame);
		tail.setAnchorPoint(1.0f, 0.0f);
		tail.setPosition(WIDTH_BLACK_BODY, 4+12);
		// As a child of the mirrored body, the tail is flipped too; z -1 draws it behind the body.
		body.addChild(tail, -1);
		
		CCSpriteFrame headFrame = mFrameSupply.getFacebookFrameSheepBlackHead();
		CCSprite head = CCSprite.spriteWithSpriteFrame(headFrame);
		head.setScaleX(-1);
		head.setAnchorPoint(0.5f, 0.0f);
		// The head is a sibling of the body, 20 units further right at x 127, and z +1 draws it in
		// front of the body.
		head.setPosition(57 + WIDTH_BLACK_BODY*0.5f + 20, 11+12);
		mButtonLogin.addChild(head, +1);
		
		CCSpriteFrame eyeFrame = mFrameSupply.getFacebookFrameSheepBlackEyes();
		CCSprite eyes = CCSprite.spriteWithSpriteFrame(eyeFrame);
		eyes.setAnchorPoint(0, 0);
		eyes.setPosition(0, 0);
		head.addChild(eyes, +1);
	}
	
	private void initWhiteSheep() {


		// Width of the white sheep body, used both to centre the body (x = 11 + 24.5 = 35.5) and
		// to place the tail at its right edge.
		final float bodyWidth = 49;
		
		// Add sheep
		CCSpriteFrame bodyFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_standing01.png");
		CCSprite body = CCSprite.spriteWithSpriteFrame(bodyFrame);
		body.setAnchorPoint(0.5f, 0.0f);
		body.setPosition(11f + bodyWidth*0.5f, 4+12);
		mButtonGuest.addChild(body, -1);
		
		CCSpriteFrame tailFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pause_tail01_normal.png");
		CCSprite tail = CCSprite.spriteWithSpriteFrame(tailFrame);
		tail.setAnchorPoint(1.0f, 0.0f);
		tail.setPosition(bodyWidth, 4+12);
		body.addChild(tail, -1);
		
		CCSpriteFrame headFrame = mFrameSupply.getFacebookFrameSheepWhiteHead();
		CCSprite head = CCSprite.spriteWithSpriteFrame(headFrame);
		head.setAnchorPoint(0.5f, 0.0f);
		head.setPosition(24f, 11+11);
		mButtonGuest.addChild(head, +1);
		
		CCSpriteFrame eyeFrame = mFrameSupply.getFacebookFrameSheepWhiteEyes();
		CCSprite eyes = CCSprite.spriteWithSpriteFrame(eyeFrame);
		eyes.setAnchorPoint(0, 0);
		eyes.setPosition(0, 0);
		head.addChild(eyes, +1);
	}
	
	@Override
	public void visit() {
		// Draws the menu scene before this scene's own children, so the menu shows through the
		// translucent grey layer even though this scene has replaced it on the director's stack.
		mMenuScene.visit();
		super.visit();	
	}
	
	protected LabelTTF createText(String text, CCNode parent, float anchorY, int fontSize, float textWidth, float textHeight, float positionX, float positionY, CCTypes.ccColor3B color, CCTypes.ccColor3B outlineColor) {
		
		// The outline colour is passed only to the main label; the shadow copy below has none.
		LabelTTF result = LabelTTF.labelRect(text, textWidth, textHeight, Paint.Align.CENTER, 
				mConstants.fontRegular, fontSize, outlineColor);
		result.setAnchorPoint(0.5f, anchorY);
		result.setPosition(positionX, positionY);
		result.setColor(color);
		
		LabelTTF titleShadow = LabelTTF.labelRect(text, textWidth, textHeight, Paint.Align.CENTER, 
				mConstants.fontRegular, fontSize);
		titleShadow.setAnchorPoint(0.0f, 0.0f);
		// The shadow is a child with a bottom-left anchor, offset by (0.5, -1.5) in the label's
		// own space. At opacity 64 of 255 and z -1 it shows as a faint black drop shadow behind
		// the text.
		titleShadow.setPosition(0.5f, -1.5f);
		titleShadow.setColor(0,0,0);
		titleShadow.setOpacity(64);
		parent.addChild(result);
		result.addChild(titleShadow, -1);

		return result;
	}
	
	protected int getTouchedButtonId(CGGeometry.CGPoint pos) {
		// pos must be in mMainNode's space, because button positions are local to that node; the
		// first button whose hit box contains the point wins, and -1 means no button was hit.
		for (CCSprite button : mButtonList) {
			if (onPress(button, pos)) {
				// We found a button, return its ID.
				return mButtonList.indexOf(button);
			}
		}
		
		return -1;
	}
	
	protected boolean onPress(CCSprite button, CGGeometry.CGPoint pos) {
		
		// Check whether the touch position lies inside the button's bounds.
		return pos.x > button.position.x - (button.anchorPoint().x * BUTTON_WIDTH) &&
				pos.x < button.position.x + ((1.0f - button.anchorPoint().x) * BUTTON_WIDTH) &&
				pos.y > button.position.y - (button.anchorPoint().y * BUTTON_HEIGHT) &&
				pos.y < button.position.y + ((1.0f - button.anchorPoint().y) * BUTTON_HEIGHT);
	}
	
	
	@Override
	public void onEnter() {
		super.onEnter();
		// Registers a targeted delegate with priority 0, asking for touches it claims to be
		// swallowed, so the menu behind does not get them; onExit removes it again.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}
	
	@Override
	public void onExit() {
		super.onExit();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	@Override
	public boolean ccTouchBegan(UITouch e) {

		// A new touch is ignored while another one already has a button armed.
		if (mTouchState == TOUCH_UNDEFINED) {			

			CGGeometry.CGPoint viewLoc = e.locationInView();
			CGGeometry.CGPoint glPos = CCDirector.sharedDirector().convertToGL(viewLoc);
			CGGeometry.CGPoint nodeRelatedPos = mMainNode.convertToNodeSpace(glPos);
			
			// The start point is kept in GL space, because ccTouchMoved measures drift in GL
			// coordinates.
			mTouchStart.set(glPos);
			int id = getTouchedButtonId(nodeRelatedPos);
			
			if (id != -1) {
				mTouchState = id;
				// Returning true claims the touch, so the moved, ended and cancelled events go to
				// this scene; touches that miss both buttons are not claimed.
				return true;
			} else {
				mTouchState = TOUCH_UNDEFINED;
			}
		}
		return false;
	}
	
	@Override
	public void ccTouchMoved(UITouch e) {

		if (mTouchState != TOUCH_UNDEFINED) {
			CGGeometry.CGPoint viewLoc = e.locationInView();
			CGGeometry.CGPoint glPos = CCDirector.sharedDirector().convertToGL(viewLoc);
			
			float dx = glPos.x - mTouchStart.x;
			float dy = glPos.y - mTouchStart.y;
			
			// Squared distance avoids a square root. A drift of (20, 25) gives 400 + 625 = 1025,
			// which is above 900, so the button is disarmed; after that, releasing the touch does
			// nothing.
			if ((dx*dx + dy*dy) > 30.0f*30.0f) {
				// The touch has moved too far away from its original position, so we cancel the touch.
				mTouchState = TOUCH_UNDEFINED;
			}
		}
	}
	
	@Override
	public void ccTouchEnded(UITouch e) {

		// A button fires wherever the touch ends, as long as the touch stayed within 30 units of
		// where it started.
		if (mTouchState != TOUCH_UNDEFINED) {
						
			switch (mTouchState) {	
			case BUTTON_LOGIN: {
				// User wants to sign in, leave the screen.
				HashMap<String, String> loginUserChoice = new HashMap<String, String>();
				loginUserChoice.put("LOGIN_TYPE", "LOGIN_AT_START");
				mMenuScene.getMainActivity().trackEvent("EVENT_GOOGLEPLUS", loginUserChoice);
				
				mMenuScene.getMainActivity().googlePlusHelper.beginUserInitiatedSignIn();
				
				// Pops this scene and returns to the menu scene passed to the constructor.
				CCDirector.sharedDirector().popScene();
				break;
			}
			case BUTTON_GUEST: {
				// User does not want to sign in, leave the screen.			
				HashMap<String, String> loginChoice = new HashMap<String, String>();
				loginChoice.put("LOGIN_TYPE", "PLAY_AS_GUEST");
				mMenuScene.getMainActivity().trackEvent("EVENT_GOOGLEPLUS", loginChoice);
				
				CCDirector.sharedDirector().popScene();
				break;
			}

			default:
				break;
			}
			
			// Resetting the state lets the next touch start fresh.
			mTouchState = TOUCH_UNDEFINED;
		}
	}

	/**
	 * A cancelled touch disarms the button without firing it.
	 */
	@Override
	public void ccTouchCancelled(UITouch e) {
		mTouchState = TOUCH_UNDEFINED;
	}
	
	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {

		// Back closes the dialog without logging an event or starting sign-in.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closing this screen means the user dismissed the dialog.
			CCDirector.sharedDirector().popScene();
		}
	}
}
