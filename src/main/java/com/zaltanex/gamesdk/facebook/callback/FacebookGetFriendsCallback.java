/*
 * Callback for the friends lookup: success gives a list of users, and failure gives a message and
 * a code.
 */
package com.zaltanex.gamesdk.facebook.callback;

import com.zaltanex.gamesdk.common.bean.ZaltanexUser;

import java.util.List;

/**
 * 获取 facebook 好友回调
 */
public interface FacebookGetFriendsCallback {

    void onSuccess(List<ZaltanexUser> zaltanexUsers);

    void onFailure(String msg, int code);
}
