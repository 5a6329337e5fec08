/*
 * Posts a notification for a MessageBean. dispatch chooses the notification id, the icons and the
 * tap target. It wraps the tap and dismiss actions in service PendingIntents and stores everything
 * in a NotificationConfig. showNotification builds the notification from that config, creates the
 * channel when needed and posts it. It then reports a show or disabled statistic, depending on
 * whether the app may post notifications. A picture layout with an http(s) icon is shown only from
 * the IconDownloader callback, after the download finishes. The static notificationId is set in
 * dispatch and read when posting, so a delayed post uses whatever id is current at that moment.
 */
package c.c.a.notification;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import b.b.a.PushSdkUtils;

import app.icon.IconDownloader;
import c.c.a.e.callback.Callback;
import c.c.a.messaging.MessageBean;

import com.base.firebasesdk.notification.ClickService;
import com.base.firebasesdk.notification.DeleteService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationHelper {
    /**
     * Shared across calls. Posting with an id that is already showing replaces that notification
     * instead of adding a new one.
     */
    public static int notificationId = 1234;

    /**
     * 创建android8.0的 通知栏属性 必备的属性，8.0 以下会被忽略
     */
    public static String getChannelId() {
        // The local starts as null, so the method always returns "default_channel_id".
        String channelId = null;
        if (TextUtils.isEmpty(channelId)) {
            channelId = "default_channel_id";
        }
        return channelId;
    }


    /**
     * 显示普通通知栏,配置见 NotificationConfig.java
     */
    public static void showNotification(NotificationConfig config, Context context, MessageBean messageBean) {
        // The channel id passed here must match the channel created below on Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(config.context, NotificationHelper.getChannelId());
        builder.setContentTitle(config.title);    // 设置标题
        builder.setTicker(config.title);
        builder.setContentText(config.content);  // 设置内容
        builder.setWhen(System.currentTimeMillis());

        builder.setAutoCancel(true);  // Notification.FLAG_AUTO_CANCEL
        builder.setOngoing(false);  // 取消 Notification.FLAG_ONGOING_EVENT


        builder.setContentIntent(config.clickIntent); // 点击通知的回调
        builder.setDeleteIntent(config.deleteIntent); // 删除通知的回调
        // 根据版本号加载图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 发通知状态栏图标
            // getMetaDataResourceId gives 0 when an entry is absent. Both the icon and the color
            // must be present, or the config's small icon is used and no color is set.
            int smallIconId = PushSdkUtils.getMetaDataResourceId(context, config.smallIconMetaKey);
            int colorId = PushSdkUtils.getMetaDataResourceId(context, config.colorMetaKey);
            if (smallIconId == 0 || colorId == 0) {
                builder.setSmallIcon(config.smallIconRes);
            } else {
                builder.setSmallIcon(smallIconId);
                builder.setColor(context.getResources().getColor(colorId));
            }
        } else {
            builder.setSmallIcon(config.smallIconRes);
        }
        //large icon
        if (config.largeIconRes == -101) {    // -101 从下载的图标文件中取
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && new File(IconDownloader.APP_VERSION_ICON_PATH).exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode only reads the width and height, so sizing needs no full bitmap
                // in memory.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(IconDownloader.APP_VERSION_ICON_PATH, options);
                //这里最好判断一下options.outHeight 和 outWidth 是否为-1，一般不会出现这个情况。

                DisplayMetrics displayMetrics = new DisplayMetrics(); // 屏幕的大小表
                displayMetrics.densityDpi = config.context.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
                // 64 dp in pixels. Example: densityDpi 480 gives 64*480/160 = 192.
                int targetSize = 64 * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;

                int height = options.outHeight;
                int width = options.outWidth;
                // 采样率，宽高都不超过 targetSize 为止
                int sampleSize = 1;
                // Raises the divisor until the width fits. Example: width 1000 and target 192:
                // 1000/5 = 200 is still too big, 1000/6 = 166 fits, so the divisor is 6.
                while (true) {
                    if (width / sampleSize > targetSize) {
                        sampleSize++;
                    } else
                        break;
                }
                // Carries on from the width's divisor, so the result satisfies both dimensions at
                // once.
                while (true) {
                    if (height / sampleSize > targetSize) {
                        sampleSize++;
                    } else break;
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                Bitmap logo = BitmapFactory.decodeFile(IconDownloader.APP_VERSION_ICON_PATH, options); //重新加载bitmap
                builder.setLargeIcon(logo);
            }
        } else if (config.largeIconRes > 0){  //自定义的资源id > 0
            // A custom resource also replaces the small icon chosen above.
            builder.setSmallIcon(config.largeIconRes);
            builder.setLargeIcon(BitmapFactory.decodeResource(config.context.getResources(), config.largeIconRes));
        }


        Notification notification = builder.build();

        // When an alert is off, its field is cleared instead of relying on the default, so the
        // builder's output cannot make it sound or vibrate.
        if (config.soundEnabled) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        } else {
            notification.sound = null;
        }

        if (config.vibrateEnabled) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            notification.vibrate = null;
        }

        // Blue light, 300 ms on and 300 ms off, only when alarmType asked for LED.
        if (config.lightsEnabled) {
            notification.ledARGB = Color.BLUE;
            notification.ledOnMS = 300;
            notification.ledOffMS = 300;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created only when it is missing, so a channel that already exists
                // keeps its settings and is not updated by these lines.
                if (nm.getNotificationChannel(getChannelId()) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(getChannelId(), "notification", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                    notificationChannel.setLightColor(Color.GREEN);
                    notificationChannel.canShowBadge();
                    notificationChannel.enableVibration(true);
                    notificationChannel.getAudioAttributes();
                    notificationChannel.setBypassDnd(true);
                    notificationChannel.setVibrationPattern(new long[]{100, 100, 200});
                    notificationChannel.shouldShowLights();
                    nm.createNotificationChannel(notificationChannel);
                }
            }
            // If the NotificationManager is null, nothing is posted, but the statistic below is
            // still sent.
            nm.notify(notificationId, notification);
        }

        boolean isShowNotification;
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // 先判断通知是否开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isShowNotification = notificationManagerCompat.areNotificationsEnabled();
        } else {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                Class<?> appOpsClass = null;
                try {
                    appOpsClass = Class.forName(AppOpsManager.class.getName());
                    // Before Android N there is no public check, so the hidden checkOpNoThrow
                    // method and the OP_POST_NOTIFICATION constant are reached by reflection.
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                    // The field is static, so the object passed to get is ignored.
                    int value = (Integer) opPostNotificationValue.get(Integer.class);
                    isShowNotification = ((Integer) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);


                } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                        | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                    // Any failure of the reflection counts as enabled, so the "show" statistic is
                    // sent.
                    isShowNotification = true;
                }
        }

        // The report uses the message id, so each statistic can be matched to its message.
        if (isShowNotification) {
            PushSdkUtils.uploadPushStatistic(context, messageBean.id, "firebase_show", "");
        } else {
            PushSdkUtils.uploadPushStatistic(context, messageBean.id, "firebase_disable", "");
        }
    }


    public static void dispatch(Context context, MessageBean bean) {
        // id 不是数字时在上一个id上递增
        try {
            // A numeric id becomes the notification id. Example: "42" gives 42, and a later
            // message with "42" replaces it.
            notificationId = Integer.parseInt(bean.id);
        } catch (NumberFormatException e) {
            // An empty or non-numeric id adds one to the previous value. Example: 1234 becomes
            // 1235.
            notificationId++;
        }

        NotificationConfig config = new NotificationConfig(context);
        config.title = bean.title;
        config.content = bean.content;

        config.lightsEnabled = bean.ledEnabled;
        config.soundEnabled = bean.soundEnabled;
        config.vibrateEnabled = bean.vibrationEnabled;


        boolean iconDownload = false;
        // A text-only layout never uses a large icon, even when an icon URL is present.
        if (bean.layout.equals(MessageBean.LAYOUT_TEXT)) { //(纯文字)
            config.largeIconRes = 0;
            config.smallIconRes = PushSdkUtils.getDefaultSmallIcon(context); // 默认的资源图
        } else if (bean.layout.equals(MessageBean.LAYOUT_ICON)) {  //（图文）
            if (bean.icon != null) {
                // A remote icon is downloaded once the tap and dismiss intents are set (below); the
                // download callback shows the notification.
                if (bean.icon.contains("http://") || bean.icon.contains("https://")) {
                    // A download is started only if external storage is mounted and a connection
                    // is active. Otherwise iconDownload stays false.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        boolean isNetworkAvailable;
                        try {
                            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            if (mgr != null) {
                                NetworkInfo info = mgr.getActiveNetworkInfo();
                                isNetworkAvailable = (info != null && info.isConnected());
                            } else {
                                isNetworkAvailable = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isNetworkAvailable = false;
                        }
                        if (isNetworkAvailable) {
                            iconDownload = true;
                        }
                    }
                } else {  // 不是网络图标，使用默认图标直接显示
                    // An icon value that is not a URL is not used. The message is shown with the
                    // default small icon only.
                    config.largeIconRes = 0;
                    config.smallIconRes = PushSdkUtils.getDefaultSmallIcon(context);
                }
            }
        }

        //下面逻辑是 按照类型开跳转界面。 1:指定的Activity ; 2:链接 , 0 或 others : 默认主Activity
        Intent clickIntent;
        // type comes from the intent JSON: 1 opens an Activity in this app, 2 opens a link, and
        // anything else opens the launch Activity.
        switch (bean.intentBean.type) {
            case 1:  // 打开本应用中指定的Activity
                if (TextUtils.isEmpty(bean.intentBean.action)) {
                    // Type 1 with no action falls back to the app's launch intent, so the bundle
                    // is ignored.
                    clickIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                } else {
                    clickIntent = new Intent();
                    if (!TextUtils.isEmpty(bean.intentBean.bundle)) {
                        // bundle 为 key/value 对象的json数组
                        Bundle extras = new Bundle();
                        try {
                            // Each element is read as {"key":...,"value":...} and put in the
                            // extras as a string. Example: [{"key":"k","value":"v"}] gives extra k
                            // = "v".
                            JSONArray bundleArray = new JSONArray(bean.intentBean.bundle);
                            for (int i = 0; i < bundleArray.length(); i++) {
                                JSONObject entry = bundleArray.optJSONObject(i);
                                extras.putString(entry.optString("key"), entry.optString("value"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        clickIntent.putExtras(extras);
                    }
                    if (!TextUtils.isEmpty(bean.intentBean.action)) {
                        // The class name is always resolved inside this app's own package.
                        clickIntent.setClassName(context.getPackageName(), bean.intentBean.action);
                    }
                }
                break;
            case 2:  // 打开链接
                if (TextUtils.isEmpty(bean.intentBean.action)) {
                    clickIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                } else {
                    if (bean.intentBean.action.startsWith("https://play.google.com/store/apps/details?")) {
                        // 去google play的推广页面
                        clickIntent = new Intent(Intent.ACTION_VIEW);
                        clickIntent.setData(Uri.parse(bean.intentBean.action.replace("https://play.google.com/store/apps/details", "market://details")));
                        // When no app handles the market link, the original https link is used, so
                        // a browser opens it instead.
                        if (clickIntent.resolveActivity(context.getPackageManager()) == null) { // googlePlay资源缺失就显示外部浏览器的
                            clickIntent.setData(Uri.parse(bean.intentBean.action));
                        }
                    } else {
                        if (!bean.intentBean.action.contains("https://") && !bean.intentBean.action.contains("http://")) {
                            bean.intentBean.action = "https://" + bean.intentBean.action;
                        }
                        // 启动外部浏览器的
                        Uri uri = Uri.parse(bean.intentBean.action);
                        clickIntent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                }
                break;
            case 0:
            default:  // 直接启动主界面
                clickIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                break;
        }

        // The target is started from a service rather than from an Activity, so it needs a new
        // task.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Taps go through ClickService, which receives the message id and the real target intent
        // as extras. The target is not launched directly.
        Intent innerClickIntent = new Intent(context, ClickService.class);
        innerClickIntent.putExtra("messageId", bean.id);
        innerClickIntent.putExtra("clickIntent", clickIntent);

        // The time-based request codes keep each message's PendingIntent separate. With
        // FLAG_UPDATE_CURRENT, a shared code would overwrite the extras of an earlier pending
        // notification.
        int innerRequestCode = (int) System.currentTimeMillis();
        config.clickIntent = PendingIntent.getService(context, innerRequestCode, innerClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent deleteIntent = new Intent(context, DeleteService.class);
        // The dismiss extra key is lowercase "messageid", while the tap extra uses "messageId".
        deleteIntent.putExtra("messageid", bean.id);
        int requestCode = (int) System.currentTimeMillis();
        config.deleteIntent = PendingIntent.getService(context, requestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 进行图标下载
        if (iconDownload) {
            IconDownloader.downloadIcon(bean.icon, new Callback() {
                @Override
                public void onFinish(String code) {
                    // -101 tells showNotification to load the large icon from the downloaded file.
                    config.largeIconRes = -101;
                    config.smallIconRes = PushSdkUtils.getDefaultSmallIcon(context);
                    showNotification(config, context, bean);
                }

                @Override
                public void onError(String reason) {
                }
            });
        }

        // 网络图标的图文布局不在这里显示
        if (!bean.layout.equals(MessageBean.LAYOUT_ICON) || !(bean.icon.contains("http://") || bean.icon.contains("https://"))) {
            showNotification(config, context, bean);
        }
    }


}
