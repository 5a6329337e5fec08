/*
 * Creates the Unity view and registers this activity with UnityEventHandler, so that bridge
 * commands reach it. It then wires the reward, interstitial and banner ads into the
 * InterstitialAdManager singleton, sets the ad-config handlers on ConfigManager, requests the
 * server time and decides whether the privacy dialog is shown. The privacy flag lives in
 * PrefsStore under "key_privacy_accepted"; the accept and delete bridges write it and onCreate
 * reads it. Most ad commands go through InterstitialAdManager, and every video-ad command ends in
 * WatchVideoBridge. onDestroy unregisters under the same TAG key and clears the static instance.
 */
package com.renmevo.trivia.quiz;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ads.sdk.interstitial.InterstitialAd;
import com.ads.sdk.listeners.RewardAd;
import com.facebook.share.Sharer;
import com.renmevo.trivia.quiz.unityevent.UnityEventHandler;
import com.unity3d.player.UnityPlayer;
import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.facebook.callback.FacebookShareCallback;
import com.zaltanex.gamesdk.pay.core.PayException;

import adsdk.config.ConfigManager;
import app.ad.banner.BannerAdManager;
import app.adsdk.startup.PrefsStore;
import app.bridge.BridgeCallbacks;
import app.rewardads.InterstitialAdManager;
import app.rewardads.IntervalConfigHandler;
import app.rewardads.LoadTimeConfigHandler;
import app.rewardads.PopupCountConfigHandler;
import app.rewardads.RewardAdListener;
import app.rewardads.ShowDelayConfigHandler;
import app.sdk.bootstrap.EmptyErrorListener;
import app.sdk.bootstrap.ServerTimeResponseListener;
import common.util.RecallManager;

/**
 * The game's activity: it holds the Unity player view and turns the commands that Unity sends
 * through the bridge into the platform's calls.
 */
