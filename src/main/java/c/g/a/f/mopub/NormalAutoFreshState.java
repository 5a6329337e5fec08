/*
 * The helper is created in the constructor when the config asks for immediate refresh, otherwise
 * on first attachment, and every setAutoRefresh call assumes it exists. Screen and activity events
 * toggle the helper, then pass the same event to fallbackState, a NormalNotAdmsMopubState sharing
 * this container, view and config. Activity pause goes through onBackground, which disables the
 * helper only when AdStateUtils.isNormalAdms holds for the position. releaseResources destroys the
 * helper, swaps in a no-op one and destroys the fallback state.
 */
package c.g.a.f.mopub;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.mopub.mobileads.MoPubView;

import teldevex.stats.TeldeVexUtils;
import ads.sdk.core.ad.refresh.auto.AutoFresh;
import ads.sdk.core.ad.refresh.auto.NoOpAutoRefresh;
import ads.sdk.core.ad.config.AdConfig;
import ads.sdk.core.ad.util.state.AdStateUtils;

/**
 * Drives an auto-refresh helper and forwards every event to a non-adms state as well.
 */
public class NormalAutoFreshState extends AbstractMopubState {

    public final AdConfig adConfig;
    public AutoFresh autoFresh;

    public final MopubState fallbackState;

    public NormalAutoFreshState(CsMopubView mopubContainer, MoPubView moPubView, AdConfig adConfig) {
        super(mopubContainer, moPubView);
        this.adConfig = adConfig;
        // Constructing the fallback also picks its strict or lenient inner state. In the lenient
        // case with immediate refresh, that inner state creates a new view and starts a load.
        fallbackState = new NormalNotAdmsMopubState(mopubContainer, moPubView, adConfig);
        // With immediate refresh the helper is built early; onFirstAttachedToWindow then keeps
        // it.
        if (adConfig.refreshImmediately) {
            LogUtils.i("debug_mopub", "NormalAutoFreshState pw.isRefreshImdiately() buildAutoFresh");
            autoFresh = TeldeVexUtils.buildAutoFresh(context, this.adConfig, CsMopubView.AutoFreshType.NORMOL_AUTOFRESH, container);
        }
    }

    @Override
    public void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        // Keeps a helper already built in the constructor, so immediate refresh never creates a
        // second one.
        if (autoFresh == null) {
            autoFresh = TeldeVexUtils.buildAutoFresh(context, this.adConfig, CsMopubView.AutoFreshType.NORMOL_AUTOFRESH, container);
        }
        // This is the same check the base class just used to hide the view. Here it also pauses
        // the helper, so both stay off until screen on.
        if (AdStateUtils.shouldPauseRefresh(position, context)) {
            setAutoRefresh(false);
        }
    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onScreenOff() {
        setAutoRefresh(false);
        fallbackState.onScreenOff();

    }

    @Override
    public void onBackground() {
        if (AdStateUtils.isNormalAdms(position, context)) {
            setAutoRefresh(false);
        }
        fallbackState.onBackground();
    }

    @Override
    public void onScreenOn() {
        super.onScreenOn();
        setAutoRefresh(true);
        fallbackState.onScreenOn();
    }

    @Override
    public void releaseResources() {
        if (autoFresh != null) {
            autoFresh.destroy();
            autoFresh = new NoOpAutoRefresh();
            LogUtils.i("myl", "NormalAutoFreshState MoPubAutoRefresh destroy");
            LogUtils.i("adsdk_mopub", "NormalAutoFreshState MoPubAutoRefresh destroy");
        }
        if (fallbackState != null) {
            // The fallback's destroy disables refresh on its view and clears its reference, then
            // its inner state destroys the view.
            fallbackState.destroy();
        }
    }

    @Override
    public void onDetached() {
        setAutoRefresh(false);
        fallbackState.onDetachedFromWindow();
    }

    @Override
    public void bindMopubView(MoPubView moPubView) {
        // Reached through setMopubView after this state stored the view. The fallback stores it
        // too and passes it on to its inner state.
        fallbackState.setMopubView(moPubView);

        LogUtils.i("debug_mopub", "NormalAutoFreshState setMopubViewAbstract");
    }

    public void setAutoRefresh(boolean isRefresh) {
        // Requires autoFresh to be set, by the constructor under immediate refresh or otherwise by
        // onFirstAttachedToWindow.
        autoFresh.setAutoRefreshEnable(isRefresh);
        LogUtils.i("myl", "NormalAutoFreshState MoPubAutoRefresh:" + isRefresh);
        LogUtils.i("adsdk_mopub", "NormalAutoFreshState setMoPubAutoRefresh:" + isRefresh);
        LogUtils.i("myl", "NormalAutoFreshState MoPubAutoRefresh:" + LogUtils.getCurrentStackTraceString());
    }

    @Override
    public void onActivityPause() {
        LogUtils.i("debug_mopub", "NormalAutoFreshState MoPubAutoRefresh onActivityPause");
        // Pause reuses the background path, including its isNormalAdms check and the forwarding to
        // the fallback.
        onBackground();
    }

    @Override
    public void onActivityResume() {
        setAutoRefresh(true);
        fallbackState.onActivityResume();
    }
}
