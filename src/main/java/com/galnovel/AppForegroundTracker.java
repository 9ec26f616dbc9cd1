/*
 * Registered on the Application, this singleton sees every activity start and stop. It turns them
 * into a foreground count. Crossing from zero to one fetches the const id (from the store when
 * there is one) and hands it to an open or front callback. Dropping back to zero reports the exit,
 * together with the entry time saved at the matching start.
 */
package com.galnovel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities: app_open on the first foreground, app_front on each later one, and
 * app_exit with entry and departure times when the last one stops.
 */
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public static AppForegroundTracker sInstance;
    /**
     * Activities between onStart and onStop; a change from 0 to 1 marks entering the foreground.
     */
    public int startedCount;
    /**
     * Set on the first foreground and never cleared, so every later return takes the front path.
     */
    public boolean opened;
    /**
     * Wall-clock millis of the latest foreground entry, carried into the exit report.
     */
    public long entryTime;

    public static synchronized AppForegroundTracker getInstance() {
        if (sInstance == null) {
            sInstance = new AppForegroundTracker();
        }
        return sInstance;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unregister(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so only 0 to 1 passes. On a switch Android starts
        // the new activity before stopping the old one, so the count goes 1, 2, 1 and no entry is
        // seen.
        if (startedCount++ > 0) {
            return;
        }
        entryTime = System.currentTimeMillis();
        AnalysisLibImpl lib = AnalysisLibImpl.getInstance();
        if (!opened) {
            opened = true;
            // force is false, so once an id is stored no request is made here.
            AnalysisHelper.fetchOdid(lib.getContext(), lib.config, false, new AppOpenCallback(lib));
        } else {
            AnalysisHelper.fetchOdid(lib.getContext(), lib.config, false, new AppFrontCallback(lib));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement: only the step to zero reports, using the entryTime from the matching
        // start.
        if (--startedCount == 0) {
            AnalysisLibImpl.getInstance().reportAppExit(String.valueOf(entryTime), String.valueOf(System.currentTimeMillis()));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
