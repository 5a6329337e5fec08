/*
 * Callbacks a banner state receives: window attachment, screen on and off, background, activity
 * pause and resume, view replacement and teardown.
 */
package c.g.a.f.mopub;

import com.mopub.mobileads.MoPubView;

public interface MopubState {

    void onFirstAttachedToWindow();
    void onScreenOff();
    void onBackground();
    void setMopubView(MoPubView moPubView);
    void destroy();
    void onScreenOn();
    void onActivityPause();
    void onActivityResume();
    void onAttachedToWindow();
    void onDetachedFromWindow();
}
