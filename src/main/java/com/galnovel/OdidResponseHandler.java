/*
 * Handles the HTTP reply to an odid request. It reads the "data" field, decrypts it through
 * AnalysisHelper.decryptHex, takes "odid" from the decrypted JSON, hands it to the optional
 * callback and stores it under the preference key "const_id". JSON failures and transport errors
 * both reach the callback's onFail.
 */
package com.galnovel;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class OdidResponseHandler implements HttpUtil.ResponseCallback {

    private final Context context;
    private final OdidCallback listener;

    public OdidResponseHandler(OdidCallback listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onResponse(int code, String str) {
        String val = "";
        Log.d("OkhttpUtil", "onResponse: " + str);
        try {
            JSONObject root = new JSONObject(str);
            String aesString = root.optString("data");

            String dataStr = AnalysisHelper.decryptHex(aesString, "YOUR_AES_KEY");
            // optString does not throw when "odid" is absent, so a missing field still counts as
            // success and is stored.
            val = new JSONObject(dataStr).optString("odid");

            if (listener != null) {
                listener.onSuccess(val);
            }
            // Runs after the callback returns, and runs even when no listener was given.
            PrefsUtil.putPreference(context, "const_id", val);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFail("参数无效");
            }
        }
    }

    @Override
    public void onError(int code, Throwable throwable) {
        if (listener != null) {
            // getMessage() may be null, and that null is passed through as it is.
            listener.onFail(throwable.getMessage());
        }
    }
}
