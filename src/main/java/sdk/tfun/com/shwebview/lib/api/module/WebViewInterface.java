/*
 * Contract for the web view module: initialize with a progress callback, load pages with optional
 * extra headers, and pass on back-press and new-intent events. It also relays show, hide and
 * destroy, registers script bridge objects, exposes the view and user agent, and manages cookies
 * and timers.
 */
package sdk.tfun.com.shwebview.lib.api.module;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.Map;

public interface WebViewInterface {

    void init(Context context, WebViewCallback callback);

    void initWebView();

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    boolean onBackPressed();

    boolean onNewIntent(Intent intent);

    void onShow();

    void onHide();

    void onDestroy();

    void addJavascriptInterface(Object object, String name);

    View getWebView();

    String getUserAgentString();

    void syncCookie();

    void pauseTimers();

    void resumeTimers();

    interface WebViewCallback {
        void onProgressChanged(int progressInPercent);
    }
}
