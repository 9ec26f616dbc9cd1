/*
 * Drives the SDK as a Unity host would, against a local AnalyticsServer, and prints what the
 * server kept. The server url, the application and the current activity are all set before the
 * first SdkController call. After each step that should upload, the paused main looper is advanced
 * and the code waits until the server holds a given total of records.
 */
package com.galnovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import analyticsserver.AnalyticsServer;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Plays the Unity host's part against the analytics server stand-in and prints what
 * the server kept. Left out of the plain test run; run it with
 * mvn -B test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        AnalyticsServer server = AnalyticsServer.start();
        AnalysisHelper.serverUrl = server.url;
        Application app = RuntimeEnvironment.getApplication();
        AnalysisLib.getInstance().onApplicationCreate(app);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        SdkController.initSdk("demo-app-key", "demo-channel", "player-1", true);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Initialisation is expected to yield two records, and the later steps two more.
        waitForRecords(server, 2);
        SdkController.trackEvent("shop", "buy", "item", "sword", "{\"price\":\"30\"}");
        SdkController.trackEvent("story", "chapter", "ch", "2", "1", "chain-7", "{\"route\":\"true\"}");
        SdkController.setTimerPeriod(1);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        waitForRecords(server, 4);

        System.out.println("The server kept " + server.records.size() + " records:");
        for (String record : server.records) {
            System.out.println("  " + record);
        }
        System.out.println("const id: " + AnalysisHelper.getConstId(app));
        server.stop();
    }

    /**
     * Runs pending main-looper tasks and sleeps 50 ms, for up to 200 rounds or about 10 seconds.
     * It returns quietly if the count is never reached, so the printout shows whatever arrived.
     */
    static void waitForRecords(AnalyticsServer server, int count) throws InterruptedException {
        for (int i = 0; i < 200 && server.records.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
