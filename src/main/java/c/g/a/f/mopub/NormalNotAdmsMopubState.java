/*
 * Picks a strict or lenient inner state once, at construction, using AdSdkConfigHolder's
 * screenConfig.checkScreen for the container's position, and forwards every callback to it. The
 * base class still records attach and detach and handles destroy. Refresh, visibility and the
 * view's lifetime are left to the inner state.
 */
package c.g.a.f.mopub;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.mopub.mobileads.MoPubView;

import ads.sdk.core.ad.config.AdConfig;
import ads.sdk.core.ad.settings.AdSdkConfigHolder;

/**
 * <br> Summary: 包含策略选择的非adms类
 */

public class NormalNotAdmsMopubState extends AbstractMopubState {

    public final NotAdmsMopubState notAdmsState;

    public NormalNotAdmsMopubState(CsMopubView mopubContainer, MoPubView moPubView, AdConfig adConfig) {
        super(mopubContainer, moPubView);
        // True selects StrictNotAdmsMopubState, which gates refresh and visibility on
        // AdStateUtils.isAdShowable. False selects NotStrictNotAdmsMopubState, which only adds the
        // view and may load it immediately.
        if (AdSdkConfigHolder.getInstance(context).screenConfig.checkScreen(context, position)) {
            notAdmsState = new StrictNotAdmsMopubState(moPubView, mopubContainer);
        } else {
            notAdmsState = new NotStrictNotAdmsMopubState(moPubView, mopubContainer, adConfig);
        }
        LogUtils.d("debug_mopub", "[NormalNotAdmsMopubStateControler::mMopubState:]" + notAdmsState.toString());
    }

    @Override
    public void onFirstAttachedToWindow() {
        LogUtils.d("debug_mopub", "[NormalNotAdmsMopubStateControler::onFirstAttachedToWindow:]");
        notAdmsState.onFirstAttachedToWindow();
    }

    @Override
    public void onScreenOff() {
        notAdmsState.onScreenOff();
    }

    @Override
    public void onBackground() {
        notAdmsState.onBackground();
    }

    @Override
    public void bindMopubView(MoPubView moPubView) {
        notAdmsState.setMopubView(moPubView);
    }

    @Override
    public void onScreenOn() {
        notAdmsState.onScreenOn();
    }

    @Override
    public void releaseResources() {
        // Reached from the base destroy after the outer view reference is cleared. The inner state
        // keeps its own reference and destroys that view.
        notAdmsState.releaseResources();
    }

    @Override
    public void onAttached() {
        // detached is still the pre-attach value here, so the inner state is told true only when
        // re-attaching after a detach.
        notAdmsState.onAutoRefreshChanged(detached);
    }

    @Override
    public void onDetached() {
        notAdmsState.onDetachedFromWindow();
    }

    @Override
    public void onActivityPause() {
        LogUtils.d("debug_mopub", "[NormalNotAdmsMopubStateControler::onActivityPause]");
        // NotAdmsMopubState has no pause callback, so pause is mapped to onBackground.
        notAdmsState.onBackground();
    }

    @Override
    public void onActivityResume() {
        notAdmsState.onActivityResume();
    }
}
