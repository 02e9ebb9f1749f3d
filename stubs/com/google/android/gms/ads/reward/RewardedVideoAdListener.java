// Stand-in for AdMob's RewardedVideoAdListener: only the failed load, the one answer an ad
// that never fills gives.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdFailedToLoad(int errorCode);
}
