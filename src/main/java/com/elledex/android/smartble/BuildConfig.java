package com.elledex.android.smartble;

public final class BuildConfig {
    private static boolean DEBUG = false;
    private static String APPLICATION_ID = "com.elledex.android.smartble";
    private static String BUILD_TYPE = "release";
    private static String FLAVOR = "";
    private static int VERSION_CODE = 1;
    private static String VERSION_NAME = "1.0";
}
