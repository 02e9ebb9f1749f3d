// Stand-in for the Facebook SDK's LoginManager: logInWithReadPermissions starts an Intent
// (ACTION_LOGIN, the permissions in EXTRA_PERMISSIONS) with startActivityForResult and
// REQUEST_CODE; the result the host forwards to CallbackManager.onActivityResult answers the
// registered callback:
//   an EXTRA_ERROR extra          -> onError(FacebookAuthorizationException(message))
//   RESULT_OK with result extras  -> current AccessToken set, onSuccess(LoginResult)
//   anything else (RESULT_CANCELED) -> onCancel
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.standin.action.LOGIN";
    public static final int REQUEST_CODE = 64206;

    // request extra: ArrayList<String> of the asked permissions
    public static final String EXTRA_PERMISSIONS = "permissions";
    // result extras
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_EMAIL = "email";
    // String[] of the permissions the user declined (e.g. {"email"})
    public static final String EXTRA_DECLINED_PERMISSIONS = "declined_permissions";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookAuthorizationException(data.getStringExtra(EXTRA_ERROR)));
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                Set<String> declined = new HashSet<>();
                String[] declinedExtra = data.getStringArrayExtra(EXTRA_DECLINED_PERMISSIONS);
                if (declinedExtra != null) {
                    declined.addAll(Arrays.asList(declinedExtra));
                }
                AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                        data.getStringExtra(EXTRA_USER_ID), declined, data.getStringExtra(EXTRA_EMAIL));
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
