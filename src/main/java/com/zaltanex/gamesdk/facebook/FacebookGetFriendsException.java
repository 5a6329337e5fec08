/*
 * Checked exception that wraps only a message and adds no fields.
 */
package com.zaltanex.gamesdk.facebook;

/**
 * 获取好友 openid 时服务器返回失败.
 */
public class FacebookGetFriendsException extends Exception {

    public FacebookGetFriendsException(String message) {
        super(message);
    }
}
