/*
 * Abstract facade for the analytics library: getInstance hands back the instance from
 * AnalysisLibImpl.getInstance, so callers program only against these abstract methods. The inline
 * comments mark initialize as setup and both trackEvent overloads as reporting an event.
 */
package com.galnovel;

import android.app.Application;
import android.content.Context;

import com.galnovel.entity.EventEntity;

import java.util.Map;

public abstract class AnalysisLib
{
  public static AnalysisLib getInstance()
  {
    return AnalysisLibImpl.getInstance();
  }

  public abstract void setUserId(String userId);
  public abstract void getConstId(Context context, OnConstIdListener listener);
  public abstract void initialize(Context context, boolean debug, AnalysisConfig config); // 初始化
  public abstract void trackEvent(EventEntity event);  //  上报
  public abstract void trackEvent(String eventType, String eventCode, String eventCurr, String eventCurrUuid, Map<String, String> event);  // 上报
  public abstract void setTimerPeriod(int timeLoop); // 定时器上传时间间隔
  public abstract void onApplicationCreate(Application application);
  public abstract void onApplicationTerminate(Application application);

  /**
   * getConstId reports its outcome through this listener, as a const ID in onSuccess or an error
   * message in onFail.
   */
  public static interface OnConstIdListener {
    public void onSuccess(String constId);  // 成功

    public void onFail(String error);  // 失败
  }

}
