package app.ad.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.ads.listeners.AdController;

import com.ads.sdk.AdEventListener;
import com.unity3d.player.UnityPlayer;

/**
 * The game's banner: one view, added to the Unity view once and filled again on each refresh. Its
 * listener hears onAdLoaded when a banner is loaded and onAdFailed when a load fails.
 */
public class BannerAdManager implements AdController.Listener {
    public final AdController controller;
    private final Activity activity;
    private AdEventListener listener;

    public BannerAdManager(Activity activity, int adId) {
        this.activity = activity;
        controller = new AdController(adId, AdController.Kind.BANNER, this);
    }

    public void requestAd(AdEventListener listener) {
        // This listener stays for every later load, including those from refreshAd.
        this.listener = listener;
        controller.load(activity);
    }

    public void showAd(UnityPlayer unityPlayer, FrameLayout.LayoutParams params) {
        // addView throws for a view that already has a parent, so repeated calls add the banner
        // only once. The view exists only after the first load.
        if (controller.bannerView.getParent() == null) {
            unityPlayer.addView(controller.bannerView, params);
        }
    }

    public void refreshAd() {
        // Loads into the same banner view, which is filled again in place.
        controller.load(activity);
    }

    /**
     * Takes the banner off the screen.
     */
    public void hideAd() {
        if (controller.bannerView != null && controller.bannerView.getParent() != null) {
            ((ViewGroup) controller.bannerView.getParent()).removeView(controller.bannerView);
        }
    }

    @Override
    public void onLoaded() {
        listener.onAdLoaded();
    }

    @Override
    public void onLoadFailed() {
        listener.onAdFailed();
    }

    /**
     * Banners have no show, reward or close step, so these stay empty.
     */
    @Override
    public void onOpened() {
    }

    @Override
    public void onRewarded() {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onShowFailed() {
    }
}
