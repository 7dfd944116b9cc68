/*
 * Reads and writes single settings in the private SharedPreferences file "englishspeaking_prefs".
 * Each call looks the file up again through the context, so any context works. AdsController keeps
 * its tap count, interval and ad unit id here.
 */
package com.dravovo.englishspeaking.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings, all kept in one SharedPreferences file.
 */
public class PreferenceConnector {
    public static final String PREF_NAME = "englishspeaking_prefs";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void writeString(Context context, String key, String value) {
        // apply changes the in-memory copy at once and writes to disk later, so a read right after
        // a write sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The default is returned only when the key is absent. A key stored with another type makes
     * getInt throw ClassCastException.
     */
    public static int readInteger(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void writeInteger(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
