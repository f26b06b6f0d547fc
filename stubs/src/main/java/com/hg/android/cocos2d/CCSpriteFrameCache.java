// Stand-in for the engine (com.hg.android): sprite frames read from cocos2d sprite-sheet plists in assets/.
package com.hg.android.cocos2d;

import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CCSpriteFrameCache {
    private static final String TAG = "CCSpriteFrameCache";
    private static final Pattern NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]*)?([eE]-?[0-9]+)?");
    private static CCSpriteFrameCache sShared;

    private final HashMap<String, CCSpriteFrame> frames = new HashMap<>();
    private final HashSet<String> warned = new HashSet<>();

    public static CCSpriteFrameCache sharedSpriteFrameCache() {
        if (sShared == null) {
            sShared = new CCSpriteFrameCache();
        }
        return sShared;
    }

    public static void purgeSharedSpriteFrameCache() {
        sShared = null;
    }

    /** The frame of that name, or null (logging one warning per unknown name). */
    public CCSpriteFrame spriteFrameByName(String name) {
        CCSpriteFrame f = frames.get(name);
        if (f == null && warned.add(name)) {
            Log.w(TAG, "unknown sprite frame: " + name);
        }
        return f;
    }

    public void removeSpriteFrameByName(String name) {
        frames.remove(name);
    }

    /**
     * Reads the frames of a cocos2d sprite-sheet plist (formats 0-3, told apart by each frame's
     * keys). Without a texture, the one named in the plist's metadata (else the plist's name with
     * .png) is loaded.
     */
    public void addSpriteFramesWithFile(String plist, CCTexture2D tex) {
        NSDictionary root;
        try (InputStream in = ResHandler.getContext().getAssets().open(plist)) {
            root = (NSDictionary) PropertyListParser.parse(in);
        } catch (Exception e) {
            Log.w(TAG, "cannot read sprite sheet " + plist + ": " + e);
            return;
        }
        NSDictionary meta = (NSDictionary) root.objectForKey("metadata");
        if (tex == null) {
            // The metadata's texture name is used as an asset path as it stands, not resolved
            // against the plist's folder as cocos2d does, so for a plist in a subfolder the
            // texture is looked up from the root of assets.
            String texName = meta != null && meta.objectForKey("textureFileName") != null
                    ? meta.objectForKey("textureFileName").toJavaObject().toString()
                    : plist.replaceAll("\\.plist$", "") + ".png";
            tex = CCTextureCache.sharedTextureCache().addImage(texName);
        }
        NSDictionary all = (NSDictionary) root.objectForKey("frames");
        if (all == null) {
            return;
        }
        for (Map.Entry<String, NSObject> e : all.entrySet()) {
            NSDictionary d = (NSDictionary) e.getValue();
            CGRect rect = new CGRect();
            CGPoint offset = new CGPoint();
            CGSize size = new CGSize();
            boolean rotated = false;
            // Format 3 aliases are not read, so asking for a frame by an alias gives null here,
            // whereas cocos2d registers each alias and resolves it in spriteFrameByName.
            if (d.containsKey("textureRect")) {
                float[] r = floats(d, "textureRect");
                float[] s = floats(d, "spriteSize");
                float[] o = floats(d, "spriteOffset");
                float[] src = floats(d, "spriteSourceSize");
                rotated = bool(d, "textureRotated");
                rect.set(r[0], r[1], s[0], s[1]);
                offset.set(o[0], o[1]);
                size.set(src[0], src[1]);
            } else if (d.containsKey("frame")) {
                float[] r = floats(d, "frame");
                float[] o = floats(d, "offset");
                float[] s = floats(d, "sourceSize");
                rotated = bool(d, "rotated");
                rect.set(r[0], r[1], r[2], r[3]);
                offset.set(o[0], o[1]);
                size.set(s[0], s[1]);
            } else {
                rect.set(num(d, "x"), num(d, "y"), num(d, "width"), num(d, "height"));
                offset.set(num(d, "offsetX"), num(d, "offsetY"));
                size.set(Math.abs(num(d, "originalWidth")), Math.abs(num(d, "originalHeight")));
            }
            if (size.width == 0 && size.height == 0) {
                size.set(rect.size);
            }
            frames.put(e.getKey(), new CCSpriteFrame(e.getKey(), tex, rect, rotated, offset, size));
        }
    }

    private static float num(NSDictionary d, String key) {
        NSObject o = d.objectForKey(key);
        return o instanceof NSNumber ? ((NSNumber) o).floatValue() : o == null ? 0 : Float.parseFloat(o.toString());
    }

    private static boolean bool(NSDictionary d, String key) {
        NSObject o = d.objectForKey(key);
        return o instanceof NSNumber && ((NSNumber) o).boolValue();
    }

    /** The numbers of a string like "{{1,2},{3,4}}", padded with zeros to four. */
    private static float[] floats(NSDictionary d, String key) {
        float[] r = new float[4];
        NSObject o = d.objectForKey(key);
        if (o != null) {
            Matcher m = NUMBER.matcher(o.toJavaObject().toString());
            for (int i = 0; i < 4 && m.find(); i++) {
                r[i] = Float.parseFloat(m.group());
            }
        }
        return r;
    }
}
