/*
 * Draws the Google sign-in button as a sprite: a background frame, a centered player-name label
 * with a faint shadow, and a player picture. init builds these from the sign-in state it reads
 * through the main activity's googlePlusHelper. Afterwards updateAppearance switches between the
 * login look and the signed-in look. Label and picture changes are posted to the GL thread, and a
 * signed-in picture is fetched by GooglePlusController.createPictureFromUrlString.
 */
package com.hg.cloudsandsheep.googleplus;

import android.graphics.Paint;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.menu.MenuGraphics;

public class GpButton extends CCSprite {

    /**
     * Sizes and offsets in points inside the 154 by 45 button; the label is centered at (89, 25)
     * in a 105 by 34 box.
     */
    public static final float TEXT_MAX_WIDTH = 105;
    public static final float TEXT_MAX_HEIGHT = 34;
    public static final float BUTTON_LOGIN_WIDTH = 154;
    public static final float BUTTON_LOGIN_HEIGHT = 45;
    public static final float OFFSET_PICTURE_X = 8.5f;
    public static final float OFFSET_PICTURE_Y = 11.5f;
    public static final float OFFSET_TEXT_X = 89;
    public static final float OFFSET_TEXT_Y = 25;


    private final int LABEL_FONT_SIZE = 16;
    
    private MainMenuScene mScene = null;
    private MenuGraphics mFrameSupply = null;
    private CCSprite mBackground = null;
    private LabelTTF mText = null;
    private LabelTTF mTextShadow;
    private Constants mConstants = null;
    
    private GpUserPicture mPicture = null;
    
    /**
     * Only references are stored here; the children are built in init, which must run before
     * updateAppearance because that method uses mBackground and mPicture.
     */
    public GpButton(MainMenuScene mainMenuScene, MenuGraphics frameSupply, Constants constants) {
        super();
        mScene = mainMenuScene;
        mFrameSupply = frameSupply;
        mConstants = constants;
    }

    @Override
    public void init() {
        super.init();
        this.setContentSize(BUTTON_LOGIN_WIDTH, BUTTON_LOGIN_HEIGHT);
        // Order matters: the text and the picture are added as children of mBackground, so it must
        // exist first.
        initBackground();
        initText();
        initPicture();
    }

    private void initBackground() {
        CCSpriteFrame bgFrame = null;
        GameHelper gh;
        gh = mScene.getMainActivity().googlePlusHelper.getHelper();
        // The frame is chosen from GameHelper's signed-in flag, not from the controller's
        // mSignInState.
        if (gh != null && gh.isSignedIn()) {
            bgFrame = mFrameSupply.getFacebookFrameButtonLoggedIn();
        } else {
            bgFrame = mFrameSupply.getFacebookFrameButtonLogin();
        }
        mBackground = CCSprite.spriteWithSpriteFrame(bgFrame);
        mBackground.setPosition(0, 0);
        mBackground.setAnchorPoint(0, 0);
        mBackground.setContentSize(BUTTON_LOGIN_WIDTH, BUTTON_LOGIN_HEIGHT);
        this.addChild(mBackground, 0);
    }

    private void initText() {

        String text;
        CCTypes.ccColor3B color;
        color = new CCTypes.ccColor3B(255, 255, 255);
        GooglePlusController gpControl = mScene.getMainActivity().googlePlusHelper;
        if (gpControl.getHelper() != null && gpControl.getHelper().isSignedIn()) {
            // When signed in, the label shows the current player's display name; otherwise it
            // shows the localized login string.
            text = Games.Players.getCurrentPlayer(gpControl.getHelper().getApiClient())
                    .getDisplayName();
        } else {
            text = ResHandler.getString(R.string.T_GOOGLE_LOGIN);
        }
        mText = createText(text, LABEL_FONT_SIZE, TEXT_MAX_WIDTH, TEXT_MAX_HEIGHT, color);
        mBackground.addChild(mText);
    }

    private void initPicture() {

        // The picture is always created with the default frame so that onLogin can later show it;
        // it is visible only when signed in at init time.
        mPicture = new GpUserPicture();
        mPicture.init();
        mPicture.setPosition(OFFSET_PICTURE_X, OFFSET_PICTURE_Y);
        CCSpriteFrame frame = mFrameSupply.getFacebookFrameDefaultPicture();
        mPicture.setDisplayFrame(frame);
        mPicture.setAnchorPoint(0, 0);
        mBackground.addChild(mPicture);
        GooglePlusController gpController = mScene.getMainActivity().googlePlusHelper;
        if (gpController.getHelper() != null && gpController.getHelper().isSignedIn()) {
            // Logged in, show picture
            mPicture.setVisible(true);
        } else {
            mPicture.setVisible(false);
        }
    }

