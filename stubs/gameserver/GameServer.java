/*
 * Every request is first recorded in received, in arrival order, and then answered. A GET under
 * /img/ gets a generated PNG, anything under /api/v2/google/ goes to the DES-encrypted gateway,
 * and the rest is matched on "METHOD path" in route, which returns a status and a JSON body. A
 * JSONException from a malformed body becomes 400, and any other RuntimeException becomes 500.
 * Tokens issued by the authorize calls and orders made by preorder are kept in memory, so GET
 * /oauth2/me, GET /backup, verification and acknowledgement succeed only after the matching
 * earlier call. start() builds one shared instance on a free loopback port; tests then read
 * received or poll await.
 */
package gameserver;

import com.facebook.AccessToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the game's servers: account, pay and subscription gateway, events, statistics,
 * A/B config, server time, user type, HTTP log monitor, images and health probes. One plain HTTP
 * server on 127.0.0.1; start() points the HTTP library's route setting (net.core.http.route) at
 * it. Services are told apart by method and path; answers come from what the requests carry and
 * from what earlier requests or a test stored. Payments answer unpaid unless a test marks the
 * purchase token paid; redeem codes and gateway clients exist only when a test adds them.
 */
public class GameServer implements HttpHandler {
    public static final String ROUTE = "net.core.http.route";

    private static GameServer instance;

    /** One request as it arrived. */
    public static class Received {
        public String method;
        public String path;
        public Map<String, String> query;
        public String rawQuery;
        public Headers headers;
        public String body;
    }

    public final HttpServer server;
    public final String address;
    public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

    // test controls
    public final Set<String> paidTokens = ConcurrentHashMap.newKeySet();
    public final Map<String, String[]> codes = new ConcurrentHashMap<>();        // code -> {productId, codeType}
    public final Map<String, String[]> clients = new ConcurrentHashMap<>();      // client_id -> {desKey, signatureKey}
    public final Map<String, String> userTypes = new ConcurrentHashMap<>();      // did -> GpOrganicStatus name
    public final Map<String, Object> configs = new ConcurrentHashMap<>();        // /config name -> value
    public final Map<Integer, JSONObject> abConfigs = new ConcurrentHashMap<>(); // info id -> block

    // state kept from earlier requests
    private final Map<String, String> tokens = new ConcurrentHashMap<>();        // access_token -> openid
    private final Map<String, Map<String, JSONObject>> backups = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();    // verificationId / tran_id -> order
    private final Map<String, String> consumed = new ConcurrentHashMap<>();      // code -> openId
    private final Set<String> facebookIds = ConcurrentHashMap.newKeySet();       // Facebook ids signed in

    public static synchronized GameServer start() throws IOException {
        if (instance == null) {
            instance = new GameServer();
        }
        System.setProperty(ROUTE, instance.address);
        return instance;
    }

