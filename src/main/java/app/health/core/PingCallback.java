package app.health.core;

import app.health.ping.PingResult;
import app.ping.exec.ResultListener;

/**
 * Carries the checker that a ping task reports to.
 */
public class PingCallback implements ResultListener<PingResult> {
    /**
     * Final, so a task always reports to the checker that started it.
     */
    public final HealthChecker owner;

    public PingCallback(HealthChecker owner) {
        this.owner = owner;
    }
}
