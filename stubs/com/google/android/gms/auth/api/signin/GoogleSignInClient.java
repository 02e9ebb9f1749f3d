// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in Intent carries the stand-in's
// own action ACTION_SIGN_IN and the request (EXTRA_REQUEST_EMAIL, EXTRA_SERVER_CLIENT_ID); the
// caller starts it with startActivityForResult. Signing out has nothing to clear here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.standin.action.SIGN_IN";
    // request extras
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_REQUEST_EMAIL, options.requestEmail);
        intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        return intent;
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
