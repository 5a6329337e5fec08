/*
 * Each test reaches the HTTP code only through its callers: OAuth and OpenId calls, config
 * fetches, log reporting and payment gateway requests, all sent to one GameServer. That server is
 * started once for the class, records every request by path, and the tests read what it received.
 * config() turns the callback-based config fetch into a blocking {code, body} pair, and logged()
 * searches the on-disk HTTP log cache. Tests share both the server and the log cache, so request
 * counts are taken relative to a size read at the start of each test.
 */
package net.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import app.base.cache.HttpLogCache;
import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.StringCallback;
import com.zaltanex.gamesdk.common.security.HmacUtil;
import com.zaltanex.gamesdk.http.HttpUtil;
import com.zaltanex.gamesdk.operation.authorize.Oauth2;
import com.zaltanex.gamesdk.operation.openid.OpenId;
import gameserver.GameServer;
import http.log.cache.HttpLogReporter;
import http.log.cache.HttpResult;
import net.core.http.request.HttpRequest;
import net.core.http.response.HttpResponse;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The HTTP library through its callers, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * Started once in startServer and shared by all tests, so its received lists also hold
     * requests from earlier tests.
     */
    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
    }

    /** The answer of a queued config request: {code, body}. */
    static Object[] config() throws InterruptedException {
        // Filled by whichever callback runs. onSuccess always stores 200 as the code, and
        // onFailure stores the code it is given, for example -1 in
        // refusedConnectionReachesOnError.
        final Object[] result = new Object[2];
        // The latch blocks until one callback has run. If neither runs within 10 s, the assertTrue
        // below fails the test rather than returning empty slots.
        final CountDownLatch done = new CountDownLatch(1);
        HttpUtil.getConfigs(HttpUtil.IS_OPEN_RATING_GUIDE, new StringCallback() {
            @Override
            public void onSuccess(String body) {
                result[0] = 200;
                result[1] = body;
                done.countDown();
            }

            @Override
            public void onFailure(int code, String body) {
                result[0] = code;
                result[1] = body;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    /** The log cache entry whose uri holds part, with that status code (0: no answer), or null. */
    static HttpResult logged(String part, int code) throws Exception {
        String cache = HttpLogCache.readCache();
        // An empty cache string is never parsed, so the method returns null.
        if (cache.length() > 0) {
            for (HttpResult result : HttpLogCache.fromJson(cache).results) {
                // Uri and status must both match, so logged(part, 0) finds only entries recorded
                // with status 0.
                if (result.uri.contains(part) && result.statusCode == code) {
                    return result;
                }
            }
        }
        return null;
    }

    @Test
    public void requestsReachTheirServerAndAnswersComeBack() throws Exception {
        // The token from authorize feeds openIdWithHttp. getOpenId must then return the same
        // value, so the result is kept after the request.
        String token = Oauth2.authorize();
        String openId = OpenId.openIdWithHttp(token);
        assertTrue(openId.startsWith("o"));
        assertEquals(openId, OpenId.getOpenId());

        Object[] answer = config();
        assertEquals(200, answer[0]);
        assertFalse(new JSONObject((String) answer[1]).getBoolean(HttpUtil.IS_OPEN_RATING_GUIDE));
    }

    @Test
    public void headerIsSignedWithTheQuery() throws Exception {
        // The check uses what the server received. The signature is recomputed over the raw query
        // string as it arrived, with the app secret, and hex-encoded as HttpRequest does it.
        HttpUtil.getOpenId("some-token");
        // Other tests also send /oauth2/me requests, so only the one with this token is checked.
        // fail() runs if no such request was received.
        for (GameServer.Received me : server.received("/oauth2/me")) {
            if ("some-token".equals(me.query.get("access_token"))) {
                assertEquals(HttpRequest.hex(HmacUtil.hmacSha256(GameSdkApi.sAppSecret, me.rawQuery)),
                        me.headers.getFirst("X-Auth-Token"));
                return;
            }
        }
        fail();
    }

    @Test
    public void logIsCachedThenReported() throws Exception {
        // The config call adds a 200 entry to the cache, which must exist before reporting.
        config();
        assertNotNull(logged(HttpUtil.HTTPS_ACCOUNT_HOST + HttpUtil.CONFIG_URI, 200));

        int before = server.received("/http/monitor").size();
        // The report task is run directly instead of waiting for its schedule. The server should
        // then get exactly one more /http/monitor request.
        HttpLogReporter.getInstance().reportTask.run();
        List<GameServer.Received> sent = server.await("/http/monitor", before + 1, 5000);
        boolean reported = false;
        // Index before is the first report made in this test, because the list is zero-based. Its
        // body uses the same JSON format as the cache file.
        for (HttpResult result : HttpLogCache.fromJson(sent.get(before).body).results) {
            reported |= result.uri.equals(HttpUtil.HTTPS_ACCOUNT_HOST + HttpUtil.CONFIG_URI);
        }
        assertTrue(reported);
        // 200: the cache is deleted (later requests may start a new one)
        for (int i = 0; i < 100 && logged(HttpUtil.HTTPS_ACCOUNT_HOST + HttpUtil.CONFIG_URI, 200) != null; i++) {
            // Polls up to 100 × 20 ms, about 2 s, because the cache may be deleted only after the
            // report's answer arrives.
            Thread.sleep(20);
        }
        assertNull(logged(HttpUtil.HTTPS_ACCOUNT_HOST + HttpUtil.CONFIG_URI, 200));
    }

    @Test
    public void unreadableLogIsSentAgainOnce() throws Exception {
        // Cache content that is not JSON must be sent exactly twice. The extra 500 ms wait checks
        // that no third send follows, and the file must still exist afterwards.
        HttpLogCache.writeCache("not json");
        int before = server.received("/http/monitor").size();
        HttpLogCache.reportCache();
        server.await("/http/monitor", before + 2, 5000);
        Thread.sleep(500);
        assertEquals(before + 2, server.received("/http/monitor").size());
        assertTrue(HttpLogCache.getCacheFile().exists());
    }

    @Test
    public void errorStatusComesBackAsAnAnswer() throws Exception {
        // A 401 comes back as a response object instead of a thrown error, and openIdWithHttp
        // turns it into an empty string.
        HttpResponse response = HttpUtil.getOpenId("expired-token");
        assertEquals(401, response.code);
        assertFalse(response.isSuccess());
        assertEquals("", OpenId.openIdWithHttp("expired-token"));
        // a failed request keeps its whole url in the log
        assertNotNull(logged("access_token=expired-token", 401));
    }

    @Test
    public void refusedConnectionReachesOnError() throws Exception {
        // Port 0 gives a free port. Closing the socket at once leaves an address where connections
        // are refused.
        ServerSocket socket = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        // HttpClient.ROUTE is a system property, so every request made by the code under test goes
        // to the closed port.
        System.setProperty(HttpClient.ROUTE, closed);
        try {
            assertEquals(-1, config()[0]);
            assertEquals("", Oauth2.authorize());
        } finally {
            // Restored in finally so later tests reach the server even if an assertion above
            // fails.
            System.setProperty(HttpClient.ROUTE, server.address);
        }
        // With no answer the entry has status 0, and the exception field holds the exception's
        // simple class name.
        assertEquals("ConnectException", logged(HttpUtil.REGISTER_REQUEST_URI, 0).exception);
    }

    @Test
    public void gatewayBodiesGoAsDesBothWays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is given this client's DES key and signature key from the app's resources,
        // keyed by client id.
        String clientId = app.getString(com.renmevo.trivia.quiz.R.string.bbcget_pay_client_id);
        String desKey = app.getString(com.renmevo.trivia.quiz.R.string.bbcget_pay_des_secret_key);
        server.clients.put(clientId, new String[]{desKey, app.getString(com.renmevo.trivia.quiz.R.string.bbcget_pay_signature_key)});
        JSONObject order = new JSONObject(HttpUtil.preOrder("o1", "vip_month").body);
        assertEquals("SUCCESS", order.getJSONObject("error_result").getString("error_code"));
        List<GameServer.Received> sent = server.received("/api/v2/google/preorder");
        // The raw body the server received must not contain the product id in plain text.
        assertFalse(sent.get(sent.size() - 1).body.contains("vip_month"));

        // unpaid unless the purchase token was paid
        JSONObject verify = new JSONObject(HttpUtil.subsVerify("o1", "GPA.1", "com.renmevo.trivia.quiz", "vip_month",
                "purchase-token", "1.99", order.getString("tran_id")).body);
        assertEquals("SUCCESS", verify.getJSONObject("error_result").getString("error_code"));
        assertFalse(verify.getBoolean("pay_success"));

        // a signature made with another key is refused
        server.clients.put(clientId, new String[]{desKey, "another-key"});
        order = new JSONObject(HttpUtil.preOrder("o1", "vip_month").body);
        assertNotEquals("SUCCESS", order.getJSONObject("error_result").getString("error_code"));
    }
}
