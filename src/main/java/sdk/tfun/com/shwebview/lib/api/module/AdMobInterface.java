/*
 * Contract for the rewarded video ad module: initialize with app and unit ids, show by placement,
 * and mirror Activity pause, resume and destroy.
 */
package sdk.tfun.com.shwebview.lib.api.module;

import android.app.Activity;

public interface AdMobInterface {

    void initAdMob(Activity activity, String appId, String adUnitId);

    void showAd(Activity activity, String pos);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);
}
