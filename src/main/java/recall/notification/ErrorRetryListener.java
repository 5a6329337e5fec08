/*
 * On a failed request, counts the failure in PrefsStore and, below the limit, rebroadcasts the
 * alarm action to the receiver so it tries again.
 */
package recall.notification;

import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.beldafen.recallsdk.notification.NotificationMessageReceiver;

public class ErrorRetryListener implements Response.ErrorListener {
    public final NotificationMessageReceiver receiver;

    public ErrorRetryListener(NotificationMessageReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        int laterShowTimes = receiver.dataStore.getLaterShowTimes();
        laterShowTimes++;
        receiver.dataStore.setLaterShowTimes(laterShowTimes);

        // The count is raised before the check, so counts 1 to 5 trigger a retry and the sixth
        // failure stops.
        if (laterShowTimes >= 6) {
            return;
        }

        Intent intent = new Intent(receiver.context, NotificationMessageReceiver.class);
        intent.setAction(NotificationScheduler.alarmAction);
        receiver.context.sendBroadcast(intent);
    }
}
