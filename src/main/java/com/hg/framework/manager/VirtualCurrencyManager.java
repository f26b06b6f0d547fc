package com.hg.framework.manager;

/**
 * The framework's virtual currency (offer walls). This game's offer walls are its own (SupersonicConnector and MainGroup); startup() only gives the manager its callback object id.
 */
public class VirtualCurrencyManager {

    /** The callback object id from FrameworkWrapperPlatform.startup(); -1 until then. */
    private static int callbackObject = -1;

    public static void configure(int callbackObjectId) {
        callbackObject = callbackObjectId;
    }
}
