/*
 * Reloads a container's MoPub banner on the main looper at a fixed interval while enabled.
 * setAutoRefreshEnable starts or stops the single pending task, and destroy turns it off for good
 * by making every later enable false.
 */
package ads.sdk.core.ad.refresh.auto;

import android.os.Handler;
import android.os.Looper;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.mopub.mobileads.MoPubView;

/**
 * Refresh timer of a banner: while enabled, loads the container's banner again every interval (ms)
 * on the main thread. Without an interval it never fires.
 */
public class AutoFresh {

    public final CsMopubView container;
    public final long interval;
    public boolean enabled;
    public boolean destroyed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each run loads the current view, if there is one, and then posts itself again, so one posted
     * run keeps the chain going until removeCallbacks cancels it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MoPubView moPubView = container.moPubView;
            if (moPubView != null) {
                LogUtils.i("adsdk_mopub", "AutoFresh loadAd:", moPubView.toString());
                moPubView.loadAd();
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoFresh(CsMopubView container, long interval) {
        this.container = container;
        this.interval = interval;
    }

    public void setAutoRefreshEnable(boolean enable) {
        // Removing first keeps at most one task pending, so enabling twice does not double the
        // rate; an interval of 0 or less posts nothing.
        handler.removeCallbacks(refreshTask);
        enabled = enable && !destroyed;
        if (enabled && interval > 0) {
            handler.postDelayed(refreshTask, interval);
        }
    }

    public void destroy() {
        destroyed = true;
        setAutoRefreshEnable(false);
    }
}
