/*
 * Relays MoPub banner callbacks to the owning state's container. A single handled flag lets the
 * first onBannerLoaded or onBannerFailed through and drops every later load or failure result.
 * Clicks, expansions and collapses are always relayed.
 */
package c.g.a.f.mopub;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * Forwards only the first load or failure result to the container.
 */
public class OnceBannerAdListener implements MoPubView.BannerAdListener {

    public final NotStrictNotAdmsMopubState owner;
    public boolean handled;

    public OnceBannerAdListener(NotStrictNotAdmsMopubState owner) {
        this.owner = owner;
        this.handled = false;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        if (!handled) {
            // Set before forwarding, so a failure arriving after a load is ignored as well.
            handled = true;
            owner.container.onBannerLoaded(banner);
        }
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        if (!handled) {
            handled = true;
            // A failed banner is destroyed before the container is told about the failure.
            banner.destroy();
            owner.container.onBannerFailed(banner, errorCode);
        }
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        owner.container.onBannerClicked(banner);
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        owner.container.onBannerExpanded(banner);
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        owner.container.onBannerCollapsed(banner);
    }
}
