/*
 * Rewarded video ad module. initAdMob initializes the ads SDK, obtains the rewarded ad instance,
 * attaches a listener that logs load failures and starts loading one ad. showAd plays the ad only
 * once it has loaded and otherwise logs the placement. The lifecycle methods forward to the same
 * instance, so initAdMob must run first.
 */
package sdk.tfun.com.shwebview.module.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import sdk.tfun.com.shwebview.lib.api.module.AdMobInterface;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;

/**
 * AdMob 激励视频广告
 */
public class AdMobManager implements AdMobInterface {

    private RewardedVideoAd mRewardedVideoAd;

    @Override
    public void initAdMob(Activity activity, String appId, String adUnitId) {
        MobileAds.initialize(activity, appId);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        mRewardedVideoAd.setRewardedVideoAdListener(errorCode ->
                LogUtils.logW("广告加载失败 : errorCode = " + errorCode, AdMobManager.class));
        mRewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
    }

    @Override
    public void showAd(Activity activity, String pos) {
        // loadAd is called only in initAdMob, so nothing here requests another ad after one is
        // shown.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            LogUtils.logW("广告还没有准备好 : pos = " + pos, AdMobManager.class);
        }
    }

    @Override
    public void onPause(Activity activity) {
        mRewardedVideoAd.pause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mRewardedVideoAd.resume(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        mRewardedVideoAd.destroy(activity);
    }
}
