/*
 * Turns each finished HTTP request into a HttpResult, merges it into a JSON batch kept by
 * HttpLogCache, and arranges one delayed upload of that batch. recordResult filters the call,
 * builds the record, rewrites routed hosts, then reads, updates and writes back the cached batch.
 * The reporting flag links the two parts: it is set when the timer task is scheduled and cleared
 * by that task after HttpLogCache.reportCache, so calls in between only grow the cache.
 */
package http.log.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.base.cache.HttpLogCache;

import net.core.http.HttpClient;
import net.core.http.Logger;
import net.core.http.host.HostMap;
import net.core.http.request.HttpRequest;
import net.core.http.response.HttpResponse;
import app.common.util.text.StringBuilderFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class HttpLogReporter {
    /**
     * Lazily created singleton; volatile so the double-checked test in getInstance sees a fully
     * built object.
     */
    public static volatile HttpLogReporter instance = null;
    /**
     * Global switch read first by recordResult; false makes every call return without touching the
     * cache.
     */
    public static volatile boolean enabled = true;

    /**
     * True from scheduling an upload until the task has run reportCache, so later calls don't
     * schedule a second task.
     */
    public volatile boolean reporting = false;
    public TimerTask reportTask = null;
    public Timer reportTimer = new Timer();

    public static HttpLogReporter getInstance(){
        // The outer check skips locking once the instance exists; the inner check under the class
        // lock stops two threads that both saw null from building two instances.
        if(HttpLogReporter.instance == null){
            synchronized (HttpLogReporter.class){
                if(HttpLogReporter.instance == null){
                    HttpLogReporter.instance = new HttpLogReporter();
                }
            }
        }

        return HttpLogReporter.instance;
    }

    /**
     * Builds a result for one request and merges it into the cached batch, then starts one delayed
     * upload if none is pending. One call at a time, so no merge or upload is lost or doubled.
     */
    public synchronized void recordResult(final HttpRequest request, final HttpResponse response, long duration,
                             Exception exception){
        if(!HttpLogReporter.enabled){
            return;
        }

        // 当前请求为空
        if(request == null){
            return;
        }

        // Without a context the connectivity service can't be reached, so recording stops here.
        Context context = HttpClient.context;
        if(context == null){
            Logger.logInfoWithTag("base_report", "HttpClient未初始化，取消Http日志上报功能");
            return;
        }

        // 无有效网络不上报
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean netAvailable = false;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isAvailable()){
            netAvailable = true;
        }
        if(!netAvailable){
            Logger.logInfoWithTag("base_report", "无网络，不上报");
            return;
        }

        // Substring match, so any request whose URL contains a monitor URL is never recorded.
        for (String url : MonitorUrls.urls){
            if(request.url.contains(url)){
                return;
            }
        }

        HttpResult httpResult = new HttpResult();
        httpResult.method = String.valueOf(request.method);
        // Cutting the query string makes a path with "?page=1" and the same path with "?page=2"
        // share one uri, so they merge as one record.
        String point = request.url.contains("?") ? request.url.substring(0, request.url.indexOf("?")) : request.url;
        httpResult.responseTime = (int)duration;
        if(response != null){
            httpResult.status = 1;
            httpResult.statusCode = response.code;
            httpResult.responseBodySize = response.bodySize;
            // 非200的请求保留完整url
            if(httpResult.statusCode != 200){
                point = request.url;
            }
            // Integer division: a body of 3071 characters gives 2 and is kept, one of 3072 gives 3
            // and only its size is recorded.
            if(response.body.length()/1024 <= 2){
                httpResult.responseBody = response.body;
            }
        }else{
            httpResult.status = 0;
        }

        // 该Http请求经过转路由，将url中的地址还原为原始host
        String host = request.headers.get("host");
        // A host header found in HostMap.hosts means the request went to a routed address; every
        // occurrence of the URL's host is swapped back for the header host and the routed address
        // goes to resolveIp.
        if(HostMap.hosts.get(host) != null){
            try{
                String routeIp = new URL(point).getHost();
                httpResult.uri = point.replace(routeIp, host);
                httpResult.resolveIp = routeIp;
            }catch (MalformedURLException ex){
                httpResult.uri = point;
            }
        }else{
            httpResult.uri = point;
        }

        // An exception marks the result failed even when a response was present, keeping only the
        // exception's class name.
        if(exception != null){
            httpResult.status = 0;
            httpResult.exception = exception.getClass().getSimpleName();
        }

        Logger.logInfoWithTag("base_http_report", "往Http日志缓存文件中添加新的HttpResult");

        String cache = HttpLogCache.readCache();
        if(TextUtils.isEmpty(cache)){
            LinkedList<HttpResult> results = new LinkedList<HttpResult>();
            results.add(httpResult);

            HttpResultBatch resultBatch = new HttpResultBatch(new Date(), results);

            String resultJson = "";
            try {
                resultJson = HttpLogCache.toJson(resultBatch).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(resultJson)){
                HttpLogCache.writeCache(resultJson);
            }
        }else{
            HttpResultBatch resultBatch = null;
            try {
                // If the cache can't be parsed, resultBatch stays null and this result is dropped
                // without rewriting the file.
                resultBatch = HttpLogCache.fromJson(cache);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(resultBatch != null){
                boolean find = false;
                int index = -1;
                LinkedList<HttpResult> results = resultBatch.results;
                Logger.logInfoWithTag("base_http_report", StringBuilderFactory
                        .createBuilder("当前Http日志缓存HttpResult数量:")
                        .append(results.size()).toString());
                // The loop doesn't stop at a match, so when several cached entries share uri and
                // status code the last one is replaced.
                for(int i = 0; i < results.size(); i++){
                    HttpResult cachedHttpResult = results.get(i);
                    if(cachedHttpResult.equals(httpResult)){
                        index = i;
                        find = true;
                        Logger.logInfoWithTag("base_http_report", "与Http日志缓存文件中的HttpResult重复,替换序号:" + i);
                    }
                }

                if(!find){
                    // A list already holding 10 entries loses its oldest before the append, so it
                    // stays at 10.
                    if(results.size() >= 10){
                        results.removeFirst();
                    }
                    results.add(httpResult);
                }else{
                    results.set(index, httpResult);
                }

                resultBatch.date = new Date();
                resultBatch.results = results;
                String resultJson = "";
                try {
                    resultJson = HttpLogCache.toJson(resultBatch).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(!TextUtils.isEmpty(resultJson)){
                    HttpLogCache.writeCache(resultJson);
                }
            }
        }

        // Only the first call since the last upload starts a timer; after 5 * 60 * 1000 ms the
        // task uploads whatever the cache then holds.
        if(!this.reporting){
            this.reporting = true;

            this.reportTask = new TimerTask() {
                @Override
                public void run() {
                    Logger.logInfoWithTag("base_report", "计时结束，开始上报Http日志");
                    synchronized (HttpLogReporter.class){
                        HttpLogCache.reportCache();
                        // Cleared only after reportCache returns, so the next recordResult call
                        // schedules a fresh upload.
                        reporting = false;
                    }
                }
            };

            try{
                this.reportTimer.schedule(this.reportTask, 5 * 60 * 1000);
            }catch (Exception ex){
                Logger.logDebug(ex.getMessage());
            }
        }
    }
}
