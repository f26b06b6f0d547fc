package com.hg.framework.manager;

/**
 * The framework's APK expansion files. This game has none; startup() only gives the manager its callback object id.
 */
public class ExpansionFileManager {

    /** The callback object id from FrameworkWrapperPlatform.startup(); -1 until then. */
    private static int callbackObject = -1;

    public static void configure(int callbackObjectId) {
        callbackObject = callbackObjectId;
    }
}
