/*
 * Receives a fetchOdid result: the id, or a message such as "not initialized".
 */
package com.galnovel;

public interface OdidCallback {
    void onSuccess(String odid);

    void onFail(String message);
}
