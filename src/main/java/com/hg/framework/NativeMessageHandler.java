package com.hg.framework;

/**
 * Delivers the framework's callbacks. A callback names its receiver by a callback object id and
 * a method id (the ordinals of FrameworkWrapperPlatform.CallbackObjects and CallbackMethods) and
 * carries one text argument. The maker's native side is not part of this game, so the receivers
 * are here: the FRAMEWORK object takes the GDPR dialog's answer; a callback for any other id
 * (the news page closing, say) has no receiver in this game and is logged.
 */
public class NativeMessageHandler {

    public static void fireNativeCallback(int callbackObject, int callbackMethod, String argument) {
        if (callbackObject == FrameworkWrapperPlatform.CallbackObjects.FRAMEWORK.ordinal()
                && callbackMethod == FrameworkWrapperPlatform.CallbackMethods.CALLBACK_ON_GDPR_BUTTON_CLICKED.ordinal()) {
            FrameworkWrapperPlatform.fireGDPRCallback(Boolean.parseBoolean(argument));
            return;
        }
        FrameworkWrapper.logInfo("NativeMessageHandler: callback " + callbackObject + "." + callbackMethod
                + "(\"" + argument + "\") has no receiver");
    }
}
