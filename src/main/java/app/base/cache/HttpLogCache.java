/*
 * Keeps one batch of HTTP results as a JSON file in the app's files dir and posts it to a monitor
 * url. toJson and fromJson convert a HttpResultBatch to and from that text, and readCache and
 * writeCache hold the class lock around file access. reportCache and scheduleRetry read the file
 * and enqueue a POST whose UploadCallbackImpl carries the retry count, the url and the file path.
 */
package app.base.cache;

import http.log.cache.HttpResult;
import http.log.cache.HttpResultBatch;
import http.log.cache.MonitorUrls;
import http.log.cache.UploadCallbackImpl;

import net.core.http.HttpClient;
import net.core.http.HttpMethod;
import net.core.http.Logger;
import net.core.http.call.HttpCall;
import net.core.http.request.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP log cache file (one batch of results as JSON, in the files dir of HttpClient.context)
 * and its upload to the first monitor url.
 */
public class HttpLogCache {
    public static final String FILE_NAME = "http_log_cache.json";

    public static File getCacheFile() {
        return new File(HttpClient.context.getFilesDir(), FILE_NAME);
    }

    /**
     * The cached text, "" when there is no file.
     */
    public static synchronized String readCache() {
        return read(getCacheFile());
    }

    public static synchronized void writeCache(String json) {
        try {
            // FileOutputStream truncates the file, so each write replaces the whole cache rather
            // than adding to it; an IOException is only logged.
            FileOutputStream out = new FileOutputStream(getCacheFile());
            out.write(json.getBytes(HttpRequest.UTF8));
            out.close();
        } catch (IOException e) {
            Logger.logErrorWithTag("base_http_report", "Http日志缓存写入失败:" + e);
        }
    }

    public static JSONObject toJson(HttpResultBatch batch) throws JSONException {
        JSONArray results = new JSONArray();
        for (HttpResult result : batch.results) {
            JSONObject item = new JSONObject();
            item.put("status", result.status);
            item.put("method", result.method);
            item.put("statusCode", result.statusCode);
            item.put("responseTime", result.responseTime);
            item.put("responseBodySize", result.responseBodySize);
            item.put("responseBody", result.responseBody);
            item.put("exception", result.exception);
            item.put("uri", result.uri);
            item.put("resolveIp", result.resolveIp);
            results.put(item);
        }
        JSONObject json = new JSONObject();
        // The date is kept as epoch milliseconds, which fromJson turns back into a Date with
        // getLong.
        json.put("date", batch.date.getTime());
        json.put("results", results);
        return json;
    }

    /**
     * Absent numeric fields read as 0 and absent strings as null through the opt calls, while an
     * absent results array or date throws JSONException to the caller.
     */
    public static HttpResultBatch fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        JSONArray array = json.getJSONArray("results");
        LinkedList<HttpResult> results = new LinkedList<HttpResult>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            HttpResult result = new HttpResult();
            result.status = item.optInt("status");
            result.method = item.optString("method", null);
            result.statusCode = item.optInt("statusCode");
            result.responseTime = item.optInt("responseTime");
            result.responseBodySize = item.optInt("responseBodySize");
            result.responseBody = item.optString("responseBody", null);
            result.exception = item.optString("exception", null);
            result.uri = item.optString("uri", null);
            result.resolveIp = item.optString("resolveIp", null);
            results.add(result);
        }
        return new HttpResultBatch(new Date(json.getLong("date")), results);
    }

    /**
     * Sends the cache to the first monitor url; UploadCallbackImpl deletes it or retries.
     */
    public static void reportCache() {
        // reportCache always starts at retry 0 on the default cache file, while scheduleRetry
        // re-reads whatever path it is given and passes on the caller's retry count.
        String url = MonitorUrls.urls.getFirst();
        File file = getCacheFile();
        send(url, read(file), new UploadCallbackImpl(0, url, file.getPath()));
    }

    public static void scheduleRetry(String url, String filePath, int retry) {
        send(url, read(new File(filePath)), new UploadCallbackImpl(retry, url, filePath));
    }

    private static void send(String url, String cache, UploadCallbackImpl callback) {
        // read returns "" for a missing or unreadable file, so in those cases nothing is enqueued
        // and the callback is never used.
        if (cache.length() == 0) {
            return;
        }
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder();
        builder.method = HttpMethod.POST;
        builder.setHost(url);
        builder.headers.put("Content-Type", "application/json");
        // The cached JSON text is sent unchanged as the request body.
        builder.body = cache;
        HttpClient.getInstance().enqueue(new HttpCall(builder.build(), callback));
    }

    private static String read(File file) {
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized from the file length. The loop keeps reading because one read
            // may return fewer bytes, and it stops early at end of stream, so off is the count
            // actually read. A 10-byte file returned in chunks of 6 and 4 ends with off at 10.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) != -1) {
                off += n;
            }
            in.close();
            return new String(bytes, 0, off, HttpRequest.UTF8);
        } catch (IOException e) {
            // A read error gives "", which send treats as nothing to upload.
            return "";
        }
    }
}
