/*
 * A singleton list with a read cursor. Adding appends, reading hands out listeners in turn, and
 * rewinding starts again from the first. All methods lock the instance, so adds and reads from
 * different threads don't interleave.
 */
package com.galnovel;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners that asked for the const id before the session had one, read in the order added.
 */
public class ConstIdListenerRegistry {
    public static ConstIdListenerRegistry sInstance;
    public final List<AnalysisLib.OnConstIdListener> listeners = new ArrayList<>();
    /**
     * Listeners stay in the list after being read, so a rewind replays all of them.
     */
    public int index;

    public static synchronized ConstIdListenerRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new ConstIdListenerRegistry();
        }
        return sInstance;
    }

    public synchronized void addListener(AnalysisLib.OnConstIdListener listener) {
        listeners.add(listener);
    }

    public synchronized void rewindListener() {
        index = 0;
    }

    public synchronized AnalysisLib.OnConstIdListener nextListener() {
        // Past the end it answers null without moving index, until more are added or the cursor is
        // rewound.
        if (index >= listeners.size()) {
            return null;
        }
        return listeners.get(index++);
    }
}
