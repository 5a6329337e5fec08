// Stand-in for the Facebook Android SDK's com.facebook.share.widget.ShareDialog. Nobody is at the
// device: show() cancels, posted to the main looper, unless a test has set the next outcome.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    private static boolean succeedNext;
    private static String nextError;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /** The next share succeeds. */
    public static void succeedNext() {
        succeedNext = true;
    }

    /** The next share fails with this message. */
    public static void failNext(String message) {
        nextError = message;
    }

    /**
     * Always true for every content type here. In the SDK, photo content needs the Facebook app
     * installed.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * The callback manager is ignored here: the outcome is posted straight to the callback, while
     * the SDK delivers it through CallbackManager.onActivityResult.
     */
    public void show(ShareContent content) {
        final FacebookCallback<Sharer.Result> target = callback;
        final boolean success = succeedNext;
        final String error = nextError;
        succeedNext = false;
        nextError = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    target.onSuccess(new Sharer.Result());
                } else if (error != null) {
                    target.onError(new FacebookException(error));
                } else {
                    target.onCancel();
                }
            }
        });
    }
}
