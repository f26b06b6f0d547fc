package com.hg.framework;

/**
 * Marks the listeners that the framework calls back (see FrameworkWrapperPlatform.GDPRDialogListener).
 */
public interface CallbackListener {
}
