package com.lanvemex.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.gngsms.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "whitelabel";
    public static final int VERSION_CODE = 48;
    public static final String VERSION_NAME = "Version 4.8";
}
