/*
 * Receives the final login outcome: success with a result, a coded failure, or an error message.
 */
package sdk.tfun.com.shwebview.login;

/**
 * 登录结果回调给 SDK
 */
public interface LoginCallback {

    void onLoginSuccess(int resultCode, LoginResult loginResult);

    void onLoginFailed(int code, String msg);

    void onLoginError(String msg);
}
