/*
 * Holds what showNotification needs for one notification: text, tap and dismiss PendingIntents,
 * alert switches and icon resources. dispatch fills it in. The two meta-data keys are the Firebase
 * messaging manifest entries looked up for the status-bar icon and its color.
 */
package c.c.a.notification;

import android.app.PendingIntent;
import android.content.Context;

public class NotificationConfig {
    public Context context;
    public CharSequence title;
    public CharSequence content;
    public PendingIntent clickIntent; // 点击通知栏打开的activity 和 数据
    public PendingIntent deleteIntent; // 删除（滑动移除）通知栏消息的回调

    public boolean soundEnabled = false;
    public boolean vibrateEnabled = false;
    public boolean lightsEnabled = false;

    public int smallIconRes;       // 小icon
    public int largeIconRes; // 大icon
    public String smallIconMetaKey = "com.google.firebase.messaging.default_notification_icon";
    public String colorMetaKey = "com.google.firebase.messaging.default_notification_color";

    public NotificationConfig(Context context) {
        this.context = context;
    }

}
