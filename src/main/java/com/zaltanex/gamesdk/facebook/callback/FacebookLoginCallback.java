package com.zaltanex.gamesdk.facebook.callback;

import com.zaltanex.gamesdk.common.bean.ZaltanexUser;

/**
 * facebook 登录回调
 */
public interface FacebookLoginCallback {

    /**
     * Receives the logged-in user; the other two methods report cancel and failure.
     */
    void onSuccess(ZaltanexUser zaltanexUser);

    void onCancel();

    /**
     * @param code 见 FacebookSdkManager.LOGIN_CODE_*
     * @param msg 错误信息
     */
    void onFailure(int code, String msg);
}
