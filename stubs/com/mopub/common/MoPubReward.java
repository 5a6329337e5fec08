package com.mopub.common;

/**
 * Stand-in for the MoPub SDK: the reward of a watched video.
 */
public class MoPubReward {
}
