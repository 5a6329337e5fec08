/*
 * Broadcast receiver that decides when to post the SDK's custom notification and handles taps on
 * it. Screen-on and unlock broadcasts drive the check. With an AB test file present, it stamps
 * times and calls checkShowTime, which applies the evening, first-day, show-again and once-per-day
 * rules before calling showNotification. Otherwise it requests server time through Volley, with
 * listeners that receive this receiver. showNotification takes its title and content from a stored
 * JSON array through pickCopy and advanceIndex, whose position persists in PrefsStore. The remind
 * action counts a deferred re-show, and the in-app action opens the configured activity.
 */
package com.beldafen.recallsdk.notification;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import common.util.RecallManager;

import recall.config.DebugFlags;
import recall.config.PrefsStore;
import recall.mini.MiniShowManager;
import recall.notification.ErrorRetryListener;
import recall.notification.NotificationScheduler;
import recall.notification.TimeResponseListener;

import com.beldafen.recallsdk.R;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessageReceiver extends BroadcastReceiver {

    /**
     * Computed once per process from the app label, for example a label of "Foo" gives
     * "Foo_notification". When the label lookup fails, the id becomes "null_notification".
     * Read through channelId(): the system may load this class before the recall SDK has a context.
     */
    public static String channelId;
    public final Context context;
    public final PrefsStore dataStore;
    /**
     * Set false by pickCopy once every entry has been rejected, and set back to true only by the
     * instance initializer, so it stays false for the rest of this instance's life.
     */
    public boolean shouldShow;
    /**
     * Makes the screen-on and user-present pair from a single unlock count once per wake, until
     * screen off clears it.
     */
    public boolean isScreenOn;
    public String dataJson;
    /**
     * Counts entries rejected during one pickCopy pass; showNotification resets it before each
     * pass.
     */
    public int skippedCount;
    public boolean isCircle;
    public String title;
    public String content;
    /**
     * The chosen entry's copy_ordinal, reported with show and click events.
     */
    public String copyOrdinal;
    public NotificationManager notificationManager;

    static String channelId() {
        if (channelId != null) return channelId;
        // Channel id is built from the application label
        StringBuilder builder = new StringBuilder();
        Context appContext = RecallManager.context;
        String packageName = appContext.getApplicationContext().getPackageName();
        String appName;
        if (packageName != null) {
            PackageManager packageManager = appContext.getPackageManager();
            try {
                appName = packageManager.getApplicationLabel(packageManager.getPackageInfo(packageName, 0).applicationInfo)
                        .toString();
            } catch (Exception e) {
                e.printStackTrace();
                appName = null;
            }
        } else {
            appName = null;
        }
        builder.append(appName);
        builder.append("_notification");
        channelId = builder.toString();
        return channelId;
    }

    {
        shouldShow = true;
    }


    public NotificationMessageReceiver() {
        context = RecallManager.context;
        // The system may make the declared receiver before the recall SDK has started (no context
        // yet); onReceive then hands each broadcast to a receiver made at that time.
        dataStore = context == null ? null : PrefsStore.getInstance();
        notificationManager = context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Odd-indexed pieces of the split are hex code points. For example, "Hi<emoji>1F600<emoji>!"
     * splits into "Hi", "1F600" and "!" and yields "Hi" followed by U+1F600 and "!". A piece that
     * is not hex throws NumberFormatException, which pickCopy does not catch.
     */
    public final String decodeEmoji(String text) {
        StringBuilder sb = new StringBuilder();
        String[] parts = text.split("<emoji>");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (i % 2 == 0) {
                // 普通文本部分，直接添加
                sb.append(part);
            } else {
                // Unicode 表情部分，需要解码
                int codePoint = Integer.parseInt(part, 16);
                String emoji = new String(Character.toChars(codePoint));
                sb.append(emoji);
            }
        }
        return sb.toString();
    }

    /**
     * Walks the array one stored position per call. Until the first full pass ends, it takes
     * whatever entry advanceIndex returns. After the wrap, it accepts only entries whose circle is
     * "1", counting each rejection and recursing to the next position. For example, with three
     * entries where only entry 1 has circle "1", after the wrap entry 0 is skipped (count 1) and
     * entry 1 is used.
     */
    public final void pickCopy() {
        try {
            JSONArray jsonArray = new JSONArray(dataJson);
            // Stops the recursion once every entry has been rejected. It also returns immediately
            // for an empty array, because the count 0 equals the length 0, so advanceIndex never
            // divides by zero from here.
            if (skippedCount == jsonArray.length()) {
                shouldShow = false;
                return;
            }
            // Read before advanceIndex runs, so a wrap on this call only takes effect on the next
            // one. For example, with a length of 3 and an index of 2, the flag is still false
            // here, entry 2 is used unconditionally, and the flag is then set.
            final boolean useCircle = dataStore.prefs.getBoolean("key_notification_data_use_circle", false);
            int ordinal = advanceIndex(jsonArray.length());

            JSONObject jsonObject = jsonArray.getJSONObject(ordinal);
            if (useCircle || jsonObject == null) {

                isCircle = jsonObject != null && jsonObject.optString("circle").equals("1");
                if (isCircle) {

                    title = decodeEmoji(jsonObject.optString("title_copy"));
                    content = decodeEmoji(jsonObject.optString("content_copy"));
                    copyOrdinal = jsonObject.optString("copy_ordinal");
                } else {
                    skippedCount++;
                    pickCopy();
                }
            } else {
                title = decodeEmoji(jsonObject.optString("title_copy"));
                content = decodeEmoji(jsonObject.optString("content_copy"));
                copyOrdinal = jsonObject.optString("copy_ordinal");
            }

        } catch (JSONException e) {
        }
    }


    /**
     * Returns the stored position and stores the next one modulo max. With a max of 3 the calls
     * return 0, 1, 2, 0 and so on. Returning max-1 sets use_circle, and nothing in this file
     * clears it.
     */
    public final int advanceIndex(int max) {
        int index = dataStore.prefs.getInt("key_notification_data_index", 0);
        dataStore.prefs.edit().putInt("key_notification_data_index", (index + 1) % max).apply();
        if (index == max - 1) {
            dataStore.prefs.edit().putBoolean("key_notification_data_use_circle", true).apply();
        }
        return index;
    }


    /**
     * Scans up to 20 running tasks for one whose top activity is the configured class. Reaching a
     * null task ends the scan with false.
     */
    public final boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(20);

        if (appTask != null && appTask.size() > 0) {
            for (ActivityManager.RunningTaskInfo task : appTask) {
                if (task == null) {

                    return false;
                }
                ComponentName componentName = task.topActivity;
                if (componentName != null && RecallManager.config.miniClassName.equals(componentName.getClassName())) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * cancelAll first, so only the newest notification is left. The copy is drawn fresh, and both
     * title and content must be non-empty for anything to be posted.
     */
    public final void showNotification() {
        if (notificationManager != null)
            notificationManager.cancelAll();
        skippedCount = 0;
        pickCopy();
        if (shouldShow && title != null && !title.isEmpty() && content != null && !content.isEmpty()) {
            Intent startIntent = new Intent();
            startIntent.putExtra("click_type", "1");

            startIntent.setAction(NotificationScheduler.inAppAction);

            // Request codes 1, 2 and 3 keep the three PendingIntents apart. With
            // FLAG_UPDATE_CURRENT and the same action, codes 1 and 3 would otherwise share one
            // intent and overwrite each other's click_type extra.
            PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, 1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.message_notification_layout);
            remoteViews.setOnClickPendingIntent(R.id.start, startPendingIntent);

            Intent remindIntent = new Intent();
            remindIntent.putExtra("click_type", "2");

            remindIntent.setAction(NotificationScheduler.alarmAction);
            PendingIntent remindPendingIntent = PendingIntent.getBroadcast(context, 2, remindIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.remind, remindPendingIntent);

            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.desc, content);

            PackageManager pm = null;
            ApplicationInfo applicationInfo = null;
            try {
                pm = context.getApplicationContext().getPackageManager();
                String packageName = context.getPackageName();

                applicationInfo = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {

            }
            // RemoteViews can show a bitmap, so the app icon drawable is drawn onto one at its
            // intrinsic size.
            Drawable appIcon = pm.getApplicationIcon(applicationInfo);


            Bitmap icon = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);
            appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            appIcon.draw(canvas);
            remoteViews.setImageViewBitmap(R.id.icon, icon);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId());
            builder.setContentTitle(title);
            builder.setContentText(content);
            Resources resources = context.getResources();
            int backgroundId = resources.getIdentifier("noti_bg", "drawable", context.getPackageName());
            if (backgroundId == 0) {
                backgroundId = resources.getIdentifier("noti_bg", "mipmap", context.getPackageName());
            }
            if (backgroundId != 0) {
                remoteViews.setImageViewResource(R.id.notification_background, backgroundId);
            }
            int alphaIcon = resources.getIdentifier("app_alpha_icon", "drawable", context.getPackageName());
            if (alphaIcon == 0) {
                alphaIcon = resources.getIdentifier("app_alpha_icon", "mipmap", context.getPackageName());
            }
            if (DebugFlags.debugEnabled) {

            }


            // The small icon comes from a host drawable named app_alpha_icon, found as a drawable
            // or mipmap, or else from the SDK's default.
            if (alphaIcon != 0) {
                builder.setSmallIcon(alphaIcon);
            } else {

                builder.setSmallIcon(R.drawable.default_small_icon);
            }
            builder.setTicker(context.getString(R.string.notification_ticker));
            builder.setCustomContentView(remoteViews);
            long timestamp = System.currentTimeMillis();
            builder.setWhen(timestamp);

            Intent contentIntent = new Intent();
            contentIntent.putExtra("click_type", "3");
            contentIntent.setAction(NotificationScheduler.inAppAction);
            PendingIntent pendingContentIntent = PendingIntent.getBroadcast(context, 3, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingContentIntent);

            builder.setAutoCancel(true);

            Notification notification = builder.build();
            // Channels exist only from Android O. Creating a channel with an id that already
            // exists does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId(), context.getString(R.string.app_name), importance);
                notificationManager.createNotificationChannel(channel);
            }

            // The id is derived from the current second, so each post gets a new id; the earlier
            // cancelAll has already removed older posts.
            int notificationId = (int) (System.currentTimeMillis() / 1000);

            notificationManager.notify(notificationId, notification);
            // The reported show number is the stored later-show count plus one.
            RecallManager.reportEvent("recall_noti_show", "", copyOrdinal, String.valueOf(dataStore.getLaterShowTimes() +1), "");

        } else {
            if (DebugFlags.debugEnabled) {

            }
        }

    }


    /**
     * Nothing is shown before 18:00 local time or when no data is stored. On the day of the start
     * stamp, the show-again state is reset instead. In show-again mode a re-show waits 30 or 60
     * minutes and ends after 6 deferrals. Otherwise the notification is shown once per elapsed day
     * since the last show.
     */
    public final void checkShowTime(long currentTime) {

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 18) {
            if (DebugFlags.debugEnabled) {

            }
            return;
        }


        dataJson = dataStore.prefs.getString("key_notification_data","");
        if (dataJson.isEmpty()) {
            if (DebugFlags.debugEnabled) {

            }
            return;
        }

        long skipDaysFromStart = RecallManager.daysBetween(dataStore.prefs.getLong("key_start_app_time", 0), currentTime);
        // Staying in the app on a given day keeps this check at 0, because onReceive re-stamps
        // key_start_app_time when the configured activity is on top, so no notification is posted
        // that day.
        if (skipDaysFromStart <= 0) {
            dataStore.setShowAgain(false);
            dataStore.setLaterShowTimes(0);
            if (DebugFlags.debugEnabled) {

            }
            return;
        }
        final boolean showAgain = dataStore.prefs.getBoolean("key_notification_show_again", false);
        if (showAgain) {
            final int laterShowTimes = dataStore.getLaterShowTimes();
            // The count is raised by remind taps in onReceive. At exactly 6, show-again mode ends,
            // and this check shows nothing.
            if (laterShowTimes == 6) {

                if (DebugFlags.debugEnabled) {

                }
                dataStore.setShowAgain(false);
                return;
            }
            long lastLaterShowTime = dataStore.prefs.getLong("key_notification_later_time", 0);

            long diff = currentTime - lastLaterShowTime;
            // For example, with a last stamp at 19:00 and shortDelay false, a check at 19:45 has a
            // diff of 45 min, which is below 60, so nothing is shown; a check at 20:05 shows the
            // notification.
            long delay = RecallManager.config.shortDelay ? 30 * 60 * 1000L : 60 * 60 * 1000L;
            if (diff >= delay) {
                dataStore.setShowAgain(false);
                dataStore.prefs.edit().putLong("key_notification_later_time", currentTime).apply();
                showNotification();
            } else {
                if (DebugFlags.debugEnabled) {

                }
            }
        } else {

            // Both the later stamp and the daily stamp are set before showing, so the next check
            // on the same day falls to the else branch.
            long skipDaysFromLastShowNotification = RecallManager.daysBetween(dataStore.prefs.getLong("key_last_show_notification_time", 0), currentTime);
            if (skipDaysFromLastShowNotification > 0) {

                if (DebugFlags.debugEnabled) {

                }

                dataStore.setShowAgain(false);
                dataStore.setLaterShowTimes(0);
                dataStore.prefs.edit().putLong("key_notification_later_time", currentTime).apply();
                dataStore.prefs.edit().putLong("key_last_show_notification_time", currentTime).apply();
                showNotification();

            } else {
                dataStore.setShowAgain(false);
                dataStore.setLaterShowTimes(0);
                if (DebugFlags.debugEnabled) {

                }
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver made before the SDK had a context passes the broadcast to one built now,
        // which reads the current context.
        if (this.context == null) {
            new NotificationMessageReceiver().onReceive(context, intent);
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Both broadcasts arrive around an unlock. On a locked screen the broadcast is ignored, so
        // USER_PRESENT after unlocking is the one that runs the check.
        if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_USER_PRESENT)) {
            if (isScreenOn) {
                return;
            }
            KeyguardManager km = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
            boolean isLockScreen = km.inKeyguardRestrictedInputMode();

            if (isLockScreen) {
                return;
            }
            if (DebugFlags.debugEnabled) {

            }
            isScreenOn = true;
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            if (isScreenOn) isScreenOn = false;
            return;
        } else if (action.equals(NotificationScheduler.alarmAction)) {
            RecallManager.reportEvent("recall_noti_click", "", copyOrdinal, intent.getStringExtra("click_type"), "");

            if (DebugFlags.debugEnabled) {

            }
            if (notificationManager != null)
                notificationManager.cancelAll();
            if (DebugFlags.debugEnabled) {

            }
            dataStore.setShowAgain(true);
            int showTimes = dataStore.getLaterShowTimes() + 1;
            if (DebugFlags.debugEnabled) {

            }
            dataStore.setLaterShowTimes(showTimes);
            return;
        } else if (action.equals(NotificationScheduler.inAppAction)) {
            if (DebugFlags.debugEnabled) {

            }
            if (notificationManager != null)
                notificationManager.cancelAll();
            RecallManager.reportEvent("recall_noti_click", "", copyOrdinal, intent.getStringExtra("click_type"), "");
            Intent inAppIntent = new Intent();
            inAppIntent.setClassName(this.context, RecallManager.config.miniClassName);
            inAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(inAppIntent);
            return;
        } else {
            // Other actions are ignored; only the screen-on path reaches the checks below.
            return;
        }


        // With the AB test file, the device clock is used directly. Otherwise, time comes from the
        // server request in the else branch.
        if (DebugFlags.hasAbTestFile()) {
            if (DebugFlags.debugEnabled) {

            }
            dataStore.prefs.edit().putLong("key_time_for_server", System.currentTimeMillis()).apply();
            if (isAppInForeground()) {
                long startTime = System.currentTimeMillis();
                if (DebugFlags.debugEnabled) {

                }
                dataStore.prefs.edit().putLong("key_start_app_time", startTime).apply();
            }

            checkShowTime(System.currentTimeMillis());


            MiniShowManager.getInstance().refresh(System.currentTimeMillis());

        } else {
            if (DebugFlags.debugEnabled) {

            }

            String url = RecallManager.config.serverUrl;
            JsonObjectRequest timeRequest = new JsonObjectRequest(url, null, new TimeResponseListener(this), new ErrorRetryListener(this));

            NotificationScheduler scheduler = NotificationScheduler.getInstance();
            // The request queue is made once on the scheduler and reused for later requests.
            if (scheduler.requestQueue == null) {
                scheduler.requestQueue = Volley.newRequestQueue(scheduler.context);
            }
            scheduler.requestQueue.add(timeRequest);

        }


    }
}
