package com.hg.cloudsandsheep.googleplus;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCActionEase.CCEaseBounceOut;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.menu.MenuGraphics;

import java.util.ArrayList;

/**
 * This class implements the container of the friendlist including background images and all OpenGl actions.
 * For all kind of graphical content the class {@link MenuGraphics} is used.
 * This class implements the required interface for touch handling.
 *
 */
public class GpFriendListNode extends CCNode implements CCTargetedTouchDelegate{

	//Constants
	
	/** Width of the background image. */
	public static final float WIDTH_BACKGROUND = 179f;

	protected static final int TOUCH_UNDEFINED = 0;
	protected static final int TOUCH_BUTTON = 1;
	
	private static final int BTN_ACHIEVEMENTS = 0;
	private static final int BTN_LEADERBOARDS = 1;
	
	protected int mTouchState = TOUCH_UNDEFINED;
	/**
	 * Squared tap radius of 30 points, compared against squared distance so no square root is
	 * needed.
	 */
	public static final float TOUCH_TAP_LIMIT = 30f * 30f;

	protected CGPoint mTouchStart = new CGPoint();
	private ArrayList<CCNode> mButtons;
	protected int mTouchedButton;
	
	
	private static final float SPACE_BOTTOM_SCROLLBAR = 3f;
	
	private static final float POS_LETTER_X_OFFSET = 1f;

	private static final float OVERLAPPING_SCROLLBAR_BG = 3f;
	private static final float OFFSET_CORRECTURE_Y_SCROLLBAR = 4f;
	private static final float OFFSET_SCROLLBG_X = 2.5f;
	
	private static final float HEIGHT_BG_SCROLLBAR = 25f;
	
	private static final float WIDTH_BG_SCROLLBAR = 10f;
	private static final float HEIGHT_TEXT = 30f;
	private static final float WIDTH_TEXT = 80f;
	private static final float HEIGHT_EDGE_RIGHT = 50f;
	private static final float WIDTH_EDGE_RIGHT = 15f;
	private static final float HEIGHT_HEAD = 45f;
	private static final float WIDTH_HEAD = 154f;
	private static final float WIDTH_LETTER =  37f;
	private static final float HEIGHT_LETTER = 32f;
	
	private static final float POS_HEADLINE_X = 58.5f;
	private static final float POS_HEAD_X = 82f;
	private static final float POS_HEAD_Y = 47;
	
	
	
	static final float WIDTH_ADDITIONAL = 10f;
	private static final int FONT_SIZE = 22;

	
	public static final float FRIENDLIST_ROLLIN_TIME = 0.5f;
	public static final float FRIENDLIST_ROLLOUT_TIME = 0.25f;
	
	public static final int TAG_MOVE_OUT = 42;
	
	
	/**
	 * Shares the value 42 with TAG_MOVE_OUT. That tag is set on this node, while this one is set
	 * on the buttons.
	 */
	protected static final int TAG_BUTTON_ANIM = 42;
	
	
	private Constants mConstants;
	float mWidth, mHeight;
	private CCSprite mRightEdge;
	private float mScrollBarYMax;
	private float mScrollBarYMin;

	private MenuGraphics mFrameSupply;
	
	private CCLayerColor mBackgroundLayer;
	private FriendContentSpace mFriendContent;

	private CCScene mScene;

	private CCSprite mScroller;

	private CCSprite mButtonAchievements;
	private CCSprite mButtonLeaderboards;
	
	
	
	
	/**
	 * Constructor
	 * @param scene 
	 * @param frameSupply
	 * @param constants {@link Constants} for style and size settings.
	 * @param height of the {@link GpFriendListNode}.
	 */
	public GpFriendListNode(CCScene scene, MenuGraphics frameSupply, Constants constants, float height){
		mScene = scene;
		mConstants = constants;
		mHeight = height;
		// Set fixed width.
		mWidth = WIDTH_BACKGROUND;
		// Set graphic resources.
		mFrameSupply = frameSupply;
		mButtons = new ArrayList<CCNode>();
	}
	
