/*
 * Wraps android.util.Log under the tag "Unity_" and drops every message until setTestModel sets
 * sIsTest. No method turns it back off, although the field itself is public and writable.
 */
package com.galnovel;

import android.util.Log;

public class LogUtils
{
  public static final String TAG = "Unity_";
  public static boolean sIsTest = false;

  public static void d(String message)
  {
    if (sIsTest)
      Log.d(TAG, message);
  }

  public static void e(String message)
  {
    if (sIsTest)
      Log.e(TAG, message);
  }

  public static boolean getTestModel()
  {
    return sIsTest;
  }

  public static void i(String message)
  {
    if (sIsTest)
      Log.i(TAG, message);
  }

  /**
   * Enabling is one-way through the API; every later d/e/i/v/w call from any thread reads this
   * static flag.
   */
  public static void setTestModel()
  {
    sIsTest = true;
  }

  public static void v(String message)
  {
    if (sIsTest)
      Log.v(TAG, message);
  }

  public static void w(String message)
  {
    if (sIsTest)
      Log.w(TAG, message);
  }
}
