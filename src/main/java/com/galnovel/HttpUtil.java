/*
 * Sends a JSON POST on AsyncExecutor's pool and reports the result through ResponseCallback; read
 * turns a reply stream into text.
 */
package com.galnovel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * Both methods are called on the pool thread, not on the caller's thread.
     */
    public interface ResponseCallback {
        void onResponse(int code, String body);

        void onError(int code, Throwable throwable);
    }

    /**
     * Posts the JSON body on AsyncExecutor's pool. A 200 reply goes to onResponse; any other
     * status, with the error body as message, or a failure goes to onError (code -1).
     */
    public static void postJson(final String requestUrl, final String body, final ResponseCallback callback) {
        AsyncExecutor.init();
        AsyncExecutor.threadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(requestUrl).openConnection();
                    conn.setRequestMethod("POST");
                    // A timeout throws, and the catch turns it into onError with -1.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(60000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    // Writing the body sends the request; getResponseCode then waits for the
                    // reply.
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    // HttpURLConnection's getInputStream throws for 4xx and 5xx, hence the error
                    // stream. getErrorStream is null when there is no error (for example a 204),
                    // and read turns that into "".
                    InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
                    String reply = read(in);
                    if (code == 200) {
                        callback.onResponse(code, reply);
                    } else {
                        callback.onError(code, new Exception(code + " " + reply));
                    }
                } catch (Exception e) {
                    // callback.onResponse runs inside this try, so an exception it throws also
                    // ends in onError.
                    callback.onError(-1, e);
                } finally {
                    if (conn != null) {
                        // In finally, so the connection is released on every path.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    public static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Reads 4096-byte chunks until end of stream, then decodes them as UTF-8 whatever charset
        // the server names.
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
