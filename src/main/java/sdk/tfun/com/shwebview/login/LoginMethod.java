/*
 * Contract that each login provider implements: start a login from a map of inputs and report
 * through LoginCallback, follow the Activity lifecycle, receive forwarded activity results, and
 * sign out.
 */
package sdk.tfun.com.shwebview.login;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * 登录方式 (921账号, Google, Facebook)
 */
public interface LoginMethod {

    void login(HashMap<String, Object> loginInfoMap, Context context, LoginCallback callback);

    void onDestroy();

    void onStop();

    void logOut();

    /**
     * LoginActivity.onActivityResult 转发过来的结果
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
