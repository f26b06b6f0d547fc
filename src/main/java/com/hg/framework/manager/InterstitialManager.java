package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.InterstitialBackendAdColony;
import com.hg.framework.InterstitialBackendMetaConfig;
import com.hg.framework.listener.IInterstitialBackendListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The framework's interstitial ads. Each module of the configuration is one back-end, made by
 * init(module) from the module's settings ("plugin" names its class). Requests and shows go to
 * the module named; what the back-ends report goes to every registered listener, with the name of
 * the module that reports.
 */
public class InterstitialManager {

    public enum InterstitialErrors {
        INTERSTITIAL_ERROR_NETWORK,
        INTERSTITIAL_ERROR_NO_FILL,
        INTERSTITIAL_ERROR_INTERNAL
    }

    public enum InterstitialRequestStatus {
        INTERSTITIAL_REQUESTED,
        INTERSTITIAL_FAILED
    }

    /** The callback object id from FrameworkWrapperPlatform.startup(); -1 until then. */
    private static int callbackObject = -1;
    private static HashMap<String, AbstractInterstitialBackend> backends = new HashMap<String, AbstractInterstitialBackend>();
    private static ArrayList<IInterstitialBackendListener> listeners = new ArrayList<IInterstitialBackendListener>();

    public static void configure(int callbackObjectId) {
        callbackObject = callbackObjectId;
    }

    /**
     * Makes and starts the back-end of a module; a module that is running already stays as it is.
     * A module the configuration lacks, or whose settings its back-end refuses, is left out (and
     * logged): requests to it then fail.
     */
    public static void init(String moduleIdentifier) {
        if (callbackObject < 0) {
            FrameworkWrapper.logError("InterstitialManager: init(" + moduleIdentifier + ") before configure()");
            return;
        }
        if (backends.containsKey(moduleIdentifier)) {
            return;
        }
        HashMap<String, String> settings = FrameworkWrapper.getModuleSettings(moduleIdentifier);
        if (settings == null) {
            FrameworkWrapper.logError("InterstitialManager: no module " + moduleIdentifier + " in the configuration");
            return;
        }
        String plugin = settings.get("plugin");
        AbstractInterstitialBackend backend;
        try {
            if ("InterstitialBackendMetaConfig".equals(plugin)) {
                backend = new InterstitialBackendMetaConfig(moduleIdentifier, settings);
            } else if ("InterstitialBackendAdColony".equals(plugin)) {
                backend = new InterstitialBackendAdColony(moduleIdentifier, settings);
            } else {
                FrameworkWrapper.logError("InterstitialManager: module " + moduleIdentifier + " has no interstitial plugin (" + plugin + ")");
                return;
            }
        } catch (RuntimeException e) {
            // The back-ends throw on settings they cannot work with.
            FrameworkWrapper.logError("InterstitialManager: " + e);
            return;
        }
        // Registered before init(), so a back-end that starts others (the meta config) finds
        // itself.
        backends.put(moduleIdentifier, backend);
        backend.init();
    }

    public static void requestInterstitial(String moduleIdentifier) {
        AbstractInterstitialBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.requestInterstitial();
        } else {
            fireOnFailedToReceiveInterstitial(moduleIdentifier, InterstitialErrors.INTERSTITIAL_ERROR_INTERNAL);
        }
    }

    public static void showInterstitial(String moduleIdentifier) {
        AbstractInterstitialBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.showInterstitial();
        } else {
            fireOnInterstitialDismissed(moduleIdentifier);
        }
    }

    public static boolean isInterstitialReady(String moduleIdentifier) {
        AbstractInterstitialBackend backend = backends.get(moduleIdentifier);
        return backend != null && backend.isInterstitialReady();
    }

    public static void registerBackendListener(IInterstitialBackendListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterBackendListener(IInterstitialBackendListener listener) {
        listeners.remove(listener);
    }

    // Listeners may register or unregister while they are told, so each report goes to a copy.

    public static void fireOnInterstitialReceived(String moduleIdentifier) {
        for (IInterstitialBackendListener listener : new ArrayList<IInterstitialBackendListener>(listeners)) {
            listener.onInterstitialReceived(moduleIdentifier);
        }
    }

    public static void fireOnRewardedInterstitialReceived(String moduleIdentifier, int maxRewardValue) {
        for (IInterstitialBackendListener listener : new ArrayList<IInterstitialBackendListener>(listeners)) {
            listener.onRewardedInterstitialReceived(moduleIdentifier, maxRewardValue);
        }
    }

    public static void fireOnFailedToReceiveInterstitial(String moduleIdentifier, InterstitialErrors reason) {
        for (IInterstitialBackendListener listener : new ArrayList<IInterstitialBackendListener>(listeners)) {
            listener.onFailedToReceiveInterstitial(moduleIdentifier, reason);
        }
    }

    public static void fireOnPresentInterstitial(String moduleIdentifier) {
        for (IInterstitialBackendListener listener : new ArrayList<IInterstitialBackendListener>(listeners)) {
            listener.onPresentInterstitial(moduleIdentifier);
        }
    }

    public static void fireOnInterstitialDismissed(String moduleIdentifier) {
        for (IInterstitialBackendListener listener : new ArrayList<IInterstitialBackendListener>(listeners)) {
            listener.onInterstitialDismissed(moduleIdentifier);
        }
    }

    public static void fireOnRewardedInterstitialFinished(String moduleIdentifier, int reward) {
        for (IInterstitialBackendListener listener : new ArrayList<IInterstitialBackendListener>(listeners)) {
            listener.onRewardedInterstitialFinished(moduleIdentifier, reward);
        }
    }
}
