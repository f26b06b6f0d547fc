package com.hg.framework;

/**
 * A plugin that follows the activity's life cycle; PluginRegistry hands it each step.
 */
public interface IActivityLifecycleListener {
    public void onCreate();

    public void onStart();

    public void onResume();

    public void onPause();

    public void onStop();

    public void onDestroy();

    public void onRestart();
}
