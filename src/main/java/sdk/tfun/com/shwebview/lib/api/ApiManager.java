/*
 * Static registry of module implementations behind their interfaces. App.onCreate fills every
 * field, and callers such as DBUtils read them directly, so any use before App.onCreate sees null.
 */
package sdk.tfun.com.shwebview.lib.api;

import sdk.tfun.com.shwebview.lib.api.module.AdMobInterface;
import sdk.tfun.com.shwebview.lib.api.module.BranchInterface;
import sdk.tfun.com.shwebview.lib.api.module.FirebaseAnalyticsInterface;
import sdk.tfun.com.shwebview.lib.api.module.TapfunsLogEventInterface;
import sdk.tfun.com.shwebview.lib.api.module.WebViewInterface;

/**
 * 各模块的入口, 由 App 启动时设置
 */
public class ApiManager {
    public static WebViewInterface webViewInterface;
    public static BranchInterface branchInterface;
    public static TapfunsLogEventInterface tapfunsLogEventInterface;
    public static AdMobInterface adMobInterface;
    public static FirebaseAnalyticsInterface firebaseAnalyticsModule;
}
