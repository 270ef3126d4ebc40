/*
 * Reads and writes single long and string values in one shared preferences file, the same file
 * CookiePersistor uses for cookies. Each put commits at once, so the value is written before the
 * call returns.
 */
package com.jalnelin.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
  /**
   * The file is looked up again on each call; Android returns the same instance for a given name
   * within a process.
   */
  private static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences(
        "__VXEXNXTXUXNXO_SHAREDPREFERENCES",
        Context.MODE_PRIVATE);
  }

  public static void putLong(Context context, String name, long value) {
    SharedPreferences.Editor editor = getEditor(context);
    editor.putLong(name, value);
    editor.commit();
  }

  public static void putString(Context context, String name, String value) {
    SharedPreferences.Editor editor = getEditor(context);
    editor.putString(name, value);
    editor.commit();
  }
  
  public static long getLong(Context context, String name, long defValue) {
    SharedPreferences prefs = getPrefs(context);
    return prefs.getLong(name, defValue);
  }

  private static SharedPreferences.Editor getEditor(Context context) {
    return getPrefs(context).edit();
  }
  
  public static String getString(Context context, String name, String defValue) {
    SharedPreferences prefs = getPrefs(context);
    return prefs.getString(name, defValue);
  }
}
