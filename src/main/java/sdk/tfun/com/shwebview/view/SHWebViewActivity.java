/*
 * Opens one page full-screen in a JavaScript-enabled WebView. onCreate asks getUrl for the link,
 * lets addJavascriptInterface attach bridges, then loads. Subclasses override those two hooks and
 * inherit the rest, and onDestroy releases the WebView.
 */
package sdk.tfun.com.shwebview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.tfun.com.shwebview.lib.base.util.LogUtils;

/**
 * 显示网页 (客服, 悬浮窗菜单项), 链接在 extra "url"; 子类可换链接 (getUrl) 和加 JS 接口
 */
public class SHWebViewActivity extends Activity {

    private WebView webView;

    /**
     * 可以在 JS 接口的线程中调用
     */
    public static void startActivity(Activity activity, String url) {
        // The class literal always targets this class, so subclasses are started with their own
        // intents.
        Intent intent = new Intent(activity, SHWebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getUrl();
        LogUtils.logI("打开网页 : " + url, getClass());

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());  // 链接在本页内打开
        // Bridges are attached before loadUrl so the page's first scripts can already reach them.
        addJavascriptInterface(webView);
        setContentView(webView);
        webView.loadUrl(url);
    }

    /**
     * 要打开的链接
     */
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    /**
     * 页面用的 JS 接口, 默认没有
     */
    protected void addJavascriptInterface(WebView webView) {
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
