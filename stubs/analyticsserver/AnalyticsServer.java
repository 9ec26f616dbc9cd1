package analyticsserver;

import com.galnovel.EventReporter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the analytics server, on 127.0.0.1. POST / takes one upload (gzip of hex
 * AES/CBC ciphertext of {dbName, tblName, tblVersion, logData}) and keeps and prints its record
 * as "table: field | field ...". POST /const_id takes the device ids as JSON and answers
 * {"data": hex} of AES/ECB under MD5("YOUR_AES_KEY") of {"odid": ...}: the same device ids get
 * the same odid, new ones a new odid. A body it cannot read, or another path, gets 400 or 404
 * with a message, also kept in errors.
 */
public class AnalyticsServer implements HttpHandler {
    public final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, String> odids = new HashMap<>();
    public HttpServer server;
    public String url;

    public static AnalyticsServer start() throws IOException {
        AnalyticsServer analytics = new AnalyticsServer();
        analytics.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        analytics.server.createContext("/", analytics);
        analytics.server.start();
        analytics.url = "http://127.0.0.1:" + analytics.server.getAddress().getPort();
        return analytics;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/")) {
                if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
                }
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(EventReporter.AES_KEY.getBytes("UTF-8"), "AES"),
                        new IvParameterSpec(EventReporter.AES_IV.getBytes("UTF-8")));
                JSONObject upload = new JSONObject(new String(cipher.doFinal(fromHex(new String(body, "UTF-8"))), "UTF-8"));
                String record = upload.getString("tblName") + ": " + upload.getString("logData").replace("\u0001", " | ");
                records.add(record);
                System.out.println("server kept " + record);
                reply = "{\"code\":0}";
            } else if (path.equals("/const_id")) {
                JSONObject ids = new JSONObject(new String(body, "UTF-8"));
                String device = ids.optString("androidId") + "|" + ids.optString("oaId") + "|" + ids.optString("imei")
                        + "|" + ids.optString("advertisingId") + "|" + ids.optString("motId");
                String odid;
                synchronized (odids) {
                    odid = odids.get(device);
                    if (odid == null) {
                        odid = UUID.randomUUID().toString();
                        odids.put(device, odid);
                    }
                }
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("YOUR_AES_KEY".getBytes("UTF-8")), "AES"));
                String data = toHex(cipher.doFinal(new JSONObject().put("odid", odid).toString().getBytes("UTF-8")));
                reply = new JSONObject().put("data", data).toString();
            } else {
                code = 404;
                reply = "no such path: " + path;
            }
        } catch (Exception e) {
            code = 400;
            reply = "bad body: " + e;
        }
        if (code != 200) {
            errors.add(reply);
            System.out.println("server refused " + reply);
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public static byte[] fromHex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
