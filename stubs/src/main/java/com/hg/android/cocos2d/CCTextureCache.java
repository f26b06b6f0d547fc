// Stand-in for the engine (com.hg.android): texture cache; a texture is the size of the PNG in assets/.
package com.hg.android.cocos2d;

import android.util.Log;

import com.hg.android.CoreGraphics.ResHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CCTextureCache {
    private static CCTextureCache sShared;
    private final HashMap<String, CCTexture2D> textures = new HashMap<>();

    public static CCTextureCache sharedTextureCache() {
        if (sShared == null) {
            sShared = new CCTextureCache();
        }
        return sShared;
    }

    /** The texture of an asset PNG (width and height from its IHDR header); null if it cannot be read. */
    public CCTexture2D addImage(String f) {
        CCTexture2D t = textures.get(f);
        if (t != null) {
            return t;
        }
        try (InputStream in = ResHandler.getContext().getAssets().open(f)) {
            DataInputStream d = new DataInputStream(in);
            byte[] sig = new byte[16];
            d.readFully(sig); // 8-byte signature, IHDR length and type
            if ((sig[1] & 0xff) != 'P' || sig[12] != 'I' || sig[13] != 'H') {
                throw new IOException("not a PNG");
            }
            t = new CCTexture2D(d.readInt(), d.readInt());
        } catch (IOException | RuntimeException e) {
            Log.w("CCTextureCache", "cannot load image " + f + ": " + e);
            return null;
        }
        textures.put(f, t);
        return t;
    }

    public CCTexture2D textureForKey(String k) {
        return textures.get(k);
    }

    public void removeTextureForKey(String k) {
        textures.remove(k);
    }

    public void removeTexture(CCTexture2D t) {
        for (Iterator<Map.Entry<String, CCTexture2D>> it = textures.entrySet().iterator(); it.hasNext();) {
            if (it.next().getValue() == t) {
                it.remove();
            }
        }
    }
}
