package adsdk;

/**
 * Start data of the game-ad SDK: the commerce client id, the product, the buy channel and its
 * source, the first start time, whether the app version changed, and the release mode.
 */
public class AdSdkConfig {

    public int cid;
    public int productId;
    public String channelCode;
    public String useFrom;
    public boolean versionChanged;
    /**
     * Milliseconds since the epoch. A value of 0 or less counts as today in the install-day count.
     */
    public long firstStartTime;
    /**
     * Picks MAIN_PACKAGE over TEST in the config request.
     */
    public boolean releaseMode;

    /**
     * Every setter writes the same object, and build returns that object, not a copy. A setter
     * called after build changes the built config too.
     */
    public static class Builder {
        private final AdSdkConfig config = new AdSdkConfig();

        public Builder setCid(int cid) {
            config.cid = cid;
            return this;
        }

        public Builder setProductId(int productId) {
            config.productId = productId;
            return this;
        }

        public Builder setChannelCode(String channelCode) {
            config.channelCode = channelCode;
            return this;
        }

        public Builder setUseFrom(String useFrom) {
            config.useFrom = useFrom;
            return this;
        }

        public Builder setVersionChanged(boolean versionChanged) {
            config.versionChanged = versionChanged;
            return this;
        }

        public Builder setFirstStartTime(long firstStartTime) {
            config.firstStartTime = firstStartTime;
            return this;
        }

        public Builder setReleaseMode(boolean releaseMode) {
            config.releaseMode = releaseMode;
            return this;
        }

        public AdSdkConfig build() {
            return config;
        }
    }
}
