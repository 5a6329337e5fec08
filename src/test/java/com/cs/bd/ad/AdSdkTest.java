/*
 * Tests the commerce ad SDK's parts one by one under Robolectric with a plain Application: client
 * data kept by AdSdkApi, the game-ad config fetched from GameServer, GDT and Pangle loaders, and
 * the MoPub banner container with its state objects. load builds AdSdkParams, wraps them in an
 * AdSrcCfg, runs a loader and idles the main looper so answers posted there arrive before the
 * asserts. Heard records both the load callbacks and the manager's interaction callbacks as short
 * strings, so one list shows a load's whole story. Static flags on the SDK classes choose
 * failures, and the @After method clears them. Banner pairs an activity with a MoPubView inside a
 * CsMopubView whose state reacts to screen broadcasts and the activity lifecycle.
 */
package com.cs.bd.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import com.bytedance.sdk.openadsdk.*;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.params.AdSdkParams;
import com.cs.bd.ad.params.ClientParams;
import com.cs.bd.ad.sdk.GdtAdCfg;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;
import com.cs.bd.ad.sdk.adsrc.*;
import com.cs.bd.ad.sdk.adsrc.gdt.*;
import com.cs.bd.ad.sdk.adsrc.toutiao.*;
import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.ads.sdk.AdConfigEvent;
import com.ads.sdk.AdConfigReporter;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.*;
import com.qq.e.comm.util.AdError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adsdk.AdSdk;
import adsdk.AdSdkConfig;
import adsdk.config.ConfigManager;
import ads.sdk.core.ad.config.AdConfig;
import ads.sdk.core.ad.settings.AdSdkConfigHolder;
import c.g.a.f.mopub.*;
import gameserver.GameServer;
import mopub.dilute.MopubIdHelper;

