// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main thread,
// with the user id and the email the login result carried (kept on the AccessToken); no email
// when the login gave none.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        // the stand-in always answers with id and email, whatever fields are asked for
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject user = new JSONObject();
            try {
                user.put("id", accessToken.getUserId());
                if (!TextUtils.isEmpty(accessToken.getEmail())) {
                    user.put("email", accessToken.getEmail());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onCompleted(user, new GraphResponse(user));
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject user, GraphResponse response);
    }
}
