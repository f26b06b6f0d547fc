package com.hg.cloudsandsheepfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
