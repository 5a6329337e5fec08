/*
 * Callback for an app invite through AppInviteDialog: success with a result, cancel, or failure
 * with a message.
 */
package com.zaltanex.gamesdk.facebook.callback;

import com.facebook.share.widget.AppInviteDialog;

/**
 * facebook 邀请回调
 */
public interface FacebookInviteCallback {

    void onSuccess(AppInviteDialog.Result result);

    void onCancel();

    void onFailure(String msg);
}
