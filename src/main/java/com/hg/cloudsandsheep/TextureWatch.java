/*
 * Keeps a lazily created singleton that tracks, per texture group ID, whether that group's sprite
 * sheets are loaded, waiting to be unloaded, or absent. load() reads the sheets into the cocos2d
 * texture and sprite-frame caches at once. unload() only marks a loaded group, and the actual
 * release happens later, when unloadAsRequested() runs. A group that is marked and then loaded
 * again before that point is kept without being read from disk again. The per-ID state lives in
 * one int array, indexed by the ID_ constants.
 */
package com.hg.cloudsandsheep;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.support.CCFileUtils;

import java.util.Set;

public class TextureWatch {
	
	public static final int ID_MENU					= 0;
	public static final int ID_HUD					= 1;
	public static final int ID_OBJECTS				= 2;
	public static final int ID_SHEEP				= 3;
	public static final int ID_CLOUDS				= 4;
	public static final int ID_SIGN					= 5;
	public static final int ID_CHALLENGE			= 6;
	public static final int ID_CONTENT				= 7;
	public static final int ID_FX					= 8;
	public static final int ID_PAUSE				= 9;
	public static final int ID_BACKGROUND_1			= 10;
	public static final int ID_BACKGROUND_3			= 11;
	public static final int ID_BACKGROUND_4			= 12;
	public static final int ID_LOADING				= 13;
	public static final int ID_BACKGROUND_5			= 14;
	public static final int ID_BACKGROUND_6			= 15;
	public static final int ID_FACEBOOK				= 16;
	public static final int ID_HALLOWEEN			= 17;
	public static final int ID_BACKGROUND_7			= 18;
	public static final int ID_BACKGROUND_8			= 19;
	public static final int ID_BACKGROUND_9			= 20;
	
	/**
	 * Must stay one more than the highest ID_ value (ID_BACKGROUND_9 = 20 gives 21), because IDs
	 * index mTextureState directly.
	 */
	private static final int TEXTURE_COUNT			= 21;
	
	/**
	 * STATE_REQUEST_LOAD is only ever read, in unload(), and is never written here.
	 */
	private static final int STATE_NONE				= 0;
	private static final int STATE_REQUEST_LOAD		= 1;
	private static final int STATE_REQUEST_UNLOAD	= 2;
	private static final int STATE_AVAILABLE		= 3;
	
	private static TextureWatch sInstance = null;

	private int[] mTextureState;
	
	private TextureWatch() {
		mTextureState = new int[TEXTURE_COUNT];
		
		for (int i = 0; i < mTextureState.length; i++) {
			mTextureState[i] = STATE_NONE;
		}
	}
	
	/**
	 * The instance is built on first use. After unloadAll() clears it, the next call builds a new
	 * one with every state back at STATE_NONE.
	 */
	public static TextureWatch getInstance() {
		if (sInstance == null) {
			sInstance = new TextureWatch();
		}
		
		return sInstance;
	}
	
	/**
	 * With full false, the sheet is loaded while the default alpha format is RGBA4444. Afterwards
	 * the default is set to RGBA8888, not to whatever it was before. The old texture is removed
	 * first so that addImage decodes the file again rather than handing back a cached texture. The
	 * plist frames are then bound to the texture that addImage returns.
	 */
	private void textureLoad(final String textureFile, final boolean full) {
		if (full == false) {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		}
		
		CCTextureCache.sharedTextureCache().removeTextureForKey(textureFile + ".png");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
				textureFile + ".plist", CCTextureCache.sharedTextureCache().addImage(textureFile + ".png"));
		
