// Stand-in for the engine (com.hg.android): the app's feature configuration (assets/configuration.plist).
package com.hg.android;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;

public class Configuration {
    private static NSDictionary sConfig;
    private static boolean sLoaded;

    public static NSDictionary getConfigutation() {
        if (!sLoaded && ResHandler.getContext() != null) {
            sLoaded = true;
            sConfig = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), "configuration.plist");
        }
        return sConfig;
    }

    public static Object getFeature(String f) {
        NSDictionary c = getConfigutation();
        Object features = c == null ? null : c.objectForKey("features");
        return features instanceof NSDictionary ? ((NSDictionary) features).objectForKey(f) : null;
    }
}
