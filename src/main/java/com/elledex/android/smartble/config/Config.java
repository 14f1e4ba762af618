/*
 * Mutable global settings in static fields; device name and MAC start as empty strings.
 */
package com.elledex.android.smartble.config;

import android.content.Context;

public class Config {
    public static boolean IS_VALID = false;
    public static String APP_KEY;

    public static String BLE_NAME = "";
    public static String BLE_MAC = "";

    public static Context CONTEXT;
}
