/*
 * Per-scene flags for start tracking, pause, skip, error and completion, plus the clock behind
 * stall detection.
 */
package com.jalnelin.player.controls;

public abstract class SceneState {
    public boolean startTracked = false;
    public int retryCount = 0;
    public boolean dismissed = false;
    public boolean stopped = false;
    public boolean completed = false;
    public boolean cancelled = false;
    protected boolean uiShown = false;
    protected boolean paused = false;
    protected boolean skipped = false;
    protected long startTime = 0;
    public boolean errored = false;
    public boolean loaded = false;

    /**
     * The clock starts on the first call while startTime is 0. A full check reports a stall after
     * 10000 ms and a normal check after 3000 ms; for example, 3500 ms is a stall only for the
     * normal check.
     */
    protected synchronized boolean isStalled(boolean full) {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        long passed = System.currentTimeMillis() - startTime;
        return full ? passed > 10000 : passed > 3000;
    }
}
