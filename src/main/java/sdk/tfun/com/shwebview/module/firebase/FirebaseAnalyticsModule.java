/*
 * Logs a named analytics event with an empty parameter bundle. It uses the application-wide
 * Firebase instance, so no Activity is needed.
 */
package sdk.tfun.com.shwebview.module.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import sdk.tfun.com.shwebview.lib.api.module.FirebaseAnalyticsInterface;
import sdk.tfun.com.shwebview.lib.base.application.App;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;

/**
 * Firebase 打点
 */
public class FirebaseAnalyticsModule implements FirebaseAnalyticsInterface {

    @Override
    public void logEvent(String event) {
        LogUtils.logI("Firebase 打点 : " + event, FirebaseAnalyticsModule.class);
        FirebaseAnalytics.getInstance(App.getInstance()).logEvent(event, new Bundle());
    }
}
