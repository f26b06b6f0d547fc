// Stand-in for the engine (com.hg.android): file paths; assets are addressed by their relative name.
package com.hg.android.cocos2d.support;

public class CCFileUtils {
    public static String fullPathFromRelativePath(String p) {
        return p;
    }
}
