/*
 * Logs in through the Facebook SDK, then trades the Facebook token for a platform session. A token
 * saved in preferences skips the Facebook dialog and goes straight to verifyFbToken; otherwise
 * fackBookLogin registers a callback, asks for the email permission and fetches the email with a
 * Graph request before verifying. verifyFbToken saves the token and user id, then either hands
 * them to the FacebookLoginCallback (manual login) or, for automatic login, calls
 * facebook_login.php or flow_login.php depending on whether fb_game_info is saved. Server answers
 * that reject the token clear the saved values and restart the Facebook dialog; accepted answers
 * fill the static Constants fields through verifyFbSuccess. The hosting activity must forward its
 * activity results to handleActivityResult, since the registered Facebook callback is driven
 * through callbackManager.
 */
package sdk.tfun.com.shwebview.login;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.builder.PostBuilder;
import and.pojour.com.shhttp.response.JsonResponseListener;
import and.pojour.com.shhttp.response.StringResponseListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;

import java.util.Arrays;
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
import sdk.tfun.com.shwebview.utils.ParseJsonUtils;
import sdk.tfun.com.shwebview.utils.UploadUtils;

public class LoginWithFacebook implements LoginMethod {
    /**
     * Endpoint that checks a Facebook user id and token against the platform.
     */
    private String loginBaseUrl = Constants.BASEURL + "api/facebook_login.php";

    /**
     * Created on each login call; handleActivityResult dereferences it, so calling that before
     * login throws NullPointerException.
     */
    CallbackManager callbackManager;
    /**
     * Set when an authorization error arrives while a token exists; the token tracker reads it to
     * start one new login after logOut clears the token.
     */
    private boolean facebookError = false;
    /**
     * uid and token hold the Facebook user id and token from the last verifyFbToken call;
     * loginLogic and verifyFbAccounts read them from here.
     */
    private String uid;
    private String token;
    private LoginCallback callback;
    private AccessTokenTracker accessTokenTracker; //用于监听token变化
    private ProfileTracker profileTracker; //用于监听Profile(用户资料)变化
    private Activity activity;
    private AutoLoginListener mAutoLoginListener;
    private boolean isAutoLogin;
    private FacebookLoginCallback facebookLoginCallback;
    private AccessToken fb_accesstoken;
	/**
	 * Lets the email re-request dialog appear at most once per instance; after that, a declined
	 * email permission goes on to verification without an email.
	 */
	private boolean firstRequestReGrantEmailFlag = false;
    /**
     * Email from the Graph request, or "" when the response has none; sent to flow_login only when
     * non-empty.
     */
    private String fb_email;

    /**
     * isAuto decides whether verifyFbToken calls the server itself or hands the token to
     * facebookLoginCallback.
     */
    public LoginWithFacebook(@NonNull FacebookLoginCallback facebookLoginCallback, AutoLoginListener listener, boolean isAuto) {
        this.facebookLoginCallback = facebookLoginCallback;
        this.mAutoLoginListener = listener;
        this.isAutoLogin = isAuto;
    }

    /**
     * The info map is not used; the context must be an Activity, and the Facebook SDK and a new
     * CallbackManager are set up on every call.
     */
    @Override
    public void login(HashMap<String, Object> loginInfoMap, Context context, LoginCallback cb) {

        activity = (Activity) context;
        callback = cb;
        //初始化Facebook SDK
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
        // An empty saved token leads to the Facebook dialog; a non-empty one is reused with its
        // saved uid without any expiry check, and a server rejection (ret -6 or code 40002) later
        // falls back to the dialog.
        if (PreferencesUtils.getString("fb_token").equals("")) {    //也可以根据accesstoken是否过期进行判断
            fackBookLogin();
        } else {
            verifyFbToken(PreferencesUtils.getString("fb_token"), PreferencesUtils.getString("uid"));
        }
    }

