/*
 * Handles the server time reply: stores the time and passes it to the notification and mini
 * activity checks.
 */
package recall.notification;

import com.android.volley.Response;
import recall.mini.MiniShowManager;

import com.beldafen.recallsdk.notification.NotificationMessageReceiver;

import org.json.JSONObject;

public class TimeResponseListener implements Response.Listener<JSONObject> {
    public final NotificationMessageReceiver receiver;
    public TimeResponseListener(NotificationMessageReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onResponse(JSONObject response) {
        long currentTime = response.optLong("currentTime");
        receiver.dataStore.prefs.edit().putLong("key_time_for_server", currentTime).apply();

        if (receiver.isAppInForeground()) {
            // While the app is in the foreground, the server time also becomes the app start time
            // that MiniShowManager measures offline hours from.
            receiver.dataStore.prefs.edit().putLong("key_start_app_time", currentTime).apply();
        }

        receiver.checkShowTime(currentTime);

        MiniShowManager.getInstance().refresh(currentTime);
    }
}
