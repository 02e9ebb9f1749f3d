/*
 * Drives a full-screen game WebView inside a host Activity. It builds the layout, a first-launch
 * loading screen with a background video and progress bar, the WebView settings and the JavaScript
 * bridges, then starts ads and the device lookup. Startup is a chain of callbacks: the advertising
 * ID result sets up the shared OkHttp client and the device-info string, permissions are checked,
 * the wallet is initialised, and only wallet success fetches the game URL, which parseJson loads
 * into the WebView. Payment, login and share results go back to the page as javascript:TFsdk.*
 * calls. The host must call getInstance and initWebView, then forward its lifecycle,
 * activity-result and permission callbacks to the sdkOn* and onRequestPermissionsResult methods,
 * while the persisted "hadLoading" flag decides whether the loading screen appears.
 */
package sdk.tfun.com.shwebview;

import and.pojour.com.shhttp.SHHttpUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.lib.api.ApiManager;
import sdk.tfun.com.shwebview.lib.api.module.WebViewInterface;
import sdk.tfun.com.shwebview.lib.base.application.App;
import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.Constants;
import sdk.tfun.com.shwebview.lib.base.util.LocaleUtils;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.lib.base.util.PreferencesUtils;
import sdk.tfun.com.shwebview.lib.base.util.ToastUtils;
import sdk.tfun.com.shwebview.service.FloatViewService;
import sdk.tfun.com.shwebview.utils.AdjustEventUtils;
import sdk.tfun.com.shwebview.utils.CallbackUtil;
import sdk.tfun.com.shwebview.utils.GoogleAdUtils;
import sdk.tfun.com.shwebview.utils.SHConstants;
import sdk.tfun.com.shwebview.utils.UploadUtils;
import sdk.tfun.com.shwebview.utils.VerifyUtils;
import sdk.tfun.com.shwebview.view.CustomVideoView;
import sdk.tfun.com.shwebview.view.ExitGameDialog;
import sdk.tfun.com.shwebview.view.FBActivity;
import sdk.tfun.com.shwebview.view.LoginActivity;
import sdk.tfun.com.shwebview.view.SHProgress;
import sdk.tfun.com.shwebview.view.SHWebViewActivity;
import sdk.tfun.com.shwebview.view.ThirdPayActivity;
import sdk.tfun.com.shwebview.wallet.TapfunsPlatform;

/**
 * SHSDK 封装类
 * <p>
 * 入口在这里
 */
public class SHSDK {

    /**
     * Request codes passed to requestPermissions and startActivityForResult;
     * onRequestPermissionsResult and sdkOnActivityResult compare against them to route the results
     * the host forwards.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 256;
    private static final int REQUEST_CODE_THIRD_PAY = 257;
    private static SHSDK sSHSDK;
    private SHProgress mPageLoadingProgressBar;
    private ExitGameDialog dialog;
    /**
     * Static and package-visible so the callback classes can read the current Activity as
     * SHSDK.sActivity; getInstance sets it, and every view lookup, intent and dialog here goes
     * through it.
     */
    static Activity sActivity;
    private String gameUrl;
    private VideoView bgVideoView;
    private RelativeLayout mLoadingBg;
    private FrameLayout webViewContainer;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Set from ApiManager.webViewInterface in initViewsAndDatas and package-visible because the
     * login and pay callbacks load their javascript: URLs through it; it is null until initWebView
     * has run.
     */
    WebViewInterface webViewManager;

