/*
 * Base for banner states. It holds the container, the container's position and context, and the
 * current MoPubView, and turns the container's callbacks into hooks for subclasses. On first
 * attachment it either shows the view and container or, when refresh should pause for this
 * position, disables refresh and defers showing until onScreenOn. Attach and detach call the
 * subclass hook before updating detached, so the hook reads the previous value. destroy disables
 * refresh, drops the view reference and then calls releaseResources.
 */
package c.g.a.f.mopub;

import android.content.Context;
import android.view.View;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.mopub.mobileads.MoPubView;

import ads.sdk.core.ad.util.state.AdStateUtils;

public abstract class AbstractMopubState implements MopubState {

    public final CsMopubView container;
    public boolean wasHidden;
    public final int position;
    public MoPubView moPubView;
    public final Context context;

    public AbstractMopubState(CsMopubView mopubContainer, MoPubView moPubView) {
        this.container = mopubContainer;
        this.moPubView = moPubView;
        context = mopubContainer.getContext();
        // The position is read once here and used for every later pause check.
        position = this.container.getPosition();
    }

    @Override
    public void onFirstAttachedToWindow() {
        if (AdStateUtils.shouldPauseRefresh(position, context)) {
            // the container is shown again in onScreenOn
            setAutoRefreshEnabled(false);
            wasHidden = true;
        } else {
            moPubView.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScreenOn() {
        if (wasHidden) {
            container.setVisibility(View.VISIBLE);
            wasHidden = false;
        }
    }

    @Override
    public void setMopubView(MoPubView moPubView) {
        this.moPubView = moPubView;
        // The view passed in must be non-null, since toString is called on it. It is stored before
        // bindMopubView runs, so subclasses can pass it on.
        LogUtils.i("debug_mopub", "AbstractMopubState setMopubView:" + moPubView.toString());
        bindMopubView(moPubView);
    }

    public void setAutoRefreshEnabled(boolean enable) {
        // Does nothing once destroy has cleared the view.
        if (moPubView != null) {
            String stack = LogUtils.getCurrentStackTraceString();
            moPubView.setAutorefreshEnabled(enable);
            LogUtils.i("myl", "AbstractMopubState setMopubViewFreshEnable stack:" + stack);
            LogUtils.i("myl", "AbstractMopubState setMopubViewFreshEnable:" + enable);
            LogUtils.i("adsdk_mopub", "AbstractMopubState setMopubViewFreshEnable:" + enable);
        }
    }

    @Override
    public void destroy() {
        if (moPubView != null) {
            String stack = LogUtils.getCurrentStackTraceString();
            LogUtils.i("myl", "AbstractMopubState mMoPubView.destroy stack:" + stack);
            LogUtils.i("myl", "AbstractMopubState mMoPubView.destroy:" + moPubView.toString());
            LogUtils.i("adsdk_mopub", "AbstractMopubState mMoPubView.destroy:" + moPubView.toString());
            // Called before the field is cleared, because setAutoRefreshEnabled skips a null view.
            setAutoRefreshEnabled(false);
            moPubView = null;
        }
        // Runs even when the view was already null, so subclass resources are released on every
        // destroy call.
        releaseResources();
    }

    @Override
    public void onAttachedToWindow() {
        // The hook runs before detached is reset, so it still sees whether the view had been
        // detached.
        onAttached();
        detached = false;
    }

    @Override
    public void onDetachedFromWindow() {
        onDetached();
        detached = true;
    }

    /**
     * False until the first detach, then true from a detach until the next attach.
     */
    public boolean detached;

    public abstract void releaseResources();

    public abstract void onAttached();

    public abstract void onDetached();

    public abstract void bindMopubView(MoPubView moPubView);
}
