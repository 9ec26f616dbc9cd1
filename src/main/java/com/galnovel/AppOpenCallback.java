/*
 * Queues an app_open event on the late queue after an ODID lookup ends either way; on success it
 * also logs the returned ID at debug level.
 */
package com.galnovel;

import android.util.Log;

import com.galnovel.entity.EventEntity;

public class AppOpenCallback implements OdidCallback {

    public final AnalysisLibImpl manager;

    public AppOpenCallback(AnalysisLibImpl manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(String constId) {
        Log.d("ConstId ", "全局ID" + constId);
        manager.addLateTracker(new EventEntity("app_open", null, "4", 1, null));
    }

    @Override
    public void onFail(String message) {
        manager.addLateTracker(new EventEntity("app_open", null, "4", 1, null));
    }
}
