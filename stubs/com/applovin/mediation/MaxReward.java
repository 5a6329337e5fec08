package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK: the reward of a watched ad.
 */
public interface MaxReward {
}
