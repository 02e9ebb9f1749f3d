// Stand-in for the Facebook SDK's Profile: only named by ProfileTracker's callback.
package com.facebook;

public final class Profile {
    private Profile() {
    }
}