/**
 * A plain Application is used instead of the app's own, so no app startup code runs before these
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSdkTest {

    /** What a load and the manager listener heard: "kind Class" per event. */
    static class Heard implements IAdLoadListener, AdSdkManager.IVLoadAdvertDataListener {
        final List<String> events = new ArrayList<>();
        /**
         * Set only by onSuccess; after a failed load it stays null, so reading ads then throws.
         */
        List<Object> ads;

        /**
         * Calls getClass on the ad, so a null ad throws here.
         */
        void add(String kind, Object ad) { events.add(kind + " " + ad.getClass().getSimpleName()); }
        /**
         * One event per load, named after the first ad only; a two-ad load still adds a single
         * "ok".
         */
        @Override public void onSuccess(List<Object> adList) { ads = adList; add("ok", adList.get(0)); }
        /**
         * A failure is recorded as code then message, for example "5004 no fill".
         */
        @Override public void onFail(int code, String message) { events.add(code + " " + message); }
        @Override public void onAdShowed(Object ad) { add("show", ad); }
        @Override public void onAdClicked(Object ad) { add("click", ad); }
        @Override public void onAdClosed(Object ad) { add("close", ad); }
        @Override public void onVideoPlayFinish(Object ad) { add("end", ad); }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStandIns() {
        UnifiedInterstitialAD.noAD = null;
        NativeUnifiedAD.noAD = null;
        TTAdNative.errorMsg = null;
        TTAdNative.splashTimeout = false;
        MoPubView.failWith = null;
        // Clears the strict positions so that notAdmsPicksStrictOrNotStrict's choice of position 3
        // does not affect later tests.
        AdSdkConfigHolder.getInstance(app).screenConfig.strictPositions.clear();
    }

    /**
     * If the manager is a Heard, that same object hears both the load and the interactions;
     * otherwise a fresh Heard hears the load and the given manager, which may be null, hears the
     * interactions.
     */
    private static Heard load(AdLoader loader, Context context, AdSdkManager.ILoadAdvertDataListener manager,
                              GdtAdCfg gdt, TouTiaoAdCfg tt) {
        AdSdkParams params = new AdSdkParams();
        params.mContext = context;
        params.mLoadAdvertDataListener = manager;
        params.mGdtAdCfg = gdt;
        params.mTouTiaoAdCfg = tt;
        params.mTimeOut = 3000;
        Heard heard = manager instanceof Heard ? (Heard) manager : new Heard();
        loader.load(new AdSrcCfg(params, "app-1", "placement-1", 2), heard);
        // Runs callbacks the loader posted to the main looper, so success or failure has been
        // recorded when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    private static Activity activity() {
        // A new, fully set-up Activity for each call; the GDT interstitial fails when handed the
        // Application instead.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    // The start and each channel value hand the client data to the commerce ad SDK.
    @Test
    public void initSdkKeepsContextAndNewestClientData() {
        // Params are set once before init, again by init, then replaced; only the last object must
        // be kept, and it must be the same instance.
        AdSdkApi.setClientParams(app, new ClientParams("organic", 0L, false));
        AdSdkApi.initSDK(app, null, "user-1", "gaid-1", "1234", new ClientParams("organic", 1000L, true));
        ClientParams update = new ClientParams("fb_campaign", 1000L, true);
        AdSdkApi.setClientParams(app, update);
        assertSame(app, AdSdkApi.sContext);
        assertSame(update, AdSdkApi.sClientParams);
    }

    // The game-ad SDK starts, loads its config from the A/B service and delivers it; a channel
    // change reloads it.
    @Test
    public void startLoadsAdConfigAndRefreshCarriesNewChannel() throws Exception {
        GameServer server = GameServer.start();
        // Counting earlier requests first makes index before point at this test's own request,
        // even if other tests already called the server.
        int before = server.received("/abtest/config").size();
        final List<AdConfigEvent> delivered = new ArrayList<>();
        // The reporter is registered before start, so the first delivery is not missed.
        ConfigManager.getInstance(app).setReporter(ConfigManager.INFO_SHOW_DELAY, new AdConfigReporter() {
            @Override
            public void onConfigLoaded(AdConfigEvent config) {
                delivered.add(config);
            }
        });
        AdSdk.start(app, new AdSdkConfig.Builder().setCid(1).setProductId(1234).setChannelCode("organic")
                .setUseFrom("unknown").setVersionChanged(false).setFirstStartTime(0L).setReleaseMode(false).build());
        // The config is fetched off the main thread, so the test waits for its delivery instead of
        // asserting at once.
        waitFor(delivered, 1);
        assertEquals(45, delivered.get(0).delaySeconds);
        assertEquals(10, delivered.get(0).count);
        assertEquals("8001", ConfigManager.getInstance(app).getString(772, "reward_virtual_id"));
        assertEquals("organic", server.received("/abtest/config").get(before).query.get("channel"));

        // The channel is changed on the live config object; the refresh must send the new value in
        // its request.
        AdSdk.getConfig().channelCode = "fb_campaign";
        ConfigManager.getInstance(AdSdk.getContext()).refresh();
        waitFor(delivered, 2);
        assertEquals("fb_campaign", server.received("/abtest/config").get(before + 1).query.get("channel"));
    }

    private static void waitFor(List<?> list, int size) throws InterruptedException {
        // Polls at most 250 times at 20 ms, about five seconds, idling the main looper so
        // deliveries posted there run. The final assert wants the exact size, so one extra
        // delivery fails too.
        for (int i = 0; i < 250 && list.size() < size; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(size, list.size());
    }

    // A GDT interstitial loads into an Activity and reports show, click and close.
    @Test
    public void gdtInterstitialLoadsAndReportsInteractions() {
        Heard heard = load(new GdtInterstitialLoader(), activity(), new Heard(), null, null);
        // The listener that GDT keeps for the ad is driven by hand to simulate what the user does.
        UnifiedInterstitialADListener ad = ((UnifiedInterstitialAD) heard.ads.get(0)).listener;
        ad.onADExposure();
        ad.onADClicked();
        ad.onADClosed();
        String name = " UnifiedInterstitialAD";
        assertEquals(Arrays.asList("ok" + name, "show" + name, "click" + name, "close" + name), heard.events);
    }

    @Test
    public void gdtInterstitialFailsWithoutActivityOrFill() {
        // The Application is not an Activity, so the load fails and the first event starts with
        // code 21.
        assertTrue(load(new GdtInterstitialLoader(), app, null, null, null).events.get(0).startsWith("21 "));
        UnifiedInterstitialAD.noAD = new AdError(5004, "no fill");
        assertEquals("[5004 no fill]", load(new GdtInterstitialLoader(), activity(), null, null, null).events.toString());
    }

    // GDT native ads load as unified ads, or as express views that report to the manager.
    @Test
    public void gdtNativeLoadsUnifiedOrExpress() {
        // Without express mode, a load yields two unified ads.
        assertEquals(2, load(new GdtNativeLoader(), app, null, new GdtAdCfg(false, null), null).ads.size());
        Heard express = load(new GdtNativeLoader(), app, new Heard(), new GdtAdCfg(true, null), null);
        // The second express view is used, to show that the listener reports whichever view it is
        // given.
        NativeExpressADView view = (NativeExpressADView) express.ads.get(1);
        view.listener.onADExposure(view);
        view.listener.onADClosed(view);
        assertEquals("[ok NativeExpressADView, show NativeExpressADView, close NativeExpressADView]", express.events.toString());
        NativeUnifiedAD.noAD = new AdError(5004, "no fill");
        // A null GdtAdCfg takes the unified path, which now fails with the set error.
        assertEquals("[5004 no fill]", load(new GdtNativeLoader(), app, null, null, null).events.toString());
    }

    // Every Pangle loader loads; the normal ads pass show, click, close and video end on.
    @Test
    public void pangleLoadersLoadAndReportInteractions() {
        // One Heard is shared by every load, so the events pile up in call order and the final
        // list checks all loaders together.
        Heard heard = new Heard();
        ((TTBannerAd) load(new TTBannerLoader(), app, heard, null, null).ads.get(0)).listener.onAdClicked(null, 1);
        ((TTInteractionAd) load(new TTInterstitialLoader(), app, heard, null, null).ads.get(0)).listener.onAdDismiss();
        TTFullScreenVideoAd video = (TTFullScreenVideoAd) load(new TTInterstitialVideoLoader(), app, heard, null, null).ads.get(0);
        video.listener.onVideoComplete();
        TTRewardVideoAd reward = (TTRewardVideoAd) load(new TTRewardVideoLoader(), app, heard, null, null).ads.get(0);
        reward.listener.onRewardVerify(true, 1, "coins");
        reward.listener.onAdShow();
        ((TTSplashAd) load(new TTSplashLoader(), app, heard, null, null).ads.get(0)).listener.onAdShow(null, 1);
        load(new TTNativeLoader(), app, heard, null, null);
        // With this TouTiaoAdCfg the banner loader yields an express ad, the last event expected.
        load(new TTBannerLoader(), app, heard, null, new TouTiaoAdCfg(true, true));
        assertEquals("[ok TTBannerAd, click TTBannerAd, ok TTInteractionAd, close TTInteractionAd, ok TTFullScreenVideoAd, "
                + "end TTFullScreenVideoAd, ok TTRewardVideoAd, show TTRewardVideoAd, ok TTSplashAd, show TTSplashAd, "
                + "ok TTNativeAd, ok TTNativeExpressAd]", heard.events.toString());
    }

    @Test
    public void pangleErrorsTimeoutAndPlainListener() {
        TTAdNative.errorCode = 20001;
        TTAdNative.errorMsg = "no ad";
        assertEquals("[20001 no ad]", load(new TTRewardVideoLoader(), app, null, null, null).events.toString());
        // A null errorMsg turns the error off; errorCode keeps its value.
        TTAdNative.errorMsg = null;
        TTAdNative.splashTimeout = true;
        // A timed-out splash reports code -1 with the text onTimeout.
        assertEquals("[-1 onTimeout]", load(new TTSplashLoader(), app, null, null, null).events.toString());

        // a manager listener that is not a video listener hears no video end
        final List<String> plain = new ArrayList<>();
        // Implements only ILoadAdvertDataListener, not the video variant, so onVideoComplete must
        // reach it as nothing and only the close is heard.
        AdSdkManager.ILoadAdvertDataListener manager = new AdSdkManager.ILoadAdvertDataListener() {
            @Override public void onAdShowed(Object ad) { plain.add("show"); }
            @Override public void onAdClicked(Object ad) { plain.add("click"); }
            @Override public void onAdClosed(Object ad) { plain.add("close"); }
        };
        TTFullScreenVideoAd video = (TTFullScreenVideoAd) load(new TTInterstitialVideoLoader(), app, manager, null, null).ads.get(0);
        video.listener.onVideoComplete();
        video.listener.onAdClose();
        assertEquals("[close]", plain.toString());
    }

    /**
     * The container is created at position 3, the position that notAdmsPicksStrictOrNotStrict
     * marks as strict.
     */
    private static class Banner {
        final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final MoPubView moPubView = new MoPubView(controller.get());
        final CsMopubView container = new CsMopubView(controller.get(), 3, moPubView);

        /**
         * The state is set before the container goes onto the screen, so it is in place when the
         * container attaches to the window; the idle then runs the posted attach work.
         */
        Banner attach(MopubState state) {
            container.setMopubState(state);
            controller.get().setContentView(container);
            shadowOf(Looper.getMainLooper()).idle();
            return this;
        }

        void screen(boolean on) {
            // Sent through the activity so that receivers the container registered hear it; the
            // idle delivers it.
            controller.get().sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static AdConfig adConfig(boolean refreshImmediately) {
        // Only refreshImmediately changes between calls; every other field is the same for all
        // tests.
        AdConfig config = new AdConfig("unit-1", 10, 30, 1, "mopub", null);
        config.refreshImmediately = refreshImmediately;
        return config;
    }

    // MoPub's own refresh follows screen, background and the activity's pause and resume,
    // relayed by the lifecycle fragment.
    @Test
    public void admsBannerRefreshFollowsScreenAndActivity() {
        Banner b = new Banner();
        b.attach(new NormalAdmsMopubState(b.container, b.moPubView));
        assertEquals(View.VISIBLE, b.container.getVisibility());
        b.screen(false);
        assertFalse(b.moPubView.autorefreshEnabled);
        b.screen(true);
        assertTrue(b.moPubView.autorefreshEnabled);
        b.controller.pause();
        assertFalse(b.moPubView.autorefreshEnabled);
        b.controller.resume();
        assertTrue(b.moPubView.autorefreshEnabled);
        // Window visibility GONE, as when the app goes to the background, also stops the refresh.
        b.container.dispatchWindowVisibilityChanged(View.GONE);
        assertFalse(b.moPubView.autorefreshEnabled);
    }

    @Test
    public void bannerAttachedWithScreenOffStaysHiddenUntilScreenOn() {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // The screen counts as off when the banner attaches, so the container starts hidden and
        // not refreshing.
        shadowOf(power).setIsInteractive(false);
        Banner b = new Banner();
        b.attach(new NormalAdmsMopubState(b.container, b.moPubView));
        assertEquals(View.GONE, b.container.getVisibility());
        assertFalse(b.moPubView.autorefreshEnabled);
        // Turning the screen back on takes both the interactive state and the broadcast.
        shadowOf(power).setIsInteractive(true);
        b.screen(true);
        assertEquals(View.VISIBLE, b.container.getVisibility());
        assertTrue(b.moPubView.autorefreshEnabled);
    }

    // Strict: refresh follows the screen. Not strict with immediate refresh: a new banner is loaded
    // and shown in place of the one passed in. Destroying the container destroys the banner shown.
    @Test
    public void notAdmsPicksStrictOrNotStrict() {
        // Marks position 3 as strict, the position Banner gives its container.
        AdSdkConfigHolder.getInstance(app).screenConfig.strictPositions.add(3);
        Banner strict = new Banner();
        strict.attach(new NormalNotAdmsMopubState(strict.container, strict.moPubView, adConfig(false))).screen(false);
        assertEquals(View.VISIBLE, strict.container.getVisibility());
        assertFalse(strict.moPubView.autorefreshEnabled);
        strict.container.destroy();
        assertTrue(strict.moPubView.destroyed);

        AdSdkConfigHolder.getInstance(app).screenConfig.strictPositions.clear();
        Banner loose = new Banner();
        loose.attach(new NormalNotAdmsMopubState(loose.container, loose.moPubView, adConfig(true))).screen(false);
        // The not-strict state with immediate refresh puts a new view at index 0 in place of the
        // one passed in.
        MoPubView shown = (MoPubView) loose.container.getChildAt(0);
        assertNotSame(loose.moPubView, shown);
        assertEquals("unit-1", shown.adUnitId);
        // The new banner loads exactly once, with the unit id from the config.
        assertEquals(1, shown.loadCount);
        assertTrue(shown.autorefreshEnabled);
        loose.container.destroy();
        assertTrue(shown.destroyed);
    }

    // Dilute: at screen on the old banner is destroyed and a normal state shows a fresh banner.
    @Test
    public void diluteStateSwapsToFreshBannerOnScreenOn() {
        Banner b = new Banner();
        b.attach(new DiluteAutoFreshState(b.controller.get(), 1, b.container, b.moPubView, adConfig(false)));
        // Read before screen on, since the swap flips this flag.
        boolean diluteId = MopubIdHelper.getInstance(app).useDiluteId;
        b.screen(true);
        assertTrue(b.moPubView.destroyed);
        assertTrue(b.container.mopubState instanceof NormalNotAdmsMopubState);
        MoPubView fresh = (MoPubView) b.container.getChildAt(0);
        assertFalse(fresh.destroyed);
        assertEquals(1, fresh.loadCount);
        assertEquals(!diluteId, MopubIdHelper.getInstance(app).useDiluteId);
    }

    // Auto-fresh: one timer reloads the banner every interval and stops at screen off.
    @Test
    public void autoFreshReloadsEveryIntervalUntilScreenOff() {
        Banner b = new Banner();
        b.attach(new NormalAutoFreshState(b.container, b.moPubView, adConfig(true)));
        // After thirty seconds the banner must have reloaded once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, b.moPubView.loadCount);
        b.screen(false);
        // Ninety more seconds with the screen off add no load, so the timer has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(1, b.moPubView.loadCount);
    }

    // A banner that fails is destroyed; the container keeps its own.
    @Test
    public void failedImmediateBannerIsDestroyed() {
        MoPubView.failWith = MoPubErrorCode.NO_FILL;
        Banner b = new Banner();
        // Building the state alone starts the load; with the failure set, the state's own view
        // ends up destroyed.
        NotStrictNotAdmsMopubState state = new NotStrictNotAdmsMopubState(b.moPubView, b.container, adConfig(true));
        assertTrue(state.moPubView.destroyed);
        // The container still points at the view it was created with.
        assertSame(b.moPubView, b.container.moPubView);
    }
}
