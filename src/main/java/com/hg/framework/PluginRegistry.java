/*
 * Static hub that passes host-activity events to plugins. Activity results are routed by request
 * code to exactly one listener each, while lifecycle and input events go to every registered
 * listener in registration order. Request codes come from a counter that starts at 1000, and
 * registration of the same lifecycle or input listener twice is ignored.
 */
package com.hg.framework;

import android.content.Intent;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

public class PluginRegistry
{
    /**
     * Grows by one per registration and is never reduced, so unregistering does not free a code
     * for reuse.
     */
    private static int nextRequestCode = 1000;
    private static SparseArray<IActivityResultListener> activityResultListeners = new SparseArray<IActivityResultListener>();
    private static ArrayList<IActivityLifecycleListener> activityLifecycleListeners = new ArrayList<IActivityLifecycleListener>();
    private static ArrayList<IInputListener> inputListeners = new ArrayList<IInputListener>();

    static
    {
        new ArrayList<Object>();
    }
    
    //============================================================================================================
    //                                               Activity Results
    //============================================================================================================
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result with an unknown or unregistered code is dropped.
        IActivityResultListener listener = activityResultListeners.get(requestCode);
        if (listener != null)
        {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	public static void unregisterActivityResultListener(int requestCode) 
	{
        activityResultListeners.remove(requestCode);
    }

    /**
     * A null listener gets 0 and uses up no code; since codes start at 1000, 0 never matches a
     * listener. For example, the first two listeners receive 1000 and 1001.
     */
    public static int registerActivityResultListener(IActivityResultListener listener)
    {
        int requestCode = 0;
        if (listener != null)
        {
            requestCode = nextRequestCode;
            activityResultListeners.put(requestCode, listener);
            nextRequestCode++;
        }
        return requestCode;
    }
    
    //============================================================================================================
    //                                            Activity Lifecycle
    //============================================================================================================

    public static void onCreate()
    {
        for (IActivityLifecycleListener listener : activityLifecycleListeners)
        {
            listener.onCreate();
        }
    }

    public static void onStart()
    {
        for (IActivityLifecycleListener listener : activityLifecycleListeners)
        {
            listener.onStart();
        }
    }

    public static void onResume()
    {
        for (IActivityLifecycleListener listener : activityLifecycleListeners)
        {
            listener.onResume();
        } 
    }

    public static void onPause()
    {
        for (IActivityLifecycleListener listener : activityLifecycleListeners)
        {
            listener.onPause();
        }
    }

    public static void onStop()
    {
        for (IActivityLifecycleListener listener : activityLifecycleListeners)
        {
            listener.onStop();
        }
    }

    public static void onDestroy()
    {
        for (IActivityLifecycleListener listener : activityLifecycleListeners)
        {
            listener.onDestroy();
        }
    }

    public static void onRestart()
    {
        for (IActivityLifecycleListener listener : activityLifecycleListeners)
        {
            listener.onRestart();
        }
    }

    public static void registerActivityLifecycleListener(IActivityLifecycleListener listener)
    {
        // Membership is checked with equals, so registering an equal listener again has no effect.
        if (activityLifecycleListeners.contains(listener) == false)
        {
            activityLifecycleListeners.add(listener);
        }
    }

    public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener)
    {
        // Removes the first equal entry; removing a listener that was never registered does
        // nothing.
        activityLifecycleListeners.remove(listener);
    }
    
    //============================================================================================================
    //                                                   Input
    //============================================================================================================
    
    public static void onKeyDown(int keyCode, KeyEvent event)
    {
   		for(IInputListener listener : inputListeners)
   		{
   			listener.onKeyDown(keyCode, event);
   		}
    }
    
    public static void onKeyUp(int keyCode, KeyEvent event)
    {
    	for(IInputListener listener : inputListeners)
   		{
   			listener.onKeyUp(keyCode, event);
   		}
    }
    
    public static void onGenericMotionEvent(MotionEvent event)
    {
    	for(IInputListener listener : inputListeners)
   		{
   			// The listener method name is used exactly as IInputListener declares it.
   			listener.onGenerericMotionEvent(event);
   		}
    }
    
    public static void registerInputListener(IInputListener listener)
    {
        // Same duplicate rule as for lifecycle listeners: input events reach each registered
        // listener once.
        if(inputListeners.contains(listener) == false)
        {
        	inputListeners.add(listener);
        }
    }
    
    public static void unregisterInputListener(IInputListener listener)
    {
    	inputListeners.remove(listener);
    }
}
