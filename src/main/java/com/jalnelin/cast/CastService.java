/*
 * Keeps a queue of cast items and plays them one at a time, each through a new session manager.
 * Enqueue calls add an item and start playback when nothing is busy. Player state changes and
 * errors first give the current session a chance to continue, then clear the busy flag and take
 * the next item. Every queue change is broadcast as MSG_PLAY_QUEUE_UPDATED.
 */
package com.jalnelin.cast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jalnelin.cast.core.CastHost;
import com.jalnelin.cast.core.CastTarget;
import com.jalnelin.cast.core.ConnectableCastService;
import com.jalnelin.provider.HelperProvider;
import com.jalnelin.common.UrlParamsBuilder;
import com.jalnelin.core.VastLogger;
import com.jalnelin.player.cast.adapter.CastItem;
import com.jalnelin.player.cast.session.CastSessionManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CastService extends ConnectableCastService implements
                                                       HelperProvider {

    private final IBinder binder = new LocalBinder();
    private CastSessionManager session;
    /**
     * Pending items in play order. The item being played has already been removed from this list.
     */
    List<CastItem>   queue = new ArrayList<CastItem>();
    /**
     * True while an item is being played. Enqueue only starts playback when this is false, so
     * later items wait their turn.
     */
    private boolean  busy;


    /**
     * Binder returned from onBind. Its getService is not public, so callers in other packages
     * reach it through CastServiceAccess.
     */
    public class LocalBinder extends Binder {
        protected CastHost getService() {
            return CastService.this;
        }
    }

    /**
     * Rejects null and any item equal to one already queued, then inserts at the head (next) or at
     * the tail. Example: idle with an empty queue, enqueueing A plays A at once and leaves the
     * queue empty. Enqueueing B then waits, and a front insert of C gives [C, B], so C plays after
     * A.
     */
    private boolean enqueue(CastItem newItem, boolean next) {
        if (newItem == null) {
            return false;
        }
        for (CastItem item : queue) {
            if (item.equals(newItem)) {
                return false;
            }
        }
        if (next) {
            queue.add(0, newItem);
        } else {
            queue.add(newItem);
        }
        CastUtil.broadcastCastEvent(getApplicationContext(), "MSG_PLAY_QUEUE_UPDATED");
        if (!this.busy) {
            this.busy = true;
            playNext();
        }
        return true;
    }

    /**
     * Takes the head item and loads its id into a fresh session manager built with the app key and
     * empty URL params. A null id clears busy instead. An empty queue only logs, so busy stays
     * false after the callers below, and the next enqueue starts playback.
     */
    private void playNext() {
        if (queue.size() > 0) {
            String id = queue.remove(0).getId();
            VastLogger.logLog("dequeue: " + id + ", Pending queue size: " + queue.size());
            if (id != null) {
                session = new CastSessionManager(getApplicationContext(),
                                                 this,
                                                 getAppKey());
                UrlParamsBuilder params = new UrlParamsBuilder();
                session.loadMedia(id, params);
            } else {
                busy = false;
            }
            CastUtil.broadcastCastEvent(getApplicationContext(), "MSG_PLAY_QUEUE_UPDATED");
        } else {
            VastLogger.logLog("No item in cast queue");
        }
    }

    protected String getAppKey() {
        return this.appKey;
    }

    @Override
    public void sendBroadcastMessage(Context context, String message) {
        CastUtil.broadcastCastEvent(this.getApplicationContext(), message);
    }

    protected void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void onQueueFront(final String id, Object item) {
        if (item instanceof CastItem) {
            enqueue((CastItem)item, true);
        }
    }

    @Override
    public HashMap<String, CastDevice> getDevices() {
        return this.devices;
    }

    @Override
    public void onQueueBack(final String id, Object item) {
        if (item instanceof CastItem) {
            enqueue((CastItem) item, false);
        }
    }

    /**
     * Matches with CastItem.equals against a probe item built from the id, with its other fields
     * empty.
     */
    @Override
    public boolean isQueued(final String id) {
        CastItem item = new CastItem(id, "", "");
        for (CastItem one: queue) {
            if (one.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, so changes made through it alter the queue itself.
     */
    @Override
    public List<CastItem> getQueue() {
        return queue;
    }

    @Override
    public void removeFromQueue(String id) {
        // The probe is swapped for the matching queued instance when one is found. An id that is
        // not queued removes nothing but still broadcasts an update.
        CastItem item = new CastItem(id, "", "");
        for (CastItem one: queue) {
            if (one.equals(item)) {
                item = one;
                break;
            }
        }
        try {
            queue.remove(item);
            CastUtil.broadcastCastEvent(getApplicationContext(), "MSG_PLAY_QUEUE_UPDATED");
        } catch (ConcurrentModificationException e) {
            VastLogger.logError("Unable to remove video from queue: " + id);
        }
    }

    @Override
    public void onQueueNext(final String id, Object item) {
        if (item instanceof CastItem) {
            enqueue((CastItem) item, true);
        }
    }

    @Override
    public CastTarget getDeviceHolder() {
        return target;
    }

    /**
     * Acts only when a device is connected and not playing. If session.update() returns true,
     * handling ends there. A false result, or no session at all, clears busy and starts the next
     * queued item.
     */
    @Override
    public void onPlayerStateChanged() {
        VastLogger.logDebug("playerStateChanged");
        CastUtil.broadcastCastEvent(getApplicationContext(), "MSG_PLAYER_STATE_CHANGED");
        if (device != null
            && !device.isPlaying()) {
            VastLogger.logDebug("playerStateChanged: !isInPlayState");
            if (session != null) {
                if (session.update()) {
                    VastLogger.logDebug("playerStateChanged: moveToNextVideo");
                    return;
                } else {
                    VastLogger.logDebug("playerStateChanged: moveToNext item");
                }
            }
            busy = false;
            playNext();
        }
    }

    /**
     * Moves past the failed step: to the session's next one, or to the next item when none is left.
     */
    @Override
    public void onCastError() {
        if (session == null || !session.update()) {
            busy = false;
            playNext();
        }
    }

    @Override
    public CastDevice getDevice() {
        return this.device;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Rebroadcasts device availability so the newly bound client learns the current state.
        updateAvailability();
        return binder;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY can restart the service with a null intent, hence the check. Without a key
        // extra, the earlier app key is kept.
        if (intent != null) {
            String appKey = intent.getStringExtra(CastUtil.CAST_APP_KEY);
            if (appKey != null) {
                VastLogger.logVerboseTagged(tag, "App key received");
                setAppKey(appKey);
            }
        }
        updateAvailability();
        return Service.START_STICKY;
    }
}