public class UnityPlayerActivity extends FragmentActivity implements BridgeCallbacks {
    public static final String TAG = "UnityPlayerActivity";
    /**
     * Set in onCreate and cleared in onDestroy, so it is null before the first onCreate and after
     * destruction.
     */
    public static UnityPlayerActivity instance;
    public static UnityPlayer unityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        // Registered under TAG, the key that onDestroy removes, so the handler does not keep a
        // destroyed activity.
        UnityEventHandler.getInstance().registerObserver(TAG, this);
        // The game's ads, and the handlers of the config the game-ad SDK delivers.
        RewardAd rewardAd = RewardAd.getRewardAdInstance();
        rewardAd.setActivity(this);
        rewardAd.setCallback(new RewardAdListener());
        // The ads must be set on the manager here, before Unity sends EnterGameBridge, which loads
        // them through the manager's getters.
        InterstitialAdManager.INSTANCE.setRewardAd(rewardAd);
        InterstitialAdManager.INSTANCE.setInterstitialAd(new InterstitialAd(getResources().getInteger(R.integer.interstitial_ad_id)));
        InterstitialAdManager.INSTANCE.setBannerAd(new BannerAdManager(this, getResources().getInteger(R.integer.banner_ad_id)));
        ConfigManager configManager = ConfigManager.getInstance(this);
        configManager.setReporter(ConfigManager.INFO_INTERVAL, IntervalConfigHandler.INSTANCE);
        configManager.setReporter(ConfigManager.INFO_LOAD_TIME, LoadTimeConfigHandler.INSTANCE);
        configManager.setReporter(ConfigManager.INFO_POPUP_COUNT, PopupCountConfigHandler.INSTANCE);
        configManager.setReporter(ConfigManager.INFO_SHOW_DELAY, ShowDelayConfigHandler.INSTANCE);
        // With a null request body, Volley's JsonObjectRequest sends a GET. The reply goes to
        // ServerTimeResponseListener and any error goes to EmptyErrorListener.
        Volley.newRequestQueue(this).add(new JsonObjectRequest(RecallManager.config.serverUrl, null,
                ServerTimeResponseListener.INSTANCE, EmptyErrorListener.INSTANCE));
        // The flag defaults to false, so on the first launch the dialog is shown; after
        // AcceptPrivacyBridge stores true, it is not.
        UnityEventHandler.showPrivateDialog(!PrefsStore.prefs.getBoolean("key_privacy_accepted", false));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // PayException is caught here so that the Facebook handler below still gets the same
            // result.
            GameSdkApi.payResultHandler(requestCode, resultCode, data);
        } catch (PayException e) {
            e.printStackTrace();
        }
        GameSdkApi.facebookResultHandler(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        UnityEventHandler.getInstance().unRegisterObserver(TAG);
        instance = null;
        super.onDestroy();
    }

    @Override
    public void AcceptPrivacyBridge() {
        // apply() writes in the background; onCreate reads the flag again on the next start.
        PrefsStore.prefs.edit().putBoolean("key_privacy_accepted", true).apply();
    }

    @Override
    public void ChangeLanguageBridge(String language) {
    }

    @Override
    public void DeletePrivacyBridge() {
        PrefsStore.prefs.edit().putBoolean("key_privacy_accepted", false).apply();
    }

    @Override
    public void EnterGameBridge() {
        // The interstitial always loads; the reward ad loads only when the manager holds one,
        // which onCreate sets.
        InterstitialAdManager.INSTANCE.loadInterstitial();
        if (InterstitialAdManager.INSTANCE.getRewardAd() != null) {
            InterstitialAdManager.INSTANCE.getRewardAd().load();
        }
    }

    @Override
    public void PlayAdsBridge(int ads) {
        // The ads argument does not change the path: every call goes to the video ad.
        WatchVideoBridge();
    }

    @Override
    public void PlayBoxAd() {
        InterstitialAdManager.INSTANCE.showAdOrLoading();
    }

    @Override
    public void QuitGameBridge() {
        // Closing the activity leads to onDestroy, which unregisters the bridge observer.
        finish();
    }

    @Override
    public void SetBannerActiveBridge(boolean isactive) {
        if (isactive) {
            // The refresh is scheduled with the player's total completed level count from
            // PrefsStore.
            InterstitialAdManager.INSTANCE.scheduleBannerRefresh(PrefsStore.getCompleteTotalLevel());
        } else {
            // The banner leaves the screen and its refresh stops; turning it on again requests anew.
            InterstitialAdManager.INSTANCE.getBannerAd().hideAd();
            InterstitialAdManager.INSTANCE.setBannerBusy(false);
            if (InterstitialAdManager.INSTANCE.getBannerRefreshTask() != null) {
                // The pending refresh is taken off the main handler so that the hidden banner is
                // not requested again on its own.
                InterstitialAdManager.INSTANCE.getMainHandler().removeCallbacks(InterstitialAdManager.INSTANCE.getBannerRefreshTask());
            }
        }
    }

    @Override
    public void ShareBridge(String content) {
        // content is passed in two argument positions of the share. The callback only logs each
        // outcome.
        GameSdkApi.facebookShare(this, content, "", content, "", new FacebookShareCallback() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i(TAG, "share done");
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "share cancelled");
            }

            @Override
            public void onFailure(String msg) {
                Log.i(TAG, "share failed: " + msg);
            }
        });
    }

    @Override
    public void ShowScratchCardAd() {
        // The scratch-card ad uses the same path as the box ad.
        PlayBoxAd();
    }

    @Override
    public void WatchVideoBridge() {
        RewardAd rewardAd = InterstitialAdManager.INSTANCE.getRewardAd();
        // With nothing loaded and a connection, the loading dialog waits for the load.
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no network. When offline, the dialog is skipped
        // and show() is called at once.
        if (!rewardAd.isReady() && networkInfo != null && networkInfo.isConnected()) {
            InterstitialAdManager.INSTANCE.showLoadingDialog(1);
        }
        // show() is called whether or not the ad is ready; rewardAd is the one onCreate set on the
        // manager.
        rewardAd.show();
    }
}
