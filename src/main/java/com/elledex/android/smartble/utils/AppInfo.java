package com.elledex.android.smartble.utils;

import android.content.Context;

import com.elledex.android.smartble.config.Config;

/**
 * Flags kept in the app's SharedPreferences through Config.CONTEXT.
 */
public final class AppInfo {

    private static final String PREFS_NAME = "elledex_smartble";

    /**
     * The stored flag, false when it was never stored.
     */
    public static boolean getBooleanValueWithKey(String key) {
        return Config.CONTEXT.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setBooleanValueWithKey(String key, boolean value) {
        Config.CONTEXT.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    private AppInfo() {
    }
}
