package com.zaltanex.gamesdk.common.security;

/**
 * <p>
 * Standard HMAC Algorithms.
 * </p>
 */
public enum  HmacAlgorithms {
    /**
     * The HmacSHA256 algorithm
     */
    HMAC_SHA_256("HmacSHA256");

    /**
     * JCA name passed to Mac.getInstance.
     */
    public final String algorithm;

    HmacAlgorithms(final String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * The algorithm name, not null.
     *
     * @return a String.
     */
    @Override
    public String toString() {
        // Returns the JCA name, which getInstance expects.
        return algorithm;
    }
}
