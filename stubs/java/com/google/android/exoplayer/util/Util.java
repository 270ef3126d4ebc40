// Stand-in for ExoPlayer v1's util.Util, which is not served: only the user agent.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        // Leaves out the app's version name, which ExoPlayer puts after the application name.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/1.x-standin";
    }
}
