/*
 * Logs a user in with an account name and password, in two ways picked by the "from" key of the
 * info map: a normal login, which can also run as an automatic login reported to an
 * AutoLoginListener, and a login right after registration that calls the quick-login endpoint with
 * an MD5 signature. Both send an asynchronous GET. On success they copy uid, timestamp, token id
 * and name into the static Constants fields, build a LoginResult and may save the credentials in
 * preferences. Errors are pushed into the page through the WebView taken from the info map, so
 * that map entry must be set by login before any error can show there.
 */
package sdk.tfun.com.shwebview.login;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.JsonResponseListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.SHSDK;
import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.Constants;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.lib.base.util.PreferencesUtils;
import sdk.tfun.com.shwebview.lib.base.util.ToastUtils;
import sdk.tfun.com.shwebview.utils.ErrorMessageUtils;
import sdk.tfun.com.shwebview.utils.ParseJsonUtils;
import sdk.tfun.com.shwebview.utils.SHConstants;
import sdk.tfun.com.shwebview.utils.UploadUtils;

/**
 * 921账号登录（普通登录及用户注册后的自动登录）
 */

public class LoginWith921 implements LoginMethod {
    /**
     * Full endpoint URLs built from Constants.BASEURL in both constructors; the first serves
     * normal login, the second the post-registration login.
     */
    private String loginBaseUrl;
    private String loginFromRegistBaseUrl;
    /**
     * Replaced on every login call from the "webview" map entry; if that entry is absent it is
     * null and showErrorOnWebView does nothing.
     */
    private WebView mWebView;


    /**
     * Read only by the normal-login path when it runs as an automatic login; null after the
     * no-argument constructor, and each use checks for that.
     */
    AutoLoginListener autoLoginListener;

    public LoginWith921() {
        loginBaseUrl = Constants.BASEURL + "api/login.php";
        loginFromRegistBaseUrl = Constants.BASEURL + "api/quick_login.php";
    }

    public LoginWith921(AutoLoginListener listener) {
        loginBaseUrl = Constants.BASEURL + "api/login.php";
        loginFromRegistBaseUrl = Constants.BASEURL + "api/quick_login.php";
        autoLoginListener = listener;
    }

    /**
     * Both "from" and "isAutoLogin" must be in the map, because equals on a null "from" and
     * unboxing a null "isAutoLogin" both throw.
     */
    @Override
    public void login(HashMap<String, Object> loginInfoMap, final Context context, final LoginCallback callback) {
        String oldAccount = (String) loginInfoMap.get("uname");
        String oldPwd = (String) loginInfoMap.get("pwd");
        String from = (String) loginInfoMap.get("from");
        boolean isAutoLogin = (boolean) loginInfoMap.get("isAutoLogin");
        mWebView = (WebView) loginInfoMap.get("webview");

        // Any value other than exactly "login" takes the post-registration path, which reads
        // oldUname, oldPwd, newUname and newPwd instead of uname and pwd.
        if (from.equals("login")) {
            loginLogic(context, callback, oldAccount, oldPwd, isAutoLogin);
        } else {
            loginLogic(context, callback, (String) loginInfoMap.get("oldUname"), (String) loginInfoMap.get("oldPwd"), (String) loginInfoMap.get("newUname"), (String) loginInfoMap.get("newPwd"));
        }
    }

