package ads.sdk.core.ad.refresh.auto;

/**
 * Refresh timer that does nothing; stands where a released timer was.
 */
public class NoOpAutoRefresh extends AutoFresh {

    public NoOpAutoRefresh() {
        // No container and zero interval, and both overrides ignore every call.
        super(null, 0);
    }

    @Override
    public void setAutoRefreshEnable(boolean enable) {
    }

    @Override
    public void destroy() {
    }
}
