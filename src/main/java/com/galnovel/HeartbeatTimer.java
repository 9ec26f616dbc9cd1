/*
 * A singleton Runnable on AsyncExecutor's handler. Each run starts an upload pass and reposts
 * itself, so one chain runs for as long as the handler does.
 */
package com.galnovel;

/**
 * Every interval, sends again what the server has not taken yet.
 */
public class HeartbeatTimer implements Runnable {
    public static HeartbeatTimer sInstance;
    public int interval;

    public static synchronized HeartbeatTimer getInstance() {
        if (sInstance == null) {
            sInstance = new HeartbeatTimer();
        }
        return sInstance;
    }

    public void setInterval(int interval) {
        this.interval = interval;
        AsyncExecutor.init();
        // Removing first means repeated setInterval calls leave one chain, not several.
        AsyncExecutor.asyncHandler.removeCallbacks(this);
        // postDelayed takes the delay in milliseconds.
        AsyncExecutor.asyncHandler.postDelayed(this, interval);
    }

    @Override
    public void run() {
        EventReporter.getInstance().send();
        // Reposts with the current interval, so each tick picks up the latest value.
        AsyncExecutor.asyncHandler.postDelayed(this, interval);
    }
}
