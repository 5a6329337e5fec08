package app.health.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.JavascriptInterface;

import app.health.model.ProbeResult;
import app.health.model.RequestSpec;
import app.health.model.TaskBatch;
import app.health.ping.PingCommand;
import app.health.ping.PingResult;
import app.health.timing.WebCallbackBridge;
import c.c.a.messaging.MessageBean;
import com.base.firebasesdk.messaging.MessagingService;
import com.base.health.plugin.timing.MyWebView;
import com.google.firebase.messaging.RemoteMessage;
import gameserver.GameServer;
import net.core.http.HttpClient;
import net.core.http.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthCheckerTest {

    /**
     * Fails the test unless the check reports within 30 seconds. Returns the checker so its
     * results can be inspected.
     */
    private static HealthChecker runCheck(java.util.List<String> targets, TaskBatch batch) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        HealthChecker checker = new HealthChecker(targets, batch, new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        checker.start();
        assertTrue("report", done.await(30, TimeUnit.SECONDS));
        return checker;
    }

    /** The lines of the check's log that start with prefix. */
    private static List<String> log(String prefix) {
        List<String> lines = new ArrayList<>();
        // Only lines under the checker's tag count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(HealthChecker.TAG)) {
            if (item.msg.startsWith(prefix)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void pingMessageStartsACheckWhoseReportIsTheLog() throws Exception {
        GameServer server = GameServer.start();
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("id", "30");
        data.put("type", MessageBean.MESSAGE_TYPE_PING);
        data.put("extra", "127.0.0.1");
        service.onMessageReceived(new RemoteMessage(data));
        // An extra that is a bare address rather than a check description starts no checker and
        // logs "no health check" once.
        assertNull(service.healthChecker);
        assertEquals(1, log("no health check").size());

        String page = server.address + "/page";
        data.put("extra", new JSONObject().put("ping", new JSONArray().put("127.0.0.1"))
                .put("http", new JSONArray().put(new JSONObject().put("method", "GET").put("url", server.address + "/probe"))
                        .put(new JSONObject().put("method", "POST").put("url", server.address + "/probe").put("bodyLength", 16)))
                .put("page", page).toString());
        service.onMessageReceived(new RemoteMessage(data));
        // The check runs off the test thread. This polls for up to 30 seconds (300 × 100 ms) until
        // the ping line appears.
        for (int i = 0; i < 300 && log("ping").isEmpty(); i++) {
            Thread.sleep(100);
        }
        // All 4 packets were sent and received, so loss is 0/4 = 0.00.
        assertTrue(log("ping 127.0.0.1 ip=127.0.0.1 status=1 sent=4 received=4 loss=0.00").size() == 1);
        // The GET and the POST to /probe each log one line.
        assertEquals(2, log("http " + server.address + "/probe status=200 success=1").size());

        // The page calls its "android" object; only methods marked for scripts can be called.
        ShadowLooper.idleMainLooper();
        // This is the object registered under the name the page calls, "android".
        Object bridge = shadowOf(service.healthChecker.webView).getJavascriptInterface("android");
        Method onData = bridge.getClass().getMethod("onData", String.class);
        assertTrue(onData.isAnnotationPresent(JavascriptInterface.class));
        onData.invoke(bridge, "dns=12ms");
        assertEquals(Arrays.asList("page " + page + " data: dns=12ms"), log("page"));
    }

    @Test
    public void pingProbeReachesItsOwnerWithTheOptionsSettings() throws Exception {
        // Count 4, TTL 56 and packet size 128 are what the ping options carry into the result for
        // a default batch.
        HealthChecker checker = runCheck(Collections.singletonList("127.0.0.1"), new TaskBatch());

        assertEquals(1, checker.pingResults.size());
        PingResult result = checker.pingResults.get(0);
        assertEquals("127.0.0.1", result.targetDomain);
        assertEquals(1, result.status);
        assertEquals(4, result.count);
        assertEquals(56, result.ttl);
        assertEquals(128, result.packetSize);
    }

    @Test
    public void httpProbeGivesOneResultPerRequestReportedOnce() throws Exception {
        GameServer.start();
        TaskBatch batch = new TaskBatch();
        batch.requests.add(new RequestSpec(HttpMethod.GET, "http://probe.example/probe", 0));
        batch.requests.add(new RequestSpec(HttpMethod.POST, "http://probe.example/probe", 16));
        HealthChecker checker = runCheck(Collections.<String>emptyList(), batch);

        assertEquals(2, checker.probeResults.size());
        for (ProbeResult result : checker.probeResults) {
            assertEquals(1, result.success);
            assertEquals(200, result.statusCode);
            assertEquals("http://probe.example/probe", result.address);
        }
        // The POST sends bodyLength 16 characters and the GET sends none.
        for (GameServer.Received received : GameServer.start().received("/probe")) {
            assertEquals(received.method.equals("POST") ? 16 : 0, received.body.length());
        }
    }

    @Test
    public void failedRequestIsAFailedProbe() throws Exception {
        String route = System.getProperty(HttpClient.ROUTE);
        System.clearProperty(HttpClient.ROUTE);
        try {
            TaskBatch batch = new TaskBatch();
            // A closed port on this machine: the connection is refused.
            batch.requests.add(new RequestSpec(HttpMethod.GET, "http://127.0.0.1:1/probe", 0));
            HealthChecker checker = runCheck(Collections.<String>emptyList(), batch);

            assertEquals(0, checker.probeResults.get(0).success);
            assertEquals("ConnectException", checker.probeResults.get(0).error);
        } finally {
            // The property is put back only if it was set before; otherwise it stays cleared.
            if (route != null) {
                System.setProperty(HttpClient.ROUTE, route);
            }
        }
    }

    @Test
    public void parseOutputReadsRepliesAndSummary() {
        PingCommand command = new PingCommand(new PingCommand.PingOptions());
        // 4 transmitted gives 4 reply slots. Only icmp_seq 1 and 3 answered, so slot 1 has no
        // sender. Reply time 1.236 is kept as 1.24, while maxTime from the rtt line stays 1.236.
        // 50% loss is 0.5.
        PingResult result = (PingResult) command.parseOutput(Arrays.asList(
                "PING localhost (127.0.0.1) 128(156) bytes of data.\n",
                "136 bytes from 127.0.0.1: icmp_seq=1 ttl=56 time=0.045 ms\n",
                "136 bytes from 127.0.0.1: icmp_seq=3 ttl=56 time=1.236 ms\n",
                "\n",
                "--- localhost ping statistics ---\n",
                "4 packets transmitted, 2 received, 50% packet loss, time 3004ms\n",
                "rtt min/avg/max/mdev = 0.045/0.640/1.236/0.595 ms\n"), Collections.<String>emptyList());

        assertEquals(1, result.status);
        assertEquals("127.0.0.1", result.targetIp);
        assertEquals(4, result.replies.size());
        assertEquals(1.24f, result.replies.get(2).time, 0.0001f);
        assertEquals(56, result.replies.get(2).ttl);
        assertNull(result.replies.get(1).from);
        assertEquals(4, result.packetsSent);
        assertEquals(2, result.packetsReceived);
        assertEquals(0.5f, result.lossRate, 0.0001f);
        assertEquals(1.236f, result.maxTime, 0.0001f);
    }

    @Test
    public void parseOutputWithErrorsGivesStatusZero() {
        PingCommand command = new PingCommand(new PingCommand.PingOptions());
        // With no standard output and an error line, the status is 0 and the error text is kept in
        // the exception.
        PingResult result = (PingResult) command.parseOutput(Collections.<String>emptyList(),
                Collections.singletonList("ping: unknown host\n"));

        assertEquals(0, result.status);
        assertTrue(result.exception.contains("unknown host"));
    }

    @Test
    public void webViewRegistersTheBridgeForThePage() {
        MyWebView webView = new MyWebView(RuntimeEnvironment.getApplication());
        WebCallbackBridge bridge = new WebCallbackBridge() {
            @Override
            public void onData(String data) {
            }

            @Override
            public void onResult(String data) {
            }
        };
        webView.setAndroidObject(bridge);
        assertSame(bridge, shadowOf(webView).getJavascriptInterface("android"));

        // Passing null still leaves an object registered under "android".
        webView.setAndroidObject(null);
        assertNotNull(shadowOf(webView).getJavascriptInterface("android"));
    }
}
