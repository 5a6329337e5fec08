/*
 * Wraps the Facebook SDK for the game SDK: login, permission requests, friend lookup, link and
 * photo sharing, app invites and opening a Facebook page. Every login flow and dialog returns its
 * result through the single static sCallbackManager, so init must run first and the host activity
 * must forward onActivityResult to loginResultHandler. Login exchanges the Facebook access token
 * for the SDK's own token and open id on a background executor, then hands a filled user object
 * back on the UI thread. Login cancel and result, share and invite outcomes are also reported
 * through Protocol104T574.upload.
 */
package com.zaltanex.gamesdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.bean.ZaltanexUser;
import com.zaltanex.gamesdk.facebook.callback.FacebookGetFriendsCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookInviteCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookLoginCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookShareCallback;
import com.zaltanex.gamesdk.http.ExecutorHelper;
import com.zaltanex.gamesdk.operation.authorize.Oauth2;
import com.zaltanex.gamesdk.operation.openid.OpenId;
import com.zaltanex.gamesdk.statistics.Protocol104T574;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: facebook 管理
 */

public class FacebookSdkManager {

    /**
     * Log tag used by every PrintLog call in this class.
     */
    public static final String TAG = "facebook";

    // 权限
    public static final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    /**
     * Requested at login together with public_profile, so that the later friends request has the
     * grant it needs.
     */
    public static final String PERMISSION_USER_FRIENDS = "user_friends";
    public static final String PERMISSION_PUBLISH_ACTIONS = "publish_actions";

    // 头像的 url 格式
    public static final String AVATAR_FORMAT = "http://graph.facebook.com/%s/picture";

    /**
     * Shared by login, permission requests, share and invite dialogs; it is null until init runs,
     * and only loginResultHandler feeds it activity results.
     */
    public static CallbackManager sCallbackManager;

    public static final String OBJECT_PARAM = "object";

    /**
     * Messages paired with the token and open id failure codes below, passed to onFailure and
     * uploaded with them.
     */
    public static final String TOKEN_ERROR = "token is null";
    public static final String OPENID_ERROR = "openid is null";
    public static final String LOGIN_ERROR_IS_LOGIN = "isLoggedIn";
    public static final int LOGIN_CODE_IS_LOGIN = 0;
    /**
     * Failure code used when the server authorization returns an empty token.
     */
    public static final int LOGIN_CODE_TOKEN_ERROR = 1;
    /**
     * Failure code used when the open id lookup returns an empty value.
     */
    public static final int LOGIN_CODE_OPENID_ERROR = 2;
    /**
     * Failure code used for any error raised by the Facebook login flow itself.
     */
    public static final int LOGIN_CODE_OTHER = 3;
    /**
     * Code getFriends reports when no Facebook session is active.
     */
    public static final int IS_NOT_LOGIN = -1;

    /**
     * 初始化 facebook sdk
     * @param context context
     */
    public static void init(Context context) {
        // Creates a fresh manager on each call; callbacks registered on an earlier manager no
        // longer receive results, because loginResultHandler only forwards to the current one.
        sCallbackManager = CallbackManager.Factory.create();
        PrintLog.d(TAG, "facebook init success");
    }

