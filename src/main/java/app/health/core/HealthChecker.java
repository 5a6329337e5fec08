package app.health.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.health.model.CompletionCallback;
import app.health.model.ProbeResult;
import app.health.model.RequestSpec;
import app.health.model.TaskBatch;
import app.health.ping.PingCommand;
import app.health.ping.PingResult;
import app.health.timing.WebCallbackBridge;
import app.ping.exec.CommandTask;
import app.ping.exec.ExecutorHolder;
import com.base.health.plugin.timing.MyWebView;
import net.core.http.HttpMethod;
import net.core.http.call.HttpCall;
import net.core.http.request.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One network health check: a ping of each target, one batch of HTTP probes and an optional page
 * in a MyWebView. When every probe is in, the report is logged, one line a result, and handed to
 * the listener.
 */
public class HealthChecker {
    public static final String TAG = "HealthChecker";
    /**
     * Ping tasks add their results from the thread pool, so the list is synchronized.
     */
    public final List<PingResult> pingResults = Collections.synchronizedList(new ArrayList<PingResult>());
    /**
     * The batch's callback replaces this whole list; it is not filled item by item.
     */
    public List<ProbeResult> probeResults = new ArrayList<>();
    private final List<String> pingTargets;
    private final TaskBatch batch;
    private final Runnable onReport;
    /**
     * Tasks still out: one for each ping target, plus one for the whole HTTP batch.
     */
    private final AtomicInteger remaining = new AtomicInteger();
    /**
     * The page the check loads, or null; its view is made on the main thread.
     */
    public String page;
    public MyWebView webView;

    public HealthChecker(List<String> pingTargets, TaskBatch batch, Runnable onReport) {
        this.pingTargets = pingTargets;
        this.batch = batch;
        this.onReport = onReport;
    }

    /**
     * Starts the check that a ping message asks for. Its extra is JSON: "ping", the targets;
     * "http", the probes as {"method", "url", "bodyLength"}; "page", an optional page address.
     * Returns null, and starts nothing, when the extra is not JSON.
     */
    public static HealthChecker start(Context context, String extra) {
        JSONObject json;
        try {
            json = new JSONObject(extra);
        } catch (JSONException e) {
            Log.w(TAG, "no health check, the message's extra is not JSON: '" + extra + "'");
            return null;
        }
        List<String> targets = new ArrayList<>();
        // A missing "ping" or "http" array leaves that part empty rather than failing the check.
        JSONArray ping = json.optJSONArray("ping");
        for (int i = 0; ping != null && i < ping.length(); i++) {
            targets.add(ping.optString(i));
        }
        TaskBatch batch = new TaskBatch();
        batch.context = context;
        JSONArray http = json.optJSONArray("http");
        for (int i = 0; http != null && i < http.length(); i++) {
            JSONObject probe = http.optJSONObject(i);
            batch.requests.add(new RequestSpec(HttpMethod.valueOf(probe.optString("method")), probe.optString("url"), probe.optInt("bodyLength")));
        }
        HealthChecker checker = new HealthChecker(targets, batch, null);
        // Null when "page" is absent, so no web view is made.
        checker.page = json.optString("page", null);
        checker.start();
        return checker;
    }

    public void start() {
        if (page != null) {
            // A WebView must be made on the main thread, so its creation is posted there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView = new MyWebView(batch.context);
                    webView.setAndroidObject(new WebCallbackBridge() {
                        // Without this annotation the page's script cannot call the method.
                        @JavascriptInterface
                        @Override
                        public void onData(String data) {
                            Log.i(TAG, "page " + page + " data: " + data);
                        }

                        @JavascriptInterface
                        @Override
                        public void onResult(String data) {
                            Log.i(TAG, "page " + page + " result: " + data);
                        }
                    });
                    webView.loadUrl(page);
                }
            });
        }
        // Set before any task starts, so a task that finishes early cannot reach zero too soon.
        // Example: two targets and three probes give 3.
        remaining.set(pingTargets.size() + (batch.requests.isEmpty() ? 0 : 1));
        for (String target : pingTargets) {
            PingCommand.PingOptions options = new PingCommand.PingOptions();
            options.target = target;
            ExecutorHolder.threadPool.execute(new CommandTask(ExecutorHolder.instance, new PingCommand(options), new PingCallback(this)));
        }
        HttpCallback listener = new HttpCallback(this);
        // Every result slot is added and counted before the first call is enqueued, so
        // results.get(i) lines up with requests.get(i).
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
            if (spec.method == HttpMethod.POST) {
                // A POST body of bodyLength 'a' characters; a bodyLength of 3 gives "aaa".
                builder.body = new String(new char[spec.bodyLength]).replace('\0', 'a');
            }
            TaskBatch.client.enqueue(new HttpCall(builder.build(),
                    new CompletionCallback(batch, System.currentTimeMillis(), batch.results.get(i), listener)));
        }
    }

    public static void onTaskFinished(HealthChecker owner) {
        // Only the call that brings the count to zero logs the report and runs onReport.
        if (owner.remaining.decrementAndGet() == 0) {
            for (PingResult r : owner.pingResults) {
                Log.i(TAG, r.status == 1
                        ? String.format(Locale.US, "ping %s ip=%s status=1 sent=%d received=%d loss=%.2f avg=%.3fms",
                                r.targetDomain, r.targetIp, r.packetsSent, r.packetsReceived, r.lossRate, r.avgTime)
                        : "ping " + r.targetDomain + " status=0 exception=" + r.exception);
            }
            for (ProbeResult r : owner.probeResults) {
                Log.i(TAG, r.success == 1
                        ? "http " + r.address + " status=" + r.statusCode + " success=1 elapsed=" + r.elapsedMs + "ms"
                        : "http " + r.address + " success=0 error=" + r.error);
            }
            if (owner.onReport != null) {
                owner.onReport.run();
            }
        }
    }
}
