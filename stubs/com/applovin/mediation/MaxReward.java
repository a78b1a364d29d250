/*
 * Stand-in for the AppLovin MAX ad SDK, which can't be had here: the reward earned by watching a
 * rewarded ad.
 */
package com.applovin.mediation;

/**
 * Empty here, while the real MaxReward is an interface with getAmount and getLabel.
 */
public class MaxReward {
}
