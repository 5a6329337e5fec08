// Stand-in for the Facebook Android SDK's com.facebook.share.widget.AppInviteDialog. Nobody is at
// the device: show() cancels, posted to the main looper, unless a test has set the next outcome.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private static boolean succeedNext;
    private static String nextError;

    private FacebookCallback<Result> callback;

    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
    }

    /** The next invite succeeds. */
    public static void succeedNext() {
        succeedNext = true;
    }

    /** The next invite fails with this message. */
    public static void failNext(String message) {
        nextError = message;
    }

    /**
     * Always true here. The SDK answers by whether the dialog can be shown on this device.
     */
    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * The callback manager is ignored here: the outcome is posted straight to the callback, while
     * the SDK delivers it through CallbackManager.onActivityResult.
     */
    public void show(AppInviteContent content) {
        final FacebookCallback<Result> target = callback;
        final boolean success = succeedNext;
        final String error = nextError;
        succeedNext = false;
        nextError = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    target.onSuccess(new Result());
                } else if (error != null) {
                    target.onError(new FacebookException(error));
                } else {
                    target.onCancel();
                }
            }
        });
    }
}
