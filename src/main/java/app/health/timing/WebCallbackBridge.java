package app.health.timing;

/**
 * What a page in MyWebView calls through its "android" object.
 */
public interface WebCallbackBridge {
    void onData(String data);

    void onResult(String data);
}
