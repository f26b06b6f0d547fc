package com.hg.cloudsandsheepnobillingfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
