/*
 * Returns a per-install random ID kept in the "bt_common" preference file, so it stays the same
 * for as long as that file keeps the value.
 */
package com.galnovel;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class BIDUtils
{
  public static final String BT_COMMON = "bt_common";
  public static final String KEY_COMMON_BTID = "key_common_btid";
  public static final String KEY_B_A_T_ID = "key_b_t_id";

  public static String getBID(Context context)
  {
    String storedId = (String)SPUtils.get(context, KEY_COMMON_BTID, "", BT_COMMON);
    // A missing key yields "", and a failed read in SPUtils.get yields null; both count as empty,
    // so a new UUID is generated and stored.
    if (TextUtils.isEmpty(storedId)) {
      String newId = UUID.randomUUID().toString();
      SPUtils.put(context, KEY_COMMON_BTID, newId, BT_COMMON);
      return newId;
    }
    return storedId;
  }
}
