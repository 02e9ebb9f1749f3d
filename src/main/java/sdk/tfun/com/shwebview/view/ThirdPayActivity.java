/*
 * Loads a pay page and hands its result back to whoever started it for a result. Page script calls
 * payResult on a JavaScript thread, and the result is posted to the UI thread, where the activity
 * sets it and closes.
 */
package sdk.tfun.com.shwebview.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.utils.SHConstants;

/**
 * 第三方充值页面, 链接在 extra "thirdPayUrl";
 * 页面通过 thirdPay.payResult(result) 返回结果, 以 SHConstants.THIRD_PAY_RESULT_DATA 带回
 */
public class ThirdPayActivity extends SHWebViewActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("thirdPayUrl");
    }

    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    protected void addJavascriptInterface(WebView webView) {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void payResult(String result) {
                LogUtils.logI("第三方充值结果 : " + result, ThirdPayActivity.class);
                // JavaScript interface methods run off the main thread, so setResult and finish
                // are posted to it.
                runOnUiThread(() -> {
                    Intent data = new Intent();
                    data.putExtra(SHConstants.THIRD_PAY_RESULT_DATA, result);
                    // The code is always RESULT_OK once the page reports, whatever the text;
                    // leaving by back without a report keeps the default canceled result.
                    setResult(RESULT_OK, data);
                    finish();
                });
            }
        }, "thirdPay");
    }
}
