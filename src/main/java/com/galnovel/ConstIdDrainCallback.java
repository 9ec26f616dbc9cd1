/*
 * Completes the startup ODID fetch. Either outcome queues a DeviceInfoEvent on the late queue and
 * sets constIdReady. It then hands the result to every listener parked in ConstIdListenerRegistry
 * until nextListener returns null.
 */
package com.galnovel;

public class ConstIdDrainCallback implements OdidCallback {

    public final AnalysisLibImpl manager;

    public ConstIdDrainCallback(AnalysisLibImpl manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(String constId) {
        manager.addLateTracker(new DeviceInfoEvent(manager.userId, manager.config.channelCode, ""));
        // Set before draining, so a listener that calls getConstId again takes the fetch path
        // instead of registering once more.
        manager.constIdReady = true;
        AnalysisLib.OnConstIdListener listener = ConstIdListenerRegistry.getInstance().nextListener();
        while (listener != null) {
            listener.onSuccess(constId);
            listener = ConstIdListenerRegistry.getInstance().nextListener();
        }
    }

    @Override
    public void onFail(String message) {
        manager.addLateTracker(new DeviceInfoEvent(manager.userId, manager.config.channelCode, ""));
        manager.constIdReady = true;
        AnalysisLib.OnConstIdListener listener = ConstIdListenerRegistry.getInstance().nextListener();
        while (listener != null) {
            listener.onFail(message);
            listener = ConstIdListenerRegistry.getInstance().nextListener();
        }
    }
}
