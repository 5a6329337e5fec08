package com.cs.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import app.stats.SdkConfig;
import app.stats.report.Protocol27Uploader;
import app.stats.report.Protocol28Uploader;
import app.stats.report.UploadScheduler;
import com.cs.bd.commerce.util.statistics.Base101Statistic;
import com.cs.bd.commerce.util.statistics.Base104Statistic;
import core.sdk.device.info.DeviceInfo;
import gameserver.GameServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsTest {
    static GameServer server;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Singletons keep the first context they see; each test has its own Application.
        StatisticsManager.sInstance = null;
        UploadScheduler.instance = null;
        SdkConfig.statisticsEnabled = false;
        SdkConfig.key = null;
    }

    /** Waits for the next record at the statistics server. */
    static GameServer.Received next(int before) throws InterruptedException {
        List<GameServer.Received> got = server.await("/stat", before + 1, 5000);
        assertTrue("no record arrived", got.size() > before);
        return got.get(before);
    }

    static String[] fields(GameServer.Received r) {
        return r.body.split("\\|\\|", -1);
    }

    @Test
    public void protocol28AlarmReportsTheRecordAndKeepsItsTime() throws Exception {
        SdkConfig.init(app);
        int before = server.received("/stat").size();
        Intent intent = new Intent("com.firebase.STATISTIC").putExtra("key_statistic_type", 9999);
        new com.base.firebasesdk.statistic.AlarmStatisticReceiver().onReceive(app, intent);

        String[] f = fields(next(before));
        assertEquals("28", f[0]);
        assertEquals(app.getPackageName(), f[1]);
        assertEquals(DeviceInfo.getDid(app), f[2]);
        assertEquals(StatisticsManager.getUserId(app), f[12]);
        assertTrue(f[13].startsWith("GMT_"));
        assertEquals(SdkConfig.getKey(), f[14]);
        assertEquals("language_" + DeviceInfo.getLang(app), f[15]);
        assertEquals("1.1.3", f[17]);
        assertTrue(app.getSharedPreferences("", 0).getLong("last_protocol28_upload_time", 0) > 0);
    }

    @Test
    public void protocol28WithoutKeyIsSkippedButTimed() throws Exception {
        // SdkConfig.init has not run: no key, statistics off.
        int before = server.received("/stat").size();
        Intent intent = new Intent("com.firebase.STATISTIC").putExtra("key_statistic_type", 9999);
        new com.base.firebasesdk.statistic.AlarmStatisticReceiver().onReceive(app, intent);
        new Protocol28Uploader(app, "k", "").run();
        Thread.sleep(300);
        assertEquals(before, server.received("/stat").size());
        assertTrue(app.getSharedPreferences("", 0).getLong("last_protocol28_upload_time", 0) > 0);
    }

    @Test
    public void protocol27RecordCarriesUserAndAdvertisingIds() throws Exception {
        SdkConfig.statisticsEnabled = true;
        int before = server.received("/stat").size();
        new Protocol27Uploader(app, "user-key", "extra", "e7").start();

        GameServer.Received r = next(before);
        String[] f = fields(r);
        assertEquals("27", f[0]);
        assertEquals(DeviceInfo.getDid(app), f[2]);
        assertEquals(StatisticsManager.getUserId(app), f[3]);
        assertEquals(app.getPackageName(), f[7]);
        assertEquals("user-key", f[9]);
        assertEquals("extra", f[10]);
        assertEquals("e7", f[12]);
        assertEquals(StatisticsManager.getGoogleAdID(app), f[15]);
        assertFalse(f[15].isEmpty());
        assertEquals("text/plain", r.headers.getFirst("Content-Type"));
        // The user id is made once and kept.
        StatisticsManager.sInstance = null;
        assertEquals(f[3], StatisticsManager.getUserId(app));
    }

    @Test
    public void commercePoliciesChooseTheOptions() throws Exception {
        int before = server.received("/stat").size();
        Base101Statistic.upload(app, false, new Base101Statistic.Statistic101Params().funId(9).sender("s"));
        GameServer.Received plain = next(before);
        assertEquals("101", plain.query.get("log_id"));
        assertEquals("9", plain.query.get("fun_id"));
        assertFalse(plain.query.containsKey("option"));
        assertTrue(plain.body.startsWith("9||s||"));

        Base104Statistic.upload(app, false, new Base104Statistic.Statistic104Params().funId(574).sender("s"));
        GameServer.Received always = next(before + 1);
        assertEquals("104", always.query.get("log_id"));
        assertEquals("3", always.query.get("option"));
    }
}
