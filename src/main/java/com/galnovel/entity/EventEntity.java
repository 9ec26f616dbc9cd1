/*
 * Builds one analytics event from the AnalysisLibImpl singleton's context, config and userId. It
 * turns empty strings into null, gives the event a random UUID and serializes it into a positional
 * record through the append helpers of EventBase. When a config exists, initFromConfig writes
 * usr_id into extraJson and copies the config's channel code.
 */
package com.galnovel.entity;

import android.content.Context;
import android.text.TextUtils;

import com.galnovel.AnalysisConfig;
import com.galnovel.AnalysisHelper;
import com.galnovel.AnalysisLibImpl;
import com.galnovel.EventBase;
import com.galnovel.Logger;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EventEntity extends EventBase {
    /**
     * Parameter order differs from the long form, and eventAction also fills eventValue.
     * EventEntity("pay", "{}", "click", 1, "s1") yields category "pay", action "click", extraJson
     * "{}", value "click" and a null label.
     */
    public EventEntity(String eventCategory, String extraJson, String eventAction, int eventType, String sessionId) {
        this(eventCategory, eventAction, extraJson, eventAction, null, eventType, sessionId);
    }

    public EventEntity(String eventCategory, String eventAction, String extraJson, String eventValue, String eventLabel, int eventType, String sessionId) {
        super(AnalysisLibImpl.getInstance().getContext(), AnalysisLibImpl.getInstance().config, AnalysisLibImpl.getInstance().userId, 6, 6);
        // TextUtils.isEmpty treats null and "" alike, so both are stored as null.
        this.eventLabel = TextUtils.isEmpty(eventLabel) ? null : eventLabel;
        // A new random UUID is made for every instance, so two events built from the same
        // arguments still differ.
        this.eventUuid = UUID.randomUUID().toString();
        this.eventAction = TextUtils.isEmpty(eventAction) ? null : eventAction;
        this.eventCategory = TextUtils.isEmpty(eventCategory) ? null : eventCategory;
        this.extraJson = TextUtils.isEmpty(extraJson) ? null : extraJson;
        this.eventValue = TextUtils.isEmpty(eventValue) ? null : eventValue;
        this.eventType = eventType;
        // Looked up again for every event through AnalysisHelper.
        this.constId = AnalysisHelper.getConstId(AnalysisLibImpl.getInstance().getContext());
        this.sessionId = TextUtils.isEmpty(sessionId) ? null : sessionId;
        // This runs last because initFromConfig rewrites the extraJson set above. Without a
        // config, usr_id and channelCode stay unset.
        if (AnalysisLibImpl.getInstance().config != null) {
            initFromConfig(AnalysisLibImpl.getInstance().getContext(), AnalysisLibImpl.getInstance().config, AnalysisLibImpl.getInstance().userId);
        }
    }

    public String eventLabel;

    public String eventAction;

    // 事件唯一 Id
    public String eventUuid;

    public String eventCategory;

    // 事件扩展字段
    public String extraJson;

    // 事件值
    public String eventValue;

    // 事件类型
    public int eventType;

    // 会话id
    public String sessionId;

    /**
     * Stays null when the config has no channel code or when there is no config.
     */
    public String channelCode;

    // 通用标识符
    public String constId;

    /**
     * Fields are positional, so reordering or inserting appends changes the record layout.
     * constId ends the record and goes through appendStringOptionalDelimiter.
     */
    public String serialize() {
        StringBuffer sb = new StringBuffer();
        // The first thirteen fields are not declared here and come from EventBase. The
        // event-specific fields follow them.
        appendString(sb, createTime);
        appendString(sb, createDate);
        appendString(sb, appId);
        appendString(sb, channel);
        appendString(sb, deviceId);
        appendString(sb, imei);
        appendString(sb, protocolVersion);
        appendString(sb, dataVersion);
        appendString(sb, projectKey);
        appendString(sb, projectSecret);
        appendString(sb, appName);
        appendString(sb, userChannel);
        appendString(sb, appSecret);
        appendString(sb, eventLabel);
        appendString(sb, eventCategory);
        appendString(sb, extraJson);
        appendString(sb, eventValue);
        // Written through appendInt, unlike the string fields around it.
        appendInt(sb, eventType);
        appendString(sb, sessionId);
        appendString(sb, eventAction);
        appendString(sb, eventUuid);
        appendString(sb, channelCode);
        appendStringOptionalDelimiter(sb, constId, true);
        return sb.toString();
    }

    @Override
    public void initFromConfig(Context context, AnalysisConfig config, String userId) {
        super.initFromConfig(context, config, userId);
        //usr_id
        try {
            // A null or empty extraJson starts a new object. Existing keys are kept and usr_id is
            // replaced: {"a":1} with user "u7" becomes {"a":1,"usr_id":"u7"}. With a null userId,
            // org.json's put removes usr_id instead.
            JSONObject json = TextUtils.isEmpty(extraJson) ? new JSONObject() : new JSONObject(extraJson);
            json.put("usr_id", userId);
            extraJson = json.toString();
        } catch (JSONException ex) {
            // Invalid JSON in extraJson is only logged, and extraJson keeps its previous text.
            Logger.logException(ex);
        }
        this.channelCode = TextUtils.isEmpty(config.channelCode) ? null : config.channelCode;
    }

    public String getUuid() {
        // Returns the id assigned in the constructor, which stays fixed for the instance.
        return eventUuid;
    }
}
