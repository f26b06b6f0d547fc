package com.hg.framework.manager;

/**
 * The framework's licence verification. startup() gives the manager its callback object id and nothing more: nothing in this game asks it for a licence, and it grants none.
 */
public class LicenseVerificationManager {

    /** The callback object id from FrameworkWrapperPlatform.startup(); -1 until then. */
    private static int callbackObject = -1;

    public static void configure(int callbackObjectId) {
        callbackObject = callbackObjectId;
    }
}
