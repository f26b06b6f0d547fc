package com.hg.framework.manager;

/**
 * The framework's gamepad input. This game reads keys through its activity; startup() only gives the manager its callback object id.
 */
public class InputManager {

    /** The callback object id from FrameworkWrapperPlatform.startup(); -1 until then. */
    private static int callbackObject = -1;

    public static void configure(int callbackObjectId) {
        callbackObject = callbackObjectId;
    }
}
