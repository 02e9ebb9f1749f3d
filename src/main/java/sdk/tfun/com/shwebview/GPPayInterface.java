/*
 * Bridges purchase requests from web page script to Google Play billing. pay logs the request,
 * shows a debug-only toast, then moves to the main thread to start the purchase through
 * TapfunsPlatform. On success it hands the order number and amount to VerifyUtils before
 * forwarding the result to the callback held by CallbackUtil. Failures are only logged and
 * forwarded. getInstance keeps one instance per Activity, and onDestroy releases the platform when
 * the host goes away.
 */
package sdk.tfun.com.shwebview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import sdk.tfun.com.shwebview.lib.base.application.App;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.lib.base.util.ToastUtils;
import sdk.tfun.com.shwebview.utils.CallbackUtil;
import sdk.tfun.com.shwebview.utils.GooglePayCallback;
import sdk.tfun.com.shwebview.utils.VerifyUtils;
import sdk.tfun.com.shwebview.wallet.TapfunsPlatform;

/**
 * 网页的 Google Play 充值接口 (JS 接口 "sdk")
 */
public class GPPayInterface {

    /**
     * Replaced whenever getInstance receives a different Activity, so a recreated Activity gets a
     * fresh bridge.
     */
    private static GPPayInterface sGPPayInterface;
    private final Activity mActivity;

    private GPPayInterface(Activity activity) {
        this.mActivity = activity;
    }

    public static GPPayInterface getInstance(Activity activity) {
        synchronized (GPPayInterface.class) {
            if (sGPPayInterface == null || sGPPayInterface.mActivity != activity) { // Activity 重建后换成新的
                sGPPayInterface = new GPPayInterface(activity);
            }
        }
        return sGPPayInterface;
    }

    /**
     * 网页发起充值
     *
     * @param productId  商品 id
     * @param sdkOrderNo SDK 订单号
     * @param amount     金额
     */
    @JavascriptInterface
    public void pay(final String productId, final String sdkOrderNo, final String amount) {
        LogUtils.logI("Google 充值 : productId = " + productId + " sdkOrderNo = " + sdkOrderNo + " amount = " + amount, GPPayInterface.class);
        ToastUtils.showToast(mActivity, "Google 充值 : " + productId);
        // Methods annotated with JavascriptInterface run on a WebView worker thread, so the
        // billing flow is posted to the main looper before it touches the Activity.
        App.getMainHandler().post(() -> TapfunsPlatform.getIntance().tapfunsGooglePay(mActivity, productId, sdkOrderNo, new GooglePayCallback() {
            @Override
            public void onPaySuccess() {
                LogUtils.logI("充值成功, 保存并校验订单 : " + sdkOrderNo, GPPayInterface.class);
                // The order number and amount go to VerifyUtils with 3000 as the verifyDelay
                // argument, and only then is the shared pay callback notified.
                new VerifyUtils(mActivity, sdkOrderNo, amount).verifyDelay(3000);
                CallbackUtil.getGooglePayCallback().onPaySuccess();
            }

            @Override
            public void onPayFail(String errorInfo) {
                LogUtils.logI("充值失败 : " + errorInfo, GPPayInterface.class);
                CallbackUtil.getGooglePayCallback().onPayFail(errorInfo);
            }
        }));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Play 支付的结果由 PurchasesUpdatedListener 返回, 这里不需要处理
    }

    public void onDestroy() {
        TapfunsPlatform.getIntance().onDestroy();
    }
}
