package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the MoPub SDK: the banner view. A load answers at once through the banner listener
 * (loaded, or failed with {@link #failWith} when a test sets it); the view records whether its own
 * refresh is on and whether it was destroyed.
 */
public class MoPubView extends FrameLayout {

    /**
     * When set, every load fails with this code.
     */
    public static MoPubErrorCode failWith;

    public String adUnitId;
    public String keywords;
    public BannerAdListener bannerAdListener;
    public boolean autorefreshEnabled = true;
    public boolean destroyed;
    public int loadCount;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    /**
     * Answers synchronously inside loadAd. The SDK reports later, after fetching an ad.
     */
    public void loadAd() {
        loadCount++;
        if (bannerAdListener == null) {
            return;
        }
        if (failWith != null) {
            bannerAdListener.onBannerFailed(this, failWith);
        } else {
            bannerAdListener.onBannerLoaded(this);
        }
    }

    public void setAutorefreshEnabled(boolean enabled) {
        this.autorefreshEnabled = enabled;
    }

    public void destroy() {
        destroyed = true;
        bannerAdListener = null;
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