    /**
     * Nothing to release or stop for this login method, so these lifecycle hooks are empty.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void logOut() {

    }


    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    //注册完成后进行登录逻辑
    private void loginLogic(final Context context, final LoginCallback callback, String oldUname, String oldPwd, final String newUname, final String newPwd) {
        // The signature is the MD5 of newUname, channel id, game id, newPwd and newUname again, in
        // that order; e.g. name "ab", password "x", channel "C", game "G" give the string
        // "abCGxab". The old name and password are not used in the request.
        String signStr = newUname + Constants.CHANNEL_ID + Constants.GAME_ID + newPwd + newUname;
        String sign = CommonUtils.getMD5(signStr);
        // Only the name and password are URL-encoded; the constants and the device version are
        // appended as they are.
        String url = loginFromRegistBaseUrl + "?uname=" + Uri.encode(newUname) +
                "&pwd=" + Uri.encode(newPwd) + "&game_code=" + Constants.GAME_ID + "&channel_code=" + Constants.CHANNEL_ID +
                "&device_id=" + Constants.GOOGLE_ADVERTISING_ID +
                "&sys_type=android&device_version=" + CommonUtils.getDeviceVersion() + "&sign=" + sign;

        // 不记录密码
        LogUtils.logI("通过注册进来的登录的url : " + loginFromRegistBaseUrl + "?uname=" + newUname, LoginWith921.class);

        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {
            @Override
            public void onSuccess(int statusCode, JSONObject response, JSONArray arrayResponse) {
                LogUtils.logI("通过注册进来的登录的请求结果 : " + response, LoginWith921.class);
                JSONObject msg = ParseJsonUtils.getMessage(statusCode, response);
                ToastUtils.showToast(context, "通过注册进来的登录 : " + msg);
                // A null message means the server refused the login; its "msg" text is shown and
                // neither callback method is called on this path.
                if (msg == null) {
                    try {
                        String errorMsg = response.getString("msg");
                        ToastUtils.showRToast(context, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    // A missing uid, timestamp, tokenid or uname throws JSONException, caught
                    // below, so no callback fires in that case.
                    String uid = msg.getString("uid");
                    String timestamp = msg.getString("timestamp");
                    String tokenid = msg.getString("tokenid");
                    Constants.UNAME = msg.getString("uname");
                    Constants.UID = uid;
                    Constants.TOKENID = tokenid;
                    Constants.TIMESTAMP = timestamp;
                    LoginResult loginResult = new LoginResult();
                    loginResult.setUid(uid);
                    loginResult.setTimeStamp(timestamp);
                    loginResult.setToken(tokenid);
                    loginResult.setUname(Constants.UNAME);
                    // Always marked as a first login, since this path only follows a registration.
                    loginResult.setIs_firstLogin("1");

                    // The cast requires the context passed to login to be an Activity.
                    UploadUtils.uploadRegister((Activity) context, "uid", uid, "af_complete_registration","tapfuns");
                    SHSDK.createFloatViewService();
                    // Success is reported before the credentials are saved and before the activity
                    // is finished.
                    callback.onLoginSuccess(statusCode, loginResult);
                    //保存账号，并设置登录方式为tf
                    if (SHConstants.REMEMBER_ACCOUNT) {
                        saveToPreferences(context, newUname, newPwd);
                    }
                    ((Activity) context).finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int statusCode, String error) {
                // Transport failures reach the page as from "regis" with ret 1, then the caller's
                // callback.
                showErrorOnWebView("regis", error);
                callback.onLoginError(error);
            }
        });
    }

    /**
     * Uses ret 1 when the caller gives no code.
     */
    private void showErrorOnWebView(String from, String errorMessage) {
        showErrorOnWebView(from, 1, errorMessage);
    }

    /**
     * Calls reportLoginError(from, ret, message) in the page through a javascript: URL; a null
     * message is concatenated as the text null inside the quotes.
     */
    private void showErrorOnWebView(String from, int ret, String errorMessage) {
        if (mWebView != null) {
            // 转义后再放入JS字符串字面量
            String safeMessage = errorMessage == null ? null : errorMessage.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            LogUtils.logE("javascript:reportLoginError('" + from + "', " + ret + ", '" + safeMessage + "')", LoginWith921.class);
            mWebView.loadUrl("javascript:reportLoginError('" + from + "', " + ret + ", '" + safeMessage + "')");
        }
    }

    /**
     * Overwrites any saved account under the fixed keys and marks the login method as "tf"; the
     * context argument is not used.
     */
    private void saveToPreferences(final Context context, String username, String password) {
        PreferencesUtils.putString("username", username);
        PreferencesUtils.putString("password", password);
        PreferencesUtils.putString("loginMethod", "tf");
    }

