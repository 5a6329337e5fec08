/*
 * Schedules and performs a periodic upload of basic device and app information, at most once per
 * eight hours. A process-wide instance from getInstance must first receive
 * setupScheduleStatistics, which obtains the AlarmManager and builds the PendingIntent that later
 * reschedules reuse. When the alarm fires, AlarmStatisticReceiver calls uploadBasicInfoStaticData,
 * setLastUploadTime and setSettingStatisticNextAlarm in that order. The last upload time is kept
 * in the "Protocol19" SharedPreferences file and is the base for every next trigger time.
 */
package com.zaltanex.gamesdk.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.common.util.text.StringBuilderFactory;

import com.cs.statistic.StatisticsManager;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.common.Machine;
import app.stats.util.PreferencesManager;
import com.zaltanex.gamesdk.utils.ResourcesHelper;

public class Protocol19 {
    public Context mContext = null;
    public AlarmManager mAlarmMgr;
    
    public Intent mStaticSettingsIntent;
    public PendingIntent mPendStaticSettingsIntent;
    
    public String DEFAULT_VALUE = "-1";
    
    public static final String STATISTIC_ACTION = "com.zaltanex.STATISTIC";
    public static final String KEY_STATISTIC_TYPE = "key_statistic_type";
    public static final int TYPE_STATIC_SETTINGS_STATISTIC = 9999;
    public static final int REQUEST_CODE_STATIC_SETTINGS_SCHEDULE_STATISTICS = 0;

	public static final String KEY_STATIC_SETTINGS_STATISTIC_LASTUPLOAD_TIME = "last_protocol19_upload_time";
    public long STATIC_SETTINGS_UPLOAD_PERIOD = 28800000L;//更新周期：8小时。
    
    public static Protocol19 sProtocol19 = null;
    public Protocol19(Context context) {
        // Only the application context is kept, so the long-lived instance does not hold the
        // caller's context.
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context creates the instance; contexts passed later are ignored.
     */
    public static Protocol19 getInstance(Context context) {
        synchronized (Protocol19.class) {
            if (sProtocol19 == null) {
                sProtocol19 = new Protocol19(context);
            }
        }
        return sProtocol19;
    }
    
    /**
     * 初始化AlarmManager
     */
    private void initStatistic() {
        mAlarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 设置上传策略
     * @param alarmMgr
     * @param pendIntent
     */
    private void setUploadSettingsTask(AlarmManager alarmMgr, PendingIntent pendIntent) {
        // Trigger time is the later of now and last upload plus 8 hours: never uploaded (0) fires
        // now, while an upload one hour ago fires in seven hours.
        long lastUploadTime = getLastUploadTime();
        long nowTime = System.currentTimeMillis();
        long nextUploadTime = lastUploadTime + STATIC_SETTINGS_UPLOAD_PERIOD;
        long triggerAtTime = 0;
        if (nextUploadTime > nowTime) {
            triggerAtTime = nextUploadTime;
        } else {
            triggerAtTime = nowTime;
        }
        // RTC uses wall-clock time and does not wake the device; setting it again with the same
        // PendingIntent replaces the earlier alarm.
        alarmMgr.set(AlarmManager.RTC, triggerAtTime, pendIntent);
    }
    
    /**
     * 配置定时策略 - 更新策略统计
     */
    private void setupStaticSettingsScheduleStatistics() {
        mStaticSettingsIntent = new Intent(STATISTIC_ACTION);
        mStaticSettingsIntent.setClass(mContext.getApplicationContext(), AlarmStatisticReceiver.class);
        mStaticSettingsIntent.putExtra(KEY_STATISTIC_TYPE, TYPE_STATIC_SETTINGS_STATISTIC);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated setup
        // replaces the alarm instead of adding another.
        mPendStaticSettingsIntent = PendingIntent.getBroadcast(mContext, REQUEST_CODE_STATIC_SETTINGS_SCHEDULE_STATISTICS,
                mStaticSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setUploadSettingsTask(mAlarmMgr, mPendStaticSettingsIntent);
    }

    /**
     * 获取更新配置信息上传的安装后统计时间
     */
    private Long getLastUploadTime() {
        SharedPreferences preferences = mContext.getSharedPreferences("Protocol19", Context.MODE_PRIVATE);
        // Returns 0 when no upload has been stored, which makes the next alarm fire immediately.
        return preferences.getLong(KEY_STATIC_SETTINGS_STATISTIC_LASTUPLOAD_TIME, 0);
    }

    /**
     * 设置更新配置信息上传的安装后统计时间
     */
    public void setLastUploadTime(long uploadtime) {
        SharedPreferences preferences = mContext.getSharedPreferences("Protocol19", Context.MODE_PRIVATE);
        StringBuilderFactory.putLong(preferences, KEY_STATIC_SETTINGS_STATISTIC_LASTUPLOAD_TIME, uploadtime);
    }

    /**
     * 设置下一次TimerTask
     */
    public void setSettingStatisticNextAlarm() {
        // Requires setupScheduleStatistics to have run in this process, since it reuses the alarm
        // manager and intent stored there.
        setUploadSettingsTask(mAlarmMgr, mPendStaticSettingsIntent);
    }
    
    public void setupScheduleStatistics() {
        PrintLog.d("Protocol19", "init");
        initStatistic();
        setupStaticSettingsScheduleStatistics();
    }

    /**
     * 上报基础信息
     */
    public void uploadBasicInfoStaticData() {
        // Extra info is the device language followed by two "-1" placeholders, e.g. "en||-1||-1".
        StringBuffer otherInfo = new StringBuffer();
        otherInfo.append(Machine.getLanguage(mContext)).append(AbsBaseStatistic.STATISTICS_DATA_SEPARATE_STRING);
        otherInfo.append(DEFAULT_VALUE).append(AbsBaseStatistic.STATISTICS_DATA_SEPARATE_STRING);
        otherInfo.append(DEFAULT_VALUE);

        // Defaults to true, so only the first upload after the flag is stored reports a new user.
        boolean isNew = PreferencesManager.getInstance(mContext).getBoolean("isNew", true);
        if (isNew) {
        	//认为是第一次打开，故isNew置为false
        	PreferencesManager.getInstance(mContext).putBoolean("isNew", false);
        }
        // Both flags are always sent as false.
        boolean playFlag = false;
        boolean inApp = false;

        PrintLog.d("Protocol19", "uploadData19:" + otherInfo + ", isNew = " + isNew);

        // Upload errors are swallowed so the receiver still stores the time and arms the next
        // alarm.
        try {
            StatisticsManager.getInstance(mContext).upLoadBasicInfoStaticData(getProductId(mContext),
                Machine.getChannel(mContext), playFlag, inApp,
                "-1", isNew, Machine.getAppVersion(mContext), Machine.getVersionName(mContext), otherInfo.toString());
        } catch (Exception e) {
            // 上报失败时忽略
        }
    }

    /**
     *  protocal中获取编排产品的产品id
     *
     * @param context
     * @return
     */
    public static String getProductId(Context context) {
        // The product id comes from the resource key shared through AbsBaseStatistic.
        return ResourcesHelper.getInstance(context).getString(AbsBaseStatistic.ZALTANEX_PRODUCT_ID);
    }
}
