/*
 * Sends requests over HttpURLConnection, either on the caller's thread with execute or on a pool
 * of four daemon threads with enqueue, which hands the outcome to the call's callback. execute
 * wraps connect, timing it and handing request, response, elapsed milliseconds and any IOException
 * to the HTTP log whatever the result. connect applies the route property, sends headers and the
 * UTF-8 body, reads the answer for any status and decrypts a DES-marked body with the request's
 * key.
 */
package net.core.http;

import android.content.Context;

import http.log.cache.HttpLogReporter;

import net.core.http.call.HttpCall;
import net.core.http.request.HttpRequest;
import net.core.http.response.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests: execute on the caller's thread, enqueue on the library's worker threads. Every
 * finished call is handed to the HTTP log.
 */
public class HttpClient {
    /**
     * The setting that sends every request to one address (scheme, host and port), keeping path
     * and query, whatever host the url names.
     */
    public static final String ROUTE = "net.core.http.route";

    public static Context context;

    private static volatile HttpClient instance;

    /**
     * At most four queued calls run at once; the threads are daemon threads, so pending calls
     * never keep the process alive.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "net-core-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public void enqueue(final HttpCall call) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                // Any exception from execute, runtime ones included, goes to onError and skips
                // onComplete; onComplete runs outside the try, so an exception it throws does not
                // become onError.
                try {
                    response = execute(call.request);
                } catch (Exception e) {
                    call.callback.onError(e);
                    return;
                }
                call.callback.onComplete(response);
            }
        });
    }

    public HttpResponse execute(HttpRequest request) throws IOException {
        long start = System.currentTimeMillis();
        HttpResponse response = null;
        IOException error = null;
        // The finally block logs every call once: with the response on success, with a null
        // response and the error on IOException, and with both null for a runtime exception.
        try {
            response = connect(request);
            return response;
        } catch (IOException e) {
            error = e;
            throw e;
        } finally {
            HttpLogReporter.getInstance().recordResult(request, response, System.currentTimeMillis() - start, error);
        }
    }

    private HttpResponse connect(HttpRequest request) throws IOException {
        URL url = new URL(request.url);
        String route = System.getProperty(ROUTE);
        if (route != null && route.length() > 0) {
            url = new URL(route + url.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod(request.method.name());
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.body.getBytes(HttpRequest.UTF8));
                out.close();
            }
            HttpResponse response = new HttpResponse();
            response.code = connection.getResponseCode();
            response.message = connection.getResponseMessage();
            // For status 400 and up the body comes from the error stream, which may be null; an
            // absent stream yields an empty body rather than an exception.
            InputStream in = response.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] bytes = in == null ? new byte[0] : readAll(in);
            // bodySize counts the raw bytes as received, before any decryption.
            response.bodySize = bytes.length;
            response.body = new String(bytes, HttpRequest.UTF8);
            // Decryption needs the server's X-Crypto header to say des in any case, a key on the
            // request and a non-empty body; a bad key or bad Base64 becomes an IOException, so an
            // enqueued call ends in onError.
            if ("des".equalsIgnoreCase(connection.getHeaderField("X-Crypto")) && request.desSecretKey != null
                    && bytes.length > 0) {
                try {
                    response.body = HttpRequest.desDecrypt(request.desSecretKey, response.body);
                } catch (GeneralSecurityException | IllegalArgumentException e) {
                    throw new IOException("DES body not readable", e);
                }
            }
            response.source = "server";
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
