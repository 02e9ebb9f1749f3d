package sdk.tfun.com.shwebview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.tfun.com.shwebview.lib.base.util.LogUtils;

/**
 * 显示 Facebook 主页, 链接在 extra "link"
 */
public class FBActivity extends Activity {

    private WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getStringExtra("link");
        LogUtils.logI("打开FB主页 : " + link, FBActivity.class);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());  // 链接在本页内打开
        setContentView(webView);
        webView.loadUrl(link);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
