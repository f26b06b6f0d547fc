package com.hg.framework.manager;

/**
 * The framework's cloud saves. This game keeps its saves on the device; startup() only gives the manager its callback object id.
 */
public class CloudStorageManager {

    /** The callback object id from FrameworkWrapperPlatform.startup(); -1 until then. */
    private static int callbackObject = -1;

    public static void configure(int callbackObjectId) {
        callbackObject = callbackObjectId;
    }
}
