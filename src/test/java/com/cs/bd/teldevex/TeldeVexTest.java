/*
 * Runs the buy-channel SDK's start under Robolectric and checks what it keeps and reports. Each
 * test clears the SDK singletons, builds init parameters from the app's resources, calls preInit,
 * init and the listener registration, and then drives the SDK's worker and the main looper with
 * settle and advance. The SDK's requests go to a GameServer started once for the class. The tests
 * preset that server's userTypes map and read back its recorded requests. The assertions cover the
 * kept TeldeVexBean, the listener values gathered in heard, the SDK prefs, the rows of the 45
 * table and the statistics records the server got.
 */
package com.cs.bd.teldevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cs.bd.commerce.util.CustomAlarmManager;
import com.renmevo.trivia.quiz.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.olduser.CacheManager;
import app.olduser.OldUserUpHelper;
import app.olduser.UserTypeQuery;
import app.olduser.VendingChecker;
import app.sdk.buy.teldevex.internal.db.helper.TeldeVexDatabaseHelper;
import core.sdk.device.info.DeviceInfo;
import gameserver.GameServer;
import model.GpOrganicStatus;
import model.TeldeVexBean;
import teldevex.BuySdkHolder;
import teldevex.TeldeVexPrefs;
import teldevex.TeldeVexReporter;

