/*
 * Callback for a permission request; neither outcome carries any detail.
 */
package com.zaltanex.gamesdk.facebook.callback;

/**
 * facebook 权限申请回调
 */
public interface FacebookPermissionRequestCallback {

    void onSuccess();

    void onFailure();
}
