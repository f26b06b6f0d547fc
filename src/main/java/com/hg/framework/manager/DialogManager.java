package com.hg.framework.manager;

/**
 * The framework's system dialogs. This game shows its own; startup() only gives the manager its callback object id.
 */
public class DialogManager {

    /** The callback object id from FrameworkWrapperPlatform.startup(); -1 until then. */
    private static int callbackObject = -1;

    public static void configure(int callbackObjectId) {
        callbackObject = callbackObjectId;
    }
}
