/*
 * Callback for a Facebook share: success with the Sharer result, cancel, or failure with a
 * message.
 */
package com.zaltanex.gamesdk.facebook.callback;

import com.facebook.share.Sharer;

/**
 * facebook 分享回调
 */
public interface FacebookShareCallback {

    void onSuccess(Sharer.Result result);

    void onCancel();

    void onFailure(String msg);
}
