package recall;

import android.text.TextUtils;

import net.core.http.HttpClient;

/**
 * Settings of the recall SDK, made with {@link Builder} and handed to RecallManager.init. The
 * channel fields are updated in place when the buy channel reports a new value.
 */
public class RecallSdk {
    public int statId;
    public int productId;
    public String productKey = "";
    public String entrance = "";
    /**
     * Filled by RecallManager.init from the versionCode; the Builder does not set it.
     */
    public int appVersion;
    public boolean releaseMode;
    public String channelCode;
    public String useFrom;
    public boolean versionChanged;
    public boolean newUser;
    public long installTime;
    public String title;
    public String text;
    public String miniClassName;
    public int iconId;
    /**
     * The Builder sets neither miniGravity nor shortDelay, so they stay 0 and false unless set
     * directly.
     */
    public int miniGravity;
    public boolean shortDelay;
    public static final String HOST = "https://recall.game.example";
    /**
     * The server time address: on the recall host, or on the address that the HTTP library's
     * route setting names when it is set (this request goes through Volley, not the library).
     */
    public String serverUrl = (TextUtils.isEmpty(System.getProperty(HttpClient.ROUTE)) ? HOST : System.getProperty(HttpClient.ROUTE)) + "/recall/time";

    public static class Builder {
        /**
         * build returns this same object, so setters called after build still change it.
         */
        public final RecallSdk sdk = new RecallSdk();

        public Builder setCid(int cid) {
            sdk.statId = cid;
            return this;
        }

        public Builder setProductId(int productId) {
            sdk.productId = productId;
            return this;
        }

        public Builder setReleaseMode(boolean releaseMode) {
            sdk.releaseMode = releaseMode;
            return this;
        }

        public Builder setChannelCode(String channelCode) {
            sdk.channelCode = channelCode;
            return this;
        }

        public Builder setUseFrom(String useFrom) {
            sdk.useFrom = useFrom;
            return this;
        }

        public Builder setVersionChanged(boolean versionChanged) {
            // An install without a version change counts as a new user.
            sdk.versionChanged = versionChanged;
            sdk.newUser = !versionChanged;
            return this;
        }

        public Builder setFirstStartTime(long firstStartTime) {
            sdk.installTime = firstStartTime;
            return this;
        }

        public Builder setTitle(String title) {
            sdk.title = title;
            return this;
        }

        public Builder setText(String text) {
            sdk.text = text;
            return this;
        }

        public Builder setActivityClass(String activityClass) {
            sdk.miniClassName = activityClass;
            return this;
        }

        public Builder setIconId(int iconId) {
            sdk.iconId = iconId;
            return this;
        }

        public RecallSdk build() {
            return sdk;
        }
    }
}
