/*
 * Makes its executor lazily and keeps it; ExecutionHook sets the field to null to force a new one.
 */
package com.galnovel;

public abstract class ThreadPoolFactory {
    public TaskExecutor executor;

    public abstract TaskExecutor createExecutor();

    /**
     * Locks the factory, the same lock ExecutionHook uses.
     */
    public synchronized TaskExecutor getExecutor() {
        if (executor == null) {
            executor = createExecutor();
        }
        return executor;
    }
}
