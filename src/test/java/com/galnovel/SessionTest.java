package com.galnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import analyticsserver.AnalyticsServer;

import com.galnovel.entity.EventEntity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    Application app = RuntimeEnvironment.getApplication();
    AnalyticsServer server;
    List<String> answers = new ArrayList<>();
    AnalysisLib.OnConstIdListener listener = new AnalysisLib.OnConstIdListener() {
        public void onSuccess(String constId) {
            answers.add("ok " + constId);
        }

        public void onFail(String error) {
            answers.add("fail");
        }
    };

    @Before
    public void setUp() throws IOException {
        AnalysisLibImpl.sInstance = null;
        EventReporter.sInstance = null;
        ConstIdListenerRegistry.sInstance = null;
        AppForegroundTracker.sInstance = null;
        server = AnalyticsServer.start();
        AnalysisHelper.serverUrl = server.url;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).get();
    }

    @After
    public void tearDown() {
        server.stop();
        if (AsyncExecutor.singleThread != null) {
            AsyncExecutor.singleThread.quit();
        }
        AsyncExecutor.initialized = false;
    }

    AnalysisLibImpl lib() {
        return AnalysisLibImpl.getInstance();
    }

    void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    String record(String part) {
        synchronized (server.records) {
            for (String record : server.records) {
                if (record.contains(part)) {
                    return record;
                }
            }
        }
        return null;
    }

    void initSdk(String userId) throws InterruptedException {
        SdkController.initSdk("key-1", "chan-1", userId, false);
        idleFor(1);
        waitUntil(() -> lib().initialized);
    }

    /** Sends one event while the server refuses uploads, then points the setting back at it. */
    void refuseOneEvent() throws InterruptedException {
        waitUntil(() -> record("DeviceInfoEvent") != null);
        AnalysisHelper.serverUrl = server.url + "/down";
        SdkController.trackEvent("refused", "e", "p", "v", "");
        waitUntil(() -> server.errors.size() == 1);
        AnalysisHelper.serverUrl = server.url;
    }

    @Test
    public void initSdkStartsSessionWithConstIdDeviceInfoAndQueuedEvents() throws Exception {
        lib().onApplicationCreate(app);
        Robolectric.buildActivity(Activity.class).setup();
        SdkController.trackEvent("early", "e", "p", "v", "");
        initSdk("u1");
        waitUntil(() -> server.records.size() == 3);
        String device = record("DeviceInfoEvent");
        assertTrue(device.contains(BIDUtils.getBID(app)));
        assertTrue(device.contains(AdvertisingIdManager.getAdvertisingIdOnSP(app)));
        assertTrue(record("app_open").contains("{\"usr_id\":\"u1\"}"));
        assertTrue(record("early").contains("{\"usr_id\":\"u1\"}"));
        assertEquals(1, server.odids.size());
        assertEquals(server.odids.values().iterator().next(), AnalysisHelper.getConstId(app));
        assertTrue(shadowOf(app).getRegisteredReceivers().get(0).broadcastReceiver instanceof ConnectivityReceiver);
    }

    @Test
    public void emptyUserIdDelaysTheStartUpTo30Seconds() throws Exception {
        initSdk("");
        idleFor(10);
        Thread.sleep(300);
        assertFalse(lib().started);
        // The 30 s are wall-clock time, which Robolectric's clock does not move.
        lib().initTime -= 30000;
        idleFor(1);
        waitUntil(() -> lib().started);
    }

    @Test
    public void trackEventPutsJsonKeysBesideUserIdAndSendsBadJson() throws Exception {
        initSdk("u1");
        SdkController.trackEvent("shop", "buy", "item", "sword", "{\"price\":\"30\"}");
        SdkController.trackEvent("broken", "buy", "item", "sword", "{price");
        waitUntil(() -> record("broken") != null && record("shop") != null);
        assertTrue(record("shop").contains("| {\"price\":\"30\",\"usr_id\":\"u1\"} |"));
        assertTrue(record("broken").contains("| {\"usr_id\":\"u1\"} |"));
    }

    @Test
    public void trackEventWithChainIdAndScope() throws Exception {
        initSdk("u1");
        SdkController.trackEvent("story", "chapter", "ch", "2", "3", "chain-7", "{\"route\":\"a\"}");
        waitUntil(() -> record("story") != null);
        assertTrue(record("story").contains("| {\"route\":\"a\",\"usr_id\":\"u1\"} | ch | 3 | chain-7 | chapter |"));
    }

    @Test
    public void heartbeatSendsRefusedRecordAgainAndZeroChangesNothing() throws Exception {
        initSdk("u1");
        refuseOneEvent();
        SdkController.setTimerPeriod(2);
        lib().setTimerPeriod(0);
        idleFor(60);
        Thread.sleep(300);
        assertNull(record("refused"));
        idleFor(60);
        waitUntil(() -> record("refused") != null);
    }

    @Test
    public void networkBackSendsRefusedRecordAgain() throws Exception {
        initSdk("u1");
        refuseOneEvent();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> record("refused") != null);
    }

    @Test
    public void constIdAnswersWaitingListenerThenFromStore() throws Exception {
        lib().getConstId(app, listener);
        initSdk("u1");
        waitUntil(() -> answers.size() == 1);
        String odid = server.odids.values().iterator().next();
        assertEquals("ok " + odid, answers.get(0));
        lib().getConstId(app, listener);
        assertEquals("ok " + odid, answers.get(1));
        assertEquals(1, server.odids.size());
    }

    @Test
    public void constIdWithoutServerReachesOnFail() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        AnalysisHelper.serverUrl = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        lib().getConstId(app, listener);
        initSdk("u1");
        waitUntil(() -> answers.size() == 1);
        assertEquals("fail", answers.get(0));
    }

    @Test
    public void setUserIdMarksLaterRecords() throws Exception {
        initSdk("u1");
        lib().setUserId("u2");
        SdkController.trackEvent("later", "e", "p", "v", "");
        waitUntil(() -> record("later") != null);
        assertTrue(record("later").contains("{\"usr_id\":\"u2\"}"));
    }

    @Test
    public void appLifecycleSendsOpenFrontAndExitUntilTerminated() throws Exception {
        lib().onApplicationCreate(app);
        initSdk("u1");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        activity.start();
        waitUntil(() -> record("app_front") != null && record("app_exit") != null && record("app_open") != null);
        assertTrue(record("app_exit").contains("\"entry_time\""));
        assertTrue(record("app_exit").contains("\"departure_time\""));
        lib().onApplicationTerminate(app);
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        activity.stop();
        Thread.sleep(300);
        assertEquals(1, server.records.toString().split("app_exit", -1).length - 1);
    }

    @Test
    public void trackEventEntityReachesServer() throws Exception {
        initSdk("u1");
        AnalysisLib.getInstance().trackEvent(new EventEntity("level", "win", null, "5", "boss", 2, "s-1"));
        waitUntil(() -> record("level") != null);
        assertTrue(record("level").contains("| boss | level | {\"usr_id\":\"u1\"} | 5 | 2 | s-1 | win |"));
    }

    @Test
    public void uploadClientSendsOneRecordAndThrowsWhenRefused() throws Exception {
        UploadClient client = new UploadClient(EventReporter.AES_KEY, EventReporter.AES_IV, server.url);
        client.setTableInfo("db", "tbl", 1, "key-1");
        client.upload("a\u0001b");
        assertEquals("[tbl: a | b]", server.records.toString());
        UploadClient refused = new UploadClient(EventReporter.AES_KEY, EventReporter.AES_IV, server.url + "/down");
        refused.setTableInfo("db", "tbl", 1, "key-1");
        try {
            refused.upload("c");
            assertTrue(false);
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("no such path: /down"));
        }
        UploadClient badKey = new UploadClient("short", EventReporter.AES_IV, server.url);
        badKey.setTableInfo("db", "tbl", 1, "key-1");
        try {
            badKey.upload("d");
            assertTrue(false);
        } catch (IOException e) {
            assertEquals(1, server.errors.size());
        }
        assertEquals(1, server.records.size());
    }
}
