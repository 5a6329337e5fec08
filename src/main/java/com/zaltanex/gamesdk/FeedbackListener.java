package com.zaltanex.gamesdk;

/**
 * Result of a feedback upload: any completed reply counts as success.
 */
public interface FeedbackListener {
    void onSuccess();

    /**
     * Only a request that did not complete reaches here; a reply with an error status still counts
     * as success.
     */
    void onFailure(Exception e);
}
