/*
 * Static helpers that read and write long and string values in the same preferences file where
 * CookieStorage keeps its cookie JSON. Each write is committed synchronously.
 */
package com.jalnelin.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    private static final String fileName = "__VXEXNXTXUXNXO_SHAREDPREFERENCES";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value that is not a long.
     */
    public static long getLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }
    
    /**
     * Each call opens a fresh editor, so every put is its own commit.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }
}
