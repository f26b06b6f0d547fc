package com.hg.framework.manager;

/**
 * The framework's social gaming services. This game reaches Google Play games through its own GooglePlusController; startup() only gives the manager its callback object id.
 */
public class SocialGamingManager {

    /** The callback object id from FrameworkWrapperPlatform.startup(); -1 until then. */
    private static int callbackObject = -1;

    public static void configure(int callbackObjectId) {
        callbackObject = callbackObjectId;
    }
}
