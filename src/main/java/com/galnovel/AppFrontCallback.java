/*
 * Queues an app_front event on the late queue once an ODID lookup ends, regardless of its outcome
 * or the returned ID.
 */
package com.galnovel;

import com.galnovel.entity.EventEntity;

public class AppFrontCallback implements OdidCallback {

    public final AnalysisLibImpl manager;

    public AppFrontCallback(AnalysisLibImpl manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(String constId) {
        manager.addLateTracker(new EventEntity("app_front", null, "8", 1, null));
    }

    @Override
    public void onFail(String message) {
        manager.addLateTracker(new EventEntity("app_front", null, "8", 1, null));
    }
}
