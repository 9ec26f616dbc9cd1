/*
 * Wraps the Play services lookup of the Google advertising id.
 */
package com.galnovel;

import android.content.Context;

public class AdvertisingIdClient {
    /**
     * The Google advertising id, from Play services; blocks, so call it off the main thread.
     */
    public static String getAdvertisingId(Context context) throws Exception {
        // getAdvertisingIdInfo throws when Play services is unavailable, and that exception
        // reaches the caller.
        return com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