    /**
     * synchronized covers only building and enqueuing the request; the response is handled later
     * by the listener.
     */
    private synchronized void loginLogic(final Context context, final LoginCallback loginCallback, final String uName, final String pwd, final boolean isAuto) {
        // Per-account flag stored under the name plus "bindEmail", written after a successful
        // login that returned bind_mail; equals below needs getString to return a non-null value.
        String bindEmail = PreferencesUtils.getString(uName + "bindEmail");
        LogUtils.logE("判断用户是否绑定了邮箱 ： " + bindEmail, LoginWith921.class);

        String umail;
        // umail is "0" only when the stored flag is exactly "1"; an account never seen before
        // sends umail=1.
        if (!bindEmail.equals("1")) {
            umail = "1";
        } else {
            umail = "0";
        }
        // Unlike the post-registration request, this one carries device model and MAC address and
        // no signature.
        String url = loginBaseUrl + "?uname=" + Uri.encode(uName) +
                "&pwd=" + Uri.encode(pwd) + "&game_code=" + Constants.GAME_ID + "&channel_code=" + Constants.CHANNEL_ID +
                "&device_id=" + Constants.GOOGLE_ADVERTISING_ID + "&sys_type=android&device_type=" + CommonUtils.getDeviceModel()
                + "&device_version=" + CommonUtils.getDeviceVersion() + "&mac=" + CommonUtils.getLocalMacAddress(context) + "&umail=" + umail;

        // 不记录密码
        LogUtils.logW("自动登录的请求地址 : " + loginBaseUrl + "?uname=" + uName, LoginWith921.class);
        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {

            @Override
            public void onSuccess(int statusCode, JSONObject response, JSONArray arrayResponse) {
                LogUtils.logW("自动登录的请求结果 : " + response, LoginWith921.class);
                JSONObject msg = ParseJsonUtils.getMessage(statusCode, response);
                if (msg == null) {
                    try {
                        // ret "-5" maps to retInt 0 and any other code to 1; the same code is
                        // turned into text by ErrorMessageUtils for both the page and the
                        // listener.
                        String ret = response.getString("ret");
                        int retInt = 0;
                        if (!"-5".equals(ret)) {
                            retInt = 1;
                        }
                        showErrorOnWebView("login", retInt, ErrorMessageUtils.getErrorMessage(ret));
                        // The page is told in every refused case, the auto-login listener only for
                        // automatic logins; the loginCallback is not called on this path.
                        if (isAuto && autoLoginListener != null) { // 自动登录失败, 回到登录页
                            autoLoginListener.onLoginFailed(retInt, ErrorMessageUtils.getErrorMessage(ret));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    String uid = msg.getString("uid");
                    String timestamp = msg.getString("timestamp");
                    String tokenid = msg.getString("tokenid");
                    String uname = msg.getString("uname");
                    String bind_mail = "";
                    // bind_mail is optional; when absent or empty the stored per-account flag is
                    // left unchanged.
                    if (msg.has("bind_mail")) {
                        bind_mail = msg.getString("bind_mail");
                    }
                    Constants.UNAME = uname;
                    Constants.UID = uid;
                    Constants.TOKENID = tokenid;
                    Constants.TIMESTAMP = timestamp;
                    LoginResult loginResult = new LoginResult();
                    loginResult.setUid(uid);
                    loginResult.setTimeStamp(timestamp);
                    loginResult.setToken(tokenid);
                    loginResult.setUname(uname);
                    // A present first_login also triggers the registration upload, so such a user
                    // counts as registered for this game.
                    if (msg.has("first_login")) {  //平台老用户，游戏新用户会返回这个字段
                        LogUtils.logW("平台老用户，游戏新用户 : " + response, LoginWith921.class);
                        loginResult.setIs_firstLogin(msg.getString("first_login"));    //平台老用户，但是游戏的新用户，也算作注册
                        UploadUtils.uploadRegister((Activity) context, "uid", uid, "af_complete_registration","tapfuns");
                    }
                    if (!bind_mail.equals("")) {
                        PreferencesUtils.putString(uname + "bindEmail", bind_mail);
                    }

                    // Saves the name as entered (uName), not the uname returned by the server.
                    if (SHConstants.REMEMBER_ACCOUNT) {
                        //保存到本地
                        saveToPreferences(context, uName, pwd);
                    }

                    // An automatic login only hands the result to the listener and leaves the
                    // floating view and the activity alone; a manual login starts the floating
                    // view, reports success and finishes the activity.
                    if (isAuto) {
                        if (autoLoginListener != null) {
                            autoLoginListener.onLoginSuccess(statusCode, loginResult);
                        }
                    } else {
                        SHSDK.createFloatViewService();
                        loginCallback.onLoginSuccess(statusCode, loginResult);
                        ((Activity) context).finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int statusCode, String error) {
                showErrorOnWebView("login", error);
                // Transport failures follow the same split: listener for automatic login,
                // loginCallback otherwise.
                if (isAuto) {
                    if (autoLoginListener != null) {
                        autoLoginListener.onLoginError(error);
                    }
                } else {
                    loginCallback.onLoginError(error);
                }
            }
        });
    }
}
