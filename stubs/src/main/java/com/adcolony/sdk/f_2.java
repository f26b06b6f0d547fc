// Stand-in for the AdColony SDK (com.adcolony.sdk, obfuscated names as the framework calls them):
// the app options (AdColonyAppOptions) handed to the SDK's configure. The stand-in shows no ads,
// so the options change nothing.
package com.adcolony.sdk;

public class f_2 {
    /** setKeepScreenOn(on) */
    public f_2 o(boolean on) {
        return this;
    }

    /** setPrivacyFrameworkRequired(framework, required) */
    public f_2 t(String framework, boolean required) {
        return this;
    }

    /** setPrivacyConsentString(framework, consent) */
    public f_2 s(String framework, String consent) {
        return this;
    }

    /** setIsChildDirectedApp(childDirected) */
    public f_2 n(boolean childDirected) {
        return this;
    }
}
