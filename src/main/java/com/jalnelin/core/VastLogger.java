/*
 * Every method passes its message through String.valueOf, so a null message logs as the text
 * "null". Tagged variants append the caller's tag after a space to the shared tag. Levels map to
 * Log priorities: trace and debug use d, verbose and poll use v, log and info use i, and error
 * uses e.
 */
package com.jalnelin.core;

import android.util.Log;

/**
 * Static log calls of the player, ads and cast code, written to android.util.Log under one tag.
 */
public class VastLogger {
    /**
     * Every log line's tag starts with this; a tagged call such as logVerboseTagged("SsdpPackets",
     * ...) logs under "VTN SsdpPackets".
     */
    private static final String TAG = "VTN";

    public static void logTrace(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logVerbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logLog(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logPoll(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    /**
     * Unlike the other untagged-name methods, this one takes a tag; it logs at info level, the
     * same as logInfoTagged and logLogTagged.
     */
    public static void info(String tag, String msg) {
        Log.i(TAG + " " + tag, String.valueOf(msg));
    }

    public static void logTraceTagged(String tag, String msg) {
        Log.d(TAG + " " + tag, String.valueOf(msg));
    }

    public static void logVerboseTagged(String tag, String msg) {
        Log.v(TAG + " " + tag, String.valueOf(msg));
    }

    public static void logVerboseNamed(String tag, String msg) {
        Log.v(TAG + " " + tag, String.valueOf(msg));
    }

    public static void logDebugTagged(String tag, String msg) {
        Log.d(TAG + " " + tag, String.valueOf(msg));
    }

    public static void logErrorTagged(String tag, String msg) {
        Log.e(TAG + " " + tag, String.valueOf(msg));
    }

    public static void logInfoTagged(String tag, String msg) {
        Log.i(TAG + " " + tag, String.valueOf(msg));
    }

    public static void logLogTagged(String tag, String msg) {
        Log.i(TAG + " " + tag, String.valueOf(msg));
    }

    public static void logPollTagged(String tag, String msg) {
        Log.v(TAG + " " + tag, String.valueOf(msg));
    }
}
