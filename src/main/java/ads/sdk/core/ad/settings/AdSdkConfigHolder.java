package ads.sdk.core.ad.settings;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Banner settings of the ad SDK: which positions show their banner only while the screen allows
 * it, and which leave refresh to MoPub. Both sets start empty.
 */
public class AdSdkConfigHolder {

    private static AdSdkConfigHolder sInstance;

    public final ScreenConfig screenConfig = new ScreenConfig();

    /**
     * Positions (or ad types) whose banner refresh is left to MoPub's own timer.
     */
    public final Set<Integer> normalAdms = new HashSet<>();

    /**
     * The context is neither kept nor read. The first call creates the one instance.
     */
    public static synchronized AdSdkConfigHolder getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdSdkConfigHolder();
        }
        return sInstance;
    }

    public static class ScreenConfig {

        /**
         * Positions whose banner follows the screen strictly.
         */
        public final Set<Integer> strictPositions = new HashSet<>();

        /**
         * Only set membership counts. The context is not read, and a position not in the set gives
         * false.
         */
        public boolean checkScreen(Context context, int position) {
            return strictPositions.contains(position);
        }
    }
}
