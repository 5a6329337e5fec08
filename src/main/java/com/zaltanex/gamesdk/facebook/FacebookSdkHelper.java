/*
 * Wraps Facebook SDK calls for login permission results, the current user's profile, and mapping
 * Facebook friends to game openids. Friend mapping takes two steps that share Pref as a cache
 * keyed by Facebook id. First, saveFriendsOpenIds asks the game server only about friends not yet
 * cached and stores the openids it reports. Then getFriendsOpenId builds users only from the
 * cached entries. The Graph and HTTP calls here return their responses directly, so they block the
 * calling thread.
 */
package com.zaltanex.gamesdk.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.bean.ZaltanexUser;
import com.zaltanex.gamesdk.common.pref.Pref;
import com.zaltanex.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.zaltanex.gamesdk.http.HttpUtil;
import com.zaltanex.gamesdk.operation.openid.OpenId;

import net.core.http.response.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FaceBookSdk 相关帮助类.
 */
public class FacebookSdkHelper {

    
    /**
     * 注册FacebookPermissionsRequest回调.
     *
     * @param callbackManager callbackManager
     * @param callback        callback
     */
    public static void registerPermissionsRequestCallback(final CallbackManager callbackManager,
                                                          final FacebookPermissionRequestCallback callback) {
        // Registers on the LoginManager singleton, so later login results routed through
        // callbackManager reach this callback. Success maps to onSuccess, while cancel and error
        // both map to onFailure, and a null callback is ignored.
        LoginManager.getInstance().registerCallback(
                callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (null != callback) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (null != callback) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        PrintLog.d("facebook", "permission request : " + exception);
                        if (null != callback) {
                            callback.onFailure();
                        }
                    }
                });
    }

    /**
     * 获取用户信息.
     *
     * @param token Token
     * @return 用户Json
     */
    public static JSONObject getUserInfo(AccessToken token) {
        Bundle parameters = new Bundle();
        // Limits the /me response to the id and name fields.
        parameters.putString("fields", "id,name");
        GraphRequest request = GraphRequest.newMeRequest(token, null);
        request.setParameters(parameters);
        // Runs synchronously and returns the response's JSON, which may be null, or null when
        // there is no response at all.
        GraphResponse response = request.executeAndWait();
        return response != null ? response.getJSONObject() : null;
    }

    /**
     * 获取所有已授权的好友并存储id，后续转化使用.
     *
     * @param friends 好友列表
     */
    public static void saveFriendsOpenIds(JSONArray friends) throws Exception {
        // idsToConvert keeps the uncached ids so the server reply can be read back one id at a
        // time.
        ArrayList<String> idsToConvert = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        final int length = friends.length();
        if (length != 0) {
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject jsonObject = (JSONObject) friends.get(i);
                    final String id = jsonObject.getString("id");
                    final String openid = Pref.get(id);
                    // Only friends without a cached openid are sent to the server; cached ones are
                    // just logged.
                    if (TextUtils.isEmpty(openid)) {
                        stringBuilder.append(id + ",");
                        idsToConvert.add(id);
                    } else {
                        PrintLog.d("facebook", id + " --> " + openid);
                    }
                } catch (JSONException e) {
                    // A friend entry without an "id" is skipped instead of aborting the whole
                    // list.
                    e.printStackTrace();
                }
            }
            // When every friend is already cached, no request is made.
            if (TextUtils.isEmpty(stringBuilder)) {
                return;
            }
            // 去掉最后的“,”号
            String ids = stringBuilder.substring(0, stringBuilder.length() - 1);
            PrintLog.d("facebook", "好友ids:" + ids);
            HttpResponse httpResponse = HttpUtil.getFriendsOpenid(ids);
            // A null response leaves the cache untouched and raises no error; a failed one throws
            // FacebookGetFriendsException carrying the server message.
            if (null != httpResponse) {
                if (!httpResponse.isSuccess()) {
                    String message = httpResponse.message;
                    PrintLog.e("facebook", message);
                    throw new FacebookGetFriendsException(message);
                }
                JSONObject resultJson = new JSONObject(httpResponse.body);
                for (String id : idsToConvert) {
                    // The body must hold one object per requested id. A missing key throws
                    // JSONException out of this method, and ids handled before it stay stored.
                    JSONObject jsonObject = resultJson.getJSONObject(id);
                    boolean exists = jsonObject.optBoolean("exists");
                    // Only friends the server reports as existing get cached, so unknown ones are
                    // asked about again on the next call.
                    if (exists) {
                        Pref.put(id, jsonObject.optString("openid"));
                    }
                }
            }
        }
    }

    /**
     * 获取已有Openid的好友.
     *
     * @param friends 好友列表
     * @return 已有Openid的好友列表
     */
    public static List<ZaltanexUser> getFriendsOpenId(JSONArray friends) throws Exception {
        // Reads only the Pref cache, so a friend appears only after saveFriendsOpenIds has stored
        // their openid.
        ArrayList<ZaltanexUser> zaltanexUsers = new ArrayList<>();
        final int length = friends.length();
        if (length == 0) {
            return zaltanexUsers;
        }
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jsonObject = (JSONObject) friends.get(i);
                final String id = jsonObject.getString("id");
                final String openid = Pref.get(id);
                final String name = jsonObject.getString("name");
                // The picture address is the Graph picture endpoint for this Facebook id.
                final String picture = String.format("http://graph.facebook.com/%s/picture", id);
                ZaltanexUser zaltanexUser = new ZaltanexUser(openid, name, picture, id);
                // The user object is built before the check but added only when an openid was
                // cached.
                if (!TextUtils.isEmpty(openid)) {
                    zaltanexUsers.add(zaltanexUser);
                }
            } catch (JSONException e) {
                // Entries missing id or name are logged and skipped.
                PrintLog.e("facebook", "getFriendsOpenId error : " + e.getMessage());
            }
        }
        return zaltanexUsers;
    }
    
    /**
     * 是否已经登录.
     *
     * @return 是否已经登录
     */
    public static boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Being logged in needs a current, unexpired Facebook token and also a non-null game
        // openid from OpenId.getOpenId; if either is missing, the method returns false.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        return isLoggedIn && OpenId.getOpenId() != null;
    }
}
