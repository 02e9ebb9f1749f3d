/*
 * Static holder for the login and Google Play payment callbacks, which are stored once and read
 * later by login screens and GPPayInterface. Getters return null until the matching setter runs,
 * and each setter replaces the previous callback.
 */
package sdk.tfun.com.shwebview.utils;

import sdk.tfun.com.shwebview.login.LoginCallback;

/**
 * SHSDK 设置的回调, 登录界面和充值取出使用
 */
public class CallbackUtil {

    private static LoginCallback sLoginCallback;
    private static GooglePayCallback sGooglePayCallback;

    public static void setLoginCallback(LoginCallback loginCallback) {
        sLoginCallback = loginCallback;
    }

    public static LoginCallback getLoginCallback() {
        return sLoginCallback;
    }

    public static void setGooglePayCallback(GooglePayCallback googlePayCallback) {
        sGooglePayCallback = googlePayCallback;
    }

    public static GooglePayCallback getGooglePayCallback() {
        return sGooglePayCallback;
    }
}
