/*
 * Connects the AdColony SDK to the framework's interstitial backend contract, one instance per
 * configured zone. Each constructor reads an app id, a zone id and privacy flags, then records its
 * zone in static tables shared by all instances. The first successful init passes the privacy
 * options and every zone collected so far to the SDK's a_2.j, once per process. Requests go out
 * with a per-instance listener; a filled callback stores the ad in readyAd, and showing consumes
 * it. Open and close events are forwarded to InterstitialManager under the instance's module
 * identifier, and rewards arrive on one shared listener that finds the backend by zone.
 */
package com.hg.framework;

import com.adcolony.sdk.f_2;
import com.adcolony.sdk.j_2;
import com.adcolony.sdk.k_2;
import com.adcolony.sdk.l_2;
import com.adcolony.sdk.m_2;
import com.adcolony.sdk.n_2;
import com.hg.framework.manager.AbstractInterstitialBackend;
import com.hg.framework.manager.InterstitialManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterstitialBackendAdColony extends AbstractInterstitialBackend
{
    /**
     * Zones collected from every constructed instance. configureSdk reads it only once, so zones
     * of instances created after the first configuration are never handed to the SDK.
     */
    private static List<String> zoneIds = new ArrayList<String>();
    /**
     * Lets the static reward listener find the instance for a zone. A second instance with the
     * same zone id replaces the first here, so rewards for that zone reach only the later one.
     */
    private static HashMap<String, InterstitialBackendAdColony> backendsByZone = new HashMap<String, InterstitialBackendAdColony>();
    private static m_2 rewardListener = new m_2()
    {
        @Override
        public void a(l_2 reward)
        {
            // The value of reward.b() is used as the zone key; a reward whose key maps to no
            // backend is dropped without logging.
            final String zoneId = reward.b();
            InterstitialBackendAdColony backend = backendsByZone.get(zoneId);
            if (backend != null)
            {
                if (backend.debugLogsEnabled)
                {
                    FrameworkWrapper.logDebug("InterstitialBackendAdColony(" + backend.moduleIdentifier + "): onReward()\n" + "    Reward: " + reward.a() + "    Thread: " + FrameworkWrapper.getThreadInfo());
                }
                // reward.a() is passed through unchanged as the reward value.
                InterstitialManager.fireOnRewardedInterstitialFinished(backend.moduleIdentifier, reward.a());
            }
        }
    };
    /**
     * Set only after configureSdk returns normally; if it throws, init catches the exception and
     * leaves this false, so the next init call tries configuration again.
     */
    private static boolean configured = false;
    
    
    
    private final String appId;
    private final String zoneId;
    private final boolean useRewarded;
    private final boolean gdprEnabled;
    private final boolean ccpaEnabled;
    private final boolean coppaEnabled;
    private final boolean dffEnabled;

    /**
     * Holds the ad from the last filled request. It is cleared on expiry, on a not-filled result,
     * after a show attempt and on dispose, and hasInterstitialReady reports only whether it is
     * non-null.
     */
    private j_2 readyAd;
    
    /**
     * One listener per instance, so every callback it gets can report this instance's
     * moduleIdentifier to InterstitialManager.
     */
    private k_2 adListener = new k_2()
    {
        @Override
        public void d(j_2 arg0) //onClosed()
        {
            if (debugLogsEnabled)
            {
                FrameworkWrapper.logDebug("InterstitialBackendAdColony(" + moduleIdentifier + "): onClosed()\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
            }
            InterstitialManager.fireOnInterstitialDismissed(moduleIdentifier);
        }

        // An expired ad is dropped so hasInterstitialReady turns false and doShowInterstitial
        // cannot use it; no failure is reported here.
        @Override
        public void e(j_2 arg0) //onExpiring()
        {
            if (debugLogsEnabled)
            {
                FrameworkWrapper.logDebug("InterstitialBackendAdColony(" + moduleIdentifier + "): onExpiring()\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
            }
            readyAd = null;
        }

        @Override
        public void h(j_2 arg0) //onOpened()
        {
            if (debugLogsEnabled)
            {
                FrameworkWrapper.logDebug("InterstitialBackendAdColony(" + moduleIdentifier + "): onOpened()\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
            }
            InterstitialManager.fireOnPresentInterstitial(moduleIdentifier);
        }

        @Override
        public void i(j_2 readyAd) //onRequestFilled()
        {
            if (debugLogsEnabled)
            {
                FrameworkWrapper.logDebug("InterstitialBackendAdColony(" + moduleIdentifier + "): onRequestFilled()\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
            }
            // The parameter has the same name as the field, so the field needs the qualified this.
            InterstitialBackendAdColony.this.readyAd = readyAd;
            notifyInterstitialReceived();
        }

        @Override
        public void j(n_2 arg0) //onRequestNotFilled()
        {
            if (debugLogsEnabled)
            {
                FrameworkWrapper.logDebug("InterstitialBackendAdColony(" + moduleIdentifier + "): onRequestNotFilled()\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
            }
            readyAd = null;
            // Every unfilled request is reported as a network error, whatever the SDK gave as the
            // reason.
            notifyInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NETWORK);
        }
    };


    
    /**
     * Both the app id and the zone id are required. Only when both are present is the instance
     * registered in the shared zone tables; otherwise the error is logged and construction fails.
     */
    public InterstitialBackendAdColony(String instanceName, HashMap<String, String> properties)
    {
        super(instanceName, properties);

        pluginName = "InterstitialBackendAdColony";

        //read debug logging flag
        this.debugLogsEnabled = FrameworkWrapper.getBooleanProperty("adcolony.debug.logs", properties, false);

        //read mandatory app id
        this.appId = FrameworkWrapper.getStringProperty("adcolony.application.identifier", properties, null);
        this.zoneId = FrameworkWrapper.getStringProperty("adcolony.zone.identifier", properties, null);
        
        //flag if rewarded interstitial or normal fullscreen ad
        this.useRewarded = FrameworkWrapper.getBooleanProperty("adcolony.use.rewarded.interstitial", properties, false);
        
        //read privacy options
        this.gdprEnabled = FrameworkWrapper.getBooleanProperty("adcolony.privacy.gdpr", properties, false);
        this.ccpaEnabled = FrameworkWrapper.getBooleanProperty("adcolony.privacy.ccpa", properties, false);
        this.coppaEnabled = FrameworkWrapper.getBooleanProperty("adcolony.privacy.coppa", properties, false);
        this.dffEnabled = FrameworkWrapper.getBooleanProperty("adcolony.privacy.dff", properties, false);

        //ensure the plugin was created with mandatory properties
        if (this.appId != null && this.zoneId != null)
        {
            //add zone ids to list for config
            zoneIds.add(zoneId);
            // Registration happens before init, so each zone reaches the SDK only if its instance
            // was constructed before the first init ran.
            backendsByZone.put(zoneId, this);
        }
        else
        {
            //configuration error, give notice and fail
            StringBuilder formatter = new StringBuilder();
            formatter.append("InterstitialBackendAdColony");
            formatter.append("(");
            formatter.append(moduleIdentifier);
            formatter.append("): ctor()\n");
            formatter.append("    ERROR creating the plugin");
            if (this.appId == null)
            {
                formatter.append("\n    Missing app id, use ");
                formatter.append("adcolony.application.identifier");
                formatter.append(" to specifiy a correct identifier");
            }
            if (this.zoneId == null)
            {
                formatter.append("\n    Missing zone id, use ");
                formatter.append("adcolony.zone.identifier");
                formatter.append(" to specifiy a correct identifier");
            }
            FrameworkWrapper.logError(formatter.toString());
            // The log message lists each missing property on its own line; for example, with both
            // missing it names both keys before the exception is thrown.
            throw new IllegalArgumentException("Failed to create InterstitialBackend-AdColony module: " + moduleIdentifier);
        }
    }

    /**
     * Builds the option object from the privacy flags, hands it to the SDK together with the app
     * id and all collected zones, and then registers the shared reward listener. The flags come
     * from whichever instance is initialized first.
     */
    private void configureSdk()
    {
        //determine gdpr/ccpa consent state
        boolean personalizedAds = FrameworkWrapper.getGDPRConsent() == 3;

        //setup config options
        f_2 options = new f_2().o(true);
        // Each privacy block runs only when its property was true. Ads count as personalized only
        // when the framework's consent value is exactly 3; any other value sends "0".
        if (gdprEnabled)
        {
            // For example, with GDPR enabled and a consent value of 3, "GDPR" is set to true and
            // given the string "1"; with any other consent value it gets "0".
            options.t("GDPR", true).s("GDPR", personalizedAds ? "1" : "0");
        }
        if (ccpaEnabled)
        {
            options.t("CCPA", true).s("CCPA", personalizedAds ? "1" : "0");
        }
        if (coppaEnabled)
        {
            options.t("COPPA", true);
        }
        if (dffEnabled)
        {
            options.n(true);
        }

        //perform sdk init
        com.adcolony.sdk.a_2.j(FrameworkWrapper.getActivity(), options, appId, zoneIds.toArray(new String[zoneIds.size()]));
        
        //register reward callback once configured
        com.adcolony.sdk.a_2.s(rewardListener);
        
        if(debugLogsEnabled)
            FrameworkWrapper.logDebug("AdColony configured with " + zoneIds.size() + " Zone Ids. Personalized ads: " + personalizedAds);
    }
    
    @Override
    public void dispose()
    {
        if (debugLogsEnabled)
        {
            FrameworkWrapper.logDebug("InterstitialBackendAdColony(" + moduleIdentifier + "): dispose()\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        readyAd = null;
    }

    @Override
    public InterstitialManager.InterstitialRequestStatus doRequestInterstitial()
    {
        // Only the immediate result of a_2.q is mapped here. The fill or no-fill outcome arrives
        // later through adListener.
        if (com.adcolony.sdk.a_2.q(zoneId, adListener))
        {
            return InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
        }
        else
        {
            return InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_FAILED;
        }
    }

    @Override
    public boolean doShowInterstitial()
    {
        if (readyAd == null)
        {
            return false;
        }
        // The ad is cleared whatever the show call returns, so each filled ad gets at most one
        // show attempt, and a new request is needed for the next one.
        boolean success = readyAd.Q();
        readyAd = null;
        return success;
    }

    @Override
    protected int getRewardAmount()
    {
        // Returns 0 for a non-rewarded backend, -1 when a_2.o gives nothing for this zone, and
        // otherwise the value of request.j().
        if(useRewarded)
        {
            n_2	request = com.adcolony.sdk.a_2.o(zoneId);
            if(request != null)
            {
                return request.j();
            }
            else
            {
                return -1;
            }
        }
        else
        {
            return 0;
        }
    }

    @Override
    public boolean hasInterstitialReady()
    {
        return readyAd != null;
    }
    
    @Override
    public void init()
    {
        // Makes repeated init calls no-ops, so the parent init and the log run once per instance.
        if (initialized)
        {
            return;
        }

        //parent init
        super.init();

        //start sdk
        try
        {
            // The flag is static, so SDK configuration runs once for all instances, using the
            // zones registered up to this point.
            if(!configured)
            {
                configureSdk();
                configured = true;
            }

            if (debugLogsEnabled)
            {
                FrameworkWrapper.logDebug("InterstitialBackendAdColony" + "(" + moduleIdentifier + "): init()\n" + "    App Id: " + appId + "\n" + "    Zone Id: " + zoneId + "\n" + "    Use Rewarded: " + (useRewarded ? "true" : "false") + "\n" + "    SDK Version: " + com.adcolony.sdk.a_2.n() + "\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
            }
        } catch (Exception e)
        {
            // The failure is only logged and not rethrown; configured stays false in this case.
            FrameworkWrapper.logError("Failed to initialize InterstitialBackend-AdColony module: " + moduleIdentifier);
        }
    }
}
