package sdk.tfun.com.shwebview.login;

/**
 * Facebook 授权成功, 交给登录页继续 (loginFbSuccess)
 */
public interface FacebookLoginCallback {

    void onSuccess(String fbid, String access_token);
}
