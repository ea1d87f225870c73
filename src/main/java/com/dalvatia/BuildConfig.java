package com.dalvatia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dalvatia";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "pro";
    public static final int VERSION_CODE = 27;
    public static final String VERSION_NAME = "2.2.1";
    public static final String PlatformType = "pro";
}
