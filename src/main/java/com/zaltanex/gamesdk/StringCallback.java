package com.zaltanex.gamesdk;

/**
 * Raw body of a config request; code is the HTTP status, or -1 when the request did not complete.
 */
public interface StringCallback {
    void onSuccess(String body);

    void onFailure(int code, String body);
}
