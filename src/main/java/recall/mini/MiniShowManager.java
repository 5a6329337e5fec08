/*
 * Picks which mini activity message to show from the cached config array, based on how long the
 * app has been away, and launches MiniActivity. refresh reads the array and the stored 1-based
 * index, finds the stage reached by the elapsed hours, and skips it if it is below the index.
 * loadImage then shows the activity at once, or for title type 2 first downloads the image through
 * NotificationScheduler's request queue. showMiniActivity stores the next index so a stage is not
 * shown twice.
 */
package recall.mini;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.Volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import common.util.RecallManager;
import recall.config.PrefsStore;
import recall.notification.NotificationScheduler;

import com.beldafen.recallsdk.mini.MiniActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiniShowManager {

    /**
     * Taken from RecallManager.context when the singleton is built, so that context must be set
     * first.
     */
    public Context context  = RecallManager.context;

    public static MiniShowManager instance;
    public PrefsStore prefs = PrefsStore.getInstance();

    public JSONArray miniConfigs;
    public int dataIndex;
    public int msgTitle;
    public String imageUrl;
    public Bitmap image;

    public boolean loadingImage;

    public static MiniShowManager getInstance() {
        synchronized (MiniShowManager.class) {
            if (instance == null) {
                instance = new MiniShowManager();
            }
        }
        return instance;
    }

    public void refresh(long checkTime) {
        String dataStr = prefs.prefs.getString("key_mini_activity_data", "");
        if (dataStr.equals("")) {
            return;
        }

        dataIndex = prefs.getMiniDataIndex();
        try {
            miniConfigs = new JSONArray(dataStr);
            if (dataIndex > miniConfigs.length()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        long startTime = prefs.prefs.getLong("key_start_app_time", 0);
        // Whole hours since the stored app start time, truncated: 150 minutes gives 2.
        long offlineHour = (checkTime - startTime) / (60 * 60 * 1000);

        try {
            int[] offlineHours = new int[miniConfigs.length()];
            for (int i = 0; i < miniConfigs.length(); i++) {
                JSONObject object = miniConfigs.getJSONObject(i);
                // Thresholds are placed by msg_ordinal, not by array position. An ordinal outside
                // 1..length or a non-numeric value throws and ends refresh through the catch.
                offlineHours[Integer.parseInt(object.optString("msg_ordinal")) - 1] = Integer.parseInt(object.optString("offline_duration"));
            }

            int nextIndex = miniConfigs.length();
            // Walking down and overwriting leaves the lowest index whose threshold exceeds
            // offlineHour, or the length if none does. With thresholds 24, 72, 168 and 80 hours
            // away, nextIndex is 2, and the config at position 1 is used.
            for (int i = (nextIndex - 1); i >= 0; i--) {
                if (offlineHour < offlineHours[i]) {
                    nextIndex = i;
                }
            }

            // With the stored index at least 1, a result of 0 always returns here, so the lookup
            // below does not get -1 in that case.
            if (nextIndex < dataIndex) {
                return;
            }
            dataIndex = nextIndex;

            JSONObject object = miniConfigs.getJSONObject(nextIndex - 1);
            msgTitle = Integer.parseInt(object.optString("msg_title"));
            imageUrl = object.optString("publish_img");

            loadImage();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public final void showMiniActivity() {
        // The stored value is one past the stage shown, so refresh only shows a later stage next
        // time.
        prefs.prefs.edit().putInt("key_mini_data_index", dataIndex + 1).apply();

        Intent intent = new Intent(context, MiniActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // apply updates the in-memory value at once, so reading it back and subtracting 1 reports
        // dataIndex.
        RecallManager.reportEvent("recall_mini_show", "", String.valueOf(prefs.getMiniDataIndex() - 1),
                String.valueOf(msgTitle), "");
    }

    public final void loadImage() {
        // title type 2 needs its image loaded before the activity is shown
        if (msgTitle == 2) {
            if (imageUrl.equals("")) {
                return;
            }

            // Only one image request runs at a time. The flag is cleared on success and on error,
            // and an error shows nothing until a later refresh.
            if (loadingImage) {
                return;
            }

            loadingImage = true;

            ImageRequest imageRequest = new ImageRequest(imageUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            loadingImage = false;
                            image = response;
                            if (image == null) {
                                return;
                            } else {
                                showMiniActivity();
                            }
                        }
                    }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingImage = false;
                        }
                    });
            NotificationScheduler scheduler = NotificationScheduler.getInstance();
            if (scheduler.requestQueue == null) {
                scheduler.requestQueue = Volley.newRequestQueue(scheduler.context);
            }
            scheduler.requestQueue.add(imageRequest);
        } else {
            showMiniActivity();
        }
    }
}
