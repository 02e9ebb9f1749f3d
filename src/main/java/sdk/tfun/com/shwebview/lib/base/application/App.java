/*
 * Process-wide Application that stores itself and a main-thread Handler for static access, copies
 * server and game configuration from string resources into Constants, and installs one
 * implementation of each module into ApiManager. ToastUtils, PreferencesUtils and LocaleUtils
 * depend on these statics, so they work only after onCreate has run.
 */
package sdk.tfun.com.shwebview.lib.base.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import sdk.tfun.com.shwebview.R;
import sdk.tfun.com.shwebview.lib.api.ApiManager;
import sdk.tfun.com.shwebview.lib.base.util.Constants;
import sdk.tfun.com.shwebview.module.admob.AdMobManager;
import sdk.tfun.com.shwebview.module.branch.BranchManager;
import sdk.tfun.com.shwebview.module.firebase.FirebaseAnalyticsModule;
import sdk.tfun.com.shwebview.module.tapfuns.log.event.TapfunsLogEventManager;
import sdk.tfun.com.shwebview.module.webview.WebViewManager;

/**
 * Application: 读取配置, 初始化各模块
 */
public class App extends Application {

    private static App sInstance;
    private static Handler sMainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Lets code on script bridge or worker threads post UI work, as ToastUtils and
        // GPPayInterface do.
        sMainHandler = new Handler(Looper.getMainLooper());

        // 服务器地址, 游戏和渠道配置
        Constants.BASEURL = getString(R.string.base_url);
        Constants.GAME_ID = getString(R.string.game_id);
        Constants.CHANNEL_ID = getString(R.string.channel_id);

        ApiManager.webViewInterface = new WebViewManager();
        ApiManager.branchInterface = new BranchManager();
        ApiManager.tapfunsLogEventInterface = new TapfunsLogEventManager();
        ApiManager.adMobInterface = new AdMobManager();
        ApiManager.firebaseAnalyticsModule = new FirebaseAnalyticsModule();
        // onStart 需要 Branch 的实例
        ApiManager.branchInterface.initBranch(this, isDebug());
    }

    public static App getInstance() {
        return sInstance;
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static boolean isDebug() {
        // A bitwise AND with FLAG_DEBUGGABLE is non-zero only when the manifest marks the build
        // debuggable. Reads sInstance, so it needs onCreate to have run.
        return (sInstance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
