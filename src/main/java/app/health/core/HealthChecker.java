package app.health.core;

import android.util.Log;

import app.health.model.CompletionCallback;
import app.health.model.ProbeResult;
import app.health.model.RequestSpec;
import app.health.model.TaskBatch;
import app.health.ping.PingCommand;
import app.health.ping.PingResult;
import app.ping.exec.CommandTask;
import app.ping.exec.ExecutorHolder;
import net.core.http.HttpMethod2;
import net.core.http.call.HttpCall;
import net.core.http.request.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One network health check: a ping of each target and one batch of HTTP probes. When every probe
 * is in, the report is logged and handed to the listener.
 */
public class HealthChecker {
    public static final String TAG = "HealthChecker";
    public final List<PingResult> pingResults = Collections.synchronizedList(new ArrayList<PingResult>());
    public List<ProbeResult> probeResults = new ArrayList<>();
    private final List<String> pingTargets;
    private final TaskBatch batch;
    private final Runnable onReport;
    private final AtomicInteger remaining = new AtomicInteger();

    public HealthChecker(List<String> pingTargets, TaskBatch batch, Runnable onReport) {
        this.pingTargets = pingTargets;
        this.batch = batch;
        this.onReport = onReport;
    }

    public void start() {
        remaining.set(pingTargets.size() + (batch.requests.isEmpty() ? 0 : 1));
        for (String target : pingTargets) {
            PingCommand.PingOptions options = new PingCommand.PingOptions();
            options.target = target;
            ExecutorHolder.threadPool.execute(new CommandTask(ExecutorHolder.instance, new PingCommand(options), new PingCallback(this)));
        }
        HttpCallback listener = new HttpCallback(this);
        for (RequestSpec spec : batch.requests) {
            ProbeResult result = new ProbeResult();
            result.address = spec.url;
            result.timeout = spec.timeout;
            batch.results.add(result);
            batch.pending.incrementAndGet();
        }
        for (int i = 0; i < batch.requests.size(); i++) {
            RequestSpec spec = batch.requests.get(i);
            HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
            builder.setHost(spec.url);
            builder.method = spec.method;
            if (spec.method == HttpMethod2.POST) {
                builder.body = new String(new char[spec.bodyLength]).replace('\0', 'a');
            }
            TaskBatch.client.enqueue(new HttpCall(builder.build(),
                    new CompletionCallback(batch, System.currentTimeMillis(), batch.results.get(i), listener)));
        }
    }

    public static void onTaskFinished(HealthChecker owner) {
        if (owner.remaining.decrementAndGet() == 0) {
            Log.i(TAG, "ping results " + owner.pingResults.size() + ", http results " + owner.probeResults.size());
            owner.onReport.run();
        }
    }
}
