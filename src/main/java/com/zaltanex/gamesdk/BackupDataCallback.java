package com.zaltanex.gamesdk;

/**
 * Result of a cloud save or fetch, called on the main thread.
 */
public interface BackupDataCallback {
    /**
     * This runs on the main thread, so it may touch views directly.
     */
    void onSuccess(String body);

    /**
     * code is the HTTP status, or -1 when the request did not complete.
     */
    void onFailed(int code, Exception e);
}
