/*
 * Implements every MopubState callback as a no-op, so while this state is held, every event does
 * nothing.
 */
package c.g.a.f.mopub;

import com.mopub.mobileads.MoPubView;

public class EmptyMopubState implements MopubState {
    @Override
    public void onFirstAttachedToWindow() {

    }

    @Override
    public void onScreenOff() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void setMopubView(MoPubView moPubView) {
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }
}
