package com.hg.framework;

import android.content.Intent;

/**
 * A plugin that started an activity for a result, under the request code PluginRegistry gave it.
 */
public interface IActivityResultListener {
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
