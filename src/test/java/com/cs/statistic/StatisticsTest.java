/*
 * Checks the statistics records that the program uploads, as the local GameServer receives them at
 * /stat. Tests start an upload directly or arm an alarm and fire it through Robolectric's
 * ShadowAlarmManager. records then polls the server for bodies with a given prefix, and fields
 * splits a body on its "||" separators. setUp clears the singletons that hold a context and runs
 * SdkConfig.init again for the new Application. tearDown clears the server's recorded requests
 * after each test.
 */
package com.cs.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import app.sdk.bootstrap.UploadProtocol19Handler;
import app.statistic.AlarmScheduler;
import app.statistic.StatisticReporter;
import app.stats.SdkConfig;
import app.stats.report.Protocol27Uploader;
import app.stats.report.Protocol28Uploader;
import app.stats.report.UploadScheduler;
import app.stats.util.PreferencesManager;
import com.cs.bd.commerce.util.statistics.Base101Statistic;
import com.cs.bd.commerce.util.statistics.Base104Statistic;
import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.statistics.Protocol104T574;
import com.zaltanex.gamesdk.statistics.Protocol19;
import com.zaltanex.gamesdk.statistics.Protocol59;
import common.util.RecallManager;
import core.sdk.device.info.DeviceInfo;
import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics records as they reach the stand-in statistics server. The program's Application
 * starts for every test, but its SDK start runs once per process, so the tests that need an alarm
 * make the start's own calls for it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * 8 × 3600 × 1000 = 28,800,000 ms, the gap expected between the last upload and the next
     * alarm.
     */
    static final long EIGHT_HOURS = 8 * 3600 * 1000L;
    static GameServer server;
    Application app;
    /**
     * Gives the tests the scheduled alarms of this test's system AlarmManager, which fire and
     * alarm use.
     */
    ShadowAlarmManager alarms;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Singletons keep the first context they were given: each test has a new Application.
        StatisticsManager.sInstance = null;
        UploadScheduler.instance = null;
        Protocol19.sProtocol19 = null;
        PreferencesManager.instance = null;
        // Runs against the new Application each test; tests that change SdkConfig.key or
        // statisticsEnabled rely on this setUp for the next test's start.
        SdkConfig.init(app);
    }

    @After
    public void tearDown() {
        // Requests are cleared after a test and not before it, so those made while the first
        // test's Application started are still there for that test.
        server.received.clear();
    }

    /** Waits until count records of this log have arrived (the body starts with head) and returns them. */
    static List<GameServer.Received> records(String head, int count) throws InterruptedException {
        List<GameServer.Received> found = new ArrayList<>();
        // Polls every 20 ms until 5 s have passed; if fewer than count matched, the assertion
        // fails with the head in its message. Otherwise it returns every match, which can be more
        // than count.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            found.clear();
            for (GameServer.Received r : server.received("/stat")) {
                // Matches on the body's prefix, so a head such as "19||" picks one record type
                // whatever the query says.
                if (r.body.startsWith(head)) {
                    found.add(r);
                }
            }
            if (found.size() >= count) {
                break;
            }
            Thread.sleep(20);
        }
        assertTrue("records " + head, found.size() >= count);
        return found;
    }

    static boolean hasNew(List<GameServer.Received> basicInfo) {
        for (GameServer.Received r : basicInfo) {
            // Field 6 of record 19 is the flag that basicInfoIsSentOnRequestThenEveryEightHours
            // checks for "1".
            if (fields(r)[6].equals("1")) {
                return true;
            }
        }
        return false;
    }

    static String[] fields(GameServer.Received r) {
        // A limit of -1 keeps trailing empty fields, for example "a||b||||" gives four fields,
        // "a", "b", "" and "", instead of two, so the index of a late field stays fixed.
        return r.body.split("\\|\\|", -1);
    }

    ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // An alarm is matched by the action of the Intent saved in its PendingIntent, and the
            // first alarm with that action wins.
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    void fire(String action) {
        ShadowAlarmManager.ScheduledAlarm a = alarm(action);
        assertNotNull("no alarm for " + action, a);
        alarms.fireAlarm(a);
        // Idling after the fire lets the work that the alarm's receiver posted to the main thread
        // run before the test polls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void basicInfoIsSentOnRequestThenEveryEightHours() throws Exception {
        // The buy channel asks for record 19 (at start, which the first test of the run has had);
        // the alarm that GameSdkApi.init arms sends it again. Only the first one ever is new.
        UploadProtocol19Handler.INSTANCE.uploadProtocal19();
        GameSdkApi.init(app);
        fire("com.zaltanex.STATISTIC");
        List<GameServer.Received> sent = records("19||", 2);
        // Two records can arrive before the one flagged new does, so this re-polls for up to 100 ×
        // 20 ms until a new one is among them.
        for (int i = 0; i < 100 && !hasNew(sent); i++) {
            Thread.sleep(20);
            sent = records("19||", 2);
        }
        String lang = DeviceInfo.getLang(app);
        int fresh = 0;
        for (GameServer.Received r : sent) {
            String isNew = fields(r)[6];
            fresh += isNew.equals("1") ? 1 : 0;
            // Every field except the new flag is fixed, and the language comes from the device.
            assertEquals("19||1||1||0||0||-1||" + isNew + "||1||1.0||" + lang + "||-1||-1", r.body);
            assertEquals("19", r.query.get("log_id"));
            assertEquals(app.getPackageName(), r.query.get("pkg"));
            assertEquals("1", r.query.get("channel"));
        }
        // Exactly one of the records is flagged new.
        assertEquals(1, fresh);
        long last = app.getSharedPreferences("Protocol19", 0).getLong("last_protocol19_upload_time", 0);
        assertTrue(last > 0);
        ShadowAlarmManager.ScheduledAlarm next = alarm("com.zaltanex.STATISTIC");
        // Record 19 is armed with RTC, 8 h after the stored upload time.
        assertEquals(AlarmManager.RTC, next.type);
        assertEquals(last + EIGHT_HOURS, next.triggerAtTime);
    }

    @Test
    public void protocol28IsSentEveryEightHours() throws Exception {
        AlarmScheduler.init();
        fire("com.firebase.STATISTIC");
        String[] f = fields(records("28||", 1).get(0));
        assertEquals(app.getPackageName(), f[1]);
        assertEquals(DeviceInfo.getDid(app), f[2]);
        assertEquals(DeviceInfo.getCountry(app), f[7]);
        assertEquals(StatisticsManager.getUserId(app), f[12]);
        assertTrue(f[13].startsWith("GMT_"));
        assertEquals(SdkConfig.getKey(), f[14]);
        assertEquals("language_" + DeviceInfo.getLang(app), f[15]);
        assertEquals("1.1.3", f[17]);
        // Record 28 keeps its upload time in the prefs file named "".
        long last = app.getSharedPreferences("", 0).getLong("last_protocol28_upload_time", 0);
        ShadowAlarmManager.ScheduledAlarm next = alarm("com.firebase.STATISTIC");
        // Unlike record 19's RTC alarm, record 28 uses RTC_WAKEUP.
        assertEquals(AlarmManager.RTC_WAKEUP, next.type);
        assertEquals(last + EIGHT_HOURS, next.triggerAtTime);
    }

    @Test
    public void protocol28IsSkippedWithoutKeyOrWhenDisabled() throws Exception {
        // With no key set, the fired alarm sends no record 28.
        SdkConfig.key = null;
        AlarmScheduler.init();
        fire("com.firebase.STATISTIC");
        // No record, but the run is timed and the next one armed.
        long last = app.getSharedPreferences("", 0).getLong("last_protocol28_upload_time", 0);
        assertTrue(last > 0);
        assertEquals(last + EIGHT_HOURS, alarm("com.firebase.STATISTIC").triggerAtTime);

        SdkConfig.statisticsEnabled = false;
        // Both uploaders are run on this thread via run(). The 300 ms sleep only gives a bounded
        // wait for any record they might send.
        new Protocol28Uploader(app, "key", "").run();
        new Protocol27Uploader(app, "key", "", "1").run();
        Thread.sleep(300);
        for (GameServer.Received r : server.received("/stat")) {
            assertFalse(r.body, r.body.startsWith("28||") || r.body.startsWith("27||"));
        }
    }

    @Test
    public void protocol27CarriesUserAndAdvertisingIds() throws Exception {
        new Protocol27Uploader(app, "user-key", "extra", "e7").start();
        String[] f = fields(records("27||", 1).get(0));
        assertEquals(DeviceInfo.getDid(app), f[2]);
        assertEquals(StatisticsManager.getUserId(app), f[3]);
        assertEquals(app.getPackageName(), f[7]);
        assertEquals("user-key", f[9]);
        assertEquals("extra", f[10]);
        assertEquals("e7", f[12]);
        assertEquals(StatisticsManager.getGoogleAdID(app), f[15]);
        // The advertising id field is not empty.
        assertFalse(f[15].isEmpty());
    }

    @Test
    public void purchaseRecord59() throws Exception {
        // Protocol59.upload is called for product coins_100.
        Protocol59.upload(app, "coins_100", Protocol59.GOOGLEPLAY_CODE, Protocol59.RESULT_CODE, "GPA.1", "");
        GameServer.Received r = records("59||", 1).get(0);
        String[] f = fields(r);
        assertEquals(DeviceInfo.getDid(app), f[1]);
        assertEquals("1", f[3]);
        assertEquals("coins_100", f[4]);
        assertEquals("j005", f[5]);
        assertEquals("1", f[6]);
        assertEquals("1", f[8]);
        assertEquals("GPA.1", f[13]);
        assertEquals(StatisticsManager.getGoogleAdID(app), f[15]);
        // Field 16 holds price and currency joined by a colon.
        assertEquals("0.99:USD", f[16]);
        // Record 59 is posted with a text/plain body.
        assertEquals("text/plain", r.headers.getFirst("Content-Type"));
    }

    @Test
    public void diagnosticAndAdRecordsAreSentImmediately() throws Exception {
        Protocol104T574.upload(app, Protocol104T574.Type.gp_pay_check, "0", 1, "timeout");
        GameServer.Received r104 = records("574||", 1).get(0);
        // The body is exact, trailing empty fields included; the query carries log id 104, fun id
        // 574 and option 3.
        assertEquals("574||" + app.getPackageName() + "||gp_pay_check||||0||1||timeout||||||||", r104.body);
        assertEquals("104", r104.query.get("log_id"));
        assertEquals("574", r104.query.get("fun_id"));
        assertEquals("3", r104.query.get("option"));

        GameSdkApi.adShowStatic(app, "com.example.target");
        GameServer.Received r105 = records("1||com.example.target||", 1).get(0);
        // An ad show produces a log 105 record for the target package, also with option 3.
        assertEquals("1||com.example.target||f000||1||||||||||||", r105.body);
        assertEquals("105", r105.query.get("log_id"));
        assertEquals("3", r105.query.get("option"));
    }

    @Test
    public void appEventIsRecord103() throws Exception {
        // Arguments are reported with an empty first value and fixed strings, checked below at
        // fields 16, 18 and 23.
        StatisticReporter.reportEvent("", "bq_screen_plan", "boxscreen", "", "x");
        String[] f = fields(records("103||", 1).get(0));
        assertEquals(StatisticsManager.getUserId(app), f[2]);
        assertEquals(StatisticsManager.getGoogleAdID(app), f[9]);
        // Field 14 carries the stat id from RecallManager's config.
        assertEquals(String.valueOf(RecallManager.config.statId), f[14]);
        assertEquals("bq_screen_plan", f[16]);
        assertEquals("boxscreen", f[18]);
        assertEquals("x", f[23]);
    }

    @Test
    public void commercePoliciesChooseTheOptions() throws Exception {
        Base101Statistic.upload(app, false, new Base101Statistic.Statistic101Params().funId(9).sender("s"));
        GameServer.Received plain = records("9||s||", 1).get(0);
        assertEquals("101", plain.query.get("log_id"));
        assertEquals("9", plain.query.get("fun_id"));
        // A 101 record carries no option parameter.
        assertFalse(plain.query.containsKey("option"));

        Base104Statistic.upload(app, false, new Base104Statistic.Statistic104Params().funId(8).sender("s"));
        GameServer.Received always = records("8||s||", 1).get(0);
        assertEquals("104", always.query.get("log_id"));
        // A 104 record always carries option 3.
        assertEquals("3", always.query.get("option"));
    }
}
