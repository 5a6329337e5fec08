package net.core;

import net.core.http.response.HttpResponse;

/**
 * Answer of a queued call: onComplete for any HTTP status, onError when no answer came.
 * Both run on the library's worker thread.
 */
public interface Callback {
    /**
     * Also called for 4xx and 5xx answers, so check response.isSuccess().
     */
    void onComplete(HttpResponse response);

    void onError(Exception e);
}
