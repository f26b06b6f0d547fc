/*
 * Hands out the sprite frames and animations of the menu screens by looking each one up by name in
 * the shared sprite-frame cache of cocos2d. loadTextures must run first: it loads the three sheets
 * through TextureWatch, so the names the getters ask for are in the cache. A single shared
 * instance is created lazily by getInstance. The two animations are built on their first request
 * and kept; loadTextures drops them so that the next request builds them again from the frames
 * just loaded.
 */
package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.TextureWatch;

import java.util.ArrayList;

/**
 * The frames of the menus, the pause and popup screens and the Google Play widgets. They come from
 * the menu, pause and Facebook sheets, which loadTextures loads.
 */
public class MenuGraphics {

	/** Four dancing frames a beat; a beat lasts 4 × 0.2970297 s, like the head's dance. */
	private static final float DELAY_DANCING = 0.2970297f;
	/**
	 * Each of the four blinking frames lasts 0.05 s, so one blink takes 0.2 s.
	 */
	private static final float DELAY_BLINKING = 0.05f;

	/**
	 * Created on the first call to getInstance and then returned to every caller.
	 */
	private static MenuGraphics sInstance = null;

	/**
	 * Built on first use and shared by every caller until loadTextures clears it.
	 */
	private CCAnimation mAnimBlinking;
	private CCAnimation mAnimDancing;

	private MenuGraphics() {
	}

	public static MenuGraphics getInstance() {
		if (sInstance == null) {
			sInstance = new MenuGraphics();
		}
		return sInstance;
	}

	/**
	 * Must be called before any getter, or the frame names it asks for may not be in the cache
	 * yet.
	 */
	public void loadTextures() {
		TextureWatch tw = TextureWatch.getInstance();
		tw.load(TextureWatch.ID_MENU);
		tw.load(TextureWatch.ID_PAUSE);
		tw.load(TextureWatch.ID_FACEBOOK);
		// The animations hold frames of the sheets just loaded.
		mAnimBlinking = null;
		mAnimDancing = null;
	}

