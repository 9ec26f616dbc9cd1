/*
 * Queues records and uploads them from the pool. report appends and starts a pass. A pass works on
 * a snapshot of the queue, sends each record with a new UploadClient and drops it once the upload
 * returns. pending has its own lock, and the pass locks the instance, so only one pass runs at a
 * time while reports keep queueing.
 */
package com.galnovel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each record until the server has taken it; each send uploads what is pending, one
 * record a request, to the table named after the record's class.
 */
public class EventReporter {
    public static final String AES_KEY = "YOUR_UPLOAD_KEY_";
    public static final String AES_IV = "YOUR_UPLOAD_IV__";
    public static final String DB_NAME = "analysis";
    public static final int TABLE_VERSION = 1;

    public static EventReporter sInstance;
    /**
     * Its lock is only held for short copy, add and remove steps, so report never waits for the
     * network.
     */
    public final List<EventBase> pending = new ArrayList<>();

    public static synchronized EventReporter getInstance() {
        if (sInstance == null) {
            sInstance = new EventReporter();
        }
        return sInstance;
    }

    public void report(EventBase event) {
        synchronized (pending) {
            pending.add(event);
        }
        // Every report starts a full pass, so a record refused earlier goes out again with the
        // next new one.
        send();
    }

    public void reportWithContext(EventBase event) {
        AnalysisLibImpl lib = AnalysisLibImpl.getInstance();
        // lib.config must already be set, because initFromConfig reads its fields.
        event.initFromConfig(lib.getContext(), lib.config, lib.userId);
        report(event);
    }

    public void send() {
        AsyncExecutor.init();
        AsyncExecutor.threadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                uploadPending();
            }
        });
    }

    /**
     * Stops at the first refused upload; it and the records after it wait for the next send.
     */
    public synchronized void uploadPending() {
        List<EventBase> events;
        synchronized (pending) {
            // A copy, so records added during the pass wait for the next pass and the lock is not
            // held over the network.
            events = new ArrayList<>(pending);
        }
        for (EventBase event : events) {
            UploadClient client = new UploadClient(AES_KEY, AES_IV, AnalysisHelper.serverUrl);
            // The table is the event's simple class name, for example DeviceInfoEvent.
            client.setTableInfo(DB_NAME, event.getClass().getSimpleName(), TABLE_VERSION, AnalysisLibImpl.getInstance().config.appKey);
            try {
                client.upload(event.serialize());
            } catch (IOException e) {
                Logger.logException(e);
                // Returning rather than continuing keeps the order: nothing behind a refused
                // record is sent ahead of it.
                return;
            }
            synchronized (pending) {
                // remove uses equals, which EventBase leaves as identity, so only this record goes
                // even if another has the same fields.
                pending.remove(event);
            }
        }
    }
}
