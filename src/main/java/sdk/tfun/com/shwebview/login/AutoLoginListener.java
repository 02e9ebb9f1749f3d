/*
 * Outcome of automatic login: success with a result, failure with a code and message, or an error
 * message.
 */
package sdk.tfun.com.shwebview.login;

/**
 * 自动登录(按上次的登录方式)的结果, 由 LoginActivity 显示切换帐号界面
 */
public interface AutoLoginListener {

    void onLoginSuccess(int resultCode, LoginResult loginResult);

    void onLoginFailed(int code, String msg);

    void onLoginError(String msg);
}
