/*
 * A record made when the user id and channel are known. initFromConfig then copies the device ids
 * and SDK version from the config and takes the four safety flags at that moment. serialize writes
 * the columns in a fixed order with DELIMITER between them, ending with extra. EventReporter
 * uploads the result under the table named after this class.
 */
package com.galnovel;

import android.content.Context;
import android.os.Build;

/**
 * The device's ids, build and safety flags, sent once per session.
 */
public class DeviceInfoEvent extends EventBase {
    public String userId;
    public String extra;
    public String androidId;
    public String oaId;
    public String advertisingId;
    public String motId;
    public boolean foreign;
    public String sdkVersionName;
    public int sdkVersionCode;
    public boolean rooted;
    public boolean adbEnabled;
    public boolean vpnUsed;
    public boolean wifiProxy;

    public DeviceInfoEvent(String userId, String channelCode, String extra) {
        // Passes 6 as protocol and data version; EventBase keeps them as strings.
        super(AnalysisLibImpl.getInstance().getContext(), AnalysisLibImpl.getInstance().config, userId, 6, 6);
        this.userId = userId;
        // This is the caller's channel code; initFromConfig later overwrites channel with
        // config.channelCode.
        this.channel = channelCode;
        this.extra = extra;
    }

    @Override
    public void initFromConfig(Context context, AnalysisConfig config, String userId) {
        super.initFromConfig(context, config, userId);
        // Set again because the id given here can differ from the constructor's; reportWithContext
        // passes the library's current userId.
        this.userId = userId;
        androidId = config.androidId;
        oaId = config.oaId;
        advertisingId = config.advertisingId;
        motId = config.motId;
        foreign = config.isForeign();
        sdkVersionName = config.sdkVersionName;
        sdkVersionCode = config.sdkVersionCode;
        // The safety flags are read when initFromConfig runs, not at construction.
        rooted = SafetyUtils.isRooted();
        adbEnabled = SafetyUtils.isAdbEnabled(context);
        vpnUsed = SafetyUtils.isVpnUsed();
        wifiProxy = SafetyUtils.isWifiProxy(context);
    }

    @Override
    public String serialize() {
        StringBuffer sb = new StringBuffer();
        // Call order is column order, so adding or moving a call shifts every later column.
        appendString(sb, createTime);
        appendString(sb, createDate);
        appendString(sb, appId);
        appendString(sb, channel);
        appendString(sb, deviceId);
        appendString(sb, userId);
        appendString(sb, androidId);
        appendString(sb, oaId);
        appendString(sb, imei);
        appendString(sb, advertisingId);
        appendString(sb, motId);
        // Booleans are written as "true" or "false".
        appendString(sb, String.valueOf(foreign));
        appendString(sb, sdkVersionName);
        appendInt(sb, sdkVersionCode);
        // Model and OS release are read at serialize time, not stored on the event.
        appendString(sb, Build.MODEL);
        appendString(sb, Build.VERSION.RELEASE);
        appendString(sb, String.valueOf(rooted));
        appendString(sb, String.valueOf(adbEnabled));
        appendString(sb, String.valueOf(vpnUsed));
        appendString(sb, String.valueOf(wifiProxy));
        // extra is the last column, so no delimiter follows it. With a null extra the text ends in
        // the delimiter after wifiProxy, still giving 21 columns.
        appendStringOptionalDelimiter(sb, extra, true);
        return sb.toString();
    }
}
