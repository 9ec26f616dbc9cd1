/*
 * Checks the SDK's helper classes under Robolectric, with the test application as context:
 * advertising id and BID, adb and proxy checks, gzip with Base64, AES and DES, two preference
 * wrappers, Unity messaging and the log switches. Encoded and encrypted output is read back with
 * the JDK and AnalyticsServer's helpers, not only by the SDK's own inverse.
 */
package com.galnovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import analyticsserver.AnalyticsServer;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void advertisingIdIsFetchedAndCachedInPrefs() throws Exception {
        // The callback may arrive on another thread, so a one-slot queue hands the id over. If no
        // id comes within 10 seconds, poll gives null and the isEmpty call fails the test.
        final BlockingQueue<String> ids = new ArrayBlockingQueue<>(1);
        AdvertisingIdManager.getAdvertisingId(context, new AdvertisingIdManager.AdvertisingIdCallback() {
            @Override
            public void onAdvertisingId(String advertisingId) {
                ids.add(advertisingId);
            }
        });
        String id = ids.poll(10, TimeUnit.SECONDS);
        assertFalse(id.isEmpty());
        assertEquals(id, AdvertisingIdManager.getAdvertisingIdOnSP(context));
    }

    @Test
    public void bidIsStablePerInstall() {
        String bid = BIDUtils.getBID(context);
        assertEquals(bid, BIDUtils.getBID(context));
        // Wiping the bt_common preferences file must yield a new BID, so the value is kept there
        // and made afresh when missing.
        context.getSharedPreferences("bt_common", 0).edit().clear().commit();
        assertNotEquals(bid, BIDUtils.getBID(context));
    }

    @Test
    public void safetyFlagsFollowSettingsAndProxy() {
        assertFalse(SafetyUtils.isAdbEnabled(context));
        Settings.Secure.putInt(context.getContentResolver(), "adb_enabled", 1);
        assertTrue(SafetyUtils.isAdbEnabled(context));

        System.setProperty("http.proxyHost", "proxy.local");
        // A host alone is not enough; isWifiProxy reports true only when both host and port are
        // set.
        assertFalse(SafetyUtils.isWifiProxy(context));
        System.setProperty("http.proxyPort", "8080");
        assertTrue(SafetyUtils.isWifiProxy(context));
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void gzipRoundTripsThroughStandardBase64() throws Exception {
        String text = "事件 extraJson {\"a\":1} ~~~>>>???";
        String packed = GzipUtils.compress(text);
        assertEquals(text, GzipUtils.decompress(packed));
        // The JDK decoder and a plain gunzip read it back, so compress emits standard-alphabet
        // Base64 of ordinary gzip bytes.
        byte[] gzip = java.util.Base64.getDecoder().decode(packed);
        assertEquals(text, new String(AnalyticsServer.readAll(new GZIPInputStream(new ByteArrayInputStream(gzip))), "UTF-8"));
        // Lengths 0 to 3 cover every padding case: empty input gives an empty string, 1 byte ends
        // in "==", 2 bytes end in "=", and 3 bytes have none.
        for (int n = 0; n < 4; n++) {
            byte[] data = new byte[n];
            assertArrayEquals(java.util.Base64.getEncoder().encode(data), Base64Encoder.DEFAULT.encode(data));
        }
    }

    @Test
    public void aesAndDesEncryptReversibly() throws Exception {
        String hex = AesUtil.encrypt("twenty bytes of text", "0123456789abcdef", "fedcba9876543210");
        // PKCS5 pads the 20-byte text to 32 bytes, two AES blocks, and hex doubles that to 64
        // upper-case characters.
        assertEquals(64, hex.length());
        assertEquals(hex.toUpperCase(), hex);
        // The JDK decrypts it with the same key and IV bytes, so the helper is plain
        // AES/CBC/PKCS5.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"),
                new IvParameterSpec("fedcba9876543210".getBytes()));
        assertEquals("twenty bytes of text", new String(cipher.doFinal(AnalyticsServer.fromHex(hex))));

        // deriveKey must be deterministic: the same seed gives the same ciphertext, and another
        // seed a different one.
        DesCipher des = new DesCipher(DesCipher.deriveKey("seed"));
        String desHex = des.encrypt("hello");
        assertEquals(desHex, new DesCipher(DesCipher.deriveKey("seed")).encrypt("hello"));
        assertNotEquals(desHex, new DesCipher(DesCipher.deriveKey("other")).encrypt("hello"));
        assertEquals("hello", new String(des.decryptCipher.doFinal(AnalyticsServer.fromHex(desHex))));
    }

    @Test
    public void prefsStoreReadRemoveClear() {
        SPUtils.put(context, "n", 3);
        SPUtils.put(context, "s", "v");
        assertEquals(3, SPUtils.get(context, "n", 0));
        assertEquals("v", SPUtils.get(context, "s", ""));
        SPUtils.remove(context, "s");
        assertFalse(SPUtils.contains(context, "s"));
        SPUtils.clear(context);
        assertTrue(SPUtils.getAll(context).isEmpty());

        PrefsUtil.putPreference(context, "flag", true);
        assertEquals(true, PrefsUtil.getPreference(context, "flag", false));
        assertEquals(7L, PrefsUtil.getPreference(context, "missing", 7L));
    }

    @Test
    public void seedSendsToUnityController() {
        // A null value reaches Unity as an empty message, hence the empty parentheses.
        SendMsgUtils.seed("OnLogin", 5);
        SendMsgUtils.seed("OnLogout", null);
        // The message list is static and shared with other tests, so only the last two entries are
        // checked.
        int n = UnityPlayer.messages.size();
        assertEquals("Controller.OnLogin(5)", UnityPlayer.messages.get(n - 2));
        assertEquals("Controller.OnLogout()", UnityPlayer.messages.get(n - 1));
    }

    @Test
    public void logsOnlyWhenSwitchedOn() {
        AnalysisLibImpl lib = AnalysisLibImpl.getInstance();
        ShadowLog.clear();
        LogUtils.i("quiet");
        Logger.logError("quiet");
        Logger.logInfo("quiet");
        assertTrue(ShadowLog.getLogs().isEmpty());

        LogUtils.setTestModel();
        lib.logEnabled = true;
        lib.debugMode = true;
        LogUtils.i("loud");
        Logger.logError("loud");
        Logger.logInfo("loud");
        // These switches are static, and Robolectric does not reset them between tests, so they
        // are turned back off before any assertion can fail and leave them on.
        LogUtils.sIsTest = false;
        lib.logEnabled = false;
        lib.debugMode = false;
        assertEquals(3, ShadowLog.getLogs().size());
        assertEquals("Unity_", ShadowLog.getLogs().get(0).tag);
        assertEquals(Log.ERROR, ShadowLog.getLogs().get(1).type);
        // logError prefixes the message with the calling class and method in brackets, followed by
        // a colon.
        assertTrue(ShadowLog.getLogs().get(1).msg.endsWith("[UtilsTest.logsOnlyWhenSwitchedOn]:loud"));
    }
}