/**
 * The buy-channel SDK started as SdkInitializer starts it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeldeVexTest {
    /**
     * Shared by every test and started once; setUp clears its recorded requests and user types but
     * leaves the server running.
     */
    private static GameServer server;
    private Application app;
    /**
     * Counts how often the SDK calls the callback passed as the builder's fourth argument; one
     * start is expected to call it exactly once.
     */
    private int sent19;
    /**
     * Listener values in order of arrival; JUnit makes a new test-class instance per test, so each
     * test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test has a new Application: the SDK's singletons start again.
        BuySdkHolder.instance = null;
        TeldeVexPrefs.instance = null;
        TeldeVexReporter.instance = null;
        CacheManager.instance = null;
        UserTypeQuery.instance = null;
        VendingChecker.instance = null;
        CustomAlarmManager.sInstance = null;
        TeldeVexDatabaseHelper.instance = null;
        // Set on every test so that one test's override of the route (the unreachable address in
        // oldUserWithFailedQueryKeepsUnknown) does not carry into the next.
        System.setProperty(GameServer.ROUTE, server.address);
        // Without clearing these, records and preset answers from an earlier test would be counted
        // or returned in this one.
        server.received.clear();
        server.userTypes.clear();
    }

    /**
     * With oldUser set, the SDK is told the user is an old user without the SDK and gets an empty
     * old value; the server's answer for the device then decides the channel.
     */
    private void start(boolean oldUser) throws Exception {
        BuySdkInitParams.Builder builder = new BuySdkInitParams.Builder(app.getString(R.string.productId),
                Integer.parseInt(app.getString(R.string.zaltanex_45function_id)), app.getString(R.string.cfg_commerce_cid),
                () -> sent19++, false, app.getString(R.string.otherChannels), app.getString(R.string.in45Cid));
        // Both 45 upload flags are on, so the 45 records are sent during start rather than kept
        // for later.
        builder.isApkUpLoad45(true);
        builder.upLoad45Imediately(true);
        if (oldUser) {
            builder.isOldUserWithoutSdk(true);
            builder.oldTeldeVex("");
        }
        // preInit comes before init, in the same order as the program's own start.
        TeldeVexApi.preInit(false, app);
        TeldeVexApi.init(app, builder.build());
        TeldeVexApi.registerTeldeVexListener(app, heard::add);
        // Without settling, the assertions would run before the work that init queued.
        settle();
    }

    /** Lets the SDK's worker and the main thread run what is due. */
    private void settle() throws Exception {
        // Each round waits up to 10 s for an empty task on the worker (a TimeoutException fails
        // the test) and then runs what the main looper has due; three rounds let work passed back
        // and forth between the two threads finish.
        for (int i = 0; i < 3; i++) {
            BuySdkHolder.instance.worker.submit(() -> { }).get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void advance(long ms) throws Exception {
        // Moves the main looper's clock forward by ms and runs the tasks and alarms that fall due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        settle();
    }

    /** Bodies of the statistics records with this log id, waiting until count have come. */
    private List<String> records(String logId, int count) throws InterruptedException {
        List<String> bodies = new ArrayList<>();
        // Polls up to 250 times at 20 ms, about 5 s, and rebuilds the list from all /stat requests
        // on each try. On timeout it returns fewer than count, so a caller's get then throws.
        for (int tries = 0; tries < 250 && bodies.size() < count; tries++) {
            Thread.sleep(20);
            bodies.clear();
            for (GameServer.Received r : server.received("/stat")) {
                // Matches on the log_id query parameter, not on the body.
                if (logId.equals(r.query.get("log_id"))) {
                    bodies.add(r.body);
                }
            }
        }
        return bodies;
    }

    private SharedPreferences prefs() {
        // Reads the prefs field straight off the singleton, which setUp cleared, so these are the
        // prefs of this test's Application.
        return TeldeVexPrefs.getInstance(app).prefs;
    }

    private int rows45() {
        // Counts every row of the 45 table, whatever its contents.
        return TeldeVexDatabaseHelper.instance.query("teldevex_45_table", null, null, null, null, null, null).getCount();
    }

    @Test
    public void initKeepsBeanAndSends19() throws Exception {
        TeldeVexApi.preInit(false, app);
        // After preInit alone, before init, the bean already exists and reports useFrom "unknown".
        assertEquals("unknown", TeldeVexApi.getTeldeVexBean(app).useFrom);
        start(false);
        TeldeVexBean bean = TeldeVexApi.getTeldeVexBean(app);
        assertEquals("1", bean.channelCode);
        assertEquals(0, bean.userType);
        assertTrue(bean.isNormalChannel());
        assertEquals(1, sent19);
        // Nothing is heard yet, because the organic decision only comes once 15 s have passed.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void newUserWithNoChannelIsOrganicAfter15s() throws Exception {
        start(false);
        // Splitting the time into 14000 and 1000 ms shows that the report fires at the 15 s mark
        // and not earlier.
        advance(14000);
        assertTrue(heard.isEmpty());
        advance(1000);
        assertEquals(List.of("unknown_teldevex"), heard);
        TeldeVexBean bean = TeldeVexApi.getTeldeVexBean(app);
        assertEquals("organic", bean.useFrom);
        assertEquals(GpOrganicStatus.GP_ORGNIC.getValue(), bean.userType);
        assertTrue(bean.isNormalChannel());
        String record = records("45", 1).get(0);
        assertTrue(record, record.startsWith("utm_source=unknown_teldevex||||||4||un_known||"));
        // The 45 record went straight to the server, so no row was left in the table.
        assertEquals(0, rows45());
        // teldevex.ResetTask dropped the reporter after its report.
        assertNull(TeldeVexReporter.instance);
    }

    @Test
    public void playStoreFrom6824MakesNonGpOrganic() throws Exception {
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.versionName = "6.8.24";
        // With the package installed at version 6.8.24, the same 15 s path ends in NOT_GP_ORGNIC
        // instead of GP_ORGNIC.
        shadowOf(app.getPackageManager()).installPackage(vending);
        start(false);
        advance(15000);
        assertEquals(GpOrganicStatus.NOT_GP_ORGNIC.getValue(), TeldeVexApi.getTeldeVexBean(app).userType);
    }

    @Test
    public void oldUserBoughtFoundByServerThenByTag() throws Exception {
        // The server answers the user-type query for this device's did with APK_USERBUY.
        server.userTypes.put(DeviceInfo.getDid(app), "APK_USERBUY");
        start(true);
        GameServer.Received query = server.received("/usertype").get(0);
        assertEquals("1", query.query.get("product_id"));
        // ServerCheckTask reported the bought channel; the unknown-channel report is off.
        assertEquals(List.of("teldevex_from_tag_userbuy"), heard);
        TeldeVexBean bean = TeldeVexApi.getTeldeVexBean(app);
        assertEquals("apkbuy", bean.useFrom);
        assertFalse(bean.isNormalChannel());
        // The first check time is kept, but the server type is not kept in prefs.
        assertTrue(prefs().getLong("first_checktime", 0) > 0);
        assertNull(prefs().getString("check_server_type", null));
        assertTrue(records("45", 1).get(0).contains("||2||from_usertag||null_usertag_newuser||"));

        // The user-tag alarm (OldUserTagTask) reads the kept tag, reports the old APK buyer once
        // and stops.
        advance(OldUserUpHelper.USERTAG_INTERVAL);
        // Across both intervals the listener gets "" exactly once, which shows that the task
        // stopped after its first report.
        advance(OldUserUpHelper.USERTAG_INTERVAL);
        assertEquals(List.of("teldevex_from_tag_userbuy", ""), heard);
        assertTrue(prefs().getBoolean("is_old_apk_buy", false));
        assertTrue(records("45", 2).get(1).contains("usertable_olduser_usertag"));
        // The helper's delayed reset (app.olduser.ResetTask) ran.
        OldUserUpHelper helper = BuySdkHolder.instance.oldUserUpHelper;
        assertNull(helper.pendingTask);
        assertNull(helper.teldeVexPrefs);
    }

    @Test
    public void oldUserWithFailedQueryKeepsUnknown() throws Exception {
        // Port 1 on the loopback address accepts no connections, so the user-type query fails.
        System.setProperty(GameServer.ROUTE, "http://127.0.0.1:1");
        start(true);
        // last_checktime is stored even though the query failed.
        assertTrue(prefs().getLong("last_checktime", 0) > 0);
        assertNull(prefs().getString("check_server_type", null));
        // An old user is not classed organic after 15 s either.
        advance(15000);
        assertTrue(heard.isEmpty());
        assertEquals("unknown", TeldeVexApi.getTeldeVexBean(app).useFrom);
    }

    @Test
    public void leftover45RowsAreSentWithRepairRecordAndDeleted() throws Exception {
        ContentValues row = new ContentValues();
        // The row is stored URL-encoded, and the server receives it decoded.
        row.put("statics45", URLEncoder.encode("utm_source=x||left||over", "utf-8"));
        // Created before start so that the leftover row is already in the table when init reads
        // it.
        TeldeVexDatabaseHelper.instance = new TeldeVexDatabaseHelper(app);
        TeldeVexDatabaseHelper.instance.insert("teldevex_45_table", row);
        start(false);
        assertEquals(List.of("utm_source=x||left||over"), records("45", 1));
        List<String> repair = records("103", 1);
        // Sending the leftover row also produces a repair record under log id 103.
        assertTrue(repair.get(0), repair.get(0).startsWith("670||repair||||2||"));
        assertEquals(0, rows45());
    }

    @Test
    public void versionCodeAlarmSavesOnceThenCancels() throws Exception {
        start(false);
        assertEquals(26, prefs().getInt("buy_sdk_versioncode", 0));
        assertTrue(prefs().getBoolean("is_save_versioncode", false));
        // One hour on the main looper clock lets the saveVersionCode alarm fire, after which its
        // alarm list is empty.
        advance(3600000);
        assertEquals(0, CustomAlarmManager.getInstance(app).getAlarm("saveVersionCode").mAlarms.size());
    }
}
