/*
 * Drives one ad id through load, show and close for a banner, interstitial or reward facade. load
 * builds the network's ad object and hands it a listener that holds an AdRequestHolder with a
 * fresh request id. It also saves how to show that ad under that id. The static notify methods are
 * the way back: notifyLoaded puts an AdInstance into AdManager's storage and tells the Listener,
 * show takes it out and runs the saved show task, and findAdInstance routes later open and close
 * events to the instance by request id.
 */
package app.core.ads.listeners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ads.listeners.AdMobListener;
import ads.listeners.AdMobRewardedListener;
import ads.listeners.AppLovinLoadListener;
import ads.listeners.AppLovinPlaybackListener;
import ads.listeners.AppLovinRewardListener;
import ads.listeners.FacebookRewardedListener;
import ads.listeners.IronSourceRewardListener;
import ads.listeners.MaxAdEventListener;
import ads.listeners.MaxRewardedListener;
import ads.listeners.MoPubRewardListener;
import ads.listeners.UnityAdsListener;
import app.core.ads.mediation.request.AdInstance;
import app.core.ads.mediation.request.AdRequestInfo;

import com.ads.sdk.manager.AdManager;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads and shows the ads of one ad id from the configured network. The network listeners report
 * through the static notify calls; the controller keeps each loaded ad in AdManager's storage and
 * tells the facade that owns it.
 */
public class AdController {
    public enum Kind {
        INTERSTITIAL, REWARD, BANNER
    }

    /**
     * Reward videos come from any of these; interstitials from AdMob or MAX, banners from AdMob.
     */
    public enum Network {
        ADMOB, APPLOVIN, MAX, FACEBOOK, IRONSOURCE, MOPUB, UNITY
    }

    /**
     * What the controller tells the facade that owns it.
     */
    public interface Listener {
        void onLoaded();

        void onLoadFailed();

        void onOpened();

        void onRewarded();

        void onClosed();

        void onShowFailed();
    }

    public interface ShowCallback {
        void onShowFailed();
    }

    /**
     * Ties a network listener to the controller and to the request it was made for.
     */
    public static class AdRequestHolder {
        public AdController controller;
        private final String adRequestId;

        public AdRequestHolder(AdController controller, String adRequestId) {
            this.controller = controller;
            this.adRequestId = adRequestId;
        }

        public String getAdRequestId() {
            return adRequestId;
        }
    }

    public final Kind kind;
    public final Listener listener;
    public int adId;
    /**
     * Defaults to ADMOB. load reads it on each call, so a change affects only later loads.
     */
    public Network network = Network.ADMOB;
    public boolean videoOpened;
    public boolean awaitingReward;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable loadFailureTask;
    /**
     * Set by show for the current ad and cleared by dropAd when that ad goes. Its onShowFailed
     * drops the ad first and then tells the listener.
     */
    public ShowCallback showCallback;
    /**
     * The banner view: made by the first banner load, each later load fills the same view.
     */
    public AdView bannerView;
    /**
     * How to show the ad each request loads, by request id.
     */
    private final Map<String, Runnable> showTasks = new HashMap<>();
    /**
     * The ad being shown. It is kept here after leaving storage, so its open and close events can
     * still find it by request id.
     */
    private AdInstance showing;
    private int requestCount;

    public AdController(int adId, Kind kind, Listener listener) {
        this.adId = adId;
        this.kind = kind;
        this.listener = listener;
    }

