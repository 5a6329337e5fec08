package com.zaltanex.gamesdk.pay.callback;

/**
 * Result of a delivery acknowledgement, called on the main thread.
 */
public interface DeliveryListener {
    void onSuccess();

    /**
     * e holds the cause; there is no separate code.
     */
    void onFailure(Exception e);
}
