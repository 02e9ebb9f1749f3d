/*
 * Wraps one Android WebView behind WebViewInterface. init must run first: it stores the context
 * and callback and creates the WebView that every other method dereferences. initWebView then
 * turns on JavaScript, storage, zoom, cookies and caching, and installs clients that forward load
 * progress to the callback, show page alert and confirm messages in a custom dialog, and toast
 * load errors. loadUrl moves to the UI thread when it is called from another thread and the
 * context is an Activity. onShow, onHide and onDestroy do nothing, and pauseTimers and
 * resumeTimers map to the view's onPause and onResume.
 */
package sdk.tfun.com.shwebview.module.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import sdk.tfun.com.shwebview.lib.api.module.WebViewInterface;
import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.lib.base.util.ToastUtils;

public class WebViewManager implements WebViewInterface {
    /**
     * The JavaScript dialog handlers cast this to Activity, and showTips builds its dialog from
     * it, so those paths need an Activity here.
     */
    Context context;
    /**
     * May be null; progress forwarding checks for null before each call.
     */
    WebViewCallback callback;
    /**
     * Declared volatile so that a loadUrl called from a background thread sees the instance
     * assigned in init.
     */
    private volatile WebView webView;

    @Override
    public void init(Context context, WebViewCallback callback) {
        this.context = context;
        this.callback = callback;
        // Created on the calling thread and never replaced, so every later call works on this same
        // view.
        webView = new WebView(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // 扩大比例的缩放
        webSettings.setUseWideViewPort(true);

        // 开启js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        //true表示支持缩放,如果出现悬浮按钮，可以调用webSettings.setDisplayZoomControls
        webSettings.setSupportZoom(true);
        //设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        // 可调试包中设置webView支持断点调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // 设置cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Accepting third-party cookies per WebView needs API 21; on older versions only the
            // global accept flag above is set.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        //使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        // 所有WebView均使用这个WebChromeClient，这样可以通知前端界面
        // 用来处理进度条
        webView.setWebChromeClient(new WebChromeClient() {

            // newProgress runs from 0 to 100 and is passed to the callback unchanged.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //用来判断加载的进度，100代表加载完毕。
                if (null != callback)
                    callback.onProgressChanged(newProgress);
            }

            /**
             * 网页触发alert时的回调
             * 监听web http alert(),只有用户点击了确定按钮，js代码才能继续执行，否则js会被阻塞在那里。
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtils.i("url --> " + url +
                        "  message --> " + message + "  result --> " + result);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //注意,这里如果不手动调用result.confirm(),那么webView就会被一直阻塞,整个页面像卡死了一样
                        //目前只显示提示框,不需要业务逻辑的回调,所以在这里执行result.confirm是一样的
                        showTips(message, result);
                    }
                });

                // Returning true tells the WebView not to show its own dialog, so the page's
                // script waits until showTips calls result.confirm.
                return true;
            }

            /**
             * 网页触发confirm时的回调
             * 监听web http confirm(),用户点击确定后返回True，点击取消后返回false，js执行会根据用户不同的选择而继续执行
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                LogUtils.i("url --> " + url +
                        "  message --> " + message + "  result --> " + result);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //注意,这里如果不手动调用result.confirm(),那么webView就会被一直阻塞,整个页面像卡死了一样
                        //目前只显示提示框,不需要业务逻辑的回调,所以在这里执行result.confirm是一样的
                        showTips(message, result);
                    }
                });
                return true;
            }


            /**
             * 网页触发prompt时的回调
             * 监听web http prompt(用于显示一切信息)，当用户点击确认或者取消后，继续执行js代码。
             */
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                LogUtils.i("url --> " + url + "  message --> " + message + "  defaultValue --> " + defaultValue + "  result --> " + result);
                // Prompts are only logged and then handled by the default WebChromeClient
                // behaviour.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });


        // 所有WebView均使用这个WebViewClient，只是用来处理加载错误
        webView.setWebViewClient(new WebViewClient() {
            // This overload with WebResourceError exists only from API 23; the annotation marks
            // that for lint, and on older versions the framework does not call it.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String errorStr = "加载错误, description : "
                        + error.getDescription().toString() + ", failingUrl : " + request.getUrl();
                LogUtils.i(errorStr);
                // The toast shows the raw error description and the failing URL to the user.
                ToastUtils.showToast(context, errorStr);
            }
        });

    }

    /**
     * Every path ends in result.confirm when result is not null: at once for an empty message,
     * right after the toast fallback when the layout's views are missing, or when the button is
     * pressed. The dialog cannot be cancelled with back or an outside tap, so the button is the
     * only way to close it.
     */
    final void showTips(String message, JsResult result) {
        if (TextUtils.isEmpty(message)) {
            // 不确认的话js会一直被阻塞
            if (result != null) result.confirm();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.dialog_webview_alert);
        builder.setCancelable(false);
        // show() inflates the dialog content, so the findViewById calls below can find views only
        // after this call.
        AlertDialog dialog = builder.show();
        Window window = dialog.getWindow();
        // A transparent window background leaves only what the layout itself draws visible.
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvMessage = dialog.findViewById(R.id.tv_message);
        Button btnConfirm = dialog.findViewById(R.id.btn_confirm);
        if (tvMessage == null || btnConfirm == null) {
            dialog.dismiss();
            if (result != null) result.confirm();
            ToastUtils.showRToast(context, message);
            return;
        }
        tvMessage.setText(message);
        btnConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (result != null) result.confirm();
        });
    }

    @Override
    public void loadUrl(String url) {
        LogUtils.i("WebViewManager-loadUrl : url = " + url);
        // Called on the main thread, the page is loaded directly with no extra post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(url);
        } else {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                });
            } else {
                // With a non-Activity context there is no runOnUiThread, so the load runs on
                // whatever thread called this method.
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        LogUtils.i("WebViewManager-loadUrl : url = " + url + " additionalHttpHeaders = "
                + CommonUtils.mapToString(additionalHttpHeaders));
        // Unlike the one-argument overload, this one does no thread check and calls the view on
        // the caller's thread.
        webView.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy() {

    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Android exposes the object to page JavaScript under this name only after the next page
        // load, so it should be added before loadUrl.
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public View getWebView() {
        // Returns the same instance that init created, for the host to put into its layout.
        return webView;
    }

    @Override
    public String getUserAgentString() {
        return webView.getSettings().getUserAgentString();
    }

    @Override
    public void syncCookie() {
        if (Build.VERSION.SDK_INT >= 21) {
            // flush writes cookies to storage on API 21 and later; CookieSyncManager.sync covers
            // older versions.
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void pauseTimers() {
        // Acts on this view only, through onPause; resumeTimers reverses it with onResume.
        webView.onPause();
    }

    @Override
    public void resumeTimers() {
        webView.onResume();
    }
}