    public void load(final Activity activity) {
        // The load count makes request ids unique per controller: for adId 5 the first load gets
        // "5-1" and the second "5-2".
        final AdRequestHolder holder = new AdRequestHolder(this, adId + "-" + (++requestCount));
        // The numeric ad id also serves as the network's unit id string.
        final String unitId = String.valueOf(adId);
        Runnable showTask = null;
        if (kind == Kind.BANNER) {
            // Only the first banner load creates the view. Later loads refill the same view, so a
            // view already added to the layout stays in place.
            if (bannerView == null) {
                bannerView = new AdView(activity);
                bannerView.setAdUnitId(unitId);
            }
            // A new AdMobListener on each load points the view's events at the newest request id.
            bannerView.setAdListener(new AdMobListener(holder));
            bannerView.loadAd(new AdRequest.Builder().build());
        } else if (kind == Kind.INTERSTITIAL && network == Network.MAX) {
            final MaxInterstitialAd ad = new MaxInterstitialAd(unitId, activity);
            ad.setListener(new MaxAdEventListener(holder));
            ad.loadAd();
            showTask = new Runnable() {
                @Override
                public void run() {
                    ad.showAd();
                }
            };
        } else if (kind == Kind.INTERSTITIAL) {
            final InterstitialAd ad = new InterstitialAd(activity);
            ad.setAdUnitId(unitId);
            ad.setAdListener(new AdMobListener(holder));
            ad.loadAd(new AdRequest.Builder().build());
            showTask = new Runnable() {
                @Override
                public void run() {
                    ad.show();
                }
            };
        } else {
            // Reward videos: each case loads through its network and saves a Runnable that shows
            // the same object or unit.
            switch (network) {
                case ADMOB: {
                    // getRewardedVideoAdInstance returns AdMob's shared rewarded instance, so each
                    // load replaces its listener.
                    final com.google.android.gms.ads.reward.RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
                    ad.setRewardedVideoAdListener(new AdMobRewardedListener(holder));
                    ad.loadAd(unitId, new AdRequest.Builder().build());
                    showTask = new Runnable() {
                        @Override
                        public void run() {
                            ad.show();
                        }
                    };
                    break;
                }
                case APPLOVIN: {
                    // AppLovin takes its reward and playback listeners when the ad is shown, so
                    // they are built there with the same holder.
                    final AppLovinIncentivizedInterstitial ad = AppLovinIncentivizedInterstitial.create(unitId, AppLovinSdk.getInstance(activity));
                    ad.preload(new AppLovinLoadListener(holder));
                    showTask = new Runnable() {
                        @Override
                        public void run() {
                            ad.show(activity, new AppLovinRewardListener(holder), new AppLovinPlaybackListener(holder));
                        }
                    };
                    break;
                }
                case MAX: {
                    // MaxRewardedAd.getInstance gives the same object for a unit id, so a later
                    // load for that unit replaces its listener.
                    final MaxRewardedAd ad = MaxRewardedAd.getInstance(unitId, activity);
                    ad.setListener(new MaxRewardedListener(holder));
                    ad.loadAd();
                    showTask = new Runnable() {
                        @Override
                        public void run() {
                            ad.showAd();
                        }
                    };
                    break;
                }
                case FACEBOOK: {
                    final RewardedVideoAd ad = new RewardedVideoAd(activity, unitId);
                    ad.setAdListener(new FacebookRewardedListener(holder));
                    ad.loadAd();
                    showTask = new Runnable() {
                        @Override
                        public void run() {
                            ad.show();
                        }
                    };
                    break;
                }
                case IRONSOURCE:
                    // IronSource loads by itself and reports availability to the listener.
                    IronSource.setRewardedVideoListener(new IronSourceRewardListener(holder));
                    showTask = new Runnable() {
                        @Override
                        public void run() {
                            IronSource.showRewardedVideo(unitId);
                        }
                    };
                    break;
                case MOPUB:
                    // The MoPub listener is set through a static call, so the holder of the newest
                    // load receives the events.
                    MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardListener(holder));
                    MoPubRewardedVideos.loadRewardedVideo(unitId);
                    showTask = new Runnable() {
                        @Override
                        public void run() {
                            MoPubRewardedVideos.showRewardedVideo(unitId);
                        }
                    };
                    break;
                case UNITY:
                    // The same unit id string serves as the game id here and as the placement id
                    // in isReady and show.
                    UnityAds.initialize(activity, unitId, new UnityAdsListener(holder));
                    // Unity Ads reports no load: a placement that is ready counts as loaded.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The check runs once, on the next turn of the main loop. If the
                            // placement is not ready then, this code reports neither a load nor a
                            // failure.
                            if (UnityAds.isReady(unitId)) {
                                AdRequestInfo requestInfo = new AdRequestInfo();
                                requestInfo.adRequestId = holder.getAdRequestId();
                                notifyLoaded(holder.controller, holder.getAdRequestId(), requestInfo);
                            }
                        }
                    });
                    showTask = new Runnable() {
                        @Override
                        public void run() {
                            UnityAds.show(activity, unitId);
                        }
                    };
                    break;
            }
        }
        // Every load records its task under its request id. Banners record null, since their view
        // is shown by being added to a layout.
        showTasks.put(holder.getAdRequestId(), showTask);
    }

    /**
     * Shows a loaded ad: it leaves the storage (it is used up) and stays the shown ad until it
     * closes or its show fails.
     */
    public void show(final AdInstance instance) {
        AdManager.getInstance().getStorage().removeAd(adId, instance);
        showing = instance;
        showCallback = new ShowCallback() {
            @Override
            public void onShowFailed() {
                dropAd(instance);
                listener.onShowFailed();
            }
        };
        // The request id picks the show task saved by the load that produced this instance.
        showTasks.get(instance.requestId).run();
    }

    public AdInstance findAdInstance(String requestId) {
        // The shown ad is checked first because show already took it out of storage. Otherwise the
        // ad that AdManager returns for adId is compared by request id.
        if (showing != null && showing.requestId.equals(requestId)) {
            return showing;
        }
        Object ad = AdManager.getInstance().getAd(adId);
        if (ad instanceof AdInstance && ((AdInstance) ad).requestId.equals(requestId)) {
            return (AdInstance) ad;
        }
        return null;
    }

    public void dropAd(AdInstance instance) {
        // Removing it from storage as well covers ads dropped before they were shown. Forgetting
        // the show task lets go of the network object that the Runnable holds.
        AdManager.getInstance().getStorage().removeAd(adId, instance);
        if (showing == instance) {
            showing = null;
            showCallback = null;
        }
        showTasks.remove(instance.requestId);
    }

    public static void notifyLoaded(AdController controller, String requestId, AdRequestInfo requestInfo) {
        // The instance is stored before onLoaded, so it is already in storage when the facade
        // hears about the load.
        AdManager.getInstance().getStorage().putAd(controller.adId, new AdInstance(controller, requestId, requestInfo));
        controller.listener.onLoaded();
    }

    public static void notifyLoadFailed(AdController controller) {
        // Failures carry no request id, so they go straight to the facade and nothing is stored.
        controller.listener.onLoadFailed();
    }

    public static void notifyShown(AdController controller, String requestId) {
        AdInstance instance = controller.findAdInstance(requestId);
        // An open event for an unknown or already dropped request id is ignored.
        if (instance != null) instance.onOpened();
    }

    public static void notifyClosed(AdController controller, String requestId) {
        AdInstance instance = controller.findAdInstance(requestId);
        // A close event for an unknown or already dropped request id is ignored in the same way.
        if (instance != null) instance.onClosed();
    }

    public static void notifyClicked(AdController controller, String requestId) {
        // A click changes nothing in what the controller keeps.
    }

    public static void notifyRewarded(AdController controller) {
        // Rewards go straight to the facade, whichever instance is being shown.
        controller.listener.onRewarded();
    }
}
