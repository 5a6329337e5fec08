package net.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.base.cache.HttpLogCache;
import gameserver.GameServer;
import http.log.cache.HttpLogReporter;
import net.core.http.call.HttpCall;
import net.core.http.request.HttpRequest;
import net.core.http.response.HttpResponse;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTest {
    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
    }

    static HttpRequest.RequestBuilder account(String path) {
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
        builder.setHost("https://gameapi.gamesdk.example");
        builder.path = path;
        builder.headers.put("host", "gameapi.gamesdk.example");
        return builder;
    }

    @Test
    public void logIsCachedThenReported() throws Exception {
        HttpClient.context = RuntimeEnvironment.getApplication();
        HttpRequest.RequestBuilder builder = account("/config");
        builder.params.put("config_names", "is_open_rating_guide");
        long t0 = System.currentTimeMillis();
        assertEquals(200, builder.build().execute().code);
        System.out.println("TIME " + (System.currentTimeMillis() - t0) + " " + HttpLogCache.readCache());
        assertEquals("https://gameapi.gamesdk.example/config", HttpLogCache.fromJson(HttpLogCache.readCache()).results.getLast().uri);

        int before = server.received("/http/monitor").size();
        HttpLogReporter.getInstance().reportTask.run();
        List<GameServer.Received> sent = server.await("/http/monitor", before + 1, 5000);
        assertTrue(sent.get(before).body.contains("\"uri\":\"https:\\/\\/gameapi.gamesdk.example\\/config\""));
        for (int i = 0; i < 100 && HttpLogCache.getCacheFile().exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(HttpLogCache.getCacheFile().exists());
    }

    @Test
    public void refusedConnectionReachesOnError() throws Exception {
        HttpClient.context = RuntimeEnvironment.getApplication();
        ServerSocket socket = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        final Exception[] error = new Exception[1];
        final CountDownLatch done = new CountDownLatch(1);
        System.setProperty(HttpClient.ROUTE, closed);
        try {
            HttpClient.getInstance().enqueue(new HttpCall(account("/oauth2/me").build(), new net.core.Callback() {
                @Override
                public void onComplete(HttpResponse response) {
                    done.countDown();
                }

                @Override
                public void onError(Exception e) {
                    error[0] = e;
                    done.countDown();
                }
            }));
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            System.setProperty(HttpClient.ROUTE, server.address);
        }
        assertTrue(error[0] instanceof ConnectException);
        assertTrue(HttpLogCache.readCache().contains("\"exception\":\"ConnectException\""));
    }

    @Test
    public void unreadableLogIsRetriedOnce() throws Exception {
        HttpClient.context = RuntimeEnvironment.getApplication();
        HttpLogCache.writeCache("not json");
        int before = server.received("/http/monitor").size();
        HttpLogCache.reportCache();
        server.await("/http/monitor", before + 3, 1500);
        assertEquals(before + 2, server.received("/http/monitor").size());
        assertTrue(HttpLogCache.getCacheFile().exists());
    }

    @Test
    public void desBodyIsSignedAndReadBack() throws Exception {
        server.clients.put("7", new String[]{"k3Ydes08", "sign"});
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
        builder.method = HttpMethod2.POST;
        builder.headers.put("X-Crypto", "des");
        builder.desSecretKey = "k3Ydes08";
        builder.params.put("client_id", "7");
        builder.setHeader(true, "X-Signature", "sign");
        builder.setHost("https://paygateway.gamesdk.example");
        builder.path = "/api/v2/google/preorder";
        builder.body = "{\"product_id\":\"gems\"}";
        HttpResponse response = builder.build().execute();
        JSONObject answer = new JSONObject(response.body);
        assertEquals("SUCCESS", answer.getJSONObject("error_result").getString("error_code"));
        assertTrue(answer.getString("tran_id").length() > 0);
    }
}
