// Stand-in for the Facebook SDK's AccessToken: the token a login result carried (user id,
// token, declined permissions, and the email the Graph me-request answers with). The current
// token is the last one a login produced; null after LoginManager.logOut. Changing it tells
// every tracking AccessTokenTracker.
package com.facebook;

import java.util.ArrayList;
import java.util.Set;

public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> declinedPermissions;
    private final String email;

    public AccessToken(String token, String userId, Set<String> declinedPermissions, String email) {
        this.token = token;
        this.userId = userId;
        this.declinedPermissions = declinedPermissions;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    String getEmail() {
        return email;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = sCurrentAccessToken;
        sCurrentAccessToken = accessToken;
        if (oldAccessToken != accessToken) {
            for (AccessTokenTracker tracker : new ArrayList<>(AccessTokenTracker.TRACKERS)) {
                tracker.onCurrentAccessTokenChanged(oldAccessToken, accessToken);
            }
        }
    }
}
