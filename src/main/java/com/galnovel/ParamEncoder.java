/*
 * Turns a map of strings into JSON object text for HttpUtil.postJson.
 */
package com.galnovel;

import org.json.JSONObject;

import java.util.Map;

public class ParamEncoder {
    /**
     * The map as the text of a JSON object.
     */
    public static String encode(Map<String, String> params) {
        return new JSONObject(params).toString();
    }
}
