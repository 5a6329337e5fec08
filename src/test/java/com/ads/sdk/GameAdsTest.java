/*
 * Runs the game's ad flows under Robolectric: each test calls a UnityEventHandler bridge method,
 * advances the main looper's clock and compares the "Response" messages recorded in
 * UnityPlayer.sentMessages. Tests share process-wide state: static load, skip and show flags on
 * the network SDK classes, and the InterstitialAdManager, RewardAd and AdStorage singletons. setUp
 * resets that state and builds a fresh UnityPlayerActivity. It then waits until ConfigManager
 * holds the show-delay config from the GameServer started once for the class, and lets a second
 * pass so the preload has finished. tearDown re-enables ads and destroys the activity, so the next
 * test starts from the same point.
 */
package com.ads.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ads.sdk.abtest.ABTestManager;
import com.ads.sdk.listeners.RewardAd;
import com.ads.sdk.manager.AdManager;
import com.ads.sdk.manager.storage.AdStorage;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.renmevo.trivia.quiz.R;
import com.renmevo.trivia.quiz.UnityPlayerActivity;
import com.renmevo.trivia.quiz.unityevent.UnityEventHandler;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import adsdk.config.ConfigManager;
import app.adsdk.startup.PrefsStore;
import app.core.ads.listeners.AdController;
import app.rewardads.InterstitialAdManager;
import app.rewardads.LoadingDialogFragment;
import app.sdk.bootstrap.ActivityTracker;
import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's ads as Unity asks for them through the bridge: the stand-in networks load and show,
 * the listeners report to the controllers, the facades to the glue, and the glue answers Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAdsTest {
    /**
     * Process-wide singleton whose settings outlive a single test, which is why tearDown turns ads
     * back on.
     */
    private final InterstitialAdManager ads = InterstitialAdManager.INSTANCE;
    /**
     * Rebuilt in every setUp and destroyed in every tearDown, so each test drives its own
     * activity.
     */
    private ActivityController<UnityPlayerActivity> game;

    @BeforeClass
    public static void startServers() throws Exception {
        // Started once per class; it serves the A/B config that setUp polls for and that the
        // handler values in adConfigReachesTheFourHandlers come from.
        GameServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // The flags are static, so every test starts with loads, rewards and shows that succeed
        // unless it sets them itself.
        setNetworks(false, false, false);
        // Tests switch the reward network, so it is put back to ADMOB before each one.
        RewardAd.getRewardAdInstance().controller.network = AdController.Network.ADMOB;
        // A fresh start holds no ad from an earlier test.
        Application app = RuntimeEnvironment.getApplication();
        AdStorage storage = AdManager.getInstance().getStorage();
        storage.clearAd(app.getResources().getInteger(R.integer.interstitial_ad_id));
        storage.clearAd(app.getResources().getInteger(R.integer.banner_ad_id));
        // The reward id is read as a string from the A/B config under key 772 and parsed, so
        // Integer.parseInt throws here if that value is absent or not numeric.
        storage.clearAd(Integer.parseInt(ABTestManager.getInstance(app).getString(772, "reward_virtual_id")));
        // setup() takes the activity through create, start and resume; window focus is then given
        // as well.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().windowFocusChanged(true);
        // The game-ad SDK's config comes from the A/B server at start; its handlers preload an
        // interstitial.
        ConfigManager config = ConfigManager.getInstance(app);
        // Polls at most 1000 times with a 10 ms sleep, so about ten seconds at most, idling the
        // main looper each round so callbacks posted there can run. If the config arrives after
        // 150 ms the loop ends after about 15 rounds; if it never arrives the loop simply runs out
        // and later assertions fail.
        for (int i = 0; i < 1000 && config.getString(ConfigManager.INFO_SHOW_DELAY, "seconds") == null; i++) {
            idle();
            Thread.sleep(10);
        }
        // The preload started by the config handlers needs this second to finish before any test
        // asks for an ad.
        play();
        // Clearing here keeps any startup messages out of what responses() returns to the test.
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void tearDown() {
        ads.setAdsEnabled(true);
        // Taking the activity down fully leaves only the one the next setUp builds.
        game.pause().stop().destroy();
    }

    @Test
    public void adConfigReachesTheFourHandlers() {
        // Each value is checked separately, so a failure names the setting that did not arrive
        // from the served config.
        assertEquals(60, ads.getShowIntervalSeconds());
        assertEquals(3, ads.getPopupMinCount());
        assertEquals(30, ads.getTimeoutSeconds());
        assertEquals(5, ads.getMaxRetryCount());
        assertEquals(6, ads.getPopupMaxCount());
        assertEquals(45, ads.getReloadDelaySeconds());
        assertEquals(10, ads.getMinDelayCount());
    }

    @Test
    public void boxScreenShowsThePreloadedInterstitial() {
        UnityEventHandler.getInstance().PlayBoxAd();
        play();
        assertEquals(Arrays.asList("107:1"), responses());
        // The next one is loaded as soon as the shown one closes.
        assertTrue(ads.isAdLoaded());
    }

    @Test
    public void failedLoadsStopAfterTenThenTheBoxScreenWaitsBehindTheDialog() {
        MobileAds.failLoad = true;
        UnityEventHandler.getInstance().PlayBoxAd();
        // Six seconds is enough for the failing loads to run through every retry; the retry count
        // must then stand at exactly ten and no ad is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(10, ads.getLoadRetryCount());
        assertFalse(ads.isAdLoaded());

        MobileAds.failLoad = false;
        UnityEventHandler.getInstance().PlayBoxAd();
        play();
        assertFalse(LoadingDialogFragment.Companion.getINSTANCE().isAdded());
        // sentMessages is not cleared after the first request, so the expected list counts the
        // answers to both PlayBoxAd calls.
        assertEquals(Arrays.asList("107:1", "107:1"), responses());
    }

    @Test
    public void boxScreenWithoutAnAdAnswers1070() {
        MobileAds.failLoad = true;
        UnityEventHandler.getInstance().PlayBoxAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Drops whatever the failed first request sent, so the next check sees only the offline
        // answer.
        UnityPlayer.sentMessages.clear();

        setOnline(false);
        UnityEventHandler.getInstance().PlayBoxAd();
        play();
        assertEquals(Arrays.asList("107:0"), responses());

        // Online, the dialog waits for the load; no fill closes it with one answer, so its timeout
        // sends nothing more.
        setOnline(true);
        UnityEventHandler.getInstance().PlayBoxAd();
        // Eleven seconds runs past the ten seconds after which the loading dialog gives up, so any
        // extra answer from its timeout would appear in the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Arrays.asList("107:0", "107:0"), responses());
        assertFalse(LoadingDialogFragment.Companion.getINSTANCE().isAdded());
    }

    @Test
    public void rewardVideoEarnedAnswers1031AndPreloadsTheNext() {
        UnityEventHandler.getInstance().WatchVideoBridge();
        play();
        assertEquals(Arrays.asList("103:1"), responses());
        assertFalse(LoadingDialogFragment.Companion.getINSTANCE().isAdded());
        // A new reward video is expected to be loaded again right after the earned one.
        assertTrue(RewardAd.getRewardAdInstance().isReady());
    }

    @Test
    public void eachRewardNetworkReportsThroughItsListener() {
        int rewardId = Integer.parseInt(ABTestManager.getInstance(RuntimeEnvironment.getApplication()).getString(772, "reward_virtual_id"));
        // Every enum value is tried; clearing the stored reward ad and the messages each round
        // checks each network on its own.
        for (AdController.Network network : AdController.Network.values()) {
            RewardAd.getRewardAdInstance().controller.network = network;
            // Nothing is loaded: the show waits behind the dialog, and the load closes it, also a
            // load that answers at once (Unity Ads).
            AdManager.getInstance().getStorage().clearAd(rewardId);
            UnityPlayer.sentMessages.clear();
            UnityEventHandler.getInstance().WatchVideoBridge();
            // Running past the dialog's ten-second limit means a network whose load never closed
            // the dialog would show up as a leftover dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            // The network name is the assertion message, so a failure says which network broke.
            assertEquals(network.name(), Arrays.asList("103:1"), responses());
            assertFalse(network.name(), LoadingDialogFragment.Companion.getINSTANCE().isAdded());
        }
    }

    @Test
    public void maxInterstitialClosesWith1071() {
        // Only the interstitial's network changes; two box requests in a row must each get their
        // own answer.
        ads.getInterstitialAd().controller.network = AdController.Network.MAX;
        UnityEventHandler.getInstance().PlayBoxAd();
        play();
        UnityEventHandler.getInstance().PlayBoxAd();
        play();
        assertEquals(Arrays.asList("107:1", "107:1"), responses());
    }

    @Test
    public void rewardVideoMissingOrSkippedAnswers1030() {
        MobileAds.failLoad = true;
        // Three cases in turn, each answered within watchVideo's single second: no fill, offline,
        // and a video whose reward is skipped.
        watchVideo();
        assertEquals(Arrays.asList("103:0"), responses());

        setOnline(false);
        watchVideo();
        assertEquals(Arrays.asList("103:0", "103:0"), responses());

        setOnline(true);
        MobileAds.failLoad = false;
        MobileAds.skipReward = true;
        watchVideo();
        assertEquals(Arrays.asList("103:0", "103:0", "103:0"), responses());
    }

    @Test
    public void rewardShowsThatFailOrAreSkippedAnswer1030() {
        // These are the four classes whose failShow flag setNetworks sets, so each round makes the
        // show itself fail.
        for (AdController.Network network : Arrays.asList(AdController.Network.MAX, AdController.Network.IRONSOURCE,
                AdController.Network.MOPUB, AdController.Network.UNITY)) {
            // Called each round because the previous round's flags must not carry over.
            setNetworks(false, false, true);
            RewardAd.getRewardAdInstance().controller.network = network;
            UnityPlayer.sentMessages.clear();
            watchVideo();
            assertEquals(network.name(), Arrays.asList("103:0"), responses());
        }
        // Unity Ads reports a skipped video as such.
        setNetworks(false, true, false);
        UnityPlayer.sentMessages.clear();
        watchVideo();
        assertEquals(Arrays.asList("103:0"), responses());
    }

    @Test
    public void loadingDialogGivesUpAfterTenSeconds() {
        // IronSource reports a missing video only after 15 seconds.
        RewardAd.getRewardAdInstance().controller.network = AdController.Network.IRONSOURCE;
        IronSource.failLoad = true;
        UnityEventHandler.getInstance().WatchVideoBridge();
        play();
        // After one second the dialog is still up, as the IronSource failure has not arrived yet.
        assertTrue(LoadingDialogFragment.Companion.getINSTANCE().isAdded());

        // With the second already passed, this brings the wait to eleven seconds, past the
        // dialog's ten-second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("103:0"), responses());
        assertEquals(game.get().getString(R.string.reward_not_ready_text), ShadowToast.getTextOfLatestToast());
        assertFalse(LoadingDialogFragment.Companion.getINSTANCE().isAdded());

        // The show given up no longer waits: the load that fails later answers nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("103:0"), responses());
    }

    @Test
    public void backKeyClosesTheLoadingDialog() {
        RewardAd.getRewardAdInstance().controller.network = AdController.Network.IRONSOURCE;
        IronSource.failLoad = true;
        UnityEventHandler.getInstance().WatchVideoBridge();
        play();

        // The back key goes straight to the dialog, which closes it and answers once.
        LoadingDialogFragment.Companion.getINSTANCE().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The load that fails 15 seconds later answers nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(Arrays.asList("103:0"), responses());
        assertFalse(LoadingDialogFragment.Companion.getINSTANCE().isAdded());
    }

    @Test
    public void bannerShowsAtTheBottomAndRefreshesOnItsPeriod() {
        PrefsStore.putInt("key_complete_total_level", 10);
        UnityEventHandler.getInstance().SetBannerActiveBridge(true);
        play();
        // The same view object is kept so the last check can see it removed from its parent.
        View banner = ads.getBannerAd().controller.bannerView;
        assertSame(UnityPlayerActivity.unityPlayer, banner.getParent());
        // 81 is Gravity.BOTTOM (80) combined with Gravity.CENTER_HORIZONTAL (1).
        assertEquals(81, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        // Offline, the refresh loop stops; online again, the bridge requests a banner anew.
        setOnline(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        setOnline(true);
        int bannerId = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.banner_ad_id);
        // Clearing the stored banner makes the later getAd check prove that a new banner was
        // stored by this request.
        AdManager.getInstance().getStorage().clearAd(bannerId);
        UnityEventHandler.getInstance().SetBannerActiveBridge(true);
        play();
        assertTrue(AdManager.getInstance().getAd(bannerId) != null);

        // A refresh that finds no banner frees the manager for the next request.
        MobileAds.failLoad = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // The manager must no longer count as busy once the failing refresh has run.
        assertFalse(ads.getBannerBusy());

        UnityEventHandler.getInstance().SetBannerActiveBridge(false);
        play();
        // Turning the banner off detaches the view captured earlier.
        assertNull(banner.getParent());
    }

    @Test
    public void returnScreenShowsTheInterstitialThenClearsTheFlag() {
        // Only a caller turns the return-screen ad on; no ad is on screen.
        ads.setAdsEnabled(false);
        ads.setAdShowing(false);
        PrefsStore.putInt("key_complete_total_level", 3);
        // Pausing and stopping sends the game to the background so that the later start and resume
        // count as a return.
        game.pause().stop();
        // initSdks runs once per process: this test's Application gets the tracker the way
        // GameSdkApi.init gave it to the first one.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityTracker());
        // The return shows the interstitial at once, which sets the last-show time and the showing
        // flag.
        game.start().resume();
        assertTrue(ads.getLastShowMillis() > 0);
        assertTrue(ads.getAdShowing());

        play();
        assertFalse(ads.getAdShowing());
        // This show came from the lifecycle, not from the bridge, so no Response is sent to Unity.
        assertEquals(new ArrayList<String>(), responses());
    }

    /**
     * Gives only one second, so it suits cases whose answer arrives within that time.
     */
    private void watchVideo() {
        UnityEventHandler.getInstance().WatchVideoBridge();
        play();
    }

    /**
     * MobileAds and RewardedVideoAd take part in failLoad and skipReward only; failShow is set on
     * the other four classes.
     */
    private static void setNetworks(boolean failLoad, boolean skipReward, boolean failShow) {
        // Chained assignment gives every class the same value, evaluated right to left.
        MobileAds.failLoad = AppLovinSdk.failLoad = RewardedVideoAd.failLoad = IronSource.failLoad = MoPubRewardedVideos.failLoad = UnityAds.failLoad = failLoad;
        MobileAds.skipReward = AppLovinSdk.skipReward = RewardedVideoAd.skipReward = IronSource.skipReward = MoPubRewardedVideos.skipReward = UnityAds.skipReward = skipReward;
        AppLovinSdk.failShow = IronSource.failShow = MoPubRewardedVideos.failShow = UnityAds.failShow = failShow;
    }

    private void setOnline(boolean online) {
        // A null active network is what ConnectivityManager reports when the device is offline.
        shadowOf(game.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private static void idle() {
        // Runs only tasks already due, without moving the clock; the config wait loop uses it
        // together with a real sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a second pass: the stand-in networks answer a load after half a second.
     */
    private static void play() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * What the glue answered Unity, in order.
     */
    private static List<String> responses() {
        // Index 1 of each recorded message is compared against the method name "Response" and
        // index 2 is the answer kept, in send order.
        List<String> list = new ArrayList<>();
        for (String[] message : UnityPlayer.sentMessages) {
            if (message[1].equals("Response")) {
                list.add(message[2]);
            }
        }
        return list;
    }
}
