/*
 * A rejection handler shared with ThreadPoolFactory. It drops the cached executor that refused and
 * resubmits the task to whatever getExecutor supplies next.
 */
package com.galnovel;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A task refused by a shut down executor goes to a new one from the factory.
 */
public class ExecutionHook implements RejectedExecutionHandler {
    public final ThreadPoolFactory factory;

    public ExecutionHook(ThreadPoolFactory factory) {
        this.factory = factory;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        synchronized (factory) {
            // Clears only when the cached executor is still the one that refused, so a pool
            // another thread already replaced is kept.
            if (factory.executor == executor) {
                factory.executor = null;
            }
        }
        // getExecutor locks the factory too, and builds a new pool when the field is null.
        factory.getExecutor().execute(r);
    }
}
