package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The framework's analytics. This game has no analytics service to send to, so an event is
 * written to the log: its name and its parameters (sorted by name).
 */
public class AnalyticsManager {

    /** The callback object id from FrameworkWrapperPlatform.startup(); -1 until then. */
    private static int callbackObject = -1;

    public static void configure(int callbackObjectId) {
        callbackObject = callbackObjectId;
    }

    /** Events sent before startup() are dropped, as a service that is not set up would. */
    public static void logEvent(String event, HashMap<String, String> parameters) {
        if (callbackObject < 0) {
            FrameworkWrapper.logError("AnalyticsManager: event " + event + " before configure(), dropped");
            return;
        }
        StringBuilder sb = new StringBuilder("Analytics event ");
        sb.append(event);
        if (parameters != null) {
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(parameters).entrySet()) {
                sb.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        FrameworkWrapper.logInfo(sb.toString());
    }
}
