/*
 * A WebView that exposes a single WebCallbackBridge to page JavaScript under the name "android",
 * with a do-nothing bridge used when null is given.
 */
package com.base.health.plugin.timing;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.health.timing.WebCallbackBridge;

public class MyWebView extends WebView {

    /**
     * Holds the bridge chosen by the last setAndroidObject call; null until that is called.
     */
    public WebCallbackBridge androidObject = null;

    public MyWebView(Context context) {
        this(context, null, 0);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, with null attrs and style 0.
     */
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebCallbackBridge getAndroidObject() {
        return this.androidObject;
    }

    public void setAndroidObject(WebCallbackBridge androidObject) {
        if(androidObject == null) {
            // Fall back to a bridge that ignores all calls from the page
            this.androidObject = new WebCallbackBridge() {
                @Override
                public void onData(String data) {}

                @Override
                public void onResult(String data) {}
            };
        }
        else {
            this.androidObject = androidObject;
        }

        // Registers whichever bridge was chosen, so passing null still exposes the no-op bridge;
        // each call registers again under the same name.
        super.addJavascriptInterface(this.androidObject, "android");
    }
}
