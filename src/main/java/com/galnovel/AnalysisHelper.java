/*
 * Reads the stored const id, or asks the server for a new one by posting the app key and device
 * ids as JSON; OdidResponseHandler takes the reply. It also has the byte helpers used around the
 * network: gzip, MD5 and hex AES decryption. serverUrl must be set before any request, because
 * every post is built from it when the call is made.
 */
package com.galnovel;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AnalysisHelper {
    /**
     * The analytics server's address; the host points it at its server before initSdk.
     */
    public static String serverUrl = "https://YOUR_SERVER_HOST";

    public static String getConstId(Context context) {
        // The empty default means nothing is stored yet, which fetchOdid treats as absent.
        return (String) PrefsUtil.getPreference(context, "const_id", "");
    }

    /**
     * Unless force is set, a stored const id answers at once. Otherwise the server is asked with
     * the config's app key and device ids; without a config the callback fails at once.
     */
    public static void fetchOdid(Context context, AnalysisConfig config, boolean force, OdidCallback callback) {
        if (!force) {
            String constId = getConstId(context);
            if (!TextUtils.isEmpty(constId)) {
                callback.onSuccess(constId);
                return;
            }
        }
        // The store is checked before the config, so a stored id answers even before init, as
        // RulesTest shows.
        if (config == null) {
            callback.onFail("not initialized");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appKey", config.appKey);
        params.put("androidId", config.androidId);
        params.put("oaId", config.oaId);
        params.put("imei", config.imei);
        params.put("advertisingId", config.advertisingId);
        params.put("motId", config.motId);
        // The post runs on the pool, so on this path the callback comes later, through
        // OdidResponseHandler.
        HttpUtil.postJson(serverUrl + "/const_id", ParamEncoder.encode(params), new OdidResponseHandler(callback, context));
    }

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(data);
        // close writes the GZIP trailer, and it must come before toByteArray or the stream is cut
        // short.
        out.close();
        return bytes.toByteArray();
    }

    public static byte[] md5Bytes(String text) {
        try {
            // MD5 always gives 16 bytes, so decryptHex uses AES-128 whatever the length of the key
            // text.
            return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | IOException e) {
            // MD5 and UTF-8 are always present on the Java platform, so this only wraps the
            // checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hex ciphertext, AES/ECB/PKCS5 under the MD5 of key, back to text; "" on bad input.
     */
    public static String decryptHex(String hex, String key) {
        try {
            // Two hex digits make one byte: "0a1f" gives {0x0a, 0x1f}. An odd last digit is
            // dropped by the integer division, a non-hex pair throws NumberFormatException, and a
            // null hex throws here; the catch handles all three.
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5Bytes(key), "AES"));
            // doFinal throws on a wrong key, wrong padding or a length that is not a multiple of
            // 16, and each of these ends in the catch.
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }
}
