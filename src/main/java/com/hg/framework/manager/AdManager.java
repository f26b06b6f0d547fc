package com.hg.framework.manager;

/**
 * The framework's banner ads. This game has no banner back-end; startup() only gives the manager its callback object id.
 */
public class AdManager {

    /** The callback object id from FrameworkWrapperPlatform.startup(); -1 until then. */
    private static int callbackObject = -1;

    public static void configure(int callbackObjectId) {
        callbackObject = callbackObjectId;
    }
}
