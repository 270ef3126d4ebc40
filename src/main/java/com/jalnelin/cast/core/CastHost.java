/*
 * Host that discovery sources and devices report to: adding, removing and connecting devices, the
 * play queue, the current target, player state changes and message broadcasts.
 */
package com.jalnelin.cast.core;

import android.content.Context;

import com.jalnelin.cast.CastDevice;
import com.jalnelin.cast.CastListener;
import com.jalnelin.player.cast.adapter.CastItem;

import java.util.List;

public interface CastHost extends CastListener {

    void sendBroadcastMessage(Context context, String message);

    void addDevice(CastDevice device);

    void connectDevice(CastDevice device);

    boolean isQueued(String id);

    List<CastItem> getQueue();

    void removeFromQueue(String id);

    CastTarget getDeviceHolder();

    void removeDevice(String id);

    void onPlayerStateChanged();
}
