/*
 * Entry points called from Unity that forward to the AnalysisLib singleton. initSdk runs on the UI
 * thread, waits for the OAID lookup, then fetches the advertising ID. It builds the config and
 * initializes the library only inside that callback, so initialization happens after both IDs are
 * known. The trackEvent overloads turn Unity's string arguments into a map or an EventEntity, and
 * setTimerPeriod passes on only positive periods.
 */
package com.galnovel;

import android.os.Handler;
import android.text.TextUtils;

import com.galnovel.entity.EventEntity;
import com.analysisb.OaidHelper;
import com.analysisb.OaidRetryTask;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SdkController {
    /**
     * 初始化
     */
    public static void initSdk(final String appKey, final String channelCode, final String userId, final boolean debug) {
        // The whole sequence runs on the UI thread, so the new Handler() below binds to the main
        // looper and the retry posts back there.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (debug) {
                    LogUtils.setTestModel();
                }
                LogUtils.i("initSdk");
                OaidHelper oaidHelper = OaidHelper.getInstance();
                OaidHelper.IdsCallback idsCallback = new OaidHelper.IdsCallback() {
                    @Override
                    public void OnIdsAvalid(final String oaId) {
                        LogUtils.i("oaId:" + oaId);
                        AdvertisingIdManager.getAdvertisingId(UnityPlayer.currentActivity, new AdvertisingIdManager.AdvertisingIdCallback() {
                            @Override
                            public void onAdvertisingId(String gaId) {
                                LogUtils.i("gaId:" + gaId);
                                // sdkVersionCode and sdkVersionName are fixed at 0 and empty, and
                                // foreign is always true for this entry point.
                                AnalysisConfig.Builder configBuilder = new AnalysisConfig.Builder()
                                        .appKey(appKey)
                                        .channelCode(channelCode)
                                        .sdkVersionCode(0)
                                        .sdkVersionName("")
                                        .userId(userId)
                                        .oaId(oaId)
                                        .advertisingId(gaId)
                                        .foreign(true)
                                        .motId(BIDUtils.getBID(UnityPlayer.currentActivity));
                                AnalysisLib.getInstance().initialize(UnityPlayer.currentActivity.getApplication(), debug, configBuilder.build());
                            }
                        });
                    }
                };
                // A non-null oaid is used directly. A null one while the helper has not completed
                // is retried one second later through OaidRetryTask. Once the helper has
                // completed, a still-null value is passed on as null so initialization proceeds
                // without it.
                String cachedOaId = oaidHelper.oaid;
                if (cachedOaId == null) {
                    if (!oaidHelper.completed) {
                        new Handler().postDelayed(new OaidRetryTask(oaidHelper, idsCallback), 1000L);
                        return;
                    }
                    if (TextUtils.isEmpty(cachedOaId)) {
                        cachedOaId = null;
                    } else {
                        cachedOaId = oaidHelper.oaid;
                    }
                }
                idsCallback.OnIdsAvalid(cachedOaId);
            }
        });

    }

    public static void setTimerPeriod(int timerPeriod) {
        LogUtils.i("timerPeriod:" + timerPeriod);
        // Non-positive periods are dropped here and never reach the library.
        if (timerPeriod > 0) {
            try {
                LogUtils.i("setTimerPeriod:" + timerPeriod);
                AnalysisLib.getInstance().setTimerPeriod(timerPeriod);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void trackEvent(String Module, String Event, String Param, String Value, String jsonStr) {
        LogUtils.i(Module + "  " + Event + "  " + Param + "  " + Value + "  " + jsonStr);
        Map<String, String> extendWithMap = new HashMap<String, String>();
        // Each top-level key becomes a string entry through optString, so nested values arrive as
        // their text. If jsonStr does not parse, the event is still tracked with an empty map.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.optString(key);

                    extendWithMap.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AnalysisLib.getInstance().trackEvent(Module, Event, Param, Value, extendWithMap);
    }


    public static void trackEvent(String Module, String Event, String Param, String Value, String timestamp, String chainId, String scope) {
        LogUtils.i(Module + "  " + Event + "  " + Param + "  " + Value + "  " + timestamp + "  " + chainId + "  " + scope);
        // timestamp must be a decimal integer string; anything else throws NumberFormatException
        // to the caller before anything is tracked.
        int timestamp2 = Integer.parseInt(timestamp);
        String extend = null;

        // scope is parsed and serialized again so only valid JSON reaches the event; empty or
        // invalid scope leaves extend null.
        if (!TextUtils.isEmpty(scope)) {
            try {
                JSONObject json = new JSONObject(scope);
                extend = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AnalysisLib.getInstance().trackEvent(new EventEntity(Module, Event, extend, Param, Value, timestamp2, chainId));
    }
}
