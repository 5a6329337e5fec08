package com.renmevo.trivia.quiz;

import android.app.Application;

import com.base.firebasesdk.messaging.MessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renmevo.trivia.quiz.unityevent.UnityEventHandler;

import gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the program under Robolectric and prints its log: the Application (started by the runner
 * from the manifest), then the game activity, a few commands as Unity sends them, one push
 * message and one ping message. Run by README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @BeforeClass
    public static void printLog() throws Exception {
        // Robolectric's log goes to standard output, so everything the program logs is printed.
        ShadowLog.stream = System.out;
        // The stand-in servers, before the Application starts; every request of the program goes there.
        GameServer.start();
    }

    /**
     * Robolectric's main looper does not run posted work by itself; this idles it every 100 ms for
     * the given time, so run(2000) gives about 20 rounds.
     */
    private static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName());
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        System.out.println("Started " + UnityPlayerActivity.instance.getClass().getName());
        // Time for startup requests to answer and their results to reach the main thread.
        run(2000);

        UnityEventHandler unity = UnityEventHandler.getInstance();
        System.out.println("Unity asks for the device: " + unity.GetDevicesInfoBridge());
        unity.AcceptPrivacyBridge();
        unity.EnterGameBridge();
        run(1000);
        unity.PlayBoxAd();
        run(3000);
        unity.WatchVideoBridge();
        run(3000);
        unity.Upload103Bridge("level_done", "quiz", "1", "game", "");
        unity.UploadAfEvent("level_done");
        run(1000);

        Map<String, String> push = new HashMap<>();
        push.put("id", "42");
        push.put("type", "1");
        push.put("layout", "1");
        push.put("title", "Daily quiz");
        push.put("content", "Ten new questions are waiting");
        push.put("intent", "{\"type\":0}");
        // Each message gets a freshly created service, and onMessageReceived is called on it
        // directly.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        // The lookup uses 42, the push's id.
        System.out.println("Push 42 shown: " + (org.robolectric.Shadows.shadowOf((android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(42) != null));
        run(1000);

        // A ping message starts a network health check; its report is the log.
        String server = GameServer.start().address;
        Map<String, String> ping = new HashMap<>();
        ping.put("id", "43");
        ping.put("type", "3");
        // All probe and page addresses point at the local game server.
        ping.put("extra", "{\"ping\":[\"127.0.0.1\"],\"http\":[{\"method\":\"GET\",\"url\":\"" + server + "/probe\"},"
                + "{\"method\":\"POST\",\"url\":\"" + server + "/probe\",\"bodyLength\":16}],\"page\":\"" + server + "/page\"}");
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(ping));
        // The longest wait: the health check's probes and its report run in the background.
        run(6000);
    }
}
