/*
 * Forwards this fragment's pause and resume callbacks to an optional PauseResumeListener. The
 * listener is dropped in onDestroy, so no callback reaches it after that.
 */
package c.g.a.f.lifecycle;

import android.app.Fragment;

public class LifecycleFragment extends Fragment {

    /**
     * Set from outside; while null, pause and resume are ignored.
     */
    public PauseResumeListener listener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            listener.onActivityPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onActivityResume();
        }
    }
}
