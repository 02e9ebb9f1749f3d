package sdk.tfun.com.shwebview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.utils.SHConstants;

/**
 * 第三方充值页面, 链接在 extra "thirdPayUrl";
 * 页面通过 thirdPay.payResult(result) 返回结果, 以 SHConstants.THIRD_PAY_RESULT_DATA 带回
 */
public class ThirdPayActivity extends Activity {

    private WebView webView;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String thirdPayUrl = getIntent().getStringExtra("thirdPayUrl");
        LogUtils.logI("打开第三方充值 : " + thirdPayUrl, ThirdPayActivity.class);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());  // 链接在本页内打开
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void payResult(String result) {
                LogUtils.logI("第三方充值结果 : " + result, ThirdPayActivity.class);
                runOnUiThread(() -> {
                    Intent data = new Intent();
                    data.putExtra(SHConstants.THIRD_PAY_RESULT_DATA, result);
                    setResult(RESULT_OK, data);
                    finish();
                });
            }
        }, "thirdPay");
        setContentView(webView);
        webView.loadUrl(thirdPayUrl);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
