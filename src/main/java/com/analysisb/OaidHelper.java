/*
 * Keeps one process-wide OAID result that other classes read, plus the callback shape used to hand
 * an OAID on.
 */
package com.analysisb;

/**
 * Holds the device's OAID once an OAID provider has answered: oaid stays null until one does,
 * and completed tells that the provider has answered.
 */
public class OaidHelper {
    public static OaidHelper sInstance;
    /**
     * Volatile so a value written on one thread is seen by readers on another without a lock.
     */
    public volatile String oaid;
    public volatile boolean completed;

    public static synchronized OaidHelper getInstance() {
        if (sInstance == null) {
            sInstance = new OaidHelper();
        }
        return sInstance;
    }

    public interface IdsCallback {
        void OnIdsAvalid(String oaId);
    }
}
