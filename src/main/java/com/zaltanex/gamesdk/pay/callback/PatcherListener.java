package com.zaltanex.gamesdk.pay.callback;

import com.zaltanex.gamesdk.common.bean.OrderInfo;

/**
 * Result of redeeming a code, called on the main thread; errorCode is the server's code or one of
 * the Patcher constants.
 */
public interface PatcherListener {
    void onSuccess(String codeType, OrderInfo orderInfo);

    /**
     * errorCode is text, so the server's codes and the local constants share one parameter.
     */
    void onFailure(String errorCode, Exception e);
}
