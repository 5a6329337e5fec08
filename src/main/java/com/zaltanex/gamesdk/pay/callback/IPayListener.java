package com.zaltanex.gamesdk.pay.callback;

import com.zaltanex.gamesdk.common.bean.OrderInfo;
import com.zaltanex.gamesdk.pay.core.PayResult;

/**
 * Steps of one purchase, called on the main thread: the server took the order, then it was paid
 * and delivered, or it failed.
 */
public interface IPayListener {
    void onOrderSuccess(OrderInfo orderInfo);

    void onPaySuccess(OrderInfo orderInfo);

    /**
     * result holds the code and message of the step that failed.
     */
    void onPayFailure(OrderInfo orderInfo, PayResult result);
}
