/*
 * Runs the SDK's login flow inside a WebView that shows bundled HTML pages for login,
 * registration, password recovery and email binding, picking the page folder from the language.
 * The page calls into Java through an object registered under the name "sdk". Those methods start
 * HTTP requests or login-method objects, and results go back to the page by loading javascript:
 * URLs whose string arguments are built by jsString. After the login-init request, a saved login
 * method is resumed automatically or the login page is shown. Fields such as loginMethod,
 * mLoginResult and mPendingScript carry state between these asynchronous callbacks.
 */
package sdk.tfun.com.shwebview.view;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.JsonResponseListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.R;
import sdk.tfun.com.shwebview.SHSDK;
import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.Constants;
import sdk.tfun.com.shwebview.lib.base.util.LocaleUtils;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.lib.base.util.PreferencesUtils;
import sdk.tfun.com.shwebview.lib.base.util.ToastUtils;
import sdk.tfun.com.shwebview.login.AutoLoginListener;
import sdk.tfun.com.shwebview.login.FacebookLoginCallback;
import sdk.tfun.com.shwebview.login.LoginCallback;
import sdk.tfun.com.shwebview.login.LoginMethod;
import sdk.tfun.com.shwebview.login.LoginResult;
import sdk.tfun.com.shwebview.login.LoginWith921;
import sdk.tfun.com.shwebview.login.LoginWithFacebook;
import sdk.tfun.com.shwebview.login.LoginWithGoogle;
import sdk.tfun.com.shwebview.utils.CallbackUtil;
import sdk.tfun.com.shwebview.utils.ErrorMessageUtils;
import sdk.tfun.com.shwebview.utils.ParseJsonUtils;
import sdk.tfun.com.shwebview.utils.SHConstants;

public class LoginActivity extends BaseActivity {

    private static final String ASSETS_HTML_EN = "file:///android_asset/html/";
    private static final String ASSETS_HTML_JA = "file:///android_asset/html_ja/";
    private static final String ASSETS_HTML_ZH = "file:///android_asset/html_zh_tw/";

    /**
     * Base folder URL that every page path is appended to, for example assetsHtml + "login.html".
     * onCreate replaces it with a value from assetsHtmlLanguageMap and falls back to the English
     * folder.
     */
    private String assetsHtml = ASSETS_HTML_EN;    //在assets目录下用户登录注册界面

    /**
     * Maps both numeric codes and ISO language codes to an asset folder, so a lookup by either
     * kind of key finds a folder. A key with no entry returns null, which onCreate treats as
     * empty.
     */
    private static final Map<String, String> assetsHtmlLanguageMap = new HashMap<String, String>() {{
        put("1", ASSETS_HTML_ZH);
        put("2", ASSETS_HTML_JA);
        put("3", ASSETS_HTML_EN);

        put("zh", ASSETS_HTML_ZH);
        put("ja", ASSETS_HTML_JA);
        put("en", ASSETS_HTML_EN);
    }};

