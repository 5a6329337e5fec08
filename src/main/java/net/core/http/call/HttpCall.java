package net.core.http.call;

import net.core.Callback;
import net.core.http.request.HttpRequest;

/**
 * A request with the callback that gets its answer, for HttpClient.enqueue.
 */
public class HttpCall {
    public final HttpRequest request;
    public final Callback callback;

    /**
     * enqueue calls the callback without a null check, so it must not be null.
     */
    public HttpCall(HttpRequest request, Callback callback) {
        this.request = request;
        this.callback = callback;
    }
}
