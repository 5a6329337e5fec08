/*
 * Holds a banner view and adds it to the container on first attachment; the screen, background,
 * detach and resume callbacks leave it alone. When the config asks for immediate refresh, the
 * constructor replaces the given view with a new one, sets its ad unit id and a
 * OnceBannerAdListener, and starts loading. releaseResources disables refresh and destroys the
 * view, and repeated calls do nothing.
 */
package c.g.a.f.mopub;

import android.content.Context;

import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.mopub.mobileads.MoPubView;

import ads.sdk.core.ad.config.AdConfig;

/**
 * <br> Summary: 非adms下的宽松的实现,直接装载view
 */

public class NotStrictNotAdmsMopubState implements NotAdmsMopubState {

    public MoPubView moPubView;
    public final CsMopubView container;
    public final Context context;
    public final MoPubAdConfig adConfig;
    public final String adUnitId;

    public NotStrictNotAdmsMopubState(MoPubView moPubView, CsMopubView mopubContainer, AdConfig adConfig) {
        this.moPubView = moPubView;
        this.container = mopubContainer;
        this.context = mopubContainer.getContext().getApplicationContext();
        // no MoPub-specific config is derived from the ad config
        this.adConfig = null;
        this.adUnitId = adConfig.adUnitId;
        if (adConfig.refreshImmediately) {
            LogUtils.d("debug_mopub", "[NotStrictNotAdmsMopubState::loadMopubAdImdiately]");
            // adConfig was just set to null, so keywords stays null and setKeywords receives null.
            String keywords = null;
            if (this.adConfig != null) {
                keywords = this.adConfig.mKeyWords;
            }
            try {
                // Assigns the constructor parameter, not the field; the field is updated only
                // after construction succeeds.
                moPubView = new MoPubView(context);
            } catch (Throwable e) {
                e.printStackTrace();
                // If the view cannot be built, the passed-in view is kept and no load is started.
                return;
            }
            this.moPubView = moPubView;

            moPubView.setAdUnitId(this.adUnitId);
            moPubView.setKeywords(keywords);
            // The listener reaches the container through this state's container field and forwards
            // only the first load or failure.
            moPubView.setBannerAdListener(new OnceBannerAdListener(NotStrictNotAdmsMopubState.this));
            try {
                // A load that throws is only printed; the view stays and is still added on first
                // attachment.
                moPubView.loadAd();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFirstAttachedToWindow() {
        // Adds whichever view is current at this point, including one set later through
        // setMopubView.
        container.addMopubView(moPubView);
    }

    @Override
    public void onScreenOff() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void setMopubView(MoPubView moPubView) {
        this.moPubView = moPubView;
    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void releaseResources() {
        if (moPubView != null) {
            moPubView.setAutorefreshEnabled(false);
            LogUtils.i("myl", "NotStrictNotAdmsMopubState mMoPubView.destroy:" + moPubView.toString());
            LogUtils.i("adsdk_mopub", "NotStrictNotAdmsMopubState mMoPubView.destroy:" + moPubView.toString());
            moPubView.destroy();
            moPubView = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onAutoRefreshChanged(boolean autoRefreshState) {
    }
}