	@Override
	public void init(){
		// Super init.
		super.init();
		// Adjust anchor point and position.
		setPosition( -WIDTH_BACKGROUND, 0);
		setAnchorPoint(0, 0);
		setContentSize(mWidth, mHeight);


		// Sized to the window height rather than mHeight, so the background covers the whole
		// screen.
		mBackgroundLayer = CCLayerColor.layerWithColor(CCLayerColor.class, new ccColor4B(235, 224, 194, 255), mWidth, CCDirector.sharedDirector().winSize().height);
		mBackgroundLayer.setAnchorPoint(0, 0);
		mBackgroundLayer.setPosition(0, 0);
		
		// Added before the init calls below, which all attach their sprites to this layer.
		addChild(mBackgroundLayer);
		
		// Background edge and scrollbar.
		initEdge();

		
		//Headline and buttons.
		initHead();
		
		//Initialize the content space.
		initContent();
		

	}
	
	/**
	 * Sets the referenced {@link CCScene}.
	 * @param scene
	 */
	public void setScene( CCScene scene){
		mScene = scene;
	}

	/**
	 * Updates the content space of the {@link GpFriendListNode}.
	 */
	public void refresh(){
		mFriendContent.refresh();
	}
	
	/**
	 * Entry action of the {@link GpFriendListNode}.
	 */
	public void rollIn(){	
		CCMoveTo rollIn = CCMoveTo.actionWithDuration(CCMoveTo.class,FRIENDLIST_ROLLIN_TIME, 0, 0);
		CCEaseBounceOut easeIn = (CCEaseBounceOut) CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class, rollIn);
		runAction(easeIn);
	}

	
	/**
	 * Exit action of the {@link GpFriendListNode}.
	 */
	public void rollOut(){		
		// Stops a still running roll-in so the two moves do not compete.
		stopAllActions();
		// Ends 3 points further left than the starting position.
		CCMoveTo rollOut = CCMoveTo.actionWithDuration(CCMoveTo.class,FRIENDLIST_ROLLOUT_TIME, -WIDTH_BACKGROUND  -3, 0);
		rollOut.setTag(TAG_MOVE_OUT);
		runAction(rollOut);
	}
	
	/**
	 * Initializes the {@link FriendContentSpace}.
	 */
	private void initContent() {
		mFriendContent = new FriendContentSpace();
		mFriendContent.init();
		mBackgroundLayer.addChild(mFriendContent);
		
	}

	private void initHead(){
		//Calculate y position.
		float y = mHeight - POS_HEAD_Y +  HEIGHT_HEAD / 2.0f;
		
		//Create a sprite for the icon, leadoarboard-, and achievement-button
		CCSprite logo = CCSprite.spriteWithSpriteFrameName("play_icon.png");
		mButtonAchievements = CCSprite.spriteWithSpriteFrameName("play_button_achivements.png");
		mButtonLeaderboards = CCSprite.spriteWithSpriteFrameName("play_button_highscore.png");
		
		// Leaderboards is left aligned at x 5 and the logo is right aligned to 5 + WIDTH_HEAD.
		// Achievements is centered in the gap between them. With widths 40 and 30, the x values
		// are 25, 144 and 87.
		float x = 5  + mButtonLeaderboards.contentSize().width * 0.5f;
		mButtonLeaderboards.setPosition(x,y);
		x = 5  + (WIDTH_HEAD - logo.contentSize().width * 0.5f);
		logo.setPosition(x,y);
		x = 5 + (mButtonLeaderboards.contentSize().width + (WIDTH_HEAD - logo.contentSize().width -  mButtonLeaderboards.contentSize().width) * 0.5f);
		mButtonAchievements.setPosition(x,y);
		
		//And add the sprites
		mBackgroundLayer.addChild(logo);
		mBackgroundLayer.addChild(mButtonAchievements);
		mBackgroundLayer.addChild(mButtonLeaderboards);
		
		// List indices must match BTN_ACHIEVEMENTS and BTN_LEADERBOARDS, because ccTouchEnded
		// switches on the index returned by getTouchedButton.
		mButtons.add(0,mButtonAchievements);
		mButtons.add(1,mButtonLeaderboards);
	}
	
	
	/**
	 * Initializes the background edge.
	 */
	private void initEdge(){
		//Get window size.
		float height = CCDirector.sharedDirector().winSize().height;
		
		//Background edge (scalabel tile).
		CCSpriteFrame edgeFrame = mFrameSupply.getFacebookFrameFriendlistBackground();
		mRightEdge = CCSprite.spriteWithSpriteFrame(edgeFrame);
		mRightEdge.setAnchorPoint(0.5f, 0.0f);
		mRightEdge.setPosition( mWidth, 0);
		// Stretches the 50 point edge tile to the full window height. For a 320 point window, the
		// scale is 6.4.
		mRightEdge.setScaleY( height / HEIGHT_EDGE_RIGHT);
		mBackgroundLayer.addChild(mRightEdge, 1);
		
		// Scroll bar backgrounds.
		initScrollBg();

		//Scrollbar.
		initScrollBar();
	}
	
	/** Initializes background of the scrollbar including top, bottom, and main.
	 */
	private void initScrollBg(){
		float x, y;
		// Top.
		CCSpriteFrame bgScrollTop = mFrameSupply.getFacebookFrameFriendlistScrollTop();
		CCSprite scrollTop = CCSprite.spriteWithSpriteFrame(bgScrollTop);
		scrollTop.setAnchorPoint(1, 1);
		x = mWidth - OFFSET_SCROLLBG_X;
		y = mHeight;
		scrollTop.setPosition(x, y);
		mBackgroundLayer.addChild(scrollTop, 2);

		// Bottom.
		CCSpriteFrame bgScrollBottom = mFrameSupply.getFacebookFrameFriendlistScrollBottom();
		CCSprite scrollBottom = CCSprite.spriteWithSpriteFrame(bgScrollBottom);
		scrollBottom.setAnchorPoint(1, 0);
		y = SPACE_BOTTOM_SCROLLBAR;
		scrollBottom.setPosition(x, y);
		mBackgroundLayer.addChild(scrollBottom, 2);

		// Main.
		CCSpriteFrame bgScrollMain = mFrameSupply.getFacebookFrameFriendlistScrollMain();
		CCSprite scrollMain = CCSprite.spriteWithSpriteFrame(bgScrollMain);
		scrollMain.setAnchorPoint(1, 0.5f);
		y = mHeight * 0.5f;
		scrollMain.setPosition(x, y);
		
		//Calculate the image scale to fit the element to the space.
		float scale = (mHeight - HEIGHT_EDGE_RIGHT + 2 *  OVERLAPPING_SCROLLBAR_BG) / HEIGHT_BG_SCROLLBAR;
		scrollMain.setScaleY(scale);
		mBackgroundLayer.addChild(scrollMain, 3);

	}
	
	/**
	 * Initializes scrollbar.
	 */
	private void initScrollBar(){
		//Load the scrollbar graphic.
		CCSpriteFrame scrollerFrame = mFrameSupply.getFacebookFrameFriendlistScroller();
		//Create a sprite from the frame
		mScroller = CCSprite.spriteWithSpriteFrame(scrollerFrame);
		//Adjust position and anchor
		mScroller.setAnchorPoint(1.0f, 0.5f);
		float x = mWidth - OFFSET_SCROLLBG_X;
		
		//Calculate boundaries (in y direction) for the scrollbar
		mScrollBarYMax = mHeight - HEIGHT_BG_SCROLLBAR - OFFSET_CORRECTURE_Y_SCROLLBAR;
		mScrollBarYMin = HEIGHT_LETTER;
		
		float y = mScrollBarYMax;
		
		//Set the position and scale
		mScroller.setPosition(x, y);
		mScroller.setScaleY(2.0f);
		//Add the sprite to the friendlist background sprite.
		mBackgroundLayer.addChild(mScroller, 5);
	}
	
	/**
	 * Updates the position of the scrollbar.
	 * @param heightPercentage (in percent between 0 and 1) indicating the scroll state. 
	 */
	public void updateBarPosition( float heightPercentage){
		
		float curPosX = mScroller.position.x;
		
		float distanceY = mScrollBarYMax - mScrollBarYMin;
		
		// Maps 0 to mScrollBarYMin and 1 to mScrollBarYMax; values outside are clamped. With
		// mHeight 300, the range is 32 to 271, and 0.5 gives 151.5.
		float nextY = mScrollBarYMin + distanceY  * heightPercentage;
		
		
		if( nextY >= mScrollBarYMin && nextY <= mScrollBarYMax)
			mScroller.setPosition(curPosX, nextY);
		else if (nextY < mScrollBarYMin)
			mScroller.setPosition(curPosX, mScrollBarYMin);
		else if (nextY > mScrollBarYMax)
			mScroller.setPosition(curPosX, mScrollBarYMax);
	}
	
	/** Returns a pointer to the scrollbar.
	 * @return scrollbar {@link CCSprite}.
	 */
	public CCSprite getScrollBar(){
		return mScroller;
	}

	/**
	 * Runs the animation to scale the button up, unless it is already running.
	 * @param button The button to be scaled up.
	 */
	public void scaleButtonUp(CCNode button){
		// The tag check keeps a repeated call from restarting the scale-up.
		if (button.getActionByTag(TAG_BUTTON_ANIM) == null){
			//Create the scale action
			CCScaleTo act = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.1f);
			act.setTag(TAG_BUTTON_ANIM);
			button.runAction(act);
		}
	}
	
	/**
	 * Runs the animation to scale the button down.
	 * @param button Button to be scaled down.
	 */
	public void scaleButtonDown(CCNode button){
		//Create the scale action
		CCScaleTo act = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.0f);
		button.runAction(act);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// Priority 0 with swallowing enabled.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}
	
	@Override
	public void onExit() {
		// Unregistered before super.onExit, mirroring onEnter.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}
	
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// Ignores further touches while one button press is tracked.
		if (mTouchState != TOUCH_UNDEFINED) {
			return false;	
		}
		
		CGPoint location = touch.locationInView();
		location = CCDirector.sharedDirector().convertToGL(location);
		// Button positions are in mBackgroundLayer space, so the hit test uses that space.
		CGPoint toNode = mBackgroundLayer.convertToNodeSpace(location);
		
		// Stored in GL coordinates because ccTouchMoved compares GL locations, not node locations.
		mTouchStart.set(location);
		
		mTouchedButton = getTouchedButton(mButtons,toNode);
		if (mTouchedButton != -1) {
			mTouchState = TOUCH_BUTTON;
			//Scale up the pressed button.
			scaleButtonUp(mButtons.get(mTouchedButton));
			HapticLayer.getInstance().playDefaultButton();
			// Claims the touch only on a button hit. The delegate swallows claimed touches, so all
			// other touches pass through.
			return true;
		}
		mTouchState = TOUCH_UNDEFINED;
		return false;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		if (mTouchState == TOUCH_UNDEFINED) {
			return;	
		}
		CGPoint location = touch.locationInView();
		location = CCDirector.sharedDirector().convertToGL(location);
		
		float dx = location.x - mTouchStart.x;
		float dy = location.y - mTouchStart.y;
		float dSqr = dx*dx + dy*dy;
		
		// A drag beyond 30 points cancels the press. ccTouchEnded then returns without opening
		// anything.
		if (dSqr > TOUCH_TAP_LIMIT) {
			endScaleOnButtons(mButtons);
			mTouchState = TOUCH_UNDEFINED;
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (mTouchState == TOUCH_UNDEFINED) {
			return;	
		}

		endScaleOnButtons(mButtons);
		HapticLayer.getInstance().playDefaultButton();		
		switch (mTouchedButton) {
		case BTN_ACHIEVEMENTS:
			MainGroup.getInstance().googlePlusHelper.showAchievementList();
			break;
		case BTN_LEADERBOARDS:
			MainGroup.getInstance().googlePlusHelper.showLeaderboards();
			break;
		default:
			break;
		}

		mTouchState = TOUCH_UNDEFINED;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		endScaleOnButtons(mButtons);
		mTouchState = TOUCH_UNDEFINED;
	}
	
	public void endScaleOnButtons(ArrayList<CCNode> buttons) {
		for (CCNode button : buttons) {
			// Only the tagged scale-up is stopped before scaling back to 1.0. The scale-down
			// itself carries no tag.
			button.stopActionByTag(TAG_BUTTON_ANIM);
			scaleButtonDown(button);
		}
	}

	/**
	 * Checks which button is touched and returns the index of the touched button.
	 * @param location The CGPoint of the touch location.
	 * @return Index of the touched button, or -1 is none is matching.
	 */
	protected int getTouchedButton(ArrayList<CCNode> buttons, CGPoint location) {
		for (CCNode button : buttons) {
			if (onPress(button, location)) {
				// The first matching button in list order wins when buttons overlap.
				return buttons.indexOf(button);
			}
		}
		return -1;
	}

	/**
	 * Checks if the touch is within the button.
	 * @param button The {@link CCNode} of the button.
	 * @param location The {@link CGPoint} of the touch location.
	 * @return True if they are overlapping, otherwise false.
	 */
	protected boolean onPress(CCNode button, CGPoint location) {
		float width = button.contentSize().width;
		float height = button.contentSize().height;
		// Hit test in the parent's coordinates using the unscaled content size, so a button scaled
		// to 1.1 keeps its original hit area. The edges are excluded. With anchor 0.5, width 40
		// and x 30, x must lie strictly between 10 and 50.
		return   location.x > button.position.x - button.anchorPoint().x * width
		&& location.x < button.position.x + (1 - button.anchorPoint().x) * width
		&& location.y > button.position.y - button.anchorPoint().y * height
		&& location.y < button.position.y + (1 - button.anchorPoint().y) * height;
	}
	

	/**
	 * Content of the {@link GpFriendListNode}.
	 * The {@link GpProfileListNode} is located in it.
	 */
	private class FriendContentSpace extends CCNode 
	{
		private GpProfileListNode mProfileList;
		
		/** Constant height of top headline. */
		private final static float HEIGHT_CONTENT_CORRECTURE = 47f;
		
		/** Constant width*/
		private final static float WIDTH_CONTENT = 159f;
		
		/** Additional clipping space for scaling.*/
		private final static int CLIP_BOTTOM_SPACE = 5;
		
		// Width of the space.
		float mWidthContent = WIDTH_CONTENT;

		/** Height of the space including correcture. */
		float mHeightContent = mHeight - HEIGHT_CONTENT_CORRECTURE;
		
		public FriendContentSpace(){}
		
		public void init(){
			super.init();
			
			//Adjust content size.
			setContentSize(mWidthContent, mHeightContent);
			//Adjust anchor point and position.
			setAnchorPoint(0.5f, 0.0f);
			setPosition(5 + mWidthContent * 0.5f,  0);
			
			//Init sub elements.
			initProfileList();
			
		}
		
		public void refresh(){
			mProfileList.refreshList();
		}
		
		/**
		 * Initializes the {@link GpProfileListNode}.
		 */
		private void initProfileList(){
			
			mProfileList = new GpProfileListNode(mScene, mFrameSupply, mConstants, mHeightContent, GpFriendListNode.this);
			
			mProfileList.init();
			
			// Anchored top-left at the top of the content space, so the list hangs downward from
			// there.
			mProfileList.setAnchorPoint(0.0f, 1.0f);
			mProfileList.setPosition(0,mHeightContent );
			
			addChild(mProfileList);
			
			
		}
		
		@Override
		public void visit(){
			// Clipping applies only while this node and its children draw. The test is disabled
			// again afterwards so later nodes are not clipped.
			startScissorMode();
			super.visit();
			stopScissorMode();
		}
		
		/**
		 * Enable the clipping for {@link GpProfileListNode}.
		 */
		private void startScissorMode(){
			// Scissor boxes are in framebuffer pixels, so points are multiplied by the content
			// scale and the canvas scale. With factor 2, world origin (10, 0) and height 253, the
			// box is x 20, y 10, width 318, height 496.
			float scaleFactor = CCDirector.ccContentScaleFactor() * CCDirector.sharedDirector().openGLView().canvasScale();
			
			CGPoint pOut = new CGPoint();
			pOut.y = 0;
			pOut.x = 0;
			pOut = convertToWorldSpace(pOut);
			
			int bottomSpace = CLIP_BOTTOM_SPACE;

			int scissorX  = (int)(pOut.x * scaleFactor);
			// The bottom CLIP_BOTTOM_SPACE points are cut off, and the box height shrinks by the
			// same amount.
			int scissorY  = (int)((pOut.y + bottomSpace) * scaleFactor);
			
			int scissorWidth = (int)(mWidthContent * scaleFactor);
			int scissorheight = (int)((mHeightContent - bottomSpace) * scaleFactor);
			
			GLES10.glScissor(scissorX,scissorY , scissorWidth, scissorheight);
			GLES10.glEnable(GLES10.GL_SCISSOR_TEST);
		}
		
		/**
		 * Stop clipping.
		 */
		private void stopScissorMode(){
			GLES10.glDisable(GLES10.GL_SCISSOR_TEST);
		}
	}


}