    private WebView webView;
    private Context context;
    private WebSettings ws = null;
    private String name;
    private String pwd;
    private String registBaseUrl = Constants.BASEURL + "api/register.php";           //91u注册
    private String loginInitUrl = Constants.BASEURL + "api/login_ini.php";
    private String quickRegistUrl = Constants.BASEURL + "api/quick_register.php";
    private String bindEmailUrl = Constants.BASEURL + "api/mail_bind.php";
    private String forgetPwdUrl = Constants.BASEURL + "api/forget_pwd/forget_pwd.php";
    private String checkOrderUrl = Constants.BASEURL + "api/check_order.php";
    private String ad_channel_id = "aaa";
    private LoginCallback callback;
    private String webAppClientIdValue = "";
    private LoginMethod loginMethod;
    private String loginMode = ""; // login mode
    /**
     * Script run once by onPageFinished after the next page load ends. A report can then target
     * elements of a page that is still loading when the script is queued.
     */
    private String mPendingScript; // 页面加载完后执行的脚本
    /**
     * Generated account name and password from the last successful quick registration. The JS
     * method quickRegist with loginType 1 sends them as the old credentials, so they stay null
     * until quickRegistLogic has succeeded.
     */
    private String oldAccount;
    private String oldPwd;
    /**
     * Result of the last automatic login. When it is non-null, cancleBindEmail,
     * callbackSuccessAfterSwitchView and onBackPressed each pass it, with loginResultCode, to
     * callback.onLoginSuccess.
     */
    private LoginResult mLoginResult;
    private SwitchViewManager mSwitchViewManager;
    private int loginResultCode;
    /**
     * Becomes true once the bind-email request succeeds and the page shows its confirm view. While
     * it is true, a back press at the root of the WebView history is ignored. bindEmailConfirm
     * resets it.
     */
    private boolean isShowConfirmWeb;
    /**
     * Receives the delayed message of what 1 posted in autoLoginListener.onLoginSuccess. It
     * ignores the message contents and completes the login from the stored mLoginResult and
     * loginResultCode. Calls to removeMessages(1) cancel this automatic finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            callbackSuccessAfterSwitchView();
        }
    };
    /**
     * Passes a successful Facebook sign-in back to the page. The callback may arrive off the UI
     * thread, so the WebView call is posted with runOnUiThread.
     */
    private FacebookLoginCallback facebookLoginCallback = new FacebookLoginCallback() {
        @Override
        public void onSuccess(String fbid, String access_token) {
            try {
                // The JSON built here carries the Facebook id, the token and the game and channel
                // codes. It is handed to the page's loginFbSuccess as a single escaped string.
                final JSONObject res = new JSONObject();
                res.put("fbid", fbid);
                res.put("access_token", access_token);
                res.put("game_code", Constants.GAME_ID);
                res.put("channel_code", Constants.CHANNEL_ID);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String baseurl = Constants.BASEURL;
                        // Normalises the base URL before the page gets it. A trailing slash is
                        // dropped and an http scheme becomes https, so the page can append its own
                        // path with a leading slash.
                        if (baseurl.endsWith("/")) {
                            baseurl = baseurl.substring(0, baseurl.length() - 1);
                        }
                        if (baseurl.startsWith("http://")) {
                            baseurl = baseurl.replace("http://", "https://");
                        }
                        LogUtils.logI("javascript:loginFbSuccess('" + baseurl + "')", LoginActivity.class);
                        webView.loadUrl("javascript:loginFbSuccess(" + jsString(baseurl) + ", " + jsString(res.toString()) + ")");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before setContentView, so the window flags are
        // set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        context = LoginActivity.this;
        setContentView(R.layout.activity_login);

        // The key "0" has no entry in the map, so this lookup yields null. The application
        // locale's language code (zh, ja or en) then picks the folder, and any other language
        // falls back to English.
        assetsHtml = assetsHtmlLanguageMap.get(String.valueOf(0));  //获取登录界面语言
        if (TextUtils.isEmpty(assetsHtml)) {
            LogUtils.i(assetsHtml + " is empty, use ApplicationLocale Language");
            assetsHtml = assetsHtmlLanguageMap.get(LocaleUtils.getApplicationLocale().getLanguage());
        }
        if (TextUtils.isEmpty(assetsHtml)) {
            assetsHtml = ASSETS_HTML_EN;
        }
        LogUtils.i("assetsHtml --> " + assetsHtml);

        callback = CallbackUtil.getLoginCallback();  //获得回调
        //以下为WebView属性设置
        webView = findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        ws = webView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE, pages and scripts are fetched anew on each load instead of being
        // read from the WebView cache.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存
        ws.setBuiltInZoomControls(true);//将此web页设置成可缩放
        ws.setUseWideViewPort(false);
        ws.setSupportZoom(true);
        ws.setLoadWithOverviewMode(true);
        ws.setAllowUniversalAccessFromFileURLs(true);

        ws.setSavePassword(false);

        // Two hooks on the page client: a certificate error is shown to the user in a dialog, and
        // onPageFinished runs the one-shot mPendingScript.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, SslError error) {
                // Shows a dialog for the certificate error. Continue calls proceed and cancel
                // calls cancel; the load waits until one of them is chosen.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslErrorHandler.proceed();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslErrorHandler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();

                dialog.show();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mPendingScript != null) {
                    // The script is cleared after it runs, so later page loads don't repeat the
                    // error report.
                    view.loadUrl(mPendingScript);
                    mPendingScript = null;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle("Tips")
                        .setMessage(message)
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }
        });

