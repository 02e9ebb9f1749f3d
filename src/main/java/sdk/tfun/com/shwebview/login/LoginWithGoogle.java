/*
 * Runs a Google sign-in for an activity, checks the signed-in account with the backend login
 * endpoint, and reports the resulting session as a LoginResult. login must run first, because it
 * stores the activity, callback and sign-in client that the later methods use. The host activity
 * then forwards its result to handleActivityResult. That method reads the account and passes its
 * email and ID token to loginSuccessLogic, which sends them as an HTTP GET. isAutoLogin decides
 * whether the auto-login listener or the per-call callback hears the outcome.
 */
package sdk.tfun.com.shwebview.login;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.JsonResponseListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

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
import sdk.tfun.com.shwebview.utils.SHConstants;
import sdk.tfun.com.shwebview.utils.UploadUtils;

public class LoginWithGoogle implements LoginMethod {
    private static final String TAG = "SHLog" + "G+";
    /**
     * Request code for the sign-in screen. handleActivityResult ignores any result with a
     * different code, so it must not clash with other request codes used by the host activity.
     */
    private final int RC_SIGN_IN = 1009;
    private String webAppClientIdValue;
    private Activity activity;
    private GoogleSignInClient mGoogleSignInClient;
    private LoginCallback callback;
    private String loginBaseUrl = Constants.BASEURL + "api/google_login.php";
    private AutoLoginListener mAutoLoginListener;
    private boolean isAutoLogin;

    public LoginWithGoogle(AutoLoginListener listener, boolean isAutoLogin) {
        mAutoLoginListener = listener;
        this.isAutoLogin = isAutoLogin;
    }

    @Override
    public void login(HashMap<String, Object> map, Context activity, LoginCallback callback) {
        // The context must be an Activity, or this cast throws. The stored activity is used later
        // for toasts, for the signOut listener and for finish().
        this.activity = (Activity) activity;
        this.callback = callback;

        // The map must hold a non-null String under this key, because equals is called on it. An
        // empty value falls back to the client-side GOOGLE_KEY.
        webAppClientIdValue = (String) map.get("webAppClientIdValue");
        if (webAppClientIdValue.equals("")) {
            LogUtils.logE("webAppClientIdValue from php is empty, used the client setting.", LoginWithGoogle.class);
            webAppClientIdValue = SHConstants.GOOGLE_KEY;
        }

        LogUtils.logI("进行谷歌登录，谷歌key是 : " + webAppClientIdValue,LoginWithGoogle.class);

        mSignInClicked = true;
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webAppClientIdValue)
                .build();


        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this.activity, gso);

        // The sign-in screen returns through the activity's onActivityResult, which has to call
        // handleActivityResult for the flow to go on.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        this.activity.startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results carrying RC_SIGN_IN are handled; any other result is dropped without a
        // callback.
        if (requestCode == RC_SIGN_IN) {

            // A failed or cancelled sign-in comes out of this task as the ApiException caught in
            // handleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            this.handleSignInResult(task);
        }
    }

    private boolean mSignInClicked;

    /**
     * Failures (an ApiException, also a cancelled sign-in) are logged and reach the caller as
     * onLoginError: the auto-login listener's in an auto login, else the callback's.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows the task's ApiException, so the lines below run only when there
            // is an account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);


            // Signed in successfully, show authenticated UI.
            ToastUtils.showToast(activity, "google login success : " + account.getEmail());
            // The email becomes the uname parameter and the ID token becomes the token parameter
            // of the backend request.
            loginSuccessLogic(account.getEmail(), account.getIdToken());

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            LogUtils.d("signInResult:failed code=" + e.getStatusCode());
            if (isAutoLogin) { // 自动登录失败, 回到登录页
                mAutoLoginListener.onLoginError("signInResult:failed code=" + e.getStatusCode());
            } else {
                callback.onLoginError("signInResult:failed code=" + e.getStatusCode());
            }
        }
    }

    @Override
    public void logOut() {
        // The client is null until login has run, so calling logOut before login does nothing.
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            LogUtils.logI("google logout",getClass());
                        }
                    });
        }
    }

    private void loginSuccessLogic(final String account, String token) {
        String url = loginBaseUrl + "?uname=" + Uri.encode(account) +
                "&token=" + Uri.encode(token) + "&game_code=" + Constants.GAME_ID + "&channel_code="
                + Constants.CHANNEL_ID + "&device_id=" + Constants.GOOGLE_ADVERTISING_ID + "&sys_type=android"
                + "&device_version=" + CommonUtils.getDeviceVersion();

        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {
            @Override
            public void onSuccess(int responseCode, JSONObject responseObj, JSONArray responseArr) {

                LogUtils.logW("谷歌登录校验的结果 : " + responseObj,LoginWithGoogle.class);

                JSONObject message = ParseJsonUtils.getMessage(responseCode,
                        responseObj);
                // A null message is handled as a rejection: the response's msg is shown, and
                // neither the callback nor the listener is called.
                if (message == null) {
                    try {
                        String msg = responseObj.getString("msg");
                        ToastUtils.showRToast(activity, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    // All four fields are required. If one is missing, a JSONException is thrown,
                    // caught below, and no success is reported.
                    String uid = message.getString("uid");
                    String timeStamp = message.getString("timestamp");
                    String tokenid = message.getString("tokenid");
                    String uname = message.getString("uname");

                    // The session is kept in static Constants fields so that other code can read
                    // it after login.
                    Constants.UNAME = uname;
                    Constants.UID = uid;
                    Constants.TOKENID = tokenid;
                    Constants.TIMESTAMP = timeStamp;

                    LoginResult loginResult = new LoginResult();
                    loginResult.setUid(uid);
                    loginResult.setTimeStamp(timeStamp);
                    loginResult.setToken(tokenid);
                    loginResult.setUname(uname);
                    // When first_login is present, its value is copied into the result and a
                    // registration event is uploaded.
                    if (message.has("first_login")) {
                        loginResult.setIs_firstLogin(message.getString("first_login"));
                        UploadUtils.uploadRegister(activity, "uid", uid, "af_complete_registration", "google");

                    }

                    // The auto path needs both the stored method "google" and isAutoLogin.
                    // Otherwise the callback is told, the float view service starts and the login
                    // activity finishes.
                    if (PreferencesUtils.getString("loginMethod").equals("google") && isAutoLogin) {
                        mAutoLoginListener.onLoginSuccess(responseCode, loginResult);
                    } else {
                        callback.onLoginSuccess(responseCode, loginResult);
                        SHSDK.createFloatViewService();
                        activity.finish();
                    }
                    // Stores "google" as the login method, which the check above reads on later
                    // auto logins, unless IS_GOOGLE_LOGIN is set.
                    if(!SHConstants.IS_GOOGLE_LOGIN){
                        PreferencesUtils.putString("loginMethod", "google");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int code, String msg) {
                // Request failures are reported through callback, whatever the value of
                // isAutoLogin.
                ToastUtils.showRToast(activity, "code=" + code + ";msg=" + msg);
                callback.onLoginError(msg);
            }
        });
    }

}
