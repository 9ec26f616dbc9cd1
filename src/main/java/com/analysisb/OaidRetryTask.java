/*
 * A Runnable that passes the shared helper's OAID to a callback on whichever thread runs it.
 */
package com.analysisb;

/**
 * Hands the helper's OAID, null when none came, to the callback.
 */
public class OaidRetryTask implements Runnable {
    public final OaidHelper helper;
    public final OaidHelper.IdsCallback callback;

    public OaidRetryTask(OaidHelper helper, OaidHelper.IdsCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Reads oaid when run, not when built, so a value set in between is still passed.
        callback.OnIdsAvalid(helper.oaid);
    }
}
