package ads.sdk.core.ad.util.state;

import android.content.Context;
import android.os.PowerManager;

import ads.sdk.core.ad.settings.AdSdkConfigHolder;

/**
 * Banner state: whether a banner may show and refresh now, and who drives its refresh.
 */
public class AdStateUtils {

    /**
     * A banner may show while the screen is on and interactive.
     */
    public static boolean isAdShowable(Context context) {
        // isInteractive is false while the screen is off. It needs API level 20.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    public static boolean shouldPauseRefresh(int position, Context context) {
        // The position is not read, so every banner pauses exactly when none can show.
        return !isAdShowable(context);
    }

    /**
     * True when the banner leaves its refresh to MoPub.
     */
    public static boolean isNormalAdms(int position, Context context) {
        return AdSdkConfigHolder.getInstance(context).normalAdms.contains(position);
    }
}