    /**
     * 登录，获取新的 access_token
     * @param activity activity
     * @param facebookLoginCallback 回调
     */
    public static void login(final Activity activity,
                             final FacebookLoginCallback facebookLoginCallback) {
        // An existing session skips the login dialog and goes straight to the server exchange with
        // the current token.
        if (FacebookSdkHelper.isLoggedIn()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            loginWithAccessToken(activity, accessToken, facebookLoginCallback);
            return;
        }

        // The callback is registered before logInWithReadPermissions, so the result delivered
        // later through loginResultHandler finds a listener.
        LoginManager.getInstance().registerCallback(sCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // 登录成功，用 access_token 获取 open_id 并返回
                        AccessToken accessToken = loginResult.getAccessToken();
                        loginWithAccessToken(activity, accessToken, facebookLoginCallback);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel uploads its own code, distinct from the one sent when the dialog
                        // opens; errors from the Facebook login are only logged and passed on, not
                        // uploaded.
                        Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_opt, "3");
                        if (facebookLoginCallback != null) {
                            facebookLoginCallback.onCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        PrintLog.d(TAG, "FacebookException : " + error.getMessage());
                        if (facebookLoginCallback != null) {
                            facebookLoginCallback.onFailure(LOGIN_CODE_OTHER, error.getMessage());
                        }
                    }
                });
        // Asks for profile and friends access; the outcome arrives later through the activity's
        // onActivityResult, not when this call returns.
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList(PERMISSION_PUBLIC_PROFILE, PERMISSION_USER_FRIENDS));
        // Uploaded as soon as the dialog is launched, before any outcome is known.
        Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_opt, "1");
    }

    /**
     * 获取 open_id，返回用户信息
     * @param activity activity
     * @param accessToken 用于登录的 access_token
     * @param facebookLoginCallback 回调
     */
    public static void loginWithAccessToken(final Activity activity,
                                            final AccessToken accessToken,
                                            final FacebookLoginCallback facebookLoginCallback) {
        // The Facebook access token is read here on the calling thread; the server authorisation
        // below checks it with Facebook, and the profile lookup uses the whole token.
        final String facebookToken = accessToken.getToken();
        // Granted and declined permissions are logged so a user who refused friends access can be
        // told apart from one who granted it.
        PrintLog.d(TAG, "facebook Permissions：" + accessToken.getPermissions());
        PrintLog.d(TAG, "facebook DeclinedPermissions：" + accessToken.getDeclinedPermissions());
        // Both the authorization and the open id lookup are network calls, so they run on the
        // executor; every result is then posted back with runOnUiThread before a callback fires.
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // An empty token means the exchange failed and takes the else branch, which
                // uploads a failure, reports LOGIN_CODE_TOKEN_ERROR and logs out.
                final String token = Oauth2.facebookAuthorize(facebookToken);
                if (!TextUtils.isEmpty(token)) {
                    // The open id is fetched before the profile, but its emptiness is only checked
                    // later on the UI thread, after the profile lookup has finished.
                    final String openid = OpenId.openIdWithHttp(token);
                    // A null profile leaves name, avatar and Facebook id unset; login can still
                    // succeed with just the token and open id.
                    JSONObject userInfo = FacebookSdkHelper.getUserInfo(accessToken);
                    final ZaltanexUser user = new ZaltanexUser();
                    user.setAccessToken(token);
                    if (userInfo != null) {
                        try {
                            // getString throws when a key is missing; both id and name are read
                            // before any setter runs, so the user gets all three fields or none of
                            // them.
                            String facebookId = userInfo.getString("id");
                            String name = userInfo.getString("name");
                            // The profile id replaces %s in AVATAR_FORMAT, so an id of 123 yields
                            // the picture URL for profile 123.
                            String avatarUrl = String.format(AVATAR_FORMAT, facebookId);
                            user.setName(name);
                            user.setAvatarUrl(avatarUrl);
                            user.setFacebookId(facebookId);
                            PrintLog.d(TAG, "id : " + facebookId + ",name : " + name + ",avatarUrl : " + avatarUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a non-empty open id counts as success, and the open id is set
                            // on the user only when a callback exists to receive it.
                            if (!TextUtils.isEmpty(openid)) {
                                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_state, Protocol104T574.OPERATE_SUCCESS);
                                if (facebookLoginCallback != null) {
                                    user.setOpenId(openid);
                                    facebookLoginCallback.onSuccess(user);
                                }
                            } else {
                                if (facebookLoginCallback != null) {
                                    facebookLoginCallback.onFailure(LOGIN_CODE_OPENID_ERROR, OPENID_ERROR);
                                }
                                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_state, Protocol104T574.OPERATE_FAIL, LOGIN_CODE_OPENID_ERROR, OPENID_ERROR);
                                // Clearing the Facebook session means the next login call no
                                // longer takes the already-logged-in shortcut with the same token.
                                logout();
                            }
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_state, Protocol104T574.OPERATE_FAIL, LOGIN_CODE_TOKEN_ERROR, TOKEN_ERROR);
                            if (facebookLoginCallback != null) {
                                facebookLoginCallback.onFailure(LOGIN_CODE_TOKEN_ERROR, TOKEN_ERROR);
                            }
                            logout();
                        }
                    });
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // Clears only the Facebook session; tokens already handed to callers are not touched here.
        LoginManager.getInstance().logOut();
    }

    /**
     * 处理登录结果
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data 登录结果的数据
     */
    public static void loginResultHandler(int requestCode, int resultCode, Intent data) {
        // Before init the manager is null and results are dropped, so pending login, permission,
        // share and invite callbacks never fire.
        if (sCallbackManager != null) {
            sCallbackManager.onActivityResult(requestCode, resultCode, data);
            PrintLog.d(TAG, "requestCode = " + requestCode + ",resultCode = " + resultCode);
        }
    }

    /**
     * 检查是否授权了权限
     * @param permissions 要检查的权限列表
     * @return 若授权权限列表，返回 true
     */
    public static boolean checkPermissions(List<String> permissions) {
        // Returns false when there is no session; with one, every requested permission must be
        // granted, so an empty list returns true.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            PrintLog.d(TAG, "facebook permissions：" + accessToken.getPermissions());
        }
        return accessToken != null && accessToken.getPermissions().containsAll(permissions);
    }

    /**
     * 请求允许读权限
     * @param activity activity
     * @param permissions 要申请的权限列表
     * @param requestCallback 回调
     */
    public static void facebookRequestReadPermissions(Activity activity, List<String> permissions, FacebookPermissionRequestCallback requestCallback) {
        // Registers on the shared manager first so the grant result reaches requestCallback, then
        // runs the request through the login dialog.
        FacebookSdkHelper.registerPermissionsRequestCallback(sCallbackManager, requestCallback);
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * 请求允许写权限
     * @param activity activity
     * @param permissions 要申请的权限列表
     * @param requestCallback 回调
     */
    public static void facebookRequestPublishPermissions(Activity activity, List<String> permissions, FacebookPermissionRequestCallback requestCallback) {
        // Same flow as the read request, but asks for publish permissions.
        FacebookSdkHelper.registerPermissionsRequestCallback(sCallbackManager, requestCallback);
        LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
    }

    /**
     * 获取 facebook 好友列表
     * @param listener 回调
     */
    public static void getFriends(final FacebookGetFriendsCallback listener) {
        // Every outcome is reported only to the listener, so without one the call does nothing.
        if (listener == null) {
            return;
        }

        // Fails at once with IS_NOT_LOGIN, without sending any request.
        if (!FacebookSdkHelper.isLoggedIn()) {
            listener.onFailure("please login before getFriends", IS_NOT_LOGIN);
            PrintLog.d(TAG, "please login before getFriends");
            return;
        }

        final GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(final JSONArray jsonArray, final GraphResponse response) {
                        // A null array, for example from a failed Graph call, is reported as 404
                        // directly on the thread running this callback.
                        if (jsonArray == null) {
                            PrintLog.e(TAG, "jsonArray is null: 404");
                            listener.onFailure("jsonArray is null", 404);
                            return;
                        }

                        // Created on the callback thread but bound to the main looper, so every
                        // later result reaches the listener on the main thread.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        PrintLog.d(TAG, "jsonArray: " + jsonArray.toString());
                        ExecutorHelper.INSTANCE.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Saving must finish before getFriendsOpenId maps the same array
                                // to user objects; a null list from it is reported as 400.
                                try {
                                    // 先保存好友数据
                                    FacebookSdkHelper.saveFriendsOpenIds(jsonArray);

                                    // 再重新获取数据
                                    final List<ZaltanexUser> zaltanexUsers = FacebookSdkHelper.getFriendsOpenId(jsonArray);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (zaltanexUsers == null) {
                                                PrintLog.e(TAG, "服务器异常: 400");
                                                listener.onFailure("服务器异常", 400);
                                            } else {
                                                PrintLog.d(TAG, "onSuccess");
                                                listener.onSuccess(zaltanexUsers);
                                            }
                                        }
                                    });

                                } catch (final FacebookGetFriendsException e) {
                                    // A FacebookGetFriendsException maps to 402 and any other
                                    // exception to 400, both posted to the main thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onFailure(e.getMessage(), 402);
                                        }
                                    });
                                } catch (final Exception e) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onFailure(e.getMessage(), 400);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
        // Only id and name are requested for each friend.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);

        // The Graph request is always started from the main thread: a call from any other thread
        // posts executeAsync to the main looper. The check compares thread names, so any thread
        // named main takes the direct path.
        final String threadName = Thread.currentThread().getName();
        PrintLog.d(TAG, "currentThread : " + threadName);
        if (!"main".equals(threadName)) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    request.executeAsync();
                }
            });
        } else {
            request.executeAsync();
        }
    }

    /**
     * 分享 link
     * @param activity activity
     * @param contentTitle 分享 link 的标题
     * @param contentDescription 分享 link 的描述
     * @param imageUrl 分享 link 中的图片 url
     * @param contentUrl 分享到朋友的网址
     * @param facebookShareCallback 回调
     */
    public static void share(final Activity activity,
                             String contentTitle,
                             String contentDescription,
                             String imageUrl,
                             String contentUrl,
                             final FacebookShareCallback facebookShareCallback) {
        // A new dialog and callback are created on each call, each one registered on the shared
        // manager.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Each outcome uploads its own code under facebook_share before the caller is
                // told.
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "1");
                if (facebookShareCallback != null) {
                    facebookShareCallback.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "3");
                if (facebookShareCallback != null) {
                    facebookShareCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "0");
                PrintLog.d(TAG, "Facebook share error: " + error.getMessage());
                if (facebookShareCallback != null) {
                    facebookShareCallback.onFailure(error.getMessage());
                }
            }
        });

        // When the dialog cannot show link content, nothing is displayed and no callback ever
        // fires.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(contentTitle)
                    .setContentDescription(contentDescription)
                    .setImageUrl(Uri.parse(imageUrl))
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    /**
     * 分享图片
     * @param activity activity
     * @param bitmap 分享的图片
     * @param facebookShareCallback 回调
     */
    public static void shareBitmap(final Activity activity,
                                   Bitmap bitmap,
                                   final FacebookShareCallback facebookShareCallback) {
        // Same callback handling as share; only the shared content differs.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "1");
                if (facebookShareCallback != null) {
                    facebookShareCallback.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "3");
                if (facebookShareCallback != null) {
                    facebookShareCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "0");
                PrintLog.d(TAG, "Facebook share error: " + error.getMessage());
                if (facebookShareCallback != null) {
                    facebookShareCallback.onFailure(error.getMessage());
                }
            }
        });

        // Shares a single photo built from the bitmap; as with links, an unsupported dialog means
        // no callback at all.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();
            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .build();

            shareDialog.show(photoContent);
        }
    }

    /**
     * 邀请朋友加入游戏
     * @param activity activity
     * @param appLinkUrl App Link 的 url
     * @param previewImageUrl 邀请页面显示的图片 url
     * @param facebookInviteCallback 回调
     */
    public static void invite(final Activity activity,
                              String appLinkUrl,
                              String previewImageUrl,
                              final FacebookInviteCallback facebookInviteCallback) {
        // Invite outcomes are uploaded under facebook_invite; the error log reuses the share
        // wording.
        AppInviteDialog dialog = new AppInviteDialog(activity);
        dialog.registerCallback(sCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_invite, "1");
                if (facebookInviteCallback != null) {
                    facebookInviteCallback.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_invite, "3");
                if (facebookInviteCallback != null) {
                    facebookInviteCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_invite, "0");
                PrintLog.d(TAG, "Facebook share error: " + error.getMessage());
                if (facebookInviteCallback != null) {
                    facebookInviteCallback.onFailure(error.getMessage());
                }
            }
        });

        // When canShow is false, nothing is shown and no callback fires.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();

            dialog.show(content);
        }
    }

    /**
     * 打开 Facebook 主页
     * 优先用 Facebook App 打开，失败时改用网页打开
     * @param activity activity
     * @param pageId facebook 主页
     */
    public static void startFBPage(Activity activity, String pageId) {
        // Tries the Facebook app scheme first; startActivity throws when no installed app handles
        // it, and the catch opens the same page id in a browser instead. An exception thrown by
        // that fallback is not caught and reaches the caller.
        try {
            // 引导用户到 App 页面
            Uri uri = Uri.parse("fb://page/" + pageId);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            // 引导用户到网页主页
            Uri uri = Uri.parse("http://www.facebook.com/" + pageId);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
