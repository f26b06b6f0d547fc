/*
 * Builds the tomb stone popup and runs the paid resurrection of a dead sheep. The constructor
 * copies the reason, sheep type and name from the tomb stone, and init() draws the big stone and
 * fills it through fillSign(). A nested node holds an OK and a Cancel button and a price tag.
 * createResurrectionNode() must set mPrice before it inits that node, because the node reads the
 * price to draw digits and to grey out OK, which also clears mRessurectable. onTap() hit-tests the
 * buttons in the node's space, then pays and starts the resurrection action, or closes the popup.
 */
package com.hg.cloudsandsheep.objects;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.objects.sheep.ActionResurrectSheep;
import com.hg.cloudsandsheep.player.Popup;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ShopFrameSupply;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tomb stone popup.
 * Shows the sheeps name, death cause and offers the 
 * chance for ressurection.
 *
 */
public class ItemTombStonePopup extends Popup implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	private static final int TEXT_SIZE_NAME = 30;
	private static final int TEXT_SIZE_HEADLINE = 17;
	private static final float RESURRECTION_NODE_ANCHOR_X = 105;
	private static final float RESURRECTION_NODE_ANCHOR_Y = 26;
	private static final float NAME_TEXT_ANCHOR_Y = 4.5f;
	private static final float NAME_BG_ANCHOR_Y = 108;
	private static final float QUESTION_ANCHOR_Y = 88;
	private static final float REASON_ANCHOR_Y = 90;
	private static final float HEADLINE_ANCHOR_Y = 142;
	private String mName;
	private int mType;
	protected ItemGraphics mFrameSupply;
	private static final float TEXT_POS_X = 105;
	private int mReason;
	/**
	 * Spawn position handed to ActionResurrectSheep when the player accepts.
	 */
	private float mRebournSheepPositionX;
	private float mRebournSheepPositionY;
	private TombResurrectionNode mResurrectionNode;
	private ItemTombStone mTombStone;
	/**
	 * Set on the first accepted OK so a second OK tap cannot charge the price twice.
	 */
	private boolean mAlreadyAccepted;
	/**
	 * Happy points charged; read when the nested node builds its price tag and grey check, and
	 * again by payBill().
	 */
	private int mPrice;
	/**
	 * Cleared by TombResurrectionNode.fillNode() when the player cannot pay or the flock is full;
	 * onTap() then ignores OK taps.
	 */
	private boolean mRessurectable;

	public ItemTombStonePopup(PastureScene scene, ItemGraphics frameSupply, ItemTombStone tombStone, float rebournSheepPositionX, float rebournSheepPositionY) {
		super(scene);
		mFrameSupply = frameSupply;
		mTombStone = tombStone;
		// Reason, type and name are copied once, so later changes to the tomb stone do not reach
		// this popup.
		mReason = mTombStone.getDeathReason();
		mType = mTombStone.getSheepType();
		mName = mTombStone.getSheepName();
		mRebournSheepPositionX = rebournSheepPositionX;
		mRebournSheepPositionY = rebournSheepPositionY;
		mAlreadyAccepted = false;
		mRessurectable = true;
	}
	
	@Override
	public void init() {
		super.init();
		// The background frame is set first because every label and the button node are added as
		// children of mSpriteBack.
		mSpriteBack.setDisplayFrame(mFrameSupply.getTombStoneBig());
		fillSign();
	}
	/**
	 * Get a string that contains the correct message about the sheeps death
	 * @return
	 */
	private String getDeathReasonString() {
		String result = "";
		// Only codes -1 to 4 map to a text; any other value leaves the result empty, so the reason
		// label shows nothing.
		switch (mReason) {
		case 1:
			result = ResHandler.getString(R.string.T_CAUSE_OF_DEATH_HEAT);
			break;
		case 0:
			result = ResHandler.getString(R.string.T_CAUSE_OF_DEATH_COLD);
			break;
		case 4:
			result = ResHandler.getString(R.string.T_CAUSE_OF_DEATH_THIRST);
			break;
		case 2:
			result = ResHandler.getString(R.string.T_CAUSE_OF_DEATH_HUNGER);
			break;
		case 3:
			result = ResHandler.getString(R.string.T_CAUSE_OF_DEATH_POISON);
			break;
		case -1:
			result = ResHandler.getString(R.string.T_CAUSE_OF_DEATH_LIGHTNING);
			break;
		}
		return result;
	}
	/**
	 * fill the sign with the custom messages and elements
	 */
	public void fillSign() {
		String text = ResHandler.getString(R.string.T_TOMB_TITLE);
		// Labels use anchor y 0 (bottom edge at the given y), except the question, which uses 1
		// (top edge at 88); so the reason sits on top of y 90 and the question hangs below y 88.
		createText(text, mSpriteBack, HEADLINE_ANCHOR_Y, 0.0f);
		
		createName(mSpriteBack, TEXT_SIZE_NAME);
		
		text = getDeathReasonString();
		createText(text, mSpriteBack, REASON_ANCHOR_Y, 0.0f);
		
		// sheep types 7 and 3 are addressed as female
		if (mType == 7 || mType == 3) {
			text = ResHandler.getString(R.string.T_RESURRECT_HER);
		} else {
			text = ResHandler.getString(R.string.T_RESURRECT_HIM);
		}
		createText(text, mSpriteBack, QUESTION_ANCHOR_Y, 1.0f);
		
		createResurrectionNode(mSpriteBack);
	}
	/**
	 * create the button sprites
	 * @param parent
	 */
	private void createResurrectionNode(CCSprite parent) {
		// Must run before mResurrectionNode.init(), since fillNode() uses mPrice for the grey
		// check and the price digits.
		mPrice = mScene.sheepTracker.getPriceForNewSheep();
		
		mResurrectionNode = new TombResurrectionNode(mScene.shopFrameSupply);
		mResurrectionNode.init();
		mResurrectionNode.setAnchorPoint(0.5f, 0);
		mResurrectionNode.setPosition(RESURRECTION_NODE_ANCHOR_X, RESURRECTION_NODE_ANCHOR_Y);
		parent.addChild(mResurrectionNode);
	}
	/**
	 * Create the name text field with shadow on a background
	 * @param parent
	 * @param size
	 */
	private LabelTTF createName(CCNode parent, int size) {
		CCSpriteFrame backgroundFrame = mFrameSupply.getTombStoneNameBg();
		CCSprite nameBackground = CCSprite.spriteWithSpriteFrame(backgroundFrame);
		nameBackground.setAnchorPoint(0.5f, 0f);
		nameBackground.setPosition(TEXT_POS_X, NAME_BG_ANCHOR_Y);
		nameBackground.setScaleX(1.15f);
		nameBackground.setScaleY(1.5f);
		
		// A 148 by 30 box, centered on x 105, spans x 31 to 179 on the stone.
		LabelTTF result = LabelTTF.labelRect(mName, 148, 30, Paint.Align.CENTER, mScene.constants.fontBold, size);
		result.setAnchorPoint(0.5f, 0);
		result.setPosition(TEXT_POS_X, NAME_BG_ANCHOR_Y + NAME_TEXT_ANCHOR_Y);
		
		result.setColor(90, 90, 90);
		// White copy at 50 of 255 opacity, shifted one unit right and down and added at z -1 so it
		// draws behind the grey name.
		LabelTTF titleShadow = LabelTTF.labelRect(mName, 148, 30, Paint.Align.CENTER, mScene.constants.fontBold, size);
		titleShadow.setAnchorPoint(0, 0);
		titleShadow.setPosition(1, -1);
		titleShadow.setColor(255, 255, 255);
		titleShadow.setOpacity(50);
		result.addChild(titleShadow, -1);
		
		parent.addChild(nameBackground, 1);
		parent.addChild(result, 2);
		return result;
	}
	/**
	 * Create an immutable text field with shadow
	 * @param text
	 * @param parent
	 */
	private LabelTTF createText(String text, CCNode parent, float textPosY, float anchorY) {
		// Same layout as the name label but with a 148 by 20 box and the fixed headline size; the
		// white copy here is added without a z order.
		LabelTTF result = LabelTTF.labelRect(text, 148, 20, Paint.Align.CENTER, mScene.constants.fontBold, TEXT_SIZE_HEADLINE);
		result.setAnchorPoint(0.5f, anchorY);
		result.setPosition(TEXT_POS_X, textPosY);
		
		result.setColor(90, 90, 90);
		LabelTTF titleShadow = LabelTTF.labelRect(text, 148, 20, Paint.Align.CENTER, mScene.constants.fontBold, TEXT_SIZE_HEADLINE);
		titleShadow.setAnchorPoint(0, 0);
		titleShadow.setPosition(1, -1);
		titleShadow.setColor(255, 255, 255);
		titleShadow.setOpacity(50);
		result.addChild(titleShadow);
		
		parent.addChild(result);
		return result;
	}
	
	/**
	 * handle touches
	 */
	@Override
	public void onTap(CGGeometry.CGPoint glPos) {
		// A null position skips the hit test and falls through to closing the popup.
		if (glPos != null) {
			// Button positions are in the node's own coordinates, so the touch is converted before
			// onPress() compares them.
			CGGeometry.CGPoint localPos = mResurrectionNode.convertToNodeSpace(glPos);
			int touchedButton = getTouchedButton(localPos);
			if (touchedButton != -1 && mResurrectionNode.mButtonList.get(touchedButton).visible()) {
				switch (touchedButton) {
				case TombResurrectionNode.BUTTON_OK:
					// OK while greyed is swallowed: the popup stays open and nothing is charged.
					if (mRessurectable) {
						if (!mAlreadyAccepted) {
							mAlreadyAccepted = true;
							payBill();
							CCAction tradeAction = new ActionResurrectSheep(mScene, mTombStone, mFrameSupply, mRebournSheepPositionX, mRebournSheepPositionY);
							tradeAction.setTag(99);
							mScene.runAction(tradeAction);
							mScene.challengeController.addSuccess(54);
							mScene.unlockAchievement("CgkIzeTH_OgZEAIQHA");
							mTombStone.consume();
						}
					} else {
						return;
					}
				}
			}
		}
		// Reached after an accepted OK, a Cancel, a repeat OK, a miss or a null position: each of
		// these closes the popup.
		mTombStone.close();
		super.onTap(glPos);
	}
	/**
	 * Billing stuff.
	 */
	private void payBill() {
		// Subtracts the price shown on the tag, plays a buy sound and sends an analytics event
		// whose PRICE value is the price as text.
		mScene.hud.subtractHappyPoints(mPrice);
		Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_BUY, false, null, 1.0f, 0.5f, 90);

		HashMap<String, String> resurrections = new HashMap<String, String>();
		String tracked = "RESURRECTED A SHEEP";
		resurrections.put("RESURRECTIONS", tracked);
		resurrections.put("PRICE", ""+mPrice);
		mScene.getMain().trackEvent("EVENT_RESURRECTION", resurrections);
	}
	
	/**
	 * Returns the list index of the first button whose box contains pos, or -1; the index equals
	 * BUTTON_OK or BUTTON_CANCEL because fillNode() inserts them at those slots.
	 */
	private int getTouchedButton(CGGeometry.CGPoint pos) {
		int result = -1;
		for (CCSprite button: mResurrectionNode.mButtonList) {
			if (onPress(button, pos)) {
				result = mResurrectionNode.mButtonList.indexOf(button);
				break;
			}
		}
		return result;
	}
	
	private boolean onPress(CCSprite button, CGGeometry.CGPoint pos) {
		// Uses the fixed 41 by 40 button size, not the sprite size. Example: OK at (0, 25) with
		// anchor (0, 0.5) accepts x in (0, 41) and y in (5, 45); Cancel at (148, 25) with anchor
		// (1, 0.5) accepts x in (107, 148). Edges are excluded.
		return 	pos.x > button.position.x - button.anchorPoint().x * TombResurrectionNode.BUTTON_WIDTH &&
				pos.x < button.position.x + (1- button.anchorPoint().x) * TombResurrectionNode.BUTTON_WIDTH &&
				pos.y > button.position.y - button.anchorPoint().y * TombResurrectionNode.BUTTON_HEIGHT &&
				pos.y < button.position.y + (1- button.anchorPoint().y) * TombResurrectionNode.BUTTON_HEIGHT;
	}
	
	/**
	 * Class stores and displays the resurrection buttons
	 *
	 */
	private class TombResurrectionNode extends CCNode {
		static final int BUTTON_OK = 0;
		static final int BUTTON_CANCEL = 1;
		private static final float PRICE_NUMBER_OVERLAP = 4;
		private static final float PRICETAG_WIDTH = 34;
		private static final float PRICETAG_HEIGHT = 18;
		private static final float NODE_WIDTH = 148;
		private static final float NODE_HEIGHT = 50;
		private static final float OFFSET_Y_STAR = -4.5f;
		private static final float OFFSET_DIGITS_Y = 0.5f;
		private static final float OFFSET_X_STAR = -12.5f;
		private static final float OFFSET_PRICE_X = 3;
		private static final float BUTTON_WIDTH = 41;
		private static final float BUTTON_HEIGHT = 40;
		private static final int PLACE_LEFT = 0;
		private static final int PLACE_RIGHT = 1;
		/**
		 * Read by the popup for hit testing and for the visible check in onTap().
		 */
		ArrayList<CCSprite> mButtonList = new ArrayList<CCSprite>();
		private CCSprite mButtonOk;
		private CCSprite mButtonCancel;
		private ShopFrameSupply mShopFrameSupply;

		public TombResurrectionNode(ShopFrameSupply shopFrameSupply) {
			mShopFrameSupply = shopFrameSupply;
		}

		@Override
		public void init() {
			super.init();
			fillNode();
			// The content size is set after the children are placed; they are positioned from the
			// constants, not from it.
			setContentSize(NODE_WIDTH, NODE_HEIGHT);
		}
		
		private void fillNode() {
			CCSpriteFrame frameOk = mFrameSupply.getTombStoneOk();
			mButtonOk = createButton(frameOk, PLACE_LEFT);
			mButtonList.add(BUTTON_OK, mButtonOk);
			addChild(mButtonOk);
			
			// OK is greyed when happy points are below the price or the flock already has 100 or
			// more sheep.
			if (mScene.hud.getHappyPoints() < mPrice || mScene.sheepTracker.getFlockSize() >= 100) {
				CCSpriteFrame alphaFrame = mFrameSupply.getTombStoneOkGrey();
				mButtonOk.setDisplayFrame(alphaFrame);
				mButtonOk.setOpacityModifyRGB(true);
				mButtonOk.setOpacity(80);
				mRessurectable = false;
			}
			
			CCSpriteFrame frameCancel = mFrameSupply.getTombStoneCancel();
			mButtonCancel = createButton(frameCancel, PLACE_RIGHT);
			mButtonList.add(BUTTON_CANCEL, mButtonCancel);
			addChild(mButtonCancel);
			
			createPriceTag(ItemTombStonePopup.this.mPrice);
		}
		/**
		 * Create a price tag between the buttons
		 * @param price
		 */
		private void createPriceTag(int price) {
			CCSpriteFrame framePriceBg = mFrameSupply.getTombStonePriceBg();
			CCSprite spriteBg = CCSprite.spriteWithSpriteFrame(framePriceBg);
			spriteBg.setAnchorPoint(0.5f, 0.5f);
			// Centered at x 74 of the 148 wide node, between the two buttons.
			spriteBg.setPosition(74, NODE_HEIGHT/2);
			addChild(spriteBg);
			
			CCSpriteFrame frameStar = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_star.png");
			CCSprite spriteStar = CCSprite.spriteWithSpriteFrame(frameStar);
			spriteStar.setAnchorPoint(0, 0);
			spriteStar.setPosition(OFFSET_X_STAR, OFFSET_Y_STAR);
			spriteBg.addChild(spriteStar);
			
			createPriceSprites(spriteBg);
		}
		/**
		 * Add to the parent all the digit sprites
		 * @param parent
		 */
		private void createPriceSprites(CCSprite parent) {
			// Digits are right-aligned from x 31 (34 - 3) inside the tag, and placed right to left
			// from the lowest digit.
			float priceToBuild = PRICETAG_WIDTH - OFFSET_PRICE_X;
			if (ItemTombStonePopup.this.mPrice > 0) {
				int divisor = 1;
				while (divisor <= ItemTombStonePopup.this.mPrice) {
					// Example for 120: divisor 1 gives 0, 10 gives 2, 100 gives 1; at 1000 the
					// loop stops, giving three sprites.
					int digitNumber = (ItemTombStonePopup.this.mPrice/(divisor))%10;
					CCSpriteFrame frame = mShopFrameSupply.getDigit(digitNumber);
					CCSprite sprite = CCSprite.spriteWithSpriteFrame(frame);
					sprite.setAnchorPoint(1, 0.5f);
					sprite.setPosition(priceToBuild, PRICETAG_HEIGHT/2 - OFFSET_DIGITS_Y);
					parent.addChild(sprite);

					// The next digit moves left by this sprite's width less 4, so neighbouring
					// digits overlap by 4 units.
					priceToBuild = priceToBuild - (sprite.contentSize().width - PRICE_NUMBER_OVERLAP);

					divisor *= 10;
				}
			} else {
				// A price of zero or below shows a single 0.
				CCSpriteFrame frame = mShopFrameSupply.getDigit(0);
				CCSprite sprite = CCSprite.spriteWithSpriteFrame(frame);
				sprite.setAnchorPoint(1, 0.5f);
				sprite.setPosition(priceToBuild, PRICETAG_HEIGHT/2 - OFFSET_DIGITS_Y);
				parent.addChild(sprite);

				priceToBuild = priceToBuild - (sprite.contentSize().width - PRICE_NUMBER_OVERLAP);
			}
		}
		/**
		 * create the buttons that enable player interaction
		 * @param frame
		 * @param place 
		 * @return
		 */
		private CCSprite createButton(CCSpriteFrame frame, int place) {
			CCSprite result = CCSprite.spriteWithSpriteFrame(frame);
			
			// Left buttons hug x 0 and right buttons hug x 148; both are centered at y 25.
			if (place == PLACE_LEFT) {
				result.setAnchorPoint(0, 0.5f);
				result.setPosition(0, NODE_HEIGHT/2);
			} else {
				result.setAnchorPoint(1, 0.5f);
				result.setPosition(NODE_WIDTH, NODE_HEIGHT/2);
			}
			return result;
		}
	}

}
