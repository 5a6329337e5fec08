/*
 * Non-adms state that controls the view's own auto-refresh and gates showing on
 * AdStateUtils.isAdShowable. If the ad is not showable at first attachment, refresh is disabled
 * and the container is made visible on the next screen on; otherwise the view and container are
 * shown at once. Screen off, background and detach disable refresh, while screen on and activity
 * resume enable it. Re-attachment enables it only when the call reports a re-attach while the ad
 * is showable.
 */
package c.g.a.f.mopub;

import android.view.View;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.mopub.mobileads.MoPubView;

import ads.sdk.core.ad.util.state.AdStateUtils;

/**
 * <br> Summary:
 * 非admsmopubsdk
 */

public class StrictNotAdmsMopubState implements NotAdmsMopubState {

    public MoPubView moPubView;
    public final CsMopubView container;

    /**
     * Set when first attachment found the ad not showable; cleared by the next onScreenOn.
     */
    public boolean pendingShow;

    public StrictNotAdmsMopubState(MoPubView moPubView, CsMopubView mopubContainer) {
        this.moPubView = moPubView;
        this.container = mopubContainer;
        // The view passed in must be non-null, since toString is called on it here.
        LogUtils.i("debug_mopub", "StrictNotAdmsMopubState:" + moPubView.toString());
    }

    @Override
    public void onFirstAttachedToWindow() {

        LogUtils.i("adsdk_mopub", StrictNotAdmsMopubState.class.getName() + ":onFirstAttachedToWindow");
        // Unlike AbstractMopubState, which pauses by position, this checks showability through the
        // view's context.
        if (!AdStateUtils.isAdShowable(moPubView.getContext())) {
            // the container is shown again in onScreenOn
            setAutoRefreshEnabled(false);
            pendingShow = true;
        } else {
            moPubView.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScreenOff() {
        setAutoRefreshEnabled(false);
    }

    @Override
    public void onBackground() {
        setAutoRefreshEnabled(false);
    }

    @Override
    public void setMopubView(MoPubView moPubView) {
        this.moPubView = moPubView;
        LogUtils.i("debug_mopub", "StrictNotAdmsMopubState:" + moPubView.toString());
    }

    @Override
    public void onScreenOn() {
        if (pendingShow) {
            container.setVisibility(View.VISIBLE);
            pendingShow = false;
        }
        // Runs on every screen on, whether or not a show was pending.
        setAutoRefreshEnabled(true);
    }

    @Override
    public void releaseResources() {
        if (moPubView != null) {
            moPubView.setAutorefreshEnabled(false);
            LogUtils.i("myl", "StrictNotAdmsMopubState mMoPubView.destroy:" + moPubView.toString());
            LogUtils.i("adsdk_mopub", "StrictNotAdmsMopubState mMoPubView.destroy:" + moPubView.toString());
            moPubView.destroy();
            moPubView = null;
        }
    }

    @Override
    public void onAutoRefreshChanged(boolean autoRefreshState) {
        // Only ever enables refresh: false, or an ad that is not showable, leaves refresh as it
        // was. It needs a non-null view, so it expects releaseResources not to have run.
        if (AdStateUtils.isAdShowable(moPubView.getContext())) {
            if (autoRefreshState) {
                setAutoRefreshEnabled(true);
            }
        }
    }

    public void setAutoRefreshEnabled(boolean enable) {
        // After releaseResources clears the view, calls do nothing.
        if (moPubView != null) {
            LogUtils.i("myl", "AbstractMopubState mMoPubView.destroy stack:" + LogUtils.getCurrentStackTraceString());
            moPubView.setAutorefreshEnabled(enable);
            LogUtils.i("myl", "StrictNotAdmsMopubState setMopubViewFreshEnable:" + enable + ",mMoPubView:" + moPubView.toString());
            LogUtils.i("adsdk_mopub", "StrictNotAdmsMopubState setMopubViewFreshEnable:" + enable + ",mMoPubView:" + moPubView.toString());
        }
    }

    @Override
    public void onActivityResume() {
        setAutoRefreshEnabled(true);
        LogUtils.i("adsdk_mopub", StrictNotAdmsMopubState.class.getName() + ":onActivityResume");
    }

    @Override
    public void onDetachedFromWindow() {
        setAutoRefreshEnabled(false);
    }
}
