// Stand-in for the Facebook SDK's ProfileTracker: the stand-in has no user profile, so the
// profile never changes and the tracker is never called.
package com.facebook;

public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        // nothing is tracked
    }
}
