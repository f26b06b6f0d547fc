/*
 * Acts as one interstitial backend that spreads requests over other named backends in proportion
 * to their configured weights. The constructor builds a shuffled list in which each backend
 * appears once per unit of weight. Each request moves a cursor through that list, skipping
 * backends that already failed during the current request, and forwards the request through
 * InterstitialManager. As a registered backend listener, it retries with the next backend after a
 * failure, up to maxRetries, and clears its pending flag when a chain ends. Show and readiness go
 * to the current backend; the do* hooks just return fixed values.
 */
package com.hg.framework;

import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.manager.AbstractInterstitialBackend;
import com.hg.framework.manager.InterstitialManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class InterstitialBackendMetaConfig extends AbstractInterstitialBackend implements IInterstitialBackendListener
{
    private ArrayList<String> backendNames;
    /**
     * One entry per unit of weight. For example, backend.0=A with A.weight=2 and backend.1=B with
     * B.weight=1 gives [A, A, B] before shuffling.
     */
    private ArrayList<String> weightedBackends;
    /**
     * Backends that failed during the current request chain. It is cleared at the start of each
     * new request.
     */
    private ArrayList<String> failedBackends;

    private String currentBackend;
    private int currentIndex = 0;
    
    /**
     * How many failures a chain may see. The value is 2, lowered to the list size when the list is
     * smaller, and it stays 0 when no backend has positive weight.
     */
    private int maxRetries = 0;
    private int failureCount = 0;
    /**
     * True while a request chain is in flight; new requests are ignored until a callback clears
     * it.
     */
    private boolean requestPending = false;

    @Override
    protected InterstitialManager.InterstitialRequestStatus doRequestInterstitial() { return null; }

    @Override
    protected boolean doShowInterstitial() { return false; }

    @Override
    protected boolean hasInterstitialReady() { return false; }

    public InterstitialBackendMetaConfig(String instanceName, HashMap<String, String> properties)
    {
        super(instanceName, properties);
        
        pluginName = "IntersititialBackendMetaConfig";
        
        backendNames = new ArrayList<String>();
        weightedBackends = new ArrayList<String>();
        failedBackends = new ArrayList<String>();
        
        int i = 0;
        // Reads backend.0, backend.1 and so on, stopping at the first missing index, so a gap in
        // the numbering ends the list. Backends with a missing or non-positive weight are skipped
        // entirely and are never initialized.
        for(String backend = FrameworkWrapper.getStringProperty("backend." + Integer.toString(i), properties, null); backend != null; backend = FrameworkWrapper.getStringProperty("backend." + Integer.toString(i), properties, null))
        {
            int weight = FrameworkWrapper.getIntegerProperty(backend + ".weight", properties, 0);
            if (weight > 0)
            {
                backendNames.add(backend);
                for (int weightIndex = 0; weightIndex < weight; ++weightIndex)
                {
                    weightedBackends.add(backend);
                }
            }
            ++i;
        }
        
        currentIndex = 0;
        if(properties.isEmpty() == false && weightedBackends.isEmpty() == false)
        {
            Collections.shuffle(weightedBackends);
    
            // requestInterstitial advances before forwarding, so the first request actually goes
            // to index 1. With a single entry, the index wraps back to 0.
            currentBackend = weightedBackends.get(currentIndex);
            requestPending = false;
            failureCount = 0;
            
            maxRetries  = 2;
            if (maxRetries > weightedBackends.size())
            {
                maxRetries = weightedBackends.size();
            }
        }
    }

    /**
     * Returns true with currentIndex and currentBackend at the next entry not yet failed, or false
     * with currentBackend set to "". For example, with [A, B, A], currentIndex 0 and B failed: the
     * index moves to 1, B is skipped, and 2 (A) is chosen.
     */
    private boolean selectNextBackend()
    {
        if(weightedBackends == null)
            return false;
        
        currentIndex++;
        if (currentIndex >= weightedBackends.size())
        {
            currentIndex = 0;
        }
        
        // Scans forward from the new index, wrapping once around the list, and skips entries
        // whose backend already failed.
        for (int step = 0;  step < weightedBackends.size(); ++step)
        {
            int weightIndex = (currentIndex + step) % weightedBackends.size();
            currentBackend = weightedBackends.get(weightIndex);

            //skip if current backend was already tried
            if (failedBackends != null && failedBackends.contains(currentBackend))
                continue;
            else
            {
                currentIndex = weightIndex;
                return true;
            }
        }
        
        currentBackend = "";
        return false;
    }
    
    @Override
    public void init()
    {
        //first do parent init
        super.init();

        //register for backend callbacks
        InterstitialManager.registerBackendListener(this);

        //init all configured backends
        for (String name : backendNames)
        {
            // backendNames has one entry per positive-weight property rather than per weight unit,
            // so each backend is initialized once.
            InterstitialManager.init(name);
        }

    }

    @Override
    public void showInterstitial()
    {
        //get current backend and forward explicit show to backend
        if (currentBackend != null && InterstitialManager.isInterstitialReady(currentBackend))
        {
            InterstitialManager.showInterstitial(currentBackend);
        }
        else
        {
            // When the current backend has nothing ready, a dismissal is reported under its name
            // instead of showing anything.
            InterstitialManager.fireOnInterstitialDismissed(currentBackend);
        }
    }

    @Override
    public void requestInterstitial()
    {
        //don't start new request if other is pending
        if(requestPending)
            return;
        
        //reset list of tried backends
        if(failedBackends == null)
        {
            failedBackends = new ArrayList<String>();
        }
        else
        {
            failedBackends.clear();
        }

        // Each new request starts a fresh chain with a zeroed failure count and no failed
        // backends.
        failureCount = 0;
        requestPending = false;
        
        //forward request to the selected backend
        if (selectNextBackend())
        {
            requestPending = true;
            // The result comes back through the listener callbacks below, which end or continue
            // the chain.
            InterstitialManager.requestInterstitial(currentBackend);
        }
        else
        {
            // Also reached after dispose, because weightedBackends is then null.
            InterstitialManager.fireOnFailedToReceiveInterstitial(moduleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
        }
    }

    @Override
    public void onInterstitialDismissed(String backendName) {}

    @Override
    public void onPresentInterstitial(String backendName) {}

    @Override
    public void onRewardedInterstitialFinished(String backendName, int reward) {}

    /**
     * The backend name is not checked, so a received event from any backend clears the pending
     * flag.
     */
    @Override
    public void onInterstitialReceived(String backendName)
    {
        requestPending = false;
    }

    @Override
    public void onFailedToReceiveInterstitial(String backendName, InterstitialManager.InterstitialErrors reason)
    {
        // With maxRetries 2, the first failure marks the current backend as failed and tries the
        // next one; the second failure makes the count reach 2 and ends the chain.
        failureCount++;
        if(failureCount < maxRetries)
        {
            if(failedBackends != null)
            {
                // The current backend is recorded, not the backendName argument.
                failedBackends.add(currentBackend);
            }
            if (selectNextBackend())
            {
                InterstitialManager.requestInterstitial(currentBackend);
                return;
            }
        }
        // Reached when retries are used up or no untried backend is left; new requests are
        // accepted again.
        requestPending = false;
    }

    @Override
    public void onRewardedInterstitialReceived(String backendName, int maxRewardValue)
    {
        requestPending = false;
    }

    @Override
    public boolean isInterstitialReady()
    {
        if (currentBackend != null)
        {
            return InterstitialManager.isInterstitialReady(currentBackend);
        }
        return false;
    }

    @Override
    public void onLeaveApplication(String backendName) {}

    /**
     * Stops listening and drops all lists. Afterwards selectNextBackend returns false, so requests
     * report no fill.
     */
    @Override
    public void dispose()
    {
        InterstitialManager.unregisterBackendListener(this);
        if (backendNames != null)
        {
            backendNames.clear();
            backendNames = null;
        }
        if (weightedBackends != null)
        {
            weightedBackends.clear();
            weightedBackends = null;
        }
        if (failedBackends != null)
        {
            failedBackends.clear();
            failedBackends = null;
        }
    }

}
