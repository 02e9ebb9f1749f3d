/*
 * Receives login outcomes once SHSDK.initListener registers it. On success it clears
 * OPEN_LOGIN_WINDOW so sdkOnPause pauses the WebView again, passes the parsed result to
 * TFsdk.isMicroAppLogin on the main thread, and records a registration or login event. Failures
 * and errors are only shown and logged; the page is not told.
 */
package sdk.tfun.com.shwebview;

import org.json.JSONObject;

import sdk.tfun.com.shwebview.lib.api.ApiManager;
import sdk.tfun.com.shwebview.lib.base.application.App;
import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.lib.base.util.ToastUtils;
import sdk.tfun.com.shwebview.login.LoginCallback;
import sdk.tfun.com.shwebview.login.LoginResult;
import sdk.tfun.com.shwebview.utils.ParseJsonUtils;
import sdk.tfun.com.shwebview.utils.SHConstants;

class SHSDKLoginCallback implements LoginCallback {

    final SHSDK sdk;

    SHSDKLoginCallback(SHSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onLoginSuccess(int requestCode, LoginResult loginResult) {
        LogUtils.i("SHSDK-onLoginSuccess : code = " + requestCode + " loginResult = " + loginResult);
        LogUtils.logI("登录成功 : " + loginResult, SHSDK.class);
        SHConstants.OPEN_LOGIN_WINDOW = false;
        String result = ParseJsonUtils.parseLoginResult(loginResult);
        LogUtils.logI("将结果传递给游戏端 : " + result, SHSDK.class);
        App.getMainHandler().post(() -> {
            String url = CommonUtils.formatStr("javascript:TFsdk.isMicroAppLogin(%s)", jsStringLiteral(result));
            sdk.webViewManager.loadUrl(url, null);
        });

        // 注册和登录打点
        if ("1".equals(loginResult.is_firstLogin())) {
            ApiManager.tapfunsLogEventInterface.initTrackEvent("complete_registration");
        }else {
            ApiManager.tapfunsLogEventInterface.initTrackEvent("login");
        }
    }

    @Override
    public void onLoginFailed(int requestCode, String errorMsg) {
        ToastUtils.showToast(SHSDK.sActivity, "登录失败 : " + errorMsg);
        LogUtils.logI("登录失败 : " + errorMsg, SHSDK.class);
    }

    private static String jsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    public void onLoginError(String errorMsg) {
        ToastUtils.showToast(SHSDK.sActivity, "登录错误 : " + errorMsg);
        LogUtils.logI("登录失败 : " + errorMsg, SHSDK.class);
    }
}
