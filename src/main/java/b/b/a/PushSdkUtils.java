/*
 * Static helpers for push. They read an int resource id from the application's manifest meta-data,
 * fall back to the app icon as the notification small icon, and send a push statistic as a
 * protocol 27 upload.
 */
package b.b.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.stats.SdkConfig;
import app.stats.report.Protocol27Uploader;

/**
 * 推送 sdk 的静态工具
 */
public class PushSdkUtils {
    /**
     * The resource id that the application's meta-data holds under the key; 0 when absent.
     */
    public static int getMetaDataResourceId(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.getInt also returns the default 0 when the key holds a value that is not an
            // int, so 0 covers both absent and unusable.
            return metaData == null ? 0 : metaData.getInt(key, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 默认的通知小图标：应用图标
     */
    public static int getDefaultSmallIcon(Context context) {
        // The application's icon resource id, or 0 when the manifest sets none.
        return context.getApplicationInfo().icon;
    }

    /**
     * 上传一条推送统计（27 协议），消息 id 放在附加数据里，事件名作为事件码
     */
    public static void uploadPushStatistic(Context context, String messageId, String event, String extra) {
        // SdkConfig.getKey() stays null until SdkConfig.init has run.
        new Protocol27Uploader(context, SdkConfig.getKey(), messageId, event).start();
    }
}
