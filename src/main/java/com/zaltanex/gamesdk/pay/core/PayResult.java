/*
 * Pairs a pay response code with readable text; a code of 0 is the only success.
 */
package com.zaltanex.gamesdk.pay.core;

import app.common.util.text.StringBuilderFactory;

public class PayResult {
    public int mResponse;
    public String mMessage;

    public PayResult(int response, String message) {
        mResponse = response;

        // A null or blank message uses PayHelper's description of the code alone; otherwise
        // "timeout" becomes "timeout (response: " plus that description plus ")".
        if (message == null || message.trim().length() == 0) {
            mMessage = PayHelper.getResponseDesc(response);
        } else {
            mMessage = StringBuilderFactory.concat(message, " (response: ").append(PayHelper.getResponseDesc(response)).append(")").toString();
        }
    }

    public String getMessage() {
        return mMessage;
    }

    public int getResponse() {
        return mResponse;
    }


    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    @Override
    public String toString() {
        return StringBuilderFactory.createBuilder("PayResult: ").append(getMessage()).toString();
    }


}
