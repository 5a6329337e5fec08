/*
 * Drives refresh through an AutoFresh helper that is built on first attachment, with the view's
 * own refresh switched off. Screen off and detach disable the helper. Screen on tears this state
 * down and installs a replacement in the container, built from a copy of the config marked for
 * immediate refresh. The replacement comes from TeldeVexUtils.createDiluteFresh. When that returns
 * null, a normal adms or non-adms state is chosen by AdStateUtils.isNormalAdms instead.
 */
package c.g.a.f.mopub;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.mopub.mobileads.MoPubView;

import teldevex.stats.TeldeVexUtils;
import ads.sdk.core.ad.refresh.auto.AutoFresh;
import ads.sdk.core.ad.refresh.auto.NoOpAutoRefresh;
import mopub.dilute.MopubIdHelper;
import ads.sdk.core.ad.config.AdConfig;
import ads.sdk.core.ad.util.state.AdStateUtils;

public class DiluteAutoFreshState extends AbstractMopubState {
    public AutoFresh autoFresh;
    public final Context callerContext;
    public final int adType;
    public final AdConfig adConfig;

    public DiluteAutoFreshState(Context context, int adType, CsMopubView mopubContainer, MoPubView moPubView, AdConfig adConfig) {
        super(mopubContainer, moPubView);
        this.callerContext = context;
        this.adType = adType;
        this.adConfig = adConfig;
    }

    @Override
    public void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        autoFresh = TeldeVexUtils.buildAutoFresh(callerContext, adConfig, CsMopubView.AutoFreshType.NORMAL_DILUTE_AUTOFRESH, container);
        // The view's refresh is turned off whatever the base class decided, so afterwards this
        // class toggles only the helper's switch.
        setAutoRefreshEnabled(false);
    }

    @Override
    public void onAttached() {
    }

    @Override
    public void onScreenOff() {
        // autoFresh is set in onFirstAttachedToWindow, so this expects that call to have happened
        // first. After releaseResources it is the no-op helper.
        autoFresh.setAutoRefreshEnable(false);
        LogUtils.i("myl", DiluteAutoFreshState.class.getSimpleName(), autoFresh.toString(), "doSthOnScreenOff", "setAutoRefreshEnable(false)");
        LogUtils.i("adsdk_mopub", DiluteAutoFreshState.class.getSimpleName(), autoFresh.toString(), "doSthOnScreenOff", "setAutoRefreshEnable(false)");
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onScreenOn() {
        // Stops the current helper before a new state takes over the container.
        releaseResources();
        // rebuild the state with a copy of the config that refreshes immediately
        AdConfig clone = new AdConfig(adConfig.adUnitId, adConfig.timeout / 1000L, adConfig.interval / 1000L, adType, adConfig.sourceTag, adConfig.extraParams);
        clone.refreshImmediately = true;
        MopubIdHelper.getInstance(callerContext).reverseID();
        if (moPubView != null) {
            moPubView.destroy();
            container.removeAllViews();
        }
        MopubState mopubState = TeldeVexUtils.createDiluteFresh(adType, callerContext, container, moPubView, clone);
        // When the factory yields no state, only the non-adms branch receives the config copy with
        // refreshImmediately set. The adms state takes just the container and view.
        if (mopubState == null) {
            if (AdStateUtils.isNormalAdms(adType, callerContext)) {
                mopubState = new NormalAdmsMopubState(container, moPubView);
            } else {
                mopubState = new NormalNotAdmsMopubState(container, moPubView, clone);
            }
        }
        container.setMopubState(mopubState);
    }

    @Override
    public void releaseResources() {
        if (autoFresh != null) {
            autoFresh.destroy();
            LogUtils.i("myl", DiluteAutoFreshState.class.getSimpleName(), autoFresh.toString(), "destroy");
            LogUtils.i("adsdk_mopub", DiluteAutoFreshState.class.getSimpleName(), autoFresh.toString(), "destroy");
            // Swapping in a no-op helper keeps later onScreenOff and onDetached calls from acting
            // on the destroyed helper without needing a null check.
            autoFresh = new NoOpAutoRefresh();
        }
    }

    @Override
    public void onDetached() {
        autoFresh.setAutoRefreshEnable(false);
        LogUtils.i("myl", DiluteAutoFreshState.class.getSimpleName(), autoFresh.toString(), "onDetachedFromWindow", "setAutoRefreshEnable(false)");
        LogUtils.i("adsdk_mopub", DiluteAutoFreshState.class.getSimpleName(), autoFresh.toString(), "onDetachedFromWindow", "setAutoRefreshEnable(false)");
    }

    @Override
    public void bindMopubView(MoPubView moPubView) {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }
}
