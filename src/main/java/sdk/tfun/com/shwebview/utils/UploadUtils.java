/*
 * Sends tracking events to Facebook, AppsFlyer and Branch, logging each one first. The
 * single-event methods make one call to one service each, while uploadRegister sends one
 * registration event to all three with the method attached.
 */
package sdk.tfun.com.shwebview.utils;

import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

import sdk.tfun.com.shwebview.lib.api.ApiManager;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;

/**
 * 打点上传: Facebook, AppsFlyer, Branch
 */
public class UploadUtils {

    /**
     * Set only by initFacebookLogger, so that must run before uploadFacebook.
     */
    private static AppEventsLogger sFacebookLogger;

    public static void initFacebookLogger(Activity activity) {
        sFacebookLogger = AppEventsLogger.newLogger(activity);
    }

    public static void uploadFacebook(String point) {
        LogUtils.logI("Facebook 打点 : " + point, UploadUtils.class);
        sFacebookLogger.logEvent(point);
    }

    public static void uploadAf(Activity activity, String point) {
        LogUtils.logI("AF 打点 : " + point, UploadUtils.class);
        // The empty map means the event carries no values.
        AppsFlyerLib.getInstance().logEvent(activity, point, new HashMap<>());
    }

    public static void uploadBranch(Activity activity, String point) {
        LogUtils.logI("Branch 打点 : " + point, UploadUtils.class);
        ApiManager.branchInterface.uploadEvent(activity, point);
    }

    /**
     * 注册打点: AF (事件 afEvent), Branch, Facebook (完成注册)
     */
    public static void uploadRegister(Activity activity, String key, String uid, String afEvent, String method) {
        LogUtils.logI("注册打点 : " + key + " = " + uid + " method = " + method, UploadUtils.class);

        Map<String, Object> afValues = new HashMap<>();
        // The caller's key names the uid field, e.g. key "uid" and uid "42" with method "email"
        // give {uid=42, af_registration_method=email}.
        afValues.put(key, uid);
        afValues.put("af_registration_method", method);
        AppsFlyerLib.getInstance().logEvent(activity, afEvent, afValues);

        Map<String, String> branchArgs = new HashMap<>();
        branchArgs.put(key, uid);
        branchArgs.put("registration_method", method);
        // Branch always gets this fixed event name, whatever afEvent is.
        ApiManager.branchInterface.uploadEvent(activity, "complete_registration", branchArgs);

        Bundle fbParams = new Bundle();
        fbParams.putString("fb_registration_method", method);
        // A fresh logger for this activity is used, so this path does not depend on
        // initFacebookLogger.
        AppEventsLogger.newLogger(activity).logEvent("fb_mobile_complete_registration", fbParams);
    }
}