	/**
	 * Every getter comes down to this lookup in the cocos2d frame cache, so a frame is only as
	 * current as the sheets loaded last.
	 */
	private CCSpriteFrame frame(String name) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}

	/**
	 * Keeps the frames in argument order, and a name may repeat. Each frame shows for the same
	 * delay, so the animation lasts names.length × delay.
	 */
	private CCAnimation animation(float delay, String... names) {
		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
		for (String name : names) {
			frames.add(frame(name));
		}
		return CCAnimation.animationWithFrames(CCAnimation.class, frames, delay);
	}

	// ----------------------- main menu ------------------------- //

	public CCAnimation getAnimMenuSheepBlinking() {
		// The sequence runs eyes02, eyes03, eyes02 and ends on eyes01, the frame
		// getMenuSheepEyesOpen returns, so after a blink the sheep rests on that frame.
		if (mAnimBlinking == null) {
			mAnimBlinking = animation(DELAY_BLINKING, "menu_eyes02.png", "menu_eyes03.png", "menu_eyes02.png",
					"menu_eyes01.png");
		}
		return mAnimBlinking;
	}

	public CCAnimation getAnimMenuSheepDancing() {
		// Four frames at DELAY_DANCING each make one beat of about 1.19 s.
		if (mAnimDancing == null) {
			mAnimDancing = animation(DELAY_DANCING, "menu_dancing01.png", "menu_dancing02.png",
					"menu_dancing03.png", "menu_dancing04.png");
		}
		return mAnimDancing;
	}

	public CCSpriteFrame getMenuHill() {
		return frame("menu_hill.png");
	}

	public CCSpriteFrame getMenuSign() {
		return frame("menu_sign.png");
	}

	public CCSpriteFrame getMenuSheepShadow() {
		return frame("menu_shadow.png");
	}

	public CCSpriteFrame getMenuSheepBodyDefault() {
		return frame("menu_standing01.png");
	}

	public CCSpriteFrame getMenuSheepHead() {
		return frame("menu_head.png");
	}

	public CCSpriteFrame getMenuSheepEyesOpen() {
		return frame("menu_eyes01.png");
	}

	public CCSpriteFrame getMenuButtonFacebook() {
		return frame("menu_button_facebook.png");
	}

	public CCSpriteFrame getMenuButtonYoutube() {
		return frame("menu_button_youtube.png");
	}

	public CCSpriteFrame getMenuButtonAchievements() {
		return frame("menu_button_achievements.png");
	}

	public CCSpriteFrame getMenuButtonLeaderboards() {
		return frame("menu_button_leaderboards.png");
	}

	public CCSpriteFrame getMenuButtonBack() {
		return frame("menu_button_back.png");
	}

	/**
	 * The index counts from 0 and the file name from 1, so index 0 asks for "menu_cloud01.png" and
	 * index 2 for "menu_cloud03.png".
	 */
	public CCSpriteFrame getMenuCloud(int index) {
		return frame("menu_cloud0" + (index + 1) + ".png");
	}

	public CCSpriteFrame getMenuPopupBackground() {
		return frame("menu_popup_background.png");
	}

	// ----------------------- profiles and help ------------------------- //

	public CCSpriteFrame getProfileSlot(boolean used) {
		// Slots with a save and empty slots use different frames; ProfileScene swaps between them
		// when a save appears or goes away.
		return frame(used ? "profile_slot_used.png" : "profile_slot_empty.png");
	}

	public CCSpriteFrame getProfileButtonDelete() {
		return frame("profile_button_delete.png");
	}

	public CCSpriteFrame getHelpPanel() {
		return frame("help_panel.png");
	}

	/**
	 * Pages count from 0, so page 0 asks for "help_picture01.png".
	 */
	public CCSpriteFrame getHelpPicture(int page) {
		return frame("help_picture0" + (page + 1) + ".png");
	}

	public CCSpriteFrame getHelpButtonNext() {
		return frame("help_button_next.png");
	}

	// ----------------------- pause and popups ------------------------- //

	public CCSpriteFrame getPauseBackground() {
		return frame("pause_background.png");
	}

	public CCSpriteFrame getPauseButtonMenu() {
		return frame("pause_button_menu.png");
	}

	public CCSpriteFrame getPauseButtonOptions() {
		return frame("pause_button_options.png");
	}

	public CCSpriteFrame getPauseButtonStats() {
		return frame("pause_button_stats.png");
	}

	public CCSpriteFrame getPauseButtonPlay() {
		return frame("pause_button_play.png");
	}

	public CCSpriteFrame getPauseButtonOk() {
		return frame("pause_button_ok.png");
	}

	public CCSpriteFrame getPauseButtonCancel() {
		return frame("pause_button_cancel.png");
	}

	public CCSpriteFrame getPauseSheepShadow() {
		return frame("pause_shadow.png");
	}

	public CCSpriteFrame getPauseSheep() {
		return frame("popupsheep01.png");
	}

	// ----------------------- Google Play (Facebook sheet) ------------------------- //

	public CCSpriteFrame getFacebookFrameButtonLogin() {
		return frame("facebook_button_login.png");
	}

	public CCSpriteFrame getFacebookFrameButtonLoggedIn() {
		return frame("facebook_button_loggedin.png");
	}

	public CCSpriteFrame getFacebookFrameButtonProfileGreen() {
		return frame("facebook_button_profile_green.png");
	}

	public CCSpriteFrame getFacebookFrameDefaultPicture() {
		return frame("facebook_default_picture.png");
	}

	public CCSpriteFrame getFacebookFrameFriendlistBackground() {
		return frame("facebook_friendlist_background.png");
	}

	public CCSpriteFrame getFacebookFrameFriendlistScrollTop() {
		return frame("facebook_friendlist_scroll_top.png");
	}

	public CCSpriteFrame getFacebookFrameFriendlistScrollMain() {
		return frame("facebook_friendlist_scroll_main.png");
	}

	public CCSpriteFrame getFacebookFrameFriendlistScrollBottom() {
		return frame("facebook_friendlist_scroll_bottom.png");
	}

	public CCSpriteFrame getFacebookFrameFriendlistScroller() {
		return frame("facebook_friendlist_scroller.png");
	}

	public CCSpriteFrame getFacebookFramePlayAsGuestBackground() {
		return frame("facebook_play_as_guest.png");
	}

	public CCSpriteFrame getFacebookFrameRankBg1() {
		return frame("facebook_rank_bg1.png");
	}

	public CCSpriteFrame getFacebookFrameRankBg2() {
		return frame("facebook_rank_bg2.png");
	}

	public CCSpriteFrame getFacebookFrameRankBg3() {
		return frame("facebook_rank_bg3.png");
	}

	public CCSpriteFrame getFacebookFrameSheepBlackBody() {
		return frame("facebook_sheep_black_body.png");
	}

	public CCSpriteFrame getFacebookFrameSheepBlackHead() {
		return frame("facebook_sheep_black_head.png");
	}

	public CCSpriteFrame getFacebookFrameSheepBlackEyes() {
		return frame("facebook_sheep_black_eyes.png");
	}

	public CCSpriteFrame getFacebookFrameSheepBlackTail() {
		return frame("facebook_sheep_black_tail.png");
	}

	public CCSpriteFrame getFacebookFrameSheepWhiteHead() {
		return frame("facebook_sheep_white_head.png");
	}

	public CCSpriteFrame getFacebookFrameSheepWhiteEyes() {
		return frame("facebook_sheep_white_eyes.png");
	}
}
