// Stand-in for AdMob's RewardedVideoAd: an ad that never fills. loadAd reports
// AdRequest.ERROR_CODE_NO_FILL to the listener on the main thread, isLoaded stays false and
// show has nothing to show.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // never loaded, nothing to show
    }

    public void pause(Context context) {
        // nothing is playing
    }

    public void resume(Context context) {
        // nothing is playing
    }

    public void destroy(Context context) {
        listener = null;
    }
}
