package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTransition.CCTransitionScene;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The transitions between the menu scenes. While one runs, the scene it leaves stays on stage and
 * plays its leaving animation; the scene it enters is shown when the duration is over. The Pop
 * transitions end by popping the director's scene stack instead of replacing its top scene, so the
 * scene below (the one entered) is not stacked twice.
 */
public class MenuTransitions {

	/**
	 * Pushed by the main menu: the buttons shrink away and the hill and sign slide aside.
	 */
	public static class TransitionMainToProfile extends CCTransitionScene {

		public static TransitionMainToProfile createWithScenes(MainMenuScene menu, ProfileScene profile, float duration) {
			TransitionMainToProfile result = CCNode.node(TransitionMainToProfile.class);
			result.initWithDuration(duration, profile);
			result.outScene = menu;
			return result;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			MainMenuScene menu = (MainMenuScene) outScene;
			menu.hideExtraButtons();
			menu.animHillSideways(duration);
		}
	}

	/**
	 * Pushed by the main menu: the buttons shrink away and the hill and sign leave to the left.
	 */
	public static class TransitionMainToHelp extends CCTransitionScene {

		public static TransitionMainToHelp createWithScenes(MainMenuScene menu, HelpMenuScreen help, float duration) {
			TransitionMainToHelp result = CCNode.node(TransitionMainToHelp.class);
			result.initWithDuration(duration, help);
			result.outScene = menu;
			return result;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			MainMenuScene menu = (MainMenuScene) outScene;
			menu.hideExtraButtons();
			menu.animHillLeftwards(duration);
		}
	}

	/**
	 * Goes back to the scene below the running one: put in place of the running scene with
	 * replaceScene, it pops itself when done, and the scene it left is cleaned up.
	 */
	public static class TransitionPopScene extends CCTransitionScene {

		private boolean mPopped = false;

		public static TransitionPopScene createWithScene(CCScene scene, float duration) {
			TransitionPopScene result = CCNode.node(TransitionPopScene.class);
			result.initWithDuration(duration, scene);
			return result;
		}

		@Override
		public void finish() {
			if (!mPopped) {
				mPopped = true;
				CCDirector.sharedDirector().popScene();
			}
		}

		@Override
		public void cleanup() {
			super.cleanup();
			if (outScene != null) {
				outScene.cleanup();
			}
		}
	}

	/**
	 * From the pasture (under the pause screen) back to the main menu. The pasture is saved and let
	 * go when the transition is made.
	 */
	public static class TransitionPastureToMain extends TransitionPopScene {

		public static TransitionPastureToMain createWithScene(MainMenuScene menu, float duration) {
			MainGroup.getInstance().leavePasture();
			TransitionPastureToMain result = CCNode.node(TransitionPastureToMain.class);
			result.initWithDuration(duration, menu);
			return result;
		}
	}

	/**
	 * From the loading screen into the pasture: the loading screen's clouds part while the pasture
	 * enters.
	 */
	public static class TransitionLoadingToPasture extends CCTransitionScene {

		public static <T extends TransitionLoadingToPasture> T transitionWithDuration(Class<T> clazz, float duration,
				PastureScene pasture, LoadingScreen loading) {
			T result = CCNode.node(clazz);
			result.initWithDuration(duration, pasture);
			result.outScene = loading;
			return result;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			((LoadingScreen) outScene).startOpening(duration);
		}
	}

	/**
	 * Back from the score screen (pushed over the pasture) to the pasture below it, with the same
	 * parting clouds.
	 */
	public static class TransitionLoadingPop extends TransitionPopScene {

		public static <T extends TransitionLoadingPop> T transitionWithDuration(Class<T> clazz, float duration,
				PastureScene pasture, LoadingScreen loading) {
			T result = CCNode.node(clazz);
			result.initWithDuration(duration, pasture);
			result.outScene = loading;
			return result;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			((LoadingScreen) outScene).startOpening(duration);
		}
	}
}
