package com.jalnelin.player.controls;

import android.view.View;

/**
 * An error the overlay shows with a retry: its backoff calls onRetry, a tap on the message onTouch.
 */
public abstract class PlayerError implements View.OnTouchListener {
    /**
     * @return true while the error still stands, so the overlay retries again later.
     */
    public abstract boolean onRetry();
}