        // Every public @JavascriptInterface method below can be called from page script as
        // sdk.methodName. These calls arrive on a WebView background thread, which is why the
        // methods that touch the WebView or finish the activity post a Runnable to the UI thread.
        webView.addJavascriptInterface(new Object() {

            /**
             * 是否记住账号，默认为记住
             * @param isRememberAccount
             */
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void rememberAccount(boolean isRememberAccount) {
                // Stores the choice in a shared static flag. initLayout only pre-fills saved
                // credentials while this flag is true.
                SHConstants.REMEMBER_ACCOUNT = isRememberAccount;
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void forgetPasswd(String uname) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = assetsHtml + "forget-pwd.html";
                        webView.loadUrl(url);
                    }
                });
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void quickRegist(String newUname, String newPwd, int loginType) {
                // loginType 0 asks the server for a generated account. loginType 1 registers the
                // user's chosen name and password against that generated account, using oldAccount
                // and oldPwd saved by quickRegistLogic. It also turns on remembering the account.
                // Other values do nothing.
                if (loginType == 0) {
                    quickRegistLogic();
                } else if (loginType == 1) {
                    SHConstants.REMEMBER_ACCOUNT = true;
                    loginLogic(oldAccount, oldPwd, newUname, newPwd, 1);
                }

            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void forgetPwd(String uname, String mail) {
                forgetPassword(uname, mail);
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void bindEmailConfirm() {
                // Clearing the flag first lets back presses work again before the success path
                // finishes the activity.
                isShowConfirmWeb = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackSuccessAfterSwitchView();
                    }
                });
            }


            @SuppressWarnings("unused")
            @JavascriptInterface
            public void cancleBindEmail() {
                // Skips binding: it dismisses the overlay and reports any stored result at once,
                // without waiting for the delayed handler message.
                if (mSwitchViewManager.isShowing()) {
                    mSwitchViewManager.dismiss();
                }
                if (mLoginResult != null) {
                    callback.onLoginSuccess(loginResultCode, mLoginResult);
                }
                SHSDK.createFloatViewService();
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void bindMail(String mail) {
                // The signature is MD5 applied to the first 20 hex characters of MD5(mail)
                // followed by the account name in Constants.UNAME, which is the same scheme that
                // forgetPassword uses with the username.
                String sign = CommonUtils.getMD5(CommonUtils.getMD5(mail).substring(0, 20) + Constants.UNAME);
                LogUtils.logI("to bind email ,uname : " + Constants.UNAME + ", sign, : " + sign, LoginActivity.class);
                bindEmail(sign, mail);
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            /**
             * 点击重新登录按钮，重新返回登录页
             */
            public void backToLoginHtml() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returns to the previous WebView page. With no history it does nothing.
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                });
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            /**
             * 点击更多功能，打开悬浮窗
             */
            public void getHelp() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logI("getHelp , the url is : " + webView.getUrl(), LoginActivity.class);
                        getForHelp();
                    }
                });
            }

            /**
             * 发起登录请求
             *
             * @param uname
             * @param pwd
             * @param loginType {1-->登录，2-->用google登录，3-->用facebook登录，4-->用line登录}
             */
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void login(String uname, String pwd, int loginType) {
                LogUtils.logI("loginType:" + loginType, LoginActivity.class);
                // Dispatches on the page's loginType: 1 is the account and password login, 2 is
                // Google, 3 is Facebook and 4 is LINE. Each of these is a manual login
                // (isAutoLogin false), and unknown types are ignored.
                if (loginType == 1) {
                    loginLogic(uname, pwd, loginType, false);  //91uId登录的逻辑封装到方法中
                } else if (loginType == 2) {
                    googleLogin(false);
                } else if (loginType == 3) {
                    facebookLogin(false);
                } else if (loginType == 4) {
                    lineLogin(false);
                }
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void loginGame(String gameInfo) {
                LogUtils.logI("loginGame gameInfo --> " + gameInfo, LoginActivity.class);
                // Only acts when the current login method is Facebook. An empty gameInfo finishes
                // the plain Facebook login, while a non-empty one has the Facebook accounts
                // checked against that game-role data. Exceptions are printed and swallowed.
                if (loginMethod instanceof LoginWithFacebook) {
                    try {
                        LoginWithFacebook loginWithFacebook = (LoginWithFacebook) loginMethod;
                        if (TextUtils.isEmpty(gameInfo)) {  //没有游戏角色信息，只有登录游戏的功能
                            loginWithFacebook.loginLogic();
                        } else {  //包含了游戏角色信息，校验对应的账号
                            loginWithFacebook.verifyFbAccounts(gameInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }, "sdk");

        // Starts the login-init request. Its response decides whether the login page or an
        // automatic login comes next.
        initLogin();   //初始化登录信息

    }

    /**
     * webview调用该方法，传递错误的显示，内容已包含请求结果（错误），直接操作webview进行显示
     *
     * @param username
     * @param email
     */
    protected void forgetPassword(final String username, String email) {
        LogUtils.i("username --> " + username);
        // Same signature scheme as bindMail: MD5 applied to the first 20 hex characters of
        // MD5(email) followed by the username. Both query values are URI-encoded, but the hex
        // signature needs no encoding.
        String sign = CommonUtils.getMD5(CommonUtils.getMD5(email).substring(0, 20) + username);
        String url = forgetPwdUrl + "?uname=" + Uri.encode(username) + "&umail=" + Uri.encode(email) + "&sign=" + sign;
        LogUtils.logW("忘记密码的请求链接 : " + url, LoginActivity.class);
        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {

            @Override
            public void onSuccess(int code, JSONObject jsonObject, JSONArray array) {
                LogUtils.logW("忘记密码的请求结果 : " + jsonObject, LoginActivity.class);
                // Success needs both HTTP 200 and a ret field equal to "0". A true flag is then
                // stored under the username as its preference key, and the page switches to its
                // confirm view.
                if (code == 200 && "0".equals(jsonObject.optString("ret"))) { // request succeeded
                    PreferencesUtils.putBoolean(username, true);
                    webView.loadUrl("javascript:showConfirmWeb()");
                    return;
                }
                try {
                    String ret = jsonObject.optString("ret");
                    // Any other ret is turned into display text by ErrorMessageUtils and passed to
                    // the page's showError.
                    webView.loadUrl("javascript:showError(" + jsString(ErrorMessageUtils.getErrorMessage(ret)) + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int exceptionCode, String exceptionMessage) {
                // On a transport failure, showError gets two arguments, the message and the code
                // as a string, where the server-error path passes only one.
                webView.loadUrl("javascript:showError(" + jsString(exceptionMessage) + "," + jsString(String.valueOf(exceptionCode)) + ")");
            }
        });
    }

    /**
     * 绑定邮箱的请求，webview调用该方法来绑定邮箱
     *
     * @param sign
     * @param email
     */
    protected void bindEmail(String sign, String email) {

        // The account comes from Constants.UNAME, not from a parameter, so it binds the mail to
        // whichever account name is currently stored there.
        String url = bindEmailUrl + "?uname=" + Uri.encode(Constants.UNAME) + "&umail=" + Uri.encode(email) + "&sign=" + sign;

        LogUtils.logW("绑定邮箱的请求地址 : " + url, LoginActivity.class);

        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {

            @Override
            public void onSuccess(int code, JSONObject jsonObject, JSONArray array) {

                LogUtils.logW("绑定邮箱的请求结果 : " + jsonObject, LoginActivity.class);

                // ret==0为绑定邮箱成功
                if (code == 200 && "0".equals(jsonObject.optString("ret"))) {

                    // Sets isShowConfirmWeb so that a back press can't leave the confirm view
                    // until bindEmailConfirm clears it.
                    webView.loadUrl("javascript:showConfirm()");
                    isShowConfirmWeb = true;
                    return;
                }
                try {
                    String ret = jsonObject.optString("ret");
                    LogUtils.logW("javascript:reportMailError('" + ErrorMessageUtils.getErrorMessage(ret) + "')", LoginActivity.class);
                    // A failure from the server and a transport failure both reach the page
                    // through reportMailError. A transport failure also shows a toast.
                    webView.loadUrl("javascript:reportMailError(" + jsString(ErrorMessageUtils.getErrorMessage(ret)) + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int exceptionCode, String exceptionMessage) {
                ToastUtils.showRToast(LoginActivity.this, "binding email fail msg : " + exceptionMessage);
                webView.loadUrl("javascript:reportMailError(" + jsString(exceptionMessage) + ")");
            }
        });

    }


    /**
     * webview调用quickRegist方法来快速注册
     */
    private void quickRegistLogic() {
        // The signature is MD5 of the channel code followed by the game code. The advertising id
        // is sent both as device_id and as ad_channel_code.
        String sign = CommonUtils.getMD5(Constants.CHANNEL_ID + Constants.GAME_ID);
        String url = quickRegistUrl + "?game_code=" + Constants.GAME_ID
                + "&channel_code=" + Constants.CHANNEL_ID + "&device_id=" + Constants.GOOGLE_ADVERTISING_ID + "&sys_type=android&device_version=" + CommonUtils.getDeviceVersion()
                + "&ad_channel_code=" + Constants.GOOGLE_ADVERTISING_ID + "&sign=" + sign;
        LogUtils.logW("注册的请求链接 : " + url, LoginActivity.class);
        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {

            @Override
            public void onSuccess(int code, JSONObject jsonObject, JSONArray array) {
                // A null result from ParseJsonUtils.getMessage counts as a failed request, and the
                // raw response's msg field is shown in a toast instead.
                JSONObject results = ParseJsonUtils.getMessage(code, jsonObject);
                if (results == null) {
                    try {
                        String msg = jsonObject.getString("msg");
                        ToastUtils.showRToast(LoginActivity.this, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                LogUtils.logW("注册的请求结果 : " + jsonObject.optString("ret"), LoginActivity.class);
                try {
                    // Reading uid with getString makes a response without a uid throw. The code
                    // then jumps to the catch block before anything is stored or sent to the page.
                    results.getString("uid");
                    String uname = results.getString("uname");
                    String pwd = results.getString("pwd");
                    // The generated credentials are kept for a later quickRegist call with
                    // loginType 1, which swaps them for the name and password the user chooses.
                    oldAccount = uname;
                    oldPwd = pwd;
                    LogUtils.logI("registerResult uname =" + uname, LoginActivity.class);
                    webView.loadUrl("javascript:registSuccess(" + jsString(uname) + "," + jsString(pwd) + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int exceptionCode, String exceptionMessage) {
                ToastUtils.showRToast(LoginActivity.this.context, "code=" + exceptionCode + ";msg=" + exceptionMessage);
                // A failed quick registration is also reported to the host app as a login error,
                // not just shown as a toast.
                callback.onLoginError(exceptionMessage);
            }
        });
    }

    /**
     * 点击客服支持或者FAQ,都后台获取悬浮窗的信息,直接显示facebook
     */
    private void getForHelp() {
        // The signature covers uname, game code and timestamp in that order, and the same three
        // values appear in the query.
        String sign = CommonUtils.getMD5(Constants.UNAME + Constants.GAME_ID + Constants.TIMESTAMP);
        String url = Constants.BASEURL + "api/float_ball_init.php?uname=" + Uri.encode(Constants.UNAME) + "&game_code=" + Constants.GAME_ID + "&timestamp=" + Constants.TIMESTAMP + "&sign=" + sign;
        LogUtils.logW("悬浮窗初始化链接 : " + url, LoginActivity.class);
        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {

            @Override
            public void onSuccess(int code, JSONObject jsonObject, JSONArray array) {
                LogUtils.logW("悬浮窗初始化请求结果 : " + jsonObject, LoginActivity.class);
                int ret = ParseJsonUtils.getRet(code, jsonObject);
                // Only ret 0 opens the help page. The parsed message object is passed on as a JSON
                // string.
                if (ret == 0) {
                    String message = ParseJsonUtils.getMessage(code, jsonObject).toString();
                    goToFBFuns(message);
                } else {
                    try {
                        String msg = jsonObject.getString("msg");
                        ToastUtils.showRToast(LoginActivity.this, "getForHelp : " + msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(int exceptionCode, String exceptionMessage) {
                ToastUtils.showToast(LoginActivity.this, "Please ask the operational staff to deploy the Suspension box in the background!" + "\n" + "code=" + exceptionCode + ";msg=" + exceptionMessage);
            }
        });
    }

    /**
     * Reads the Facebook entry of the float-ball configuration and opens SHWebViewActivity with
     * its jump URL. A missing jump URL opens it with an empty url extra, while a missing Facebook
     * object raises a JSONException that is swallowed, so nothing opens.
     */
    protected void goToFBFuns(String param) {   //跳转到FB页面
        try {
            JSONObject jsonObject = new JSONObject(param);
            JSONObject obj_fb = new JSONObject(jsonObject.getJSONObject(SHConstants.FLAG_FLOAT_Fb).toString());
            String jumpUrl = obj_fb.optString(SHConstants.JUMP_URL, "");  // default value is ""
            Intent intent = new Intent(this, SHWebViewActivity.class);
            intent.putExtra("url", jumpUrl);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //初始化登录,登录初始化API接口
    public void initLogin() {
        //md5( game_code + channel_code + device_id + game_code)
        String sign = CommonUtils.getMD5(Constants.GAME_ID + Constants.CHANNEL_ID + Constants.GOOGLE_ADVERTISING_ID + Constants.GAME_ID);
        // The signature follows the formula in the comment above, with the game code appearing
        // twice, at the start and the end.
        String url = loginInitUrl + "?game_code=" + Constants.GAME_ID + "&channel_code=" + Constants.CHANNEL_ID + "&device_id=" + Constants.GOOGLE_ADVERTISING_ID + "&sys_type=android&device_version=" + CommonUtils.getDeviceVersion() + "&sign=" + sign;
        LogUtils.logW("登录初始化是地址  : " + url, LoginActivity.class);
        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {
            @Override
            public void onSuccess(int code, JSONObject jsonObject, JSONArray array) {
                LogUtils.logW("登录初始化的请求结果  : " + jsonObject, LoginActivity.class);
                // A null result means the init failed. The server's msg is shown in a toast, and
                // neither the login page nor an automatic login starts.
                JSONObject results = ParseJsonUtils.getMessage(code, jsonObject);
                if (results == null) {
                    try {
                        String msg = jsonObject.getString("msg");
                        ToastUtils.showRToast(LoginActivity.this, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    // google_key is read with getString, so if it is missing the rest of this
                    // block is skipped, including showing the page. The notice URL and login mode
                    // are optional and default to empty.
                    SHConstants.GOOGLE_KEY = results.getString("google_key");
                    SHConstants.GAME_NOTICE_URL = results.optString("game_notice_url");
                    LoginActivity.this.loginMode = results.optString("login_mode");
                    String facebook_version = "null";
                    // facebook_version is the literal "null", which is not all digits. Every
                    // occurrence of "line" is therefore removed from loginMode before it reaches
                    // the page URL.
                    if (TextUtils.isEmpty(facebook_version) || !TextUtils.isDigitsOnly(facebook_version)) {
                        LoginActivity.this.loginMode = LoginActivity.this.loginMode.replace("line", "");
                    }
                    // Only an exact "google" mode skips the HTML page. It clears the saved login
                    // method and starts a manual Google login straight away. Any other mode,
                    // including a list of several modes, shows the page through initLayout.
                    if ("google".equals(LoginActivity.this.loginMode)) {
                        PreferencesUtils.putString("loginMethod", "");
                        SHConstants.IS_GOOGLE_LOGIN = true;
                        googleLogin(false);
                    } else {
                        initLayout();
                    }

                    if (!TextUtils.isEmpty(SHConstants.GAME_NOTICE_URL)) {
                        // The notice dialog is posted one second later on the same handler that
                        // carries the auto-finish message.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new NoticeDialog.Builder(LoginActivity.this)
                                        .view(R.layout.webview_notice)
                                        .widthdp(300)
                                        .heightdp(400)
                                        .style(R.style.notice_dialog)
                                        .build().show();
                            }
                        }, 1000);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int exceptionCode, String exceptionMessage) {
                ToastUtils.showRToast(LoginActivity.this, "login init fail : " + exceptionMessage);
                callback.onLoginError(exceptionMessage);

            }
        });
    }

    /**
     * Builds the login page URL and decides between showing the page and resuming the last login
     * method. The work is posted to the UI thread because it is called from an HTTP callback and
     * it touches the WebView.
     */
    private void initLayout() { //初始化用户登录界面
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                name = PreferencesUtils.getString("username");
                pwd = PreferencesUtils.getString("password");

                String url = assetsHtml + "login.html?type=login&login_mode=" + loginMode;

                // Saved credentials go into the URL only when both are non-empty and
                // remember-account is on. Example: name "abc" and password "p w" add
                // "&account=abc&pwd=p%20w".
                if (!name.equals("") && !pwd.equals("") && SHConstants.REMEMBER_ACCOUNT) {
                    SHConstants.HAS_ACCOUNT = true;
                    url += "&account=" + Uri.encode(name) + "&pwd=" + Uri.encode(pwd);   //本地记录有账号，拼接
                }
                // 根据上次的登录方式决定显示登录页还是自动登录
                String loginMethod = PreferencesUtils.getString("loginMethod");
                // The saved loginMethod picks the path. An empty value shows the page. "tf"
                // repeats the account login with the saved name and password. "fb", "google" and
                // "line" start that provider's login as an automatic login. Any other value loads
                // nothing.
                if (loginMethod.equals("")) {
                    LogUtils.i("url --> " + assetsHtml + "login.html?type=login&login_mode=" + loginMode);
                    webView.loadUrl(url);
                } else if (loginMethod.equals("tf")) {
                    loginLogic(name, pwd, 1, true);   //自动走91u登录流程
                } else if (loginMethod.equals("fb")) {
                    facebookLogin(true);
                } else if (loginMethod.equals("google")) {
                    googleLogin(true);
                } else if (loginMethod.equals("line")) {
                    lineLogin(true);
                }
            }
        });
    }

    private void lineLogin(boolean isAutoLogin) {
    }

    private void googleLogin(boolean isAutoLogin) {
        // A new LoginWithGoogle replaces any earlier method in loginMethod, so later activity
        // results, onStop and onDestroy go to this instance.
        loginMethod = new LoginWithGoogle(autoLoginListener, isAutoLogin);
        HashMap<String, Object> map = new HashMap<>();
        map.put("webAppClientIdValue", webAppClientIdValue);
        map.put("loginDialog", LoginActivity.this);
        loginMethod.login(map, context, callback);

    }

    /**
     * Shared listener for automatic logins. On success it shows the switch-account overlay and
     * schedules the finish. On failure or error it reopens the login page, queues the error report
     * in mPendingScript and forwards the outcome to the host callback.
     */
    AutoLoginListener autoLoginListener = new AutoLoginListener() {

        @Override
        public void onLoginSuccess(int resultCode, final LoginResult loginResult) {
            // The overlay is created fresh on each success, so initSwitchEvent must run afterwards
            // to attach click listeners to this instance.
            mSwitchViewManager = new SwitchViewManager(context, false, loginResult.getUname());
            mSwitchViewManager.showView();
            mLoginResult = loginResult;
            loginResultCode = resultCode;
            Message msg = new Message();
            msg.obj = loginResult;
            msg.what = 1;
            msg.arg1 = resultCode;
            // After 4000 ms the handler calls callbackSuccessAfterSwitchView. A tap on bind email
            // or switch account within that time removes the message instead.
            handler.sendMessageDelayed(msg, 4000);

            initSwitchEvent();
        }


        @Override
        public void onLoginFailed(int code, String msg) {
            String url = assetsHtml + "login.html?type=login&login_mode=" + loginMode;
            // The page is reloaded with the remembered name and password, and the report is queued
            // rather than run now, because the new page has not loaded yet.
            webView.loadUrl(url + "&account=" + Uri.encode(name) + "&pwd=" + Uri.encode(pwd));
            mPendingScript = "javascript:reportLoginError('" + "login" + "' , " + jsString(msg) + ")";  //登录页加载完后再显示
            callback.onLoginFailed(code, msg);
        }

        @Override
        public void onLoginError(String msg) {
            String url = assetsHtml + "login.html?type=login&login_mode=" + loginMode;
            webView.loadUrl(url + "&account=" + Uri.encode(name) + "&pwd=" + Uri.encode(pwd));
            mPendingScript = "javascript:reportLoginError('" + "login" + "' , " + jsString(msg) + ")";  //登录页加载完后再显示
            callback.onLoginError(msg);
        }
    };

    private void initSwitchEvent() {   //切换帐号
        mSwitchViewManager.setOnBindEmailClickListener(new SwitchViewManager.BindEmailClickListener() {
            @Override
            public void click() {
                // Cancels the pending auto-finish before opening the bind-email page. Completing
                // or skipping the bind then finishes the login through bindEmailConfirm or
                // cancleBindEmail.
                handler.removeMessages(1);
                String url = assetsHtml + "bind-email.html";
                webView.loadUrl(url);
                mSwitchViewManager.dismiss();
            }
        });

        mSwitchViewManager.setOnSwitchAccountClickListener(new SwitchViewManager.SwitchAccountClickListener() {
            @Override
            public void click() {
                // Cancels the pending auto-finish and reopens the login page pre-filled with the
                // remembered credentials.
                handler.removeMessages(1);
                String url = assetsHtml + "login.html?type=login&login_mode=" + loginMode;
                webView.loadUrl(url + "&account=" + Uri.encode(name) + "&pwd=" + Uri.encode(pwd));
                mSwitchViewManager.dismiss();
                //切换帐号需要退出对应的登录方式
                String loginMethod = PreferencesUtils.getString("loginMethod");
                //非自有情况下退出当前的注销方式
                if (!loginMethod.equals("tf")) {
                    // For any login method other than "tf", the current method object is logged
                    // out. For "fb", the stored Facebook token and uid are also cleared.
                    LoginActivity.this.loginMethod.logOut();
                    if (PreferencesUtils.getString("loginMethod").equals("fb")) {
                        PreferencesUtils.putString("fb_token", "");
                        PreferencesUtils.putString("uid", "");
                    }
                }
                // Clearing loginMethod means the next initLayout shows the login page instead of
                // resuming an automatic login.
                PreferencesUtils.putString("loginMethod", "");
            }
        });
    }

    /**
     * Ends the activity after a successful automatic login. It dismisses the overlay if shown,
     * finishes, passes any stored result to the host callback, then starts the float view service.
     * It can be reached through the delayed handler message or through bindEmailConfirm.
     */
    public void callbackSuccessAfterSwitchView() {
        if (mSwitchViewManager != null && mSwitchViewManager.isShowing()) {
            mSwitchViewManager.dismiss();
        }
        ToastUtils.showToast(this, "关闭LoginActivity，回调成功结果");
        finish();
        if (mLoginResult != null) {
            callback.onLoginSuccess(loginResultCode, mLoginResult);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        SHSDK.createFloatViewService();
    }

    //用户登录逻辑封装
    private void loginLogic(String uname, String pwd, int loginType, boolean isAutoLogin) {
        // Only an automatic login attaches autoLoginListener, which brings the switch-account
        // overlay. A manual login leaves the result handling to LoginWith921 and the host
        // callback.
        if (isAutoLogin) { //自动登录，用91uId走登录流程
            loginMethod = new LoginWith921(autoLoginListener);
        } else {
            loginMethod = new LoginWith921();
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("uname", uname);
        map.put("pwd", pwd);
        map.put("loginType", loginType + "");
        map.put("from", "login"); //login,注册
        map.put("isAutoLogin", isAutoLogin); //是否是自动登录
        map.put("webview", webView);
        // The map keys are what LoginWith921 reads. loginType is sent as a string, and "from"
        // marks whether this is a login or a quick-registration upgrade.
        loginMethod.login(map, context, callback);
    }

    //注册逻辑封装
    private void loginLogic(String oldUname, String oldPwd, String uname, String pwd, int loginType) {
        // The quick-registration upgrade: it sends both the generated old credentials and the
        // user's new ones, with from set to "quickRegist". It is never an automatic login.
        loginMethod = new LoginWith921();
        HashMap<String, Object> map = new HashMap<>();
        map.put("oldUname", oldUname);
        map.put("oldPwd", oldPwd);
        map.put("newUname", uname);
        map.put("newPwd", pwd);
        map.put("loginType", loginType + "");
        map.put("from", "quickRegist"); //login,注册
        map.put("isAutoLogin", false); //是否是自动登录
        map.put("webview", webView);
        loginMethod.login(map, context, callback);
    }

    private static String jsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 2).append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == '.' || c == ',') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * True only for 6 to 20 characters that are all ASCII letters, digits or underscores. Example:
     * "user_01" matches and "abc" does not.
     */
    private boolean isLegal(String name) {
        String nameRegex = "^[a-zA-Z0-9_]{6,20}$";
        Pattern nameP = Pattern.compile(nameRegex);
        Matcher nameM = nameP.matcher(name);
        return nameM.matches();
    }

    //facebook 登录逻辑封装
    private void facebookLogin(boolean isAutoLogin) {
        // facebookLoginCallback sends the Facebook token to the page. autoLoginListener is used
        // when this is an automatic login.
        loginMethod = new LoginWithFacebook(facebookLoginCallback, autoLoginListener, isAutoLogin);
        HashMap<String, Object> map = new HashMap<>();
        map.put("loginDialog", LoginActivity.this);
        loginMethod.login(map, context, callback);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results such as sign-in intents to whichever login method is current. Nothing
        // is forwarded before a login has started.
        if (loginMethod != null)
            loginMethod.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginMethod != null)
            loginMethod.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loginMethod != null)
            loginMethod.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onBackPressed() {
        // A back press first dismisses the overlay, then steps back in the WebView history if
        // possible. At the root it is ignored while the bind-email confirm view is shown.
        // Otherwise it finishes the activity.
        if (mSwitchViewManager != null && mSwitchViewManager.isShowing()) {
            mSwitchViewManager.dismiss();
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (isShowConfirmWeb) {
                return;
            }
            finish();
            if (mLoginResult != null) {
                // Removing the delayed message stops callbackSuccessAfterSwitchView from reporting
                // the same result a second time after this direct report.
                handler.removeMessages(1);
                callback.onLoginSuccess(loginResultCode, mLoginResult);
                SHSDK.createFloatViewService();  //创建悬浮窗
            }
        }
    }

}
