package com.hg.framework;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A plugin that takes keys and generic motion (gamepad) events. The motion method is spelt as
 * PluginRegistry calls it.
 */
public interface IInputListener {
    public void onKeyDown(int keyCode, KeyEvent event);

    public void onKeyUp(int keyCode, KeyEvent event);

    public void onGenerericMotionEvent(MotionEvent event);
}
