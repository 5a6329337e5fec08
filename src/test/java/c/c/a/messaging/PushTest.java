/*
 * Robolectric tests of the push path: a data message given to MessagingService must, when its
 * filters match, post a notification under its id with tap and dismiss intents, while a test
 * server serves icons and collects statistics. Remote icons are shown only after their download,
 * which the tests await by polling and idling the main looper. Other tests check
 * MessageBean.matchesFilter directly and replay the tap and dismiss intents, looking for the show,
 * click and delete records.
 */
package c.c.a.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.base.firebasesdk.messaging.MessagingService;
import com.base.firebasesdk.notification.ClickService;
import com.base.firebasesdk.notification.DeleteService;
import com.google.firebase.messaging.RemoteMessage;

import core.sdk.device.info.DeviceInfo;
import gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Started before any test; later GameServer.start() calls return an object the tests use
        // for its address and received requests.
        GameServer.start();
    }

    private static Map<String, String> message(String id, String layout, String icon) {
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("type", MessageBean.MESSAGE_TYPE_NOTIFICATION);
        data.put("layout", layout);
        data.put("title", "Quiz time");
        data.put("content", "A new quiz is waiting");
        data.put("icon", icon);
        data.put("alarmType", "1");
        data.put("intent", "{\"type\":0}");
        return data;
    }

    private static Notification receive(Map<String, String> data) {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        // The notification is looked up under the message id, so each test uses its own id to keep
        // results apart.
        return notification(Integer.parseInt(data.get("id")));
    }

    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void textPushIsShownWithTapAndDismiss() {
        Notification notification = receive(message("7", MessageBean.LAYOUT_TEXT, ""));

        assertNotNull(notification);
        assertEquals("Quiz time", shadowOf(notification).getContentTitle());
        assertNotNull(notification.contentIntent);
        assertNotNull(notification.deleteIntent);
        // With an empty icon field the application's own icon is expected as the small icon.
        assertEquals(RuntimeEnvironment.getApplication().getApplicationInfo().icon, notification.icon);
    }

    @Test
    public void pictureWithLocalIconCarriesTheTapIntent() {
        Notification notification = receive(message("8", MessageBean.LAYOUT_ICON, "local"));

        assertNotNull(notification.contentIntent);
        assertNotNull(notification.deleteIntent);
    }

    /**
     * The push service on a busy device: the first package manager look-up after the network check
     * is slow (it waits up to a second for the icon's notification), so a download that started
     * before the tap and dismiss intents were set would finish first.
     */
    public static class BusyService extends MessagingService {
        private boolean networkChecked;

        @Override
        public Object getSystemService(String name) {
            // Flags the connectivity look-up so that only the next package manager call is slowed.
            networkChecked |= CONNECTIVITY_SERVICE.equals(name);
            return super.getSystemService(name);
        }

        @Override
        public PackageManager getPackageManager() {
            // Waits up to 20 × 50 ms = 1 s while notification 9 is absent, so a download started
            // too early could post first; clearing the flag lets later calls run at full speed.
            for (int i = 0; networkChecked && i < 20 && notification(9) == null; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            networkChecked = false;
            return super.getPackageManager();
        }
    }

    @Test
    public void pictureWithDownloadedIconIsShownOnceSavedWithTapAndDismiss() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Map<String, String> data = message("9", MessageBean.LAYOUT_ICON, GameServer.start().address + "/img/push.png");
        Robolectric.buildService(BusyService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Right after receipt nothing is shown, as the icon is still being fetched.
        assertNull(notification(9));

        // Polls up to 100 × 100 ms = 10 s, idling the main looper each round so work posted there
        // after the download runs.
        for (int i = 0; i < 100 && notification(9) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(notification(9));
        assertNotNull(notification(9).contentIntent);
        assertNotNull(notification(9).deleteIntent);
    }

    @Test
    public void filtersDecideWhetherTheMessageMatches() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> data = message("10", MessageBean.LAYOUT_TEXT, "");

        // Excluding the device's own country must fail the match, and so must a minimum version
        // one above the app's.
        data.put("postFilter", "[{\"type\":\"country\",\"exclude\":\"" + DeviceInfo.getCountry(app) + "\"}]");
        assertFalse(new MessageBean(data, app).matchesFilter);

        data.put("postFilter", "[{\"type\":\"version\",\"min\":\"" + (DeviceInfo.getAppVersionNumber(app) + 1) + "\"}]");
        assertFalse(new MessageBean(data, app).matchesFilter);

        // A did range with no prime is expected to mismatch.
        data.put("postFilter", "[{\"type\":\"did\",\"min\":\"0\",\"max\":\"6\"}]");
        assertFalse(new MessageBean(data, app).matchesFilter);

        // A rnd rule with prime 7 and range 0 to 6, plus include rules for the device's language
        // and package, are expected to match together.
        data.put("postFilter", "[{\"type\":\"rnd\",\"prime\":\"7\",\"min\":\"0\",\"max\":\"6\"},"
                + "{\"type\":\"lang\",\"include\":\"" + DeviceInfo.getLang(app) + "\"},"
                + "{\"type\":\"package\",\"include\":\"" + app.getPackageName() + "\"}]");
        assertTrue(new MessageBean(data, app).matchesFilter);

        // A prime that gives no bucket is a mismatch, not a crash.
        for (String rule : new String[] {"rnd\",\"prime\":\"x", "rnd\",\"prime\":\"0", "did\",\"prime\":\"0"}) {
            // A non-numeric or zero prime must mismatch for rnd and did alike; the rule text
            // doubles as the assertion message.
            data.put("postFilter", "[{\"type\":\"" + rule + "\",\"min\":\"0\",\"max\":\"6\"}]");
            assertFalse(rule, new MessageBean(data, app).matchesFilter);
        }

        // A filter excluding the app's package keeps receive from posting anything.
        assertNull(receive(withFilter(data, "[{\"type\":\"package\",\"exclude\":\"" + app.getPackageName() + "\"}]")));
    }

    private static Map<String, String> withFilter(Map<String, String> data, String filter) {
        data.put("postFilter", filter);
        return data;
    }

    @Test
    public void failedIconDownloadShowsNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Map<String, String> data = message("11", MessageBean.LAYOUT_ICON, GameServer.start().address + "/missing.png");
        assertNull(receive(data));
        // Waiting for the server to see the missing path, then 500 ms and a looper idle, lets a
        // late post show up before the final check.
        GameServer.start().await("/missing.png", 1, 10000);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(notification(11));
    }

    @Test
    public void tapOpensTheLinkAndTapAndDismissAreReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> data = message("12", MessageBean.LAYOUT_TEXT, "");
        data.put("intent", "{\"type\":2,\"action\":\"quiz.example/daily\"}");
        Notification notification = receive(data);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(ClickService.class, tap).create().startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://quiz.example/daily", opened.getDataString());

        Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
        Robolectric.buildService(DeleteService.class, dismiss).create().startCommand(0, 2);
        for (String event : new String[] {"firebase_show", "firebase_click", "firebase_delete"}) {
            assertTrue(event, waitForRecord(event));
        }
    }

    private static boolean waitForRecord(String event) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (GameServer.Received received : GameServer.start().received("/stat")) {
                // A record counts when its body starts with 27||, holds the message id 12 between
                // separators and names the event; polling lasts up to 100 × 100 ms = 10 s.
                if (received.body.startsWith("27||") && received.body.contains("||12||") && received.body.contains(event)) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
