/*
 * Callback pair that LifecycleFragment calls from its own onPause and onResume.
 */
package c.g.a.f.lifecycle;

public interface PauseResumeListener {

    void onActivityPause();

    void onActivityResume();
}
