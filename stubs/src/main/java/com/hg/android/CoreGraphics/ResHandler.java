// Stand-in for the engine (com.hg.android): access to the app's Context and its resources.
package com.hg.android.CoreGraphics;

import android.content.Context;

public class ResHandler {
    private static Context sContext;

    public static void setContext(Context c) {
        sContext = c;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getString(int id) {
        return sContext.getResources().getString(id);
    }
}
