/*
 * Turns Google Play payment outcomes into result strings from PayResultUtils and hands each to the
 * page as the quoted string argument of TFsdk.isMicroAppPay. The WebView call is posted to the
 * main handler because WebView methods must run on the UI thread. SHSDK.initListener registers
 * this callback after wallet setup.
 */
package sdk.tfun.com.shwebview;

import org.json.JSONObject;

import sdk.tfun.com.shwebview.lib.base.application.App;
import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.ToastUtils;
import sdk.tfun.com.shwebview.utils.GooglePayCallback;
import sdk.tfun.com.shwebview.utils.PayResultUtils;

class SHSDKGooglePayCallback implements GooglePayCallback {

    final SHSDK sdk;

    SHSDKGooglePayCallback(SHSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onPaySuccess() {
        String result = PayResultUtils.generatedPaySuccessResult();
        ToastUtils.showToast(SHSDK.sActivity, "充值成功，将数据回调给游戏端: " + result);
        App.getMainHandler().post(() -> {
            String url = CommonUtils.formatStr("javascript:TFsdk.isMicroAppPay(%s)", jsStringLiteral(result));
            sdk.webViewManager.loadUrl(url);
        });
    }

    @Override
    public void onPayFail(String errorInfo) {
        String result = PayResultUtils.generatedPayFailResult(errorInfo);
        ToastUtils.showToast(SHSDK.sActivity, "充值失败，将数据回调给游戏端: " + result);
        App.getMainHandler().post(() -> {
            String url = CommonUtils.formatStr("javascript:TFsdk.isMicroAppPay(%s)", jsStringLiteral(result));
            sdk.webViewManager.loadUrl(url);
        });
    }

    private static String jsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }
}
