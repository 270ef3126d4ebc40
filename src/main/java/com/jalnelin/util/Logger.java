/*
 * Static Android logging helpers that drop null messages and pass the rest to android.util.Log
 * with a tag built by formatTag. Most methods are gated by one of the flags below, but logTrace
 * and both logMessage overloads write whenever the message is non-null.
 */
package com.jalnelin.util;

import android.util.Log;

import java.util.Date;

public class Logger {
    public static boolean debugEnabled;
    
    /**
     * Each flag copies debugEnabled once, when the class is initialized, so assigning debugEnabled
     * afterwards does not change them.
     */
    private static final boolean infoEnabled = debugEnabled;
    private static final boolean verboseEnabled = debugEnabled;
    private static final boolean warnEnabled = debugEnabled;
    private static final boolean messageEnabled = debugEnabled;
    private static final boolean errorEnabled = debugEnabled;
    private static final boolean pollEnabled = debugEnabled;

    /**
     * Gated by infoEnabled, and the tag becomes "VTN " followed by logTag.
     */
    public static void logDebug(String logTag, String msg) {
        if (msg == null) return;
        if (infoEnabled)
            Log.d(formatTag("VTN " + logTag), msg);
    }

    /**
     * Gated by messageEnabled and written at info level.
     */
    public static void logInfo(String logTag, String msg) {
        if (msg == null) return;
        if (messageEnabled)
            Log.i(formatTag("VTN " + logTag), msg);
    }

    public static void logError(String logTag, String msg) {
        if (msg == null) return;
        if (errorEnabled)
            Log.e(formatTag("VTN " + logTag), msg);
    }

    public static void logTrace(String logTag, String msg) {
        if (msg == null) return;
        Log.d(formatTag("VTN_TRACE" + logTag), msg);
    }

    public static void logVerbose(String logTag, String msg) {
        if (msg == null) return;
        if (verboseEnabled)
            Log.v(formatTag("VTN " + logTag), msg);
    }

    /**
     * There is no flag check here, so this writes whenever msg is non-null.
     */
    public static void logMessage(String tag, String msg) {
        if (msg == null) return;
        Log.v(formatTag("VENDOR_LOG: " + tag), msg);
    }
    
    public static void logMessage(String msg) {
        if (msg == null) return;
        Log.v(formatTag("VENDOR_LOG: "), msg);
    }

    /**
     * Shares pollEnabled with logPoll, so both are switched on and off together.
     */
    public static void logVendorVerbose(String tag, String msg) {
        if (msg == null) return;
        if (pollEnabled)
            Log.v(formatTag("VENDOR_VERBOSE: " + tag), msg);
    }

    public static void logDebug(String msg) {
        if (msg == null) return;
        if (infoEnabled)
            Log.d(formatTag("VTN "), msg);
    }

    public static void logError(String msg) {
        if (msg == null) return;
        if (errorEnabled)
            Log.e(formatTag("VTN "), msg);
    }

    public static void logTrace(String msg) {
        if (msg == null) return;
        Log.d(formatTag("VTN_TRACE"), msg);
    }

    public static void logPoll(String msg) {
        if (msg == null) return;
        if (pollEnabled)
            Log.v(formatTag("VENDOR_POLL: "), msg);
    }

    /**
     * Prefixes the name with the current Date string and the epoch milliseconds, so every tag
     * records when its message was logged.
     */
    private static String formatTag(String name) {
        return new Date() + ": ms: " + System.currentTimeMillis() + ": " + name;
    }
}