    /**
     * Receives page-load progress from the WebView wrapper and drives the loading screen, using
     * the persisted hadLoading flag to tell the first full load from later ones.
     */
    private WebViewInterface.WebViewCallback webViewCallback = new WebViewInterface.WebViewCallback() {
        @Override
        public void onProgressChanged(int progressInPercent) {
            LogUtils.i("progressInPercent --> " + progressInPercent);
            boolean hadLoading = PreferencesUtils.getBoolean("hadLoading");
            if (progressInPercent < 100) { // 加载中
                if (!hadLoading) {
                    mLoadingBg.setVisibility(View.VISIBLE);
                    // Maps WebView progress onto the upper half of the bar: 0 becomes 50, 40
                    // becomes 70, and 99 becomes 49 + 50 = 99 by integer division, so while
                    // loading the bar stays between 50 and 99.
                    mPageLoadingProgressBar.setProgress(progressInPercent / 2 + 50);
                } else {
                    // Once a first load has completed, the loading screen is not shown again, and
                    // the background video is stopped and removed.
                    mLoadingBg.setVisibility(View.GONE);
                    releaseVideoView();
                }
            } else {
                // Tracked each time progress reaches 100, not only on the first load.
                ApiManager.tapfunsLogEventInterface.initTrackEvent("complete_loading");
                if (!hadLoading) {
                    // Persisting the flag makes later progress callbacks and initLoadingBg skip
                    // the loading screen until sdkOnDestroy or the exit dialog clears it.
                    PreferencesUtils.putBoolean("hadLoading", true);
                    LogUtils.logI("启动加载结束,修改 HADLOADING 为true", SHSDK.class);

                    // Verification starts only after the first completed load, with 2000 passed to
                    // verifyDelay.
                    VerifyUtils verifyUtils = new VerifyUtils(sActivity);
                    verifyUtils.verifyDelay(2000);
                }

                mLoadingBg.setVisibility(View.GONE);
                releaseVideoView();
            }
        }
    };

    /**
     * Returns the shared instance, creating a new one when none exists or the Activity differs, so
     * a recreated Activity gets fresh view references instead of ones tied to the old window.
     */
    public static SHSDK getInstance(Activity activity) {
        synchronized (SHSDK.class) {
            if (sSHSDK == null || sActivity != activity) { // Activity 重建后换成新的
                sSHSDK = new SHSDK();
                sActivity = activity;
            }
        }
        return sSHSDK;
    }

