/*
 * Checked exception that carries a PayResult; every constructor ends in the (PayResult, Exception)
 * one, so getMessage returns the result's composed text.
 */
package com.zaltanex.gamesdk.pay.core;

public class PayException extends Exception {

    public PayResult mResult;

    public PayException(PayResult result) {
        // Delegates with a null cause.
        this(result, null);
    }

    public PayException(int response, String message) {
        this(new PayResult(response, message));
    }

    public PayException(PayResult result, Exception cause) {
        super(result.getMessage(), cause);
        mResult = result;
    }

    public PayException(int response, String message, Exception cause) {
        this(new PayResult(response, message), cause);
    }

    public PayResult getResult() {
        return mResult;
    }

}
