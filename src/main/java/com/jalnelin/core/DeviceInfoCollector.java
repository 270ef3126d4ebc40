/*
 * Each collect call builds a fresh map from the build fields, the default locale and the app's
 * package. A null context still yields all five keys, with app_bundle empty.
 */
package com.jalnelin.core;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;

/**
 * Device fields sent with the playlist and ad request forms.
 */
public class DeviceInfoCollector {
    private final Context context;

    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    public HashMap<String, String> collect() {
        HashMap<String, String> info = new HashMap<String, String>();
        // String.valueOf turns a null Build field into the text "null" rather than a null value.
        info.put("device_make", String.valueOf(Build.MANUFACTURER));
        info.put("device_model", String.valueOf(Build.MODEL));
        info.put("os_version", String.valueOf(Build.VERSION.RELEASE));
        info.put("language", Locale.getDefault().getLanguage());
        info.put("app_bundle", context == null ? "" : context.getPackageName());
        return info;
    }
}
