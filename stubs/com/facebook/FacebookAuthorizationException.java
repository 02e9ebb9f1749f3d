// Stand-in for the Facebook SDK's FacebookAuthorizationException: the error a failed login
// hands to FacebookCallback.onError (see LoginManager).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
