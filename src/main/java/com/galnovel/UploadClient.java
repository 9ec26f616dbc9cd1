/*
 * Posts one log batch per upload call over HttpURLConnection. setTableInfo must run first: it
 * stores the database, table and version sent with each batch and sets requestUrl, which stays
 * null until then. upload encodes the parameters through ParamEncoder, encrypts them into hex with
 * AesUtil, gzips the bytes and sends them. It reports encryption failures, network failures and
 * any non-200 status as IOException.
 */
package com.galnovel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UploadClient {
    public final String aesKey;
    public final String aesIv;
    /**
     * Set by setTableInfo and read by upload on every call. These fields are plain mutable fields
     * with no locking.
     */
    public String requestUrl, dbName, tblName;
    public int tblVersion;
    public final String baseUrl;
    public final String registerUrl;
    public final String confirmUrl;
    public final String serverUrl;

    public UploadClient(String aesKey, String aesIv, String baseUrl) {
        this.aesKey = aesKey;
        this.baseUrl = baseUrl;
        this.aesIv = aesIv;
        // Derived once from baseUrl. With a null baseUrl, string concatenation yields
        // "null/schema/...".
        registerUrl = this.baseUrl + "/schema/register/schema/ip";
        confirmUrl = this.baseUrl + "/schema/confired/schema";
        // Same text as baseUrl. setTableInfo copies it into requestUrl, so batches are posted to
        // baseUrl itself.
        serverUrl = "" + this.baseUrl;
    }

    public void upload(String logData) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put("dbName", dbName);
        params.put("tblName", tblName);
        // The version travels as decimal text, so 3 is sent as "3".
        params.put("tblVersion", Integer.toString(tblVersion));
        params.put("logData", logData);

        String originParams = ParamEncoder.encode(params);
        String encryptedParams;
        // If encryption throws, the exception is logged and upload throws it as an IOException
        // before anything is sent.
        try {
            encryptedParams = AesUtil.encrypt(originParams, aesKey, aesIv);
        } catch (Exception e) {
            Logger.logException(e);
            throw new IOException(e);
        }
        HttpURLConnection conn = null;
        OutputStream out = null;
        BufferedReader reader = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Connecting may take up to 15 s and each read up to 60 s. A timeout surfaces as a
            // SocketTimeoutException, which is an IOException, and the caller receives it.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            // 设置允许输出
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The headers declare a gzip-encoded body. The bytes written are the gzip of the
            // uppercase hex ciphertext.
            conn.setRequestProperty("Content-Encoding", "gzip");
            out = conn.getOutputStream();
            // getBytes() uses the default charset, but hex digits are ASCII, so any
            // ASCII-compatible charset yields the same bytes.
            out.write(AnalysisHelper.gzip(encryptedParams.getBytes()));
            // Any status other than 200 becomes an IOException whose message is the error body,
            // with its lines joined by CRLF, or the status line when there is no error body.
            if (conn.getResponseCode() != 200) {
                inputStream = conn.getErrorStream();
                if (inputStream == null) {
                    throw new IOException(conn.getResponseCode() + " " + conn.getResponseMessage());
                }
                reader = new BufferedReader(new InputStreamReader(
                        inputStream, "UTF-8"));

                StringBuffer buffer = new StringBuffer();
                String tempLine;
                while ((tempLine = reader.readLine()) != null) {
                    buffer.append(tempLine);
                    buffer.append("\r\n");
                }
                // The status is logged at info level, and the thrown message carries the error
                // body.
                Logger.logInfo(conn.getResponseCode() + " " + conn.getResponseMessage());
                throw new IOException(buffer.toString());
            } else {
                inputStream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(
                        inputStream, "UTF-8"));

                StringBuffer buffer = new StringBuffer();
                String tempLine;
                while ((tempLine = reader.readLine()) != null) {
                    buffer.append(tempLine);
                    buffer.append("\r\n");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Each close has its own try, so a failing close is printed without skipping the later
            // closes or disconnect.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void setTableInfo(String dbName, String tblName, int tblVersion,
                             String appKey) {
        StringBuffer registerSchemaUrl = new StringBuffer();
        registerSchemaUrl.append(registerUrl).append("?")
                .append("appKey=").append(appKey).append("&")
                .append("dbName=").append(dbName).append("&")
                .append("tblName=").append(tblName).append("&")
                .append("tblVersion=").append(tblVersion);
        StringBuffer confiredSchemaUrl = new StringBuffer();
        confiredSchemaUrl.append(confirmUrl).append("?")
                .append("appKey=").append(appKey).append("&")
                .append("dbName=").append(dbName).append("&")
                .append("tblName=").append(tblName).append("&")
                .append("tblVersion=").append(tblVersion);

        // requestUrl becomes serverUrl, so the destination does not depend on the table arguments.
        // appKey is not stored.
        this.dbName = dbName;
        this.tblName = tblName;
        this.tblVersion = tblVersion;
        requestUrl = serverUrl;
    }

}
