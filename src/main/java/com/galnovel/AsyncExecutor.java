/*
 * Lazily builds the shared background machinery: a thread pool sized from the processor count, one
 * HandlerThread whose handler runs delayed work such as session retries, and a main-thread
 * handler. init must run before asyncHandler or threadPool is used. postToMain is the exception
 * and creates its own handler when needed.
 */
package com.galnovel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class AsyncExecutor {

    public static Handler asyncHandler;
    public static Handler mainHandler;
    public static AsyncThreadPool threadPool;
    public static boolean initialized;

    public static int poolSize = 1;
    public static HandlerThread singleThread;

    public static class AsyncThreadPool extends ThreadPoolFactory {

        @Override
        public TaskExecutor createExecutor() {
            TaskExecutor executor = TaskExecutor.create("gamehall_thread_pool",
                    poolSize, 6, 60L, TimeUnit.SECONDS, false, new ExecutionHook(this));
            // Lets idle core threads also end after the 60-second keep-alive.
            executor.setAllowCoreThreadTimeOut(true);
            return executor;
        }
    }

    public static void init() {
        if (initialized) {
            return;
        }
        if (AnalysisState.processorCount == -1) {
            AnalysisState.processorCount = Runtime.getRuntime().availableProcessors();
        }
        // One thread fewer than the processors, clamped to 1..6; e.g. 8 cores give 7, cut to 6,
        // and a single core gives 0, raised to 1.
        poolSize = AnalysisState.processorCount - 1;
        if (poolSize < 1) {
            poolSize = 1;
        }
        if (poolSize > 6) {
            poolSize = 6;
        }
        threadPool = new AsyncThreadPool();
        singleThread = new HandlerThread("gamehall-single-async-thread");
        singleThread.start();
        asyncHandler = new Handler(singleThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        initialized = true;
    }

    public static void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