    /**
     * The label and its shadow share text, font and box; the shadow is a child at z -1 at the
     * label's own origin, in black at opacity 64 of 255, about 25 percent.
     */
    private LabelTTF createText(String text, int fontSize, float textWidth, float textHeight,
            CCTypes.ccColor3B color) {

        LabelTTF result;

        result = LabelTTF.labelRect(text,
                textWidth, textHeight, Paint.Align.CENTER, mConstants.fontRegular,
                fontSize);
        result.setAnchorPoint(0.5f, 0.5f);
        result.setPosition(OFFSET_TEXT_X, OFFSET_TEXT_Y);
        result.setColor(color);
        // Only the most recent shadow is kept in mTextShadow, which is what setText updates.
        mTextShadow = LabelTTF.labelRect(text,
                textWidth, textHeight, Paint.Align.CENTER, mConstants.fontRegular,
                fontSize);
        mTextShadow.setAnchorPoint(0, 0);
        mTextShadow.setPosition(0, 0);
        mTextShadow.setColor(0, 0, 0);
        mTextShadow.setOpacity(64);
        result.addChild(mTextShadow, -1);
        return result;
    }

    /**
     * The connecting and disconnecting states fall through to default, so the button keeps its
     * current look while a change is in progress.
     */
    public void updateAppearance(int state) {
        switch (state) {
        case GooglePlusController.STATE_USER_OFF:
            onLogout();
            break;
        case GooglePlusController.STATE_USER_SIGNEDIN:
            onLogin();
            break;
        default:
            break;
        }
    }
    
    private void onLogout() {
        CCSpriteFrame frame = mFrameSupply.getFacebookFrameButtonLogin();
        mBackground.setDisplayFrame(frame);
        mPicture.setVisible(false);
        String finalText = ResHandler.getString(R.string.T_GOOGLE_LOGIN);
        setText(finalText);
    }

    private void onLogin() {
        CCSpriteFrame frame = mFrameSupply.getFacebookFrameButtonLoggedIn();
        // Acts only on the switch from the login frame, so repeated signed-in notifications do not
        // reload the picture or the name.
        if (mBackground.displayedFrame() != frame) {
            mBackground.setDisplayFrame(frame);

            // The background turns from the login to the logged-in state. Update the
            // text and picture as well.
            GameHelper gh;
            gh = mScene.getMainActivity().googlePlusHelper.getHelper();
            if (gh != null) {
                GoogleApiClient gamesClient = gh.getApiClient();
                // The player is read on the calling thread and captured as final for the GL
                // runnable.
                final Player player = Games.Players.getCurrentPlayer(gamesClient);

                mScene.getMainActivity().runOnGlThread(new Runnable() {
                    
                    @Override
                    public void run() {

                        // With an icon, the URI is stored on the picture and the download is
                        // started, which runs the spinner until the image arrives.
                        if (player.hasIconImage()) {
                            mPicture.setUriTag(player.getIconImageUri());
                            GooglePlusController.createPictureFromUrlString(mScene.getMainActivity(), mPicture);
                            mPicture.setVisible(true);
                        } else {
                            // Set the default picture to the picture field
                            float oldW = mPicture.contentSize().width;
                            float oldH = mPicture.contentSize().height;
                            CCSpriteFrame frame = mFrameSupply.getFacebookFrameDefaultPicture();
                            mPicture.setDisplayFrame(frame);
                            mPicture.setVisible(true);
                            CGGeometry.CGRect rect = frame.rect();

                            float factorX = oldW / rect.size.width;
                            float factorY = oldH / rect.size.height;
                            float factor = Math.min(factorX, factorY);
                            factor *= mPicture.scale();
                            mPicture.setScale(factor);
                        }
                    }
                });

                String username = player.getDisplayName();
                setText(username);
            }
        }
    }

    /**
     * The text is set on the GL thread, the color is reset to white, and the shadow copy gets the
     * same text.
     */
    private void setText(final String newText) {
        mScene.getMainActivity().runOnGlThread(new Runnable() {
            
            @Override
            public void run() {
                mText.setString(newText);
                mText.setColor(255, 255, 255);
                mTextShadow.setString(newText);
            }
        });
    }
}