    private GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "game-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        configs.put("is_open_rating_guide", false);
        try {
            abConfigs.put(446, new JSONObject().put("filter_id", 11).put("abtest_id", 21).put("cfgs", new JSONArray()
                    .put(new JSONObject().put("copy_ordinal", 1).put("title_copy", "Daily quiz").put("content_copy", "A new round of questions is ready").put("circle", "1"))
                    .put(new JSONObject().put("copy_ordinal", 2).put("title_copy", "Streak").put("content_copy", "Keep your answer streak going").put("circle", "0"))));
            abConfigs.put(449, new JSONObject().put("filter_id", 12).put("abtest_id", 22).put("cfgs", new JSONArray()
                    .put(new JSONObject().put("msg_ordinal", "1").put("offline_duration", "24").put("msg_title", "1").put("msg_content", "Welcome back").put("publish_img", "/img/mini1.png"))
                    .put(new JSONObject().put("msg_ordinal", "2").put("offline_duration", "72").put("msg_title", "2").put("msg_content", "Your quiz is waiting").put("publish_img", "/img/mini2.png"))));
            // game-ad config: the reward ad's id, then interval, load time, popup count and show delay
            abConfigs.put(772, new JSONObject().put("cfgs", new JSONArray().put(new JSONObject().put("reward_virtual_id", "8001"))));
            abConfigs.put(773, new JSONObject().put("cfgs", new JSONArray().put(new JSONObject().put("seconds", 60).put("count", 3))));
            abConfigs.put(774, new JSONObject().put("cfgs", new JSONArray().put(new JSONObject().put("seconds", 30).put("count", 5))));
            abConfigs.put(775, new JSONObject().put("cfgs", new JSONArray().put(new JSONObject().put("count", 6))));
            abConfigs.put(776, new JSONObject().put("cfgs", new JSONArray().put(new JSONObject().put("seconds", 45).put("count", 10))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Requests to path received so far. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** Waits up to timeoutMs until count requests to path have arrived; returns them. */
    public List<Received> await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Received> list = received(path);
        while (list.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            list = received(path);
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Received r = new Received();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        r.rawQuery = exchange.getRequestURI().getRawQuery();
        r.query = parseQuery(r.rawQuery);
        r.headers = exchange.getRequestHeaders();
        r.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        received.add(r);
        System.out.println("GameServer: " + r.method + " " + r.path);
        try {
            if (r.path.startsWith("/img/") && r.method.equals("GET")) {
                send(exchange, 200, "image/png", png(r.path));
            } else if (r.path.startsWith("/api/v2/google/")) {
                gateway(exchange, r);
            } else {
                Object[] answer = route(r);
                send(exchange, (Integer) answer[0], "application/json", answer[1].toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 400, "application/json", message("bad json: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", message(String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object[] route(Received r) throws JSONException {
        String key = r.method + " " + r.path;
        Map<String, String> q = r.query;
        switch (key) {
            // account
            case "GET /oauth2/authorize":
                if (empty(q.get("device")) || !"token".equals(q.get("response_type"))) {
                    return answer(400, message("device and response_type=token required"));
                }
                return answer(200, new JSONObject().put("access_token", token(openId("device", q.get("device")))));
            case "GET /authorize/facebook": {
                // the openid parameter carries the Facebook access token; Facebook names its user
                String facebookId = AccessToken.userIdOf(q.get("openid"));
                if (empty(facebookId)) {
                    return answer(400, message("valid Facebook access token required"));
                }
                facebookIds.add(facebookId);
                return answer(200, new JSONObject().put("access_token", token(openId("facebook", facebookId))));
            }
            case "GET /oauth2/me": {
                String openId = tokens.get(String.valueOf(q.get("access_token")));
                return openId == null ? answer(401, message("invalid access_token"))
                        : answer(200, new JSONObject().put("openid", openId));
            }
            case "GET /facebook/users": {
                if (empty(q.get("openids"))) {
                    return answer(400, message("openids required"));
                }
                JSONObject users = new JSONObject();
                for (String id : q.get("openids").split(",")) {
                    users.put(id, facebookIds.contains(id) ? new JSONObject().put("exists", true).put("openid", openId("facebook", id))
                            : new JSONObject().put("exists", false));
                }
                return answer(200, users);
            }
            case "POST /feedback":
                new JSONObject(r.body);
                return answer(200, new JSONObject().put("id", received("/feedback").size()));
            case "POST /backup": {
                JSONObject body = new JSONObject(r.body);
                String openId = body.optString("openid");
                JSONArray data = body.optJSONArray("data");
                if (empty(openId) || data == null) {
                    return answer(400, message("openid and data required"));
                }
                Map<String, JSONObject> saved = backups.computeIfAbsent(openId, k -> new ConcurrentHashMap<>());
                for (int i = 0; i < data.length(); i++) {
                    saved.put(data.getJSONObject(i).getString("name"), data.getJSONObject(i));
                }
                return answer(200, new JSONObject().put("saved", data.length()));
            }
            case "GET /backup": {
                String openId = tokens.get(String.valueOf(q.get("access_token")));
                if (openId == null) {
                    return answer(401, message("invalid access_token"));
                }
                Map<String, JSONObject> saved = backups.getOrDefault(openId, new HashMap<>());
                JSONArray data = new JSONArray();
                for (String name : String.valueOf(q.get("names")).split(",")) {
                    if (saved.containsKey(name)) {
                        data.put(saved.get(name));
                    }
                }
                return answer(200, new JSONObject().put("openid", openId).put("data", data));
            }
            case "POST /ua/statis":
                new JSONObject(r.body);
                return answer(200, new JSONObject());
            case "GET /config": {
                JSONObject values = new JSONObject();
                for (String name : String.valueOf(q.get("config_names")).split(",")) {
                    if (configs.containsKey(name)) {
                        values.put(name, configs.get(name));
                    }
                }
                return answer(200, values);
            }
            // pay
            case "POST /v2/payment/verification/preorder": {
                JSONObject body = new JSONObject(r.body);
                JSONObject payload = body.optJSONObject("payload");
                if (payload == null || empty(payload.optString("productId")) || empty(body.optString("openId"))) {
                    return answer(200, payResult("INVALID_PARAM", "openId and payload.productId required", null));
                }
                String id = "v" + UUID.randomUUID();
                orders.put(id, new JSONObject().put("openId", body.getString("openId"))
                        .put("productId", payload.getString("productId")).put("packageName", payload.optString("packageName")));
                return answer(200, payResult("SUCCESS", "", new JSONObject().put("verificationId", id)));
            }
            case "POST /v2/payment/verification": {
                JSONObject payload = new JSONObject(r.body).optJSONObject("payload");
                if (payload == null || empty(payload.optString("token"))) {
                    return answer(200, payResult("INVALID_PARAM", "payload.token required", null));
                }
                JSONObject order = orders.get(payload.optString("verificationId"));
                boolean verified = order != null && order.getString("productId").equals(payload.optString("productId"));
                boolean paid = verified && paidTokens.contains(payload.getString("token"));
                if (paid) {
                    order.put("paid", true);
                }
                return answer(200, payResult("SUCCESS", "", new JSONObject().put("verifySuccess", verified).put("paySuccess", paid)));
            }
            case "POST /v2/payment/verification/acknowledgement": {
                JSONObject body = new JSONObject(r.body);
                JSONObject payload = body.optJSONObject("payload");
                JSONObject order = payload == null ? null : orders.get(payload.optString("verificationId"));
                if (order == null || !order.optBoolean("paid") || !order.getString("openId").equals(body.optString("openId"))) {
                    return answer(200, payResult("FAIL", "no paid order", null));
                }
                return answer(200, payResult("SUCCESS", "", null));
            }
            case "POST /v1/consumablecode/consumption": {
                JSONObject body = new JSONObject(r.body);
                String code = body.optString("code");
                String[] product = codes.get(code);
                if (product == null) {
                    return answer(200, payResult("INVALID_CODE", "invalid code", null));
                }
                if (consumed.containsKey(code)) {
                    return answer(200, payResult("PATCH_CODE_HAS_CONSUMED", "code already used", null));
                }
                consumed.put(code, body.optString("openId"));
                return answer(200, payResult("SUCCESS", "", new JSONObject().put("productId", product[0]).put("codeType", product[1])));
            }
            case "POST /v1/consumablecode/consumption/acknowledgement": {
                JSONObject body = new JSONObject(r.body);
                String by = consumed.get(body.optString("code"));
                return answer(200, by != null && by.equals(body.optString("openId"))
                        ? payResult("SUCCESS", "", null) : payResult("FAIL", "code not consumed", null));
            }
            // events, statistics, log monitor
            case "POST /events":
                return answer(200, new JSONObject().put("upload", new JSONArray(r.body).length() > 0));
            case "POST /stat":
                return answer(empty(r.body) ? 400 : 200, new JSONObject());
            case "POST /http/monitor":
                new JSONObject(r.body).getJSONArray("results");
                return answer(200, new JSONObject());
            // buy channel, A/B config, server time, health probe
            case "GET /usertype":
                return answer(200, new JSONObject().put("status", userTypes.getOrDefault(String.valueOf(q.get("did")), "")));
            case "GET /abtest/config": {
                JSONObject datas = new JSONObject();
                for (String id : String.valueOf(q.get("info_ids")).split(",")) {
                    JSONObject block = id.matches("\\d+") ? abConfigs.get(Integer.parseInt(id)) : null;
                    if (block != null) {
                        datas.put("infos_" + id, withAddress(block));
                    }
                }
                return answer(200, new JSONObject().put("datas", datas));
            }
            case "GET /recall/time":
                return answer(200, new JSONObject().put("currentTime", System.currentTimeMillis()));
            case "GET /probe":
            case "POST /probe":
                return answer(200, new JSONObject().put("received", r.body.length()));
            default:
                return answer(404, message("no such service: " + key));
        }
    }

    /** The subscription gateway: DES bodies keyed per client, X-Signature checked. */
    private void gateway(HttpExchange exchange, Received r) throws IOException, JSONException {
        String[] client = clients.get(String.valueOf(r.query.get("client_id")));
        if (client == null) {
            send(exchange, 200, "application/json", gatewayResult("FAIL", "unknown client").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String signed = hmacHex(client[1], (r.rawQuery == null ? "" : r.rawQuery) + r.body);
        JSONObject answer;
        if (!signed.equals(r.headers.getFirst("X-Signature"))) {
            answer = gatewayResult("FAIL", "bad signature");
        } else {
            JSONObject body;
            try {
                body = new JSONObject(des(Cipher.DECRYPT_MODE, client[0], r.body));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                body = null;
            }
            if (body == null) {
                answer = gatewayResult("INVALID_PARAM", "body not readable");
            } else if (r.path.equals("/api/v2/google/preorder") && !empty(body.optString("product_id"))) {
                String id = "t" + UUID.randomUUID();
                orders.put(id, new JSONObject().put("productId", body.getString("product_id")));
                answer = gatewayResult("SUCCESS", "").put("tran_id", id);
            } else if (r.path.equals("/api/v2/google/verification/subscription") && orders.containsKey(body.optString("tran_id"))) {
                answer = gatewayResult("SUCCESS", "").put("pay_success", paidTokens.contains(body.optString("token")));
            } else {
                answer = gatewayResult("INVALID_PARAM", "unknown order or path");
            }
        }
        try {
            exchange.getResponseHeaders().set("X-Crypto", "des");
            send(exchange, 200, "application/json", des(Cipher.ENCRYPT_MODE, client[0], answer.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private String openId(String kind, String id) {
        return "o" + sha256(kind + "|" + id).substring(0, 16);
    }

    private String token(String openId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, openId);
        return token;
    }

    private JSONObject withAddress(JSONObject block) throws JSONException {
        JSONObject copy = new JSONObject(block.toString());
        JSONArray cfgs = copy.optJSONArray("cfgs");
        for (int i = 0; cfgs != null && i < cfgs.length(); i++) {
            String img = cfgs.getJSONObject(i).optString("publish_img");
            if (img.startsWith("/")) {
                cfgs.getJSONObject(i).put("publish_img", address + img);
            }
        }
        return copy;
    }

    private static JSONObject payResult(String code, String msg, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject().put("errorResult", new JSONObject().put("errorCode", code).put("errorMsg", msg));
        return data == null ? json : json.put("data", data);
    }

    private static JSONObject gatewayResult(String code, String msg) throws JSONException {
        return new JSONObject().put("error_result", new JSONObject().put("error_code", code).put("error_msg", msg));
    }

    private static String message(String text) {
        return "{\"message\":" + JSONObject.quote(text) + "}";
    }

    private static Object[] answer(int code, Object body) {
        return new Object[]{code, body};
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** DES/ECB/PKCS5Padding, key = first 8 bytes, Base64 text: the gateway's body encoding. */
    private static String des(int mode, String key, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), 0, 8, "DES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String hmacHex(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    /** A 48x48 PNG of one solid colour taken from the path, so each image reads distinct. */
    private static byte[] png(String path) throws IOException {
        int rgb = path.hashCode() & 0xffffff;
        int size = 48;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
