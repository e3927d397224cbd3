package com.zalletix.safetybox;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
