/*
 * Looks up the advertising ID on a new background thread and caches the last non-empty value under
 * "advertising_id" in SPUtils' default preference file. getAdvertisingIdOnSP returns the cached
 * value at once; when that is empty it starts a lookup with no callback, so the new ID only
 * reaches the cache.
 */
package com.galnovel;

import android.content.Context;
import android.text.TextUtils;

public class AdvertisingIdManager {
  public static final String KEY_ADVERTISING_ID = "advertising_id";

  public static void getAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
    new Thread(new Runnable() {
      public void run() {
        try {
          String advertisingId = AdvertisingIdClient.getAdvertisingId(context);
          // An empty lookup result falls back to the cached value instead of overwriting it, so
          // one failed lookup never erases a stored ID.
          if (TextUtils.isEmpty(advertisingId))
            advertisingId = (String) SPUtils.get(context, KEY_ADVERTISING_ID, "");
          else
            SPUtils.put(context, KEY_ADVERTISING_ID, advertisingId);
          // The callback runs on the worker thread, not the caller's thread.
          if (callback != null)
            callback.onAdvertisingId(advertisingId);
        } catch (Exception e) {
          // Any exception in the lookup or cache access reports null rather than the cached value.
          if (callback != null)
            callback.onAdvertisingId(null);
          e.printStackTrace();
        }
      }
    }).start();
  }

  public static String getAdvertisingIdOnSP(Context context) {
    String advertisingId = (String)SPUtils.get(context, KEY_ADVERTISING_ID, "");
    if (TextUtils.isEmpty(advertisingId))
      getAdvertisingId(context, null);
    return advertisingId;
  }

  public static interface AdvertisingIdCallback {
    public void onAdvertisingId(String advertisingId);
  }
}