		if (full == false) {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		}
	}
	
	/**
	 * Reads the sheet's plist from the assets and removes each name under its "frames" key from
	 * the sprite-frame cache. Only then does it drop the matching .png texture from the texture
	 * cache.
	 */
	private void textureUnload(final String lFile) {
		final String filename = CCFileUtils.fullPathFromRelativePath(lFile + ".plist");
		final NSDictionary loadDict = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), filename);
		final NSDictionary framesDict = (NSDictionary) loadDict.objectForKey("frames");
		final Set<String> frameKeys = framesDict.getKeys();
		
		for (String key : frameKeys) {
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrameByName(key);
		}
		
		final CCTexture2D tex = CCTextureCache.sharedTextureCache().textureForKey(lFile + ".png");
		
		CCTextureCache.sharedTextureCache().removeTexture(tex);
	}
	
	/**
	 * Some IDs load two sheets, for example ID_SHEEP loads sheep1 and sheep2. An ID without a case
	 * returns early and leaves its state unchanged.
	 */
	private void forceLoad(int texId) {
		switch (texId) {
		case ID_MENU:
			textureLoad("menu1", true);
			break;
		case ID_HUD:
			textureLoad("hud1", true);
			break;
		case ID_OBJECTS:
			textureLoad("objects1", true);
			break;
		case ID_SHEEP:
			textureLoad("sheep1", false);
			textureLoad("sheep2", false);
			break;
		case ID_CLOUDS:
			textureLoad("clouds1", false);
			textureLoad("clouds2", true);
			break;
		case ID_SIGN:
			textureLoad("sign1", true);
			break;
		case ID_CHALLENGE:
			textureLoad("challenge1", false);
			break;
		case ID_CONTENT:
			textureLoad("content1", true);
			break;
		case ID_FX:
			textureLoad("fx1", true);
			break;
		case ID_PAUSE:
			textureLoad("pause1", true);
			break;
		case ID_BACKGROUND_1:
			textureLoad("bg1", true);
			break;
		case ID_BACKGROUND_3:
			textureLoad("bg3", true);
			break;
		case ID_BACKGROUND_4:
			textureLoad("bg4", true);
			break;
		case ID_LOADING:
			textureLoad("loading", false);
			break;
		case ID_BACKGROUND_5:
			textureLoad("bg5", true);
			break;
		case ID_BACKGROUND_6:
			textureLoad("bg6", true);
			break;
		case ID_FACEBOOK:
			textureLoad("facebook", true);
			break;
		case ID_HALLOWEEN:
			textureLoad("update1", true);
			break;
		case ID_BACKGROUND_7:
			textureLoad("bg7", true);
			break;
		case ID_BACKGROUND_8:
			textureLoad("bg8a", true);
			textureLoad("bg8b", true);
			break;
		case ID_BACKGROUND_9:
			textureLoad("bg9a", true);
			textureLoad("bg9b", true);
			break;
		default:
			return;
		}
		
		mTextureState[texId] = STATE_AVAILABLE;
	}
	
	/**
	 * Only background IDs have cases. Any other ID returns before the state reset, so it stays at
	 * STATE_REQUEST_UNLOAD. For example, unload(ID_MENU) followed by unloadAsRequested() leaves
	 * the menu in memory, and a later load(ID_MENU) just flips it back to available.
	 */
	private void forceUnload(int texId) {
		switch (texId) {
		case ID_BACKGROUND_1:
			textureUnload("bg1");
			break;
		case ID_BACKGROUND_3:
			textureUnload("bg3");
			break;
		case ID_BACKGROUND_4:
			textureUnload("bg4");
			break;
		case ID_BACKGROUND_5:
			textureUnload("bg5");
			break;
		case ID_BACKGROUND_6:
			textureUnload("bg6");
			break;
		case ID_BACKGROUND_7:
			textureUnload("bg7");
			break;
		case ID_BACKGROUND_8:
			textureUnload("bg8a");
			textureUnload("bg8b");
			break;
		case ID_BACKGROUND_9:
			textureUnload("bg9a");
			textureUnload("bg9b");
			break;
		default:
			return;
		}
		
		mTextureState[texId] = STATE_NONE;
	}
	
	/**
	 * This is the deferred half of unload(): it releases every group still marked for unload since
	 * the last call.
	 */
	public void unloadAsRequested() {
		for (int i = 0; i < mTextureState.length; i++) {
			if (mTextureState[i] == STATE_REQUEST_UNLOAD) {
				forceUnload(i);
			}
		}
	}
	
	/**
	 * STATE_NONE loads immediately. STATE_REQUEST_UNLOAD cancels the pending release without
	 * reloading. Any other state does nothing. A texId outside 0..20 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void load(int texId) {
		switch (mTextureState[texId]) {
		case STATE_NONE:
			forceLoad(texId);
			break;
		case STATE_REQUEST_UNLOAD:
			mTextureState[texId] = STATE_AVAILABLE;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Marking rather than releasing lets a quick unload followed by load avoid a disk read. A
	 * group at STATE_NONE is left alone.
	 */
	public void unload(int texId) {
		switch (mTextureState[texId]) {
		case STATE_AVAILABLE:
			mTextureState[texId] = STATE_REQUEST_UNLOAD;
			break;
		case STATE_REQUEST_LOAD:
			mTextureState[texId] = STATE_NONE;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Purges only the shared sprite-frame cache. Textures remain in CCTextureCache, yet the new
	 * instance will report every group as STATE_NONE.
	 */
	public static void unloadAll() {
		CCSpriteFrameCache.purgeSharedSpriteFrameCache();
		sInstance = null;
	}
	
}
