/*
 * Runs the recall SDK end to end under Robolectric against a GameServer that serves A/B configs,
 * server time, images and statistics. start() initializes the SDK with a fixed builder and waits
 * until the config answer is stored. runJob() runs the keep-alive job, which registers the
 * notification receiver, and serverTime() hands a chosen time straight to that receiver's time
 * listener, so day and hour rules can be tested without waiting. Events are found by splitting
 * each /stat body on "||" and counting only the requests sent after statSeen. setUp resets the SDK
 * singletons and the default zone for each test, and tearDown restores the zone and clears the
 * context.
 */
package recall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.beldafen.recallsdk.R;
import com.beldafen.recallsdk.mini.MiniActivity;
import com.beldafen.recallsdk.notification.NotificationJobService;
import com.beldafen.recallsdk.notification.NotificationMessageReceiver;

import abtest.SdkClient;
import common.util.RecallManager;
import gameserver.GameServer;
import recall.config.AdConfigManager;
import recall.config.PrefsStore;
import recall.mini.MiniShowManager;
import recall.notification.NotificationScheduler;
import recall.notification.TimeResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecallTest {
    /**
     * One hour in milliseconds. The long literal makes products such as 2 * 24 * HOUR long
     * arithmetic.
     */
    static final long HOUR = 60 * 60 * 1000L;
    static GameServer server;
    Application app;
    SharedPreferences prefs;
    /**
     * Number of /stat requests the server already had when this test began; events() skips them.
     */
    int statSeen;
    /**
     * The default zone before setUp switched it to UTC, restored in tearDown.
     */
    TimeZone zone;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Calendar days and evening hours are counted in a zone without daylight saving.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The singletons keep the context they were made with; each test has a new application.
        // The context goes first: the scheduler's class reads it when it is loaded.
        RecallManager.context = app;
        RecallManager.config = null;
        PrefsStore.instance = null;
        NotificationScheduler.instance = null;
        MiniShowManager.instance = null;
        AdConfigManager.instance = null;
        // The SDK's own preference file, named after the package. Tests seed and read its keys
        // directly.
        prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // Taken after the singletons are reset, so every event counted later belongs to this test.
        statSeen = server.received("/stat").size();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // The next test's application starts as a new process: the system makes the declared
        // receiver before the recall SDK has a context.
        RecallManager.context = null;
        // The job may not have run in this test, so the scheduler or its queue can be null.
        // Otherwise the queue is stopped so it does not carry into the next test.
        if (NotificationScheduler.instance != null && NotificationScheduler.instance.requestQueue != null) {
            NotificationScheduler.instance.requestQueue.stop();
        }
    }

    /** The start as SdkInitializer makes it; returns once the A/B answer is stored. */
    void start() throws Exception {
        // startFetchesConfigAndSchedulesJob checks these values. A first start 48 hours back is
        // sent as install_days 3, and versionChanged false as user_type 1.
        RecallSdk config = new RecallSdk.Builder().setCid(7).setProductId(1234).setReleaseMode(false)
                .setChannelCode("200").setUseFrom("1").setVersionChanged(false)
                .setFirstStartTime(System.currentTimeMillis() - 2 * 24 * HOUR).setTitle("Trivia Quiz")
                .setText("Play").setActivityClass(app.getPackageName() + ".UnityPlayerActivity").setIconId(48)
                .build();
        RecallManager.init(app, config);
        // The mini-activity key marks that the config answer was stored. Tests whose config stores
        // nothing call RecallManager.init directly instead.
        waitFor(() -> prefs.contains("key_mini_activity_data"));
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 20 ms, about 10 s. Each round drains the main looper so posted
        // callbacks run, and the final call asserts the condition instead of ending silently.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The recall events (record 103) named name that reached the statistics server in this test. */
    List<String[]> events(String name) {
        List<String[]> list = new java.util.ArrayList<>();
        List<GameServer.Received> all = server.received("/stat");
        for (GameServer.Received r : all.subList(statSeen, all.size())) {
            // The -1 limit keeps trailing empty fields, so positions stay fixed. For example "a||"
            // splits into two fields, not one.
            String[] fields = r.body.split("\\|\\|", -1);
            // Field 0 is the record type and field 15 the event name.
            if (fields[0].equals("103") && fields[15].equals(name)) {
                list.add(fields);
            }
        }
        return list;
    }

    void awaitEvents(String name, int count) throws Exception {
        waitFor(() -> events(name).size() >= count);
    }

    /** The keep-alive job as the system would run it: it registers the receiver. */
    NotificationMessageReceiver runJob() {
        // The service is built through Robolectric and its job started by hand. The receiver it
        // registers is then read from the scheduler singleton.
        Robolectric.setupService(NotificationJobService.class).onStartJob(null);
        return NotificationScheduler.getInstance().receiver;
    }

    /**
     * Returns the given hour and minute on the day daysFromNow away, with seconds and milliseconds
     * zeroed, in the default zone, which is UTC during tests. For example, at(-1, 10, 0) is 10:00
     * yesterday.
     */
    static long at(int daysFromNow, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysFromNow);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    void serverTime(NotificationMessageReceiver receiver, long time) throws Exception {
        // Passes a hand-made {"currentTime": time} answer to the listener the receiver uses, so no
        // /recall/time request is sent.
        new TimeResponseListener(receiver).onResponse(new JSONObject().put("currentTime", time));
    }

    @Test
    public void startFetchesConfigAndSchedulesJob() throws Exception {
        start();
        assertTrue(RecallManager.isReady());
        // The last /abtest/config request is the one this start made.
        GameServer.Received request = server.received("/abtest/config").get(server.received("/abtest/config").size() - 1);
        // 446 is the notification block and 449 the mini-activity block, as
        // emptyConfigAnswerStoresNothing removes them.
        assertEquals("446,449", request.query.get("info_ids"));
        assertEquals("1234", request.query.get("product_id"));
        assertEquals("200", request.query.get("channel"));
        // An empty device country is sent as US; otherwise the country is upper-cased.
        assertEquals(RecallManager.getCountry(app).isEmpty() ? "US" : RecallManager.getCountry(app).toUpperCase(), request.query.get("country"));
        assertEquals("3", request.query.get("install_days"));
        assertEquals("1", request.query.get("user_type"));
        assertEquals("MAIN_PACKAGE", request.query.get("mode"));

        JSONArray copies = new JSONArray(prefs.getString("key_notification_data", ""));
        assertEquals(1, copies.getJSONObject(0).getInt("copy_ordinal"));
        assertEquals(2, copies.getJSONObject(1).getInt("copy_ordinal"));
        assertTrue(prefs.getBoolean("key_reset_noti_data", false));
        JSONArray minis = new JSONArray(prefs.getString("key_mini_activity_data", ""));
        assertEquals(server.address + "/img/mini2.png", minis.getJSONObject(1).getString("publish_img"));
        // The abtest ids of the two blocks, in the order of info_ids.
        assertArrayEquals(new int[]{21, 22}, AdConfigManager.abTestIds);

        // The looper is drained first so work posted during start has run before the pending job
        // with id 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertEquals(NotificationJobService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void jobRegistersReceiver() throws Exception {
        start();
        NotificationMessageReceiver receiver = runJob();
        boolean found = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == receiver) {
                // All three actions must be on the filter of the same receiver instance the
                // scheduler holds.
                found = wrapper.intentFilter.hasAction(Intent.ACTION_USER_PRESENT)
                        && wrapper.intentFilter.hasAction(app.getPackageName() + ".notification.ALARM")
                        && wrapper.intentFilter.hasAction(app.getPackageName() + ".notification.ACTION_IN_APP");
            }
        }
        assertTrue(found);
    }

    @Test
    public void unlockAsksServerTimeAndShowsOverlay() throws Exception {
        start();
        runJob();
        // The last app start is set 30 hours back, so the overlay is due when the phone is
        // unlocked.
        prefs.edit().putLong("key_start_app_time", System.currentTimeMillis() - 30 * HOUR).apply();
        int before = server.received("/recall/time").size();
        // The unlock broadcast reaches the registered receiver. Exactly one /recall/time request
        // must follow, and a stored server time shows the answer was handled.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        waitFor(() -> prefs.getLong("key_time_for_server", 0) > 0);
        assertEquals(before + 1, server.received("/recall/time").size());

        // 30 hours away passes the first entry (24 h, style one, no image)
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(MiniActivity.class.getName(), shown.getComponent().getClassName());
        // The getInt default of 1 makes the assertion fail if the index was never written.
        assertEquals(2, prefs.getInt("key_mini_data_index", 1));
        awaitEvents("recall_mini_show", 1);

        // setup() takes the activity through create, start and resume with the intent that was
        // started.
        ActivityController<MiniActivity> controller = Robolectric.buildActivity(MiniActivity.class, shown).setup();
        MiniActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.style_one).getVisibility());
        // Closing the style-one overlay must finish the activity and send a close event.
        activity.findViewById(R.id.style_one_close).performClick();
        assertTrue(activity.isFinishing());
        awaitEvents("recall_mini_close", 1);
    }

    @Test
    public void overlayWithImageOpensGameAndClosesItself() throws Exception {
        start();
        // 80 hours away selects the second entry, whose image must be downloaded from
        // /img/mini2.png before it is shown.
        prefs.edit().putLong("key_start_app_time", System.currentTimeMillis() - 80 * HOUR).apply();
        // refresh is called directly with the device clock, without an unlock or a server time.
        MiniShowManager.getInstance().refresh(System.currentTimeMillis());
        waitFor(() -> MiniShowManager.getInstance().image != null);
        assertTrue(server.received("/img/mini2.png").size() > 0);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(MiniActivity.class.getName(), shown.getComponent().getClassName());
        awaitEvents("recall_mini_show", 1);
        String[] record = events("recall_mini_show").get(events("recall_mini_show").size() - 1);
        // Field 14 carries the cid set in start(), 7.
        assertEquals("7", record[14]);
        assertEquals("2", record[18]);
        assertEquals("2", record[19]);

        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class, shown).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.style_one).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.style_two).getVisibility());
        activity.findViewById(R.id.style_two_btn).performClick();
        assertEquals(app.getPackageName() + ".UnityPlayerActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        awaitEvents("recall_mini_click", 1);

        MiniActivity second = Robolectric.buildActivity(MiniActivity.class, shown).setup().get();
        // Moving the main looper's clock 7 seconds lets the second overlay close itself without
        // any click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        assertTrue(second.isFinishing());
    }

    @Test
    public void eveningReminderOnLaterDay() throws Exception {
        start();
        NotificationMessageReceiver receiver = runJob();
        // Copy index 0, a first start yesterday at 10:00 and a server time of 19:00 today make a
        // later day in the evening, so a notification is due.
        prefs.edit().putInt("key_notification_data_index", 0)
                .putLong("key_start_app_time", at(-1, 10, 0)).apply();
        serverTime(receiver, at(0, 19, 0));

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Daily quiz", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.layout.message_notification_layout, notification.contentView.getLayoutId());
        // The stored show time is the server time passed in, not the device clock.
        assertEquals(at(0, 19, 0), prefs.getLong("key_last_show_notification_time", 0));
        awaitEvents("recall_noti_show", 1);

        // once a day: a second unlock the same evening shows nothing new
        ((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).cancelAll();
        serverTime(receiver, at(0, 21, 0));
        assertEquals(0, notifications().size());
    }

    @Test
    public void laterThenStartButtons() throws Exception {
        start();
        NotificationMessageReceiver receiver = runJob();
        prefs.edit().putLong("key_start_app_time", at(-1, 10, 0)).apply();
        serverTime(receiver, at(0, 19, 0));

        // click_type 2 is the "later" button. It removes the notification, sets show-again and
        // counts one later.
        app.sendBroadcast(new Intent(app.getPackageName() + ".notification.ALARM").putExtra("click_type", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications().size());
        assertTrue(prefs.getBoolean("key_notification_show_again", false));
        assertEquals(1, prefs.getInt("key_notification_later_show_times", 0));
        awaitEvents("recall_noti_click", 1);

        // After the later at 19:00, 19:30 shows nothing but 20:00 does. The repeat therefore falls
        // more than 30 and at most 60 minutes after the first show.
        serverTime(receiver, at(0, 19, 30));
        assertEquals(0, notifications().size());
        serverTime(receiver, at(0, 20, 0));
        assertEquals(1, notifications().size());

        // click_type 1 on the in-app action opens the game activity and removes the notification.
        // The test expects a second click event here.
        app.sendBroadcast(new Intent(app.getPackageName() + ".notification.ACTION_IN_APP").putExtra("click_type", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications().size());
        assertEquals(app.getPackageName() + ".UnityPlayerActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        awaitEvents("recall_noti_click", 2);
    }

    @Test
    public void noReminderBeforeSixFirstDayOrAfterSixthLater() throws Exception {
        start();
        NotificationMessageReceiver receiver = runJob();
        prefs.edit().putLong("key_start_app_time", at(-1, 10, 0)).apply();
        // 17:59 on a later day is still before the evening hour, so nothing is shown.
        serverTime(receiver, at(0, 17, 59));
        assertEquals(0, notifications().size());

        // the day of first start resets the "later" state
        prefs.edit().putLong("key_start_app_time", at(0, 9, 0)).putBoolean("key_notification_show_again", true)
                .putInt("key_notification_later_show_times", 3).apply();
        // With the first start today at 9:00, the 19:00 server time shows nothing and clears both
        // later keys.
        serverTime(receiver, at(0, 19, 0));
        assertEquals(0, notifications().size());
        assertFalse(prefs.getBoolean("key_notification_show_again", true));
        assertEquals(0, prefs.getInt("key_notification_later_show_times", -1));

        // Six laters are already counted, so even at 23:00 nothing shows and show-again is
        // cleared.
        prefs.edit().putLong("key_start_app_time", at(-1, 10, 0)).putBoolean("key_notification_show_again", true)
                .putInt("key_notification_later_show_times", 6).apply();
        serverTime(receiver, at(0, 23, 0));
        assertEquals(0, notifications().size());
        assertFalse(prefs.getBoolean("key_notification_show_again", true));
    }

    @Test
    public void serverTimeErrorRetriesBelowSix() throws Exception {
        start();
        runJob();
        // The server has no handler at this path, so the server-time request fails.
        RecallManager.config.serverUrl = server.address + "/recall/missing";
        // Starting from 5, the failed request raises the count to 6. The sleep and idle that
        // follow check that it goes no higher.
        prefs.edit().putInt("key_notification_later_show_times", 5).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> prefs.getInt("key_notification_later_show_times", 0) == 6);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, prefs.getInt("key_notification_later_show_times", 0));
        // A failed request stores no server time.
        assertEquals(0L, prefs.getLong("key_time_for_server", 0));

        // Starting from 0, this second screen-on must end at exactly 2 laters.
        prefs.edit().putInt("key_notification_later_show_times", 0).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // As on a device, the explicit retry reaches only the receiver the manifest declares, not
        // the one the job registered; it counts as a "later", once more.
        app.unregisterReceiver(NotificationScheduler.getInstance().receiver);
        waitFor(() -> prefs.getInt("key_notification_later_show_times", 0) == 2);
        assertTrue(prefs.getBoolean("key_notification_show_again", false));
    }

    @Test
    public void emptyConfigAnswerStoresNothing() throws Exception {
        // The two blocks are removed from the server's answer and put back in finally, so later
        // tests get them again.
        JSONObject notifications = server.abConfigs.remove(446);
        JSONObject minis = server.abConfigs.remove(449);
        try {
            RecallSdk config = new RecallSdk.Builder().setChannelCode("200").setVersionChanged(true)
                    .setActivityClass(app.getPackageName() + ".UnityPlayerActivity").build();
            int before = server.received("/abtest/config").size();
            // Cleared so the wait sees only this init's ids. The -1 pairs are what the SDK must
            // hand on for block 449 when the answer holds no block.
            SdkClient.receivedIds.clear();
            AdConfigManager.abTestIds = new int[]{-1, -1};
            AdConfigManager.filterIds = new int[]{-1, -1};
            RecallManager.init(app, config);
            waitFor(() -> SdkClient.receivedIds.containsKey(449));
            // versionChanged true is sent as user_type 2. get(before) is the first config request
            // after the count was taken.
            assertEquals("2", server.received("/abtest/config").get(before).query.get("user_type"));
            assertArrayEquals(new int[]{-1, -1}, SdkClient.receivedIds.get(449));
            assertNull(prefs.getString("key_notification_data", null));
            assertNull(prefs.getString("key_mini_activity_data", null));

            NotificationMessageReceiver receiver = runJob();
            // With no stored copies, even an evening server time shows nothing.
            serverTime(receiver, at(0, 19, 0));
            assertEquals(0, notifications().size());
        } finally {
            server.abConfigs.put(446, notifications);
            server.abConfigs.put(449, minis);
        }
    }

    // A first answer that is not JSON (the image service's PNG bytes), then blocks without "cfgs":
    // nothing is stored and the ids are still handed on.
    @Test
    public void unreadableOrCfgsLessConfigStoresNothing() throws Exception {
        RecallSdk config = new RecallSdk.Builder().setChannelCode("200")
                .setActivityClass(app.getPackageName() + ".UnityPlayerActivity").build();
        SdkClient.receivedIds.clear();
        // The config address is pointed at /img and restored in finally, so later requests reach
        // the normal paths even if the wait fails.
        System.setProperty(GameServer.ROUTE, server.address + "/img");
        try {
            RecallManager.init(app, config);
            waitFor(() -> SdkClient.receivedIds.containsKey(449));
        } finally {
            System.setProperty(GameServer.ROUTE, server.address);
        }
        // put returns the previous blocks, which are kept so finally can restore them. The new
        // blocks have ids but no cfgs.
        JSONObject notifications = server.abConfigs.put(446, new JSONObject().put("filter_id", 11).put("abtest_id", 21));
        JSONObject minis = server.abConfigs.put(449, new JSONObject().put("filter_id", 12).put("abtest_id", 22));
        try {
            SdkClient.receivedIds.clear();
            AdConfigManager.getInstance(app).fetchConfig();
            waitFor(() -> SdkClient.receivedIds.containsKey(449));
            // The ids for 449 are still handed on as {abtest_id, filter_id} = {22, 12}, although
            // nothing is stored.
            assertArrayEquals(new int[]{22, 12}, SdkClient.receivedIds.get(449));
            assertNull(prefs.getString("key_notification_data", null));
            assertNull(prefs.getString("key_mini_activity_data", null));
        } finally {
            server.abConfigs.put(446, notifications);
            server.abConfigs.put(449, minis);
        }
    }
}
