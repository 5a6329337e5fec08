package support.util.log;

import android.content.Context;

import app.stats.report.Protocol28Uploader;

public class Protocol28Reporter {

    /**
     * Sends the protocol 28 record for this user key on its own thread.
     */
    public static void reportLog(Context context, String key, String extra) {
        // Returns at once, and the caller never learns how the upload went.
        new Protocol28Uploader(context, key, extra).start();
    }
}
