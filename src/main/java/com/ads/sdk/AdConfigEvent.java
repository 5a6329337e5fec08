package com.ads.sdk;

/**
 * One ad config value as the game-ad SDK delivers it: a number of seconds and a count. What they
 * mean depends on the reporter it is delivered to.
 */
public class AdConfigEvent {
    /**
     * Seconds as the SDK delivered them, kept as a long.
     */
    public final long seconds;
    public final int count;
    /**
     * The same seconds, as the banner delay reads them.
     */
    public final int delaySeconds;

    public AdConfigEvent(long seconds, int count) {
        this.seconds = seconds;
        this.count = count;
        // The cast keeps only the low 32 bits, so seconds beyond the int range wrap.
        this.delaySeconds = (int) seconds;
    }
}
