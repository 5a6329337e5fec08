// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager. Nobody is at the device:
// a login or permission request is cancelled, posted to the main looper to the callback registered
// last, unless a test has set the next outcome (a token that becomes current, or an error).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private AccessToken nextToken;
    private String nextError;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The next login or permission request succeeds with this token. */
    public void succeedNext(AccessToken accessToken) {
        nextToken = accessToken;
    }

    /** The next login or permission request fails with this message. */
    public void failNext(String message) {
        nextError = message;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored; outcomes go straight to the callback registered last.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final AccessToken token = nextToken;
        final String error = nextError;
        nextToken = null;
        nextError = null;
        if (token != null) {
            // The granted token takes every requested permission; none is declined.
            token.getPermissions().addAll(permissions);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    AccessToken.setCurrentAccessToken(token);
                    target.onSuccess(new LoginResult(token));
                } else if (error != null) {
                    target.onError(new FacebookException(error));
                } else {
                    target.onCancel();
                }
            }
        });
    }
}
