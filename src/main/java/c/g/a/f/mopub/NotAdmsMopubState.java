package c.g.a.f.mopub;

import com.mopub.mobileads.MoPubView;

/**
 * Events a non-adms strategy handles, delegated from NormalNotAdmsMopubState.
 */
public interface NotAdmsMopubState {

    void onFirstAttachedToWindow();

    void onScreenOff();

    void onBackground();

    void setMopubView(MoPubView moPubView);

    void onScreenOn();

    void releaseResources();

    void onAutoRefreshChanged(boolean enable);

    void onDetachedFromWindow();

    void onActivityResume();
}
