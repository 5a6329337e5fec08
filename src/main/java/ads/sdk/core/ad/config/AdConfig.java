package ads.sdk.core.ad.config;

import java.util.Map;

/**
 * Config of one banner: its MoPub unit id, load timeout and refresh interval (kept in ms), ad type
 * and source, and whether a new banner is loaded at once.
 */
public class AdConfig {

    public final String adUnitId;
    public final long timeout;
    public final long interval;
    public final int adType;
    public final String sourceTag;
    public final Map<String, String> extraParams;
    public boolean refreshImmediately;

    public AdConfig(String adUnitId, long timeoutSeconds, long intervalSeconds, int adType, String sourceTag, Map<String, String> extraParams) {
        this.adUnitId = adUnitId;
        // Seconds are kept as milliseconds: a timeout of 30 becomes 30000. refreshImmediately
        // starts false and is the only field that can change later.
        this.timeout = timeoutSeconds * 1000L;
        this.interval = intervalSeconds * 1000L;
        this.adType = adType;
        this.sourceTag = sourceTag;
        this.extraParams = extraParams;
    }
}
