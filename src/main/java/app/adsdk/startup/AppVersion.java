package app.adsdk.startup;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells an upgrade apart from a first install by the version code kept at the end of the start.
 */
public class AppVersion {
    /**
     * True when a version code is stored and it is not the running one; false on a first install.
     */
    public static boolean hasVersionChanged(Context context) {
        // A stored 0 means nothing was recorded, so a first install never counts as a change. An
        // unknown package name also gives false.
        int stored = PrefsStore.getInt("key_version_code", 0);
        try {
            return stored != 0 && stored != context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
