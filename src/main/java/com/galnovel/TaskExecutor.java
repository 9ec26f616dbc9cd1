/*
 * A ThreadPoolExecutor with an unbounded LinkedBlockingQueue. Its threads come from a factory that
 * names them and sets their daemon flag, and refused tasks go to the given handler.
 */
package com.galnovel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor extends ThreadPoolExecutor {

    public TaskExecutor(int core, int max, long keepAlive, TimeUnit unit, ThreadFactory threadFactory, RejectedExecutionHandler hook) {
        // With an unbounded queue ThreadPoolExecutor adds threads beyond core only when the queue
        // is full, which does not happen, so max has no effect here.
        super(core, max, keepAlive, unit, new LinkedBlockingQueue<Runnable>(), threadFactory, hook);
    }

    /**
     * Threads are named name-1, name-2, ...; daemon threads do not keep the process alive.
     */
    public static TaskExecutor create(final String name, int core, int max, long keepAlive, TimeUnit unit, final boolean daemon, RejectedExecutionHandler hook) {
        ThreadFactory threadFactory = new ThreadFactory() {
            // Each pool gets its own counter, so numbering starts at 1 per pool.
            int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                count++;
                Thread thread = new Thread(r, name + "-" + count);
                thread.setDaemon(daemon);
                return thread;
            }
        };
        return new TaskExecutor(core, max, keepAlive, unit, threadFactory, hook);
    }

    public void setAllowCoreThreadTimeOut(boolean allow) {
        // Lets idle core threads end after keepAlive; ThreadPoolExecutor throws
        // IllegalArgumentException if this is enabled with a keepAlive of zero.
        allowCoreThreadTimeOut(allow);
    }
}
