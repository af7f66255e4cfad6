/*
 * Stand-in for com.google.android.gms.ads.rewarded.RewardItem (Google Mobile Ads SDK, not
 * available here): the reward handed to OnUserEarnedRewardListener. No member of it is read.
 */
package com.google.android.gms.ads.rewarded;

/**
 * This stub has no getAmount or getType, which the SDK's RewardItem has.
 */
public interface RewardItem {
}
