/*
 * Turns view, screen and lifecycle callbacks into calls on a swappable MopubState, so the state
 * alone decides how the banner refreshes. The screen receiver is registered on every attach and
 * unregistered on every detach, which keeps each registration paired. The first attach also adds
 * the LifecycleFragment and gives the state onFirstAttachedToWindow before onAttachedToWindow.
 * addMopubView replaces the shown banner, and onBannerLoaded hands loaded banners to the state,
 * while the other banner callbacks only log.
 */
package com.cs.bd.mopub.mopubstate;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cs.bd.commerce.util.LogUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import c.g.a.f.lifecycle.LifecycleFragment;
import c.g.a.f.lifecycle.PauseResumeListener;
import c.g.a.f.mopub.EmptyMopubState;
import c.g.a.f.mopub.MopubState;

/**
 * Container of a MoPub banner. It starts hidden, holding its banner, and forwards its events to
 * the current refresh strategy: first attach, attach, detach, screen on/off, the window going to
 * the background, the activity's pause/resume (through a LifecycleFragment) and destroy.
 */
public class CsMopubView extends FrameLayout implements PauseResumeListener {

    /**
     * Kinds of refresh timer.
     */
    public enum AutoFreshType {
        NORMOL_AUTOFRESH, NORMAL_DILUTE_AUTOFRESH
    }

    /**
     * Suffixed with the position, so containers with different positions in one activity add
     * separately tagged fragments.
     */
    private static final String FRAGMENT_TAG = "cs_mopub_lifecycle";

    public final int position;
    public MoPubView moPubView;
    /**
     * Starts as EmptyMopubState, so callbacks that arrive before setMopubState still have a state
     * to reach.
     */
    public MopubState mopubState = new EmptyMopubState();
    /**
     * Set at the first attach and never cleared, so the first-attach steps run once per container.
     */
    public boolean attachedOnce;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                mopubState.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                mopubState.onScreenOff();
            }
        }
    };

    public CsMopubView(Context context, int position, MoPubView moPubView) {
        super(context);
        this.position = position;
        this.moPubView = moPubView;
        addView(moPubView);
        setVisibility(View.GONE);
    }

    public int getPosition() {
        return position;
    }

    /**
     * A state set while the container is attached starts at once, as on a first attach.
     */
    public void setMopubState(MopubState mopubState) {
        // The state must not be null, because its class name is logged first.
        LogUtils.i("adsdk_mopub", "CsMopubView setMopubState:", mopubState.getClass().getSimpleName());
        this.mopubState = mopubState;
        // Before the first attach nothing starts here; onAttachedToWindow later calls
        // onFirstAttachedToWindow on whichever state is current then.
        if (attachedOnce && isAttachedToWindow()) {
            mopubState.onFirstAttachedToWindow();
        }
    }

    /**
     * Makes the banner the container's only, shown child.
     */
    public void addMopubView(MoPubView moPubView) {
        // Clearing first keeps at most one child, including the banner added by the constructor.
        removeAllViews();
        // A null banner just empties the container and leaves its visibility as it was.
        if (moPubView != null) {
            // A View can have only one parent, and addView throws IllegalStateException for a view
            // that still has one.
            if (moPubView.getParent() != null) {
                ((ViewGroup) moPubView.getParent()).removeView(moPubView);
            }
            addView(moPubView);
            setVisibility(View.VISIBLE);
        }
        this.moPubView = moPubView;
    }

    public void onBannerLoaded(MoPubView banner) {
        LogUtils.i("adsdk_mopub", "CsMopubView onBannerLoaded:", banner.toString());
        // The state, not the container, decides what to do with the loaded banner.
        mopubState.setMopubView(banner);
    }

    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        LogUtils.i("adsdk_mopub", "CsMopubView onBannerFailed:", String.valueOf(errorCode));
    }

    public void onBannerClicked(MoPubView banner) {
        LogUtils.i("adsdk_mopub", "CsMopubView onBannerClicked");
    }

    public void onBannerExpanded(MoPubView banner) {
        LogUtils.i("adsdk_mopub", "CsMopubView onBannerExpanded");
    }

    public void onBannerCollapsed(MoPubView banner) {
        LogUtils.i("adsdk_mopub", "CsMopubView onBannerCollapsed");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getContext().registerReceiver(screenReceiver, filter);
        if (!attachedOnce) {
            attachedOnce = true;
            addLifecycleFragment();
            // The first-attach call runs before the per-attach call, even on the first attach.
            mopubState.onFirstAttachedToWindow();
        }
        mopubState.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(screenReceiver);
        mopubState.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only leaving visibility triggers a call; becoming visible again tells the state nothing
        // here.
        if (visibility != View.VISIBLE) {
            mopubState.onBackground();
        }
    }

    @Override
    public void onActivityPause() {
        mopubState.onActivityPause();
    }

    @Override
    public void onActivityResume() {
        mopubState.onActivityResume();
    }

    /**
     * The container never calls this itself; its owner must call it when done with the banner.
     */
    public void destroy() {
        mopubState.destroy();
    }

    /**
     * The activity's pause and resume reach the state through a fragment added to the activity;
     * it listens from after its own start, so only the activity's later pauses and resumes count.
     */
    private void addLifecycleFragment() {
        // A non-Activity context gets no fragment, so the state then receives no onActivityPause
        // or onActivityResume.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        FragmentManager fragmentManager = ((Activity) getContext()).getFragmentManager();
        LifecycleFragment fragment = new LifecycleFragment();
        // commitNowAllowingStateLoss adds the fragment synchronously, even after the activity has
        // saved its state, so the fragment exists before its listener is set.
        fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG + position).commitNowAllowingStateLoss();
        fragment.listener = this;
    }
}
