package com.renmevo.trivia.quiz;

import android.app.Application;
import android.content.Context;

import app.sdk.bootstrap.SdkInitializer;

import net.core.http.HttpClient;

/**
 * The app's Application: the game SDK's one, kept for the SDKs that ask for the context, which
 * starts them all once its own set-up has run.
 */
public class GameApplication extends com.zaltanex.gamesdk.GameApplication {
    private static GameApplication instance;

    public static Context getContext() {
        return instance;
    }

    public static Application getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        // This is set before super.onCreate so getContext already works while the parent's set-up
        // runs.
        instance = this;
        super.onCreate();
        // This is set before initSdks, so the SDKs started there find HttpClient's context in
        // place.
        HttpClient.context = this;
        SdkInitializer.INSTANCE.initSdks();
    }
}
