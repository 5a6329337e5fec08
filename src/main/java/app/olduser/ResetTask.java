/*
 * Runs the helper's reset, then clears pendingTask so the helper no longer holds this task.
 */
package app.olduser;

public class ResetTask implements Runnable {

    public final OldUserUpHelper manager;

    public ResetTask(OldUserUpHelper manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.reset();
        manager.pendingTask = null;
    }
}
