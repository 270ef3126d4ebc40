/*
 * Static helpers for starting the cast service, broadcasting its events and showing the cast
 * prompt dialog.
 */
package com.jalnelin.cast;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalnelin.core.VastLogger;
import com.jalnelin.player.cast.view.CastDialogFragment;

public class CastUtil {

    /**
     * Intent extra name that startCastService uses to pass the app key and that
     * CastService.onStartCommand reads it from.
     */
    public final static String CAST_APP_KEY = "JALNELIN_APP_KEY";

    /**
     * Broadcast action shared by every cast event. Receivers must register for it to get the
     * message extra.
     */
    private static final String INTENT_FILTER_CAST_EVENTS = "VTN_INTENT_FILTER_CAST_EVENTS";

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void showCastPrompt(final FragmentManager fragmentManager, final String videoKey, final String title, final String thumb) {
        final CastDialogFragment fragment = CastDialogFragment.newInstance(videoKey, title, thumb);
        fragment.show(fragmentManager, "VtnCastPromptFragment");
    }

    /**
     * Uses the application context and passes the app key as an extra, which onStartCommand then
     * stores.
     */
    public static void startCastService(Context context, String appKey) {
        Intent serviceIntent = new Intent(context.getApplicationContext(), CastService.class);
        serviceIntent.putExtra(CastUtil.CAST_APP_KEY, appKey);
        context.getApplicationContext().startService(serviceIntent);
        VastLogger.logVerboseTagged("VtnCastUtil", "connect");
    }

    /**
     * Sends a broadcast whose message extra carries an event name such as MSG_PLAY_QUEUE_UPDATED.
     */
    protected static void broadcastCastEvent(Context context, String message) {
        Intent messageIntent = new Intent(INTENT_FILTER_CAST_EVENTS);
        messageIntent.putExtra("message", message);
        context.sendBroadcast(messageIntent);
        VastLogger.logVerboseTagged("VtnCastUtil", "sendCastBroadcastMessage");
    }

}