    /**
     * The callback is registered before the login request so the dialog's result has a receiver.
     */
    private void fackBookLogin() {
        LoginManager.getInstance().registerCallback(callbackManager,  //注册一个登录回调到LoginManager
                new FacebookCallback<com.facebook.login.LoginResult>() {
                    @Override
                    public void onSuccess(com.facebook.login.LoginResult loginResult) {
                        fb_accesstoken = loginResult.getAccessToken();
						ToastUtils.showToast(activity, "onSuccess");

						// If email was declined, the first time a dialog asks again; once that
						// dialog has been shown, verification goes ahead without an email. If
						// email was granted, the address is fetched first.
						if(AccessToken.getCurrentAccessToken().getDeclinedPermissions().toString().contains("email")){
							if(!firstRequestReGrantEmailFlag) {
								showRequestReGrantEmailDialog();
							} else {
							    ToastUtils.showToast(activity, "call verifyFbToken");
								verifyFbToken(fb_accesstoken);
							}
						} else {
						    ToastUtils.showToast(activity, "call getFacebookEmailAddr");
						    getFacebookEmailAddr();
						}
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showToast(activity, "Facebook login onCancel");

						// A cancel that follows an earlier success, such as cancelling the
						// re-request for email, still verifies with the token from that success; a
						// cancel on the first attempt stops here and no callback fires.
						if (fb_accesstoken != null) {
							verifyFbToken(fb_accesstoken);
						}
                    }

                    @Override
                    public void onError(FacebookException error) {
                        ToastUtils.showRToast(activity, "onError " + error.getMessage());
                        error.printStackTrace();
                        // An authorization error with a token present logs out, and the token
                        // tracker sees the token become null and starts a new login; any other
                        // error is passed to the caller.
                        if (error instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                            facebookError = true;
                            LoginManager.getInstance().logOut();
                        } else {
                            callback.onLoginError(error.getMessage());
                        }
                    }
                });

        // Stops the trackers of a previous call before new ones replace them; the SDK trackers
        // start tracking when constructed.
        onDestroy();  //重新登录时先停止之前的监听
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

            }
        };

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // Only the logout caused by the authorization error above triggers the new login,
                // and the flag is cleared first so it happens once.
                if (facebookError && currentAccessToken == null) {
                    facebookError = false;
                    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
                }
            }
        };

        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be forwarded from the hosting activity, or the registered Facebook callback never
        // runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Also called by fackBookLogin to stop the previous trackers.
     */
    @Override
    public void onDestroy() {
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }


    @Override
    public void onStop() {

    }

    /**
     * Ends only the Facebook session; the token and ids saved in preferences stay.
     */
    @Override
    public void logOut() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Sends the uid and token fields as they are, without URL encoding; used for automatic login
     * when no fb_game_info is saved.
     */
    public void loginLogic() {
        String url = loginBaseUrl + "?uname=" + uid +
                "&token=" + token + "&game_code=" + Constants.GAME_ID + "&channel_code=" + Constants.CHANNEL_ID +
                "&device_id=" + Constants.GOOGLE_ADVERTISING_ID +
                "&sys_type=android&device_version=" + CommonUtils.getDeviceVersion();

        // 不记录token
        LogUtils.logW("fb登录校验的请求地址 : " + loginBaseUrl + "?uname=" + uid, LoginWithFacebook.class);
        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {
            @Override
            public void onSuccess(int statusCode, JSONObject response, JSONArray arrayResponse) {
                LogUtils.logW("fb登录校验的请求结果 : " + response, LoginWithFacebook.class);
                JSONObject msg = ParseJsonUtils.getMessage(statusCode, response);

                int ret = ParseJsonUtils.getRet(statusCode, response);
                // ret -6 is checked before the message: the saved token is dropped and the
                // Facebook dialog starts again, even during an automatic login.
                if (ret == -6) {
                    clearFBToken();
                    fackBookLogin();
                    return;
                }

                // Any other refusal shows the server's msg and calls no callback.
                if (msg == null) {
                    try {
                        String res = response.getString("msg");
                        ToastUtils.showRToast(activity, res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    verifyFbSuccess(statusCode, msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int statusCode, String error) {
                ToastUtils.showRToast(activity, "code=" + statusCode + ";msg=" + error);
                callback.onLoginError(error);
            }
        });
    }

    /**
     * fb_game_info must be JSON; missing id_token or uname become "" through optString, and a
     * parse failure leaves the params partly filled while the request is still sent.
     */
    public void verifyFbAccounts(final String fb_game_info) {
        String url = Constants.BASEURL + "api/facebook/flow_login.php";

        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(fb_game_info);
            String id_token = jsonObject.optString("id_token");
            String uname = jsonObject.optString("uname");
            params.put("fbid", uid);
            params.put("id_token", id_token);
            params.put("uname", uname);
            params.put("game_code", Constants.GAME_ID);
            params.put("channel_code", Constants.CHANNEL_ID);
            if (!TextUtils.isEmpty(fb_email)) {
                params.put("fb_email", fb_email);
            }
            params.put("device_id", Constants.GOOGLE_ADVERTISING_ID);
            params.put("sys_type", Constants.SYS_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.logW("fb verifyFbAccounts : " + url, LoginWithFacebook.class);

        ((PostBuilder) SHHttpUtils.getInstance().post().url(url)).params(params).enqueue(new StringResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
                LogUtils.logW("json --> " + response + " code --> " + statusCode + " message --> ", LoginWithFacebook.class);
                // A non-200 status or empty body only shows the status code; no callback fires.
                if (statusCode == 200 && !TextUtils.isEmpty(response)) {
                    try {
                        LogUtils.logW("flow_login facebook 验证成功", LoginWithFacebook.class);
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // The body's own code decides: 200 logs in and then saves fb_game_info; if
                        // verifyFbSuccess throws, the info is not saved and onLoginFailed(-3) is
                        // reported instead.
                        if (code == 200) {
                            JSONObject object = jsonObject.optJSONObject("data");
                            verifyFbSuccess(0, object);
                            //保存游戏服务器返回的信息
                            PreferencesUtils.putString("fb_game_info", fb_game_info);
                        } else {
                            // 40002 is handled like ret -6 from facebook_login: saved values are
                            // cleared and the dialog restarts.
                            if (code == 40002) {
                                clearFBToken();
                                fackBookLogin();
                            } else {
                                ToastUtils.showRToast(activity, "code=" + code + ";msg=" + msg);
                                callback.onLoginError(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onLoginFailed(-3, e.toString());
                    }
                } else {
                    ToastUtils.showRToast(activity, statusCode + "");
                }
            }

            @Override
            public void onFailed(int statusCode, String error) {
                ToastUtils.showRToast(activity, "code=" + statusCode + ";msg=" + error);
                callback.onLoginError(error);
            }
        });
    }

    /**
     * Turns a server "data" object into the session and LoginResult; statusCode is 0 when called
     * from verifyFbAccounts. The auto-login listener gets the result only if the previous saved
     * login method was "fb" and this is an automatic login, because "fb" is written only after the
     * check; e.g. an automatic login after a "tf" login takes the manual path and finishes the
     * activity.
     */
    private void verifyFbSuccess(int statusCode, JSONObject object) throws JSONException {
        LogUtils.logI("verifyFbSuccess --> " + object.toString(), LoginWithFacebook.class);
        String uid = object.getString("uid");
        String timestamp = object.getString("timestamp");
        String tokenid = object.getString("tokenid");
        String uname = object.getString("uname");
        Constants.UNAME = uname;
        Constants.UID = uid;
        Constants.TOKENID = tokenid;
        Constants.TIMESTAMP = timestamp;
        LoginResult loginResult = new LoginResult();
        loginResult.setUid(uid);
        loginResult.setTimeStamp(timestamp);
        loginResult.setToken(tokenid);
        loginResult.setUname(uname);
        if (object.has("first_login")) {
            loginResult.setIs_firstLogin(object.getString("first_login"));
            UploadUtils.uploadRegister(activity, "uid", uid, "af_complete_registration", "facebook");
        }

        if (PreferencesUtils.getString("loginMethod").equals("fb") && isAutoLogin) {
            mAutoLoginListener.onLoginSuccess(statusCode, loginResult);
        } else {
            callback.onLoginSuccess(statusCode, loginResult);
            SHSDK.createFloatViewService();
            activity.finish();
        }

        //设置登录类型（第三方登录回到中断页面，需要获取此字段）
        PreferencesUtils.putString("loginMethod", "fb");
    }

    /**
     * Setting all three keys to "" makes the next login show the dialog and makes automatic
     * verification use facebook_login instead of flow_login.
     */
    private void clearFBToken() {
        PreferencesUtils.putString("fb_token", "");
        PreferencesUtils.putString("uid", "");
        PreferencesUtils.putString("fb_game_info", "");
    }

    private void verifyFbToken(AccessToken accessToken) {
		verifyFbToken(accessToken.getToken(), accessToken.getUserId());
    }

    /**
     * Fields and preferences are written before branching because both server calls read the
     * fields.
     */
    private void verifyFbToken(String token, String uid) {
        this.token = token;
        this.uid = uid;
        PreferencesUtils.putString("fb_token", token);
        PreferencesUtils.putString("uid", uid);
        // 不记录token
        LogUtils.logE("facebook login success :uid=" + uid, LoginWithFacebook.class);
        //第三方授权登录成功后，需要从游戏后台请求授权
        if (isAutoLogin) {
            // A saved fb_game_info means verification goes to flow_login; otherwise
            // facebook_login.
            String fb_game_info = PreferencesUtils.getString("fb_game_info");
            if (TextUtils.isEmpty(fb_game_info)) {
                loginLogic();
            } else {
                verifyFbAccounts(fb_game_info);
            }
        } else {
            // For a manual login no server call is made here; the caller receives the user id and
            // token.
            if (facebookLoginCallback != null) {
                facebookLoginCallback.onSuccess(uid, token);
            }
        }
    }

    /**
     * Asks for id, name and email of the current user; verification runs in the response handler
     * whether or not an email came back.
     */
    private void getFacebookEmailAddr() {
        GraphRequest request = GraphRequest.newMeRequest(fb_accesstoken,
                (user, graphResponse) -> {
                    fb_email = graphResponse.getJSONObject().optString("email", "");
                    verifyFbToken(fb_accesstoken);
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Sets the flag first so a second decline does not show the dialog again. Allow asks again for
     * three permissions, and the result comes back through the callback registered in
     * fackBookLogin; dismissing the dialog starts nothing.
     */
    void showRequestReGrantEmailDialog() {
		firstRequestReGrantEmailFlag = true;
        AlertDialog.Builder builder =  new AlertDialog.Builder(activity);
        builder.setTitle("Request Email Granted");
        builder.setMessage("With you email, we can send you updates when new app become available.");
        builder.setPositiveButton("Allow", (dialog, which) ->
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends", "email")));
        builder.show();
    }
}
