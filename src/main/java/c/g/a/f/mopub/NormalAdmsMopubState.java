/*
 * Adms state that controls only the view's own auto-refresh. Screen off, background, detach and
 * activity pause each disable it; screen on and activity resume enable it. Re-attachment enables
 * it only if the view had been detached and the ad is showable. The state holds no extra resources
 * to release.
 */
package c.g.a.f.mopub;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.mopub.mobileads.MoPubView;

import ads.sdk.core.ad.util.state.AdStateUtils;

public class NormalAdmsMopubState extends AbstractMopubState {
    public NormalAdmsMopubState(CsMopubView mopubContainer, MoPubView moPubView) {
        super(mopubContainer, moPubView);
        LogUtils.i("debug_mopub", "NormalAdmsMopubState create");
    }

    @Override
    public void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        LogUtils.i("debug_mopub", "NormalAdmsMopubState onFirstAttachedToWindow");
    }

    @Override
    public void onAttached() {
        LogUtils.i("debug_mopub", "NormalAdmsMopubState onAttachedToWindow");
        // detached still holds its pre-attach value, because the base class updates it after
        // onAttached. An attach not preceded by a detach therefore leaves refresh unchanged.
        if (AdStateUtils.isAdShowable(context) && detached) {
            setAutoRefreshEnabled(true);
    }

    }

    @Override
    public void onScreenOff() {
        setAutoRefreshEnabled(false);
        LogUtils.i("debug_mopub", "NormalAdmsMopubState doSthOnScreenOff");
    }

    @Override
    public void onBackground() {
        setAutoRefreshEnabled(false);
    }

    @Override
    public void onScreenOn() {
        // Shows the container if first attachment hid it, then enables refresh on every screen on.
        super.onScreenOn();
        setAutoRefreshEnabled(true);
        LogUtils.i("debug_mopub", "NormalAdmsMopubState doSthOnScreenOn");
    }

    @Override
    public void bindMopubView(MoPubView moPubView) {
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onDetached() {
        LogUtils.i("debug_mopub", "NormalAdmsMopubState onDetachedFromWindow");
        setAutoRefreshEnabled(false);
    }

    @Override
    public void onActivityPause() {
        LogUtils.i("debug_mopub", "NormalAdmsMopubState onActivityPause");
        setAutoRefreshEnabled(false);
    }

    @Override
    public void onActivityResume() {
        setAutoRefreshEnabled(true);
        LogUtils.i("debug_mopub", "NormalAdmsMopubState onActivityResume");
    }
}