    /**
     * webView 初始化
     *
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        try {
            // Android throws if a window feature is requested after content has been added; the
            // catch logs that, and init still runs.
            sActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            sActivity.setContentView(R.layout.activity_main);
            hideSystemBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // init depends on the layout set above, because its steps look up views by id in
        // activity_main.
        init();
    }

    private void hideSystemBar() {
        // Immersive sticky mode needs KitKat; older versions get only the hide-navigation and
        // fullscreen flags, which the system clears on the first touch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            sActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // sdkOnResume calls this again, so the bars are hidden again after returning to the
            // game.
            sActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void init() {
        // Order matters: the views and the WebView wrapper must exist before the loading screen,
        // settings and bridges use them, and initDeviceInfo starts the asynchronous chain that
        // ends in loading the game.
        initViewsAndDatas();                // 初始化控件
        initLoadingBg();                    // 初始化加载界面
        initLoadingProgressBar();           // 初始化加载进度条
        initSettingWebView();               // 初始化WebView
        initJavaScriptInterface();          // 初始化网页交互接口

        initAdMob();                        // 初始化广告
        initDeviceInfo();                   // 获取设备信息
    }

    private void initDeviceInfo() {
        LogUtils.i("SHSDK-initDeviceInfo: ");
        // Both outcomes lead to googleAdvertisingIdInfoCallback; a failed lookup continues with an
        // empty ID, so startup does not stop here.
        GoogleAdUtils.getGoogleAdvertisingId(sActivity, new GoogleAdUtils.GetGAIDListener() {
            @Override
            public void onSuccess(String googleAdvertisingId) {
                LogUtils.i("SHSDK-onSuccess : googleAdvertisingId = " + googleAdvertisingId);
                googleAdvertisingIdInfoCallback(googleAdvertisingId);
            }

            @Override
            public void onFail() {
                LogUtils.i("SHSDK-onFail: ");
                googleAdvertisingIdInfoCallback("");
            }
        });
    }

    private void googleAdvertisingIdInfoCallback(final String googleAdvertisingId) {
        // Posted to the main handler because the listener may run on another thread, and the steps
        // below touch the Activity and start wallet setup.
        App.getMainHandler().post(() -> {
            LogUtils.i("SHSDK-googleAdvertisingIdInfoCallback : googleAdvertisingId = " + googleAdvertisingId);
            String macAddress = CommonUtils.getLocalMacAddress(sActivity);
            Constants.GOOGLE_ADVERTISING_ID = googleAdvertisingId;
            // The HTTP client and SHConstants.DEVICE_INFO must be ready before the wallet starts,
            // since wallet success triggers getGameUrl through SHHttpUtils.
            initOkHttp(macAddress, googleAdvertisingId, SHConstants.AF_CUSTOMER_ID);
            ApiManager.tapfunsLogEventInterface.initTrackEvent("app_opened");
            // When permissions are missing, a request is shown instead, and
            // onRequestPermissionsResult calls initGoogleWallet once the user answers.
            if (checkPermission()) {
                initGoogleWallet();
            }
        });
    }

    /**
     * 检查并请求权限, 仅在 android 6.0 及以上
     */
    private boolean checkPermission() {
        // Requests both permissions together and returns false as soon as one is denied; below
        // Android 6.0 permissions are granted at install, so it returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(sActivity, permission) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(sActivity, permissions, REQUEST_CODE_PERMISSIONS);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 初始化广告
     */
    private void initAdMob() {
        // Both string arguments are the literal text "null", not null references.
        ApiManager.adMobInterface.initAdMob(sActivity, "null", "null");
    }

    /**
     * google wallet 初始化
     */
    final void initGoogleWallet() {
        // The stored username is handed to the wallet; SHSDKWalletInitCallback continues startup
        // on success and offers a retry on failure.
        String account = PreferencesUtils.getString("username");
        TapfunsPlatform.getIntance().tapfunsInitGoogleBill(sActivity, account, new SHSDKWalletInitCallback(this));
    }

    /**
     * Facebook 分享功能初始化
     */
    final void initFbShare() {
        // The callback manager only receives share results if sdkOnActivityResult forwards the
        // Activity result to it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(sActivity);
        // Each outcome reports to the page through TFsdk.isMicroAppShare with a code: "0" with
        // data on success, "1002" on cancel, "1001" on error.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                try {
                    ToastUtils.showToast(sActivity, "fb分享成功 : " + result.getPostId());
                    LogUtils.logI("fb分享成功 : " + result.toString(), SHSDK.class);
                    // The options were stored by the fbshare bridge when the share started; if
                    // they do not parse as JSON, the JSONException branch runs and the page gets
                    // no success call.
                    String options = PreferencesUtils.getString(SHConstants.FB_SHARE_OPTIONS);
                    JSONObject resJson = new JSONObject();
                    JSONObject dataJson = new JSONObject();
                    JSONObject optionsJson = new JSONObject(options);
                    dataJson.put("response", result.getPostId());
                    dataJson.put("options", optionsJson);
                    dataJson.put("msg", "Posting completed");
                    resJson.put("code","0");
                    resJson.put("data", dataJson);

                    ToastUtils.showToast(sActivity, "fb分享成功,传给后台数据 : " + resJson.toString());
                    LogUtils.logI("fb分享成功,传给后台数据 : " + resJson.toString(), SHSDK.class);
                    // jsStringLiteral turns the JSON text into one quoted JavaScript string
                    // argument.
                    webViewManager.loadUrl("javascript:TFsdk.isMicroAppShare(" + jsStringLiteral(resJson.toString()) + ")", null);
                } catch (JSONException e) {
                    ToastUtils.showToast(sActivity, "fb分享成功出现异常 : " + result.getPostId());
                    LogUtils.logI("fb分享成功出现异常 : " + result.getPostId(), SHSDK.class);
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                ToastUtils.showToast(sActivity, "fb取消分享");
                LogUtils.logI("fb取消分享 ", SHSDK.class);
                try {
                    JSONObject resJson = new JSONObject();
                    JSONObject errJson = new JSONObject();
                    errJson.put("msg", "oncancle");
                    errJson.put("req", "onShare");
                    resJson.put("code", "1002");
                    resJson.put("error", errJson);
                    webViewManager.loadUrl("javascript:TFsdk.isMicroAppShare(" + jsStringLiteral(resJson.toString()) + ")", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(FacebookException error) {
                ToastUtils.showToast(sActivity, "fb分享错误 : " + error.toString());
                LogUtils.logI("fb分享错误 : " + error.toString(), SHSDK.class);
                try {
                    JSONObject resJson = new JSONObject();
                    JSONObject errJson = new JSONObject();
                    errJson.put("msg", error.toString());
                    errJson.put("req", "onShare");
                    resJson.put("code", "1001");
                    resJson.put("error", errJson);
                    webViewManager.loadUrl("javascript:TFsdk.isMicroAppShare(" + jsStringLiteral(resJson.toString()) + ")", null);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the OkHttp client that SHHttpUtils uses for later requests, with 10-second connect,
     * write and read timeouts and a header carrying the device info.
     */
    public void initOkHttp(String macAddress, String googleAdvertisingId, String AFUserId) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(10000, TimeUnit.MILLISECONDS);
        builder.readTimeout(10000, TimeUnit.MILLISECONDS);
        StringBuilder deviceInfo = new StringBuilder();
        JSONObject deviceInfoJson = new JSONObject();
        try {
            // The advertising ID fills both device_id and advertising_id; it is an empty string
            // when the lookup failed.
            deviceInfoJson.put("device_id", googleAdvertisingId);
            deviceInfoJson.put("mac", macAddress);
            deviceInfoJson.put("advertising_id", googleAdvertisingId);
            deviceInfoJson.put("customer_id", AFUserId);
            deviceInfoJson.put("version_code", String.valueOf(CommonUtils.getLocalVersion(sActivity)));
            deviceInfo.append(deviceInfoJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Assigned in finally, so DEVICE_INFO is always set: to the JSON text, or to an empty
            // string if building it failed. The device bridge returns this value to the page.
            SHConstants.DEVICE_INFO = deviceInfo.toString();
        }
        // 每个请求都带上设备信息头
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request request = original.newBuilder()
                    .addHeader("device-info", deviceInfo.toString())
                    .build();
            return chain.proceed(request);
        });
        // Replaces the client globally, so calling this again rebuilds it with the new device
        // values.
        SHHttpUtils.setOkHttpClient(builder.build());
    }

    /**
     * 一些其他的监听回调
     */
    final void initListener() {
        // Runs only from SHSDKWalletInitCallback.initSuccess; both callbacks hold this instance so
        // they can reach webViewManager.
        CallbackUtil.setLoginCallback(new SHSDKLoginCallback(this));
        CallbackUtil.setGooglePayCallback(new SHSDKGooglePayCallback(this));
    }

    /**
     * 初始化对象
     */
    private void initViewsAndDatas() {
        webViewManager = ApiManager.webViewInterface;
        // The WebView wrapper from ApiManager reports load progress to webViewCallback.
        webViewManager.init(sActivity, webViewCallback);
        webViewContainer = sActivity.findViewById(R.id.webViewContainer);
        webViewManager.getWebView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The WebView fills the container defined in activity_main.
        webViewContainer.addView(webViewManager.getWebView());

        mLoadingBg = sActivity.findViewById(R.id.loading_bg);

        UploadUtils.initFacebookLogger(sActivity);
    }

    /**
     * 初始化加载界面
     */
    private void initLoadingBg() {
        // Only runs while no load has reached 100 percent; when hadLoading is true nothing is set
        // up here, and webViewCallback hides the loading view on its first progress report.
        boolean hadLoading = PreferencesUtils.getBoolean("hadLoading");
        if (!hadLoading) {
            mLoadingBg.setVisibility(View.VISIBLE);
            LogUtils.logI("初始化背景图", SHSDK.class);
            // Clears any earlier video first, so calls from sdkOnRestart do not add a second
            // player to the layout.
            releaseVideoView();
            bgVideoView = new CustomVideoView(sActivity);
            bgVideoView.setBackgroundResource(R.drawable.loading_background); // 视频开始渲染后变透明
            // Playback starts only once the media is prepared, and the info listener is attached
            // at that point because it needs the MediaPlayer.
            bgVideoView.setOnPreparedListener(player -> {
                setBgVideoInfoListener(player);
                startBgVideo(player);
            });
            bgVideoView.setOnErrorListener(this::onBgVideoError);
            // Index 0 places the video behind the children already in the loading view.
            mLoadingBg.addView(bgVideoView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // The video comes from the app's own raw resource, through an android.resource URI
            // built from the package name.
            bgVideoView.setVideoURI(Uri.parse("android.resource://" + sActivity.getPackageName() + "/" + R.raw.loading_video));
        }
    }

    private void setBgVideoInfoListener(MediaPlayer player) {
        player.setOnInfoListener((mp, what, extra) -> {
            // The placeholder background is cleared only when the first video frame renders, so
            // nothing blank shows in between.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                bgVideoView.setBackgroundColor(Color.TRANSPARENT);
            }
            return true;
        });
    }

    private void startBgVideo(MediaPlayer player) {
        // The player argument is not used; playback goes through the VideoView.
        bgVideoView.start();
    }

    /**
     * Returning true tells VideoView the error is handled, so it shows no error dialog; the view
     * is hidden and the reference dropped.
     */
    private boolean onBgVideoError(MediaPlayer player, int what, int extra) {
        LogUtils.i("what --> " + what + "  extra --> " + extra);
        bgVideoView.setVisibility(View.GONE);
        bgVideoView = null;
        return true;
    }

    /**
     * 获取游戏链接
     */
    final void getGameUrl() {
        String packageName = sActivity.getPackageName();
        String sysLang = LocaleUtils.getApplicationLocaleString();
        // The request signs the game id and package name with an MD5 over a salt prefix, and sends
        // the app locale as sys_lang.
        String sign = CommonUtils.getMD5("YOUR_SIGN_SALT" + Constants.GAME_ID + packageName);
        String url = Constants.BASEURL + "api/mini_games.php?game_code=" + Constants.GAME_ID + "&package_name="
                + packageName + "&sys_type=android&sys_lang=" + sysLang + "&sign=" + sign;
        LogUtils.logW("获取小游戏的地址 : " + url, SHSDK.class);
        // Asynchronous: SHSDKGameUrlListener calls parseJson on success or offers a retry on
        // failure.
        SHHttpUtils.getInstance().get().url(url).enqueue(new SHSDKGameUrlListener(this));
    }

    /**
     * 解析游戏链接的结果, 成功则加载游戏
     */
    final void parseJson(JSONObject response) {
        // Expects {"ret":"0","msg":"<JSON text>"}, where msg is itself a JSON string holding
        // game_url and optionally collection; a missing key or bad JSON ends in the catch with
        // only a log and no retry.
        try {
            LogUtils.logI("获取游戏地址的结果 : " + response, SHSDK.class);
            if (response.getString("ret").equals("0")) {
                String msg = response.getString("msg");
                JSONObject msgJson = new JSONObject(msg);
                // An empty game_url loads nothing, but the collection flag below is still read.
                if (!msgJson.getString("game_url").equals("")) {
                    gameUrl = msgJson.getString("game_url");
                    LogUtils.logI("游戏链接 : " + gameUrl, SHSDK.class);
                    ApiManager.tapfunsLogEventInterface.initTrackEvent("start_loading");
                    webViewManager.loadUrl(gameUrl, null);
                }
                LogUtils.logI("collection --> " + msgJson.optString("collection"), SHSDK.class);
                // Enables the Facebook upload in the collect bridge's point method for the rest of
                // the process.
                if ("SUCCESS".equals(msgJson.optString("collection"))) {
                    SHConstants.COLLECTION_FB = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.logI("获取游戏地址的结果 : " + response, SHSDK.class);
        }
    }

    /**
     * 初始化加载进度条
     */
    private void initLoadingProgressBar() {
        mPageLoadingProgressBar = sActivity.findViewById(R.id.loadingProgressBar);
        // The bar starts at 10 of 100 until webViewCallback moves it into the 50 to 99 range.
        mPageLoadingProgressBar.setMax(100);
        mPageLoadingProgressBar.setProgressDrawable(sActivity.getResources().getDrawable(R.drawable.color_progressbar));
        mPageLoadingProgressBar.setProgress(10);
    }

    /**
     * 初始化 webView 设置, 记录 UserAgent
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSettingWebView() {
        webViewManager.initWebView();
        try {
            // Stored in Constants.SYSTEM_USER_AGENT; a failure here is logged and leaves the
            // previous value.
            Constants.SYSTEM_USER_AGENT = webViewManager.getUserAgentString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initJavaScriptInterface() {
        webViewManager.addJavascriptInterface(GPPayInterface.getInstance(sActivity), "sdk");               // Google Play充值
        webViewManager.addJavascriptInterface(new Object() {                                                // 第三方充值
            @JavascriptInterface
            public void openPay(String thirdPayUrl) {
                ToastUtils.showToast(sActivity, "thirdPayUrl --> " + thirdPayUrl);
                LogUtils.i("thirdPayUrl --> " + thirdPayUrl);
                Intent intent = new Intent(sActivity, ThirdPayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("thirdPayUrl", thirdPayUrl);
                intent.putExtras(bundle);
                // The payment page's result comes back through sdkOnActivityResult under
                // REQUEST_CODE_THIRD_PAY and is passed to TFsdk.isMicroAppPay.
                sActivity.startActivityForResult(intent, REQUEST_CODE_THIRD_PAY);
            }
        }, "thirdPay");

        // 登录
        webViewManager.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void opensdk() {
                ApiManager.tapfunsLogEventInterface.initTrackEvent("popup_sdk");
                ToastUtils.showToast(sActivity, "即将打开登录界面 initsdk");
                // Makes sdkOnPause skip pausing the WebView while the login screen covers it;
                // SHSDKLoginCallback clears the flag on success.
                SHConstants.OPEN_LOGIN_WINDOW = true;
                Intent intent = new Intent(sActivity, LoginActivity.class);
                sActivity.startActivity(intent);
            }
        }, "initsdk");

        webViewManager.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String getInfo() {
                LogUtils.logI("获取设备信息 : " + SHConstants.DEVICE_INFO, SHSDK.class);
                // Returns the JSON built in initOkHttp, or whatever DEVICE_INFO holds if that has
                // not run yet.
                return SHConstants.DEVICE_INFO;
            }
        }, "device");

        webViewManager.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void showCustomerServiceView(String customerUrl) {
                SHWebViewActivity.startActivity(sActivity, customerUrl);
            }
        }, "customer");

        webViewManager.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void logoutsdk() {
                // Clears the stored session values, then tells the page through
                // TFsdk.isMicroAppLogout with code "0" and data given as the string "{}".
                Constants.UNAME = "";
                Constants.UID = "";
                Constants.TOKENID = "";
                Constants.TIMESTAMP = "";
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", "0");
                    jsonObject.put("data", "{}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = CommonUtils.formatStr("javascript:TFsdk.isMicroAppLogout('%s')", jsonObject.toString());
                webViewManager.loadUrl(url);
            }
        }, "logout");

        webViewManager.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void share(String result) {
                ToastUtils.showToast(sActivity,"fb分享 : " + result);
                LogUtils.logI("fb分享信息 : " + result, SHSDK.class);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The whole request is saved so the share callback can echo it back as
                    // options; href is the shared link.
                    PreferencesUtils.putString(SHConstants.FB_SHARE_OPTIONS, jsonObject.toString());
                    String shareUrl = jsonObject.getString("href");
                    // If no share dialog can be shown, nothing is reported back to the page.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareUrl)).build();
                        shareDialog.show(linkContent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "fbshare");

        webViewManager.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void open (String result) {
                LogUtils.logI("去FB主页 : " + result, SHSDK.class);
                ToastUtils.showToast(sActivity,"去FB主页");
                Intent intent = new Intent(sActivity, FBActivity.class);
                Bundle bundle = new Bundle();
                // The page's argument is passed to FBActivity unchanged as the "link" extra.
                bundle.putString("link", result);
                intent.putExtras(bundle);
                sActivity.startActivity(intent);
            }
        }, "fbpage");

        webViewManager.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void open(String pos) {
                // pos is passed unchanged to the ad module.
                ApiManager.adMobInterface.showAd(sActivity, pos);
            }
        }, "admob");

        webViewManager.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void adjust(String token) {
                AdjustEventUtils.trackEventToken(token);
            }

            @JavascriptInterface
            public void point(String point) {
                ToastUtils.showToast(sActivity,"打点 : " + point);
                // Empty or null points are ignored.
                if(TextUtils.isEmpty(point)) return;
                // The Facebook upload happens only after parseJson has seen collection "SUCCESS".
                if(SHConstants.COLLECTION_FB) {
                    UploadUtils.uploadFacebook(point);
                }

                // This one point value is also tracked as create_role, in addition to the uploads
                // below.
                if("9ij7pj".equals(point)) {
                    ApiManager.tapfunsLogEventInterface.initTrackEvent("create_role");
                }

                // AF
                UploadUtils.uploadAf(sActivity, point);
                // branch
                UploadUtils.uploadBranch(sActivity, point);

                // Every non-empty point also goes to the two upload helpers above and to Firebase
                // Analytics.
                ApiManager.firebaseAnalyticsModule.logEvent(point);
            }
        }, "collect");
    }

    /**
     * Lets the callback classes read string resources through the current Activity.
     */
    final String getString(@StringRes int stringId) {
        return sActivity.getString(stringId);
    }

    /**
     * 创建悬浮窗服务
     */
    public static void createFloatViewService() {
        // Posted to the main thread so it can be called from any thread; it uses the Activity that
        // getInstance last stored.
        App.getMainHandler().post(() -> {
            Intent intent = new Intent(sActivity, FloatViewService.class);
            sActivity.startService(intent);
            FloatViewService.initPopupWindowManager(sActivity);
        });
    }

    /**
     * 加载 webView
     *
     * @param url 要加载的链接
     */
    public void loadUrl(String url) {

        // Null or empty URLs are ignored.
        if (TextUtils.isEmpty(url)) return;

        webViewManager.loadUrl(url);
    }

    public void sdkOnStart() {
        ApiManager.branchInterface.onStart(sActivity);
    }

    public void sdkOnRestart() { // 加载界面的初始化
        // Rebuilds the background video only while hadLoading is false, since sdkOnStop stopped
        // its playback.
        initLoadingBg();
    }

    // 暂停 onpause
    public void sdkOnPause() {
        if ((webViewManager != null) && (!SHConstants.OPEN_LOGIN_WINDOW)) { // 登录界面打开的时候不管
            // sdkOnResume resumes the timers and shows the page again, even when this pause was
            // skipped.
            webViewManager.pauseTimers();
            webViewManager.onHide();
        }
        ApiManager.adMobInterface.onPause(sActivity);
    }

    public void sdkOnStop() {
        if (bgVideoView != null) {
            // Only stops playback; sdkOnRestart then rebuilds the video.
            bgVideoView.stopPlayback();
        }
    }

    // 继续 onresume
    public void sdkOnResume() {
        if (webViewManager != null) {
            webViewManager.resumeTimers();
            webViewManager.onShow();
        }
        ApiManager.adMobInterface.onResume(sActivity);
        hideSystemBar();
    }

    public void sdkOnNewIntent(Intent intent) {
        if (webViewManager != null) {
            webViewManager.onNewIntent(intent);
        }
    }

    public void sdkOnDestroy() {
        if (webViewManager != null) {
            webViewManager.onDestroy();
        }

        // Clearing the flag makes the next launch show the loading screen again.
        PreferencesUtils.putBoolean("hadLoading", false);
        LogUtils.logI("OnDestroy,修改 HADLOADING 为false", SHSDK.class);
        ApiManager.adMobInterface.onDestroy(sActivity);
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i("SHSDK-sdkOnActivityResult: requestCode = " + requestCode + " resultCode = " + resultCode);
        // Every result goes first to the Google Play handler, then to the Facebook callback
        // manager once sharing is set up; the third-party pay result is handled below.
        GPPayInterface.getInstance(sActivity).onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_THIRD_PAY && resultCode == Activity.RESULT_OK && data != null) {
            String jsRes = data.getStringExtra(SHConstants.THIRD_PAY_RESULT_DATA);
            // String.valueOf turns a missing extra into the text "null", so in that case the page
            // receives the string "null".
            String javaScript = CommonUtils.formatStr("javascript:TFsdk.isMicroAppPay(%s)", jsStringLiteral(String.valueOf(jsRes)));
            webViewManager.loadUrl(javaScript);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The wallet is initialised whether or not the permissions were granted, because
        // grantResults is not read.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            initGoogleWallet();
        }
    }

    public void showExitDialog() {
        LogUtils.i("" + LocaleUtils.getContextLocale(sActivity));
        // The dialog is built anew on each call: "yes" ends the process, "no" only dismisses it.
        dialog = new ExitGameDialog.Builder(sActivity)
                .view(R.layout.dialog_exitgame_protrait)//自定义的布局文件
                .widthdp(300)                             //自定义的宽度
                .heightdp(200)                            //自定义的高度
                .style(R.style.exit_dialog)   // 对话框显示的风格
                .addViewOnclick(R.id.btn_yes, view -> {
                    LogUtils.i("SHSDK-showExitDialog :");
                    dialog.dismiss();
                    // killProcess ends the app without sdkOnDestroy, so the flag is reset and the
                    // pay interface released here first.
                    PreferencesUtils.putBoolean("hadLoading", false);
                    GPPayInterface.getInstance(sActivity).onDestroy();
                    LogUtils.logI("强制退出,修改 HADLOADING 为false", SHSDK.class);

                    // 杀死当前进程
                    android.os.Process.killProcess(android.os.Process.myPid());
                })
                .addViewOnclick(R.id.btn_no, view -> {
                    LogUtils.i("SHSDK-showExitDialog : cancel");
                    dialog.dismiss();
                })
                .build();
        dialog.show();
    }

    private static String jsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    private void releaseVideoView() {
        // Does nothing when no video is held, which lets every progress update call it.
        if (bgVideoView != null) {
            bgVideoView.stopPlayback();
            mLoadingBg.removeView(bgVideoView);
            bgVideoView = null;
        }
    }
}
