package com.galnovel;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One record: fields joined by DELIMITER, an absent value written as empty.
 */
public abstract class EventBase {
    public static final String DELIMITER = "\u0001";

    public String createTime;
    public String createDate;
    public String appId;
    public String channel;
    public String deviceId;
    public String imei;
    public String protocolVersion;
    public String dataVersion;
    public String projectKey;
    public String projectSecret;
    public String appName;
    public String userChannel;
    public String appSecret;

    /**
     * Context and config are null before the library is initialized; initFromConfig fills the
     * fields that come from them.
     */
    public EventBase(Context context, AnalysisConfig config, String userId, int protocolVersion, int dataVersion) {
        long now = System.currentTimeMillis();
        this.createTime = String.valueOf(now);
        this.createDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now));
        this.protocolVersion = String.valueOf(protocolVersion);
        this.dataVersion = String.valueOf(dataVersion);
    }

    public void initFromConfig(Context context, AnalysisConfig config, String userId) {
        this.appId = config.appKey;
        this.projectKey = config.appKey;
        this.channel = config.channelCode;
        this.deviceId = config.motId;
        this.imei = config.imei;
        this.appName = context == null ? null : context.getPackageName();
    }

    public void appendString(StringBuffer sb, String value) {
        appendStringOptionalDelimiter(sb, value, false);
    }

    public void appendInt(StringBuffer sb, int value) {
        appendStringOptionalDelimiter(sb, String.valueOf(value), false);
    }

    public void appendStringOptionalDelimiter(StringBuffer sb, String value, boolean last) {
        if (value != null) {
            sb.append(value);
        }
        if (!last) {
            sb.append(DELIMITER);
        }
    }

    public abstract String serialize();
}
