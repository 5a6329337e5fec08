package app.health.core;

import app.health.model.HttpResultListener;
import app.health.model.ProbeResult;

import java.util.List;

/**
 * Keeps a finished batch's results on its checker and reports the probe done.
 */
public class HttpCallback implements HttpResultListener {
    public final HealthChecker owner;

    public HttpCallback(HealthChecker owner) {
        this.owner = owner;
    }

    public void onResults(List<ProbeResult> results) {
        // The list is stored before the count drops, so the report includes it.
        owner.probeResults = results;
        // The whole batch counts as one finished task.
        HealthChecker.onTaskFinished(owner);
    }
}
