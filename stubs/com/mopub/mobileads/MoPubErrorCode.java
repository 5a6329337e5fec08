package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK: the error codes its banner and rewarded-video listeners receive.
 */
public enum MoPubErrorCode {
    /**
     * Only three of the SDK's many codes.
     */
    NO_FILL,
    NETWORK_TIMEOUT,
    INTERNAL_ERROR
}
